/*
 * Closes a Closeable for cleanup paths, ignoring null and swallowing any Exception it throws.
 */
package com.aldetia.util.io;

import java.io.Closeable;

/**
 * 安静地关闭资源
 */
public abstract class Closer {

	/**
	 * Null is ignored and a failure to close is swallowed.
	 */
	public static void close(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (Exception ig) {
		}
	}
}
