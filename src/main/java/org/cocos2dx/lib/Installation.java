/*
 * Writes the id file only when it is absent and returns the file's full contents as UTF-8, so
 * later calls, even in new processes, get the same string.
 */
package org.cocos2dx.lib;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/** This installation's id: made at random on the first call and kept in the app's files directory. */
public class Installation {
	private static final String INSTALLATION = "INSTALLATION";

	/**
	 * Static synchronized, so two threads cannot both find the file absent and write different
	 * ids; any I/O error becomes an unchecked RuntimeException.
	 */
	public static synchronized String id(Context context) {
		File installation = new File(context.getFilesDir(), INSTALLATION);
		try {
			if (!installation.exists()) {
				FileOutputStream out = new FileOutputStream(installation);
				out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
				out.close();
			}
			RandomAccessFile in = new RandomAccessFile(installation, "r");
			byte[] bytes = new byte[(int) in.length()];
			in.readFully(bytes);
			in.close();
			return new String(bytes, "UTF-8");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
