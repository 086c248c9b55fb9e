/*
 * Robolectric tests that drive the favourites, own-wines, another user's wines, event and
 * received-review screens against a server whose state lives in `store`. The tests read `store` to
 * check outcomes and change it to set up cases. Each test logs in or launches an activity, taps
 * views by id, waits until list rows or labels show the expected text, and then asserts on that
 * text, on started intents and on `store`. Setup that another client would make goes through
 * `request`, which calls the server over HTTP and requires a success code. The helpers `rows`,
 * `row`, `shown` and `text` read only what a ListView has laid out.
 */
package com.dradevel.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dradevel.cn.activity.HomeActivity;
import com.dradevel.cn.activity.LoginActivity;
import com.dradevel.cn.demand.activity.DemandInfoActivity;
import com.dradevel.cn.demand.activity.MyActionActivity;
import com.dradevel.cn.demand.activity.MyAssessActivity;
import com.dradevel.cn.demand.activity.MyFavoritesActivity;
import com.dradevel.cn.demand.activity.WineOthersDetailActivity;
import com.dradevel.cn.demand.activity.WineStyleActivity;
import com.dradevel.cn.server.Store;
import com.dradevel.cn.wine.activity.EventDetailActivity;
import com.dradevel.cn.wine.activity.WineDetailActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/** Issue 11, jobs 5-8: favourites, my and others' wines, events, my reviews (from the Me and wine tabs). */
@RunWith(RobolectricTestRunner.class)
public class CollectionJobsTest extends AppTestCase {

	@Test
	public void favouritesListSearchAndDelete() throws Exception {
		HomeActivity home = login(SELLER, PASS);
		// The seller's session key authenticates the collect/add calls below as user id 1, the
		// same id the review test uses for the seller.
		String key = store.user(SELLER).key;
		// Two favourites are added on the server before the list opens. Wine 5 (袋鼠岭) is expected
		// as row 0 and wine 4 (橄榄山) as row 1.
		request("collect/add?id=1&key=" + key + "&wine_id=4", null);
		request("collect/add?id=1&key=" + key + "&wine_id=5", null);

		click(home, R.id.activity_home_bottom_mine);
		click(home, R.id.favorites);
		MyFavoritesActivity fav = follow(MyFavoritesActivity.class);
		ListView list = list(fav, R.id.lv_collect);
		// waitForRows needs both the laid-out row texts and rowCount to equal 2, so a
		// half-refreshed list does not pass.
		waitForRows(list, 2);
		assertTrue(rows(list).get(0), rows(list).get(0).contains("袋鼠岭西拉干红") && rows(list).get(0).contains("成交9笔"));
		assertTrue(rows(list).get(1), rows(list).get(1).contains("橄榄山桑娇维塞干红"));

		// Tapping the search bar first gives focus to the search box, which the search helper
		// relies on.
		click(fav, R.id.rl_search_item);
		search(fav, "袋鼠");
		waitForRows(list, 1);
		assertTrue(rows(list).get(0).contains("袋鼠岭西拉干红"));
		// Emptying the search text brings back the full list of two rows.
		type(fav, R.id.et_search, "");
		waitForRows(list, 2);

		// Edit mode renames the button to 取消 and makes each row's delete button clickable.
		click(fav, R.id.btn_edit);
		assertEquals("取消", ((TextView) fav.findViewById(R.id.btn_edit)).getText().toString());
		// performClick returns true only if a listener handled the tap, so this also proves the
		// delete button is live.
		assertTrue(row(list, "橄榄山").findViewById(R.id.btn_delete).performClick());
		waitForToast("删除收藏成功");
		waitForRows(list, 1);
		assertEquals(1, store.collects.size());
		// Deleting 橄榄山 leaves only the collect entry for wine 5 on the server.
		assertEquals("5", store.collects.get(0).wid);

		// The position passed includes the header count, so it names the first data row in the
		// adapter's numbering.
		list.performItemClick(row(list, "袋鼠岭"), list.getHeaderViewsCount(), 0);
		Intent detail = started(WineDetailActivity.class);
		assertEquals("5", detail.getStringExtra("wid"));
	}

	@Test
	public void myWinesAndAnotherUsersWinesWithSearch() throws Exception {
		HomeActivity home = login(SELLER, PASS);
		click(home, R.id.activity_home_bottom_mine);
		click(home, R.id.winStyle);
		WineStyleActivity mine = follow(WineStyleActivity.class);
		ListView list = list(mine, R.id.lv_winestyle);
		// The seller has three wines in the seed data.
		waitForRows(list, 3);
		// A pull down reloads the list from the server.
		synchronized (store) {
			// Removes the first wine in the map's iteration order, under the same lock the other
			// writes to `store` take, so the list on the server drops to two.
			store.wines.values().remove(store.wines.values().iterator().next());
		}
		PullToRefreshBase<?> refresh = (PullToRefreshBase<?>) mine.findViewById(R.id.lv_winestyle);
		pull(refresh, Mode.PULL_FROM_START);
		waitForRows(list, 2);
		// The reloaded list still takes a pull from the start.
		assertEquals(Mode.PULL_FROM_START, refresh.getMode());
		click(mine, R.id.rl_search_item);
		search(mine, "起泡");
		waitForRows(list, 1);
		// Each row shows the wine's city as well as its name.
		assertTrue(rows(list).get(0), rows(list).get(0).contains("白丘天然起泡酒") && rows(list).get(0).contains("北京"));
		click(mine, R.id.activity_base_back_id);
		// The back button in the title bar finishes the activity instead of leaving it in the
		// stack.
		assertTrue(mine.isFinishing());

		// The buyer's profile from her demand on the square (the Milu tab), then her wines.
		click(home, R.id.activity_home_bottom_milu);
		final ListView square = list(home, R.id.lv_demand);
		// The square fills in from the server, so the test waits until the buyer's demand appears.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(square).toString().contains("李娜");
			}
		});
		// Tapping the avatar area of her row opens her profile.
		assertTrue(row(square, "李娜").findViewById(R.id.iv_user_parent).performClick());
		DemandInfoActivity profile = follow(DemandInfoActivity.class);
		click(profile, R.id.others_wine_parent);
		WineOthersDetailActivity others = follow(WineOthersDetailActivity.class);
		assertEquals("他的酒款", text(others.findViewById(R.id.wine_style_title)));
		list = list(others, R.id.lv_winestyle);
		// The other user has two wines, and one is 橄榄山.
		waitForRows(list, 2);
		assertTrue(rows(list).toString(), rows(list).toString().contains("橄榄山桑娇维塞干红"));
		click(others, R.id.rl_search_item);
		search(others, "Shiraz");
		waitForRows(list, 1);
		assertTrue(rows(list).get(0).contains("袋鼠岭西拉干红"));
	}

	@Test
	public void eventFromTheBannerJoinedAfterLoginAndListedInMyEvents() throws Exception {
		// Launched without logging in, so joining the event must ask for a login.
		HomeActivity home = launch(HomeActivity.class);
		EventDetailActivity event = openBannerEvent(home);
		waitForText(event, R.id.activity_name, "波尔多名庄品鉴会");
		assertEquals("活动城市：上海", text(event.findViewById(R.id.tv_city)));
		assertEquals("报名费用：280元", text(event.findViewById(R.id.tv_fee)));
		// The event start is stored in seconds, so it is multiplied by 1000 for Date and formatted
		// the way the screen shows it.
		String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(store.events.get("1").start * 1000));
		assertEquals("活动时间：" + date, text(event.findViewById(R.id.tv_activity_time)));
		// One dot per picture page: this event has two.
		assertEquals(2, ((ViewGroup) event.findViewById(R.id.enent_detail_dots_parent)).getChildCount());
		assertTrue(((ViewPager) event.findViewById(R.id.enent_detail_viewpager)).getAdapter() != null);

		// Logged out, joining asks for a login first; the login goes back to the home screen.
		click(event, R.id.enent_apply_btn);
		submitLogin(follow(LoginActivity.class), BUYER, PASS);
		// The login lands on a new HomeActivity, so the old reference is replaced.
		home = follow(HomeActivity.class);

		event = openBannerEvent(home);
		waitForText(event, R.id.activity_name, "波尔多名庄品鉴会");
		// Now logged in, the button offers to join, not to log in.
		assertEquals("我要报名", text(event.findViewById(R.id.enent_apply_btn)));
		click(event, R.id.enent_apply_btn);
		waitForText(event, R.id.enent_apply_btn, "已报名");
		// Joining records the buyer's user id in the event's joined list on the server.
		assertTrue(store.events.get("1").joined.contains(store.user(BUYER).id));
		click(event, R.id.common_head_back_btn);
		assertTrue(event.isFinishing());

		click(home, R.id.activity_home_bottom_mine);
		click(home, R.id.action);
		MyActionActivity mine = follow(MyActionActivity.class);
		ListView list = list(mine, R.id.lv_action);
		waitForRows(list, 1);
		assertTrue(rows(list).get(0), rows(list).get(0).contains("波尔多名庄品鉴会") && rows(list).get(0).contains("已报名"));
		// The row shows city, date and then more text, each part separated by "·".
		assertTrue(rows(list).get(0), rows(list).get(0).contains("上海·" + date + "·"));
		list.performItemClick(list.getChildAt(0), 0, 0);
		// Tapping the row starts the detail screen with the event id "1" as "aid".
		assertEquals("1", nextStarted().getStringExtra("aid"));
	}

	@Test
	public void myReviewsShowWhatOthersRatedMe() throws Exception {
		HomeActivity home = login(SELLER, PASS);
		click(home, R.id.activity_home_bottom_mine);
		// Only traders rate each other: the buyer accepts the seller's offer (of one of his wines,
		// which needs vip), then rates him from her own phone, as DemandInfoActivity posts it.
		String seller = "&id=1&key=" + store.user(SELLER).key, buyer = "&id=2&key=" + store.user(BUYER).key;
		// did ends as the id of the last demand, in iteration order, whose owner uid is "2" (the
		// buyer). It stays 0 if there is none.
		int did = 0;
		for (Store.Demand d : store.demands.values()) {
			did = d.uid.equals("2") ? d.id : did;
		}
		store.setVip(SELLER, "1");
		// The seller offers his wine 1 at 150 on that demand, posted as a form.
		request("deal/add", "did=" + did + "&price=150&wid=1" + seller);
		// The buyer accepts the demand's first deal, which is the one just made.
		request("deal/accept", "demand_id=" + did + "&deal_id=" + store.demand(did).deals.get(0).id + buyer);
		// substring(1) drops the leading "&" so the form starts with "id=2". The review text is
		// URL-encoded as UTF-8.
		String form = buyer.substring(1) + "&c_uid=1&score=3&content="
				+ URLEncoder.encode("回款稍慢，酒款不错", "UTF-8");
		assertEquals("评价成功", request("comment/addcomment", form));
		View dot = home.findViewById(R.id.iv_pingjia_dot);
		// The new review lights the review dot on the Me tab.
		waitForVisible(dot);

		click(home, R.id.assess);
		// Opening the reviews hides the dot at once, as INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, dot.getVisibility());
		MyAssessActivity assess = follow(MyAssessActivity.class);
		ListView list = list(assess, R.id.lv_assess);
		// Three reviews: the new one first, then two from the seed data.
		waitForRows(list, 3);
		assertTrue(rows(list).get(0), rows(list).get(0).contains("回款稍慢，酒款不错") && rows(list).get(0).contains("3.0"));
		assertEquals(3f, ((RatingBar) list.getChildAt(0).findViewById(R.id.iv_user_grade)).getRating(), 0.01);
		assertTrue(rows(list).get(2), rows(list).get(2).contains("发货及时") && rows(list).get(2).contains("5.0"));
		list.performItemClick(list.getChildAt(0), 0, 0);
		// The row tap starts the rater's profile with her id "2" as "oid".
		assertEquals("2", nextStarted().getStringExtra("oid"));
	}

	@Test
	public void aJoinedOrClosedEventOffersNoJoin() {
		login(BUYER, PASS);
		// The buyer is marked as joined directly on the server before the event screen loads.
		store.events.get("1").joined.add(store.user(BUYER).id);
		// The deadline is a minute in the past, in seconds like the other event times.
		store.events.get("2").deadline = System.currentTimeMillis() / 1000 - 60;

		EventDetailActivity joined = launch(EventDetailActivity.class, new Intent(app(), EventDetailActivity.class).putExtra("aid", "1"));
		waitForText(joined, R.id.enent_apply_btn, "已报名");
		// Once joined, the button shows 已报名 and no longer takes taps.
		assertFalse(joined.findViewById(R.id.enent_apply_btn).isClickable());
		assertTrue(text(joined.findViewById(R.id.tv_end_time)).startsWith("截止时间："));

		EventDetailActivity closed = launch(EventDetailActivity.class, new Intent(app(), EventDetailActivity.class).putExtra("aid", "2"));
		waitForText(closed, R.id.activity_name, "春季进口葡萄酒交易会");
		assertEquals("我要报名", text(closed.findViewById(R.id.enent_apply_btn)));
		// A closed event keeps the 我要报名 label but the button cannot be clicked.
		assertFalse(closed.findViewById(R.id.enent_apply_btn).isClickable());
	}

	@Test
	public void aUserWithNothingYetIsToldSo() {
		// The third seed user has no favourites, reviews or events.
		login("13800000003", PASS);
		MyFavoritesActivity fav = launch(MyFavoritesActivity.class);
		final ListView list = list(fav, R.id.lv_collect);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The empty view shows once the load comes back with no rows.
				return list.getEmptyView().getVisibility() == View.VISIBLE;
			}
		});
		// Nothing to edit, and an empty search is told.
		click(fav, R.id.btn_edit);
		// With no rows, edit mode is not entered and the label stays 编辑.
		assertEquals("编辑", text(fav.findViewById(R.id.btn_edit)));
		click(fav, R.id.rl_search_item);
		search(fav, "");
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());

		MyAssessActivity assess = launch(MyAssessActivity.class);
		waitForText(assess, R.id.tv_data_no, "暂无评价");
		MyActionActivity events = launch(MyActionActivity.class);
		waitForText(events, R.id.tv_data_no, "暂无活动");
	}

	// ---- helpers --------------------------------------------------------------------------

	private EventDetailActivity openBannerEvent(HomeActivity home) {
		// The banner is on the wine tab, whose pages come from the server.
		click(home, R.id.activity_home_bottom_wine);
		final ViewPager banner = (ViewPager) home.findViewById(R.id.search_mine_viewpager);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The Integer 0 is autoboxed and compared by equals with each view's tag, so this
				// finds the first banner page once it is built.
				return banner.findViewWithTag(0) != null;
			}
		});
		// Item 0 of the seed's banner is of type 5, an event.
		assertTrue(banner.findViewWithTag(0).performClick());
		return follow(EventDetailActivity.class);
	}

	private static void search(Activity a, String text) {
		EditText et = (EditText) a.findViewById(R.id.et_search);
		// Robolectric reports the activity's focus only as told; the tap on the search bar focused the box.
		shadowOf(a).setCurrentFocus(a.getWindow().getDecorView().findFocus());
		// Setting the text and firing IME_ACTION_SEARCH runs the activity's editor-action handler,
		// as the keyboard's search key would.
		et.setText(text);
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/** The texts of the list's rows as laid out, one string a row, its header and footer views left out. */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Child i is adapter position firstVisible + i. Only positions from the header count
			// up to count minus footers are kept. Example: with one header, two items, no footer
			// and first visible 0, children 0 to 2 are positions 0 to 2, and rows 1 and 2 are
			// kept.
			int position = list.getFirstVisiblePosition() + i;
			if (position >= list.getHeaderViewsCount() && position < list.getCount() - list.getFooterViewsCount()) {
				rows.add(text(list.getChildAt(i)));
			}
		}
		return rows;
	}

	/** The laid-out view of the list's row at this position, after its header views. */
	private static View shown(ListView list, int position) {
		// Maps a data position back to a child index. Example: with one header and first visible
		// 0, data position 0 is child 1.
		return list.getChildAt(list.getHeaderViewsCount() + position - list.getFirstVisiblePosition());
	}

	private static View row(ListView list, String text) {
		// Scans every laid-out child, header and footer included, and returns the first whose text
		// contains the substring.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (text(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row with " + text + " in " + rows(list));
	}

	private static void waitForRows(final ListView list, final int n) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Both counts must match so that laid-out rows and the list's own row count agree.
				return rows(list).size() == n && rowCount(list) == n;
			}
		});
	}

	private static void waitForText(final Activity a, final int id, final String text) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(text(a.findViewById(id)));
			}
		});
	}

	private static String text(View v) {
		// Hidden views yield "", so hidden labels never match a text check.
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		// Buttons and edit texts are TextViews too, so their own text is returned.
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		}
		StringBuilder sb = new StringBuilder();
		// A group joins its children's texts recursively, each followed by a space.
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(text(((ViewGroup) v).getChildAt(i))).append(' ');
			}
		}
		return sb.toString();
	}

	/** A call on the server as another client would make it (form: POST); returns its msg, fails on a refusal. */
	private static String request(String path, String form) throws Exception {
		// The base address comes from the milu.baseUrl system property, with a local default.
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("milu.baseUrl", "http://127.0.0.1:18080/") + path).openConnection();
		if (form != null) {
			// setDoOutput makes HttpURLConnection send a POST with the form as its body. With a
			// null form, a GET is sent.
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			c.getOutputStream().write(form.getBytes("UTF-8"));
		}
		// getInputStream sends the request. HttpURLConnection throws here on an HTTP error status.
		InputStream in = c.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// read blocks until at least one byte or the end of the stream, so the loop ends only at
		// -1.
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		com.alibaba.fastjson.JSONObject o = com.alibaba.fastjson.JSON.parseObject(out.toString("UTF-8"));
		// Any code other than "0" fails the test, with the whole reply as the message.
		assertEquals(o.toJSONString(), "0", o.getString("code"));
		return o.getString("msg");
	}

	@Test
	public void twoFavouritesDeletedBeforeTheFirstReplyAreBothGone() throws Exception {
		login(SELLER, PASS);
		String key = store.user(SELLER).key;
		request("collect/add?id=1&key=" + key + "&wine_id=4", null);
		request("collect/add?id=1&key=" + key + "&wine_id=5", null);
		MyFavoritesActivity fav = launch(MyFavoritesActivity.class);
		ListView list = list(fav, R.id.lv_collect);
		waitForRows(list, 2);
		click(fav, R.id.btn_edit);
		// Deletes the first row, wine 5.
		assertTrue(shown(list, 0).findViewById(R.id.btn_delete).performClick());
		// The second tap comes after the server did the first delete, before its reply is handled.
		for (long end = System.currentTimeMillis() + 15000; store.collects.size() == 2; Thread.sleep(10)) {
			assertTrue(System.currentTimeMillis() < end);
		}
		Thread.sleep(500);
		// The list still shows both rows, so position 1 is the other favourite's delete button.
		assertTrue(shown(list, 1).findViewById(R.id.btn_delete).performClick());
		waitForReplies();
		assertTrue(store.collects.isEmpty());
		// Both entries are gone from the server and from the list.
		assertEquals(0, rowCount(list));
	}

	@Test
	public void anEventWithoutPicturesIsSharedAndItsPicturePagerKeepsFewPages() {
		EventDetailActivity event = launch(EventDetailActivity.class, new Intent(app(), EventDetailActivity.class).putExtra("aid", "1"));
		waitForText(event, R.id.activity_name, "波尔多名庄品鉴会");
		ViewPager pager = (ViewPager) event.findViewById(R.id.enent_detail_viewpager);
		for (int i = 0; i < 6; i++) {
			// Pages forward six times, letting the main looper run after each page change.
			pager.setCurrentItem(pager.getCurrentItem() + 1, false);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The pager must drop the pages it has passed, keeping at most three children.
		assertTrue("pages " + pager.getChildCount(), pager.getChildCount() <= 3);

		// Event 2 loses its pictures on the server before it is opened.
		store.events.get("2").images.clear();
		EventDetailActivity bare = launch(EventDetailActivity.class, new Intent(app(), EventDetailActivity.class).putExtra("aid", "2"));
		waitForText(bare, R.id.activity_name, "春季进口葡萄酒交易会");
		// The share button opens the share popup even without a picture.
		click(bare, R.id.common_head_right_btn1);
		assertTrue(popup().isShowing());
	}
}
