package com.aldetia.excel.old.parse;

import java.util.Map;

import org.apache.poi.ss.usermodel.Sheet;

/**
 * Excel 回调解析
 *
 */
public interface ExcelParseCallback<T> {

    /**
     * 处理行
     *
     * @param sheet       the sheet
     * @param rowIdx      row index
     * @param values      values
     * @param columnNames column names
     *
     * @return the result
     *
     * @throws Exception 解析异常
     */
    T onRow(Sheet sheet, int rowIdx, Map<Integer, Object> values, Map<Integer, String> columnNames) throws Exception;

}
