/*
 * Checks that DBType.getDBType identifies the database behind a DataSource by opening exactly one
 * connection, which is closed afterwards.
 */
package nd.huayu.leaf.db.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import nd.huayu.leaf.LeafContext;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DelegatingDataSource;

class DBTypeTest {

    @Test
    void theTypeIsReadOverAConnectionThatIsClosedAfterwards() throws SQLException {
        List<Connection> opened = new ArrayList<>();
        try (AnnotationConfigApplicationContext ctx = LeafContext.start(false, false)) {
            // Wraps the context's DataSource so every connection it hands out is recorded for the
            // checks after the block.
            DelegatingDataSource ds = new DelegatingDataSource(ctx.getBean(JdbcTemplate.class).getDataSource()) {
                @Override
                public Connection getConnection() throws SQLException {
                    Connection c = super.getConnection();
                    opened.add(c);
                    return c;
                }
            };
            // The context's database is reported as MySQL.
            assertEquals(DBType.MySQL, DBType.getDBType(ds));
        }
        // Checked after the context is closed: exactly one connection was opened, and it has been
        // closed.
        assertEquals(1, opened.size());
        assertTrue(opened.get(0).isClosed());
    }

}
