/*
 * Paging parameters that keep page and start consistent through PageBean once limit is positive;
 * until then each setter stores its value without syncing the other.
 */
package com.aldetia.db.dao;

/**
 * 分页查询参数封装
 */
public class PageQueryParam extends QueryParam {
    /**
     * 对应页数
     */
    private int page;
    /**
     * 开始索引
     */
    private int start;
    /**
     * 页大小
     */
    private int limit;

    public int getPage() {
        return page;
    }

    /**
     * 同步开始索引start
     * 如果页大小未填则不同步,待页大小有值在设定开始索引时候同时同步
     *
     * @param page page
     * @return PageQueryParam
     */
    public PageQueryParam setPage(int page) {
        this.page = page;
        if (limit > 0) {
            this.start = PageBean.page2Start(page, limit);
        }
        return this;
    }

    public int getStart() {
        return start;
    }

    /**
     * 同理设定开始索引,能同步时候就同步
     *
     * @param start start
     * @return PageQueryParam
     */
    public PageQueryParam setStart(int start) {
        this.start = start;
        if (limit > 0) {
            this.page = PageBean.start2Page(start, limit);
        }
        return this;
    }

    public int getLimit() {
        return limit;
    }

    /**
     * 设定页大小,并同步,否则待用时进行同步
     *
     * @param limit limit
     * @return PageQueryParam
     */
    public PageQueryParam setLimit(int limit) {
        this.limit = limit;
        // When page is set it decides start, and page is then recomputed from that start. When
        // only start is set, page comes from it. A zero page and start are left alone.
        if (page > 0) {
            this.start = PageBean.page2Start(page, limit);
        }
        if (start > 0) {
            this.page = PageBean.start2Page(start, limit);
        }
        return this;
    }
}
