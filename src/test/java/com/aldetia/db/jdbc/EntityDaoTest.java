/*
 * Exercises EntityDao over the staff and dept tables. It covers CRUD with single and batch writes,
 * and paging with PageBean totals under both the HSQLDB and Oracle dialects. It also covers
 * projections into value lists and maps, and keys made by a ValueGenerator on the Oracle DAO.
 */
package com.aldetia.db.jdbc;

import static com.aldetia.db.TestDb.*;
import static org.junit.Assert.*;

import com.aldetia.db.TestDb.Dept;
import com.aldetia.db.TestDb.Staff;
import com.aldetia.db.dao.HsqlDBDialect;
import com.aldetia.db.dao.IDBDialect;
import com.aldetia.db.dao.OracleDialect;
import com.aldetia.db.dao.PageBean;
import com.aldetia.db.jdbc.query.PQuery;
import com.aldetia.db.jdbc.query.Query;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class EntityDaoTest {

	@Test
	public void crud() {
		EntityDao<Staff> dao = entityDao(jdbcDao(new JdbcDao(), new HsqlDBDialect(), STAFF), Staff.class);
		// add returns the generated key; the set of three keys must have size 3, so every key is
		// distinct.
		Serializable id = dao.add(Staff.of("ann", 30, 1L));
		Serializable[] ids = dao.batchAdd(new Staff[] { Staff.of("bob", 40, 1L), Staff.of("cat", 50, 2L) });
		assertEquals(3, new java.util.HashSet<>(Arrays.asList(id, ids[0], ids[1])).size());
		Staff ann = dao.getById("id", id);
		assertEquals("ann", ann.getStaffName());
		ann.setAge(31);
		assertEquals(1, dao.update(ann, "id"));
		// Only staffName is copied from the bean, onto the row matched by id; the bean's 0 age and
		// 0 deptId are not written.
		assertEquals(1, dao.updateFields(Staff.of("ann2", 0, 0L), new Query().eq("id", id), "staffName"));
		Map<String, Object> map = new HashMap<>();
		map.put("id", id);
		map.put("age", 32);
		// In the map form, id locates the row and age is the value written.
		assertEquals(1, dao.updateFields(map, "id", "age"));
		ann = dao.getByUnique("staffName", "ann2");
		assertEquals(Integer.valueOf(32), ann.getAge());
		// The earlier partial updates must leave deptId at 1.
		assertEquals(Long.valueOf(1), ann.getDeptId());

		Staff bob = dao.getById("id", ids[0]), cat = dao.getById("id", ids[1]);
		bob.setAge(41);
		cat.setAge(51);
		// batchUpdate returns one update count per bean, in the order given.
		assertArrayEquals(new int[] { 1, 1 }, dao.batchUpdate(new Staff[] { bob, cat }, "id"));
		bob.setStaffName("bob2");
		assertArrayEquals(new int[] { 1 }, dao.batchUpdateFields(new Object[] { bob }, "id", "staffName"));
		// Rows with age over 40 are bob at 41 and cat at 51; id, staffName and age are excluded,
		// so only deptId becomes 9.
		assertEquals(2, dao.update(Staff.of(null, 0, 9L), new Query().gt("age", 40), "id", "staffName", "age"));
		assertEquals("[ann2, bob2, cat]", names(dao.list(Query.EMPTY)));
		assertEquals("[cat, bob2]", names(dao.list(new Query().eq("deptId", 9L).desc("age"))));
		assertEquals(2, dao.count(new Query().eq("deptId", 9L)));
		assertEquals("cat", dao.get(new Query().eq("deptId", 9L).desc("age")).getStaffName());
		// A query with no match gives null rather than an exception.
		assertNull(dao.get(new Query().eq("staffName", "nobody")));

		dao.deleteById("id", id);
		assertNull(dao.getById("id", id));
		dao.delete(new Query().eq("staffName", "cat"));
		assertEquals("[bob2]", names(dao.list(Query.EMPTY)));
	}

	@Test
	public void pagingWithEachDialect() {
		for (IDBDialect dialect : new IDBDialect[] { new HsqlDBDialect(), new OracleDialect() }) {
			EntityDao<Staff> dao = entityDao(seeded(dialect), Staff.class);
			Query byAge = new Query().gt("age", 0).asc("age");
			// Offset 1 with limit 2 over ages 30, 40 and 50 gives bob and cat.
			assertEquals("[bob, cat]", names(dao.listForPage(1, 2, byAge)));
			// Offset 2 leaves only cat, while the total still counts all three rows.
			PageBean<Staff> page = dao.listForPageBean(2, 2, byAge);
			assertEquals(3, page.getTotalRecords());
			assertEquals("[cat]", names(page.getList()));
			// An empty page leaves the list null, not empty.
			assertNull(dao.listForPageBean(0, 2, new Query().gt("age", 99)).getList());

			// Custom select columns and from clause; ages over 30 give two rows, and offset 0
			// returns both.
			page = dao.listForPageBean(dao.getSelectColumns(null), " from staff", 0, 2, new Query().gt("age", 30).asc("age"));
			assertEquals(2, page.getTotalRecords());
			assertEquals("[bob, cat]", names(page.getList()));
			// Separate count and data SQL share the parameter 30; offset 1 skips bob, and the map
			// keys come back as the database labels them.
			List<Map<String, Object>> rows = dao.queryForPageBean(1, 5, "select count(1) from staff where age > ?",
					"select staff_name from staff where age > ? order by age", 30).getList();
			assertEquals("[{STAFF_NAME=cat}]", rows.toString());

			assertEquals(Arrays.asList(40, 50), dao.queryForPage(1, 2, byAge, "age", Integer.class));
			// Each named field is read as the matching class, so age is asked for as Long; offset
			// 0 with limit 1 gives ann only.
			PageBean<Map<String, Object>> maps = dao.queryForPageBean(0, 1, byAge, new String[] { "staffName", "age" },
					new Class<?>[] { String.class, Long.class });
			assertEquals(3, maps.getTotalRecords());
			assertEquals("[{staffName=ann, age=30}]", maps.getList().toString());

			// The query is built by hand with selectCustom and from; descending age over 30 gives
			// cat then bob, and offset 1 keeps bob.
			Query adv = new Query().selectCustom("*").from(Staff.class).gt("age", 30).desc("age");
			assertEquals("[bob]", names(dao.findPage(1, 5, adv)));
			assertEquals(2, dao.findForPageBean(0, 1, adv).getTotalRecords());
			// PQuery carries its own page, offset 1 and limit 1, so ascending age gives bob.
			PQuery pq = new PQuery(dialect).setPage(1, 1);
			pq.selectEntity(Staff.class, null).from(Staff.class).asc("age");
			assertEquals("[bob]", names(dao.find(pq)));
		}
	}

	@Test
	public void projections() {
		EntityDao<Staff> dao = entityDao(seeded(new HsqlDBDialect()), Staff.class);
		// The true flag makes values distinct, so deptIds 1, 1 and 2 give [1, 2].
		assertEquals(Arrays.asList(1L, 2L), dao.queryForList(new Query().asc("deptId"), "deptId", Long.class, true));
		assertEquals(Arrays.asList("bob", "cat"), dao.queryForList(new Query().gt("age", 30).asc("age"), "staffName", String.class));
		List<Map<String, Object>> rows = dao.queryForList(new Query().eq("deptId", 1L).desc("age"),
				new String[] { "staffName", "age" }, new Class<?>[] { String.class, String.class });
		assertEquals("[{staffName=bob, age=40}, {staffName=ann, age=30}]", rows.toString());
		// age is asked for as String, so 30 arrives as "30".
		assertEquals("30", rows.get(1).get("age"));
		// Three rows reduce to two distinct deptIds.
		assertEquals(2, dao.queryForList(Query.EMPTY, new String[] { "deptId" }, new Class<?>[] { Long.class }, true).size());
	}

	@Test
	public void oracleDaoTakesKeysFromTheValueGenerator() {
		// OracleJdbcDao over a dept table whose keys come from a sequence starting at 7.
		JdbcDao jdbc = jdbcDao(new OracleJdbcDao(), new OracleDialect(),
				"create table dept (id number(10) primary key, dept_name varchar2(20))", "create sequence seq_dept start with 7");
		EntityDao<Dept> dao = entityDao(jdbc, Dept.class);
		// On insert, id is filled by seq_dept.nextval; on update, the extra SQL upper-cases
		// dept_name.
		dao.setValueGenerator(new ValueGenerator() {
			public String[] getNames(Class<?> entityClass, boolean insert) {
				return insert ? new String[] { "id" } : null;
			}

			public String getSQL(Class<?> entityClass, String prefix, boolean insert) {
				return insert ? "seq_dept.nextval" : "dept_name = upper(dept_name)";
			}
		});
		Dept dept = new Dept();
		dept.setDeptName("dev");
		// With the key made inside SQL, add returns null and batchAdd returns an array of nulls.
		assertNull(dao.add(dept));
		assertArrayEquals(new Serializable[2], dao.batchAdd(new Dept[] { dept, dept }));
		// The first insert took the sequence's first value, 7.
		dept = dao.getByUnique("id", 7L);
		assertEquals("dev", dept.getDeptName());
		assertEquals(1, dao.updateFields(dept, "id"));
		// Only the row with id 7 was updated, so only its name is upper case.
		assertEquals("[DEV, dev, dev]", dao.queryForList(new Query().asc("id"), "deptName", String.class).toString());
	}
}
