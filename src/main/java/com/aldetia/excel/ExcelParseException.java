/*
 * Unchecked failure while parsing a workbook, optionally prefixed with the cell position, e.g.
 * "[row 3, col 2] bad date".
 */
package com.aldetia.excel;

/**
 * Excel解析异常
 *
 */
public class ExcelParseException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ExcelParseException(String message) {
		super(message);
	}

	public ExcelParseException(int row, int col, Throwable cause) {
		// Reuses the cause's message, which may be null.
		this(row, col, cause.getMessage(), cause);
	}

	public ExcelParseException(int row, int col, String message, Throwable cause) {
		super("[row " + row + ", col " + col + "] " + message, cause);
	}
}
