package com.aldetia.util.ftp;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTPClient;

/**
 * 包装FTP数据输出流，关闭时调用FTPClient.completePendingCommand完成当前传输命令
 */
public final class AutoCompletedOutputStream extends FilterOutputStream {

	private final FTPClient client;
	
	/**
	 * The client must be the one whose transfer opened the wrapped data stream.
	 */
	public AutoCompletedOutputStream(FTPClient client, OutputStream out) {
		super(out);
		this.client=client;
	}
   		  
	@Override
	public void close() throws IOException {
		// The data stream is closed first, because the server's completion reply only comes once
		// the transfer connection has ended. A refused transfer is reported, not shown as done.
		super.close();
		if(!client.completePendingCommand()){
			throw new IOException(client.getReplyString());
		}
	}
	

}
