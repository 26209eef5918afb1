/*
 * Hook called once on each newly created sheet.
 */
package com.aldetia.excel.export;

import org.apache.poi.ss.usermodel.Sheet;

public interface ExcelExportSheetCallback {
	public void onSheet(Sheet sheet);
}
