/*
 * Adds execution of a single command, returning a String result, to the SSLOperator contract.
 */
package com.aldetia.util.ssl;

/**
 * SSH协议的操作接口
 */
public interface SSHOperator extends SSLOperator {
	
	public String executeCmd(String cmd);
}
