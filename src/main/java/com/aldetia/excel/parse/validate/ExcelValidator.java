package com.aldetia.excel.parse.validate;

import com.aldetia.common.validate.DataValidateException;

import org.apache.poi.ss.usermodel.Cell;

/**
 * Excel验证器
 *
 */
public interface ExcelValidator {
	
	/**
	 * 验证解析的数据
	 * @param cell 当前单元格信息
	 * @param colName 当前列名称
	 * @param value 当前属性值信息
	 * @throws DataValidateException
	 */
	public void validate(Cell cell ,String colName, Object value) throws DataValidateException;

}
