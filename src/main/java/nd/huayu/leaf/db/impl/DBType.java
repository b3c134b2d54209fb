package nd.huayu.leaf.db.impl;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import nd.huayu.leaf.db.DBException;

enum DBType {
	MySQL("MYSQL"),
	Oracle("ORACLE"),
	SQLServer("MICROSOFT SQL SERVER"),
	DB2("DB2");

	String product;
	DBType(String product) {
		this.product = product;
	}

	/**
	 * 从数据源得到数据类型
	 */
	static DBType getDBType(DataSource ds) {
		try (Connection conn = ds.getConnection()) {
			// The name is upper-cased so the match ignores case. Unknown products throw
			// DBException, and SQLException is wrapped. The connection is closed in every case.
			String product = conn.getMetaData().getDatabaseProductName().toUpperCase();
			if("MYSQL".equals(product)) return MySQL;
			else if("ORACLE".equals(product)) return Oracle;
			else if("MICROSOFT SQL SERVER".equals(product)) return SQLServer;
			else if("DB2".equals(product)) return DB2;
			else throw new DBException("DB type is not support.");
		} catch (SQLException e) {
			throw new DBException("DB type error.", e);
		}
	}

}
