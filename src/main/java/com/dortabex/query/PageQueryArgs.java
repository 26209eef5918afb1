/*
 * Query arguments plus optional paging; start and limit are read from the paging and fall back to
 * 0 when none is set.
 */
package com.dortabex.query;

public class PageQueryArgs extends QueryArgs {
    private Paging paging;

    public Paging getPaging() {
        return paging;
    }

    public PageQueryArgs setPaging(Paging paging) {
        this.paging = paging;
        return this;
    }

    public int getStart() {
        if (paging != null) {
            return paging.getStart();
        }

        return 0;
    }

    public int getLimit() {
        if (paging != null) {
            return paging.getSize();
        }

        return 0;
    }
}
