/*
 * Carries a DataValidateException together with the 1-based position of the entity that failed,
 * which is the form SimpleDataValidator throws.
 */
package com.aldetia.db.jdbc.validate;

import com.aldetia.common.validate.DataValidateException;

public class RowDataValidateException extends DataValidateException {
	
	private static final long serialVersionUID = 1L;
	private int row;
	
	public int getRow() {
		return row;
	}
	
	public RowDataValidateException(int row, DataValidateException e) {
		super(e);
		this.row = row;
	}
	
	public RowDataValidateException(String message, String name, Object... extraParams) {
		super(message, name, extraParams);
	}

}
