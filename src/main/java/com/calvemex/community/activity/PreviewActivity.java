/*
 * Plays a live stream from one camera, chosen by the device serial in the intent, into a
 * SurfaceView, and can send an unlock command. onResume creates a fresh EZPlayer and starts real
 * play; onPause, back and the back button stop it, so each return to the screen reconnects.
 * Playback and unlock outcomes arrive as handler messages and are shown as toasts.
 */
package com.calvemex.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvemex.community.BaseActivity;
import com.calvemex.community.R;
import com.calvemex.community.utils.Logger;
import com.calvemex.community.utils.ToastUtil;
import com.calvemex.community.utils.ezviz.EzvizUtils;
import com.videogo.openapi.EZPlayer;
import com.videogo.openapi.EzvizAPI;

public class PreviewActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener {

	private final String TAG = getClass().getSimpleName();
	private SurfaceView surfaceViewRp;
	private EZPlayer mEZPlayer = null;
	private ImageView imgUnlock;
	/**
	 * Passed unchanged as the stream type to every player created in onResume.
	 */
	int streamType = 2;

	public final static String DEVICE_NAME = "deviceName";
	/**
	 * The key's value ends with a space, so senders must use this constant rather than retyping
	 * the key.
	 */
	public static String SERIAL = "deviceSerial ";
	private String deviceSerial, deviceName;
	private TextView tvTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview);
		surfaceViewRp = (SurfaceView) findViewById(R.id.sv_realplay);
		imgUnlock = (ImageView) findViewById(R.id.img_unlock);
		tvTitle = (TextView) findViewById(R.id.title);

		Intent intent = getIntent();
		deviceSerial = intent.getStringExtra(SERIAL);
		deviceName = intent.getStringExtra(DEVICE_NAME);
		tvTitle.setText(deviceName);
		LinearLayout btnBack = (LinearLayout) findViewById(R.id.back_btn);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		imgUnlock.setOnClickListener(this);
		surfaceViewRp.getHolder().addCallback(this);
		Logger.d(TAG, deviceSerial);
	}

	@Override
	protected void onResume() {
		// A new player is created on every resume and replaces the previous reference; the one
		// stopped in onPause is not reused.
		super.onResume();
		// 1.连接播放器
		mEZPlayer = EzvizAPI.getInstance().createPlayerWithDeviceSerial(deviceSerial, 0, streamType);
		// 2.开启实况
		EzvizUtils.getInstance().startRealPlayer(mEZPlayer, handler, surfaceViewRp);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 关闭实况，回到界面时 onResume 再连接新的播放器
		EzvizUtils.getInstance().stopRealPlayer(mEZPlayer);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Attaches the surface only when a player already exists; if none does, nothing is
		// attached here.
		if (null != mEZPlayer) {
			// 给播放器添加surface
			mEZPlayer.setSurfaceHold(holder);
		}

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	@Override
	public void onBackPressed() {
		// 5.关闭实况
		EzvizUtils.getInstance().stopRealPlayer(mEZPlayer);
		finish();
	}

	/**
	 * Created on the main thread, so its toasts run on the UI thread even when the unlock thread
	 * posts to it. Only codes 102, 103, 1600 and 1601 show a toast; any other message is ignored.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 102:
				ToastUtil.showLong(PreviewActivity.this, " 预览成功");
				break;
			case 103:
				ToastUtil.showLong(PreviewActivity.this, " 预览失败");
				break;
			case 1600:
				ToastUtil.showLong(PreviewActivity.this, " 开锁成功");
				break;
			case 1601:
				ToastUtil.showLong(PreviewActivity.this, " 开锁失败");
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn: {
			// 5.关闭实况
			EzvizUtils.getInstance().stopRealPlayer(mEZPlayer);
			finish();
		}
			break;
		case R.id.img_unlock: {
			// The unlock call runs off the main thread, and its result comes back only through the
			// handler messages.
			new Thread(new Runnable() {

				@Override
				public void run() {
					EzvizUtils.getInstance().unlock(handler);
				}
			}).start();
		}
			break;

		default:
			break;
		}
	}
}
