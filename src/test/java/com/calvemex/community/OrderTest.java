/*
 * Robolectric tests that drive the order, delivery, address and evaluation screens end to end
 * against the base class's server tables. They check what each screen shows and which rows the
 * server holds afterwards. Every test starts from the owner state that login writes, builds a
 * screen and waits for its list to fill. It then acts through clicks, dialogs and pulls, follows
 * each started intent into the next screen with next, and hands results back with answer. Row
 * counts assume the seeded data: the order list opens with five rows, two date headers and three
 * orders.
 */
package com.calvemex.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.calvemex.community.activity.AddPeiSongActivity;
import com.calvemex.community.activity.AddUserAddress;
import com.calvemex.community.activity.GroupOrderEvaluateActivity;
import com.calvemex.community.activity.GroupPSEvaluateActivity;
import com.calvemex.community.activity.GroupPsWuliuActivity;
import com.calvemex.community.activity.MyGoodsActivity;
import com.calvemex.community.activity.MyGoodsOrderDetailsActivity;
import com.calvemex.community.activity.MyAddressActivity;
import com.calvemex.community.activity.MyOrderActivity;
import com.calvemex.community.activity.MyOrderActivity1;
import com.calvemex.community.activity.MyPeiSoRecordActivity;
import com.calvemex.community.activity.MyPeiSongActivity;
import com.calvemex.community.activity.OrderDetailsActivity;
import com.calvemex.community.activity.OrderEvaluateActivity;
import com.calvemex.community.activity.PeiSongActivity;
import com.calvemex.community.entity.MyGoodsOrderEntity;
import com.calvemex.community.entity.MyOrderEntiy;
import com.calvemex.community.entity.PeiSongEntity;
import com.calvemex.community.utils.SharePreferenceUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Each test runs in a fresh Robolectric application, so the preference values and server tables
 * the tests change do not carry over from one test to the next.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderTest extends TestSupport {

	/** The owner's state as the login leaves it. */
	@Before
	public void login() {
		// Screens read the user, house and cell from this preference store, so it is filled before
		// any activity is built; the @Before order guarantees that.
		SharePreferenceUtil sp = BaseApplication.mInstance.getSpData();
		sp.setUserId("1");
		sp.setUserName("13800000000");
		sp.setMobilePhone("13800000000");
		sp.setRealName("张三");
		sp.setHouseId(1);
		sp.setCellCode(1);
		sp.setLoginState(true);
	}

	/**
	 * Reads a TextView's current text; the cast fails if the id names another view type, and an id
	 * absent from the layout makes findViewById return null and the call throw.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Same read as above, but within a single row view, which is how adapter rows built by row are
	 * checked.
	 */
	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Sets the text directly with no key events, so text watchers still fire but no input method
	 * is involved.
	 */
	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/**
	 * Peeks first so a failed assertion leaves the intent queued, then pops it so a later next or
	 * answer sees the following intent. The target is built from that exact intent so its extras
	 * reach it, and setup runs it through create, start and resume.
	 */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent started = shadowOf(from).peekNextStartedActivity();
		assertNotNull(started);
		assertEquals(cls.getName(), started.getComponent().getClassName());
		shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(cls, started).setup().get();
	}

	/** Hands a finished screen's result back to the screen that started it for one. */
	static void answer(Activity from, Activity to) {
		// Pops the intent that from started for a result and delivers to's result code and data to
		// from's onActivityResult. This only works after to has set its result, and it throws if
		// from started nothing for a result.
		Intent sent = shadowOf(from).getNextStartedActivityForResult().intent;
		shadowOf(from).receiveResult(sent, shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
	}

	/**
	 * Finds the button by id in the latest dialog of any kind, which covers custom-layout dialogs
	 * whose buttons are plain views.
	 */
	static void clickDialogButton(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(id).performClick();
	}

	/**
	 * Every confirm prompt in these tests is accepted this way, by clicking the positive button of
	 * the most recent AlertDialog.
	 */
	static void positive() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/**
	 * Lists load asynchronously, so this polls until an adapter exists and has exactly n rows. The
	 * closing assert restates the count so a failure reports expected and actual. Counts include
	 * date header rows.
	 */
	static void waitRows(ListView list, int n) {
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == n);
		assertEquals(n, list.getAdapter().getCount());
	}

	/** The order list as the home page opens it. */
	static MyOrderActivity1 orders() {
		// The isorder extra opens the list in the mode the home page uses; the tests expect it to
		// show the 已下单 title and the unpaid orders.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MyOrderActivity1.class).putExtra("isorder", true);
		return Robolectric.buildActivity(MyOrderActivity1.class, i).setup().get();
	}

	/** Picks an entry of the popup list the title opens. */
	static void pickFromTitle(Activity a, int entry) {
		// The title strip opens a popup whose list is reached through the application's latest
		// popup window, so this must run before any other popup appears. Entry indexes differ per
		// screen: 3 gives finished orders, and for deliveries 1, 2 and 3 give on the way, done and
		// cancelled.
		a.findViewById(R.id.trigonLinear).performClick();
		ListView pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_pop);
		shadowOf(pop).performItemClick(entry);
	}

	/**
	 * Builds a fresh row view from the adapter instead of reading a laid-out child, so any
	 * position works even off screen. Clicks on it reach the listeners the adapter binds, but the
	 * view is not attached to the list.
	 */
	static View row(ListView lv, int pos) {
		return lv.getAdapter().getView(pos, null, lv);
	}

	// ---- orders ----

	@Test
	public void ordersAreListedByStatusInDateSectionsAndOneOpens() {
		// Rows 0 and 3 are date headers and rows 1, 2 and 4 are orders, so row 1 is the first
		// order of the newer section.
		MyOrderActivity1 orders = orders();
		ListView lv = orders.findViewById(R.id.order_list);
		waitRows(lv, 5);
		assertEquals("已下单", text(orders, R.id.oderTitle));
		assertEquals("2026-12-10", text(row(lv, 0), R.id.header));
		assertEquals("矿泉水", text(row(lv, 1), R.id.Oname));
		assertEquals("￥7.5", text(row(lv, 1), R.id.orderTotal));
		assertEquals("2026-12-09", text(row(lv, 3), R.id.header));

		// Switching to finished orders leaves two rows, one header and one order, and the title
		// follows the chosen entry.
		pickFromTitle(orders, 3);
		assertEquals("已完成", text(orders, R.id.oderTitle));
		waitRows(lv, 2);
		assertEquals("大米", text(row(lv, 1), R.id.Oname));

		// Details open from the row's inner layout, not from a list item click.
		row(lv, 1).findViewById(R.id.Olly).performClick();
		MyGoodsOrderDetailsActivity details = next(orders, MyGoodsOrderDetailsActivity.class);
		// Details load asynchronously, so the wait keys on the order number. A finished order
		// shows the delete label in the cancel button's place.
		waitFor(() -> text(details, R.id.orderNum).equals("1006"));
		assertEquals("合计：￥39.9", text(details, R.id.total));
		assertEquals("已完成", text(details, R.id.Status));
		assertEquals("删除", text(details, R.id.order_cancel));
	}

	@Test
	public void aRefreshInTheFlashSaleModeEnds() {
		MyOrderActivity1 orders = orders();
		ListView lv = orders.findViewById(R.id.order_list);
		waitRows(lv, 5);
		// This button switches the list to flash-sale mode, which the title then names.
		orders.findViewById(R.id.order_change).performClick();
		assertEquals("我的抢购", text(orders, R.id.oderTitle));
		ViewGroup pull = orders.findViewById(R.id.order_mPullRefreshView);
		pullBy(pull, 100, 300);
		// Once the pull-down refresh ends, the first child (the header) must be hidden again;
		// otherwise the refresh never ended in this mode.
		assertEquals(View.GONE, pull.getChildAt(0).getVisibility());
		pullUp(pull, lv);
		// The same check for the last child, the footer, after a load-more.
		assertEquals(View.GONE, pull.getChildAt(pull.getChildCount() - 1).getVisibility());
	}

	@Test
	public void aFinishedOrderIsDeletedByALongPressAndItsDeliveryStillShows() {
		MyOrderActivity1 orders = orders();
		ListView lv = orders.findViewById(R.id.order_list);
		waitRows(lv, 5);
		pickFromTitle(orders, 3);
		waitRows(lv, 2);
		// Lets layout run so the list has real child views; the touch has to go through an
		// attached view, which row cannot give.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View olly = lv.getChildAt(1).findViewById(R.id.Olly);
		long t = SystemClock.uptimeMillis();
		// A down event, a wait past the long-press timeout plus 200 ms, then an up with the
		// original down time make a genuine long press.
		olly.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
		olly.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// The long press must not also count as a click that opens details.
		assertNull(shadowOf(orders).getNextStartedActivityForResult());
		positive();
		// Confirming the prompt removes order 1006 from the server table.
		waitFor(() -> server.find("goodsOrder", "orderId", 1006) == null);
		assertNull(server.find("goodsOrder", "orderId", 1006));

		// its delivery, now without goods, still lists and opens
		MyPeiSongActivity list = Robolectric.setupActivity(MyPeiSongActivity.class);
		// The delivery of the deleted order is still listed under the done entry (2). Its title is
		// empty because no goods remain, yet it still opens.
		ListView dl = list.findViewById(R.id.activity_my_peisong_listview);
		waitRows(dl, 1);
		pickFromTitle(list, 2);
		waitFor(() -> text(row(dl, 0), R.id.adapter_my_peisong_item_status).equals("配送状态:配送完成"));
		assertEquals("", text(row(dl, 0), R.id.adapter_my_peisong_item_title));
		shadowOf(dl).performItemClick(0);
		PeiSongActivity one = next(list, PeiSongActivity.class);
		waitFor(() -> text(one, R.id.orderName).equals("张三"));
		assertEquals("张三", text(one, R.id.orderName));
	}

	@Test
	public void anUnpaidOrderIsCancelled() {
		MyOrderActivity1 orders = orders();
		ListView lv = orders.findViewById(R.id.order_list);
		waitRows(lv, 5);
		// Row 1 is unpaid order 1001, so details offer cancelling.
		row(lv, 1).findViewById(R.id.Olly).performClick();
		MyGoodsOrderDetailsActivity details = next(orders, MyGoodsOrderDetailsActivity.class);
		// The cancel button only becomes visible once the details have loaded.
		waitFor(() -> details.findViewById(R.id.order_cancel).getVisibility() == View.VISIBLE);
		assertEquals("取消订单", text(details, R.id.order_cancel));
		details.findViewById(R.id.order_cancel).performClick();
		positive();
		// Details finish after the cancel succeeds, and the server marks the order cancelled.
		waitFor(details::isFinishing);
		assertEquals("已取消", server.find("goodsOrder", "orderId", 1001).optString("orderStatus"));

		// Passing the result back makes the list reload. One order fewer leaves four rows, and row
		// 1 becomes the next order.
		answer(orders, details);
		waitRows(lv, 4);
		assertEquals("全麦面包", text(row(lv, 1), R.id.Oname));
	}

	@Test
	public void onlyOneOrderIsChosenForADelivery() {
		MyOrderActivity1 orders = orders();
		ListView lv = orders.findViewById(R.id.order_list);
		waitRows(lv, 5);
		// Pressing pay with nothing checked is refused with a toast and starts nothing.
		orders.findViewById(R.id.order_bt_zhifu).performClick();
		assertEquals("请选择订单", toast());

		// Checking order 1001 sets the total to its 7.5.
		row(lv, 1).findViewById(R.id.Ocheck).performClick();
		assertEquals("合计总价:￥7.5", text(orders, R.id.acticity_order_toatle));
		// Row 4 belongs to another shop and row 2 would be a second order, so both are refused.
		// peiSongList keeps only the first choice and the total stays 7.5.
		row(lv, 4).findViewById(R.id.Ocheck).performClick();
		assertEquals("请选择同一商户的订单！！！", toast());
		row(lv, 2).findViewById(R.id.Ocheck).performClick();
		assertEquals("只能选中一个订单!", toast());
		assertEquals(1, orders.peiSongList.size());
		assertEquals("合计总价:￥7.5", text(orders, R.id.acticity_order_toatle));
	}

	/** Picks tomorrow as the delivery date and returns it. */
	private static Calendar pickTomorrow(AddPeiSongActivity ask) {
		// Tomorrow is taken from the device clock. Calendar.MONTH and updateDate both count months
		// from zero, so the value passes through without a shift. The final wait makes sure the
		// field shows the date before save is pressed.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 1);
		ask.findViewById(R.id.activity_add_peisong_date).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> !text(ask, R.id.activity_add_peisong_date).isEmpty());
		return day;
	}

	@Test
	public void aDeliveryOfAnOrderIsAskedForToTheDefaultAddress() {
		MyOrderActivity1 orders = orders();
		ListView lv = orders.findViewById(R.id.order_list);
		waitRows(lv, 5);
		// Checking row 1 chooses order 1001 for the delivery request.
		row(lv, 1).findViewById(R.id.Ocheck).performClick();
		orders.findViewById(R.id.order_bt_zhifu).performClick();
		AddPeiSongActivity ask = next(orders, AddPeiSongActivity.class);
		// The request form opens filled with the owner's default address.
		waitFor(() -> text(ask, R.id.tv_name).equals("张三"));
		assertEquals("福建省厦门市思明区环岛路1号海景花园1栋101", text(ask, R.id.tv_address));

		Calendar day = pickTomorrow(ask);
		ask.findViewById(R.id.tv_save).performClick();

		// Save writes a distribution row for the order. The morning slot is the preselected one,
		// giving 07:00, and the new row stores status 1 with the picked day formatted as
		// yyyy-MM-dd.
		waitFor(() -> server.find("distribution", "orderId", 1001) != null);
		JSONObject d = server.find("distribution", "orderId", 1001);
		assertEquals("张三", d.optString("acceptUserName"));
		assertEquals("13800000000", d.optString("phone"));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()), d.optString("sendDate"));
		assertEquals("07:00", d.optString("sendStartTime"));
		assertEquals(1, d.optInt("distributionStatus"));
	}

	@Test
	public void anOrderJustPlacedIsChosenOnceAndDeliveredInTheAfternoonSlot() {
		// The orderId extra makes the list check that order as it loads, so the pay button works
		// with no manual tick.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MyOrderActivity1.class).putExtra("isorder", true).putExtra("orderId", "1001");
		MyOrderActivity1 orders = Robolectric.buildActivity(MyOrderActivity1.class, i).setup().get();
		ListView lv = orders.findViewById(R.id.order_list);
		waitRows(lv, 5);
		assertTrue(((CheckBox) row(lv, 1).findViewById(R.id.Ocheck)).isChecked());
		assertEquals(1, orders.peiSongList.size());
		orders.findViewById(R.id.order_bt_zhifu).performClick();
		AddPeiSongActivity ask = next(orders, AddPeiSongActivity.class);
		waitFor(() -> text(ask, R.id.tv_name).equals("张三"));

		// rb_2 picks the afternoon slot, which stores 13:00 instead of the default 07:00.
		ask.findViewById(R.id.rb_2).performClick();
		Calendar day = pickTomorrow(ask);
		ask.findViewById(R.id.tv_save).performClick();
		waitFor(() -> server.find("distribution", "orderId", 1001) != null);
		assertEquals("13:00", server.find("distribution", "orderId", 1001).optString("sendStartTime"));
	}

	@Test
	public void deliveriesAreListedByStatusAndANotSentOneIsCancelled() {
		// By default the list shows not-sent deliveries, here just one.
		MyPeiSongActivity list = Robolectric.setupActivity(MyPeiSongActivity.class);
		ListView lv = list.findViewById(R.id.activity_my_peisong_listview);
		waitRows(lv, 1);
		assertEquals("香蕉", text(row(lv, 0), R.id.adapter_my_peisong_item_title));
		assertEquals("配送状态:未配送", text(row(lv, 0), R.id.adapter_my_peisong_item_status));

		shadowOf(lv).performItemClick(0);
		PeiSongActivity one = next(list, PeiSongActivity.class);
		waitFor(() -> text(one, R.id.orderName).equals("张三"));
		assertEquals("合计：￥10.0", text(one, R.id.peisonh_total));
		assertEquals("取消配送", text(one, R.id.peisong_delete));
		// Cancelling a not-sent delivery stores status 4 and relabels the status text, while the
		// screen stays open.
		one.findViewById(R.id.peisong_delete).performClick();
		positive();
		waitFor(() -> text(one, R.id.peisong_Status).equals("配送取消"));
		assertEquals(4, server.find("distribution", "distributionId", 2001).optInt("distributionStatus"));

		// The result makes the list reload: the not-sent view is empty, and entry 3 shows the
		// cancelled delivery.
		answer(list, one);
		waitRows(lv, 0);
		pickFromTitle(list, 3);
		waitRows(lv, 1);
		assertEquals("配送状态:取消配送", text(row(lv, 0), R.id.adapter_my_peisong_item_status));

		// the cancelled delivery's button now deletes it
		one.findViewById(R.id.peisong_delete).performClick();
		// On a cancelled delivery the same button deletes. Confirming removes row 2001 and
		// finishes the screen.
		positive();
		waitFor(one::isFinishing);
		assertNull(server.find("distribution", "distributionId", 2001));
	}

	@Test
	public void aDeliveryOnTheWayIsSignedFor() {
		MyPeiSongActivity list = Robolectric.setupActivity(MyPeiSongActivity.class);
		ListView lv = list.findViewById(R.id.activity_my_peisong_listview);
		waitRows(lv, 1);
		// Entry 1 shows deliveries on the way. The wait checks the title too, because the count
		// was already 1 before the reload.
		pickFromTitle(list, 1);
		assertEquals("配送中", text(list, R.id.oderTitle));
		waitFor(() -> lv.getAdapter().getCount() == 1 && text(row(lv, 0), R.id.adapter_my_peisong_item_title).equals("食用油"));

		shadowOf(lv).performItemClick(0);
		PeiSongActivity one = next(list, PeiSongActivity.class);
		// The sign-for button is shown only for a delivery on the way.
		assertEquals(View.VISIBLE, one.findViewById(R.id.peisong_ok).getVisibility());
		one.findViewById(R.id.peisong_ok).performClick();
		positive();
		waitFor(() -> text(one, R.id.peisong_Status).equals("配送完成"));
		// Signing stores status 3 and also marks the linked order 1007 as finished.
		assertEquals(3, server.find("distribution", "distributionId", 2002).optInt("distributionStatus"));
		assertEquals("已完成", server.find("goodsOrder", "orderId", 1007).optString("orderStatus"));
	}

	// ---- addresses ----

	@Test
	public void addressesAreAddedEditedAndDeleted() {
		// reached from the delivery list's address link
		MyPeiSongActivity deliveries = Robolectric.setupActivity(MyPeiSongActivity.class);
		// The address link starts the address list. The controller is kept so pause and resume can
		// make the list reload later.
		deliveries.findViewById(R.id.tv_address).performClick();
		ActivityController<MyAddressActivity> c = Robolectric.buildActivity(MyAddressActivity.class,
				shadowOf(deliveries).getNextStartedActivity()).setup();
		MyAddressActivity list = c.get();
		ListView lv = list.findViewById(R.id.list_address);
		waitRows(lv, 2);
		// The seeded first address carries the default mark.
		assertEquals("默认地址", text(lv.getAdapter().getView(0, null, lv), R.id.address_default));

		list.findViewById(R.id.tv_add).performClick();
		AddUserAddress add = next(list, AddUserAddress.class);
		type(add, R.id.edt_name, "王五");
		type(add, R.id.edt_phone, "13700000000");
		type(add, R.id.edt_province, "福建省");
		type(add, R.id.edt_city, "福州市");
		type(add, R.id.edt_distict, "鼓楼区");
		type(add, R.id.edt_address, "五四路6号");
		// A new address is stored with status 0, not default, and the form finishes.
		add.findViewById(R.id.tv_save).performClick();
		waitFor(add::isFinishing);
		assertTrue(add.isFinishing());
		JSONObject row = server.find("acceptAddress", "acceptUserName", "王五");
		assertEquals("0", row.optString("status"));

		// Pausing and resuming reloads the list, and the new address appears as row 2 with its
		// parts joined.
		c.pause().resume();
		waitRows(lv, 3);
		assertEquals("福建省福州市鼓楼区五四路6号", text(lv.getAdapter().getView(2, null, lv), R.id.address_detail));

		// long-press -> 编辑: the form comes filled; made the default, it takes the mark from the old one
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 2, 2);
		// Item 0 of the long-press menu edits and opens the form filled with the address.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AddUserAddress edit = next(list, AddUserAddress.class);
		assertEquals("编辑地址", text(edit, R.id.tv_title));
		assertEquals("王五", text(edit, R.id.edt_name));
		type(edit, R.id.edt_address, "五四路8号");
		edit.findViewById(R.id.cb_default).performClick();
		edit.findViewById(R.id.tv_save).performClick();
		waitFor(edit::isFinishing);
		// The object found before the edit is read again, so this check relies on the server
		// updating that row in place.
		assertEquals("五四路8号", row.optString("acceptAddress"));
		assertEquals("1", row.optString("status"));
		// Making the edited address the default clears the mark on the old default, 3001.
		assertEquals("0", server.find("acceptAddress", "id", 3001).optString("status"));

		// long-press -> 删除 -> confirm, once the list shows the edit
		c.pause().resume();
		// The wait keys on the edited text as well as the count, because the count was already 3
		// before the reload.
		waitFor(() -> lv.getAdapter().getCount() == 3
				&& text(lv.getAdapter().getView(2, null, lv), R.id.address_detail).endsWith("五四路8号"));
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 2, 2);
		// Item 1 deletes. Its custom confirm dialog is answered through the button id.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("确定删除吗？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
		clickDialogButton(R.id.confirm_btn);
		waitRows(lv, 2);
		assertNull(server.find("acceptAddress", "acceptUserName", "王五"));
	}

	@Test
	public void aReloadOfTheAddressesTellsTheListAtOnce() {
		// Right after a pull, the list's own count already reads 0, matching the emptied adapter;
		// the reload then refills both rows.
		ActivityController<MyAddressActivity> c = Robolectric.buildActivity(MyAddressActivity.class).setup();
		ListView lv = c.get().findViewById(R.id.list_address);
		waitRows(lv, 2);
		// the list's own count follows its emptied adapter (a layout would throw otherwise)
		pullBy(c.get().findViewById(R.id.mPullRefreshView), 100, 300);
		assertEquals(0, lv.getCount());
		waitRows(lv, 2);

		// With the server failing, a resume reload leaves the adapter empty. The wait also needs
		// the latest dialog to have closed, so the failure path ends its progress dialog.
		serverDown(true);
		c.pause().resume();
		waitFor(() -> lv.getAdapter().getCount() == 0 && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, lv.getCount());
	}

	@Test
	public void anAddressWithoutANameIsRefused() {
		// Only phone and address are filled. Save is refused with a toast, the table keeps its two
		// seeded rows and the form stays open.
		AddUserAddress add = Robolectric.setupActivity(AddUserAddress.class);
		type(add, R.id.edt_phone, "13700000000");
		type(add, R.id.edt_address, "五四路6号");
		add.findViewById(R.id.tv_save).performClick();
		assertEquals("姓名不能为空!", toast());
		assertEquals(2, server.table("acceptAddress").size());
		assertTrue(!add.isFinishing());
	}

	@Test
	public void anotherAddressIsPickedForADelivery() {
		// Builds the chosen-orders extra by hand, a list holding only order 1001, in the shape the
		// order list passes.
		MyOrderEntiy order = new MyOrderEntiy();
		order.setId("1001");
		ArrayList<MyOrderEntiy> chosen = new ArrayList<MyOrderEntiy>();
		chosen.add(order);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), AddPeiSongActivity.class).putExtra("peisong", chosen);
		AddPeiSongActivity ask = Robolectric.buildActivity(AddPeiSongActivity.class, i).setup().get();
		waitFor(() -> text(ask, R.id.tv_name).equals("张三"));

		// The address row starts the address list for a result. Clicking row 1 picks the second
		// address and finishes that screen.
		ask.findViewById(R.id.address).performClick();
		MyAddressActivity list = next(ask, MyAddressActivity.class);
		ListView lv = list.findViewById(R.id.list_address);
		waitRows(lv, 2);
		shadowOf(lv).performItemClick(1);
		assertTrue(list.isFinishing());
		// Delivering the pick fills the form with the second address in place of the default.
		answer(ask, list);
		assertEquals("李四", text(ask, R.id.tv_name));
		assertEquals("福建省厦门市湖里区湖滨南路8号", text(ask, R.id.tv_address));
	}

	// ---- orders (MyOrderActivity: started by nothing in the app) ----

	@Test
	public void aFinishedOrderIsEvaluatedFromItsDetailsButNotWithoutStars() {
		MyOrderActivity orders = Robolectric.setupActivity(MyOrderActivity.class);
		ListView lv = orders.findViewById(R.id.order_list);
		waitRows(lv, 5);
		// Order 1006's position is not fixed, so rows are scanned for it; if it is absent the scan
		// runs past the end and throws.
		int pos = 0;
		while (!"订单号：1006".equals(text(lv.getAdapter().getView(pos, null, lv), R.id.Onum))) pos++;
		shadowOf(lv).performItemClick(pos);
		OrderDetailsActivity details = next(orders, OrderDetailsActivity.class);
		// The evaluate button shows once a finished order's details have loaded.
		waitFor(() -> details.findViewById(R.id.localBtn).getVisibility() == View.VISIBLE);
		assertEquals("已完成", text(details, R.id.Status));
		assertEquals("1期2栋3单元4层501室", text(details, R.id.orderAddress));
		assertEquals("大米 x1", text(details, R.id.orderRemark));

		details.findViewById(R.id.localBtn).performClick();
		OrderEvaluateActivity eval = next(details, OrderEvaluateActivity.class);
		type(eval, R.id.evalute, "米很好");
		// Submitting text without stars is refused with a toast and writes no comment row.
		eval.findViewById(R.id.evaluteSubmit).performClick();
		assertEquals("请输入评价星级！", toast());
		assertTrue(server.table("orderComment").isEmpty());

		((RatingBar) eval.findViewById(R.id.ratingBar)).setRating(4);
		eval.findViewById(R.id.evaluteSubmit).performClick();
		waitFor(eval::isFinishing);
		// The rating is stored as text, so 4 stars read back as 4.0, and the comment user is the
		// logged-in owner's name.
		JSONObject comment = server.find("orderComment", "orderId", "1006");
		assertEquals("米很好", comment.optString("commentContent"));
		assertEquals("4.0", comment.optString("starLevel"));
		assertEquals("张三", comment.optString("commentUser"));

		// Results chain back: the evaluation finishes the details, whose result then marks the
		// list row as evaluated.
		answer(details, eval);
		assertTrue(details.isFinishing());
		answer(orders, details);
		assertEquals("已评价", text(row(lv, pos), R.id.Ostate));
	}

	@Test
	public void ordersComePageByPageAndAFailedPageIsAskedForAgain() {
		MyOrderActivity orders = Robolectric.setupActivity(MyOrderActivity.class);
		ListView lv = orders.findViewById(R.id.order_list);
		// The first page holds five orders.
		waitRows(lv, 5);
		ViewGroup pull = orders.findViewById(R.id.mPullRefreshView);
		// A load-more while the server fails, then another once it is back, must bring seven rows
		// with order 1005 last. The failed page is asked for again, not skipped.
		serverDown(true);
		pullUp(pull, lv);
		serverDown(false);
		pullUp(pull, lv);
		waitRows(lv, 7);
		assertEquals("订单号：1005", text(row(lv, 6), R.id.Onum));
	}

	// ---- deliveries ----

	@Test
	public void aGoodsOrdersDeliveryIsTrackedFromItsRecords() {
		MyGoodsActivity goods = Robolectric.setupActivity(MyGoodsActivity.class);
		ListView lv = goods.findViewById(R.id.groupBuyListView);
		// The goods list loads five orders.
		waitRows(lv, 5);
		View oil = lv.getAdapter().getView(2, null, lv);
		assertEquals("食用油", text(oil, R.id.goods_name));
		assertEquals("已付款", text(oil, R.id.goods_state));
		// Row 2 is a paid order, and its delivery button opens the records of that order.
		oil.findViewById(R.id.goods_peisong).performClick();

		MyPeiSoRecordActivity records = next(goods, MyPeiSoRecordActivity.class);
		ListView rl = records.findViewById(R.id.groupBuyListView);
		waitRows(rl, 1);
		// The single record is on the way, and clicking it opens tracking with two entries.
		assertEquals("配送状态:配送中", text(rl.getAdapter().getView(0, null, rl), R.id.ps_state));
		shadowOf(rl).performItemClick(0);

		GroupPsWuliuActivity track = next(records, GroupPsWuliuActivity.class);
		ListView wl = track.findViewById(R.id.groupWl);
		waitRows(wl, 2);
		assertEquals("商家已发货，配送员：王师傅", text(wl.getAdapter().getView(1, null, wl), R.id.wl_content));
	}

	@Test
	public void aFailedPageOfDeliveryRecordsIsAskedForAgain() throws Exception {
		// Copies delivery 2002 six times as 2101 to 2106 so order 1007 has seven records, more
		// than one page of five. The copy goes through toString so the found row itself is left
		// unchanged.
		for (int i = 1; i <= 6; i++) {
			server.insert("distribution", new JSONObject(server.find("distribution", "distributionId", 2002).toString())
					.put("distributionId", 2100 + i), "distributionId");
		}
		MyGoodsOrderEntity oil = new MyGoodsOrderEntity();
		oil.orderId = "1007";
		// The extras carry an entity holding only the order id, which is all the records screen
		// needs here.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MyPeiSoRecordActivity.class).putExtra("type", 1).putExtra("PSENTITY", oil);
		MyPeiSoRecordActivity records = Robolectric.buildActivity(MyPeiSoRecordActivity.class, i).setup().get();
		ListView rl = records.findViewById(R.id.groupBuyListView);
		waitRows(rl, 5);
		serverDown(true);
		pullUp(records.findViewById(R.id.mPullRefreshView), rl);
		serverDown(false);
		pullUp(records.findViewById(R.id.mPullRefreshView), rl);
		waitRows(rl, 7);
		// Row 6 being 2106 shows the page that failed was fetched again, without a gap or a
		// repeat.
		assertEquals("2106", ((PeiSongEntity) rl.getAdapter().getItem(6)).getDistributionId());
	}

	@Test
	public void aFinishedGoodsOrderIsEvaluatedFromTheGoodsList() {
		MyGoodsActivity goods = Robolectric.setupActivity(MyGoodsActivity.class);
		ListView lv = goods.findViewById(R.id.groupBuyListView);
		waitRows(lv, 5);
		int finished = -1;
		// Every row is checked: the evaluate button is visible exactly when the state reads
		// finished. The last such row is kept.
		for (int i = 0; i < 5; i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			boolean canEvaluate = row.findViewById(R.id.goods_evaluate).getVisibility() == View.VISIBLE;
			assertEquals("已完成".equals(text(row, R.id.goods_state)), canEvaluate);
			if (canEvaluate) {
				finished = i;
			}
		}
		lv.getAdapter().getView(finished, null, lv).findViewById(R.id.goods_evaluate).performClick();

		// The screen is built from the peeked for-result intent, so answer can still pop that
		// intent later.
		GroupOrderEvaluateActivity evaluate = Robolectric.buildActivity(GroupOrderEvaluateActivity.class,
				shadowOf(goods).peekNextStartedActivityForResult().intent).setup().get();
		((RatingBar) evaluate.findViewById(R.id.ratingBar)).setRating(4);
		type(evaluate, R.id.evalute, "送货很快");
		evaluate.findViewById(R.id.evaluteSubmit).performClick();
		waitFor(evaluate::isFinishing);
		// Here the comment row is found by a numeric order id.
		assertEquals("送货很快", server.find("orderComment", "orderId", 1006).optString("commentContent"));

		answer(goods, evaluate);
		// After the result, the rebuilt row reads as evaluated.
		assertEquals("已评价", text(lv.getAdapter().getView(finished, null, lv), R.id.goods_state));
	}

	@Test
	public void aFinishedDeliveryIsEvaluatedFromItsRecords() {
		MyGoodsActivity goods = Robolectric.setupActivity(MyGoodsActivity.class);
		ListView lv = goods.findViewById(R.id.groupBuyListView);
		waitRows(lv, 5);
		// The delivery button is clicked on every finished row; next takes the first intent
		// started, so the single finished order is assumed.
		for (int i = 0; i < 5; i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			if ("已完成".equals(text(row, R.id.goods_state))) {
				row.findViewById(R.id.goods_peisong).performClick();
			}
		}
		MyPeiSoRecordActivity records = next(goods, MyPeiSoRecordActivity.class);
		ListView rl = records.findViewById(R.id.groupBuyListView);
		waitRows(rl, 1);
		// The one record of a finished delivery offers evaluating.
		rl.getAdapter().getView(0, null, rl).findViewById(R.id.ps_evaluate).performClick();

		GroupPSEvaluateActivity evaluate = Robolectric.buildActivity(GroupPSEvaluateActivity.class,
				shadowOf(records).peekNextStartedActivityForResult().intent).setup().get();
		((RatingBar) evaluate.findViewById(R.id.ratingBar)).setRating(5);
		type(evaluate, R.id.evalute, "配送员很准时");
		evaluate.findViewById(R.id.evaluteSubmit).performClick();
		waitFor(evaluate::isFinishing);
		// The comment is stored under delivery 2003, the finished order's delivery.
		assertEquals("配送员很准时", server.find("distributionComment", "distributionId", 2003).optString("distributionContent"));

		answer(records, evaluate);
		// Once evaluated, the record hides its evaluate button.
		assertEquals(View.GONE, rl.getAdapter().getView(0, null, rl).findViewById(R.id.ps_evaluate).getVisibility());
	}
}
