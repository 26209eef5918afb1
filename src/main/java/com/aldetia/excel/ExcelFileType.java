/*
 * Picks the Excel format from a file name's extension.
 */
package com.aldetia.excel;

/**
 * Excel文件类型
 *
 */
public enum ExcelFileType {
	XLS, XLSX;

	/**
	 * 根据文件扩展名取得文件类型（不区分大小写），不支持的扩展名返回null
	 */
	public static ExcelFileType getFileType(String fileName) {
		// A null file name throws NullPointerException here.
		String name = fileName.toLowerCase();
		if (name.endsWith(".xls")) {
			return XLS;
		}
		if (name.endsWith(".xlsx")) {
			return XLSX;
		}
		return null;
	}
}
