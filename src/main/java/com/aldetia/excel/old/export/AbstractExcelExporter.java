package com.aldetia.excel.old.export;

import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Abstract Excel Export API<br>
 *
 * <pre>
 * Usage:
 * 1. Create ExcelExporter
 * 2. Need to write header?
 * 3. Need to write header's column name alias mapping?
 * 4. Need to use specified column name order?
 * 5. Need to specify some beans properties to ignore?
 * 6. Call {@link ExcelExporter#exportByBean(List, OutputStream, ExcelFileType)} method
 * 7. If you want Excel exclusive handle each cell, implement the interface
 *      {@link ExcelExportCallback}, then pass it to the export API
 *      ({@link ExcelExporter#exportByBean(List, OutputStream, ExcelFileType, ExcelExportCallback)})
 * </pre>
 *
 */
public abstract class AbstractExcelExporter implements ExcelExporter {

    protected String sheetName;

    protected boolean writeHeader = true;

    /**
     * When null, Date values are stored as date cells. Otherwise they are written as text in this
     * pattern.
     */
    protected String dateFormat;

    /**
     * Insertion order matters: aliased keys that the exported element lacks are appended as
     * columns in this order.
     */
    protected Map<String, String> colNameMap = new LinkedHashMap<String, String>();
    protected Map<String, Integer> colIndexMap = new HashMap<String, Integer>();
    protected String[] ignoreProperties;

    protected int filteredFieldModifierSet = Modifier.STATIC;

    public AbstractExcelExporter setSheetName(String sheetName) {
        this.sheetName = sheetName;
        return this;
    }

    public AbstractExcelExporter setWriteHeader(boolean writeHeader) {
        this.writeHeader = writeHeader;
        return this;
    }

    public AbstractExcelExporter setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
        return this;
    }

    public AbstractExcelExporter setIgnoreProperties(String[] ignoreProperties) {
        this.ignoreProperties = ignoreProperties;
        return this;
    }

    public AbstractExcelExporter setFilteredFieldModifierSet(int filteredFieldModifierSet) {
        this.filteredFieldModifierSet = filteredFieldModifierSet;
        return this;
    }

    /**
     * The key also gets the next index, equal to the map size. Keys mapped in turn get 0, then 1,
     * and so on.
     */
    public AbstractExcelExporter mapColumnName(String key, String column) {
        colNameMap.put(key, column);
        colIndexMap.put(key, colIndexMap.size());
        return this;
    }

    /**
     * If the index is already held, that key is re-put one past the highest index held, then
     * this key takes the index. Indexes beyond the column count are padded with blank columns at
     * export.
     */
    public AbstractExcelExporter mapColumnIndex(String key, int column) {
        if (colIndexMap.containsValue(column)) {
            String oldKey = null;
            for (String k : colIndexMap.keySet()) {
                if (colIndexMap.get(k) == column) {
                    oldKey = k;
                    break;
                }
            }
            int next = Collections.max(colIndexMap.values()) + 1;
            colIndexMap.remove(oldKey);
            colIndexMap.put(oldKey, next);
        }
        colIndexMap.put(key, column);
        return this;
    }

}
