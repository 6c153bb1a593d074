package com.calvemex.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ListView;
import android.widget.TextView;

import com.calvemex.community.activity.EzvizCameraListActivity;
import com.calvemex.community.activity.EzvizIndoorAnswerActivity;
import com.calvemex.community.activity.PreviewActivity;
import com.calvemex.community.app.DConfig;
import com.calvemex.community.app.EzvizContants;
import com.calvemex.community.entity.EzvizOutDoorDevice;
import com.calvemex.community.utils.ezviz.EzvizUtils;
import com.hikvision.netsdk.IndoorStation;
import com.videogo.openapi.EZOpenSDK;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IntercomTest extends TestSupport {

	@Before
	public void freshDevice() {
		IndoorStation.reset();
		EZOpenSDK.getInstance().setAccessToken(null);
	}

	/** What the home screen does after login: find the flat's indoor station, get the cloud token, log in, read its door stations. */
	private List<EzvizOutDoorDevice> connectIndoorStation() throws Exception {
		String sn = post("listIndoorDevice.do", "houseId=1&houseNum=").getJSONArray("result").getJSONObject(0).getString("sn");
		EZOpenSDK.getInstance().setAccessToken(post("getAccessToken.do", "").getString("result"));
		final List<Message> got = new ArrayList<Message>();
		Handler h = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got.add(Message.obtain(msg));
			}
		};
		EzvizUtils.getInstance().initNetSDK(RuntimeEnvironment.getApplication(), h, sn, EzvizContants.getInstance().APP_KEY);
		waitFor(() -> got.size() == 1);
		assertEquals(0x303, got.get(0).what);
		EzvizUtils.getInstance().getOutDoorCamera(sn, h);
		waitFor(() -> got.size() == 2);
		return (List<EzvizOutDoorDevice>) got.get(1).obj;
	}

	private JSONObject post(String call, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(DConfig.getUrl1("control/haikang/indoorDevice/" + call)).openConnection();
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			o.write(form.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	private EzvizCameraListActivity openDoorStations(List<EzvizOutDoorDevice> devices, String msg) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EzvizCameraListActivity.class);
		intent.putExtra(EzvizCameraListActivity.DEVICE_LIST, (Serializable) devices);
		intent.putExtra("msg", msg);
		return Robolectric.buildActivity(EzvizCameraListActivity.class, intent).setup().get();
	}

	@Test
	public void doorStationsAreListedAndTheDoorOpensFromThePreview() throws Exception {
		EzvizCameraListActivity list = openDoorStations(connectIndoorStation(), null);
		ListView lv = list.findViewById(R.id.cameraListView);
		assertEquals(2, lv.getAdapter().getCount());
		waitFor(() -> EzvizContants.getInstance().APP_KEY.equals(IndoorStation.appKey));
		assertEquals(EzvizContants.getInstance().APP_KEY, IndoorStation.appKey);

		shadowOf(lv).performItemClick(1);
		Intent next = shadowOf(list).getNextStartedActivity();
		PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, next).setup().get();
		assertEquals("2号门口机", ((TextView) preview.findViewById(R.id.title)).getText().toString());
		assertTrue(waitForToast(" 预览成功"));

		preview.findViewById(R.id.img_unlock).performClick();
		assertTrue(waitForToast(" 开锁成功"));
		assertEquals(1, IndoorStation.unlocks);
	}

	@Test
	public void withoutTheDeviceLoginThePreviewFailsAndTheDoorStaysShut() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class);
		intent.putExtra(PreviewActivity.SERIAL, "619319065");
		PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
		assertTrue(waitForToast(" 预览失败"));

		preview.findViewById(R.id.img_unlock).performClick();
		assertTrue(waitForToast(" 开锁失败"));
		assertEquals(0, IndoorStation.unlocks);
	}

	@Test
	public void anEmptyListShowsWhyNoDoorStationCame() {
		EzvizCameraListActivity list = openDoorStations(new ArrayList<EzvizOutDoorDevice>(), "请求失败，请重新进入该页面~");
		TextView empty = list.findViewById(R.id.tv_empty);
		assertEquals("请求失败，请重新进入该页面~", empty.getText().toString());
		assertEquals(android.view.View.VISIBLE, empty.getVisibility());
	}

	private EzvizIndoorAnswerActivity incomingCall() throws Exception {
		connectIndoorStation();
		IndoorStation.ring();
		Intent push = new Intent("com.ezviz.push.sdk.android.intent.action.MESSAGE");
		push.putExtra("message_extra", "99,619319065,subType:0,1");
		deliverAsTheSystemDoes(push);
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(call);
		EzvizIndoorAnswerActivity answer = Robolectric.buildActivity(EzvizIndoorAnswerActivity.class, call).setup().get();
		assertEquals("1期3幢2单元", ((TextView) answer.findViewById(R.id.title)).getText().toString());
		assertTrue(waitForToast(" 预览成功"));
		return answer;
	}

	/** Hands a broadcast to the receivers the manifest declares for it. */
	private static void deliverAsTheSystemDoes(Intent intent) throws Exception {
		List<ResolveInfo> receivers = RuntimeEnvironment.getApplication().getPackageManager().queryBroadcastReceivers(intent, 0);
		assertEquals(1, receivers.size());
		BroadcastReceiver r = (BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance();
		r.onReceive(RuntimeEnvironment.getApplication(), intent);
	}

	@Test
	public void anIncomingCallIsAnsweredAndHungUp() throws Exception {
		EzvizIndoorAnswerActivity answer = incomingCall();
		answer.findViewById(R.id.tv_answer).performClick();
		assertTrue(waitForToast(" 对讲成功"));
		assertEquals(IndoorStation.IN_CALL, IndoorStation.callStatus);

		answer.findViewById(R.id.tv_hangup).performClick();
		assertEquals(IndoorStation.IDLE, IndoorStation.callStatus);
		assertTrue(answer.isFinishing());
	}

	@Test
	public void hangingUpBeforeAnsweringRejectsTheCall() throws Exception {
		EzvizIndoorAnswerActivity answer = incomingCall();
		answer.findViewById(R.id.tv_hangup).performClick();
		assertEquals(IndoorStation.IDLE, IndoorStation.callStatus);
		assertTrue(answer.isFinishing());
	}
}
