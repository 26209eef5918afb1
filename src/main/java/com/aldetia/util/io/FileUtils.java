/*
 * Small file and stream helpers: copying a stream through Guava, adding a trailing separator,
 * creating folders or deleting files through java.io.File, and taking the name part of a path
 * through Spring.
 */
package com.aldetia.util.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;

import org.springframework.util.StringUtils;

import com.google.common.io.ByteStreams;

/**
 * 文件工具类
 */
public abstract class FileUtils {

	/**
	 * Copies is to os and returns the number of bytes copied. Neither stream is closed; an I/O
	 * failure is rethrown as UncheckedIOException.
	 */
	public static long pipeStream(InputStream is, OutputStream os) {
		try {
			return ByteStreams.copy(is, os);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * "a/b" gives "a/b/"; a path already ending with / or \ is returned as it is.
	 */
	public static String appendSeparatorSuffix(String path) {
		return path.endsWith("/") || path.endsWith("\\") ? path : path + "/";
	}

	/**
	 * Creates the folder and any missing parents.
	 */
	public static void mkdir(File dir) {
		// mkdirs returns false when the folder already exists or cannot be made, and that result
		// is not passed on.
		dir.mkdirs();
	}

	public static void delete(File file) {
		// delete's boolean result is not passed on either, so a missing file raises no error.
		file.delete();
	}

	/**
	 * "/a/b/c.txt" gives "c.txt".
	 */
	public static String getFilename(String path) {
		return StringUtils.getFilename(path);
	}
}
