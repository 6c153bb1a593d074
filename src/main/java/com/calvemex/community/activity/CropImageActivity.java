/*
 * Loads the picture whose path comes in as PATH, cuts out its largest centred square and shows it.
 * Confirming writes that square as a JPEG into the cache folder and returns the new path; back
 * returns with no result. A picture that cannot be read shows a toast and closes the screen at
 * once.
 */
package com.calvemex.community.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvemex.community.BaseActivity;
import com.calvemex.community.R;
import com.calvemex.community.utils.imgload.BitmapUtil;
import com.calvemex.community.utils.imgload.PictureUtil;

import java.io.File;

/**
 * Crops the picture at extra PATH to its centre square. Answers RESULT_OK with PATH, the cropped
 * file (in the app's cache folder).
 */
public class CropImageActivity extends BaseActivity implements View.OnClickListener {

	private Bitmap square;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_image_activity);
		((TextView) findViewById(R.id.title)).setText("裁剪图片");
		View back = findViewById(R.id.back_btn);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		findViewById(R.id.crop_ok).setOnClickListener(this);
		Bitmap b = BitmapUtil.getimage(getIntent().getStringExtra("PATH"));
		if (b == null) {
			showToast("图片无法读取");
			finish();
			return;
		}
		// The square's side is the shorter edge, and the offsets split the excess evenly. A
		// 1200x800 image gives side 800, x offset 200 and y offset 0.
		int side = Math.min(b.getWidth(), b.getHeight());
		square = Bitmap.createBitmap(b, (b.getWidth() - side) / 2, (b.getHeight() - side) / 2, side, side);
		((ImageView) findViewById(R.id.crop_image)).setImageBitmap(square);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.crop_ok:
			// A timestamped name keeps each crop in its own file instead of overwriting an earlier
			// one.
			String path = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg").getPath();
			PictureUtil.save(square, path);
			Intent data = new Intent();
			data.putExtra("PATH", path);
			setResult(RESULT_OK, data);
			finish();
			break;
		}
	}
}
