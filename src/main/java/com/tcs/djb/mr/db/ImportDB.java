/*
 * Copies a given file over the file at pathToStoreDb and reports the result as a boolean.
 * importIntoDb logs its arguments, uses path for nothing else, and delegates to saveInDb, turning
 * any exception that escapes it into false.
 */
package com.tcs.djb.mr.db;

import com.tcs.djb.mr.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class ImportDB {

	public boolean  importIntoDb(String path, File file,String pathToStoreDb){
		Logger.begin();
		Logger.debug("Path>>"+path+">>file>>"+file+">>destPath>>"+pathToStoreDb);
		boolean isImported =false;
		try {
			isImported = saveInDb(file,pathToStoreDb);
		} catch (Exception e) {
			isImported = false;
			Logger.err(e);
		}
		Logger.end();
		return isImported;
	}
	
	/**
	 * Exceptions while opening or copying are logged here and leave success false. Only a failure
	 * while closing can throw IOException out to importIntoDb.
	 */
	private boolean saveInDb(File file, String pathToStoreDb) throws IOException {
		boolean success=false;
		Logger.begin();
		
	        FileChannel src = null;
	        FileChannel dst = null;
	        try {
	        	Logger.debug("file>>>>>"+file.getName());
	            src = new FileInputStream(file.getPath()).getChannel();
	            dst= new FileOutputStream(pathToStoreDb).getChannel();
	          
	            long size = src.size();
	            long byteTransfered = dst.transferFrom(src, 0,size);
	            Logger.debug("byteTransfered>>>>"+byteTransfered);
	            // Success means at least one byte was copied. An empty source file therefore
	            // yields false, even though opening the output stream has already truncated the
	            // destination.
	            if(byteTransfered > 0){
	            	success = true;
	            }
	        } catch(Exception e) {
				Logger.err(e);
			}
			finally {
	        	
	        	if (src != null && src.isOpen()) {
	        		src.close();
	        	}
	        	if (dst != null && dst.isOpen()) {
	        		dst.close();
	        	}	
	        }
	        Logger.end();
	        return success;
	        }
	
}
