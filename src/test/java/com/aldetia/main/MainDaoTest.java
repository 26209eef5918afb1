/*
 * Round-trips one entity through each of eight DAOs against a fresh in-memory database. Each bean
 * is filled by property name, inserted, listed back and compared property by property with what
 * was written. Log entities get their id from the database, and the returned key is checked
 * against the id read back. A final step updates selected fields of a server row and reads it back
 * by name.
 */
package com.aldetia.main;

import static org.junit.Assert.*;

import com.aldetia.db.jdbc.EntityDao;
import com.aldetia.db.jdbc.JdbcDao;
import com.aldetia.db.jdbc.query.Query;
import com.aldetia.log.model.ILog;
import com.aldetia.main.config.dao.*;
import com.aldetia.main.config.model.*;
import com.aldetia.main.i18n.dao.*;
import com.aldetia.main.i18n.model.*;
import com.aldetia.main.log.dao.*;
import com.aldetia.main.log.model.*;

import java.beans.PropertyDescriptor;
import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;

public class MainDaoTest {

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void eightDaosWriteAndReadTheirTables() {
        JdbcDao j = MainDb.create();
        Date t = new Date();
        // Each row pairs a DAO class with a filled entity; every table starts empty, so listing
        // returns exactly the one row added.
        Object[][] rows = {
                {AppDaoImpl.class, bean(new App(), "appId", "a1", "name", "A")},
                {EnvironmentDaoImpl.class, bean(new Environment(), "code", "Prod", "parentCode", "Default", "name", "P")},
                {ServerDaoImpl.class, bean(new Server(), "name", "h1", "envCode", "Prod", "isActive", true)},
                {ConfigDaoImpl.class, bean(new Config(), "key", "k", "value", "v", "envCode", "Prod", "appId", "a1", "isActive", 1)},
                {LangDaoImpl.class, bean(new Lang(), "code", "en", "name", "English")},
                {I18nDaoImpl.class, bean(new I18n(), "lang", "en", "key", "k", "value", "v", "appId", "a1")},
                {ActionLogDaoImpl.class, bean(new ActionLog(), "actionName", "save", "detail", "d", "operator", "bob",
                        "ip", "::1", "appid", "a1", "actionTime", t)},
                {ErrorLogDaoImpl.class, bean(new ErrorLog(), "appid", "a1", "message", "boom", "errorTime", t)}};
        for (Object[] r : rows) {
            EntityDao dao = MainDb.dao((Class) r[0], j);
            // ILog entities get a generated id; the other entities carry their keys in the bean.
            boolean log = r[1] instanceof ILog;
            // For log rows "id" is passed and the returned key must equal the id read back; other
            // entities pass an empty array.
            Serializable key = dao.add(r[1], log ? new String[] {"id"} : new String[0]);
            List<Object> back = dao.list(Query.EMPTY);
            assertEquals(1, back.size());
            Map<String, Object> got = props(back.get(0));
            if (log) {
                // put returns the id read back and replaces it with null, because the written bean
                // never had an id, so the whole-map comparison below can match.
                assertEquals(((Number) key).longValue(), got.put("id", null));
            }
            assertEquals(props(r[1]), got);
        }
        ServerDaoImpl servers = MainDb.dao(ServerDaoImpl.class, j);
        // Changes isActive of server h1 from true to false through updateFields, naming only the
        // two fields; the row is then read back by name.
        servers.updateFields(bean(new Server(), "name", "h1", "isActive", false), "name", "isActive");
        assertFalse(servers.getById("name", "h1").getIsActive());
    }

    /**
     * Sets alternating name/value pairs through Spring's BeanWrapper, which converts values to the
     * property types where needed.
     */
    private static <T> T bean(T o, Object... kv) {
        BeanWrapper w = new BeanWrapperImpl(o);
        for (int i = 0; i < kv.length; i += 2) {
            w.setPropertyValue((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    /**
     * Snapshot of every readable property by name; "class" is removed because getClass shows up as
     * a property.
     */
    private static Map<String, Object> props(Object o) {
        BeanWrapper w = new BeanWrapperImpl(o);
        Map<String, Object> m = new HashMap<String, Object>();
        for (PropertyDescriptor pd : w.getPropertyDescriptors()) {
            m.put(pd.getName(), w.getPropertyValue(pd.getName()));
        }
        m.remove("class");
        return m;
    }
}
