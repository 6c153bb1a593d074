package com.calvemex.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.calvemex.community.activity.AddUserAddress;
import com.calvemex.community.activity.GroupPsWuliuActivity;
import com.calvemex.community.activity.MyGoodsActivity;
import com.calvemex.community.activity.MyAddressActivity;
import com.calvemex.community.activity.MyOrderActivity;
import com.calvemex.community.activity.MyPeiSoRecordActivity;
import com.calvemex.community.activity.OrderDetailsActivity;
import com.calvemex.community.activity.OrderEvaluateActivity;
import com.calvemex.community.utils.SharePreferenceUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OrderTest extends TestSupport {

	/** The owner's state as the login leaves it. */
	@Before
	public void login() {
		SharePreferenceUtil sp = BaseApplication.mInstance.getSpData();
		sp.setUserId("1");
		sp.setUserName("13800000000");
		sp.setMobilePhone("13800000000");
		sp.setRealName("张三");
		sp.setHouseId(1);
		sp.setCellCode(1);
		sp.setLoginState(true);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent started = shadowOf(from).peekNextStartedActivity();
		assertNotNull(started);
		assertEquals(cls.getName(), started.getComponent().getClassName());
		shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(cls, started).setup().get();
	}

	/** Hands a finished screen's result back to the screen that started it for one. */
	static void answer(Activity from, Activity to) {
		Intent sent = shadowOf(from).getNextStartedActivityForResult().intent;
		shadowOf(from).receiveResult(sent, shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
	}

	static void clickDialogButton(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(id).performClick();
	}

	static void positive() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	static void waitRows(ListView list, int n) {
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == n);
		assertEquals(n, list.getAdapter().getCount());
	}

	// ---- addresses ----

	@Test
	public void addressesAreAddedEditedAndDeleted() {
		ActivityController<MyAddressActivity> c = Robolectric.buildActivity(MyAddressActivity.class).setup();
		MyAddressActivity list = c.get();
		ListView lv = list.findViewById(R.id.list_address);
		waitRows(lv, 2);
		assertEquals("默认地址", text(lv.getAdapter().getView(0, null, lv), R.id.address_default));

		list.findViewById(R.id.tv_add).performClick();
		AddUserAddress add = next(list, AddUserAddress.class);
		type(add, R.id.edt_name, "王五");
		type(add, R.id.edt_phone, "13700000000");
		type(add, R.id.edt_province, "福建省");
		type(add, R.id.edt_city, "福州市");
		type(add, R.id.edt_distict, "鼓楼区");
		type(add, R.id.edt_address, "五四路6号");
		add.findViewById(R.id.tv_save).performClick();
		waitFor(add::isFinishing);
		assertTrue(add.isFinishing());
		JSONObject row = server.find("acceptAddress", "acceptUserName", "王五");
		assertEquals("0", row.optString("status"));

		c.pause().resume();
		waitRows(lv, 3);
		assertEquals("福建省福州市鼓楼区五四路6号", text(lv.getAdapter().getView(2, null, lv), R.id.address_detail));

		// long-press -> 编辑: the form comes filled; made the default, it takes the mark from the old one
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 2, 2);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AddUserAddress edit = next(list, AddUserAddress.class);
		assertEquals("编辑地址", text(edit, R.id.tv_title));
		assertEquals("王五", text(edit, R.id.edt_name));
		type(edit, R.id.edt_address, "五四路8号");
		edit.findViewById(R.id.cb_default).performClick();
		edit.findViewById(R.id.tv_save).performClick();
		waitFor(edit::isFinishing);
		assertEquals("五四路8号", row.optString("acceptAddress"));
		assertEquals("1", row.optString("status"));
		assertEquals("0", server.find("acceptAddress", "id", 3001).optString("status"));

		// long-press -> 删除 -> confirm
		c.pause().resume();
		waitRows(lv, 3);
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 2, 2);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("确定删除吗？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
		clickDialogButton(R.id.confirm_btn);
		waitRows(lv, 2);
		assertNull(server.find("acceptAddress", "acceptUserName", "王五"));
	}

	@Test
	public void anAddressWithoutANameIsRefused() {
		AddUserAddress add = Robolectric.setupActivity(AddUserAddress.class);
		type(add, R.id.edt_phone, "13700000000");
		type(add, R.id.edt_address, "五四路6号");
		add.findViewById(R.id.tv_save).performClick();
		assertEquals("姓名不能为空!", toast());
		assertEquals(2, server.table("acceptAddress").size());
		assertTrue(!add.isFinishing());
	}

	@Test
	public void pickingAnAddressReturnsIt() {
		MyAddressActivity list = Robolectric.setupActivity(MyAddressActivity.class);
		ListView lv = list.findViewById(R.id.list_address);
		waitRows(lv, 2);
		shadowOf(lv).performItemClick(1);
		assertTrue(list.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		assertEquals("李四", ((com.calvemex.community.entity.MyAddress) shadowOf(list).getResultIntent()
				.getSerializableExtra("address")).getName());
	}

	// ---- orders (MyOrderActivity: started by nothing in the app) ----

	@Test
	public void aFinishedOrderIsEvaluatedFromItsDetailsButNotWithoutStars() {
		MyOrderActivity orders = Robolectric.setupActivity(MyOrderActivity.class);
		ListView lv = orders.findViewById(R.id.order_list);
		waitRows(lv, 7);
		int pos = 0;
		while (!"订单号：1006".equals(text(lv.getAdapter().getView(pos, null, lv), R.id.Onum))) pos++;
		shadowOf(lv).performItemClick(pos);
		OrderDetailsActivity details = next(orders, OrderDetailsActivity.class);
		waitFor(() -> details.findViewById(R.id.localBtn).getVisibility() == View.VISIBLE);
		assertEquals("已完成", text(details, R.id.Status));
		assertEquals("1期2栋3单元4层501室", text(details, R.id.orderAddress));
		assertEquals("大米 x1", text(details, R.id.orderRemark));

		details.findViewById(R.id.localBtn).performClick();
		OrderEvaluateActivity eval = next(details, OrderEvaluateActivity.class);
		type(eval, R.id.evalute, "米很好");
		eval.findViewById(R.id.evaluteSubmit).performClick();
		assertEquals("请输入评价星级！", toast());
		assertTrue(server.table("orderComment").isEmpty());

		((RatingBar) eval.findViewById(R.id.ratingBar)).setRating(4);
		eval.findViewById(R.id.evaluteSubmit).performClick();
		waitFor(eval::isFinishing);
		JSONObject comment = server.find("orderComment", "orderId", "1006");
		assertEquals("米很好", comment.optString("commentContent"));
		assertEquals("4.0", comment.optString("starLevel"));
		assertEquals("张三", comment.optString("commentUser"));

		answer(details, eval);
		assertTrue(details.isFinishing());
	}

	// ---- deliveries ----

	@Test
	public void aGoodsOrdersDeliveryIsTrackedFromItsRecords() {
		MyGoodsActivity goods = Robolectric.setupActivity(MyGoodsActivity.class);
		ListView lv = goods.findViewById(R.id.groupBuyListView);
		waitRows(lv, 5);
		View oil = lv.getAdapter().getView(2, null, lv);
		assertEquals("食用油", text(oil, R.id.goods_name));
		assertEquals("已付款", text(oil, R.id.goods_state));
		oil.findViewById(R.id.goods_peisong).performClick();

		MyPeiSoRecordActivity records = next(goods, MyPeiSoRecordActivity.class);
		ListView rl = records.findViewById(R.id.groupBuyListView);
		waitRows(rl, 1);
		assertEquals("配送状态:配送中", text(rl.getAdapter().getView(0, null, rl), R.id.ps_state));
		shadowOf(rl).performItemClick(0);

		GroupPsWuliuActivity track = next(records, GroupPsWuliuActivity.class);
		ListView wl = track.findViewById(R.id.groupWl);
		waitRows(wl, 2);
		assertEquals("商家已发货，配送员：王师傅", text(wl.getAdapter().getView(1, null, wl), R.id.wl_content));
	}
}
