/*
 * Keyed coordination registry with two independent mechanisms: reference-counted lock objects per
 * string key, and per-key wait and notify built on fair semaphores. getLock and removeLock share
 * one LockObject per key and drop it once no registered thread remains; await registers a waiter
 * and blocks, while nofity releases one permit and discards the entry when its waiter count
 * reaches zero. Every map change happens while holding the manager's monitor, which the daemon
 * thread started by the constructor also takes while it expires wait entries idle for over ten
 * minutes, waking their waiters with an exception.
 */
package com.aldetia.util.lock;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class LockManager {

	private static final long CLEAR_LOCK_TIMEOUT = 600000; // 10分钟超期则清理锁对象

	private final Map<String,LockObject> lockMap = new ConcurrentHashMap<>();
	
	private final Map<String,WaitObject> waitMap = new ConcurrentHashMap<>();
	
	/**
	 * Read only when a WaitObject is created: true starts it with zero permits so the first await
	 * blocks, false gives one permit so the first await passes straight through; changing it later
	 * affects only keys created afterwards.
	 */
	private boolean awaitOnFirst;
	
	public LockManager(boolean awaitOnFirst){
		this();
		this.awaitOnFirst = awaitOnFirst;
	}
	 
	public LockManager(){
		this.monitor();
	}
	
	public boolean isAwaitOnFirst() {
		return awaitOnFirst;
	}

	public void setAwaitOnFirst(boolean awaitOnFirst) {
		this.awaitOnFirst = awaitOnFirst;
	}	
	
	private void monitor(){
		Thread t = new Thread(new Runnable(){
			public void run(){
				while(true){
					Set<String> keys = waitMap.keySet();
					long now = System.currentTimeMillis();
					for(String key:keys){
						synchronized(LockManager.this){ // 与await、nofity同锁，清理期间不会有等待计入该对象
							WaitObject wo = waitMap.get(key);
							if(wo != null){
								long lastLockTime = wo.getLastLockTime();
								// A lastLockTime of 0 means no waiter has reached lock yet, so
								// such entries are never expired; releasing once per counted
								// waiter wakes each blocked thread, which then throws because
								// isLockExpired is already set.
								if(lastLockTime >0 && now - lastLockTime>CLEAR_LOCK_TIMEOUT){//清理超过10分钟的待锁对象
									System.out.println("&&&***（清除过期锁对象：" + key + ", 锁计数：" + wo.getCount() +"）***&&&");
									wo.isLockExpired = true;
									while(wo.getCount()>0){
										wo.unlock();
									}								
									waitMap.remove(key, wo);
								}
							}
						}
					}
					try {
						// The scan repeats roughly every ten minutes, so an idle entry can survive
						// up to about twenty minutes before removal.
						Thread.sleep(CLEAR_LOCK_TIMEOUT-30);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		},"锁管理监控线程");
		
		t.setDaemon(true);
		t.start();
	}
	
	/**
	 * 获取某字符串的对象锁，附次数依赖
	 * 
	 * @param key
	 * @return
	 */ 
	public synchronized Object getLock(String key) {
		// The same thread calling twice adds only one count because LockObject tracks thread ids;
		// two distinct threads give count 2, and the object stays mapped until both have called
		// removeLock.
		LockObject lock = lockMap.get(key);
		
		if (lock == null) {
			lock = new LockObject();
			lockMap.put(key, lock);
		}

		lock.increase();

		return lock;
	}
	
	/**
	 * 判断某字符串的锁是否存在
	 * 
	 * @param key
	 * @return
	 */ 
	public synchronized boolean hasLock(String key) {
		return lockMap.containsKey(key);
	}
	
	/**
	 * 移除一个锁，附次数依赖
	 * 
	 * @param key
	 * @return
	 */
	public synchronized Object removeLock(String key) {
		LockObject lock = lockMap.get(key);
		
		if (lock != null) {
			// decrease does nothing when the calling thread never registered, so such a call
			// cannot lower other threads' counts; the object is still returned.
			lock.decrease();

			if (lock.getCount() < 1) {
				lockMap.remove(key);
			}
			
			return lock;
		}
		
		return null;
	}
	
	
	/* start Thread wait and notify 相关 */
	/**
	 * 某线程等待，直至被唤醒
	 * @param key
	 */
	public void await(String key){
		await(key, 0);
	}
	
	/**
	 * 某线程等待，XX毫秒后，将自动唤醒
	 * @param key
	 * @param timeout
	 */
	public boolean await(String key, long timeout){
		WaitObject lock = null;
		
		// Creating the entry under the manager monitor makes concurrent awaits on one key share a
		// single WaitObject.
		synchronized(this){
			if(!waitMap.containsKey(key)){
				waitMap.put(key, new WaitObject());
			}
			
			lock = waitMap.get(key);
			
			if (lock == null) {
				lock = new WaitObject();
				waitMap.put(key, lock);
			}
			lock.count.incrementAndGet(); // 在锁内计数，nofity不会在此后、等待前移除该对象
		}
		
		// A positive timeout returns false on timeout or interrupt; zero or a negative value
		// blocks uninterruptibly until released and returns true unless the entry has expired.
		if(timeout>0){
			return lock.lock(timeout);
		}else{
			lock.lock();
			return true;
		}
	}
	
	/**
	 * 唤醒某个特定等待锁的线程
	 * @param key
	 * @return
	 */
	public synchronized boolean nofity(String key){
		// Unknown keys return false with no effect; for example, with awaitOnFirst true and one
		// blocked waiter, nofity releases it, the count drops from 1 to 0, the entry is removed
		// and true is returned.
		if(waitMap.containsKey(key)){
			WaitObject lock = waitMap.get(key);
			lock.unlock();
			if (lock.getCount() < 1) {
				waitMap.remove(key);
				return true;
			}
		}
		
		return false;
	}

	/**
	 * 唤醒某个特定等待锁的线程（记录finger标记，记录多少次唤醒，就应该唤醒多少次等待，有效避免重复唤醒）
	 *
	 * @param key
	 * @param finger 用作标记的Codename
	 * @return
	 */
	public synchronized boolean nofity(String key, String finger){
		// A finger already seen for this entry is ignored, so repeating it releases at most once;
		// a null finger always releases, and recorded fingers vanish with the entry.
		if(waitMap.containsKey(key)){
			WaitObject lock = waitMap.get(key);
			lock.unlock(finger);
			if (lock.getCount() < 1) {
				waitMap.remove(key);
				return true;
			}
		}

		return false;
	}
	/* end Thread wait and notify 相关 */
	
	
	private static class LockObject{
		/**
		 * The plain HashSet and int are touched only from the manager's synchronized methods,
		 * which guard them.
		 */
		private Set<Long> threads = new HashSet<Long>();
		
		int count;
		
		public void increase(){ 
			Long tid = new Long(Thread.currentThread().getId()); 
			if(!threads.contains(tid)){
				count++;
				threads.add(tid);
			}
		} 
		
		public void decrease(){
			Long tid = new Long(Thread.currentThread().getId()); 
			if(threads.remove(tid)){
				count--;
			}
		}
		
		public int getCount(){
			return count;
		}
	}
	
	private class WaitObject{
		private final AtomicInteger count = new AtomicInteger();
		
		/**
		 * A fair semaphore hands permits to waiting threads in arrival order.
		 */
		private Semaphore lock = new Semaphore(LockManager.this.awaitOnFirst?0:1, true);
		
		private Set<String> fingerSet = Collections.synchronizedSet(new HashSet<String>());
		
		private volatile long lastLockTime;
		
		private volatile boolean isLockExpired;
		
		void lock(){
			this.lastLockTime = System.currentTimeMillis();
			lock.acquireUninterruptibly();
			
			if(isLockExpired){
				throw new RuntimeException("Lock is overdue !");
			}
		}
		
		boolean lock(long timeout){
			this.lastLockTime = System.currentTimeMillis();
			boolean result = false;
			try {
				result = lock.tryAcquire(timeout, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt(); // 被中断不算唤醒，保留中断状态
			}
			if(!result) count.decrementAndGet(); // 超时或被中断未等到唤醒的，不再计入等待数
			
			if(isLockExpired){
				throw new RuntimeException("Lock is overdue !");
			}
			return result; 
		}
		
		/**
		 * Each release is paired with a decrement, so count tracks waiters not yet released.
		 */
		void unlock(){
			lock.release();
			count.decrementAndGet();
		}
		
		void unlock(String finger) {
			if (finger != null) {
				if (this.fingerSet.contains(finger)) {
					return;
				} else {
					this.fingerSet.add(finger);
				}
			}

			this.unlock();
		}
		
		int getCount(){
			return count.get();
		}
		
		long getLastLockTime(){
			return lastLockTime;
		}
		
	}


}
