// Stand-in API server routes for accounts, profiles, friends, black list, comments, feedback and site data.
package com.dradevel.cn.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dradevel.cn.server.MiluServer.Fail;
import com.dradevel.cn.server.MiluServer.Req;
import com.dradevel.cn.server.Store.Comment;
import com.dradevel.cn.server.Store.User;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

import static com.dradevel.cn.server.MiluServer.ok;

/**
 * Answers the account, profile, friend, black list, comment, feedback and site routes from Store.
 * Each route returns an ok(...) result or throws Fail with a code and a message, and handle
 * returns null for a path it does not serve.
 */
class AccountApi {
	/** The salt FindPassword2 signs a password reset with: md5(mobile + password + SALT). */
	static final String SIGN_SALT = "YOUR_SIGN_SALT";
	private static final String MOBILE = "^(86)?0?1\\d{10}$";
	private static final String PASSWORD = "^[A-Za-z0-9_#@]{6,18}$";

	/** The caller named by id and key, or null when no id is sent; a key replaced by a later login answers 99. */
	static User caller(Req r, Store s) {
		// An empty id means an anonymous caller; a non-empty id that no user has answers 99, the
		// same as a stale key.
		if (r.s("id").isEmpty()) {
			return null;
		}
		User u = s.users.get(r.s("id"));
		if (u == null || !u.key.equals(r.s("key"))) {
			throw new Fail("99", "您的账号已在其他设备登录");
		}
		return u;
	}

	/**
	 * An anonymous caller fails here with code 1, while a wrong key has already failed with 99 in
	 * caller.
	 */
	static User need(Req r, Store s) {
		User u = caller(r, s);
		if (u == null) {
			throw new Fail("1", "请先登录");
		}
		return u;
	}

	/**
	 * An unknown id for the user acted on fails with code 1, not 99.
	 */
	static User other(Store s, String id) {
		User u = s.users.get(id);
		if (u == null) {
			throw new Fail("1", "用户不存在");
		}
		return u;
	}

	static Object handle(String path, Req r, Store s) {
		// The kind is the path's last segment, so a path ending in /abc reads company_types.abc
		// from the seed data; a kind with no list gives null, as an unknown route does.
		if (path.startsWith("user/company/type/")) {
			String kind = path.substring("user/company/type/".length());
			if (kind.equals("country")) {
				JSONArray list = new JSONArray(s.seed.getJSONArray("countries"));
				list.add("无");
				return ok("ok", list);
			}
			Object list = s.seed.getJSONObject("company_types").get(kind);
			return list == null ? null : ok("ok", list);
		}
		switch (path) {
		case "user/sendcode":
			return sendCode(r, s);
		case "user/verify":
			return verify(r, s);
		case "user/register":
			return register(r, s);
		case "user/apilogin2":
			return login(r, s);
		case "user/resetpass":
			return resetPass(r, s);
		case "user/modifypass":
			return modifyPass(r, s);
		case "user/sendcode2":
			return sendCodeForNewPhone(r, s);
		case "user/rebind":
			return rebind(r, s);
		case "user/info":
			return ok("ok", s.profile(need(r, s)));
		case "user/editinfo":
			return editInfo(r, s);
		case "user/userdetail":
			return userDetail(r, s);
		case "user/feedback":
			return feedback(r, s);
		case "user/blacklist":
			// Each stored id is rendered as a card, in the order the friend or black list yields
			// them.
			return ok("ok", cards(s, need(r, s).blacks));
		case "user/addblack":
		case "user/delblack":
			return black(path.equals("user/addblack"), r, s);
		case "friend/list":
			return ok("ok", cards(s, need(r, s).friends));
		case "friend/add":
		case "friend/del":
			return friend(path.equals("friend/add"), r, s);
		case "friend/find":
			return find(r, s);
		case "friend/contracts":
			return contacts(r, s);
		case "comment/addcomment":
			return addComment(r, s);
		case "comment/mycomment":
			return myComments(r, s);
		case "site/welcome":
			JSONObject data = new JSONObject();
			data.put("path", s.url(s.welcomePath));
			data.put("url", s.url(s.welcomeUrl));
			return ok("ok", data);
		default:
			return null;
		}
	}

	// ---- SMS codes, register, login, passwords, phone ---------------------------------------

	/** type 0: register (the number must be new); type 1: password reset (the number must be registered). */
	private static Object sendCode(Req r, Store s) {
		String mobile = r.s("mobile"), type = r.s("type");
		// MOBILE takes an optional 86 and an optional 0 before a 1 and ten more digits, so
		// 13812345678, 013812345678 and 8613812345678 all pass.
		if (!mobile.matches(MOBILE)) {
			throw new Fail("1", "手机号格式不对");
		}
		// Type 2 codes for a new number come from sendCodeForNewPhone, which makes its own checks;
		// any other type skips both checks here.
		if (type.equals("0") && s.user(mobile) != null) {
			throw new Fail("3", "该手机号已注册");
		}
		if (type.equals("1") && s.user(mobile) == null) {
			throw new Fail("4", "该手机号未注册");
		}
		s.newCode(type, mobile);
		return ok("验证码已发送", null);
	}

	private static Object verify(Req r, Store s) {
		String mobile = r.s("mobile");
		if (!s.useCode(r.s("type"), mobile, r.s("code"))) {
			throw new Fail("2", "验证码错误");
		}
		// A verified type 1 code is remembered per number in resetVerified; resetPass requires
		// that mark and clears it once the password changes.
		if (r.s("type").equals("1")) {
			s.resetVerified.add(mobile);
		}
		return ok("验证成功", null);
	}

	private static Object register(Req r, Store s) {
		String mobile = r.s("mobile"), pass = r.s("pass");
		if (!mobile.matches(MOBILE)) {
			throw new Fail("1", "手机号格式不对");
		}
		if (s.user(mobile) != null) {
			throw new Fail("3", "该手机号已注册");
		}
		// PASSWORD allows 6 to 18 letters, digits, _, # or @: abc12 (5 characters) fails, abc_12
		// passes.
		if (!pass.matches(PASSWORD)) {
			throw new Fail("1", "密码长度为6-18位字母或者数字");
		}
		if (!s.useCode("0", mobile, r.s("verify"))) {
			throw new Fail("2", "验证码错误");
		}
		User u = s.newUser(mobile, pass);
		u.name = r.s("name");
		u.sex = r.s("sex");
		u.email = r.s("email");
		u.milu = r.s("milu");
		u.cname = r.s("cname");
		// A missing province or city becomes 0 through the default given to r.i, so the ids are
		// numeric strings and the parseInt calls below cannot fail.
		u.province_id = String.valueOf(r.i("province", 0));
		u.city_id = String.valueOf(r.i("city", 0));
		u.cposition = r.s("cposition");
		u.ctype = r.s("ctype");
		u.centity = r.s("centity");
		u.country = r.s("country");
		u.category = r.s("category");
		u.location = r.s("location");
		// With no location sent (empty or []), one is built from the ids: province 3 and city 7
		// give a JSON list holding one pair, [[s.province(3), s.city(7)]].
		if (u.location.isEmpty() || u.location.equals("[]")) {
			JSONArray place = new JSONArray();
			place.add(s.province(Integer.parseInt(u.province_id)));
			place.add(s.city(Integer.parseInt(u.city_id)));
			u.location = "[" + place.toJSONString() + "]";
		}
		if (r.files.containsKey("head")) {
			u.avatar = s.saveUpload(r.files.get("head"), r.fileNames.get("head"));
		}
		return ok("注册成功", s.profile(u));
	}

	/** A login makes a new key, so the key of an earlier login answers 99 from then on. */
	private static Object login(Req r, Store s) {
		User u = s.user(r.s("mobile"));
		if (u == null) {
			throw new Fail("4", "该手机号未注册");
		}
		if (!u.pass.equals(r.s("pass"))) {
			throw new Fail("2", "密码错误");
		}
		u.key = s.newKey();
		return ok("登录成功", s.profile(u));
	}

	private static Object resetPass(Req r, Store s) {
		String mobile = r.s("mobile"), password = r.s("password");
		User u = s.user(mobile);
		if (u == null) {
			throw new Fail("4", "该手机号未注册");
		}
		// Checks run as registered, verified, signed, well formed; a failure leaves the
		// resetVerified mark in place, so the client can retry without a new code.
		if (!s.resetVerified.contains(mobile)) {
			throw new Fail("2", "请先验证手机号");
		}
		// The sign is the hex MD5 of mobile, new password and SIGN_SALT joined with nothing
		// between; case is ignored, so an uppercase digest also matches.
		if (!md5(mobile + password + SIGN_SALT).equalsIgnoreCase(r.s("sign"))) {
			throw new Fail("1", "签名错误");
		}
		if (!password.matches(PASSWORD)) {
			throw new Fail("1", "密码格式不对");
		}
		u.pass = password;
		s.resetVerified.remove(mobile);
		return ok("密码已重置", null);
	}

	private static Object modifyPass(Req r, Store s) {
		User u = need(r, s);
		String pass = r.s("newpass1");
		// The old password must match before the two new copies are compared and the format is
		// checked.
		if (!u.pass.equals(r.s("password"))) {
			throw new Fail("2", "原密码错误");
		}
		if (!pass.equals(r.s("newpass2"))) {
			throw new Fail("1", "两次输入的密码不一致");
		}
		if (!pass.matches(PASSWORD)) {
			throw new Fail("1", "密码格式不对");
		}
		u.pass = pass;
		return ok("密码修改成功", null);
	}

	/** A code for the new number (type 2), once the account's password is confirmed. */
	private static Object sendCodeForNewPhone(Req r, Store s) {
		// The account is found by the uid parameter and confirmed by its password, not by the id
		// and key check of need().
		User u = s.users.get(r.s("uid"));
		String mobile = r.s("mobile");
		if (u == null) {
			throw new Fail("1", "请先登录");
		}
		if (!u.pass.equals(r.s("pass"))) {
			throw new Fail("2", "密码错误");
		}
		if (!mobile.matches(MOBILE)) {
			throw new Fail("1", "手机号格式不对");
		}
		if (s.user(mobile) != null) {
			throw new Fail("3", "该手机号已注册");
		}
		s.newCode("2", mobile);
		return ok("验证码已发送", null);
	}

	private static Object rebind(Req r, Store s) {
		User u = need(r, s);
		String mobile = r.s("mobile");
		if (!u.pass.equals(r.s("pass"))) {
			throw new Fail("2", "密码错误");
		}
		// Checked again because another account may have registered the number after the code was
		// sent.
		if (s.user(mobile) != null) {
			throw new Fail("3", "该手机号已注册");
		}
		if (!s.useCode("2", mobile, r.s("code"))) {
			throw new Fail("2", "验证码错误");
		}
		u.mobile = mobile;
		return ok("手机号已更换", null);
	}

	static String md5(String text) {
		try {
			// BigInteger(1, d) reads the 16 bytes as a positive number and %032x pads to 32
			// lowercase hex digits, so a digest whose first byte is 0x0a starts with 0a, not a.
			byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(Store.UTF8));
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			// getInstance declares the checked NoSuchAlgorithmException, though MD5 is required on
			// every Java platform; anything caught is rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}

	// ---- profiles ---------------------------------------------------------------------------

	/** PerDetailActivity sends only the changed fields, as info[...]. */
	private static Object editInfo(Req r, Store s) {
		User u = need(r, s);
		// A parameter named info[x] sets one field: substring(5, length - 1) strips info[ and ],
		// so info[company_name]=Acme sets cname; values are trimmed and other names are skipped.
		for (Map.Entry<String, String> e : r.p.entrySet()) {
			String k = e.getKey(), v = e.getValue().trim();
			if (k.startsWith("info[") && k.endsWith("]")) {
				switch (k.substring(5, k.length() - 1)) {
				case "sex": u.sex = v; break;
				// province and city are stored as sent, without the numeric form register gets
				// from r.i.
				case "province": u.province_id = v; break;
				case "city": u.city_id = v; break;
				case "cposition": u.cposition = v; break;
				case "ctype": u.ctype = v; break;
				case "centity": u.centity = v; break;
				case "location": u.location = v; break;
				case "country": u.country = v; break;
				case "category": u.category = v; break;
				case "username": u.name = v; break;
				case "company_name": u.cname = v; break;
				case "email": u.email = v; break;
				default: break;
				}
			}
		}
		if (r.files.containsKey("head")) {
			u.avatar = s.saveUpload(r.files.get("head"), r.fileNames.get("head"));
		}
		return ok("保存成功", null);
	}

	private static Object userDetail(Req r, Store s) {
		// viewer is null for an anonymous request, which still sees the profile but gets friend
		// and can as 0.
		User viewer = caller(r, s);
		User u = other(s, r.s("oid"));
		JSONObject o = s.publicProfile(u);
		JSONArray list = new JSONArray();
		// Walking from the end gives the rated user's comments in reverse of their stored order.
		for (int i = s.comments.size() - 1; i >= 0; i--) {
			if (s.comments.get(i).to.equals(u.id)) {
				list.add(comment(s, s.comments.get(i)));
			}
		}
		o.put("comment", list);
		o.put("friend", viewer != null && viewer.friends.contains(u.id) ? "1" : "0");
		o.put("can", viewer != null && traded(s, viewer, u) ? "1" : "0");
		o.put("share_url", s.url("site/user_" + u.id));
		return ok("ok", o);
	}

	private static Object feedback(Req r, Store s) {
		User u = need(r, s);
		if (r.s("content").isEmpty()) {
			throw new Fail("1", "请输入反馈内容");
		}
		s.feedback.add(new String[] { u.id, r.s("content") });
		return ok("感谢您的反馈", null);
	}

	// ---- friends and black list ---------------------------------------------------------------

	private static JSONArray cards(Store s, Iterable<String> ids) {
		JSONArray list = new JSONArray();
		for (String id : ids) {
			list.add(s.card(s.users.get(id)));
		}
		return list;
	}

	/** Friends are mutual: adding or deleting changes both lists. */
	private static Object friend(boolean add, Req r, Store s) {
		User u = need(r, s), f = other(s, r.s("friend_id"));
		if (u == f) {
			throw new Fail("1", "不能添加自己为好友");
		}
		if (add) {
			u.friends.add(f.id);
			f.friends.add(u.id);
			return ok("添加成功", s.card(f));
		}
		u.friends.remove(f.id);
		f.friends.remove(u.id);
		return ok("删除成功", null);
	}

	/** BlackListActivity takes a user off with black_id; adding takes the same parameter. */
	private static Object black(boolean add, Req r, Store s) {
		// Only the caller's own list changes; the other user's lists stay as they are.
		User u = need(r, s), b = other(s, r.s("black_id"));
		if (add) {
			u.blacks.add(b.id);
		} else {
			u.blacks.remove(b.id);
		}
		return ok(add ? "已加入黑名单" : "已移出黑名单", null);
	}

	private static Object find(Req r, Store s) {
		need(r, s);
		User f = s.user(phone(r.s("mobile")));
		if (f == null) {
			throw new Fail("1", "该用户不存在");
		}
		JSONArray list = new JSONArray();
		list.add(s.card(f));
		return ok("ok", list);
	}

	private static String phone(String text) {
		// Strips every non-digit, then drops a leading 86 only when exactly 13 digits remain: +86
		// 138-1234-5678 gives 13812345678, while 86123 stays 86123.
		String digits = text.replaceAll("\\D", "");
		return digits.startsWith("86") && digits.length() == 13 ? digits.substring(2) : digits;
	}

	/** Matches a phone book [{"mobile","name"}]: status 0 not a user, 1 a user to add, 2 already a friend. */
	private static Object contacts(Req r, Store s) {
		User u = need(r, s);
		JSONArray book;
		try {
			// A parse error and a null result both end in the same code 1 failure.
			book = JSON.parseArray(r.s("data"));
		} catch (RuntimeException e) {
			book = null;
		}
		if (book == null) {
			throw new Fail("1", "通讯录数据有误");
		}
		JSONArray list = new JSONArray();
		for (int i = 0; i < book.size(); i++) {
			JSONObject c = book.getJSONObject(i);
			User f = s.user(phone(c.getString("mobile")));
			if (f == u) {
				continue;
			}
			JSONObject o = new JSONObject();
			// An unknown number gives 0 and 邀请, a user not yet a friend 1 and 添加, a friend 2 and
			// 已添加; milu_name and friend_id are empty for 0.
			String status = f == null ? "0" : u.friends.contains(f.id) ? "2" : "1";
			o.put("mobile", c.getString("mobile"));
			o.put("name", c.getString("name"));
			o.put("milu_name", f == null ? "" : f.name);
			o.put("status", status);
			o.put("message", status.equals("0") ? "邀请" : status.equals("1") ? "添加" : "已添加");
			o.put("friend_id", f == null ? "" : f.id);
			if (f != null) {
				o.put("avatar", s.url(f.avatar));
			}
			list.add(o);
		}
		return ok("ok", list);
	}

	// ---- comments -------------------------------------------------------------------------------

	private static JSONObject comment(Store s, Comment c) {
		JSONObject o = new JSONObject();
		o.put("id", String.valueOf(c.id));
		o.put("user_id", c.from);
		o.put("score", String.valueOf(c.score));
		o.put("content", c.content);
		o.put("create_time", Store.time(c.time, "yyyy-MM-dd"));
		o.put("user_info", s.userData(s.users.get(c.from)));
		return o;
	}

	/** The user rated is told with chat command 4 (CmdReceiver: the 评价 dot; doJump: MyAssessActivity). */
	private static Object addComment(Req r, Store s) {
		User u = need(r, s), to = other(s, r.s("c_uid"));
		int score = r.i("score", 0);
		// Checks run as not self, traded, score 1 to 5, content present; a missing score defaults
		// to 0 and fails the range check.
		if (u == to) {
			throw new Fail("1", "不能评价自己");
		}
		if (!traded(s, u, to)) {
			throw new Fail("1", "交易后方可评价");
		}
		if (score < 1 || score > 5) {
			throw new Fail("1", "请选择评分");
		}
		if (r.s("content").isEmpty()) {
			throw new Fail("1", "请输入评价内容");
		}
		s.addComment(u.id, to.id, score, r.s("content"), Store.now());
		MiluServer.command(s, to.id, 4, u.name + "评价了您", "");
		return ok("评价成功", null);
	}

	/** Either user's demand accepted the other's offer: only then may they rate each other. */
	private static boolean traded(Store s, User a, User b) {
		for (Store.Demand d : s.demands.values()) {
			// && binds tighter than ||, so this needs an accepted offer and either a owning the
			// demand with b's offer accepted, or the reverse; a demand by B accepting A's offer
			// lets both rate each other.
			if (d.accepted != null && (d.uid.equals(a.id) && d.accepted.uid.equals(b.id)
					|| d.uid.equals(b.id) && d.accepted.uid.equals(a.id))) {
				return true;
			}
		}
		return false;
	}

	/** The comments others made on the caller, newest first. */
	private static Object myComments(Req r, Store s) {
		User u = need(r, s);
		// The LinkedHashMap keyed by comment id keeps the newest-first order of the backward walk;
		// TradeApi.page is handed the request, the name maxid and these rows.
		Map<Integer, JSONObject> rows = new LinkedHashMap<Integer, JSONObject>();
		for (int i = s.comments.size() - 1; i >= 0; i--) {
			Comment c = s.comments.get(i);
			if (c.to.equals(u.id)) {
				rows.put(c.id, comment(s, c));
			}
		}
		return ok("ok", TradeApi.page(r, "maxid", rows));
	}
}
