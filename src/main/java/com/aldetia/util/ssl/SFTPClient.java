/*
 * SSLClient subtype that reports SFTP as its client type, which SSLClient.openChannel uses to
 * choose the channel kind; all four constructors forward unchanged, and SSLClient fills in port 22
 * and a 30000 ms timeout when omitted.
 */
package com.aldetia.util.ssl;

public class SFTPClient extends SSLClient {

	public SFTPClient(String host, int port, String username, String password,
			int timeoutInMs, String charset) {
		super(host, port, username, password, timeoutInMs, charset);
	}

	public SFTPClient(String host, int port, String username, String password,
			String charset) {
		super(host, port, username, password, charset);
	}

	public SFTPClient(String host, String username, String password,
			int timeoutInMs, String charset) {
		super(host, username, password, timeoutInMs, charset);
	}

	public SFTPClient(String host, String username, String password,
			String charset) {
		super(host, username, password, charset);
	}

	@Override
	public SSLClientType getClientType() {
		return SSLClientType.SFTP;
	}

}
