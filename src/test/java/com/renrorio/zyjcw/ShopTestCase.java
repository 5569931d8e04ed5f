/*
 * Base class for Robolectric tests that run the app against a local shop server. Before each test
 * it starts the server on the port taken from R.string.ip, resets it, and remembers the active
 * network so the network can be switched off and back on. Tests wait for background work by idling
 * the main looper and sleeping in turns. The static helpers count list rows and replay finger
 * drags.
 */
package com.renrorio.zyjcw;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.shopserver.ShopServer;

/**
 * Starts the stand-in shop server at the port of R.string.ip, waits for the app's pool threads
 * while running the main looper, and drives the views as a finger would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestCase {

	protected Context app;
	private NetworkInfo network;

	@Before
	public void startServer() {
		app = RuntimeEnvironment.getApplication();
		ShopServer.start(Uri.parse(app.getString(R.string.ip)).getPort());
		ShopServer.reset();
		// Saved so that setNetwork(true) can restore it after setNetwork(false) clears the active
		// network.
		network = connectivity().getActiveNetworkInfo();
	}

	private ConnectivityManager connectivity() {
		return (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	protected void setNetwork(boolean on) {
		shadowOf(connectivity()).setActiveNetworkInfo(on ? network : null);
	}

	/**
	 * Runs the main looper, its clock going as fast as the real one, until the condition holds
	 * (the pool threads work meanwhile).
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Runs up to 500 rounds of 20 ms of looper time plus a 20 ms sleep, about ten seconds,
		// before failing. The condition is checked after idling, so callbacks posted by the pool
		// threads have already run.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	protected void waitForToast(int text) throws Exception {
		final String expected = app.getString(text);
		// Only the latest toast is compared, so if another toast follows a matching one, the wait
		// goes on.
		waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Data rows of a list, without its header and footer. */
	public static int rows(ListView list) {
		// Uses the same count as XListView's dataCount: 12 adapter rows with one header and one
		// footer give 10.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount()
				- list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The list of the pop-up menu shown last. */
	protected ListView popupList() {
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return (ListView) pop.getContentView().findViewById(R.id.list_class);
	}

	/** Drags a finger over the view from y to each following y, then lifts it. */
	public static void drag(View view, float... ys) {
		long t = SystemClock.uptimeMillis();
		// Events are 10 ms apart at x 50. Example: drag(v, 100, 300) sends DOWN at 100, MOVE at
		// 300 after 10 ms, and UP at 300 after 20 ms.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, ys[0], 0));
		for (int i = 1; i < ys.length; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, ys[i], 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + ys.length * 10, MotionEvent.ACTION_UP, 50,
				ys[ys.length - 1], 0));
	}
}
