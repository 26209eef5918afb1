package com.aldetia.db.jdbc.query;

import com.aldetia.db.jdbc.mapper.ColumnMapper;
import com.aldetia.db.jdbc.mapper.TableMapper;

/**
 * 通用查询接口
 */
public interface IQuery {
    /**
     * 获取条件查询SQL
     */
    String toQuerySQL(Class<?> cls, TableMapper tableMapper, ColumnMapper columnMapper);

    /**
     * 获取排序字句
     */
    String toSortSQL(Class<?> cls, ColumnMapper columnMapper);

    /**
     * 获取查询参数
     */
    Object[] getValues();
}
