package com.aldetia.excel.old.export;

import org.apache.poi.ss.usermodel.Cell;

/**
 * ExcelExportCallback, using for Excel exclusive handle each cell
 *
 * @see Cell
 */
public interface ExcelExportCallback<T> {

    /**
     * perform operation on each cell
     *
     * @param cell
     * @param rowBean
     * @param colName
     */
    Object onCell(Cell cell, T rowBean, String colName, Object column, int rowIdx, int colIdx);

}
