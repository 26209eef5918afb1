/*
 * Checks that a reload operation invoked through the platform MBean server refreshes each
 * Reloadable on its own. Config and i18n rows are seeded, both services load them, and both rows
 * then change in the database. After only the config bean is reloaded, config shows v2 while i18n
 * still shows t1; reloading the i18n bean brings t2.
 */
package com.aldetia.common.jmx;

import static org.junit.Assert.*;

import com.aldetia.common.Reloadable;
import com.aldetia.common.spring.SpringApplicationEventPublisher;
import com.aldetia.config.ConfigLoader;
import com.aldetia.config.ReloadableConfigContext;
import com.aldetia.db.jdbc.JdbcDao;
import com.aldetia.main.MainDb;
import com.aldetia.main.i18n.service.I18nServiceImpl;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.Test;

public class ReloadTest {

    @Test
    public void reloadOperationThroughPlatformMBeanServer() throws Exception {
        JdbcDao j = MainDb.create();
        MainDb.row(j, "config", "k", "v1", "Default", null, 1);
        MainDb.row(j, "i18n", "en", "k", "t1", null);
        ReloadableConfigContext cc = new ReloadableConfigContext();
        cc.setConfigLoaders(new ConfigLoader[] {MainDb.dbConfigLoader(j)});
        cc.afterPropertiesSet();
        I18nServiceImpl i18n = MainDb.i18nService(j);
        // The publisher is given a listener that ignores every event, before any reload is
        // invoked.
        new SpringApplicationEventPublisher().setApplicationEventPublisher(e -> { });
        MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
        // Distinct names let both beans sit in the JVM-wide server at once; registering a name
        // that already exists fails.
        ObjectName n1 = new ObjectName("test:type=Reload,name=config"), n2 = new ObjectName("test:type=Reload,name=i18n");
        mbs.registerMBean(reload(cc), n1);
        mbs.registerMBean(reload(i18n), n2);
        try {
            j.update("update config set value = 'v2'");
            j.update("update i18n set value = 't2'");
            mbs.invoke(n1, "reload", null, null);
            assertEquals("v2", cc.getString("k"));
            // Reloading config must leave the i18n cache alone, so the old text remains.
            assertEquals("t1", i18n.getText("k", "en"));
            mbs.invoke(n2, "reload", null, null);
            assertEquals("t2", i18n.getText("k", "en"));
        } finally {
            // Unregistering in finally clears the names from the shared platform server even when
            // an assertion fails.
            mbs.unregisterMBean(n1);
            mbs.unregisterMBean(n2);
        }
    }

    /**
     * Wraps a Reloadable in a Reload bean so that JMX can call its reload operation by name.
     */
    private static Reload reload(Reloadable r) {
        Reload mbean = new Reload();
        mbean.setReloadable(r);
        return mbean;
    }
}
