/*
 * Writes logs asynchronously: callers queue them through the static append, and one worker thread,
 * started when Spring calls afterPropertiesSet, takes each log and hands it to the appender
 * registered for its class. destroy stops the worker and leaves queued logs unwritten.
 */
package com.aldetia.log;

import com.aldetia.log.appender.LogAppender;
import com.aldetia.log.model.ILog;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

public class LogManager implements InitializingBean,DisposableBean {

	/**
	 * Static, so every LogManager instance and every caller share one unbounded queue.
	 */
	private static BlockingQueue<ILog> queue = new LinkedBlockingQueue<ILog>();
	
	private volatile boolean cancelTask;
	
	private Thread t;
	
	public static void append(ILog log){
		try{
			queue.put(log);
		}catch(InterruptedException e){
			// put gives up at once on a set interrupt flag; add never waits here.
			queue.add(log);
			Thread.currentThread().interrupt();
		}
	}
	
	public final void afterPropertiesSet() throws Exception {
		start();
	}
	
	@Override
	public void destroy() throws Exception {
		cancelTask();
	}

	private void start(){
		t = new Thread(new Runnable(){

			@Override
			public void run() {
				// A throwable, a missing appender included, drops only the current log.
				while(!cancelTask){
					try {
						ILog log = queue.take();
						@SuppressWarnings("unchecked")
						LogAppender<ILog> appender = (LogAppender<ILog>) LogAppenderRegistry.getLogAppender(log.getClass());
						appender.append(log);
					} catch (Throwable e) {
						
					}
				}
			}
			
		},"LogAppend-WorkerThread");
		t.start();
	}
	
	/**
	 * Requires start to have run, as t is set there; the interrupt wakes a worker blocked in take
	 * so it rechecks the flag and exits.
	 */
	public final void cancelTask(){
		cancelTask = true;
		t.interrupt();
	}
}
