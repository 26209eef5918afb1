/*
 * Builds Spring RowMapper instances that turn each JDBC result row into either a plain Object
 * array or one or more typed results. EntityRowMapper routes columns by a label prefix ending in
 * "__". For example, "u__NAME" goes to the class registered under "u". On the first row it reads
 * the result-set metadata once and caches, per column, the target field name, type and array slot
 * in nameMap. Later rows reuse that cache. Bean types are instantiated and filled through setters,
 * array types get one slot per column, and other types take the converted column value.
 */
package com.aldetia.db.jdbc;

import com.aldetia.db.jdbc.mapper.ColumnMapper;
import com.aldetia.db.jdbc.mapper.TableMapper;
import com.aldetia.util.Asserts;
import com.aldetia.util.ClassUtils;
import com.aldetia.util.ReflectUtils;
import com.aldetia.util.value.ValueUtils;

import java.lang.reflect.Field;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.RowMapper;

public class RowMapperFactory {

	private static final Log logger = LogFactory.getLog(RowMapperFactory.class);

	private TableMapper tableMapper;
	private ColumnMapper columnMapper;

	public RowMapperFactory(TableMapper tableMapper, ColumnMapper columnMapper) {
		this.tableMapper = tableMapper;
		this.columnMapper = columnMapper;
	}

	@SuppressWarnings("unchecked")
	public <T> RowMapper<T> getRowMapper(Class<T> resultClass) {
		// Passing no prefixes registers the single class under the null key, which matches every
		// column label without "__".
		return (RowMapper<T>) new EntityRowMapper(new Class<?>[] { resultClass }, new String[0], tableMapper, columnMapper);
	}

	public RowMapper<Object[]> getObjectArrayRowMapper() {
		return new ObjectArrayRowMapper();
	}

	/**
	 * A non-empty prefixes array is indexed in step with resultClasses, so it needs one entry per
	 * class. It must be lower case, because getPrefix lowercases what it extracts from labels.
	 */
	public RowMapper<Object> getRowMapper(Class<?>[] resultClasses, String[] prefixes) {
		return new EntityRowMapper(resultClasses, prefixes, tableMapper, columnMapper);
	}

	private static class ObjectArrayRowMapper implements RowMapper<Object[]> {

		@Override
		public Object[] mapRow(ResultSet rs, int index) throws SQLException {

			ResultSetMetaData rsmd = rs.getMetaData();
			int columnCount = rsmd.getColumnCount();

			Object[] rslt = new Object[columnCount];
			for (int i = 0; i < columnCount; i++) {
				// JDBC column indexes start at 1.
				rslt[i] = rs.getObject(i + 1);
			}

			return rslt;
		}

	}

	private static class EntityRowMapper implements RowMapper<Object> {

		private ColumnMapper columnMapper;

		/**
		 * The insertion order of this LinkedHashMap fixes the order of the results that mapRow
		 * returns.
		 */
		private Map<String, Class<?>> prefixClassMap;
		private Map<String, Boolean> isBeanTypeMap;
		private Map<Class<?>, String> entityTableMap;
		private Map<String, Integer> arrayTypeIdxMap;

		private boolean isMulti;

		/**
		 * Keys are column names. Values hold the field name, the type and, for array targets, the
		 * slot index. The cache is never cleared, so an instance assumes every result set it maps
		 * has the same columns.
		 */
		private Map<String, Object[]> nameMap = new HashMap<String, Object[]>();

		public EntityRowMapper(Class<?>[] typeClasses, String[] prefixs, TableMapper tableMapper,
				ColumnMapper columnMapper) {
			Asserts.notNull(typeClasses);
			this.isMulti = typeClasses.length > 1;
			int idx = 0;
			prefixClassMap = new LinkedHashMap<String, Class<?>>(typeClasses.length);
			isBeanTypeMap = new LinkedHashMap<String, Boolean>(typeClasses.length);
			entityTableMap = new HashMap<Class<?>, String>(typeClasses.length);
			boolean hasArrayType = false;
			for (Class<?> typeClazz : typeClasses) {
				String prefix = prefixs != null && prefixs.length > 0 ? prefixs[idx] : null;
				// A class that ClassUtils.isNotDefinedClass reports is treated as a value or array
				// target. Every other class is treated as a bean.
				Boolean isBeanType = ClassUtils.isNotDefinedClass(typeClazz) ? Boolean.FALSE : Boolean.TRUE;
				isBeanTypeMap.put(prefix, isBeanType);
				prefixClassMap.put(prefix, typeClazz);
				if (isBeanType) {
					// The table name is derived from the simple class name. With
					// CamelCaseTableMapper, OrderItem becomes "order_item". column2Field later
					// receives this name.
					entityTableMap.put(typeClazz, tableMapper.entityName2TableName(typeClazz.getSimpleName()));
				}
				if (typeClazz.isArray()) {
					hasArrayType = true;
				}
				idx++;
			}
			if (hasArrayType) {
				// Only array targets touch this map, so it can stay null otherwise.
				arrayTypeIdxMap = new HashMap<String, Integer>();
			}
			this.columnMapper = columnMapper;
		}

		@Override
		public Object mapRow(ResultSet rs, int index) throws SQLException {

			Map<String, Object> prefixInstMap = null;

			try {
				// Columns are resolved only once, on the first row that finds any mapped column.
				if (nameMap.size() < 1) {
					buildNameAndTypes(rs);
				}

				prefixInstMap = new LinkedHashMap<String, Object>(prefixClassMap.size());
				for (String prefix : prefixClassMap.keySet()) {
					if (isBeanTypeMap.get(prefix)) {
						// Each row gets a fresh bean from the class's no-argument constructor.
						prefixInstMap.put(prefix, prefixClassMap.get(prefix).newInstance());
					} else if (prefixClassMap.get(prefix).isArray()) {
						// The map stores the last slot index given to the prefix, so three columns
						// (slots 0, 1 and 2) give an array of length 3.
						Object[] array = new Object[arrayTypeIdxMap.get(prefix) + 1];
						prefixInstMap.put(prefix, array);
					} else {
						prefixInstMap.put(prefix, null);
					}
				}
				Iterator<String> ite = nameMap.keySet().iterator();
				while (ite.hasNext()) { // get column name
					String name = ite.next();
					Object[] nameAndType = nameMap.get(name);

					String fieldName = (String) nameAndType[0]; // java
																// field
																// name
					Class<?> type = (Class<?>) nameAndType[1];
					Object value = getValue(rs, name, type);
					String prefix = getPrefix(name);

					Object inst = prefixInstMap.get(prefix);
					Boolean isBeanType = isBeanTypeMap.get(prefix);
					if (isBeanType) { // bean
						ReflectUtils.callSetMethod(inst, fieldName, type, value);
					} else { // primitive data type or array data type
						// For an array prefix the cached type is the array class itself, so
						// getValue read this value with rs.getObject.
						if (type.isArray()) {
							Object[] array = (Object[]) inst;
							Integer idx = (Integer) nameAndType[2];
							array[idx] = value;
						} else {
							// A scalar prefix holds one value, so a later column with the same
							// prefix overwrites an earlier one.
							prefixInstMap.put(prefix, ValueUtils.convert(value, type));
						}
					}
				}
			} catch (Exception e) {
				// Reflection and SQL failures alike surface as an unchecked exception with the
				// cause kept.
				throw new RuntimeException(e.getMessage(), e);
			}

			if (isMulti) {
				return prefixInstMap.values().toArray();
			} else {
				return prefixInstMap.values().iterator().next();
			}
		}

		private void buildNameAndTypes(ResultSet rs) throws SQLException, NoSuchFieldException {

			ResultSetMetaData rsmd = rs.getMetaData();
			int columnCount = rsmd.getColumnCount();

			// name, field name, columnType
			for (int i = 0; i < columnCount; i++) {
				String name = rsmd.getColumnLabel(i + 1);
				// The label carries a prefix; a plain column keeps its name as the table spells it.
				if (getPrefixIndex(name) == -1) {
					name = rsmd.getColumnName(i + 1);
				}

				if ("RN".equalsIgnoreCase(name)) {
					continue;
				}

				String prefix = getPrefix(name);

				Class<?> clazz = prefixClassMap.get(prefix);
				// A column whose prefix has no registered class is not mapped.
				if (clazz == null) {
					continue;
				}
				Boolean isBeanType = isBeanTypeMap.get(prefix);
				// Both maps are filled with the same keys, so after clazz is found this default is
				// never used.
				if (isBeanType == null) {
					isBeanType = Boolean.FALSE;
				}

				Object[] nameAndType = null;

				if (isBeanType) { // bean
					nameAndType = getFieldNameByColumnName(clazz, name);
				} else { // primitive data type or array data type

					nameAndType = new Object[2];

					if (clazz.isArray()) {
						// Slots are handed out in metadata order. The first column for a prefix
						// gets 0 and each following one gets the next number.
						Integer idx = arrayTypeIdxMap.get(prefix);
						if (idx == null) {
							idx = 0;
						} else {
							idx = idx + 1;
						}
						nameAndType = new Object[3];
						nameAndType[0] = name;
						nameAndType[1] = clazz;
						nameAndType[2] = idx;
						arrayTypeIdxMap.put(prefix, idx);
					} else {
						nameAndType[0] = name;
						nameAndType[1] = clazz;
					}

				}

				// A bean column with no matching field yields null and stays out of the cache.
				if (nameAndType != null) {
					nameMap.put(name, nameAndType);
				}
			}
		}

		private Object[] getFieldNameByColumnName(Class<?> entityClass, String columnName) throws NoSuchFieldException {

			int idx = getPrefixIndex(columnName);
			if (idx != -1) {
				// Skips the prefix and both underscores, so "u__USER_NAME" becomes "USER_NAME".
				// CamelCaseColumnMapper then maps that to "userName".
				columnName = columnName.substring(idx + 2);
			}

			String fieldName = columnMapper.column2Field(entityTableMap.get(entityClass), columnName);
			try {
				Field f = ReflectUtils.getDeclaredField(entityClass, fieldName, true);
				if (f != null) {
					Object[] result = new Object[2];
					result[0] = f.getName();
					result[1] = f.getType();
					return result;
				} else {
					logger.warn("Cannot found " + fieldName + " in " + entityClass.getName());
				}
			} catch (NoSuchFieldException e) {
				String msg = e.getMessage().toLowerCase();
				// a missing row-number field is ignored
				if (!"rn".equals(msg) && !msg.endsWith(".rn")) {
					throw e;
				}
			}

			return null;
		}

		private String getPrefix(String name) {
			int idx = getPrefixIndex(name);
			if (idx != -1) {
				// "USER__ID" yields "user". A name without "__" yields null, matching the key used
				// when no prefixes are given.
				return name.substring(0, idx).toLowerCase();
			}

			return null;
		}

		private int getPrefixIndex(String name) {
			return name.indexOf("__");
		}

		private Object getValue(ResultSet rs, String name, Class<?> type) throws SQLException {

			// Wrapper types are read with the same getter as their primitive. Only wrappers turn
			// SQL NULL back into null, while primitives keep the getter's 0 or false.
			boolean wrapperType = ClassUtils.isPrimitiveWrapper(type);
			if (wrapperType) {
				type = ClassUtils.wrapper2Primitive(type);
			}

			Object value = null;

			if (int.class.isAssignableFrom(type)) {
				value = rs.getInt(name);
			} else if (String.class.isAssignableFrom(type)) {
				value = rs.getString(name);
			} else if (long.class.isAssignableFrom(type)) {
				value = rs.getLong(name);
			} else if (boolean.class.isAssignableFrom(type)) {
				value = rs.getBoolean(name);
			} else if (double.class.isAssignableFrom(type)) {
				value = rs.getDouble(name);
			} else if (char.class.isAssignableFrom(type)) {
				value = rs.getString(name);
			} else if (short.class.isAssignableFrom(type)) {
				value = rs.getShort(name);
			} else if (float.class.isAssignableFrom(type)) {
				value = rs.getFloat(name);
			} else if (byte.class.isAssignableFrom(type)) {
				value = rs.getByte(name);
			} else if (Timestamp.class.isAssignableFrom(type)) {
				value = rs.getTimestamp(name);
			} else if (Date.class.isAssignableFrom(type)) {
				value = rs.getDate(name);
			} else if (Time.class.isAssignableFrom(type)) {
				value = rs.getTime(name);
			} else if (java.util.Date.class.isAssignableFrom(type)) {
				value = rs.getTimestamp(name);
			} else {
				value = rs.getObject(name);
			}

			if (rs.wasNull() && wrapperType) {
				return null;
			}

			return value;
		}
	}

}
