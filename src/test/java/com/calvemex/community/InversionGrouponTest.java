/*
 * Tests the reverse group-buy screens against the test server. The list shows only the signed-in
 * community's entries; a certified owner publishes a new entry through the form and then sees it
 * in the list and the detail screen; a group size below two is refused; and an uncertified owner
 * gets no publish button. signIn stores a certified owner of house 1 and cell 1 before each test.
 */
package com.calvemex.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvemex.community.activity.InversionBugActivity;
import com.calvemex.community.activity.InversionDetailActivity;
import com.calvemex.community.activity.InversionGrouponActivity;
import com.calvemex.community.entity.InversionGrouponEntity;
import com.calvemex.community.utils.SharePreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InversionGrouponTest extends TestSupport {

	@Before
	public void signIn() {
		SharePreferenceUtil sp = BaseApplication.mInstance.getSpData();
		sp.setUserId("1");
		sp.setHouseId(1);
		sp.setCellCode(1);
		sp.setCertificationFlag("1");
		sp.setMobilePhone("13800000000");
		sp.setLoginState(true);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Types the name, price and given group size, then sets the end date through the date dialog.
	 * It waits until the chosen date shows in the end field and returns the same activity so it
	 * can be chained.
	 */
	private static InversionBugActivity fill(InversionBugActivity bug, String num) {
		type(bug, R.id.in_name, "有机大米");
		type(bug, R.id.in_price, "45");
		type(bug, R.id.in_num, num);
		bug.findViewById(R.id.in_end).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so month 5 shows as 06 in the detail screen's end
		// line.
		date.updateDate(2099, 5, 30);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> ((TextView) bug.findViewById(R.id.in_end)).length() > 0);
		return bug;
	}

	@Test
	public void reverseGroupBuysAreListedPublishedAndOpened() {
		InversionGrouponActivity list = Robolectric.setupActivity(InversionGrouponActivity.class);
		ListView rows = list.findViewById(R.id.in_list);
		// The server holds three seeded entries, one belonging to another community, so two rows
		// are listed.
		waitFor(() -> rows.getAdapter().getCount() == 2); // the other community's is not shown
		assertEquals("桶装矿泉水", ((InversionGrouponEntity) rows.getAdapter().getItem(0)).getRevGroupBuyName());

		list.findViewById(R.id.p_btn).performClick();
		// The publish button starts the form for a result. Keeping the request lets the test
		// return the form's result to that same request.
		ShadowActivity.IntentForResult request = shadowOf(list).getNextStartedActivityForResult();
		InversionBugActivity bug = fill(Robolectric.buildActivity(InversionBugActivity.class, request.intent).setup().get(), "8");
		bug.findViewById(R.id.in_submit).performClick();
		waitFor(bug::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(bug).getResultCode());
		assertNotNull(server.find("revGroupBuy", "revGroupBuyName", "有机大米"));

		// Returning the result makes the list reload, and the new entry shows as the first of
		// three rows.
		shadowOf(list).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(bug).getResultIntent());
		assertEquals(3, rows.getAdapter().getCount());
		shadowOf(rows).performItemClick(0);
		Intent started = shadowOf(list).getNextStartedActivity();
		assertEquals(InversionDetailActivity.class.getName(), started.getComponent().getClassName());
		InversionDetailActivity detail = Robolectric.buildActivity(InversionDetailActivity.class, started).setup().get();
		assertEquals("有机大米", ((TextView) detail.findViewById(R.id.in_name)).getText().toString());
		// The new entry shows one participant against the 8 typed as the group size.
		assertEquals("已参与1人 / 需8人", ((TextView) detail.findViewById(R.id.in_num)).getText().toString());
		assertEquals("截止：2099-06-30", ((TextView) detail.findViewById(R.id.in_end)).getText().toString());
	}

	@Test
	public void aGroupOfOneIsRefused() {
		InversionBugActivity bug = fill(Robolectric.setupActivity(InversionBugActivity.class), "1");
		bug.findViewById(R.id.in_submit).performClick();
		assertTrue(waitForToast("成团人数至少2人"));
		// The server still holds only its three seeded rows, so the refused entry was never sent.
		assertEquals(3, server.table("revGroupBuy").size());
	}

	@Test
	public void anUncertifiedOwnerCannotPublish() {
		// Setting the certification flag to "2" instead of "1" hides the publish button.
		BaseApplication.mInstance.getSpData().setCertificationFlag("2");
		InversionGrouponActivity list = Robolectric.setupActivity(InversionGrouponActivity.class);
		assertEquals(android.view.View.GONE, list.findViewById(R.id.p_btn).getVisibility());
	}
}
