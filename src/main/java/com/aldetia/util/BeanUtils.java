/*
 * Converts between beans, maps and field lists by reflection. Field and getter lookups come from
 * ReflectUtils and are then filtered by name or modifier. Bean-to-map conversion invokes getters
 * and keys each value by the property name taken from the getter. Map-to-bean conversion and
 * property copying pass values through ValueUtils before setting fields or calling setters.
 * Reflective failures are rethrown unchecked through ExceptionUtils.wrap2Runtime.
 */
package com.aldetia.util;

import com.aldetia.util.value.ValueUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.util.Assert;
import org.springframework.util.ReflectionUtils;
import org.springframework.util.StringUtils;

/**
 * 简单Bean的工具类
 */
public abstract class BeanUtils {

	/**
	 * Uses Modifier.STATIC as the modifier filter handed to ReflectUtils.
	 */
	public static Field[] getFields(Class<?> entityClass, String... excludes) {
		return getFields(entityClass, Modifier.STATIC, excludes);
	}

	public static Field[] getFields(Class<?> entityClass, int filterModifierSet, String... excludes) {
		Field[] fs = ReflectUtils.getDeclaredFields(entityClass, excludes, true, filterModifierSet);
		List<Field> rslt = new ArrayList<Field>();

		for (int i = 0; i < fs.length; i++) {
			Field f = fs[i];

			// Excluded names are checked again here, and an entry holding commas such as "id,name"
			// excludes each part.
			if (!contains(f.getName(), excludes))
				rslt.add(f);
		}

		return rslt.toArray(new Field[rslt.size()]);
	}

	/**
	 * Reports whether f equals a name in fs. A null or empty fs gives false, and an entry
	 * containing a comma is split and searched recursively.
	 */
	private static boolean contains(String f, String... fs) {
		if (fs == null || fs.length == 0) {
			return false;
		}
		boolean result = false;

		for (int i = 0; i < fs.length; i++) {
			if (fs[i].indexOf(",") != -1) {
				return contains(f, fs[i].split(","));
			}

			if (f.equals(fs[i])) {
				result = true;
				break;
			}
		}

		return result;
	}
	
	/**
	 * Getters are chosen from the first bean's class only, so later beans must be instances of
	 * that class or getter.invoke fails. A null list gives null and an empty list gives an
	 * immutable empty list.
	 */
	public static List<Map<String, Object>> beans2MapsByIncludedAnnotation(List<? extends Object> beans, Class<? extends Annotation> includedAnnotation) {
		if (beans == null)
			return null;

		if (beans.size() == 0)
			return Collections.emptyList();

		Method[] getters = ReflectUtils.getters4IncludedAnnotation(beans.get(0).getClass(), includedAnnotation);
		return doBeans2Maps(beans, getters);
	}

	public static List<Map<String, Object>> bean2MapByExcludedAnnotation(List<? extends Object> beans, Class<? extends Annotation> excludedAnnotation) {
		if (beans == null)
			return null;

		if (beans.size() == 0)
			return Collections.emptyList();

		Method[] getters = ReflectUtils.getters4ExcludedAnnotation(beans.get(0).getClass(), excludedAnnotation);
		return doBeans2Maps(beans, getters);
	}

	/**
	 * Same null and empty handling and first-bean getter choice as the methods above, with getters
	 * selected by name.
	 */
	public static List<Map<String, Object>> bean2MapByIncludeGetters(List<? extends Object> beans, String... includedGetters) {
		if (beans == null)
			return null;

		if (beans.size() == 0)
			return Collections.emptyList();

		Method[] getters = ReflectUtils.getters4IncludedNames(beans.get(0).getClass(), includedGetters);
		return doBeans2Maps(beans, getters);
	}

	public static List<Map<String, Object>> bean2MapByExcludeGetters(List<? extends Object> beans, String... excludedGetters) {
		if (beans == null)
			return null;

		if (beans.size() == 0)
			return Collections.emptyList();

		Method[] getters = ReflectUtils.getters4ExcludedNames(beans.get(0).getClass(), excludedGetters);
		return doBeans2Maps(beans, getters);
	}

	/**
	 * Builds one HashMap per bean, sized to the getter count. Each key is the property name
	 * ReflectUtils derives from the getter name. One failing getter aborts the whole conversion.
	 */
	private static List<Map<String, Object>> doBeans2Maps(List<? extends Object> beans, Method[] getters) {
		List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>(beans.size());

		try {
			for (Object bean : beans) {
				Map<String, Object> map = new HashMap<String, Object>(getters.length);

				for (Method getter : getters) {
					map.put(ReflectUtils.getNameFromGetter(getter.getName()), getter.invoke(bean));
				}

				maps.add(map);
			}

			return maps;
		} catch (Exception e) {
			throw ExceptionUtils.wrap2Runtime(e);
		}
	}

	/**
	 * Passes a modifier filter of 0, and (modifiers & 0) is never nonzero, so no property is
	 * dropped for its field's modifiers.
	 */
	public static Map<String, Object> bean2Map(Object obj, String... ignoreProperties) {
		return bean2Map(obj, 0, ignoreProperties);
	}

	public static Map<String, Object> bean2Map(Object obj, int filterModifierSet, String... ignoreProperties) {
		if (obj == null)
			return null;

		try {
			List<String> excludeProps = Collections.emptyList();
			
			if (ignoreProperties != null) {
				excludeProps = Arrays.asList(ignoreProperties);
			}
			Map<String, Object> rslt = new HashMap<String, Object>();
			@SuppressWarnings("rawtypes")
			Class clazz = obj.getClass();
			Method[] getters = ReflectUtils.getters(clazz);

			for (Method getter : getters) {
				// Drops the first three characters of the getter name, so "getUserName" becomes
				// "userName".
				String name = StringUtils.uncapitalize(getter.getName().substring(3));
				if (excludeProps.contains(name))
					continue;
				// Properties whose field has a modifier of filterModifierSet are left out.
				Field field = ReflectionUtils.findField(clazz, name);
				// A property with no matching field is kept. With filterModifierSet =
				// Modifier.TRANSIENT, a getter backed by a transient field is dropped.
				if (field != null && (field.getModifiers() & filterModifierSet) != 0)
					continue;

				Object value = getter.invoke(obj);
				rslt.put(name, value);
			}

			return rslt;
		} catch (Exception e) {
			throw ExceptionUtils.wrap2Runtime(e);
		}
	}

	/**
	 * Instantiates beanClass through its no-arg constructor and writes each key's declared field
	 * directly, without calling setters.
	 */
	public static <T> T map2Bean(Map<String, Object> data, Class<T> beanClass) {
		if (data == null)
			return null;

		Iterator<String> ite = data.keySet().iterator();

		try {
			T obj = beanClass.newInstance();
			String key;
			Object value;

			while (ite.hasNext()) {
				key = ite.next();
				try {
					Field field = ReflectUtils.getDeclaredField(beanClass, key, true);
					field.setAccessible(true);
					value = data.get(key);

					setValueToField(field, obj, value);
				} catch (Exception e) {
					// A failure on any key stops the conversion and is rethrown with that key as
					// the message.
					throw new RuntimeException(key, e);
				}
			}

			return obj;
		} catch (Exception e) {
			throw ExceptionUtils.wrap2Runtime(e);
		}
	}

	public static Object copyProperties(Object source, Object target, String... ignoreProperties) {
		return copyProperties(source, target, null, null, ignoreProperties);
	}

	public static Object copyProperties(Object source, Object target, Object[] extraParams) {
		return copyProperties(source, target, null, extraParams);
	}

	public static Object copyProperties(Object source, Object target, Object[] extraParams, String... ignoreProperties) {
		return copyProperties(source, target, null, extraParams, ignoreProperties);
	}

	/**
	 * Copies from a bean or map source into a bean or map target and returns the same target. A
	 * bean source yields properties from its getters, and a map source yields its keys. Ignored
	 * names are skipped before the callback runs. The callback may replace each value, and
	 * skipCopy then sees the replaced value.
	 */
	public static Object copyProperties(Object source, Object target, ValueCallback valueCallback, Object[] extraParams, String... ignoreProperties) {
		// A null source or target throws IllegalArgumentException before anything is copied.
		Assert.notNull(source);
		Assert.notNull(target);

		try {
			@SuppressWarnings("rawtypes")
			Class srcClass = source.getClass();
			@SuppressWarnings("rawtypes")
			Class targetClass = target.getClass();

			boolean isSrcMap = Map.class.isAssignableFrom(srcClass);
			boolean isTargetMap = Map.class.isAssignableFrom(targetClass);

			List<String> excludeProps = Collections.emptyList();
			if (ignoreProperties != null) {
				excludeProps = Arrays.asList(ignoreProperties);
			}

			if (!isSrcMap) {
				Method[] getters = ReflectUtils.getters(srcClass);

				for (Method getter : getters) {
					String fieldName = StringUtils.uncapitalize(getter.getName().substring(3));
					if (excludeProps.contains(fieldName)) {
						continue;
					}

					Object value = getter.invoke(source);
					if (valueCallback != null) {
						value = valueCallback.onValue(fieldName, value);
						if (valueCallback.skipCopy(fieldName, value)) {
							continue;
						}
					}

					if (isTargetMap) {
						@SuppressWarnings("unchecked")
						Map<String, Object> targetMap = (Map<String, Object>) target;
						targetMap.put(fieldName, value);
					} else {
						// The setter is tried with the getter's return type, then the value's
						// runtime class, then that class's primitive form. For example, a getter
						// returning Object that holds Integer 5 finds setX(Integer) and otherwise
						// setX(int).
						Class<?> valueType = getter.getReturnType();
						Method setter = ReflectUtils.setter(targetClass, fieldName, valueType);
						if (setter == null && value != null) {
							valueType = value.getClass();

							setter = ReflectUtils.setter(targetClass, fieldName, valueType);
						}
						if (setter == null && value != null && ClassUtils.isPrimitiveWrapper(valueType)) {
							valueType = ClassUtils.wrapper2Primitive(valueType);

							setter = ReflectUtils.setter(targetClass, fieldName, valueType);
						}

						// A property with no matching setter is skipped. The value is converted to
						// the parameter type that matched.
						if (setter != null) {
							setter.invoke(target, ValueUtils.convert(value, valueType, extraParams));
						}
					}

				}
			} else {
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) source;
				Set<String> keys = map.keySet();

				for (String key : keys) {
					if (excludeProps.contains(key)) {
						continue;
					}

					Object value = map.get(key);
					if (valueCallback != null) {
						value = valueCallback.onValue(key, value);
						if (valueCallback.skipCopy(key, value)) {
							continue;
						}
					}

					if (isTargetMap) {
						@SuppressWarnings("unchecked")
						Map<String, Object> targetMap = (Map<String, Object>) target;
						targetMap.put(key, value);
						continue;
					}

					// Null map values are never written to a bean target, so the target keeps its
					// existing values for those keys.
					if (value != null) {
						Class<?> valueType = value.getClass();
						// Lookup order is the value's class, then its primitive form, then the
						// field type handled below.
						Method setter = ReflectUtils.setter(targetClass, key, valueType);
						if (setter == null && ClassUtils.isPrimitiveWrapper(valueType)) {
							valueType = ClassUtils.wrapper2Primitive(valueType);

							setter = ReflectUtils.setter(targetClass, key, valueType);
						}

						// Last resort uses the target field's declared type and lets ValueUtils
						// convert into it. A key with neither setter nor field is skipped.
						if (setter == null && ReflectionUtils.findField(targetClass, key) != null) {
							valueType = ReflectUtils.getDeclaredField(targetClass, key, true).getType();
							setter = ReflectUtils.setter(targetClass, key, valueType);
						}

						if (setter != null) {
							setter.invoke(target, ValueUtils.convert(value, valueType, extraParams));
						}
					}
				}
			}

			return target;
		} catch (Exception e) {
			throw ExceptionUtils.wrap2Runtime(e);
		}
	}

	/**
	 * By default every value passes through unchanged and is copied. Subclasses override onValue
	 * to transform a value and skipCopy to filter it.
	 */
	public static class ValueCallback {
		
		protected Object onValue(String propertyName, Object value) {
			return value;
		}

		protected boolean skipCopy(String propertyName, Object value) {
			return false;
		}
	}

	@SuppressWarnings("unchecked")
	private static void setValueToField(Field field, Object obj, Object value) throws Exception {
		// A null value leaves the field as the no-arg constructor set it.
		if (value == null) {
			return;
		}
		
		// Conversion targets the declared field type and passes no extraParams, unlike
		// copyProperties.
		Object objValue = ValueUtils.convert(value, field.getType());

		field.set(obj, objValue);
	}
}
