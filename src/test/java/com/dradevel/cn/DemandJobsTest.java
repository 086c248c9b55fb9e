/*
 * Robolectric tests for the demand screens: the square on the home screen, publishing a demand,
 * the user's own demands and offers, and a demand's detail. A tall screen qualifier makes lists
 * lay out all their rows. Tests put extra demands and offers straight into the shared `store`
 * under its lock, as if made from other phones, then tap views and compare the text shown by id.
 * Helpers wait for a list's row count and first-row text, pick entries on the two-wheel popup, and
 * open a full-screen image with its intent.
 */
package com.dradevel.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dradevel.cn.activity.HomeActivity;
import com.dradevel.cn.demand.activity.DemandDetailActivity;
import com.dradevel.cn.demand.activity.DemandInfoActivity;
import com.dradevel.cn.demand.activity.FullScreenOneImageActivity;
import com.dradevel.cn.demand.activity.SendCommandActivity;
import com.dradevel.cn.demand.activity.ShowDemandActivity;
import com.dradevel.cn.dialog.DealOfferDialog;
import com.dradevel.cn.server.Store.Deal;
import com.dradevel.cn.server.Store.Demand;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Jobs of the demands: the square, publishing, my demands and offers, a demand's detail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp") // a tall phone, so that the lists lay out all their rows
public class DemandJobsTest extends AppTestCase {

	/** Seed demands: BUYER's newest and oldest, SELLER's one, and the third seed user. */
	private static final String BORDEAUX = "采购波尔多干红，餐厅用酒，需提供进口报关单", CARMENERE = "长期收购智利佳美娜干红",
			SPARKLING = "年会用起泡酒，预算每瓶150元以内", THIRD = "13800000003";

	@Test
	public void squareShowsNewestFirstReloadsLoadsNextPageAndOpensUser() throws Exception {
		// Eight more demands by the third user bring the store to twelve, more than one page.
		for (int i = 1; i <= 8; i++) {
			addDemand(THIRD, "批量需求" + i);
		}
		HomeActivity home = login(BUYER, PASS);
		PullToRefreshBase<?> pull = (PullToRefreshBase<?>) home.findViewById(R.id.lv_demand);
		ListView list = (ListView) pull.getRefreshableView();
		// The first page holds ten rows, newest first, so 批量需求8 leads and 批量需求7 follows.
		waitForRows(list, 10, "批量需求8");
		assertEquals("批量需求7", text(row(list, 1), R.id.tv_content));
		// Lets the duplicate page-1 reply arrive before paging on, so it cannot replace the second
		// page afterwards.
		settle();

		pull(pull, Mode.PULL_FROM_END);
		// The second page appends two more rows. The last row is the oldest seed demand,
		// CARMENERE.
		waitForRows(list, 12, "批量需求8");
		assertEquals(CARMENERE, text(row(list, 11), R.id.tv_content));
		// The second line reads quantity 瓶, then province and city.
		assertEquals("300瓶·广东深圳", text(row(list, 11), R.id.tv_demo2));

		addDemand(SELLER, "刚发布的需求");
		pull(pull, Mode.PULL_FROM_START);
		// A pull from the start reloads only the first page, ten rows, with the new demand on top.
		waitForRows(list, 10, "刚发布的需求");
		View row = row(list, 0);
		assertEquals("王海", text(row, R.id.tv_user_name));
		assertEquals("海源酒业有限公司", text(row, R.id.tv_user_company));
		// The viewer is not the owner, so the row offers 我要报价.
		assertEquals("我要报价", text(row, R.id.btn_offer));

		assertTrue(row.findViewById(R.id.iv_user_parent).performClick());
		Intent user = started(DemandInfoActivity.class);
		// The avatar tap starts the owner's profile with the seller's id as "oid".
		assertEquals(store.user(SELLER).id, user.getStringExtra("oid"));
		// The started intent is launched by hand so that the profile can be checked.
		final DemandInfoActivity info = launch(DemandInfoActivity.class, user);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "王海".equals(text(info, R.id.tv_user_name));
			}
		});
	}

	@Test
	public void publishFromMenuWithCategoryPlaceAndImageShowsInMyDemands() throws Exception {
		HomeActivity home = login(BUYER, PASS);
		// The plus icon opens a popup menu whose send-demand entry opens the publish screen.
		click(home, R.id.activity_home_add_icon_id);
		assertTrue(popup().getContentView().findViewById(R.id.pop_menu_define_send_demand).performClick());
		SendCommandActivity send = follow(SendCommandActivity.class);

		// Keeps the current popup so the wait can tell when the category popup is a new one.
		final PopupWindow before = popup();
		click(send, R.id.send_demand_category);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return popup() != before && popup().isShowing();
			}
		});
		pick(popup(), "葡萄酒", "白葡萄酒");
		// The chosen pair is shown joined by a space.
		assertEquals("葡萄酒 白葡萄酒", text(send, R.id.category_text));
		click(send, R.id.send_demand_deliver_position);
		pick(popup(), "广东", "深圳");
		assertEquals("广东 深圳", text(send, R.id.deliver_position_text));

		click(send, R.id.send_command_upload_img_icon_id);
		assertTrue(popup().getContentView().findViewById(R.id.pick_from_album).performClick());
		Intent album = nextStarted();
		// The album pick asks the system with ACTION_GET_CONTENT.
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
		File photo = photo(new File(app().getCacheDir(), "wine.png"));
		// Returning a file Uri makes the screen start a crop of that same Uri.
		shadowOf(send).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Intent crop = nextStarted();
		assertEquals(Uri.fromFile(photo), crop.getData());
		Bitmap cropped = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
		// The crop result carries the bitmap in the "data" extra.
		shadowOf(send).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

		type(send, R.id.send_demand_content, "求购西拉干红，要求年份2015以后");
		type(send, R.id.send_demand_name, "西拉干红");
		type(send, R.id.send_demand_num, "36");
		// The title bar's right button publishes and opens the confirmation dialog.
		click(send, R.id.activity_base_right_id);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确认发布您的采购信息", text(confirm.getWindow().getDecorView(), R.id.tv_content));
		// In this dialog btn_cancel is the button that goes on with publishing, as the success
		// dialog that follows shows.
		assertTrue(confirm.findViewById(R.id.btn_cancel).performClick());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof CustomDialogOne;
			}
		});
		// Confirming the success dialog opens ShowDemandActivity.
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btn_true).performClick());

		// The new demand is the last one in the store's iteration order.
		Demand d = newest();
		assertEquals(store.user(BUYER).id, d.uid);
		assertEquals("36", d.num);
		assertEquals("葡萄酒", d.wine);
		assertEquals("白葡萄酒", d.type);
		// The cropped picture was uploaded, and the demand keeps its server path.
		assertTrue(d.image, d.image.startsWith("upload/"));
		ShowDemandActivity show = follow(ShowDemandActivity.class);
		ListView mine = list(show, R.id.demand_fragment_list);
		// The buyer's two seed demands plus the new one, with the new one first.
		waitForRows(mine, 3, "求购西拉干红，要求年份2015以后");
		// Province and city keep their space here, unlike the square's seed rows.
		assertEquals("36瓶·广东 深圳", text(row(mine, 0), R.id.demand_wine_area_and_num));
		assertEquals("西拉干红·葡萄酒-白葡萄酒", text(row(mine, 0), R.id.demand_wine_type));
	}

	@Test
	public void publishTellsEachMissingFieldAndTheServersRefusal() {
		login(BUYER, PASS);
		SendCommandActivity send = launch(SendCommandActivity.class);
		click(send, R.id.activity_base_right_id);
		// The checks run in order: content, then quantity, then place. Each tap reports only the
		// first field missing.
		waitForToast("请填写采购信息");
		type(send, R.id.send_demand_content, "求购香槟");
		click(send, R.id.activity_base_right_id);
		waitForToast("请填写交易数量");
		// "0" is not empty, so the client moves on to the next check.
		type(send, R.id.send_demand_num, "0");
		click(send, R.id.activity_base_right_id);
		waitForToast("请选择交货地");
		// No confirmation dialog opens while a field is missing.
		assertFalse(ShadowDialog.getLatestDialog() instanceof CustomDialog);

		click(send, R.id.send_demand_deliver_position);
		pick(popup(), "北京", "北京");
		click(send, R.id.activity_base_right_id);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick());
		// After confirming, the quantity 0 is refused, and the store still holds only its four
		// seed demands.
		waitForToast("请输入正确的数量");
		assertEquals(4, store.demands.size());
	}

	@Test
	public void myDemandsAndOffersFromTopLeftWithDots() throws Exception {
		// An offer on the buyer's CARMENERE she has not seen yet: it drives the title dot, the row
		// badge and tab dot 1.
		Deal fresh = addDeal(SELLER, demand(CARMENERE), "88", false);
		// The buyer's own offer on the seller's SPARKLING, already seen, so tab dot 2 stays
		// hidden.
		addDeal(BUYER, demand(SPARKLING), "120", true);
		HomeActivity home = login(BUYER, PASS);
		View dot = home.findViewById(R.id.iv_title_dot);
		waitForVisible(dot);
		click(home, R.id.activity_home_left_id);
		// Opening the list hides the title dot with GONE.
		assertEquals(View.GONE, dot.getVisibility());

		final ShowDemandActivity show = follow(ShowDemandActivity.class);
		ListView demands = list(show, R.id.demand_fragment_list);
		waitForRows(demands, 2, BORDEAUX);
		View carmenere = shownRow(demands, CARMENERE);
		assertEquals("1", text(carmenere, R.id.deman_alert_number));
		assertEquals(View.VISIBLE, carmenere.findViewById(R.id.deman_alert_number).getVisibility());
		// The row counts all offers on the demand, seen or not.
		assertEquals("1个报价", text(carmenere, R.id.demand_wine_baojia_number));
		assertEquals(View.VISIBLE, show.findViewById(R.id.demand_dot_1).getVisibility());
		PullToRefreshBase<?> pull = (PullToRefreshBase<?>) show.findViewById(R.id.demand_fragment_list);
		pull(pull, Mode.PULL_FROM_END);
		// Both demands fit on the first page, so a pull from the end only reports the end.
		waitForToast("到底了");

		// Once the offer has been looked at (on another phone), a pull from the top shows neither badge nor dot.
		synchronized (store) {
			fresh.ownerSeen = true;
		}
		pull(pull, Mode.PULL_FROM_START);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return show.findViewById(R.id.demand_dot_1).getVisibility() == View.GONE;
			}
		});
		// The reloaded row has no badge either.
		assertEquals(View.GONE, shownRow(demands, CARMENERE).findViewById(R.id.deman_alert_number).getVisibility());

		click(show, R.id.show_demand_txt2_id);
		final ListView offers = list(show, R.id.demand_mineprice_fragment_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return offers.isShown();
			}
		});
		waitForRows(offers, 1, SPARKLING);
		assertEquals("报价: 120", text(row(offers, 0), R.id.deal_price));
		// An offer not yet accepted shows 报价中.
		assertEquals("报价中", text(row(offers, 0), R.id.demand_wine_paojia_btn));
		assertEquals(View.GONE, show.findViewById(R.id.demand_dot_2).getVisibility());
	}

	@Test
	public void demandDetailShowsDemandOwnerOffersAndImagesFullScreen() throws Exception {
		Demand d = demand(BORDEAUX);
		// The first offer names wine 7, so it is a wine offer rather than a photo offer.
		addDeal(THIRD, d, "160", false).wid = "7";
		Deal offer = addDeal(THIRD, d, "150", false);
		HomeActivity home = login(SELLER, PASS);
		ListView square = list(home, R.id.lv_demand);
		// The seller sees all four seed demands, with BORDEAUX on top.
		waitForRows(square, 4, BORDEAUX);
		assertTrue(row(square, 0).findViewById(R.id.ll_item).performClick());
		final DemandDetailActivity detail = follow(DemandDetailActivity.class);
		final View root = detail.getWindow().getDecorView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return BORDEAUX.equals(text(root, R.id.demand_content));
			}
		});
		assertEquals("李娜", text(root, R.id.tv_user_name));
		assertEquals("波尔多干红·法国·波尔多·葡萄酒-红葡萄酒·赤霞珠", text(root, R.id.tv_demo1));
		assertEquals("120瓶·广东广州", text(root, R.id.tv_demo2));
		// Both new offers are counted.
		assertEquals("2个报价", text(root, R.id.tv_offer_number));
		assertEquals("我要报价", text(root, R.id.btn_offer));
		ListView offers = list(detail, R.id.lv_detail);
		assertEquals(2, rowCount(offers));
		View offerRow = row(offers, 0);
		// Row 0 is the photo offer by the third user.
		assertEquals("陈默", text(offerRow, R.id.tv_user_name));

		click(detail, R.id.demand_image);
		// The demand's own picture opens full screen from the server's address.
		showAndClose(store.base + "img/demand_1.png");
		assertTrue(offerRow.findViewById(R.id.demand_item_image).performClick());
		// The photo offer's thumbnail opens at its server path.
		showAndClose(store.base + offer.thumb);
		// The wine offer's row, recycled from the photo offer's, opens no photo.
		assertFalse(offers.getAdapter().getView(1, offerRow, offers).findViewById(R.id.demand_item_image).performClick());
	}

	@Test
	public void offerButtonFollowsTheViewer() throws Exception {
		Demand bordeaux = demand(BORDEAUX);
		// The seller has already offered on BORDEAUX, and the buyer has seen it.
		addDeal(SELLER, bordeaux, "150", true);
		HomeActivity home = login(SELLER, PASS);
		ListView square = list(home, R.id.lv_demand);
		waitForRows(square, 4, BORDEAUX);
		// Offered already, own demand, someone else's demand.
		View offered = row(square, 0), own = row(square, 2), open = row(square, 1);
		assertEquals(SPARKLING, text(own, R.id.tv_content));
		assertEquals("已报价", text(offered, R.id.btn_offer));
		// The button keeps no listener once an offer has been made, so the click is not handled.
		assertFalse(offered.findViewById(R.id.btn_offer).performClick());
		assertEquals("我要报价", text(own, R.id.btn_offer));
		// The owner sees 我要报价 on his own demand, but it does nothing.
		assertFalse(own.findViewById(R.id.btn_offer).performClick());
		assertTrue(open.findViewById(R.id.btn_offer).performClick());
		// On someone else's demand the button opens the offer dialog.
		assertTrue(ShadowDialog.getLatestDialog() instanceof DealOfferDialog);

		Intent byId = new Intent(app(), DemandDetailActivity.class).putExtra("demand_id", String.valueOf(bordeaux.id));
		final DemandDetailActivity detail = launch(DemandDetailActivity.class, byId);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "已报价".equals(text(detail, R.id.btn_offer));
			}
		});
		// The detail screen, opened by "demand_id", applies the same rule to the seller's earlier
		// offer.
		assertFalse(detail.findViewById(R.id.btn_offer).performClick());
		assertEquals("王海", text(row(detail, R.id.lv_detail, 0), R.id.tv_user_name));
	}

	// ---- steps -----------------------------------------------------------------------------

	/** Taps the rows with these names on the popup's two wheels, then closes it. */
	private static void pick(PopupWindow popup, String first, String second) {
		// The province wheel is picked before the city wheel, whose rows may depend on it.
		tapRow((ViewGroup) popup.getContentView().findViewById(R.id.wv_province), first);
		tapRow((ViewGroup) popup.getContentView().findViewById(R.id.wv_city), second);
		popup.dismiss();
	}

	private static void tapRow(ViewGroup wheel, String name) {
		// The wheel's first child holds its rows as TextViews, matched by exact text. A missing
		// name fails the test.
		ViewGroup rows = (ViewGroup) wheel.getChildAt(0);
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (name.equals(((TextView) rows.getChildAt(i)).getText().toString())) {
				assertTrue(rows.getChildAt(i).performClick());
				return;
			}
		}
		throw new AssertionError("no row " + name);
	}

	/** Opens the started full-screen image as the system would: it shows the picture of url; a tap closes it. */
	private static void showAndClose(final String url) {
		Intent started = started(FullScreenOneImageActivity.class);
		// The image address reaches the full-screen screen as the "url" extra.
		assertEquals(url, started.getStringExtra("url"));
		Activity a = launch(FullScreenOneImageActivity.class, started);
		final ImageView image = (ImageView) a.findViewById(R.id.iv_full_image);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Drawable shown = image.getDrawable();
				// Memory cache keys are the address, "_", then the size.
				return shown instanceof BitmapDrawable && MemoryCacheUtils.findCachedBitmapsForImageUri(url + "_",
						ImageLoader.getInstance().getMemoryCache()).contains(((BitmapDrawable) shown).getBitmap());
			}
		});
		assertTrue(image.performClick());
		// A tap on the picture finishes the screen.
		assertTrue(a.isFinishing());
	}

	/** Waits until the list lays out a row showing this text, and returns it. */
	private static View shownRow(final ListView list, final String text) {
		// A one-element array lets the anonymous Callable hand the row back.
		final View[] row = new View[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Scans every laid-out child, so if several rows match, the last one is returned.
				for (int i = 0; i < list.getChildCount(); i++) {
					if (showsExactly(list.getChildAt(i), text)) {
						row[0] = list.getChildAt(i);
					}
				}
				return row[0] != null;
			}
		});
		return row[0];
	}

	/** Waits until the list holds n rows and its first row shows this text. */
	private static void waitForRows(final ListView list, final int n, final String first) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The null adapter check keeps row(list, 0) from running before the list is set
				// up.
				return list.getAdapter() != null && rowCount(list) == n
						&& (showsExactly(row(list, 0), first));
			}
		});
	}

	/** Whether a text view under v, shown or not, reads exactly this text. */
	private static boolean showsExactly(View v, String text) {
		// Unlike a substring test, the text must equal the whole label, hidden or not.
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString().equals(text);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (showsExactly(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/** Lets replies still on the way arrive (the square asks for page 1 twice when first shown). */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 10; i++) {
			// Ten rounds each run 100 ms of main-looper time, then sleep 30 ms of real time so
			// that background replies can land.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(30);
		}
	}

	private Demand newest() {
		Demand last = null;
		// Keeps the last value of the loop. It is null if the store has no demands.
		for (Demand d : store.demands.values()) {
			last = d;
		}
		return last;
	}

	/** A demand posted from another phone a moment ago. */
	private void addDemand(String owner, String content) {
		Demand d = new Demand();
		// The id is 500 plus the current count: with the four seed demands, the first added is
		// 504, then 505.
		d.id = 500 + store.demands.size();
		d.uid = store.user(owner).id;
		d.content = content;
		d.num = "10";
		// Chained assignment sets every text field to "".
		d.name = d.country = d.area = d.wine = d.type = d.variety = "";
		// Times are in seconds, and the demand closes an hour after it was posted.
		d.time = System.currentTimeMillis() / 1000;
		d.end = d.time + 3600;
		synchronized (store) {
			// Written under the store's lock, like every other write to the store here.
			store.demands.put(d.id, d);
		}
	}

	/** An offer made from another phone; seen: the demand's owner has looked at it. */
	private Deal addDeal(String bidder, Demand d, String price, boolean seen) {
		Deal x = new Deal();
		// The id is 900 plus the demand's id, so an offer on demand 1 gets 901, and its thumbnail
		// path is built from that number.
		x.id = 900 + d.id;
		x.demand = d;
		x.uid = store.user(bidder).id;
		x.price = price;
		x.thumb = "img/offer_" + x.id + ".png";
		x.time = System.currentTimeMillis() / 1000;
		x.ownerSeen = seen;
		synchronized (store) {
			// The offer joins the demand's list of deals under the store's lock.
			d.deals.add(x);
		}
		return x;
	}

	@Test
	public void ownerRowOfDemandDetailWaitsForTheDemand() throws Exception {
		// A demand the server no longer has: the owner row does nothing.
		Intent gone = new Intent(app(), DemandDetailActivity.class).putExtra("demand_id", "404");
		DemandDetailActivity detail = launch(DemandDetailActivity.class, gone);
		waitForReplies();
		click(detail, R.id.ll_item_user);
		// With no demand loaded, the owner row starts no activity.
		assertEquals(null, shadowOf(app()).getNextStartedActivity());

		Intent byId = new Intent(app(), DemandDetailActivity.class).putExtra("demand_id", String.valueOf(demand(BORDEAUX).id));
		final DemandDetailActivity loaded = launch(DemandDetailActivity.class, byId);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return BORDEAUX.equals(text(loaded, R.id.demand_content));
			}
		});
		click(loaded, R.id.ll_item_user);
		// Once loaded, the owner row opens the buyer's profile.
		assertEquals(store.user(BUYER).id, started(DemandInfoActivity.class).getStringExtra("oid"));
	}

	@Test
	public void emptyListsStopAPullFromTheEnd() throws Exception {
		synchronized (store) {
			// With no demands, the square, my demands and my offers all load empty.
			store.demands.clear();
		}
		HomeActivity home = login(BUYER, PASS);
		pullEndOfEmpty(home, R.id.lv_demand);
		click(home, R.id.activity_home_left_id);
		ShowDemandActivity show = follow(ShowDemandActivity.class);
		pullEndOfEmpty(show, R.id.demand_fragment_list);
		click(show, R.id.show_demand_txt2_id);
		pullEndOfEmpty(show, R.id.demand_mineprice_fragment_list);
	}

	/** Once the list has loaded empty, a pull from its end stops at once. */
	private static void pullEndOfEmpty(Activity a, int id) throws Exception {
		PullToRefreshBase<?> pull = (PullToRefreshBase<?>) a.findViewById(id);
		// Waits for the empty load to finish before pulling, so that the pull meets the empty
		// list.
		waitForReplies();
		ListView list = (ListView) pull.getRefreshableView();
		assertEquals(0, rowCount(list));
		pull(pull, Mode.PULL_FROM_END);
		// The pull is over at once, with no load left running.
		assertFalse(pull.isRefreshing());
	}

	/** The categories come once without their list; the next tap asks the server again and shows them. */
	@Test
	public void categoryPickerAsksAgainAfterABadReply() throws Exception {
		login(BUYER, PASS);
		Object categories;
		synchronized (store) {
			// The categories are taken out of the seed data, so the first reply lacks its list and
			// the screen reports 解析错误.
			categories = store.seed.remove("categories");
		}
		SendCommandActivity send = launch(SendCommandActivity.class);
		final PopupWindow before = popup();
		click(send, R.id.send_demand_category);
		waitForToast("解析错误");
		synchronized (store) {
			// The categories are put back, so the next tap must ask the server again to show the
			// popup.
			store.seed.put("categories", categories);
		}
		click(send, R.id.send_demand_category);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return popup() != before && popup().isShowing();
			}
		});
	}
}
