/*
 * Plays a raw resource or a file through one MediaPlayer shared by all callers, so starting a new
 * sound resets whatever was playing. Both public entry points turn their source into a file
 * descriptor range for the private overload. That overload honours the shouldPlaySound switch and
 * ignores I/O failures.
 */
package org.gardavan.media;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

public class AudioPlayer {

	private static boolean shouldPlaySound = true;
	
	private static MediaPlayer mediaPlayer = new MediaPlayer();
	
	public static void playAudio(Context context, int resid) {
		try {
			mediaPlayer.reset();
			AssetFileDescriptor afd= context.getResources().openRawResourceFd(resid);
			// Raw resources sit inside the app package, so the start offset and length bound the
			// bytes played.
			playAudio( context, afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			
			afd.close();
		} catch (IOException e) {
		}
	}
	
	public static void playAudio(Context context, File file) {
		try {
			mediaPlayer.reset();
			FileInputStream fis = new FileInputStream(file);
			playAudio(context, fis.getFD(), 0, file.length());
			fis.close();
		
		} catch (IOException ex) {
			
		}

	}
	
	private static void playAudio(Context context, FileDescriptor fd, long offset, long length) {
				
		if (! shouldPlaySound)
			return;
		
		try {
			mediaPlayer.reset();
			
			mediaPlayer.setDataSource(fd, offset, length);
			mediaPlayer.prepare();
			mediaPlayer.start();

		} catch (IOException e) {
		}

	}
	
	public static void updateSetting(boolean shouldPlaySound) {
		AudioPlayer.shouldPlaySound = shouldPlaySound;
	}
}
