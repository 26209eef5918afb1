/*
 * Exports Person beans and a map through ExcelExporter into HSSF, XSSF and SXSSF workbooks, then
 * reads the bytes back. It checks header placement, column mapping, the sheet, row and cell
 * callbacks, type conversion and auto-size. A second test reads an exported sheet back into beans
 * through ExcelFacade.
 */
package com.aldetia.excel.export;

import static com.aldetia.excel.Sheets.*;
import static org.junit.Assert.*;

import com.aldetia.excel.ExcelFileType;
import com.aldetia.excel.old.ExcelFacade;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.*;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.*;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

public class ExcelExporterTest {

	/** Also: every row is measured by auto-size, and SXSSF sheets can be auto-sized. */
	@Test
	public void exportsBeansAndMapsToEveryWorkbookKind() throws Exception {
		String longName = "a name far longer than the header and the other names";
		for (Workbook wb : new Workbook[] {new HSSFWorkbook(), new XSSFWorkbook(), new SXSSFWorkbook()}) {
			final List<String> seen = new ArrayList<String>();
			// Start row 1 puts the header at row index 1. Name, age and born go to columns 0, 1
			// and 3, leaving column 2 empty, and only name gets a new header text.
			ExcelExportConfig cfg = new ExcelExportConfig().setSheetName("people").setStartRow(1)
					.setDateFormat("yyyy/MM/dd").setIgnoreProperties("secret").setAutoSizeColumn(true)
					.mapColName("name", "Name").mapColIndex("name", 0).mapColIndex("age", 1).mapColIndex("born", 3)
					.setSheetCallback(new ExcelExportSheetCallback() {
						public void onSheet(Sheet sheet) {
							seen.add(sheet.getSheetName());
						}
					}).setRowCallback(new ExcelExportRowCallback() {
						public <T> boolean onRow(Row row, T data, boolean isHeaderRow) {
							// Returning false drops bob's row, yet the row still uses its index:
							// the sheet has no row 3 and the long name lands at row 4.
							return isHeaderRow || ((Person) data).getAge() != 2;
						}
					}).setCellCallback(new ExcelExportCellCallback() {
						public Object onCell(Cell cell, Object value, boolean isHeaderCell) {
							return "ann".equals(value) ? "ANN" : value;
						}
					});
			// flag holds the text true, and mapColType Boolean turns it into a boolean cell shown
			// as TRUE.
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			map.put("id", 7);
			map.put("flag", "true");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			new ExcelExporter(wb, out)
					.setSheetData(Arrays.asList(new Person("ann", 1), new Person("bob", 2), new Person(longName, 3)), cfg)
					.setSheetDataByMap(Collections.singletonList(map),
							new ExcelExportConfig().setWriteHeader(false).mapColType("flag", Boolean.class))
					.export();

			Workbook back = read(out.toByteArray());
			Sheet s = back.getSheet("people");
			// The sheet callback belongs to the first config only, so it runs once, for people.
			assertEquals("[people]", seen.toString());
			assertEquals("Name|age||born", text(s.getRow(1)));
			assertEquals("ANN|1||2020/01/02", text(s.getRow(2)));
			assertNull(s.getRow(3));
			assertEquals(longName + "|3||2020/01/02", text(s.getRow(4)));
			// Widths are in 1/256 of a character, so more than 40 characters shows the long name
			// was measured.
			assertTrue(s.getColumnWidth(0) > 40 * 256);
			// The map sheet is written without a header, so its data sits at row 0 of the second
			// sheet.
			Row mapRow = back.getSheetAt(1).getRow(0);
			assertEquals("7|TRUE", text(mapRow));
			assertEquals(Cell.CELL_TYPE_BOOLEAN, mapRow.getCell(1).getCellType());
		}
	}

	@Test
	public void datesWithoutFormatReadBackAsDates() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// No date format is set, so born is written as a date cell that the reader turns back into
		// a Date.
		new ExcelExporter(new XSSFWorkbook(), out).setSheetData(Arrays.asList(new Person("ann", 30), new Person("bob", 40)),
				new ExcelExportConfig().setIgnoreProperties("secret")).export();
		assertEquals("[ann/30/2020-01-02, bob/40/2020-01-02]", ExcelFacade.toList(Person.class,
				new ByteArrayInputStream(out.toByteArray()), ExcelFileType.XLSX).toString());
	}
}
