/*
 * Drives the server address screen and the registration agreement link under Robolectric, then
 * checks the saved preference and DConfig's global address. Each test builds a fresh activity,
 * then either types or picks an address and presses OK, and asserts whether the stored value, the
 * derived URL and the screen's finishing state changed. The agreement test follows the intent that
 * registration records and builds the target activity from it.
 */
package com.calvemex.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvemex.community.activity.AgreeActivity;
import com.calvemex.community.activity.IPChangeActivity;
import com.calvemex.community.activity.RegisterActivity;
import com.calvemex.community.app.DConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void changingTheServerAddressPointsTheAppAtIt() {
		IPChangeActivity activity = Robolectric.setupActivity(IPChangeActivity.class);
		EditText input = activity.findViewById(R.id.ipchange_input);
		// The input starts filled with whatever address the preferences already hold.
		assertEquals(BaseApplication.mInstance.getSpData().getIp(), input.getText().toString());

		input.setText("127.0.0.1:18080");
		activity.findViewById(R.id.ipchange_ok).performClick();

		assertEquals("127.0.0.1:18080", BaseApplication.mInstance.getSpData().getIp());
		assertEquals("127.0.0.1:18080", DConfig.IP);
		assertEquals("http://127.0.0.1:18080/mycellapp/owner/user/LogonController/login.do",
				DConfig.getUrl("user/LogonController/login.do"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aTypedSpaceIsNotSavedWithTheAddress() {
		IPChangeActivity activity = Robolectric.setupActivity(IPChangeActivity.class);
		((EditText) activity.findViewById(R.id.ipchange_input)).setText("127.0.0.1:18080 ");
		activity.findViewById(R.id.ipchange_ok).performClick();

		assertEquals("127.0.0.1:18080", BaseApplication.mInstance.getSpData().getIp());
	}

	@Test
	public void pickingAListedAddressOnlyFillsTheInput() {
		IPChangeActivity activity = Robolectric.setupActivity(IPChangeActivity.class);
		// Captured first, so the test can show that a pick leaves the active address alone.
		String before = DConfig.IP;
		// Tapping the title opens the popup of preset addresses, which Robolectric keeps as the
		// application's latest popup window.
		activity.findViewById(R.id.ipchange_title).performClick();
		ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_pop);
		shadowOf(list).performItemClick(2);

		assertEquals("192.168.22.220:8080", ((EditText) activity.findViewById(R.id.ipchange_input)).getText().toString());
		assertEquals(before, DConfig.IP);
		// Only OK saves and closes the screen, so after a pick it must still be open.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void aBlankAddressIsIgnored() {
		IPChangeActivity activity = Robolectric.setupActivity(IPChangeActivity.class);
		String before = DConfig.IP;
		((EditText) activity.findViewById(R.id.ipchange_input)).setText("   ");
		activity.findViewById(R.id.ipchange_ok).performClick();

		assertEquals(before, DConfig.IP);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void theAgreementShowsFromRegistration() {
		RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
		register.findViewById(R.id.tv_agree).performClick();
		Intent intent = shadowOf(register).getNextStartedActivity();
		assertEquals(AgreeActivity.class.getName(), intent.getComponent().getClassName());
		// The recorded intent is replayed, so any extras it carries reach AgreeActivity.
		AgreeActivity activity = Robolectric.buildActivity(AgreeActivity.class, intent).setup().get();
		String text = ((TextView) activity.findViewById(R.id.read)).getText().toString();
		assertTrue(text, text.startsWith("用户注册协议"));
		assertEquals("注册协议", ((TextView) activity.findViewById(R.id.title)).getText().toString());
	}
}
