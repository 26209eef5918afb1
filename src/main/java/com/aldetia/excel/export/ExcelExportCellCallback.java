/*
 * Hook that can restyle a cell and replace the value written to it.
 */
package com.aldetia.excel.export;

import org.apache.poi.ss.usermodel.Cell;

public interface ExcelExportCellCallback {
	public Object onCell(Cell cell, Object cellValue, boolean isHeaderCell);
}
