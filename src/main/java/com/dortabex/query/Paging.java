/*
 * Page position with 1-based page numbers, exposed as start offset, size and page, with static
 * conversions between them.
 */
package com.dortabex.query;

public class Paging {
    private int start;
    private int size;
    private int page;

    public static int page2Start(int page, int size) {
        // Page 1 starts at 0, and page 3 of size 10 starts at 20.
        return page * size - size;
    }

    public static int start2Page(int start, int size) {
        if (size > 0) {
            // Integer division: starts 0 to 9 with size 10 are page 1, and starts 10 to 19 are
            // page 2.
            return (start + size) / size;
        }

        return 1;
    }

    public Paging() {
    }

    public Paging(int page, int size) {
        this.page = page;
        this.size = size;
        this.start = page2Start(page, size);
    }

    public int getStart() {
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
        // Size 0 leaves start and page as they are, since neither can be derived.
        if (size == 0) {
            return;
        }

        if (page == 0) {
            page = start2Page(start, size);
        } else {
            start = page2Start(page, size);
        }
    }
}
