/*
 * Checks ReloadableConfigContext over four loaders: a classpath file, two temp files and a config
 * table. The first loader that holds a key wins, keys ignore case, and typed getters, defaults,
 * prefix groups and expressions all work. reload rereads the sources and publishes
 * ConfigReloadEvent through the Spring context.
 */
package com.aldetia.config;

import static org.junit.Assert.*;

import com.aldetia.common.spring.SpringApplicationEventPublisher;
import com.aldetia.config.event.ConfigReloadEvent;
import com.aldetia.config.file.FileConfigLoader;
import com.aldetia.db.jdbc.JdbcDao;
import com.aldetia.main.MainDb;
import com.google.common.collect.ImmutableMap;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.support.GenericApplicationContext;

public class ReloadableConfigContextTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void firstLoaderWinsTypedGettersAndReloadEvent() throws Exception {
        // f1 and f2 both set n.long, so f1's 9 must win over f2's 10 because f1's loader comes
        // earlier.
        File f1 = tmp.newFile("f1.properties"), f2 = tmp.newFile("f2.properties");
        Files.write(f1.toPath(), "NAME=file\nn.long=9\n".getBytes());
        Files.write(f2.toPath(), "abs=1\nn.long=10\n".getBytes());
        JdbcDao j = MainDb.create();
        MainDb.row(j, "config", "db.key", "v1", "Default", null, 1);
        MainDb.row(j, "config", "n.int", "99", "Default", null, 1);
        ReloadableConfigContext cc = new ReloadableConfigContext();
        cc.setIgnoreCase(true);
        cc.setConfigLoaders(new ConfigLoader[] {new FileConfigLoader("classpath:com/aldetia/config/base.properties"),
                new FileConfigLoader("file:" + f1.getPath()), new FileConfigLoader(f2), MainDb.dbConfigLoader(j)});
        List<Object> events = new ArrayList<Object>();
        GenericApplicationContext ctx = new GenericApplicationContext();
        ctx.registerBean(SpringApplicationEventPublisher.class);
        // The already-built cc is registered so that the context manages it together with the
        // event publisher.
        ctx.registerBean(ReloadableConfigContext.class, () -> cc);
        ctx.addApplicationListener(events::add);
        ctx.refresh();
        try {
            // ignoreCase: "NAME" of the second loader must not override "Name" of the first
            assertEquals("cp", cc.getString("NAME"));
            // The table's 99 loses to 7 from the classpath file, the only earlier loader that has
            // n.int.
            assertEquals(7, cc.getInt("n.int"));
            // "N.Long" finds n.long only because ignoreCase is on.
            assertEquals(9L, cc.getLong("N.Long"));
            assertEquals("1", cc.getString("abs"));
            assertEquals("v1", cc.getString("db.key"));
            assertTrue(cc.getBoolean("n.bool"));
            assertEquals(2.5, cc.getDouble("n.dbl"), 0);
            assertEquals('x', cc.getChar("n.char"));
            assertEquals(5, cc.getInt("none", 5));
            assertEquals("d", cc.getString("none", "d"));
            assertEquals(7, cc.getShort("n.int", (short) 1));
            // getValues gathers the keys under the theme prefix and strips the prefix from the map
            // keys.
            assertEquals(ImmutableMap.of("color", "blue", "size", "big"), cc.getValues("theme"));
            cc.setVariable("x", "3");
            // In ${...}, opt['key'] reads a config entry and #x reads a variable set on the
            // context; the result is converted to the requested type.
            assertEquals(Integer.valueOf(7), cc.getValue("${opt['n.int']}", Integer.class));
            assertEquals("blue-3", cc.getValue("${opt['theme.color']}-${#x}", String.class));
            cc.setProperty("New.Key", "v");
            // A property set at runtime is also found regardless of case.
            assertEquals("v", cc.getString("new.key"));

            j.update("update config set value = 'v2' where key = 'db.key'");
            // Changing the table alone publishes no ConfigReloadEvent; only reload does.
            assertTrue(events.stream().noneMatch(e -> e instanceof ConfigReloadEvent));
            cc.reload();
            assertEquals("v2", cc.getString("db.key"));
            // reload drops properties set at runtime, so new.key is gone afterwards.
            assertNull(cc.getString("new.key"));
            assertTrue(events.stream().anyMatch(e -> e instanceof ConfigReloadEvent));
        } finally {
            ctx.close();
        }
    }
}
