/*
 * Serializes and parses JSON with the org.codehaus Jackson API. A shared ObjectMapper does the
 * unfiltered writes and all parsing, with its date format set again before each use. When excludes
 * are given, each call gets a fresh mapper with a serializer factory that assigns the filter id
 * "properties" to every bean, plus a filter registered under that id. The filter tracks each
 * object's dotted path in visit order and writes a property only if no exclude pattern matches.
 * Includes act only in that branch, where they shield matching properties from exclusion.
 */
package com.aldetia.util.json;

import com.aldetia.util.ClassUtils;

import java.io.InputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;
import org.codehaus.jackson.map.SerializerFactory;
import org.codehaus.jackson.map.SerializerProvider;
import org.codehaus.jackson.map.introspect.BasicBeanDescription;
import org.codehaus.jackson.map.ser.BeanPropertyFilter;
import org.codehaus.jackson.map.ser.BeanPropertyWriter;
import org.codehaus.jackson.map.ser.BeanSerializerFactory;
import org.codehaus.jackson.map.ser.FilterProvider;
import org.codehaus.jackson.map.ser.impl.SimpleFilterProvider;

/**
 * JACKSON格式化类
 * 
 * @see JsonCodec
 * @see ObjectMapper
 */
public class JacksonCodec implements JsonCodec {

	/**
	 * Used for writes and for the toBean overloads that take no pattern; setDefaultDateFormat
	 * replaces it.
	 */
	private DateFormat defaultDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	/**
	 * Its date format is set on each call, so it holds whichever format the latest call set.
	 */
	private ObjectMapper mapper = new ObjectMapper();

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setDefaultDateFormat(String dateFormatPattern) {
		this.defaultDateFormat = new SimpleDateFormat(dateFormatPattern);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toJson(Object obj, String dateFormatPattern) {
		try {
			StringWriter writer = new StringWriter();
			// This pattern stays on the shared mapper until a later call sets another one.
			this.mapper.setDateFormat(new SimpleDateFormat(dateFormatPattern));
			this.mapper.writeValue(writer, obj);
			return writer.toString();
		} catch (Exception e) {
			throw new RuntimeException("序列化对象【" + obj + "】时出错", e);
		}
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
		StringWriter writer = new StringWriter();
		writeJson(writer, obj, includeProperties, excludeProperties);
		return writer.toString();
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
			// Without excludes, any includes are ignored and the shared mapper writes every
			// property.
			if (excludeProperties != null && excludeProperties.length > 0) {
				ObjectMapper _mapper = new ObjectMapper();
				_mapper.setDateFormat(this.defaultDateFormat);
				FilterProvider filterProvider = new SimpleFilterProvider()
						.addFilter("properties",
								new PropertyBeanPropertyFilter(excludeProperties)
										.includes(includeProperties));
				// The factory is one static instance, and its filter id is set to the id
				// registered just above before the mapper uses it.
				PropertySerializerFactory serializerFactory = PropertySerializerFactory.instance;
				serializerFactory.setFilterId("properties");
				_mapper.setSerializerFactory(serializerFactory);
				_mapper.writer(filterProvider).writeValue(writer, obj);
			} else {
				this.mapper.setDateFormat(this.defaultDateFormat);
				this.mapper.writeValue(writer, obj);
			}
		} catch (Exception e) {
			throw new RuntimeException("序列化对象【" + obj + "】时出错", e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public <T> T toBean(Class<T> clazz, String json, String dateFormatPattern) {
		// Set outside the try, so an invalid pattern throws SimpleDateFormat's
		// IllegalArgumentException without wrapping.
		this.mapper.setDateFormat(new SimpleDateFormat(dateFormatPattern));
		try {
			return this.mapper.readValue(json, clazz);
		} catch (Exception e) {
			throw new RuntimeException("JSON【" + json + "】转对象时出错", e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public <T> T toBean(Class<T> clazz, String json) {
		try {
			this.mapper.setDateFormat(this.defaultDateFormat);
			return this.mapper.readValue(json, clazz);
		} catch (Exception e) {
			throw new RuntimeException("JSON【" + json + "】转对象时出错", e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public <T> T toBean(Class<T> clazz, InputStream is) {
		try {
			this.mapper.setDateFormat(this.defaultDateFormat);
			return this.mapper.readValue(is, clazz);
		} catch (Exception e) {
			throw new RuntimeException("JSON输入流转对象时出错", e);
		}
	}

	/**
	 * Serializer factory whose findFilterId ignores annotations and returns the configured id for
	 * every bean, so the filter sees every bean property.
	 */
	private static class PropertySerializerFactory extends
			BeanSerializerFactory {

		static PropertySerializerFactory instance = new PropertySerializerFactory(
				null);

		private Object filterId;

		protected PropertySerializerFactory(SerializerFactory.Config config) {
			super(config);
		}

		@Override
		protected Object findFilterId(SerializationConfig config,
				BasicBeanDescription beanDesc) {
			return getFilterId();
		}

		public Object getFilterId() {
			return filterId;
		}

		public void setFilterId(Object filterId) {
			this.filterId = filterId;
		}
	}

	/**
	 * Filter that decides on each property and writes it itself, with the bean passed in directly.
	 * It keeps state across calls in serialization order: path holds the full path of the last
	 * object property seen, and prefixMap maps each object value, and each element of a collection
	 * or array value, to the path its own properties are matched under.
	 */
	private static class PropertyBeanPropertyFilter implements
			BeanPropertyFilter {

		private String[] excludes;
		private String[] includes;
		private String path = "";
		/**
		 * Lookups use equals and hashCode, so equal values share one entry and the latest path
		 * stored wins.
		 */
		private Map<Object, String> prefixMap = new HashMap<Object, String>();

		PropertyBeanPropertyFilter(String... excludes) {
			this.excludes = excludes;
		}

		public PropertyBeanPropertyFilter includes(String[] includes) {
			this.includes = includes;
			return this;
		}

		@Override
		public void serializeAsField(Object bean, JsonGenerator jgen,
				SerializerProvider prov, BeanPropertyWriter writer)
				throws Exception {
			String name = writer.getName();
			Class<?> type = writer.getPropertyType();

			// 针对集合类,获取其第一个对象类型
			if (Collection.class.isAssignableFrom(type) || type.isArray()) {
				// For a List<Banner> or a Banner[], the element type is tested, so collections of
				// defined classes count as objects.
				type = writer.getType().getContentType().getRawClass();
			}

			// A plain property is matched under its owner's path, "" for the root object.
			String _path = this.prefixMap.containsKey(bean) ? this.prefixMap.get(bean) : "";
			boolean isObject = ClassUtils.isDefinedClass(type);
			if (isObject) {
				try {
					// If this read fails, the error is ignored, no path is recorded, and the
					// property is still judged below.
					Object value = writer.get(bean);
					// A root-level object gets its bare name.
					this.path = _path.length() > 0 ? (_path + "." + name) : name;
					this.prefixMap.put(value, this.path);
					// The elements of a collection or array reach the filter as beans and get its path.
					if (value instanceof Collection || value instanceof Object[]) {
						for (Object item : value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value)) {
							this.prefixMap.put(item, this.path);
						}
					}
				} catch (Exception ex) {

				}
				// The object property itself is then named bare: "allBanner" under banner gives
				// exprop "allBanner" while path is "banner.allBanner".
				_path = "";
			}
			String exprop = _path.length() > 0 ? (_path + "." + name) : name;
			int canWrite = 1;
			if (this.includes != null) {
				for (String include : this.includes) {
					// Two-way prefix: include "banner" keeps "banner.title", and include
					// "banner.title" keeps "banner".
					if (include.startsWith(exprop) || exprop.startsWith(include)) {
						canWrite = 2;
					}
				}
			}
			if (this.excludes != null && canWrite == 1) {
				for (String exclude : this.excludes) {
					// --对T引用类型用户对象类型处理
					if ("_object".equals(exclude) && isObject) {
						canWrite = 0;
						break;
					}
					// "banner.*" tests the prefix "banner" and "*.id" tests the suffix "id"; the
					// cut pattern then also goes through the equality test.
					if (exclude.endsWith(".*")) {
						exclude = exclude.substring(0, exclude.length() - 2);
						if (exprop.startsWith(exclude)) {
							canWrite = 0;
							break;
						}
					} else if (exclude.startsWith("*.")) {
						exclude = exclude.substring(2);
						if (exprop.endsWith(exclude)) {
							canWrite = 0;
							break;
						}
					}
					// An object property also matches by its full path.
					if ((isObject && this.path.equals(exclude)) || exprop.equals(exclude)) {
						canWrite = 0;
						break;
					}
				}
			}
			// Only a property that stays writable reaches the writer; a dropped one writes
			// nothing, not even its name.
			if (canWrite > 0) {
				writer.serializeAsField(bean, jgen, prov);
			}
		}
	}
}
