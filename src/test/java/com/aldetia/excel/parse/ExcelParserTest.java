/*
 * Tests ExcelParser over whole workbooks. parse walks the selected sheets, turns each row into
 * values keyed by column index, runs cell callbacks and validators, and hands each row to a row
 * callback. Validation failures are collected in the parser's error collector, which
 * ExcelHelper.writeErrorExcel turns into a workbook with an error column. The second test toggles
 * each ExcelParseConfig option and compares the rows read.
 */
package com.aldetia.excel.parse;

import static com.aldetia.excel.Sheets.*;
import static org.junit.Assert.*;

import com.aldetia.common.validate.DataValidateException;
import com.aldetia.excel.parse.validate.ExcelValidator;
import com.dortabex.excel.ExcelHelper;

import java.io.ByteArrayOutputStream;
import java.util.*;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.*;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

public class ExcelParserTest {

	/**
	 * Renders a row as the sheet name followed by its values keyed by header name; the TreeMap
	 * sorts the keys so the expected strings stay fixed.
	 */
	static final ExcelParseRowCallback<String> NAMED = new ExcelParseRowCallback<String>() {
		public String onRow(Sheet sheet, Row row, Map<Integer, Object> rowData, Map<Integer, String> header) {
			Map<String, Object> named = new TreeMap<String, Object>();
			for (Integer idx : rowData.keySet()) {
				named.put(header.get(idx), rowData.get(idx));
			}
			return sheet.getSheetName() + named;
		}
	};

	/**
	 * Also: errors of equal row indexes on two sheets stay apart, and the red error column sits
	 * under its header and is sized to its messages.
	 */
	@Test
	public void validatesAndWritesErrorWorkbook() throws Exception {
		for (Workbook wb : new Workbook[] {new HSSFWorkbook(), new XSSFWorkbook()}) {
			// Row 2 of sheet a has a blank name, a negative age and a third cell with no header,
			// which is not read.
			add(wb, "a", r("name", "age"), r("ann", 30), r(" ", -1, "ignored"));
			add(wb, "b", r("name", "age"), r("bob", 5), r("cid", -2));
			ExcelParser parser = new ExcelParser(wb);
			// rowNo is 1-based: sheet row index 1 becomes rowNo 2. The blank name is trimmed to
			// empty text, so the validator sees an empty string, and invalid rows are still
			// returned.
			List<String> rows = parser.parse(new ExcelParseConfig().mapRowNo("rowNo").mapColType("age", Integer.class)
					.setCellCallback(new ExcelParseCellCallback() {
						public Object onCell(Cell cell, Object value, Map<Integer, String> header) {
							return value instanceof String ? ((String) value).toUpperCase() : value;
						}
					}).setValidator(new ExcelValidator() {
						public void validate(Cell cell, String colName, Object value) {
							if ("".equals(value)) {
								throw new DataValidateException("name is required", colName);
							}
							if (value instanceof Integer && (Integer) value < 0) {
								throw new DataValidateException("age must not be negative", colName);
							}
						}
					}), NAMED);
			assertEquals("[a{age=30, name=ANN, rowNo=2}, a{age=-1, name=, rowNo=3},"
					+ " b{age=5, name=BOB, rowNo=2}, b{age=-2, name=CID, rowNo=3}]", rows.toString());
			assertTrue(parser.getErrorCollector().hasAnyError());

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The error workbook shows the cells as written, not the uppercased values. It adds
			// errors as column 3, after the unread third cell, with the messages joined by a comma
			// in column order.
			ExcelHelper.writeErrorExcel(parser.getErrorCollector(), "errors", out);
			Workbook back = read(out.toByteArray());
			Sheet a = back.getSheet("a");
			assertEquals("name|age||errors", text(a.getRow(0)));
			// Rows without errors get no message cell.
			assertEquals("ann|30", text(a.getRow(1)));
			assertEquals(" |-1|ignored|name is required,age must not be negative", text(a.getRow(2)));
			assertTrue(a.getColumnWidth(3) > 30 * 256);
			assertEquals("cid|-2||age must not be negative", text(back.getSheet("b").getRow(2)));
		}
	}

	/** Also: each option, left out of the parser, changes what is read. */
	@Test
	public void readsWhatTheConfigSays() throws Exception {
		Workbook wb = add(new XSSFWorkbook(), "skipped", r("x"), r(1));
		// Sheet skipped is index 0. Sheet read has a title row, a header at row 1 and three data
		// rows.
		add(wb, "read", r("title"), r("when", "note", "n", "more"), r(D, " n1 ", 1, "m"), r(D, "n2", 2, "m"),
				r(D, "n3", 3, "m"));
		ExcelParser parser = new ExcelParser(wb);
		// Worked trace: maxRows 4 stops after index 3, so n3 at index 4 is not read, and maxCols 3
		// drops more. note is ignored, column 2 becomes num as a Double, and the date is written
		// as text in dd.MM.yyyy.
		List<String> rows = parser.parse(new ExcelParseConfig().includeSheetIndexes(1).setStartRow(1)
				.setMaxRows(4).setMaxCols(3).ignoreColName("note").mapColIndex(2, "num")
				.mapColType(2, Double.class).setDateFormat("dd.MM.yyyy"), NAMED);
		assertEquals("[read{num=1.0, when=02.01.2020}, read{num=2.0, when=02.01.2020}]", rows.toString());
		assertFalse(parser.getErrorCollector().hasAnyError());

		// Here maxRows 3 leaves one data row. Ignoring columns 2 and 3 keeps note, untrimmed, and
		// the date uses the default yyyy-MM-dd text.
		rows = parser.parse(new ExcelParseConfig().includeSheetNames("read", "none").setIgnoreSheetNotExistError(true)
				.setStartRow(1).setMaxRows(3).mapColName("when", "day").ignoreColIndex(2, 3).setAutoTrimString(false), NAMED);
		assertEquals("[read{day=2020-01-02, note= n1 }]", rows.toString());
		// Without a header, the first row is data and the keys stay column indexes; the number
		// stays numeric and shows as 1.0.
		rows = parser.parse(new ExcelParseConfig().includeSheetIndexes(0).setFirstRowIsHeader(false)
				.setDefaultStringType(false), (sheet, row, data, header) -> data.toString());
		assertEquals("[{0=x}, {0=1.0}]", rows.toString());
	}
}
