/*
 * Checks end to end that calling a @LogAction method on a Spring proxy writes one action_log row.
 * The auto-proxy creator applies the annotation advisor with an ActionLogAnnotationInvoker, and
 * the LogManager bean hands the log to WebAppender, which stores it through the DAO. Storage is
 * asynchronous, so the test polls the row count for up to five seconds before checking the fields.
 */
package com.aldetia.main.log.aop;

import static org.junit.Assert.*;

import com.aldetia.db.jdbc.JdbcDao;
import com.aldetia.db.jdbc.query.Query;
import com.aldetia.log.LogManager;
import com.aldetia.main.MainDb;
import com.aldetia.main.log.annotation.LogAction;
import com.aldetia.main.log.appender.ActionLogAppender;
import com.aldetia.main.log.dao.ActionLogDaoImpl;
import com.aldetia.main.log.model.ActionLog;
import com.dortabex.interceptor.annotation.advisor.AnnotationAdvisor;

import java.util.List;

import org.junit.Test;
import org.springframework.aop.framework.autoproxy.DefaultAdvisorAutoProxyCreator;
import org.springframework.context.support.GenericApplicationContext;

public class ActionLogAnnotationInvokerTest {

    public static class Docs {
        /**
         * desc is an expression over the method's arguments; with name a.txt it is expected to
         * yield "saved a.txt".
         */
        @LogAction(value = "save", desc = "'saved ' + #name")
        public String save(String name) {
            return name;
        }
    }

    /**
     * Returns a fixed operator and IP, which the test then expects in the stored row.
     */
    public static class WebAppender extends ActionLogAppender {
        protected String getOperator() {
            return "bob";
        }

        protected String getIp() {
            return "10.0.0.7";
        }
    }

    @Test
    public void annotatedCallWritesActionLogRow() throws Exception {
        JdbcDao j = MainDb.create();
        ActionLogDaoImpl dao = MainDb.dao(ActionLogDaoImpl.class, j);
        GenericApplicationContext ctx = new GenericApplicationContext();
        ctx.registerBean(DefaultAdvisorAutoProxyCreator.class);
        ctx.registerBean(AnnotationAdvisor.class, bd -> bd.getPropertyValues().add("invoker", new ActionLogAnnotationInvoker()));
        ctx.registerBean(LogManager.class);
        ctx.registerBean(WebAppender.class, bd -> bd.getPropertyValues().add("dao", dao));
        ctx.registerBean(Docs.class);
        // refresh creates the proxies and the beans; close in finally shuts the context down even
        // when an assertion fails.
        ctx.refresh();
        try {
            // Docs is taken from the context so the call goes through the proxy; the method's own
            // return value must pass through unchanged.
            assertEquals("a.txt", ctx.getBean(Docs.class).save("a.txt"));
            // Waits at most five seconds, in 20 ms steps, for the row to appear.
            long end = System.currentTimeMillis() + 5000;
            while (dao.count(Query.EMPTY) == 0 && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            List<ActionLog> logs = dao.list(Query.EMPTY);
            assertEquals(1, logs.size());
            ActionLog log = logs.get(0);
            assertEquals("save", log.getActionName());
            assertEquals("saved a.txt", log.getDetail());
            assertEquals("bob", log.getOperator());
            assertEquals("10.0.0.7", log.getIp());
            assertEquals("app1", log.getAppid());
            // The action time is only expected to be recent, within ten seconds.
            assertTrue(System.currentTimeMillis() - log.getActionTime().getTime() < 10000);
        } finally {
            ctx.close();
        }
    }
}
