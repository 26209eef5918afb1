/*
 * A JdbcDao that reports generated keys as unsupported.
 */
package com.aldetia.db.jdbc;

public final class OracleJdbcDao extends JdbcDao {

	@Override
	protected boolean supportsGeneratedKey() {
		return false;
	}

}
