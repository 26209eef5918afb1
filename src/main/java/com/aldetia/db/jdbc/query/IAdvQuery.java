package com.aldetia.db.jdbc.query;

import com.aldetia.db.jdbc.mapper.ColumnMapper;
import com.aldetia.db.jdbc.mapper.TableMapper;

import java.util.Map;

/**
 * 高级查询接口，支持返回值类型、自定义表的查询
 */
public interface IAdvQuery extends IQuery {
    /**
     * 获取完整查询SQL，包括select和from
     */
    String toAdvQuerySQL(Class<?> defaultEntityClass, TableMapper tableMapper, ColumnMapper columnMapper);

    /**
     * 返回值类型，Map的key为结果bean的属性名，value为对应的类型
     */
    Map<String, Class<?>> getResultType();

    /**
     * 默认实体类，用于获取表映射关系
     */
    Class<?> getDefaultEntityClass();
}
