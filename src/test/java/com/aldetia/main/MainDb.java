/*
 * Test helper that builds a JdbcDao over a new in-memory HSQLDB on each call. The database is
 * loaded from main-schema.sql on the classpath, and the JdbcDao gets camel-case table and column
 * mappers and the HSQLDB dialect. Tests then get DAOs wired to that JdbcDao and insert raw rows by
 * position. The helper also builds a DBConfigLoader or an initialized I18nServiceImpl from DAOs
 * over the same database.
 */
package com.aldetia.main;

import com.aldetia.db.dao.HsqlDBDialect;
import com.aldetia.db.jdbc.EntityDao;
import com.aldetia.db.jdbc.JdbcDao;
import com.aldetia.db.jdbc.mapper.CamelCaseColumnMapper;
import com.aldetia.db.jdbc.mapper.CamelCaseTableMapper;
import com.aldetia.main.config.DBConfigLoader;
import com.aldetia.main.config.dao.ConfigDaoImpl;
import com.aldetia.main.config.dao.EnvironmentDaoImpl;
import com.aldetia.main.config.dao.ServerDaoImpl;
import com.aldetia.main.i18n.dao.I18nDaoImpl;
import com.aldetia.main.i18n.dao.LangDaoImpl;
import com.aldetia.main.i18n.service.I18nServiceImpl;

import java.util.concurrent.atomic.AtomicInteger;

import org.hsqldb.jdbc.JDBCDriver;
import org.springframework.beans.BeanUtils;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.datasource.SimpleDriverDataSource;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;

/** A fresh in-process HSQLDB with the shipped schema of the main tables. */
public class MainDb {
    /**
     * Numbers the database names, so every create call gets its own empty in-memory database even
     * within one JVM.
     */
    private static final AtomicInteger SEQ = new AtomicInteger();

    public static JdbcDao create() {
        SimpleDriverDataSource ds = new SimpleDriverDataSource(new JDBCDriver(),
                "jdbc:hsqldb:mem:main" + SEQ.incrementAndGet() + ";get_column_name=false", "SA", "");
        // Runs the schema script before any DAO uses the source, so each database starts with the
        // tables but no rows.
        new ResourceDatabasePopulator(new ClassPathResource("main-schema.sql")).execute(ds);
        JdbcDao j = new JdbcDao();
        j.setDataSource(ds);
        j.setTableMapper(new CamelCaseTableMapper());
        j.setColumnMapper(new CamelCaseColumnMapper());
        j.setDbDialect(new HsqlDBDialect());
        return j;
    }

    public static <D extends EntityDao<?>> D dao(Class<D> type, JdbcDao j) {
        // Instantiates through the no-argument constructor; setting the JdbcDao is the only wiring
        // these tests give a DAO.
        D d = BeanUtils.instantiateClass(type);
        d.setJdbcDao(j);
        return d;
    }

    /** Inserts one row, values in the schema's column order. */
    public static void row(JdbcDao j, String table, Object... values) {
        // Builds a leading "?" plus one ", ?" per further value by replacing values.length - 1 NUL
        // chars, e.g. 3 values give "(?, ?, ?)"; at least one value is needed for the array size
        // to be valid.
        j.update("insert into " + table + " values (?" + new String(new char[values.length - 1]).replace("\0", ", ?") + ")", values);
    }

    public static DBConfigLoader dbConfigLoader(JdbcDao j) {
        DBConfigLoader loader = new DBConfigLoader();
        loader.setConfigDao(dao(ConfigDaoImpl.class, j));
        loader.setEnvDao(dao(EnvironmentDaoImpl.class, j));
        loader.setServerDao(dao(ServerDaoImpl.class, j));
        return loader;
    }

    public static I18nServiceImpl i18nService(JdbcDao j) {
        I18nServiceImpl s = new I18nServiceImpl();
        s.setLangDao(dao(LangDaoImpl.class, j));
        s.setI18nDao(dao(I18nDaoImpl.class, j));
        // init is called only after both DAOs are set, so callers must insert their rows before
        // building the service.
        s.init();
        return s;
    }
}
