package com.aldetia.excel.old.parse;

import com.aldetia.excel.ExcelFileType;

import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Excel parser
 *
 */
public abstract class AbstractExcelParser implements ExcelParser {

    /**
     * Parsing options read by the subclass. Every setter returns this, so a parser can be set up
     * in one chained call.
     */
    protected boolean firstRowIsHeader = true;
    protected boolean autoMapColName = true;
    protected boolean autoTrimString = true;
    protected Class<?> defaultValueType;
    protected String dateFormat = "yyyy-MM-dd";

    /**
     * Column types are looked up by index first, then by mapped name, then fall back to
     * defaultValueType. A null type leaves the raw cell value unconverted.
     */
    protected Map<String, Class<?>> colNameTypeMap = new HashMap<>();
    protected Map<Integer, Class<?>> colIndexTypeMap = new HashMap<>();

    /**
     * A header name mapped here wins over colIndexMap for the same column. Without a header row,
     * colIndexMap alone supplies the column keys.
     */
    protected Map<String, String> colNameMap = new HashMap<>();
    protected Map<Integer, String> colIndexMap = new HashMap<>();

    /**
     * When any sheet index is set, sheetNames are not used. When both sets are empty, every sheet
     * is read. These are hash sets, so sheets are not read in the order they were added.
     */
    protected Set<Integer> sheetIndexes = new HashSet<>();
    protected Set<String> sheetNames = new HashSet<>();

    /**
     * Ignored columns are consulted only for header columns that have no explicit mapping by name
     * or by index.
     */
    protected Set<Integer> ignoreColIndexes = new HashSet<>();
    protected Set<String> ignoreColNames = new HashSet<>();

    /**
     * startRow is a zero-based row index. maxRows is an exclusive bound on that same index,
     * counting the header row, and 0 or less means no limit. For example, startRow 0 with maxRows
     * 10 reads rows 0 to 9.
     */
    protected int startRow;
    protected int maxRows;
    protected int maxCols;

    protected ExcelParseFilter parseFilter;

    protected boolean ignoreSheetNotExistError;

    /**
     * When non-null, each row's zero-based sheet row number is stored under this key.
     */
    protected String rowIdxName;

    public AbstractExcelParser mapRowIndex(String name) {
        this.rowIdxName = name;
        return this;
    }

    /**
     * Set filter
     *
     * 设置解析过滤器
     *
     * @param filter filter
     *
     * @return parser
     */
    public AbstractExcelParser setParseFilter(ExcelParseFilter filter) {
        this.parseFilter = filter;
        return this;
    }

    /**
     * Set start row
     *
     * 设置起始行
     *
     * @param val row
     *
     * @return parser
     */
    public AbstractExcelParser setStartRow(int val) {
        this.startRow = val;
        return this;
    }

    /**
     * Set ignore sheet not exists error
     *
     * 设置是否忽略sheet不存在
     *
     * @param val val
     *
     * @return parser
     */
    public AbstractExcelParser setIgnoreSheetNotExistError(boolean val) {
        this.ignoreSheetNotExistError = val;
        return this;
    }

    /**
     * Set first row is header
     *
     * 设置是否起始行是表头
     * @param flag header flag
     *
     * @return parser
     */
    public AbstractExcelParser setFirstRowIsHeader(boolean flag) {
        this.firstRowIsHeader = flag;
        return this;
    }

    /**
     * Set if map the column name to header column by default
     *
     * 设置是否自动映射列
     *
     * @param flag auto map column name flag
     *
     * @return parser
     */
    public AbstractExcelParser setAutoMapColName(boolean flag) {
        this.autoMapColName = flag;
        return this;
    }

    /**
     * Set if trim the string type value
     *
     * 设置是否自动trim字符串
     *
     * @param flag auto trim string flag
     *
     * @return parser
     */
    public AbstractExcelParser setAutoTrimString(boolean flag) {
        this.autoTrimString = flag;
        return this;
    }

    /**
     * Set date format
     *
     * 设置日期格式
     *
     * @param val date format value
     *
     * @return parser
     */
    public AbstractExcelParser setDateFormat(String val) {
        // The date format is used when converting values into beans, and also when a date cell is
        // read into a String column.
        this.dateFormat = val;
        return this;
    }

    /**
     * Set max row number, starts from 1
     *
     * 设置最大行号
     *
     * @param rows max row number
     *
     * @return parser
     */
    public AbstractExcelParser setMaxRows(int rows) {
        this.maxRows = rows;
        return this;
    }

    /**
     * Set max column number, starts from 1
     *
     * 设置最大列号
     *
     * @param cols max column number
     *
     * @return parser
     */
    public AbstractExcelParser setMaxCols(int cols) {
        this.maxCols = cols;
        return this;
    }


    /**
     * Map the actual column name to the mapped name
     *
     * 映射excel列名到新列名
     *
     * @param column the column in excel
     * @param key    the key
     *
     * @return parser
     */
    public AbstractExcelParser mapColumnName(String column, String key) {
        this.colNameMap.put(column, key);
        return this;
    }

    /**
     * Map the column index to the mapped name
     *
     * @param column the column index
     * @param key    the key
     *
     * @return parser
     */
    public AbstractExcelParser mapColumnIndex(int column, String key) {
        this.colIndexMap.put(column, key);
        return this;
    }

    /**
     * 包含的页名
     *
     * @param sheetName include the sheet names
     *
     * @return parser
     */
    public AbstractExcelParser includeSheetNames(String... sheetName) {
        // Names go into a set, so duplicates collapse to one entry.
        this.sheetNames.addAll(Arrays.asList(sheetName));
        return this;
    }

    /**
     * 包含的页索引
     *
     * @param sheetIndex include the sheet indexes
     *
     * @return parser
     */
    public AbstractExcelParser includeSheetIndexes(int... sheetIndex) {
        for (int idx : sheetIndex) {
            this.sheetIndexes.add(idx);
        }
        return this;
    }

    /**
     * 忽略的列索引
     *
     * @param colIndex ignore column index
     *
     * @return parser
     */
    public AbstractExcelParser ignoreColIndex(int... colIndex) {
        for (int idx : colIndex) {
            this.ignoreColIndexes.add(idx);
        }
        return this;
    }

    /**
     * 忽略列名
     *
     * @param colName column name
     *
     * @return parser
     */
    public AbstractExcelParser ignoreColName(String ... colName) {
        for (String name : colName) {
            this.ignoreColNames.add(name);
        }
        return this;
    }

    /**
     * 默认的列类型
     *
     * @param defaultValueType 列类型
     *
     * @return parser
     */
    public AbstractExcelParser setDefaultValueType(Class<?> defaultValueType) {
        this.defaultValueType = defaultValueType;
        return this;
    }

    /**
     * 根据列名映射列类型
     *
     * @param column column name
     * @param type type
     *
     * @return parser
     */
    public AbstractExcelParser mapColumnType(String column, Class<?> type) {
        colNameTypeMap.put(column, type);
        return this;
    }

    /**
     * 根据列索引映射列类型
     *
     * @param column index
     * @param type   type
     *
     * @return parser
     */
    public AbstractExcelParser mapColumnType(int column, Class<?> type) {
        colIndexTypeMap.put(column, type);
        return this;
    }

    /**
     * Parse the input stream data into java object
     *
     * @param clazz  the class
     * @param is     input stream
     * @param <T>    java type
     * @param type excel file type
     *
     * @return the result
     *
     * @throws Exception 异常
     */
    public abstract <T> List<T> parse2Bean(Class<T> clazz, InputStream is, ExcelFileType type) throws Exception;


}
