/*
 * Declares the file-transfer contract an SFTP operator adds on top of SSLOperator's client and
 * channel access. It covers a settable remote path separator, directory changes, downloads and
 * uploads in plain, monitored and only-if-absent forms, raw streams whose closing is left to the
 * caller, and remote directory and file management. Most methods surface SftpException to the
 * caller; cd is the one declared without it.
 */
package com.aldetia.util.ssl;

import com.jcraft.jsch.SftpException;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * 基本文件处理类
 */
public interface SFTPOperator extends SSLOperator {
	
	/**
	 * Getter and setter for the separator string an implementation holds for remote paths.
	 */
	public String getRemoteFileSeparator();
	
	public void setRemoteFileSeparator(String remoteFileSeparator);
	
	/**
	 * Unlike the other remote operations, cd declares no checked SftpException.
	 */
	public void cd(String dirFormat);
	
	/**
	 * The two-path forms are the plain transfer; the overload below adds the useMonitor flag.
	 */
	public void get(String remoteFilePath,String localFilePath) throws SftpException;
	
	public void get(String remoteFilePath,String localFilePath,boolean useMonitor) throws SftpException;
	
	public void put(String localFilePath,String remoteFilePath) throws SftpException;
	
	public void put(String localFilePath,String remoteFilePath,boolean useMonitor) throws SftpException;
	
	/**
	 * 本地无该文件才从远程端下取。
	 * @see SFTPOperator#get(String, String)
	 */
	public boolean getIfAbsent(String remoteFilePath,String localFilePath) throws SftpException;
	
	/**
	 * 本地无该文件才从远程端下取。
	 * @see SFTPOperator#get(String, String, boolean)
	 */
	public boolean getIfAbsent(String remoteFilePath,String localFilePath,boolean useMonitor) throws SftpException;
	
	/**
	 * 远程端无该文件才向远程端上传。
	 * @see SFTPOperator#put(String, String)
	 */
	public boolean putIfAbsent(String localFilePath,String remoteFilePath) throws SftpException;
	
	/**
	 * 远程端无该文件才向远程端上传。
	 * @see SFTPOperator#put(String, String, boolean)
	 */
	public boolean putIfAbsent(String localFilePath,String remoteFilePath,boolean useMonitor) throws SftpException;
	
	/**
	 * <p>获取远程端文件流</p>
	 * <p>注意：获取该流后，需要手动维护该流的关闭，没有关闭InputStream对象，远程端的资源不会释放</p>
	 * @param remoteFilePath
	 * @return 与远程端文件对应的InputStream对象
	 * @throws SftpException
	 */
	public InputStream getInputStream(String remoteFilePath) throws SftpException;
	
	/**
	 * <p>生成提交到远程端的文件流</p>
	 * <p>注意：获取该流后，需要手动维护该流的关闭，没有关闭OutputStream对象，远程端不会增加或修改资源</p>
	 * @param remoteFilePath
	 * @return 与远程端文件对应的OutputStream对象
	 * @throws SftpException
	 */
	public OutputStream putOutputStream(String remoteFilePath) throws SftpException;
	
	/**
	 * 获取当前远程端路径
	 * @return
	 * @throws SftpException 
	 */
	public String pwd() throws SftpException;
	
	/**
	 * 远程端创建文件夹
	 * @param remoteFolderPath
	 * @throws SftpException 
	 */
	public void mkdir(String remoteFolderPath) throws SftpException;
	
	/**
	 * 删除远程端文件
	 * @param remoteFilePath
	 * @throws SftpException 
	 */
	public void rm(String remoteFilePath) throws SftpException;
	
	/**
	 * 删除远程端文件夹
	 * @param remoteFolderPath
	 * @throws SftpException 
	 */
	public void rmdir(String remoteFolderPath) throws SftpException;
	
	/**
	 * Takes the folder and the file name separately, in contrast to the single-argument form
	 * documented below as using its string without the remote path attached.
	 */
	public boolean remoteIfExists(String remoteFolderPath,String fileName) throws SftpException;
	
	/**
	 * 明文字符串不附加远程端路径
	 * @param remoteFilePath
	 * @return
	 * @throws SftpException
	 */
	public boolean remoteIfExists(String remoteFilePath) throws SftpException;


	
}
