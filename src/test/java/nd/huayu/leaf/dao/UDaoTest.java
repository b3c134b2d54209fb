/*
 * Exercises the entity DAO from end to end against the database started by LeafContext. It covers
 * insert, update and delete, lookup by identifier or by condition, ordered and paged lists,
 * counts, and the Union and Join queries that load several entities per row. One context, DAO and
 * DB are created before all tests, shared by them and closed after them. Tables are set up before
 * each test, and the exact counts asserted depend on each test starting with no rows. Raw SQL
 * through DB checks what the DAO actually stored: column names, schema and values.
 */
package nd.huayu.leaf.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import nd.huayu.leaf.Entities.Author;
import nd.huayu.leaf.Entities.Book;
import nd.huayu.leaf.Entities.Note;
import nd.huayu.leaf.Entities.Publisher;
import nd.huayu.leaf.Entities.Shelf;
import nd.huayu.leaf.LeafContext;
import nd.huayu.leaf.dao.express.Cnd;
import nd.huayu.leaf.dao.express.Join;
import nd.huayu.leaf.dao.express.Order;
import nd.huayu.leaf.dao.express.Pager;
import nd.huayu.leaf.dao.express.Pair;
import nd.huayu.leaf.dao.express.Params;
import nd.huayu.leaf.dao.express.Union;
import nd.huayu.leaf.db.DB;
import nd.huayu.leaf.db.DBException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class UDaoTest {

    static AnnotationConfigApplicationContext ctx;
    static UDao dao;
    static DB db;

    @BeforeAll
    static void start() {
        // The second false leaves statement printing off; DBTest starts a context with true there
        // and expects every statement to be printed.
        ctx = LeafContext.start(false, false);
        dao = ctx.getBean(UDao.class);
        db = ctx.getBean(DB.class);
    }

    @AfterAll
    static void stop() {
        ctx.close();
    }

    @BeforeEach
    void tables() {
        // Runs before every test, so the assertions count only rows the current test inserted,
        // such as zero authors after refused inserts.
        LeafContext.createTables(db);
    }

    /**
     * Asserts that insert returned true, so a failed insert stops the test at this call. The
     * returned entity already carries the identifier that insert attached.
     */
    static Author author(String name, String publisher) {
        Author a = new Author(name, publisher);
        assertTrue(dao.insert(a));
        return a;
    }

    static Book book(String title, int pages, String author) {
        Book b = new Book(title, pages, author);
        assertTrue(dao.insert(b));
        return b;
    }

    @Test
    void insertWritesTheEntityUnderItsAliasesAndAttachesItsIdentifier() {
        Author a = new Author("Lu Xun", null);
        a.mail = "lu@xun.cn";
        assertTrue(dao.insert(a));
        // The attached identifier is 16 lowercase hexadecimal characters.
        assertTrue(a.id.matches("[0-9a-f]{16}"));
        // The raw query reads columns mail_addr and author_id, so the DAO writes the mail and id
        // fields under those column names. The DAO lookup on the next line checks that the same
        // mapping is read back.
        assertEquals("lu@xun.cn", db.select(String.class, "SELECT mail_addr FROM t_author WHERE author_id = ?", Params.set(a.id)));
        assertEquals("lu@xun.cn", dao.query(Author.class, a.id).mail);
    }

    @Test
    void checkRefusesABadEntityAndWritesNothing() {
        // An empty author name and a book of 5001 pages break their check rules, so insert throws
        // instead of returning false.
        assertThrows(DBException.class, () -> dao.insert(new Author("", null)));
        assertThrows(DBException.class, () -> dao.insert(new Book("Long", 5001, null)));
        Book b = book("Short", 10, null);
        b.pages = 0;
        assertThrows(DBException.class, () -> dao.update(b));
        // Nothing was written: no author row exists, and the refused update left the book at its
        // stored 10 pages.
        assertEquals(0, dao.count(Author.class, null));
        assertEquals(10, dao.query(Book.class, b.id).pages);
    }

    @Test
    void dbSourcePutsItsSchemaBeforeTheTable() {
        Shelf s = new Shelf();
        s.label = "top";
        assertTrue(dao.insert(s));
        assertEquals("top", dao.query(Shelf.class, s.id).label);
        // Shelf rows live in schema leaf_src, so the raw count must name the schema before the
        // table.
        assertEquals(1, db.select(Integer.class, "SELECT COUNT(*) FROM leaf_src.Shelf", null));
    }

    @Test
    void updateWritesTheNewValues() {
        Author a = author("Old", null);
        a.name = "New";
        assertTrue(dao.update(a));
        assertEquals("New", dao.query(Author.class, a.id).name);
    }

    @Test
    void aClassWithoutIdentifierCannotBeUpdated() {
        // Note has no identifier to match a row by, so update throws rather than returning false.
        assertThrows(DBException.class, () -> dao.update(new Note()));
    }

    @Test
    void deleteRemovesTheRow() {
        Author a = author("Gone", null);
        assertTrue(dao.delete(Author.class, a.id));
        assertEquals(0, dao.count(Author.class, null));
        // Deleting the same identifier a second time matches no row and returns false.
        assertFalse(dao.delete(Author.class, a.id));
    }

    @Test
    void queryByIdentifierGivesTheEntityOrNull() {
        Author a = author("Ba Jin", null);
        assertEquals("Ba Jin", dao.query(Author.class, a.id).name);
        // A well-formed identifier with no row gives null, not an exception.
        assertNull(dao.query(Author.class, "0000000000000000"));
    }

    @Test
    void queryByConditionGivesOneEntity() {
        Author a = author("A", null);
        Author b = author("B", null);
        book("Alpha", 100, a.id);
        book("Beta", 200, b.id);
        book("Gamma", 300, b.id);
        // Trace: author = b AND (pages < 250 OR title = Alpha). Beta (b, 200) matches. Gamma (b,
        // 300) fails both inner tests. Alpha belongs to author a. Only Beta remains.
        Cnd cnd = Cnd.of("author", "=", b.id).and(Cnd.or(Cnd.of("pages", "<", 250), Cnd.of("title", "=", "Alpha")));
        assertEquals("Beta", dao.query(Book.class, cnd).title);
        assertEquals("Gamma", dao.query(Book.class, Cnd.in("title", new String[]{"Gamma", "Delta"})).title);
        assertNull(dao.query(Book.class, Cnd.of("pages", ">", 1000)));
    }

    @Test
    void queryListIsOrderedAndPaged() {
        book("A", 10, null);
        book("B", 20, null);
        book("C", 30, null);
        book("D", 40, null);
        // Trace: pages > 10 leaves B 20, C 30 and D 40. Descending order gives D, C, B. The single
        // result B shows that Pager(2, 1) skips two rows and returns one.
        List<Book> page = dao.query(Book.class, Cnd.of("pages", ">", 10), Order.byDesc("pages"), new Pager(2, 1));
        assertEquals(1, page.size());
        assertEquals("B", page.get(0).title);
        // With null condition, order and pager, every row comes back.
        assertEquals(4, dao.query(Book.class, null, null, null).size());
    }

    @Test
    void countWithAndWithoutCondition() {
        book("A", 10, null);
        book("B", 20, null);
        book("C", 30, null);
        assertEquals(3, dao.count(Book.class, null));
        assertEquals(2, dao.count(Book.class, Cnd.of("pages", ">=", 20)));
    }

    @Test
    void unionPairsLeftEntitiesWithTheirReference() {
        Author a = author("A", null);
        book("One", 1, a.id);
        book("Two", 2, null);
        book("Three", 3, a.id);
        // Each book is paired with the author its author field names. A book without an author
        // still appears, with a null right side. Ordered by pages, the rows are One, Two, Three.
        List<Pair<Book, Author>> pairs = dao.query(Union.of(Book.class, "author", Author.class), null, Order.byAsc("pages"), null);
        assertEquals(3, pairs.size());
        assertEquals("A", pairs.get(0).right().name);
        assertEquals("Two", pairs.get(1).left().title);
        assertNull(pairs.get(1).right());
        assertEquals("A", pairs.get(2).right().name);
        // The condition names the left entity's field, and the unmatched book still keeps its null
        // reference.
        pairs = dao.query(Union.of(Book.class, "author", Author.class), Cnd.of("pages", "=", 2), null, null);
        assertEquals("Two", pairs.get(0).left().title);
        assertNull(pairs.get(0).right());
    }

    @Test
    void joinMapsAliasesToEntitiesOverATree() {
        Publisher p = new Publisher("Press");
        assertTrue(dao.insert(p));
        Author a = author("A", p.getId());
        Author lone = author("Lone", null);
        book("One", 1, a.id);
        book("Two", 2, lone.id);
        book("Three", 3, null);
        // Builds a tree with Book as root under alias b. Its author field leads to Author as a,
        // whose publisher field leads to Publisher as p. Each result row maps these aliases to
        // entities. A missing link gives null, and a missing author also gives a null publisher
        // below it.
        Join join = Join.of(null, Book.class, "b").join(Join.of("author", Author.class, "a").join("publisher", Publisher.class, "p"));
        List<Map<String, Object>> rows = dao.query(join, null, Order.byAsc("pages"), null);
        assertEquals(3, rows.size());
        assertEquals("One", ((Book) rows.get(0).get("b")).title);
        assertEquals("A", ((Author) rows.get(0).get("a")).name);
        assertEquals("Press", ((Publisher) rows.get(0).get("p")).getName());
        assertEquals("Lone", ((Author) rows.get(1).get("a")).name);
        assertNull(rows.get(1).get("p"));
        assertNull(rows.get(2).get("a"));
        assertNull(rows.get(2).get("p"));
        // The condition filters on the root book's pages; the links that book lacks stay null.
        rows = dao.query(join, Cnd.of("pages", "=", 3), null, null);
        assertEquals("Three", ((Book) rows.get(0).get("b")).title);
        assertNull(rows.get(0).get("a"));
        assertNull(rows.get(0).get("p"));
    }

}
