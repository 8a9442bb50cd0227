/*
 * Returns an id that stays the same for every call on this installation. The first call in a
 * process creates the file with a random UUID if it is missing, reads the whole file back as UTF-8
 * and caches the text in a static field. The method is synchronized, so concurrent first calls in
 * one process cannot both write the file.
 */
package com.dralatix.analytics;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * A random id made on the first call after installation and kept in a private file, so it stays
 * the same until the app's data is cleared.
 */
public class Installation {

	private static final String INSTALLATION_FILE = "INSTALLATION";
	/**
	 * Stays null until the first successful read. After that, the file is not touched again in
	 * this process.
	 */
	private static String sId;

	public static synchronized String id(Context context) {
		if (sId == null) {
			File file = new File(context.getFilesDir(), INSTALLATION_FILE);
			try {
				if (!file.exists()) {
					FileOutputStream out = new FileOutputStream(file);
					try {
						out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
					} finally {
						out.close();
					}
				}
				RandomAccessFile in = new RandomAccessFile(file, "r");
				byte[] bytes = new byte[(int) in.length()];
				try {
					in.readFully(bytes);
				} finally {
					in.close();
				}
				sId = new String(bytes, "UTF-8");
			} catch (IOException e) {
				// A failure to read or write the file reaches the caller as an unchecked
				// exception.
				throw new RuntimeException("Cannot read or write the installation id", e);
			}
		}
		return sId;
	}
}
