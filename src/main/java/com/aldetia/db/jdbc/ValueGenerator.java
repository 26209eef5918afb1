/*
 * Produces column names and SQL fragments for an entity class.
 */
package com.aldetia.db.jdbc;

public interface ValueGenerator {

	String[] getNames(Class<?> entityClass, boolean isSelectOrInsert);

	String getSQL(Class<?> entityClass, String prefix, boolean isSelectOrInsert);
}
