/*
 * Base for JSch-backed clients that hold connection settings and one lazily opened Session, from
 * which channels of the subclass's type are opened. openChannel connects the session on first use
 * and opens a channel named by getClientType; closeSession disconnects and clears it, so the next
 * openChannel connects again. Session state is guarded by a static lock shared by every SSLClient
 * instance, so session opening and closing across all clients run one at a time, and openChannel
 * is also synchronized on the client itself.
 */
package com.aldetia.util.ssl;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.aldetia.util.ssl.exception.SSLConnectionException;


import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>SSL(Secure Socket Layer)协议客户端，提供SSLSession的创建以及SSLChannel的开启和关闭</p>
 * 
 * <p>本类作为综合SSL客户端的入口类</p>
 *<p>需要新引入的小类工具需要特别注意，保证线程安全</p>
 */
public abstract class SSLClient {
	
	// 远程连接主机的IP，必填
	protected final String host;
	
	/**
	 * Defaults to 22 in the constructors that omit it.
	 */
	protected final int port;
	
	// 连接用户名，必填
	protected final String username;
	
	// 连接用户密码，必填
	protected final String password;
	
	protected final JSch jsch = new JSch();

	protected final Logger logger = LoggerFactory.getLogger(this.getClass());
	
	protected Session jschSession;
	
	/**
	 * Milliseconds passed to Session.connect; the constructors without it use 30000.
	 */
	protected int timeoutInMs;
	
	/**
	 * Static, so one lock serializes session checks, opens and closes for all clients together.
	 */
	private static Object sessionLock = new Object();
	
	protected String charset;

	public String getCharset() {
		return charset;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	protected SSLClient(String host, int port, String username, String password, int timeoutInMs,
			String charset) {
		super();
		this.host = host;
		this.port = port;
		this.username = username;
		this.password = password;
		this.timeoutInMs = timeoutInMs;
		this.charset = charset;
	}

	protected SSLClient(String host, int port, String username, String password,
			String charset) {
		this(host, port, username, password, 30000, charset);
	}

	protected SSLClient(String host, String username, String password,
			int timeoutInMs,String charset) {
		this(host, 22, username, password, timeoutInMs, charset);
	}

	protected SSLClient(String host, String username, String password,
			String charset) {
		this(host, username, password, 30000, charset);
	}

	/**
	 * <p>加锁，对同一个连接的不同操作不并发</p>
	 * <p>采用session方式开启操作通道，具有幂等性（只要session开启一次，之后的操作都不可重复打开）</p>
	 * @return
	 * @throws SSLConnectionException
	 */
	public synchronized Channel openChannel() throws SSLConnectionException {
		// A null return means openSession found the session already connected when it ran;
		// connection failures throw SSLConnectionException instead.
		if(!sessionIsOpened()&&!openSession()){
			return null;
		}

		try {
			// JSch returns the channel not yet connected; the caller connects it and later hands
			// it to closeChannel.
			Channel channel = jschSession.openChannel(this.getClientType().getTypeStr());
			return channel;
		} catch (JSchException e) {
			logger.error("Open Channel("+this.getClientType().getTypeStr()+") -> SSL Connection Exception : " + e.getMessage(),e);
			throw new SSLConnectionException("Open Channel("+this.getClientType().getTypeStr()+")-> SSL Connection Exception : " + e.getMessage(),e);
		}
	}
	
	/**
	 * 关闭传入的Channel对象（不关闭当前Session）
	 *
	 * @param jschChannel
	 */
	public void closeChannel(Channel jschChannel){
		// Null or already closed channels are skipped, and the session stays open either way.
		if(jschChannel!=null&&!jschChannel.isClosed()){
			jschChannel.disconnect();
		}
	}

	/**
	 * 返回当前客户端类类型
	 */
	public abstract SSLClientType getClientType();
	
	/**
	 * 返回当前Session是否打开
	 * @return
	 */
	public boolean sessionIsOpened(){
		synchronized (sessionLock) {
			return jschSession!=null&&jschSession.isConnected();
		}		
	}

	/**
	 * <p>开启session</p>
	 * <p>具有幂等性，而且保证同一时间Session打开过一次。</p>
	 * <p>要创建新连接，请先调用{@link SSLClient#closeSession() 关闭}</p>
	 * @return
	 * @throws SSLConnectionException
	 */
	public boolean openSession() throws SSLConnectionException{			
		synchronized (sessionLock) {
			try {
				if(jschSession!=null&&jschSession.isConnected()){
					if(logger.isDebugEnabled()) logger.debug("Current session is connected! Cannot reopen ！");
					return false;
				}
				// A new Session object is built each time, so a dropped session is replaced rather
				// than reconnected.
				jschSession = jsch.getSession(username, host, port);
				jschSession.setPassword(password);
				jschSession.connect(timeoutInMs);
				
				if(!jschSession.isConnected()){
					// connect返回后连接已被服务端断开
					throw new JSchException("session is down");
				}
				
				return true;
			} catch (JSchException e) {
				logger.error("Open Session -> SSL Connection Exception : " + e.getMessage(),e);
				throw new SSLConnectionException("Open Session -> SSL Connection Exception : " + e.getMessage(),e);
			}
		}
	}

	/**
	 * 主动断开Session
	 * @return
	 */
	public boolean closeSession(){

		synchronized (sessionLock) {
			if(jschSession==null) return false;
			// Clearing the field makes sessionIsOpened false, so the next openChannel builds a
			// fresh session.
			jschSession.disconnect();
			jschSession = null;
			return true;
		}
	}

}
