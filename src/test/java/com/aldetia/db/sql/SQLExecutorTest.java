/*
 * Runs three statements in one batchExecute call and checks their order: inserting 1 and 2, then
 * multiplying by 10, gives a sum of 30, whereas updating first would give 3.
 */
package com.aldetia.db.sql;

import static org.junit.Assert.*;

import com.aldetia.db.TestDb;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

public class SQLExecutorTest {

	@Test
	public void batchExecute() {
		DataSource ds = TestDb.dataSource("create table t (a int)");
		SQLExecutor executor = new SQLExecutor();
		executor.setDataSource(ds);
		executor.batchExecute(new String[] { "insert into t values (1)", "insert into t values (2)", "update t set a = a * 10" });
		assertEquals(Integer.valueOf(30), new JdbcTemplate(ds).queryForObject("select sum(a) from t", Integer.class));
	}
}
