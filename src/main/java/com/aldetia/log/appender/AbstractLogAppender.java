/*
 * Appenders extending this register themselves on construction, keyed by the log class
 * ReflectUtils reads from their first type argument.
 */
package com.aldetia.log.appender;

import com.aldetia.log.LogAppenderRegistry;
import com.aldetia.log.model.ILog;
import com.aldetia.util.ReflectUtils;

public abstract class AbstractLogAppender<L extends ILog> implements LogAppender<L> {

	protected AbstractLogAppender(){
		Class<? extends ILog> c = ReflectUtils.getSuperClassGenericType(this.getClass(), 0);
		LogAppenderRegistry.register(c, this);
	}
}
