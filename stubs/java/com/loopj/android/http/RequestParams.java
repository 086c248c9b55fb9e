// Stand-in for the async HTTP library's request parameters: form fields and file parts, in order.
package com.loopj.android.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RequestParams {

	/** Each entry is {key, value}; a value is a String or a File. */
	final List<Object[]> entries = new ArrayList<Object[]>();

	/** Sets the value of key, replacing any value it had. */
	public void put(String key, String value) {
		remove(key);
		if (key != null && value != null) {
			entries.add(new Object[] { key, value });
		}
	}

	public void put(String key, int value) {
		put(key, String.valueOf(value));
	}

	/** Any other value is sent as its text. */
	public void put(String key, Object value) {
		if (value instanceof File) {
			remove(key);
			entries.add(new Object[] { key, value });
		} else {
			put(key, value == null ? null : value.toString());
		}
	}

	public void put(String key, File file) throws FileNotFoundException {
		if (file == null || !file.exists()) {
			throw new FileNotFoundException(String.valueOf(file));
		}
		put(key, (Object) file);
	}

	/** Adds a value under key, keeping the values it already has. */
	public void add(String key, String value) {
		if (key != null && value != null) {
			entries.add(new Object[] { key, value });
		}
	}

	public void remove(String key) {
		for (Iterator<Object[]> it = entries.iterator(); it.hasNext();) {
			if (it.next()[0].equals(key)) {
				it.remove();
			}
		}
	}

	boolean hasFiles() {
		for (Object[] e : entries) {
			if (e[1] instanceof File) {
				return true;
			}
		}
		return false;
	}
}
