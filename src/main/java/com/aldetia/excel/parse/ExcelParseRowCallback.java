package com.aldetia.excel.parse;

import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

/**
 * Excel行回调
 *
 * @param <T>
 */
public interface ExcelParseRowCallback<T> {
	
	/**
	 * 行回调方法
	 * @param sheet 当前Sheet
	 * @param row 当前行
	 * @param rowData 当前行的属性数据信息
	 * @param header 表头数据
	 * @return
	 * @throws Exception
	 */
	T onRow(Sheet sheet, Row row, Map<Integer,Object> rowData, Map<Integer,String> header) throws Exception;

}
