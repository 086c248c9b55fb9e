package com.dradevel.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dradevel.cn.activity.HomeActivity;
import com.dradevel.cn.activity.LoginActivity;
import com.dradevel.cn.db.DBAdapter;
import com.dradevel.cn.demand.activity.SetActivity;
import com.dradevel.cn.engin.ContactsProvider;
import com.dradevel.cn.server.MiluServer;
import com.dradevel.cn.server.Store;
import com.dradevel.cn.server.Store.Demand;
import com.dradevel.cn.utils.ParserUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;

import org.apache.http.Header;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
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

	/** The next started activity's intent, checked to be of this class. */
	protected static Intent started(Class<?> type) {
		Intent intent = nextStarted();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Fills in the mobile and password of the login screen and taps 登录. */
	protected static void submitLogin(LoginActivity login, String mobile, String pass) {
		type(login, R.id.et_mobile, mobile);
		type(login, R.id.et_password, pass);
		click(login, R.id.btn_login);
	}

	/** Me tab, then 设置. */
	protected static SetActivity settings(HomeActivity home) {
		click(home, R.id.activity_home_bottom_mine);
		click(home, R.id.set);
		return follow(SetActivity.class);
	}

	protected static void tap(View root, int id) {
		View v = root.findViewById(id);
		assertTrue("no view " + root.getResources().getResourceEntryName(id), v != null && v.performClick());
	}

	protected static void tap(Dialog d, int id) {
		tap(d.getWindow().getDecorView(), id);
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The latest popup window the app showed. */
	protected static PopupWindow popup() {
		return shadowOf(app()).getLatestPopupWindow();
	}

	/** The list view of this id, or the one inside the pull-to-refresh view of this id. */
	protected static ListView list(Activity a, int id) {
		View v = a.findViewById(id);
		return v instanceof ListView ? (ListView) v : (ListView) ((PullToRefreshBase<?>) v).getRefreshableView();
	}

	/** Scrolls to that end and drags past the threshold, as a user asks for the first or the next page. */
	protected static void pull(PullToRefreshBase<?> view, Mode end) {
		boolean fromStart = end == Mode.PULL_FROM_START;
		View inner = view.getRefreshableView();
		if (inner instanceof ListView) {
			ListView list = (ListView) inner;
			list.setSelection(fromStart ? 0 : list.getCount() - list.getFooterViewsCount() - 1);
		} else {
			inner.scrollTo(0, fromStart ? 0 : 100000);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		long t = SystemClock.uptimeMillis();
		// from inside the view, a short drag first, so that it shows "pull" before the long one past its threshold
		float h = view.getHeight();
		float[] ys = fromStart ? new float[] { 10, 30, 50, 410, 410 } : new float[] { h - 10, h - 30, h - 50, h - 410, h - 410 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], 10, ys[i], 0);
			view.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	/** The row the list's adapter makes at this position, after the list's header views. */
	protected static View row(ListView list, int position) {
		return list.getAdapter().getView(list.getHeaderViewsCount() + position, null, list);
	}

	/** The rows of the list, its header and footer views left out. */
	protected static int rowCount(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The row the adapter of the activity's list makes at this position. */
	protected static View row(Activity a, int list, int position) {
		return row(list(a, list), position);
	}

	/** Waits until a shown list of the activity has a row showing this text, and returns the row. */
	protected static View waitForRow(Activity a, String text) {
		return waitForRow(a.getWindow().getDecorView(), text);
	}

	/** Waits until a shown list under root has a row showing this text, and returns the row. */
	protected static View waitForRow(final View root, final String text) {
		final View[] row = new View[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				row[0] = row(root, text);
				return row[0] != null;
			}
		});
		return row[0];
	}

	/** The laid-out row of a shown list under v that shows this text, or null. */
	protected static View row(View v, String text) {
		if (v instanceof ListView && v.isShown()) {
			ListView list = (ListView) v;
			for (int i = 0; i < list.getChildCount(); i++) {
				if (shows(list.getChildAt(i), text)) {
					return list.getChildAt(i);
				}
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = row(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Whether a shown text view under v holds this text. */
	protected static boolean shows(View v, String text) {
		if (v instanceof TextView && v.isShown()) {
			return ((TextView) v).getText().toString().contains(text);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (shows(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Runs the main looper until no request of the app's HTTP client is under way and their replies are handled. */
	protected static void waitForReplies() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
					for (StackTraceElement frame : stack) {
						if (frame.getClassName().equals(AsyncHttpRequest.class.getName())) {
							return false;
						}
					}
				}
				return true;
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void waitForVisible(final View v) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return v.getVisibility() == View.VISIBLE;
			}
		});
	}

	protected static void waitForFinish(final Activity a) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	/** Waits until the latest dialog is showing with this text in its tv_content. */
	protected static void waitForDialogText(final String text) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				TextView shown = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.tv_content);
				return shown != null && text.equals(shown.getText().toString());
			}
		});
	}

	/** The server's demand whose content starts with this text. */
	protected Demand demand(String content) {
		for (Demand d : store.demands.values()) {
			if (d.content.startsWith(content)) {
				return d;
			}
		}
		throw new AssertionError(content);
	}

	/** Writes a small picture to this file, as a camera or album leaves one. */
	protected static File photo(File file) throws Exception {
		file.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(file);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** A call as another user's phone makes it: GET (no params) or POST; the answer must be OK. */
	protected static void call(String url, RequestParams params) {
		final String[] reply = new String[1];
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
			public void onSuccess(int status, Header[] headers, byte[] body) {
				reply[0] = new String(body);
			}

			public void onFailure(int status, Header[] headers, byte[] body, Throwable error) {
				reply[0] = "failed: " + error;
			}
		};
		if (params == null) {
			new AsyncHttpClient().get(url, handler);
		} else {
			new AsyncHttpClient().post(url, params, handler);
		}
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return reply[0] != null;
			}
		});
		assertTrue(reply[0], ParserUtils.isOK(reply[0]));
	}
}
