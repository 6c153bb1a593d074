/*
 * Robolectric tests of the account screens, run against the test server: registering a new phone
 * through three screens, refusing empty, wrong and taken input, and resetting a forgotten
 * password. askCode types a phone, taps getCode and reads the code the server recorded for that
 * phone. next takes the next started intent, checks its target and builds that activity from it,
 * so the extras travel along. Results between screens are not delivered automatically, so the
 * tests hand them back with receiveResult wherever the flow depends on them.
 */
package com.calvemex.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.calvemex.community.activity.AlterActivity;
import com.calvemex.community.activity.AlterThreeActivity;
import com.calvemex.community.activity.AltertwoActivity;
import com.calvemex.community.activity.RegisterActivity;
import com.calvemex.community.activity.RegisterActivity2;
import com.calvemex.community.activity.RegisterActivity3;
import com.calvemex.community.app.DConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends TestSupport {

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Asks the server for a code for the phone on a code screen; returns the code sent to the phone. */
	private String askCode(Activity a, int phoneId, String phone) {
		// The wait ends either when getCode stops being clickable, as it does once a code was
		// sent, or when a toast reports a refusal; the return value comes from the server row and
		// is null when no smsCode row exists for the phone.
		type(a, phoneId, phone);
		a.findViewById(R.id.getCode).performClick();
		waitFor(() -> !((TextView) a.findViewById(R.id.getCode)).isClickable() || toast() != null);
		JSONObject sent = server.find("smsCode", "mobilePhone", phone);
		return sent == null ? null : sent.optString("code");
	}

	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		// Taking the intent removes it, so successive calls walk through successive starts.
		Intent started = shadowOf(from).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(cls.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(cls, started).setup().get();
	}

	@Test
	public void aNewPhoneRegistersAndTheCredentialsGoBackToTheLogin() {
		RegisterActivity reg = Robolectric.setupActivity(RegisterActivity.class);
		String code = askCode(reg, R.id.regMobile, "13900000001");
		// The server sends a four-character code.
		assertEquals(4, code.length());
		type(reg, R.id.code, code);
		reg.findViewById(R.id.nextBtn).performClick();
		// The request is kept so that reg3's answer can later travel back through reg2 to reg.
		ShadowActivity.IntentForResult toReg2 = shadowOf(reg).getNextStartedActivityForResult();
		RegisterActivity2 reg2 = next(reg, RegisterActivity2.class);
		assertEquals("您已验证的手机号码:13900000001", ((TextView) reg2.findViewById(R.id.phone_number)).getText().toString());

		type(reg2, R.id.nickname, "新住户");
		type(reg2, R.id.regPsw, "abc123");
		type(reg2, R.id.regSurePsw, "abc123");
		reg2.findViewById(R.id.regBtn).performClick();
		// The next screen starts only after the server's answer arrives, so the test waits for it
		// before taking the request.
		waitFor(() -> shadowOf(reg2).peekNextStartedActivity() != null);
		ShadowActivity.IntentForResult toReg3 = shadowOf(reg2).getNextStartedActivityForResult();
		RegisterActivity3 reg3 = next(reg2, RegisterActivity3.class);

		JSONObject user = server.find("user", "mobilePhone", "13900000001");
		assertEquals("abc123", user.optString("password"));
		assertEquals("新住户", user.optString("petname"));

		// "立即登录" answers back down the chain to the login screen (the caller of RegisterActivity)
		reg3.findViewById(R.id.reg3_login).performClick();
		assertTrue(reg3.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(reg3).getResultCode());
		// Each result is delivered by hand: reg3's OK result goes to reg2, which then finishes
		// with its own result, and that result is handed to reg.
		shadowOf(reg2).receiveResult(toReg3.intent, Activity.RESULT_OK, shadowOf(reg3).getResultIntent());
		shadowOf(reg).receiveResult(toReg2.intent, shadowOf(reg2).getResultCode(), shadowOf(reg2).getResultIntent());
		assertTrue(reg.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
		Intent back = shadowOf(reg).getResultIntent();
		assertEquals("13900000001", back.getStringExtra("regMobileStr"));
		assertEquals("abc123", back.getStringExtra("regPswStr"));
	}

	@Test
	public void aWrongOrEmptyCodeIsRefused() {
		RegisterActivity reg = Robolectric.setupActivity(RegisterActivity.class);
		String code = askCode(reg, R.id.regMobile, "13900000001");

		// The code the server sent must not be the one stored in shared preferences, which leaves
		// the check to the server.
		assertNotEquals(code, BaseApplication.mInstance.getSpData().getVerificationCode());

		// With the code field empty, the first screen refuses locally and starts nothing.
		reg.findViewById(R.id.nextBtn).performClick();
		assertEquals("验证码为空！", toast());
		assertNull(shadowOf(reg).getNextStartedActivity());
		// the server checks the code when the account is registered
		type(reg, R.id.code, code.equals("0000") ? "1111" : "0000");
		reg.findViewById(R.id.nextBtn).performClick();
		// A wrong code still gets past the first screen; the refusal comes only with the
		// registration request.
		RegisterActivity2 reg2 = next(reg, RegisterActivity2.class);
		type(reg2, R.id.nickname, "新住户");
		type(reg2, R.id.regPsw, "abc123");
		type(reg2, R.id.regSurePsw, "abc123");
		reg2.findViewById(R.id.regBtn).performClick();
		assertTrue(waitForToast("注册失败\n验证码不正确"));
		assertNull(shadowOf(reg2).getNextStartedActivity());
		assertNull(server.find("user", "mobilePhone", "13900000001"));
	}

	@Test
	public void aTakenPhoneIsRefusedByTheServer() {
		// Opens the second screen directly with a phone the server already holds, skipping the
		// code step.
		RegisterActivity2 reg2 = Robolectric.buildActivity(RegisterActivity2.class,
				new Intent().putExtra("regMobileStr", "13800000000")).setup().get();
		type(reg2, R.id.nickname, "别人");
		type(reg2, R.id.regPsw, "abc123");
		type(reg2, R.id.regSurePsw, "abc123");
		reg2.findViewById(R.id.regBtn).performClick();

		assertTrue(waitForToast("注册失败\n该手机号已注册"));
		assertNull(shadowOf(reg2).getNextStartedActivity());
		// The existing account stays single and keeps its password 123456.
		assertEquals(1, server.where("user", "mobilePhone", "13800000000").size());
		assertEquals("123456", server.find("user", "mobilePhone", "13800000000").optString("password"));
	}

	@Test
	public void aForgottenPasswordIsResetWithACode() {
		AlterActivity alter = Robolectric.setupActivity(AlterActivity.class);
		assertEquals("忘记密码", ((TextView) alter.findViewById(R.id.title)).getText().toString());
		String code = askCode(alter, R.id.alterMobile, "13800000000");
		type(alter, R.id.code, code);
		alter.findViewById(R.id.alterBtn).performClick();
		AltertwoActivity two = next(alter, AltertwoActivity.class);
		// The phone travels to the second screen under DConfig.Field.MOBILEPHONE.
		assertEquals("13800000000", two.getIntent().getStringExtra(DConfig.Field.MOBILEPHONE));

		type(two, R.id.alterPsw, "newpass1");
		type(two, R.id.alterSurePsw, "newpass1");
		two.findViewById(R.id.alterBt).performClick();
		// A successful reset finishes the second screen.
		waitFor(() -> two.isFinishing());

		assertEquals("newpass1", server.find("user", "mobilePhone", "13800000000").optString("password"));
		// Both reset screens close, and the second one has started AlterThreeActivity.
		assertTrue(alter.isFinishing());
		next(two, AlterThreeActivity.class);
	}

	@Test
	public void aResetWithAWrongCodeKeepsThePassword() {
		AlterActivity alter = Robolectric.setupActivity(AlterActivity.class);
		String code = askCode(alter, R.id.alterMobile, "13800000000");
		type(alter, R.id.code, code.equals("0000") ? "1111" : "0000");
		alter.findViewById(R.id.alterBtn).performClick();
		AltertwoActivity two = next(alter, AltertwoActivity.class);
		type(two, R.id.alterPsw, "newpass1");
		type(two, R.id.alterSurePsw, "newpass1");
		two.findViewById(R.id.alterBt).performClick();

		assertTrue(waitForToast("验证码不正确"));
		assertEquals("123456", server.find("user", "mobilePhone", "13800000000").optString("password"));
		// A refused reset leaves the second screen open for another try.
		assertFalse(two.isFinishing());
	}

	@Test
	public void noResetCodeForAnUnknownPhone() {
		AlterActivity alter = Robolectric.setupActivity(AlterActivity.class);
		// No code is sent for an unknown phone, so the null result is ignored.
		askCode(alter, R.id.alterMobile, "13900000009");

		assertEquals("该手机号未注册", toast());
		// Unlike after a sent code, getCode stays clickable after the refusal.
		assertTrue(alter.findViewById(R.id.getCode).isClickable());
	}
}
