// Stand-in API server's in-memory store (accounts, keys, SMS codes, demands, offers, wines, events...), seeded from seed.json.
package com.dradevel.cn.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Everything the server knows while it runs. Tests reach it through MiluServer.store(): read an SMS
 * code with smsCode(mobile), find a user with user(idOrMobile), set vip with setVip(idOrMobile, "1").
 * Callers synchronize on the store.
 */
public class Store {
	static final Charset UTF8 = Charset.forName("UTF-8");
	static final int HOURS_OPEN = 48;

	public static class User {
		public String id, mobile, pass, key, name, sex, avatar, cname, milu, email, province_id, city_id;
		public String cposition, ctype, centity, country, category, location, hx_pass, vip = "0";
		public int deals;
		public final Set<String> friends = new LinkedHashSet<String>(), blacks = new LinkedHashSet<String>();
	}

	public static class Wine {
		public String id, uid, code, chinese_name, foreign_name, country, area, variety, wineries, selling_price, detail;
		public int wine, type, deals;
		public boolean recommend;
		public long time;
		public final List<String> images = new ArrayList<String>();
		public final List<int[]> supply = new ArrayList<int[]>();
	}

	public static class Demand {
		public int id, pid, cid;
		/** 1 closed, 2 open; an accepted deal overrides both. */
		public int status = 2;
		public String uid, content, image = "", name, country, area, wine, type, variety, num;
		public long time, end;
		public Deal accepted;
		public final List<Deal> deals = new ArrayList<Deal>();
	}

	public static class Deal {
		public int id;
		public Demand demand;
		public String uid, price, wid = "", thumb = "";
		public long time;
		/** The demand's owner has seen it; the bidder has seen its last change. */
		public boolean ownerSeen, bidderSeen = true;
	}

	public static class Comment {
		public int id, score;
		public String from, to, content;
		public long time;
	}

	public static class Event {
		public String id, name, address, cost, detail;
		public int pid, cid;
		public long start, deadline;
		public final List<String> images = new ArrayList<String>();
		public final Set<String> joined = new LinkedHashSet<String>();
	}

	public static class Collect {
		public int id;
		public String uid, wid;
		public long time;
	}

	public final String base;
	public final JSONObject seed;
	final String hxPre;
	/** The start image's tap target that site/welcome answers (seed "welcome"); a test may set another. */
	public String welcomeUrl;
	/** The start image's address that site/welcome answers (seed "welcome"); null answers none. */
	public String welcomePath;
	final Map<Integer, String> provinces = new LinkedHashMap<Integer, String>();
	final Map<Integer, String> cities = new LinkedHashMap<Integer, String>();
	public final Map<String, User> users = new LinkedHashMap<String, User>();
	public final Map<String, Wine> wines = new LinkedHashMap<String, Wine>();
	public final Map<Integer, Demand> demands = new LinkedHashMap<Integer, Demand>();
	public final Map<String, Event> events = new LinkedHashMap<String, Event>();
	public final List<Comment> comments = new ArrayList<Comment>();
	public final List<Collect> collects = new ArrayList<Collect>();
	/** Feedback as {user id, content}. */
	public final List<String[]> feedback = new ArrayList<String[]>();
	/** Calls served, images left out, so that a test sees a screen make none. */
	public volatile int calls;
	/** The address (path and query) of each call served, so that a test sees what a URL carried. */
	public final List<String> urls = Collections.synchronizedList(new ArrayList<String>());
	/** SMS codes by type + ":" + mobile; type 0 register, 1 password reset, 2 new phone. */
	final Map<String, String> codes = new HashMap<String, String>();
	final Map<String, String> lastCode = new HashMap<String, String>();
	/** Mobiles whose reset code was verified, until the new password is set. */
	final Set<String> resetVerified = new HashSet<String>();
	final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private final SecureRandom random = new SecureRandom();
	int nextId = 1;

	Store(String base) {
		this.base = base;
		seed = JSON.parseObject(read("stubs/server/seed.json", "seed.json"), Feature.OrderedField);
		hxPre = seed.getString("hx_pre");
		welcomeUrl = seed.getJSONObject("welcome").getString("url");
		welcomePath = seed.getJSONObject("welcome").getString("path");
		String places = read("src/main/assets/province_city.txt", "province_city.txt");
		for (String line : places.split("\r?\n")) {
			String[] f = line.split("\t");
			if (f.length >= 3 && f[0].equals("P")) {
				provinces.put(Integer.valueOf(f[1]), f[2]);
			} else if (f.length >= 4 && f[0].equals("C")) {
				cities.put(Integer.valueOf(f[1]), f[2]);
			}
		}
		loadSeed();
	}

	// ---- the calls tests make -------------------------------------------------------------

	/** The last SMS code sent to this mobile, or null. */
	public synchronized String smsCode(String mobile) {
		return lastCode.get(mobile);
	}

	/** A user by id or by mobile, or null. */
	public synchronized User user(String idOrMobile) {
		User u = users.get(idOrMobile);
		if (u == null) {
			for (User x : users.values()) {
				if (x.mobile.equals(idOrMobile)) {
					return x;
				}
			}
		}
		return u;
	}

	/** Nothing in the app or the server makes a user vip; only a test does, here. */
	public synchronized void setVip(String idOrMobile, String vip) {
		user(idOrMobile).vip = vip;
	}

	public synchronized Demand demand(int id) {
		return demands.get(id);
	}

	// ---- seed -----------------------------------------------------------------------------

	static String read(String file, String resource) {
		try {
			File f = new File(file);
			if (f.isFile()) {
				return new String(Files.readAllBytes(f.toPath()), UTF8);
			}
			InputStream in = Store.class.getClassLoader().getResourceAsStream(resource);
			if (in == null) {
				throw new IllegalStateException("missing " + file + " (run from the project folder)");
			}
			try {
				java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
				return new String(out.toByteArray(), UTF8);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private void loadSeed() {
		long now = now();
		for (JSONObject o : objects("users")) {
			User u = newUser(o.getString("mobile"), o.getString("password"));
			u.name = o.getString("name");
			u.sex = o.getString("sex");
			u.cname = o.getString("cname");
			u.milu = o.getString("milu");
			u.email = o.getString("email");
			u.province_id = String.valueOf(provinceId(o.getString("province")));
			u.city_id = String.valueOf(cityId(o.getString("city")));
			u.cposition = o.getString("cposition");
			u.ctype = o.getString("ctype");
			u.centity = o.getString("centity");
			u.country = o.getString("country");
			u.category = o.getString("category");
			u.location = o.getString("location");
			u.deals = o.getIntValue("deals");
		}
		for (Object pair : seed.getJSONArray("friends")) {
			JSONArray p = (JSONArray) pair;
			user(p.getString(0)).friends.add(user(p.getString(1)).id);
			user(p.getString(1)).friends.add(user(p.getString(0)).id);
		}
		for (JSONObject o : objects("wines")) {
			Wine w = new Wine();
			w.id = String.valueOf(nextId++);
			w.uid = user(o.getString("owner")).id;
			w.code = String.format("MW%05d", Integer.valueOf(w.id));
			w.chinese_name = o.getString("chinese_name");
			w.foreign_name = o.getString("foreign_name");
			w.country = o.getString("country");
			w.area = o.getString("area");
			w.wine = o.getIntValue("wine");
			w.type = o.getIntValue("type");
			w.variety = o.getString("variety");
			w.wineries = o.getString("wineries");
			w.selling_price = o.getString("selling_price");
			w.detail = o.getString("detail");
			w.deals = o.getIntValue("deals");
			w.recommend = o.getBooleanValue("recommend");
			w.time = now - wines.size() * 3600;
			w.images.addAll(o.getJSONArray("images").toJavaList(String.class));
			for (Object place : o.getJSONArray("supply")) {
				JSONArray p = (JSONArray) place;
				w.supply.add(new int[] { provinceId(p.getString(0)), cityId(p.getString(1)) });
			}
			wines.put(w.id, w);
		}
		List<JSONObject> seedDemands = objects("demands");
		Collections.sort(seedDemands, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(b.getLongValue("hours_ago"), a.getLongValue("hours_ago"));
			}
		});
		// Oldest first, so that demand ids grow with time as the maxid/did paging expects.
		for (JSONObject o : seedDemands) {
			Demand d = newDemand(user(o.getString("owner")).id, now - o.getLongValue("hours_ago") * 3600);
			d.content = o.getString("content");
			d.name = o.getString("name");
			d.country = o.getString("country");
			d.area = o.getString("area");
			d.variety = o.getString("variety");
			d.num = o.getString("num");
			d.pid = provinceId(o.getString("province"));
			d.cid = cityId(o.getString("city"));
			d.image = o.containsKey("image") ? o.getString("image") : "";
			setCategory(d, o.getIntValue("wine"), o.getIntValue("type"));
		}
		for (JSONObject o : objects("events")) {
			Event e = new Event();
			e.id = String.valueOf(events.size() + 1);
			e.name = o.getString("name");
			e.pid = provinceId(o.getString("province"));
			e.cid = cityId(o.getString("city"));
			e.address = o.getString("address");
			e.cost = o.getString("cost");
			e.detail = o.getString("detail");
			e.start = now + o.getLongValue("start_in_days") * 86400;
			e.deadline = now + o.getLongValue("deadline_in_days") * 86400;
			e.images.addAll(o.getJSONArray("images").toJavaList(String.class));
			events.put(e.id, e);
		}
		for (JSONObject o : objects("comments")) {
			addComment(user(o.getString("from")).id, user(o.getString("to")).id, o.getIntValue("score"),
					o.getString("content"), now - o.getLongValue("days_ago") * 86400);
		}
	}

	private List<JSONObject> objects(String name) {
		return seed.getJSONArray(name).toJavaList(JSONObject.class);
	}

	// ---- records --------------------------------------------------------------------------

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	String newKey() {
		return String.format("%032x", new java.math.BigInteger(128, random));
	}

	String newCode(String type, String mobile) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(type + ":" + mobile, code);
		lastCode.put(mobile, code);
		System.out.println("[milu-server] SMS code for " + mobile + " (type " + type + "): " + code);
		return code;
	}

	/** True once: a matching code is used up. */
	boolean useCode(String type, String mobile, String code) {
		String key = type + ":" + mobile;
		if (code.length() > 0 && code.equals(codes.get(key))) {
			codes.remove(key);
			return true;
		}
		return false;
	}

	User newUser(String mobile, String pass) {
		User u = new User();
		u.id = String.valueOf(users.size() + 1);
		u.mobile = mobile;
		u.pass = pass;
		u.key = newKey();
		u.hx_pass = newKey().substring(0, 12);
		u.avatar = "img/avatar_" + u.id + ".png";
		u.name = u.sex = u.cname = u.milu = u.email = "";
		u.cposition = u.ctype = u.centity = u.country = u.category = "";
		u.province_id = u.city_id = "0";
		users.put(u.id, u);
		return u;
	}

	Demand newDemand(String uid, long time) {
		Demand d = new Demand();
		d.id = nextId++;
		d.uid = uid;
		d.time = time;
		d.end = time + HOURS_OPEN * 3600;
		demands.put(d.id, d);
		return d;
	}

	/** wine and type are positions in the seed's categories and in that category's types. */
	void setCategory(Demand d, int wine, int type) {
		JSONArray cats = seed.getJSONArray("categories");
		if (wine >= 0 && wine < cats.size()) {
			d.wine = cats.getJSONObject(wine).getString("name");
			JSONArray types = cats.getJSONObject(wine).getJSONArray("type");
			d.type = type >= 0 && type < types.size() ? types.getString(type) : "";
		} else {
			d.wine = d.type = "";
		}
	}

	void addComment(String from, String to, int score, String content, long time) {
		Comment c = new Comment();
		c.id = nextId++;
		c.from = from;
		c.to = to;
		c.score = score;
		c.content = content;
		c.time = time;
		comments.add(c);
	}

	/** An open demand past its end closes; returns 1 closed, 2 open, 3 accepted. */
	int status(Demand d) {
		if (d.accepted != null) {
			return 3;
		}
		if (d.status == 2 && now() >= d.end) {
			d.status = 1;
		}
		return d.status;
	}

	/** Keeps an uploaded file and returns its address relative to base. */
	String saveUpload(byte[] data, String fileName) {
		String ext = fileName != null && fileName.toLowerCase().endsWith(".png") ? ".png" : ".jpg";
		String path = "upload/" + (nextId++) + ext;
		uploads.put(path, data);
		return path;
	}

	// ---- places ---------------------------------------------------------------------------

	int provinceId(String name) {
		for (Map.Entry<Integer, String> e : provinces.entrySet()) {
			if (sameName(e.getValue(), name)) {
				return e.getKey();
			}
		}
		return 0;
	}

	int cityId(String name) {
		for (Map.Entry<Integer, String> e : cities.entrySet()) {
			if (sameName(e.getValue(), name)) {
				return e.getKey();
			}
		}
		return 0;
	}

	private static boolean sameName(String a, String b) {
		return b != null && b.length() > 0 && (a.equals(b) || a.startsWith(b) || b.startsWith(a));
	}

	String province(int id) {
		String n = provinces.get(id);
		return n == null ? "" : n;
	}

	String city(int id) {
		String n = cities.get(id);
		return n == null ? "" : n;
	}

	/** "广东 广州", or one name when the city is the province. */
	String place(int pid, int cid) {
		String p = province(pid), c = city(cid);
		return c.length() == 0 || c.equals(p) ? p : p.length() == 0 ? c : p + " " + c;
	}

	// ---- JSON views, with the keys the app's entities read ---------------------------------

	String url(String path) {
		return path == null || path.length() == 0 || path.startsWith("http") ? path : base + path;
	}

	static String time(long seconds, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(seconds * 1000));
	}

	String score(String uid) {
		int sum = 0, n = 0;
		for (Comment c : comments) {
			if (c.to.equals(uid)) {
				sum += c.score;
				n++;
			}
		}
		return n == 0 ? "0" : String.format("%.1f", sum / (float) n);
	}

	/** friend/list, user/blacklist, friend/find, friend/add. */
	JSONObject card(User u) {
		JSONObject o = new JSONObject();
		o.put("id", u.id);
		o.put("avatar", url(u.avatar));
		o.put("name", u.name);
		o.put("sex", u.sex);
		o.put("cname", u.cname);
		o.put("deal_num", String.valueOf(u.deals));
		o.put("vip", u.vip);
		o.put("score", score(u.id));
		return o;
	}

	/** The nested "user_info" of demands, offers and comments (UserData). */
	JSONObject userData(User u) {
		JSONObject o = card(u);
		o.put("uname", o.remove("name"));
		return o;
	}

	/** Another user's profile (user/userdetail, wine detail's user_data): no key, password or phone. */
	JSONObject publicProfile(User u) {
		JSONObject o = card(u);
		o.put("milu", u.milu);
		o.put("province_id", u.province_id);
		o.put("city_id", u.city_id);
		o.put("cposition", u.cposition);
		o.put("ctype", u.ctype);
		o.put("centity", u.centity);
		o.put("country", u.country);
		o.put("category", u.category);
		o.put("location", u.location);
		return o;
	}

	/** The signed-in user's own profile, which the app caches whole (login, register, user/info). */
	JSONObject profile(User u) {
		JSONObject o = publicProfile(u);
		o.put("key", u.key);
		o.put("mobile", u.mobile);
		o.put("email", u.email);
		o.put("hx_pre", hxPre);
		o.put("hx_id", hxPre + u.id);
		o.put("hx_pass", u.hx_pass);
		return o;
	}

	/** One wine under both key sets the app's wine entities use (produce_country/country, category_wine/wine...). */
	JSONObject wine(Wine w) {
		JSONArray cats = seed.getJSONArray("categories");
		JSONObject cat = w.wine >= 0 && w.wine < cats.size() ? cats.getJSONObject(w.wine) : new JSONObject();
		JSONArray types = cat.getJSONArray("type");
		String catName = cat.containsKey("name") ? cat.getString("name") : "";
		String typeName = types != null && w.type >= 0 && w.type < types.size() ? types.getString(w.type) : "";
		JSONObject o = new JSONObject();
		o.put("id", w.id);
		o.put("user_id", w.uid);
		o.put("code", w.code);
		o.put("image", w.images.isEmpty() ? "" : url(w.images.get(0)));
		o.put("chinese_name", w.chinese_name);
		o.put("foreign_name", w.foreign_name);
		o.put("country", w.country);
		o.put("produce_country", w.country);
		o.put("area", w.area);
		o.put("produce_area", w.area);
		o.put("wine", catName);
		o.put("category_wine", catName);
		o.put("type", typeName);
		o.put("category_type", typeName);
		o.put("variety", w.variety);
		o.put("wineries", w.wineries);
		o.put("selling_price", w.selling_price);
		o.put("deal_num", String.valueOf(w.deals));
		o.put("collect", String.valueOf(collectCount(w.id)));
		o.put("create_time", String.valueOf(w.time));
		JSONArray supply = new JSONArray();
		for (int[] s : w.supply) {
			JSONObject p = new JSONObject();
			p.put("p_name", province(s[0]));
			p.put("c_name", city(s[1]));
			supply.add(p);
		}
		o.put("supply_location", supply);
		return o;
	}

	int collectCount(String wid) {
		int n = 0;
		for (Collect c : collects) {
			if (c.wid.equals(wid)) {
				n++;
			}
		}
		return n;
	}

	/** The fields every demand view shares. */
	JSONObject demand(Demand d) {
		JSONObject o = new JSONObject();
		int status = status(d);
		long rest = status == 2 ? Math.max(0, d.end - now()) : 0;
		o.put("id", String.valueOf(d.id));
		o.put("uid", d.uid);
		o.put("content", d.content);
		o.put("image", url(d.image));
		o.put("name", d.name);
		o.put("country", d.country);
		o.put("area", d.area);
		o.put("wine", d.wine);
		o.put("type", d.type);
		o.put("variety", d.variety);
		o.put("num", d.num);
		o.put("delivery_pid", d.pid);
		o.put("delivery_cid", d.cid);
		o.put("delivery_address", place(d.pid, d.cid));
		o.put("price_num", d.deals.size());
		o.put("create_time", String.valueOf(d.time));
		o.put("end_time", String.valueOf(d.end));
		o.put("rest_time", rest);
		o.put("left_time", rest > 0 ? rest / 3600 + "小时" + rest % 3600 / 60 + "分" : "已结束");
		return o;
	}

	/** One offer (DemandDetailListEntity): wine_info only for an offer of one of the bidder's wines. */
	JSONObject deal(Deal x) {
		JSONObject o = new JSONObject();
		o.put("id", String.valueOf(x.id));
		o.put("demand_id", String.valueOf(x.demand.id));
		o.put("user_id", x.uid);
		o.put("price", x.price);
		o.put("wine_id", x.wid);
		o.put("thumb", url(x.thumb));
		o.put("create_time", time(x.time, "yyyy-MM-dd HH:mm"));
		o.put("apply", x == x.demand.accepted ? "1" : "0");
		o.put("user_info", userData(users.get(x.uid)));
		Wine w = wines.get(x.wid);
		if (w != null) {
			o.put("wine_info", wine(w));
		}
		return o;
	}
}
