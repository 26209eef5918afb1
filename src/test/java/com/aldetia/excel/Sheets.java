/*
 * Shared workbook helpers for the excel tests. add builds a sheet from row arrays, bytes and read
 * round-trip a workbook through memory, and text shows a row as a reader would see it. Person is
 * the bean that exporters write and parsers fill.
 */
package com.aldetia.excel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.poi.ss.usermodel.*;

/** Workbooks for the excel tests. */
public class Sheets {
	/**
	 * Month 0 is January, so D is 2 January 2020 at midnight in the local time zone.
	 */
	public static final Date D = new GregorianCalendar(2020, 0, 2).getTime();

	public static Object[] r(Object... cells) {
		return cells;
	}

	/** Adds a sheet of the rows: null leaves no cell, a Date gets a date format. */
	public static Workbook add(Workbook wb, String name, Object[]... rows) {
		Sheet s = wb.createSheet(name);
		// One date style is made per call and shared by every Date cell of the new sheet.
		CellStyle ds = wb.createCellStyle();
		ds.setDataFormat(wb.createDataFormat().getFormat("yyyy-mm-dd"));
		for (int i = 0; i < rows.length; i++) {
			Row row = s.createRow(i);
			for (int j = 0; j < rows[i].length; j++) {
				Object v = rows[i][j];
				if (v instanceof Number) {
					// Numbers are stored as doubles, so 30 reads back as 30.0 when a parser takes
					// the raw value.
					row.createCell(j).setCellValue(((Number) v).doubleValue());
				} else if (v instanceof Date) {
					row.createCell(j).setCellValue((Date) v);
					row.getCell(j).setCellStyle(ds);
				} else if (v != null) {
					row.createCell(j).setCellValue(v.toString());
				}
			}
		}
		return wb;
	}

	/** The row's cells as shown, joined by "|". */
	public static String text(Row row) {
		StringBuilder sb = new StringBuilder();
		// getLastCellNum is one past the last cell, and DataFormatter shows an absent cell as
		// empty text, so gaps appear as ||; an empty row gives an empty string.
		for (int j = 0; j < row.getLastCellNum(); j++) {
			sb.append(j > 0 ? "|" : "").append(new DataFormatter().formatCellValue(row.getCell(j)));
		}
		return sb.toString();
	}

	public static byte[] bytes(Workbook wb) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		wb.write(out);
		return out.toByteArray();
	}

	public static Workbook read(byte[] b) throws Exception {
		// WorkbookFactory detects XLS or XLSX from the bytes.
		return WorkbookFactory.create(new ByteArrayInputStream(b));
	}

	public static class Person {
		private String name;
		private int age;
		private Date born;
		/**
		 * The export tests leave secret out through their ignore-property settings.
		 */
		private String secret = "s";

		public Person() {
		}

		public Person(String name, int age) {
			this.name = name;
			this.age = age;
			// born is always D for people built this way.
			this.born = D;
		}

		public String getName() {
			return name;
		}

		public int getAge() {
			return age;
		}

		public Date getBorn() {
			return born;
		}

		public String getSecret() {
			return secret;
		}

		/**
		 * A missing date prints as -, as for a row read from a sheet without a born column.
		 */
		public String toString() {
			return name + "/" + age + "/" + (born == null ? "-" : new SimpleDateFormat("yyyy-MM-dd").format(born));
		}
	}
}
