/*
 * Sends each file's statements as one array to the SQLExecutor's batchExecute; sqlExec starts
 * null, so setSqlExec must be called before exec.
 */
package com.aldetia.init;

import com.aldetia.db.sql.SQLExecutor;

import java.util.List;

/**
 * 通过sql语句执行一些初始化操作
 */
public class SimpleSQLXmlInitExecutor extends SQLXmlInitExecutor {

	private SQLExecutor sqlExec;
	
	@Override
	protected void doExecSql(List<String> sqls) {
		this.sqlExec.batchExecute(sqls.toArray(new String[sqls.size()]));
	}

	public SQLExecutor getSqlExec() {
		return sqlExec;
	}

	public void setSqlExec(SQLExecutor sqlExec) {
		this.sqlExec = sqlExec;
	}

}
