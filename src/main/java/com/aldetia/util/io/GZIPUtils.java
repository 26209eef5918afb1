package com.aldetia.util.io;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * gzip compress and decompress utility<br>
 */
public class GZIPUtils {
	
	/**
	 * compress the file to the gzip file
	 * @param file
	 * @param gzipFile
	 * @param delAfterCompressed whether delete file after compressed
	 * @throws Exception
	 */
	public static void gzip(File file , File gzipFile , boolean delAfterCompressed) throws Exception{
	    // gzipFile is opened inside the try, so a failure opening it still closes the input stream.
	    InputStream is=new FileInputStream(file);
	    OutputStream os=null;
	    try{
	        os=new FileOutputStream(gzipFile);
	        gzip(is , os);
	    }finally{
	        try{is.close();}catch(Exception ig){}
	        if(os!=null) try{os.close();}catch(Exception ig){}
	    }
	    
	    // Reached only when compression returned normally and both streams were closed.
	    if(delAfterCompressed) FileUtils.delete(file);
	}
	
	/**
	 * compress input stream and write the compressed stream into output stream
	 * @param is
	 * @param os
	 * @return
	 * @throws Exception
	 */
    public static long gzip(InputStream is,OutputStream os) throws Exception{  
    	// Returns the number of uncompressed bytes read from is, not the compressed size. Neither
    	// stream is closed here; the caller owns both.
    	BufferedInputStream bis=null; 
        GZIPOutputStream gos=null;    
        long total=0;
        
        bis=new BufferedInputStream(is);  
        gos=new GZIPOutputStream(new BufferedOutputStream(os));  
   
        byte[] data=new byte[1024*10];  
        int len=0;  
        while((len=bis.read(data)) !=-1){  
        	total+=len;
            gos.write(data, 0, len);  
        }  
        // write the remaining compressed data and the gzip trailer
        gos.finish();
        // Pushes the bytes held in the BufferedOutputStream through to os, since nothing here
        // closes it.
        gos.flush();
        
      return total; 
    }  
    
	
	/**
	 * decompress the file of gzip format
	 * @param gzipFile
	 * @param file
	 * @param delAfterDecompressed whether delete gzip file after decompressed
	 * @throws Exception
	 */
	public static long ungzip(File gzipFile , File file , boolean delAfterDecompressed) throws Exception{
		// Returns the decompressed length; the gzip file is deleted only after a normal return.
		InputStream is=new FileInputStream(gzipFile);
		OutputStream os=null;
		long len;
		try{
			os=new FileOutputStream(file);
			len=ungzip(is , os);
		}finally{
			try{is.close();}catch(Exception ig){}
			if(os!=null) try{os.close();}catch(Exception ig){}
		}
	    
	    if(delAfterDecompressed) FileUtils.delete(gzipFile);
	    return len;
	}
	
	/**
	 * decompress the input stream of  gzip format and write the decompressed stream into output stream
	 * @param is
	 * @param os
	 * @return 
	 * @throws Exception
	 */
	public static long ungzip(InputStream is,OutputStream os) throws Exception {  
		GZIPInputStream gis = null;  
		BufferedOutputStream bos = null;
		long total=0;
		
		// The constructor reads the gzip header at once, so input that is not gzip fails here
		// before any byte is written.
		gis = new GZIPInputStream(new BufferedInputStream(is));  
		  
		bos=new BufferedOutputStream(os);  
		byte[] data=new byte[1024*10];  
		int len=0;  
		while((len=gis.read(data)) !=-1){  
			total+=len;
			bos.write(data, 0, len);  
		}  
		// Needed because bos is never closed, so buffered bytes would otherwise stay out of os.
		bos.flush();
		return total;
	} 

}
