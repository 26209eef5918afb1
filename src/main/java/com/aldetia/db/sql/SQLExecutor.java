/*
 * Runs a set of SQL statements through a Spring JdbcTemplate; setDataSource must be called before
 * batchExecute.
 */
package com.aldetia.db.sql;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Runs plain SQL statements on a DataSource.
 */
public class SQLExecutor {

	private JdbcTemplate jdbcTemplate = new JdbcTemplate();

	public void setDataSource(DataSource dataSource) {
		jdbcTemplate.setDataSource(dataSource);
	}

	/**
	 * All statements go to the database as one JDBC batch.
	 */
	public void batchExecute(String[] sqls) {
		// The per-statement update counts returned here are discarded.
		jdbcTemplate.batchUpdate(sqls);
	}

}
