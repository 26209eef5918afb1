/*
 * Exercises BeanUtils conversions between beans and maps on one User bean. Properties are filtered
 * by a runtime annotation on getters, by property or getter names, by excluded names and by field
 * modifiers. Beans are then filled from string maps with date patterns, and copies run between
 * beans and maps with excluded names and a value callback.
 */
package com.aldetia.util;

import static org.junit.Assert.*;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.*;

import org.junit.Test;

public class BeanUtilsTest {

	/**
	 * RUNTIME retention keeps the annotation visible by reflection on getName.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	public @interface Shown {
	}

	public static class User {
		private String name;
		private int age;
		private Date birth;
		/**
		 * transient so the modifier-based filter can leave token out.
		 */
		private transient String token;
		@Shown
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public int getAge() { return age; }
		public void setAge(int age) { this.age = age; }
		public Date getBirth() { return birth; }
		public void setBirth(Date birth) { this.birth = birth; }
		public String getToken() { return token; }
		public void setToken(String token) { this.token = token; }
	}

	/**
	 * birth is left null.
	 */
	static User user() {
		User u = new User();
		u.setName("ann");
		u.setAge(30);
		u.setToken("t");
		return u;
	}

	@Test
	public void beansToMaps() {
		List<User> users = Arrays.asList(user());
		// Only the @Shown getter is kept, so the map holds name alone.
		assertEquals(Collections.singletonMap("name", "ann"), BeanUtils.beans2MapsByIncludedAnnotation(users, Shown.class).get(0));
		assertEquals(new HashSet<>(Arrays.asList("age", "birth", "token")), BeanUtils.bean2MapByExcludedAnnotation(users, Shown.class).get(0).keySet());
		// A getter can be named by property, age, or by method, getName; both end up keyed by
		// property name.
		Map<String, Object> m = BeanUtils.bean2MapByIncludeGetters(users, "age", "getName").get(0);
		assertEquals(30, m.get("age"));
		assertEquals(new HashSet<>(Arrays.asList("age", "name")), m.keySet());
		assertEquals(new HashSet<>(Arrays.asList("name", "token")), BeanUtils.bean2MapByExcludeGetters(users, "age", "birth").get(0).keySet());
		// A string argument names properties to leave out, here birth.
		assertEquals(new HashSet<>(Arrays.asList("name", "age", "token")), BeanUtils.bean2Map(user(), "birth").keySet());
		// the modifier filter drops the transient token
		assertEquals(new HashSet<>(Arrays.asList("name", "age", "birth")), BeanUtils.bean2Map(user(), Modifier.TRANSIENT).keySet());
	}

	@Test
	public void mapToBeanAndCopies() throws Exception {
		Map<String, Object> data = new HashMap<>();
		data.put("name", "bob");
		// Strings are converted to the property types: "41" to the int 41 and the date from the
		// yyyy-MM-dd form.
		data.put("age", "41");
		data.put("birth", "2001-02-03");
		User u = BeanUtils.map2Bean(data, User.class);
		assertEquals("bob", u.getName());
		assertEquals(41, u.getAge());
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2001-02-03"), u.getBirth());

		data.put("birth", "03.02.2001");
		data.put("nick", "b"); // no such property: skipped
		// The Object[] supplies the date pattern for this copy, so dd.MM.yyyy parses to the same
		// date as before.
		User copy = (User) BeanUtils.copyProperties(data, new User(), new Object[] { "dd.MM.yyyy" });
		assertEquals(u.getBirth(), copy.getBirth());
		assertEquals(41, copy.getAge());

		// token is excluded, so u keeps its null token while its name is overwritten by the one
		// from user(); birth is copied as null.
		copy = (User) BeanUtils.copyProperties(user(), u, "token");
		assertEquals("ann", copy.getName());
		assertNull(copy.getToken());
		@SuppressWarnings("unchecked")
		Map<String, Object> map = (Map<String, Object>) BeanUtils.copyProperties(u, new HashMap<String, Object>(), new BeanUtils.ValueCallback() {
			protected Object onValue(String name, Object value) {
				return value instanceof String ? ((String) value).toUpperCase() : value;
			}
			protected boolean skipCopy(String name, Object value) {
				return value == null;
			}
		}, null, "age");
		assertEquals(Collections.singletonMap("name", "ANN"), map);
		map = new HashMap<>();
		// Map-to-map copies every entry but the excluded one, unknown keys such as nick included.
		BeanUtils.copyProperties(data, map, "name");
		assertEquals(new HashSet<>(Arrays.asList("age", "birth", "nick")), map.keySet());
	}
}
