/*
 * Downloads a remote FTP file or folder tree to local disk while reusing connections that are
 * already logged in. download builds a FileDownloadTask over the shared pool and calls it
 * directly, so the transfer runs on the caller's thread. The pool keeps idle clients in a
 * concurrent queue: get polls one or opens a new one, and release offers it back. close
 * disconnects only the clients that are queued at that moment.
 */
package com.aldetia.util.ftp;

import java.io.Closeable;
import java.io.IOException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

/**
 * FTP下载入口：按主机、端口、用户、密码维护连接池，下载文件或目录树
 */
public class FtpManager implements Closeable {

	/**
	 * Write buffer size in bytes, 64 KiB, passed to every download task.
	 */
	private static final int WRITE_BUFFER_SIZE = 64 * 1024;

	private final FTPConnectionPool pool;

	public FtpManager(String host, int port, String username, String password) {
		this.pool = new FTPConnectionPool(host, port, username, password);
	}

	/**
	 * 下载远程文件或目录到本地
	 * @param remotePath 远程文件或目录
	 * @param localPath 本地文件或目录
	 * @param deepth 目录深度，-1不限
	 * @param handler 下载回调，可为null
	 * @return 下载的文件数
	 */
	public int download(String remotePath, String localPath, int deepth, FileDownloadHandler handler) throws Exception {
		return new FileDownloadTask(pool, remotePath, localPath, deepth, handler, WRITE_BUFFER_SIZE).call();
	}

	/**
	 * 断开池中空闲的连接
	 */
	@Override
	public void close() {
		pool.close();
	}

	/**
	 * FTP连接池，取出的连接已登录并使用二进制传输
	 */
	static class FTPConnectionPool {
		private final String host;
		private final int port;
		private final String username;
		private final String password;
		/**
		 * A ConcurrentLinkedQueue lets get, release and close poll and offer from several threads
		 * without locking.
		 */
		private final Queue<FTPClient> idle = new ConcurrentLinkedQueue<FTPClient>();
		/** 登录后所在目录，取出的连接都回到这里 */
		private String home;

		FTPConnectionPool(String host, int port, String username, String password) {
			this.host = host;
			this.port = port;
			this.username = username;
			this.password = password;
		}

		/**
		 * A queued client is reused only when it passes the checks below; otherwise a new client
		 * is connected, logged in, set to passive mode and set to binary type, in that order.
		 */
		FTPClient get() throws IOException {
			FTPClient client = idle.poll();
			try {
				// 回到登录目录；isConnected只看本地socket，服务器已关闭的连接在这里失败
				if (client != null && client.isConnected() && client.changeWorkingDirectory(home)) {
					return client;
				}
			} catch (IOException e) {
				// 服务器已关闭的连接，丢弃后新建
			}
			// Reached when the queue is empty, the socket is closed, the change of folder fails or
			// an IOException is thrown.
			client = new FTPClient();
			client.connect(host, port);
			// A refused login comes back as false rather than as an exception, so the socket is
			// disconnected before FTPException is thrown.
			if (!client.login(username, password)) {
				client.disconnect();
				throw new FTPException("Fail to login : " + username + "@" + host + ":" + port);
			}
			// home is set again on every new login and is shared by all clients, so reused clients
			// return to the folder seen at the latest login.
			home = client.printWorkingDirectory();
			client.enterLocalPassiveMode();
			client.setFileType(FTP.BINARY_FILE_TYPE);
			return client;
		}

		/**
		 * Null clients and clients whose socket is already closed are dropped instead of being
		 * queued.
		 */
		void release(FTPClient client) {
			if (client != null && client.isConnected()) {
				idle.offer(client);
			}
		}

		/**
		 * Clients still borrowed are not touched here; releasing one later puts it back in the
		 * queue.
		 */
		void close() {
			FTPClient client;
			while ((client = idle.poll()) != null) {
				try {
					client.disconnect();
				} catch (IOException e) {
					// 断开失败时连接已不可用，忽略
				}
			}
		}
	}
}
