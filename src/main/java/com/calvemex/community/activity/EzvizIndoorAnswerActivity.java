/*
 * Shows live video from the calling device whose serial comes in the launching intent, and lets
 * the user answer, unlock or hang up. onCreate builds a preview player and a separate voice-talk
 * player for that serial, then starts the preview. SDK results arrive as messages on the shared
 * handler, which turns them into toasts and state changes. Answering takes two steps: a tap asks
 * for the call status, status 2 starts voice talk, and the talk-success message marks the call
 * active, after which the same button toggles mute. The inCall flag decides whether closing hangs
 * up or rejects, and whether onResume restarts voice talk.
 */
package com.calvemex.community.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvemex.community.BaseActivity;
import com.calvemex.community.R;
import com.calvemex.community.receiver.EzvizBroadcastReceiver;
import com.calvemex.community.utils.ToastUtil;
import com.calvemex.community.utils.ezviz.EzvizUtils;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EZPlayer;
import com.videogo.openapi.EzvizAPI;

/**
 * Ezviz 室内机接听界面
 */
public class EzvizIndoorAnswerActivity extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback, EzvizBroadcastReceiver.BRInteraction {

    private final String TAG = this.getClass().getSimpleName();

    @ViewInject(R.id.title)
    private TextView tvTitle;

    /*开锁 接听 挂断*/
    @ViewInject(R.id.img_unlock)
    private ImageView imgUnLock;

    @ViewInject(R.id.tv_answer)
    private ImageView answer;
    @ViewInject(R.id.tv_hangup)
    private ImageView hangup;

    @ViewInject(R.id.realplay_sv)
    private SurfaceView surfaceViewRp;

    private boolean isMute;//是否开启静音
    private boolean inCall;//用来判断是否可以进行对讲

    private AudioManager audioManager;

    String deviceSerial;

    /**
     * 播放对象
     */
    private EZPlayer mEZPlayer = null;
    /**
     * Used only for starting and stopping voice talk. It is created with a different second
     * argument than the preview player, so preview and talk can be stopped separately.
     */
    EZPlayer voiceTalkPlayer;
    /**
     * 码流类型
     */
    int streamType = 2;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ezviz_indoor_answer);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ViewUtils.inject(this);

        Intent intent = getIntent();
        if (null != intent) {
            String name = intent.getStringExtra("name");           // 取得数据
            tvTitle.setText(name);
            deviceSerial = intent.getStringExtra("deviceSerial");   // 呼叫设备的序列号
        }
        imgUnLock.setOnClickListener(this);
        answer.setOnClickListener(this);
        hangup.setOnClickListener(this);
        surfaceViewRp.getHolder().addCallback(this);
        // If the intent carried no serial, deviceSerial is still null here and both players are
        // created with it.
        mEZPlayer = EzvizAPI.getInstance().createPlayerWithDeviceSerial(deviceSerial, 0, streamType);
        voiceTalkPlayer = EZOpenSDK.getInstance().createPlayer(deviceSerial, 0xFFFF);
        // onResume follows onCreate and calls startRealPlayer again, so on first launch the
        // preview start runs twice.
        EzvizUtils.getInstance().startRealPlayer(mEZPlayer,handler, surfaceViewRp);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The receiver reports back through setStatus, where a true value ends the call through
        // setReject.
        EzvizBroadcastReceiver broadcastReceiver = new EzvizBroadcastReceiver();
        broadcastReceiver.setBRInteractionListener(this);
    }

    /**
     * Created with the activity on the main thread, so toasts and view changes from SDK callbacks
     * and from the unlock worker thread all run on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                /*预览成功*/
                case 102:
                    ToastUtil.showLong(EzvizIndoorAnswerActivity.this, " 预览成功");
                    break;
                /*预览失败*/
                case 103:
                    ToastUtil.showLong(EzvizIndoorAnswerActivity.this, " 预览失败");
                    break;
                /*开锁成功*/
                case 1600:
                    ToastUtil.showLong(EzvizIndoorAnswerActivity.this, " 开锁成功");
                    break;
                /*开锁失败*/
                case 1601:
                    ToastUtil.showLong(EzvizIndoorAnswerActivity.this, " 开锁失败");
                    break;
                /*对讲成功*/
                case 113:
                    ToastUtil.showLong(EzvizIndoorAnswerActivity.this, " 对讲成功");
                    // Sets inCall and swaps the button to the mute icon. From then on, taps on the
                    // answer button toggle mute instead of asking for call status.
                    EzvizUtils.getInstance().answer(handler);
                    inCall = true;
                    answer.setImageResource(R.drawable.img_mute);
                    break;
                /*对讲失败*/
                case 114:
                    ToastUtil.showLong(EzvizIndoorAnswerActivity.this, " 对讲失败");
                    break;
                /*呼叫状态*/
                case 16034:
                    // msg.obj must hold an Integer; a null obj would throw on unboxing.
                    getCallStatus((Integer)msg.obj);
                    break;
            }
        }
    };

    @Override
    public void surfaceCreated( SurfaceHolder holder) {
        // Binds the preview player to the surface once the surface exists.
        if (mEZPlayer != null) {
            mEZPlayer.setSurfaceHold(holder);
        }
    }

    @Override
    public void surfaceChanged( SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed( SurfaceHolder holder) {

    }

    /**
     * Shared by the hang-up button and the broadcast callback. Both players are stopped before the
     * device is told to end the call: hung up if answered, rejected otherwise.
     */
    private void setReject() {
        EzvizUtils.getInstance().stopVoiceTalk(voiceTalkPlayer);
        EzvizUtils.getInstance().stopRealPlayer(mEZPlayer);
        if (inCall) {
            EzvizUtils.getInstance().hungUp(null);
        } else {
            EzvizUtils.getInstance().reject(null);
        }
        finish();
    }

    /**
     * Only status 2 acts: it starts voice talk, whose result comes back as message 113 or 114.
     * Every other status is ignored.
     */
    private void getCallStatus(int CallStatus) {
        switch (CallStatus) {
            case  2:
                EzvizUtils.getInstance().startVoiceTalk(voiceTalkPlayer, handler);
        }
    }

    private void answerClickListener() {
        // Before the call is active, a tap only queries call status, and the answer arrives as
        // message 16034.
        if (inCall) {
            if (isMute) {
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
                answer.setImageResource(R.drawable.img_mute_pressed);
            } else {
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                answer.setImageResource(R.drawable.img_mute);
            }
            // The flag flips after acting. With isMute false, a tap unmutes and sets it true; the
            // next tap mutes and shows the pressed icon.
            isMute = !isMute;
        } else {
            EzvizUtils.getInstance().getCallStatus(handler);
        }
    }

    @Override
    public void onClick( View v) {
        switch (v.getId()) {
            case R.id.tv_answer:
                answerClickListener();
                break;
            case R.id.img_unlock:
                // Unlock runs off the UI thread; its result returns to the handler as 1600 or
                // 1601.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        EzvizUtils.getInstance().unlock(handler);
                    }
                }).start();

                break;
            case R.id.tv_hangup:
                setReject();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        EzvizUtils.getInstance().startRealPlayer(mEZPlayer, handler, surfaceViewRp);
        // Voice talk is restarted on resume only once the call has been answered.
        if (inCall) {
            EzvizUtils.getInstance().startVoiceTalk(voiceTalkPlayer, handler);
        }
    }

    @Override
    protected void onDestroy() {
        // Leaving the screen ends both players and gives back the sound muted during the call.
        EzvizUtils.getInstance().stopVoiceTalk(voiceTalkPlayer);
        EzvizUtils.getInstance().stopRealPlayer(mEZPlayer);
        if (inCall) {
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
        }
        super.onDestroy();
    }

    @Override
    public void setStatus(boolean isCallStatus) {
        // A false value leaves the call running.
        if (isCallStatus) {
            setReject();
        }
    }
}
