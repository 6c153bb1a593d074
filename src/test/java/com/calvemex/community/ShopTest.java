/*
 * Exercises the nearby tab, merchant lists, shop pages, goods detail and ordering against the
 * local server that TestSupport starts. It checks what each screen shows and which orders land in
 * the server's tables. Each test first writes a logged-in certified owner into the shared
 * preferences with login(), then opens a screen. Because replies arrive asynchronously, it waits
 * with waitFor and then follows the recorded intent with next() to build the following screen. The
 * helpers here drive the views through touch events, row clicks and adapter observers instead of
 * calling activity code directly.
 */
package com.calvemex.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.calvemex.community.activity.GoodsDetailActivity;
import com.calvemex.community.activity.MyOrderActivity1;
import com.calvemex.community.activity.NearShopCustomActivity;
import com.calvemex.community.activity.PlaceOrderActivity;
import com.calvemex.community.activity.QiangGouDetailActivity;
import com.calvemex.community.activity.RecommendShopActivity;
import com.calvemex.community.activity.ShopDetailsActivity;
import com.calvemex.community.activity.SpringBoardActivity;
import com.calvemex.community.entity.CommonEntity;
import com.calvemex.community.utils.SharePreferenceUtil;
import com.calvemex.community.widget.MyGridView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ShopTest extends TestSupport {

	/** The owner as the login leaves the prefs: user 1, certified, living in community 1 (also the chosen one). */
	static SharePreferenceUtil login() {
		// The preferences object is application-wide state, so these values reach every activity
		// built later in the same test.
		SharePreferenceUtil sp = BaseApplication.mInstance.getSpData();
		sp.setUserId("1");
		sp.setUserName("13800000000");
		sp.setMobilePhone("13800000000");
		sp.setCertificationFlag("1");
		sp.setHouseId(1);
		sp.setCellCode(1);
		sp.setLoginState(true);
		return sp;
	}

	/**
	 * Robolectric only records the intent that a screen starts. This helper asserts the intent's
	 * target class and builds that activity from the same intent, so the extras pass through.
	 */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent started = shadowOf(from).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(cls.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(cls, started).setup().get();
	}

	private static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setClass aims the caller's bare intent at the activity, so a test only has to supply the
		// extras.
		return Robolectric.buildActivity(cls, intent.setClass(BaseApplication.mInstance, cls)).setup().get();
	}

	/** A finger drag of dy pixels over the pull view (down: refresh, up: load more). */
	static void pull(View pv, int dy) {
		long t = SystemClock.uptimeMillis();
		// A downward drag starts high and an upward one starts low, so the finger stays on the
		// view. For dy 300 the y values run 100, 250, 400; for -300 they run 400, 250, 100.
		int y = dy > 0 ? 100 : 400;
		pv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		pv.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, y + dy / 2, 0));
		pv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, y + dy, 0));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String rowText(AdapterView<?> list, int position, int id) {
		// The row is built fresh from the adapter instead of read from a laid-out child, so rows
		// that are off screen can be read too.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static void click(AdapterView<?> list, int position) {
		// The position is passed as both the position and the id, so a listener that reads either
		// one gets the same row.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Counts the adapter's redraws from now on. */
	private static int[] redraws(android.widget.Adapter adapter) {
		// A one-element array lets the anonymous observer count into a value the caller keeps
		// reading after this returns.
		int[] n = {0};
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				// Every notifyDataSetChanged reaches onChanged, so the count equals the number of
				// times the adapter redrew since registration.
				n[0]++;
			}
		});
		return n;
	}

	// ---- nearby tab and merchants ----

	@Test
	public void theNearbyTabListsCategoriesAndOpensTheMerchantsOfOne() {
		login();
		NearShopCustomActivity near = Robolectric.setupActivity(NearShopCustomActivity.class);
		MyGridView grid = near.findViewById(R.id.near_shop_GridView);
		waitFor(() -> grid.getAdapter().getCount() == 3);
		assertEquals("周边", text(near, R.id.cellSelectBtn));
		assertEquals("便利店", rowText(grid, 0, R.id.near_shop_item_name));

		// Clicking the first tile must open the merchant list for that category, titled with its
		// name.
		click(grid, 0);
		SpringBoardActivity merchants = next(near, SpringBoardActivity.class);
		assertEquals("便利店", text(merchants, R.id.title));
		ListView list = merchants.findViewById(R.id.springBoardListView);
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("便民超市", rowText(list, 0, R.id.item_title));
		assertEquals("鲜果园", rowText(list, 1, R.id.item_title));
	}

	@Test
	public void pullsWhileTheNearbyTabLoadsKeepItsTilesAndAddNothing() {
		login();
		NearShopCustomActivity near = Robolectric.setupActivity(NearShopCustomActivity.class);
		MyGridView grid = near.findViewById(R.id.near_shop_GridView);
		AdapterView<?> banner = near.findViewById(R.id.banner_gallery);
		waitFor(() -> grid.getAdapter().getCount() == 3 && banner.getAdapter().getCount() == 1);
		// The counters start after the first load, so only redraws caused by the pulls below are
		// counted.
		int[] tiles = redraws(grid.getAdapter()), pictures = redraws(banner.getAdapter());

		// A pull starts a refresh. The click right after checks that the grid still answers with
		// its old first category while that load runs.
		pull(near.findViewById(R.id.mPullRefreshView), 300);
		grid.performItemClick(null, 0, 0);
		assertEquals("便利店", ((CommonEntity) shadowOf(near).getNextStartedActivity().getSerializableExtra("model")).getName());
		pull(near.findViewById(R.id.mPullRefreshView), 300);
		// Two pulls give two redraws each for the tiles and the pictures. The row counts after
		// them must be unchanged, which shows that a reload replaces rows instead of appending
		// them.
		waitFor(() -> tiles[0] == 2 && pictures[0] == 2);
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals(1, banner.getAdapter().getCount());
	}

	@Test
	public void aCategoryWithoutMerchantsSaysSo() {
		login();
		// The serializable model extra selects the category; the server holds no merchants for id
		// 3.
		Intent intent = new Intent().putExtra("model", new CommonEntity(3, "洗衣", "upload/seed3.png"));
		SpringBoardActivity merchants = start(SpringBoardActivity.class, intent);
		assertTrue(waitForToast("暂无商户"));
		// Even an empty reply leaves an adapter in place, with zero rows.
		assertEquals(0, ((ListView) merchants.findViewById(R.id.springBoardListView)).getAdapter().getCount());
	}

	/** Picks an option of the filter popup that the view opens. */
	private static void pick(View filter, int option) {
		// The view opens its popup on click, and the popup's content view is itself the list of
		// options.
		filter.performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ListView) popup.getContentView()).performItemClick(null, option, option);
	}

	@Test
	public void theMerchantsFollowTheChosenDistanceAndCertificationAndPageOn() {
		login();
		Intent intent = new Intent().putExtra("model", new CommonEntity(1, "便利店", "upload/seed3.png"));
		SpringBoardActivity merchants = start(SpringBoardActivity.class, intent);
		ListView list = merchants.findViewById(R.id.springBoardListView);
		waitFor(() -> list.getAdapter().getCount() == 2);
		int[] loads = redraws(list.getAdapter());
		// An upward pull asks for the next page. One redraw with the count still at 2 shows that
		// the end of the list adds nothing.
		pull(merchants.findViewById(R.id.mPullRefreshView), -300);
		waitFor(() -> loads[0] == 1);
		assertEquals(2, list.getAdapter().getCount());

		// Option 1 of the distance filter widens the list to three merchants, and the label shows
		// the chosen range.
		pick(merchants.findViewById(R.id.gLinear2), 1);
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("1000米内", text(merchants, R.id.gValue2));
		assertEquals("社区便利店", rowText(list, 2, R.id.item_title));
		pick(merchants.findViewById(R.id.gpLinear), 1);
		// The certification filter narrows the list to one row, and that row is the one the
		// distance filter added, so the two filters combine.
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("社区便利店", rowText(list, 0, R.id.item_title));
	}

	// ---- shops and goods ----

	private ShopDetailsActivity openShop() {
		RecommendShopActivity shops = start(RecommendShopActivity.class, new Intent().putExtra("isShop", true));
		ListView list = shops.findViewById(R.id.activity_recommand_shop_listview);
		// The adapter may not exist until the first reply arrives, hence the null check before
		// counting.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals("便民超市", rowText(list, 0, R.id.item_title));
		click(list, 0);
		ShopDetailsActivity shop = next(shops, ShopDetailsActivity.class);
		// The shop name fills in only once the details reply arrives, so an empty name means the
		// page is still loading.
		waitFor(() -> text(shop, R.id.shop_name).length() > 0);
		return shop;
	}

	@Test
	public void aShopShowsItsDetailsAndPagesItsGoods() {
		login();
		ShopDetailsActivity shop = openShop();
		assertEquals("便民超市", text(shop, R.id.shop_name));
		assertEquals("05925550001,05925550002", text(shop, R.id.shop_phone));
		assertEquals("24小时营业，满30元送货上门", text(shop, R.id.shop_desc));
		ListView goods = shop.findViewById(R.id.mylistView);
		assertEquals(5, goods.getAdapter().getCount());

		// scrolled to the end, a pull up brings the next page
		ScrollView scroll = shop.findViewById(R.id.shop_scroll);
		// The goods list sits inside a ScrollView, and a pull up loads more only at the bottom, so
		// the scroll must come first.
		scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
		pull(shop.findViewById(R.id.mPullRefreshView), -300);
		// The first page of 5 plus the next page gives 7.
		waitFor(() -> goods.getAdapter().getCount() == 7);
		assertEquals("纸巾", rowText(goods, 6, R.id.goods_item_name));
	}

	@Test
	public void aRowStillShownAfterSwitchingListsOpensWhatItShows() {
		login();
		RecommendShopActivity shops = start(RecommendShopActivity.class, new Intent().putExtra("isShop", true));
		ListView list = shops.findViewById(R.id.activity_recommand_shop_listview);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		((RadioButton) shops.findViewById(R.id.activity_recommand_shop_radiobutton_goods)).setChecked(true);
		// The switch to goods starts a reload that hasn't finished yet, so row 1 still shows shop
		// 2 and must open that shop.
		click(list, 1);
		Intent opened = shadowOf(shops).getNextStartedActivity();
		assertEquals(ShopDetailsActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("2", opened.getStringExtra("shopId"));

		// Once the goods rows have loaded, switching back to shops without waiting leaves them on
		// screen. The first row must then open the panic-buy detail with id 1.
		waitFor(() -> list.getAdapter().getCount() == 3);
		((RadioButton) shops.findViewById(R.id.activity_recommand_shop_radiobutton_shops)).setChecked(true);
		click(list, 0);
		opened = shadowOf(shops).getNextStartedActivity();
		assertEquals(QiangGouDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(1, opened.getIntExtra("panicBuyId", 0));
	}

	@Test
	public void aShopsGoodsArePickedAndOrderedFromItsOrderButton() {
		login();
		ShopDetailsActivity shop = openShop();
		shop.findViewById(R.id.orderBtn).performClick();
		PlaceOrderActivity order = next(shop, PlaceOrderActivity.class);
		ListView list = order.findViewById(R.id.place_order_list);
		waitFor(() -> list.getAdapter().getCount() == 7);
		// Checking rows picks goods; the two picked here must total 8.5 in the stored order.
		list.setItemChecked(0, true);
		list.setItemChecked(1, true);
		order.findViewById(R.id.place_order_submit).performClick();
		// Submitting is asynchronous, and the next screen starting is the sign that the order was
		// saved.
		waitFor(() -> shadowOf(order).peekNextStartedActivity() != null);

		String orderId = shadowOf(order).getNextStartedActivity().getStringExtra("orderId");
		// The order id handed to the next screen is looked up in the server's goodsOrder table to
		// check what was stored.
		JSONObject placed = server.find("goodsOrder", "orderId", orderId);
		assertEquals(2, placed.optJSONArray("goodsOrderDetailData").length());
		assertEquals(8.5, placed.optDouble("totalprice"), 0.001);
		assertTrue(order.isFinishing());
	}

	private GoodsDetailActivity openGoods() {
		ShopDetailsActivity shop = openShop();
		click((ListView) shop.findViewById(R.id.mylistView), 0);
		GoodsDetailActivity detail = next(shop, GoodsDetailActivity.class);
		waitFor(() -> text(detail, R.id.goods_name).length() > 0);
		return detail;
	}

	@Test
	public void goodsOrderedFromTheirDetailShowAmongTheOwnersOrders() {
		login();
		GoodsDetailActivity detail = openGoods();
		assertEquals("矿泉水", text(detail, R.id.goods_name));
		assertEquals("¥2.5", text(detail, R.id.goods_price));
		// One press of plus from the starting count of 1 gives 2.
		detail.findViewById(R.id.btn_plus).performClick();
		assertEquals("2", text(detail, R.id.btn_count));

		detail.findViewById(R.id.buy_btn).performClick();
		waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		assertEquals("下单成功", toast());
		String orderId = shadowOf(detail).peekNextStartedActivity().getStringExtra("orderId");
		JSONObject order = server.find("goodsOrder", "orderId", orderId);
		// Two items at the shown price of 2.5 give a total of 5.0.
		assertEquals(5.0, order.optDouble("totalprice"), 0.001);
		assertEquals(1, order.optInt("userId"));

		// the new order is the newest among the owner's orders, under today's date
		MyOrderActivity1 mine = next(detail, MyOrderActivity1.class);
		ListView list = mine.findViewById(R.id.order_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		// The new order's goods are expected at row 1, not row 0.
		assertEquals("矿泉水", rowText(list, 1, R.id.Oname));
		assertEquals("数量:2", rowText(list, 1, R.id.Onum));
	}

	@Test
	public void goodsWithoutAPriceAreNotOrdered() throws Exception {
		login();
		// Blanking the price of goods 11 on the server makes the detail screen load without a
		// price. The order count is compared before and after the buy.
		server.find("goods", "goodsId", 11).put("goodsPrice", "");
		GoodsDetailActivity detail = openGoods();
		int orders = server.table("goodsOrder").size();
		detail.findViewById(R.id.buy_btn).performClick();
		assertEquals("商品暂无价格,无法下单", toast());
		assertEquals(orders, server.table("goodsOrder").size());
	}

	@Test
	public void moreThan999OfOneGoodsAreRefused() {
		login();
		GoodsDetailActivity detail = openGoods();
		((TextView) detail.findViewById(R.id.btn_count)).setText("999");
		detail.findViewById(R.id.btn_plus).performClick();
		assertEquals("下单数量最大为999", toast());
		assertEquals("999", text(detail, R.id.btn_count));
	}

	@Test
	public void anUncertifiedOwnerCannotOrder() {
		// Flag 2 marks the owner as not certified, so buying must stop at a dialog.
		login().setCertificationFlag("2");
		GoodsDetailActivity detail = openGoods();
		int orders = server.table("goodsOrder").size();
		detail.findViewById(R.id.buy_btn).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(detail.getString(R.string.certifity_no), shadowOf(dialog).getMessage().toString());
		// The condition is always true, so this idles the looper once. Anything the click queued
		// therefore runs before the order table is counted again.
		waitFor(() -> true);
		assertEquals(orders, server.table("goodsOrder").size());
	}
}
