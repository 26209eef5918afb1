/*
 * Collects the options for exporting rows to one sheet: where writing starts, whether a header is
 * written, how properties map to column names, indexes and value types, date formatting, the
 * memory window of a streaming sheet, and callbacks for sheets, rows and cells. Repeated map*
 * calls for the same property overwrite the earlier mapping, and unset callbacks stay null.
 */
package com.aldetia.excel.export;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Settings for one sheet of ExcelExporter. Fields are package-private so the exporter reads them
 * directly, and every setter returns this so calls can be chained.
 */
public class ExcelExportConfig {
	String sheetName;
	int startRow; // row index of the header, or of the first data row without a header
	boolean writeHeader = true;
	boolean autoMapColName = true; // columns from the map keys or bean getters
	boolean autoSizeColumn;
	boolean defaultStringType; // every column not in colTypeMap is a string column
	String dateFormat; // null writes dates as date values
	/**
	 * Property names left out of the export; setIgnoreProperties replaces the whole array.
	 */
	String[] ignoreProperties;
	/**
	 * A LinkedHashMap keeps header entries in the order mapColName was first called for each
	 * property.
	 */
	Map<String, String> colNameMap = new LinkedHashMap<String, String>(); // property -> header text
	Map<String, Integer> colIndexMap = new HashMap<String, Integer>(); // property -> column index
	Map<String, Class<?>> colTypeMap = new HashMap<String, Class<?>>(); // property -> value type
	int sheetRandomAccessWindowSize = 100; // rows kept in memory by a streaming sheet
	ExcelExportSheetCallback sheetCallback;
	ExcelExportRowCallback rowCallback;
	ExcelExportCellCallback cellCallback;

	public ExcelExportConfig setSheetName(String sheetName) {
		this.sheetName = sheetName;
		return this;
	}

	public ExcelExportConfig setStartRow(int startRow) {
		this.startRow = startRow;
		return this;
	}

	public ExcelExportConfig setWriteHeader(boolean writeHeader) {
		this.writeHeader = writeHeader;
		return this;
	}

	public ExcelExportConfig setAutoMapColName(boolean autoMapColName) {
		this.autoMapColName = autoMapColName;
		return this;
	}

	public ExcelExportConfig setAutoSizeColumn(boolean autoSizeColumn) {
		this.autoSizeColumn = autoSizeColumn;
		return this;
	}

	public ExcelExportConfig setDefaultStringType(boolean defaultStringType) {
		this.defaultStringType = defaultStringType;
		return this;
	}

	public ExcelExportConfig setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
		return this;
	}

	public ExcelExportConfig setIgnoreProperties(String... ignoreProperties) {
		// The varargs array is kept as passed, so calling with no arguments stores an empty array
		// and passing a null array stores null.
		this.ignoreProperties = ignoreProperties;
		return this;
	}

	public ExcelExportConfig mapColName(String property, String colName) {
		// Re-mapping a property updates its header text but keeps its original position in the
		// ordered map.
		this.colNameMap.put(property, colName);
		return this;
	}

	public ExcelExportConfig mapColIndex(String property, int colIndex) {
		// A later call for the same property moves it to the new index.
		this.colIndexMap.put(property, colIndex);
		return this;
	}

	public ExcelExportConfig mapColType(String property, Class<?> type) {
		this.colTypeMap.put(property, type);
		return this;
	}

	public ExcelExportConfig setSheetRandomAccessWindowSize(int sheetRandomAccessWindowSize) {
		this.sheetRandomAccessWindowSize = sheetRandomAccessWindowSize;
		return this;
	}

	public ExcelExportConfig setSheetCallback(ExcelExportSheetCallback sheetCallback) {
		this.sheetCallback = sheetCallback;
		return this;
	}

	public ExcelExportConfig setRowCallback(ExcelExportRowCallback rowCallback) {
		this.rowCallback = rowCallback;
		return this;
	}

	public ExcelExportConfig setCellCallback(ExcelExportCellCallback cellCallback) {
		this.cellCallback = cellCallback;
		return this;
	}

	public String getSheetName() {
		return sheetName;
	}
}
