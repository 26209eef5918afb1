/*
 * Covers the older excel API: ExcelFacade and PoiExcelExporter writing beans and maps, and
 * PoiExcelParser reading sheets into beans, maps, arrays or callback results. Each test builds a
 * workbook with Sheets, writes it to a file or bytes, reads it back and compares text. The parser
 * options exercised are sheet selection, start row, header mapping, column types, ignored columns,
 * row and column limits, filters and formulas.
 */
package com.aldetia.excel.old;

import static com.aldetia.excel.Sheets.*;
import static org.junit.Assert.*;

import com.aldetia.excel.ExcelFileType;
import com.aldetia.excel.ExcelParseException;
import com.aldetia.excel.old.export.ExcelExportCallback;
import com.aldetia.excel.old.export.PoiExcelExporter;
import com.aldetia.excel.old.parse.ExcelParseCallback;
import com.aldetia.excel.old.parse.ExcelParseFilter;
import com.aldetia.excel.old.parse.PoiExcelParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.*;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.*;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExcelFacadeTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void exportsListsAndBeans() throws Exception {
		// The export goes to a file in the temporary folder with secret ignored, and reading it
		// back gives the same two people.
		String file = new File(tmp.getRoot(), "people.xlsx").getPath();
		ExcelFacade.export(Arrays.asList(new Person("ann", 30), new Person("bob", 40)), file, "secret");
		assertEquals("[ann/30/2020-01-02, bob/40/2020-01-02]", ExcelFacade.toList(Person.class, file).toString());

		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("id", 7);
		map.put("flag", true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Map keys become the header, and the boolean true shows as TRUE.
		ExcelFacade.export(Collections.singletonList(map), out, ExcelFileType.XLS);
		Sheet s = read(out.toByteArray()).getSheetAt(0);
		assertEquals("id|flag", text(s.getRow(0)));
		assertEquals("7|TRUE", text(s.getRow(1)));

		out.reset();
		// Header names come from mapColumnName, the callback replaces the value ann before it is
		// written, and born uses the yyyy/MM/dd format.
		new PoiExcelExporter().mapColumnName("name", "Name").mapColumnName("age", "Age").mapColumnName("born", "Born")
				.setDateFormat("yyyy/MM/dd").setSheetName("p").setIgnoreProperties(new String[] {"secret"})
				.exportByBean(Arrays.asList(new Person("ann", 30)), out, ExcelFileType.XLSX,
						new ExcelExportCallback<Person>() {
							public Object onCell(Cell cell, Person bean, String colName, Object value, int row, int col) {
								return "ann".equals(value) ? "ANN" : value;
							}
						});
		s = read(out.toByteArray()).getSheet("p");
		assertEquals("Name|Age|Born", text(s.getRow(0)));
		assertEquals("ANN|30|2020/01/02", text(s.getRow(1)));

		out.reset();
		// Without a header, the data row is row 0.
		new PoiExcelExporter().setWriteHeader(false).exportByMap(Collections.singletonList(map), out,
				ExcelFileType.XLS);
		assertEquals("7|TRUE", text(read(out.toByteArray()).getSheetAt(0).getRow(0)));

		// n takes index 0 of flag, which moves past id
		map.put("n", 1);
		out.reset();
		// Only id and flag are renamed; n keeps its key as its header.
		new PoiExcelExporter().mapColumnName("flag", "F").mapColumnName("id", "I").mapColumnIndex("n", 0)
				.exportByMap(Collections.singletonList(map), out, ExcelFileType.XLS);
		assertEquals("n|I|F", text(read(out.toByteArray()).getSheetAt(0).getRow(0)));
	}

	/**
	 * Tag has only the package-private field name and no accessors, yet the parser still fills it
	 * from the name column.
	 */
	public static class Tag {
		String name;

		public String toString() {
			return name;
		}
	}

	/** Also: a sheet does not inherit the header columns of the sheet before; a header may be a number. */
	@Test
	public void readsBeansMapsAndArrays() throws Exception {
		// s1 has a note column with no Person property and a padded name. s2 has no born column,
		// so cid's date stays null and prints as -.
		Workbook wb = add(new XSSFWorkbook(), "s1", r("name", "age", "born", "note"), r(" ann ", 30, D, "n"));
		add(wb, "s2", r("name", "age"), r("cid", 50));
		File file = tmp.newFile("in.xlsx");
		FileOutputStream os = new FileOutputStream(file);
		wb.write(os);
		os.close();
		// The padded name reads as ann, so string cells are trimmed by default.
		assertEquals("[ann/30/2020-01-02, cid/50/-]", ExcelFacade.toList(Person.class, file.getPath()).toString());
		List<Map> maps = ExcelFacade.toList(Map.class, new ByteArrayInputStream(bytes(wb)), ExcelFileType.XLSX);
		// The second map, from s2, has only name and age, and age is the double 50.0.
		assertEquals("[{name=cid, age=50.0}]", maps.subList(1, 2).toString());
		PoiExcelParser parser = new PoiExcelParser();
		// The same parser instance is used again for Tag below, so one parse leaves it usable for
		// another.
		parser.parse2Bean(Person.class, new ByteArrayInputStream(bytes(wb)), ExcelFileType.XLSX);
		assertEquals("[ann, cid]", parser.parse2Bean(Tag.class, new ByteArrayInputStream(bytes(wb)),
				ExcelFileType.XLSX).toString());

		// The header row holds a and the number 2. The arrays skip it, and the data row keeps 1 as
		// 1.0.
		Workbook xls = add(new HSSFWorkbook(), "s", r("a", 2), r("x", 1));
		List<Object[]> arrays = ExcelFacade.toList(Object[].class, new ByteArrayInputStream(bytes(xls)),
				ExcelFileType.XLS);
		assertEquals("[x, 1.0]", Arrays.toString(arrays.get(0)));
	}

	/** Also: ignored columns between mapped ones are not read. */
	@Test
	public void configuredParserReadsWhatItIsTold() throws Exception {
		Workbook wb = add(new HSSFWorkbook(), "other", r("name"), r("zed"));
		// Sheet other is left out by includeSheetNames. In sheet t, row 0 is a title, row 1 the
		// header and rows 2 to 5 data.
		add(wb, "t", r("title"), r("name", "note", "age", "extra"), r("ann", "n", 30, "e"), r("skip", "n", 31, "e"),
				r("bob", "n", 40, "e"), r("eve", "n", 50, "e"));
		PoiExcelParser parser = new PoiExcelParser();
		// Worked trace: startRow 1 makes row 1 the header, and maxRows 5 stops after index 4, so
		// eve is not read. maxCols 3 drops extra and note is ignored. name becomes who, and column
		// 2 read as String gives 30 rather than 30.0.
		parser.setStartRow(1).includeSheetNames("t").mapColumnName("name", "who").mapColumnType(2, String.class)
				.ignoreColName("note").setMaxRows(5).setMaxCols(3).setParseFilter(new ExcelParseFilter() {
					public boolean accept(Object val, int rowIdx, int colIdx, Map<Integer, String> columns) {
						// Rejecting a value drops that cell only: the skip row still comes back
						// with just its age.
						return !"skip".equals(val);
					}
				});
		List<String> rows = parser.parse(new ByteArrayInputStream(bytes(wb)), ExcelFileType.XLS,
				new ExcelParseCallback<String>() {
					// values and cols are keyed by column index, so each entry pairs a header name
					// with its value.
					public String onRow(Sheet sheet, int rowIdx, Map<Integer, Object> values, Map<Integer, String> cols) {
						StringBuilder sb = new StringBuilder().append(rowIdx);
						for (Integer idx : values.keySet()) {
							sb.append(' ').append(cols.get(idx)).append('=').append(values.get(idx));
						}
						return sb.toString();
					}
				});
		assertEquals("[2 who=ann age=30, 3 age=31, 4 who=bob age=40]", rows.toString());
	}

	/**
	 * maxCols holds for data rows; ignoreSheetNotExistError skips missing sheets; a row without
	 * cells is skipped; formulas give their results.
	 */
	@Test(timeout = 20000)
	public void maxColsAndMissingSheets() throws Exception {
		byte[] xls = bytes(add(new HSSFWorkbook(), "s", r("x", "y", "z")));
		// With no header, maxCols 2 still cuts the single data row to x and y.
		List<Object[]> arrays = new PoiExcelParser().setFirstRowIsHeader(false).setMaxCols(2)
				.setDefaultValueType(String.class).parse2Array(new ByteArrayInputStream(xls), ExcelFileType.XLS);
		assertEquals("[x, y]", Arrays.toString(arrays.get(0)));

		// A missing sheet name or index yields an empty result when ignoreSheetNotExistError is
		// set, and an ExcelParseException otherwise.
		assertTrue(new PoiExcelParser().includeSheetNames("nope").setIgnoreSheetNotExistError(true)
				.parse2Map(new ByteArrayInputStream(xls), ExcelFileType.XLS).isEmpty());
		assertTrue(new PoiExcelParser().includeSheetIndexes(3).setIgnoreSheetNotExistError(true)
				.parse2Map(new ByteArrayInputStream(xls), ExcelFileType.XLS).isEmpty());
		try {
			new PoiExcelParser().includeSheetIndexes(3).parse2Map(new ByteArrayInputStream(xls), ExcelFileType.XLS);
			fail();
		} catch (ExcelParseException expected) {
		}

		// Row 1 is created without cells; it is expected to be skipped, so y is the second array.
		Workbook wb = add(new HSSFWorkbook(), "s", r("x"), r(), r("y"));
		// B1 joins A1 and z to give xz, and C1 computes 1/4.
		wb.getSheetAt(0).getRow(0).createCell(1).setCellFormula("A1&\"z\"");
		wb.getSheetAt(0).getRow(0).createCell(2).setCellFormula("1/4");
		// This fills in the cached formula results before the bytes are written.
		wb.getCreationHelper().createFormulaEvaluator().evaluateAll();
		// A null default type and String give the same text, including 0.25 for the division.
		for (Class<?> type : new Class<?>[] {null, String.class}) {
			arrays = new PoiExcelParser().setFirstRowIsHeader(false).setDefaultValueType(type)
					.parse2Array(new ByteArrayInputStream(bytes(wb)), ExcelFileType.XLS);
			assertEquals("[x, xz, 0.25][y]", Arrays.toString(arrays.get(0)) + Arrays.toString(arrays.get(1)));
		}
	}
}
