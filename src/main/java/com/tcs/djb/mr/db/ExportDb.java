/*
 * Copies a whole file to another path through file channels, creating or overwriting the
 * destination, and returns the number of bytes copied.
 */
package com.tcs.djb.mr.db;

import com.tcs.djb.mr.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class ExportDb {

	public static long copyFromDb(File sourceFile,File destinationFile){
		Logger.begin();
		FileChannel inChannel = null;
		FileChannel outChannel = null;
		long byteTransfered=0;
		try{
			inChannel = new FileInputStream(sourceFile).getChannel();
			outChannel = new FileOutputStream(destinationFile).getChannel();
			// transferFrom may copy fewer bytes than requested, so the result is the actual count
			// written; an empty source and any failure both give 0.
			byteTransfered = outChannel.transferFrom(inChannel, 0, inChannel.size());
		}catch(Exception e){
			Logger.err(e);
			byteTransfered = 0;			
		}finally{
			try {
				if (inChannel != null) {
					inChannel.close();
				}
				if (outChannel != null) {
					outChannel.close();
				}

			} catch (IOException e) {
				// close failures are ignored
			}
		}
		Logger.end();
		return byteTransfered;
	}
	
}
