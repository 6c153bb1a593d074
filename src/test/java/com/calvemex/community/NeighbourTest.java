/*
 * Drives the neighbourhood screens end to end under Robolectric. Each test logs in through the
 * shared preferences, starts a screen, follows the intents it starts into the next screen, taps
 * rows and buttons, then checks the visible text and the rows held by the inherited server store.
 * Lists and detail pages fill in asynchronously, so every check on rows or text first polls with
 * waitFor. A publish screen is built from the intent its list queued for a result; once it
 * finishes, returnTo replays its result into that list, which makes the list reload.
 */
package com.calvemex.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ab.view.wheel.AbWheelView;
import com.calvemex.community.activity.ActivityDeployActivity;
import com.calvemex.community.activity.ActivityDetailActivity;
import com.calvemex.community.activity.CropImageActivity;
import com.calvemex.community.activity.HotTalkActivity;
import com.calvemex.community.activity.HotTalkEditActivity;
import com.calvemex.community.activity.MyPublishActivity;
import com.calvemex.community.activity.MyPublishDetailActivity;
import com.calvemex.community.activity.NearCircleActivity;
import com.calvemex.community.activity.NearComDeployActivity;
import com.calvemex.community.activity.NearCommonActivity;
import com.calvemex.community.activity.NearCommonDetailActivity;
import com.calvemex.community.activity.NearFleaActivity;
import com.calvemex.community.activity.NearHouseLeaseActivity;
import com.calvemex.community.activity.PhotoSelectorActivity;
import com.calvemex.community.entity.MessageInfoEntity;
import com.calvemex.community.entity.SaleActivityEntity;
import com.calvemex.community.utils.SharePreferenceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NeighbourTest extends TestSupport {

	/**
	 * Runs before every test, so each screen sees a logged-in, certified user 1 in house 1 of
	 * community 1. A test that needs another community changes the cell code after this has run.
	 */
	@Before
	public void logIn() {
		SharePreferenceUtil sp = BaseApplication.mInstance.getSpData();
		sp.setUserId("1");
		sp.setHouseId(1);
		sp.setCellCode(1);
		sp.setMobilePhone("13800000000");
		sp.setRealName("张三");
		sp.setPetname("业主");
		sp.setCertificationFlag("1");
		sp.setLoginState(true);
	}

	/**
	 * setup() drives create, start and resume, so the returned activity has its views inflated and
	 * its first load already requested.
	 */
	private static <T extends Activity> T start(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** The screen the given one started, brought up with the starting intent. */
	private static <T extends Activity> T next(Activity from, Class<T> c) {
		// Peeking first makes a wrong target fail on the class name before anything is consumed.
		// getNextStartedActivity then removes the intent from the queue, so a later call sees the
		// next start.
		Intent i = shadowOf(from).peekNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return start(c, shadowOf(from).getNextStartedActivity());
	}

	/**
	 * Opens a detail screen directly, without its list, by passing the record id as a string extra
	 * plus a fixed time extra.
	 */
	private static Intent detail(Class<?> c, String id) {
		return new Intent(RuntimeEnvironment.getApplication(), c).putExtra("id", id).putExtra("time", "2026-11-10 08:00:00");
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Counts adapter items rather than laid-out children, so the count does not depend on how many
	 * rows fit on screen.
	 */
	private static int rows(Activity a, int listId) {
		return ((AdapterView<?>) a.findViewById(listId)).getAdapter().getCount();
	}

	/**
	 * The cast means this helper only suits lists whose adapters hold SaleActivityEntity items,
	 * which covers both the sale list and the second-hand list used here.
	 */
	private static String rowName(Activity a, int listId, int position) {
		return ((SaleActivityEntity) ((AdapterView<?>) a.findViewById(listId)).getAdapter().getItem(position)).getName();
	}

	/**
	 * Passes a null view and uses the position as the row id too, which is enough for item
	 * listeners that only read the position or the adapter item.
	 */
	private static void tapRow(Activity a, int listId, int position) {
		((AdapterView<?>) a.findViewById(listId)).performItemClick(null, position, position);
	}

	/**
	 * Sends a down at y=200 and an up moved by dy, with no move events in between. A negative dy
	 * is an upward drag, used for pull-up paging and for turning a wheel, and a positive dy is a
	 * pull-down.
	 */
	private static void drag(View v, float dy) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 200, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 200 + dy, 0));
	}

	/**
	 * Clicks the positive button of the most recently shown AlertDialog. Call it right after the
	 * action that opens the confirmation, or an older dialog is clicked instead.
	 */
	private static void confirm() {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Hands the publish screen's result back to the list that started it for a result. */
	private static void returnTo(Activity list, Activity done) {
		// When the list started the screen for a result, the recorded request intent is the one
		// the list matches its result against. Otherwise the finished screen's own intent stands
		// in. The result code and data are whatever the finished screen set before finishing.
		ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
		shadowOf(list).receiveResult(started == null ? done.getIntent() : started.intent,
				shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	/**
	 * Writes a real 8x8 PNG to the cache directory so that pickers and the cropper have a
	 * decodable file. Every call overwrites the same file name.
	 */
	private static String picture() throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f.getPath();
	}

	@Test
	@Config(qualifiers = "w360dp-h1600dp")
	public void helpPostsListByCommunityOrCityAndPageOn() {
		NearCircleActivity circle = start(NearCircleActivity.class, new Intent());
		// Grid position 1 of the circle menu leads to the help list, which the title check below
		// confirms.
		tapRow(circle, R.id.nearCirGridView, 1);
		NearCommonActivity a = next(circle, NearCommonActivity.class);
		// The first page holds five rows. The pull-up below appends a second page of two rows,
		// bringing the total to seven.
		waitFor(() -> rows(a, R.id.sale_list) == 5);
		assertEquals("求助", text(a, R.id.title));
		assertEquals("有没有人会修自行车", rowName(a, R.id.sale_list, 0));

		drag(a.findViewById(R.id.mPullRefreshView), -200);
		waitFor(() -> rows(a, R.id.sale_list) == 7);
		assertEquals("谁家有梯子借用一下", rowName(a, R.id.sale_list, 6));

		// Toggling the range reloads the list. The wait is on the count leaving seven because the
		// reloaded first page again has five rows.
		a.findViewById(R.id.localBtn).performClick();
		waitFor(() -> rows(a, R.id.sale_list) != 7);
		assertEquals("本小区", text(a, R.id.localBtn));
		assertEquals(5, rows(a, R.id.sale_list));
		assertEquals("湖滨小区求助：找家教", rowName(a, R.id.sale_list, 0));
	}

	@Test
	public void theLeaseMenuLeadsToRentPosts() {
		NearCircleActivity circle = start(NearCircleActivity.class, new Intent());
		// Position 3 opens the lease submenu, and its first tile opens the shared list in rent
		// mode, with its own title and publish-button label.
		tapRow(circle, R.id.nearCirGridView, 3);
		NearHouseLeaseActivity lease = next(circle, NearHouseLeaseActivity.class);
		tapRow(lease, R.id.homeLeaseGridView, 0);
		NearCommonActivity a = next(lease, NearCommonActivity.class);
		waitFor(() -> rows(a, R.id.sale_list) > 0);
		assertEquals("出租", text(a, R.id.title));
		assertEquals("发起出租", text(a, R.id.salebtn));
		assertEquals("海景花园两房出租", rowName(a, R.id.sale_list, 0));
	}

	@Test
	public void anotherCommunitysPostsShowWithoutPublishing() {
		// Changing the cell code to 2 after login leaves the list showing a single post and hides
		// the publish bar.
		BaseApplication.mInstance.getSpData().setCellCode(2);
		NearCommonActivity a = start(NearCommonActivity.class, new Intent().putExtra("HOUSETYPE", 2));
		waitFor(() -> rows(a, R.id.sale_list) > 0);
		assertEquals(1, rows(a, R.id.sale_list));
		assertEquals(View.GONE, a.findViewById(R.id.layout).getVisibility());
	}

	/**
	 * Covers the deploy checks in their order: an overlong theme is refused before the phone is
	 * looked at, and then a five-digit phone is refused. After that it attaches one picture,
	 * publishes, and checks both the stored row and the reloaded list.
	 */
	@Test
	public void aPostWithAPictureIsPublishedAndListed() throws Exception {
		NearCommonActivity list = start(NearCommonActivity.class, new Intent().putExtra("HOUSETYPE", 2));
		waitFor(() -> rows(list, R.id.sale_list) == 5);
		list.findViewById(R.id.salebtn).performClick();
		// The queued request is only peeked, not consumed, so returnTo can later find the same
		// request and deliver the result to it.
		NearComDeployActivity a = start(NearComDeployActivity.class, shadowOf(list).peekNextStartedActivityForResult().intent);
		assertEquals("发起求助", text(a, R.id.title));
		// The contact field starts filled with the logged-in mobile number, so clearing it is the
		// only way to hit the phone check.
		assertEquals("13800000000", text(a, R.id.contact_style));

		((EditText) a.findViewById(R.id.nearTheme)).setText("求借一把很长很长很长很长很长很长很长很长的梯子");
		((EditText) a.findViewById(R.id.nearDetail)).setText("周六上午用，用完马上还");
		a.findViewById(R.id.deployBtn).performClick();
		assertEquals("主题过长!", toast());
		((EditText) a.findViewById(R.id.nearTheme)).setText("求借梯子");
		((EditText) a.findViewById(R.id.contact_style)).setText("12345");
		a.findViewById(R.id.deployBtn).performClick();
		assertEquals("请输入有效的联系电话", toast());
		((EditText) a.findViewById(R.id.contact_style)).setText("13800000000");

		// The first grid cell is the add-picture slot, and tapping it starts PhotoSelectorActivity
		// for a result.
		tapRow(a, R.id.editGridView, 0);
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(PhotoSelectorActivity.class.getName(), pick.getComponent().getClassName());
		ArrayList<String> picked = new ArrayList<String>();
		picked.add(picture());
		// The selector hands the chosen file paths back as a string list under "imgUrls".
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("imgUrls", picked));
		a.findViewById(R.id.deployBtn).performClick();
		waitFor(a::isFinishing);

		// The stored post keeps its pictures as a JSON array in picPath, and the house id comes
		// from the login preferences.
		JSONObject stored = server.where("operation", "theme", "求借梯子").get(0);
		assertEquals(1, stored.getJSONArray("picPath").length());
		assertEquals("1", stored.optString("houseId"));
		returnTo(list, a);
		// Waits on both the count and the first row, because the list already had five rows before
		// the reload and still has five afterwards.
		waitFor(() -> rows(list, R.id.sale_list) == 5 && "求借梯子".equals(rowName(list, R.id.sale_list, 0)));
		assertEquals("求借梯子", rowName(list, R.id.sale_list, 0));
	}

	@Test
	public void aSecondHandPostOpensWithItsDetailToCallAndShare() {
		NearCircleActivity circle = start(NearCircleActivity.class, new Intent());
		// Position 2 of the circle menu opens the second-hand list, which starts on its sell tab.
		tapRow(circle, R.id.nearCirGridView, 2);
		NearFleaActivity flea = next(circle, NearFleaActivity.class);
		waitFor(() -> rows(flea, R.id.nearFleaListView) > 0);
		assertEquals("转让九成新婴儿车", rowName(flea, R.id.nearFleaListView, 0));
		tapRow(flea, R.id.nearFleaListView, 0);
		NearCommonDetailActivity a = next(flea, NearCommonDetailActivity.class);
		// The detail fields fill in after an asynchronous load, so the wait is on the theme text
		// becoming non-empty.
		waitFor(() -> text(a, R.id.theme).length() > 0);
		assertEquals("二手转让详情", text(a, R.id.title));
		assertEquals("转让九成新婴儿车", text(a, R.id.theme));
		assertEquals("发起人：邻居李四", text(a, R.id.fqr));
		assertEquals("13900000002", text(a, R.id.phone));
		assertEquals(View.VISIBLE, a.findViewById(R.id.acDetailGv).getVisibility());

		// The call button starts an intent whose data is a tel: URI built from the publisher's
		// phone.
		a.findViewById(R.id.wy_call).performClick();
		assertEquals("tel:13900000002", shadowOf(a).getNextStartedActivity().getDataString());
		// The share button starts a chooser, and the actual share intent travels inside it as
		// EXTRA_INTENT. Its text carries a detail link that ends with this post's operationId of
		// 13.
		a.findViewById(R.id.right_btn).performClick();
		Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("转让九成新婴儿车", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("operationDetail.do?operationId=13"));

		((RadioButton) flea.findViewById(R.id.pro5)).setChecked(true);
		waitFor(() -> rows(flea, R.id.nearFleaListView) > 0);
		assertEquals("求购二手书桌", rowName(flea, R.id.nearFleaListView, 0));
		assertEquals(1, rows(flea, R.id.nearFleaListView));
		assertEquals("求购二手", text(flea, R.id.salebtn));
	}

	@Test
	public void reenteringTheSecondHandListPublishesTransfersAgain() {
		// Leaves the first screen on the buy tab, then checks that a fresh screen publishes into
		// the sell tab anyway.
		NearFleaActivity first = start(NearFleaActivity.class, new Intent());
		((RadioButton) first.findViewById(R.id.pro5)).setChecked(true);
		first.finish();
		NearFleaActivity again = start(NearFleaActivity.class, new Intent());
		again.findViewById(R.id.salebtn).performClick();
		// HOUSETYPE 3 is the same number that the transfer rows inserted in the next test carry as
		// oprateType, while buy rows carry 4.
		assertEquals(3, shadowOf(again).getNextStartedActivityForResult().intent.getIntExtra("HOUSETYPE", 0));
	}

	@Test
	public void aPublishedTransferStaysAcrossTabsAndTheRangeReloadsBothTabs() throws Exception {
		NearFleaActivity flea = start(NearFleaActivity.class, new Intent());
		RadioButton sell = flea.findViewById(R.id.pro4), buy = flea.findViewById(R.id.pro5);
		// Waiting for the one seeded sell row first means the later counts are measured against a
		// fully loaded list.
		waitFor(() -> rows(flea, R.id.nearFleaListView) == 1);
		flea.findViewById(R.id.salebtn).performClick();
		NearComDeployActivity a = start(NearComDeployActivity.class, shadowOf(flea).peekNextStartedActivityForResult().intent);
		((EditText) a.findViewById(R.id.nearTheme)).setText("转让旧沙发");
		((EditText) a.findViewById(R.id.nearDetail)).setText("三人位布艺沙发");
		a.findViewById(R.id.deployBtn).performClick();
		waitFor(a::isFinishing);
		returnTo(flea, a);
		// The wait below needs both conditions, because the buy tab's first row is what shows that
		// its own load has finished.
		buy.setChecked(true);
		waitFor(() -> rows(flea, R.id.nearFleaListView) > 0 && "求购二手书桌".equals(rowName(flea, R.id.nearFleaListView, 0)));
		// There is no wait after switching back: the sell tab has to show its two rows, the
		// published one on top, as soon as it is checked again.
		sell.setChecked(true);
		assertEquals(2, rows(flea, R.id.nearFleaListView));
		assertEquals("转让旧沙发", rowName(flea, R.id.nearFleaListView, 0));

		// Adds one transfer row and one buy row for house 2, with temp1 1, the status that open
		// posts keep. Closing a post sets temp1 to 3 and deleting it sets 4, as the last tests
		// show.
		server.insert("operation", new JSONObject().put("userId", 61).put("oprateType", 3).put("theme", "湖滨小区转让冰箱")
				.put("houseId", 2).put("createTime", "2026-11-20 10:00:00").put("temp1", 1), "operationId");
		server.insert("operation", new JSONObject().put("userId", 61).put("oprateType", 4).put("theme", "湖滨小区求购衣柜")
				.put("houseId", 2).put("createTime", "2026-11-20 10:00:00").put("temp1", 1), "operationId");
		// Toggling the range reloads the sell tab, which then holds three rows, and the buy tab
		// reloads when it is checked, holding two rows with the newly inserted one first.
		flea.findViewById(R.id.localBtn).performClick();
		waitFor(() -> rows(flea, R.id.nearFleaListView) == 3);
		buy.setChecked(true);
		waitFor(() -> rows(flea, R.id.nearFleaListView) == 2);
		assertEquals("湖滨小区求购衣柜", rowName(flea, R.id.nearFleaListView, 0));
	}

	@Test
	public void anActivityIsPublishedThenSignedUpToAndCancelled() throws Exception {
		// HOUSETYPE 1 opens the list in activity mode, whose publish button starts
		// ActivityDeployActivity, and the seeded list holds three rows.
		NearCommonActivity list = start(NearCommonActivity.class, new Intent().putExtra("HOUSETYPE", 1));
		waitFor(() -> rows(list, R.id.sale_list) == 3);
		list.findViewById(R.id.salebtn).performClick();
		ActivityDeployActivity a = start(ActivityDeployActivity.class, shadowOf(list).peekNextStartedActivityForResult().intent);
		((EditText) a.findViewById(R.id.activityTheme)).setText("新年登山");
		((EditText) a.findViewById(R.id.activityDetail)).setText("元旦早上爬山");
		a.findViewById(R.id.deployBtn).performClick();
		// Publishing without a deadline is refused before any request is made.
		assertEquals("请选择截止时间", toast());

		a.findViewById(R.id.activityTime).performClick();
		Dialog wheels = ShadowDialog.getLatestDialog();
		AbWheelView year = wheels.findViewById(R.id.wheelView1);
		// Density converts 36dp into pixels. That upward drag advances the year wheel by one step,
		// so confirming the picker picks the same month and day one year ahead.
		drag(year, -36 * a.getResources().getDisplayMetrics().density);
		wheels.findViewById(R.id.okBtn).performClick();
		Calendar c = Calendar.getInstance();
		// Calendar months are zero-based, hence the +1. For example, 5 March is month index 2 and
		// is formatted as 03, and day 5 as 05.
		String day = String.format("%d-%02d-%02d", c.get(Calendar.YEAR) + 1, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
		assertEquals(day, text(a, R.id.activityTime));
		a.findViewById(R.id.deployBtn).performClick();
		waitFor(a::isFinishing);
		// The stored deadline is the picked date followed by the end-of-day time, so the activity
		// stays open through that whole day.
		assertEquals(day + " 23:59:59", server.where("operation", "theme", "新年登山").get(0).getString("endTime"));

		returnTo(list, a);
		waitFor(() -> rows(list, R.id.sale_list) > 0 && "新年登山".equals(rowName(list, R.id.sale_list, 0)));
		tapRow(list, R.id.sale_list, 0);
		ActivityDetailActivity d = next(list, ActivityDetailActivity.class);
		waitFor(() -> text(d, R.id.theme).length() > 0);
		assertEquals("暂无用户参与报名", text(d, R.id.join_name));
		assertEquals(day, text(d, R.id.endTime));
		Button signUp = d.findViewById(R.id.signUpBtn);
		signUp.performClick();
		// The sign-up popup is reached through the application shadow's latest PopupWindow. Its
		// name field starts filled with the real name from the login preferences.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("张三", ((EditText) pop.getContentView().findViewById(R.id.joinName)).getText().toString());
		pop.getContentView().findViewById(R.id.popSure).performClick();
		assertTrue(waitForToast("报名成功"));
		assertEquals("取消报名", signUp.getText().toString());
		// After sign-up, the participant line shows the real name followed by the phone with its
		// middle four digits starred.
		assertEquals("张三(138****0000)", text(d, R.id.join_name));
		String id = server.where("operation", "theme", "新年登山").get(0).optString("operationId");
		assertEquals(1, server.where("signUp", "operationId", id).size());

		// Tapping the button again on a signed-up activity asks for confirmation first, so
		// confirm() has to follow before the cancel is sent.
		signUp.performClick();
		confirm();
		assertTrue(waitForToast("已取消报名"));
		assertEquals("报名参加", signUp.getText().toString());
		assertEquals("暂无用户参与报名", text(d, R.id.join_name));
		assertEquals(0, server.where("signUp", "operationId", id).size());
	}

	@Test
	public void aDeadlineAlreadyPastIsRefused() {
		ActivityDeployActivity a = start(ActivityDeployActivity.class, new Intent().putExtra("HOUSETYPE", 1));
		((EditText) a.findViewById(R.id.activityTheme)).setText("登山");
		((EditText) a.findViewById(R.id.activityDetail)).setText("爬山");
		((TextView) a.findViewById(R.id.activityTime)).setText("2020-01-01");
		a.findViewById(R.id.deployBtn).performClick();
		assertEquals("截止时间必须大于当前时间", toast());
		assertFalse(a.isFinishing());
	}

	@Test
	public void aClosedActivityTakesNoSignUps() {
		// Record 11 is seeded as closed, so its sign-up button is relabelled, disabled and hidden.
		ActivityDetailActivity a = start(ActivityDetailActivity.class, detail(ActivityDetailActivity.class, "11"));
		waitFor(() -> text(a, R.id.theme).length() > 0);
		Button signUp = a.findViewById(R.id.signUpBtn);
		assertEquals("已关闭", signUp.getText().toString());
		assertFalse(signUp.isEnabled());
		assertEquals(View.GONE, signUp.getVisibility());
	}

	@Test
	public void anActivityWithoutAnEndTimeStaysOpen() throws Exception {
		// Blanks the stored endTime of record 10 before opening it. An empty deadline is treated
		// as open, so the grid and the sign-up button both show.
		server.find("operation", "operationId", 10).put("endTime", "");
		ActivityDetailActivity a = start(ActivityDetailActivity.class, detail(ActivityDetailActivity.class, "10"));
		waitFor(() -> a.findViewById(R.id.acDetailGv).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, a.findViewById(R.id.acDetailGv).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.signUpBtn).getVisibility());
	}

	@Test
	public void aShowYourselfMessageWithAPictureIsPosted() throws Exception {
		// MESSAGESTATE 1 opens the editor in new-post mode, with the given title as its heading.
		// Here localBtn is the send button, and it refuses empty content.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), HotTalkEditActivity.class).putExtra("houseId", "1")
				.putExtra(HotTalkActivity.MESSAGESTATE, 1).putExtra("title", "我型我秀");
		HotTalkEditActivity a = start(HotTalkEditActivity.class, in);
		assertEquals("我型我秀", text(a, R.id.title));
		a.findViewById(R.id.localBtn).performClick();
		assertEquals("发送信息为空！", toast());

		tapRow(a, R.id.editGridView, 0);
		// Tapping the add cell starts a menu screen for a result. Answering with a copy of its
		// request plus MENUSTATE 2 makes the editor start an ACTION_PICK album request.
		ShadowActivity.IntentForResult menu = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a).receiveResult(menu.intent, Activity.RESULT_OK, new Intent(menu.intent).putExtra("MENUSTATE", 2));
		ShadowActivity.IntentForResult album = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, album.intent.getAction());
		// Returning a file URI from the album makes the editor start CropImageActivity for a
		// result. Its result is then handed back through returnTo.
		shadowOf(a).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(picture()))));
		CropImageActivity crop = start(CropImageActivity.class, shadowOf(a).peekNextStartedActivityForResult().intent);
		crop.findViewById(R.id.crop_ok).performClick();
		returnTo(a, crop);
		// The grid now has two cells: the cropped picture and the add slot.
		assertEquals(2, rows(a, R.id.editGridView));

		((EditText) a.findViewById(R.id.et_content)).setText("小区的晚霞");
		a.findViewById(R.id.localBtn).performClick();
		waitFor(a::isFinishing);
		JSONObject stored = server.where("showMyself", "content", "小区的晚霞").get(0);
		assertEquals(1, stored.getJSONArray("picPath").length());
		assertEquals("1", stored.optString("houseId"));
		// The result carries the new message entity, whose comment id equals the stored
		// showMyselfId, so the caller gets the new post together with its id.
		MessageInfoEntity e = (MessageInfoEntity) shadowOf(a).getResultIntent().getSerializableExtra("entity");
		assertEquals(stored.optString("showMyselfId"), e.getCommentId());
	}

	@Test
	public void aShowYourselfMessageGetsAReply() {
		// MESSAGESTATE 2 is reply mode. The parent entity supplies the message id, 1, and the
		// parent user, 61, while the parentId extra 4 is a list position that comes back as
		// parentPostion.
		MessageInfoEntity parent = new MessageInfoEntity();
		parent.setCommentId("1");
		parent.setParentId("61");
		parent.setParentName("邻居李四");
		Intent in = new Intent(RuntimeEnvironment.getApplication(), HotTalkEditActivity.class).putExtra("houseId", "1")
				.putExtra(HotTalkActivity.MESSAGESTATE, 2).putExtra("MessageInfoEntity", parent).putExtra("parentId", 4);
		HotTalkEditActivity a = start(HotTalkEditActivity.class, in);
		((EditText) a.findViewById(R.id.et_content)).setText("真好看");
		a.findViewById(R.id.localBtn).performClick();
		waitFor(a::isFinishing);
		assertEquals(4, shadowOf(a).getResultIntent().getIntExtra("parentPostion", 0));
		List<JSONObject> replies = server.where("showMyselfComment", "showMyselfId", "1");
		assertEquals("真好看", replies.get(0).optString("commentContent"));
		// The stored reply is filed under showMyselfId 1, and its userId is the parent's 61 rather
		// than the logged-in user 1.
		assertEquals("61", replies.get(0).optString("userId"));
	}

	@Test
	public void ownActivitiesListAndCanBeClosedOrDeleted() throws Exception {
		// The logged-in user owns exactly one published item, record 12.
		MyPublishActivity list = start(MyPublishActivity.class, new Intent());
		waitFor(() -> rows(list, R.id.myPublishList) > 0);
		assertEquals(1, rows(list, R.id.myPublishList));
		tapRow(list, R.id.myPublishList, 0);
		// This intent is only peeked, and it is reused below to open the detail a second time
		// after the close.
		Intent started = shadowOf(list).peekNextStartedActivityForResult().intent;

		MyPublishDetailActivity d = start(MyPublishDetailActivity.class, started);
		waitFor(() -> text(d, R.id.theme).length() > 0);
		assertEquals("李四(13900000002)", text(d, R.id.join_name));
		// Closing asks for confirmation and then finishes the screen. The stored status temp1
		// becomes 3.
		d.findViewById(R.id.closeBtn).performClick();
		confirm();
		waitFor(d::isFinishing);
		assertEquals(3, server.find("operation", "operationId", 12).getInt("temp1"));

		MyPublishDetailActivity d2 = start(MyPublishDetailActivity.class, started);
		waitFor(() -> text(d2, R.id.theme).length() > 0);
		// When the detail is reopened for the closed record, its close button shows the closed
		// label instead.
		assertEquals("已关闭", text(d2, R.id.closeBtn));
		d2.findViewById(R.id.deleteBtn).performClick();
		confirm();
		waitFor(d2::isFinishing);
		returnTo(list, d2);
		assertEquals(0, rows(list, R.id.myPublishList));
		// Deleting keeps the stored row and sets temp1 to 4. The returned result reloads the list,
		// and the list then has no rows.
		assertEquals(4, server.find("operation", "operationId", 12).getInt("temp1"));
	}

	@Test
	public void onlyThePublisherMayCloseAPost() {
		// Record 10 belongs to another user. The close request is refused with a message, the
		// screen stays open and temp1 stays 1.
		MyPublishDetailActivity d = start(MyPublishDetailActivity.class, detail(MyPublishDetailActivity.class, "10"));
		waitFor(() -> text(d, R.id.theme).length() > 0);
		d.findViewById(R.id.closeBtn).performClick();
		confirm();
		assertTrue(waitForToast("只能修改自己发布的信息"));
		assertFalse(d.isFinishing());
		assertEquals(1, server.find("operation", "operationId", 10).optInt("temp1"));
	}
}
