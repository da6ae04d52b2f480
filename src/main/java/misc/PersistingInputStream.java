package misc;

import com.beldetro.android.caa.utils.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This input stream is used as a drop-in replacement for BufferedInputStream when the input
 * has to be cached.
 */
public class PersistingInputStream extends InputStream {
	
	private InputStream input;
	private OutputStream file;
	/**
	 * pos counts bytes handed to the caller and is moved back by reset(); writePos counts bytes
	 * already in the file, so bytes re-read after a reset are not written twice.
	 */
	private int pos, markPos, writePos;

	public PersistingInputStream(InputStream srcStream, File output) {
		
		input = new BufferedInputStream(srcStream, 1024*32);
		try {
			file = new BufferedOutputStream(new FileOutputStream(output, false), 1024*32);
				
		} catch (FileNotFoundException e) {
		}
	}
	
	@Override
	public int available() throws IOException {
		return input.available();
	}

	@Override
	public void close() throws IOException {
		input.close();

		if (file != null) {
			file.close();
			file = null;
		}
	}

	/*
	 * The InputStream we're hiding behind this one has a mark and reset functionality, so we
	 * borrow it.
	 */
	@Override
	public void mark(int readlimit) {
		markPos = pos;
				
		// At least 32 KB, the size of the wrapping buffer, so the wrapped stream can still rewind
		// to the mark.
		input.mark(Math.max(readlimit, 1024*32));
	}

	@Override
	public boolean markSupported() {
		return true;
	}

	@Override
	public int read(byte[] buffer) throws IOException {
		return read(buffer, 0, buffer.length);
	}

	@Override
	public int read() throws IOException {
		int b;
		
		b = input.read();
		if (b != -1) {
			pos++;
			if (pos > writePos) {
				
				if (file != null) {
					file.write(b);
				}
				writePos++;
			}
		}
		
		return b;
	}
	
	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		int cbRead, cbWrite;
		
		cbRead = input.read(buffer, offset, length);
		if (cbRead > 0) {
			pos += cbRead;
			if (writePos < pos) {
				// Only the tail of the chunk beyond writePos is new; e.g. writePos 100, pos 90,
				// read 20: pos becomes 110 and the last 10 bytes, from offset+10, are written.
				cbWrite = pos - writePos;
				if (file != null) {
					file.write(buffer, offset+cbRead-cbWrite, cbWrite);
				}
				writePos += cbWrite;
			}
		}
		
		return cbRead;
	}
	
	@Override
	public void reset() throws IOException {
		try {
			input.reset();
			pos = markPos;
			
		} catch (IOException e) {
			Logger.d("zimages", "reset() exception. Image will probably fail to decode.");
		}
	}

	@Override
	public long skip(long byteCount) {
		/* If we're skipping in the output, we must fast-forward the input here */
		/* In our case, ignored. */
		return 0;
	}
}
