/*
 * Starts an in-process SSH server for the SSH and SFTP tests. It listens on an ephemeral loopback
 * port with a throwaway host key, runs exec commands as local processes, and confines the SFTP
 * view to the given folder.
 */
package com.aldetia.util.ssl;

import com.jcraft.jsch.JSch;

import java.io.File;
import java.util.Collections;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellCommandFactory;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

/** SSH/SFTP peer on 127.0.0.1, user u/p, SFTP root = root folder. */
public abstract class SshPeer {

	public static SshServer start(File root) throws Exception {
		// This JSch setting is global, so every client in the JVM accepts the generated host key
		// without a known-hosts file.
		JSch.setConfig("StrictHostKeyChecking", "no");
		SshServer sshd = SshServer.setUpDefaultServer();
		sshd.setHost("127.0.0.1");
		// Port 0 lets the operating system pick a free port; callers read it back with getPort()
		// after start.
		sshd.setPort(0);
		// The key file sits beside the root folder, not inside it, so it never appears in SFTP
		// listings or in the files the tests inspect.
		sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(new File(root.getParentFile(), root.getName() + ".key").toPath()));
		sshd.setPasswordAuthenticator((u, p, s) -> "u".equals(u) && "p".equals(p));
		sshd.setCommandFactory(ProcessShellCommandFactory.INSTANCE);
		sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		sshd.setFileSystemFactory(new VirtualFileSystemFactory(root.toPath()));
		sshd.start();
		return sshd;
	}
}
