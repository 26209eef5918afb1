/*
 * Tests several utilities against fixed inputs. It resolves classpath:, file: and plain resource
 * paths to file-system paths and rounds and floors to a number of decimals. It also turns
 * durations into text, finds and replaces placeholders in strings, and makes random and name-based
 * UUID strings.
 */
package com.aldetia.util;

import static org.junit.Assert.*;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.aldetia.util.date.TimeUtils;
import com.aldetia.util.string.StringPlaceHolderUtils;
import com.aldetia.util.string.Uuid;

/** ResourceUtils, NumberUtils, TimeUtils, StringPlaceHolderUtils and Uuid. */
public class UtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void resourcePaths() throws Exception {
		String cls = ResourceUtils.getResourcePath("classpath:com/aldetia/util/ResourceUtils.class");
		assertTrue(cls.endsWith("/com/aldetia/util/ResourceUtils.class") && new File(cls).isFile());
		// A missing classpath resource still resolves, to a path under an existing classpath
		// directory.
		String missing = ResourceUtils.getResourcePath("classpath:no/such.txt");
		assertTrue(missing.endsWith("/no/such.txt") && new File(missing.replace("no/such.txt", "")).isDirectory());

		File f = tmp.newFile("r.txt");
		Files.write(f.toPath(), "res".getBytes("UTF-8"));
		assertEquals(f.getPath(), ResourceUtils.getResourcePath("file:" + f.getPath()));
		assertEquals(f.getPath(), ResourceUtils.getResourcePath(f.getPath()));
		// A relative path that is not found comes back unchanged.
		assertEquals("rel/x.txt", ResourceUtils.getResourcePath("rel/x.txt"));
		// A name with a space checks that the resolved path is a plain file path, not URL-encoded.
		File sp = new File(ResourceUtils.getClasspath(""), "a b.txt");
		sp.createNewFile();
		sp.deleteOnExit();
		assertEquals(sp.getPath(), ResourceUtils.getResourcePath("classpath:a b.txt"));
		try (InputStream is = ResourceUtils.getInputStream("file:" + f.getPath())) {
			assertEquals('r', is.read());
		}
	}

	@Test
	public void numbersAndTimes() {
		assertEquals(1234.57, NumberUtils.round(1234.567, 2), 0);
		// Negative decimals round to tens: 1234.567 gives 1230.
		assertEquals(1230.0, NumberUtils.round(1234.567, -1), 0);
		assertEquals(1234.56, NumberUtils.floor(1234.567, 2), 0);
		// Flooring goes toward negative infinity: -1.5 gives -2, not -1.
		assertEquals(-2.0, NumberUtils.floor(-1.5, 0), 0);
		// 3e9 is above Integer.MAX_VALUE and is expected back unchanged.
		assertEquals(3e9, NumberUtils.floor(3e9, 0), 0);

		// 90061001 ms is 86400000 + 3600000 + 60000 + 1000 + 1, one of each unit.
		assertEquals("1d,1h,1m,1s,1ms", TimeUtils.toText(90061001));
		// Units that are zero are left out: 2 h, 0 m and 5 s show as 2h,5s, and zero gives an
		// empty string.
		assertEquals("2h,5s", TimeUtils.toText(2 * TimeUtils.TIME_HOUR + 5000));
		assertEquals("", TimeUtils.toText(0));
		assertEquals("500ms", TimeUtils.getSpentTimeText(500));
		// The largest unit the time reaches is used, with a fraction: 1500 ms is 1.5s, 90000 ms is
		// 1.5m and 60 h is 2.5d.
		assertEquals("1.5s", TimeUtils.getSpentTimeText(1500));
		assertEquals("1.5m", TimeUtils.getSpentTimeText(90000));
		assertEquals("2.5d", TimeUtils.getSpentTimeText(60 * TimeUtils.TIME_HOUR));
	}

	@Test
	public void placeHoldersAndUuids() {
		assertEquals(new HashSet<>(Arrays.asList("x", "y")), StringPlaceHolderUtils.getPlaceHolders("a${x}b${y}c${x}"));
		// The unclosed #{ at the end yields no placeholder.
		assertEquals(Collections.singleton("k"), StringPlaceHolderUtils.getPlaceHolders("#{k} #{", "#{", "}"));
		Map<String, Object> values = new HashMap<>();
		values.put("name", "Bo");
		values.put("n", 2);
		assertEquals("Hi Bo, 2 of 2", StringPlaceHolderUtils.replace("Hi ${name}, ${n} of ${n}", values));
		values.put("name", "${name}");
		// A value that is itself a placeholder is inserted once and not expanded again.
		assertEquals("Hi ${name}", StringPlaceHolderUtils.replace("Hi ${name}", values));

		assertTrue(Uuid.uuid().matches("[0-9a-f]{32}"));
		assertTrue(Uuid.uuid(true).matches("[0-9a-f]{8}(-[0-9a-f]{4}){3}-[0-9a-f]{12}"));
		assertNotEquals(Uuid.uuid(), Uuid.uuid());
		byte[] b = "same".getBytes();
		// The byte form equals the JDK's name-based UUID without hyphens, so equal bytes give
		// equal ids.
		assertEquals(UUID.nameUUIDFromBytes(b).toString().replace("-", ""), Uuid.uuid(b));
		assertEquals(Uuid.uuid(b, true), Uuid.uuid(b, true));
	}
}
