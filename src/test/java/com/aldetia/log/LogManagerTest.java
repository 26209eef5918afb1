/*
 * Checks that logs given to the static LogManager.append reach the appender typed for their class,
 * on a worker thread named LogAppend-WorkerThread, whichever thread calls append. It also checks
 * that a throwing appender does not stop later logs and that a second manager, started after the
 * first is destroyed, still delivers. Both appenders write into the shared queue GOT. The test
 * polls that queue with timeouts because delivery is asynchronous.
 */
package com.aldetia.log;

import static org.junit.Assert.*;

import com.aldetia.log.appender.AbstractLogAppender;
import com.aldetia.log.model.ILog;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class LogManagerTest {
    /**
     * Written by the worker thread and read by the test thread; a blocking queue lets the test
     * wait for each entry with a timeout.
     */
    static final BlockingQueue<String> GOT = new LinkedBlockingQueue<String>();

    public static class L1 implements ILog {
    }

    /**
     * L2 extends L1, yet the test expects an L2 to reach only A2; an entry from A1 for it would
     * break the order the two polls expect.
     */
    public static class L2 extends L1 {
    }

    public static class NoAppender implements ILog {
    }

    static class A1 extends AbstractLogAppender<L1> {
        /**
         * Records the thread that ran append so the test can join it after destroy; volatile
         * because the worker writes it and the test thread reads it.
         */
        static volatile Thread worker;

        public void append(L1 log) {
            worker = Thread.currentThread();
            GOT.add("A1 " + log.getClass().getSimpleName() + " " + Thread.currentThread().getName());
        }
    }

    static class A2 extends AbstractLogAppender<L2> {
        public void append(L2 log) {
            GOT.add("A2 " + log.getClass().getSimpleName());
            // Throws after recording, so the test can check that the worker still delivers the
            // next log after a failing appender.
            throw new IllegalStateException("database down");
        }
    }

    @Test
    public void logsReachTheirAppenderOnTheWorkerDespiteFailures() throws Exception {
        new A1();
        new A2();
        LogManager m = new LogManager();
        m.afterPropertiesSet();
        // No appender handles this log; the later logs must still arrive.
        LogManager.append(new NoAppender());
        LogManager.append(new L2());
        // Appending from another thread checks that handling still happens on the worker, whose
        // name appears in A1's entry.
        Thread other = new Thread(() -> LogManager.append(new L1()));
        other.start();
        other.join();
        assertEquals("A2 L2", GOT.poll(5, TimeUnit.SECONDS));
        assertEquals("A1 L1 LogAppend-WorkerThread", GOT.poll(5, TimeUnit.SECONDS));
        m.destroy();
        // Waits up to five seconds for the first worker to end before the second manager starts.
        A1.worker.join(5000);

        // a second manager in the same JVM, e.g. of a second Spring context
        LogManager m2 = new LogManager();
        m2.afterPropertiesSet();
        LogManager.append(new L1());
        assertEquals("A1 L1 LogAppend-WorkerThread", GOT.poll(5, TimeUnit.SECONDS));
        m2.destroy();
    }
}
