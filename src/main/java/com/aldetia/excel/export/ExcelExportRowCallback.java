/*
 * Hook called per row; a false return drops data rows.
 */
package com.aldetia.excel.export;

import org.apache.poi.ss.usermodel.Row;

public interface ExcelExportRowCallback {
	public <T> boolean onRow(Row row, T data, boolean isHeaderRow);
}
