/*
 * Checks the raw SQL layer: the row counts excute returns, its refusal of a value count that does
 * not match the placeholders, null from a select that finds no row, and the statements printed by
 * a debug context. Each test opens its own contexts in try-with-resources so they are closed
 * afterwards.
 */
package nd.huayu.leaf.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import nd.huayu.leaf.Entities.Book;
import nd.huayu.leaf.LeafContext;
import nd.huayu.leaf.dao.UDao;
import nd.huayu.leaf.dao.express.Cnd;
import nd.huayu.leaf.dao.express.Params;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class DBTest {

    @Test
    void excuteRunsTheStatementAndRefusesAPlaceholderCountThatDoesNotMatch() {
        try (AnnotationConfigApplicationContext ctx = LeafContext.start(false, false)) {
            DB db = ctx.getBean(DB.class);
            LeafContext.createTables(db);
            // excute returns the number of rows changed, here one.
            assertEquals(1, db.excute("INSERT INTO Book (id, title, pages) VALUES (?, ?, ?)", Params.set("b1").add("T").add(5)));
            assertEquals(1, db.excute("UPDATE Book SET pages = ? WHERE id = ?", Params.set(6).add("b1")));
            assertEquals(6, db.select(Integer.class, "SELECT pages FROM Book WHERE id = ?", Params.set("b1")));
            // A select that finds no row gives null instead of throwing.
            assertNull(db.select(Integer.class, "SELECT pages FROM Book WHERE pages IS NULL", null));
            // Two placeholders but only one value: excute throws. The count that follows shows the
            // delete never ran.
            assertThrows(DBException.class, () -> db.excute("DELETE FROM Book WHERE id = ? OR id = ?", Params.set("b1")));
            assertEquals(1, db.count(Book.class, null));
        }
    }

    @Test
    void debugPrintsEveryStatementWithItsValues() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The second start flag selects debug printing: true for debug, false for quiet.
        try (AnnotationConfigApplicationContext quiet = LeafContext.start(false, false);
                AnnotationConfigApplicationContext debug = LeafContext.start(false, true)) {
            LeafContext.createTables(debug.getBean(DB.class));
            // Output is captured only after table creation, so the first captured text must come
            // from an insert.
            System.setOut(new PrintStream(printed, true));
            quiet.getBean(UDao.class).insert(new Book("Quiet", 1, null));
            Book b = new Book("Loud", 7, null);
            debug.getBean(UDao.class).insert(b);
            debug.getBean(UDao.class).query(Book.class, Cnd.of("pages", "=", 7));
        } finally {
            // Restored in finally so later output is not lost, even when something above throws.
            System.setOut(out);
        }
        String s = printed.toString();
        // Printed form: the SQL, then the values in brackets, with strings in single quotes,
        // numbers bare and null as NULL. The generated id differs each run, so only its opening
        // quote is matched.
        assertTrue(s.startsWith("INSERT INTO Book (id, title, pages, author) VALUES (?, ?, ?, ?) ['"), s);
        assertTrue(s.contains("', 'Loud', 7, NULL]"), s);
        assertTrue(s.contains("SELECT id, title, pages, author FROM Book WHERE pages = ? [7]"), s);
        // The quiet context's insert printed nothing.
        assertFalse(s.contains("Quiet"), s);
    }

}
