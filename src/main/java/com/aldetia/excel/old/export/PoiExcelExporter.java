/*
 * Writes a list of beans or maps into an XLS or XLSX workbook with Apache POI, using the settings
 * inherited from AbstractExcelExporter. exportByBean makes the workbook, one shared date style and
 * the sheet. It then takes the column order and cell types from the first element only, writes an
 * optional header row, and writes one row per element through createRow. The workbook is written
 * to the stream at the end. Setters must be called before exporting, since each export reads the
 * fields at that moment.
 */
package com.aldetia.excel.old.export;

import com.aldetia.excel.ExcelFileType;
import com.aldetia.util.ClassUtils;
import com.aldetia.util.ReflectUtils;
import com.aldetia.util.date.DateUtils;
import com.aldetia.util.value.ValueUtils;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 *
 * {@link Workbook}
 * {@link Sheet}
 * {@link Row}
 * {@link Cell}
 *
 */
public class PoiExcelExporter extends AbstractExcelExporter implements ExcelExporter {

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public <T> void exportByBean(List<T> list, OutputStream os, ExcelFileType type)
            throws Exception {
        exportByBean(list, os, type, null);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public <T> void exportByBean(List<T> list, OutputStream os, ExcelFileType type, ExcelExportCallback<T> callback)
            throws Exception {
        // An unsupported file type fails here, before anything is written to the stream.
        Workbook workbook = buildWorkbook(type);
        CellStyle dateStyle = workbook.createCellStyle();
        // Created once per workbook and reused by every Date cell when no dateFormat is set.
        dateStyle.setDataFormat(workbook.createDataFormat().getFormat("yyyy-mm-dd hh:mm:ss"));
        Sheet sheet = createSheet(workbook);
        // A null or empty list still produces a workbook holding one empty sheet.
        if (list != null && list.size() > 0) {
            int rowIdx = 0;
            int listIdx = 0;
            // The first element alone decides map-or-bean, column order and cell types; if it is
            // null, getClass throws a NullPointerException.
            T t = list.get(listIdx);
            Class clazz = t.getClass();
            boolean isMap = Map.class.isAssignableFrom(clazz);

            // get the column names order
            List<String> sortedColNames = getSortedColNames(t, isMap);

            // With a header, data starts at row 1; without one, data starts at row 0.
            if (writeHeader) { // header
                writeHeader(sheet, sortedColNames, rowIdx, callback);
                ++rowIdx;
            }

            // resolve cell types from the first element
            int[] cellTypes = getCellTypes(t, isMap, sortedColNames);

            // listIdx is still 0, so the first element is written as a data row too.
            for (; listIdx < list.size(); ++listIdx) {
                t = list.get(listIdx);
                createRow(sheet, t, isMap, sortedColNames, cellTypes, rowIdx, callback, dateStyle);
                ++rowIdx;
            }
        }

        // workbook write out
        workbook.write(os);
    }

    @Override
    public <T> void exportByMap(List<Map<String, T>> list, OutputStream os, ExcelFileType type)
            throws Exception {
        // Maps take the bean path; isMap detection picks the map branch there.
        exportByBean(list, os, type);
    }

    @Override
    public <T> void exportByMap(List<Map<String, T>> list, OutputStream os, ExcelFileType type, ExcelExportCallback<Map<String, T>> callback)
            throws Exception {
        exportByBean(list, os, type, callback);
    }

    @SuppressWarnings("unchecked")
    private List<String> getSortedColNames(Object t, boolean isMap) {
        List<String> sortedColNames = new ArrayList<String>();
        // Names are matched against map keys or getter-derived property names.
        Set<String> ignorePropertySet = ignoreProperties != null ? new HashSet<String>(Arrays.asList(ignoreProperties)) : Collections.EMPTY_SET;

        if (isMap) {
            Map<String, Object> map = (Map<String, Object>) t;
            for (String key : map.keySet()) {
                if (ignorePropertySet.contains(key)) continue;
                sortedColNames.add(key);
            }
        } else {
            String[] getterNames = ReflectUtils.getterNames(t.getClass());
            for (String getterName : getterNames) {
                if (!ignorePropertySet.contains(getterName)) {
                    sortedColNames.add(getterName);
                }
            }
        }
        // Keys known only from colNameMap are appended after the discovered columns, in insertion
        // order.
        for (String key : colNameMap.keySet()) {
            if (!sortedColNames.contains(key)) {
                sortedColNames.add(key);
            }
        }

        // Iterates over a snapshot because the list is padded and swapped inside the loop.
        // Example: [a,b,c] with {c:0} moves a and c to give [c,b,a]. [a,b] with {a:3} pads to
        // [a,b,null,null] and ends as [null,b,null,a]. Keys added through mapColumnName carry an
        // index too, so they are moved as well.
        String[] colNamesCopy = sortedColNames.toArray(new String[sortedColNames.size()]);
        for (String colName : colNamesCopy) {
            if (colIndexMap.containsKey(colName)) {
                int colIdx = colIndexMap.get(colName);
                for (int i = sortedColNames.size(); i <= colIdx; ++i) {
                    sortedColNames.add(null);
                }
                int idx = sortedColNames.indexOf(colName);
                String s = sortedColNames.set(colIdx, colName);
                // This is a reference check, and it is true when the column already sat at its
                // target index.
                if (s != colName) {
                    sortedColNames.set(idx, s);
                }
            }
        }
        return sortedColNames;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private <T> void createRow(Sheet sheet, T t,
            boolean isMap,
            List<String> sortedColNames,
            int[] cellTypes,
            int rowIdx,
            ExcelExportCallback<T> callback,
            CellStyle dateStyle)
            throws Exception {

        // create row
        Row row = sheet.createRow(rowIdx);

        // Counts every slot, null padding included, so it stays aligned with cellTypes.
        int cellIdx = 0;
        for (String colName : sortedColNames) {
            Object value = null;
            if (colName != null) {
                if (isMap) {
                    Map map = (Map) t;
                    value = map.get(colName);
                } else {
                    // The getter is looked up by column name for every cell, not once per column.
                    Method method = ReflectUtils.getter(t.getClass(), colName);
                    value = method.invoke(t);
                }
            }

            int cellType = cellTypes[cellIdx];

            // A null value gives a blank cell whatever type the first element suggested.
            if (value == null) {
                cellType = Cell.CELL_TYPE_BLANK;
            }

            // create cell
            Cell cell = row.createCell(cellIdx, cellType);
            if (callback != null) {
                // The callback's return value replaces the value; returning null leaves the
                // created cell without a value.
                value = callback.onCell(cell, t, colName, value, rowIdx, cellIdx);
            }
            ++cellIdx;

            if (value != null) {
                // With dateFormat set, dates are written as text; otherwise as a date value with
                // the shared style.
                if (value instanceof Date) {
                    Date date = (Date) value;
                    if (dateFormat != null) {
                        cell.setCellValue(DateUtils.date2Str(date, dateFormat)); // date value as string
                    } else {
                        cell.setCellValue(date);
                        cell.setCellStyle(dateStyle);
                    }
                } else if (value instanceof Number) {
                    cell.setCellValue(ValueUtils.convert(value, double.class)); // number value
                } else {
                    // Non-numbers become booleans only if the first element typed this column as
                    // Boolean; all else is written as String.valueOf text.
                    if (cellType == Cell.CELL_TYPE_BOOLEAN) {
                        cell.setCellValue(ValueUtils.convert(value, boolean.class)); // boolean value
                    } else {
                        cell.setCellValue(String.valueOf(value)); // common value as toString
                    }
                }
            }
        }
    }

    private <T> void writeHeader(Sheet sheet,
            List<String> sortedColNames,
            int rowIdx,
            ExcelExportCallback<T> callback) {
        Row row = sheet.createRow(rowIdx);
        int cellIdx = 0;
        for (String colName : sortedColNames) {
            if (colName != null) {
                // The header shows the colNameMap alias when one exists, else the raw key.
                Cell cell = row.createCell(cellIdx, Cell.CELL_TYPE_STRING);
                if (colNameMap.containsKey(colName)) {
                    colName = colNameMap.get(colName);
                }
                Object cellValue = colName;
                if (callback != null) {
                    // Here the callback gets a null row bean and the alias, and its return value
                    // is ignored.
                    callback.onCell(cell, null, colName, colName, rowIdx, cellIdx);
                }
                ++cellIdx;
                if (cellValue != null) {
                    cell.setCellValue(cellValue.toString());
                }
            } else {
                // A padding slot yields an empty header cell, keeping header and data columns
                // aligned.
                row.createCell(cellIdx++, Cell.CELL_TYPE_BLANK);
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private int[] getCellTypes(Object t, boolean isMap, List<String> sortColNames)
            throws Exception {
        // Holds one entry per column, null slots included.
        int[] cellType = new int[sortColNames.size()];
        int idx = 0;
        for (String f : sortColNames) {
            if (f == null) {
                cellType[idx++] = Cell.CELL_TYPE_BLANK;
                continue;
            }
            Class type = null;
            if (isMap) {
                Map map = (Map) t;
                // For maps, the type comes from the first element's value; a null value leaves the
                // type null and so STRING.
                Object value = map.get(f);
                if (value != null) {
                    type = value.getClass();
                }
            } else {
                try {
                    // For beans, the type comes from the declared field of the same name; with no
                    // such field the type stays null, giving STRING.
                    Field field = ReflectUtils.getDeclaredField(t.getClass(), f, true);
                    type = field.getType();
                } catch (NoSuchFieldException e) {
                    // just ignore one by one
                }
            }
            cellType[idx++] = getCellType(type);
        }
        return cellType;
    }

    private int getCellType(Class<?> type) {
        if (type != null) {
            // Boxing primitives lets int and boolean fields match Number and Boolean.
            if (type.isPrimitive()) {
                type = ClassUtils.primitive2Wrapper(type);
            }
            if (String.class.isAssignableFrom(type)) {
                return Cell.CELL_TYPE_STRING;
            }
            if (Number.class.isAssignableFrom(type)) {
                return Cell.CELL_TYPE_NUMERIC;
            }
            if (Boolean.class.isAssignableFrom(type)) {
                return Cell.CELL_TYPE_BOOLEAN;
            }
        }
        // Dates and every other type fall back to STRING; createRow still writes Date values by
        // their own branch.
        return Cell.CELL_TYPE_STRING;
    }

    protected Sheet createSheet(Workbook workbook) {
        // With no sheet name, POI gives the sheet its default name.
        if (sheetName != null) {
            return workbook.createSheet(sheetName);
        }
        return workbook.createSheet();
    }

    protected Workbook buildWorkbook(ExcelFileType type)
            throws Exception {
        if (type == ExcelFileType.XLS) {
            return new HSSFWorkbook();
        }
        if (type == ExcelFileType.XLSX) {
            return new XSSFWorkbook();
        }
        throw new RuntimeException("Not supported excel file type");
    }

}
