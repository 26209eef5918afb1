/*
 * Static JSON facade that picks one serialization backend when the class loads, forwards every
 * conversion call to it, and builds success and error envelope strings around its output. The
 * static block probes for Fastjson, then Jackson 2, then Jackson 1 by loading a marker class from
 * each, so the first library found wins and class initialization fails if none is present. The
 * shared codec can be replaced at any time through setJsonCodec, which affects every later call in
 * the JVM. The envelope builders serialize the data and the message separately and concatenate
 * them into a fixed JSON skeleton.
 */
package com.aldetia.util.json;

import java.io.InputStream;
import java.io.Writer;

public class JsonUtils {

	private final static String CHARSET = "UTF-8";
	
	private static JsonCodec codec = null;

	static {
		try {
			// Loading the marker class only checks that the library is on the classpath; the codec
			// is constructed only after that check succeeds.
			Class.forName("com.alibaba.fastjson.JSONException");
			codec = new FastJsonCodec();
		} catch (ClassNotFoundException e1) {
			try {
				Class.forName("com.fasterxml.jackson.core.Versioned");
				codec = new Jackson2Codec();
			} catch (ClassNotFoundException e2) {
				try {
					Class.forName("org.codehaus.jackson.Versioned");
					codec = new JacksonCodec();
				} catch (ClassNotFoundException e3) {
					throw new RuntimeException("No json provider had found. Only supports Fastjson, Jackson1, Jackson2.");
				}
			}
		}
	}
	
	public static void setJsonCodec(String codecName){
		// Matching ignores case, so "Jackson2" selects the Jackson 2 codec; a null name throws
		// NullPointerException from toLowerCase before any comparison.
		if("fastjson".equals(codecName.toLowerCase())){
			codec = new FastJsonCodec();
		}else if("jackson2".equals(codecName.toLowerCase())){
			codec = new Jackson2Codec();
		}else if("jackson".equals(codecName.toLowerCase())){
			codec = new JacksonCodec();
		}else{
			throw new RuntimeException("No json provider had found. Only supports Fastjson, Jackson1, Jackson2.");
		}
	}
	
	public static void setJsonCodec(JsonCodec jsonCodec){
		codec = jsonCodec;
	}
	
	public static String toJson(Object obj, String... excludeProperties) {
		return codec.toJson(obj, excludeProperties);
	}

	public static String toJson(Object obj, String[] includeProperties, String... excludeProperties) {
		return  codec.toJson(obj, includeProperties, excludeProperties);
	}
	
	public static void writeJson(Writer writer, Object obj, String... excludeProperties) {
		codec.writeJson(writer, obj, excludeProperties);
	}

	public static void writeJson(Writer writer, Object obj, String[] includeProperties, String... excludeProperties){
		codec.writeJson(writer, obj, includeProperties, excludeProperties);
	}
	
	public static <T> T toBean(Class<T> clazz, String json) {
		return codec.toBean(clazz, json);
	}



	/**
	 * 解析JSON串
	 * @param clazz 返回对象的类类型
	 * @param json json字符串
	 * @param dateFormat 指定解析的日期格式
     * @param <T> 返回对象的类型
     * @return JSON串表示的对象
     */
	public static <T> T toBean(Class<T> clazz, String json, String dateFormat) {
		return  codec.toBean(clazz, json, dateFormat);
	}

	public static <T> T toBean(Class<T> clazz, InputStream is) {
		return codec.toBean(clazz, is);
	}

	

	/**
	 * With isObject true the string is taken as ready-made JSON and inserted verbatim, otherwise
	 * it is serialized as a JSON string value; for example ("[1]", true) gives
	 * {"success":true,"data":[1]} while ("[1]", false) puts the quoted text "[1]" under data.
	 */
	public static String getSuccess(String obj, boolean isObject) {
		if (obj == null)
			return "{\"success\":true}";

		if (isObject) {
			return "{\"success\":true,\"data\":" + obj + "}";
		} else {
			return "{\"success\":true,\"data\":" + codec.toJson(obj) + "}";
		}
	}

	public static String getSuccess(Object obj) {
		return getSuccess(obj, null);
	}

	public static String getSuccess(String msg) {
		return getSuccess(null, msg);
	}

	public static String getSuccess(Object obj, String msg) {
		if (obj == null) {
			// String.valueOf turns a null msg into the text null, so the msg field becomes the
			// JSON string "null" rather than JSON null.
			return "{\"success\":true,\"msg\":" + codec.toJson(String.valueOf(msg)) + "}";
		}

		// Any backend failure is rethrown with the offending object's toString text in the message
		// and the original exception as cause.
		try {
			return "{\"success\":true,\"data\":" + codec.toJson(obj) + ",\"msg\":" + codec.toJson(String.valueOf(msg)) + "}";
		} catch (Exception e) {
			throw new RuntimeException("序列化对象【" + obj + "】时出错", e);
		}
	}

	public static String getError(Object obj) {
		return getError(obj, null);
	}

	public static String getError(String msg) {
		return getError(null, msg);
	}

	public static String getError(Object obj, String msg) {
		if (obj == null) {
			return "{\"success\":false,\"msg\":" + codec.toJson(String.valueOf(msg)) + "}";
		}

		try {
			// An exception passed as data is reduced to its message only if it is an
			// IllegalArgumentException; any other exception becomes null and is serialized that
			// way.
			obj = parseIfException(obj);

			return "{\"success\":false,\"data\":" + codec.toJson(obj) + ",\"msg\":" + codec.toJson(String.valueOf(msg)) + "}";
		} catch (Exception e) {
			throw new RuntimeException("序列化对象【" + obj + "】时出错", e);
		}
	}

	/**
	 * The JSON is placed unescaped inside a minimal HTML body whose meta tag declares UTF-8.
	 */
	public static String toIFrameJson(String json) {
		return "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" /></head><body>"
				+ json + "</body></html>";
	}

	public static Object parseIfException(Object obj) {
		if (obj instanceof Exception) {
			Exception e = (Exception) obj;

			return getErrorMessage(e, null);
		}

		return obj;
	}

	/**
	 * Only an IllegalArgumentException exposes its own message; every other exception, including
	 * null, yields defaultMessage.
	 */
	public static String getErrorMessage(Exception e, String defaultMessage) {
		String msg = defaultMessage;

		if (e instanceof IllegalArgumentException)
			msg = e.getMessage();

		return msg;
	}
	
	

}
