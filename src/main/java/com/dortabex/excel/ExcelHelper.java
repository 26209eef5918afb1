/*
 * Writes a workbook back out with every erroneous row marked. For each row error in the collector
 * it adds a red bold error column to that row's sheet, putting the header in row 0 the first time
 * the sheet is seen. The map from sheet name to column is shared across the loop, so all errors on
 * a sheet land in one column. Columns are auto-sized only after every cell is written.
 */
package com.dortabex.excel;

import com.aldetia.excel.parse.validate.ExcelErrorCollector;
import com.aldetia.excel.parse.validate.ExcelRowError;
import com.aldetia.util.ArrayUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;

public class ExcelHelper {

    public static void writeErrorExcel(ExcelErrorCollector excelErrColl, String errColHeader, OutputStream os) throws IOException {
        // With no errors nothing is written to the stream at all.
        if(!excelErrColl.hasAnyError()){
            return;
        }

        // Error column of each sheet, by sheet name.
        Map<String, Integer> errColMap = new HashMap<String, Integer>();

        CellStyle style = excelErrColl.getWorkbook().createCellStyle();
        Font font = excelErrColl.getWorkbook().createFont();
        font.setColor(Font.COLOR_RED);
        font.setBoldweight(Font.BOLDWEIGHT_BOLD);
        style.setFont(font);

        for (ExcelRowError error : excelErrColl.getRowIterator()) {
            Row row = error.getRow();
            if (!errColMap.containsKey(row.getSheet().getSheetName())) {
                Row firstRow = row.getSheet().getRow(0);
                // getLastCellNum is already one past the last cell, so a header row with cells 0
                // to 4 gives 5 and the error column becomes 6.
                int col = firstRow.getLastCellNum() + 1;
                errColMap.put(row.getSheet().getSheetName(), col);
                Cell cell = firstRow.createCell(col, Cell.CELL_TYPE_STRING);
                cell.setCellValue(errColHeader);
                cell.setCellStyle(style);
            }

            // Each error cell goes under its sheet's error header.
            int col = errColMap.get(row.getSheet().getSheetName());
            Cell cell = row.createCell(col, Cell.CELL_TYPE_STRING);

            cell.setCellValue(ArrayUtils.join(error.getErrors(), ","));
            cell.setCellStyle(style);
        }
        for (Map.Entry<String, Integer> entry : errColMap.entrySet()) {
            excelErrColl.getWorkbook().getSheet(entry.getKey()).autoSizeColumn(entry.getValue());
        }

        excelErrColl.getWorkbook().write(os);
    }
}
