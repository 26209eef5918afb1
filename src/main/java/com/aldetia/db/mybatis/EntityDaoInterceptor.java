/*
 * Routes calls on a mapper proxy to a fallback DAO when the normal call fails with a
 * BindingException. The fallback is looked up once per proxy and then reused. It is either an
 * implementation class found by a naming convention, or a generic EntityDao built for the entity
 * type named by the DAO interface. The fallback then receives the same method and arguments. The
 * JdbcDao and ValueGenerator must be set before the first fallback is built, since each built DAO
 * takes the values held at that moment.
 */
package com.aldetia.db.mybatis;

import com.aldetia.db.jdbc.EntityDao;
import com.aldetia.db.jdbc.IEntityDao;
import com.aldetia.db.jdbc.JdbcDao;
import com.aldetia.db.jdbc.ValueGenerator;
import com.aldetia.util.ReflectUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.apache.ibatis.binding.BindingException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.ProxyMethodInvocation;

/**
 * 拦截{@code BindingException}, 构建{@link IEntityDao}对象执行操作, 默认会扫描DAO接口实现，
 * 如:
 * 
 * <pre>
 * 		扫描BaseEntityDao接口的实现类:com.xx.yy.dao.impl.BaseEntityDaoImpl 或 com.xx.yy.dao.BaseEntityDaoImpl
 * </pre>
 * 
 * <p>
 * 未找到实现类时, 使用{@link #setJdbcDao(JdbcDao)} 和
 * {@link #setValueGenerator(ValueGenerator)} 构建默认的{@link EntityDao}
 * 
 */
public class EntityDaoInterceptor implements MethodInterceptor {
	private Logger logger = LoggerFactory.getLogger(EntityDaoInterceptor.class);

	/**
	 * Maps each proxy object to its fallback DAO. HashMap is not thread-safe, so it is read and
	 * written only inside the synchronized getDaoInstance.
	 */
	private Map<Object, Object> cacheMap = new HashMap<Object, Object>();

	private JdbcDao jdbcDao;
	private ValueGenerator valueGenerator;

	public JdbcDao getJdbcDao() {
		return jdbcDao;
	}

	public void setJdbcDao(JdbcDao jdbcDao) {
		this.jdbcDao = jdbcDao;
	}

	public ValueGenerator getValueGenerator() {
		return valueGenerator;
	}

	public void setValueGenerator(ValueGenerator valueGenerator) {
		this.valueGenerator = valueGenerator;
	}

	@Override
	public Object invoke(MethodInvocation invocation) throws Throwable {
		try {
			// Only a BindingException leads to the fallback; any other exception from the normal
			// call passes through unchanged.
			return invocation.proceed();
		} catch (BindingException e) {
			Object dao = getDaoInstance(invocation);
			Method method = invocation.getMethod();
			if (method != null) {
				try {
					// Calls the proxy's interface method on the fallback object, so that object
					// must implement the interface that declares the method.
					return method.invoke(dao, invocation.getArguments());
				} catch (InvocationTargetException ite) {
					// Unwraps the reflective wrapper so callers see the DAO's own exception.
					throw ite.getTargetException();
				}
			}
			throw e;
		}
	}

	protected synchronized Object getDaoInstance(MethodInvocation invocation) {
		// Assumes a Spring AOP invocation; any other MethodInvocation fails here with a
		// ClassCastException.
		ProxyMethodInvocation mi = (ProxyMethodInvocation) invocation;
		Object proxy = mi.getProxy();
		Object dao = cacheMap.get(proxy);
		if (dao == null) {
			Class<?>[] interfaces = mi.getProxy().getClass().getInterfaces();
			// Treats the proxy class's first interface as the DAO interface, so the order of the
			// proxy's interfaces decides which one is used.
			Class<?> daoInterface = interfaces[0];

			dao = findDaoInstance(daoInterface);
			if (dao == null) {
				// Takes the interface's first generic type argument as the entity class. For
				// example, an interface extending IEntityDao<User> yields User.
				Class<?> entityClass = ReflectUtils.getInterfaceGenericType(
						daoInterface, null, 0);
				dao = new EntityDaoImpl(jdbcDao, valueGenerator, entityClass);
			}
			// The value stored is never null: a failed lookup always falls back to the generic
			// DAO.
			cacheMap.put(proxy, dao);
		}
		return dao;
	}

	protected Object findDaoInstance(Class<?> daoInterface) {
		String pkgName = daoInterface.getPackage().getName();
		String interfaceName = daoInterface.getSimpleName();
		try {
			// Only a ClassNotFoundException moves on to the second name. A class that is found but
			// cannot be built returns null from buildEntityDao, with no second lookup.
			return buildEntityDao(Class.forName(pkgName + ".impl."
					+ interfaceName + "Impl"));
		} catch (ClassNotFoundException e1) {
			try {
				return buildEntityDao(Class.forName(pkgName + "."
						+ interfaceName + "Impl"));
			} catch (ClassNotFoundException e) {
				return null;
			}
		}
	}

	protected IEntityDao buildEntityDao(Class<?> daoImpl) {
		try {
			// Needs an EntityDao subclass with a no-arg constructor. Any failure is logged and
			// gives null, which sends the caller to the generic DAO. Only the JdbcDao is set on
			// this instance.
			EntityDao entityDao = (EntityDao) daoImpl.newInstance();
			entityDao.setJdbcDao(jdbcDao);
			return entityDao;
		} catch (Exception e) {
			logger.error("Fail to build concrete IEntityDao : "
					+ daoImpl.getName(), e);
		}
		return null;
	}

	/**
	 * Generic DAO used when no implementation class is found; it sets the inherited entityClass
	 * directly.
	 */
	private static class EntityDaoImpl<E> extends EntityDao<E> {
		public EntityDaoImpl(JdbcDao jdbcDao, ValueGenerator valueGenerator,
				Class<E> entityClass) {
			super.setJdbcDao(jdbcDao);
			super.setValueGenerator(valueGenerator);
			this.entityClass = entityClass;
		}
	}
}
