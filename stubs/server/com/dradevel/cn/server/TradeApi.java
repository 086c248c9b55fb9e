// Stand-in API server routes for demands, offers, wines (search, filters, recommendations), favourites and events.
package com.dradevel.cn.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dradevel.cn.server.MiluServer.Fail;
import com.dradevel.cn.server.MiluServer.Req;
import com.dradevel.cn.server.Store.Collect;
import com.dradevel.cn.server.Store.Deal;
import com.dradevel.cn.server.Store.Demand;
import com.dradevel.cn.server.Store.Event;
import com.dradevel.cn.server.Store.User;
import com.dradevel.cn.server.Store.Wine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.dradevel.cn.server.AccountApi.caller;
import static com.dradevel.cn.server.AccountApi.need;
import static com.dradevel.cn.server.MiluServer.ok;

class TradeApi {
	static final int PAGE = 10;

	static Object handle(String path, Req r, Store s) {
		switch (path) {
		case "demand/list":
			return demandList(r, s);
		case "demand/detail":
			return demandDetail(r, s);
		case "demand/mylist":
			return myDemands(r, s);
		case "demand/add/post":
			return addDemand(r, s);
		case "demand/switch":
			return switchDemand(r, s);
		case "deal/add":
			return addDeal(r, s);
		case "deal/accept":
			return accept(r, s);
		case "deal/mylist":
			return myDeals(r, s);
		case "wine/winelist":
			return ok("ok", wines(s, need(r, s).id, r.s("search")));
		case "wine/otherlist":
			caller(r, s);
			return ok("ok", wines(s, AccountApi.other(s, r.s("oid")).id, r.s("search")));
		case "wine/select":
			return ok("ok", wines(s, need(r, s).id, ""));
		case "wine/find":
			return find(r, s);
		case "wine/detail":
			return wineDetail(r, s);
		case "wine/recommend":
			return recommend(r, s);
		case "wine/countrylist":
			return counts(r, s, "country");
		case "wine/arealist":
			return counts(r, s, "area");
		case "wine/varietylist":
			return counts(r, s, "variety");
		case "wine/type":
			return types(r, s);
		case "wine/location":
			return locations(r, s);
		case "wine/category":
			return ok("ok", s.seed.getJSONArray("categories"));
		case "collect/mylist":
			return myCollects(r, s);
		case "collect/add":
			return addCollect(r, s);
		case "collect/del":
			return delCollect(r, s);
		case "activity/detail":
			return eventDetail(r, s);
		case "activity/join":
			return join(r, s);
		case "activity/mylist":
			return myEvents(r, s);
		default:
			return null;
		}
	}

	/**
	 * Rows by id, newest first: "page" (from 1) pages by PAGE; else the cursor (maxid/did) gives
	 * 2 * PAGE rows below that id, "0" from the newest.
	 */
	static JSONArray page(Req r, String cursor, Map<Integer, JSONObject> rows) {
		List<Integer> ids = new ArrayList<Integer>(rows.keySet());
		int from = Math.max(0, r.i("page", 1) - 1) * PAGE, size = PAGE;
		if (cursor != null && !r.p.containsKey("page")) {
			from = 0;
			size = 2 * PAGE;
			while (r.i(cursor, 0) > 0 && from < ids.size() && ids.get(from) >= r.i(cursor, 0)) {
				from++;
			}
		}
		JSONArray list = new JSONArray();
		for (int i = from; i < ids.size() && i < from + size; i++) {
			list.add(rows.get(ids.get(i)));
		}
		return list;
	}

	// ---- demands and offers -------------------------------------------------------------------

	private static Demand demand(Store s, int id) {
		Demand d = s.demands.get(id);
		if (d == null) {
			throw new Fail("1", "需求不存在");
		}
		return d;
	}

	private static Demand own(Store s, User u, int id) {
		Demand d = demand(s, id);
		if (!d.uid.equals(u.id)) {
			throw new Fail("1", "这不是您的需求");
		}
		return d;
	}

	private static List<Demand> newestFirst(Store s) {
		List<Demand> list = new ArrayList<Demand>(s.demands.values());
		Collections.reverse(list);
		return list;
	}

	/** The square: open demands, newest first. "demand" counts what is new for the caller (home dot). */
	private static Object demandList(Req r, Store s) {
		User viewer = caller(r, s);
		Map<Integer, JSONObject> rows = new LinkedHashMap<Integer, JSONObject>();
		int fresh = 0;
		for (Demand d : newestFirst(s)) {
			boolean offered = false;
			for (Deal x : d.deals) {
				boolean mine = viewer != null && x.uid.equals(viewer.id);
				offered |= mine;
				if (viewer != null && (d.uid.equals(viewer.id) && !x.ownerSeen || mine && !x.bidderSeen)) {
					fresh++;
				}
			}
			if (s.status(d) == 2) {
				JSONObject o = s.demand(d), owner = s.userData(s.users.get(d.uid));
				o.put("do_status", offered ? "0" : "1");
				o.put("avartar", owner.get("avatar"));
				for (String k : new String[] { "uname", "sex", "vip", "score", "cname", "deal_num" }) {
					o.put(k, owner.get(k));
				}
				rows.put(d.id, o);
			}
		}
		JSONObject data = new JSONObject();
		data.put("demand", fresh);
		data.put("list", page(r, null, rows));
		return ok("ok", data);
	}

	/**
	 * status: "1" closed, "2" open, "3" accepted (the owner's view, or the bidder whose offer it was),
	 * "4" accepted someone else's. The caller's own offer is my_deal, the others are deal_list.
	 */
	private static Object demandDetail(Req r, Store s) {
		User viewer = caller(r, s);
		Demand d = demand(s, r.i("did", 0));
		boolean owner = viewer != null && viewer.id.equals(d.uid);
		Deal mine = null;
		JSONArray list = new JSONArray();
		for (int i = d.deals.size() - 1; i >= 0; i--) {
			Deal x = d.deals.get(i);
			if (viewer != null && x.uid.equals(viewer.id)) {
				mine = x;
			} else {
				list.add(s.deal(x));
			}
			if (owner) {
				x.ownerSeen = true;
			}
		}
		int status = s.status(d);
		JSONObject o = s.demand(d);
		o.put("status", status != 3 ? String.valueOf(status) : owner || d.accepted == mine ? "3" : "4");
		o.put("user_info", s.userData(s.users.get(d.uid)));
		o.put("deal_list", list);
		o.put("do_status", mine != null ? "0" : "1");
		if (mine != null) {
			o.put("my_deal", s.deal(mine));
			mine.bidderSeen = true;
		}
		return ok("ok", o);
	}

	/** The caller's demands: status 1 closed, 2 open, 3 accepted; price_new counts offers not yet seen. */
	private static Object myDemands(Req r, Store s) {
		User u = need(r, s);
		Map<Integer, JSONObject> rows = new LinkedHashMap<Integer, JSONObject>();
		boolean sign = false;
		for (Demand d : newestFirst(s)) {
			if (d.uid.equals(u.id)) {
				int fresh = 0;
				for (Deal x : d.deals) {
					fresh += x.ownerSeen ? 0 : 1;
				}
				sign |= fresh > 0;
				JSONObject o = s.demand(d);
				o.put("id", d.id);
				o.put("status", s.status(d));
				o.put("price_new", fresh);
				rows.put(d.id, o);
			}
		}
		JSONObject data = new JSONObject();
		data.put("top_sign", sign ? "1" : "0");
		data.put("list", page(r, "did", rows));
		return ok("ok", data);
	}

	/** The caller's offers; status "报价中" while the demand is open; sign "1" until the bidder looks at a change. */
	private static Object myDeals(Req r, Store s) {
		User u = need(r, s);
		Map<Integer, JSONObject> rows = new LinkedHashMap<Integer, JSONObject>();
		boolean sign = false;
		for (Demand d : newestFirst(s)) {
			for (Deal x : d.deals) {
				if (x.uid.equals(u.id)) {
					int status = s.status(d);
					JSONObject o = s.demand(d);
					o.put("demand_id", String.valueOf(d.id));
					o.put("price", x.price);
					o.put("thumb", d.image.isEmpty() ? s.url(x.thumb) : s.url(d.image));
					o.put("sign", x.bidderSeen ? "0" : "1");
					o.put("status", status == 2 ? "报价中" : status == 1 ? "已关闭" : d.accepted == x ? "已成交" : "未成交");
					o.put("deal_status", status == 2 ? "等待买家选择" : status == 1 ? "需求已关闭"
							: d.accepted == x ? "报价已被接受" : "买家已接受其他报价");
					sign |= !x.bidderSeen;
					rows.put(x.id, o);
				}
			}
		}
		JSONObject data = new JSONObject();
		data.put("top_sign", sign ? "1" : "0");
		data.put("list", page(r, "maxid", rows));
		return ok("ok", data);
	}

	/** wine and type are positions in wine/category's list and in that category's types. Open for 48 hours. */
	private static Object addDemand(Req r, Store s) {
		User u = need(r, s);
		if (r.s("content").isEmpty()) {
			throw new Fail("1", "请输入需求内容");
		}
		if (r.i("num", 0) <= 0) {
			throw new Fail("1", "请输入正确的数量");
		}
		Demand d = s.newDemand(u.id, Store.now());
		d.content = r.s("content");
		d.name = r.s("name");
		d.country = r.s("country");
		d.area = r.s("area");
		d.variety = r.s("variety");
		d.num = String.valueOf(r.i("num", 0));
		d.pid = Math.max(0, r.i("pid", 0));
		d.cid = Math.max(0, r.i("cid", 0));
		s.setCategory(d, r.i("wine", -1), r.i("type", -1));
		if (r.files.containsKey("thumb")) {
			d.image = s.saveUpload(r.files.get("thumb"), r.fileNames.get("thumb"));
		}
		return ok("发布成功", null);
	}

	/** status 1 closes an open demand; status 2 reopens a closed one, or delays an open one by a day. */
	private static Object switchDemand(Req r, Store s) {
		User u = need(r, s);
		Demand d = own(s, u, r.i("did", 0));
		int now = s.status(d), to = r.i("status", 0);
		if (now == 3) {
			throw new Fail("1", "该需求已接受报价");
		}
		if (to == 1 && now == 2) {
			d.status = 1;
			for (Deal x : d.deals) {
				x.bidderSeen = false;
			}
			return ok("需求已关闭", null);
		}
		if (to == 2 && now == 2) {
			d.end += 24 * 3600;
			return ok("需求已延期", null);
		}
		if (to == 2) {
			d.status = 2;
			d.end = Store.now() + Store.HOURS_OPEN * 3600;
			return ok("需求已重新开启", null);
		}
		throw new Fail("1", "需求已关闭");
	}

	/**
	 * An offer on an open demand of someone else, one per bidder: a photo (thumb) or, for a vip
	 * user, one of the bidder's wines (wid). The owner gets chat command 1 (doJump: OfferListActivity).
	 */
	private static Object addDeal(Req r, Store s) {
		User u = need(r, s);
		Demand d = demand(s, r.i("did", 0));
		if (d.uid.equals(u.id)) {
			throw new Fail("1", "不能给自己的需求报价");
		}
		if (s.status(d) != 2) {
			throw new Fail("1", "该需求已停止报价");
		}
		for (Deal x : d.deals) {
			if (x.uid.equals(u.id)) {
				throw new Fail("1", "您已经报过价了");
			}
		}
		double price;
		try {
			price = Double.parseDouble(r.s("price"));
		} catch (NumberFormatException e) {
			price = 0;
		}
		if (price <= 0) {
			throw new Fail("1", "请输入正确的价格");
		}
		Deal x = new Deal();
		if (!r.s("wid").isEmpty()) {
			Wine w = s.wines.get(r.s("wid"));
			if (!"1".equals(u.vip)) {
				throw new Fail("1", "只有通过认证的用户才能选择已有产品");
			}
			if (w == null || !w.uid.equals(u.id)) {
				throw new Fail("1", "产品不存在");
			}
			x.wid = w.id;
			x.thumb = w.images.isEmpty() ? "" : w.images.get(0);
		} else if (r.files.containsKey("thumb")) {
			x.thumb = s.saveUpload(r.files.get("thumb"), r.fileNames.get("thumb"));
		} else {
			throw new Fail("1", "请上传产品图片");
		}
		x.id = s.nextId++;
		x.demand = d;
		x.uid = u.id;
		x.price = r.s("price");
		x.time = Store.now();
		d.deals.add(x);
		MiluServer.command(s, d.uid, 1, "您的需求收到了新的报价", String.valueOf(d.id));
		return ok("报价成功", null);
	}

	/** The owner accepts one offer: the demand reads status 3 (4 for the other bidders); the bidder gets chat command 3. */
	private static Object accept(Req r, Store s) {
		User u = need(r, s);
		Demand d = own(s, u, r.i("demand_id", 0));
		if (d.accepted != null) {
			throw new Fail("1", "该需求已接受过报价");
		}
		Deal chosen = null;
		for (Deal x : d.deals) {
			if (x.id == r.i("deal_id", 0)) {
				chosen = x;
			}
		}
		if (chosen == null) {
			throw new Fail("1", "报价不存在");
		}
		for (Deal x : d.deals) {
			x.bidderSeen = false;
		}
		d.accepted = chosen;
		u.deals++;
		s.users.get(chosen.uid).deals++;
		if (s.wines.containsKey(chosen.wid)) {
			s.wines.get(chosen.wid).deals++;
		}
		MiluServer.command(s, chosen.uid, 3, "您的报价已被接受", String.valueOf(d.id));
		return ok("已接受报价", null);
	}

	// ---- wines --------------------------------------------------------------------------------

	private static boolean named(Wine w, String text) {
		return text.isEmpty() || w.chinese_name.contains(text) || w.foreign_name.toLowerCase().contains(text.toLowerCase());
	}

	private static JSONArray wines(Store s, String uid, String search) {
		JSONArray list = new JSONArray();
		for (Wine w : s.wines.values()) {
			if (w.uid.equals(uid) && named(w, search)) {
				list.add(s.wine(w));
			}
		}
		return list;
	}

	/** The wines that match the filters sent, except the one named skip (an option list counts its own dimension unfiltered). */
	private static List<Wine> filtered(Req r, Store s, String skip) {
		List<Wine> out = new ArrayList<Wine>();
		int wine = r.i("wine", -1), type = r.i("type", -1), pid = r.i("pid", 0), cid = r.i("cid", 0);
		for (Wine w : s.wines.values()) {
			boolean place = pid <= 0 && cid <= 0;
			for (int[] p : w.supply) {
				place |= (pid <= 0 || p[0] == pid) && (cid <= 0 || p[1] == cid);
			}
			if ((skip.equals("country") || r.s("country").isEmpty() || w.country.equals(r.s("country")))
					&& (skip.equals("area") || r.s("area").isEmpty() || w.area.equals(r.s("area")))
					&& (skip.equals("variety") || r.s("variety").isEmpty() || w.variety.equals(r.s("variety")))
					&& (skip.equals("type") || (wine < 0 || w.wine == wine) && (type < 0 || w.type == type))
					&& (skip.equals("location") || place) && named(w, r.s("name"))) {
				out.add(w);
			}
		}
		return out;
	}

	/** order: 0 deals, 1 favourites, 2 price, 3 name, 4 (default) newest; arrow 1 ascending, else descending. */
	private static Object find(Req r, final Store s) {
		List<Wine> list = filtered(r, s, "");
		final int order = r.i("order", 4);
		final int sign = r.s("arrow").equals("1") ? 1 : -1;
		Collections.sort(list, new Comparator<Wine>() {
			@Override
			public int compare(Wine a, Wine b) {
				switch (order) {
				case 0: return sign * Integer.compare(a.deals, b.deals);
				case 1: return sign * Integer.compare(s.collectCount(a.id), s.collectCount(b.id));
				case 2: return sign * Double.compare(price(a), price(b));
				case 3: return sign * a.chinese_name.compareTo(b.chinese_name);
				default: return sign * Long.compare(a.time, b.time);
				}
			}
		});
		Map<Integer, JSONObject> rows = new LinkedHashMap<Integer, JSONObject>();
		for (Wine w : list) {
			rows.put(rows.size(), s.wine(w));
		}
		return ok("ok", page(r, null, rows));
	}

	private static double price(Wine w) {
		try {
			return Double.parseDouble(w.selling_price);
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static Wine wine(Store s, String id) {
		Wine w = s.wines.get(id);
		if (w == null) {
			throw new Fail("1", "产品不存在");
		}
		return w;
	}

	private static JSONArray paths(Store s, List<String> images) {
		JSONArray list = new JSONArray();
		for (String p : images) {
			JSONObject o = new JSONObject();
			o.put("path", s.url(p));
			list.add(o);
		}
		return list;
	}

	private static Object wineDetail(Req r, Store s) {
		User viewer = caller(r, s);
		Wine w = wine(s, r.s("wid"));
		boolean collected = false;
		for (Collect c : s.collects) {
			collected |= viewer != null && c.uid.equals(viewer.id) && c.wid.equals(w.id);
		}
		JSONObject o = s.wine(w);
		o.put("image", paths(s, w.images));
		o.put("default_image", w.images.isEmpty() ? "" : s.url(w.images.get(0)));
		o.put("detail", w.detail);
		o.put("collected", collected ? 1 : 0);
		o.put("share_url", "site/product_" + w.id);
		// A wine whose publisher is gone comes without user_data.
		o.put("user_data", s.users.containsKey(w.uid) ? s.publicProfile(s.users.get(w.uid)) : null);
		return ok("ok", o);
	}

	/** The banner (img) and the recommended wines, by page. */
	private static Object recommend(Req r, Store s) {
		JSONArray img = new JSONArray();
		for (Object b : s.seed.getJSONArray("banner")) {
			JSONObject o = new JSONObject((JSONObject) b);
			o.put("path", s.url(o.getString("path")));
			o.put("url", s.url(o.getString("url")));
			img.add(o);
		}
		Map<Integer, JSONObject> rows = new LinkedHashMap<Integer, JSONObject>();
		for (Wine w : s.wines.values()) {
			if (w.recommend) {
				rows.put(rows.size(), s.wine(w));
			}
		}
		JSONObject data = new JSONObject();
		data.put("img", img);
		data.put("recommend", page(r, null, rows));
		return ok("ok", data);
	}

	// ---- filter option lists: row 0 is "不限" (the app clears the filter on it) -----------------

	private static JSONObject row(String key, String name, int num) {
		JSONObject o = new JSONObject();
		o.put(key, name);
		o.put("num", String.valueOf(num));
		return o;
	}

	/** {"<field>": name, "num": "n"}, in the seed's catalogue order, for the values the wines have. */
	private static Object counts(Req r, Store s, String field) {
		List<String> catalogue = new ArrayList<String>();
		if (field.equals("area")) {
			for (Object areas : s.seed.getJSONObject("areas").values()) {
				catalogue.addAll(((JSONArray) areas).toJavaList(String.class));
			}
		} else {
			catalogue.addAll(s.seed.getJSONArray(field.equals("country") ? "countries" : "varieties").toJavaList(String.class));
		}
		Map<String, Integer> n = new LinkedHashMap<String, Integer>();
		for (String c : catalogue) {
			n.put(c, 0);
		}
		List<Wine> list = filtered(r, s, field);
		for (Wine w : list) {
			String v = field.equals("country") ? w.country : field.equals("area") ? w.area : w.variety;
			n.put(v, n.containsKey(v) ? n.get(v) + 1 : 1);
		}
		JSONArray rows = new JSONArray();
		rows.add(row(field, "不限", list.size()));
		for (Map.Entry<String, Integer> e : n.entrySet()) {
			if (e.getValue() > 0) {
				rows.add(row(field, e.getKey(), e.getValue()));
			}
		}
		return ok("ok", rows);
	}

	/** WineType rows: a category type with its positions (wine, type), as wine/find takes them. */
	private static Object types(Req r, Store s) {
		List<Wine> list = filtered(r, s, "type");
		JSONArray rows = new JSONArray();
		JSONObject any = row("name", "不限", list.size());
		any.put("wine", "-1");
		any.put("type", "-1");
		rows.add(any);
		JSONArray cats = s.seed.getJSONArray("categories");
		for (int i = 0; i < cats.size(); i++) {
			JSONArray types = cats.getJSONObject(i).getJSONArray("type");
			for (int j = 0; j < types.size(); j++) {
				int num = 0;
				for (Wine w : list) {
					num += w.wine == i && w.type == j ? 1 : 0;
				}
				if (num > 0) {
					JSONObject o = row("name", types.getString(j), num);
					o.put("wine", String.valueOf(i));
					o.put("type", String.valueOf(j));
					rows.add(o);
				}
			}
		}
		return ok("ok", rows);
	}

	/** WineFilterLocation rows: the supply places of the wines, with their province and city ids. */
	private static Object locations(Req r, Store s) {
		List<Wine> list = filtered(r, s, "location");
		Map<String, int[]> places = new LinkedHashMap<String, int[]>();
		for (Wine w : list) {
			for (int[] p : w.supply) {
				String key = p[0] + "/" + p[1];
				if (!places.containsKey(key)) {
					places.put(key, new int[] { p[0], p[1], 0 });
				}
			}
			for (int[] p : w.supply) {
				places.get(p[0] + "/" + p[1])[2]++;
			}
		}
		JSONArray rows = new JSONArray();
		JSONObject any = row("name", "不限", list.size());
		any.put("province_id", "0");
		any.put("city_id", "0");
		rows.add(any);
		for (int[] p : places.values()) {
			JSONObject o = row("name", s.city(p[1]).isEmpty() ? s.province(p[0]) : s.city(p[1]), p[2]);
			o.put("province_id", String.valueOf(p[0]));
			o.put("city_id", String.valueOf(p[1]));
			rows.add(o);
		}
		return ok("ok", rows);
	}

	// ---- favourites ---------------------------------------------------------------------------

	private static Object myCollects(Req r, Store s) {
		User u = need(r, s);
		Map<Integer, JSONObject> rows = new LinkedHashMap<Integer, JSONObject>();
		for (int i = s.collects.size() - 1; i >= 0; i--) {
			Collect c = s.collects.get(i);
			Wine w = s.wines.get(c.wid);
			if (c.uid.equals(u.id) && named(w, r.s("name"))) {
				JSONObject o = s.wine(w);
				o.put("id", String.valueOf(c.id));
				o.put("wine_id", w.id);
				o.put("user_id", u.id);
				o.put("create_time", String.valueOf(c.time));
				rows.put(c.id, o);
			}
		}
		return ok("ok", page(r, "maxid", rows));
	}

	private static Object addCollect(Req r, Store s) {
		User u = need(r, s);
		Wine w = wine(s, r.s("wine_id"));
		for (Collect c : s.collects) {
			if (c.uid.equals(u.id) && c.wid.equals(w.id)) {
				throw new Fail("1", "您已收藏过该产品");
			}
		}
		Collect c = new Collect();
		c.id = s.nextId++;
		c.uid = u.id;
		c.wid = w.id;
		c.time = Store.now();
		s.collects.add(c);
		return ok("收藏成功", null);
	}

	/** collect_id is the favourite's id (MyFavoriteAdapter) or the wine's id (WineDetailActivity). */
	private static Object delCollect(Req r, Store s) {
		User u = need(r, s);
		String id = r.s("collect_id");
		Collect found = null;
		for (Collect c : s.collects) {
			if (c.uid.equals(u.id) && String.valueOf(c.id).equals(id)) {
				found = c;
			}
		}
		for (Collect c : s.collects) {
			if (found == null && c.uid.equals(u.id) && c.wid.equals(id)) {
				found = c;
			}
		}
		if (found == null) {
			throw new Fail("1", "收藏不存在");
		}
		s.collects.remove(found);
		return ok("已取消收藏", null);
	}

	// ---- events -------------------------------------------------------------------------------

	private static Event event(Store s, String id) {
		Event e = s.events.get(id);
		if (e == null) {
			throw new Fail("1", "活动不存在");
		}
		return e;
	}

	private static Object eventDetail(Req r, Store s) {
		User viewer = caller(r, s);
		Event e = event(s, r.s("aid"));
		boolean joined = viewer != null && e.joined.contains(viewer.id);
		JSONObject o = new JSONObject();
		o.put("id", e.id);
		o.put("name", e.name);
		o.put("province_name", s.province(e.pid));
		o.put("city_name", s.city(e.cid));
		o.put("start_time", Store.time(e.start, "yyyy-MM-dd"));
		o.put("deadline", Store.time(e.deadline, "yyyy-MM-dd HH:mm"));
		o.put("address", e.address);
		o.put("cost", e.cost);
		o.put("detail", e.detail);
		o.put("join", joined ? 1 : 0);
		o.put("status", joined ? "已报名" : Store.now() > e.deadline ? "报名已截止" : "报名中");
		o.put("image", paths(s, e.images));
		o.put("share_url", "site/act_" + e.id);
		return ok("ok", o);
	}

	private static Object join(Req r, Store s) {
		User u = need(r, s);
		Event e = event(s, r.s("aid"));
		if (Store.now() > e.deadline) {
			throw new Fail("1", "报名已截止");
		}
		if (!e.joined.add(u.id)) {
			throw new Fail("1", "您已报名");
		}
		return ok("报名成功", null);
	}

	private static Object myEvents(Req r, Store s) {
		User u = need(r, s);
		Map<Integer, JSONObject> rows = new LinkedHashMap<Integer, JSONObject>();
		List<Event> list = new ArrayList<Event>(s.events.values());
		Collections.reverse(list);
		for (Event e : list) {
			if (e.joined.contains(u.id)) {
				JSONObject a = new JSONObject();
				a.put("activity_id", e.id);
				a.put("activity_name", e.name);
				a.put("image", e.images.isEmpty() ? "" : s.url(e.images.get(0)));
				a.put("city", s.city(e.cid));
				a.put("start_time", Store.time(e.start, "yyyy-MM-dd"));
				a.put("address", e.address);
				a.put("cost", e.cost);
				JSONObject o = new JSONObject();
				o.put("status", Store.now() > e.start ? "已结束" : "已报名");
				o.put("activity", a);
				rows.put(Integer.valueOf(e.id), o);
			}
		}
		return ok("ok", page(r, "maxid", rows));
	}
}
