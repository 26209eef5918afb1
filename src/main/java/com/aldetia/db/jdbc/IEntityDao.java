/*
 * Declares the per-entity data access contract: insert, update, delete, single and list reads,
 * counts, and paged reads returning plain lists or PageBean objects. Varargs named excludeFields
 * leave the listed fields out, while includeFields restrict the operation to those fields; pkField
 * names the key field to match on. The IQuery methods work on entity E, while the IAdvQuery
 * methods return a type T chosen by the caller.
 */
package com.aldetia.db.jdbc;

import com.aldetia.db.dao.PageBean;
import com.aldetia.db.jdbc.query.IAdvQuery;
import com.aldetia.db.jdbc.query.IQuery;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public interface IEntityDao<E> {

	public abstract Serializable add(E entity, String... excludeFields);

	public abstract Serializable[] batchAdd(E[] entities, String... excludeFields);

	public abstract int update(E entity, String pkField, String... excludeFields);

	/**
	 * Takes any Object rather than E; EntityDao still passes its own entity class alongside it.
	 */
	public abstract int updateFields(Object entity, String pkField, String... includeFields);

	public abstract int update(E entity, IQuery filter, String... excludeFields);

	public abstract int updateFields(E entity, IQuery filter, String... includeFields);

	public abstract int[] batchUpdate(E[] entities, String pkField, String... excludeFields);

	public abstract int[] batchUpdateFields(Object[] entities, String pkField, String... includeFields);

	public abstract void deleteById(String pkField, Object pk);

	public abstract void delete(IQuery query);

	public abstract E getById(String pkField, Object pk, String... excludeFields);

	public abstract E getByUnique(String uniqueField, Object uniqueFieldValue, String... excludeFields);

	public abstract E get(IQuery query, String... excludeFields);

	public abstract long count(IQuery query);

	public abstract List<E> list(IQuery query, String... excludeFields);

	public abstract List<E> listForPage(int start, int limit, IQuery query, String... excludeFields);

	public abstract PageBean<E> listForPageBean(int start, int limit, IQuery query, String... excludeFields);

	/**
	 * Single-field variants return a List of elementType, while the multi-field variants return
	 * one Map per row.
	 */
	public abstract <T> List<T> queryForList(IQuery query, String includeField, Class<T> elementType);

	public abstract <T> List<T> queryForList(IQuery query, String includeField, Class<T> elementType, boolean distinct);

	public abstract <T> List<T> queryForPage(int start, int limit, IQuery query, String includeField, Class<T> elementType);

	public abstract <T> PageBean<T> queryForPageBean(int start, int limit, IQuery query, String includeField, Class<T> elementType);

	public abstract List<Map<String, Object>> queryForList(IQuery query, String[] includeFields, Class<?>[] elementTypes);

	public abstract List<Map<String, Object>> queryForPage(int start, int limit, IQuery query, String[] includeFields, Class<?>[] elementTypes);

	public abstract PageBean<Map<String, Object>> queryForPageBean(int start, int limit, IQuery query, String[] includeFields, Class<?>[] elementTypes);

	public abstract <T> List<T> find(IAdvQuery query);

	public abstract <T> T findOne(IAdvQuery query);

	public abstract long findCount(IAdvQuery query);

	public abstract <T> List<T> findPage(int start, int limit, IAdvQuery query);

	/**
	 * In EntityDao this combines findCount and findPage, skipping the page query when the count is
	 * zero.
	 */
	public abstract <T> PageBean<T> findForPageBean(int start, int limit, IAdvQuery query);

}
