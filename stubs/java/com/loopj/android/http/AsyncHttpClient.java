// Stand-in for the async HTTP library's client: HttpURLConnection on a worker thread, callbacks on the main looper.
package com.loopj.android.http;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import android.os.Handler;
import android.os.Looper;

public class AsyncHttpClient {

	private static final ExecutorService POOL = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "AsyncHttpClient");
			t.setDaemon(true);
			return t;
		}
	});

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public void get(String url, AsyncHttpResponseHandler handler) {
		send(url, null, handler);
	}

	public void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		send(url, params == null ? new RequestParams() : params, handler);
	}

	/** A null params means GET. */
	private void send(final String url, final RequestParams params, final AsyncHttpResponseHandler handler) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				handler.onStart();
			}
		});
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				int status = 0;
				Header[] headers = null;
				byte[] body = null;
				Throwable error = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(encodeUrl(url)).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(30000);
					if (params != null) {
						writeBody(conn, params);
					}
					status = conn.getResponseCode();
					headers = readHeaders(conn);
					InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
					body = in == null ? null : readAll(in);
					conn.disconnect();
					if (status < 200 || status >= 300) {
						error = new IOException("HTTP " + status + " " + url);
					}
				} catch (Throwable e) {
					error = e;
				}
				final int fStatus = status;
				final Header[] fHeaders = headers;
				final byte[] fBody = body;
				final Throwable fError = error;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						try {
							if (fError == null) {
								handler.onSuccess(fStatus, fHeaders, fBody);
							} else {
								handler.onFailure(fStatus, fHeaders, fBody, fError);
							}
						} finally {
							handler.onFinish();
						}
					}
				});
			}
		});
	}

	private static void writeBody(HttpURLConnection conn, RequestParams params) throws IOException {
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		if (!params.hasFiles()) {
			StringBuilder sb = new StringBuilder();
			for (Object[] e : params.entries) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode((String) e[0], "UTF-8")).append('=')
						.append(URLEncoder.encode((String) e[1], "UTF-8"));
			}
			byte[] data = sb.toString().getBytes("UTF-8");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			return;
		}
		String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		conn.setChunkedStreamingMode(8192);
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		for (Object[] e : params.entries) {
			out.write(("--" + boundary + "\r\n").getBytes("UTF-8"));
			if (e[1] instanceof File) {
				File file = (File) e[1];
				out.write(("Content-Disposition: form-data; name=\"" + e[0] + "\"; filename=\"" + file.getName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				InputStream in = new FileInputStream(file);
				try {
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
					}
				} finally {
					in.close();
				}
			} else {
				out.write(("Content-Disposition: form-data; name=\"" + e[0] + "\"\r\n"
						+ "Content-Type: text/plain; charset=UTF-8\r\n\r\n" + e[1]).getBytes("UTF-8"));
			}
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
	}

	private static Header[] readHeaders(HttpURLConnection conn) {
		List<Header> list = new ArrayList<Header>();
		for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
			if (e.getKey() != null) {
				for (String v : e.getValue()) {
					list.add(new BasicHeader(e.getKey(), v));
				}
			}
		}
		return list.toArray(new Header[list.size()]);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	/** Percent-encodes spaces and non-ASCII characters that the callers put into URLs as they are. */
	private static String encodeUrl(String url) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			if (c > ' ' && c < 0x7f) {
				sb.append(c);
			} else {
				int end = i + (Character.isHighSurrogate(c) && i + 1 < url.length() ? 2 : 1);
				for (byte b : url.substring(i, end).getBytes("UTF-8")) {
					sb.append('%').append(String.format("%02X", b & 0xff));
				}
				i = end - 1;
			}
		}
		return sb.toString();
	}
}
