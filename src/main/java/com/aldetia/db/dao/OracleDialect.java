/*
 * Oracle dialect that pages with ROWNUM subqueries and uses nvl, to_date and to_char with Oracle
 * format masks.
 */
package com.aldetia.db.dao;

public class OracleDialect extends AbstractDBDialect {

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
        // ROWNUM is assigned before the outer filter runs, so it is aliased as rn inside a
        // subquery. Start 20 and limit 10 keep rownum <= 30 inside and rn > 20 outside, giving
        // rows 21 to 30. Start 0 needs only the single rownum <= 10 bound.
        int end = start + limit;
        if (start == 0) {
            return "select t.* from (" + sql + ") t where rownum <= " + end;
        } else {
            return "select * from (select rownum rn, t2.* from (" + sql + ") t2 where rownum <= " + end + ") t1 where t1.rn > " + start;
        }
    }

    @Override
    public String getIfnull(String col1, String col2) {
        return "nvl(" + col1 + ", " + col2 + ")";
    }

    @Override
    public String toDateYYMMDD(String charField) {
        return "to_date(" + charField + ", 'YYYY-MM-DD')";
    }

    @Override
    public String toDateYYMMDDHHMISS(String charField) {
        return "to_date(" + charField + ", 'YYYY-MM-DD HH24:MI:SS')";
    }

    @Override
    public String toCharYYMMDD(String dateField) {
        return "to_char(" + dateField + ", 'YYYY-MM-DD')";
    }

    @Override
    public String toCharYYMMDDHHMISS(String dateField) {
        return "to_char(" + dateField + ", 'YYYY-MM-DD HH24:MI:SS')";
    }
}
