/*
 * Checks the community notice list and its detail screen under Robolectric. The list loads by tab
 * and pages with pull gestures, and the detail opens either from a list row or from a push-style
 * intent carrying a type and an id. login() puts the preferences into the logged-in state before
 * each test, waitForRows polls the adapter count and then asserts it, and pull() sends the drag
 * gestures.
 */
package com.calvemex.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calvemex.community.activity.CellNoticeActivity;
import com.calvemex.community.activity.CellNoticeDetailActivity;
import com.calvemex.community.entity.CellNoticeEntity;
import com.calvemex.community.utils.SharePreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest extends TestSupport {

	@Before
	public void loggedIn() {
		login();
	}

	/** Prefs as the login leaves them for the seeded owner of community 1. */
	static void login() {
		SharePreferenceUtil sp = BaseApplication.mInstance.getSpData();
		sp.setUserId("1");
		sp.setHouseId(1);
		sp.setCellCode(1);
		sp.setCertificationFlag("1");
		sp.setLoginState(true);
	}

	/**
	 * Polls first and then asserts, so that a count that never arrives fails with the expected and
	 * actual numbers.
	 */
	private static ListView waitForRows(CellNoticeActivity a, int rows) {
		ListView list = a.findViewById(R.id.cellNoticeListView);
		waitFor(() -> list.getAdapter().getCount() == rows);
		assertEquals(rows, list.getAdapter().getCount());
		return list;
	}

	private static String title(ListView list, int pos) {
		return ((CellNoticeEntity) list.getAdapter().getItem(pos)).getTitle();
	}

	/**
	 * Stamps the events with the uptime clock, 50 ms apart. A negative dy pulls up to load the
	 * next page and a positive dy pulls down to refresh.
	 */
	private static void pull(View v, int dy) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 300 + dy, 0));
	}

	@Test
	public void noticesListByTabAndPullUpLoadsTheNextPage() {
		CellNoticeActivity a = Robolectric.setupActivity(CellNoticeActivity.class);
		assertEquals("小区通知", ((TextView) a.findViewById(R.id.title)).getText().toString());
		ListView list = waitForRows(a, 5);
		assertEquals("门禁卡更换通知", title(list, 0));

		// Scrolls to the last row and waits until the list cannot scroll further down, so the
		// pull-up is taken as a request for the next page.
		list.setSelection(4);
		waitFor(() -> !list.canScrollVertically(1));
		pull(a.findViewById(R.id.mPullRefreshView), -200);
		waitForRows(a, 7);
		assertEquals("停水通知", title(list, 6));

		a.findViewById(R.id.pro2).performClick();
		// Checked straight after the click: the tab switch clears the rows before its asynchronous
		// load returns.
		assertEquals("the list empties while the tab loads", 0, list.getCount());
		waitForRows(a, 2); // the offline headline is left out
		assertEquals("社区义诊活动", title(list, 0));
		a.findViewById(R.id.pro3).performClick();
		waitForRows(a, 1);
		assertEquals("超市周末八折", title(list, 0));
	}

	@Test
	public void aNoticeOpensFromTheList() {
		CellNoticeActivity a = Robolectric.setupActivity(CellNoticeActivity.class);
		ListView list = waitForRows(a, 5);
		shadowOf(list).performItemClick(0);
		Intent next = shadowOf(a).getNextStartedActivity();
		CellNoticeDetailActivity d = Robolectric.buildActivity(CellNoticeDetailActivity.class, next).setup().get();

		assertEquals("物业公告", ((TextView) d.findViewById(R.id.title)).getText().toString());
		assertEquals("门禁卡更换通知", ((TextView) d.findViewById(R.id.tv_notice_title)).getText().toString());
		assertEquals("2026-12-07", ((TextView) d.findViewById(R.id.tv_notice_date)).getText().toString());
		assertTrue(((TextView) d.findViewById(R.id.notice_content)).getText().toString().startsWith("门禁卡更换通知：请各位业主留意"));
		assertEquals(View.VISIBLE, d.findViewById(R.id.notice_image).getVisibility());
	}

	@Test
	public void aNoticeOpensByIdAsAPushSendsIt() {
		// Opens the detail as a push does, with an int type of 7 and an int id of 8. The content
		// then loads by id, and this notice has no picture.
		Intent push = new Intent(BaseApplication.mInstance, CellNoticeDetailActivity.class).putExtra("type", 7).putExtra("id", 8);
		CellNoticeDetailActivity d = Robolectric.buildActivity(CellNoticeDetailActivity.class, push).setup().get();
		TextView title = d.findViewById(R.id.tv_notice_title);
		waitFor(() -> "小区篮球赛开赛".equals(title.getText().toString()));
		assertEquals("小区篮球赛开赛", title.getText().toString());
		assertEquals("社区头条", ((TextView) d.findViewById(R.id.title)).getText().toString());
		assertEquals(View.GONE, d.findViewById(R.id.notice_image).getVisibility());
	}

	@Test
	public void reopenedListPullsTheTabItShows() {
		CellNoticeActivity first = Robolectric.setupActivity(CellNoticeActivity.class);
		waitForRows(first, 5);
		first.findViewById(R.id.pro2).performClick();
		waitForRows(first, 2);
		first.finish();

		CellNoticeActivity a = Robolectric.setupActivity(CellNoticeActivity.class);
		ListView list = waitForRows(a, 5);
		// A one-element array gives the anonymous observer a flag it can set and the polling
		// lambda can read.
		final boolean[] refreshed = { false };
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				refreshed[0] = true;
			}
		});
		// After the first screen was left on tab 2, the reopened screen must refresh tab 1. The
		// observer shows the reload happened, and it still yields the five tab-1 rows.
		pull(a.findViewById(R.id.mPullRefreshView), 200);
		waitFor(() -> refreshed[0]);
		assertTrue(refreshed[0]);
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("门禁卡更换通知", title(list, 0));
	}
}
