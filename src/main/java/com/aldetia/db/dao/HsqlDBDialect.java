/*
 * HSQLDB dialect: LIMIT offset,count paging, ifnull as the null fallback, and TO_DATE,
 * TO_TIMESTAMP and TO_CHAR with Oracle-style format masks. Ordering is inherited from the base
 * class.
 */
package com.aldetia.db.dao;

/**
 * Hsql方言
 */
public class HsqlDBDialect extends AbstractDBDialect {
    /**
     * 包装为某数据源分页SQL
     *
     * @param sql
     * @param start
     * @param limit 页大小
     * @return pageable sql
     */
    @Override
    public String wrapToPageSql(String sql, int start, int limit) {
        // The offset comes first: start 20 and limit 10 append " limit 20,10", returning rows 21
        // to 30.
        return sql + " limit " + start + "," + limit;
    }

    @Override
    public String getIfnull(String col1, String col2) {
        return "ifnull(" + col1 + ", " + col2 + ")";
    }

    @Override
    public String toDateYYMMDD(String charField) {
        return "TO_DATE(" + charField + ", 'YYYY-MM-DD')";
    }

    @Override
    public String toDateYYMMDDHHMISS(String charField) {
        return "TO_TIMESTAMP(" + charField + ", 'YYYY-MM-DD HH24:MI:SS')";
    }

    @Override
    public String toCharYYMMDD(String dateField) {
        return "TO_CHAR(" + dateField + ", 'YYYY-MM-DD')";
    }

    @Override
    public String toCharYYMMDDHHMISS(String dateField) {
        return "TO_CHAR(" + dateField + ", 'YYYY-MM-DD HH24:MI:SS')";
    }
}
