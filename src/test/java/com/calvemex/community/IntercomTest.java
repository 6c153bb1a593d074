/*
 * Tests the intercom and video features against IndoorStation, EZOpenSDK and EZPlayer classes
 * whose static fields record the app key used to log in, unlocks, call status and open streams.
 * Each test first writes an owner's login into shared preferences, then opens the home screen,
 * which logs in to the flat's indoor station. From there, door stations are listed and previewed,
 * the door is unlocked, an incoming call arrives as an Ezviz push broadcast and is answered or
 * hung up, and community cameras open their live view. Because that state is static, freshDevice
 * clears it before every test.
 */
package com.calvemex.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvemex.community.activity.EzvizCameraListActivity;
import com.calvemex.community.activity.EzvizIndoorAnswerActivity;
import com.calvemex.community.activity.HomeActivity1;
import com.calvemex.community.activity.PreviewActivity;
import com.calvemex.community.activity.SmartHomeActivity;
import com.calvemex.community.activity.VideoMonitorActivity;
import com.calvemex.community.activity.WuyeActivity;
import com.calvemex.community.activity.camera.live.LiveActivity;
import com.calvemex.community.app.EzvizContants;
import com.calvemex.community.utils.SharePreferenceUtil;
import com.hikvision.netsdk.IndoorStation;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EZPlayer;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IntercomTest extends TestSupport {

	@Before
	public void freshDevice() {
		// The static state survives from one test to the next in the same run. Clearing the
		// station, the SDK token and the open-player list here keeps one test's login or stream
		// from showing up in the next.
		IndoorStation.reset();
		EZOpenSDK.getInstance().setAccessToken(null);
		EZPlayer.open.clear();
	}

	/** The owner's state as the login leaves it. */
	private static void loggedIn() {
		// Writes the preference fields a login would leave. The house number decides which indoor
		// station the home screen reaches, as the tests that change it show.
		SharePreferenceUtil sp = BaseApplication.mInstance.getSpData();
		sp.setLoginState(true);
		sp.setUserId("1");
		sp.setCertificationFlag("1");
		sp.setHouseId(1);
		sp.setCellCode(1);
		sp.setHourseNum("1*2#1-5-501");
	}

	/** The home screen, once it has logged in to the flat's indoor station and read its door stations. */
	private static HomeActivity1 homeConnectedToTheIndoorStation() {
		loggedIn();
		HomeActivity1 home = Robolectric.setupActivity(HomeActivity1.class);
		// The station login runs in the background, so this polls until an app key is recorded;
		// the assertion then checks that it is the app's configured key.
		waitFor(() -> IndoorStation.appKey != null);
		assertEquals(EzvizContants.getInstance().APP_KEY, IndoorStation.appKey);
		return home;
	}

	/**
	 * Takes the next intent the given activity started and fails if there is none or if it targets
	 * another class. Otherwise it builds that activity from the intent through the full setup
	 * lifecycle.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void doorStationsAreListedAndTheDoorOpensFromThePreview() {
		HomeActivity1 home = homeConnectedToTheIndoorStation();
		// Home grid position 5 opens the door-station list, and the station reports two door
		// stations for this flat.
		shadowOf((GridView) home.findViewById(R.id.grid_view)).performItemClick(5);
		EzvizCameraListActivity list = next(home, EzvizCameraListActivity.class);
		ListView lv = list.findViewById(R.id.cameraListView);
		assertEquals(2, lv.getAdapter().getCount());

		// Position 1 is the second door station, and its name becomes the preview title.
		shadowOf(lv).performItemClick(1);
		PreviewActivity preview = next(list, PreviewActivity.class);
		assertEquals("2号门口机", ((TextView) preview.findViewById(R.id.title)).getText().toString());
		assertTrue(waitForToast(" 预览成功"));

		preview.findViewById(R.id.img_unlock).performClick();
		assertTrue(waitForToast(" 开锁成功"));
		// unlocks counts the unlock requests that reached the station, so exactly one got through.
		assertEquals(1, IndoorStation.unlocks);
	}

	@Test
	public void aPreviewLeftAndReturnedToKeepsOneStream() {
		HomeActivity1 home = homeConnectedToTheIndoorStation();
		shadowOf((GridView) home.findViewById(R.id.grid_view)).performItemClick(5);
		EzvizCameraListActivity list = next(home, EzvizCameraListActivity.class);
		shadowOf((ListView) list.findViewById(R.id.cameraListView)).performItemClick(1);
		ActivityController<PreviewActivity> preview = Robolectric.buildActivity(PreviewActivity.class,
				shadowOf(list).getNextStartedActivity()).setup();
		assertTrue(waitForToast(" 预览成功"));
		// After a full pause, stop, restart, start and resume cycle, EZPlayer.open must still hold
		// one entry for the station's serial, so leaving the screen and returning must not stack a
		// second stream.
		preview.pause().stop().restart().start().resume();
		assertEquals(Arrays.asList("619319065"), EZPlayer.open);
	}

	@Test
	public void withoutTheDeviceLoginThePreviewFailsAndTheDoorStaysShut() {
		// Starts the preview directly with only the serial extra and skips the home screen. The
		// indoor station is therefore never logged in, so both the preview and the unlock report
		// failure.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class);
		intent.putExtra(PreviewActivity.SERIAL, "619319065");
		PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
		assertTrue(waitForToast(" 预览失败"));

		preview.findViewById(R.id.img_unlock).performClick();
		assertTrue(waitForToast(" 开锁失败"));
		assertEquals(0, IndoorStation.unlocks);
	}

	@Test
	public void aFlatWithoutAnIndoorStationListsNoDoorStation() {
		loggedIn();
		// A different room in the house number leaves the station with no door stations for this
		// flat, so the list shows its empty label.
		BaseApplication.mInstance.getSpData().setHourseNum("1*2#1-5-502");
		HomeActivity1 home = Robolectric.setupActivity(HomeActivity1.class);
		shadowOf((GridView) home.findViewById(R.id.grid_view)).performItemClick(5);
		EzvizCameraListActivity list = next(home, EzvizCameraListActivity.class);
		assertEquals(0, ((ListView) list.findViewById(R.id.cameraListView)).getAdapter().getCount());
		TextView empty = list.findViewById(R.id.tv_empty);
		assertEquals("暂无门口机设备", empty.getText().toString());
		assertEquals(View.VISIBLE, empty.getVisibility());
	}

	/**
	 * Controller of the call screen that incomingCall last built, kept so a test can drive that
	 * screen through pause, stop and destroy.
	 */
	private ActivityController<EzvizIndoorAnswerActivity> callScreen;

	private EzvizIndoorAnswerActivity incomingCall() throws Exception {
		return incomingCall("1*2#1-5-501", "619319065");
	}

	/** A door station calls the flat's indoor station, whose push names it. */
	private EzvizIndoorAnswerActivity incomingCall(String flat, String station) throws Exception {
		// The flat and station arguments let a test direct the call. The push extra is comma
		// separated, and its second field carries the station serial that the call screen
		// previews.
		loggedIn();
		BaseApplication.mInstance.getSpData().setHourseNum(flat);
		Robolectric.setupActivity(HomeActivity1.class);
		waitFor(() -> IndoorStation.appKey != null);
		assertEquals(EzvizContants.getInstance().APP_KEY, IndoorStation.appKey);
		// ring puts the station into a ringing call before the push arrives, so answering and
		// hanging up act on a live call.
		IndoorStation.ring();
		Intent push = new Intent("com.ezviz.push.sdk.android.intent.action.MESSAGE");
		push.putExtra("message_extra", "99," + station + ",subType:0,1");
		deliverAsTheSystemDoes(push);
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Skips any other intents started along the way until one targets the call screen. If none
		// does, call ends up null and the assertion below fails.
		while (call != null && !EzvizIndoorAnswerActivity.class.getName().equals(call.getComponent().getClassName())) {
			call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertNotNull(call);
		callScreen = Robolectric.buildActivity(EzvizIndoorAnswerActivity.class, call).setup();
		EzvizIndoorAnswerActivity answer = callScreen.get();
		assertEquals("1期3幢2单元", ((TextView) answer.findViewById(R.id.title)).getText().toString());
		// The call screen previews the calling station as soon as it is set up, so its success
		// toast is awaited before the test goes on.
		assertTrue(waitForToast(" 预览成功"));
		return answer;
	}

	/** Hands a broadcast to the receivers the manifest declares for it. */
	private static void deliverAsTheSystemDoes(Intent intent) throws Exception {
		// Resolves the manifest's receivers for the intent and requires exactly one. It then
		// creates that receiver by reflection with its no-argument constructor and calls onReceive
		// directly, so the manifest entry is exercised along with the receiver.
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
		// callStatus becomes IN_CALL only once the answer reaches the station.
		assertEquals(IndoorStation.IN_CALL, IndoorStation.callStatus);

		answer.findViewById(R.id.tv_hangup).performClick();
		// Hanging up after answering sets the station back to IDLE and closes the screen.
		assertEquals(IndoorStation.IDLE, IndoorStation.callStatus);
		assertTrue(answer.isFinishing());
	}

	@Test
	public void aCallLeftWithBackEndsItsStreamsAndGivesBackTheSound() throws Exception {
		EzvizIndoorAnswerActivity answer = incomingCall();
		answer.findViewById(R.id.tv_answer).performClick();
		assertTrue(waitForToast(" 对讲成功"));
		// Answering opens a second player for the same serial next to the preview, so two entries
		// are listed.
		assertEquals(Arrays.asList("619319065", "619319065"), EZPlayer.open);
		answer.findViewById(R.id.tv_answer).performClick();
		// Two more taps on the answer button; afterwards the music stream is expected to be muted.
		answer.findViewById(R.id.tv_answer).performClick();
		AudioManager audio = (AudioManager) answer.getSystemService(Context.AUDIO_SERVICE);
		assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));

		answer.onBackPressed();
		// Driving the controller to destroy runs the screen's teardown. Both players must then be
		// gone from EZPlayer.open and the music stream unmuted.
		callScreen.pause().stop().destroy();
		assertTrue(EZPlayer.open.isEmpty());
		assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void aCallToAnotherFlatShowsItsOwnStation() throws Exception {
		incomingCall("1*2#1-6-601", "619319066");
		// Only the second station's serial is open, so the stream follows the serial named in the
		// push.
		assertEquals(Arrays.asList("619319066"), EZPlayer.open);
	}

	@Test
	public void hangingUpBeforeAnsweringRejectsTheCall() throws Exception {
		EzvizIndoorAnswerActivity answer = incomingCall();
		// Hanging up while the call is still ringing also returns the station to IDLE and closes
		// the screen.
		answer.findViewById(R.id.tv_hangup).performClick();
		assertEquals(IndoorStation.IDLE, IndoorStation.callStatus);
		assertTrue(answer.isFinishing());
	}

	@Test
	public void aCommunityCameraOpensItsLiveView() {
		loggedIn();
		WuyeActivity wuye = Robolectric.setupActivity(WuyeActivity.class);
		// Position 8 of the property services grid opens the camera list, which the server fills
		// with two cameras.
		shadowOf((GridView) wuye.findViewById(R.id.serviceGridView)).performItemClick(8);
		VideoMonitorActivity cameras = next(wuye, VideoMonitorActivity.class);
		GridView grid = cameras.findViewById(R.id.videoGridView);
		waitFor(() -> grid.getAdapter().getCount() == 2);
		assertEquals(2, grid.getAdapter().getCount());

		shadowOf(grid).performItemClick(0);
		// The connection toast comes before the live screen starts, so the toast is awaited first
		// and the started intent is read afterwards.
		assertTrue(waitForToast("连接成功！"));
		LiveActivity live = next(cameras, LiveActivity.class);
		assertEquals("小区大门", ((TextView) live.findViewById(R.id.title)).getText().toString());
		assertEquals("正在播放", ((TextView) live.findViewById(R.id.live_status)).getText().toString());
		assertEquals("联系电话：0592-5550001", ((TextView) live.findViewById(R.id.live_tel)).getText().toString());

		// the next camera is on a platform of its own, looked up from that platform's root
		ShadowToast.reset();
		shadowOf(grid).performItemClick(1);
		assertTrue(waitForToast("连接成功！"));
		live = next(cameras, LiveActivity.class);
		assertEquals("地下车库", ((TextView) live.findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void theSmartHomePageStaysOpenOnAVolumeKey() {
		SmartHomeActivity home = Robolectric.setupActivity(SmartHomeActivity.class);
		// A volume key must leave the page open, while the back key below finishes it.
		home.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(home.isFinishing());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(home.isFinishing());
	}
}
