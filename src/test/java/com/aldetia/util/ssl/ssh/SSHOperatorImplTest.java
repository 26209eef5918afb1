/*
 * Runs a command on a live SshPeer server and checks that SSHOperatorImpl decodes its output with
 * the charset given to the constructor. It then checks that closing the client closes its session.
 */
package com.aldetia.util.ssl.ssh;

import static org.junit.Assert.*;

import com.aldetia.util.ssl.SshPeer;

import org.apache.sshd.server.SshServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SSHOperatorImplTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void executeCmdDecodesOutputWithCharset() throws Exception {
		SshServer sshd = SshPeer.start(tmp.newFolder());
		try {
			SSHOperatorImpl op = new SSHOperatorImpl("127.0.0.1", sshd.getPort(), "u", "p", "GBK");
			// printf emits raw octal-escaped bytes, so the expected character appears only if the
			// output is decoded with the given charset.
			assertEquals("\u4e2d\n", op.executeCmd("printf \\326\\320\\n"));
			assertTrue(op.closeClient());
			assertFalse(op.getClient().sessionIsOpened());
		} finally {
			sshd.stop(true);
		}
	}
}
