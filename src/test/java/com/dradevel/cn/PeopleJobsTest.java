/*
 * Robolectric tests cover working with another user: their profile page (rating, friending, chat,
 * sharing), the contacts list with the phone book and search by mobile, the black list under
 * settings, and web pages opened from a push or a home banner. As in the offer tests, each test
 * logs in with AppTestCase helpers, drives the real screens, and checks both the screen and the
 * server's store. PhoneBook answers the phone-contacts screen's queries. traded writes an accepted
 * deal straight into the store, so rating between the two users is allowed.
 */
package com.dradevel.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dradevel.cn.activity.BlackListActivity;
import com.dradevel.cn.activity.ChatActivity;
import com.dradevel.cn.activity.ContactsListActivity;
import com.dradevel.cn.activity.HomeActivity;
import com.dradevel.cn.activity.LoginActivity;
import com.dradevel.cn.activity.PhoneContactsListActivity;
import com.dradevel.cn.activity.SearchContactActivity;
import com.dradevel.cn.activity.SplashActivity;
import com.dradevel.cn.activity.WebViewActivity;
import com.dradevel.cn.db.BlacksDao;
import com.dradevel.cn.db.ContactsDao;
import com.dradevel.cn.db.StrangersDao;
import com.dradevel.cn.demand.activity.CommonWebViewActivitiy;
import com.dradevel.cn.demand.activity.DemandInfoActivity;
import com.dradevel.cn.server.Store.Comment;
import com.dradevel.cn.server.Store.Deal;
import com.dradevel.cn.server.Store.Demand;
import com.dradevel.cn.server.Store.User;
import com.dradevel.cn.utils.UrlFactory;
import com.loopj.android.http.RequestParams;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.media.BaseShareContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** Jobs 1-3 and 8 of issue 12: another user's profile, contacts, the black list, web pages. */
@RunWith(RobolectricTestRunner.class)
public class PeopleJobsTest extends AppTestCase {

	/**
	 * The third seed user's mobile; PhoneBook also lists it as a contact's number.
	 */
	private static final String THIRD = "13800000003";

	@Test
	public void profileFromDemandRowRatesBefriendsChatsAndShares() {
		User seller = store.user(SELLER), chen = store.user(THIRD);
		// Rating needs a trade between the two users, which traded records in the store.
		traded(SELLER, THIRD);
		HomeActivity home = login(SELLER, PASS);
		// Chen adds the seller from his own phone: he is not in this phone's contacts table.
		RequestParams add = new RequestParams();
		add.put("id", chen.id);
		add.put("key", chen.key);
		add.put("friend_id", seller.id);
		call(UrlFactory.FRIEND_ADD, add);
		// Tapping the user area of the third user's demand row opens their profile.
		tap(waitForRow(home, "寻找德国雷司令"), R.id.iv_user_parent);
		final DemandInfoActivity info = follow(DemandInfoActivity.class);
		waitForText(info, R.id.tv_user_name, "陈默");
		assertEquals("京华葡萄酒贸易", text(info, R.id.iv_compant_name));
		assertEquals("北京", text(info, R.id.user_location));
		// No comments yet, so the empty notice shows; it hides once the new comment is listed.
		assertEquals(View.VISIBLE, info.findViewById(R.id.tv_data_no).getVisibility());

		click(info, R.id.btn_assess);
		View popup = popup().getContentView();
		((RatingBar) popup.findViewById(R.id.iv_user_grade)).setRating(4);
		((TextView) popup.findViewById(R.id.comment_content)).setText("沟通顺畅");
		tap(popup, R.id.comment_confirm);
		waitForDialogText("评价成功");
		// The newest comment is the store's last one.
		Comment c = store.comments.get(store.comments.size() - 1);
		assertTrue(c.from.equals(seller.id) && c.to.equals(chen.id) && c.score == 4);
		waitForRow(info, "沟通顺畅");
		assertEquals(View.GONE, info.findViewById(R.id.tv_data_no).getVisibility());
		tap(ShadowDialog.getLatestDialog(), R.id.btn_true);

		assertEquals("删除好友", text(info, R.id.tv_add_friend));
		click(info, R.id.tv_add_friend);
		waitForDialogText("确认删除好友陈默吗,他不在你的通讯录中显示");
		// Here btn_true backs out, so the friendship remains.
		tap(ShadowDialog.getLatestDialog(), R.id.btn_true);
		assertTrue(seller.friends.contains(chen.id));
		click(info, R.id.tv_add_friend);
		waitForDialogText("确认删除好友陈默吗,他不在你的通讯录中显示");
		// In this dialog btn_cancel carries the confirming label and removes the friend.
		View sure = ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.btn_cancel);
		assertEquals("确定", ((TextView) sure).getText().toString());
		sure.performClick();
		waitForDialogText("您已成功删除好友陈默");
		assertEquals("添加好友", text(info, R.id.tv_add_friend));
		assertFalse(seller.friends.contains(chen.id));
		// After removal the user is kept locally in StrangersDao.
		assertEquals("陈默", new StrangersDao(app()).getStrangerList().get(chen.id).getName());

		click(info, R.id.tv_add_friend);
		// Adding back is confirmed at once, and both users list each other again.
		waitForDialogText("您已经加陈默为好友,您可在通讯录里进行查找");
		tap(ShadowDialog.getLatestDialog(), R.id.btn_true);
		assertEquals("删除好友", text(info, R.id.tv_add_friend));
		assertTrue(seller.friends.contains(chen.id) && chen.friends.contains(seller.id));
		assertTrue(new ContactsDao(app()).getContactList().containsKey(chen.id));

		click(info, R.id.tv_send_msg);
		ChatActivity chat = follow(ChatActivity.class);
		// The chat is opened with the user id prefixed by "milu_".
		assertEquals("milu_" + chen.id, chat.getIntent().getStringExtra("userId"));
		assertEquals("陈默", text(chat, R.id.tv_title));

		click(info, R.id.common_head_right_btn1);
		tap(popup().getContentView(), R.id.rl_weixin_friend);
		// getLastShared reads the content the share panel last sent, and its target is the user's
		// site page.
		BaseShareContent shared = UMServiceFactory.getUMSocialService("com.umeng.share").getLastShared();
		assertEquals(store.base + "site/user_" + chen.id, shared.getTargetUrl());
		assertEquals("陈默", shared.getTitle());
	}

	@Test
	public void ratingWaitsForATradeThenNeedsWordsAndStars() {
		login(SELLER, PASS);
		Intent open = new Intent(app(), DemandInfoActivity.class).putExtra("oid", store.user(THIRD).id);
		DemandInfoActivity info = launch(DemandInfoActivity.class, open);
		waitForText(info, R.id.tv_user_name, "陈默");
		click(info, R.id.btn_assess);
		// With no trade yet, rating is refused.
		waitForToast("交易后方可评价");

		traded(SELLER, THIRD);
		info = launch(DemandInfoActivity.class, open);
		waitForText(info, R.id.tv_user_name, "陈默");
		click(info, R.id.btn_assess);
		View popup = popup().getContentView();
		tap(popup, R.id.comment_confirm);
		// Empty words are checked before the stars, so the star check needs text first.
		waitForToast("评价内容不能为空");
		((TextView) popup.findViewById(R.id.comment_content)).setText("好");
		tap(popup, R.id.comment_confirm);
		waitForToast("评分不能为0");
		// The count stays at 3, so the refused tries stored nothing.
		assertEquals(3, store.comments.size());
	}

	@Test
	public void contactsFromMessageTabMatchThePhoneBookAndFindByMobile() {
		// PhoneBook is registered under the contacts authority so the phone-contacts screen reads
		// its rows.
		Robolectric.setupContentProvider(PhoneBook.class, "com.android.contacts");
		User buyer = store.user(BUYER), chen = store.user(THIRD);
		HomeActivity home = login(BUYER, PASS);
		click(home, R.id.activity_home_bottom_msg);
		click(home, R.id.activity_home_add_Text_id);
		ContactsListActivity contacts = follow(ContactsListActivity.class);
		waitForRow(contacts, "王海");

		click(contacts, R.id.tv_phone_contacts);
		PhoneContactsListActivity phone = follow(PhoneContactsListActivity.class);
		Dialog consent = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("本功能需要读取您手机中的通讯录，点击确认以继续", text(consent.getWindow().getDecorView(), R.id.tv_desc));
		tap(consent, R.id.bt_confirm);
		// The first contact's number has spaces, yet the row reads as already added.
		assertTrue(shows(waitForRow(phone, "王海"), "已添加"));
		View invite = waitForRow(phone, "张三");
		assertTrue(shows(invite, "13900000000"));
		tap(invite, R.id.bt_to_do);
		Intent sms = nextStarted();
		// The invite is an SMS intent to the number, with ConstantsValues.ShareMsgContent as its
		// body.
		assertEquals(Uri.parse("smsto:/13900000000"), sms.getData());
		assertEquals(ConstantsValues.ShareMsgContent, sms.getStringExtra("sms_body"));
		// The contact with an empty name gets no row.
		assertTrue(row(phone.getWindow().getDecorView(), "13700000000") == null);

		// the search goes over the whole book, also after a friend is added from a found row
		search(phone, "138", 2);
		// With "138", two rows remain: the first contact and the third user. With "13", all three
		// named contacts show; the unnamed one is never listed.
		search(phone, "13", 3);
		search(phone, "138", 2);
		View add = waitForRow(phone, "陈默");
		assertEquals("添加", text(add, R.id.bt_to_do));
		tap(add, R.id.bt_to_do);
		waitForToast("添加成功");
		assertTrue(buyer.friends.contains(chen.id));
		// An empty search brings back all three rows, and the new friend's row now reads added.
		search(phone, "", 3);
		assertTrue(shows(waitForRow(phone, "陈默"), "已添加"));
		// The open contacts list refreshes to include the new friend.
		waitForRow(contacts, "京华葡萄酒贸易");

		click(contacts, R.id.tv_search_contact);
		SearchContactActivity search = follow(SearchContactActivity.class);
		type(search, R.id.et_search, THIRD);
		assertEquals("搜索", text(search, R.id.bt_back));
		click(search, R.id.bt_back);
		waitForText(search, R.id.tv_name, "陈默");
		assertEquals("成交 3 笔", text(search, R.id.tv_deal_count));
		click(search, R.id.rl_contact);
		assertEquals(chen.id, follow(DemandInfoActivity.class).getIntent().getStringExtra("oid"));
	}

	@Test
	public void contactsNeedLoginAskConsentAgainAndTellAnUnknownNumber() {
		HomeActivity out = launch(HomeActivity.class);
		click(out, R.id.activity_home_bottom_msg);
		click(out, R.id.activity_home_add_Text_id);
		// Without a login, the add button leads to LoginActivity.
		started(LoginActivity.class);

		HomeActivity home = login(BUYER, PASS);
		click(home, R.id.activity_home_bottom_msg);
		click(home, R.id.activity_home_add_Text_id);
		ContactsListActivity contacts = follow(ContactsListActivity.class);
		click(contacts, R.id.tv_phone_contacts);
		PhoneContactsListActivity refused = follow(PhoneContactsListActivity.class);
		Dialog first = ShadowAlertDialog.getLatestAlertDialog();
		tap(first, R.id.bt_cancel);
		// Refusing consent finishes the screen.
		assertTrue(refused.isFinishing());
		click(contacts, R.id.tv_phone_contacts);
		follow(PhoneContactsListActivity.class);
		Dialog again = ShadowAlertDialog.getLatestAlertDialog();
		// Consent is asked again on every opening, so a new dialog shows.
		assertTrue(again != first && again.isShowing());

		click(contacts, R.id.tv_search_contact);
		SearchContactActivity search = follow(SearchContactActivity.class);
		type(search, R.id.et_search, "13900000000");
		click(search, R.id.bt_back);
		waitForToast("该用户不存在");
		// For an unknown number, the result row stays hidden.
		assertEquals(View.GONE, search.findViewById(R.id.rl_contact).getVisibility());
	}

	@Test
	public void blackListFromSettingsTakesOneOff() {
		final User seller = store.user(SELLER), chen = store.user(THIRD);
		// The block is set up on the server through ADD_BLACK, with its arguments in the query
		// string.
		call(UrlFactory.ADD_BLACK + "?id=" + seller.id + "&key=" + seller.key + "&black_id=" + chen.id, null);
		HomeActivity home = login(SELLER, PASS);
		click(settings(home), R.id.rl_back_name);
		BlackListActivity black = follow(BlackListActivity.class);
		View row = waitForRow(black, "陈默");
		assertEquals("黑名单", text(black, R.id.activity_base_title_id));
		// The title's right button is pressed before the row's delete control is tapped.
		click(black, R.id.activity_base_right_id);
		tap(row, R.id.black_name_delete_wrapper);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !seller.blacks.contains(chen.id);
			}
		});
		final ListView list = (ListView) black.findViewById(R.id.lv_black_name);
		// Removal is checked three ways: on the server, in the list's rows, and in the local
		// BlacksDao.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rowCount(list) == 0;
			}
		});
		assertTrue(new BlacksDao(app()).getBlackList().isEmpty());
	}

	@Test
	public void pushedPageAndBannerPageLoadTheirAddress() {
		login(SELLER, PASS);
		String page = store.base + "site/service";
		launch(SplashActivity.class, new Intent(app(), SplashActivity.class)
				.putExtra(XGPushManager.CUSTOM_CONTENT, "{\"action\":\"8\",\"data\":\"" + page + "\"}"));
		HomeActivity home = follow(HomeActivity.class);
		WebViewActivity web = follow(WebViewActivity.class);
		assertEquals(page, shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());

		click(home, R.id.activity_home_bottom_wine);
		final ViewPager banner = (ViewPager) home.findViewById(R.id.search_mine_viewpager);
		final View[] about = new View[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The seed's third banner (index 2) is the type-7 page site/about.
				about[0] = banner.findViewWithTag(2);
				// Banner pages exist only once reached, so the pager steps forward one page at a
				// time until the tagged view exists.
				if (about[0] == null && banner.getAdapter() != null) {
					banner.setCurrentItem(banner.getCurrentItem() + 1, false);
				}
				return about[0] != null;
			}
		});
		about[0].performClick();
		CommonWebViewActivitiy common = follow(CommonWebViewActivitiy.class);
		assertEquals(store.base + "site/about", shadowOf((WebView) common.findViewById(R.id.commom_webview)).getLastLoadedUrl());
	}

	// ---- steps -----------------------------------------------------------------------------

	/** The owner's demand accepted the bidder's offer, made elsewhere: the two have traded (and it closed). */
	private void traded(String owner, String bidder) {
		// Uses the owner's first demand in the store's iteration order; if the owner has none,
		// nothing is added. The deal has no price or id.
		synchronized (store) {
			for (Demand d : store.demands.values()) {
				if (d.uid.equals(store.user(owner).id)) {
					Deal x = new Deal();
					x.demand = d;
					x.uid = store.user(bidder).id;
					d.deals.add(x);
					d.accepted = x;
					return;
				}
			}
		}
	}

	/** The phone book: name and number of each raw contact; the last one has no name. */
	public static class PhoneBook extends ContentProvider {
		/**
		 * Each row's index serves as its contact id; the last entry's name is empty.
		 */
		private static final String[][] PEOPLE = { { "王海", "138 0000 0001" }, { "陈默", THIRD },
				{ "张三", "13900000000" }, { "", "13700000000" } };

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// The raw_contacts query returns ids 0 to 3. Any other query is taken as a data query
			// whose first argument is one of those ids, answered with a name row and a phone row
			// told apart by mimetype.
			if (uri.getPath().endsWith("raw_contacts")) {
				MatrixCursor ids = new MatrixCursor(new String[] { "contact_id" });
				for (int i = 0; i < PEOPLE.length; i++) {
					ids.addRow(new Object[] { String.valueOf(i) });
				}
				return ids;
			}
			// A non-numeric or out-of-range argument throws here.
			String[] p = PEOPLE[Integer.parseInt(args[0])];
			MatrixCursor data = new MatrixCursor(new String[] { "data1", "mimetype" });
			data.addRow(new Object[] { p[0], "vnd.android.cursor.item/name" });
			data.addRow(new Object[] { p[1], "vnd.android.cursor.item/phone_v2" });
			return data;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Types into the phone book's search and waits until the list holds this many rows. */
	private static void search(Activity a, String text, final int rows) {
		// Typing filters the phone book's list, and the wait ends once exactly this many rows
		// show.
		type(a, R.id.et_search, text);
		final ListView list = list(a, R.id.lv_contacts_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rowCount(list) == rows;
			}
		});
	}

	private static void waitForText(final Activity a, final int id, final String text) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until the view shows this text, because the profile fills in after
				// loading.
				return text.equals(text(a, id));
			}
		});
	}

	@Test
	public void messageFromProfileAfterSigningIn() {
		User chen = store.user(THIRD);
		DemandInfoActivity info = launch(DemandInfoActivity.class,
				new Intent(app(), DemandInfoActivity.class).putExtra("oid", chen.id));
		// Not logged in, the message button leads to login.
		click(info, R.id.tv_send_msg);
		submitLogin(follow(LoginActivity.class), SELLER, PASS);
		follow(HomeActivity.class);
		// The same profile, clicked again after login, now starts the chat.
		click(info, R.id.tv_send_msg);
		assertEquals("milu_" + chen.id, started(ChatActivity.class).getStringExtra("userId"));
	}
}
