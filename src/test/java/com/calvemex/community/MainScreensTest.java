/*
 * Walks the app's main screens against the test server: splash, guide, login, city and community
 * choice, the four tabs, the home tab's content, property services, coupons, house certification,
 * logout, the push switch, and two broadcasts that the manifest routes to receivers. Tests either
 * write the preference state a login would leave through loggedInOwner or go through the real
 * login. They follow each screen change by taking the next started intent from the application and
 * building the named activity with start. Robolectric's TabHost starts no tab content, so tab
 * opens each tab's screen by hand.
 */
package com.calvemex.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calvemex.community.activity.CellNoticeActivity;
import com.calvemex.community.activity.CellNoticeDetailActivity;
import com.calvemex.community.activity.CellSelectActivity;
import com.calvemex.community.activity.CitySelectActivity;
import com.calvemex.community.activity.HomeActivity1;
import com.calvemex.community.activity.HomePageActivity;
import com.calvemex.community.activity.LoginActivity;
import com.calvemex.community.activity.MainActivity;
import com.calvemex.community.activity.MoreActivity;
import com.calvemex.community.activity.NearShopCustomActivity;
import com.calvemex.community.activity.UserGuideActivity;
import com.calvemex.community.activity.UserIdentificateActivity;
import com.calvemex.community.activity.WelcomeActivity;
import com.calvemex.community.activity.WuyeActivity;
import com.calvemex.community.activity.YouHuiQuanActivity;
import com.calvemex.community.activity.YouHuiQuanDetailActivity;
import com.calvemex.community.entity.YouhuiInfoEntity;
import com.calvemex.community.utils.SharePreferenceUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;

import java.time.Duration;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class MainScreensTest extends TestSupport {

	private SharePreferenceUtil sp() {
		return BaseApplication.mInstance.getSpData();
	}

	/** The owner's state as the login leaves it, in community 1. */
	private void loggedInOwner() {
		SharePreferenceUtil sp = sp();
		sp.setLoginState(true);
		sp.setUserId("1");
		sp.setUserName("13800000000");
		sp.setMobilePhone("13800000000");
		sp.setCertificationFlag("1");
		sp.setCityCode(1);
		sp.setCityName("厦门");
		sp.setHouseId(1);
		sp.setHouseName("海景花园");
		sp.setCellCode(1);
		sp.setCellName("海景花园");
	}

	/**
	 * Returns the next activity intent started anywhere in the application, or null once all have
	 * been taken. Intents queue up, so a test may need to drain earlier ones first.
	 */
	private static Intent next() {
		return shadowOf(RuntimeEnvironment()).getNextStartedActivity();
	}

	private static android.app.Application RuntimeEnvironment() {
		// The class is named in full because this file does not import RuntimeEnvironment, and
		// this method shares its name.
		return org.robolectric.RuntimeEnvironment.getApplication();
	}

	/**
	 * Fails with a message when no screen was started or when the intent targets another class;
	 * otherwise it builds the activity from the intent through setup.
	 */
	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		assertNotNull("no screen was opened", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static Activity splash() {
		Activity welcome = Robolectric.setupActivity(WelcomeActivity.class);
		// The splash moves on after a delay, so idling the main looper for 2000 ms runs that step
		// and the splash finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertTrue(welcome.isFinishing());
		return welcome;
	}

	private static void click(ListView list, int position) {
		shadowOf(list).performItemClick(position);
	}

	@Test
	public void theSplashLeadsANewUserThroughTheGuideToLogin() {
		splash();
		// No login state is stored, so the splash leads to the guide, whose start button leads to
		// login.
		UserGuideActivity guide = start(UserGuideActivity.class, next());
		guide.findViewById(R.id.guide_start).performClick();
		start(LoginActivity.class, next());
	}

	@Test
	public void loggingInLeadsThroughCityAndCommunityToTheTabs() throws Exception {
		server.insert("user", new JSONObject().put("userName", "13900000009").put("mobilePhone", "13900000009")
				.put("password", "abcd"), "userId");
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.loginBtn).performClick();
		// An empty user name is refused at once, so the toast is read without waiting.
		assertEquals("用户名为空！", toast());

		((EditText) login.findViewById(R.id.loginName)).setText("13900000009");
		((EditText) login.findViewById(R.id.loginPsw)).setText("wrong");
		login.findViewById(R.id.loginBtn).performClick();
		assertTrue(waitForToast("用户名或密码错误"));
		assertFalse(login.isFinishing());

		((EditText) login.findViewById(R.id.loginPsw)).setText("abcd");
		login.findViewById(R.id.loginBtn).performClick();
		waitFor(login::isFinishing);
		assertTrue(sp().getLoginState());
		// A newly registered user is not yet certified, so the login stores flag "2".
		assertEquals("2", sp().getCertificationFlag());
		CitySelectActivity city = start(CitySelectActivity.class, next());

		ListView cities = city.findViewById(R.id.country_lvcountry);
		waitFor(() -> cities.getAdapter().getCount() == 4);
		// The fourth city in the list is the one with code 1.
		assertEquals("厦门", ((com.calvemex.community.pinyin.PhoneModel) cities.getAdapter().getItem(3)).getName());
		click(cities, 3);
		assertEquals(1, sp().getCityCode());
		CellSelectActivity cell = start(CellSelectActivity.class, next());

		ListView cells = cell.findViewById(R.id.cellGridView);
		waitFor(() -> cells.getAdapter().getCount() == 2);
		click(cells, 1);
		// Picking row 1 stores cell code 2, so the stored code comes from the chosen row, not from
		// its position.
		assertEquals(2, sp().getCellCode());
		start(MainActivity.class, next());
	}

	@Test
	public void aLoginWithoutRememberingKeepsTheProfileButNotThePassword() throws Exception {
		// a house number without a phase
		server.insert("user", new JSONObject().put("userName", "13900000009").put("mobilePhone", "13900000009")
				.put("password", "abcd").put("hourseNum", "3#2-8-801").put("floorSpace", "96"), "userId");
		// The user's house number lacks the phase part, but the login must still store the floor
		// space. With remember unchecked, the saved password is empty.
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.loginName)).setText("13900000009");
		((EditText) login.findViewById(R.id.loginPsw)).setText("abcd");
		((CheckBox) login.findViewById(R.id.ck_remenber)).setChecked(false);
		login.findViewById(R.id.loginBtn).performClick();
		waitFor(login::isFinishing);

		assertEquals("96", sp().getFloorSpace());
		assertEquals("", sp().getPsw());
	}

	@Test
	public void theSavedCityCanBeChosenWhenTheCityListFails() {
		sp().setCityCode(1);
		sp().setCityName("厦门");
		// With the server stopped, the city request fails and shows a toast. The list still offers
		// the saved city at position 1, and choosing it moves on to the community choice.
		server.stop();
		CitySelectActivity city = Robolectric.setupActivity(CitySelectActivity.class);
		waitFor(() -> toast() != null);
		click(city.findViewById(R.id.country_lvcountry), 1);

		start(CellSelectActivity.class, next());
	}

	@Test
	public void theSplashTakesALoggedInUserStraightToTheTabs() {
		loggedInOwner();
		splash();
		start(MainActivity.class, next());
	}

	/** Checks a tab's radio button and opens the screen its tab holds (Robolectric's TabHost starts none). */
	private static Activity tab(MainActivity main, int button) throws Exception {
		((RadioGroup) main.findViewById(R.id.radioGroup1)).check(button);
		// The current tab spec's shadow exposes its content intent, and the screen is then built
		// by reflection from the class that intent names.
		ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadowOf(main.getTabHost()).getCurrentTabSpec());
		Intent intent = spec.getContentAsIntent();
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void theFourTabsSwitch() {
		loggedInOwner();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		Class<?>[] screens = {HomePageActivity.class, NearShopCustomActivity.class, WuyeActivity.class, HomeActivity1.class};
		int[] buttons = {R.id.view4, R.id.view3, R.id.view2, R.id.view1};
		for (int i = 0; i < 4; i++) {
			((RadioGroup) main.findViewById(R.id.radioGroup1)).check(buttons[i]);
			// Buttons and tab indices run in opposite orders: view4 selects tab 0 and view1
			// selects tab 3.
			assertEquals(3 - i, main.getTabHost().getCurrentTab());
			ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadowOf(main.getTabHost()).getCurrentTabSpec());
			assertEquals(screens[i].getName(), spec.getContentAsIntent().getComponent().getClassName());
		}
	}

	@Test
	public void theHomeTabShowsTheServersBannerFlashSaleAndGoods() throws Exception {
		loggedInOwner();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		Activity home = tab(main, R.id.view1);
		AdapterView<?> banner = home.findViewById(R.id.banner_gallery);
		GridView flashSale = home.findViewById(R.id.myGridView);
		GridView goods = home.findViewById(R.id.myGridView_goods);
		// The expected banner count comes from the server's homePic rows for house 1, so the test
		// follows whatever the seed data holds.
		int banners = server.where("homePic", "houseId", 1).size();
		waitFor(() -> banner.getAdapter().getCount() == banners && flashSale.getAdapter().getCount() > 0
				&& goods.getAdapter().getCount() > 0);
		assertEquals(banners, banner.getAdapter().getCount());
		assertTrue(flashSale.getAdapter().getCount() > 0);
		assertTrue(goods.getAdapter().getCount() > 0);
		assertEquals(8, ((GridView) home.findViewById(R.id.grid_view)).getAdapter().getCount());
		// The grid is not laid out under Robolectric, so the first flash-sale row is built through
		// getView and its image is checked with showsPicture.
		View flashSaleRow = flashSale.getAdapter().getView(0, null, flashSale);
		assertTrue(showsPicture(flashSaleRow.findViewById(R.id.item_qianggou_image)));
	}

	@Test
	public void thePropertyTabsGridOpensTheNotices() throws Exception {
		loggedInOwner();
		Activity wuye = tab(Robolectric.setupActivity(MainActivity.class), R.id.view2);
		// Opening the tabs starts other screens. This loop drains their intents so that the next
		// one read is the notice list.
		while (next() != null) {
		}
		shadowOf((GridView) wuye.findViewById(R.id.serviceGridView)).performItemClick(0);
		start(CellNoticeActivity.class, next());
	}

	@Test
	public void aCouponOpensFromTheListAndIsClaimedOnce() {
		loggedInOwner();
		YouHuiQuanActivity list = Robolectric.setupActivity(YouHuiQuanActivity.class);
		ListView coupons = list.findViewById(R.id.youhuiListView);
		// The adapter may be null until the coupons load, so it is checked before the count.
		waitFor(() -> coupons.getAdapter() != null && coupons.getAdapter().getCount() == 2);
		click(coupons, 0);
		YouHuiQuanDetailActivity detail = start(YouHuiQuanDetailActivity.class, next());
		TextView title = detail.findViewById(R.id.youhui_title);
		waitFor(() -> title.getText().length() > 0);
		detail.findViewById(R.id.get_btn).performClick();
		waitFor(detail::isFinishing);
		assertEquals("领取成功", toast());
		// One privilegeUser row shows the claim was stored once.
		assertEquals(1, server.table("privilegeUser").size());

		// Rebuilding the detail screen from the same intent loads it again from the server, which
		// now reports the coupon as claimed.
		detail = Robolectric.buildActivity(YouHuiQuanDetailActivity.class, detail.getIntent()).setup().get();
		TextView state = detail.findViewById(R.id.tv_state);
		waitFor(() -> "已领取".equals(state.getText().toString()));
		assertEquals("已领取", state.getText().toString());
	}

	@Test
	public void aCouponValidForWholeDaysShowsItsDates() {
		loggedInOwner();
		YouhuiInfoEntity coupon = new YouhuiInfoEntity();
		coupon.setYouhuiId("3");
		Intent intent = new Intent(RuntimeEnvironment(), YouHuiQuanDetailActivity.class)
				.putExtra("entity", coupon).putExtra("flag", "YouHuiQuanActivity");
		YouHuiQuanDetailActivity detail = start(YouHuiQuanDetailActivity.class, intent);
		TextView title = detail.findViewById(R.id.youhui_title);
		waitFor(() -> title.getText().length() > 0);
		assertEquals("洗衣九折", title.getText().toString());
		// The validity line must match exactly, including the extra space the screen writes before
		// the end date.
		assertEquals("有效期：2026-12-08 至  2027-03-31", ((TextView) detail.findViewById(R.id.youhui_date)).getText().toString());
	}

	@Test
	public void aResidentWithoutAHouseCertifiesFromTheHomeTabsDialog() throws Exception {
		loggedInOwner();
		// House 0 with flag "0" leaves the resident without a house, so the first home grid entry
		// asks for certification through a dialog.
		sp().setHouseId(0);
		sp().setCertificationFlag("0");
		Activity home = tab(Robolectric.setupActivity(MainActivity.class), R.id.view1);
		GridView grid = home.findViewById(R.id.grid_view);
		shadowOf(grid).performItemClick(0);
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		((android.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the dialog button posted, so the certification form's intent is queued
		// before next reads it.
		shadowOf(Looper.getMainLooper()).idle();
		UserIdentificateActivity form = start(UserIdentificateActivity.class, next());

		// The first ID number has 17 digits and is refused. The replacement below has 18 digits
		// and is accepted.
		String[] fields = {"张三", "35020319800101123", "1", "2", "1", "3", "301", "89"};
		int[] ids = {R.id.activity_user_identificate_real_name, R.id.activity_user_identificate_idCardNum,
				R.id.activity_user_identificate_stage, R.id.activity_user_identificate_floor,
				R.id.activity_user_identificate_unit, R.id.activity_user_identificate_floor_number,
				R.id.activity_user_identificate_house_num, R.id.activity_user_identificate_house_space};
		for (int i = 0; i < ids.length; i++) {
			((EditText) form.findViewById(ids[i])).setText(fields[i]);
		}
		form.findViewById(R.id.activity_user_identificate_salebtn).performClick();
		assertEquals("身份证格式不正确", toast());

		((EditText) form.findViewById(R.id.activity_user_identificate_idCardNum)).setText("350203198001011234");
		form.findViewById(R.id.activity_user_identificate_salebtn).performClick();
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the second dialog sends the form, and idling runs the request's follow-up on
		// the main thread.
		shadowOf(Looper.getMainLooper()).idle();
		JSONObject user = server.find("user", "userId", 1);
		// The server row is read as it changes, so this waits for the ID number to arrive. Idling
		// 1000 ms then lets the delayed finish run.
		waitFor(() -> "350203198001011234".equals(user.optString("idCard")));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertTrue(form.isFinishing());
		// The server matched the typed address to house 1 and stored the typed room number.
		assertEquals("1", user.optString("houseId"));
		assertEquals("301", user.optString("roomNum"));
		start(LoginActivity.class, next());
	}

	@Test
	public void loggingOutFromMoreReturnsToLogin() {
		loggedInOwner();
		MoreActivity more = Robolectric.setupActivity(MoreActivity.class);
		more.findViewById(R.id.loginOutBtn).performClick();
		// Logging out clears the login state and resets the house id to 0 before returning to
		// login.
		assertFalse(sp().getLoginState());
		assertEquals(0, sp().getHouseId());
		start(LoginActivity.class, next());
	}

	@Test
	public void pushSwitchedBackOnRegistersTheLoginsAlias() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.loginName)).setText("13800000000");
		((EditText) login.findViewById(R.id.loginPsw)).setText("123456");
		login.findViewById(R.id.loginBtn).performClick();
		waitFor(login::isFinishing);
		MoreActivity more = Robolectric.setupActivity(MoreActivity.class);
		CheckBox push = more.findViewById(R.id.pushBtn);
		// Push starts switched on after login, and each click toggles the label and the push
		// service.
		assertEquals("开", push.getText().toString());

		push.performClick();
		assertEquals("关", push.getText().toString());
		assertTrue(JPushInterface.isPushStopped(RuntimeEnvironment()));
		push.performClick();
		assertFalse(JPushInterface.isPushStopped(RuntimeEnvironment()));
		// Switching push back on registers the logged-in user id "1" as the alias, which is read
		// back from the preferences file named here.
		assertEquals("1", RuntimeEnvironment().getSharedPreferences("jpush_stand_in", 0).getString("alias", null));
	}

	@Test
	public void aPushNoticeOpensItsScreen() throws Exception {
		loggedInOwner();
		Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
		// A notification opened with type 6 and id 1 leads to the notice detail screen.
		push.putExtra(JPushInterface.EXTRA_EXTRA, new JSONObject().put("type", 6).put("id", 1).toString());
		deliver(push);
		start(CellNoticeDetailActivity.class, next());
	}

	/** Delivers a broadcast to the receiver the manifest declares for its action, as the system does. */
	private static void deliver(Intent intent) throws Exception {
		// Resolves the manifest receivers for the action and requires exactly one. It creates that
		// receiver by reflection and calls onReceive directly with the application context.
		List<ResolveInfo> receivers = RuntimeEnvironment().getPackageManager().queryBroadcastReceivers(intent, 0);
		assertEquals(1, receivers.size());
		((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(RuntimeEnvironment(), intent);
	}

	@Test
	public void anAccessDeniedBroadcastReturnsToLogin() throws Exception {
		loggedInOwner();
		// The access-denied broadcast clears the login state and starts the login screen.
		deliver(new Intent("com.calvemex.ACCESS_DENY").putExtra("msg", "登录已失效"));
		assertFalse(sp().getLoginState());
		start(LoginActivity.class, next());
	}
}
