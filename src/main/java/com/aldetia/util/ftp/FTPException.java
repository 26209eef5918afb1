/*
 * Checked IOException that FTP code throws with a message, for example when a login is refused.
 */
package com.aldetia.util.ftp;

import java.io.IOException;

/**
 * FTP操作失败的异常
 */
public class FTPException extends IOException {

	private static final long serialVersionUID = 1L;

	public FTPException(String message) {
		super(message);
	}
}
