/*
 * Writes lists of beans or maps into sheets of a POI workbook, one new sheet for each setSheetData
 * call, and writes the workbook to the stream when export is called. The first list element fixes
 * the column order and cell types for every row. Names come from map keys or getters and are then
 * adjusted by the config's name, index and type maps. Config callbacks can act on the sheet, on
 * each row and on each cell. setSheetData returns this so sheets can be chained, and export should
 * come after the last sheet.
 */
package com.aldetia.excel.export;

import com.aldetia.util.ClassUtils;
import com.aldetia.util.ReflectUtils;
import com.aldetia.util.date.DateUtils;
import com.aldetia.util.value.ValueUtils;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.streaming.SXSSFSheet;

public class ExcelExporter {
	private Workbook workbook;
	private OutputStream os;
	private CellStyle dateStyle;

	public Workbook getWorkbook() {
		return workbook;
	}

	public ExcelExporter(Workbook workbook, OutputStream os) {
		this.workbook = workbook;
		this.os = os;
		// One date style is shared by all Date cells written without cfg.dateFormat.
		this.dateStyle = workbook.createCellStyle();
		dateStyle.setDataFormat(workbook.createDataFormat().getFormat("yyyy-mm-dd hh:mm:ss"));
	}

	public <T> ExcelExporter setSheetDataByMap(List<Map<String, T>> list,
			ExcelExportConfig cfg) throws Exception {
		return setSheetData(list, cfg);
	}

	public <T> ExcelExporter setSheetData(List<T> list, ExcelExportConfig cfg)
			throws Exception {
		// The sheet and its callback are created even for a null or empty list, so such a list
		// still leaves an empty sheet.
		Sheet sheet = createSheet(workbook, cfg);
		if (cfg.sheetCallback != null) {
			cfg.sheetCallback.onSheet(sheet);
		}
		if (list != null && list.size() > 0) {
			int rowIdx = cfg.startRow;

			int listIdx = 0;
			// The first element must be non-null, and its class decides whether every element is
			// read as a map or as a bean.
			T t = list.get(listIdx);
			Class<?> clazz = t.getClass();
			boolean isMap = Map.class.isAssignableFrom(clazz);
			// write header
			List<String> sortedColNames = getSortedColNames(t, isMap, cfg);
			if (cfg.writeHeader) {
				// The header takes cfg.startRow, and the data rows start on the row after it.
				writeHeader(sheet, sortedColNames, rowIdx++, cfg);
			}

			// Types come from the first element only; later elements are written with these types
			// even if their values differ.
			int[] cellTypes = getCellTypes(t, isMap, sortedColNames, cfg);
			while (listIdx < list.size()) {
				// listIdx restarts at the first element, so that element is written as data too.
				t = list.get(listIdx++);
				createRow(sheet, t, isMap, sortedColNames, cellTypes, rowIdx++,
						cfg);
			}
			// Sized once all rows exist, so every row is measured.
			if (cfg.autoSizeColumn) {
				for (int i = 0; i < sortedColNames.size(); i++) {
					sheet.autoSizeColumn(i);
				}
			}
		}
		return this;
	}

	public void export() throws Exception {
		workbook.write(os);
	}

	// ---------------- private -------------------
	private <T> void createRow(Sheet sheet, T t, boolean isMap,
			List<String> sortedColNames, int[] cellTypes, int rowIdx,
			ExcelExportConfig cfg) throws Exception {
		Row row = sheet.createRow(rowIdx);
		if (cfg.rowCallback != null) {
			// rowIdx has already been used, so a dropped row leaves a gap. Example: header on row
			// 0 and the second element rejected leaves row 2 empty, and the third element goes on
			// row 3.
			if (cfg.rowCallback.onRow(row, t, false) == false) {
				sheet.removeRow(row);
				return;
			}
		}
		int cellIdx = 0;
		for (String colName : sortedColNames) {
			Object value = null;
			// Null names are padding slots from colIndexMap and get blank cells.
			if (colName != null) {
				if (isMap) {
					Map<String, T> map = (Map<String, T>) t;
					value = map.get(colName);
				} else {
					Method method = ReflectUtils.getter(t.getClass(), colName);
					value = method.invoke(t);
				}
			}
			int cellType = cellTypes[cellIdx];
			if (value == null) {
				// A null value always makes a blank cell, whatever the column type.
				cellType = Cell.CELL_TYPE_BLANK;
			}
			Cell cell = row.createCell(cellIdx, cellType);
			if (cfg.cellCallback != null) {
				// The callback may replace the value, and a null return leaves the cell empty.
				value = cfg.cellCallback.onCell(cell, value, false);
			}
			cellIdx++;
			if (value != null) {
				// The branch is chosen by the value's own class: a Date or Number is written as
				// such whatever the column type, a boolean is written only for boolean columns,
				// and anything else is written as text.
				if (value instanceof Date) {
					Date date = (Date) value;
					if (cfg.dateFormat != null) {
						cell.setCellValue(DateUtils
								.date2Str(date, cfg.dateFormat));
					} else {
						cell.setCellValue(date);
						cell.setCellStyle(dateStyle);
					}
				} else if (value instanceof Number) {
					cell.setCellValue(ValueUtils.convert(value, double.class));
				} else if (cellType == Cell.CELL_TYPE_BOOLEAN) {
					cell.setCellValue(ValueUtils.convert(value, boolean.class));
				} else {
					cell.setCellValue(String.valueOf(value));
				}
			}
		}
	}

	private <T> void writeHeader(Sheet sheet, List<String> sortedColNames,
			int rowIdx, ExcelExportConfig cfg) {
		Row row = sheet.createRow(rowIdx);
		if (cfg.rowCallback != null) {
			// The return value is ignored for the header, so the header row is always kept.
			cfg.rowCallback.onRow(row, null, true);
		}

		int cellIdx = 0;
		for (String colName : sortedColNames) {
			Cell cell = null;
			Object cellValue = null;
			// colNameMap maps a column key to its header title; keys not in the map are shown as
			// they are.
			if (colName != null && cfg.colNameMap.containsKey(colName)) {
				colName = cfg.colNameMap.get(colName);
			}
			cellValue = colName;
			if (cellValue != null) {
				cell = row.createCell(cellIdx, Cell.CELL_TYPE_STRING);
				cell.setCellValue(cellValue.toString());
			} else {
				cell = row.createCell(cellIdx, Cell.CELL_TYPE_BLANK);
			}
			if (cfg.cellCallback != null) {
				// The returned value is not written, because the header text is already set; the
				// callback can only change the cell itself.
				cellValue = cfg.cellCallback.onCell(cell, cellValue, true);
			}
			cellIdx++;
		}
	}

	private List<String> getSortedColNames(Object t, boolean isMap,
			ExcelExportConfig cfg) {
		List<String> sortedColNames = new ArrayList<String>();
		// ignoreProperties filters only auto-mapped names; keys from colNameMap are added even
		// when listed there.
		Set<String> ignorePropertySet = cfg.ignoreProperties != null ? new HashSet<String>(
				Arrays.asList(cfg.ignoreProperties))
				: Collections.<String> emptySet();
		if (cfg.autoMapColName) {
			if (isMap) {
				Map<String, Object> map = (Map<String, Object>) t;
				for (String key : map.keySet()) {
					if (ignorePropertySet.contains(key)) {
						continue;
					}
					sortedColNames.add(key);
				}
			} else {
				String[] getterNames = ReflectUtils.getterNames(t.getClass());
				for (String getterName : getterNames) {
					if (ignorePropertySet.contains(getterName)) {
						continue;
					}
					sortedColNames.add(getterName);
				}
			}
		}
		for (String key : cfg.colNameMap.keySet()) {
			if (!sortedColNames.contains(key)) {
				sortedColNames.add(key);
			}
		}
		// colIndexMap keys are used as columns only when no other source gave any.
		if (sortedColNames.isEmpty()) {
			sortedColNames.addAll(cfg.colIndexMap.keySet());
		}

		// 调整colIndexMap处理
		String[] colNamesCopy = sortedColNames.toArray(new String[sortedColNames
				.size()]);
		// Loops over a copy because the moves below change the list.
		for (String colName : colNamesCopy) {
			if (cfg.colIndexMap.containsKey(colName)) {
				int colIdx = cfg.colIndexMap.get(colName);
				// Pads with nulls up to the target index. Example: [a, b] with a at 3 becomes [a,
				// b, null, null], then the swap gives [null, b, null, a].
				for (int i = sortedColNames.size(); i <= colIdx; i++) {
					sortedColNames.add(null);
				}
				int idx = sortedColNames.indexOf(colName);
				if (idx != colIdx) {
					// Swaps the target slot's old entry into the old position, so two names given
					// the same index displace each other.
					String replaced = sortedColNames.set(colIdx, colName);
					sortedColNames.set(idx, replaced);
				}
			}
		}
		return sortedColNames;
	}

	private int[] getCellTypes(Object t, boolean isMap,
			List<String> sortColNames, ExcelExportConfig cfg) throws Exception {
		// For each column the priority is: colTypeMap, then defaultStringType, then the value type
		// seen in the first element.
		int[] cellType = new int[sortColNames.size()];
		int idx = 0;
		for (String f : sortColNames) {
			if (f == null) {
				cellType[idx++] = Cell.CELL_TYPE_BLANK;
				continue;
			}
			if (cfg.colTypeMap.containsKey(f)) {
				cellType[idx++] = getCellType(cfg.colTypeMap.get(f));
				continue;
			}
			if (cfg.defaultStringType) {
				cellType[idx++] = Cell.CELL_TYPE_STRING;
				continue;
			}
			Class<?> type = null;
			if (isMap) {
				Map<String, Object> map = (Map<String, Object>) t;
				// A null map value gives no type, and the column falls back to a string type.
				Object value = map.get(f);
				if (value != null) {
					type = value.getClass();
				}
			} else {
				// Bean columns look up a declared field of the same name. A getter with no such
				// field gives no type, and the column becomes a string type.
				try {
					type = ReflectUtils.getDeclaredField(t.getClass(), f, true)
							.getType();
				} catch (NoSuchFieldException e) {
				}
			}
			cellType[idx++] = getCellType(type);
		}
		return cellType;
	}

	private int getCellType(Class<?> type) {
		// numeric, string, formula, blank, boolean, error
		if (type != null) {
			// Primitives are wrapped so that int.class counts as a Number.
			if (type.isPrimitive()) {
				type = ClassUtils.primitive2Wrapper(type);
			}
			if (String.class.isAssignableFrom(type)) {
				return Cell.CELL_TYPE_STRING;
			}
			if (Number.class.isAssignableFrom(type)) {
				return Cell.CELL_TYPE_NUMERIC;
			}
			if (Boolean.class.isAssignableFrom(type)) {
				return Cell.CELL_TYPE_BOOLEAN;
			}
		}
		// Every other type, Date included, counts as a string type; Date values are still written
		// as dates in createRow.
		return Cell.CELL_TYPE_STRING;
	}

	protected Sheet createSheet(Workbook workbook, ExcelExportConfig cfg) {
		Sheet sheet = null;
		if (cfg.sheetName != null) {
			sheet = workbook.createSheet(cfg.getSheetName());
		} else {
			sheet = workbook.createSheet();
		}
		// Only streaming sheets keep a limited window of rows in memory, and that window size
		// comes from the config.
		if (sheet instanceof SXSSFSheet) {
			((SXSSFSheet) sheet)
					.setRandomAccessWindowSize(cfg.sheetRandomAccessWindowSize);
			// Rows leave memory as they are flushed, so their widths are tracked for auto-size.
			if (cfg.autoSizeColumn) {
				((SXSSFSheet) sheet).trackAllColumnsForAutoSizing();
			}
		}
		return sheet;
	}
}
