/*
 * Holds one page of query results with its position: start offset, page size, 1-based page number,
 * total row count and derived page count. The full constructor derives the page from start and the
 * page count from total and size. The setters for start, size and page keep start and page in step
 * through Paging's conversions.
 */
package com.dortabex.query;

import com.google.common.collect.Lists;
import com.aldetia.db.dao.PageBean;

import java.util.Collections;
import java.util.List;

public class Page<T> {
    private int start;
    private int size;
    private int page;
    private int total;
    private int totalPages;
    private List<T> list = Lists.newArrayList();

    public Page() {
    }

    public Page(PageBean<T> pageBean) {
        // The total is cast from long to int, so a value above Integer.MAX_VALUE wraps.
        this(pageBean.getStart(), pageBean.getLimit(), (int) pageBean.getTotalRecords(), pageBean.getList());
    }

    public Page(int total, List<T> list) {
        this.total = total;
        this.list = list;
    }

    public Page(int start, int size, int total, List<T> list) {
        this.start = start;
        this.size = size;
        this.list = list;
        this.total = total;
        this.page = Paging.start2Page(start, size);

        if (size > 0) {
            // Rounds up: total 25 with size 10 gives 2, plus 1 for the remainder, so 3; with no
            // size everything counts as one page.
            totalPages = this.total / this.size + (this.total % this.size > 0 ? 1 : 0);
        } else {
            totalPages = 1;
        }
    }

    public int getTotal() {
        return total;
    }

    public Page<T> setTotal(int total) {
        this.total = total;
        return this;
    }

    public List<T> getList() {
        // A list set to null reads back as an empty list.
        if (list == null) {
            return Collections.emptyList();
        }
        return list;
    }

    public Page<T> setList(List<T> list) {
        this.list = list;
        return this;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public long getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
        onChange();
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
        onChange();
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
        onChange();
    }

    private void onChange() {
        if (size == 0) {
            return;
        }

        // Once page is nonzero it wins: with page 2 and size 10, any later setStart is replaced by
        // 10. Start drives page only while page is 0.
        if (page == 0) {
            page = Paging.start2Page(start, size);
        } else {
            start = Paging.page2Start(page, size);
        }
    }


}
