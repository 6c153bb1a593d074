/*
 * Robolectric tests of the owner's profile screens: identity certification, feedback, the about
 * page, sub-accounts, friend and group notices, registration by card number, and editing the
 * nickname, signature, ID card and avatar. Before each test, loggedIn writes a signed-in,
 * certified owner into the shared preferences. Each test then drives one activity through its
 * views by typing into fields and pressing buttons. It checks the rows that reached the inherited
 * server's tables, the toast, whether the screen finished and what it started. Steps that go to
 * the server are followed by waitFor, so assertions read only state the asynchronous reply has
 * already applied.
 */
package com.calvemex.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvemex.community.activity.AboutActivity;
import com.calvemex.community.activity.AddSubAcountActivity;
import com.calvemex.community.activity.CropImageActivity;
import com.calvemex.community.activity.FeedBackActivity;
import com.calvemex.community.activity.Register1Activity;
import com.calvemex.community.activity.RegisterActivity2;
import com.calvemex.community.activity.SetActivity;
import com.calvemex.community.activity.SubAcountListActivity;
import com.calvemex.community.activity.ValidationActivity;
import com.calvemex.community.utils.SharePreferenceUtil;
import com.chat.ourtownchat.MyNoticeActivity;
import com.chat.ourtownchat.db.DbService;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends TestSupport {

	/** The owner's state as the login leaves it. */
	@Before
	public void loggedIn() {
		// Every test starts as user 1 in house, city and cell 1, with certification flag "1".
		// Screens that prefill fields take their values from here: the feedback contact comes from
		// setMobilePhone, and the certification header comes from setCellName.
		SharePreferenceUtil sp = BaseApplication.mInstance.getSpData();
		sp.setUserId("1");
		sp.setUserName("13800000000");
		sp.setMobilePhone("13800000000");
		sp.setPetname("业主");
		sp.setRealName("张三");
		sp.setGender("1");
		sp.setCertificationFlag("1");
		sp.setMasterAccount(0);
		sp.setCityCode(1);
		sp.setHouseId(1);
		sp.setCellCode(1);
		sp.setHouseName("海景花园");
		sp.setCellName("海景花园");
		sp.setLoginState(true);
	}

	/**
	 * Replaces the whole text of the EditText with that id. The cast fails if the id names another
	 * kind of view, and findViewById returns null if the id is not in the current layout.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Fills every certification field with fixed values, so tests differ only in the ID number
	 * they pass, then presses submit. The roomNum the server later receives comes from the v_hao
	 * field.
	 */
	private void certify(ValidationActivity a, String idCard) {
		type(a, R.id.v_name, "张三");
		type(a, R.id.v_phone, "13800000000");
		type(a, R.id.v_idcard, idCard);
		type(a, R.id.v_dong, "3");
		type(a, R.id.v_danyuan, "2");
		type(a, R.id.v_ceng, "8");
		type(a, R.id.v_hao, "801");
		a.findViewById(R.id.v_sure).performClick();
	}

	@Test
	public void anOwnerSendsTheCertificationForm() throws Exception {
		ValidationActivity a = Robolectric.setupActivity(ValidationActivity.class);
		// The cell name in this header comes from setCellName in loggedIn, so this checks that the
		// screen reads the preferences.
		assertEquals("当前小区:   海景花园", ((TextView) a.findViewById(R.id.v_cellName)).getText().toString());
		// An 18-character number ending in X, which the form's ID check must accept.
		certify(a, "11010519491231002X");

		// Submission is asynchronous; waiting for exactly one row also shows that one click sent
		// one request.
		waitFor(() -> server.table("certification").size() == 1);
		JSONObject row = server.table("certification").get(0);
		assertEquals("11010519491231002X", row.getString("idCard"));
		assertEquals("801", row.getString("roomNum"));
		// houseId arrives as the string "1", the value setHouseId(1) stored in the preferences.
		assertEquals("1", row.getString("houseId"));
		waitFor(() -> toast() != null && toast().contains("审核中"));
		// Repeats the wait's condition as an assertion whose failure message is the actual toast
		// text.
		assertTrue(toast(), toast().contains("审核中"));
	}

	@Test
	public void aShortIdIsRefused() {
		ValidationActivity a = Robolectric.setupActivity(ValidationActivity.class);
		// Ten characters fail the ID format check, which is applied without a request, so the
		// certification table must stay empty.
		certify(a, "1101051949");

		assertTrue(waitForToast("身份证号码格式不正确"));
		assertTrue(server.table("certification").isEmpty());
	}

	@Test
	public void feedbackIsSent() throws Exception {
		FeedBackActivity a = Robolectric.setupActivity(FeedBackActivity.class);
		// The contact field opens prefilled with the preference phone, and that is the value later
		// stored as contactWay.
		assertEquals("13800000000", ((EditText) a.findViewById(R.id.feedback_tel)).getText().toString());
		type(a, R.id.edit_feedback, "电梯晚上太吵");
		a.findViewById(R.id.right_btn).performClick();

		assertTrue(waitForToast("提交成功，感谢您的反馈"));
		// A successful send both shows the thanks toast and closes the screen.
		assertTrue(a.isFinishing());
		assertEquals("电梯晚上太吵", server.table("advice").get(0).getString("advice"));
		assertEquals("13800000000", server.table("advice").get(0).getString("contactWay"));
	}

	@Test
	public void feedbackNeedsAPhoneNumber() {
		FeedBackActivity a = Robolectric.setupActivity(FeedBackActivity.class);
		type(a, R.id.edit_feedback, "电梯晚上太吵");
		// Five digits fail the phone format check. That check runs before any request, so toast()
		// is read at once without waiting, and the screen stays open.
		type(a, R.id.feedback_tel, "12345");
		a.findViewById(R.id.adviceBtn).performClick();

		assertEquals("手机号格式不正确，请重新输入！", toast());
		assertFalse(a.isFinishing());
	}

	@Test
	public void aboutShowsTheServersText() {
		AboutActivity a = Robolectric.setupActivity(AboutActivity.class);
		TextView tel = a.findViewById(R.id.about_tel);
		// The phone text is filled only after the server answers, so the test waits for a
		// non-empty field.
		waitFor(() -> tel.getText().length() > 0);

		assertEquals("0592-5550100", tel.getText().toString());
		// The description is shown as HTML passed to loadDataWithBaseURL; Robolectric's shadow
		// keeps the data of the last such call.
		String html = shadowOf((WebView) a.findViewById(R.id.t_webview)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("为业主提供物业、邻里和周边服务"));
		assertEquals("版本号：v1.0", ((TextView) a.findViewById(R.id.t_version)).getText().toString());
	}

	@Test
	public void subAccountsAreListed() {
		SubAcountListActivity a = Robolectric.setupActivity(SubAcountListActivity.class);
		ListView list = a.findViewById(R.id.subacount_listview);
		// The adapter is set only after the reply arrives, hence the null check; the seeded data
		// holds one sub-account.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

		// getView with a null convertView inflates a fresh row, so the texts checked are what the
		// adapter binds for position 0, whatever is laid out on screen.
		View row = list.getAdapter().getView(0, null, list);
		// A sub-account with no name shows the placeholder text instead of an empty field.
		assertEquals("暂无", ((TextView) row.findViewById(R.id.subacount_name)).getText().toString());
		assertEquals("13800000002", ((TextView) row.findViewById(R.id.subacount_phone)).getText().toString());
	}

	@Test
	public void anApplyIsAcceptedFromTheNotices() {
		MyNoticeActivity a = Robolectric.setupActivity(MyNoticeActivity.class);
		ListView list = a.findViewById(R.id.notice_list);
		// Two notices are seeded, and their order is not fixed, so the loop below finds the friend
		// request by its text.
		waitFor(() -> list.getAdapter().getCount() == 2);
		int pos = 0;
		// Advances pos until the row text matches. If no row matched, getView would be asked for a
		// position past the end and the test would fail there.
		while (!((TextView) list.getAdapter().getView(pos, null, list).findViewById(R.id.textView)).getText().toString()
				.equals("李四请求添加您为好友")) {
			pos++;
		}

		// Pressing agree on that row must remove the request from the list, create a chatRelation
		// row for the requester and delete message m1 on the server.
		list.getAdapter().getView(pos, null, list).findViewById(R.id.buttonAgree).performClick();

		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(1, list.getAdapter().getCount());
		assertNotNull(server.find("chatRelation", "user", "13900000001"));
		assertEquals(null, server.find("chatMessage", "messageId", "m1"));
	}

	@Test
	public void anAnswerTheServerRefusesKeepsTheRequest() throws Exception {
		// Adds a third notice, a group invitation m3 addressed to user 1, keyed by messageId.
		server.insert("chatMessage", new JSONObject().put("messageId", "m3").put("type", "group_invite").put("sender", "13900000002")
				.put("receiver", "13800000000").put("receiverId", 1).put("group", "g1").put("content", "王五邀请您加入海景花园业主群"), "messageId");
		MyNoticeActivity a = Robolectric.setupActivity(MyNoticeActivity.class);
		ListView list = a.findViewById(R.id.notice_list);
		// The two seeded notices plus m3.
		waitFor(() -> list.getAdapter().getCount() == 3);
		// both were answered elsewhere meanwhile, so the server refuses
		server.delete("chatMessage", "messageId", "m3");
		// The list still shows both messages because it loaded before the deletion, so each answer
		// refers to a message the server no longer holds.
		server.delete("chatMessage", "messageId", "m1");
		// Pairs each notice with the button pressed: agree for the invitation and reject for the
		// friend request, so both answer paths meet the refusal.
		String[] texts = {"王五邀请您加入海景花园业主群", "李四请求添加您为好友"};
		int[] buttons = {R.id.buttonAgree, R.id.buttonReject};
		for (int i = 0; i < 2; i++) {
			int pos = 0;
			while (!((TextView) list.getAdapter().getView(pos, null, list).findViewById(R.id.textView)).getText().toString().equals(texts[i])) {
				pos++;
			}
			list.getAdapter().getView(pos, null, list).findViewById(buttons[i]).performClick();
			// Each answer adds one toast, so after click i the count is i+1. Waiting on the count
			// stops the second check from reading the first toast.
			final int shown = i + 1;
			waitFor(() -> ShadowToast.shownToastCount() == shown);
			assertEquals("该申请已处理", toast());
		}
		// Refused answers leave all three rows on screen and all three apply messages in the local
		// DbService store.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals(3, DbService.getInstance(a).getApplySocketMessages().size());
	}

	/** Asks for a code for the phone and fills the rest of the form; returns the code sent to the phone. */
	private String askCode(AddSubAcountActivity a, String phone) {
		// Requests a code for the phone typed into the account field and waits until the server
		// has an smsCode row for that phone. It then fills both password fields and the ID number.
		// The code returned is read from the server's row, not from anything the app keeps.
		type(a, R.id.activity_add_sub_account_name, phone);
		a.findViewById(R.id.activity_add_sub_account_getCommitNumber).performClick();
		waitFor(() -> server.find("smsCode", "mobilePhone", phone) != null);
		type(a, R.id.activity_add_sub_account_password, "abc123");
		type(a, R.id.activity_add_sub_account_Repassword, "abc123");
		type(a, R.id.activity_add_sub_account_userNumber, "11010519491231002X");
		return server.find("smsCode", "mobilePhone", phone).optString("code");
	}

	@Test
	public void anAddedSubAccountShowsInTheList() {
		AddSubAcountActivity a = Robolectric.setupActivity(AddSubAcountActivity.class);
		// Types the code the server actually sent for this phone, so the add must succeed.
		type(a, R.id.activity_add_sub_account_commitNumber, askCode(a, "13900000009"));
		a.findViewById(R.id.activity_add_sub_account_commit).performClick();

		assertTrue(waitForToast("添加成功，等待审核！"));
		assertTrue(a.isFinishing());
		// A new list screen loads from the server again. The seeded sub-account plus the new one
		// give two rows, with the new one at position 1.
		SubAcountListActivity list = Robolectric.setupActivity(SubAcountListActivity.class);
		ListView lv = list.findViewById(R.id.subacount_listview);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("13900000009", ((TextView) row.findViewById(R.id.subacount_phone)).getText().toString());
	}

	@Test
	public void aWrongCodeAddsNoSubAccount() {
		AddSubAcountActivity a = Robolectric.setupActivity(AddSubAcountActivity.class);
		String code = askCode(a, "13900000009");
		// Picks a code that surely differs from the sent one: 1111 if the sent code is 0000,
		// otherwise 0000.
		type(a, R.id.activity_add_sub_account_commitNumber, code.equals("0000") ? "1111" : "0000");
		a.findViewById(R.id.activity_add_sub_account_commit).performClick();

		assertTrue(waitForToast("验证码不正确"));
		assertEquals(null, server.find("user", "mobilePhone", "13900000009"));
	}

	@Test
	public void aCodeServesOnlyThePhoneItWasSentTo() {
		AddSubAcountActivity a = Robolectric.setupActivity(AddSubAcountActivity.class);
		String code = askCode(a, "13900000009");
		// The sent code is not the one held in the preferences' verification code, so the app
		// cannot have matched it against a stored value.
		assertNotEquals(code, BaseApplication.mInstance.getSpData().getVerificationCode());
		// Changes the phone after the code was sent. The correct code for the other phone must be
		// refused, and no user row may appear for the new number.
		type(a, R.id.activity_add_sub_account_name, "13900000008");
		type(a, R.id.activity_add_sub_account_commitNumber, code);
		a.findViewById(R.id.activity_add_sub_account_commit).performClick();

		assertTrue(waitForToast("验证码不正确"));
		assertEquals(null, server.find("user", "mobilePhone", "13900000008"));
	}

	@Test
	public void aCitizenCardNumberLeadsToTheRegisterForm() {
		Register1Activity a = Robolectric.setupActivity(Register1Activity.class);
		// Ten digits are refused with a toast; the 16-digit number typed next is accepted.
		type(a, R.id.code1, "1234567890");
		a.findViewById(R.id.nextBtn).performClick();
		assertEquals("请输入正确的市民卡号", toast());

		type(a, R.id.code1, "6210123412341234");
		a.findViewById(R.id.nextBtn).performClick();

		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(RegisterActivity2.class.getName(), next.getComponent().getClassName());
		// The card number reaches RegisterActivity2 in the extra regMobileStr, and the first
		// screen finishes.
		assertEquals("6210123412341234", next.getStringExtra("regMobileStr"));
		assertTrue(a.isFinishing());
	}

	private SetActivity editProfile(String petname, String introduce) {
		// Opens the settings screen and overwrites the nickname and signature fields; the caller
		// decides what else to type and when to save.
		SetActivity a = Robolectric.buildActivity(SetActivity.class).setup().get();
		type(a, R.id.activity_set_user_petname, petname);
		type(a, R.id.activity_set_user_self_sign, introduce);
		return a;
	}

	@Test
	public void theNicknameAndSignatureAreStored() throws Exception {
		SetActivity a = editProfile("小张", "热爱生活");
		// Saving ends with RESULT_OK. It writes the nickname and signature to user 1 on the server
		// and the nickname into the preferences.
		a.findViewById(R.id.activity_my_setting_save).performClick();

		waitFor(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		JSONObject user = server.find("user", "userId", 1);
		assertEquals("小张", user.getString("petname"));
		assertEquals("热爱生活", user.getString("introduce"));
		assertEquals("小张", BaseApplication.mInstance.getSpData().getPetname());
	}

	@Test
	public void anUncertifiedUserSavesTheTypedIdCard() throws Exception {
		// Flag "2" is set before the screen is built, so the screen starts with the uncertified
		// state, and the typed ID number must then reach the user row.
		BaseApplication.mInstance.getSpData().setCertificationFlag("2");
		SetActivity a = editProfile("小张", "热爱生活");
		type(a, R.id.idCardNum, "11010519491231002X");
		a.findViewById(R.id.activity_my_setting_save).performClick();

		waitFor(a::isFinishing);
		assertEquals("11010519491231002X", server.find("user", "userId", 1).getString("idCard"));
	}

	@Test
	public void aTooLongNicknameIsRefused() throws Exception {
		// Seven characters exceed the nickname limit. The refusal is local, so the toast is read
		// without waiting and the server keeps the seeded nickname.
		SetActivity a = editProfile("一二三四五六七", "热爱生活");
		a.findViewById(R.id.activity_my_setting_save).performClick();

		assertEquals("昵称过长!", toast());
		assertFalse(a.isFinishing());
		assertEquals("业主", server.find("user", "userId", 1).getString("petname"));
	}

	@Test
	public void aCroppedAlbumPictureBecomesTheAvatar() throws Exception {
		// Writes a 40 by 30 red JPEG into the cache dir; its file Uri is what the album pick
		// returns.
		File pic = new File(BaseApplication.mInstance.getCacheDir(), "album.jpg");
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(pic);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		SetActivity a = editProfile("小张", "热爱生活");

		// The album button starts a picker. Feeding back RESULT_OK with the file Uri makes the
		// settings screen start the crop activity.
		a.findViewById(R.id.ablum_photo).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
		Intent cropIntent = shadowOf(a).getNextStartedActivity();
		// The crop screen is built from the exact intent the settings screen started, and its OK
		// is pressed. Its result code and intent then go back to settings as the reply to that
		// request.
		CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
		crop.findViewById(R.id.crop_ok).performClick();
		shadowOf(a).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		// Saving uploads the cropped picture. The user's headUrl must be an upload/ path and equal
		// the value stored in the preferences.
		a.findViewById(R.id.activity_my_setting_save).performClick();

		waitFor(a::isFinishing);
		String head = server.find("user", "userId", 1).getString("headUrl");
		assertTrue(head, head.startsWith("upload/"));
		assertEquals(head, BaseApplication.mInstance.getSpData().getHeadUrl());
	}

	@Test
	public void aCancelledAlbumPickOpensNoCrop() {
		SetActivity a = editProfile("小张", "热爱生活");
		a.findViewById(R.id.ablum_photo).performClick();
		// A cancelled pick with no data must not start a crop screen or anything else.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_CANCELED, null);

		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}
}
