/*
 * Starts an in-process MiluServer before each test and stops it after, then drives it over HTTP
 * the way the app does. Requests are GETs with query parameters or form POSTs, and replies are
 * parsed as JSON whose string code is checked. The helper key() logs a seeded account in with the
 * shared password, and call() makes one request. Tests also reach into MiluServer.store() to read
 * the SMS code that was sent or to set vip.
 */
package com.dradevel.cn.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The server's rules that the app's jobs rest on, over HTTP against a fresh seeded store. */
public class MiluServerTest {
	/**
	 * This can be overridden with -Dmilu.baseUrl. Paths are appended directly, so the value must
	 * end in a slash.
	 */
	private static final String BASE = System.getProperty("milu.baseUrl", "http://127.0.0.1:18080/");

	@Before
	public void start() {
		MiluServer.start();
	}

	@After
	public void stop() {
		MiluServer.stop();
	}

	@Test
	public void aNewLoginMakesTheEarlierKeyAnswer99() throws IOException {
		// The same mobile logs in twice: the first key works until the second login, after which
		// it gets code 99.
		String first = key("13800000001");
		assertEquals("0", call("friend/list?id=1&key=" + first, null).getString("code"));
		String second = key("13800000001");
		JSONObject stale = call("friend/list?id=1&key=" + first, null);
		assertEquals("99", stale.getString("code"));
		// PhoneContactsListActivity reads the 99 from "data".
		assertEquals("99", stale.getString("data"));
		assertEquals("0", call("friend/list?id=1&key=" + second, null).getString("code"));
	}

	@Test
	public void aWrongPasswordSmsCodeOrSignIsRefused() throws IOException {
		assertEquals("2", call("user/apilogin2?mobile=13800000001&pass=wrong1", null).getString("code"));

		String mobile = "13900000001";
		call("user/sendcode?mobile=" + mobile + "&type=0", null);
		String code = MiluServer.store().smsCode(mobile);
		String form = "mobile=" + mobile + "&pass=abc123&name=Z&sex=%E7%94%B7&province=19&city=194&verify=";
		// Sends a verify code that is sure to differ from the real one: if the real code happens
		// to be 000000, 111111 is sent instead.
		assertEquals("2", call("user/register", form + (code.equals("000000") ? "111111" : "000000")).getString("code"));
		JSONObject user = call("user/register", form + code).getJSONObject("data");
		// Registration answers with the new user. Its chat id is its user id prefixed with milu_
		// (for example, id 5 gives milu_5), and it starts without vip.
		assertEquals("milu_" + user.getString("id"), user.getString("hx_id"));
		assertEquals("0", user.getString("vip"));

		// FindPassword1 verifies the code, then FindPassword2 signs md5(mobile + password + salt).
		call("user/sendcode?mobile=" + mobile + "&type=1", null);
		String reset = "mobile=" + mobile + "&password=newpass1&sign=";
		String sign = AccountApi.md5(mobile + "newpass1" + AccountApi.SIGN_SALT);
		// Before the reset code is verified, even a correct sign is refused with 2.
		assertEquals("2", call("user/resetpass", reset + sign).getString("code"));
		call("user/verify?mobile=" + mobile + "&type=1&code=" + MiluServer.store().smsCode(mobile), null);
		// After verification, a wrong sign gives 1 rather than 2, so the two failures can be told
		// apart.
		assertEquals("1", call("user/resetpass", reset + "0123").getString("code"));
		assertEquals("0", call("user/resetpass", reset + sign).getString("code"));
		assertEquals("0", call("user/apilogin2?mobile=" + mobile + "&pass=newpass1", null).getString("code"));
	}

	@Test
	public void acceptingAnOfferClosesTheDemandForEveryone() throws IOException {
		// Each key is sent below together with its account's id: seller 1, buyer 2, other 3.
		String buyer = key("13800000002"), seller = key("13800000001"), other = key("13800000003");
		String did = null;
		// Takes the first listed demand posted by user 2, the buyer.
		for (Object row : call("demand/list?page=1", null).getJSONObject("data").getJSONArray("list")) {
			if (did == null && ((JSONObject) row).getString("uid").equals("2")) {
				did = ((JSONObject) row).getString("id");
			}
		}
		// Offering one of one's own wines needs vip, which only a test sets.
		String offer = "did=" + did + "&price=150&wid=1&id=1&key=" + seller;
		// Without vip, the seller's offer is refused with 1. Once both bidders are set vip, it is
		// accepted, as is the other bidder's offer on wine 6.
		assertEquals("1", call("deal/add", offer).getString("code"));
		MiluServer.store().setVip("1", "1");
		MiluServer.store().setVip("3", "1");
		assertEquals("0", call("deal/add", offer).getString("code"));
		assertEquals("0", call("deal/add", "did=" + did + "&price=140&wid=6&id=3&key=" + other).getString("code"));

		String owner = "demand/detail?id=2&key=" + buyer + "&did=" + did;
		JSONArray deals = call(owner, null).getJSONObject("data").getJSONArray("deal_list");
		// The order of deal_list is not relied on: the seller's offer is picked from whichever of
		// the two rows has user_id 1.
		String chosen = deals.getJSONObject(0).getString("user_id").equals("1") ? deals.getJSONObject(0).getString("id")
				: deals.getJSONObject(1).getString("id");
		String accept = "deal/accept?id=2&key=" + buyer + "&demand_id=" + did + "&deal_id=";
		assertEquals("0", call(accept + chosen, null).getString("code"));

		// OfferListActivity: status 3 with the chosen offer applied; OfferListMyActivity: 3 for its bidder, 4 for the others.
		JSONObject seen = call(owner, null).getJSONObject("data");
		assertEquals("3", seen.getString("status"));
		for (Object deal : seen.getJSONArray("deal_list")) {
			assertEquals(((JSONObject) deal).getString("id").equals(chosen) ? "1" : "0", ((JSONObject) deal).getString("apply"));
		}
		JSONObject won = call("demand/detail?id=1&key=" + seller + "&did=" + did, null).getJSONObject("data");
		assertEquals("3", won.getString("status"));
		assertEquals("1", won.getJSONObject("my_deal").getString("apply"));
		// The losing bidder sees status 4, and the first row of the buyer's own list shows 3.
		assertEquals("4", call("demand/detail?id=3&key=" + other + "&did=" + did, null).getJSONObject("data").getString("status"));
		assertEquals("3", call("demand/mylist?page=1&id=2&key=" + buyer, null).getJSONObject("data").getJSONArray("list")
				.getJSONObject(0).getString("status"));

		// An accepted demand leaves the public list. Accepting it again gives 1, as does switching
		// it to status 2.
		assertFalse(call("demand/list?page=1", null).toJSONString().contains("\"id\":\"" + did + "\""));
		assertEquals("1", call(accept + chosen, null).getString("code"));
		assertEquals("1", call("demand/switch", "did=" + did + "&status=2&id=2&key=" + buyer).getString("code"));
	}

	private static String key(String mobile) throws IOException {
		return call("user/apilogin2?mobile=" + mobile + "&pass=milu123", null).getJSONObject("data").getString("key");
	}

	/** GET, or a form POST when form is given. */
	private static JSONObject call(String path, String form) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
		if (form != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// Setting doOutput makes the request a POST, and the body is written before
			// getInputStream sends it. An HTTP error status makes getInputStream throw
			// IOException, which fails the test.
			c.getOutputStream().write(form.getBytes("UTF-8"));
		}
		InputStream in = c.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		// The whole body is collected before decoding, so a multi-byte UTF-8 character split
		// across two reads stays intact.
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		in.close();
		return JSON.parseObject(new String(out.toByteArray(), "UTF-8"));
	}
}
