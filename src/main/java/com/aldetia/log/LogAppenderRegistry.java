/*
 * Holds one process-wide map from log class to appender: AbstractLogAppender registers into it,
 * and LogManager's worker reads it for each queued log.
 */
package com.aldetia.log;

import com.aldetia.log.appender.LogAppender;
import com.aldetia.log.model.ILog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class LogAppenderRegistry {

	private static Map<Class<? extends ILog>, LogAppender<? extends ILog>> registry = new ConcurrentHashMap<Class<? extends ILog>, LogAppender<? extends ILog>>();
	
	private LogAppenderRegistry(){
		
	}
	
	public static void register(Class<? extends ILog> rscClass, LogAppender<? extends ILog> logAppender){
		registry.put(rscClass, logAppender);
	}
	
	public static LogAppender<? extends ILog> getLogAppender(Class<? extends ILog> rscClass){
		// Lookup is by exact class, so a subclass of a registered log class gets null.
		return registry.get(rscClass);
	}
}
