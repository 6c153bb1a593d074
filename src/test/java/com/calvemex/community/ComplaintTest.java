/*
 * Robolectric tests of the complaint form: picking a picture through PhotoSelectorActivity,
 * sending a complaint with it, refusing an empty complaint, and removing a picked picture through
 * HotMenuActivity2. setUp logs in, writes a small JPEG to app storage, registers DeviceImages as
 * the media provider and grants image read permission, so the selector finds exactly that one
 * picture. Answers between screens are handed back with receiveResult.
 */
package com.calvemex.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;

import com.calvemex.community.activity.ComplaintsActivity;
import com.calvemex.community.activity.HotMenuActivity2;
import com.calvemex.community.activity.PhotoSelectorActivity;
import com.calvemex.community.entity.PicEntity;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ComplaintTest extends TestSupport {

	/** The device's image store holding one picture. */
	public static class DeviceImages extends ContentProvider {
		/**
		 * Set in setUp before the provider is registered; it is static so that the instance
		 * Robolectric creates sees it.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { "_data" });
			c.addRow(new Object[] { path });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Writes change nothing: insert returns null, and delete and update report zero rows.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A small JPEG on the device. */
	static String devicePicture() throws Exception {
		// Compresses a 40x30 bitmap as a JPEG at quality 90 into the app's external files
		// directory and returns the path for the provider to report.
		File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "photo.jpg");
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f.getPath();
	}

	@Before
	public void setUp() throws Exception {
		NoticeTest.login();
		DeviceImages.path = devicePicture();
		// "media" is the authority of MediaStore content URIs, so the app's image queries reach
		// DeviceImages.
		Robolectric.setupContentProvider(DeviceImages.class, "media");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES");
	}

	/** Taps the add cell, picks the device's picture in the selector and brings the answer back. */
	private static void pickPicture(ComplaintsActivity a) {
		GridView grid = a.findViewById(R.id.editGridView);
		// In an empty grid, item 0 is the add cell, which starts the selector.
		shadowOf(grid).performItemClick(0);
		Intent request = shadowOf(a).getNextStartedActivity();
		assertEquals(PhotoSelectorActivity.class.getName(), request.getComponent().getClassName());
		PhotoSelectorActivity sel = Robolectric.buildActivity(PhotoSelectorActivity.class, request).setup().get();
		GridView photos = sel.findViewById(R.id.photo_grid);
		assertEquals(1, photos.getAdapter().getCount());
		shadowOf(photos).performItemClick(0);
		// Selecting the one picture and tapping done finishes the selector with RESULT_OK and tag
		// "1".
		sel.findViewById(R.id.photo_done).performClick();
		ShadowActivity s = shadowOf(sel);
		assertEquals(Activity.RESULT_OK, s.getResultCode());
		assertEquals("1", s.getResultIntent().getStringExtra("tag"));
		shadowOf(a).receiveResult(request, s.getResultCode(), s.getResultIntent());
	}

	@Test
	public void aComplaintWithAPictureIsSent() throws Exception {
		ComplaintsActivity a = Robolectric.setupActivity(ComplaintsActivity.class);
		pickPicture(a);
		GridView grid = a.findViewById(R.id.editGridView);
		// The picked file's path is kept under "url" in the grid's first item.
		assertEquals(DeviceImages.path, ((PicEntity) grid.getAdapter().getItem(0)).map.get("url"));

		((EditText) a.findViewById(R.id.c_content)).setText("楼道灯坏了");
		a.findViewById(R.id.sureComplaints).performClick();
		assertTrue(waitForToast("投诉提交成功"));
		assertTrue(a.isFinishing());
		JSONObject row = server.table("complaint").get(0);
		assertEquals("楼道灯坏了", row.getString("content"));
		assertEquals("1", row.getString("userId"));
		assertEquals("1", row.getString("houseId"));
		// The picture was uploaded and stored as a server path, while the file on the device is
		// left in place.
		assertTrue(row.getString("images").startsWith("upload/"));
		assertTrue("a picked picture stays on the device", new File(DeviceImages.path).exists());
	}

	@Test
	public void anEmptyComplaintIsRefused() {
		ComplaintsActivity a = Robolectric.setupActivity(ComplaintsActivity.class);
		a.findViewById(R.id.sureComplaints).performClick();
		// Waits for the refusal toast; no row is stored and the form stays open.
		waitFor(() -> toast() != null);
		assertEquals("请输入投诉内容", toast());
		assertTrue(server.table("complaint").isEmpty());
		assertFalse(a.isFinishing());
	}

	@Test
	public void aPickedPictureCanBeDeleted() {
		ComplaintsActivity a = Robolectric.setupActivity(ComplaintsActivity.class);
		pickPicture(a);
		GridView grid = a.findViewById(R.id.editGridView);
		// Tapping the filled cell now starts HotMenuActivity2 instead of the selector.
		shadowOf(grid).performItemClick(0);
		Intent request = shadowOf(a).getNextStartedActivity();
		HotMenuActivity2 menu = Robolectric.buildActivity(HotMenuActivity2.class, request).setup().get();
		menu.findViewById(R.id.delete).performClick();
		shadowOf(a).receiveResult(request, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());

		// After deletion the grid is back to a single cell with no url, the add cell.
		assertEquals(1, grid.getAdapter().getCount());
		assertNull(((PicEntity) grid.getAdapter().getItem(0)).map.get("url"));
	}
}
