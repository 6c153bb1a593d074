/*
 * Keeps one shared session with an indoor intercom unit and wraps the device and EZPlayer calls
 * made on it. initNetSDK sets up the native HCNetSDK and opens the session on a worker thread. It
 * stores the resulting userID, which every device method (outdoor list, caller info, app key,
 * unlock, call status, call signals) passes on without checking. Those methods therefore depend on
 * initNetSDK having succeeded first. Results go back to the caller through a supplied Handler as
 * messages with fixed what codes. The player methods attach a handler and surface, start playback
 * or talk, and release the player when it stops or fails.
 */
package com.calvemex.community.utils.ezviz;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;

import com.calvemex.community.activity.EzvizIndoorAnswerActivity;
import com.calvemex.community.entity.EzvizOutDoorDevice;
import com.calvemex.community.utils.Logger;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_DEVICEINFO_V30;
import com.hikvision.netsdk.NET_DVR_SDKLOCAL_CFG;
import com.hikvision.netsdk.NET_DVR_SERVER_DEVICE_INFO;
import com.hikvision.netsdk.NET_DVR_XML_CONFIG_INPUT;
import com.hikvision.netsdk.NET_DVR_XML_CONFIG_OUTPUT;
import com.jna.HCNetSDKByJNA;
import com.jna.HCNetSDKJNAInstance;
import com.sun.jna.ptr.IntByReference;
import com.test.demo.EZXMLSDK;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EZPlayer;
import com.videogo.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 萤石云工具类
 */

public class EzvizUtils {

    /**
     * The runtime class is always EzvizUtils, because the constructor is private and the only
     * instance is created here.
     */
    private final String TAG = getClass().getSimpleName();

    /**
     * Created eagerly, so every caller of getInstance shares the same object and therefore the
     * same userID.
     */
    private static EzvizUtils ourInstance = new EzvizUtils();

    public static EzvizUtils getInstance() {
        return ourInstance;
    }

    /**
     * -1 means no session. Only the initNetSDK worker thread assigns it; all other methods read it
     * from whatever thread calls them.
     */
    private int userID = -1;

    private EzvizUtils() {

    }

    /**
     * 登出
     */
    public void logout(){

    }

    /**
     * 初始化
     * @param context
     * @param deviceSerial
     */
    public void initNetSDK(Context context, Handler handler, String deviceSerial, String appKey) {
        // Must run before the other HCNetSDK calls below.
        HCNetSDK.getInstance().NET_DVR_Init();

        String strSimAbilityPath = context.getPackageResourcePath();
        String AppPath = Environment.getExternalStorageDirectory().getPath();

        HCNetSDK.getInstance().NET_DVR_SetSimAbilityPath(strSimAbilityPath, AppPath);

        NET_DVR_SDKLOCAL_CFG struSdkCfg = new NET_DVR_SDKLOCAL_CFG();
        // Reads the current local config and changes one field before writing it back, so the
        // other fields keep their values.
        HCNetSDK.getInstance().NET_DVR_GetSDKLocalConfig(struSdkCfg);

        struSdkCfg.byEnableAbilityParse = (byte) 1;
        HCNetSDK.getInstance().NET_DVR_SetSDKLocalConfig(struSdkCfg);

        HCNetSDK.getInstance().NET_DVR_SetConnectTime(8000);

        String saveLogPath = Environment.getExternalStorageDirectory().getPath();
        // Writes the SDK's log files under the external storage directory in netsdklog/.
        HCNetSDK.getInstance().NET_DVR_SetLogToFile(3, saveLogPath + "/netsdklog/", true);

        // Handed to the session call inside the worker thread; the method keeps no other reference
        // to it.
        NET_DVR_DEVICEINFO_V30 struDeviceInfo = new NET_DVR_DEVICEINFO_V30();

        final String sAccessToken = EZOpenSDK.getInstance().getEZAccessToken().getAccessToken();
        // With no token the method returns here. userID stays as it was and no 0x303 message is
        // sent, so the caller is never notified.
        if (sAccessToken == null || sAccessToken.isEmpty())
            return;

        // Opens the session on a new thread; initNetSDK returns before userID is set.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, deviceSerial + "　　　" + appKey);
                userID = EZXMLSDK.getInstance().CreateOpenEzvizUser(sAccessToken, deviceSerial, struDeviceInfo);
                // Only success posts 0x303 to the handler; a failed session posts nothing.
                if (userID > -1) {
                    Message msg = Message.obtain();
                    msg.what = 0x303;
                    handler.sendMessage(msg);
                }
            }
        }).start();

    }

    /**
     * 获取门口机设备
     * @param deviceSerial
     * @param handler
     */
    public void getOutDoorCamera(final String deviceSerial, final Handler handler){
        // Runs on its own thread and always posts one 0x304 message whose obj is the List of
        // EzvizOutDoorDevice.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<EzvizOutDoorDevice> listCamera = new ArrayList<>();
                NET_DVR_SERVER_DEVICE_INFO struDeviceInfo = new NET_DVR_SERVER_DEVICE_INFO();
                boolean success = HCNetSDK.getInstance().NET_DVR_GetDVRConfig(userID, 0x3ea3, 0, struDeviceInfo);
                // On failure the error code is logged and the method still goes on to build and
                // send the list from the structure's fields.
                if (!success) {
                    int errorCode = HCNetSDK.getInstance().NET_DVR_GetLastError();
                    //获取设备信息失败
                    Logger.i(TAG, "get outdoor device failed : " + errorCode);
                }

                // Each of the first dwDeviceNum entries becomes one device. The name comes from
                // the raw bytes in the default charset. The number is the signed byte in decimal,
                // e.g. byDeviceID 3 gives "3".
                int num = struDeviceInfo.dwDeviceNum;
                for (int i = 0; i < num; i++) {
                    EzvizOutDoorDevice outDoorDevice = new EzvizOutDoorDevice();
                    outDoorDevice.setDeviceName(new String(struDeviceInfo.struDeviceCfg[i].byDeviceName));
                    outDoorDevice.setDeviceNo(Byte.toString(struDeviceInfo.struDeviceCfg[i].byDeviceID));
                    outDoorDevice.setIndoorDeviceSerial(deviceSerial);
                    listCamera.add(outDoorDevice);
                }
                if (listCamera.size() > 0){
                    Logger.i(TAG, "listCamera.size(): " + listCamera.get(0).getIndoorDeviceSerial());
                }

                // Sent even when the list is empty.
                Message msg = Message.obtain();
                msg.what = 0x304;
                msg.obj = listCamera;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 获取 小区 号楼 单元
     */
    public void getCaller(Context context, String deviceSerial) {
        // Runs synchronously on the calling thread, through the JNA binding rather than the Java
        // HCNetSDK class.
        HCNetSDKJNAInstance.getInstance().NET_DVR_Init();
        HCNetSDKByJNA.NET_DVR_CALLER_INFO caller_info = new HCNetSDKByJNA.NET_DVR_CALLER_INFO();
        IntByReference pInt = new IntByReference(0);
        // Native code fills the memory behind caller_info's pointer, and read() then copies it
        // into the Java fields. Without read() the fields would keep their defaults.
        boolean ret = HCNetSDKJNAInstance.getInstance().NET_DVR_GetDVRConfig(userID, 0x3ea1, 0, caller_info.getPointer(), caller_info.size(), pInt);
        if (ret) {
            caller_info.read();
            int type = caller_info.byDevType;
            Logger.d(TAG, type + "--------" + userID + "---------" + caller_info.byDevNo + "___" + caller_info.wFloorNo + "+++" + caller_info.byUnitNo);
            Logger.d(TAG, caller_info.toString() + "--------" + userID);

            Intent toIntent = new Intent(context, EzvizIndoorAnswerActivity.class);
            // The label joins zone, building and unit, e.g. zone 1, building 5, unit 2 gives
            // "1期5幢2单元".
            toIntent.putExtra("name", caller_info.byZoneNo + "期" + caller_info.wBuildingNo + "幢" + caller_info.byUnitNo + "单元");
            toIntent.putExtra("deviceSerial", deviceSerial);
            // Required by Android when startActivity is called from a Context that is not an
            // Activity.
            toIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(toIntent);

        } else {
            // On failure no activity starts. The error code is read from the Java HCNetSDK
            // instance, not the JNA one.
            System.out.println("NET_DVR_GET_CALLER_INFO failed!err: " + HCNetSDK.getInstance().NET_DVR_GetLastError());
        }
    }

    /**
     * 设置appkey
     */
    public void configAppKey(String appKey){
        // Sends an ISAPI PUT request over the session on a worker thread. The outcome is only
        // printed, and the caller gets no message.
        new Thread(new Runnable() {
            @Override
            public void run() {
                NET_DVR_XML_CONFIG_INPUT struInput = new NET_DVR_XML_CONFIG_INPUT();

                NET_DVR_XML_CONFIG_OUTPUT struOuput = new NET_DVR_XML_CONFIG_OUTPUT();

                //set lpRequestUrl
                String strInput = "PUT /ISAPI/VideoIntercom/AppKeyConfiguration\r\n";
                byte byInput[] = strInput.getBytes();
                // The request line is copied into the structure's fixed lpRequestUrl buffer, and
                // its byte count is recorded next.
                System.arraycopy(byInput, 0, struInput.lpRequestUrl, 0, byInput.length);

                struInput.dwRequestUrlLen = byInput.length;


                // appKey is placed unchanged between the appKeyCode tags.
                String strInBuffer = "<AppKeyConfiguration version=\"2.0\" xmlns=\"http://www.isapi.org/ver20/XMLSchema\"><appKeyCode>" + appKey + "</appKeyCode></AppKeyConfiguration>";
                byte byInBuffer[] = strInBuffer.getBytes();
                System.arraycopy(byInBuffer, 0, struInput.lpInBuffer, 0, byInBuffer.length);
                struInput.dwInBufferSize = strInBuffer.length();


                // Both the output and status sizes are set to 10 * 1024 = 10240.
                struOuput.dwOutBufferSize = 10 * 1024;
                struOuput.dwStatusSize = struOuput.dwOutBufferSize;

                if (!HCNetSDK.getInstance().NET_DVR_STDXMLConfig(userID, struInput, struOuput)) {
                    System.out.println("NET_DVR_STDXMLConfig  err: " + HCNetSDK.getInstance().NET_DVR_GetLastError());
                } else {
                    System.out.println("NET_DVR_STDXMLConfig success");
                }
            }
        }).start();

    }

    /**
     * 开门
     * @param handler
     */
    public void unlock(Handler handler){
        // Runs synchronously on the calling thread and posts 0x640 on success or 0x641 on failure.
        HCNetSDKByJNA.NET_DVR_CONTROL_GATEWAY control_gateway = new HCNetSDKByJNA.NET_DVR_CONTROL_GATEWAY();
        // dwSize carries the structure's own byte size, which is also passed as the length in the
        // call below.
        control_gateway.dwSize = control_gateway.size();
        control_gateway.dwGatewayIndex = 0;
        control_gateway.byCommand = 1;
        control_gateway.byLockType = 0;
        control_gateway.wLockID = 1;
        System.arraycopy("123456".getBytes(),0,control_gateway.byControlSrc,0,"123456".length());
        control_gateway.byControlType = 1;
        // Copies the Java fields into native memory. Without this step the pointer passed below
        // would hold the values from before the fields were set.
        control_gateway.write();
        LogUtil.d(TAG, "size=" + control_gateway.size());
        boolean bret = HCNetSDKJNAInstance.getInstance().NET_DVR_RemoteControl(userID,16009,control_gateway.getPointer(),control_gateway.size());
        Message msg = handler.obtainMessage();
        if(!bret){
            Log.e("-------", HCNetSDKJNAInstance.getInstance().NET_DVR_GetLastError()+ "    " + userID);
            msg.what = 0x641;
        }else{
            msg.what = 0x640;
        }
        handler.sendMessage(msg);
    }

    /**
     * 获取呼叫状态
     * @param handler
     */
    public void getCallStatus(Handler handler){
        // The two-element INT_ARRAY is passed as a buffer alongside the status structure. Only a
        // successful call posts a 0x3ea2 message; a failure posts nothing.
        HCNetSDKByJNA.NET_DVR_CALL_STATUS call_status = new HCNetSDKByJNA.NET_DVR_CALL_STATUS();
        HCNetSDKByJNA.INT_ARRAY pInt = new HCNetSDKByJNA.INT_ARRAY(2);
        boolean bret = HCNetSDKJNAInstance.getInstance().NET_DVR_GetDeviceStatus(userID,0x3ea2,0,null,0,
                pInt.getPointer(),call_status.getPointer(),call_status.size());

        if(bret){
            call_status.read();
            Logger.d(TAG, "call status==============:"+ call_status.toString());
            // byCallStatus is widened to int, so msg.obj holds a boxed Integer.
            int status = call_status.byCallStatus;
            Message msg = handler.obtainMessage();
            msg.what = 0x3ea2;
            msg.obj = status;
            handler.sendMessage(msg);
        }
    }


    /**
     * 开始播放
     */
    public void startRealPlayer(EZPlayer mEZPlayer, Handler handler, SurfaceView surfaceView) {
        // A null player does nothing. A failed setHandler or setSurfaceHold returns without
        // releasing; only a failed startRealPlay releases the player.
        if (null != mEZPlayer) {
            if (!mEZPlayer.setHandler(handler)) {
                return;
            }

            if (!mEZPlayer.setSurfaceHold(surfaceView.getHolder())) { // 设置显示
                return;
            }

            if (!mEZPlayer.startRealPlay()) {
                EZOpenSDK.getInstance().releasePlayer(mEZPlayer);
            }
        }
    }

    /**
     * 停止播放
     */
    public void stopRealPlayer(EZPlayer mEZPlayer) {
        // Playback is stopped before the handler and surface are detached and the player is
        // released.
        if (null != mEZPlayer) {
            mEZPlayer.stopRealPlay();
            mEZPlayer.setHandler(null);
            mEZPlayer.setSurfaceHold(null);
            EZOpenSDK.getInstance().releasePlayer(mEZPlayer);
        }
    }


    /**
     * 开始通话
     */
    public void startVoiceTalk(EZPlayer voiceTalkPlayer, Handler handler) {

        // Unlike startRealPlayer, a failed setHandler here also releases the player.
        if (voiceTalkPlayer == null) {
            return;
        }
        if (!voiceTalkPlayer.setHandler(handler)) {
            EZOpenSDK.getInstance().releasePlayer(voiceTalkPlayer);
            return;
        }
        if (!voiceTalkPlayer.startVoiceTalk()) {
            EZOpenSDK.getInstance().releasePlayer(voiceTalkPlayer);
        }
    }


    /**
     * 关闭通话
     */
    public void stopVoiceTalk(EZPlayer voiceTalkPlayer) {

        if (voiceTalkPlayer != null) {
            // Talk is stopped and the handler detached before the player is released.
            voiceTalkPlayer.stopVoiceTalk();
            voiceTalkPlayer.setHandler(null);
            EZOpenSDK.getInstance().releasePlayer(voiceTalkPlayer);
        }
    }

    /**
     * 信号 2=接听 3=拒绝 5=挂断
     *
     * @param signal
     */
    private void setCallSignal(int signal, Handler handler) {
        // write() copies dwSize and dwCmdType into native memory before the pointer goes to
        // SetDVRConfig. When handler is not null, the call's Boolean result is posted as 0x3ea4.
        HCNetSDKByJNA.NET_DVR_VIDEO_CALL_PARAM call_param = new HCNetSDKByJNA.NET_DVR_VIDEO_CALL_PARAM();
        call_param.dwSize = call_param.size();
        call_param.dwCmdType = signal;
        call_param.write();
        boolean bret = HCNetSDKJNAInstance.getInstance().NET_DVR_SetDVRConfig(userID, 0x3ea4, 0, call_param.getPointer(), call_param.size());
        if(!bret){
            Log.e("-------", HCNetSDKJNAInstance.getInstance().NET_DVR_GetLastError()+ "    " + userID);
        }
        if (handler != null){
            Message msg = handler.obtainMessage();
            msg.what = 0x3ea4;
            msg.obj = bret;
            handler.sendMessage(msg);
        }

    }

    /**
     * 接听
     *
     * @param handler
     */
    public void answer(Handler handler) {
        setCallSignal(2, handler);
    }

    /**
     * 挂断
     *
     * @param handler
     */
    public void hungUp(Handler handler) {
        // Sends signal 5; a null handler is allowed and simply skips the result message.
        setCallSignal(5, handler);
    }

    /**
     * 拒绝
     *
     * @param handler
     */
    public void reject(Handler handler){
        setCallSignal(3, handler);
    }
}
