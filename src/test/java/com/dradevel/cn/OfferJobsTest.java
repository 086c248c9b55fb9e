/*
 * Robolectric tests drive the app's offer flows through its real screens and dialogs against a
 * test server whose records the tests read and change through store. The flows are a seller
 * offering on a buyer's demand with a photo or one of their wines, the owner accepting, delaying,
 * closing and reopening a demand, and the seller's view once an offer is accepted. Each test logs
 * in through AppTestCase helpers, taps views, and answers the system intents the app starts
 * (picker, camera, crop) by hand. It then checks both the screen and the store's records. Some
 * offers and status changes are posted straight to the server with RequestParams, acting for
 * another phone.
 */
package com.dradevel.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dradevel.cn.activity.HomeActivity;
import com.dradevel.cn.activity.LoginActivity;
import com.dradevel.cn.demand.activity.DemandDetailActivity;
import com.dradevel.cn.demand.activity.FullScreenOneImageActivity;
import com.dradevel.cn.demand.activity.OfferListActivity;
import com.dradevel.cn.demand.activity.OfferListMyActivity;
import com.dradevel.cn.demand.activity.ShowDemandActivity;
import com.dradevel.cn.dialog.ConfirmDialog;
import com.dradevel.cn.dialog.ConfirmImageDialog;
import com.dradevel.cn.dialog.ConfirmOfferDialog;
import com.dradevel.cn.dialog.DealOfferDialog;
import com.dradevel.cn.dialog.OfferListDialog;
import com.dradevel.cn.dialog.UpImageDialog;
import com.dradevel.cn.server.MiluServer;
import com.dradevel.cn.server.Store.Deal;
import com.dradevel.cn.server.Store.Demand;
import com.dradevel.cn.server.Store.User;
import com.dradevel.cn.server.Store.Wine;
import com.dradevel.cn.utils.UrlFactory;
import com.easemob.chat.EMChatManager;
import com.loopj.android.http.RequestParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

/** Jobs 5-7: making an offer, the owner's offer list, and the bidder's view of an offer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp") // a tall phone, so that the lists lay out all their rows
public class OfferJobsTest extends AppTestCase {

	/** Seed demands of BUYER, and a third seed user. */
	private static final String BORDEAUX = "采购波尔多干红", CARMENERE = "长期收购智利佳美娜", THIRD = "13800000003";

	@Test
	public void offerWithPickedPhotoFromSquareShowsInMyOffers() throws Exception {
		HomeActivity home = login(SELLER, PASS);
		tap(waitForRow(home, BORDEAUX), R.id.btn_offer);
		Dialog offer = dialog(DealOfferDialog.class);
		((TextView) offer.findViewById(R.id.et_price)).setText("180");
		tap(offer, R.id.btn_upload);
		// The image source is picked in a popup, not a dialog, so popup() is used to reach the
		// select-photo entry.
		tap(dialog(UpImageDialog.class), R.id.ll_img);
		popup().getContentView().findViewById(R.id.tv_select_photo).performClick();
		// Robolectric starts no picker, so the started intent is fetched and its result is
		// delivered by hand.
		Intent pick = nextStarted();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File photo = photo(new File(app().getCacheDir(), "picked.png"));
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		crop(home, photo);
		tap(dialog(UpImageDialog.class), R.id.btn_true);
		Dialog confirm = dialog(ConfirmImageDialog.class);
		assertEquals("180", text(confirm.getWindow().getDecorView(), R.id.tv_price));
		tap(confirm, R.id.btn_true);
		// The success dialog appears only after the server replies, so the test waits for it
		// before tapping.
		waitForDialog(ConfirmDialog.class);
		tap(dialog(ConfirmDialog.class), R.id.btn_true);

		ShowDemandActivity mine = follow(ShowDemandActivity.class);
		View row = waitForRow(mine, BORDEAUX);
		assertTrue(shows(row, "报价: 180") && shows(row, "等待买家选择"));
		// The demand has no offers beforehand, so deals.get(0) is the one just made; a thumb under
		// "upload/" shows the server stored the uploaded picture.
		Deal deal = demand(BORDEAUX).deals.get(0);
		assertEquals(store.user(SELLER).id, deal.uid);
		assertEquals("180", deal.price);
		assertTrue(deal.thumb, deal.thumb.startsWith("upload/"));
	}

	@Test
	public void offerRulesNoticeAndRefusalOnDemandDetail() throws Exception {
		HomeActivity home = login(SELLER, PASS);
		tap(waitForRow(home, BORDEAUX), R.id.ll_item);
		DemandDetailActivity detail = follow(DemandDetailActivity.class);
		waitForOfferButton(detail);
		click(detail, R.id.btn_offer);
		Dialog offer = dialog(DealOfferDialog.class);
		// Price checks run before anything else: an empty price and then a zero price are each
		// refused with a toast, and the dialog stays open.
		tap(offer, R.id.btn_upload);
		waitForToast("请输入价格");
		((TextView) offer.findViewById(R.id.et_price)).setText("0");
		tap(offer, R.id.btn_upload);
		waitForToast("价格不能为0");
		((TextView) offer.findViewById(R.id.et_price)).setText("150");
		// Not vip: told so, then back to the same offer.
		tap(offer, R.id.btn_list_select);
		assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_content_two)
				.startsWith("只有通过"));
		tap(ShadowDialog.getLatestDialog(), R.id.btn_true_two);
		assertTrue(offer.isShowing());
		tap(offer, R.id.btn_upload);
		// Confirming before any picture is chosen is refused.
		tap(dialog(UpImageDialog.class), R.id.btn_true);
		waitForToast("请上传酒款图片");

		// The camera writes to the EXTRA_OUTPUT file the app chose, so the result intent is null
		// and crop reads that file through shot.
		Intent camera = takePhoto();
		shadowOf(detail).receiveResult(camera, Activity.RESULT_OK, null);
		crop(detail, shot(camera));
		tap(dialog(UpImageDialog.class), R.id.btn_true);

		// Meanwhile the owner closes the demand: the server's refusal is shown.
		Demand d = demand(BORDEAUX);
		User owner = store.user(BUYER);
		RequestParams close = new RequestParams();
		close.put("id", owner.id);
		close.put("key", owner.key);
		close.put("did", d.id);
		// Status 1 is the value a closed demand holds, as ownerDelaysClosesAndRestartsDemand
		// asserts after a close.
		close.put("status", 1);
		call(UrlFactory.switchDemandStatus, close);
		// The offer is posted only now, after the demand was closed, so the server refuses it.
		tap(dialog(ConfirmImageDialog.class), R.id.btn_true);
		waitForToast("该需求已停止报价");
		// The refusal stored no deal, so the demand's offers stay empty.
		assertTrue(d.deals.isEmpty());
	}

	@Test
	public void vipOffersOneOfOwnWines() {
		// Picking from one's own wines is allowed for a vip; a non-vip gets the notice shown in
		// offerRulesNoticeAndRefusalOnDemandDetail.
		store.setVip(SELLER, "1");
		HomeActivity home = login(SELLER, PASS);
		tap(waitForRow(home, BORDEAUX), R.id.btn_offer);
		Dialog offer = dialog(DealOfferDialog.class);
		((TextView) offer.findViewById(R.id.et_price)).setText("200");
		tap(offer, R.id.btn_list_select);
		Dialog list = dialog(OfferListDialog.class);
		View wine = waitForRow(list.getWindow().getDecorView(), "金丘黑皮诺干红");
		// Confirming with no wine chosen is refused, so the row is clicked only afterwards and the
		// confirm is repeated.
		tap(list, R.id.btn_true);
		waitForToast("请选择要发布的产品");
		wine.performClick();
		tap(list, R.id.btn_true);
		Dialog confirm = dialog(ConfirmOfferDialog.class);
		assertEquals("金丘黑皮诺干红", text(confirm.getWindow().getDecorView(), R.id.tv_name));
		tap(confirm, R.id.btn_true);
		waitForDialog(ConfirmDialog.class);

		Deal deal = demand(BORDEAUX).deals.get(0);
		// The deal records the wine by wid, a key into store.wines, and that wine must belong to
		// the seller.
		Wine chosen = store.wines.get(deal.wid);
		assertEquals("金丘黑皮诺干红", chosen.chinese_name);
		assertEquals(store.user(SELLER).id, chosen.uid);
		assertEquals("200", deal.price);
	}

	@Test
	public void ownerAcceptsAnOfferAndTheDemandCloses() throws Exception {
		Demand d = demand(BORDEAUX);
		// Two offers come from other phones: the seller's at 150 and the third user's at 160. The
		// header therefore reads two offers.
		Deal seller = offer(SELLER, d, "150");
		offer(THIRD, d, "160");
		Intent open = openOfferList(BORDEAUX);
		final OfferListActivity list = launch(OfferListActivity.class, open);
		View row = waitForRow(list, "王海");
		assertTrue(shows(row, "150"));
		assertEquals("报价中", text(list, R.id.offer_status));
		assertEquals("2个报价", text(list, R.id.offer_number));
		tap(row, R.id.offer_list_accept);
		assertEquals("确认接受此报价?", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_content));
		// In this dialog btn_cancel is the button that goes ahead, as in switchStatus; the result
		// notice then opens as a newer dialog, which the wait reads.
		tap(ShadowDialog.getLatestDialog(), R.id.btn_cancel);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "您已接受该报价".equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_content));
			}
		});
		// assertSame: the store's accepted deal is the very object that offer returned for the
		// seller.
		assertSame(seller, d.accepted);
		tap(ShadowDialog.getLatestDialog(), R.id.btn_true);
		// Closing the notice finishes the list.
		assertTrue(list.isFinishing());

		// Opened again, the demand reads closed and no offer can be accepted any more.
		final OfferListActivity again = launch(OfferListActivity.class, open);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "已接受报价".equals(text(again, R.id.offer_status));
			}
		});
		assertEquals(View.GONE, again.findViewById(R.id.demand_offer_btn).getVisibility());
		assertEquals(View.GONE, again.findViewById(R.id.delay_btn).getVisibility());
		assertEquals("已接受", text(waitForRow(again, "王海"), R.id.offer_list_accept));
		View other = waitForRow(again, "陈默");
		assertEquals("接受报价", text(other, R.id.offer_list_accept));
		// The other offer's button keeps its label but can no longer be clicked.
		assertFalse(other.findViewById(R.id.offer_list_accept).isClickable());
	}

	@Test
	public void ownerDelaysClosesAndRestartsDemand() {
		Demand d = demand(CARMENERE);
		// The delay adds 24 * 3600 = 86400 to end.
		long end = d.end;
		Intent open = openOfferList(CARMENERE);
		OfferListActivity list = showOfferList(open, "报价中");
		// This demand starts with no offers, so the empty notice shows.
		assertEquals(View.VISIBLE, list.findViewById(R.id.tv_data_no).getVisibility());
		switchStatus(list, R.id.delay_btn, "确定要延期该需求吗？", "需求已延期");
		assertEquals(end + 24 * 3600, d.end);

		// Each switch finishes the list, so a fresh one is launched from the same intent before
		// the next switch.
		switchStatus(showOfferList(open, "报价中"), R.id.demand_offer_btn, "确定要关闭该需求吗？", "需求已关闭");
		assertEquals(1, d.status);

		list = showOfferList(open, "已关闭");
		// Once closed, the delay button becomes the restart button, and restarting sets status 2.
		assertEquals("重启需求", text(list, R.id.delay_btn));
		switchStatus(list, R.id.delay_btn, "确定要重启该需求吗？", "需求已重新开启");
		assertEquals(2, d.status);
	}

	@Test
	public void bidderSeesOwnOfferAccepted() throws Exception {
		Demand d = demand(BORDEAUX);
		Deal mine = offer(SELLER, d, "150");
		offer(THIRD, d, "160");
		User owner = store.user(BUYER);
		// dealAccept carries its arguments in the URL, so the call posts null params.
		call(UrlFactory.dealAccept(owner.id, owner.key, String.valueOf(d.id), String.valueOf(mine.id)), null);

		HomeActivity home = login(SELLER, PASS);
		click(home, R.id.activity_home_left_id);
		ShowDemandActivity show = follow(ShowDemandActivity.class);
		// The second tab of the seller's demands lists the owner's demand the seller offered on.
		click(show, R.id.show_demand_txt2_id);
		View row = waitForRow(show, BORDEAUX);
		assertTrue(shows(row, "已成交") && shows(row, "报价已被接受"));
		row.performClick();
		final OfferListMyActivity my = follow(OfferListMyActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "已接受报价".equals(text(my, R.id.offer_status));
			}
		});
		assertEquals("150", text(my, R.id.offer_my_price));
		assertEquals("1个报价", text(my, R.id.offer_number));
		waitForRow(my, "陈默");
	}

	// ---- steps -----------------------------------------------------------------------------

	/** The owner (BUYER) taps a demand of theirs in my demands; returns the intent that opens its offers. */
	private Intent openOfferList(String content) {
		HomeActivity home = login(BUYER, PASS);
		click(home, R.id.activity_home_left_id);
		ShowDemandActivity show = follow(ShowDemandActivity.class);
		View row = waitForRow(show, content);
		// The click goes through ListView.performItemClick with the row's position and id, which
		// is how the list's OnItemClickListener is reached; performClick on the row view alone
		// would not call it.
		ListView list = (ListView) row.getParent();
		int position = list.getPositionForView(row);
		assertTrue(list.performItemClick(row, position, list.getItemIdAtPosition(position)));
		// The activity is not launched here; callers launch it from the returned intent, which
		// also lets them reopen it after each finish.
		return started(OfferListActivity.class);
	}

	/** Launches OfferListActivity as the system would and waits until the demand shows this status. */
	private OfferListActivity showOfferList(Intent open, final String status) {
		final OfferListActivity list = launch(OfferListActivity.class, open);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return status.equals(text(list, R.id.offer_status));
			}
		});
		return list;
	}

	/** Taps a status button, confirms with "确定"/"确认延期", and waits for the server's result notice. */
	private void switchStatus(OfferListActivity list, int button, String question, final String done) {
		click(list, button);
		assertEquals(question, text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_content));
		// The confirming button sits at btn_cancel; the server's result opens as a newer dialog,
		// so the wait reads getLatestDialog each time.
		tap(ShadowDialog.getLatestDialog(), R.id.btn_cancel);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return done.equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_content));
			}
		});
		tap(ShadowDialog.getLatestDialog(), R.id.btn_true);
		// Closing the result notice finishes the list, so callers launch a new one for the next
		// step.
		assertTrue(list.isFinishing());
	}

	/**
	 * The system's media scanner, which the platform asks for a content address of a camera's
	 * file:// output before it sends the intent; here it hands back the file's own address.
	 */
	public static class MediaScanner extends ContentProvider {
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		/**
		 * Returning true marks the provider as loaded.
		 */
		public boolean onCreate() {
			return true;
		}

		/**
		 * Query, type, insert, delete and update answer null or 0.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Answers the crop the app asks for, as the system's crop would: the picture of the file it was given. */
	/** The layout already reads 我要报价: the loaded demand is what sets the button's listener. */
	private static void waitForOfferButton(final Activity detail) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Clicking before a listener is set would do nothing, and no DealOfferDialog would
				// open.
				return detail.findViewById(R.id.btn_offer).hasOnClickListeners();
			}
		});
	}

	/** From the UpImageDialog shown, the camera is asked for and writes its photo where the app asked. */
	private static Intent takePhoto() throws Exception {
		// The provider is registered under MediaStore.AUTHORITY before the tap, because the
		// platform calls it while the app sends the camera intent.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		tap(dialog(UpImageDialog.class), R.id.ll_img);
		popup().getContentView().findViewById(R.id.tv_take_photo).performClick();
		Intent camera = nextStarted();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// photo writes a picture at the output path, as the camera would, before the caller
		// delivers the result.
		photo(shot(camera));
		return camera;
	}

	private static File shot(Intent camera) {
		// The output path is read back from EXTRA_OUTPUT; if the app set none, getPath is called
		// on null and a NullPointerException ends the test.
		return new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
	}

	private static void crop(Activity host, File photo) {
		// The app must ask for a crop of exactly this file. The result carries the decoded Bitmap
		// as the "data" extra, and decodeFile returns null for a file it cannot read, which
		// assertNotNull catches.
		Intent crop = nextStarted();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(Uri.fromFile(photo), crop.getData());
		Bitmap cropped = BitmapFactory.decodeFile(photo.getPath());
		assertNotNull(cropped);
		shadowOf(host).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
	}

	/** A photo offer made from another phone, straight to the server. */
	private Deal offer(String mobile, Demand d, String price) throws Exception {
		User u = store.user(mobile);
		RequestParams p = new RequestParams();
		p.put("id", u.id);
		p.put("key", u.key);
		p.put("did", d.id);
		p.put("price", price);
		// Each bidder gets its own PNG in the cache directory, named after the mobile.
		p.put("thumb", photo(new File(app().getCacheDir(), "offer" + mobile + ".png")));
		call(UrlFactory.DETAIL_OFFER, p);
		// The list's last deal is taken as the one this post created.
		return d.deals.get(d.deals.size() - 1);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Dialog> T dialog(Class<T> type) {
		Dialog d = ShadowDialog.getLatestDialog();
		// Fails unless the latest dialog is of this type and still showing, so a dialog that was
		// closed or replaced stops the test here and names the dialog it found.
		assertTrue("latest dialog " + d, type.isInstance(d) && d.isShowing());
		return (T) d;
	}

	private static void waitForDialog(final Class<? extends Dialog> type) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Same check as dialog, but re-evaluated until the reply has shown the dialog.
				return type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing();
			}
		});
	}

	@Test
	public void photoTakenWhileHomeIsMadeAnewGoesOnToTheCrop() throws Exception {
		submitLogin(launch(LoginActivity.class), SELLER, PASS);
		// A controller is built instead of a plain launch so that the activity can be recreated
		// later; it starts from the intent the login started.
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, started(HomeActivity.class)).setup();
		tap(waitForRow(controller.get(), BORDEAUX), R.id.btn_offer);
		Dialog offer = dialog(DealOfferDialog.class);
		((TextView) offer.findViewById(R.id.et_price)).setText("180");
		tap(offer, R.id.btn_upload);
		Intent camera = takePhoto();

		// Home is made anew while the camera is open (a turn, or the process restored).
		Field field = EMChatManager.class.getDeclaredField("connectionListeners");
		field.setAccessible(true);
		List<?> listeners = (List<?>) field.get(EMChatManager.getInstance());
		int before = listeners.size();
		HomeActivity home = controller.recreate().get();
		assertEquals(before, listeners.size());
		// the four tabs' pages once, not the restored ones beside them
		assertEquals(4, ((ViewGroup) home.findViewById(R.id.rl_container)).getChildCount());
		// The camera result reaches the new instance, and crop then checks that this instance
		// still asks for a crop of the camera's file.
		shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
		crop(home, shot(camera));
		dialog(UpImageDialog.class); // shown again, with the cropped picture
	}

	@Test
	public void recycledWineOfferRowOpensNoPhoto() throws Exception {
		Demand d = demand(BORDEAUX);
		offer(SELLER, d, "150");
		// Giving this deal a wid makes it a wine offer in the lists.
		offer(THIRD, d, "160").wid = "7";
		Deal photo = new Deal(); // a second photo offer, straight into the store
		photo.id = 999;
		photo.demand = d;
		photo.uid = store.user(THIRD).id;
		photo.price = "170";
		photo.thumb = d.deals.get(0).thumb;
		// The store's lock is held while its list is changed, as traded does.
		synchronized (store) {
			d.deals.add(photo);
		}
		// Newest first: the photo offer, then the wine offer. The wine offer's row, recycled from the
		// photo offer's, opens no photo: in the owner's list, then in the bidder's.
		ListView offers = list(showOfferList(openOfferList(BORDEAUX), "报价中"), R.id.lv_dataList);
		View photoRow = row(offers, 0);
		assertTrue(photoRow.findViewById(R.id.offer_item_img).performClick());
		started(FullScreenOneImageActivity.class);
		// getView(1, photoRow, …) rebinds the photo row's view for the wine offer, as ListView
		// recycling does. performClick returns false when no click listener is set, so the
		// listener from the photo row must be gone.
		assertFalse(offers.getAdapter().getView(1, photoRow, offers).findViewById(R.id.offer_item_img).performClick());

		login(SELLER, PASS);
		OfferListMyActivity my = launch(OfferListMyActivity.class,
				new Intent(app(), OfferListMyActivity.class).putExtra("did", String.valueOf(d.id)));
		waitForRow(my, "陈默");
		offers = list(my, R.id.lv_dataList);
		photoRow = row(offers, 0);
		assertTrue(photoRow.findViewById(R.id.offer_item_img).performClick());
		started(FullScreenOneImageActivity.class);
		assertFalse(offers.getAdapter().getView(1, photoRow, offers).findViewById(R.id.offer_item_img).performClick());
	}

	/** With the server out of reach, confirming an offer (a wine, then a photo) says so. */
	@Test
	public void offerToAnUnreachableServerSaysSo() throws Exception {
		store.setVip(SELLER, "1");
		HomeActivity home = login(SELLER, PASS);
		View row = waitForRow(home, BORDEAUX);
		tap(row, R.id.btn_offer);
		((TextView) dialog(DealOfferDialog.class).findViewById(R.id.et_price)).setText("200");
		tap(dialog(DealOfferDialog.class), R.id.btn_list_select);
		Dialog list = dialog(OfferListDialog.class);
		waitForRow(list.getWindow().getDecorView(), "金丘黑皮诺干红").performClick();
		tap(list, R.id.btn_true);
		// The server is stopped after the wine list has loaded and before the confirm, so only the
		// offer post fails.
		MiluServer.stop();
		tap(dialog(ConfirmOfferDialog.class), R.id.btn_true);
		waitForToast("您的网络不给力，请稍后重试");

		// Resetting the toasts keeps the second waitForToast from matching the first toast.
		ShadowToast.reset();
		tap(row, R.id.btn_offer);
		((TextView) dialog(DealOfferDialog.class).findViewById(R.id.et_price)).setText("180");
		tap(dialog(DealOfferDialog.class), R.id.btn_upload);
		tap(dialog(UpImageDialog.class), R.id.ll_img);
		popup().getContentView().findViewById(R.id.tv_select_photo).performClick();
		File photo = photo(new File(app().getCacheDir(), "picked.png"));
		shadowOf(home).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		crop(home, photo);
		tap(dialog(UpImageDialog.class), R.id.btn_true);
		tap(dialog(ConfirmImageDialog.class), R.id.btn_true);
		waitForToast("您的网络不给力，请稍后重试");
	}

	@Test
	public void photoTakenWhileDemandDetailIsMadeAnewGoesOnToTheCrop() throws Exception {
		login(SELLER, PASS);
		Intent open = new Intent(app(), DemandDetailActivity.class).putExtra("demand_id", String.valueOf(demand(BORDEAUX).id));
		// A controller is used here too so the detail can be recreated while the camera is open.
		ActivityController<DemandDetailActivity> controller = Robolectric.buildActivity(DemandDetailActivity.class, open).setup();
		waitForOfferButton(controller.get());
		click(controller.get(), R.id.btn_offer);
		Dialog offer = dialog(DealOfferDialog.class);
		((TextView) offer.findViewById(R.id.et_price)).setText("150");
		tap(offer, R.id.btn_upload);
		Intent camera = takePhoto();

		// The detail is made anew while the camera is open.
		DemandDetailActivity again = controller.recreate().get();
		// The result goes to the recreated detail, which must still ask for the crop on the
		// camera's file.
		shadowOf(again).receiveResult(camera, Activity.RESULT_OK, null);
		crop(again, shot(camera));
		dialog(UpImageDialog.class); // shown again, with the cropped picture
	}
}
