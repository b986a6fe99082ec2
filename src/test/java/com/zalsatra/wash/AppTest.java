package com.zalsatra.wash;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zalsatra.wash.server.WashServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Runs the app's screens in Robolectric against the backend stand-in, started in-process on a free port.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public abstract class AppTest {

	protected static WashServer server;

	/** Each test starts from the data file. */
	@Before
	public void startServer() throws Exception {
		server = new WashServer(0);
		System.setProperty("fwdj.server", "https://127.0.0.1:" + server.port() + "/fwdj/");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Before
	public void grantLocation() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
	}

	/**
	 * Runs the main looper until the condition holds, while the app's worker threads talk to the server.
	 * A condition that throws, as on a list whose adapter is not set yet, is asked again.
	 */
	protected static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			Exception thrown = null;
			try {
				if (condition.call()) {
					return;
				}
			} catch (Exception e) {
				thrown = e;
			}
			if (System.currentTimeMillis() > end) {
				throw thrown == null ? new AssertionError("timed out") : new AssertionError(thrown);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/** Clicks the view and waits until a toast with this text shows. */
	protected static void clickForToast(View root, int id, final String text) {
		ShadowToast.reset();
		click(root, id);
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The row on screen that shows the list's item at this position (headers left out). */
	protected static View row(final android.widget.AbsListView list, int position) {
		final int index = position + (list instanceof android.widget.ListView ? ((android.widget.ListView) list).getHeaderViewsCount() : 0);
		if (index > list.getLastVisiblePosition()) {
			list.setSelection(index);
		}
		waitFor(() -> list.getChildCount() > index - list.getFirstVisiblePosition());
		return list.getChildAt(index - list.getFirstVisiblePosition());
	}

	/** Drags the list down from the given height, as a person pulls to refresh, and lets it settle. */
	protected static void pull(View list, float y) {
		long t = android.os.SystemClock.uptimeMillis();
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, y, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE, 100, y + i * 40, 0));
		}
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 120, android.view.MotionEvent.ACTION_UP, 100, y + 400, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	protected static void type(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	protected static View view(Activity activity) {
		return activity.getWindow().getDecorView();
	}

	protected static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	protected static final Map<Activity, ActivityController<?>> controllers = new HashMap<Activity, ActivityController<?>>();

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		controllers.put(controller.get(), controller);
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	/** The activity comes to the front again, as when the screen it opened closes. */
	protected static void reshow(Activity activity) {
		controllers.get(activity).pause().stop().restart().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What the given activity started last, which must be the given screen. */
	protected static Intent started(Activity from, Class<?> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			fail("expected " + type.getSimpleName() + " to start, got " + intent);
		}
		return intent;
	}

	/** The activity that the given one started last, built and shown. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		return start(type, started(from, type));
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static void click(View root, int id) {
		root.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
