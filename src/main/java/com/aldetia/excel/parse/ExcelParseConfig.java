/*
 * Holds the options for parsing a workbook, set through chained methods that each return this so
 * calls can be strung together, and read back through plain getters. Column settings come in
 * pairs, one keyed by header text and one by column index, each in its own map or set, and sheet
 * selection is split the same way. The getters hand out the live maps and sets, so a change made
 * through them reaches this config.
 */
package com.aldetia.excel.parse;

import com.aldetia.excel.parse.validate.ExcelValidator;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Excel解析配置
 *
 */
public class ExcelParseConfig{
	/**
	 * Starts false, as boolean fields do, while the three flags below start true.
	 */
	boolean ignoreSheetNotExistError;//选择的sheet不存在时是否忽略异常
	boolean firstRowIsHeader = true;//第一行为表头
	boolean autoMapColName = true;//自动映射表头名称
	boolean autoTrimString = true;//自动去除前后空格
	boolean defaultStringType = true;//默认导出String类型
	String dateFormat = "yyyy-MM-dd"; //日期格式化
	Map<String,Class<?>> colNameTypeMap = new HashMap<String,Class<?>>();//指定列-数据类型
	Map<Integer,Class<?>> colIndexTypeMap = new HashMap<Integer,Class<?>>();//指定列-数据类型
	Map<String,String> colNameMap = new HashMap<String,String>();//列名映射
	Map<Integer,String> colIndexMap = new HashMap<Integer,String>();//列名映射
	
	Set<Integer> sheetIndexes = new HashSet<Integer>();//选择Sheet的索引
	Set<String> sheetNames = new HashSet<String>();//选择Sheet的名称
	
	Set<Integer> ignoreColIndexes = new HashSet<Integer>();//忽略的列的索引
	Set<String> ignoreColNames = new HashSet<String>();//忽略的列的名称
	
	/**
	 * startRow, maxRows and maxCols stay 0 unless their setters are called.
	 */
	int startRow;//起始行
	int maxRows; //解析最大行
	int maxCols; //解析最大列
	ExcelParseCellCallback cellCallback;
	ExcelValidator validator;
	
	/**
	 * Stays null until mapRowNo is called.
	 */
	String rowNoName; //行号列名称（从1开始）
	
	/**
	 * 行号映射列名
	 * @param rowNo
	 * @return
	 */
	public ExcelParseConfig mapRowNo(String rowNo) {
		this.rowNoName = rowNo;
		return this;
	}
	
	public ExcelParseConfig setCellCallback(ExcelParseCellCallback cellCallback) {
		this.cellCallback = cellCallback;
		return this;
	}
	
	//设置Excel验证器
	public ExcelParseConfig setValidator(ExcelValidator validator) {
		this.validator = validator;
		return this;
	}
	
	//设置起始行
	public ExcelParseConfig setStartRow(int startRow) {
		this.startRow = startRow;
		return this;
	}

	//设置选择的sheet不存在时是否忽略异常
	public ExcelParseConfig setIgnoreSheetNotExistError(boolean ignoreSheetNotExistError) {
		this.ignoreSheetNotExistError = ignoreSheetNotExistError;
		return this;
	}
	
	//是否第一行为表头
	public ExcelParseConfig setFirstRowIsHeader(boolean firstRowIsHeader) {
		this.firstRowIsHeader = firstRowIsHeader;
		return this;
	}

	//自动映射列名
	public ExcelParseConfig setAutoMapColName(boolean autoMapColName) {
		this.autoMapColName = autoMapColName;
		return this;
	}

	//自动去除前后空格
	public ExcelParseConfig setAutoTrimString(boolean autoTrimString) {
		this.autoTrimString = autoTrimString;
		return this;
	}
	
	//日期格式化
	public ExcelParseConfig setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
		return this;
	}
	
	//设置最大行
	public ExcelParseConfig setMaxRows(int maxRows) {
		this.maxRows = maxRows;
		return this;
	}
	
	//设置最大列
	public ExcelParseConfig setMaxCols(int maxCols) {
		this.maxCols = maxCols;
		return this;
	}
	
	//表头名称映射
	public ExcelParseConfig mapColName(String column, String key) {
		// Calling again with the same column name replaces the earlier key, as HashMap.put does.
		this.colNameMap.put(column, key);
		return this;
	}
	
	//表头名称映射
	public ExcelParseConfig mapColIndex(int column, String key) {
		this.colIndexMap.put(column, key);
		return this;
	}

	//设置指定Sheet的名称
	public ExcelParseConfig includeSheetNames(String ... sheetName) {
		// Names add to those from earlier calls, and a repeated name is kept once by the set.
		sheetNames.addAll(Arrays.asList(sheetName));
		return this;
	}
	
	//设置指定Sheet的索引
	public ExcelParseConfig includeSheetIndexes(int ... sheetIndex) {
		// Indexes add to those from earlier calls, so includeSheetIndexes(0, 0) then
		// includeSheetIndexes(2) leaves {0, 2}.
		for(int idx : sheetIndex)
			sheetIndexes.add(idx);
		return this;
	}
	
	//忽略指定列索引
	public ExcelParseConfig ignoreColIndex(int ... colIndex) {
		// Ignored indexes add up across calls, and a duplicate index is kept once.
		for(int idx : colIndex)
			ignoreColIndexes.add(idx);
		return this;
	}
	
	//忽略指定列名称
	public ExcelParseConfig ignoreColName(String ... colName) {
		for(String name : colName)
			ignoreColNames.add(name);
		return this;
	}
	
	//设置默认解析为字符串类型
	public ExcelParseConfig setDefaultStringType(boolean defaultStringType) {
		this.defaultStringType = defaultStringType;
		return this;
	}
	
	//设置指定列的数据类型
	public ExcelParseConfig mapColType(String column, Class<?> type) {
		this.colNameTypeMap.put(column, type);
		return this;
	}
	
	//设置指定列的数据类型
	public ExcelParseConfig mapColType(int column, Class<?> type) {
		// This overload writes colIndexTypeMap and the String overload writes colNameTypeMap, so a
		// column typed both by name and by index keeps both entries here.
		this.colIndexTypeMap.put(column, type);
		return this;
	}
	

	///////////////////////////////////////////getter////////////////////////////////////////
	public boolean isIgnoreSheetNotExistError() {
		return ignoreSheetNotExistError;
	}

	public boolean isFirstRowIsHeader() {
		return firstRowIsHeader;
	}
	
	public boolean isAutoMapColName() {
		return autoMapColName;
	}

	public boolean isAutoTrimString() {
		return autoTrimString;
	}

	public boolean isDefaultStringType() {
		return defaultStringType;
	}
	
	public String getDateFormat() {
		return dateFormat;
	}

	/**
	 * Returns the internal map itself, not a copy.
	 */
	public Map<String, Class<?>> getColNameTypeMap() {
		return colNameTypeMap;
	}
	
	public Map<Integer, Class<?>> getColIndexTypeMap() {
		return colIndexTypeMap;
	}

	public Map<String, String> getColNameMap() {
		return colNameMap;
	}
	
	public Map<Integer, String> getColIndexMap() {
		return colIndexMap;
	}

	public Set<Integer> getSheetIndexes() {
		return sheetIndexes;
	}

	public Set<String> getSheetNames() {
		return sheetNames;
	}

	public Set<Integer> getIgnoreColIndexes() {
		return ignoreColIndexes;
	}

	public Set<String> getIgnoreColNames() {
		return ignoreColNames;
	}

	public int getStartRow() {
		return startRow;
	}

	public int getMaxRows() {
		return maxRows;
	}

	public int getMaxCols() {
		return maxCols;
	}

	public ExcelParseCellCallback getCellCallback() {
		return cellCallback;
	}

	public String getRowNoName() {
		return rowNoName;
	}
	
}
