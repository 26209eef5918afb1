/*
 * Checks SimpleSQLXmlInitExecutor against an in-memory HSQLDB table. The executor runs the sql
 * elements of each *-init.xml file under the root directory, subfolders included, then marks the
 * file executed="true" so a later exec skips it. Files marked skip or executed, and files whose
 * name lacks the -init suffix, are not run. The last part points the root at a classpath folder.
 */
package com.aldetia.init;

import static org.junit.Assert.*;

import com.aldetia.db.sql.SQLExecutor;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import org.hsqldb.jdbc.JDBCDriver;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.SimpleDriverDataSource;

public class SimpleSQLXmlInitExecutorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void runsEachInitFileOnceAndMarksIt() throws Exception {
        SimpleDriverDataSource ds = new SimpleDriverDataSource(new JDBCDriver(), "jdbc:hsqldb:mem:initxml", "SA", "");
        JdbcTemplate jt = new JdbcTemplate(ds);
        jt.execute("create table t (v varchar(20))");
        // The second statement spans lines and carries a -- comment, and the first keeps a double
        // space inside its literal.
        File a = xml("a-init.xml", "", "<sql>insert into t values ('a  b')</sql><sql>\n insert into t -- note\n values ('c')\n</sql>");
        xml("sub/b-init.xml", "", "<sql>insert into t values ('b')</sql>");
        xml("s-init.xml", " skip=\"true\"", "<sql>insert into t values ('skip')</sql>");
        xml("e-init.xml", " executed=\"true\"", "<sql>insert into t values ('done')</sql>");
        xml("x.xml", "", "<sql>insert into t values ('x')</sql>");
        SQLExecutor exec = new SQLExecutor();
        exec.setDataSource(ds);
        SimpleSQLXmlInitExecutor init = new SimpleSQLXmlInitExecutor();
        init.setSqlExec(exec);
        init.setRootDir(tmp.getRoot().getPath());
        init.exec();
        // A second exec adds nothing, because a and b were marked after the first.
        init.exec();
        assertEquals(Arrays.asList("a  b", "b", "c"), jt.queryForList("select v from t order by v", String.class));
        String marked = new String(Files.readAllBytes(a.toPath()), StandardCharsets.UTF_8);
        assertTrue(marked.contains("executed=\"true\""));
        // run again as the class javadoc says: the statements are kept as written
        Files.write(a.toPath(), marked.replace("executed=\"true\"", "executed=\"false\"").getBytes(StandardCharsets.UTF_8));
        init.exec();
        // Only a was reset, so a  b and c appear twice while b appears once.
        assertEquals(Arrays.asList("a  b", "a  b", "b", "c", "c"), jt.queryForList("select v from t order by v", String.class));
        // a classpath folder with a space in its name
        File cp = new File(new File(getClass().getResource("/").toURI()), "init dir");
        cp.mkdirs();
        // REPLACE_EXISTING covers a copy left in the classpath folder by an earlier run, which
        // would already be marked executed.
        Files.move(xml("c-init.xml", "", "<sql>insert into t values ('cp')</sql>").toPath(), new File(cp, "c-init.xml").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        init.setRootDir("classpath:init dir");
        init.exec();
        assertEquals(1, jt.queryForList("select v from t where v = 'cp'").size());
    }

    /**
     * Writes a UTF-8 init document with attrs inside the init tag and sqls inside one sqls
     * element; parent folders are created for paths such as sub/b-init.xml.
     */
    private File xml(String name, String attrs, String sqls) throws Exception {
        File f = new File(tmp.getRoot(), name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<init" + attrs
                + "><sqls description=\"d\">" + sqls + "</sqls></init>").getBytes(StandardCharsets.UTF_8));
        return f;
    }
}
