/*
 * Base operator that holds an SSLClient and forwards channel opening, client access and session
 * closing to it, leaving subclasses to supply the remaining operations such as reopenInnerChannel.
 */
package com.aldetia.util.ssl;

import com.jcraft.jsch.Channel;
import com.aldetia.util.ssl.exception.SSLConnectionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractSSLOperator implements SSLOperator {
	
	protected SSLClient client;
	
	protected final Logger logger = LoggerFactory.getLogger(this.getClass());
	
	public AbstractSSLOperator(SSLClient client) throws SSLConnectionException {
		super();
		this.client = client;
	}

	@Override
	public Channel openChannel() throws SSLConnectionException {
		return client.openChannel();
	}

	@Override
	public SSLClient getClient() {
		return this.client;
	}

	@Override
	public boolean closeClient() {
		return client.closeSession();
	}

}
