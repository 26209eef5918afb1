/*
 * Serializes objects to JSON and parses JSON back into typed objects with fastjson, using
 * optionally configured serializer and parser features. The include/exclude overloads all lead to
 * one toJson, which attaches a path-matching pre-filter to a JSONSerializer; writeJson only writes
 * that string out. String and stream parsing both end in doToBean, which applies the parser
 * features and a date pattern, by default the instance-wide one that setDefaultDateFormat
 * replaces. The feature arrays and the date pattern are instance state read on every call, so
 * changing them affects later calls.
 */
package com.aldetia.util.json;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.SerializeWriter;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.serializer.SimplePropertyPreFilter;
import com.alibaba.fastjson.util.IOUtils;
import com.alibaba.fastjson.util.ThreadLocalCache;
import com.aldetia.util.ClassUtils;
import com.aldetia.util.ReflectUtils;
import com.aldetia.util.io.Closer;
import com.aldetia.util.io.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetDecoder;
import java.util.Collection;

/**
 * FASTJSON格式化类
 * 
 * @see JsonCodec
 */
public class FastJsonCodec implements JsonCodec {

	/**
	 * Null until set; each entry is switched on for every write.
	 */
	private SerializerFeature[] serializerFeatures;
	/**
	 * Null until set; in doToBean each entry is switched on over the library's default parser
	 * features.
	 */
	private Feature[] parserFeatures;
	/**
	 * Used by the filtered toJson and by the toBean overloads that take no pattern.
	 */
	private String defaultDateFormat = "yyyy-MM-dd HH:mm:ss";

	public FastJsonCodec setSerializerFeatures(
			SerializerFeature[] serializerFeatures) {
		this.serializerFeatures = serializerFeatures;
		return this;
	}

	public FastJsonCodec setParserFeatures(Feature[] parserFeatures) {
		this.parserFeatures = parserFeatures;
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setDefaultDateFormat(String dateFormatPattern) {
		this.defaultDateFormat = dateFormatPattern;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toJson(Object obj, String dateFormatPattern) {
		// With no features set, an empty array is passed, so only the library defaults apply.
		return JSON.toJSONStringWithDateFormat(obj, dateFormatPattern,
				this.serializerFeatures != null ? this.serializerFeatures : new SerializerFeature[0]);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toJson(Object obj, String... excludeProperties) {
		return toJson(obj, null, excludeProperties);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toJson(Object obj, String[] includeProperties,
			String... excludeProperties) {
		// The filter is built only when an include or an exclude is given; with neither, no filter
		// is attached and every property is written.
		MyPropertyFilter filter = null;
		if (includeProperties != null && includeProperties.length > 0) {
			if (filter == null) {
				filter = new MyPropertyFilter();
			}
			for (String include : includeProperties) {
				filter.getIncludes().add(include);
			}
		}
		if (excludeProperties != null && excludeProperties.length > 0) {
			if (filter == null) {
				filter = new MyPropertyFilter();
			}
			for (String exclude : excludeProperties) {
				filter.getExcludes().add(exclude);
			}
		}
		SerializeWriter out = new SerializeWriter();
		try {
			JSONSerializer serializer = new JSONSerializer(out);
			if (this.serializerFeatures != null) {
				for (SerializerFeature feature : this.serializerFeatures) {
					serializer.config(feature, true);
				}
			}
			// Forced on after the configured features, so dates always use the pattern set below.
			serializer.config(SerializerFeature.WriteDateUseDateFormat, true);
			if (filter != null) {
				serializer.getPropertyPreFilters().add(filter);
			}
			serializer.setDateFormat(this.defaultDateFormat);
			serializer.write(obj);
			// The text is copied out before the finally block closes the writer.
			return out.toString();
		} finally {
			out.close();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void writeJson(Writer writer, Object obj,
			String... excludeProperties) {
		writeJson(writer, obj, null, excludeProperties);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void writeJson(Writer writer, Object obj,
			String[] includeProperties, String... excludeProperties) {
		try {
			// Any failure, including one from the writer, is rethrown as a RuntimeException naming
			// the object.
			writer.write(toJson(obj, includeProperties, excludeProperties));
		} catch (Exception e) {
			throw new RuntimeException("序列化对象【" + obj + "】时出错", e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public <T> T toBean(Class<T> clazz, String json) {
		return toBean(clazz, json, this.defaultDateFormat);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public <T> T toBean(Class<T> clazz, String json, String dateFormatPattern) {
		// A null json gets length 0, and doToBean returns null for it.
		return doToBean(clazz, json, json != null ? json.length() : 0, dateFormatPattern);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public <T> T toBean(Class<T> clazz, InputStream is) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			// --从数据流读出到字节数组中
			FileUtils.pipeStream(is, baos);
			// --转换字字节数组为字符串进行转换
			int off = 0, len = baos.size();
			CharsetDecoder charsetDecoder = ThreadLocalCache.getUTF8Decoder();
			// Sized as the byte count times the decoder's maximum chars per byte, so the decoded
			// text always fits; for example, 10 bytes at 1.0 need 10 chars.
			int scaleLength = (int) ((double) len * charsetDecoder
					.maxCharsPerByte());
			// The array comes from a per-thread cache and is only read up to the position reached
			// by decoding.
			char[] chars = ThreadLocalCache.getChars(scaleLength);
			ByteBuffer byteBuf = ByteBuffer.wrap(baos.toByteArray(), off, len);
			CharBuffer charByte = CharBuffer.wrap(chars);
			IOUtils.decode(charsetDecoder, byteBuf, charByte);
			// --构建成字符串获取
			int position = charByte.position();
			return doToBean(clazz, new String(chars, 0, position), position,
					this.defaultDateFormat);
		} finally {
			Closer.close(baos);
		}
	}

	protected <T> T doToBean(Class<T> clazz, String json, int len,
			String dateFormatPattern) {
		if (json == null) {
			return null;
		}
		// Parser features form a bit mask: each configured feature's bit is set on the default
		// mask, so defaults are kept and features can only be added.
		int featureValues = JSON.DEFAULT_PARSER_FEATURE;
		if (this.parserFeatures != null) {
			for (Feature featrue : this.parserFeatures) {
				featureValues = Feature.config(featureValues, featrue, true);
			}
		}
		DefaultJSONParser parser = new DefaultJSONParser(json,
				ParserConfig.getGlobalInstance(), featureValues);
		parser.setDateFormat(dateFormatPattern);
		T value = parser.parseObject(clazz);
		// Runs after parseObject, so reference entries recorded during parsing are resolved
		// against the finished value before the parser closes.
		parser.handleResovleTask(value);
		parser.close();
		return value;
	}

	/**
	 * Pre-filter that decides each property by its dotted path, taken from the serializer's
	 * current context. A property that matches any include is shielded from every exclude;
	 * otherwise the first matching exclude drops it. Includes never drop anything, so a property
	 * that matches no include is still written unless an exclude matches it.
	 */
	private static class MyPropertyFilter extends SimplePropertyPreFilter {

		private MyPropertyFilter() {
			super(new String[0]);
		}

		public boolean apply(JSONSerializer serializer, Object source,
				String name) {
			// With no context, nothing has been entered yet, so the property is written.
			if (serializer.getContext() == null) {
				return true;
			}
			String path = serializer.getContext().getPath();
			// Context paths are rooted at "$": "$.banner.allBanner" becomes "banner.allBanner".
			if (path.startsWith("$.")) {
				path = path.substring(2);
			}
			// A bare "$" becomes "", so the root's own properties are matched by their plain
			// names.
			if (path.startsWith("$")) {
				// An element of a root list is a root too: "$[0].banner" gives "banner".
				path = path.indexOf("].") != -1 ? path.substring(path.indexOf("].") + 2) : "";
			}
			String exprop = path.length() > 0 ? (path + "." + name) : name;

			int canWrite = 1;

			if (this.getIncludes() != null) {
				for (String include : this.getIncludes()) {
					// Prefix match in both directions: include "banner.title" keeps "banner" and
					// also "banner.title.text".
					if (include.startsWith(exprop) || exprop.startsWith(include)) {
						canWrite = 2;
					}
				}
			}

			if (this.getExcludes() != null && canWrite == 1) {
				for (String exclude : this.getExcludes()) {
					// --循环exclude要格式化路径,先以当前处理属性附件是否含有List来确定
					String _path = path, _exprop = exprop;
					// A pattern with no index matches list elements once the first bracket pair is
					// removed from the path: "banner.allBanner[0]" becomes "banner.allBanner", so
					// "banner.allBanner.xxx" hits every element.
					if (exclude.indexOf("[") == -1) {
						int bracketStartIdx = path.indexOf("[");
						if (bracketStartIdx != -1) {
							int bracketEndIdx = path.indexOf("]");
							_path = path.substring(0, bracketStartIdx)
									+ path.substring(bracketEndIdx + 1);
							_exprop = _path.length() > 0 ? (_path + "." + name)
									: name;
						}
					}
					// --检查自定义类型
					if ("_object".equals(exclude)) {
						// The value is read through its getter; a null value is never dropped by
						// this rule.
						Object value = ReflectUtils.callGetMethod(source, name);
						Class<?> valueType = value == null ? null : value.getClass();
						// --如果是集合类,数组或用户自定义对象,则不对其进行写入
						if (valueType != null
								&& (Collection.class.isAssignableFrom(valueType)
										|| valueType.isArray()
										|| ClassUtils.isDefinedClass(valueType))) {
							canWrite = 0;
							break;
						}
					}
					// "banner.*" is cut to "banner" and tested as a prefix; the cut pattern also
					// goes through the equality test below.
					if (exclude.endsWith(".*")) {
						exclude = exclude.substring(0, exclude.length() - 2);
						if (_exprop.startsWith(exclude)) {
							canWrite = 0;
							break;
						}
					} else if (exclude.startsWith("*.")) {
						// "*.id" is cut to "id" and tested as a suffix of the full property path.
						exclude = exclude.substring(2);
						if (_exprop.endsWith(exclude)) {
							canWrite = 0;
							break;
						}
					}
					// Matching the owner path drops every property of that object, e.g. exclude
					// "banner" with path "banner" drops banner.title; matching exprop drops the
					// property itself.
					if (_path.equals(exclude) || _exprop.equals(exclude)) {
						canWrite = 0;
						break;
					}
				}
			}

			return canWrite > 0;
		}
	}
}
