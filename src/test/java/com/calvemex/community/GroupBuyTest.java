/*
 * Robolectric tests of group buys and goods orders for a signed-in owner: ordering a group buy
 * from its detail page, placing a goods order once and paying the submitted total, enforcing the
 * quantity limit, and handling the owner's group orders through evaluation, details, paging and
 * delivery requests. signIn sets shared preferences. orderScreen loads the detail page for group
 * buy 441 and follows its buy button. myGroups opens the owner's list once its first page has
 * arrived. Payment is observed through PayUtil's test hooks, and stored orders through the
 * server's orderItem, goodsOrder and groupDistribution tables.
 */
package com.calvemex.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alipay.PayUtil;
import com.alipay.Product;
import com.calvemex.community.activity.GroupBuyDetailActivity;
import com.calvemex.community.activity.GroupBuyOrderActivity;
import com.calvemex.community.activity.GroupOrderDetailsActivity;
import com.calvemex.community.activity.GroupOrderEvaluateActivity;
import com.calvemex.community.activity.GroupPeiSongActivity;
import com.calvemex.community.activity.MyGroupActivity;
import com.calvemex.community.activity.MyPeiSoRecordActivity;
import com.ab.view.wheel.AbWheelView;
import com.calvemex.community.entity.GoodsEntity;
import com.calvemex.community.entity.TuangouInfoEntity;
import com.calvemex.community.utils.SharePreferenceUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GroupBuyTest extends TestSupport {

	@Before
	public void signIn() {
		// The real name set here is the one the order screen shows as the user name.
		SharePreferenceUtil sp = BaseApplication.mInstance.getSpData();
		sp.setUserId("1");
		sp.setHouseId(1);
		sp.setCellCode(1);
		sp.setRealName("张三");
		sp.setMobilePhone("13800000000");
		sp.setLoginState(true);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		// Taking the intent removes it, and the new screen is built from it so its extras carry
		// over.
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(cls, started).setup().get();
	}

	/** The group buy's page as the home banner opens it (only the id set), then its order screen. */
	private GroupBuyOrderActivity orderScreen() {
		// Only the id is set, so the detail screen must fetch the title and everything else from
		// the server.
		TuangouInfoEntity banner = new TuangouInfoEntity();
		banner.setTuangouId("441");
		Intent intent = new Intent().putExtra("entity", banner).putExtra("flag", "GroupBuyActivity");
		GroupBuyDetailActivity detail = Robolectric.buildActivity(GroupBuyDetailActivity.class, intent).setup().get();
		waitFor(() -> text(detail, R.id.gb_title).length() > 0);
		assertEquals("鲜牛奶月卡", text(detail, R.id.gb_title));
		detail.findViewById(R.id.gb_buy).performClick();
		return next(detail, GroupBuyOrderActivity.class);
	}

	private MyGroupActivity myGroups() {
		MyGroupActivity mine = Robolectric.setupActivity(MyGroupActivity.class);
		ListView rows = mine.findViewById(R.id.groupBuyListView);
		// The first page of orders has arrived once the adapter holds any row.
		waitFor(() -> rows.getAdapter().getCount() > 0);
		return mine;
	}

	@Test
	public void aGroupBuyIsOrderedAndShowsInTheOwnersGroupOrders() {
		GroupBuyOrderActivity order = orderScreen();
		assertEquals("张三", text(order, R.id.user_name));
		// One tap raises the count from 1 to 2 and the total to 2 × 99 = 198.
		order.findViewById(R.id.btn_plus).performClick();
		assertEquals("2", text(order, R.id.btn_count));
		assertEquals("￥198", text(order, R.id.total_price));

		PayUtil.payNextForTest();
		order.findViewById(R.id.btn_submit).performClick();
		waitFor(order::isFinishing);
		// Submitting finishes the order screen and hands payment a product priced at the total,
		// 198.
		assertEquals("198", PayUtil.lastForTest().getPrice());
		// After the order, the detail screen's static instance is either gone or finishing.
		assertTrue(GroupBuyDetailActivity.mInstance == null || GroupBuyDetailActivity.mInstance.isFinishing());
		// The last orderItem row is the new order, with its total formatted to two decimals.
		JSONObject stored = server.table("orderItem").get(server.table("orderItem").size() - 1);
		assertEquals(2, stored.optInt("productNum"));
		assertEquals("198.00", stored.optString("totalprice"));
		assertEquals(60, stored.optInt("distributionSurplusNum"));

		MyGroupActivity mine = next(order, MyGroupActivity.class);
		ListView rows = mine.findViewById(R.id.groupBuyListView);
		// The new order joins the seeded one, making two rows, and sits first; its list entry
		// carries the orderId in its tuangouId field.
		waitFor(() -> rows.getAdapter().getCount() == 2);
		TuangouInfoEntity first = (TuangouInfoEntity) rows.getAdapter().getItem(0);
		assertEquals("鲜牛奶月卡", first.getTuangouTitle());
		assertEquals(String.valueOf(stored.opt("orderId")), first.getTuangouId());
		assertEquals("已下单", first.getOrderStatus());
	}

	/** Goods bought on the same screen (type 1, no delivery): one order however often it resumes, paid for as submitted. */
	@Test
	public void goodsOrderedHereArePlacedOnceAndPaidForTheSubmittedOrdersTotal() {
		GoodsEntity goods = new GoodsEntity();
		goods.goodsId = "11";
		goods.goodsName = "矿泉水";
		goods.goodsPrice = "2.5";
		Intent intent = new Intent().putExtra("type", 1).putExtra("shopId", "1").putExtra("entity", goods);
		// The count is taken before setup because this screen places the goods order during setup,
		// without any tap.
		int before = server.table("goodsOrder").size();
		ActivityController<GroupBuyOrderActivity> c = Robolectric.buildActivity(GroupBuyOrderActivity.class, intent).setup();
		waitFor(() -> server.table("goodsOrder").size() > before);
		// Pausing and resuming must not place a second order: once the loading dialog has closed,
		// the count is still only one more than before.
		c.pause().resume();
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());
		assertEquals(before + 1, server.table("goodsOrder").size());

		// The product last handed to payment is kept, so the wait can end when a different one
		// arrives.
		Product paid = PayUtil.lastForTest();
		c.get().findViewById(R.id.btn_plus).performClick();
		c.get().findViewById(R.id.btn_submit).performClick();
		waitFor(() -> PayUtil.lastForTest() != paid);
		// Submitting after a tap on plus stores a second order at index before + 1 with quantity
		// 2, and pays that order's id at 2 × 2.5 = 5.0.
		assertEquals(before + 2, server.table("goodsOrder").size());
		JSONObject submitted = server.table("goodsOrder").get(before + 1);
		assertEquals(2, submitted.optJSONArray("goodsOrderDetailData").optJSONObject(0).optInt("productNum"));
		assertEquals(submitted.optString("orderId"), PayUtil.lastForTest().getOrderId());
		assertEquals("5.0", PayUtil.lastForTest().getPrice());
	}

	@Test
	public void noMoreThanTheGroupBuysLimitIsOrdered() {
		GroupBuyOrderActivity order = orderScreen();
		// Three taps starting from 1: the first two reach 3, and the third is refused and leaves
		// 3.
		for (int i = 0; i < 3; i++) {
			order.findViewById(R.id.btn_plus).performClick();
		}
		assertEquals("3", text(order, R.id.btn_count));
		assertEquals("下单数量最大为3", toast());
	}

	@Test
	public void aFinishedGroupOrderIsEvaluatedAndStarsAreRequired() {
		MyGroupActivity mine = myGroups();
		ListView rows = mine.findViewById(R.id.groupBuyListView);
		// The first seeded row is finished and offers the evaluate button.
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("已完成", ((TextView) row.findViewById(R.id.group_status)).getText().toString());
		row.findViewById(R.id.group_evaluate).performClick();
		ShadowActivity.IntentForResult request = shadowOf(mine).getNextStartedActivityForResult();
		GroupOrderEvaluateActivity evaluate = Robolectric.buildActivity(GroupOrderEvaluateActivity.class, request.intent).setup().get();

		((EditText) evaluate.findViewById(R.id.evalute)).setText("牛奶很新鲜");
		// Text alone is refused, because a rating is required.
		evaluate.findViewById(R.id.evaluteSubmit).performClick();
		assertEquals("请输入评价星级！", toast());
		((RatingBar) evaluate.findViewById(R.id.ratingBar)).setRating(5);
		evaluate.findViewById(R.id.evaluteSubmit).performClick();
		waitFor(evaluate::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(evaluate).getResultCode());
		// Order 451 is marked as commented.
		assertEquals("1", server.find("orderItem", "orderId", 451).optString("isComment"));

		// Once the result is delivered, the row is rebuilt with its evaluate button hidden.
		shadowOf(mine).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(evaluate).getResultIntent());
		row = rows.getAdapter().getView(0, null, rows);
		assertEquals(View.GONE, row.findViewById(R.id.group_evaluate).getVisibility());
	}

	@Test
	public void aGroupOrdersDetailsShow() {
		MyGroupActivity mine = myGroups();
		ListView rows = mine.findViewById(R.id.groupBuyListView);
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.group_detail).performClick();
		GroupOrderDetailsActivity details = next(mine, GroupOrderDetailsActivity.class);
		waitFor(() -> text(details, R.id.Status).length() > 0);
		assertEquals("已完成", text(details, R.id.Status));
		assertEquals("鲜牛奶月卡", text(details, R.id.orderRemark));
		// The details show 28 under orderPeiSNum and a total of 99.00.
		assertEquals("28", text(details, R.id.orderPeiSNum));
		assertEquals("合计：￥99.00", text(details, R.id.total));
	}

	@Test
	public void aFailedPageOfGroupOrdersIsAskedForAgain() throws Exception {
		// Six copies of order 451, with ids 501 to 506, make seven orders, and the first page
		// shows five of them.
		for (int i = 1; i <= 6; i++) {
			server.insert("orderItem", new JSONObject(server.find("orderItem", "orderId", 451).toString()).put("orderId", 500 + i), "orderId");
		}
		MyGroupActivity mine = myGroups();
		ListView rows = mine.findViewById(R.id.groupBuyListView);
		assertEquals(5, rows.getAdapter().getCount());
		// The pull made while the server is down fails; the second pull, made once it is back,
		// asks for the same page again, so all seven rows arrive and the last one is order 451.
		serverDown(true);
		pullUp(mine.findViewById(R.id.mPullRefreshView), rows);
		serverDown(false);
		pullUp(mine.findViewById(R.id.mPullRefreshView), rows);
		waitFor(() -> rows.getAdapter().getCount() == 7);
		assertEquals("451", ((TuangouInfoEntity) rows.getAdapter().getItem(6)).getTuangouId());
	}

	@Test
	public void aDeliveryOfAGroupOrderIsRequestedAndListed() {
		MyGroupActivity mine = myGroups();
		ListView rows = mine.findViewById(R.id.groupBuyListView);
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.group_peisong).performClick();
		ShadowActivity.IntentForResult request = shadowOf(mine).getNextStartedActivityForResult();
		GroupPeiSongActivity peisong = Robolectric.buildActivity(GroupPeiSongActivity.class, request.intent).setup().get();
		// The delivery screen opens showing 28, which the request lowers to 27 in the order's
		// distributionSurplusNum.
		assertEquals("28", text(peisong, R.id.peisongCount));
		((EditText) peisong.findViewById(R.id.peisong_addr)).setText("海景花园1栋101");

		peisong.findViewById(R.id.riqiText).performClick();
		View wheels = ShadowDialog.getLatestDialog().findViewById(R.id.wheelView1).getRootView();
		((AbWheelView) wheels.findViewById(R.id.wheelView1)).setCurrentItem(1); // next year
		// Confirming the wheel dialog sets the date; kuang2 then picks the slot that is stored as
		// sendStartTime 14:00.
		wheels.findViewById(R.id.okBtn).performClick();
		peisong.findViewById(R.id.kuang2).performClick();
		peisong.findViewById(R.id.peisongbtn).performClick();
		// A sent request finishes the screen with RESULT_OK.
		waitFor(peisong::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(peisong).getResultCode());
		JSONObject sent = server.table("groupDistribution").get(server.table("groupDistribution").size() - 1);
		assertEquals("14:00", sent.optString("sendStartTime"));
		assertEquals(27, server.find("orderItem", "orderId", 451).optInt("distributionSurplusNum"));

		shadowOf(mine).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(peisong).getResultIntent());
		// After the result is delivered, the first row's entity holds 27.
		assertEquals(27, ((TuangouInfoEntity) rows.getAdapter().getItem(0)).getCount());
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.group_record).performClick();
		MyPeiSoRecordActivity records = next(mine, MyPeiSoRecordActivity.class);
		ListView list = records.findViewById(R.id.groupBuyListView);
		// The record screen lists two deliveries for the order.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals(2, list.getAdapter().getCount());
	}
}
