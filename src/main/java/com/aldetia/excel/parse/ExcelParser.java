/*
 * Wraps PoiExcelParser, adding per-cell value rewriting, validation with error collection and an
 * optional row-number column on top of its row reading. parse builds a PoiExcelParser from the
 * config, and for every row it reports, the cells are visited in the values map's order, so the
 * validator always sees the value the cell callback returned. The single collector lives as long
 * as this parser, so calling parse again adds to the earlier errors.
 */
package com.aldetia.excel.parse;

import com.aldetia.common.validate.DataValidateException;
import com.aldetia.excel.old.parse.ExcelParseCallback;
import com.aldetia.excel.old.parse.PoiExcelParser;
import com.aldetia.excel.parse.validate.ExcelCellError;
import com.aldetia.excel.parse.validate.ExcelErrorCollector;
import com.google.common.primitives.Ints;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * Excel解析器：按ExcelParseConfig解析一个Workbook（单元格与表头的读取由PoiExcelParser完成）。
 * 每个单元格的值先经单元格回调替换，再交验证器验证，验证异常记为该单元格的错误，
 * 收集在绑定该Workbook的错误收集器中；有错误的行仍会回调行回调。
 * 配置了rowNoName时，行号（从1开始）以列索引ROW_NO_INDEX放入行数据和表头。
 */
public class ExcelParser {
	/**
	 * Negative so it cannot collide with a real column index, which starts at 0.
	 */
	public static final int ROW_NO_INDEX = -1;

	private Workbook workbook;
	private ExcelErrorCollector errorCollector;

	public ExcelParser(Workbook workbook) {
		this.workbook = workbook;
		this.errorCollector = new ExcelErrorCollector(workbook);
	}

	public ExcelErrorCollector getErrorCollector() {
		return errorCollector;
	}

	//解析选择的Sheet，返回每个非空行的行回调结果
	public <T> List<T> parse(final ExcelParseConfig cfg, final ExcelParseRowCallback<T> rowCallback) throws Exception {
		return createParser(cfg).parse(workbook, new ExcelParseCallback<T>() {
			public T onRow(Sheet sheet, int rowIdx, Map<Integer, Object> values, Map<Integer, String> header) throws Exception {
				// The inner parser reports the row by index; the Row is fetched so cells can be
				// created and handed to the callbacks.
				Row row = sheet.getRow(rowIdx);
				for (Map.Entry<Integer, Object> entry : values.entrySet()) {
					// 缺失的单元格建为空白单元格，以便回调和记录错误
					Cell cell = row.getCell(entry.getKey(), Row.MissingCellPolicy.CREATE_NULL_AS_BLANK);
					if (cfg.cellCallback != null) {
						// setValue writes back into the map the inner parser supplied, so the row
						// callback receives the replaced value.
						entry.setValue(cfg.cellCallback.onCell(cell, entry.getValue(), header));
					}
					if (cfg.validator != null) {
						try {
							// The header is looked up by column index, so it is null for a column
							// without a header entry.
							cfg.validator.validate(cell, header.get(entry.getKey()), entry.getValue());
						} catch (DataValidateException e) {
							// Only DataValidateException is caught; any other exception from the
							// validator ends the parse.
							errorCollector.addError(new ExcelCellError(cell, e.getMessage()));
						}
					}
				}
				if (cfg.rowNoName != null) {
					// Copied before the row-number entry is added, so the map passed in stays
					// unchanged.
					header = new LinkedHashMap<Integer, String>(header);
					header.put(ROW_NO_INDEX, cfg.rowNoName);
					// values is changed in place; row index 0 becomes row number 1.
					values.put(ROW_NO_INDEX, rowIdx + 1);
				}
				return rowCallback.onRow(sheet, row, values, header);
			}
		});
	}

	private PoiExcelParser createParser(ExcelParseConfig cfg) {
		PoiExcelParser parser = new PoiExcelParser();
		// defaultStringType true forces string values, while false passes null and leaves value
		// types to the inner parser.
		parser.setIgnoreSheetNotExistError(cfg.ignoreSheetNotExistError).setFirstRowIsHeader(cfg.firstRowIsHeader)
				.setAutoMapColName(cfg.autoMapColName).setAutoTrimString(cfg.autoTrimString)
				.setDefaultValueType(cfg.defaultStringType ? String.class : null).setDateFormat(cfg.dateFormat)
				.setStartRow(cfg.startRow).setMaxRows(cfg.maxRows).setMaxCols(cfg.maxCols)
				.includeSheetIndexes(Ints.toArray(cfg.sheetIndexes))
				.includeSheetNames(cfg.sheetNames.toArray(new String[0]))
				.ignoreColIndex(Ints.toArray(cfg.ignoreColIndexes))
				.ignoreColName(cfg.ignoreColNames.toArray(new String[0]));
		for (Map.Entry<String, Class<?>> e : cfg.colNameTypeMap.entrySet()) {
			parser.mapColumnType(e.getKey(), e.getValue());
		}
		for (Map.Entry<Integer, Class<?>> e : cfg.colIndexTypeMap.entrySet()) {
			parser.mapColumnType(e.getKey(), e.getValue());
		}
		for (Map.Entry<String, String> e : cfg.colNameMap.entrySet()) {
			parser.mapColumnName(e.getKey(), e.getValue());
		}
		for (Map.Entry<Integer, String> e : cfg.colIndexMap.entrySet()) {
			parser.mapColumnIndex(e.getKey(), e.getValue());
		}
		return parser;
	}
}
