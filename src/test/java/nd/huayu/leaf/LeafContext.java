package nd.huayu.leaf;

import java.util.Collections;

import nd.huayu.leaf.cache.CacheSource;
import nd.huayu.leaf.db.DB;
import nd.huayu.leaf.db.DBConfig;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * Builds a Spring context as an application does: Leaf and a JdbcTemplate over MariaDB, with a
 * CacheSource for the Redis cluster and a debug DBConfig when asked. The settings are the system
 * properties leaf.jdbc.url, leaf.jdbc.user, leaf.jdbc.password, leaf.redis.host and
 * leaf.redis.port, whose defaults are those of .ci/services.
 */
public class LeafContext {

    public static AnnotationConfigApplicationContext start(boolean cache, boolean debug) {
        AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext();
        ctx.registerBean(JdbcTemplate.class, () -> new JdbcTemplate(new DriverManagerDataSource(
                System.getProperty("leaf.jdbc.url", "jdbc:mysql://localhost:3306/leaf"),
                System.getProperty("leaf.jdbc.user", "leaf"),
                System.getProperty("leaf.jdbc.password", "leaf"))));
        if (cache) {
            CacheSource.CacheBase node = new CacheSource.CacheBase() {
                public String getHost() {
                    return System.getProperty("leaf.redis.host", "localhost");
                }

                public int getPort() {
                    return Integer.getInteger("leaf.redis.port", 7000);
                }
            };
            ctx.registerBean(CacheSource.class, () -> () -> Collections.singletonList(node));
        }
        if (debug) ctx.registerBean(DBConfig.class, () -> () -> true);
        ctx.register(Leaf.class);
        ctx.refresh();
        return ctx;
    }

    /**
     * Creates the tables of {@link Entities} anew, empty.
     */
    public static void createTables(DB db) {
        String[][] tables = {
                {"t_author", "author_id VARCHAR(16) PRIMARY KEY, name VARCHAR(32), mail_addr VARCHAR(64), publisher VARCHAR(16)"},
                {"Book", "id VARCHAR(16) PRIMARY KEY, title VARCHAR(64), pages INT, author VARCHAR(16)"},
                {"Publisher", "id VARCHAR(16) PRIMARY KEY, name VARCHAR(32)"},
                {"leaf_src.Shelf", "id VARCHAR(16) PRIMARY KEY, label VARCHAR(32)"}};
        for (String[] t : tables) {
            db.excute("DROP TABLE IF EXISTS " + t[0], null);
            db.excute("CREATE TABLE " + t[0] + " (" + t[1] + ")", null);
        }
    }

}
