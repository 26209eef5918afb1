/*
 * Gives each entity type a DAO whose operations forward to a JdbcDao, passing the entity class
 * resolved from the subclass's generic type argument and, for inserts and updates, the configured
 * ValueGenerator. The jdbcDao must be set before any operation is called. Page-bean methods count
 * first and run the page query only when the count is above zero, so an empty result carries a
 * null list with a total of zero. Protected helpers let subclasses build their own SQL from the
 * same column mapping, filter text and sort text.
 */
package com.aldetia.db.jdbc;

import com.aldetia.db.dao.PageBean;
import com.aldetia.db.dao.QueryHelper;
import com.aldetia.db.jdbc.query.IAdvQuery;
import com.aldetia.db.jdbc.query.IQuery;
import com.aldetia.util.ArrayUtils;
import com.aldetia.util.ReflectUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public abstract class EntityDao<E> implements IEntityDao<E> {

	/**
	 * Resolved in the field initializer from getClass(), the concrete subclass, so a subclass must
	 * name E as its superclass type argument; setEntityClass can replace the result afterwards.
	 */
	protected Class<E> entityClass = ReflectUtils.getSuperClassGenericType(getClass(), 0);
	private JdbcDao jdbcDao;
	/**
	 * Not set at construction; it stays null unless setValueGenerator is called, and is passed to
	 * jdbcDao as is.
	 */
	private ValueGenerator valueGenerator;

	@Override
	public Serializable add(E entity, String... excludeFields) {
		return jdbcDao.add(this.entityClass, entity, this.valueGenerator, excludeFields);
	}

	@Override
	public Serializable[] batchAdd(E[] entities, String... excludeFields) {
		return jdbcDao.batchAdd(this.entityClass, entities, this.valueGenerator, excludeFields);
	}

	@Override
	public int update(E entity, IQuery filter, String... excludeFields) {
		return jdbcDao.update(this.entityClass, entity, filter, valueGenerator, excludeFields);
	}

	@Override
	public int update(E entity, String pkField, String... excludeFields) {
		return jdbcDao.update(this.entityClass, entity, pkField, valueGenerator, excludeFields);
	}

	@Override
	public int updateFields(E entity, IQuery filter, String... includeFields) {
		return jdbcDao.updateFields(this.entityClass, entity, filter, valueGenerator, includeFields);
	}

	@Override
	public int updateFields(Object entity, String pkField, String... includeFields) {
		return jdbcDao.updateFields(this.entityClass, entity, pkField, valueGenerator, includeFields);
	}

	@Override
	public int[] batchUpdate(E[] entities, String pkField, String... excludeFields) {
		return jdbcDao.batchUpdate(this.entityClass, entities, pkField, valueGenerator, excludeFields);
	}

	@Override
	public int[] batchUpdateFields(Object[] entities, String pkField, String... includeFields) {
		return jdbcDao.batchUpdateFields(this.entityClass, entities, pkField, valueGenerator, includeFields);
	}

	@Override
	public void deleteById(String pkField, Object pk) {
		jdbcDao.deleteById(this.entityClass, pkField, pk);
	}

	@Override
	public void delete(IQuery query) {
		jdbcDao.delete(this.entityClass, query);
	}

	@Override
	public E getById(String pkField, Object pk, String... excludeFields) {
		// Primary-key lookup is the same call as getByUnique, with the key field used as the
		// unique field.
		return jdbcDao.getByUnique(this.entityClass, pkField, pk, excludeFields);
	}

	@Override
	public E getByUnique(String uniqueField, Object uniqueFieldValue, String... excludeFields) {
		return jdbcDao.getByUnique(this.entityClass, uniqueField, uniqueFieldValue, excludeFields);
	}

	@Override
	public E get(IQuery query, String... excludeFields) {
		return jdbcDao.get(this.entityClass, query, excludeFields);
	}

	@Override
	public long count(IQuery query) {
		return jdbcDao.count(this.entityClass, query);
	}

	@Override
	public List<E> list(IQuery query, String... excludeFields) {
		return jdbcDao.list(this.entityClass, query, excludeFields);
	}

	@Override
	public List<E> listForPage(int start, int limit, IQuery query, String... excludeFields) {
		return jdbcDao.listForPage(this.entityClass, start, limit, query, excludeFields);
	}

	@Override
	public PageBean<E> listForPageBean(int start, int limit, IQuery query, String... excludeFields) {
		// Two round trips: the count and the page list use the same query, and start and limit go
		// to PageBean unchanged.
		long totalRecords = count(query);
		List<E> list = null;
		if (totalRecords > 0) {
			list = listForPage(start, limit, query, excludeFields);
		}
		return new PageBean<E>(start, limit, list, totalRecords);
	}

	/**
	 * Both statements are built by concatenation with no separators added, so from must carry its
	 * own leading space, e.g. " from t_user u"; the count statement reuses the filter text but not
	 * the sort text, and both receive query.getValues().
	 */
	protected PageBean<E> listForPageBean(String selectColumns, String from, int start, int limit, IQuery query) {
		String filter = getFilters(query);
		String totalSelect = "select count(1)" + from + filter;
		String listSelect = "select " + selectColumns + from + filter + getSorts(query);
		return listForPageBean(start, limit, totalSelect, listSelect, query.getValues());
	}

	protected PageBean<E> listForPageBean(int start, int limit, String totalQueryString, String listQueryString, Object... values) {
		// The total is read as a Long from the count statement; the list statement runs only when
		// that total is positive.
		Long totalRecords = jdbcDao.queryForObject(totalQueryString, values, Long.class);
		List<E> list = null;
		if (totalRecords > 0) {
			list = jdbcDao.listForPage(this.entityClass, start, limit, listQueryString, values);
		}
		return new PageBean<E>(start, limit, list, totalRecords);
	}

	/**
	 * Same flow as the previous method, but rows come back as column-to-value maps instead of
	 * entities.
	 */
	protected PageBean<Map<String, Object>> queryForPageBean(int start, int limit, String totalQueryString, String listQueryString, Object... values) {
		Long totalRecords = jdbcDao.queryForObject(totalQueryString, values, Long.class);
		List<Map<String, Object>> list = null;
		if (totalRecords > 0) {
			list = jdbcDao.queryForPage(start, limit, listQueryString, values);
		}
		return new PageBean<Map<String, Object>>(start, limit, list, totalRecords);
	}

	@Override
	public <T> List<T> queryForList(IQuery query, String includeField, Class<T> elementType) {
		return jdbcDao.queryForList(this.entityClass, query, includeField, elementType);
	}

	@Override
	public <T> List<T> queryForList(IQuery query, String includeField, Class<T> elementType, boolean distinct) {
		return jdbcDao.queryForList(this.entityClass, query, includeField, elementType, distinct);
	}

	@Override
	public List<Map<String, Object>> queryForList(IQuery query, String[] includeFields, Class<?>[] elementTypes) {
		return jdbcDao.queryForList(this.entityClass, query, includeFields, elementTypes);
	}

	/**
	 * Not declared in IEntityDao, so callers need the EntityDao type to reach this distinct
	 * multi-field variant.
	 */
	public List<Map<String, Object>> queryForList(IQuery query, String[] includeFields, Class<?>[] elementTypes, boolean distinct) {
		return jdbcDao.queryForList(this.entityClass, query, includeFields, elementTypes, distinct);
	}

	@Override
	public <T> List<T> queryForPage(int start, int limit, IQuery query, String includeField, Class<T> elementType) {
		return jdbcDao.queryForPage(this.entityClass, start, limit, query, includeField, elementType);
	}

	@Override
	public <T> PageBean<T> queryForPageBean(int start, int limit, IQuery query, String includeField, Class<T> elementType) {
		long totalRecords = count(query);
		List<T> list = null;
		if (totalRecords > 0) {
			list = queryForPage(start, limit, query, includeField, elementType);
		}
		return new PageBean<T>(start, limit, list, totalRecords);
	}

	@Override
	public List<Map<String, Object>> queryForPage(int start, int limit, IQuery query, String[] includeFields, Class<?>[] elementTypes) {
		return jdbcDao.queryForPage(this.entityClass, start, limit, query, includeFields, elementTypes);
	}

	@Override
	public PageBean<Map<String, Object>> queryForPageBean(int start, int limit, IQuery query, String[] includeFields, Class<?>[] elementTypes) {
		long totalRecords = count(query);
		List<Map<String, Object>> list = null;
		if (totalRecords > 0) {
			list = queryForPage(start, limit, query, includeFields, elementTypes);
		}
		return new PageBean<Map<String, Object>>(start, limit, list, totalRecords);
	}

	/**
	 * The IAdvQuery methods pass only the query, not the entity class, so their result type T is
	 * independent of E.
	 */
	@Override
	public <T> List<T> find(IAdvQuery query) {
		return jdbcDao.find(query);
	}

	@Override
	public <T> T findOne(IAdvQuery query) {
		return jdbcDao.findOne(query);
	}

	@Override
	public long findCount(IAdvQuery query) {
		return jdbcDao.findCount(query);
	}

	@Override
	public <T> List<T> findPage(int start, int limit, IAdvQuery query) {
		return jdbcDao.findPage(start, limit, query);
	}

	@Override
	public <T> PageBean<T> findForPageBean(int start, int limit, IAdvQuery query) {
		long totalRecords = findCount(query);
		List<T> list = null;
		if (totalRecords > 0) {
			list = findPage(start, limit, query);
		}
		return new PageBean<T>(start, limit, list, totalRecords);
	}


	/**
	 * Field names from QueryHelper.getDBFieldNames, prefix included, are mapped through
	 * fields2Columns and joined with ", ".
	 */
	protected String getSelectColumns(String prefix, String... excludeFields) {
		String[] fieldNames = QueryHelper.getDBFieldNames(this.entityClass, prefix, excludeFields);
		return ArrayUtils.join(fields2Columns(fieldNames), ", ");
	}

	protected String getFilters(IQuery query) {
		return jdbcDao.getFilters(this.entityClass, query);
	}

	protected String getSorts(IQuery query) {
		return jdbcDao.getSorts(this.entityClass, query);
	}

	protected String[] fields2Columns(String[] fieldNames) {
		return jdbcDao.fields2Columns(this.entityClass, fieldNames);
	}

	/**
	 * Passes the name straight to jdbcDao, without this DAO's entity class.
	 */
	protected String entityName2TableName(String modelName) {
		return jdbcDao.entityName2TableName(modelName);
	}
	
	public JdbcDao getJdbcDao() {
		return jdbcDao;
	}

	public void setJdbcDao(JdbcDao jdbcDao) {
		this.jdbcDao = jdbcDao;
	}

	public Class<E> getEntityClass() {
		return entityClass;
	}

	/**
	 * Replaces the class resolved at construction; every later call uses the new value.
	 */
	public void setEntityClass(Class<E> entityClass) {
		this.entityClass = entityClass;
	}

	public ValueGenerator getValueGenerator() {
		return valueGenerator;
	}

	public void setValueGenerator(ValueGenerator valueGenerator) {
		this.valueGenerator = valueGenerator;
	}

}
