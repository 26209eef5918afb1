/*
 * Checks that filter chains on QueryParam and PageQueryParam become queries that return the
 * expected rows from the seeded staff table. It also checks that QueryHelper escapes LIKE
 * patterns, lists column names, and turns named parameters into positional ones.
 */
package com.aldetia.db.dao;

import static com.aldetia.db.TestDb.*;
import static org.junit.Assert.*;

import com.aldetia.db.TestDb.Staff;
import com.aldetia.db.annotation.IgnoreField;
import com.aldetia.db.jdbc.JdbcDao;

import java.util.Arrays;
import java.util.List;

import javax.persistence.Transient;

import org.junit.Test;

public class QueryParamTest {
	private final JdbcDao dao = seeded(new OracleDialect());

	/**
	 * Sets the filter's type to "int" so that its string bounds such as "35" are typed as int.
	 */
	private static Filter typed(Filter filter) {
		filter.setType("int");
		return filter;
	}

	@Test
	public void paramsBecomeQueries() {
		// Ages 25 to 45 keep ann (30) and bob (40); descending age puts bob first.
		QueryParam p = new QueryParam().bt("age", 25, 45).in("staffName", new Object[] { "ann", "bob", "cat" }).desc("age");
		assertEquals("[bob, ann]", names(dao.list(Staff.class, p.toQuery())));
		// Age between 35 and 55 and also in (30, 50) leaves only cat at 50.
		p = new QueryParam().addFilter(typed(Filter.bt("age", "35", "55"))).addFilter(typed(Filter.in("age", new Object[] { "30", "50" })));
		assertEquals("[cat]", names(dao.list(Staff.class, p.toXQuery(new OracleDialect()))));
		// ann or cat, combined with deptId 1, leaves ann, because cat is not in dept 1.
		p = new QueryParam().addFilter(Filter.eq("staffName", "ann").or(Filter.eq("staffName", "cat"))).eq("deptId", 1L);
		assertEquals("[ann]", names(dao.list(Staff.class, p.toQuery())));
		p = new QueryParam().addFilter(Filter.gt("age", 35).and(Filter.like("staffName", "a").or(Filter.liker("staffName", "c"))))
				.nnvl("deptId").asc("age");
		assertEquals("[cat]", names(dao.list(Staff.class, p.toQuery())));
		p = new QueryParam().addFilter(Filter.likel("staffName", "t").or(Filter.nlike("staffName", "o")));
		assertEquals(2, dao.count(Staff.class, p.toQuery()));

		// Page 2 with limit 2 starts at offset 2, so of the three ages up to 50 only the third,
		// cat, remains.
		PageQueryParam page = new PageQueryParam().setLimit(2).setPage(2);
		page.lte("age", 50).asc("age");
		assertEquals(2, page.getStart());
		assertEquals("[cat]", names(dao.listForPage(Staff.class, page.getStart(), page.getLimit(), page.toXQuery(new OracleDialect()))));
	}

	public static class Bean {
		private Long id;
		@IgnoreField
		private String ignored;
		@Transient
		private String notStored;
		private List<String> tags;
		private String name;
		private String other;
	}

	@Test
	public void queryHelper() {
		// _, %, ' and / are each prefixed with /, and the result is wrapped in %; a blank input
		// gives just "%%".
		assertEquals("%a/_b/%/'c%", QueryHelper.likeLR("a_b%'c"));
		assertEquals("%x", QueryHelper.likeL("x"));
		assertEquals("%1//2", QueryHelper.likeL("1/2"));
		assertEquals("%%", QueryHelper.likeLR("  "));
		// Fields marked @IgnoreField or @Transient, the List field and the excluded "other" are
		// left out, and the rest get the "t." prefix.
		assertEquals(Arrays.asList("t.id", "t.name"), Arrays.asList(QueryHelper.getDBFieldNames(Bean.class, "t.", "other")));
		assertEquals(1, dao.count(Staff.class, new com.aldetia.db.jdbc.query.Query().like("staffName", QueryHelper.likeR("a"))));

		// Each :name becomes ?, and the values come back in the order of the given names.
		QueryHelper.NamedParamResult r = QueryHelper.parseNamedParams("select staff_name from staff where age = :idx or id = :id",
				new String[] { "idx", "id" }, new Object[] { 50, 1L });
		assertEquals("select staff_name from staff where age = ? or id = ?", r.getSql());
		assertEquals(Arrays.asList("ann", "cat"), dao.queryForList(r.getSql() + " order by id", String.class, r.getValues()));
	}
}
