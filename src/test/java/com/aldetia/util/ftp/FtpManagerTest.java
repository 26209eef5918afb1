/*
 * Runs an Apache FtpServer in process with two loopback listeners on free ports, the second with a
 * one-second idle timeout, and one user u/p who may write in a temporary home. A ftplet injects
 * two faults: the first download of cut.bin sends a few bytes and replies 426, and an upload of
 * full.bin is read and then refused with 452. The tests drive FtpManager and its connection pool
 * against this server. They cover file and tree downloads, a retry after a cut transfer, one
 * shared login, a refused login, completing an upload on close, and replacing a connection the
 * server dropped.
 */
package com.aldetia.util.ftp;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Collections;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.DefaultFtpReply;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.ftplet.FtpStatistics;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FtpManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File home;
	private FtpServer server;
	/**
	 * cuts counts retrievals of cut.bin so that only the first one is cut.
	 */
	private int port, idlePort, cuts;
	/** CR, LF and high bytes: altered by an ASCII-mode transfer. */
	private static final byte[] DATA = { 'a', '\r', '\n', 'b', '\n', (byte) 0xff, 0 };

	@Before
	public void start() throws Exception {
		home = tmp.newFolder();
		FtpServerFactory sf = new FtpServerFactory();
		ListenerFactory lf = new ListenerFactory();
		lf.setServerAddress("127.0.0.1");
		// Port 0 lets the OS pick a free port; the real ports are read back after start.
		lf.setPort(0);
		sf.addListener("default", lf.createListener());
		// The same factory is reused for the second listener with only the idle timeout changed to
		// one second; the first listener was already created without it.
		lf.setIdleTimeout(1);
		sf.addListener("idle", lf.createListener());
		BaseUser user = new BaseUser();
		user.setName("u");
		user.setPassword("p");
		user.setHomeDirectory(home.getPath());
		user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		sf.getUserManager().save(user);
		sf.getFtplets().put("cut", new DefaultFtplet() {
			@Override
			public FtpletResult onDownloadStart(FtpSession s, FtpRequest r) throws IOException {
				// cuts++ > 0 is false only on the first call, when cuts is 0, so later retrievals
				// pass through.
				if (!r.getArgument().endsWith("cut.bin") || cuts++ > 0) {
					return FtpletResult.DEFAULT;
				}
				// The first retrieval of cut.bin sends a few bytes, then is aborted.
				try {
					s.write(new DefaultFtpReply(150, "open"));
					s.getDataConnection().openConnection().transferToClient(s, "part");
					s.getDataConnection().closeDataConnection();
					s.write(new DefaultFtpReply(426, "aborted"));
				} catch (Exception e) {
					throw new IOException(e);
				}
				// SKIP keeps the server from handling the command itself, since the replies were
				// already sent here.
				return FtpletResult.SKIP;
			}

			@Override
			public FtpletResult onUploadStart(FtpSession s, FtpRequest r) throws IOException {
				if (!r.getArgument().endsWith("full.bin")) {
					return FtpletResult.DEFAULT;
				}
				// The data of full.bin is taken, then refused as on a full disk.
				try {
					s.write(new DefaultFtpReply(150, "open"));
					// The client's data is read and thrown away so that its upload completes
					// before the 452 reply.
					s.getDataConnection().openConnection().transferFromClient(s, new ByteArrayOutputStream());
					s.getDataConnection().closeDataConnection();
					s.write(new DefaultFtpReply(452, "full"));
				} catch (Exception e) {
					throw new IOException(e);
				}
				return FtpletResult.SKIP;
			}
		});
		server = sf.createServer();
		server.start();
		port = sf.getListener("default").getPort();
		idlePort = sf.getListener("idle").getPort();
	}

	@After
	public void stop() {
		server.stop();
	}

	private File remote(String path) throws Exception {
		File f = new File(home, path);
		f.getParentFile().mkdirs();
		// The path in front makes each file's content its own.
		Files.write(f.toPath(), (path + new String(DATA, "ISO-8859-1")).getBytes("ISO-8859-1"));
		return f;
	}

	private FtpStatistics stats() {
		return ((DefaultFtpServer) server).getServerContext().getFtpStatistics();
	}

	/**
	 * Compares file contents byte for byte; it hides JUnit's assertSame, which compares
	 * references.
	 */
	private static void assertSame(File expected, File actual) throws Exception {
		assertArrayEquals(Files.readAllBytes(expected.toPath()), Files.readAllBytes(actual.toPath()));
	}

	@Test
	public void downloadsFileAndTree() throws Exception {
		File local = tmp.newFolder();
		File one = remote("one.bin"), b = remote("tree/b.bin"), c = remote("tree/sub/c.bin");
		remote("tree/sub/skip.bin");
		remote("tree/sub/deep/d.bin");
		FtpManager m = new FtpManager("127.0.0.1", port, "u", "p");
		try {
			// The returned count is the number of files written.
			assertEquals(1, m.download("/one.bin", local.getPath() + "/one.bin", -1, null));
			assertSame(one, new File(local, "one.bin"));
			File cut = remote("cut.bin");
			// The first retrieval is cut, yet the full content is expected, so the download must
			// notice the 426 and retry.
			assertEquals(1, m.download("/cut.bin", local.getPath() + "/cut.bin", -1, null));
			assertSame(cut, new File(local, "cut.bin"));
			File to = new File(local, "tree");
			// Depth 2 reaches tree and tree/sub but not the files in tree/sub/deep, whose folder
			// is still made; the filter drops skip.bin, leaving b.bin and c.bin, count 2.
			assertEquals(2, m.download("/tree", to.getPath(), 2, new FileDownloadHandler() {
				@Override
				protected boolean allow(String filePath) {
					return !filePath.endsWith("skip.bin");
				}
			}));
			assertSame(b, new File(to, "b.bin"));
			assertSame(c, new File(to, "sub/c.bin"));
			assertFalse(new File(to, "sub/skip.bin").exists());
			assertTrue(new File(to, "sub/deep").isDirectory());
			assertFalse(new File(to, "sub/deep/d.bin").exists());
			// A relative folder, on the pooled client the last download left in /tree.
			assertEquals(1, m.download("tree", local.getPath() + "/again", 1, null));
			// With depth 1 only b.bin is taken.
			assertSame(b, new File(local, "again/b.bin"));
			// All downloads share one login, so one pooled client served them all.
			assertEquals(1, stats().getTotalLoginNumber());
		} finally {
			m.close();
		}
	}

	@Test(expected = FTPException.class)
	public void refusedLoginFails() throws Exception {
		// With a wrong password the first operation is expected to throw FTPException.
		new FtpManager("127.0.0.1", port, "u", "x").download("/", tmp.getRoot().getPath(), -1, null);
	}

	@Test
	public void uploadCompletesOnClose() throws Exception {
		// The pool is used directly so the test controls the client and its stream.
		FtpManager.FTPConnectionPool pool = new FtpManager.FTPConnectionPool("127.0.0.1", port, "u", "p");
		FTPClient client = pool.get();
		OutputStream os = new AutoCompletedOutputStream(client, client.storeFileStream("up.bin"));
		os.write(DATA);
		// Closing the wrapper is expected to finish the transfer: the 226 reply is read, and the
		// NOOP below shows the client is usable again.
		os.close();
		assertEquals(226, client.getReplyCode());
		// The stored bytes equal DATA, so the transfer left CR, LF and high bytes intact.
		assertArrayEquals(DATA, Files.readAllBytes(new File(home, "up.bin").toPath()));
		assertTrue(client.sendNoOp());
		os = new AutoCompletedOutputStream(client, client.storeFileStream("full.bin"));
		os.write(DATA);
		try {
			// The 452 reply read on close is expected to surface as an IOException.
			os.close();
			fail();
		} catch (IOException e) {
			assertEquals(452, client.getReplyCode());
		}
		pool.release(client);
		pool.close();
	}

	@Test(timeout = 10000)
	public void replacesClientClosedByServer() throws Exception {
		File one = remote("one.bin"), local = tmp.newFolder();
		// This listener drops connections idle for one second.
		FtpManager m = new FtpManager("127.0.0.1", idlePort, "u", "p");
		assertEquals(1, m.download("/one.bin", local.getPath() + "/a", -1, null));
		// Waits until the server has closed the pooled connection; the test timeout bounds this
		// loop.
		while (stats().getCurrentConnectionNumber() > 0) {
			Thread.sleep(50);
		}
		// The pooled client is now closed by the server, so this download succeeds only if it is
		// replaced.
		assertEquals(1, m.download("/one.bin", local.getPath() + "/b", -1, null));
		assertSame(one, new File(local, "b"));
		m.close();
	}
}
