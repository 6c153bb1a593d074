package com.calvemex.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvemex.community.activity.ActivityDetailActivity;
import com.calvemex.community.activity.MyPublishActivity;
import com.calvemex.community.activity.MyPublishDetailActivity;
import com.calvemex.community.activity.NearCommonDetailActivity;
import com.calvemex.community.utils.SharePreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NeighbourTest extends TestSupport {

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

	private static <T extends Activity> T start(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	private static Intent detail(Class<?> c, String id) {
		return new Intent(RuntimeEnvironment.getApplication(), c).putExtra("id", id).putExtra("time", "2026-11-10 08:00:00");
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void confirm() {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void anActivityCanBeSignedUpToAndCancelled() throws Exception {
		ActivityDetailActivity a = start(ActivityDetailActivity.class, detail(ActivityDetailActivity.class, "10"));
		waitFor(() -> text(a, R.id.theme).length() > 0);
		assertEquals("周末环岛路骑行", text(a, R.id.theme));
		assertEquals("李四(139****0002)", text(a, R.id.join_name));
		Button signUp = a.findViewById(R.id.signUpBtn);
		assertEquals("报名参加", signUp.getText().toString());

		signUp.performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("张三", ((EditText) pop.getContentView().findViewById(R.id.joinName)).getText().toString());
		pop.getContentView().findViewById(R.id.popSure).performClick();
		assertTrue(waitForToast("报名成功"));
		assertEquals("取消报名", signUp.getText().toString());
		assertEquals("李四(139****0002)、张三(138****0000)", text(a, R.id.join_name));
		assertEquals(2, server.where("signUp", "operationId", 10).size());

		signUp.performClick();
		confirm();
		assertTrue(waitForToast("已取消报名"));
		assertEquals("报名参加", signUp.getText().toString());
		assertEquals("李四(139****0002)", text(a, R.id.join_name));
		assertEquals(1, server.where("signUp", "operationId", 10).size());
	}

	@Test
	public void aClosedActivityTakesNoSignUps() {
		ActivityDetailActivity a = start(ActivityDetailActivity.class, detail(ActivityDetailActivity.class, "11"));
		waitFor(() -> text(a, R.id.theme).length() > 0);
		Button signUp = a.findViewById(R.id.signUpBtn);
		assertEquals("已关闭", signUp.getText().toString());
		assertFalse(signUp.isEnabled());
		assertEquals(View.GONE, signUp.getVisibility());
	}

	@Test
	public void aPostShowsItsDetailAndCanBeSharedAndCalled() {
		NearCommonDetailActivity a = start(NearCommonDetailActivity.class,
				detail(NearCommonDetailActivity.class, "13").putExtra("HOUSETYPE", 3).putExtra("icon", "upload/seed5.png"));
		waitFor(() -> text(a, R.id.theme).length() > 0);
		assertEquals("二手转让详情", text(a, R.id.title));
		assertEquals("转让九成新婴儿车", text(a, R.id.theme));
		assertEquals("发起人：邻居李四", text(a, R.id.fqr));
		assertEquals("13900000002", text(a, R.id.phone));
		assertEquals(View.VISIBLE, a.findViewById(R.id.acDetailGv).getVisibility());

		a.findViewById(R.id.wy_call).performClick();
		assertEquals("tel:13900000002", shadowOf(a).getNextStartedActivity().getDataString());
		a.findViewById(R.id.right_btn).performClick();
		Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("转让九成新婴儿车", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("operationDetail.do?operationId=13"));
	}

	@Test
	public void ownActivitiesListAndCanBeClosedOrDeleted() throws Exception {
		MyPublishActivity list = start(MyPublishActivity.class, new Intent());
		ListView lv = list.findViewById(R.id.myPublishList);
		waitFor(() -> lv.getAdapter().getCount() > 0);
		assertEquals(1, lv.getAdapter().getCount());
		shadowOf(lv).performItemClick(0);
		Intent started = shadowOf(list).getNextStartedActivityForResult().intent;

		MyPublishDetailActivity d = start(MyPublishDetailActivity.class, started);
		waitFor(() -> text(d, R.id.theme).length() > 0);
		assertEquals("李四(13900000002)", text(d, R.id.join_name));
		d.findViewById(R.id.closeBtn).performClick();
		confirm();
		waitFor(d::isFinishing);
		assertEquals(3, server.find("operation", "operationId", 12).getInt("temp1"));

		MyPublishDetailActivity d2 = start(MyPublishDetailActivity.class, started);
		waitFor(() -> text(d2, R.id.theme).length() > 0);
		assertEquals("已关闭", text(d2, R.id.closeBtn));
		d2.findViewById(R.id.deleteBtn).performClick();
		confirm();
		waitFor(d2::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(d2).getResultCode());
		shadowOf(list).receiveResult(started, Activity.RESULT_OK, shadowOf(d2).getResultIntent());
		assertEquals(0, lv.getAdapter().getCount());
		assertEquals(4, server.find("operation", "operationId", 12).getInt("temp1"));
	}

	@Test
	public void onlyThePublisherMayCloseAPost() {
		MyPublishDetailActivity d = start(MyPublishDetailActivity.class, detail(MyPublishDetailActivity.class, "10"));
		waitFor(() -> text(d, R.id.theme).length() > 0);
		d.findViewById(R.id.closeBtn).performClick();
		confirm();
		assertTrue(waitForToast("只能修改自己发布的信息"));
		assertFalse(d.isFinishing());
		assertEquals(1, server.find("operation", "operationId", 10).optInt("temp1"));
	}
}
