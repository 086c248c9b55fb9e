/*
 * Drives the app's start and account screens under Robolectric against the store-backed server:
 * the six-page first-run guide, the start image the server sends and where a tap on it leads,
 * login and its refusals, settings and log-out, a login on another device, and feedback. Each test
 * launches or follows activities, then waits on the main looper until a view or the shared store
 * shows the expected state. The store is written to set up data (friends, start image address) and
 * read to check what reached the server. The private helpers mark the guide as seen, compare
 * drawables, wait for views and advance the main looper's clock.
 */
package com.dradevel.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dradevel.cn.activity.HomeActivity;
import com.dradevel.cn.activity.LoginActivity;
import com.dradevel.cn.activity.SplashActivity;
import com.dradevel.cn.activity.WelcomesActivity;
import com.dradevel.cn.db.BlacksDao;
import com.dradevel.cn.db.ContactsDao;
import com.dradevel.cn.demand.activity.AboutActivity;
import com.dradevel.cn.demand.activity.CommonWebViewActivitiy;
import com.dradevel.cn.demand.activity.DemandInfoActivity;
import com.dradevel.cn.demand.activity.MessageToastActivity;
import com.dradevel.cn.demand.activity.ServiceProtocolActivity;
import com.dradevel.cn.demand.activity.SetActivity;
import com.dradevel.cn.server.Store;
import com.dradevel.cn.utils.UrlFactory;
import com.dradevel.cn.utils.UserUtils;
import com.dradevel.cn.wine.activity.EventDetailActivity;
import com.dradevel.cn.wine.activity.WineDetailActivity;
import com.loopj.android.http.RequestParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;

/** Issue 9, the app's start and account: guide, start image, login, settings, log-out, conflict, feedback. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest extends AppTestCase {

	/**
	 * Mobile of a third user besides SELLER and BUYER, used as a friend and as the target of a
	 * start-image address.
	 */
	private static final String OTHER = "13800000003";
	/**
	 * Dot ids in guide page order, so DOTS[i] is the only dot that should show select_icon while
	 * page i is current.
	 */
	private static final int[] DOTS = { R.id.main_a1_id_s, R.id.main_a2_id_s, R.id.main_a3_id_s, R.id.main_a4_id_s,
			R.id.main_a5_id_s, R.id.main_a6_id_s };

	@Test
	public void firstLaunchShowsTheGuideOnceThenTheWelcomeImageAndHome() {
		// No guided() call here, so the "isProcting" flag is unset and the splash shows the guide.
		SplashActivity splash = launch(SplashActivity.class);
		waitShown(splash, R.id.dots_parent);
		ViewPager pager = (ViewPager) splash.findViewById(R.id.vPagers);
		// Six pages, one for each entry of DOTS.
		assertEquals(6, pager.getAdapter().getCount());
		for (int page = 0; page < 6; page++) {
			pager.setCurrentItem(page); // as a swipe
			idle(500);
			pager.computeScroll(); // the last frames of the swipe (Robolectric draws none)
			pager.computeScroll();
			// For each page exactly one dot is selected, e.g. on page 2 only DOTS[2] matches
			// select_icon and the other five do not.
			for (int dot = 0; dot < 6; dot++) {
				assertEquals("page " + page + " dot " + dot, dot == page,
						shows(splash, DOTS[dot], R.drawable.select_icon));
			}
		}
		// The enter button on the guide leads to the welcome screen, not straight to home.
		click(splash, R.id.enter_btn_id);
		WelcomesActivity welcome = follow(WelcomesActivity.class);
		final ImageView image = (ImageView) welcome.findViewById(R.id.image);
		// The welcome image arrives from the server after the screen opens, so the test waits
		// until a drawable is set.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return image.getDrawable() != null;
			}
		});
		assertFalse("the server's welcome image", shows(welcome, R.id.image, R.drawable.bg_splash));
		follow(HomeActivity.class);

		// The next launch goes the normal way.
		splash = launch(SplashActivity.class);
		// The guide flag is now stored, so this launch skips the guide and the dots stay hidden.
		idle(500);
		assertFalse(splash.findViewById(R.id.dots_parent).isShown());
		follow(HomeActivity.class);
	}

	@Test
	public void laterLaunchStoresFriendsAndBlackListFromTheServerThenHome() {
		// Logging in stores the friends and black list as they were at that moment; the store is
		// changed after it.
		login(SELLER, PASS);
		// Changed since the login (on another device): friends {3}, black list {2}.
		Store.User me = store.user(SELLER);
		// Friends become exactly {OTHER}, and BUYER is added to the black list.
		me.friends.clear();
		me.friends.add(store.user(OTHER).id);
		me.blacks.add(store.user(BUYER).id);
		guided();
		launch(SplashActivity.class);
		follow(HomeActivity.class);
		// The splash replaced the local lists with the server's: the earlier friends are gone and
		// only OTHER's id is left.
		assertEquals(new HashSet<String>(Arrays.asList(store.user(OTHER).id)),
				new ContactsDao(app()).getContactList().keySet());
		assertEquals(new HashSet<String>(Arrays.asList(store.user(BUYER).id)),
				new BlacksDao(app()).getBlackList().keySet());
	}

	@Test
	public void tapOnTheStartImageOpensWhatItsAddressNames() {
		guided();
		// Any wine id present in the store will do.
		String wid = store.wines.keySet().iterator().next();
		// Each relative address is read against store.base: act_1 opens the event with aid 1,
		// product_ the wine, user_ the user's page, and any other site page a web view on the full
		// address.
		tapStartImage("site/act_1", EventDetailActivity.class, "aid", "1");
		tapStartImage("site/list/product_" + wid, WineDetailActivity.class, "wid", wid);
		tapStartImage("site/user_" + store.user(OTHER).id, DemandInfoActivity.class, "oid", store.user(OTHER).id);
		tapStartImage("site/about", CommonWebViewActivitiy.class, "url", store.base + "site/about");
		// An address off the site is not followed: the splash goes on to home.
		tapStartImage("http://example.com/product_1", HomeActivity.class, null, null);
	}

	@Test
	public void loginFromTheMeTabShowsTheUsersName() {
		// Launched without a login, so the me tab shows the login prompt.
		HomeActivity home = launch(HomeActivity.class);
		meTab(home);
		assertTrue(home.findViewById(R.id.please_login_text).isShown());
		click(home, R.id.person);
		submitLogin(follow(LoginActivity.class), SELLER, PASS);
		home = follow(HomeActivity.class);
		meTab(home);
		final TextView name = (TextView) home.findViewById(R.id.tv_username);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return name.isShown() && name.getText().toString().equals(store.user(SELLER).name);
			}
		});
	}

	@Test
	public void loginRefusals() {
		LoginActivity login = launch(LoginActivity.class);
		// The checks run in this order: empty mobile, then empty password, then a wrong password
		// answered by the server.
		click(login, R.id.btn_login);
		waitForToast("手机号不能为空");
		type(login, R.id.et_mobile, SELLER);
		click(login, R.id.btn_login);
		waitForToast("密码不能为空");
		type(login, R.id.et_password, "wrong1");
		click(login, R.id.btn_login);
		waitForToast("密码错误");
		// store.calls counts server requests; the two empty-field refusals make none, so only the
		// wrong-password attempt is counted.
		assertEquals("no call before the fields are filled", 1, store.calls);
		assertFalse(new UserUtils(app()).checkLogin());
		// No activity is started after any refusal.
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void settingsKeepNotificationsShowServerPagesAndLogOut() {
		HomeActivity home = login(SELLER, PASS);
		meTab(home);
		click(home, R.id.about);
		assertLoads(follow(AboutActivity.class), R.id.wv_about, "site/about");

		click(home, R.id.set);
		SetActivity set = follow(SetActivity.class);
		click(set, R.id.rl_message);
		MessageToastActivity messages = follow(MessageToastActivity.class);
		// Notifications are on by default.
		assertTrue(((CheckBox) messages.findViewById(R.id.cb_select1)).isChecked());
		click(messages, R.id.rl_1);
		waitForToast("新消息提示已关闭");
		messages.finish();
		click(set, R.id.rl_message);
		messages = follow(MessageToastActivity.class);
		assertFalse("kept", ((CheckBox) messages.findViewById(R.id.cb_select1)).isChecked());
		// The second option row is hidden while notifications are off.
		assertFalse(messages.findViewById(R.id.rl_2).isShown());
		click(messages, R.id.rl_1); // back on, for the tests after this one
		messages.finish();

		click(set, R.id.rl_shengming);
		ServiceProtocolActivity protocol = follow(ServiceProtocolActivity.class);
		assertLoads(protocol, R.id.wv_protocol, "site/service");
		assertFalse("no 同意 outside registration", protocol.findViewById(R.id.activity_base_right_id).isShown());

		// Quitting starts the login screen, finishes both home and settings, and clears the login.
		click(set, R.id.rl_quit_user);
		started(LoginActivity.class);
		assertTrue(home.isFinishing() && set.isFinishing());
		assertFalse(new UserUtils(app()).checkLogin());

		// After a restart with the guide already seen, the me tab is logged out again.
		guided();
		launch(SplashActivity.class);
		home = follow(HomeActivity.class);
		meTab(home);
		assertTrue(home.findViewById(R.id.please_login_text).isShown());
		assertFalse(home.findViewById(R.id.tv_username).isShown());
	}

	@Test
	public void loginElsewhereSignsOutAndTheConflictDialogLeadsToLogin() throws Exception {
		HomeActivity home = login(BUYER, PASS);
		// Another device logs in with the same account, so the app's key goes stale.
		RequestParams params = new RequestParams();
		params.put("mobile", BUYER);
		params.put("pass", PASS);
		call(UrlFactory.loginUrl, params);
		// The next request with the stale key, made by switching to this tab, brings up the
		// conflict dialog.
		click(home, R.id.activity_home_bottom_milu);
		follow(HomeActivity.class);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("您的账号已在其他设备登录", shadowOf(dialog).getMessage().toString());
		// The login and the global status flag are both cleared before the user answers the
		// dialog.
		assertFalse(new UserUtils(app()).checkLogin());
		assertFalse(GloableValues.currentStatus);
		// The positive button leads to the login screen.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		follow(LoginActivity.class);
	}

	@Test
	public void feedbackFromTheMeTabReachesTheServer() {
		HomeActivity home = login(SELLER, PASS);
		meTab(home);
		click(home, R.id.opinion);
		PopupWindow popup = popup();
		View form = popup.getContentView();
		// Submitting an empty form only shows a toast and sends nothing.
		form.findViewById(R.id.btn_submit).performClick();
		waitForToast("请输入反馈意见");
		assertTrue(store.feedback.isEmpty());
		((TextView) form.findViewById(R.id.et_content)).setText(" 希望增加按产区筛选 ");
		form.findViewById(R.id.btn_submit).performClick();
		// The success dialog appears only after the server's reply, so the store is checked after
		// it.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		assertEquals(1, store.feedback.size());
		// Each feedback entry holds the user id at index 0 and the text at index 1.
		assertEquals(store.user(SELLER).id, store.feedback.get(0)[0]);
		assertEquals("希望增加按产区筛选", store.feedback.get(0)[1]);
		assertFalse(popup.isShowing());
		TextView text = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content);
		assertTrue(text.getText().toString().startsWith("反馈意见发送成功"));
	}

	/** Launches with this start image address, taps the image once loaded and checks what opens. */
	private void tapStartImage(String url, Class<? extends Activity> opens, String extra, String value) {
		// The address the server hands out for the start image on the next launch.
		store.welcomeUrl = url;
		SplashActivity splash = launch(SplashActivity.class);
		final View image = splash.findViewById(R.id.iv_splash_bg);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The splash gives the image a click listener only once it has loaded, so the test
				// waits for that.
				return image.hasOnClickListeners();
			}
		});
		image.performClick();
		Intent next = nextStarted();
		// The address is the assertion message, naming which case failed.
		assertEquals(url, opens.getName(), next.getComponent().getClassName());
		if (extra != null) {
			assertEquals(url, value, next.getStringExtra(extra));
		}
	}

	/** The guide was seen on an earlier launch. */
	private static void guided() {
		// The "config" preference "isProcting" set true makes the splash skip the guide, as the
		// first test's second launch shows.
		app().getSharedPreferences("config", 0).edit().putBoolean("isProcting", true).commit();
	}

	/** The page comes from the server. */
	private void assertLoads(Activity a, int webView, String path) {
		// Checks the address the web view last loaded, as Robolectric's shadow records it.
		assertEquals(store.base + path, shadowOf((WebView) a.findViewById(webView)).getLastLoadedUrl());
	}

	private static boolean shows(Activity a, int imageView, int drawable) {
		ImageView v = (ImageView) a.findViewById(imageView);
		// Drawables from the same resource share one constant state, so this is true only for the
		// bundled drawable and false for an image loaded from the server.
		return v.getDrawable().getConstantState() == a.getResources().getDrawable(drawable).getConstantState();
	}

	private static void waitShown(final Activity a, final int id) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.findViewById(id).isShown();
			}
		});
	}

	private static void meTab(HomeActivity home) {
		click(home, R.id.activity_home_bottom_mine);
		// Lets the tab switch settle before views on the me tab are read.
		idle(100);
	}

	private static void idle(long ms) {
		// Advances the main looper's clock by ms, running the tasks posted within that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void withoutAStartImageTheStartGoesOnToHome() {
		// The server now gives no start image, and both the welcome screen and the splash go on to
		// home.
		store.welcomePath = null;
		launch(WelcomesActivity.class);
		follow(HomeActivity.class);
		guided();
		launch(SplashActivity.class);
		follow(HomeActivity.class);
	}

	@Test
	public void aPushWithoutDataStartsTheAppAsUsual() {
		guided();
		// The push carries an action but no data, so no jump target is set.
		Intent push = new Intent(app(), SplashActivity.class).putExtra("custom_content", "{\"action\":\"1\"}");
		launch(SplashActivity.class, push);
		follow(HomeActivity.class);
		assertNull(GloableValues.jumpEntity);
	}

	@Test
	public void tapOnAStartImageOfAnotherTypeOpensItsAddress() {
		guided();
		// An address of a type not matched above still opens in the web view with its full
		// address.
		tapStartImage("site/news_5", CommonWebViewActivitiy.class, "url", store.base + "site/news_5");
	}
}
