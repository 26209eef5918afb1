package com.aldetia.excel.old.parse;

import com.aldetia.excel.ExcelFileType;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * Excel解析器
 *
 */
public interface ExcelParser {

    /**
     * Parse the input stream data into java object
     *
     * @param clazz the class
     * @param is    input stream
     * @param <T>   java type
     *
     * @return the result
     *
     * @throws Exception exception
     */
    <T> List<T> parse2Bean(Class<T> clazz, InputStream is, ExcelFileType type) throws Exception;

    /**
     * Parse the input stream data into a map
     *
     * @param is  input stream
     * @param <T> java type
     *
     * @return the result
     *
     * @throws Exception exception
     */
    <T> List<Map<String, T>> parse2Map(InputStream is, ExcelFileType type) throws Exception;

    /**
     * Parse the input stream data into an array list
     *
     * @param is input stream
     *
     * @return the result
     *
     * @throws Exception exception
     */
    List<Object[]> parse2Array(InputStream is, ExcelFileType type) throws Exception;

    /**
     * Parse the input stream with callback
     *
     * @param is       input stream
     * @param callback callback function
     * @param <T>      java type
     *
     * @return the result
     *
     * @throws Exception exception
     */
    <T> List<T> parse(InputStream is, ExcelFileType type, ExcelParseCallback<T> callback) throws Exception;

}
