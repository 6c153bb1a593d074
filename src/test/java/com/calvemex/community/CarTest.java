/*
 * Robolectric tests of the car services for a logged-in owner: inviting a visitor's car, paging
 * through visitor records, setting an inspection reminder, and adding, editing and deleting cars
 * with licence photos up to a limit of five. loggedIn fills shared preferences the way login
 * would. Most tests enter through fromCarMenu, which taps a row of CarServiceActivity and builds
 * the screen its intent names. Each flow is checked both on screen, through toasts and list
 * counts, and in the test server's carWhite and car tables.
 */
package com.calvemex.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.calvemex.community.activity.AddCarInfoActivity;
import com.calvemex.community.activity.CarInsuranceActivity;
import com.calvemex.community.activity.CarServiceActivity;
import com.calvemex.community.activity.HomeActivity1;
import com.calvemex.community.activity.InviteVisitorActivity;
import com.calvemex.community.activity.LLVisitorRecordActivity;
import com.calvemex.community.activity.LinglingOpenDoorActivity;
import com.calvemex.community.utils.SharePreferenceUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CarTest extends TestSupport {

	/** The owner's state as the login leaves it. */
	@Before
	public void loggedIn() {
		// House 1 set here is the houseId that the invitation row must carry.
		SharePreferenceUtil sp = BaseApplication.mInstance.getSpData();
		sp.setUserId("1");
		sp.setUserName("13800000000");
		sp.setMobilePhone("13800000000");
		sp.setCertificationFlag("1");
		sp.setHouseId(1);
		sp.setCellCode(1);
		sp.setLoginState(true);
	}

	/** Opens a row of the car menu (车辆管理 on the home screen) and the screen it starts. */
	private static <T extends Activity> T fromCarMenu(int row, Class<T> type) {
		// Each call builds a fresh menu, so repeated calls start independent screens.
		CarServiceActivity menu = Robolectric.setupActivity(CarServiceActivity.class);
		menu.findViewById(row).performClick();
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	private InviteVisitorActivity fillInvitation(String plate) {
		InviteVisitorActivity a = fromCarMenu(R.id.rl_activity_car_service_invite_visitor, InviteVisitorActivity.class);
		// Fields are looked up from the window's decor view, which holds the whole layout.
		View root = a.getWindow().getDecorView();
		type(root, R.id.activity_invite_visitor_user_name, "李四");
		type(root, R.id.activity_invite_visitor_link_func, "13900000000");
		type(root, R.id.activity_invite_visitor_car_number, plate);
		return a;
	}

	@Test
	public void aVisitorsCarIsInvited() {
		InviteVisitorActivity a = fillInvitation("闽A88888");
		String expiry = ((TextView) a.findViewById(R.id.activity_invite_visitor_expiration_date)).getText().toString();
		assertTrue(expiry, expiry.startsWith("有效日期:"));
		((Spinner) a.findViewById(R.id.activity_invite_visitor_car_typeid)).setSelection(2);
		// Spinner position 2 must arrive as carType "2"; idling the main looper lets the selection
		// reach the activity before send is tapped.
		shadowOf(Looper.getMainLooper()).idle();
		a.findViewById(R.id.activity_invite_visitor_send).performClick();
		assertTrue(waitForToast("邀请成功，车辆24小时内可进入小区"));
		JSONObject row = server.find("carWhite", "plateNum", "闽A88888");
		assertEquals("李四", row.optString("userName"));
		assertEquals(1, row.optInt("houseId"));
		// the contact, the car type and the expiry (this time tomorrow) go with it
		assertEquals("13900000000", row.optString("mobilePhone"));
		assertEquals("2", row.optString("carType"));
		// Tomorrow is now plus 86400000 ms, exactly 24 hours, cut down to the date; endTime only
		// has to begin with that date, so its time part is not checked.
		String tomorrow = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400000L));
		assertTrue(row.optString("endTime"), row.optString("endTime").startsWith(tomorrow));
	}

	@Test
	public void aMalformedVisitorPlateIsRefusedAndAnInvitedOneNotTwice() {
		// A plate without the leading character that 闽A88888 has is refused before any request, so
		// carWhite stays empty.
		fillInvitation("A88888").findViewById(R.id.activity_invite_visitor_send).performClick();
		assertEquals("车牌号格式不对！", toast());
		assertTrue(server.table("carWhite").isEmpty());

		fillInvitation("闽A88888").findViewById(R.id.activity_invite_visitor_send).performClick();
		assertTrue(waitForToast("邀请成功，车辆24小时内可进入小区"));
		// Each fillInvitation opens new screens, so the repeat reaches the server, which refuses
		// the duplicate and keeps one row.
		fillInvitation("闽A88888").findViewById(R.id.activity_invite_visitor_send).performClick();
		assertTrue(waitForToast("该车辆已在邀请名单中"));
		assertEquals(1, server.table("carWhite").size());
	}

	/**
	 * Sends down, move and up at x=10 over 100 ms; a toY smaller than fromY drags upwards, as the
	 * drag from 300 to 200 does.
	 */
	private static void drag(View v, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, toY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, toY, 0));
	}

	@Test
	public void visitorRecordsAreListedPageByPage() {
		HomeActivity1 home = Robolectric.setupActivity(HomeActivity1.class);
		// Item 7 of the home grid opens the door screen, whose visitor-record row starts
		// LLVisitorRecordActivity.
		shadowOf((GridView) home.findViewById(R.id.grid_view)).performItemClick(7);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(LinglingOpenDoorActivity.class.getName(), intent.getComponent().getClassName());
		LinglingOpenDoorActivity door = Robolectric.buildActivity(LinglingOpenDoorActivity.class, intent).setup().get();
		door.findViewById(R.id.ll_visitor_record).performClick();
		LLVisitorRecordActivity a = Robolectric.buildActivity(LLVisitorRecordActivity.class,
				shadowOf(door).getNextStartedActivity()).setup().get();
		ListView lv = a.findViewById(R.id.cellNoticeListView);
		// The first page brings ten records.
		waitFor(() -> lv.getAdapter().getCount() == 10);
		assertEquals(10, lv.getAdapter().getCount());
		View first = lv.getAdapter().getView(0, null, lv);
		assertEquals("李四  男", ((TextView) first.findViewById(R.id.visit_item_name)).getText().toString());

		// Jumps to the last row and waits until the list can scroll no further down before
		// dragging.
		lv.setSelection(9);
		waitFor(() -> !lv.canScrollVertically(1));
		AbPullToRefreshView pull = a.findViewById(R.id.mPullRefreshView);
		drag(pull, 300, 200);
		// The upward drag on the pull view loads a further page that adds one record, taking the
		// count from 10 to 11.
		waitFor(() -> lv.getAdapter().getCount() == 11);
		assertEquals(11, lv.getAdapter().getCount());
	}

	@Test
	public void anInspectionReminderIsSetForAChosenCar() {
		CarInsuranceActivity a = fromCarMenu(R.id.rl_activity_car_service_car_insurance, CarInsuranceActivity.class);
		a.findViewById(R.id.activity_car_insurance_send).performClick();
		// Sending before any car is chosen is refused with a toast.
		assertEquals("请选择车辆", toast());

		// the popup lists the cars loaded so far: reopen it until the list has come
		ListView[] cars = new ListView[1];
		// A one-element array lets the lambda hand the found list out. Each try opens the car
		// popup; while its list is still empty the popup is dismissed, so the next try opens a
		// fresh one with the loaded cars, and the wait ends at exactly one car.
		waitFor(() -> {
			a.findViewById(R.id.activity_car_insurance_carinfo).performClick();
			PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			cars[0] = pw.getContentView().findViewById(R.id.lv_pop);
			if (cars[0].getAdapter().getCount() == 0) {
				pw.dismiss();
			}
			return cars[0].getAdapter().getCount() == 1;
		});
		shadowOf(cars[0]).performItemClick(0);
		// Choosing the car fills in its plate and its owner's name.
		assertEquals("闽D12345", ((TextView) a.findViewById(R.id.activity_car_insurance_carinfo)).getText().toString());
		assertEquals("张三", ((TextView) a.findViewById(R.id.activity_car_insurance_username)).getText().toString());

		a.findViewById(R.id.activity_car_insurance_year_check).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so month 5 shows as 06: 2027, 5, 1 becomes
		// 2027-06-01.
		picker.updateDate(2027, 5, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2027-06-01", ((TextView) a.findViewById(R.id.activity_car_insurance_year_check)).getText().toString());

		// Send now asks for confirmation, which is accepted by tapping the dialog's positive
		// button.
		a.findViewById(R.id.activity_car_insurance_send).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitForToast("添加提醒成功,牌号:闽D12345"));
		JSONObject car = server.find("car", "carId", 1);
		// The reminder is stored on car 1 with the picked date.
		assertEquals("2027-06-01", car.optString("carInspection"));
		assertEquals("0", car.optString("inspectionRemind"));
	}

	/**
	 * Waits until the car list adapter is set and holds the expected count, whether seeded or
	 * inserted by the test.
	 */
	private AddCarInfoActivity openMyCars(int cars) {
		AddCarInfoActivity a = fromCarMenu(R.id.rl_activity_car_service_add_car_info, AddCarInfoActivity.class);
		ListView lv = a.findViewById(R.id.activity_add_car_info_listview);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == cars);
		assertEquals(cars, lv.getAdapter().getCount());
		return a;
	}

	private static String plateInRow(ListView lv, int row) {
		// Builds a fresh row view from the adapter, so the row need not be on screen.
		View v = lv.getAdapter().getView(row, null, lv);
		return ((TextView) v.findViewById(R.id.car_item_number)).getText().toString();
	}

	/** Takes a licence photo: the picker answers with a picture file, as PhotoSelectorActivity does. */
	private static void pickPhoto(AddCarInfoActivity a, int button, String tag) throws Exception {
		a.findViewById(button).performClick();
		Intent picker = shadowOf(a).getNextStartedActivity();
		assertEquals(tag, picker.getStringExtra("tag"));
		// A real 40x30 PNG is written with the JVM's ImageIO, so the activity has an image file to
		// load and upload.
		File f = File.createTempFile("licence", ".png");
		BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		ImageIO.write(img, "png", f);
		Intent data = new Intent();
		data.putStringArrayListExtra("imgUrls", new ArrayList<String>(Arrays.asList(f.getPath())));
		data.putExtra("tag", picker.getStringExtra("tag"));
		// receiveResult delivers the answer to the activity's onActivityResult as if the picker
		// had returned.
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK, data);
	}

	@Test
	public void aCarIsAddedWithItsLicencePhotosAndListed() throws Exception {
		AddCarInfoActivity a = openMyCars(1);
		View root = a.getWindow().getDecorView();
		a.findViewById(R.id.activity_add_car_info_send).performClick();
		// With no photos, the first check reached is the vehicle licence (行驶证).
		assertEquals("行驶证不能为空！", toast());

		pickPhoto(a, R.id.iv_activity_add_car_info_drive_card, "1");
		pickPhoto(a, R.id.iv_activity_add_car_info_driver_card, "2");
		type(root, R.id.activity_add_car_info_user_name, "张三");
		type(root, R.id.activity_add_car_info_link_func, "13800000000");
		// Photos and fields are in place, so the plate without its leading character is what gets
		// refused.
		type(root, R.id.activity_add_car_info_car_number, "D54321");
		a.findViewById(R.id.activity_add_car_info_send).performClick();
		assertEquals("车牌号格式不对", toast());

		type(root, R.id.activity_add_car_info_car_number, "闽D54321");
		a.findViewById(R.id.activity_add_car_info_send).performClick();
		assertTrue(waitForToast("添加成功"));
		ListView lv = a.findViewById(R.id.activity_add_car_info_listview);
		waitFor(() -> lv.getAdapter().getCount() == 2);
		// The new car follows the seeded one, at row 1.
		assertEquals("闽D54321", plateInRow(lv, 1));
		JSONObject car = server.find("car", "licenseNum", "闽D54321");
		// Both photos were uploaded and stored as server paths under upload/.
		assertTrue(car.optString("runLicenseImg").startsWith("upload/"));
		assertTrue(car.optString("driverLicenseImg").startsWith("upload/"));
	}

	@Test
	public void aDeletedLicencePhotoIsNotSent() throws Exception {
		AddCarInfoActivity a = openMyCars(1);
		// Opening the existing car loads its data and photos into the form; a width above zero
		// shows that the photo view has been laid out.
		shadowOf((ListView) a.findViewById(R.id.activity_add_car_info_listview)).performItemClick(0);
		View photo = a.findViewById(R.id.activity_add_car_info_drive_card);
		waitFor(() -> photo.getWidth() > 0);
		// Removing the loaded driver photo makes send fail on the driver licence (驾驶证) while the
		// drive_card photo is still there.
		a.findViewById(R.id.iv_activity_add_car_info_driver_card_delete).performClick();
		a.findViewById(R.id.activity_add_car_info_send).performClick();
		assertEquals("驾驶证不能为空！", toast());

		// A freshly picked drive_card photo that is deleted again also counts as missing.
		pickPhoto(a, R.id.iv_activity_add_car_info_drive_card, "1");
		a.findViewById(R.id.iv_activity_add_car_info_drive_card_delete).performClick();
		a.findViewById(R.id.activity_add_car_info_send).performClick();
		assertEquals("行驶证不能为空！", toast());
	}

	@Test
	public void aCarIsEditedThenDeleted() {
		AddCarInfoActivity a = openMyCars(1);
		ListView lv = a.findViewById(R.id.activity_add_car_info_listview);
		shadowOf(lv).performItemClick(0);
		EditText name = a.findViewById(R.id.activity_add_car_info_user_name);
		assertEquals("张三", name.getText().toString());
		name.setText("张小三");
		View photo = a.findViewById(R.id.activity_add_car_info_driver_card);
		waitFor(() -> photo.getWidth() > 0);
		// The old adapter is kept so that a reload, which sets a new adapter, can be told apart.
		ListAdapter before = lv.getAdapter();
		a.findViewById(R.id.activity_add_car_info_send).performClick();
		assertTrue(waitForToast("修改成功"));
		assertEquals("张小三", server.find("car", "carId", 1).optString("userName"));

		// once the list has reloaded, swipe the row to the left, then tap its delete button
		waitFor(() -> lv.getAdapter() != before && lv.getChildCount() == 1);
		View row = lv.getChildAt(0);
		// y is the row's vertical middle, e.g. a top of 0 and a height of 100 give 50.
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// A down 10 px from the right edge and an up at x=10 100 ms later, with no move in
		// between, swipe the row to the left.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, lv.getWidth() - 10, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, y, 0));
		// The swiped row has two children, and the second is the delete button tapped next.
		waitFor(() -> ((ViewGroup) lv.getChildAt(0)).getChildCount() == 2);
		((ViewGroup) lv.getChildAt(0)).getChildAt(1).performClick();
		assertTrue(waitForToast("删除成功"));
		// After the delete, the reloaded list and the car table are both empty.
		waitFor(() -> lv.getAdapter().getCount() == 0);
		assertEquals(0, lv.getAdapter().getCount());
		assertTrue(server.table("car").isEmpty());
	}

	@Test
	public void aSixthCarIsRefused() throws Exception {
		// Copies car 1 into cars 2 to 5 with plates 闽D10002 to 闽D10005; parsing its text makes a
		// new object, so the seeded row is left as it was.
		for (int i = 2; i <= 5; i++) {
			server.insert("car", new JSONObject(server.find("car", "carId", 1).toString()).put("carId", i).put("licenseNum", "闽D1000" + i), "carId");
		}
		AddCarInfoActivity a = openMyCars(5);
		type(a.getWindow().getDecorView(), R.id.activity_add_car_info_car_number, "闽D54321");
		a.findViewById(R.id.activity_add_car_info_send).performClick();
		// With five cars listed, the sixth is refused and the car table keeps five rows.
		assertEquals("添加车辆不能大于5辆", toast());
		assertEquals(5, server.table("car").size());
	}
}
