package com.aldetia.excel.old.parse;

import java.util.Map;

/**
 * Excel解析过滤器
 *
 */
public interface ExcelParseFilter {

    /**
     * 判断是否接受（通过）单元格
     *
     * @param val     单元格的值
     * @param rowIdx  行索引
     * @param colIdx  列索引
     * @param columns 列列表
     *
     * @return 是否接受
     */
    boolean accept(Object val, int rowIdx, int colIdx, Map<Integer, String> columns);

}
