/*
 * Copies one named entry from a zip archive in the app's assets into a file. Entries are scanned
 * in order until a name matches exactly, and FileNotFoundException is thrown when none does.
 */
package org.gardavan.util;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;

public class ZipUtils {
	final static int BUFFER_SIZE = 0x2000;
	
	public static void extractFromAssets(Context context, String assetFile, String entryPath, String destinationFilePath) throws IOException {
		boolean found = false;
		FileOutputStream dest = null;
		ZipInputStream zipStream = null;
		try
		{
			zipStream = new ZipInputStream(context.getAssets().open(assetFile));
			ZipEntry entry;
			
			// ZipInputStream reads stop at the current entry's end, so the copy writes only that
			// entry's bytes.
			while( (entry = zipStream.getNextEntry()) != null && !found ) {
				if( entry.getName().equals(entryPath) ) {
					dest = new FileOutputStream(destinationFilePath);
					IOUtils.copy(zipStream, dest);
					found = true;
				}
			}
			
			if( !found)
				throw new FileNotFoundException("zip entry not found");
			
		} catch (IOException ex) {
			throw ex;
		}
		finally {
			// Close failures are ignored so they cannot replace an exception already thrown.
			if( dest != null ) {
				try {
					dest.close();
				} catch( IOException e ) { }
			}
			if( zipStream != null ) {
				try {
					zipStream.close();
				} catch( IOException e ) { }
			}
		}
	}
}
