/*
 * Checks that SimpleDataValidator, attached to a JdbcDao, compares each written Item with the
 * column metadata of table item: not null, varchar length and decimal precision. It reports the
 * failing row and property through RowDataValidateException.
 */
package com.aldetia.db.jdbc.validate;

import static org.junit.Assert.*;

import com.aldetia.db.TestDb;
import com.aldetia.db.dao.HsqlDBDialect;
import com.aldetia.db.jdbc.EntityDao;
import com.aldetia.db.jdbc.JdbcDao;
import com.aldetia.db.jdbc.query.Query;

import java.math.BigDecimal;

import org.junit.Test;

public class SimpleDataValidatorTest {

	public static class Item {
		private Integer id;
		private String name;
		private BigDecimal price;

		/**
		 * price must be a non-null numeric string, since new BigDecimal rejects anything else.
		 */
		static Item of(Integer id, String name, String price) {
			Item item = new Item();
			item.id = id;
			item.name = name;
			item.price = new BigDecimal(price);
			return item;
		}

		public Integer getId() { return id; }
		public void setId(Integer id) { this.id = id; }
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public BigDecimal getPrice() { return price; }
		public void setPrice(BigDecimal price) { this.price = price; }
	}

	/**
	 * The row number is 1-based within one write, so a single add reports row 1 and the second
	 * item of a batch reports row 2.
	 */
	private static void assertRejected(int row, String field, Runnable write) {
		try {
			write.run();
			fail();
		} catch (RowDataValidateException e) {
			assertEquals(row, e.getRow());
			assertEquals(field, e.getName());
		}
	}

	@Test
	public void rejectsRowsAgainstColumnMetadata() {
		// The validator reads the schema named after the connection user.
		JdbcDao jdbc = TestDb.jdbcDao(new JdbcDao(), new HsqlDBDialect(), "create schema sa authorization dba",
				"create table sa.item (id int primary key, name varchar(5) not null, price decimal(12, 2))",
				"alter user sa set initial schema sa");
		jdbc.setDataValidator(new SimpleDataValidator());
		EntityDao<Item> dao = TestDb.entityDao(jdbc, Item.class);
		dao.add(Item.of(1, "ok", "1.5"));
		assertRejected(2, "name", () -> dao.batchAdd(new Item[] { Item.of(2, "fine", "1"), Item.of(3, null, "1") }));
		// toolong has 7 characters, against a varchar(5) column.
		assertRejected(1, "name", () -> dao.add(Item.of(4, "toolong", "1")));
		// decimal(12, 2) leaves 10 digits before the point, and this value has 14.
		assertRejected(1, "price", () -> dao.add(Item.of(5, "big", "10000000000000")));
		assertRejected(1, "name", () -> dao.updateFields(Item.of(1, null, "1"), "id", "name"));
		// With only id and price listed, the null name is not checked and one row is updated.
		assertEquals(1, dao.updateFields(Item.of(1, null, "2.5"), "id", "price"));
		// Only the first add is stored: the rejected batch left nothing, not even its valid first
		// item.
		assertEquals(1, dao.count(Query.EMPTY));
	}
}
