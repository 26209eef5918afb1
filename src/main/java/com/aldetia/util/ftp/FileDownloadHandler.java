package com.aldetia.util.ftp;

/**
 * By default every file is allowed and both callbacks do nothing, so subclasses override only what
 * they need.
 */
public abstract class FileDownloadHandler{

	/**
	 * 是否允许下载指定文件
	 * @param filePath 文件存放路径
	 * @return
	 */
	protected boolean allow(String filePath){
		// A false result for a directory skips its whole subtree.
		return true;
	}
	
	/**
	 * 文件下载前回调的函数
	 * @param remoteFileName 远程服务端文件名称
	 * @param remoteFilePath 远程服务端文件路径
	 * @param localFilePath 下载到本地的路径
	 * @throws Exception
	 */
	protected void beforeDownload(String remoteFileName , String remoteFilePath , String localFilePath) throws Exception{}
	
	/**
	 * 文件下载后回调的函数
	 * @param remoteFileName 远程服务端文件名称
	 * @param remoteFilePath 远程服务端文件路径
	 * @param localFilePath 下载到本地的路径
	 * @throws Exception
	 */

	protected void afterDownload(String remoteFileName , String remoteFilePath , String localFilePath) throws Exception{}

}
