/*
 * SSLClient subtype that reports SSH as its client type, which SSLClient.openChannel uses to
 * choose the channel kind; all four constructors forward unchanged, and SSLClient fills in port 22
 * and a 30000 ms timeout when omitted.
 */
package com.aldetia.util.ssl;

/**
 * <p> SSH协议的客户端入口</p>
 */
public class SSHClient extends SSLClient{

	public SSHClient(String host, int port, String username, String password,
			int timeoutInMs, String charset) {
		super(host, port, username, password, timeoutInMs, charset);
	}

	public SSHClient(String host, int port, String username, String password,
			String charset) {
		super(host, port, username, password, charset);
	}

	public SSHClient(String host, String username, String password,
			int timeoutInMs, String charset) {
		super(host, username, password, timeoutInMs, charset);
	}

	public SSHClient(String host, String username, String password,
			String charset) {
		super(host, username, password, charset);
	}

	@Override
	public SSLClientType getClientType() {
		return SSLClientType.SSH;
	}


	
	

}
