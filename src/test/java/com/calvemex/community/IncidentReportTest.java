/*
 * Drives the incident-report screen through Robolectric against the test server that TestSupport
 * provides. One test follows the whole path: it types an address and a description, picks an album
 * picture, crops it and submits, then reads the stored "warn" row. The other test shows that an
 * empty address is refused before anything reaches the server. Both tests rely on the logged-in
 * state that the @Before step sets up.
 */
package com.calvemex.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.calvemex.community.activity.CommunitySecurityActivity;
import com.calvemex.community.activity.CropImageActivity;

import java.io.FileInputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class IncidentReportTest extends TestSupport {

	@Before
	public void loggedIn() {
		// Reuses NoticeTest's login, so the report carries house id 1, which the stored row is
		// later checked against.
		NoticeTest.login();
	}

	@Test
	public void anIncidentIsReportedWithACroppedPicture() throws Exception {
		CommunitySecurityActivity a = Robolectric.setupActivity(CommunitySecurityActivity.class);
		((EditText) a.findViewById(R.id.et_address)).setText("3号楼地下车库");
		((EditText) a.findViewById(R.id.et_content)).setText("有车辆被划");

		// image_add -> popup -> album; the album answers with a picture of the device.
		a.findViewById(R.id.image_add).performClick();
		// The popup is looked up through the application shadow, because Robolectric records the
		// latest popup window there; its second button is the album entry.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.info_popwindow_but2).performClick();
		Intent album = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, album.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// Registering this stream lets the activity open the picked content URI through its
		// content resolver, as if the media store held the device picture.
		shadowOf(a.getContentResolver()).registerInputStream(picked, new FileInputStream(ComplaintTest.devicePicture()));
		shadowOf(a).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));

		Intent crop = shadowOf(a).getNextStartedActivity();
		assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
		CropImageActivity c = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
		c.findViewById(R.id.crop_ok).performClick();
		ShadowActivity sc = shadowOf(c);
		assertEquals(Activity.RESULT_OK, sc.getResultCode());
		// Hands the crop screen's own result code and intent back to the report screen, so the
		// cropped picture is what gets uploaded.
		shadowOf(a).receiveResult(crop, sc.getResultCode(), sc.getResultIntent());

		a.findViewById(R.id.btn_report).performClick();
		// Submitting is asynchronous, so waitFor polls until the screen finishes before the server
		// row is read.
		waitFor(a::isFinishing);
		assertTrue(a.isFinishing());
		assertEquals("上报成功", toast());
		JSONObject row = server.table("warn").get(0);
		assertEquals("3号楼地下车库", row.getString("address"));
		assertEquals("有车辆被划", row.getString("content"));
		assertEquals("1", row.getString("houseId"));
		// Only the prefix is checked, because the server chooses the uploaded file's name.
		assertTrue(row.getString("img").startsWith("upload/"));
	}

	@Test
	public void anEmptyAddressIsRefused() {
		CommunitySecurityActivity a = Robolectric.setupActivity(CommunitySecurityActivity.class);
		((EditText) a.findViewById(R.id.et_content)).setText("有车辆被划");
		a.findViewById(R.id.btn_report).performClick();
		assertEquals("地址为空!", toast());
		// The server table is still empty and the screen stays open, so the check stops the report
		// before any request is made.
		assertTrue(server.table("warn").isEmpty());
		assertFalse(a.isFinishing());
	}
}
