/*
 * Immutable holder pairing a mapped field with its database column's type, size and nullability,
 * all set once through the constructor and read back by getters.
 */
package com.aldetia.db.jdbc.validate;

/**
 * Column metadata of one mapped field, as read from the JDBC metadata.
 */
public class ColumnInfo {

	private String table;
	/**
	 * Name of the mapped Java field, which can differ from columnName.
	 */
	private String fieldName;
	private String columnName;
	private String typeName;
	/**
	 * Size as reported for the column; its unit follows the column type, e.g. characters for text
	 * and digits of precision for numbers.
	 */
	private int columnSize;
	private int decimalDigits;
	private boolean nullable;

	public ColumnInfo(String table, String fieldName, String columnName, String typeName, int columnSize,
			int decimalDigits, boolean nullable) {
		this.table = table;
		this.fieldName = fieldName;
		this.columnName = columnName;
		this.typeName = typeName;
		this.columnSize = columnSize;
		this.decimalDigits = decimalDigits;
		this.nullable = nullable;
	}

	public String getTable() {
		return table;
	}

	public String getFieldName() {
		return fieldName;
	}

	public String getColumnName() {
		return columnName;
	}

	public String getTypeName() {
		return typeName;
	}

	public int getColumnSize() {
		return columnSize;
	}

	public int getDecimalDigits() {
		return decimalDigits;
	}

	public boolean isNullable() {
		return nullable;
	}

}
