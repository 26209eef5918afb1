/*
 * Exercises Query and XQuery against a seeded JdbcDao. Each test builds a query with fluent calls,
 * runs it through count, list, find, findOne or findCount, and checks the rows or the generated
 * SQL. The expected values imply three staff: ann aged 30 and bob aged 40 in dept 1, and cat aged
 * 50 in dept 2. They also imply that dept dev is id 1 and ops is id 2. The dialect loop repeats
 * the date and aggregate checks for HSQLDB and Oracle, while the MySQL case only compares rendered
 * SQL.
 */
package com.aldetia.db.jdbc.query;

import static com.aldetia.db.TestDb.*;
import static org.junit.Assert.*;

import com.aldetia.db.TestDb.Dept;
import com.aldetia.db.TestDb.Staff;
import com.aldetia.db.dao.HsqlDBDialect;
import com.aldetia.db.dao.IDBDialect;
import com.aldetia.db.dao.MySQLDialect;
import com.aldetia.db.dao.OracleDialect;
import com.aldetia.db.jdbc.JdbcDao;
import com.aldetia.db.jdbc.mapper.CamelCaseColumnMapper;
import com.aldetia.db.jdbc.mapper.DefaultColumnMapper;
import com.aldetia.db.jdbc.mapper.DefaultTableMapper;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class QueryTest {
	/**
	 * JUnit 4 creates a new instance for each test method, so every test gets its own freshly
	 * seeded dao.
	 */
	private final JdbcDao dao = seeded(new HsqlDBDialect());

	/**
	 * All filter checks count Staff rows, so each expected number is how many of the three staff
	 * match.
	 */
	private long count(Query q) {
		return dao.count(Staff.class, q);
	}

	@Test
	public void filters() {
		assertEquals(1, count(new Query().eq("staffName", "ann")));
		assertEquals(2, count(new Query().neq("staffName", "ann")));
		assertEquals(1, count(new Query().gt("age", 30).lt("age", 50)));
		// gte and lte include their bounds, so 30, 40 and 50 all pass and give 3, while gt and lt
		// above keep only bob.
		assertEquals(3, count(new Query().gte("age", 30).lte("age", 50)));
		assertEquals(1, count(new Query().bt("age", 35, 45)));
		// The expected counts say no staff row has a startTime: nvl matches all three and nnvl
		// matches none.
		assertEquals(3, count(new Query().nvl("startTime")));
		assertEquals(0, count(new Query().nnvl("startTime")));
		// %a% matches ann and cat but not bob.
		assertEquals(2, count(new Query().like("staffName", "%a%")));
		assertEquals(1, count(new Query().nlike("staffName", "%a%")));
		assertEquals(2, count(new Query().in("staffName", new Object[] { "ann", "bob" })));
		assertEquals(1, count(new Query().in("staffName", new Object[] { "ann" })));
		assertEquals(1, count(new Query().nin("staffName", new Object[] { "ann", "bob" })));
		assertEquals(2, count(new Query().nin("staffName", new Object[] { "ann" })));
		// Worked case: age 30 matches ann, and the bracketed age 40 with dept 1 matches bob,
		// giving 2.
		assertEquals(2, count(new Query().eq("age", 30).or().leftBracket().eq("age", 40).and().eq("deptId", 1L).rightBracket()));
		// The brackets group before and: (30 or 50) keeps ann and cat, then dept 2 leaves only
		// cat.
		assertEquals(1, count(new Query().leftBracket().eq("age", 30).or().eq("age", 50).rightBracket().and().eq("deptId", 2L)));
		// Query.EMPTY rejects every builder call with UnsupportedOperationException, yet as a
		// query it matches all rows.
		try {
			Query.EMPTY.eq("age", 1);
			fail();
		} catch (UnsupportedOperationException expected) {
		}
		assertThrows(UnsupportedOperationException.class, () -> Query.EMPTY.where("1 = 0"));
		assertThrows(UnsupportedOperationException.class, () -> Query.EMPTY.select("age").from(Staff.class));
		assertEquals(3, dao.list(Staff.class, Query.EMPTY).size());
	}

	@Test
	public void selectJoinsAndResultTypes() {
		// Each result row is an Object[] holding one entity per addResultType call, in that order,
		// and the select aliases carry the s__ and d__ prefixes of those types. Age above 35 keeps
		// bob and cat, and ascending age puts cat, in dept ops, at index 1.
		Query q = new Query().select("s.staffName", "s__staff_name").select("d.deptName", "d__dept_name").from(Staff.class, "s")
				.join(Dept.class, "d").on("s.deptId", "d.id").where().gt("s.age", 35).asc("s.age")
				.addResultType("s", Staff.class).addResultType("d", Dept.class);
		List<Object[]> rows = dao.find(q);
		assertEquals(2, rows.size());
		assertEquals("cat", ((Staff) rows.get(1)[0]).getStaffName());
		assertEquals("ops", ((Dept) rows.get(1)[1]).getDeptName());

		// The bracket opened in the on clause closes there; the from alias is the default prefix.
		Query onBracket = new Query().selectCustom("s.*").from(Staff.class, "s").leftJoin(Dept.class, "d").on("s.deptId", "d.id")
				.leftBracket().eq("d.deptName", "dev").or().eq("d.deptName", "ops").rightBracket().and()
				.join(Dept.class, "e").on("e.id", "d.id").where().gt("id", 1L).asc("id").setResultType(Staff.class);
		assertEquals("[bob, cat]", names(dao.find(onBracket)));
		// toQuerySQL returns only the where part, with property id rendered as column s.id through
		// the camel-case mapper; the on-clause conditions stay out of it.
		assertEquals(" where s.id > ?", onBracket.toQuerySQL(Staff.class, null, new CamelCaseColumnMapper()));
		// Ids above 1 leave bob and cat, so the count is 2 and findOne returns the first in
		// ascending id order, bob.
		assertEquals(2, dao.findCount(onBracket));
		assertEquals("bob", ((Staff) dao.findOne(onBracket)).getStaffName());

		Query distinct = new Query().distinct().select("deptId").from(Staff.class).asc("deptId").setResultType(Long.class);
		assertEquals(Arrays.asList(1L, 2L), dao.find(distinct));
		Query functions = new Query().max("age", "a").min("age", "b").sum("age", "c").avg("age", "d").count("*", "e")
				.from(Staff.class).setResultType(Object[].class);
		// Ages 30, 40 and 50 give max 50, min 30, sum 120, avg 40 and count 3, in select order.
		assertEquals("[50, 30, 120, 40, 3]", Arrays.toString((Object[]) dao.findOne(functions)));
		// Only dept 1 has more than one staff (ann and bob), so the having clause leaves the
		// single row deptId 1, count 2.
		Query grouped = new Query().select("deptId").count("id", "n").from(Staff.class).groupBy("deptId")
				.having("count", "id", ">", 1).setResultType(Object[].class);
		assertEquals("[1, 2]", Arrays.toString((Object[]) dao.findOne(grouped)));
	}

	@Test
	public void subQueriesAndUnion() {
		// This subquery selects the id of dept ops; as an in-filter it keeps cat, and it is reused
		// below in the union all.
		Query ops = new Query().select("id").from(Dept.class).eq("deptName", "ops");
		assertEquals("[cat]", names(dao.find(new Query().selectCustom("*").from(Staff.class)
				.filterSubQuery("deptId", "in", ops).setResultType(Staff.class))));
		// The raw where text uses the table column dept_id and the outer alias s, so the subquery
		// is correlated. Dev staff are ann and bob, which gives 2 for exists and 1 for not exists.
		Query devOf = new Query().selectCustom("1").from(Dept.class, "d").where("d.id = s.dept_id").eq("d.deptName", "dev");
		assertEquals(2, dao.findCount(new Query().selectCustom("s.id").from(Staff.class, "s").existsSubQuery(devOf)));
		assertEquals(1, dao.findCount(new Query().selectCustom("s.id").from(Staff.class, "s").notExistsSubQuery(devOf)));

		Query deptName = new Query().selectCustom("d.dept_name").from(Dept.class, "d").where("d.id = s.dept_id");
		// A scalar subquery serves as a select column: for age 50 the row holds cat and her dept
		// name ops. With a String result type, the lone subquery column comes back as the value
		// itself.
		Query sel = new Query().select("staffName").selectSubQuery(deptName).from(Staff.class, "s").eq("age", 50)
				.setResultType(Object[].class);
		assertEquals("[cat, ops]", Arrays.toString((Object[]) dao.findOne(sel)));
		Query first = new Query().selectSubQuery(deptName).from(Staff.class, "s").eq("age", 50).setResultType(String.class);
		assertEquals("ops", dao.findOne(first));

		// The inner query keeps ages above 30 (bob and cat), then the outer lt on t.age drops cat.
		Query older = new Query().selectCustom("t.*").fromSubQuery(new Query().selectCustom("*").from(Staff.class).gt("age", 30), "t")
				.lt("t.age", 50).setResultType(Staff.class);
		assertEquals("[bob]", names(dao.find(older)));
		// Ann (30) and cat (50) are combined, and sortCustom with false orders by the first column
		// descending, so cat comes before ann.
		Query union = new Query().select("staffName").from(Staff.class).eq("age", 30)
				.union(new Query().select("staffName").from(Staff.class).eq("age", 50)).sortCustom("1", false).setResultType(String.class);
		assertEquals(Arrays.asList("cat", "ann"), dao.find(union));
		// Union all keeps duplicates: staff deptIds 1, 1 and 2 plus the ops id 2 give 4 rows.
		assertEquals(4, dao.findCount(new Query().select("deptId").from(Staff.class).unionAll(ops)));
	}

	@Test
	public void xqueryThroughEachDialect() {
		// The same XQuery runs through each dialect's date and null functions against that
		// dialect's own seeded dao.
		for (IDBDialect dialect : new IDBDialect[] { new HsqlDBDialect(), new OracleDialect() }) {
			JdbcDao jdbc = seeded(dialect);
			XQuery x = new XQuery(dialect);
			// Each date string goes to a date and back to text, so the output must equal the
			// input; ifnull falls back to staff_name because its first argument is null.
			x.selectColumn(x.toCharYYMMDD(x.toDateYYMMDD(x.column("'2024-05-06'"))), "a")
					.selectColumn(x.toCharYYMMDDHHMISS(x.toDateYYMMDDHHMISS(x.column("'2024-05-06 07:08:09'"))), "b")
					.selectColumn(x.ifnull(x.column("null"), x.column("staff_name")), "c");
			x.from(Staff.class);
			// Only ann has age 30, so findOne sees a single row.
			x.filter(x.column("age"), "in", new Object[] { 30 }).desc("age");
			x.setResultType(Object[].class);
			assertEquals("[2024-05-06, 2024-05-06 07:08:09, ann]", Arrays.toString((Object[]) jdbc.findOne(x)));

			XQuery g = new XQuery(dialect);
			g.select("deptId");
			// Grouped by deptId, dept 1 has sum 30 + 40 = 70 and max 40. havingColumn with count
			// above 1 drops dept 2, leaving [1, 70, 40].
			g.selectColumn(g.sumx("age"), "s").selectColumn(g.maxx(g.column("age")), "m").from(Staff.class)
					.groupBy("deptId").setResultType(Object[].class);
			g.havingColumn(g.countx("id"), ">", 1);
			assertEquals("[1, 70, 40]", Arrays.toString((Object[]) jdbc.findOne(g)));
		}
		// No database is touched here: the MySQL query is only rendered, a null alias adds no
		// alias, and desc sorts name through a CONVERT expression.
		XQuery m = new XQuery(new MySQLDialect());
		m.selectColumn(m.toCharYYMMDD("day"), null).selectColumn(m.ifnull("a", "b"), "c").desc("name");
		assertEquals("select date_format(day, '%Y-%m-%d'), ifnull(a, b) c order by CONVERT(name USING GBK) desc",
				m.toAdvQuerySQL(null, new DefaultTableMapper(), new DefaultColumnMapper()) + m.toSortSQL(null, new DefaultColumnMapper()));
	}
}
