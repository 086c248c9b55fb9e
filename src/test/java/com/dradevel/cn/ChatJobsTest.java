/*
 * Drives the app end to end under Robolectric against the server that AppTestCase starts, logging
 * in as seed users and checking what each screen shows. Chat and share tests act as one user, then
 * log in as another and read the 消息 tab and the chat rows. Command tests post as another phone
 * through call() and wait for HomeActivity's dots. Notification tests replay a tap through
 * SplashActivity into the kept HomeActivity controller with open(). The QR test feeds hand-made
 * preview frames to the shadow camera. A @Before step clears the three seed users' conversations,
 * because the chat manager is one instance for the JVM.
 */
package com.dradevel.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dradevel.cn.activity.ChatActivity;
import com.dradevel.cn.activity.HomeActivity;
import com.dradevel.cn.activity.LoginActivity;
import com.dradevel.cn.activity.SelectContactToShareActivity;
import com.dradevel.cn.activity.SplashActivity;
import com.dradevel.cn.activity.WebViewActivity;
import com.dradevel.cn.demand.activity.DemandInfoActivity;
import com.dradevel.cn.demand.activity.MyActionActivity;
import com.dradevel.cn.demand.activity.MyAssessActivity;
import com.dradevel.cn.demand.activity.OfferListActivity;
import com.dradevel.cn.demand.activity.OfferListMyActivity;
import com.dradevel.cn.demand.activity.ShowDemandActivity;
import com.dradevel.cn.fragment.MineFragment;
import com.dradevel.cn.receiver.CmdReceiver;
import com.dradevel.cn.server.Store.Demand;
import com.dradevel.cn.server.Store.User;
import com.dradevel.cn.utils.UrlFactory;
import com.dradevel.cn.wine.activity.EventDetailActivity;
import com.dradevel.cn.wine.activity.WineDetailActivity;
import com.dradevel.cn.zxing.CaptureActivity;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.loopj.android.http.RequestParams;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;

/** Issue 12: chat, sharing to a friend, command dots and notification jumps, the QR scanner. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest extends AppTestCase {

	/**
	 * THIRD is a seed user with no friends, as the share test below shows; HX_PRE is the start of
	 * every chat account name, see hx().
	 */
	private static final String THIRD = "13800000003", HX_PRE = "milu_";
	/**
	 * Start texts of two seed demands; demand() and waitForRow() match on a prefix or a substring,
	 * so the full content need not be spelled out.
	 */
	private static final String RIESLING = "寻找德国雷司令", SPARKLING = "年会用起泡酒";

	/** The chat stand-in keeps conversations for the whole JVM: start each test with none. */
	@Before
	public void emptyConversations() {
		// One chat manager serves every test in the JVM, so anything left by an earlier test would
		// show up in this one's unread counts.
		EMChatManager chat = EMChatManager.getInstance();
		for (String mobile : Arrays.asList(SELLER, BUYER, THIRD)) {
			// Each account is logged in before its delete, so the three are cleared in turn; Done
			// discards the callback results.
			chat.login(hx(mobile), "x", new Done());
			chat.deleteAllConversation();
		}
		// Logging out leaves no chat user behind, so no test starts already signed in to chat.
		chat.logout();
	}

	@Test
	public void textSentInChatShowsInTheOthersMessagesTabWithUnreadCountAndBadge() {
		// The buyer opens the first wine and taps its contact button, which opens a chat with the
		// account that later reads it as the seller.
		HomeActivity home = login(BUYER, PASS);
		ChatActivity chat = openFirstWine(home, R.id.wine_detail_contact_supported_btn, ChatActivity.class);
		// An empty box must only toast; row 0 later holding the typed text shows that nothing was
		// sent before it.
		click(chat, R.id.bt_send);
		waitForToast("请输入消息内容");
		type(chat, R.id.et_content, "这款酒还有货吗");
		click(chat, R.id.bt_send);
		// row() asks the adapter for the position after the header views, so this works before the
		// list lays out its children.
		assertEquals("这款酒还有货吗", text(row(chat, R.id.lv_messages, 0), R.id.tv_content));

		// A second login replaces the buyer's session; the badge counts the one message waiting
		// for the seller.
		home = login(SELLER, PASS);
		assertEquals("1", text(home, R.id.unread_msg_number));
		assertTrue(home.findViewById(R.id.unread_msg_layout).isShown());
		click(home, R.id.activity_home_bottom_msg);
		// Row 0 is the only conversation, since @Before removed all earlier ones.
		View conversation = row(home, R.id.lv_chat_history, 0);
		assertEquals("李娜", text(conversation, R.id.tv_name));
		assertEquals("这款酒还有货吗", text(conversation, R.id.tv_last_msg));
		assertEquals("1", text(conversation, R.id.tv_unread));

		// A message from the buyer's phone while the seller looks at the 消息 tab.
		EMMessage more = EMMessage.createSendMessage(EMMessage.Type.TXT);
		// A message addressed from the buyer's account to the seller's reaches the open 消息 tab
		// without a second ChatActivity.
		more.addBody(new TextMessageBody("下周能发货吗"));
		more.setFrom(hx(BUYER));
		more.setReceipt(hx(SELLER));
		EMChatManager.getInstance().sendMessage(more, null);
		// The message is handled asynchronously, so the looper is idled until the badge goes from
		// 1 to 2.
		waitForText(home.findViewById(R.id.unread_msg_number), "2");
		assertEquals("2", text(row(home, R.id.lv_chat_history, 0), R.id.tv_unread));
		assertEquals("下周能发货吗", text(row(home, R.id.lv_chat_history, 0), R.id.tv_last_msg));

		((ListView) home.findViewById(R.id.lv_chat_history)).performItemClick(null, 0, 0);
		// Opening the conversation shows both messages and marks them read, which brings the
		// manager's unread count to 0.
		chat = follow(ChatActivity.class);
		assertEquals("李娜", text(chat, R.id.tv_title));
		assertEquals(2, rowCount(list(chat, R.id.lv_messages)));
		assertEquals(0, EMChatManager.getInstance().getUnreadMsgsCount());
	}

	@Test
	public void cardsSharedToAFriendArriveAndOpenTheWineEventAndUser() {
		// The seller shares three cards, a wine, an event and a user, to the first friend, and
		// each one also to an outside platform.
		HomeActivity home = login(SELLER, PASS);
		WineDetailActivity wine = openFirstWine(home, 0, WineDetailActivity.class);
		shareToFriend(wine, "李娜");
		// sharePop returns the share service; its last platform and last shared content are what
		// that tap handed over.
		UMSocialService share = sharePop(wine, R.id.rl_weixin_friend);
		assertEquals(SHARE_MEDIA.WEIXIN, share.getLastPlatform());
		assertEquals("圣爱美庄园干红", share.getLastShared().getTitle());
		// The link is the base URL plus "site/product_" and the wine id, 1 for the first wine.
		assertEquals(UrlFactory.baseUrl + "site/product_1", share.getLastShared().getTargetUrl());

		EventDetailActivity event = openFirstBanner(home);
		shareToFriend(event, "李娜");
		share = sharePop(event, R.id.rl_weixin_circle);
		assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, share.getLastPlatform());
		assertEquals("波尔多名庄品鉴会", share.getLastShared().getTitle());

		click(home, R.id.activity_home_bottom_milu);
		// The avatar on the Riesling demand's row opens its poster's page; the oid check at the
		// end shows that poster is THIRD.
		waitForRow(home, RIESLING).findViewById(R.id.iv_user_parent).performClick();
		DemandInfoActivity user = follow(DemandInfoActivity.class);
		waitForText(user.getWindow().getDecorView(), "陈默");
		shareToFriend(user, "李娜");
		share = sharePop(user, R.id.rl_qq_friend);
		assertEquals(SHARE_MEDIA.QQ, share.getLastPlatform());
		assertEquals("陈默", share.getLastShared().getTitle());

		// The buyer sees one conversation holding the three cards, all unread.
		home = login(BUYER, PASS);
		click(home, R.id.activity_home_bottom_msg);
		assertEquals("3", text(row(home, R.id.lv_chat_history, 0), R.id.tv_unread));
		((ListView) home.findViewById(R.id.lv_chat_history)).performItemClick(null, 0, 0);
		ChatActivity chat = follow(ChatActivity.class);
		assertEquals("圣爱美庄园干红", text(row(chat, R.id.lv_messages, 0), R.id.tv_card_title));
		// Each card's ll_card opens the screen of what it stands for, with its id in an extra: wid
		// for the wine, aid for the event, oid for the user.
		row(chat, R.id.lv_messages, 0).findViewById(R.id.ll_card).performClick();
		assertEquals("1", started(WineDetailActivity.class).getStringExtra("wid"));
		row(chat, R.id.lv_messages, 1).findViewById(R.id.ll_card).performClick();
		assertEquals("1", started(EventDetailActivity.class).getStringExtra("aid"));
		assertEquals("陈默", text(row(chat, R.id.lv_messages, 2), R.id.tv_card_title));
		row(chat, R.id.lv_messages, 2).findViewById(R.id.ll_card).performClick();
		assertEquals(store.user(THIRD).id, started(DemandInfoActivity.class).getStringExtra("oid"));
	}

	@Test
	public void sharingToAFriendNeedsALoginAndTellsAUserWithoutFriends() {
		// @Before left the app logged out, so 迷露好友 leads to LoginActivity instead of the contact
		// list.
		WineDetailActivity wine = openFirstWine(launch(HomeActivity.class), 0, WineDetailActivity.class);
		click(wine, R.id.common_head_right_btn1);
		popup().getContentView().findViewById(R.id.rl_milu_friend).performClick();
		started(LoginActivity.class);

		// THIRD has no friends: the select screen toasts and shows no rows.
		wine = openFirstWine(login(THIRD, PASS), 0, WineDetailActivity.class);
		click(wine, R.id.common_head_right_btn1);
		popup().getContentView().findViewById(R.id.rl_milu_friend).performClick();
		SelectContactToShareActivity select = follow(SelectContactToShareActivity.class);
		waitForToast("您还没有好友，快去添加好友吧~");
		assertEquals(0, rowCount(list(select, R.id.lv_contacts)));
	}

	@Test
	public void serverCommandsOfNewOfferAcceptedOfferAndNewCommentSetTheDots() throws Exception {
		// The manifest's CmdReceiver takes the broadcast that WYFHXSDKHelper makes of a chat command.
		assertTrue(shadowOf(app()).getReceiversForIntent(new Intent(CmdReceiver.INTENT)).get(0) instanceof CmdReceiver);
		// The controller is kept, not only the activity, so open() can later pause this same
		// HomeActivity and hand it new intents.
		submitLogin(launch(LoginActivity.class), SELLER, PASS);
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, started(HomeActivity.class)).setup();
		HomeActivity home = controller.get();
		// The dot must be hidden before the offer so that the later wait proves the server command
		// set it.
		final View titleDot = home.findViewById(R.id.iv_title_dot);
		// The square's two first loads set the dot from what was new then: both come in before the offer.
		final ListView square = list(home, R.id.lv_demand);
		// First rows, then waitForReplies for every HTTP request to finish, so both first loads
		// have applied their dot state before the check.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rowCount(square) > 0;
			}
		});
		waitForReplies();
		assertTrue(titleDot.getVisibility() != View.VISIBLE);

		// The buyer's phone offers on the seller's demand: a new offer (1).
		User buyer = store.user(BUYER), seller = store.user(SELLER);
		// These params are reused for the seller's offer with only id, key and did replaced; price
		// and thumb stay.
		RequestParams offer = new RequestParams();
		offer.put("id", buyer.id);
		offer.put("key", buyer.key);
		offer.put("did", demand(SPARKLING).id);
		offer.put("price", "120");
		// photo() writes a 64×64 PNG to the cache dir, which is posted as the offer's picture.
		offer.put("thumb", photo(new File(app().getCacheDir(), "offer.png")));
		call(UrlFactory.DETAIL_OFFER, offer);
		waitForVisible(titleDot);
		// Tapping the left title icon opens ShowDemandActivity and clears the dot, so the next
		// wait proves the accept command set it again.
		click(home, R.id.activity_home_left_id);
		started(ShowDemandActivity.class);
		assertTrue(titleDot.getVisibility() != View.VISIBLE);

		// The seller's offer on the buyer's demand, accepted from the buyer's phone (3).
		Demand bordeaux = demand("采购波尔多干红");
		offer.put("id", seller.id);
		offer.put("key", seller.key);
		offer.put("did", bordeaux.id);
		call(UrlFactory.DETAIL_OFFER, offer);
		// The seller's offer is the newest deal of the demand, so its id is taken from the last
		// entry.
		String deal = String.valueOf(bordeaux.deals.get(bordeaux.deals.size() - 1).id);
		// Null params make call() a GET; the accept URL carries the buyer's credentials, the
		// demand and the deal.
		call(UrlFactory.dealAccept(buyer.id, buyer.key, String.valueOf(bordeaux.id), deal), null);
		waitForVisible(titleDot);
		// Its notification, tapped, opens that offer as a tapped push does.
		NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification's pending intent is unwrapped to the intent it would start, which
		// open() then replays.
		Intent tap = shadowOf(shadowOf(notifications).getNotification(342).contentIntent).getSavedIntent();
		// That offer opens in OfferListMyActivity, with did as a string extra.
		assertEquals(String.valueOf(bordeaux.id), open(controller, tap, OfferListMyActivity.class).getStringExtra("did"));

		// The buyer rates the seller (4): the 我的 tab's dot and the 我的评价 dot.
		RequestParams comment = new RequestParams();
		comment.put("id", buyer.id);
		comment.put("key", buyer.key);
		comment.put("c_uid", seller.id);
		comment.put("score", "5");
		comment.put("content", "发货及时");
		// The rating is posted as the buyer; the resulting command must light both the 我的 tab dot
		// and the 我的评价 dot.
		call(UrlFactory.commentAdd(), comment);
		waitForVisible(home.findViewById(R.id.iv_four_dot));
		assertEquals(View.VISIBLE, home.findViewById(R.id.iv_pingjia_dot).getVisibility());
	}

	@Test
	public void tappedNotificationOpensTheScreenOfEachAction() {
		// Same start as the test above, keeping the controller so each tap can reach the running
		// HomeActivity.
		submitLogin(launch(LoginActivity.class), SELLER, PASS);
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, started(HomeActivity.class)).setup();
		HomeActivity home = controller.get();
		String did = String.valueOf(demand(SPARKLING).id);

		// Actions 1 and 2 both open OfferListActivity with did as an int extra, and clear the
		// title dot that leftTopDot set just before.
		for (String action : new String[] { "1", "2" }) {
			home.leftTopDot(true);
			assertEquals(Integer.parseInt(did), tapNotification(controller, action, did, OfferListActivity.class).getIntExtra("did", -1));
			assertTrue(home.findViewById(R.id.iv_title_dot).getVisibility() != View.VISIBLE);
		}
		// Action 3 opens OfferListMyActivity with did as a string extra, unlike the int of 1 and
		// 2.
		assertEquals(did, tapNotification(controller, "3", did, OfferListMyActivity.class).getStringExtra("did"));

		// Both dots are set first so the tap proves action 4 clears them; they become INVISIBLE,
		// not GONE.
		home.rightBottomDot(true);
		MineFragment.getInstance().pingjiaDot(true);
		tapNotification(controller, "4", "", MyAssessActivity.class);
		assertEquals(View.INVISIBLE, home.findViewById(R.id.iv_four_dot).getVisibility());
		assertEquals(View.INVISIBLE, home.findViewById(R.id.iv_pingjia_dot).getVisibility());
		// Actions 5, 6 and 7 all open MyActionActivity and clear both the 我的 tab dot and the 活动
		// dot.
		for (String action : new String[] { "5", "6", "7" }) {
			home.rightBottomDot(true);
			MineFragment.getInstance().huodongDot(true);
			tapNotification(controller, action, "", MyActionActivity.class);
			assertEquals(View.INVISIBLE, home.findViewById(R.id.iv_four_dot).getVisibility());
			assertEquals(View.INVISIBLE, home.findViewById(R.id.iv_huodong_dot).getVisibility());
		}
		// Action 8 carries a page URL as its data, which WebViewActivity receives as its url
		// extra.
		String page = store.base + "site/about";
		assertEquals(page, tapNotification(controller, "8", page, WebViewActivity.class).getStringExtra("url"));
		// Once handled, the pending jump is cleared from GloableValues.
		assertNull(GloableValues.jumpEntity);
	}

	@Test
	public void scanningAFrameWithAQrCodeShowsItsText() throws Exception {
		// The scanner is reached without logging in, from the add icon's popup menu.
		HomeActivity home = launch(HomeActivity.class);
		click(home, R.id.activity_home_add_icon_id);
		popup().getContentView().findViewById(R.id.pop_menu_define_sao).performClick();
		CaptureActivity capture = follow(CaptureActivity.class);
		// The preview surface is made: the app opens the camera and registers for its frames.
		FakeSurfaceHolder holder = shadowOf((SurfaceView) capture.findViewById(R.id.sv_capture_preview))
				.getFakeSurfaceHolder();
		// No real surface is made under Robolectric, so each registered callback is told by hand
		// that it exists.
		for (SurfaceHolder.Callback c : holder.getCallbacks()) {
			c.surfaceCreated(holder);
		}
		// The activity's private camera field is read by reflection, since it exposes no getter.
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		assertTrue("the surface opens the camera", camera != null);
		ShadowCamera shadow = shadowOf(camera);
		assertTrue(shadow.isPreviewing() && shadow.getPreviewDisplay() == holder);

		// The frame is sized from the camera's preview size, e.g. 640×480 gives 460800 bytes.
		Camera.Size size = camera.getParameters().getPreviewSize();
		byte[] frame = new byte[size.width * size.height * 3 / 2]; // NV21: luminance, then chroma
		// A uniform grey frame holds no code, so the prompt text must stay.
		Arrays.fill(frame, (byte) 128);
		shadow.invokePreviewCallback(frame);
		assertEquals("将二维码放入取景框内即可自动扫描", text(capture, R.id.tv_capture_result));
		// The code is drawn at the frame's size so its pixels map one to one onto the luminance
		// plane.
		BitMatrix code = new QRCodeWriter().encode("https://www.himilu.com/group_7", BarcodeFormat.QR_CODE,
				size.width, size.height);
		// Only the first width×height bytes, the luminance, are overwritten: 0 for dark modules,
		// 255 for light; the chroma stays 128.
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				frame[y * size.width + x] = code.get(x, y) ? 0 : (byte) 255;
			}
		}
		shadow.invokePreviewCallback(frame);
		assertEquals("https://www.himilu.com/group_7", text(capture, R.id.tv_capture_result));
		// After a successful decode the app releases the camera.
		assertTrue("the camera is let go", shadow.isReleased());
	}

	// ---- helpers ------------------------------------------------------------------------------

	private String hx(String mobile) {
		// Chat account names are the prefix plus the server's user id, e.g. id 2 gives "milu_2".
		return HX_PRE + store.user(mobile).id;
	}

	/** Opens the first wine of the 找酒 tab and taps a button there (0: none), following what it starts. */
	@SuppressWarnings("unchecked")
	private static <T extends android.app.Activity> T openFirstWine(HomeActivity home, int button, Class<T> next) {
		click(home, R.id.activity_home_bottom_wine);
		// The wines load asynchronously, so the wait covers both a missing adapter and an empty
		// one.
		final ListView list = (ListView) home.findViewById(R.id.search_wine_listview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && rowCount(list) > 0;
			}
		});
		list.performItemClick(null, 0, 0);
		WineDetailActivity wine = follow(WineDetailActivity.class);
		waitForText(wine.getWindow().getDecorView(), "圣爱美庄园干红");
		// Zero means no button: the detail screen itself is returned, so callers pass
		// WineDetailActivity as next.
		if (button == 0) {
			return (T) wine;
		}
		click(wine, button);
		return follow(next);
	}

	/** The first banner page of the 找酒 tab: the seed's event. */
	private static EventDetailActivity openFirstBanner(HomeActivity home) {
		click(home, R.id.activity_home_bottom_wine);
		final ViewPager pager = (ViewPager) home.findViewById(R.id.search_mine_viewpager);
		final View[] page = new View[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Banner pages are tagged with their position, and the pager's children need not
				// be in that order, so the page is found by tag 0.
				for (int c = 0; c < pager.getChildCount(); c++) {
					if (Integer.valueOf(0).equals(pager.getChildAt(c).getTag())) {
						page[0] = pager.getChildAt(c);
					}
				}
				return page[0] != null;
			}
		});
		page[0].performClick();
		EventDetailActivity event = follow(EventDetailActivity.class);
		waitForText(event.getWindow().getDecorView(), "波尔多名庄品鉴会");
		return event;
	}

	/** Share → 迷露好友 → the first friend → 确定, and the card is sent. */
	private static void shareToFriend(android.app.Activity detail, String friend) {
		click(detail, R.id.common_head_right_btn1);
		popup().getContentView().findViewById(R.id.rl_milu_friend).performClick();
		final SelectContactToShareActivity select = follow(SelectContactToShareActivity.class);
		// The friend must be row 0, because tapping position 0 is what sends the card.
		ListView contacts = (ListView) select.findViewById(R.id.lv_contacts);
		assertEquals(friend, text(row(contacts, 0), R.id.tv_name));
		contacts.performItemClick(null, 0, 0);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您要分享给 " + friend + " 吗", shadowOf(ask).getMessage().toString());
		// Confirming the dialog sends the card, after which the select screen finishes and the
		// success toast shows.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForFinish(select);
		waitForToast("分享成功");
	}

	/** Share → one of the outside platforms; returns the share service it was handed to. */
	private static UMSocialService sharePop(android.app.Activity detail, int platform) {
		click(detail, R.id.common_head_right_btn1);
		popup().getContentView().findViewById(platform).performClick();
		// The share service is fetched by its descriptor; the assertions read what was last handed
		// to it.
		return UMServiceFactory.getUMSocialService("com.umeng.share");
	}

	/**
	 * Builds the JSON a push carries, e.g. action "3" and data "5" give {"action":"3","data":"5"};
	 * data is not escaped.
	 */
	private static Intent tapNotification(ActivityController<HomeActivity> home, String action, String data, Class<?> screen) {
		return open(home, new Intent(app(), SplashActivity.class)
				.putExtra("custom_content", "{\"action\":\"" + action + "\",\"data\":\"" + data + "\"}"), screen);
	}

	/** Shows the notification tap at the splash and the running HomeActivity (singleTask); returns what it starts. */
	private static Intent open(ActivityController<HomeActivity> home, Intent tap, Class<?> screen) {
		// The splash reads the tap and starts HomeActivity; as that is singleTask, the running one
		// gets it through pause, newIntent and resume, and only then starts the target screen.
		launch(SplashActivity.class, tap);
		home.pause().newIntent(started(HomeActivity.class)).resume();
		return started(screen);
	}

	private static void waitForText(final View root, final String text) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return holds(root, text);
			}
		});
	}

	/** Whether a text view under v, shown or not, holds this text. */
	private static boolean holds(View v, String text) {
		// Unlike AppTestCase.shows, hidden text views count too, and a substring is enough.
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString().contains(text);
		}
		// The instanceof test in the loop condition ends the search at views that are neither text
		// views nor groups.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (holds(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	private static class Done implements EMCallBack {
		public void onSuccess() {
		}

		public void onError(int code, String message) {
		}

		public void onProgress(int progress, String status) {
		}
	}
}
