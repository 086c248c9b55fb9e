/*
 * Tests the wine features: the wine tab's banner and recommended list, search, the filter screen's
 * option lists and sort columns, and a wine detail's collect, share, contact and publisher
 * actions. Tests add wines to the shared store with addWines, drive screens by clicks, pulls and
 * editor actions, and then wait on the main looper until the list rows, read through names and
 * rowsAre, match what is expected. banner jumps the looping pager to a large index for an item,
 * and choose and label find the filter selectors as the FrameLayout children of selector_parent,
 * in order. Where a test stops and restarts the server, store is fetched again and the added wines
 * are put back.
 */
package com.dradevel.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dradevel.cn.activity.ChatActivity;
import com.dradevel.cn.activity.HomeActivity;
import com.dradevel.cn.activity.LoginActivity;
import com.dradevel.cn.demand.activity.CommonWebViewActivitiy;
import com.dradevel.cn.demand.activity.DemandInfoActivity;
import com.dradevel.cn.demand.activity.MyFavoritesActivity;
import com.dradevel.cn.server.MiluServer;
import com.dradevel.cn.server.Store;
import com.dradevel.cn.wine.activity.EventDetailActivity;
import com.dradevel.cn.wine.activity.SeekWineActivity;
import com.dradevel.cn.wine.activity.WineDetailActivity;
import com.dradevel.cn.wine.activity.WineFilterActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.BaseShareContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** Issue 11, wines: the find-wine tab, search, filters, and a wine's detail. */
@RunWith(RobolectricTestRunner.class)
public class WineJobsTest extends AppTestCase {

	@Test
	public void wineTabShowsTheBannerOpensEachTypeAndPagesRecommendedWines() {
		// Ten recommended wines added to the seed's five recommended ones make fifteen.
		addWines("推荐新酒", 10, true);
		HomeActivity home = login(BUYER, PASS);
		click(home, R.id.activity_home_bottom_wine);
		ListView list = (ListView) home.findViewById(R.id.search_wine_listview);
		// The first page holds ten rows.
		waitForRows(list, 10);
		// The added wines are dated days back, so the seed wine stays first.
		assertEquals("圣爱美庄园干红", names(list).get(0));

		ViewPager pager = (ViewPager) home.findViewById(R.id.search_mine_viewpager);
		// Four dots, so the banner has four items.
		assertEquals(4, ((ViewGroup) home.findViewById(R.id.search_wine_dots_parent)).getChildCount());
		// The four banner items open, in order, an event, a wine, a site page in a web view and a
		// user's page.
		assertTrue(banner(pager, 0).performClick());
		assertEquals("1", started(EventDetailActivity.class).getStringExtra("aid"));
		assertTrue(banner(pager, 1).performClick());
		assertEquals("1", started(WineDetailActivity.class).getStringExtra("wid"));
		assertTrue(banner(pager, 2).performClick());
		assertEquals(store.base + "site/about", started(CommonWebViewActivitiy.class).getStringExtra("url"));
		assertTrue(banner(pager, 3).performClick());
		assertEquals(store.user(SELLER).id, started(DemandInfoActivity.class).getStringExtra("oid"));

		// 5 seed wines and 10 added are recommended: the second page holds the last 5.
		pull((PullToRefreshBase<?>) home.findViewById(R.id.search_wine_scrollview), Mode.PULL_FROM_END);
		waitForRows(list, 15);
		// Wine i is dated i days back, so 推荐新酒10 is the oldest and comes last, at row 14.
		assertEquals("推荐新酒10", names(list).get(14));
		pull((PullToRefreshBase<?>) home.findViewById(R.id.search_wine_scrollview), Mode.PULL_FROM_END);
		// A third page finds nothing: the toast shows and the count stays at 15.
		waitForToast("到底了");
		assertEquals(15, rowCount(list));
	}

	@Test
	public void searchFindsWinesByNameAndPagesThroughThem() {
		// Eight more wines named 干红, not recommended, so they show only in search.
		addWines("海岸干红", 8, false);
		HomeActivity home = login(BUYER, PASS);
		click(home, R.id.activity_home_bottom_wine);
		click(home, R.id.iv_sousuo_parent);
		SeekWineActivity seek = follow(SeekWineActivity.class);
		final ListView list = list(seek, R.id.sousuo_list);
		// Before any search the list already shows a first page of ten.
		waitForRows(list, 10);

		// A query of spaces only is refused with a toast.
		search(seek, "   ");
		waitForToast("请输入搜索内容");

		// 4 seed wines and the 8 added are named 干红: 10 on the first page, 2 more on the second.
		assertTrue(names(list).contains("白丘天然起泡酒"));
		search(seek, "干红");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return names(list).size() == 10 && !names(list).contains("白丘天然起泡酒");
			}
		});
		for (String name : names(list)) {
			assertTrue(name, name.contains("干红"));
		}
		pull((PullToRefreshBase<?>) seek.findViewById(R.id.sousuo_list), Mode.PULL_FROM_END);
		waitForRows(list, 12);
		// The second page holds the remaining two seed wines and the last added one.
		assertTrue(names(list).containsAll(Arrays.asList("圣爱美庄园干红", "袋鼠岭西拉干红", "海岸干红8")));

		assertEquals("圣爱美庄园干红", names(list).get(0));
		assertEquals("上海·杭州", text(row(list, 0), R.id.search_wine_item_location));
		// ListView positions count the header views, so the first wine row is at
		// getHeaderViewsCount().
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		assertEquals("1", started(WineDetailActivity.class).getStringExtra("wid"));
	}

	@Test
	public void filterListsComeFromTheServerAndResultsMatchTheFiltersChosen() {
		// Twelve Chilean wines added to the seed's seven make nineteen in all.
		addWines("海岸佳美娜", 12, false);
		HomeActivity home = login(BUYER, PASS);
		click(home, R.id.activity_home_bottom_wine);
		click(home, R.id.activity_home_add_shai_id);
		WineFilterActivity filter = follow(WineFilterActivity.class);
		PullToRefreshBase<ListView> pull = (PullToRefreshBase<ListView>) filter.findViewById(R.id.selector);
		ListView list = pull.getRefreshableView();
		waitForRows(list, 10);
		pull(pull, Mode.PULL_FROM_END);
		// Nineteen rows over two pages: ten, then nine.
		waitForRows(list, 19);
		pull(pull, Mode.PULL_FROM_END);
		waitForToast("到底了");

		// Each option list counts the wines that the other filters leave; row 0 is 不限.
		assertEquals(Arrays.asList("不限(19)", "法国(4)", "意大利(1)", "智利(12)", "澳大利亚(1)", "德国(1)"), choose(filter, 0, 1));
		waitFor(rowsAre(list, "圣爱美庄园干红", "金丘黑皮诺干红", "白丘天然起泡酒", "老橡木VSOP白兰地"));
		// Row 1 of the first selector was 法国, so the type counts cover only the four French wines.
		assertEquals(Arrays.asList("不限(4)", "红葡萄酒(2)", "起泡酒(1)", "白兰地(1)"), choose(filter, 2, 1));
		waitFor(rowsAre(list, "圣爱美庄园干红", "金丘黑皮诺干红"));
		// Within French reds the area options split one and one; row 2 picks 勃艮第.
		assertEquals(Arrays.asList("不限(2)", "波尔多(1)", "勃艮第(1)"), choose(filter, 1, 2));
		waitFor(rowsAre(list, "金丘黑皮诺干红"));
		// The selector's label shows the value chosen.
		assertEquals("勃艮第", label(filter, 1));
		// 不限 lifts the area filter again.
		choose(filter, 1, 0);
		waitFor(rowsAre(list, "圣爱美庄园干红", "金丘黑皮诺干红"));
		// After 不限 the label goes back to the selector's own name.
		assertEquals("产区", label(filter, 1));
		assertEquals(Arrays.asList("不限(2)", "赤霞珠(1)", "黑皮诺(1)"), choose(filter, 3, 2));
		waitFor(rowsAre(list, "金丘黑皮诺干红"));
		// The last selector's option counts cover just the one wine left.
		assertEquals(Arrays.asList("不限(1)", "上海(1)"), choose(filter, 4, 1));
		waitFor(rowsAre(list, "金丘黑皮诺干红"));
		assertEquals("上海", label(filter, 4));
	}

	@Test
	public void orderColumnsSortTheWinesAndATapOnTheActiveOneTurnsItsDirection() {
		HomeActivity home = login(BUYER, PASS);
		click(home, R.id.activity_home_bottom_wine);
		click(home, R.id.activity_home_add_shai_id);
		WineFilterActivity filter = follow(WineFilterActivity.class);
		ListView list = list(filter, R.id.selector);
		// Only the seven seed wines are in the store.
		waitForRows(list, 7);
		ViewGroup orders = (ViewGroup) filter.findViewById(R.id.orders_parent);
		// The order expected after the first tap on column 0.
		String[] byDeals = { "圣爱美庄园干红", "袋鼠岭西拉干红", "橄榄山桑娇维塞干红", "金丘黑皮诺干红", "河湾雷司令白葡萄酒",
				"白丘天然起泡酒", "老橡木VSOP白兰地" };
		String[] byDealsUp = byDeals.clone();
		// Arrays.asList gives a view of the array, so reversing it reverses byDealsUp in place,
		// and byDeals, copied before, keeps its order.
		java.util.Collections.reverse(Arrays.asList(byDealsUp));
		assertTrue(orders.getChildAt(0).performClick());
		waitFor(rowsAre(list, byDeals));
		assertTrue(orders.getChildAt(0).performClick());
		waitFor(rowsAre(list, byDealsUp));
		// Away and back: the column starts descending again, and the next tap turns it ascending.
		assertTrue(orders.getChildAt(4).performClick());
		waitFor(rowsAre(list, "圣爱美庄园干红", "金丘黑皮诺干红", "白丘天然起泡酒", "橄榄山桑娇维塞干红", "袋鼠岭西拉干红",
				"河湾雷司令白葡萄酒", "老橡木VSOP白兰地"));
		// Back on column 0 the first tap gives byDeals again, not the ascending order it had
		// before.
		assertTrue(orders.getChildAt(0).performClick());
		waitFor(rowsAre(list, byDeals));
		assertTrue(orders.getChildAt(0).performClick());
		waitFor(rowsAre(list, byDealsUp));
	}

	@Test
	public void wineDetailIsCollectedSharedAndLeadsToItsPublisher() {
		HomeActivity home = login(BUYER, PASS);
		click(home, R.id.activity_home_bottom_wine);
		ListView recommended = (ListView) home.findViewById(R.id.search_wine_listview);
		// The seed's five recommended wines.
		waitForRows(recommended, 5);
		// Position 0 is the first wine here, since this list has no header.
		recommended.performItemClick(null, 0, 0);
		final WineDetailActivity detail = follow(WineDetailActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "圣爱美庄园干红".equals(text(detail, R.id.wine_details_name));
			}
		});
		assertEquals("王海", text(detail, R.id.user_name));
		// The detail's HTML is rendered, so no shown text holds a raw tag.
		assertFalse(shows(detail.getWindow().getDecorView(), "<p>"));

		// The second head button collects the wine for the logged-in user.
		click(detail, R.id.common_head_right_btn2);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return store.collects.size() == 1;
			}
		});
		// Wine "1" is the first recommended row, the same wine the search test opens.
		assertEquals("1", store.collects.get(0).wid);
		assertEquals(store.user(BUYER).id, store.collects.get(0).uid);

		click(detail, R.id.common_head_right_btn1);
		PopupWindow share = popup();
		assertTrue(share.isShowing());
		assertTrue(share.getContentView().findViewById(R.id.rl_weixin_friend).performClick());
		// The share service keeps the platform and the content of the last share, read here.
		UMSocialService umeng = UMServiceFactory.getUMSocialService("com.umeng.share");
		BaseShareContent shared = umeng.getLastShared();
		assertEquals(SHARE_MEDIA.WEIXIN, umeng.getLastPlatform());
		assertEquals("圣爱美庄园干红", shared.getTitle());
		assertEquals(store.base + "site/product_1", shared.getTargetUrl());

		click(detail, R.id.wine_detail_contact_supported_btn);
		ChatActivity chat = follow(ChatActivity.class);
		// The chat user id is "milu_" followed by the seller's id.
		assertEquals("milu_" + store.user(SELLER).id, chat.getIntent().getStringExtra("userId"));
		assertEquals("王海", text(chat, R.id.tv_title));
		// The detail screen is still open under the chat, so its publisher row can be tapped.
		click(detail, R.id.wine_detail_supporter_parent);
		final DemandInfoActivity publisher = follow(DemandInfoActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "王海".equals(text(publisher, R.id.tv_user_name));
			}
		});

		// The collected wine is in my favourites.
		click(home, R.id.activity_home_bottom_mine);
		// The favourites list is loaded from the server after the screen opens.
		click(home, R.id.favorites);
		MyFavoritesActivity favourites = follow(MyFavoritesActivity.class);
		final ListView rows = list(favourites, R.id.lv_collect);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getAdapter() != null && rowCount(rows) == 1;
			}
		});
		assertEquals("圣爱美庄园干红", ((TextView) row(rows, 0).findViewById(R.id.tv_wine_name)).getText());
	}

	@Test
	public void aLoggedOutViewerIsSentToLoginToContactAndToldToCollect() {
		// Opened directly, with no login.
		Intent open = new Intent(app(), WineDetailActivity.class).putExtra("wid", "4");
		final WineDetailActivity detail = launch(WineDetailActivity.class, open);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "橄榄山桑娇维塞干红".equals(text(detail, R.id.wine_details_name));
			}
		});
		click(detail, R.id.common_head_right_btn2);
		// Collecting without a login shows a toast and stores nothing.
		waitForToast("您还未登录");
		assertTrue(store.collects.isEmpty());
		click(detail, R.id.wine_detail_contact_supported_btn);
		// Contact without a login opens the login screen.
		started(LoginActivity.class);
	}

	// ---- helpers ------------------------------------------------------------------------------

	/** The label of filter selector s. */
	private static String label(WineFilterActivity filter, int s) {
		// Counts only FrameLayout children, so s indexes the selectors and not the other children
		// between them.
		ViewGroup selectors = (ViewGroup) filter.findViewById(R.id.selector_parent);
		for (int c = 0; c < selectors.getChildCount(); c++) {
			// s-- counts down at each FrameLayout: for s = 1 the first one takes s to 0 and the
			// second one matches.
			if (selectors.getChildAt(c) instanceof android.widget.FrameLayout && s-- == 0) {
				return ((TextView) ((ViewGroup) selectors.getChildAt(c)).getChildAt(0)).getText().toString();
			}
		}
		// Null when there are fewer than s + 1 selectors.
		return null;
	}

	/** Adds n wines of the seller to the server, named prefix + 1..n, older than the seed's. */
	private void addWines(String prefix, int n, boolean recommend) {
		// Adds under the store's monitor, the same lock taken where the banner seed is cleared.
		synchronized (store) {
			for (int i = 1; i <= n; i++) {
				Store.Wine w = new Store.Wine();
				// Ids follow the store's size: with the seven seed wines the first added gets
				// 1007, then 1008, since each put grows the map by one.
				w.id = String.valueOf(1000 + store.wines.size());
				w.uid = store.user(SELLER).id;
				w.code = "T" + w.id;
				w.chinese_name = prefix + i;
				w.foreign_name = "Test " + i;
				w.country = "智利";
				w.area = "中央山谷";
				w.variety = "佳美娜";
				w.wineries = "海岸酒庄";
				w.selling_price = String.valueOf(100 + i);
				w.detail = "<p>" + prefix + "</p>";
				w.recommend = recommend;
				// Wine i is dated i days back, so all added wines are older than now and wine n is
				// the oldest.
				w.time = System.currentTimeMillis() / 1000 - 86400 * i;
				store.wines.put(w.id, w);
			}
		}
	}

	/** The wine names that a list's rows show. */
	private static List<String> names(ListView list) {
		List<String> out = new ArrayList<String>();
		// Reads the name view of each row that rowCount counts.
		for (int i = 0; i < rowCount(list); i++) {
			TextView t = (TextView) row(list, i).findViewById(R.id.search_wine_item_name);
			out.add(t.getText().toString());
		}
		return out;
	}

	private static void waitForRows(final ListView list, final int n) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The adapter is null until the first reply, so that is checked first.
				return list.getAdapter() != null && rowCount(list) == n;
			}
		});
	}

	private static Callable<Boolean> rowsAre(final ListView list, final String... names) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// True only for the same names in the same order and count.
				return names(list).equals(Arrays.asList(names));
			}
		};
	}

	/** The banner page of item i, after swiping to it. */
	private static View banner(ViewPager pager, int i) {
		// The number of banner items, taken from the dot count.
		int size = ((ViewGroup) ((View) pager.getParent()).findViewById(R.id.search_wine_dots_parent)).getChildCount();
		// The pager loops, so an index of size * 1000 + i shows item i far from either end, e.g.
		// 4002 for item 2 of four.
		pager.setCurrentItem(size * 1000 + i, false);
		// Runs the posted work so the pager lays out the page for the new index.
		shadowOf(Looper.getMainLooper()).idle();
		View page = null;
		for (int c = 0; c < pager.getChildCount(); c++) {
			// Each page's tag holds its item index; null is returned if no child has it.
			if (Integer.valueOf(i).equals(pager.getChildAt(c).getTag())) {
				page = pager.getChildAt(c);
			}
		}
		return page;
	}


	private static void search(SeekWineActivity seek, String text) {
		EditText box = (EditText) seek.findViewById(R.id.iv_sousuo_edittext);
		// The search action acts only when the box has focus, so focus is given both to the view
		// and in the activity's shadow.
		box.requestFocus();
		// Robolectric keeps the activity's focused view in its shadow: the user's tap on the box.
		shadowOf(seek).setCurrentFocus(box);
		box.setText(text);
		// Sent as the keyboard's search key.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/** Opens filter selector s, waits for its options from the server, picks row pick; returns the rows shown. */
	private static List<String> choose(WineFilterActivity filter, int s, int pick) {
		ViewGroup selectors = (ViewGroup) filter.findViewById(R.id.selector_parent);
		List<View> frames = new ArrayList<View>();
		for (int c = 0; c < selectors.getChildCount(); c++) {
			if (selectors.getChildAt(c) instanceof android.widget.FrameLayout) {
				frames.add(selectors.getChildAt(c));
			}
		}
		assertTrue(frames.get(s).performClick());
		PopupWindow pop = popup();
		final ListView options = (ListView) pop.getContentView().findViewById(R.id.selector_inner_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The options come from the server, so the list is empty until the reply.
				return options.getAdapter() != null && options.getAdapter().getCount() > 0;
			}
		});
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < options.getAdapter().getCount(); i++) {
			// getView with no view to reuse builds a fresh row, so each option's text is read
			// without laying out the list.
			rows.add(((TextView) options.getAdapter().getView(i, null, options)).getText().toString());
		}
		// Picking a row closes the popup and applies that option.
		options.performItemClick(null, pick, pick);
		return rows;
	}

	@Test
	public void aNextPageKeepsToTheSearchShownAndComesAgainAfterAFailure() throws Exception {
		addWines("海岸干红", 8, false);
		SeekWineActivity seek = launch(SeekWineActivity.class);
		final ListView list = list(seek, R.id.sousuo_list);
		waitForRows(list, 10);
		search(seek, "干红");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return names(list).size() == 10 && !names(list).contains("白丘天然起泡酒");
			}
		});
		// Page 2 fails while the server is down; then the user types, but searches not.
		MiluServer.stop();
		pull((PullToRefreshBase<?>) seek.findViewById(R.id.sousuo_list), Mode.PULL_FROM_END);
		// Waits until the failed page request has come back.
		waitForReplies();
		// Types a new query without searching, so the next page must keep to 干红.
		type(seek, R.id.iv_sousuo_edittext, "起泡");
		MiluServer.start();
		// The restarted server has a new store; the test takes it and puts the added wines back.
		store = MiluServer.store();
		addWines("海岸干红", 8, false);
		pull((PullToRefreshBase<?>) seek.findViewById(R.id.sousuo_list), Mode.PULL_FROM_END);
		// The retried page 2 is still the 干红 search, making twelve rows.
		waitForRows(list, 12);
		for (String name : names(list)) {
			assertTrue(name, name.contains("干红"));
		}
	}

	@Test
	public void theBannerKeepsFewPagesAndARefreshMayEmptyIt() throws Exception {
		HomeActivity home = login(BUYER, PASS);
		click(home, R.id.activity_home_bottom_wine);
		ListView list = (ListView) home.findViewById(R.id.search_wine_listview);
		waitForRows(list, 5);
		ViewPager pager = (ViewPager) home.findViewById(R.id.search_mine_viewpager);
		// Six steps forward on the looping banner.
		for (int i = 0; i < 6; i++) {
			pager.setCurrentItem(pager.getCurrentItem() + 1, false);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The pager keeps at most three pages: the current one and its neighbours.
		assertTrue("pages " + pager.getChildCount(), pager.getChildCount() <= 3);

		// The server now has no banner: a pull down empties it.
		synchronized (store) {
			// The banner the server sends comes from the seed's "banner" array.
			store.seed.getJSONArray("banner").clear();
		}
		// A pull from the start reloads the page, with the now empty banner.
		pull((PullToRefreshBase<?>) home.findViewById(R.id.search_wine_scrollview), Mode.PULL_FROM_START);
		waitForReplies();
		// A swipe, and the auto-play's next turn (every 4 s), find no page to go to.
		pager.setCurrentItem(pager.getCurrentItem() + 1, false);
		// Idles in real time past one turn of the auto-play, so its next turn runs with no page to
		// go to.
		for (long end = System.currentTimeMillis() + 4500; System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void theBannerStopsTurningWhenTheHomeScreenIsGone() throws Exception {
		// Built straight away, without the splash, so the test holds the controller to end the
		// activity.
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		final ViewPager pager = (ViewPager) controller.get().findViewById(R.id.search_mine_viewpager);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pager.getAdapter() != null;
			}
		});
		final int first = pager.getCurrentItem();
		// Waits for the auto-play's first turn.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pager.getCurrentItem() != first;
			}
		});
		// Pausing, stopping and destroying the home screen must stop the turns.
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		int last = pager.getCurrentItem();
		for (long end = System.currentTimeMillis() + 4500; System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The page stays where it was after destruction.
		assertEquals(last, pager.getCurrentItem());
	}

	@Test
	public void wineDetailWithoutPicturesOrPublisherAndOneContactedAfterALaterLogin() {
		// The id the next addWines call will give, by the same size rule.
		String id = String.valueOf(1000 + store.wines.size());
		addWines("无图新酒", 1, false);
		// With uid 999 the wine has no publisher shown: the contact button is gone, yet sharing
		// still opens.
		store.wines.get(id).uid = "999";
		final WineDetailActivity orphan = launch(WineDetailActivity.class, new Intent(app(), WineDetailActivity.class).putExtra("wid", id));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "无图新酒1".equals(text(orphan, R.id.wine_details_name));
			}
		});
		assertEquals(View.GONE, orphan.findViewById(R.id.wine_detail_contact_supported_btn).getVisibility());
		click(orphan, R.id.common_head_right_btn1);
		assertTrue(popup().isShowing());

		// Logged out, contact asks for a login; back on the same screen, contact opens the chat.
		final WineDetailActivity detail = launch(WineDetailActivity.class, new Intent(app(), WineDetailActivity.class).putExtra("wid", "1"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "圣爱美庄园干红".equals(text(detail, R.id.wine_details_name));
			}
		});
		ViewPager pager = (ViewPager) detail.findViewById(R.id.search_mine_viewpager);
		for (int i = 0; i < 6; i++) {
			pager.setCurrentItem(pager.getCurrentItem() + 1, false);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("pages " + pager.getChildCount(), pager.getChildCount() <= 3);
		click(detail, R.id.wine_detail_contact_supported_btn);
		// After the login the app goes to home while the detail screen stays open.
		submitLogin(follow(LoginActivity.class), BUYER, PASS);
		follow(HomeActivity.class);
		// The same detail screen now opens the chat with the seller.
		click(detail, R.id.wine_detail_contact_supported_btn);
		ChatActivity chat = follow(ChatActivity.class);
		assertEquals("milu_" + store.user(SELLER).id, chat.getIntent().getStringExtra("userId"));
	}
}
