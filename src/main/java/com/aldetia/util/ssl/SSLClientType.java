/*
 * SSH opens an "exec" channel to run commands and SFTP opens an "sftp" channel; getTypeStr returns
 * that string.
 */
package com.aldetia.util.ssl;

/**
 * SSL客户端类型，typeStr为JSch开启通道时使用的通道类型
 */
public enum SSLClientType {

	SSH("exec"),
	SFTP("sftp");

	private final String typeStr;

	private SSLClientType(String typeStr) {
		this.typeStr = typeStr;
	}

	public String getTypeStr() {
		return typeStr;
	}
}
