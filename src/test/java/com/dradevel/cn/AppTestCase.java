package com.dradevel.cn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dradevel.cn.activity.HomeActivity;
import com.dradevel.cn.activity.LoginActivity;
import com.dradevel.cn.db.DBAdapter;
import com.dradevel.cn.engin.ContactsProvider;
import com.dradevel.cn.server.MiluServer;
import com.dradevel.cn.server.Store;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Shared steps of the job tests: the stand-in server on milu.baseUrl, a logged-out app with the
 * real BaseApplication, and waiting for replies that arrive on the main looper.
 */
public abstract class AppTestCase {

	/** Seed users of stubs/server/seed.json. */
	protected static final String SELLER = "13800000001", BUYER = "13800000002", PASS = "milu123";

	protected Store store;

	@Before
	public void startServerAndLogOut() {
		MiluServer.start();
		store = MiluServer.store();
		// Static state of the app outlives one test's Application: start each test logged out.
		GloableValues.cleanData(app());
		ContactsProvider.cleanData();
		DBAdapter.createDBAdapter(app()).closeDB();
	}

	@After
	public void stopServer() {
		MiluServer.stop();
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper, its clock going on, until the condition holds; fails after 15 s. */
	protected static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (!condition.call()) {
				assertTrue("timed out waiting", System.currentTimeMillis() < end);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(10);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static <T extends Activity> T launch(Class<T> type) {
		return launch(type, new Intent(app(), type));
	}

	/** Waits until the app starts an activity, and returns its intent. */
	protected static Intent nextStarted() {
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(app()).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** Waits for the next started activity, checks its class and starts it as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T follow(Class<T> type) {
		Intent intent = nextStarted();
		assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(type.getName()));
		return launch(type, intent);
	}

	/** Waits until the app shows this toast text. */
	protected static void waitForToast(final String text) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast(text);
			}
		});
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertTrue("no view " + a.getResources().getResourceEntryName(id), v != null && v.performClick());
	}

	/** Logs in through LoginActivity as a user would, and returns the HomeActivity it opens. */
	protected static HomeActivity login(String mobile, String pass) {
		LoginActivity login = launch(LoginActivity.class);
		type(login, R.id.et_mobile, mobile);
		type(login, R.id.et_password, pass);
		click(login, R.id.btn_login);
		return follow(HomeActivity.class);
	}
}
