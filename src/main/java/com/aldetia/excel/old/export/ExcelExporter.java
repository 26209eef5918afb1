package com.aldetia.excel.old.export;

import com.aldetia.excel.ExcelFileType;

import java.io.OutputStream;
import java.util.List;
import java.util.Map;

/**
 * Excel Exporter Interface<br>
 *
 * <pre>
 * Usage:
 * 1. Create ExcelExporter
 * 2. Need to write header?
 * 3. Need to write header's column name alias mapping?
 * 4. Need to use specified column name order?
 * 5. Need to specify some beans properties to ignore?
 * 6. Call {@link com.aldetia.excel.old.export.ExcelExporter#exportByBean(List, OutputStream, ExcelFileType)} method
 * 7. If you want Excel exclusive handle each cell, implement the interface
 *      {@link ExcelExportCallback}, then pass it to the export API
 *      ({@link ExcelExporter#exportByBean(List, OutputStream, ExcelFileType, ExcelExportCallback)})
 * </pre>
 *
 */
public interface ExcelExporter {

    /**
     * Export bean java list to output stream
     *
     * @param list
     * @param os
     * @param type
     * @throws Exception
     */
    <T> void exportByBean(List<T> list, OutputStream os, ExcelFileType type)
            throws Exception;

    /**
     * Export bean java list to output stream
     *
     * @param list
     * @param os
     * @param type
     * @param callback
     * @throws Exception
     */
    <T> void exportByBean(List<T> list, OutputStream os, ExcelFileType type, ExcelExportCallback<T> callback)
            throws Exception;

    /**
     * Export beans map list to output stream
     *
     * @param list
     * @param os
     * @param type
     * @throws Exception
     */
    <T> void exportByMap(List<Map<String, T>> list, OutputStream os, ExcelFileType type)
            throws Exception;

    /**
     * Export beans map list to output stream
     *
     * @param list
     * @param os
     * @param type
     * @param callback
     * @throws Exception
     */
    <T> void exportByMap(List<Map<String, T>> list, OutputStream os, ExcelFileType type, ExcelExportCallback<Map<String, T>> callback)
            throws Exception;

}
