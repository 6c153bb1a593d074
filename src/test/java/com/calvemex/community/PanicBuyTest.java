/*
 * Robolectric tests for the community's panic-buy screens: the offer list from the promotions
 * screen, an offer's detail, the owner's bought list and the owner's codes. They borrow login,
 * click, next, pull and text helpers from ShopTest and the server tables from TestSupport. They
 * check both what the screens show and what the server holds after a buy attempt or after rows are
 * deleted. Every test logs in first, since these screens read the owner from the shared
 * preferences.
 */
package com.calvemex.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.calvemex.community.ShopTest.click;
import static com.calvemex.community.ShopTest.login;
import static com.calvemex.community.ShopTest.next;
import static com.calvemex.community.ShopTest.pull;
import static com.calvemex.community.ShopTest.rowText;
import static com.calvemex.community.ShopTest.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calvemex.community.activity.MyBuyActivity;
import com.calvemex.community.activity.MyTicketActivity;
import com.calvemex.community.activity.QiangGouActivity;
import com.calvemex.community.activity.QiangGouDetailActivity;
import com.calvemex.community.activity.RecommendShopActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PanicBuyTest extends TestSupport {

	/** The home page's "more" promotions open the community's panic buys. */
	private QiangGouDetailActivity openPanicBuy(int position) {
		// With isShop false the list is expected to hold the three panic buys, and position picks
		// which detail opens. Position 2 is used as the ended offer.
		Intent intent = new Intent(BaseApplication.mInstance, RecommendShopActivity.class).putExtra("isShop", false);
		RecommendShopActivity offers = Robolectric.buildActivity(RecommendShopActivity.class, intent).setup().get();
		ListView list = offers.findViewById(R.id.activity_recommand_shop_listview);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		click(list, position);
		QiangGouDetailActivity detail = next(offers, QiangGouDetailActivity.class);
		// The detail loads asynchronously, so the wait keys on the offer name being set.
		waitFor(() -> text(detail, R.id.goods_name).length() > 0);
		return detail;
	}

	@Test
	public void theCommunitysPanicBuysListAndOneOpens() {
		login();
		QiangGouDetailActivity detail = openPanicBuy(0);
		assertEquals("矿泉水整箱抢购", text(detail, R.id.goods_name));
		assertEquals("便民超市", text(detail, R.id.title));
		assertEquals("¥9.9", text(detail, R.id.textView_panicBuyPrice));
		assertEquals("剩余数量:20/50", text(detail, R.id.activity_qiangoou_detail_restnumber));
		assertEquals("海景花园1号楼底商", text(detail, R.id.activity_qiangou_detail_store_place));
		// The offer's picture must reach the play image view.
		assertTrue(showsPicture(detail.findViewById(R.id.mPlayImage)));
	}

	@Test
	public void aPanicBuyShownAgainKeepsOnePicture() {
		login();
		Intent intent = new Intent(BaseApplication.mInstance, QiangGouDetailActivity.class).putExtra("panicBuyId", 1);
		ActivityController<QiangGouDetailActivity> screen = Robolectric.buildActivity(QiangGouDetailActivity.class, intent).setup();
		TextView name = screen.get().findViewById(R.id.goods_name);
		waitFor(() -> name.length() > 0);
		// Clearing the name and then pausing and resuming forces a reload that refills it.
		name.setText("");
		screen.pause().resume();
		waitFor(() -> name.length() > 0);
		// The slide view's page holder must still have one page, so a reload replaces the picture
		// instead of adding another.
		ViewGroup pages = (ViewGroup) ((ViewGroup) screen.get().findViewById(R.id.mAbSlidingPlayView)).getChildAt(0);
		assertEquals(1, pages.getChildCount());
	}

	@Test
	public void pulledPanicBuyListsEmptyTheirRowsAtOnce() {
		login();
		QiangGouActivity offers = Robolectric.setupActivity(QiangGouActivity.class);
		ListView rows = offers.findViewById(R.id.listView_qianggou);
		waitFor(() -> rows.getCount() == 3);
		// The count reads 0 straight after the pull, so the rows are emptied before the reply
		// arrives and refilled afterwards.
		pull(offers.findViewById(R.id.mPullRefreshView), 300);
		assertEquals(0, rows.getCount());
		waitFor(() -> rows.getCount() == 3);

		MyBuyActivity mine = Robolectric.setupActivity(MyBuyActivity.class);
		ListView bought = mine.findViewById(R.id.myBuyListView);
		// The owner's bought list is checked the same way, one row emptied at once by a pull.
		waitFor(() -> bought.getCount() == 1);
		pull(mine.findViewById(R.id.mPullRefreshView), 300);
		assertEquals(0, bought.getCount());
	}

	@Test
	public void buyingAPanicBuyStaysUnpaid() {
		login();
		QiangGouDetailActivity detail = openPanicBuy(0);
		detail.findViewById(R.id.button_qiang).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog pay = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming the pay dialog must not complete a purchase.
		pay.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);

		// The button keeps its buy label and no ticket row exists, so the offer stays unbought.
		assertEquals("立即抢购", text(detail, R.id.button_qiang));
		assertTrue(server.where("panicBuyTicket", "panicBuyId", 1).isEmpty());
	}

	@Test
	public void aPanicBuyWhoseRepliesFailNeitherCallsNorPays() {
		login();
		server.delete("shop", "shopId", 1); // the offer's shop is gone: its detail fails
		server.delete("panicBuy", "id", 2); // the offer the owner bought is gone: the owner's codes fail
		Intent intent = new Intent(BaseApplication.mInstance, QiangGouDetailActivity.class).putExtra("panicBuyId", 1);
		QiangGouDetailActivity detail = Robolectric.buildActivity(QiangGouDetailActivity.class, intent).setup().get();
		// With the detail failing, the call button starts no dial intent.
		detail.findViewById(R.id.activity_qiangou_detail_call_phone).performClick();
		assertEquals(null, shadowOf(detail).getNextStartedActivity());

		detail.findViewById(R.id.button_qiang).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		// The name stays empty, which shows the detail never loaded, and the buy attempt also
		// leaves the button unchanged.
		assertEquals("", text(detail, R.id.goods_name));
		assertEquals("立即抢购", text(detail, R.id.button_qiang));
	}

	@Test
	public void anEndedPanicBuyIsRefused() {
		login();
		QiangGouDetailActivity detail = openPanicBuy(2);
		// Buying an ended offer only shows a toast, and no pay dialog is ever created.
		detail.findViewById(R.id.button_qiang).performClick();
		assertTrue(waitForToast("抢购已结束"));
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void theOwnersPanicBuysShowTheirCodes() {
		login();
		MyTicketActivity mine = Robolectric.setupActivity(MyTicketActivity.class);
		ListView list = mine.findViewById(R.id.myTicketListView);
		// The owner holds one code, which is shown as verified.
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("苹果半价", rowText(list, 0, R.id.my_qianggou_list_goods_name));
		assertEquals("抢购码:QG20260002", rowText(list, 0, R.id.my_qianggou_list_info));
		assertEquals("已验证", rowText(list, 0, R.id.my_qianggou_list_goods_price));

		click(list, 0);
		QiangGouDetailActivity detail = next(mine, QiangGouDetailActivity.class);
		waitFor(() -> "QG20260002".equals(text(detail, R.id.textView_qianggouNum)));
		// A bought offer's detail shows the code and verification. Its buy button is relabelled
		// and no longer clickable.
		assertEquals("已抢购", text(detail, R.id.button_qiang));
		assertEquals("已验证", text(detail, R.id.textView_verify));
		assertFalse(detail.findViewById(R.id.button_qiang).isClickable());
	}

	@Test
	public void theOwnersCodesEmptyWhenTheirPanicBuyIsWithdrawn() {
		login();
		MyTicketActivity mine = Robolectric.setupActivity(MyTicketActivity.class);
		ListView list = mine.findViewById(R.id.myTicketListView);
		waitFor(() -> list.getCount() == 1);
		// Withdrawing the offer after the list loaded, then pulling, must leave the list empty
		// rather than keep the old row.
		server.delete("panicBuy", "id", 2);
		pull(mine.findViewById(R.id.mPullRefreshView), 300);
		waitFor(() -> list.getCount() == 0);
		assertEquals(0, list.getCount());
	}
}
