/*
 * Robolectric tests of the property-service screens: the phone book with search, clearing, a
 * failed reload and long-press copy; parking and property fee bills with their payment records and
 * paging; payment through PayUtil and through a web page; the steward page; and a tools entry.
 * Each test calls login with the house number it needs, and the shown tests bear out that this
 * number decides whether a bill is found. Small helpers read a view's text, click a list position,
 * and open the activity an intent started, keeping its extras. Server answers arrive
 * asynchronously, so each step waits on a visible result before asserting.
 */
package com.calvemex.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alipay.PayUtil;
import com.calvemex.community.activity.Result2Activity;
import com.calvemex.community.activity.ToolsLifeActivity;
import com.calvemex.community.activity.WebView2Activity;
import com.calvemex.community.activity.WebViewActivity;
import com.calvemex.community.activity.WuyeActivity;
import com.calvemex.community.activity.WyFeeActivity;
import com.calvemex.community.activity.WyManagerActivity;
import com.calvemex.community.activity.WyParkFeeActivity;
import com.calvemex.community.activity.WyPayrecordsActivity;
import com.calvemex.community.activity.YellowPageActivity;
import com.calvemex.community.activity.YellowPageDetailActivity;
import com.calvemex.community.entity.FeeInfoEntity;
import com.calvemex.community.utils.SharePreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.time.Duration;

import org.json.JSONObject;

import stubserver.Server;

@RunWith(RobolectricTestRunner.class)
public class PropertyTest extends TestSupport {

	/** The seeded owner's prefs as the login leaves them. */
	private void login(String houseNum) {
		// No @Before is used here, so every test that needs a user calls this first. The carport
		// value set here is the num the parking bill must carry.
		SharePreferenceUtil sp = BaseApplication.mInstance.getSpData();
		sp.setUserId("1");
		sp.setHouseId(1);
		sp.setCellCode(1);
		sp.setHourseNum(houseNum);
		sp.setCarport("闽D12345");
		sp.setLoginState(true);
	}

	private static String text(Activity a, int id) {
		// Text of the TextView (or subclass) with that id; the cast fails for any other kind of
		// view.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void click(AdapterView<?> list, int position) {
		// performItemClick with a null view and the position as id runs the list's item-click
		// listener as a tap would, without the row being laid out.
		list.performItemClick(null, position, position);
	}

	private static <T extends Activity> T next(Activity from, Class<T> type) {
		// Takes the latest intent the activity started and checks it targets the given class. It
		// builds that activity from the same intent so its extras pass through, and fails if
		// nothing was started.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Opens the phone book and waits for its entries (before onResume, which reloads an empty book). */
	private YellowPageActivity phoneBook() {
		// Only create() runs before waiting, so the three entries fetched during creation are in
		// place before onResume. Driving visible() attaches the window and lays out rows, which
		// the long-press test needs for getChildAt.
		ActivityController<YellowPageActivity> c = Robolectric.buildActivity(YellowPageActivity.class).create();
		ListView list = c.get().findViewById(R.id.list_view);
		waitFor(() -> list.getAdapter().getCount() == 3);
		return c.start().resume().visible().get();
	}

	private WyParkFeeActivity parkingFee() {
		WyParkFeeActivity a = Robolectric.setupActivity(WyParkFeeActivity.class);
		// The fee text stays empty until the bill query answers, so a non-empty value marks the
		// bill as loaded.
		waitFor(() -> text(a, R.id.pay_fee).length() > 0);
		return a;
	}

	@Test
	public void searchThePhoneBookAndOpenAnEntry() {
		login("1*2#1-5-501");
		YellowPageActivity a = phoneBook();
		ListView list = a.findViewById(R.id.list_view);
		assertEquals(3, list.getAdapter().getCount());

		((EditText) a.findViewById(R.id.activity_yellow_page_edittext)).setText("医院");
		// The count is checked at once, without waiting, so the search filters the loaded entries
		// locally; one entry matches the keyword.
		a.findViewById(R.id.yellow_page_search).performClick();
		assertEquals(1, list.getAdapter().getCount());

		click(list, 0);
		// Position 0 of the filtered list must open the matching entry, not the first entry of the
		// full book.
		YellowPageDetailActivity d = next(a, YellowPageDetailActivity.class);
		assertEquals("社区医院", text(d, R.id.activity_yellow_page_detail_tv_title));
		assertEquals("电话：0592-5550120", text(d, R.id.activity_yellow_page_detail_tv_phone));
		// The entry's call button uses ACTION_CALL with a tel: Uri built from its number.
		d.findViewById(R.id.activity_yellow_page_detail_bt_call).performClick();
		Intent call = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0592-5550120", call.getDataString());
	}

	@Test
	public void clearingTheSearchShowsTheWholeBookAgain() {
		login("1*2#1-5-501");
		YellowPageActivity a = phoneBook();
		ListView list = a.findViewById(R.id.list_view);
		((EditText) a.findViewById(R.id.activity_yellow_page_edittext)).setText("没有这个");
		a.findViewById(R.id.yellow_page_search).performClick();
		// No entry matches, so the adapter is empty.
		assertEquals(0, list.getAdapter().getCount());

		// The clear icon reloads from the server, so the full count comes back only after waiting.
		a.findViewById(R.id.activity_yellow_page_clear_icon).performClick();
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals(3, list.getAdapter().getCount());
	}

	@Test
	public void aRefusedReloadEmptiesTheList() {
		login("1*2#1-5-501");
		YellowPageActivity a = phoneBook();
		ListView list = a.findViewById(R.id.list_view);
		// Registers a failing answer for the phone-book list request, so the reload the clear icon
		// starts gets an error.
		server.owner("phoneBook/phoneBookController/list.do", r -> Server.fail("系统繁忙"));
		a.findViewById(R.id.activity_yellow_page_clear_icon).performClick();
		waitFor(() -> "加载失败".equals(toast()));
		assertEquals("加载失败", toast());
		// A failed reload leaves the list empty instead of keeping the earlier entries.
		assertEquals(0, list.getCount());
	}

	@Test
	public void aLongPressCopiesTheNumber() {
		login("1*2#1-5-501");
		YellowPageActivity a = phoneBook();
		ListView list = a.findViewById(R.id.list_view);
		// Uses the laid-out first row and aims the touch at its vertical middle.
		View row = list.getChildAt(0);
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		// Advancing the main looper two seconds between down and up exceeds the long-press
		// timeout, so the gesture counts as a long press, not a tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		// The first entry's number lands on the clipboard with a toast, and no detail screen
		// opens.
		assertEquals("0592-5550001", cm.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("复制成功", toast());
		assertNull("the long press opens no entry", shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void listParkingFeeRecordsAndPickAnUnpaidBill() {
		login("1*2#1-5-501");
		WyParkFeeActivity p = parkingFee();
		p.findViewById(R.id.wyfee_record).performClick();
		WyPayrecordsActivity r = next(p, WyPayrecordsActivity.class);
		ListView list = r.findViewById(R.id.payList);
		// The first page of records holds five bills.
		waitFor(() -> list.getAdapter().getCount() == 5);
		assertEquals(5, list.getAdapter().getCount());

		click(list, 0);
		// Tapping an unpaid record asks for confirmation; the positive button returns that bill to
		// the caller.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(r::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(r).getResultCode());
		// The chosen bill comes back as a Serializable extra named data.
		FeeInfoEntity bill = (FeeInfoEntity) shadowOf(r).getResultIntent().getSerializableExtra("data");
		assertEquals("511", bill.getCostId());
		assertEquals("未缴费", bill.getPayStatus());
		assertEquals("闽D12345", bill.getNum());
		assertTrue(r.isFinishing());
	}

	@Test
	public void aBillPickedFromTheRecordsShowsOnTheParkingFeeScreen() throws Exception {
		login("1*2#1-5-501");
		// Copies bill 511 as a new bill 517 with amount 120.00 and another start time, keyed by
		// costId, so the records list holds a second unpaid bill to choose.
		server.insert("cost", new JSONObject(server.find("cost", "costId", 511).toString()).put("costId", 517)
				.put("shouldAmount", "120.00").put("startTime", "2026-11-15 00:00:00"), "costId");
		WyParkFeeActivity p = parkingFee();
		// Before any choice, the screen shows the 150.00 of bill 511.
		assertEquals("￥150.00", text(p, R.id.pay_fee));
		p.findViewById(R.id.wyfee_record).performClick();
		Intent request = shadowOf(p).getNextStartedActivity();
		WyPayrecordsActivity r = Robolectric.buildActivity(WyPayrecordsActivity.class, request).setup().get();
		ListView list = r.findViewById(R.id.payList);
		waitFor(() -> list.getAdapter().getCount() == 5);
		// Position 1 holds the copied bill; choosing it must replace the shown amount with 120.00.
		click(list, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(r::isFinishing);
		// Hands the records screen's result back as the reply to the exact request the parking
		// screen started.
		shadowOf(p).receiveResult(request, shadowOf(r).getResultCode(), shadowOf(r).getResultIntent());
		assertEquals("￥120.00", text(p, R.id.pay_fee));
		assertEquals("当前状态：未缴费", text(p, R.id.pay_status));
	}

	@Test
	public void aPaidRecordIsNotPickedAndAPullUpLoadsTheNextPage() {
		login("1*2#1-5-501");
		// Opens the records directly with the extras the parking screen would pass. The header
		// shows the title followed by a fixed suffix.
		Intent intent = new Intent().putExtra("flag", 2).putExtra("title", "停车费");
		WyPayrecordsActivity r = Robolectric.buildActivity(WyPayrecordsActivity.class, intent).setup().get();
		ListView list = r.findViewById(R.id.payList);
		waitFor(() -> list.getAdapter().getCount() == 5);
		assertEquals("停车费缴费记录", text(r, R.id.title));

		// Row 1 is paid, so the dialog shows the already-paid message instead of offering the
		// bill.
		click(list, 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("已缴费，不用重复缴费!", shadowOf(dialog).getMessage().toString());

		list.setSelection(4);
		// Scrolls to the last row and waits until the list can scroll no further down, so the next
		// drag on the pull view is taken as load-more.
		waitFor(() -> !list.canScrollVertically(1));
		View pull = r.findViewById(R.id.mPullRefreshView);
		long t = SystemClock.uptimeMillis();
		// Down at y 400 and up at y 100 within 100 ms is an upward drag; the next page adds one
		// record, taking the count from 5 to 6.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 400, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 100, 0));
		waitFor(() -> list.getAdapter().getCount() == 6);
		assertEquals(6, list.getAdapter().getCount());

		// a pull down empties the list until page 1 is back
		list.setSelection(0);
		// At the top, the reverse drag from y 100 to 400 refreshes. The list empties at once,
		// checked without waiting, and page 1 returns with 5 rows, dropping the page-2 record.
		waitFor(() -> !list.canScrollVertically(-1));
		t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 100, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 400, 0));
		assertEquals(0, list.getCount());
		waitFor(() -> list.getAdapter().getCount() == 5);
		assertEquals(5, list.getAdapter().getCount());
	}

	@Test
	public void payingTheParkingBillLeavesItUnpaid() {
		login("1*2#1-5-501");
		WyParkFeeActivity p = parkingFee();
		assertEquals("￥150.00", text(p, R.id.pay_fee));
		assertEquals("当前状态：未缴费", text(p, R.id.pay_status));

		// Without the PayUtil call used in the next test, the status stays unpaid after the click,
		// while the server's bill shows activityFlag "1".
		p.findViewById(R.id.wyfee_pay).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("当前状态：未缴费", text(p, R.id.pay_status));
		assertEquals("1", server.find("cost", "costId", 511).optString("activityFlag"));
	}

	@Test
	public void aPaymentMadeShowsTheBillAwaitingConfirmation() {
		login("1*2#1-5-501");
		WyParkFeeActivity p = parkingFee();
		// Called before the click. With it, the status changes to the paid-awaiting-confirmation
		// text and layout_2 stops being clickable.
		PayUtil.payNextForTest();
		p.findViewById(R.id.wyfee_pay).performClick();
		waitFor(() -> text(p, R.id.pay_status).contains("支付宝"));
		assertEquals("当前状态：支付宝已缴,等待物业确认", text(p, R.id.pay_status));
		assertFalse(p.findViewById(R.id.layout_2).isClickable());
	}

	@Test
	public void withoutABillNothingIsPaid() {
		login("1*2#9-9-999");
		// House 9-9-999 has no bill. The query ends with the latest dialog closed and the fee left
		// empty, so the test waits on the dialog rather than on text.
		WyParkFeeActivity p = Robolectric.setupActivity(WyParkFeeActivity.class);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("", text(p, R.id.pay_fee));
		p.findViewById(R.id.wyfee_pay).performClick();
		// Paying without a bill is refused with a toast that is read immediately.
		assertEquals("查询失败，禁止支付操作！", toast());
	}

	@Test
	public void aFeeTypeWithoutABillRefusesToPay() {
		login("1*2#1-5-501");
		BaseApplication.mInstance.getSpData().setCertificationFlag("1");
		WuyeActivity wuye = Robolectric.setupActivity(WuyeActivity.class);
		// Position 3 of the service grid opens the fee screen, which starts on the property fee of
		// 360.00.
		click((AdapterView<?>) wuye.findViewById(R.id.serviceGridView), 3);
		WyFeeActivity fee = next(wuye, WyFeeActivity.class);
		waitFor(() -> text(fee, R.id.pay_fee).length() > 0);
		assertEquals("物业费", text(fee, R.id.wyfee_tv_title));
		assertEquals("￥360.00", text(fee, R.id.pay_fee));

		fee.findViewById(R.id.wyfee_ll_select).performClick();
		// The type selector shows a PopupWindow; its list is reached through the application
		// shadow's latest popup.
		ListView types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_pop);
		// The type at position 2 has no bill. The title changes, the amount empties once the
		// query's dialog closes, and paying through layout_1 is refused.
		click(types, 2);
		waitFor(() -> text(fee, R.id.pay_fee).isEmpty() && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("水费", text(fee, R.id.wyfee_tv_title));
		assertEquals("", text(fee, R.id.pay_fee));
		fee.findViewById(R.id.layout_1).performClick();
		assertEquals("查询失败，禁止支付操作！", toast());
	}

	@Test
	public void theStewardShows() {
		login("1*2#1-5-501");
		WyManagerActivity a = Robolectric.setupActivity(WyManagerActivity.class);
		waitFor(() -> text(a, R.id.employee_name).length() > 0);
		assertEquals("李管家", text(a, R.id.employee_name));
		assertEquals("13900000001", text(a, R.id.employee_phone));
		assertEquals("负责海景花园1-3号楼的日常服务", text(a, R.id.employee_info));
		// The rating is compared as a float within 0.01.
		assertEquals(4f, ((RatingBar) a.findViewById(R.id.ratingBar)).getRating(), 0.01);

		// The steward's call button uses ACTION_DIAL, while the phone-book entry uses ACTION_CALL.
		a.findViewById(R.id.wy_call).performClick();
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900000001", dial.getDataString());
	}

	@Test
	public void aToolsEntryOpensItsPage() {
		ToolsLifeActivity a = Robolectric.setupActivity(ToolsLifeActivity.class);
		// Position 2 of the tools grid opens a WebViewActivity with that entry's title and loads a
		// fixed page address.
		click((AdapterView<?>) a.findViewById(R.id.toolsGridView), 2);
		WebViewActivity w = next(a, WebViewActivity.class);
		assertEquals("万年历", text(w, R.id.title));
		WebView web = w.findViewById(R.id.webview);
		assertEquals("http://tools.2345.com/m/rili.htm", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void theWebPaymentResultShowsWhatThePageAnswered() throws Exception {
		login("1*2#1-5-501");
		WyParkFeeActivity p = parkingFee();
		// layout_3 starts the web payment, and the loaded URL carries the bill amount as
		// total_fee.
		p.findViewById(R.id.layout_3).performClick();
		WebView2Activity w = next(p, WebView2Activity.class);
		WebView web = w.findViewById(R.id.webview);
		ShadowWebView sw = shadowOf(web);
		assertTrue(sw.getLastLoadedUrl(), sw.getLastLoadedUrl().contains("&total_fee=150.00&"));

		// the pay page returns to the merchant page, whose body the page hands to the app's bridge
		String back = "http://app.example/admin/mycellapp/owner/user/LogonController/pay.do";
		// Calls the WebViewClient's onPageFinished directly with the return page's URL, as the
		// WebView would. The client then loads a javascript: URL that passes the page body to the
		// bridge registered as handler1.
		sw.getWebViewClient().onPageFinished(web, back);
		assertEquals("javascript:window.handler1.show(document.body.innerHTML);", sw.getLastLoadedUrl());
		// The bridge is taken from the shadow and show is called by reflection, because its class
		// is not visible here. The annotation check shows page JavaScript is allowed to call it.
		Object bridge = sw.getJavascriptInterface("handler1");
		Method show = bridge.getClass().getMethod("show", String.class);
		assertTrue(show.isAnnotationPresent(JavascriptInterface.class));
		show.setAccessible(true);
		// A success body makes the bridge start Result2Activity with the success text and close
		// the web screen.
		show.invoke(bridge, "{\"result\":\"success\"}");

		Result2Activity r = next(w, Result2Activity.class);
		assertEquals("支付成功", text(r, R.id.result_text));
		assertTrue(w.isFinishing());
	}
}
