/*
 * Reads facts about the local host and operating system.
 */
package com.aldetia.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * 操作系统工具类
 */
public abstract class OSUtils {

	public static String getHostName() throws UnknownHostException {
		return InetAddress.getLocalHost().getHostName();
	}

	public static boolean isWindows() {
		// Matches names such as "Windows 10" or "Windows Server" by their prefix.
		return System.getProperty("os.name").toLowerCase().startsWith("windows");
	}
}
