/*
 * Checks MDao against the real database built by LeafContext, without a cache, over the Author and
 * Book tables of Entities. Before each test the tables are dropped and recreated, then filled with
 * one author "A" and three books: X (10 pages) and Z (30 pages) by that author, and Y (20 pages)
 * with no author. The context and dao are static and shared by all tests, while the author is per
 * test. Each test reads its expected values from those fixed rows.
 */
package nd.huayu.leaf.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import nd.huayu.leaf.Entities.Author;
import nd.huayu.leaf.Entities.Book;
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

class MDaoTest {

    static AnnotationConfigApplicationContext ctx;
    static MDao dao;
    /**
     * Set fresh by rows() before each test, and its id is filled in by the insert there.
     */
    Author author;

    @BeforeAll
    static void start() {
        ctx = LeafContext.start(false, false);
        dao = ctx.getBean(MDao.class);
    }

    @AfterAll
    static void stop() {
        ctx.close();
    }

    @BeforeEach
    void rows() {
        // Recreating the tables before each test lets every test start from the same four rows,
        // whatever an earlier test changed.
        LeafContext.createTables(ctx.getBean(DB.class));
        author = new Author("A", null);
        assertTrue(dao.insert(author));
        // author.id is read only after the author's insert, which sets it on the object.
        assertTrue(dao.insert(new Book("X", 10, author.id)));
        // Y's null author makes it the row without a partner in the union and join tests.
        assertTrue(dao.insert(new Book("Y", 20, null)));
        assertTrue(dao.insert(new Book("Z", 30, author.id)));
    }

    @Test
    void insertUpdateAndDeleteById() {
        author.name = "B";
        assertTrue(dao.update(author));
        assertEquals("B", dao.query(Author.class, author.id).name);
        assertTrue(dao.delete(Author.class, author.id));
        assertNull(dao.query(Author.class, author.id));
    }

    @Test
    void updateAndDeleteEveryMatchingRow() {
        // Only Y (20) and Z (30) match pages >= 20, so two rows get the title "Long".
        assertTrue(dao.update(Book.class, Cnd.of("pages", ">=", 20), "title", "Long"));
        assertEquals(2, dao.query(Book.class, Cnd.of("title", "=", "Long"), null, null).size());
        assertTrue(dao.delete(Book.class, Cnd.of("title", "=", "Long")));
        // With Y and Z deleted, X is the only book left.
        List<Book> left = dao.query(Book.class, null, null, null);
        assertEquals(1, left.size());
        assertEquals("X", left.get(0).title);
    }

    @Test
    void queriesByIdentifierConditionAndPagerWithTotal() {
        // The single-result query finds Z, the only book with 30 pages, and its id then serves the
        // query by identifier.
        Book z = dao.query(Book.class, Cnd.of("pages", "=", 30));
        assertEquals("Z", dao.query(Book.class, z.id).title);
        // A page of 2 from index 0 with the total asked for: the books sorted by pages are X, Y,
        // Z, so the page holds X and Y and the total is 3.
        Pager pager = new Pager(2, 0, true);
        List<Book> page = dao.query(Book.class, Cnd.of("pages", ">", 0), Order.byAsc("pages"), pager);
        assertEquals(2, page.size());
        assertEquals("Y", page.get(1).title);
        assertEquals(3, pager.total());
    }

    @Test
    void unionAndJoin() {
        // Sorted by pages the pairs are X with A, Y with null because its author is null, and Z
        // with A.
        List<Pair<Book, Author>> pairs = dao.query(Union.of(Book.class, "author", Author.class), null, Order.byAsc("pages"), null);
        assertEquals("A", pairs.get(0).right().name);
        assertNull(pairs.get(1).right());
        assertEquals("A", pairs.get(2).right().name);
        // Rows are maps keyed by the aliases "b" and "a"; sorted by pages descending they are Z,
        // Y, X, so row 1 is Y, whose "a" is null.
        List<Map<String, Object>> rows = dao.query(Join.of(null, Book.class, "b").join("author", Author.class, "a"), null, Order.byDesc("pages"), null);
        assertEquals("Z", ((Book) rows.get(0).get("b")).title);
        assertEquals("A", ((Author) rows.get(0).get("a")).name);
        assertNull(rows.get(1).get("a"));
        // The condition also works with a union: only Y has 20 pages, and its partner stays null.
        pairs = dao.query(Union.of(Book.class, "author", Author.class), Cnd.of("pages", "=", 20), null, null);
        assertNull(pairs.get(0).right());
        rows = dao.query(Join.of(null, Book.class, "b").join("author", Author.class, "a"), Cnd.of("pages", "=", 20), null, null);
        assertEquals("Y", ((Book) rows.get(0).get("b")).title);
        assertNull(rows.get(0).get("a"));
    }

    @Test
    void selectGivesAValueAndPagedRowsWithTheTotal() {
        // Only Y (20) and Z (30) have more than 10 pages.
        assertEquals(2, dao.select(Integer.class, "SELECT COUNT(*) FROM Book WHERE pages > ?", Params.set(10)));
        // Page index 1 of size 2 skips X and Y and leaves Z alone, while the total still counts
        // all 3 rows.
        Pager pager = new Pager(2, 1, true);
        List<Map<String, Object>> rows = dao.select("SELECT title, pages FROM Book WHERE pages > ? ORDER BY pages", Params.set(0), pager);
        assertEquals(1, rows.size());
        assertEquals("Z", rows.get(0).get("title"));
        assertEquals(3, pager.total());
    }

    @Test
    void selectRefusesAPlaceholderCountThatDoesNotMatch() {
        // Two placeholders with one parameter are refused.
        assertThrows(DBException.class, () -> dao.select(Integer.class, "SELECT COUNT(*) FROM Book WHERE pages > ? AND pages < ?", Params.set(1)));
        // The opposite case, one placeholder with two parameters, is refused as well.
        assertThrows(DBException.class, () -> dao.select("SELECT title FROM Book WHERE pages > ?", Params.set(1).add(2), null));
    }

}
