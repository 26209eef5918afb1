/*
 * Checks entities against database column metadata before an insert or update. validate reads the
 * columns of the table mapped from the first entity's class, keeps those whose mapped field is
 * listed in fields (all of them when fields is null) and exists on the class, then runs doValidate
 * on each entity. The first failure is rethrown as RowDataValidateException with that entity's
 * position. doValidate reads each field through its getter and applies a not-null check and a size
 * check chosen by the column's type name.
 */
package com.aldetia.db.jdbc.validate;

import com.google.common.collect.Sets;
import com.aldetia.common.validate.DataValidateException;
import com.aldetia.common.validate.Validators;
import com.aldetia.db.jdbc.mapper.ColumnMapper;
import com.aldetia.db.jdbc.mapper.TableMapper;
import com.aldetia.util.ReflectUtils;
import com.aldetia.util.value.ValueUtils;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class SimpleDataValidator implements DataValidator {
	
	@Override
	public void validate(Object[] entities, String[] fields, Connection conn, TableMapper tableMapper,
			ColumnMapper columnMapper, boolean add) throws SQLException, DataValidateException {
		// A null or empty array returns before the connection is touched.
		if (entities == null || entities.length == 0)
			return;
		// All entities are treated as having the class of the first one; its simple name selects
		// the table.
		Class<?> entityClass = entities[0].getClass();
		String table = tableMapper.entityName2TableName(entityClass.getSimpleName());
		String username = conn.getMetaData().getUserName();
		
		// The schema pattern is the connection's user name and the table name is upper-cased; the
		// null column pattern matches every column.
		ResultSet rs = conn.getMetaData().getColumns(null, username, table.toUpperCase(), null);
		List<ColumnInfo> columnInfos = new LinkedList<ColumnInfo>();
		// With null fields every mapped column is checked; duplicate names collapse in the set.
		Set<String> fieldSet = fields != null ? Sets.newHashSet(fields) : null;
		while (rs.next()) {
			String columnName = rs.getString("COLUMN_NAME");
			String nullable = rs.getString("IS_NULLABLE");
			String fieldName = columnMapper.column2Field(table, columnName);
			if (fieldSet != null && fieldSet.contains(fieldName) == false)
				continue;
			if (hasField(entityClass, fieldName) == false)
				continue;
			ColumnInfo info = new ColumnInfo(table, fieldName, columnName, rs.getString("TYPE_NAME"),
					rs.getInt("COLUMN_SIZE"), rs.getInt("DECIMAL_DIGITS"), "YES".equals(nullable));
			columnInfos.add(info);
		}
		rs.close();
		// row is incremented only after an entity passes, so in the catch it is the failing
		// entity's position; a failure on the third entity gives row 3.
		int row = 1; // start from 1
		try {
			for (Object entity : entities) {
				doValidate(entity, columnInfos, add);
				row++;
			}
		} catch (DataValidateException e) {
			throw new RowDataValidateException(row, e);
		}
	}
	
	/**
	 * A lookup that returns null or throws counts as "no such field", so that column is skipped.
	 */
	private boolean hasField(Class<?> entityClass, String fieldName) {
		try {
			Field field = ReflectUtils.getDeclaredField(entityClass, fieldName, true);
			return field != null;
		} catch(Exception e) {
			return false;
		}
	}
	
	protected void doValidate(Object entity, List<ColumnInfo> columnInfos, boolean add) {
		for (ColumnInfo info : columnInfos) {
			String fieldName = info.getFieldName();
			Object value = ReflectUtils.callGetMethod(entity, fieldName);
			checkNotNull(info, fieldName, value);
			checkMaxLength(info, fieldName, value);
		}
	}
	
	protected void checkNotNull(ColumnInfo info, String fieldName, Object value) {
		if (info.isNullable() == false) {
			Validators.notNull(value, fieldName);
		}
	}
	
	/**
	 * A null value gets no size check. The string test runs first, then int, then decimal; a type
	 * that matches none of these is not size-checked.
	 */
	protected void checkMaxLength(ColumnInfo info, String fieldName, Object value) {
		if (value == null)
			return;
		if (isStringColumn(info)) {
			checkStringMaxLength(info, fieldName, value);
		} else if (isIntColumn(info)) {
			checkIntMaxLength(info, fieldName, value);
		} else if (isDoubleColumn(info)) {
			checkDoubleMaxLength(info, fieldName, value);
		}
	}
	
	protected void checkStringMaxLength(ColumnInfo info, String fieldName, Object value) {
		Validators.maxLength(fieldName, info.getColumnSize(), value.toString().length());
	}
	
	protected void checkIntMaxLength(ColumnInfo info, String fieldName, Object value) {
		Long longValue = ValueUtils.convert(value, Long.class);
		// COLUMN_SIZE is used as a digit count, so a size of 5 gives the limit 100000.
		long maxValue = (long) Math.pow(10, info.getColumnSize());
		Validators.maxLength(fieldName, maxValue, longValue);
	}
	
	protected void checkDoubleMaxLength(ColumnInfo info, String fieldName, Object value) {
		Double doubleValue = ValueUtils.convert(value, Double.class);
		long maxValue = (long) Math.pow(10, info.getColumnSize());
		// Only the integer part is compared; with a size of 4, 12345.6 truncates to 12345, which
		// exceeds 10000, so maxLength is called.
		if (doubleValue.longValue() > maxValue)
			Validators.maxLength(fieldName, maxValue, doubleValue.longValue());
	}
	
	protected boolean isStringColumn(ColumnInfo info) {
		return info.getTypeName().contains("VARCHAR") || info.getTypeName().contains("TEXT");
	}
	
	protected boolean isIntColumn(ColumnInfo info) {
		if (info.getTypeName().contains("INT"))
			return true;
		// A NUMBER type with zero decimal digits counts as an integer; with positive digits it
		// falls to isDoubleColumn.
		if (info.getTypeName().contains("NUMBER")) { // for oracle
			return info.getDecimalDigits() == 0;
		}
		return false;
	}
	
	protected boolean isDoubleColumn(ColumnInfo info) {
		if (info.getTypeName().contains("NUMBER")) { // for oracle
			return info.getDecimalDigits() > 0;
		}
		return info.getTypeName().contains("DECIMAL");
	}
	
}
