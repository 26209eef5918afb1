/*
 * Builds SQL query text in a fluent style on top of Query, and routes database-specific
 * expressions (null fallback, date and char conversion, ORDER BY terms) through the IDBDialect
 * given at construction. Methods that take a field name register it with addField and embed
 * toPlaceHolder's text, while Column overloads embed already-built text unchanged. Column values
 * wrap expression strings, so results of functionx, ifnull and the conversions can nest and then
 * go to selectColumn, filter, havingColumn, asc or desc. The filter and having methods write "?"
 * markers and add the bound values to values in call order, so marker order and value order must
 * match.
 */
package com.aldetia.db.jdbc.query;

import com.aldetia.db.dao.IDBDialect;
import com.aldetia.util.ArrayUtils;

import java.util.Arrays;

public class XQuery extends Query {
	/**
	 * Every dialect-based method dereferences this, so it must be non-null before any of them is
	 * called.
	 */
	protected IDBDialect dbDialect;
	
	public XQuery(IDBDialect dbDialect) {
		this.dbDialect = dbDialect;
	}
	
	/**
	 * The value must not be null, because getClass is called on it; each marker written here gets
	 * exactly one entry in values.
	 */
	public XQuery filter(Column col, String operator, Object value) {
		// Only a non-empty array expands into a list of markers; an empty array falls through to
		// the single-marker form and is itself bound as one value.
		if (value.getClass().isArray()) { // in
			Object[] array = (Object[])value;
			if (array.length > 0) {
				String[] paramPlaceHolders = new String[array.length];
				Arrays.fill(paramPlaceHolders, 0, paramPlaceHolders.length, "?");
				// For example, operator "in" with {1, 2, 3} appends "col in (?, ?, ?)" and then
				// adds 1, 2 and 3 to values in array order.
				appendFilter(col + " " + operator + " (" + ArrayUtils.join(paramPlaceHolders, ", ") + ")");
				for (Object obj : array) {
					values.add(obj);
				}
				return this;
			}
		}
		
		appendFilter(col + " " + operator + " ?");
		values.add(value);
		return this;
	}
	
	public XQuery selectColumn(Column col, String alias) {
		// For example, a column "count(x)" with alias "total" selects "count(x) total".
		return (XQuery)super.selectCustom(col + getColAlias(alias));
	}
	
	public XQuery havingColumn(Column col, String operator, Object value) {
		// The value goes into the same values list that filter uses, so binding order follows the
		// order of the calls.
		super.havingCustom(col + " " + operator + "?");
		values.add(value);
		return this;
	}
	
	public XQuery ifnull(String field1, String field2, String alias) {
		addField(field1);
		addField(field2);
		return (XQuery)selectCustom(dbDialect.getIfnull(toPlaceHolder(field1),
				toPlaceHolder(field2)) + getColAlias(alias));
	}
	
	public XQuery toDateYYMMDD(String field, String alias) {
		addField(field);
		return (XQuery)selectCustom(dbDialect.toDateYYMMDD(toPlaceHolder(field)) + getColAlias(alias));
	}
	
	public XQuery toDateYYMMDDHHMISS(String field, String alias) {
		addField(field);
		return (XQuery)selectCustom(dbDialect.toDateYYMMDDHHMISS(toPlaceHolder(field)) + getColAlias(alias));
	}
	
	public XQuery toCharYYMMDD(String field, String alias) {
		addField(field);
		return (XQuery)selectCustom(dbDialect.toCharYYMMDD(toPlaceHolder(field)) + getColAlias(alias));
	}
	
	public XQuery toCharYYMMDDHHMISS(String field, String alias) {
		addField(field);
		return (XQuery)selectCustom(dbDialect.toCharYYMMDDHHMISS(toPlaceHolder(field)) + getColAlias(alias));
	}
	
	/**
	 * Each aggregate helper below only passes its function name to functionx; for example,
	 * sumx("price") gives the text "sum(" + toPlaceHolder("price") + ")".
	 */
	public Column distinctx(String fieldName) {
		return functionx("distinct", fieldName);
	}
	
	public Column distinctx(Column col) {
		return functionx("distinct", col);
	}
	
	public Column countx(String fieldName) {
		return functionx("count", fieldName);
	}
	
	public Column countx(Column col) {
		return functionx("count", col);
	}
	
	public Column sumx(String fieldName) {
		return functionx("sum", fieldName);
	}
	
	public Column sumx(Column col) {
		return functionx("sum", col);
	}
	
	public Column maxx(String fieldName) {
		return functionx("max", fieldName);
	}
	
	public Column maxx(Column col) {
		return functionx("max", col);
	}
	
	public Column minx(String fieldName) {
		return functionx("min", fieldName);
	}
	
	public Column minx(Column col) {
		return functionx("min", col);
	}
	
	public Column avgx(String fieldName) {
		return functionx("avg", fieldName);
	}
	
	public Column avgx(Column col) {
		return functionx("avg", col);
	}
	
	/**
	 * No addField call is made here, because the column text was built earlier; this lets calls
	 * nest, as in functionx("sum", ifnull(a, b)).
	 */
	public Column functionx(String function, Column col) {
		return new Column(function + "(" + col + ")");
	}
	
	public Column functionx(String function, String fieldName) {
		addField(fieldName);
		return new Column(function + "(" + toPlaceHolder(fieldName) + ")");
	}
	
	public Column ifnull(String field1, String field2) {
		addField(field1);
		addField(field2);
		return new Column(dbDialect.getIfnull(
				toPlaceHolder(field1), toPlaceHolder(field2)));
	}
	
	/**
	 * Both arguments are already built, so no field is registered.
	 */
	public Column ifnull(Column col1, Column col2) {
		return new Column(dbDialect.getIfnull(col1.toString(), col2.toString()));
	}
	
	public Column ifnull(String field1, Column col2) {
		addField(field1);
		return new Column(dbDialect.getIfnull(toPlaceHolder(field1), col2.toString()));
	}
	
	public Column ifnull(Column col1, String field2) {
		addField(field2);
		return new Column(dbDialect.getIfnull(col1.toString(), toPlaceHolder(field2)));
	}
	
	public Column toDateYYMMDD(String field) {
		addField(field);
		return new Column(dbDialect.toDateYYMMDD(toPlaceHolder(field)));
	}
	
	public Column toDateYYMMDD(Column col) {
		return new Column(dbDialect.toDateYYMMDD(col.toString()));
	}
	
	public Column toDateYYMMDDHHMISS(String field) {
		addField(field);
		return new Column(dbDialect.toDateYYMMDDHHMISS(toPlaceHolder(field)));
	}
	
	public Column toDateYYMMDDHHMISS(Column col) {
		return new Column(dbDialect.toDateYYMMDDHHMISS(col.toString()));
	}
	
	public Column toCharYYMMDD(String field) {
		addField(field);
		return new Column(dbDialect.toCharYYMMDD(toPlaceHolder(field)));
	}
	
	public Column toCharYYMMDD(Column col) {
		return new Column(dbDialect.toCharYYMMDD(col.toString()));
	}
	
	public Column toCharYYMMDDHHMISS(String field) {
		addField(field);
		return new Column(dbDialect.toCharYYMMDDHHMISS(toPlaceHolder(field)));
	}
	
	public Column toCharYYMMDDHHMISS(Column col) {
		return new Column(dbDialect.toCharYYMMDDHHMISS(col.toString()));
	}
	
	/**
	 * The Column constructor is private, so this is the way to wrap arbitrary SQL text, which is
	 * embedded exactly as given.
	 */
	public Column column(String val) {
		return new Column(val);
	}
	
	/**
	 * Unlike asc(String), this passes the column text to sortCustom and does not go through
	 * dbDialect.orderBy.
	 */
	public XQuery asc(Column col) {
		return (XQuery)super.sortCustom(col.toString(), true);
	}
	
	public XQuery desc(Column col) {
		return (XQuery)super.sortCustom(col.toString(), false);
	}
	
	@Override
	public Query asc(String fieldName) {
		addField(fieldName);
		// appendSortHead runs before the dialect term is appended, so the term follows whatever
		// heading or separator it writes into sorts.
		appendSortHead();
		sorts.append(dbDialect.orderBy(toPlaceHolder(fieldName), true));
		return this;
	}
	
	@Override
	public Query desc(String fieldName) {
		addField(fieldName);
		appendSortHead();
		sorts.append(dbDialect.orderBy(toPlaceHolder(fieldName), false));
		return this;
	}
	
	/**
	 * A null or empty alias adds nothing; "total" becomes " total", with the space that separates
	 * it from the expression.
	 */
	protected String getColAlias(String alias) {
		if(alias != null && !"".equals(alias)) {
			return " " + alias;
		}
		return "";
	}
	
	/**
	 * Holds one SQL fragment; toString returns it unchanged, which is how every method embeds it
	 * in larger text.
	 */
	public static class Column {
		private String s;
		private Column(String s) {
			this.s = s;
		}
		
		@Override
		public String toString() {
			return this.s;
		}
	}
	
}
