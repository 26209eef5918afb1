/*
 * Reads an Excel workbook with Apache POI and turns each data row of the chosen sheets into a
 * bean, a map, an array or any callback result. The stream-based parse builds the workbook, picks
 * sheets by index, else by name, else all of them, and toList runs doParse on each sheet in turn.
 * doParse reads an optional header row through getColMap and parseHeaderRow to name the columns,
 * then parseRow reads each later row into a column-index map, typed by getCellType and
 * getCellValue, and skips blank rows. The callback turns each map into one result; the formatter
 * and field cache are instance state kept across calls.
 */
package com.aldetia.excel.old.parse;

import com.google.common.collect.Lists;
import com.aldetia.excel.ExcelFileType;
import com.aldetia.excel.ExcelParseException;
import com.aldetia.util.ReflectUtils;
import com.aldetia.util.value.ValueUtils;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.FormulaError;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.util.StringUtils;

/**
 * POI实现
 *
 */
public class PoiExcelParser extends AbstractExcelParser implements ExcelParser {

    /**
     * Renders a cell as text the way Excel shows it under its data format; getStringValue uses it
     * for all string values.
     */
    private DataFormatter formatter = new DataFormatter();


    /**
     * Builds a lookup of setters keyed by property name, then parses every row into a new
     * instance, writing each cell to the property named by its column and the row index to
     * rowIdxName when that is set.
     */
    public <T> List<T> parse2Bean(final Class<T> clazz, InputStream is, ExcelFileType type) throws Exception {
        Method[] setters = ReflectUtils.setters(clazz);
        final Map<String, Method> setterMap = new HashMap<>(setters.length);
        for (Method setter : setters) {
            // The key drops the first three characters and lowers the next one, so setUserName is
            // stored under userName.
            setterMap.put(StringUtils.uncapitalize(setter.getName().substring(3)), setter);
        }

        return this.parse(is, type, new ExcelParseCallback<T>() {
            public T onRow(Sheet sheet, int rowIndex, Map<Integer, Object> values, Map<Integer, String> idxColMap) throws Exception {
                // Needs an accessible no-argument constructor; any failure here reaches doParse,
                // which rethrows it as an ExcelParseException carrying the row number.
                T t = clazz.newInstance();
                for (Integer key : values.keySet()) {
                    String name = idxColMap.get(key);
                    Object cellValue = values.get(key);
                    // The property name comes from idxColMap, which holds header names or index
                    // mappings depending on firstRowIsHeader.
                    setValue(clazz, t, name, cellValue, setterMap, dateFormat);
                }

                if (rowIdxName != null) {
                    // The row index is converted without a date format, so ValueUtils uses its
                    // plain conversion.
                    setValue(clazz, t, rowIdxName, rowIndex, setterMap, null);
                }

                return t;
            }
        });
    }

    /**
     * Prefers the declared field, made accessible and set with the value converted to the field's
     * type. Only when the lookup throws NoSuchFieldException does it try the setter of that name.
     * If neither exists the value is dropped without error. Any other failure is wrapped with row
     * and column -1, which doParse wraps again with the real row.
     */
    private <T> void setValue(Class<T> clazz, Object t, String key, Object cellValue, Map<String, Method> setterMap, String dateFormat) throws Exception {
        try {
            Field field;
            try {
                field = getField(clazz, key);
                field.setAccessible(true);
                field.set(t, convertValue(cellValue, field.getType(), dateFormat));
            } catch (NoSuchFieldException e) {
                // try to find setter
                Method setter = setterMap.get(key);
                if (setter != null) {
                    setter.invoke(t, convertValue(cellValue, setter.getParameterTypes()[0], dateFormat));
                }
            }
        } catch (Exception e) {
            throw new ExcelParseException(-1, -1, "Failed to set value[" + cellValue + "] to field[" + key + "]", e);
        }
    }

    private Object convertValue(Object value, Class<?> type, String dateFormat) {
        if (dateFormat != null) {
            // The given format is passed as the only date pattern ValueUtils may use.
            return ValueUtils.convert(value, type, new String[]{dateFormat});
        } else {
            return ValueUtils.convert(value, type);
        }
    }

    /**
     * Keys are column names and values are left as getCellValue and the column type produced them;
     * the cast to T is unchecked. Since rows are read in ascending column order, two columns
     * mapped to one name leave the higher index's value in the map.
     */
    public <T> List<Map<String, T>> parse2Map(InputStream is, ExcelFileType type) throws Exception {
        return this.parse(is, type, new ExcelParseCallback<Map<String, T>>() {
            public Map<String, T> onRow(Sheet sheet, int rowIndex, Map<Integer, Object> values, Map<Integer, String> idxColMap) throws Exception {
                Map<String, T> map = new HashMap<>(values.size());
                for (Integer key : values.keySet()) {
                    String name = idxColMap.get(key);
                    map.put(name, (T) values.get(key));
                }

                if (rowIdxName != null) {
                    map.put(rowIdxName, (T) Integer.valueOf(rowIndex));
                }

                return map;
            }
        });
    }

    public List<Object[]> parse2Array(InputStream is, ExcelFileType type) throws Exception {
        return this.parse(is, type, new ExcelParseCallback<Object[]>() {
            public Object[] onRow(Sheet sheet, int rowIndex, Map<Integer, Object> values, Map<Integer, String> columnNames) throws Exception {
                // The array length is the number of entries parseRow kept, not the column span.
                // Missing cells stay as null slots, but cells a filter rejected are absent, so
                // later values shift left.
                Object[] rslt = new Object[values.size()];
                int idx = 0;
                for (Integer key : values.keySet()) {
                    // Values come out in ascending column order, as parseRow inserted them into
                    // its LinkedHashMap.
                    rslt[idx++] = values.get(key);
                }
                return rslt;
            }
        });
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> parse(InputStream is, ExcelFileType type, ExcelParseCallback<T> callback) throws Exception {
        // A new workbook is built on every call; the stream is handed to POI and not closed here.
        return parse(buildWorkbook(is, type), callback);
    }

    /**
     * Parses the chosen sheets of a workbook already built.
     */
    public <T> List<T> parse(Workbook workbook, ExcelParseCallback<T> callback) throws Exception {
        // Index selection wins over name selection; both iterate hash sets, so sheet order is not
        // the order the caller gave. An out-of-range index becomes a null sheet and throws unless
        // ignoreSheetNotExistError is set.
        List<Sheet> sheets = new ArrayList<>();
        if (sheetIndexes.size() > 0) {
            for (Integer sheetIndex : sheetIndexes) {
                int idx = sheetIndex;
                Sheet sheet = idx >= 0 && idx < workbook.getNumberOfSheets() ? workbook.getSheetAt(idx) : null;
                if (sheet == null && !ignoreSheetNotExistError) {
                    throw new ExcelParseException("Sheet at " + idx + " is not exists.");
                }
                if (sheet != null) sheets.add(sheet);
            }
        } else if (sheetNames.size() > 0) {
            for (String name : sheetNames) {
                Sheet sheet = workbook.getSheet(name);
                if (sheet == null && !ignoreSheetNotExistError) {
                    throw new ExcelParseException("Sheet " + name + " is not exists.");
                }
                if (sheet != null) sheets.add(sheet);
            }
        } else {
            // With no selection every sheet is taken: the loop ends on a null sheet or on the
            // exception getSheetAt throws past the last sheet, which is swallowed as the end
            // marker.
            int idx = 0;
            try {
                while (true) {
                    Sheet sheet = workbook.getSheetAt(idx++);
                    if (sheet == null) {
                        break;
                    }
                    sheets.add(sheet);
                }
            } catch (Exception ignored) {
            }
        }

        return toList(sheets, callback);
    }

    /**
     * Concatenates each sheet's results in the order the sheets were selected.
     */
    private <T> List<T> toList(List<Sheet> sheets, ExcelParseCallback<T> callback) throws Exception {
        List<T> result = new ArrayList<>();
        for (Sheet sheet : sheets) {
            result.addAll(doParse(sheet, callback));
        }
        return result;
    }

    @SuppressWarnings({"unchecked", "SuspiciousMethodCalls"})
    private <T> List<T> doParse(Sheet sheet, ExcelParseCallback<T> callback) {
        // If the row at startRow is absent the sheet yields nothing, even when later rows exist.
        int rowIdx = this.startRow;
        Row row = sheet.getRow(rowIdx);
        if (row == null) {
            return Lists.newArrayList();
        }
        boolean isHeaderRow = row.getRowNum() == this.startRow && this.firstRowIsHeader;
        Map<Integer, String> idxColMap = Collections.EMPTY_MAP;
        if (isHeaderRow) {
            // The header row is consumed here, so data rows start right after it.
            idxColMap = getColMap(row);
            rowIdx++;
        } else {
            // Without a header only explicit index mappings name columns; other columns have null
            // names.
            idxColMap = colIndexMap;
        }

        // Reverse lookup from column name to index, used only to locate the column in an error;
        // with duplicate names the last entry read wins.
        Map<String, Integer> colVsIdxMap = new HashMap<>(idxColMap.size());
        for (Map.Entry<Integer, String> entry : idxColMap.entrySet()) {
            colVsIdxMap.put(entry.getValue(), entry.getKey());
        }

        List<T> rslt = new LinkedList<>();
        // maxRows is an exclusive row index, not a count: with startRow 0, a header and maxRows
        // 10, rows 1 to 9 are read. The first missing row ends the sheet, so a gap hides every row
        // after it.
        while (this.maxRows <= 0 || rowIdx < this.maxRows) {
            row = sheet.getRow(rowIdx++);
            if (row == null) {
                break;
            } else {
                try {
                    Map<Integer, Object> line = parseRow(row, idxColMap);
                    if (line != null) {
                        // The callback gets the 0-based POI row number, not a data-row counter.
                        T obj = callback.onRow(sheet, row.getRowNum(), line, idxColMap);
                        rslt.add(obj);
                    }
                } catch (Exception e) {
                    // When the exception message equals a column name, that column's index is
                    // reported; otherwise -1. The exception stops the whole parse, not just this
                    // row.
                    String guessKey = e.getMessage();
                    int colIdx = -1;
                    if (colVsIdxMap.containsKey(guessKey)) {
                        colIdx = colVsIdxMap.get(guessKey);
                    }
                    throw new ExcelParseException(row.getRowNum(), colIdx, e);
                }
            }
        }
        return rslt;
    }

    /**
     * For each header cell, a name mapping wins, then an index mapping, then the ignore lists,
     * then the header text itself when autoMapColName is on. Mappings are checked before ignores,
     * so a header "Age" at index 2 mapped to age stays even if index 2 is ignored.
     */
    private Map<Integer, String> getColMap(Row row) {
        Map<Integer, String> colMap = new LinkedHashMap<>();
        Map<Integer, String> headerMap = parseHeaderRow(row);
        for (Integer idx : headerMap.keySet()) {
            String colName = headerMap.get(idx);
            if (colNameMap.containsKey(colName)) {
                colMap.put(idx, colNameMap.get(colName));
                continue;
            }
            if (colIndexMap.containsKey(idx)) {
                colMap.put(idx, colIndexMap.get(idx));
                continue;
            }
            if (ignoreColNames.contains(colName) || ignoreColIndexes.contains(idx)) {
                continue;
            }
            if (this.autoMapColName) {
                colMap.put(idx, colName);
            }
        }
        return colMap;
    }

    /**
     * Scans header cells from index 0 and keeps only those with non-blank text, keyed by 0-based
     * index. The filter sees each header text with an empty column map.
     */
    private Map<Integer, String> parseHeaderRow(Row row) {
        int cellIdx = 0;
        Map<Integer, String> headerMap = new HashMap<>();
        while (true) {
            Cell cell = row.getCell(cellIdx++);
            if (cell == null) {
                // cellIdx was already advanced, so cellIdx - 1 is the missing cell; a gap ends the
                // scan only when isBreakOnNullCell finds no more mapped columns expected.
                if (isBreakOnNullCell(cellIdx - 1)) {
                    break;
                } else {
                    continue;
                }
            } else {
                String colName = getStringValue(cell);
                if (this.autoTrimString && colName != null) {
                    colName = colName.trim();
                }
                if (this.parseFilter != null) {
                    if (!this.parseFilter.accept(colName, row.getRowNum(), cellIdx - 1, Collections.EMPTY_MAP)) {
                        continue;
                    }
                }
                if (StringUtils.hasText(colName)) {
                    headerMap.put(cellIdx - 1, colName);
                }
                // cellIdx now counts the cells read, so maxCols 3 stops after index 2.
                if (this.maxCols > 0 && cellIdx >= this.maxCols) {
                    break;
                }
            }
        }
        return headerMap;
    }

    private Map<Integer, Object> parseRow(Row row, Map<Integer, String> colMap) throws Exception {
        int cellIdx = 0;
        // The column bound is the largest mapped index + 1. Without a mapping, it is the row's
        // last cell number (one past its last cell). Otherwise it is maxCols. A bound of 0 or less
        // means no limit. maxCols, when set, also caps it as in the header row. A row without
        // cells and without either bound is blank.
        int maxCellIdx = this.maxCols;
        if (colMap.size() > 0) {
            maxCellIdx = Collections.max(colMap.keySet()) + 1;
        } else {
            int lastCellNum = row.getLastCellNum();
            if (lastCellNum > 0) {
                maxCellIdx = lastCellNum;
            } else if (maxCellIdx <= 0) {
                return null;
            }
        }
        // LinkedHashMap keeps the values in ascending column order, which parse2Array relies on.
        Map<Integer, Object> rslt = new LinkedHashMap<>();
        boolean isBlankRow = true;
        while (true) {
            if (maxCellIdx > 0 && cellIdx >= maxCellIdx || this.maxCols > 0 && cellIdx >= this.maxCols) break;
            cellIdx++;
            // Without a header row, autoMapColName reads unmapped columns as well.
            if (colMap.containsKey(cellIdx - 1) || this.autoMapColName && !this.firstRowIsHeader) {
                Cell cell = row.getCell(cellIdx - 1);
                if (cell == null) {
                    // A missing cell is kept as null, bypasses the filter and does not make the
                    // row non-blank.
                    rslt.put(cellIdx - 1, null);
                    continue;
                }

                Class<?> cellType = getCellType(cellIdx - 1, colMap, cell);
                Object cellValue = getCellValue(cell, cellType);

                if (this.parseFilter != null) {
                    if (!this.parseFilter.accept(cellValue, row.getRowNum(), cellIdx - 1, colMap)) {
                        // A rejected cell is left out of the row entirely and does not count
                        // toward blank detection.
                        continue;
                    }
                }

                // The row counts as data once any kept value has non-whitespace text; a row of
                // nulls and empty strings returns null and doParse skips it.
                if (isBlankRow) {
                    if (cellValue != null && StringUtils.hasText(cellValue.toString())) {
                        isBlankRow = false;
                    }
                }

                if (cellType != null) {
                    // Conversion happens after the filter, so the filter sees the raw cell value
                    // rather than the converted one.
                    rslt.put(cellIdx - 1, ValueUtils.convert(cellValue, cellType));
                } else {
                    rslt.put(cellIdx - 1, cellValue);
                }
            }
        }
        if (isBlankRow) {
            return null;
        } else {
            return rslt;
        }
    }

    /**
     * Cache of looked-up fields for the parser's lifetime; a failed lookup is not stored, so it is
     * retried each time.
     */
    private Map<String, Field> fieldCacheMap = new HashMap<>();

    private Field getField(Class<?> clazz, String fieldName) throws Exception {
        // Fields are cached by class and name.
        String key = clazz.getName() + "." + fieldName;
        if (fieldCacheMap.containsKey(key)) {
            return fieldCacheMap.get(key);
        }
        Field field = ReflectUtils.getDeclaredField(clazz, fieldName, true);
        fieldCacheMap.put(key, field);
        return field;
    }

    /**
     * Decides whether a missing header cell ends the scan. It continues while the index is below
     * the largest mapped column index or below the number of name mappings. With colIndexMap {5:
     * x} and no name mappings, a gap at 3 is skipped and a gap at 5 ends the scan.
     */
    private boolean isBreakOnNullCell(int cellIdx) {
        // 1. 首先看列索引
        if (this.colIndexMap.size() > 0) {
            int maxIdx = Collections.max(this.colIndexMap.keySet());
            if (cellIdx < maxIdx) {
                return false;
            }
        }
        // 2. 其次看列名
        if (cellIdx < this.colNameMap.size()) {
            return false;
        }
        return true;
    }

    /**
     * An index type wins over a name type, which wins over defaultValueType; a null result means
     * the value is kept as read.
     */
    protected Class<?> getCellType(int cellIdx, Map<Integer, String> colMap, Cell cell) {
        if (colIndexTypeMap.containsKey(cellIdx)) {
            return colIndexTypeMap.get(cellIdx);
        } else {
            String colName = colMap.get(cellIdx);
            if (colNameTypeMap.containsKey(colName)) {
                return colNameTypeMap.get(colName);
            } else {
                return defaultValueType;
            }
        }
    }

    protected Object getCellValue(Cell cell, Class<?> type) {
        int cellType = cell.getCellType();

        boolean isStringType = type != null && String.class.isAssignableFrom(type);
        switch (cellType) {
            case Cell.CELL_TYPE_BLANK:
                return null;
            case Cell.CELL_TYPE_BOOLEAN:
                return cell.getBooleanCellValue();
            case Cell.CELL_TYPE_STRING:
                return getStringValue(cell);
            case Cell.CELL_TYPE_FORMULA:
                // When a String is requested, or its cached result is not a number, a formula cell
                // yields its formatted text. Otherwise it yields its numeric value.
                if (type != null && String.class.isAssignableFrom(type) || cell.getCachedFormulaResultType() != Cell.CELL_TYPE_NUMERIC) {
                    return getStringValue(cell);
                } else {
                    return cell.getNumericCellValue();
                }
            case Cell.CELL_TYPE_NUMERIC:
                // Date-formatted numbers become a Date, or text in dateFormat when a String is
                // requested.
                if (HSSFDateUtil.isCellDateFormatted(cell)) {
                    Date date = cell.getDateCellValue();
                    if (isStringType) {
                        return ValueUtils.convert(date, String.class, new String[]{dateFormat});
                    }
                    return date;
                } else {
                    if (isStringType) {
                        // With a String type the number keeps its displayed form, so 42.0 under
                        // the General format becomes "42".
                        return getStringValue(cell);
                    }
                    return cell.getNumericCellValue();
                }
            default:
                // Other types, such as error cells, yield their formatted text.
                return getStringValue(cell);
        }
    }

    private String getStringValue(Cell cell) {
        String cellValue = formatter.formatCellValue(cell);
        // The formatter shows a formula cell as its formula, so its cached result is shown instead.
        if (cell.getCellType() == Cell.CELL_TYPE_FORMULA) {
            switch (cell.getCachedFormulaResultType()) {
                case Cell.CELL_TYPE_NUMERIC:
                    CellStyle style = cell.getCellStyle();
                    cellValue = formatter.formatRawCellContents(cell.getNumericCellValue(), style.getDataFormat(), style.getDataFormatString());
                    break;
                case Cell.CELL_TYPE_BOOLEAN:
                    // Boolean formula results are written as upper-case words, as Excel shows
                    // them.
                    cellValue = cell.getBooleanCellValue() ? "TRUE" : "FALSE";
                    break;
                case Cell.CELL_TYPE_ERROR:
                    // The error code is turned into Excel's error text, such as #DIV/0!.
                    cellValue = FormulaError.forInt(cell.getErrorCellValue()).getString();
                    break;
                default:
                    cellValue = cell.getStringCellValue();
            }
        }
        // Trimming applies to every string path, including formula results and header names.
        if (this.autoTrimString) {
            cellValue = cellValue.trim();
        }
        return cellValue;
    }

    /**
     * XLS opens with the binary HSSF model and XLSX with the XML-based XSSF model; any other type
     * throws before the stream is read.
     */
    protected Workbook buildWorkbook(InputStream is, ExcelFileType excelType) throws Exception {
        if (excelType == ExcelFileType.XLS) {
            return new HSSFWorkbook(is);
        } else if (excelType == ExcelFileType.XLSX) {
            return new XSSFWorkbook(is);
        }
        throw new RuntimeException("Not supported excel file type");
    }
}
