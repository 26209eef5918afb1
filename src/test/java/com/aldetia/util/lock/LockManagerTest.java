/*
 * Checks LockManager's keyed waiting: threads block in await(key) until nofity on the same key
 * releases them, and an optional second argument to nofity changes which notifies count. Each test
 * parks its waiters through the waiter helper before notifying. The last test races many awaits
 * against repeated notifies on one key.
 */
package com.aldetia.util.lock;

import static org.junit.Assert.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class LockManagerTest {

	private final LockManager locks = new LockManager(true);

	/** Starts a thread awaiting key and returns once it is blocked. */
	private Thread waiter(final String key, final CountDownLatch done) throws InterruptedException {
		Thread t = new Thread(() -> {
			locks.await(key);
			done.countDown();
		});
		t.start();
		long deadline = System.currentTimeMillis() + 5000;
		// Polling the thread state, rather than sleeping a fixed time, makes sure the notify calls
		// that follow find this thread parked. The 5-second bound turns an await that does not
		// block into a failure.
		while (t.getState() != Thread.State.WAITING) {
			assertTrue("await did not block", System.currentTimeMillis() < deadline);
			Thread.sleep(2);
		}
		return t;
	}

	@Test
	public void awaitAndNotifyByKeyWithFingers() throws Exception {
		CountDownLatch done = new CountDownLatch(2);
		waiter("k", done);
		waiter("k", done);
		assertFalse(locks.await("other", 20));
		// Two notifies with the same second argument release only one of the two waiters, as the
		// count of 1 below shows, and both report false. The notify with a different argument, y,
		// releases the other waiter and reports true.
		assertFalse(locks.nofity("k", "x"));
		assertFalse(locks.nofity("k", "x"));
		assertFalse(done.await(100, TimeUnit.MILLISECONDS));
		assertEquals(1, done.getCount());
		assertTrue(locks.nofity("k", "y"));
		assertTrue(done.await(5, TimeUnit.SECONDS));
		assertFalse(locks.nofity("k"));
	}

	@Test
	public void timedOutAwaitIsNoLongerCounted() throws Exception {
		// A timed await on an empty key returns false after its timeout, and the plain notify
		// below then finds only the one waiter started afterwards.
		assertFalse(locks.await("t", 20));
		CountDownLatch done = new CountDownLatch(1);
		waiter("t", done);
		assertTrue(locks.nofity("t"));
		assertTrue(done.await(5, TimeUnit.SECONDS));
		assertFalse(locks.nofity("t"));
	}

	@Test
	public void concurrentAwaitsAllWake() throws Exception {
		CountDownLatch done = new CountDownLatch(4);
		for (int i = 0; i < 4; i++) {
			Thread t = new Thread(() -> {
				for (int j = 0; j < 20000; j++) {
					locks.await("c");
				}
				done.countDown();
			});
			// As daemon threads, they cannot keep the JVM alive if a waiter is stranded and the
			// test fails.
			t.setDaemon(true);
			t.start();
		}
		// A waiter on an entry removed under it misses every later notify.
		long deadline = System.currentTimeMillis() + 10000;
		while (done.getCount() > 0) {
			assertTrue("a waiter hangs", System.currentTimeMillis() < deadline);
			locks.nofity("c");
		}
	}
}
