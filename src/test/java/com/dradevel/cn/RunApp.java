package com.dradevel.cn;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradevel.cn.activity.HomeActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The start (not a test: surefire's default includes skip it). Runs the app from the manifest's
 * launcher activity against the stand-in server, as a new user: taps through the first-run guide
 * and follows each activity started until the home screen lists the demands; prints each screen
 * reached with its visible texts. Run: mvn -q test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp extends AppTestCase {

	@Test
	public void run() {
		Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		assertNotNull("no MAIN/LAUNCHER activity", launcher);
		final Activity splash = start(launcher);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return splash.findViewById(R.id.dots_parent).isShown();
			}
		});
		System.out.println("== SplashActivity (first-run guide)");
		ViewPager pager = (ViewPager) splash.findViewById(R.id.vPagers);
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			pager.setCurrentItem(i, false);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			for (int c = 0; c < pager.getChildCount(); c++) {
				if (pager.getChildAt(c).getLeft() == pager.getScrollX()) {
					System.out.println("  guide page " + (i + 1) + ":" + texts(pager.getChildAt(c), new StringBuilder()));
				}
			}
		}
		System.out.println("  tap 进入迷露");
		splash.findViewById(R.id.enter_btn_id).performClick();

		Activity a = start(nextStarted());
		while (!(a instanceof HomeActivity)) {
			print(a);
			a = start(nextStarted());
		}
		final ListView list = ((PullToRefreshListView) a.findViewById(R.id.lv_demand)).getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getChildCount() > 0;
			}
		});
		print(a);
	}

	@SuppressWarnings("unchecked")
	private static Activity start(Intent intent) {
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void print(Activity a) {
		System.out.println("== " + a.getClass().getSimpleName() + texts(a.getWindow().getDecorView(), new StringBuilder()));
	}

	/** The texts shown in this view tree; each list row on a line of its own. */
	private static StringBuilder texts(View v, StringBuilder out) {
		if (!v.isShown()) {
			return out;
		}
		if (v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0) {
			out.append(" | ").append(((TextView) v).getText().toString().trim().replace('\n', ' '));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (v instanceof AdapterView) {
					out.append("\n    row " + (i + 1) + ":");
				}
				texts(((ViewGroup) v).getChildAt(i), out);
			}
			if (v instanceof AdapterView) {
				out.append("\n   ");
			}
		}
		return out;
	}
}
