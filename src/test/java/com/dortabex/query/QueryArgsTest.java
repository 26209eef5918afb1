/*
 * Checks the paging arithmetic shared by PageQueryArgs and Page, and how QueryArgs parsed from
 * JSON converts filters and keeps its sorts.
 */
package com.dortabex.query;

import static org.junit.Assert.*;

import com.alibaba.fastjson.JSON;
import com.aldetia.db.dao.PageBean;
import com.aldetia.db.dao.Sort;

import java.util.Arrays;

import org.junit.Test;

public class QueryArgsTest {

    @Test
    public void pagingAndPageKeepInStep() {
        PageQueryArgs args = JSON.parseObject("{paging:{page:3,size:10}}", PageQueryArgs.class);
        // Start is (page - 1) * size, so page 3 of size 10 starts at 20. It is recomputed on each
        // call, so setting size to 5 below gives 10.
        assertEquals(20, args.getStart());
        assertEquals(10, args.getLimit());
        args.getPaging().setSize(5);
        assertEquals(10, args.getStart());
        // Without paging, the limit is 0.
        assertEquals(0, new PageQueryArgs().getLimit());

        Page<String> page = new Page<String>(new PageBean<String>(20, 10, Arrays.asList("a"), 25));
        // Start 20 and limit 10 give page 20 / 10 + 1 = 3, and a total of 25 gives 25 / 10 rounded
        // up = 3 pages.
        assertEquals(3, page.getPage());
        assertEquals(3, page.getTotalPages());
        assertEquals(25, page.getTotal());
        assertEquals(Arrays.asList("a"), page.getList());
        page.setPage(2);
        // Setting page 2 moves start to (2 - 1) * 10 = 10.
        assertEquals(10, page.getStart());

        // EntityDao leaves the list null when nothing matches.
        page = new Page<String>(new PageBean<String>(0, 0, null, 0));
        assertTrue(page.getList().isEmpty());
        // With a zero total and a zero limit there is still one page, the current page is 1, and
        // no division error occurs.
        assertEquals(1, page.getTotalPages());
        assertEquals(1, page.getPage());
    }

    @Test
    public void queryArgsFromJson() {
        QueryArgs args = JSON.parseObject("{filters:{name:'x',age:'7',ids:[1,'2']},"
                + "sorts:[{field:'name',asc:false}]}", QueryArgs.class);
        assertEquals("x", args.getFilter("name", String.class));
        // Filter values are converted to the requested type, here the string 7 to Integer; a
        // missing key gives null.
        assertEquals(Integer.valueOf(7), args.getFilter("age", Integer.class));
        assertNull(args.getFilter("none", String.class));
        // The mixed array [1, '2'] converts element by element to either long[] or String[].
        assertArrayEquals(new long[]{1, 2}, args.getFilter("ids", long[].class));
        assertArrayEquals(new String[]{"1", "2"}, args.getFilter("ids", String[].class));

        // addSort appends after the sorts read from JSON and keeps their order.
        args.addSort(Sort.asc("id"));
        assertEquals(2, args.getSorts().length);
        assertEquals("name", args.getSorts()[0].getField());
        assertFalse(args.getSorts()[0].isAsc());
        assertEquals("id", args.getSorts()[1].getField());
        assertTrue(args.getSorts()[1].isAsc());
    }
}
