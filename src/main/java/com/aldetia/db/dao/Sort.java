/*
 * Describes one sort order for a query field; the asc and desc factories build ready instances.
 */
package com.aldetia.db.dao;

/**
 * One sort entry: a field name and its direction.
 */
public class Sort {

	private String field;
	private boolean asc;

	public static Sort asc(String field) {
		Sort sort = new Sort();
		sort.setField(field);
		sort.setAsc(true);
		return sort;
	}

	public static Sort desc(String field) {
		Sort sort = new Sort();
		sort.setField(field);
		// asc is left at its default false, which means descending.
		return sort;
	}

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	public boolean isAsc() {
		return asc;
	}

	public void setAsc(boolean asc) {
		this.asc = asc;
	}

}
