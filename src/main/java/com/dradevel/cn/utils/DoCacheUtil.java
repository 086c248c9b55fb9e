/*
 * Each key maps to a file named by the decimal String hashCode of the key, written whole on put
 * and read whole on get. String and object entries share that file space, so reading an object
 * entry with getAsString decodes serialized bytes as text. I/O and deserialization errors are
 * printed and become a null result or a skipped write rather than exceptions.
 */
package com.dradevel.cn.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;

import android.content.Context;

/**
 * A cache of strings and Serializable objects under keys, one file a key in the app's files
 * folder, so that it outlives the process. Entries have no expiry.
 */
public class DoCacheUtil {
	private File dir;

	private DoCacheUtil(File dir) {
		this.dir = dir;
		// The folder is created each time get() builds an instance. The boolean result is ignored,
		// so a failed mkdirs shows up only later as write errors.
		dir.mkdirs();
	}

	public static DoCacheUtil get(Context context) {
		return new DoCacheUtil(new File(context.getFilesDir(), "DoCache"));
	}

	private File file(String key) {
		// Two keys with the same hashCode share one file, so the later put overwrites the earlier
		// one. Negative hashes give file names such as "-123".
		return new File(dir, String.valueOf(key.hashCode()));
	}

	public void put(String key, String value) {
		write(key, value.getBytes(StandardCharsets.UTF_8));
	}

	public void put(String key, Serializable value) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(value);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			// A value that fails to serialize writes nothing, which leaves any older entry under
			// the key in place.
			return;
		}
		write(key, bytes.toByteArray());
	}

	public String getAsString(String key) {
		byte[] data = read(key);
		return data == null ? null : new String(data, StandardCharsets.UTF_8);
	}

	public Object getAsObject(String key) {
		byte[] data = read(key);
		if (data == null) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public boolean remove(String key) {
		// This returns false when no file exists for the key or when the deletion fails.
		return file(key).delete();
	}

	private void write(String key, byte[] data) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file(key));
			out.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	private byte[] read(String key) {
		File f = file(key);
		if (!f.exists()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(f);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bytes.write(buf, 0, n);
			}
			return bytes.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
		}
	}

	private static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
