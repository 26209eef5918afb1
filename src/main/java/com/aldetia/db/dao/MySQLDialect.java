/*
 * MySQL dialect with LIMIT paging, ifnull, and str_to_date and date_format using MySQL % patterns.
 * It implements the interface directly and supplies its own ordering.
 */
package com.aldetia.db.dao;

public class MySQLDialect implements IDBDialect {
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
        // MySQL reads "limit 20,10" as skip 20 rows and return 10.
        return sql + " limit " + start + "," + limit;
    }

    @Override
    public String orderBy(String sort, boolean asc) {
        // Converting the column to GBK before comparing makes text sort by GBK order; for example,
        // orderBy("name", false) gives "CONVERT(name USING GBK) desc".
        return "CONVERT(" + sort + " USING GBK) " + (asc ? "asc" : "desc");
    }

    @Override
    public String getIfnull(String col1, String col2) {
        return "ifnull(" + col1 + ", " + col2 + ")";
    }

    @Override
    public String toDateYYMMDD(String charField) {
        return "str_to_date(" + charField + ", '%Y-%m-%d')";
    }

    @Override
    public String toDateYYMMDDHHMISS(String charField) {
        return "str_to_date(" + charField + ", '%Y-%m-%d %H:%i:%s')";
    }

    @Override
    public String toCharYYMMDD(String dateField) {
        return "date_format(" + dateField + ", '%Y-%m-%d')";
    }

    @Override
    public String toCharYYMMDDHHMISS(String dateField) {
        return "date_format(" + dateField + ", '%Y-%m-%d %H:%i:%s')";
    }
}
