/*
 * Serializes and parses JSON with Jackson 2, using one shared ObjectMapper whose date format is
 * set again before each use. Unfiltered writes and all parsing go through that mapper. When
 * excludes are given, each call builds a fresh mapper with a path-tracking property filter
 * registered under the id "properties", plus a shared serializer factory that gives beans that id,
 * so their properties pass through the filter. Includes take effect only in that branch, where
 * they shield matching properties from exclusion. Read and write failures are rethrown as
 * RuntimeException carrying the input.
 */
package com.aldetia.util.json;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationConfig;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.cfg.SerializerFactoryConfig;
import com.fasterxml.jackson.databind.ser.BeanPropertyWriter;
import com.fasterxml.jackson.databind.ser.BeanSerializerFactory;
import com.fasterxml.jackson.databind.ser.FilterProvider;
import com.fasterxml.jackson.databind.ser.PropertyWriter;
import com.fasterxml.jackson.databind.ser.impl.SimpleBeanPropertyFilter;
import com.fasterxml.jackson.databind.ser.impl.SimpleFilterProvider;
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

/**
 * JACKSON 2.0格式化类
 * 
 * @see JsonCodec
 * @see ObjectMapper
 */
public class Jackson2Codec implements JsonCodec {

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
	 * 转字符串
	 * 
	 * @param obj
	 *            要转换的对象
	 * @return 转换后的JSON字符串
	 */
	public String toString(Object obj) {
		// Calls the varargs toJson with no excludes, so writeJson takes its unfiltered branch.
		return toJson(obj);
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
				// A new mapper per call keeps the filter and the custom factory off the shared
				// mapper.
				ObjectMapper _mapper = new ObjectMapper();
				_mapper.setDateFormat(this.defaultDateFormat);
				FilterProvider filterProvider = new SimpleFilterProvider()
						.addFilter("properties",
								new PropertyBeanPropertyFilter(obj,
										excludeProperties)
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
	 * Serializer factory that gives a bean a filter id even when the bean has no filter annotation
	 * of its own.
	 */
	private static class PropertySerializerFactory extends
			BeanSerializerFactory {

		private static final long serialVersionUID = -7390748240685326675L;

		static PropertySerializerFactory instance = new PropertySerializerFactory(
				null);

		private Object filterId;

		protected PropertySerializerFactory(SerializerFactoryConfig config) {
			super(config);
		}

		@Override
		protected Object findFilterId(SerializationConfig config,
				BeanDescription beanDesc) {
			Object obj;
			// An id from the bean's own annotation wins; otherwise the configured id applies.
			if ((obj = config.getAnnotationIntrospector().findFilterId(
					beanDesc.getClassInfo())) != null) {
				return obj;
			}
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
	 * Keeps state across calls in serialization order. obj is the bean whose property is being
	 * written, path is the dotted path of the last user-defined-class property seen, and prefixMap
	 * maps each such value, and each element of a collection or array value, to its path.
	 */
	private static class PropertyBeanPropertyFilter extends
			SimpleBeanPropertyFilter {

		private Object obj;
		private String[] excludes;
		private String[] includes;
		private String path = "";
		/**
		 * HashMap finds entries by equals and hashCode, so equal values share one entry and the
		 * last path stored wins.
		 */
		private Map<Object, String> prefixMap = new HashMap<Object, String>();

		PropertyBeanPropertyFilter(Object obj, String... excludes) {
			this.obj = obj;
			this.excludes = excludes;
		}

		public PropertyBeanPropertyFilter includes(String[] includes) {
			this.includes = includes;
			return this;
		}

		@Override
		protected boolean include(BeanPropertyWriter writer) {

			String name = writer.getName();
			Class<?> type = writer.getPropertyType();

			// 针对集合类,获取其第一个对象类型
			if (Collection.class.isAssignableFrom(type) || type.isArray()) {
				// For a List<Banner> or a Banner[], the element type is tested, so collections of
				// defined classes count as objects.
				type = writer.getType().getContentType().getRawClass();
			}
			// The writer's owner is the bean serializeAsField is writing.
			Object bean = this.obj;

			// A plain property is matched under its owner's path, "" for the root object.
			String _path = this.prefixMap.containsKey(bean) ? this.prefixMap.get(bean) : "";
			boolean isObject = ClassUtils.isDefinedClass(type);
			if (isObject) {
				try {
					// The value is read so that its own properties, visited later, can find this
					// path; if the read fails, nothing is recorded.
					Object value = writer.get(bean);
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
			// Excludes are skipped once any include has matched.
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
					// An object property matches by its full path and any property by exprop, so
					// exclude "banner.allBanner" drops allBanner under banner.
					if ((isObject && this.path.equals(exclude)) || exprop.equals(exclude)) {
						canWrite = 0;
						break;
					}
				}
			}
			return canWrite > 0;
		}

		@Override
		public void serializeAsField(Object pojo, JsonGenerator jgen,
				SerializerProvider provider, PropertyWriter writer)
				throws Exception {
			// include(writer) is not given the bean, so the one being written is kept for it.
			this.obj = pojo;
			super.serializeAsField(pojo, jgen, provider, writer);
		}

		@Override
		protected boolean include(PropertyWriter writer) {
			// Writers that are not bean property writers are always included.
			return writer instanceof BeanPropertyWriter ? include((BeanPropertyWriter) writer)
					: true;
		}
	}
}
