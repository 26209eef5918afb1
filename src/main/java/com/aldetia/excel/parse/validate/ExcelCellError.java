/*
 * Pairs a cell with the message of the check it failed, so the error can be located in the
 * workbook.
 */
package com.aldetia.excel.parse.validate;

import org.apache.poi.ss.usermodel.Cell;

/**
 * 单元格验证错误
 *
 */
public class ExcelCellError {

	private Cell cell;
	private String error;

	public ExcelCellError(Cell cell, String error) {
		this.cell = cell;
		this.error = error;
	}

	public Cell getCell() {
		return cell;
	}

	public String getError() {
		return error;
	}
}
