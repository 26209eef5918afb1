package com.aldetia.excel.parse;

import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;

/**
 * 单元格回调类
 */
public interface ExcelParseCellCallback {
	/**
	 * 单元格回调方法
	 * @param cell 当前单元格
	 * @param cellValue 单元格值
	 * @param header 当前行的表头信息
	 * @return
	 */
	Object onCell(Cell cell,Object cellValue,Map<Integer,String> header);
}
