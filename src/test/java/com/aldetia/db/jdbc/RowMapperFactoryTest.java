/*
 * Checks that RowMapperFactory maps result rows to beans, single values, object arrays and rows
 * spanning several entities. It also checks the camel-case and default table and column name
 * mappers.
 */
package com.aldetia.db.jdbc;

import static org.junit.Assert.*;

import com.aldetia.db.TestDb;
import com.aldetia.db.TestDb.Dept;
import com.aldetia.db.TestDb.Staff;
import com.aldetia.db.jdbc.mapper.CamelCaseColumnMapper;
import com.aldetia.db.jdbc.mapper.CamelCaseTableMapper;
import com.aldetia.db.jdbc.mapper.DefaultColumnMapper;
import com.aldetia.db.jdbc.mapper.DefaultTableMapper;

import java.sql.Time;
import java.util.Arrays;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

public class RowMapperFactoryTest {

	@Test
	public void mapsRows() {
		// One staff row with a null age and a start time, plus dept 2 named ops.
		JdbcTemplate t = new JdbcTemplate(TestDb.dataSource(TestDb.STAFF, "create table dept (id int, dept_name varchar(9))",
				"insert into dept values (2, 'ops')", "insert into staff values (7, 'ann', null, 2, time '08:30:00')"));
		RowMapperFactory f = new RowMapperFactory(new CamelCaseTableMapper(), new CamelCaseColumnMapper());
		Staff s = t.queryForObject("select * from staff", f.getRowMapper(Staff.class));
		assertEquals(Long.valueOf(7), s.getId());
		assertEquals("ann", s.getStaffName());
		// A SQL null leaves the Integer field null.
		assertNull(s.getAge());
		assertEquals(Time.valueOf("08:30:00"), s.getStartTime());
		// A plain label that differs from its column only by case still maps by the column.
		assertEquals("ann", t.queryForObject("select STAFF_NAME as \"staff_name\" from staff", f.getRowMapper(Staff.class)).getStaffName());
		assertEquals(Integer.valueOf(2), t.queryForObject("select dept_id from staff", f.getRowMapper(Integer.class)));
		// The object-array mapper returns the row's column values in select order.
		assertEquals("[7, ann]", Arrays.toString(t.queryForObject("select id, staff_name from staff", f.getObjectArrayRowMapper())));

		// A column label "alias__field" routes the value to the class at that alias's index; x__
		// columns fill an Object[], and the unprefixed dept_id falls to the slot whose alias is
		// null.
		Object[] row = (Object[]) t.queryForObject("select s.staff_name s__staff_name, d.dept_name d__dept_name, 1 x__a, 'b' x__b,"
				+ " s.dept_id, 0 y__n from staff s join dept d on d.id = s.dept_id", f.getRowMapper(new Class<?>[] { Staff.class, Dept.class,
						Object[].class, String.class }, new String[] { "s", "d", "x", null }));
		assertEquals("ann", ((Staff) row[0]).getStaffName());
		assertEquals("ops", ((Dept) row[1]).getDeptName());
		assertEquals("[1, b]", Arrays.toString((Object[]) row[2]));
		// The dept_id value 2 is converted to String for the String slot.
		assertEquals("2", row[3]);
	}

	@Test
	public void nameMappers() {
		CamelCaseTableMapper table = new CamelCaseTableMapper();
		// CamelCase mappers convert between OrderItem and order_item in both directions.
		assertEquals("order_item", table.entityName2TableName("OrderItem"));
		assertEquals("OrderItem", table.tableName2EntityName("order_item"));
		CamelCaseColumnMapper column = new CamelCaseColumnMapper();
		assertEquals("user_name", column.field2Column(null, "userName"));
		assertEquals("userName", column.column2Field("t", "USER_NAME"));
		// column2Field lowercases a name that has no underscore, so userName gives username.
		assertEquals("username", column.column2Field("t", "userName"));
		// The default mappers return every name unchanged.
		assertEquals("OrderItem", new DefaultTableMapper().tableName2EntityName("OrderItem"));
		assertEquals("order_item", new DefaultTableMapper().entityName2TableName("order_item"));
		assertEquals("userName", new DefaultColumnMapper().field2Column(null, "userName"));
		assertEquals("USER_NAME", new DefaultColumnMapper().column2Field("t", "USER_NAME"));
	}
}
