/*
 * Finds init XML files under a root directory and passes each one to the subclass's doExec. The
 * root defaults to "classpath:", which getRootDir resolves through the class loader into a
 * URI-decoded file path and stores back into rootDir. exec then walks the tree depth first, going
 * into every subdirectory and handing each file whose name ends in "-init.xml" to doExec.
 */
package com.aldetia.init;

import java.io.File;
import java.io.FileFilter;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

/**
 * 初始化类的父类，主要负责获取根目录
 */
public abstract class XmlInitExecutor implements InitExecutor {

	protected Logger logger = LoggerFactory.getLogger(getClass());

	private String rootDir;
	
	public XmlInitExecutor() {
		this.setRootDir("classpath:");
	}
	
	public void setRootDir(String rootDir) {
		this.rootDir = rootDir;
	}

	@Override
	public void exec() {
		File dir = this.getRootDir();
		if(dir == null) {
			if(this.rootDir != null) {
				// A missing directory on disk was already logged as an error in getRootDir; this
				// warning also covers a classpath resource that was not found.
				logger.warn("Directory[" + this.rootDir + "] is not Found.");
			}
			return;
		}

		this.listXmlFile(dir);
	}
	
	private File getRootDir() {
		if(this.rootDir.startsWith("classpath:")) {
			URL url = XmlInitExecutor.class.getClassLoader().getResource(this.rootDir.substring("classpath:".length()));
			if (url == null) {
				return null;
			}
			// rootDir is overwritten, so a later exec skips the classpath lookup and uses this
			// path directly.
			this.rootDir = StringUtils.uriDecode(url.getFile(), StandardCharsets.UTF_8);
		}
		File dir = new File(this.rootDir);
		if (!dir.exists()) {
			logger.error("RootDir[" + this.rootDir + "] is not exist!");
			return null;
		}
		return dir;
	}
	
	/**
	 * 执行所有-init.xml的文件，包含子目录中的文件
	 * @param dir
	 */
	private void listXmlFile(File dir) {
		if(dir.isDirectory()) {
			File[] files = dir.listFiles(new FileFilter() {
				@Override
				public boolean accept(File f) {
					if(f.isDirectory()) {
						return true;
					}else {
						return f.getName().endsWith("-init.xml");
					}
				}
			});
			// File.listFiles gives no fixed order, so files and subdirectories run in whatever
			// order the file system returns.
			for(File f : files) {
				if(f.isDirectory()) {
					listXmlFile(f);
				}else {
					doExec(f);
				}
			}
		}
	}
	
	protected abstract void doExec(File xmlFile);

}
