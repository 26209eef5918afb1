/*
 * Builds a paged query by joining the select, from, condition and sort parts, having the database
 * dialect wrap that text in its paging SQL with start and limit, and appending union parts after
 * the wrapper.
 */
package com.aldetia.db.jdbc.query;

import com.aldetia.db.dao.IDBDialect;
import com.aldetia.db.jdbc.mapper.ColumnMapper;
import com.aldetia.db.jdbc.mapper.TableMapper;

/**
 * 分页查询对象
 */
public class PQuery extends XQuery {
    /**分页起始位置*/
    private int start;
    /**分页记录数限制*/
    private int limit;

    public PQuery(IDBDialect dbDialect) {
        super(dbDialect);
    }

    /**
     * 设置分页参数
     */
    public PQuery setPage(int start, int limit) {
        // Both values stay 0 until this is called; returning this lets calls be chained.
        this.start = start;
        this.limit = limit;
        return this;
    }

    /**
     * 排序子句放在分页包装之内，union部分追加在分页SQL之后
     */
    @Override
    public String toAdvQuerySQL(Class<?> defaultEntityClass, TableMapper tableMapper, ColumnMapper columnMapper) {
        // Calls super.toSortSQL because the override below returns nothing.
        String sql = getSelect(defaultEntityClass, tableMapper, columnMapper)
                + getFrom(defaultEntityClass, tableMapper, columnMapper)
                + toQuerySQL(defaultEntityClass, tableMapper, columnMapper)
                +super.toSortSQL(defaultEntityClass, columnMapper);

        return dbDialect.wrapToPageSql(sql, start, limit) + getUnion(defaultEntityClass, tableMapper, columnMapper);
    }

    @Override
    public String toSortSQL(Class<?> defaultEntityClass, ColumnMapper columnMapper) {
        // Empty so that callers appending a sort clause do not repeat it outside the page wrapper.
        return "";
    }
}
