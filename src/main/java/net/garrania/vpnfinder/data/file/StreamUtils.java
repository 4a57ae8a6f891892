/*
 * Copies byte streams, with a helper that writes an input stream into a named file under a folder.
 */
package net.garrania.vpnfinder.data.file;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {

	/**
	 * Copies in 1024-byte chunks and closes both streams once reading stops, or the copy fails.
	 */
	public static void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
		byte[] data = new byte[1024];
		int bytesRead;

		try (InputStream in = inputStream; OutputStream out = outputStream) {
			// The loop stops when read returns -1 at end of stream, or returns 0.
			while ((bytesRead = in.read(data)) > 0) {
				out.write(data, 0, bytesRead);
			}
		}
	}

	public static void saveToFile(InputStream inputStream, File folder, String fileName) throws IOException {
		// The path joins folder and name with the platform separator. copyStream closes the file
		// stream.
		OutputStream outputStream = new FileOutputStream(new File(folder + File.separator + fileName));
		copyStream(inputStream, outputStream);
	}
}
