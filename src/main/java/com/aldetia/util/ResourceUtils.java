/*
 * Resolves resource paths to file-system paths. "classpath:" paths are looked up through the class
 * loader and URI-decoded, "file:" paths lose their prefix, and other paths are returned as given.
 */
package com.aldetia.util;

import com.aldetia.util.io.FileUtils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.springframework.util.StringUtils;

/**
 * 资源文件工具类
 *
 */

public class ResourceUtils {
	
	private static final String CLASSPATH_PREFIX = "classpath:";
	private static final String FILE_PREFIX = "file:";

	/**
	 * 获得资源文件的完整路径
	 * @param path 待转换路径
	 * @return 转换后的路径
	 */
	public static String getResourcePath(String path) {
		String resourcePath = path;
		
		if (path.startsWith(CLASSPATH_PREFIX)) {
			resourcePath = getClasspath(path.substring(CLASSPATH_PREFIX.length()));
		} else if (path.startsWith(FILE_PREFIX)){
			resourcePath = getFile(path.substring(FILE_PREFIX.length()));
		} else if (path.matches("([a-zA-Z]:[\\\\\\/]|[\\/]).+")) {
			resourcePath = getFile(path);
		}
		
		return resourcePath;
	}

	public static InputStream getInputStream(String path) throws Exception {
		return new FileInputStream(getResourcePath(path));
	}

	public static String getClasspath(String path) {
		URL url = ResourceUtils.class.getClassLoader().getResource(path);
		if (url == null) {
			// A missing resource falls back to the classpath root plus path, so the result can
			// name a file that does not exist.
			url = ResourceUtils.class.getClassLoader().getResource("");
			return FileUtils.appendSeparatorSuffix(StringUtils.uriDecode(url.getPath(), StandardCharsets.UTF_8)) + path;
		}

		// The URL escapes spaces and non-ASCII characters, e.g. "%20"; the file path has them plain.
		return StringUtils.uriDecode(url.getPath(), StandardCharsets.UTF_8);
	}
	
	public static String getFile(String path) {
		return path;
	}
	
}
