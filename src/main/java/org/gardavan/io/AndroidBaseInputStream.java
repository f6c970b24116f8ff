/*
 * Wraps an Android asset or raw resource as a zip4j BaseInputStream and counts the bytes read.
 * Seek uses that count to move forward by skipping, and moves backward by reopening the resource
 * from the start. The factory methods set either an asset name or a raw id, then call open, which
 * uses the asset whenever a name is set.
 */
package org.gardavan.io;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import net.lingala.zip4j.io.BaseInputStream;

public class AndroidBaseInputStream extends BaseInputStream {

	/**
	 * When non-null, open reads this asset; otherwise mRawId is used.
	 */
	String mAssetName;
	int mRawId;
	Context mContext;
	
	InputStream mInStream; 
	
	/** this is the current stream position from the beginning of inputstream */
	long currentPos;
	
	private AndroidBaseInputStream() {
		super();
	}
	
	@Override
	public int available() throws IOException {
		if (mInStream != null) {
			return mInStream.available();
		}
		return 0;
	}

	@Override
	public void close() throws IOException {
		if (mInStream != null) {
			mInStream.close();
		}
		mInStream = null;
	}

	public static BaseInputStream createFromAsset(Context context, String filename) throws IOException {
		AndroidBaseInputStream ret = new AndroidBaseInputStream();
		ret.mContext = context;
		ret.mAssetName = filename;
		ret.open();
		return ret;
	}

	public static BaseInputStream createFromRaw(Context context, int rawId) throws IOException {
		AndroidBaseInputStream ret = new AndroidBaseInputStream();
		ret.mContext = context;
		ret.mRawId = rawId;
		ret.open();
		return ret;
	}
	
	
	protected final void open() throws IOException {
		if (mAssetName != null) {
			mInStream = mContext.getAssets().open(mAssetName);
		}
		else {
			mInStream = mContext.getResources().openRawResource(mRawId);
		}
		currentPos = 0;
	}

	@Override
	public int read() throws IOException {
		int ret = mInStream.read();
		// Incremented on every call, including one that returns -1 at end of stream.
		currentPos +=1;
		return ret;
	}

	@Override
	public void seek(long p) throws IOException {
		long offset;
		if (p >= currentPos) {
			offset = p - currentPos;
		}
		else {
			// The stream cannot go backward, so it is reopened at position 0 and the whole target
			// becomes the skip distance; at position 100, seeking to 40 reopens and skips 40.
			close();
			open();
			offset = p;
		}
		// skip() may skip fewer bytes than requested, so it is called again until the target is
		// reached or it skips nothing
		long skipped;
		while (offset > 0 && (skipped = mInStream.skip(offset)) > 0) {
			currentPos += skipped;
			offset -= skipped;
		}
	}

}
