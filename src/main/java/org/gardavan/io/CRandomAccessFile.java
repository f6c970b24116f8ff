/*
 * Wraps RandomAccessFile as an InputStream plus DataInput and DataOutput, but stores multi-byte
 * integers little-endian. readInt, readLong and readShort reverse the bytes that RandomAccessFile
 * reads big-endian, and the matching writes reverse them before writing. Char and unsigned short
 * values go through the short methods, so they share that order. Floats, doubles and UTF strings
 * pass straight through in RandomAccessFile's big-endian form. CPackInputStream reads its header
 * counts and lengths through readInt and seeks here to segment offsets.
 */
package org.gardavan.io;

import java.io.Closeable;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class CRandomAccessFile extends InputStream implements Closeable, DataInput, DataOutput{

	private RandomAccessFile mFile;
	
	public CRandomAccessFile(File file, String mode) throws FileNotFoundException {
		mFile = new RandomAccessFile(file, mode);
	}
	
	public CRandomAccessFile(String path, String mode) throws FileNotFoundException {
		mFile = new RandomAccessFile(path, mode);
	}
	
	@Override
	public int read() throws IOException {
		// Returns 0 to 255, or -1 at end of file.
		return mFile.read();
	}

	
	/* 
	 * DataInput
	 * 
	 * */
	@Override
	public boolean readBoolean() throws IOException {
		return mFile.readBoolean();
	}

	@Override
	public byte readByte() throws IOException {
		return mFile.readByte();
	}

	@Override
	public char readChar() throws IOException {
		// The char is read as a little-endian short and its 16 bits are kept, so the bytes 0x41
		// 0x00 give 'A'.
		short value = readShort();
		return (char) value;
	}

	@Override
	public double readDouble() throws IOException {
		// Unlike the integer reads, doubles and floats are not reversed, so they stay big-endian.
		return mFile.readDouble();
	}

	@Override
	public float readFloat() throws IOException {
		return mFile.readFloat();
	}

	@Override
	public void readFully(byte[] b) throws IOException {
		mFile.readFully(b);
	}

	@Override
	public void readFully(byte[] b, int off, int len) throws IOException {
		mFile.readFully(b, off, len);
	}

	@Override
	public int readInt() throws IOException {
		int value = mFile.readInt();
		// For the bytes 01 00 00 00, RandomAccessFile yields 0x01000000, and reversing gives 1.
		return Integer.reverseBytes(value);
	}

	@Override
	public long readLong() throws IOException {
		long value = mFile.readLong();
		return Long.reverseBytes(value);
	}

	@Override
	public short readShort() throws IOException {
		short value = mFile.readShort();
		return Short.reverseBytes(value);
	}

	@Override
	public String readUTF() throws IOException {
		// The string's length prefix is read by RandomAccessFile itself, so it stays big-endian,
		// unlike readShort.
		return mFile.readUTF();
	}

	@Override
	public int readUnsignedByte() throws IOException {
		return mFile.readUnsignedByte();
	}

	@Override
	public int readUnsignedShort() throws IOException {
		// The mask drops sign extension: the bytes FF FF give the short -1, which becomes 65535.
		return readShort() & 0xFFFF;
	}

	
	/* 
	 * DataOutput
	 * */
	@Override
	public void write(byte[] buffer) throws IOException {
		mFile.write(buffer);
	}

	@Override
	public void write(int oneByte) throws IOException {
		mFile.write(oneByte);
	}

	@Override
	public void write(byte[] buffer, int offset, int count) throws IOException {
		mFile.write(buffer, offset, count);
	}

	@Override
	public void writeBoolean(boolean value) throws IOException {
		mFile.writeBoolean(value);
	}

	@Override
	public void writeByte(int value) throws IOException {
		mFile.writeByte(value);
	}

	@Override
	public void writeBytes(String s) throws IOException {
		mFile.writeBytes(s);
	}

	@Override
	public void writeChar(int value) throws IOException {
		// Uses the same byte order as readChar, so a char written here reads back unchanged.
		writeShort(value);
	}

	@Override
	public void writeChars(String s) throws IOException {
		char[] chars = s.toCharArray();
		for (int i =0; i < chars.length; i++) {
			// Two bytes per char, in the same order as writeChar.
			writeChar(chars[i]);
		}
	}

	@Override
	public void writeDouble(double value) throws IOException {
		mFile.writeDouble(value);
	}

	@Override
	public void writeFloat(float value) throws IOException {
		mFile.writeFloat(value);
	}

	@Override
	public void writeInt(int value) throws IOException {
		// Writing 1 puts the bytes 01 00 00 00 in the file, the layout readInt expects.
		mFile.writeInt(Integer.reverseBytes(value));
	}

	@Override
	public void writeLong(long value) throws IOException {
		mFile.writeLong(Long.reverseBytes(value));
	}

	@Override
	public void writeShort(int value) throws IOException {
		mFile.writeShort(Short.reverseBytes((short)value));
	}

	@Override
	public void writeUTF(String s) throws IOException {
		mFile.writeUTF(s);
	}

	@Override
	public int skipBytes(int count) throws IOException {
		return mFile.skipBytes(count);
	}
	
	
	/* 
	 * Closable 
	 * */
	@Override
	public void close() throws IOException {
		mFile.close();
	}

	/**
	 * The offset is an absolute byte position from the start of the file.
	 */
	public void seek(long offset) throws IOException {
		mFile.seek(offset);
	}

	public void setLength(long newLength) throws IOException {
		mFile.setLength(newLength);
	}
	

	/*
	 * Reading lines is not supported; always returns null.
	 * */
	@Override
	public String readLine() throws IOException {
		return null;
	}
	
	
}
