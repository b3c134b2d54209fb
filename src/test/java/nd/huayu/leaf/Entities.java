/*
 * Entity classes that the tests map onto the tables LeafContext creates. They cover table and
 * column aliases, @Check rules, private fields, a table in another schema, and a class with no
 * identifier.
 */
package nd.huayu.leaf;

import java.io.Serializable;

import nd.huayu.leaf.dao.annotation.Aliases;
import nd.huayu.leaf.dao.annotation.Check;
import nd.huayu.leaf.dao.annotation.DBSource;
import nd.huayu.leaf.dao.annotation.UUID;

/**
 * The entities of the tests, over the tables that {@link LeafContext#createTables} makes.
 */
public class Entities {

    /**
     * The alias sets the table name: createTables makes t_author, not Author.
     */
    @Aliases("t_author")
    public static class Author implements Serializable {
        @UUID
        @Aliases("author_id")
        public String id;
        @Check("str-1-32")
        public String name;
        @Aliases("mail_addr")
        @Check("mail")
        public String mail = "";
        public String publisher;

        public Author() {
        }

        public Author(String name, String publisher) {
            this.name = name;
            this.publisher = publisher;
        }
    }

    public static class Book implements Serializable {
        @UUID
        public String id;
        public String title;
        @Check("int-1-5000")
        public Integer pages;
        /**
         * Holds an Author id, the field on which the union and join tests pair a book with its
         * author.
         */
        public String author;

        public Book() {
        }

        public Book(String title, Integer pages, String author) {
            this.title = title;
            this.pages = pages;
            this.author = author;
        }
    }

    /**
     * Keeps its fields private, as entities do.
     */
    public static class Publisher implements Serializable {
        /**
         * The private fields are read and written by reflection, which makes them accessible
         * first.
         */
        @UUID
        private String id;
        private String name;

        public Publisher() {
        }

        public Publisher(String name) {
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * createTables creates this table as leaf_src.Shelf.
     */
    @DBSource("leaf_src")
    public static class Shelf implements Serializable {
        @UUID
        public String id;
        public String label;
    }

    /**
     * Has no identifier.
     */
    public static class Note implements Serializable {
        public String text;
    }

}
