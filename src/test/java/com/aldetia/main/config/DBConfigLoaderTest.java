/*
 * Checks how DBConfigLoader merges config rows across an environment parent chain Base, Default,
 * Prod. With no active server row for this host, the test expects Default's rows over Base's and
 * app1's rows over app-wide ones, with inactive rows and other apps' rows left out. Once this host
 * is an active Prod server, Prod's rows are expected to win over Default's.
 */
package com.aldetia.main.config;

import static org.junit.Assert.*;

import com.aldetia.db.jdbc.JdbcDao;
import com.aldetia.main.MainDb;
import com.aldetia.util.OSUtils;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

import org.junit.Test;

public class DBConfigLoaderTest {

    @Test
    public void serverEnvironmentAppRowsAndParentChain() throws Exception {
        JdbcDao j = MainDb.create();
        MainDb.row(j, "environment", "Base", null, "b");
        MainDb.row(j, "environment", "Default", "Base", "d");
        MainDb.row(j, "environment", "Prod", "Default", "p");
        // Each row is key, value, environment, app id and active flag; e.g. key b: Default's wide
        // is overridden by app1's app, and app2's other is ignored, giving b=app.
        Object[][] rows = {{"a", "base", "Base", null, 1}, {"z", "base", "Base", null, 1},
                {"a", "wide", "Default", null, 1}, {"b", "wide", "Default", null, 1}, {"b", "app", "Default", "app1", 1},
                {"b", "other", "Default", "app2", 1}, {"c", "off", "Default", null, 0}, {"a", "prod", "Prod", null, 1}};
        for (Object[] r : rows) {
            MainDb.row(j, "config", r);
        }
        DBConfigLoader loader = MainDb.dbConfigLoader(j);
        Map<String, String> dflt = ImmutableMap.of("a", "wide", "b", "app", "z", "base");
        assertEquals(dflt, loader.load());
        // An inactive server row for this host changes nothing.
        MainDb.row(j, "server", OSUtils.getHostName(), "Prod", 0);
        assertEquals(dflt, loader.load());
        j.update("update server set is_active = 1");
        // Now Prod's a=prod overrides Default's wide, while b and z keep their values.
        assertEquals(ImmutableMap.of("a", "prod", "b", "app", "z", "base"), loader.load());
    }
}
