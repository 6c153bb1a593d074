/*
 * Launches the app under Robolectric against a local server and prints the visible texts of each
 * screen it opens, following started activities in turn. After a screen settles, any activity it
 * started becomes the next screen. If it started none, the next text from the taps system property
 * is found in the view tree and clicked. The run ends once a screen starts nothing and no tap
 * leads on.
 */
package com.calvemex.community;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvemex.community.app.DConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.Server;

/**
 * The app's start (README): the backend stand-in, then the launcher activity under Robolectric,
 * printing each screen the app opens. -Dtaps=text,text taps the views showing those texts in turn.
 * Left out of the test suite (pom), run on its own.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Server server = Server.start(0);
		String ip = "127.0.0.1:" + server.port();
		BaseApplication.mInstance.getSpData().setIp(ip);
		DConfig.setIP(ip);
		// Splitting an empty property gives one empty string, so removing it leaves an empty list
		// when no taps are given.
		List<String> taps = new ArrayList<String>(Arrays.asList(System.getProperty("taps", "").split(",")));
		taps.remove("");

		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity screen = null;
		// Each pass builds the activity named by the previous intent, beginning with the launcher
		// intent from the package manager.
		while (intent != null) {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			screen = Robolectric.buildActivity(type, intent).setup().get();
			// Idles 2.5 s of simulated time so delayed posts run, then sleeps in real time so
			// replies from other threads arrive, then idles again to deliver them.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
			Thread.sleep(500);
			shadowOf(Looper.getMainLooper()).idle();
			List<String> texts = new ArrayList<String>();
			collect(screen.getWindow().getDecorView(), texts);
			System.out.println("== " + type.getSimpleName() + ": " + texts);
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// A tap is used up even when no view shows its text; the intent then stays null and
			// the loop ends.
			if (intent == null && !taps.isEmpty()) {
				View view = find(screen.getWindow().getDecorView(), taps.remove(0));
				if (view != null) {
					view.performClick();
					shadowOf(Looper.getMainLooper()).idle();
					intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				}
			}
		}
		server.stop();
	}

	private static void collect(View v, List<String> texts) {
		// Views that are hidden or gone are skipped along with their subtrees, so only visible
		// texts are printed.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			texts.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), texts);
			}
		}
	}

	private static View find(View v, String text) {
		// The search is depth-first, and the first exact match in tree order wins, whether or not
		// it is visible.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
