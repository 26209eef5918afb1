/*
 * Zips a small folder and unzips it with a file filter and with a name to keep. It then zips loose
 * files and unzips them into a folder that does not exist yet, and it gzips a file and back,
 * deleting the source each time. The counts returned are bytes of file content: hello 5 + world! 6
 * + x 1 = 12.
 */
package com.aldetia.util.io;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.*;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZIPUtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File write(File dir, String name, String text) throws Exception {
		File f = new File(dir, name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	@Test
	public void zipAndUnzipFolder() throws Exception {
		File src = tmp.newFolder("src");
		write(src, "a.txt", "hello");
		write(src, "sub/b.txt", "world!");
		write(src, "skip.log", "x");
		new File(src, "empty").mkdir();
		File zip = new File(tmp.getRoot(), "out.zip");
		assertEquals(12, ZIPUtils.zip(new File[] { src }, zip));

		Set<String> names = new HashSet<>();
		try (ZipFile zf = new ZipFile(zip)) {
			zf.stream().forEach(e -> names.add(e.getName()));
		}
		// Every directory gets an entry ending in "/", the empty one too, under the given folder's
		// name src.
		assertEquals(new HashSet<>(Arrays.asList("src/", "src/a.txt", "src/sub/", "src/sub/b.txt", "src/skip.log", "src/empty/")), names);

		File out = tmp.newFolder("out");
		FileFilter noLogs = f -> !f.getName().endsWith(".log");
		// skip.log is filtered out, so 12 - 1 = 11 bytes.
		assertEquals(11, ZIPUtils.unzip(zip, out, noLogs));
		assertEquals("world!", read(new File(out, "src/sub/b.txt")));
		assertFalse(new File(out, "src/skip.log").exists());
		assertTrue(new File(out, "src/empty").isDirectory());

		write(out, "src/a.txt", "mine");
		// Naming a.txt keeps the local copy, "mine"; only b.txt's 6 bytes are written.
		assertEquals(6, ZIPUtils.unzip(zip, out, noLogs, "a.txt"));
		assertEquals("mine", read(new File(out, "src/a.txt")));

		// top-level files only, into a folder that does not exist yet
		File flat = new File(tmp.getRoot(), "flat.zip");
		// Loose files go in at the top level without their folders: 5 + 6 = 11.
		assertEquals(11, ZIPUtils.zip(new File[] { new File(src, "a.txt"), new File(src, "sub/b.txt") }, flat));
		File fresh = new File(tmp.getRoot(), "new/dir");
		// fresh and its parent are expected to be created by unzip.
		assertEquals(11, ZIPUtils.unzip(flat, fresh));
		assertEquals("hello", read(new File(fresh, "a.txt")));

		// a failed write of the closing directory, e.g. on a full disk, is reported
		try {
			// With no files the only output is the zip's closing directory, so the stream's
			// IOException must reach the caller.
			ZIPUtils.zip(new File[0], new OutputStream() {
				public void write(int b) throws IOException {
					throw new IOException("full");
				}
			});
			fail();
		} catch (IOException e) {
		}
	}

	@Test
	public void gzipAndUngzipFile() throws Exception {
		File f = write(tmp.getRoot(), "data.txt", "gzip me");
		File gz = new File(tmp.getRoot(), "data.txt.gz");
		// true deletes the source once it is compressed.
		GZIPUtils.gzip(f, gz, true);
		assertFalse(f.exists());
		// 7 bytes of "gzip me" come back, and true deletes the .gz afterwards.
		assertEquals(7, GZIPUtils.ungzip(gz, f, true));
		assertEquals("gzip me", read(f));
		assertFalse(gz.exists());
	}
}
