/*
 * Base for the screen tests. It starts the SiteServer sites once per test class, then offers
 * helpers that open activities with extras, find and tap views by their text, and run the main
 * looper. Other helpers poll a condition with a timeout, simulate drags, and read list rows and
 * started intents. The waiting helpers here all go through await, which alternates idling the main
 * looper with short real pauses.
 */
package com.telriro.ladyhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.SiteServer;

/** Opens screens the way the app does and drives them by taps, with the stand-in sites running. */
@RunWith(RobolectricTestRunner.class)
public abstract class Screens {
	@BeforeClass
	public static void sites() throws Exception {
		SiteServer.start();
	}

	/**
	 * extras are key/value pairs: Integer values become int extras and anything else is cast to
	 * String. An odd count therefore throws, and other value types fail the cast.
	 */
	static <T extends Activity> T open(Class<T> cls, Object... extras) {
		Intent intent = new Intent();
		for (int i = 0; i < extras.length; i += 2) {
			if (extras[i + 1] instanceof Integer) {
				intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
			} else {
				intent.putExtra((String) extras[i], (String) extras[i + 1]);
			}
		}
		// setup() takes the activity through create, start, resume and making it visible before
		// returning it.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Opens the screen that an activity started, as Android would. */
	static Activity start(Intent intent) {
		assertNotNull("nothing started", intent);
		try {
			// The class is loaded by the name in the intent's component, so only explicit intents
			// can be started this way.
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static View find(View view, String text) {
		// Depth-first search that returns the first TextView, Buttons included, whose text equals
		// the given string exactly.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static void tap(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		assertNotNull("no " + text, view);
		view.performClick();
	}

	static void idle() {
		// Runs the tasks queued on the main looper, such as results posted by loading threads.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void await(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		// Idles before the first check and after each 20 ms pause, failing after 15 seconds; the
		// condition is read only on the test thread.
		for (idle(); !done.getAsBoolean(); idle()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			pause(20);
		}
	}

	/** Lets ms pass on the real and the Android clocks, without running the main thread. */
	static void pause(long ms) {
		SystemClock.sleep(ms);
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	static void awaitToast() {
		await("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
	}

	/** Drags a pull-to-refresh view by dy pixels (negative: up) and lets go. */
	static void drag(View view, float dy) {
		// For example, with an 800-pixel-tall view and dy -400, the pointer goes down at y 400,
		// moves to 200 and then 0, and lifts at 0, over 150 ms of event time.
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y + dy / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	static AbsListView listOf(Activity activity) {
		// The id names the pull-to-refresh wrapper; the list or grid inside it holds the adapter.
		return ((PullToRefreshBase<?>) activity.findViewById(R.id.htmllistshow)).getRefreshableView();
	}

	static AbsListView loaded(Activity activity, int rows) {
		AbsListView list = listOf(activity);
		// Waits for at least the given number of rows, then insists on exactly that many, so a
		// surplus fails instead of passing.
		await(rows + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() >= rows);
		assertEquals(rows, list.getAdapter().getCount());
		return list;
	}

	static String field(AbsListView list, int position, String key) {
		return (String) ((Map<?, ?>) list.getAdapter().getItem(position)).get(key);
	}

	static Intent tapRow(Activity activity, int position) {
		AbsListView list = listOf(activity);
		// getChildAt counts laid-out children, so position matches them only while the list shows
		// its first row at the top.
		list.performItemClick(list.getChildAt(position), position, position);
		return shadowOf(activity).getNextStartedActivity();
	}
}
