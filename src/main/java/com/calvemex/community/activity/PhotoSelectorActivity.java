/*
 * Gallery picker built on MediaStore. Once the read-images permission is granted
 * (READ_MEDIA_IMAGES from API 33, READ_EXTERNAL_STORAGE before that), it queries every image file
 * path, newest first, into paths and shows them in a grid. Taps toggle paths in picked, which
 * holds at most one in single mode. The done button returns picked and the incoming tag. The
 * adapter redraws from both lists, so the selection frame follows every change.
 */
package com.calvemex.community.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvemex.community.BaseActivity;
import com.calvemex.community.BaseApplication;
import com.calvemex.community.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks pictures from the device's images. Extras in: tag (handed back), mark ("2" = one picture).
 * Answers RESULT_OK with imgUrls (the picked files' paths) and tag.
 */
public class PhotoSelectorActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * All image file paths in query order; grid positions index into this list.
	 */
	private final List<String> paths = new ArrayList<String>();
	/**
	 * Chosen paths in tap order. It is an ArrayList because it is sent back as a string array-list
	 * extra.
	 */
	private final ArrayList<String> picked = new ArrayList<String>();
	private PhotoAdapter adapter;
	private boolean single;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_selector_activity);
		single = "2".equals(getIntent().getStringExtra("mark"));
		((TextView) findViewById(R.id.title)).setText("选择图片");
		View back = findViewById(R.id.back_btn);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		findViewById(R.id.photo_done).setOnClickListener(this);
		GridView grid = (GridView) findViewById(R.id.photo_grid);
		adapter = new PhotoAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);
		String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES
				: Manifest.permission.READ_EXTERNAL_STORAGE;
		// Before API 23 permissions are granted at install, so images load at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { permission }, 1);
		} else {
			loadImages();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only one permission is requested, so only the first result is checked; a denial leaves
		// the grid empty.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			loadImages();
		} else {
			showToast("无法读取相册");
		}
	}

	private void loadImages() {
		paths.clear();
		// Only the DATA column, the file path, is read, so column 0 is the path.
		Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (c != null) {
			while (c.moveToNext()) {
				paths.add(c.getString(0));
			}
			c.close();
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String path = paths.get(position);
		// Tapping a picked path unpicks it. In single mode, picking a new path first clears the
		// old one, so picked never holds more than one.
		if (picked.contains(path)) {
			picked.remove(path);
		} else {
			if (single) {
				picked.clear();
			}
			picked.add(path);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.photo_done:
			Intent data = new Intent();
			// Done with nothing picked still answers RESULT_OK, with an empty list.
			data.putStringArrayListExtra("imgUrls", picked);
			data.putExtra("tag", getIntent().getStringExtra("tag"));
			setResult(RESULT_OK, data);
			finish();
			break;
		}
	}

	private class PhotoAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public Object getItem(int position) {
			return paths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView iv = new ImageView(PhotoSelectorActivity.this);
			// Each cell is a third of the screen width with padding of one twentieth of that. On a
			// 1080 pixel screen that gives 360 pixel cells with 18 pixel padding, where the frame
			// colour shows.
			int size = screenWidth / 3;
			iv.setLayoutParams(new AbsListView.LayoutParams(size, size));
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			int pad = size / 20;
			iv.setPadding(pad, pad, pad, pad);
			// A picked picture gets a coloured frame.
			iv.setBackgroundColor(picked.contains(paths.get(position)) ? getResources().getColor(R.color.blue) : Color.TRANSPARENT);
			// The paths are local files, so the file scheme prefix lets the shared image loader
			// read them.
			BaseApplication.mInstance.display("file://" + paths.get(position), iv);
			return iv;
		}
	}
}
