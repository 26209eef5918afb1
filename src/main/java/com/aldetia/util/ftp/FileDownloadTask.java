/*
 * Downloads one remote path using a client borrowed from the pool. If changing into the path
 * fails, it is fetched as one file and the result is 1 or 0. Otherwise the listing is walked
 * recursively, mirroring folders under localPath, and the result is fileCount. The client is
 * always returned to the pool. doDownloadFile handles each file: handler checks and callbacks,
 * skipping non-empty local files, and retries.
 */
package com.aldetia.util.ftp;

import com.aldetia.util.io.Closer;
import com.aldetia.util.io.FileUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Callable;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 文件下载任务
 */
class FileDownloadTask implements Callable<Integer>{
	private Logger logger = LoggerFactory.getLogger(getClass());
	
	private FtpManager.FTPConnectionPool pool;
	private FTPClient client;
	private String remotePath;
	private String localPath;
	/**
	 * A value of -1 means no limit. A value of 1 fetches top-level files and creates their
	 * subfolders, but leaves those subfolders empty.
	 */
	private int deepth;
	private FileDownloadHandler handler;
	private int writeBufferSize;
	private int fileCount;
	
	public FileDownloadTask(FtpManager.FTPConnectionPool pool , String remotePath , String localPath, int deepth, FileDownloadHandler handler, int writeBufferSize){
		this.pool=pool;
		this.remotePath=remotePath;
		this.localPath=localPath;
		this.deepth=deepth;
		this.handler=handler;
		this.writeBufferSize=writeBufferSize;
	}


	@Override
	public Integer call() throws Exception {
		try{
			this.client=pool.get();
			boolean isDir=client.changeWorkingDirectory(this.remotePath);
			if(!isDir){//是文件
				boolean success=doDownloadFile(this.client , this.remotePath , this.localPath);
				return success?1:0;
			}else{//是文件目录
				FTPFile[] ftpFiles=client.listFiles();
				// The folder the client is now in, so a relative remotePath is not taken twice.
				String dir=client.printWorkingDirectory();
				for(FTPFile ftpFile:ftpFiles){
					download(client, ftpFile, dir, this.localPath, deepth);
				}
				return fileCount;
			}
		}finally{
			pool.release(client);
		}
	}
	
	private void download(FTPClient client , FTPFile ftpFile , String remoteDir , String localDir , int deepth) throws Exception{
		if(deepth==0){
			return;
		}
		
		String filename=ftpFile.getName();
		String remoteFileName=FileUtils.appendSeparatorSuffix(remoteDir)+filename;
		// Canonical paths resolve entries such as "..", so a name that would land outside
		// localPath is skipped.
		if(!isInsideLocalPath(FileUtils.appendSeparatorSuffix(localDir)+filename)){
			logger.warn("文件【"+remoteFileName+"】的本地路径不在目录【"+this.localPath+"】内，跳过下载");
			return;
		}
		if(handler==null || handler.allow(remoteFileName)){
			if(ftpFile.isDirectory()){
				String subLocalDir=FileUtils.appendSeparatorSuffix(localDir)+filename;
				FileUtils.mkdir(new File(subLocalDir));
				
				// The listing uses the full path and does not change the working directory.
				FTPFile[] ftpFiles=client.listFiles(remoteFileName);
				for(FTPFile f : ftpFiles){
					download(client, f, remoteFileName, subLocalDir,deepth==-1?-1:deepth-1);
				}
			}else{
				// The file is counted before downloading, so a file skipped because it already
				// exists still counts. A failure throws and stops the rest of the tree.
				fileCount++;
				String localFileName=FileUtils.appendSeparatorSuffix(localDir)+filename;
				if(!doDownloadFile(client , remoteFileName, localFileName)){
					throw new FTPException("Fail to download file : "+remoteFileName);
				}
			}
		}
	}

	/**
	 * This uses the client it is given, not one from the pool.
	 */
	boolean downloadFile(FTPClient client) throws Exception{
		return doDownloadFile(client , remotePath,localPath);
	}
	
	private boolean isInsideLocalPath(String localFile) throws IOException{
		String base=new File(this.localPath).getCanonicalPath();
		// The trailing separator stops "/data2" from passing as inside "/data". The length check
		// excludes localPath itself.
		if(!base.endsWith(File.separator)){
			base=base+File.separator;
		}
		String target=new File(localFile).getCanonicalPath();
		return target.startsWith(base) && target.length()>base.length();
	}
	
	private boolean doDownloadFile(FTPClient client , String remoteFile, String localFile) throws Exception{
		// A file the handler refuses counts as a success, so the walk does not throw for it.
		if(handler!=null && !handler.allow(remoteFile)){//不允许下载
			return true;
		}
		
		File lf=new File(localFile);
		// A local file of zero length is downloaded again.
		if(lf.exists() && lf.length()>0){//本地文件已经存在
			logger.debug("本地文件【"+localFile+"】已经存在，跳过下载");
			return true;
		}
		
		if(logger.isDebugEnabled()){
			logger.debug("准备下载文件【"+remoteFile+"】到本地【"+localFile+"】");
		}
		
		String filename=FileUtils.getFilename(remoteFile);//获取文件名称
		if(handler!=null){//回调函数
			handler.beforeDownload(filename , remoteFile, localFile);
		}
		
		client.setReceiveBufferSize(this.writeBufferSize);
		OutputStream os=new BufferedOutputStream(new FileOutputStream(lf) , this.writeBufferSize);
		try{
			// With three retries, there are at most four retrieveFile calls: the counter goes 2,
			// 1, 0, then -1 breaks.
			int tryTimes=3;//3次重试
			boolean success=false;
			while(!(success=client.retrieveFile(remoteFile, os))){
				// Reopened empty, so a retry does not append to the bytes of the failed attempt and a
				// last failure leaves an empty file, which a later run downloads over.
				os.close();
				os=new BufferedOutputStream(new FileOutputStream(lf) , this.writeBufferSize);
				if(--tryTimes<0){//超过
					break;
				}
			}
			os.flush();
			os.close();
			
			if(logger.isDebugEnabled()){
				logger.debug("文件【"+localFile+"】下载完成，大小："+lf.length());
			}
			if(handler!=null){//回调函数
				handler.afterDownload(filename , remoteFile, localFile);
			}
			// afterDownload has already run, even if every attempt failed.
			return success;
		}finally{
			Closer.close(os);
		}
	}
}
