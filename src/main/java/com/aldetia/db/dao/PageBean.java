/*
 * Holds one query page, its start offset, page size, rows and total row count, with static helpers
 * that convert between page numbers and start offsets through Paging.
 */
package com.aldetia.db.dao;

import com.dortabex.query.Paging;

import java.util.List;

/**
 * One page of rows with the total row count; list is null when the count was 0.
 */
public class PageBean<T> {

	private int start;
	private int limit;
	private List<T> list;
	/**
	 * Count of all matching rows, not only those in list.
	 */
	private long totalRecords;

	public PageBean(int start, int limit, List<T> list, long totalRecords) {
		this.start = start;
		this.limit = limit;
		this.list = list;
		this.totalRecords = totalRecords;
	}

	public static int page2Start(int page, int limit) {
		return Paging.page2Start(page, limit);
	}

	public static int start2Page(int start, int limit) {
		return Paging.start2Page(start, limit);
	}

	public int getStart() {
		return start;
	}

	public int getLimit() {
		return limit;
	}

	public List<T> getList() {
		return list;
	}

	public long getTotalRecords() {
		return totalRecords;
	}

}
