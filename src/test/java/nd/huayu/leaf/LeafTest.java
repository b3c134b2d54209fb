/*
 * Checks that a plain context (no cache, no debug) provides the Leaf beans, and how conditions,
 * orders and parameters print as text.
 */
package nd.huayu.leaf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import nd.huayu.leaf.cache.Cache;
import nd.huayu.leaf.dao.MDao;
import nd.huayu.leaf.dao.UDao;
import nd.huayu.leaf.dao.express.Cnd;
import nd.huayu.leaf.dao.express.Order;
import nd.huayu.leaf.dao.express.Params;
import nd.huayu.leaf.db.DB;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class LeafTest {

    @Test
    void startGivesTheBeans() {
        // Even without a CacheSource the context still provides a Cache bean.
        try (AnnotationConfigApplicationContext ctx = LeafContext.start(false, false)) {
            assertNotNull(ctx.getBean(UDao.class));
            assertNotNull(ctx.getBean(MDao.class));
            assertNotNull(ctx.getBean(DB.class));
            assertNotNull(ctx.getBean(Cache.class));
        }
    }

    @Test
    void displayShowsClausesWithValues() {
        // Nested or() is printed in parentheses, and string values appear quoted.
        Cnd cnd = Cnd.of("name", "like", "%ab%").and("sex", "=", 1)
                .and(Cnd.or(Cnd.of("id", "=", 1), Cnd.of("id", "=", 2)))
                .and(Cnd.in("tag", new String[]{"C", "D"}));
        assertEquals("name LIKE '%ab%' AND sex = 1 AND (id = 1 OR id = 2) AND tag IN ('C', 'D')", cnd.toString());
        assertEquals("ORDER BY a ASC, b DESC", Order.byAsc("a").desc("b").toString());
        // Strings are quoted, numbers and booleans are left bare, and a byte array prints as its
        // bytes in hex within brackets.
        assertEquals("['x', 2, true, [0A,FF]]", Params.set("x").add(2).add(true).add(new byte[]{10, -1}).toString());
        assertEquals("0.6", Leaf.getVersion());
    }

}
