/*
 * Downloads a URL into a local file on its own thread and reports each stage to an optional
 * listener. run opens the connection and reports the announced length. It then replaces any
 * existing file at the output path and copies the data in 1024-byte chunks, reporting the running
 * total before each write. The copy stops at end of stream or as soon as cancel() or an interrupt
 * is seen. Afterwards one of cancel, fail or complete is reported, and any IOException, a
 * malformed URL included, reports fail.
 */
package org.gardavan.app;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

public class DownloaderThread extends Thread{

	public interface OnDownloadListener{
		void onDownloadStart();
		void onDownloadConnect(long totalSize);
		void onDownloadProgress(long downloadedSize,long totalSize);
		void onDownloadComplete(File downloadedFile);
		void onDownloadCancel();
		void onDownloadFail();
	}
	private OnDownloadListener downloaderListener;
	private String inputUrl,outputPath;
	/**
	 * volatile, so a cancel() called from another thread is seen by the copy loop on its next
	 * pass.
	 */
	private volatile boolean canceled=false,closeStream=false;

	public DownloaderThread(String inputUrl, String outputPath,OnDownloadListener listener) {
		if(StringUtils.isEmpty(inputUrl) || StringUtils.isEmpty(outputPath)){
			throw new IllegalArgumentException("inputUrl or outputPath is invalid");
		}
		this.inputUrl=inputUrl;
		this.outputPath=outputPath;
		this.downloaderListener=listener;
		
	}
	public void cancel(){
		canceled=true;
	}

	@Override
	public void run() {
		InputStream input = null;
		OutputStream output = null;
		try {
			if(downloaderListener!=null)
				downloaderListener.onDownloadStart();

			URL url = new URL(inputUrl);
			URLConnection connection=url.openConnection();
			connection.connect();
			// getContentLength gives -1 when the server announces no length; the check after the
			// loop compares totals only when the length is non-negative.
			long fileSize=connection.getContentLength();
	        if(downloaderListener!=null)
	        	downloaderListener.onDownloadConnect(fileSize);
			// this will be useful so that you can show a typical 0-100% progress bar
			


			// download the file

			input = new BufferedInputStream(connection.getInputStream());
			File newFile=new File(this.outputPath);
			// A canceled or short download leaves its partial file behind, and the next run at the
			// same path deletes it first.
			if(newFile.exists()) // clear last file
				newFile.delete();
			
			newFile.createNewFile();

			output = new FileOutputStream(newFile.getAbsolutePath());

			byte data[] = new byte[1024];
			long total = 0;
			int count;
			while (!canceled && !this.isInterrupted() && (count = input.read(data)) != -1) {
				total += count;
				if(downloaderListener!=null)
					downloaderListener.onDownloadProgress(total, fileSize);
				output.write(data, 0, count);
			}

			output.flush();
			output.close();
			input.close();
			// Cancel is checked before the size check, so a canceled download is never reported as
			// failed or complete.
			if (canceled || this.isInterrupted()) {
				if(downloaderListener!=null)
					downloaderListener.onDownloadCancel();
			}else if (fileSize >= 0 && total < fileSize) {
				// The connection closed before all the bytes the server announced came.
				if(downloaderListener!=null)
					downloaderListener.onDownloadFail();
			}else{
				if(downloaderListener!=null)
					downloaderListener.onDownloadComplete(newFile);
			}
		} catch (IOException e) {
			e.printStackTrace();
			if(downloaderListener!=null)
				downloaderListener.onDownloadFail();
		} finally {
			// Closed here too, so a failed read or write leaves neither the connection nor the file open.
			IOUtils.closeQuietly(output);
			IOUtils.closeQuietly(input);
		}
	}





}
