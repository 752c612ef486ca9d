package com.galtalix.market.engine;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers for the image and feed downloads.
 */
public class IOUtils {

	/**
	 * Bytes moved per read; the buffer is allocated on each call.
	 */
	private static final int DEFAULT_BUFFER_SIZE = 4096;

	/**
	 * Closes the stream and ignores any failure; a null stream is allowed.
	 */
	public static void closeQuietly(InputStream input) {
		try {
			if (input != null)
				input.close();
		} catch (IOException ioe) {
			// ignore
		}
	}

	/**
	 * Closes the stream and ignores any failure; a null stream is allowed.
	 */
	public static void closeQuietly(OutputStream output) {
		try {
			if (output != null)
				output.close();
		} catch (IOException ioe) {
			// ignore
		}
	}

	/**
	 * Copies the whole input to the output through a buffer and returns the number of bytes
	 * copied. Neither stream is closed.
	 */
	public static long copyLarge(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
		long count = 0;
		int n;
		// read returns -1 only at the end of the stream, so reads of 0 bytes just loop. count is a
		// long, so inputs over 2 GB do not overflow it.
		while ((n = input.read(buffer)) != -1) {
			output.write(buffer, 0, n);
			count += n;
		}
		return count;
	}
}
