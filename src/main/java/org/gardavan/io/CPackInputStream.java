/*
 * Reads a pack file laid out as a segment count, a table of segment lengths, and then the segments
 * back to back, and hands each segment out as an in-memory stream. The header is parsed lazily by
 * initial, which every public accessor goes through. Segment bytes are either read fresh on each
 * request or kept in a per-segment cache. That cache is filled on demand or by a background
 * CacheThread, and the fill, read and release steps share the object's lock.
 */
package org.gardavan.io;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class CPackInputStream {
	CRandomAccessFile rafile;
	
	/** indicates CPack file is read successfully from stream or not */
	boolean isInitial;
	
	int headerSize;
	
	int segmentCount;
	public enum CasheStream {
		
		/** never cashe the stream to memory */
		NEVER, 
		/** cash all stream at the open time*/
		ATFIRST, 
		/** cash the stream on demand of getSegmentStream*/
		ONDEMAND
	}
	CasheStream caching ;
	
	
	private class Segment {
		int offset;
		int length;
		
		byte[] cache; 
	}
	
	Segment[] segments ;
	CacheThread cachingThread;
	
	public CPackInputStream(File file, CasheStream c) throws FileNotFoundException {
		 rafile = new CRandomAccessFile(file, "r");
		 isInitial = false;
		 caching = c;
	}
	public CPackInputStream(String file, CasheStream c) throws FileNotFoundException {
		this(new File(file), c);
	}
	
	@Override
	protected void finalize() throws Throwable {
		close();
	}
	
	public void close() throws IOException {
		rafile.close();
		releaseData();
		isInitial = false;
	}
	
	private boolean initial() {
		if (!isInitial && rafile != null) {
			headerSize = 0;
			try {
				segmentCount = rafile.readInt();
				headerSize += 4;
				segments = new Segment[segmentCount];
				// Offsets are derived, not stored: with 3 segments of lengths 10, 20 and 5, the
				// header is 4 + 3*4 = 16 bytes, so the segments start at 16, 26 and 46.
				headerSize += segmentCount * 4;
				int offset = headerSize ;
				for (int i = 0; i < segmentCount; i++) {
					segments[i] = new Segment();
					segments[i].offset = offset;
					segments[i].length = rafile.readInt();
					offset += segments[i].length;
				}
				isInitial = true;
			}
			catch (Exception e) {
				// On failure isInitial stays false, so each later call retries the parse.
				segmentCount = 0;
			}
		}
		return isInitial;
	}
	
	public boolean isCachingEnabled() {
		return caching != CasheStream.NEVER;
	}
	
	public InputStream getSegmentStream(int seg) {
		// Returns the cached array when caching is on and the read works; otherwise it returns a
		// fresh copy, or null for an index past the count, a failed header or a failed read.
		if (initial() && seg < segmentCount) {
			if (cacheSegment(seg)) {
				return new ByteArrayInputStream(segments[seg].cache);
			}
			byte[] b = readSegment(seg);
			return b == null ? null : new ByteArrayInputStream(b);
		}
		return null;
	}
	
	private class CacheThread extends Thread {
		
		public void cancel() {
			// Clearing the field makes the run loop's condition false; join then waits for the
			// segment in progress to finish.
			cachingThread = null;
			try {
				join();
			} catch (InterruptedException e) {
			}
		}
		
		public void run() {
			if (initial()) {
				// Leaves the loop as soon as cancel() or a new thread replaces this one as
				// cachingThread.
				for (int i = 0; this == cachingThread && i < segmentCount() ; i++) {
					cacheSegment(i);
					
				}
			}
		}
	}

	
	public void cacheData( CasheStream caching) {
		if (!initial()) {
			return; 
		}
		this.caching = caching;
		if (cachingThread != null && cachingThread.isAlive()) {
			cachingThread.cancel();
		}
		
		switch (caching) {
		case ATFIRST:
			cachingThread = new CacheThread();
			cachingThread.start();
			break;
			
			
		case ONDEMAND:
			// do nothing
			break;

		default:
			// NEVER drops every cached segment.
			releaseData();
			break;
		}
	}
	
	/**
	 * read the segment bytes from CPackFile
	 */
	private synchronized byte[] readSegment(int seg) {
		byte[] ret = null;
		if (initial() && seg < segmentCount) {
			try {
				rafile.seek(segments[seg].offset);
				ret = new byte[segments[seg].length];
				rafile.readFully(ret, 0, ret.length);
			}
			catch (IOException e) {
				return null;
			}
		}
		
		return ret;
	}
	
	private synchronized boolean cacheSegment(int seg){
		// In NEVER mode this returns false, so getSegmentStream falls back to readSegment.
		if (!initial() || seg >= segmentCount || !isCachingEnabled()) {
			return false;
		}
		// Only the first request reads the file; later calls reuse the same array.
		if (segments[seg].cache == null) {
			segments[seg].cache = readSegment(seg);
		}
		
		return segments[seg].cache != null;
	}
	
	public void releaseData() {
		// The caching thread is stopped before taking the lock, since it needs the lock to finish
		// its current segment.
		if (cachingThread != null && cachingThread.isAlive()) {
			cachingThread.cancel();
		}
		synchronized (this) {
			for (int i =0; i < segmentCount; i++) {
				segments[i].cache = null;
			}
		}
	}

	public int segmentCount() {
		if (initial()) {
			return segmentCount;
		}
		return 0;
	}
}
