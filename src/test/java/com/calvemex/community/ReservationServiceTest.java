/*
 * Robolectric tests of service reservations: creating one by picking a type, a worker and a date
 * and time, then listing, paging, cancelling, confirming and evaluating, plus refusals for a past
 * time and for a worker on leave. signIn writes the owner's preferences before each test, and the
 * address set there is what a new reservation stores. open captures each request made for a result
 * and builds the started screen. answer hands a finished screen's result back to the requester, so
 * each flow is traced screen by screen as the app would run it.
 */
package com.calvemex.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.calvemex.community.activity.EvaluateActivity;
import com.calvemex.community.activity.PreOrderActivity;
import com.calvemex.community.activity.PreOrderListActivity;
import com.calvemex.community.activity.PrePersonListActivity;
import com.calvemex.community.activity.PreServiceActivity;
import com.calvemex.community.activity.PreServiceDetailActivity;
import com.calvemex.community.entity.PreServiceEntity;
import com.calvemex.community.utils.SharePreferenceUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ReservationServiceTest extends TestSupport {

	@Before
	public void signIn() {
		// The real name, phone and address set here are the details a new reservation sends with
		// the order.
		SharePreferenceUtil sp = BaseApplication.mInstance.getSpData();
		sp.setUserId("1");
		sp.setHouseId(1);
		sp.setCellCode(1);
		sp.setRealName("张三");
		sp.setMobilePhone("13800000000");
		sp.setAddress("海景花园1栋101");
		sp.setLoginState(true);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Opens the screen the activity started for a result and returns it with the request. */
	static <T extends Activity> T open(Activity from, Class<T> cls, ShadowActivity.IntentForResult[] request) {
		// Takes the latest request made for a result; the assertion fails if the screen started
		// nothing.
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertNotNull(started);
		assertEquals(cls.getName(), started.intent.getComponent().getClassName());
		// The request goes out through a one-element array because the method already returns the
		// built activity.
		request[0] = started;
		return Robolectric.buildActivity(cls, started.intent).setup().get();
	}

	static void answer(Activity from, ShadowActivity.IntentForResult request, Activity to) {
		// Feeds the finished screen's result code and intent to the requester as the reply to the
		// captured request; call it only after the callee has set its result.
		shadowOf(from).receiveResult(request.intent, shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
	}

	/** Picks a type and its first worker in the service list, and the time on the order screen. */
	private PreOrderActivity fillOrder(PreOrderActivity order, int year) {
		ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
		order.findViewById(R.id.pre_type).performClick();
		PreOrderListActivity types = open(order, PreOrderListActivity.class, req);
		ListView workers = types.findViewById(R.id.listView);
		waitFor(() -> workers.getAdapter().getCount() > 0);
		assertEquals("家政保洁", text(types, R.id.type_1));
		// The type list shows that type's workers, and the one on leave is left out, so exactly
		// one remains.
		assertEquals(1, workers.getAdapter().getCount()); // the worker on leave is not offered
		View row = workers.getAdapter().getView(0, null, workers);
		// Selecting the worker finishes the type list, and its result fills the type on the order
		// screen.
		row.findViewById(R.id.select_sure).performClick();
		assertTrue(types.isFinishing());
		answer(order, req[0], types);
		assertEquals("家政保洁", text(order, R.id.pre_type));

		order.findViewById(R.id.pre_time).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month is zero-based: 0 is January, so the chosen day is shown as -01-15.
		date.updateDate(year, 0, 15);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the date opens a time picker, so the test waits until that dialog is the
		// latest one.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(9, 30);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> text(order, R.id.pre_time).length() > 0);
		// Date and time are joined as year-MM-dd HH:mm, here the given year followed by -01-15
		// 09:30.
		assertEquals(year + "-01-15 09:30", text(order, R.id.pre_time));
		return order;
	}

	@Test
	public void aReservationIsMadeListedAndCancelled() {
		PreServiceActivity list = Robolectric.setupActivity(PreServiceActivity.class);
		ListView rows = list.findViewById(R.id.pre_list);
		waitFor(() -> rows.getAdapter().getCount() == 2);

		ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
		list.findViewById(R.id.newPre).performClick();
		// A far-future year keeps the chosen time ahead of now, so the order is accepted.
		PreOrderActivity order = fillOrder(open(list, PreOrderActivity.class, req), 2099);
		((EditText) order.findViewById(R.id.pre_msg)).setText("请带上吸尘器");
		order.findViewById(R.id.pre_submit).performClick();
		waitFor(order::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(order).getResultCode());
		// The stored row holds the worker's name, the chosen time and the address from the
		// preferences.
		JSONObject stored = server.find("reservation", "reservMsg", "请带上吸尘器");
		assertEquals("王阿姨", stored.optString("reservUser"));
		assertEquals("2099-01-15 09:30", stored.optString("reservTime"));
		assertEquals("海景花园1栋101", stored.optString("address"));

		// Returning RESULT_OK makes the list reload; the new reservation comes first, still
		// unassigned.
		answer(list, req[0], order);
		waitFor(() -> rows.getAdapter().getCount() == 3);
		PreServiceEntity first = (PreServiceEntity) rows.getAdapter().getItem(0);
		assertEquals("家政保洁", first.getServiceName());
		assertEquals("未分派", first.getServiceStatu());

		// Position 0 opens the detail of the new reservation, and cancelling it closes the detail
		// with a toast.
		shadowOf(rows).performItemClick(0);
		PreServiceDetailActivity detail = open(list, PreServiceDetailActivity.class, req);
		waitFor(() -> text(detail, R.id.servStatus).endsWith("未分派"));
		assertEquals("服务人员：王阿姨", text(detail, R.id.serv_user));
		detail.findViewById(R.id.cancelPre).performClick();
		waitFor(detail::isFinishing);
		assertEquals("取消成功", toast());
		assertEquals("已取消", stored.optString("reservStatus"));
	}

	@Test
	public void reservationsComePageByPageAndAFailedPageIsAskedForAgain() throws Exception {
		for (int i = 1; i <= 15; i++) {
			// Fifteen copies of reservation 422 with ids 601 to 615, keyed by reservId; together
			// with the two seeded rows that makes 17.
			server.insert("reservation", new JSONObject(server.find("reservation", "reservId", 422).toString()).put("reservId", 600 + i), "reservId");
		}
		PreServiceActivity list = Robolectric.setupActivity(PreServiceActivity.class);
		ListView rows = list.findViewById(R.id.pre_list);
		ViewGroup pull = list.findViewById(R.id.mPullRefreshView);
		waitFor(() -> rows.getAdapter().getCount() > 0);
		pullUp(pull, rows);
		// Clearing the active network and stopping the server makes the next pull-up fail with the
		// network toast.
		shadowOf(list.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		serverDown(true);
		pullUp(pull, rows);
		assertEquals("请检查网络连接", toast());
		serverDown(false);
		// After recovery, two more pull-ups must fetch the failed page again. Then 17 rows with 17
		// distinct ids show that no page was skipped or loaded twice.
		pullUp(pull, rows);
		pullUp(pull, rows);
		Set<String> ids = new HashSet<>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			ids.add(((PreServiceEntity) rows.getAdapter().getItem(i)).getReservId());
		}
		assertEquals(17, rows.getAdapter().getCount());
		assertEquals(17, ids.size());
	}

	@Test
	public void aFinishedReservationIsEvaluatedAndStarsAreRequired() {
		Intent intent = new Intent().putExtra("reservId", "421");
		PreServiceDetailActivity detail = Robolectric.buildActivity(PreServiceDetailActivity.class, intent).setup().get();
		// The button reads the evaluate text only once reservation 421 has loaded as finished.
		waitFor(() -> text(detail, R.id.sure_btn).equals("评 价"));
		detail.findViewById(R.id.sure_btn).performClick();
		// A dialog comes first, and its rightBtn leads on to the evaluate screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.rightBtn).performClick();
		ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
		EvaluateActivity evaluate = open(detail, EvaluateActivity.class, req);

		((EditText) evaluate.findViewById(R.id.evalute)).setText("师傅很专业");
		evaluate.findViewById(R.id.evaluteSubmit).performClick();
		// Submitting without stars is refused with a toast that is read without waiting.
		assertEquals("请输入评价星级！", toast());
		((RatingBar) evaluate.findViewById(R.id.ratingBar)).setRating(4);
		evaluate.findViewById(R.id.evaluteSubmit).performClick();
		waitFor(evaluate::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(evaluate).getResultCode());

		answer(detail, req[0], evaluate);
		// After the evaluate result, the detail reloads and shows the comment, and the server
		// stores starLevel 4.
		waitFor(() -> text(detail, R.id.servStatus).endsWith("已评价"));
		assertEquals("用户评价：师傅很专业", text(detail, R.id.comment));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.comment).getVisibility());
		assertEquals(4.0, server.find("reservation", "reservId", 421).optDouble("starLevel"), 0);
	}

	@Test
	public void aTimeInThePastIsRefused() {
		// A past year gives a time before now, so the submit is refused and the table keeps its
		// two seeded rows.
		PreOrderActivity order = fillOrder(Robolectric.setupActivity(PreOrderActivity.class), 2020);
		order.findViewById(R.id.pre_submit).performClick();
		assertTrue(waitForToast("预约时间必须晚于当前时间"));
		assertEquals(2, server.table("reservation").size());
	}

	@Test
	public void anAssignedReservationIsConfirmedDone() {
		Intent intent = new Intent().putExtra("reservId", "422");
		PreServiceDetailActivity detail = Robolectric.buildActivity(PreServiceDetailActivity.class, intent).setup().get();
		// Reservation 422 is assigned, so the button reads confirm. The alert's positive button
		// confirms it, and the server marks it completed.
		waitFor(() -> text(detail, R.id.sure_btn).equals("确 认"));
		detail.findViewById(R.id.sure_btn).performClick();
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(detail::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		assertEquals("已完成", server.find("reservation", "reservId", 422).optString("reservStatus"));
	}

	@Test
	public void anotherWorkerOfTheTypeIsPickedButOneOnLeaveIsRefused() {
		PreOrderActivity order = fillOrder(Robolectric.setupActivity(PreOrderActivity.class), 2099);
		ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
		order.findViewById(R.id.pre_person).performClick();
		// The person list offers two workers of the type. Choosing the second puts that worker on
		// the order, but the server refuses because the worker is on leave, so no row is added.
		PrePersonListActivity people = open(order, PrePersonListActivity.class, req);
		ListView workers = people.findViewById(R.id.listView);
		waitFor(() -> workers.getAdapter().getCount() == 2);
		workers.getAdapter().getView(1, null, workers).findViewById(R.id.select_btn).performClick();
		answer(order, req[0], people);
		assertTrue(text(order, R.id.pre_person).startsWith("刘阿姨"));

		order.findViewById(R.id.pre_submit).performClick();
		assertTrue(waitForToast("该服务人员暂不接受预约"));
		assertEquals(2, server.table("reservation").size());
	}
}
