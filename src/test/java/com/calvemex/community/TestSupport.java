/*
 * Base for tests that need the backend. Before each test a local server starts on a free port, and
 * both the saved preference and DConfig's global address are set to it; after the test the server
 * stops. The static helpers wait on the main looper for asynchronous results, simulate pulls on
 * pull-to-refresh views and read toasts, including those built from a custom layout.
 */
package com.calvemex.community;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.community.app.DConfig;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import stubserver.Server;

/** Starts the backend stand-in for each test and points the app's IP setting at it. */
public abstract class TestSupport {
	protected Server server;

	@Before
	public void startServer() {
		// Port 0 lets the system choose a free port, which port() then reports.
		server = Server.start(0);
		String ip = "127.0.0.1:" + server.port();
		BaseApplication.mInstance.getSpData().setIp(ip);
		DConfig.setIP(ip);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds, 20 s at most (replies arrive on other threads; a client retry takes seconds). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Idling first delivers the callbacks that reply threads have posted, before the
			// condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			// A timeout just returns, so it shows up as the caller's next assertion failing.
			if (condition.getAsBoolean() || System.currentTimeMillis() > end) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Makes every request fail (the server answers 404) until called with false. */
	protected void serverDown(boolean down) {
		// Appending /down changes every request path, so the server answers 404; calling with
		// false restores the bare address.
		DConfig.setIP("127.0.0.1:" + server.port() + (down ? "/down" : ""));
	}

	/** A finger on a pull-to-refresh view moved from one height to another: down at the top refreshes, up at the end loads more. */
	public static void pullBy(View pull, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, toY, 0));
	}

	/** Scrolls the list to its end, pulls up for the next page and waits until that load has ended. */
	public static void pullUp(ViewGroup pull, ListView list) {
		// Selecting the last row scrolls to the end, since a pull up loads more only there.
		list.setSelection(list.getAdapter().getCount() - 1);
		waitFor(() -> !list.canScrollVertically(1));
		pullBy(pull, 300, 100);
		// The last child of the pull view is taken as the footer, which goes GONE once the load
		// ends.
		View footer = pull.getChildAt(pull.getChildCount() - 1);
		waitFor(() -> footer.getVisibility() == View.GONE);
	}

	/** Waits until the image loader has shown a fetched picture in the view, not its placeholder (the launcher icon). */
	public static boolean showsPicture(ImageView view) {
		BooleanSupplier fetched = () -> view.getDrawable() instanceof BitmapDrawable
				&& shadowOf(view.getDrawable()).getCreatedFromResId() != R.drawable.ic_launcher;
		waitFor(fetched);
		return fetched.getAsBoolean();
	}

	/** Text of the latest toast, also for toasts that show a custom view. */
	public static String toast() {
		Toast t = ShadowToast.getLatestToast();
		if (t == null) {
			return null;
		}
		String text = ShadowToast.getTextOfLatestToast();
		View v = t.getView();
		// A toast with a custom view has no plain text, so the message is read from its error_msg
		// TextView. A view without that TextView yields null.
		if ((text == null || text.isEmpty()) && v != null) {
			TextView tv = v.findViewById(R.id.error_msg);
			text = tv == null ? null : tv.getText().toString();
		}
		return text;
	}

	/** Waits until a toast with this text shows. */
	public static boolean waitForToast(String text) {
		waitFor(() -> text.equals(toast()));
		// The condition is checked again because waitFor doesn't report whether it timed out.
		return text.equals(toast());
	}
}
