package com.aldetia.util.ssl;

import com.jcraft.jsch.Channel;
import com.aldetia.util.ssl.exception.SSLConnectionException;

/**
 * <p>SSL的基本操作类</p>
 * 
 */
interface SSLOperator {
	
	/**
	 * 返回内部的客户端
	 * @return
	 */
	public SSLClient getClient();

	/**
	 * <p>关闭Operator内部持有的Client</p>
	 * <p>注意：在操作结束后，应关闭Client</p>
	 * @return
	 */
	public boolean closeClient();
	
	/**
	 * 开启内部通道的入口
	 * @return
	 * @throws SSLConnectionException
	 */
	public Channel openChannel() throws SSLConnectionException;

	/**
	 * 重连内部会话到这个通道中
	 */
	public void reopenInnerChannel() throws SSLConnectionException;

}
