/*
 * Puts MyBatis mappers that extend IEntityDao behind Spring proxies advised by
 * EntityDaoInterceptor. The @Select method runs through MyBatis, while inherited IEntityDao
 * methods reach the JdbcDao. Both sides use the same data source, so a row added through one is
 * seen by the other.
 */
package com.aldetia.db.mybatis;

import static org.junit.Assert.*;

import com.aldetia.db.TestDb;
import com.aldetia.db.TestDb.Dept;
import com.aldetia.db.TestDb.Staff;
import com.aldetia.db.dao.HsqlDBDialect;
import com.aldetia.db.jdbc.IEntityDao;
import com.aldetia.db.jdbc.JdbcDao;
import com.aldetia.db.jdbc.query.Query;

import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.mapping.Environment;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;
import org.junit.Test;
import org.springframework.aop.framework.ProxyFactory;

public class EntityDaoInterceptorTest {

	public interface StaffMapper extends IEntityDao<Staff> {
		@Select("select count(1) from staff where age > #{age}")
		int older(int age);
	}

	public interface DeptMapper extends IEntityDao<Dept> {
	}

	@SuppressWarnings("unchecked")
	private static <T> T proxy(SqlSession session, Class<T> type, EntityDaoInterceptor interceptor) {
		ProxyFactory factory = new ProxyFactory(session.getMapper(type));
		factory.addAdvice(interceptor);
		return (T) factory.getProxy();
	}

	@Test
	public void unmappedMethodsGoToTheEntityDao() {
		JdbcDao jdbc = TestDb.seeded(new HsqlDBDialect());
		Configuration cfg = new Configuration(new Environment("t", new JdbcTransactionFactory(), jdbc.getDataSource()));
		cfg.addMapper(StaffMapper.class);
		cfg.addMapper(DeptMapper.class);
		// The session uses autocommit and is opened only after both mappers are registered.
		SqlSession session = new SqlSessionFactoryBuilder().build(cfg).openSession(true);
		EntityDaoInterceptor interceptor = new EntityDaoInterceptor();
		interceptor.setJdbcDao(jdbc);

		StaffMapper staff = proxy(session, StaffMapper.class, interceptor);
		// Bob (40) and cat (50) are older than 35.
		assertEquals(2, staff.older(35));
		assertNotNull(staff.add(Staff.of("dan", 60, 2L)));
		// The count includes dan, added through the dao just before.
		assertEquals(3, staff.count(new Query().gt("age", 35)));
		// A StaffMapperImpl class exists for StaffMapper, while DeptMapper has none, so the lookup
		// below gives null and getById still works.
		assertTrue(interceptor.findDaoInstance(StaffMapper.class) instanceof StaffMapperImpl);

		DeptMapper dept = proxy(session, DeptMapper.class, interceptor);
		assertNull(interceptor.findDaoInstance(DeptMapper.class));
		assertEquals("ops", dept.getById("id", 2L).getDeptName());
		session.close();
	}
}
