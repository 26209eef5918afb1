package com.aldetia.util.io;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.apache.tools.zip.ZipOutputStream;

/**
 * compress and decompress ZIP utility<br>
 */
public class ZIPUtils {

	
	/**
	 * compress files into a single zip file with compress level is -1
	 * @param files
	 * @param zipFile
	 * @return 
	 * @throws Exception
	 */
	public static long zip(File[] files , File zipFile) throws Exception{
	    // -1 means setLevel is never called and the stream keeps its default level.
	    return zip(files,zipFile,-1);
	}
	
	/**
	 * compress files into a single zip file with compressionLevel {@link ZipOutputStream#setLevel(int)}
	 * @param files
	 * @param zipFile
	 * @param compressLevel
	 * @return 
	 * @throws Exception
	 */
	public static long zip(File[] files , File zipFile , int compressLevel) throws Exception{
	    // The stream opened here is closed by the four-argument overload when it closes the zip
	    // stream.
	    return zip(files,new FileOutputStream(zipFile),compressLevel);
	}
	
	/**
	 * compress files into a single zip output stream with compress level is -1
	 * @param files
	 * @param os
	 * @return count of bytes writen into zip stream
	 * @throws Exception
	 */
	public static long zip(File[] files,OutputStream os) throws Exception{
	    return zip(files,os,-1);
	}
	
	/**
     * compress files into a single zip output stream with compressionLevel {@link ZipOutputStream#setLevel(int)}
      * @param files
      * @param os  
      * @param compressLevel
     * @throws Exception
     */
    public static long zip(File[] files,OutputStream os,int compressLevel) throws Exception{  
        // Closes os on every path, so callers cannot keep writing to it afterwards. Returns the
        // uncompressed bytes read from all files; directories add nothing.
        ZipOutputStream zos=null;
        long total=0;
        
        try{  
            zos=new ZipOutputStream(os);  
            // Any value other than -1 goes to setLevel unchecked.
            if(compressLevel!=-1) zos.setLevel(compressLevel);
        	
            for(File f:files){  
            	// Top-level files are entered under their own names with no parent path.
            	total+=doZip(f,null,zos);  
            }  
            // Closed here so a failure writing the central directory reaches the caller.
            zos.close();
            return total;
          
        }finally{  
             if(zos!=null){ try{zos.close();}catch(Exception ig){} }  
        }  
    }  
    
    private static long doZip(File file,String path,ZipOutputStream zos) throws Exception{
    	long total=0;
    	
        String entryName=file.getName();  
        if(path!=null){  
            // Entry paths use '/' as the zip format requires, so a file b.txt in folder a becomes
            // "a/b.txt" on every system.
            entryName=path+"/"+entryName;  
        }  
        if(file.isDirectory()){  
            // The trailing '/' marks the entry as a directory, so empty folders are kept in
            // the archive.
            zos.putNextEntry(new ZipEntry(entryName+"/"));    
            for(File f:file.listFiles()){  
            	total+=doZip(f,entryName,zos);  
            }  
        }else{  
            zos.putNextEntry(new ZipEntry(entryName));  
            BufferedInputStream bis=null;  
            try{  
                bis=new BufferedInputStream(new FileInputStream(file));  
                int len=0;  
                byte[] buffer=new byte[1024*10];  
                while((len=bis.read(buffer)) != -1){
                	total+=len;
                    zos.write(buffer,0,len);  
                }  
                zos.flush();  
            }finally{  
                if(bis!=null){try{bis.close();}catch(Exception ig){} }  
            }  
            // Each file entry is closed before the next putNextEntry.
            zos.closeEntry();  
        }  
        return total;
    }  
    
	/**
	 * unzip a single zip file into a spedcify folder
	 * @param zipFile
	 * @param dir
	 * @param excludeOverrideFiles exclude override some files , file1;file2;...
	 * @throws Exception
	 */
	public static long unzip(File zipFile , File dir , String ... excludeOverrideFiles) throws Exception{
		// A null filter accepts every entry.
		return unzip(zipFile,dir,null,excludeOverrideFiles);
	}

	/**
	 * unzip a single zip file into a spedcify folder
	 * @param zipFile
	 * @param dir
	 * @param filter filter the entry
	 * @param excludeOverrideFiles exclude override some files , file1;file2;...
	 * @throws Exception
	 */
	public static long unzip(File zipFile , File dir , FileFilter filter , String ... excludeOverrideFiles) throws Exception{
		ZipFile zis=null;
		long total=0;
		
		try{
			// Entry names are decoded as UTF-8.
			zis=new ZipFile(zipFile,"UTF-8");
			ZipEntry entry=null;
			Enumeration<ZipEntry> enums=zis.getEntries();  
			String dirPath=dir.getCanonicalPath();
			while(enums.hasMoreElements()){  
				entry=enums.nextElement();
				String entryName=entry.getName();
				// The filter gets a File built from the entry name alone, not from the target
				// path.
				if(filter!=null && !filter.accept(new File(entryName))) continue;
				
				String filePath=dir.getAbsolutePath()+File.separator+entryName;
				// skip entries that would be extracted outside the target folder
				String canonicalPath=new File(filePath).getCanonicalPath();
				// For dir "/out", entry "../x" resolves to "/x" and is skipped; the separator
				// suffix keeps "/out2" from matching.
				if(!canonicalPath.equals(dirPath) && !canonicalPath.startsWith(dirPath+File.separator)) continue;
                
                if(entry.isDirectory()){
                	FileUtils.mkdir(new File(filePath)); // 新建一个空文件夹  
                }else{  
                    tryMkdir(dir,entryName);
                    // Exclusion applies only when the target already exists, so new files are
                    // always extracted. Each element is compared whole and case-sensitively with
                    // the name after the last separator, in any folder.
                    if(new File(filePath).exists() && excludeOverrideFiles!=null && excludeOverrideFiles.length>0){
                    	int idx=entryName.lastIndexOf("/");
                    	String filename=entryName;
                    	if(idx!=-1){
                    		filename=entryName.substring(idx+1);
                    	}
                    	boolean exclude=false;
                    	for(String s : excludeOverrideFiles){
                    		if(s.equals(filename)){
                    			exclude=true;
                    			break;
                    		}
                    	}
                    	if(exclude) continue;
                    }
                  
                    BufferedOutputStream bos=null;
                    BufferedInputStream bis=null;
                    try{
                    	bos=new BufferedOutputStream(new FileOutputStream(filePath));  
	                    bis=new BufferedInputStream(zis.getInputStream(entry));
	                    total+=FileUtils.pipeStream(bis, bos);
                    }finally{
                    	if(bos!=null){ try{bos.close();}catch(Exception ig){} }  
                    	if(bis!=null){ try{bis.close();}catch(Exception ig){} }  
                    }
                }  
			}
			return total;
		}finally{
			if(zis!=null) try{zis.close();}catch(Exception e){}
		}
	}
	
    /**
     * An entry name with no separator sits directly in parent, so parent itself is created.
     */
    private static void tryMkdir(File parent , String filePath){
    	int idx=filePath.lastIndexOf("/");
    	if(idx!=-1){
    		String path=filePath.substring(0,idx);
    		File file=new File(parent.getAbsolutePath()+File.separator+path);
    		FileUtils.mkdir(file);
    	}else{
    		FileUtils.mkdir(parent);
    	}
    }  
	
	public static void main(String[] args) throws Exception {
		zip(new File[]{new File("E:/projects/demo/etc/20160817183045")} , new File("E:/projects/demo/etc/test.zip"));
	}
	

}
