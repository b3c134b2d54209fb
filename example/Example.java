// The example: an application's part, outside the library's jar and the tests. It registers Leaf
// with a JdbcTemplate, a CacheSource and a debug DBConfig, writes two linked tables and prints what
// the queries return. Run it with the README's example command once .ci/services has run; the
// settings are the same system properties as the tests'.

import java.util.Collections;
import java.util.List;
import java.util.Map;

import nd.huayu.leaf.Leaf;
import nd.huayu.leaf.cache.CacheSource;
import nd.huayu.leaf.dao.MDao;
import nd.huayu.leaf.dao.UDao;
import nd.huayu.leaf.dao.annotation.UUID;
import nd.huayu.leaf.dao.express.Order;
import nd.huayu.leaf.dao.express.Pager;
import nd.huayu.leaf.dao.express.Pair;
import nd.huayu.leaf.dao.express.Params;
import nd.huayu.leaf.dao.express.Union;
import nd.huayu.leaf.db.DB;
import nd.huayu.leaf.db.DBConfig;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

public class Example {

    public static class Poet {
        /**
         * insert fills this field with a new identifier on the object itself, so the caller can
         * read it after the insert.
         */
        @UUID
        public String id;
        public String name;
    }

    public static class Poem {
        @UUID
        public String id;
        public String title;
        public Integer year;
        /**
         * Holds the id of a Poet; the Union query below pairs each Poem with its Poet on this
         * field.
         */
        public String poet;
    }

    /**
     * Returns the inserted poet so that poem() can link to it by the id the insert gave it.
     */
    static Poet poet(UDao dao, String name) {
        Poet p = new Poet();
        p.name = name;
        dao.insert(p);
        return p;
    }

    /**
     * The poet must already be inserted, or poet.id is null and the union gives that poem no
     * partner.
     */
    static void poem(UDao dao, String title, int year, Poet poet) {
        Poem p = new Poem();
        p.title = title;
        p.year = year;
        p.poet = poet.id;
        dao.insert(p);
    }

    public static void main(String[] args) {
        // A single Redis node, read from system properties with the defaults localhost and 7000.
        CacheSource.CacheBase node = new CacheSource.CacheBase() {
            public String getHost() {
                return System.getProperty("leaf.redis.host", "localhost");
            }

            public int getPort() {
                return Integer.getInteger("leaf.redis.port", 7000);
            }
        };
        AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext();
        ctx.registerBean(JdbcTemplate.class, () -> new JdbcTemplate(new DriverManagerDataSource(
                System.getProperty("leaf.jdbc.url", "jdbc:mysql://localhost:3306/leaf"),
                System.getProperty("leaf.jdbc.user", "leaf"),
                System.getProperty("leaf.jdbc.password", "leaf"))));
        // CacheSource and DBConfig each have a single method here, so a lambda implements each
        // one; the outer lambda is the bean's supplier.
        ctx.registerBean(CacheSource.class, () -> () -> Collections.singletonList(node));
        ctx.registerBean(DBConfig.class, () -> () -> true);
        ctx.register(Leaf.class);
        // refresh() creates the beans, so it must come after every registration and before any
        // getBean call.
        ctx.refresh();

        DB db = ctx.getBean(DB.class);
        UDao udao = ctx.getBean(UDao.class);
        MDao mdao = ctx.getBean(MDao.class);
        // The tables are recreated on each run so that rows from earlier runs don't show up in the
        // results; null means the statement takes no parameters.
        db.excute("DROP TABLE IF EXISTS Poem", null);
        db.excute("DROP TABLE IF EXISTS Poet", null);
        db.excute("CREATE TABLE Poet (id VARCHAR(16) PRIMARY KEY, name VARCHAR(32))", null);
        db.excute("CREATE TABLE Poem (id VARCHAR(16) PRIMARY KEY, title VARCHAR(64), year INT, poet VARCHAR(16))", null);

        // The poets are inserted first, since each poem needs its poet's id.
        Poet li = poet(udao, "Li Bai");
        Poet du = poet(udao, "Du Fu");
        poem(udao, "Quiet Night Thought", 726, li);
        poem(udao, "Spring View", 757, du);
        poem(udao, "Drinking Alone by Moonlight", 744, li);

        System.out.println("Poet " + li.id + ": " + udao.query(Poet.class, li.id).name);
        // Null condition and pager: every poem, each paired with its poet and sorted by year,
        // prints 726 Quiet Night Thought by Li Bai, 744 Drinking Alone by Moonlight by Li Bai, 757
        // Spring View by Du Fu.
        for (Pair<Poem, Poet> p : udao.query(Union.of(Poem.class, "poet", Poet.class), null, Order.byAsc("year"), null)) {
            System.out.println(p.left().year + " " + p.left().title + " by " + p.right().name);
        }
        // Page size 2, page index 0, and the total is asked for.
        Pager pager = new Pager(2, 0, true);
        // The single ? takes the 700. All three poems are later than 700, so the page holds the
        // first two by year and pager.total() gives 3.
        List<Map<String, Object>> rows = mdao.select("SELECT m.title, p.name FROM Poem m, Poet p WHERE m.poet = p.id AND m.year > ? ORDER BY m.year", Params.set(700), pager);
        System.out.println("First page of " + pager.total() + ": " + rows);
        // Closing the context releases its beans.
        ctx.close();
    }

}
