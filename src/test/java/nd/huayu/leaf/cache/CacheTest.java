/*
 * Tests the Cache bean against the Redis cluster, and DAO caching in its two modes, with one
 * context shared by all tests. Reader caches entities by identifier, and Tag caches query results.
 * Each test writes some rows straight through DB, which bypasses the cache, so the stale values
 * that come back show what was cached and when it is dropped. Before each test the Tag rows and
 * their cached queries are cleared. The tests on Reader instead use new identifiers each time.
 */
package nd.huayu.leaf.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.Serializable;

import nd.huayu.leaf.LeafContext;
import nd.huayu.leaf.dao.MDao;
import nd.huayu.leaf.dao.UDao;
import nd.huayu.leaf.dao.annotation.CacheMode;
import nd.huayu.leaf.dao.annotation.UUID;
import nd.huayu.leaf.dao.express.Params;
import nd.huayu.leaf.db.DB;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class CacheTest {

    /**
     * Entity caching: a read by identifier is answered from the cache once the entity has been
     * stored there.
     */
    @nd.huayu.leaf.dao.annotation.Cache(CacheMode.ENTITY)
    public static class Reader implements Serializable {
        @UUID
        public String id;
        public String name;
    }

    /**
     * Query caching: the results of queries on Tag stay cached until the table is written through
     * a DAO.
     */
    @nd.huayu.leaf.dao.annotation.Cache(CacheMode.QUERY)
    public static class Tag implements Serializable {
        @UUID
        public String id;
        public String name;

        public Tag() {
        }

        /**
         * Tests use this constructor, while the public no-argument one is what makes the class
         * usable as an entity.
         */
        Tag(String name) {
            this.name = name;
        }
    }

    /**
     * Shared by every test and closed once, in stop().
     */
    static AnnotationConfigApplicationContext ctx;
    static Cache cache;
    static UDao udao;
    static DB db;

    @BeforeAll
    static void start() {
        // Started with a cache source, so Cache talks to the cluster.
        ctx = LeafContext.start(true, false);
        cache = ctx.getBean(Cache.class);
        udao = ctx.getBean(UDao.class);
        db = ctx.getBean(DB.class);
        for (String table : new String[]{"Reader", "Tag"}) {
            db.excute("DROP TABLE IF EXISTS " + table, null);
            db.excute("CREATE TABLE " + table + " (id VARCHAR(16) PRIMARY KEY, name VARCHAR(32))", null);
        }
    }

    @AfterAll
    static void stop() {
        ctx.close();
    }

    @BeforeEach
    void empty() {
        // Clearing both the rows and the cached Tag queries lets the counts in the query test
        // start from zero.
        db.excute("DELETE FROM Tag", null);
        // Query results that an earlier run left in the cluster.
        cache.remove("LEAF:DAO:QUERY:Tag");
    }

    @Test
    void cacheOperationsGoThroughTheCluster() throws InterruptedException {
        // nanoTime makes the key new on each run, so nothing left from an earlier run is found.
        String key = "leaf:test:" + System.nanoTime();
        assertNull(cache.get(key));
        assertTrue(cache.put(key, "value"));
        assertEquals("value", cache.get(key));
        assertTrue(cache.exist(key));
        assertTrue(cache.remove(key));
        // Once the key is gone, remove and expire both return false.
        assertFalse(cache.remove(key));
        assertFalse(cache.exist(key));
        assertFalse(cache.expire(key, 1));

        String hash = key + ":hash";
        assertTrue(cache.hput(hash, "field", 42));
        // Overwriting a field that already exists still returns true.
        assertTrue(cache.hput(hash, "field", 43));
        assertEquals(43, cache.hget(hash, "field"));
        assertNull(cache.hget(hash, "other"));
        assertTrue(cache.expire(hash, 1));
        // Waiting 1.5 seconds goes past the 1-second expiry, so the hash is gone.
        Thread.sleep(1500);
        assertFalse(cache.exist(hash));
    }

    @Test
    void withoutCacheSourceReadsGiveNullAndWritesFalse() {
        // Without a CacheSource the Cache bean is inert: every write returns false and every read
        // returns null.
        try (AnnotationConfigApplicationContext plain = LeafContext.start(false, false)) {
            Cache none = plain.getBean(Cache.class);
            assertFalse(none.put("key", "value"));
            assertNull(none.get("key"));
            assertFalse(none.hput("key", "field", "value"));
            assertNull(none.hget("key", "field"));
            assertFalse(none.exist("key"));
            assertFalse(none.expire("key", 1));
            assertFalse(none.remove("key"));
        }
    }

    @Test
    void entitiesAreServedFromTheCacheByIdentifier() {
        Reader r = new Reader();
        r.name = "Ann";
        assertTrue(udao.insert(r));
        // This update goes straight to the database, so the cached entity still holds "Ann".
        db.excute("UPDATE Reader SET name = ? WHERE id = ?", Params.set("Behind").add(r.id));
        assertEquals("Ann", udao.query(Reader.class, r.id).name);
        r.name = "Bob";
        // An update through the DAO replaces the cached entity, so the new name is read back.
        assertTrue(udao.update(r));
        assertEquals("Bob", udao.query(Reader.class, r.id).name);
        assertTrue(udao.delete(Reader.class, r.id));
        // After the delete, the query by identifier finds nothing.
        assertNull(udao.query(Reader.class, r.id));
    }

    @Test
    void anIdentifierWithNoRowIsRememberedAsAbsent() {
        String id = Long.toHexString(System.nanoTime());
        assertNull(udao.query(Reader.class, id));
        db.excute("INSERT INTO Reader (id, name) VALUES (?, ?)", Params.set(id).add("Late"));
        // The first miss was cached as absent, so the row inserted afterwards is not seen.
        assertNull(udao.query(Reader.class, id));
    }

    @Test
    void queryResultsAreCachedUntilTheTableIsWritten() {
        assertTrue(udao.insert(new Tag("a")));
        assertEquals(1, udao.query(Tag.class, null, null, null).size());
        assertEquals(1, udao.count(Tag.class, null));
        // A direct insert leaves the cached query and count at 1.
        db.excute("INSERT INTO Tag (id, name) VALUES (?, ?)", Params.set(Long.toHexString(System.nanoTime())).add("behind"));
        assertEquals(1, udao.query(Tag.class, null, null, null).size());
        assertEquals(1, udao.count(Tag.class, null));
        // A DAO insert drops the cached results, so both rows written so far plus this one give 3.
        assertTrue(udao.insert(new Tag("b")));
        assertEquals(3, udao.query(Tag.class, null, null, null).size());
        assertEquals(3, udao.count(Tag.class, null));
        // An insert through MDao also drops the Tag query cache, so the count reaches 4.
        assertTrue(ctx.getBean(MDao.class).insert(new Tag("c")));
        assertEquals(4, udao.count(Tag.class, null));
    }

}
