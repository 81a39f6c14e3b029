/*
 * Robolectric tests of InfosetActivity's save button: with a camera joined to the Wi-Fi and
 * answering on FlowSupport.PORT, saving logs in and starts the player with the form's settings;
 * otherwise an alert names the cause. Login runs on worker threads, so each check waits through
 * FlowSupport, and each test closes its camera in finally, also when an assertion fails.
 */
package com.ralnoto.callpolice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.ralnoto.sdk.custom.DeviceInfo;
import com.ralnoto.sdk.media.LoginHandle;
import com.ralnoto.sdk.smartlink.SmarkLinkTool;
import com.ralnoto.stubs.CameraStandIn;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class InfosetActivityTest {

	/** A camera on the LAN, joined to the Wi-Fi through SmartLink. */
	private static CameraStandIn joinedCamera(int camType) throws Exception {
		CameraStandIn camera = new CameraStandIn(FlowSupport.DEVICE_ID, "Door", camType, FlowSupport.PORT);
		SmarkLinkTool.StartSmartConnection("home", "secret");
		// The save searches the LAN for the device, so the camera must have joined before save
		// runs; waitFor gives it up to ten seconds.
		FlowSupport.waitFor(() -> camera.getWifiSsid() != null);
		return camera;
	}

	/** As SetPasswordActivity opens it, then the save button. */
	private static InfosetActivity save(String password) {
		// The device number goes in sbh as a string; only pixelcount is typed, so the other
		// settings come from LocalDefines.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InfosetActivity.class)
				.putExtra("sbh", String.valueOf(FlowSupport.DEVICE_ID))
				.putExtra("username", "admin")
				.putExtra("password", password);
		InfosetActivity activity = Robolectric.buildActivity(InfosetActivity.class, intent).setup().get();
		((EditText) activity.findViewById(R.id.pixelcount)).setText("800");
		activity.findViewById(R.id.button1).performClick();
		return activity;
	}

	private static String alertMessage() throws InterruptedException {
		// The alert appears only after the worker's login, so the helper waits for it; title and
		// message are joined so that callers can match the message with endsWith.
		FlowSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		return shadowOf(alert).getTitle() + " / " + shadowOf(alert).getMessage();
	}

	@Test
	public void savingLogsInAndOpensThePlayerWithTheSettings() throws Exception {
		CameraStandIn camera = joinedCamera(0);
		try {
			// The empty password is the one the camera accepts here, as the result 256 below
			// shows.
			InfosetActivity activity = save("");
			Intent player = FlowSupport.nextStarted(activity);
			assertEquals(NVPlayerPlayActivity.class.getName(), player.getComponent().getClassName());
			LoginHandle handle = player.getParcelableExtra("device_param");
			assertEquals(256, handle.getnResult());
			assertEquals(FlowSupport.DEVICE_ID, handle.getnDeviceID());
			assertEquals(800, player.getIntExtra("pixelcount", 0));
			// warncount was left empty, so the player gets the LocalDefines default.
			assertEquals((int) LocalDefines.warncount, player.getIntExtra("warncount", 0));
			assertEquals(String.valueOf(FlowSupport.DEVICE_ID), player.getStringExtra("name"));
			// The save file keeps the typed value as text.
			assertEquals("800", InfosetActivity.getTxtFileInfo(activity).get("pixelcount"));
			assertTrue(activity.isFinishing());
		} finally {
			camera.close();
		}
	}

	@Test
	public void fishEyeCamTypesOpenTheFishEyePlayer() throws Exception {
		// Cam type 2 is one of the fish-eye types.
		CameraStandIn camera = joinedCamera(2);
		try {
			Intent player = FlowSupport.nextStarted(save(""));
			assertEquals(NVPlayerPlayFishEyeActivity.class.getName(), player.getComponent().getClassName());
		} finally {
			camera.close();
		}
	}

	@Test
	public void aWrongPasswordShowsItsAlert() throws Exception {
		CameraStandIn camera = joinedCamera(0);
		try {
			InfosetActivity activity = save("wrong");
			assertTrue(alertMessage().endsWith(activity.getString(R.string.notice_Result_PWDError)));
		} finally {
			camera.close();
		}
	}

	@Test
	public void anUnreachableCameraShowsTheConnectAlert() throws Exception {
		// No camera answers, so the connect alert shows.
		InfosetActivity activity = save("");
		assertTrue(alertMessage().endsWith(activity.getString(R.string.alert_connect_tips)));
	}

	@Test
	public void anEmptyDeviceNumberOrAFailedSaveShowsAnAlertInsteadOfLoggingIn() throws Exception {
		// With no sbh extra the device number stays empty, and the click reports that instead of
		// logging in.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InfosetActivity.class).putExtra("username", "admin");
		InfosetActivity activity = Robolectric.buildActivity(InfosetActivity.class, intent).setup().get();
		activity.findViewById(R.id.button1).performClick();
		assertTrue(alertMessage().endsWith(activity.getString(R.string.str_sbh)));

		File file = new File(activity.getFilesDir(), "userinfo.txt");
		// A directory where the save file goes makes saveUserInfo return false, and the next click
		// must report this as a failed save while the activity stays open.
		assertTrue(file.delete() && file.mkdir());
		assertFalse(InfosetActivity.saveUserInfo(activity, "admin", "", "1", "1", "1", "1", "1", "1", "1"));
		((EditText) activity.findViewById(R.id.sbh)).setText(String.valueOf(FlowSupport.DEVICE_ID));
		activity.findViewById(R.id.button1).performClick();
		assertTrue(alertMessage().endsWith(activity.getString(R.string.str_save_failed)));
		assertFalse(activity.isFinishing());
	}
}
