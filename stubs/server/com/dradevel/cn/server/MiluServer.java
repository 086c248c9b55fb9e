// Stand-in for the Milu app's HTTP API server: JDK HttpServer plumbing, query/form/multipart parsing, uploads, placeholder images and pages.
package com.dradevel.cn.server;

import com.alibaba.fastjson.JSONObject;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Start with MiluServer.start() (address from the system property milu.baseUrl, default
 * http://127.0.0.1:18080/; an earlier instance is stopped; the store is fresh from the seed), stop
 * with stop(), reach the store with store(). Alone: main().
 */
public class MiluServer {
	/** The chat account the server's command messages come from. */
	public static final String CHAT_ACCOUNT = "milu_server";

	private static final String RUNNING = "milu.server.running";
	private static MiluServer running;
	private final HttpServer http;
	private final ExecutorService pool;
	private final Store store;
	private final String basePath;

	/** A refused call: answered with this code and msg. */
	static class Fail extends RuntimeException {
		final String code;

		Fail(String code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	/** One request: query, form and multipart fields in p, uploaded files in files. */
	static class Req {
		String path;
		final Map<String, String> p = new HashMap<String, String>();
		final Map<String, byte[]> files = new HashMap<String, byte[]>();
		final Map<String, String> fileNames = new HashMap<String, String>();

		String s(String k) {
			String v = p.get(k);
			return v == null ? "" : v.trim();
		}

		int i(String k, int def) {
			try {
				return Integer.parseInt(s(k));
			} catch (NumberFormatException e) {
				return def;
			}
		}
	}

	/** A reply that is not JSON. */
	static class Raw {
		final String type;
		final byte[] body;

		Raw(String type, byte[] body) {
			this.type = type;
			this.body = body;
		}
	}

	public static synchronized MiluServer start() {
		stop();
		String base = System.getProperty("milu.baseUrl", "http://127.0.0.1:18080/");
		if (!base.endsWith("/")) {
			base += "/";
		}
		try {
			running = new MiluServer(base);
		} catch (IOException e) {
			throw new IllegalStateException("cannot serve " + base, e);
		}
		return running;
	}

	public static synchronized void stop() {
		// Kept in the system properties: Robolectric loads this class anew in each sandbox.
		Object[] earlier = (Object[]) System.getProperties().remove(RUNNING);
		if (earlier != null) {
			((HttpServer) earlier[0]).stop(0);
			((ExecutorService) earlier[1]).shutdownNow();
		}
		running = null;
	}

	public static synchronized Store store() {
		return running == null ? null : running.store;
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("[milu-server] serving " + store().base + " (seed users in stubs/server/seed.json)");
		Thread.currentThread().join();
	}

	private MiluServer(String base) throws IOException {
		URI uri = URI.create(base);
		store = new Store(base);
		basePath = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
		http = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort() < 0 ? 80 : uri.getPort()), 0);
		pool = Executors.newFixedThreadPool(4, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "milu-server");
				t.setDaemon(true);
				return t;
			}
		});
		http.setExecutor(pool);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
		http.start();
		System.getProperties().put(RUNNING, new Object[] { http, pool });
	}

	private void serve(HttpExchange ex) throws IOException {
		int status = 200;
		Object res;
		try {
			Req r = parse(ex);
			store.urls.add(ex.getRequestURI().toString());
			synchronized (store) {
				res = route(r);
			}
			if (res == null) {
				status = 404;
				res = error("404", "没有这个接口: " + r.path);
			}
		} catch (Fail f) {
			res = error(f.code, f.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			res = error("500", "服务器错误: " + e);
		}
		Raw raw = res instanceof Raw ? (Raw) res
				: new Raw("application/json; charset=UTF-8", ((JSONObject) res).toJSONString().getBytes(Store.UTF8));
		ex.getResponseHeaders().set("Content-Type", raw.type);
		ex.sendResponseHeaders(status, raw.body.length);
		OutputStream out = ex.getResponseBody();
		out.write(raw.body);
		out.close();
	}

	private Object route(Req r) {
		String path = r.path;
		if (path.startsWith("img/")) {
			return new Raw("image/png", png(path));
		}
		if (path.startsWith("upload/")) {
			byte[] data = store.uploads.get(path);
			return data == null ? null : new Raw(path.endsWith(".png") ? "image/png" : "image/jpeg", data);
		}
		store.calls++;
		Object res = AccountApi.handle(path, r, store);
		if (res == null) {
			res = TradeApi.handle(path, r, store);
		}
		if (res == null && (path.isEmpty() || path.startsWith("site/") || path.endsWith(".html"))) {
			res = page(path);
		}
		return res;
	}

	// ---- replies --------------------------------------------------------------------------

	static JSONObject ok(String msg, Object data) {
		JSONObject o = new JSONObject();
		o.put("code", "0");
		o.put("msg", msg);
		if (data != null) {
			o.put("data", data);
		}
		return o;
	}

	/** friend/contracts reads "data" on every refusal, "99" meaning a stale key. */
	static JSONObject error(String code, String msg) {
		JSONObject o = new JSONObject();
		o.put("code", code);
		o.put("msg", msg);
		o.put("data", code.equals("99") ? "99" : "");
		return o;
	}

	/** Sends a chat command {"action","msg","data"} to a user, as CmdReceiver and HomeActivity.doJump read it. */
	static void command(Store s, String uid, int action, String msg, String data) {
		try {
			JSONObject body = new JSONObject();
			body.put("action", String.valueOf(action));
			body.put("msg", msg);
			body.put("data", data);
			EMMessage m = EMMessage.createSendMessage(EMMessage.Type.CMD);
			m.addBody(new CmdMessageBody(body.toJSONString()));
			m.setReceipt(s.hxPre + uid);
			m.setFrom(CHAT_ACCOUNT);
			EMChatManager.getInstance().sendMessage(m, null);
		} catch (Throwable e) {
			// Outside Android (the server run alone) there is no chat to send through.
		}
	}

	private static Raw page(String path) {
		String title = path.equals("site/about") ? "关于迷露" : path.equals("site/service") ? "迷露服务协议" : "迷露";
		String text = path.equals("site/about") ? "迷露：葡萄酒采购需求与报价的交易平台。"
				: path.equals("site/service") ? "使用迷露即表示您同意遵守本平台的交易规则，如实发布需求与报价。" : "迷露 · " + path;
		String html = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
				+ "</h3><p>" + text + "</p></body></html>";
		return new Raw("text/html; charset=UTF-8", html.getBytes(Store.UTF8));
	}

	// ---- parsing --------------------------------------------------------------------------

	private Req parse(HttpExchange ex) throws IOException {
		Req r = new Req();
		String path = decode(ex.getRequestURI().getRawPath());
		path = path.startsWith(basePath) ? path.substring(basePath.length()) : path.replaceFirst("^/", "");
		r.path = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) {
			pairs(query, r.p);
		}
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
		if (type != null && type.startsWith("multipart/form-data") && m.find()) {
			multipart(body, m.group(1), r);
		} else if (body.length > 0) {
			pairs(new String(body, "ISO-8859-1"), r.p);
		}
		return r;
	}

	private static void pairs(String s, Map<String, String> into) {
		for (String pair : s.split("&")) {
			if (!pair.isEmpty()) {
				int eq = pair.indexOf('=');
				into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		}
	}

	/** Percent-decoding as UTF-8 that keeps a '%' with no hex after it (the app leaves some values unencoded). */
	static String decode(String s) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '+') {
				b.write(' ');
			} else if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0
					&& Character.digit(s.charAt(i + 2), 16) >= 0) {
				b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else if (c < 0x100) {
				b.write(c);
			} else {
				byte[] u = String.valueOf(c).getBytes(Store.UTF8);
				b.write(u, 0, u.length);
			}
		}
		return new String(b.toByteArray(), Store.UTF8);
	}

	private static void multipart(byte[] body, String boundary, Req r) {
		byte[] delim = ("--" + boundary).getBytes(Store.UTF8);
		byte[] gap = "\r\n\r\n".getBytes(Store.UTF8);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0 && pos + delim.length + 2 <= body.length && body[pos + delim.length] != '-') {
			int head = pos + delim.length + 2;
			int data = indexOf(body, gap, head);
			int next = data < 0 ? -1 : indexOf(body, delim, data + 4);
			if (next < 0) {
				break;
			}
			String headers = new String(body, head, data - head, Store.UTF8);
			byte[] value = Arrays.copyOfRange(body, data + 4, Math.max(data + 4, next - 2));
			Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(headers);
			Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
			if (name.find()) {
				if (file.find()) {
					r.files.put(name.group(1), value);
					r.fileNames.put(name.group(1), file.group(1));
				} else {
					r.p.put(name.group(1), new String(value, Store.UTF8));
				}
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	// ---- placeholder images ---------------------------------------------------------------

	private static final int[] COLOURS = { 0x8E2A3B, 0xC9A23F, 0x4E7D4B, 0x3B6EA5, 0x6B4E8E, 0x7A7A7A };

	/** A 96x96 PNG of one colour picked from the name. */
	static byte[] png(String name) {
		int rgb = COLOURS[(name.hashCode() & 0x7fffffff) % COLOURS.length], size = 96;
		try {
			ByteArrayOutputStream pixels = new ByteArrayOutputStream();
			DeflaterOutputStream z = new DeflaterOutputStream(pixels);
			for (int y = 0; y < size; y++) {
				z.write(0);
				for (int x = 0; x < size; x++) {
					z.write(rgb >> 16);
					z.write(rgb >> 8 & 0xff);
					z.write(rgb & 0xff);
				}
			}
			z.close();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			DataOutputStream h = new DataOutputStream(head);
			h.writeInt(size);
			h.writeInt(size);
			h.write(new byte[] { 8, 2, 0, 0, 0 });
			chunk(out, "IHDR", head.toByteArray());
			chunk(out, "IDAT", pixels.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		byte[] t = type.getBytes(Store.UTF8);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt(data.length);
		d.write(t);
		d.write(data);
		d.writeInt((int) crc.getValue());
	}
}
