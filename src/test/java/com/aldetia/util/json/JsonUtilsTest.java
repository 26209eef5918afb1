/*
 * Runs every test once per JSON codec: fastjson, jackson2 and jackson. The constructor selects the
 * codec in JsonUtils by name, and fastjson is put back after the class. Tests parse a Page, User
 * or Team, then serialize with exclude patterns: property paths, * for all children, and _object,
 * which drops the object and list values. They also use include patterns, and every codec must
 * give the same JSON, nested lists and inherited properties included. Date patterns for parsing
 * and writing, a codec's own default format and the success/error envelopes are checked too.
 */
package com.aldetia.util.json;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.*;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

@RunWith(Parameterized.class)
public class JsonUtilsTest {

	@Parameters(name = "{0}")
	public static Object[][] codecs() {
		// Each row is a codec name for JsonUtils and the class that datePatterns instantiates
		// directly.
		return new Object[][] { { "fastjson", FastJsonCodec.class }, { "jackson2", Jackson2Codec.class }, { "jackson", JacksonCodec.class } };
	}

	private final Class<? extends JsonCodec> codecClass;

	public JsonUtilsTest(String name, Class<? extends JsonCodec> codecClass) {
		// JUnit builds a new instance before each test, so the codec is chosen again by name for
		// every test of this run.
		JsonUtils.setJsonCodec(name);
		this.codecClass = codecClass;
	}

	@AfterClass
	public static void restoreDefaultCodec() {
		// Puts fastjson back as the codec for test classes that run later.
		JsonUtils.setJsonCodec("fastjson");
	}

	// fields in alphabetical order, so every codec writes them in the same order
	public static class Banner {
		private String title, url;
		public String getTitle() { return title; }
		public void setTitle(String title) { this.title = title; }
		public String getUrl() { return url; }
		public void setUrl(String url) { this.url = url; }
	}

	public static class Page {
		private Date added;
		private String author;
		private Banner banner;
		private List<Banner> items;
		public Date getAdded() { return added; }
		public void setAdded(Date added) { this.added = added; }
		public String getAuthor() { return author; }
		public void setAuthor(String author) { this.author = author; }
		public Banner getBanner() { return banner; }
		public void setBanner(Banner banner) { this.banner = banner; }
		public List<Banner> getItems() { return items; }
		public void setItems(List<Banner> items) { this.items = items; }
	}

	/**
	 * Expected JSON pieces in alphabetical key order; the date is written as yyyy-MM-dd HH:mm:ss
	 * when no pattern is given.
	 */
	static final String BANNER = "\"banner\":{\"title\":\"top\",\"url\":\"/t\"}", ITEMS = "\"items\":[{\"title\":\"a\",\"url\":\"/a\"}]",
			REST = "\"added\":\"2020-03-04 05:06:07\",\"author\":\"me\"", ALL = "{" + REST + "," + BANNER + "," + ITEMS + "}";

	static Date date(String s) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s);
	}

	@Test
	public void toJsonWithExcludesAndIncludes() throws Exception {
		Page p = JsonUtils.toBean(Page.class, ALL);
		assertEquals(date("2020-03-04 05:06:07"), p.getAdded());
		assertEquals("/a", p.getItems().get(0).getUrl());
		assertEquals(ALL, JsonUtils.toJson(p));
		// dates keep the default format when excludes are given
		assertEquals(ALL.replace("\"title\":\"top\",", ""), JsonUtils.toJson(p, "banner.title"));
		// items.* drops the items list entirely, key included.
		assertEquals("{" + REST + "," + BANNER + "}", JsonUtils.toJson(p, "items.*"));
		assertEquals(ALL.replace("\"title\":\"a\",", ""), JsonUtils.toJson(p, "items.title"));
		// *.url matches url under any property, in banner and in each item; the regex removes both
		// url pairs.
		assertEquals(ALL.replaceAll(",\"url\":\"/.\"", ""), JsonUtils.toJson(p, "*.url"));
		assertEquals("{" + REST + "}", JsonUtils.toJson(p, "_object"));
		// The array's banner.title keeps title while the banner.* pattern drops the rest of
		// banner, so only its url goes.
		assertEquals(ALL.replace(",\"url\":\"/t\"", ""), JsonUtils.toJson(p, new String[] { "banner.title" }, "banner.*"));
		// A list is matched like its elements: items.* and *.title leave banner with url only.
		assertEquals("[{" + REST + ",\"banner\":{\"url\":\"/t\"}}]", JsonUtils.toJson(Arrays.asList(p), "items.*", "*.title"));
		Map<String, Object> map = new LinkedHashMap<>();
		map.put("page", p);
		map.put("n", 1);
		// Inside a map the same *.url pattern removes the same urls from page, and n is untouched.
		assertEquals("{\"page\":" + ALL.replaceAll(",\"url\":\"/.\"", "") + ",\"n\":1}", JsonUtils.toJson(map, "*.url"));
	}

	public static class User {
		private Banner addr;
		private String name, password;
		public Banner getAddr() { return addr; }
		public void setAddr(Banner addr) { this.addr = addr; }
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public String getPassword() { return password; }
		public void setPassword(String password) { this.password = password; }
	}

	/**
	 * users holds Teams, so the same properties repeat under users at each level.
	 */
	public static class Team extends User {
		private List<Team> users;
		public List<Team> getUsers() { return users; }
		public void setUsers(List<Team> users) { this.users = users; }
	}

	@Test
	public void plainPropertyAfterObjectIsMatchedUnderItsOwner() {
		String addr = "\"addr\":{\"title\":\"t\",\"url\":\"/u\"}", rest = "\"name\":\"n\",\"password\":\"p\"";
		User u = JsonUtils.toBean(User.class, "{" + addr + "," + rest + "}");
		// Excluding password, which comes after the object addr, still removes the root's
		// password.
		assertEquals("{" + addr + ",\"name\":\"n\"}", JsonUtils.toJson(u, "password"));
		assertEquals("[{" + addr + ",\"name\":\"n\"}]", JsonUtils.toJson(Arrays.asList(u), "password"));
		assertEquals("[{\"addr\":{\"url\":\"/u\"}," + rest + "}]", JsonUtils.toJson(Arrays.asList(u), "addr.title"));
		// Excluding addr removes it entirely, as addr.* does.
		assertEquals("{" + rest + "}", JsonUtils.toJson(u, "addr"));
		assertEquals("{" + rest + "}", JsonUtils.toJson(u, "addr.*"));
		assertEquals("{\"addr\":{\"url\":\"/u\"}," + rest + "}", JsonUtils.toJson(u, "addr.title"));
		// an element's own and inherited properties are matched under the list's path
		String users = ",\"users\":[{" + addr + "," + rest + ",\"users\":[]}]";
		Team t = JsonUtils.toBean(Team.class, "{" + addr + "," + rest + users + "}");
		// name without a path matches only the root's name; the element in users keeps its own.
		assertEquals("{" + addr + ",\"password\":\"p\"" + users + "}", JsonUtils.toJson(t, "name"));
		// users.addr.title removes title only inside the list elements; the root's addr keeps it.
		assertEquals("{" + addr + "," + rest + users.replace("\"title\":\"t\",", "") + "}", JsonUtils.toJson(t, "users.addr.title"));
		// users.users drops the nested empty list inside the element.
		assertEquals("{" + addr + "," + rest + users.replace(",\"users\":[]", "") + "}", JsonUtils.toJson(t, "users.users"));
	}

	@Test
	public void datePatterns() throws Exception {
		// A fresh instance of this run's codec, so setDefaultDateFormat below affects JsonUtils
		// only once it is installed.
		JsonCodec codec = codecClass.newInstance();
		// The parse pattern has no seconds, so they come out as 0.
		Page p = JsonUtils.toBean(Page.class, "{\"added\":\"04/03/2020 05:06\"}", "dd/MM/yyyy HH:mm");
		assertEquals(date("2020-03-04 05:06:00"), p.getAdded());
		p = JsonUtils.toBean(Page.class, new ByteArrayInputStream(ALL.getBytes("UTF-8")));
		assertEquals(date("2020-03-04 05:06:07"), p.getAdded());
		assertEquals("top", p.getBanner().getTitle());
		// The second argument is the date pattern for this call.
		assertTrue(codec.toJson(p, "yyyy/MM/dd").startsWith("{\"added\":\"2020/03/04\","));
		codec.setDefaultDateFormat("dd.MM.yyyy");
		assertEquals("{\"added\":\"04.03.2020\",\"author\":\"me\"}", codec.toJson(p, new String[] { "_object" }));
		// Installing the instance makes JsonUtils write dates as dd.MM.yyyy until the next test's
		// constructor selects a codec by name again.
		JsonUtils.setJsonCodec(codec);
		assertTrue(JsonUtils.toJson(p).startsWith("{\"added\":\"04.03.2020\","));
	}

	@Test
	public void envelopes() {
		// false puts the value under data; the one-argument form puts the text under msg.
		assertEquals("{\"success\":true,\"data\":\"x\"}", JsonUtils.getSuccess("x", false));
		assertEquals("{\"success\":true,\"msg\":\"done\"}", JsonUtils.getSuccess("done"));
		assertEquals("{\"success\":true,\"data\":{\"a\":1},\"msg\":\"ok\"}", JsonUtils.getSuccess(Collections.singletonMap("a", 1), "ok"));
		assertEquals("{\"success\":false,\"msg\":\"m\"}", JsonUtils.getError("m"));
		// An IllegalArgumentException's message goes into data; the other exception gives data
		// null.
		assertEquals("{\"success\":false,\"data\":\"bad\",\"msg\":\"fail\"}", JsonUtils.getError(new IllegalArgumentException("bad"), "fail"));
		assertEquals("{\"success\":false,\"data\":null,\"msg\":\"fail\"}", JsonUtils.getError(new IllegalStateException("x"), "fail"));
		// For a plain RuntimeException the given default is expected.
		assertEquals("def", JsonUtils.getErrorMessage(new RuntimeException("x"), "def"));
		// A value that is not an exception comes back unchanged.
		assertEquals(7, JsonUtils.parseIfException(7));
		assertTrue(JsonUtils.toIFrameJson("{}").endsWith("<body>{}</body></html>"));
		// quotes, backslashes and line ends stay inside the JSON string
		String q = "a\"b\\c\n", qj = "\"a\\\"b\\\\c\\n\"";
		assertEquals("{\"success\":true,\"data\":" + qj + "}", JsonUtils.getSuccess(q, false));
		assertEquals("{\"success\":true,\"msg\":" + qj + "}", JsonUtils.getSuccess(q));
		assertEquals("{\"success\":true,\"data\":1,\"msg\":" + qj + "}", JsonUtils.getSuccess(1, q));
		assertEquals("{\"success\":false,\"msg\":" + qj + "}", JsonUtils.getError(q));
		assertEquals("{\"success\":false,\"data\":1,\"msg\":" + qj + "}", JsonUtils.getError(1, q));
	}
}
