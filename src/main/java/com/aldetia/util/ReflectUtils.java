/*
 * Reflection helpers for finding fields, getters, setters and generic type arguments, and for
 * reading and writing bean properties. Getter filtering builds on getters, and getNameFromGetter
 * turns getXxx names into the property names used for matching. Reads treat a Map as a bean keyed
 * by property name, while writes convert the value with ValueUtils before calling the setter.
 * Reflective failures are rethrown unchecked through ExceptionUtils, so an exception thrown by the
 * accessor itself surfaces unchanged.
 */
package com.aldetia.util;

import com.aldetia.util.value.ValueUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.util.StringUtils;

/**
 * 反射工具类
 */
public abstract class ReflectUtils {

	/**
	 * Declared fields of the class, then of its superclasses when searchSupers is set. Fields named
	 * in excludes, or having any modifier of filterModifierSet (e.g. Modifier.STATIC), are dropped.
	 */
	public static Field[] getDeclaredFields(Class<?> clazz, String[] excludes, boolean searchSupers, int filterModifierSet) {
		// A null excludes drops nothing.
		List<String> excludeList = excludes != null ? Arrays.asList(excludes) : new ArrayList<String>();
		List<Field> fields = new ArrayList<Field>();
		// Stops before Object, so its fields are never included; without searchSupers the update
		// sets c to null and only clazz is scanned.
		for (Class<?> c = clazz; c != null && c != Object.class; c = searchSupers ? c.getSuperclass() : null) {
			for (Field f : c.getDeclaredFields()) {
				// filterModifierSet 0 keeps every field, while Modifier.STATIC | Modifier.FINAL
				// drops static and final ones.
				if (!excludeList.contains(f.getName()) && (f.getModifiers() & filterModifierSet) == 0) {
					fields.add(f);
				}
			}
		}
		return fields.toArray(new Field[fields.size()]);
	}

	/**
	 * @throws NoSuchFieldException with the field name as message
	 */
	public static Field getDeclaredField(Class<?> clazz, String name, boolean searchSupers) throws NoSuchFieldException {
		// Unlike getDeclaredFields, Object itself is searched too, and a subclass field hides a
		// superclass field of the same name.
		for (Class<?> c = clazz; c != null; c = searchSupers ? c.getSuperclass() : null) {
			try {
				return c.getDeclaredField(name);
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(name);
	}

	/**
	 * Public, non-static, no-argument getXxx methods, getClass and bridge methods excluded.
	 */
	public static Method[] getters(Class<?> clazz) {
		List<Method> getters = new ArrayList<Method>();
		// getMethods returns only public methods, inherited ones included, so private getters are
		// never found.
		for (Method m : clazz.getMethods()) {
			String name = m.getName();
			// The length > 3 test drops a method named just get, isXxx getters are not included,
			// and bridge methods are skipped so a covariant override is not listed twice.
			if (name.startsWith("get") && name.length() > 3 && !"getClass".equals(name) && m.getParameterTypes().length == 0
					&& m.getReturnType() != void.class && !Modifier.isStatic(m.getModifiers()) && !m.isBridge()) {
				getters.add(m);
			}
		}
		return getters.toArray(new Method[getters.size()]);
	}

	/**
	 * Public, non-static, one-argument setXxx methods.
	 */
	public static Method[] setters(Class<?> clazz) {
		List<Method> setters = new ArrayList<Method>();
		for (Method m : clazz.getMethods()) {
			String name = m.getName();
			// The return type is not checked, so setters that return this are included.
			if (name.startsWith("set") && name.length() > 3 && m.getParameterTypes().length == 1 && !Modifier.isStatic(m.getModifiers())) {
				setters.add(m);
			}
		}
		return setters.toArray(new Method[setters.size()]);
	}

	/**
	 * Property names of the getters, e.g. getUserName gives userName.
	 */
	public static String[] getterNames(Class<?> clazz) {
		Method[] getters = getters(clazz);
		String[] names = new String[getters.length];
		for (int i = 0; i < getters.length; i++) {
			names[i] = getNameFromGetter(getters[i].getName());
		}
		return names;
	}

	public static Method[] getters4IncludedAnnotation(Class<?> clazz, Class<? extends Annotation> annotation) {
		return filterGetters(clazz, annotation, null, true);
	}

	public static Method[] getters4ExcludedAnnotation(Class<?> clazz, Class<? extends Annotation> annotation) {
		return filterGetters(clazz, annotation, null, false);
	}

	/**
	 * A name matches either the getter name (getUserName) or its property name (userName).
	 */
	public static Method[] getters4IncludedNames(Class<?> clazz, String... names) {
		return filterGetters(clazz, null, names, true);
	}

	public static Method[] getters4ExcludedNames(Class<?> clazz, String... names) {
		return filterGetters(clazz, null, names, false);
	}

	/**
	 * Keeps the getters that carry the annotation, or whose name is listed, when include is set;
	 * otherwise keeps the others.
	 */
	private static Method[] filterGetters(Class<?> clazz, Class<? extends Annotation> annotation, String[] names, boolean include) {
		List<String> nameList = names != null ? Arrays.asList(names) : new ArrayList<String>();
		List<Method> rslt = new ArrayList<Method>();
		for (Method m : getters(clazz)) {
			// When an annotation is given the names are ignored; AnnotationUtils also finds the
			// annotation on the methods that this one overrides.
			boolean matched = annotation != null ? AnnotationUtils.findAnnotation(m, annotation) != null
					: nameList.contains(m.getName()) || nameList.contains(getNameFromGetter(m.getName()));
			// include true keeps the matches and false keeps the rest, e.g. names {"id"} with
			// include false drops getId.
			if (matched == include) {
				rslt.add(m);
			}
		}
		return rslt.toArray(new Method[rslt.size()]);
	}

	/**
	 * getUserName gives userName.
	 */
	public static String getNameFromGetter(String getterName) {
		// Drops the first three characters, so setUserName also gives userName, and uncapitalize
		// turns getURL into uRL.
		return StringUtils.uncapitalize(getterName.substring(3));
	}

	/**
	 * The public getXxx method, else isXxx; null when neither exists.
	 */
	public static Method getter(Class<?> clazz, String property) {
		// capitalize upper-cases only the first letter, so userName looks for getUserName.
		String name = StringUtils.capitalize(property);
		try {
			return clazz.getMethod("get" + name);
		} catch (NoSuchMethodException e) {
			try {
				// isXxx is tried for any return type, not only boolean.
				return clazz.getMethod("is" + name);
			} catch (NoSuchMethodException e1) {
				return null;
			}
		}
	}

	/**
	 * The public setXxx method taking exactly paramType; null when absent.
	 */
	public static Method setter(Class<?> clazz, String property, Class<?> paramType) {
		try {
			// paramType must match exactly: for setAge(int), int.class finds it and Integer.class
			// gives null.
			return clazz.getMethod("set" + StringUtils.capitalize(property), paramType);
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	/**
	 * A Map bean gives map.get(property); a bean without that getter gives null.
	 */
	public static Object callGetMethod(Object bean, String property) {
		if (bean instanceof Map) {
			return ((Map<?, ?>) bean).get(property);
		}
		Method getter = getter(bean.getClass(), property);
		try {
			return getter != null ? getter.invoke(bean) : null;
		} catch (Exception e) {
			// An InvocationTargetException is unwrapped, so the getter's own runtime exception
			// reaches the caller.
			throw ExceptionUtils.wrap2Runtime(e);
		}
	}

	/**
	 * Converts the value to type and passes it to setXxx(type); a bean without that setter is left
	 * unchanged.
	 */
	public static void callSetMethod(Object bean, String property, Class<?> type, Object value) {
		Method setter = setter(bean.getClass(), property, type);
		try {
			if (setter != null) {
				// Conversion runs only when the setter exists, so a missing setter also skips
				// ValueUtils.
				setter.invoke(bean, ValueUtils.convert(value, type));
			}
		} catch (Exception e) {
			throw ExceptionUtils.wrap2Runtime(e);
		}
	}

	/**
	 * Type argument at index of the first parameterized superclass, e.g. User for
	 * UserDao extends EntityDao&lt;User&gt;; null when none is found or it is a type variable.
	 */
	@SuppressWarnings("unchecked")
	public static <T> Class<T> getSuperClassGenericType(Class<?> clazz, int index) {
		// Walks up until a superclass is parameterized; for B extends A<User> and C extends B, C
		// yields User.
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			Type type = c.getGenericSuperclass();
			if (type instanceof ParameterizedType) {
				Type arg = ((ParameterizedType) type).getActualTypeArguments()[index];
				// Only the first parameterized superclass is examined, and an argument such as
				// List<User> is a ParameterizedType rather than a Class, so it also gives null.
				return arg instanceof Class ? (Class<T>) arg : null;
			}
		}
		return null;
	}

	/**
	 * Type argument at index of the first parameterized super-interface, or of genericInterface
	 * when it is not null, e.g. User for UserDao extends IEntityDao&lt;User&gt;; null when none is
	 * found or it is a type variable.
	 */
	@SuppressWarnings("unchecked")
	public static <T> Class<T> getInterfaceGenericType(Class<?> clazz, Class<?> genericInterface, int index) {
		// Only interfaces declared directly on clazz are examined, not those of its superclasses
		// or super-interfaces.
		for (Type type : clazz.getGenericInterfaces()) {
			if (type instanceof ParameterizedType) {
				ParameterizedType pt = (ParameterizedType) type;
				// The raw type is compared by identity, so genericInterface must be that exact
				// interface.
				if (genericInterface == null || genericInterface == pt.getRawType()) {
					Type arg = pt.getActualTypeArguments()[index];
					return arg instanceof Class ? (Class<T>) arg : null;
				}
			}
		}
		return null;
	}
}
