package com.calvemex.community.utils.record;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.view.MotionEvent;
import android.widget.Toast;

import java.io.File;

/**
 * Voice note of a complaint: held button records into one file; sliding the finger far off the
 * button or a press under a second drops it. Plays it back.
 */
public class RecordUtil {

	private static final long MIN_MILLIS = 1000;

	private final Context context;
	private final String filePath;
	private MediaRecorder recorder;
	private MediaPlayer player;
	private long startTime;
	private float downY;
	private boolean cancel;

	public RecordUtil(Context context) {
		this.context = context;
		this.filePath = new File(context.getFilesDir(), "complaint_record.amr").getPath();
	}

	public String getFilePath() {
		return filePath;
	}

	public void actionDown(MotionEvent event) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& context.checkSelfPermission(android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			if (context instanceof Activity) {
				((Activity) context).requestPermissions(new String[] { android.Manifest.permission.RECORD_AUDIO }, 9);
			}
			return;
		}
		downY = event.getY();
		cancel = false;
		try {
			new File(filePath).delete();
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(filePath);
			recorder.prepare();
			recorder.start();
			startTime = System.currentTimeMillis();
			Toast.makeText(context, "正在录音，松开结束，上滑取消", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
			release();
		}
	}

	public void actionMove(MotionEvent event) {
		cancel = downY - event.getY() > 100 * context.getResources().getDisplayMetrics().density;
	}

	/** Stops recording; true when a recording was kept. */
	public boolean actionUp(MotionEvent event) {
		if (recorder == null) {
			return new File(filePath).exists();
		}
		boolean tooShort = System.currentTimeMillis() - startTime < MIN_MILLIS;
		try {
			recorder.stop();
		} catch (Exception e) {
			tooShort = true;
		}
		release();
		if (cancel || tooShort) {
			new File(filePath).delete();
			Toast.makeText(context, cancel ? "已取消录音" : "录音时间太短", Toast.LENGTH_SHORT).show();
			return false;
		}
		return new File(filePath).exists();
	}

	private void release() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
	}

	public void palyRecord() {
		stopPaly();
		try {
			player = new MediaPlayer();
			player.setDataSource(filePath);
			player.prepare();
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
			stopPaly();
		}
	}

	public void stopPaly() {
		if (player != null) {
			try {
				player.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			player.release();
			player = null;
		}
	}
}
