package com.aldetia.db.jdbc.validate;

import com.aldetia.common.validate.DataValidateException;
import com.aldetia.db.jdbc.mapper.ColumnMapper;
import com.aldetia.db.jdbc.mapper.TableMapper;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * database data validator
 * @see com.aldetia.common.validate.Validators
 * 
 *
 */
public interface DataValidator {
	
	/**
	 * validate entity data whether can insert or update to database
	 * @param entities the entities will be saved
	 * @param conn the Connection is used to fetch table meta info
	 * @param tableMapper the tableMapper is used to map entity to database table
	 * @param columnMapper the columnMapper is used to map field to column
	 * @param save true which means do insert operation, false means do update operation
	 * @throws DataValidateException will be thrown if validate failed
	 */
	public void validate(Object[] entities, String[] fields, Connection conn, TableMapper tableMapper, ColumnMapper columnMapper, boolean save) throws SQLException, DataValidateException;

}
