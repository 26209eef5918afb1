package com.aldetia.excel.old;

import com.aldetia.excel.ExcelFileType;
import com.aldetia.excel.old.export.AbstractExcelExporter;
import com.aldetia.excel.old.export.ExcelExporter;
import com.aldetia.excel.old.export.PoiExcelExporter;
import com.aldetia.excel.old.parse.AbstractExcelParser;
import com.aldetia.excel.old.parse.ExcelParseFilter;
import com.aldetia.excel.old.parse.ExcelParser;
import com.aldetia.excel.old.parse.PoiExcelParser;
import com.aldetia.util.io.Closer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

/**
 * Excel facade
 *
 */
public class ExcelFacade {

    /**
     * From excel file to pojo list
     *
     * @param clazz pojo class
     * @param excelFile excel file
     * @return pojo list
     */
    public static <T> List<T> toList(Class<T> clazz, String excelFile)
            throws Exception {
        InputStream is = null;
        try {
            is = new FileInputStream(excelFile);
            // The file type comes from the file name alone. The stream is closed in the finally
            // block whether parsing succeeds or throws.
            return toList(clazz, is, getFileType(excelFile));
        } finally {
            Closer.close(is);
        }
    }

    /**
     * From excel to list
     *
     * @param clazz pojo class
     * @param is excel file input stream
     * @param type excel file type
     * @return list
     */
    public static <T> List<T> toList(Class<T> clazz, InputStream is, ExcelFileType type)
            throws Exception {
        return toList(clazz, is, type, null);
    }

    /**
     * From excel to list<br>
     *
     * @param clazz pojo class
     * @param is excel file input stream
     * @param type excel file type
     * @param parseFilter excel parse filter
     * @return list
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static <T> List<T> toList(Class<T> clazz, InputStream is, ExcelFileType type, ExcelParseFilter parseFilter)
            throws Exception {
        ExcelParser parser = new PoiExcelParser().setParseFilter(parseFilter);
        // Map is checked first, so any Map class yields rows from parse2Map. Array classes use
        // parse2Array, and every other class is filled as a bean.
        if (Map.class.isAssignableFrom(clazz)) {
            return (List<T>) parser.parse2Map(is, type);
        } else if (clazz.isArray()) {
            return (List<T>) parser.parse2Array(is, type);
        } else {
            return parser.parse2Bean(clazz, is, type); // bean
        }
    }

    /**
     * Create ExcelParser
     *
     * @see AbstractExcelParser
     */
    public static AbstractExcelParser createExcelParser() {
        // A new parser is created on each call. Parsers hold settings such as the parse filter, so
        // a shared instance would carry them between callers.
        return new PoiExcelParser();
    }

    /**
     * Create ExcelExporter
     *
     * @see ExcelExporter
     */
    public static AbstractExcelExporter createExcelExporter() {
        return new PoiExcelExporter();
    }

    /**
     * Create ExcelParser
     *
     * @see ExcelParser
     */
    @Deprecated
    public static AbstractExcelParser getExcelParser() {
        return new PoiExcelParser();
    }

    /**
     * Create ExcelExporter
     *
     * @see ExcelExporter
     */
    @Deprecated
    public static AbstractExcelExporter getExcelExporter() {
        return new PoiExcelExporter();
    }

    /**
     * export list to excel file<br>
     * calls the method {@link ExcelExporter#exportByBean(List, OutputStream, ExcelFileType)},
     * which handles both bean and Map elements
     *
     * @param <T>
     * @param list list
     * @param excelFile excel file
     * @param ignoreProperties ignore properties of bean
     */
    public static <T> void export(List<T> list, String excelFile, String... ignoreProperties)
            throws Exception {
        OutputStream os = null;
        try {
            // Opening the stream creates or truncates the file before export starts, so a failed
            // export still leaves that file behind. The type again comes from the name.
            os = new FileOutputStream(excelFile);
            export(list, os, getFileType(excelFile), ignoreProperties);
        } finally {
            Closer.close(os);
        }
    }

    /**
     * export list to excel stream<br>
     * calls the method {@link ExcelExporter#exportByBean(List, OutputStream, ExcelFileType)},
     * which handles both bean and Map elements
     *
     * @param <T>
     * @param os output stream
     * @param type excel file type
     * @param list list
     * @param ignoreProperties ignore properties of bean
     */
    public static <T> void export(List<T> list, OutputStream os, ExcelFileType type, String... ignoreProperties)
            throws Exception {
        // A fresh exporter per call keeps these ignored properties out of other exports. This
        // overload always uses a header, no aliases and the default sheet name.
        ExcelExporter exporter = new PoiExcelExporter().setIgnoreProperties(ignoreProperties);
        exporter.exportByBean(list, os, type);
    }

    /**
     * Get the excel file type
     *
     * @param excelFile
     */
    public static ExcelFileType getFileType(File excelFile) {
        // Only the file's name is used, so the file need not exist.
        return ExcelFileType.getFileType(excelFile.getName());
    }

    /**
     * Get the excel file type
     *
     * @param excelFilename excel file name
     */
    public static ExcelFileType getFileType(String excelFilename) {
        return ExcelFileType.getFileType(excelFilename);
    }

}
