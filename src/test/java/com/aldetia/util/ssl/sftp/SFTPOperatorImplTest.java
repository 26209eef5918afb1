/*
 * Runs SFTPOperatorImpl against a live SshPeer server. It checks uploads, downloads, conditional
 * copies, streams and directory commands by reading the files that end up in the server's root
 * folder and in a local folder. A second test reads the client's private timeout field to check
 * that the constructor passes it through.
 */
package com.aldetia.util.ssl.sftp;

import static org.junit.Assert.*;

import com.aldetia.util.ssl.SSLClient;
import com.aldetia.util.ssl.SshPeer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.apache.poi.util.IOUtils;
import org.apache.sshd.server.SshServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SFTPOperatorImplTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	@Test
	public void filesOverSftp() throws Exception {
		File root = tmp.newFolder(), local = tmp.newFolder(), a = tmp.newFile("a.txt");
		Files.write(a.toPath(), "abc".getBytes("UTF-8"));
		SshServer sshd = SshPeer.start(root);
		SFTPOperatorImpl op = new SFTPOperatorImpl("127.0.0.1", sshd.getPort(), "u", "p", "UTF-8");
		try {
			op.mkdir("/d");
			op.put(a.getPath(), "/d/b.txt");
			// A directory target keeps the source file name, so this writes /d/a.txt beside
			// /d/b.txt.
			op.put(a.getPath(), "/d");
			assertEquals("abc", read(new File(root, "d/b.txt")));
			assertEquals("abc", read(new File(root, "d/a.txt")));
			// putIfAbsent uploads and returns true only while /a.txt is missing; the second call
			// leaves the file alone and returns false.
			assertTrue(op.putIfAbsent(a.getPath(), "/"));
			assertFalse(op.putIfAbsent(a.getPath(), "/"));
			// remoteIfExists deletes an existing file and reports true, given either a full path
			// or a folder plus a name; for a missing file it reports false.
			assertTrue(op.remoteIfExists("/a.txt"));
			assertTrue(op.remoteIfExists("/d", "b.txt"));
			assertFalse(op.remoteIfExists("/d/c.txt"));

			op.get("/d/b.txt", local.getPath() + "/x.txt");
			// As with put, a local directory target keeps the remote file name, giving
			// local/b.txt.
			op.get("/d/b.txt", local.getPath());
			assertEquals("abc", read(new File(local, "x.txt")));
			assertEquals("abc", read(new File(local, "b.txt")));
			assertTrue(op.getIfAbsent("/a.txt", local.getPath()));
			assertFalse(op.getIfAbsent("/a.txt", local.getPath()));
			assertEquals("abc", read(new File(local, "a.txt")));

			OutputStream os = op.putOutputStream("/d/c.txt");
			os.write("xyz".getBytes("UTF-8"));
			// The stream is closed before the server-side file is read, so the written bytes are
			// complete.
			os.close();
			assertEquals("xyz", read(new File(root, "d/c.txt")));
			InputStream is = op.getInputStream("/d/c.txt");
			assertEquals("xyz", new String(IOUtils.toByteArray(is), "UTF-8"));
			is.close();

			op.cd("/d");
			assertEquals("/d", op.pwd());
			op.rm("b.txt");
			op.rm("a.txt");
			op.rm("c.txt");
			// The three files are removed first so that /d is empty when rmdir runs.
			op.rmdir("/d");
			assertFalse(new File(root, "d").exists());
		} finally {
			op.closeClient();
			sshd.stop(true);
		}
	}

	@Test
	public void constructorKeepsTimeout() throws Exception {
		// timeoutInMs is private in SSLClient, so reflection opens it to read the value straight
		// off the client.
		Field f = SSLClient.class.getDeclaredField("timeoutInMs");
		f.setAccessible(true);
		assertEquals(1234, f.get(new SFTPOperatorImpl("h", "u", "p", 1234, "UTF-8").getClient()));
	}
}
