/*
 * Groups the messages of all failing cells in one row with that row, for reporting per row.
 */
package com.aldetia.excel.parse.validate;

import org.apache.poi.ss.usermodel.Row;

/**
 * 行验证错误（该行所有单元格的错误）
 *
 */
public class ExcelRowError {

	private Row row;
	private String[] errors;

	public ExcelRowError(Row row, String[] errors) {
		this.row = row;
		this.errors = errors;
	}

	public Row getRow() {
		return row;
	}

	public String[] getErrors() {
		return errors;
	}
}
