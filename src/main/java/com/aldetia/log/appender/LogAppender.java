/*
 * Contract for writing one log; LogManager's worker thread calls append.
 */
package com.aldetia.log.appender;

import com.aldetia.log.model.ILog;

public interface  LogAppender<L extends ILog> {

	void append(L log);
}
