/*
 * Abstracts the SQL that differs between databases: paging, ordering, null fallback, and
 * conversion between date values and their text forms.
 */
package com.aldetia.db.dao;

public interface IDBDialect {
    /**
     * 包装为某数据源分页SQL
     *
     * @param sql   sql
     * @param start start
     * @param limit limit
     * @return sql
     */
    String wrapToPageSql(String sql, int start, int limit);

    String orderBy(String sort, boolean asc);

    String getIfnull(String col1, String col2);

    String toDateYYMMDD(String charField);

    String toDateYYMMDDHHMISS(String charField);

    String toCharYYMMDD(String dateField);

    String toCharYYMMDDHHMISS(String dateField);
}
