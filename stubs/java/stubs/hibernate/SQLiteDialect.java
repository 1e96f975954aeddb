/*
 * Limit parameters bind limit before offset to match the limit ? offset ? text. Every integer type
 * maps to SQLite's integer.
 */
package stubs.hibernate;

import java.sql.Types;

import org.hibernate.dialect.Dialect;

/**
 * Stand-in for a SQLite dialect of Hibernate 3.6, which no served package has: SQLite's column types,
 * its rowid identity (select last_insert_rowid()) and its limit/offset paging. The class name contains
 * "SQLiteDialect", by which MultiHibernateSessGnr.getJdbcConn picks the SQLite Conn.
 */
public class SQLiteDialect extends Dialect {

	public SQLiteDialect() {
		registerColumnType(Types.BIT, "integer");
		registerColumnType(Types.TINYINT, "integer");
		registerColumnType(Types.SMALLINT, "integer");
		registerColumnType(Types.INTEGER, "integer");
		registerColumnType(Types.BIGINT, "integer");
		registerColumnType(Types.FLOAT, "real");
		registerColumnType(Types.DOUBLE, "real");
		registerColumnType(Types.NUMERIC, "numeric");
		registerColumnType(Types.VARCHAR, "varchar");
		registerColumnType(Types.DATE, "date");
		registerColumnType(Types.TIMESTAMP, "timestamp");
		registerColumnType(Types.BLOB, "blob");
		registerColumnType(Types.CLOB, "clob");
	}

	public boolean supportsIdentityColumns() {
		return true;
	}

	public boolean hasDataTypeInIdentityColumn() {
		return false;
	}

	public String getIdentityColumnString() {
		return "integer";
	}

	public String getIdentitySelectString() {
		return "select last_insert_rowid()";
	}

	public boolean supportsLimit() {
		return true;
	}

	public boolean bindLimitParametersInReverseOrder() {
		return true;
	}

	public String getLimitString(String query, boolean hasOffset) {
		return query + (hasOffset ? " limit ? offset ?" : " limit ?");
	}
}
