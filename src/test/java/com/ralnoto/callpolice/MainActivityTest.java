/*
 * Robolectric tests of MainActivity's SmartLink form: a filled form sends the Wi-Fi to the camera
 * and shows the searching page, and a camera found on the LAN opens SetPasswordActivity with its
 * DeviceInfo in the bpp extra. Empty fields show toasts instead. Saved Wi-Fi values refill the
 * form and start the search at launch unless the flag extra is set, and the eye icon toggles the
 * password's input type.
 */
package com.ralnoto.callpolice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.ralnoto.sdk.custom.DeviceInfo;
import com.ralnoto.stubs.CameraStandIn;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static MainActivity launch() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Fills both fields and presses start, as a user would.
	 */
	private static void type(MainActivity activity, String ssid, String password) {
		((EditText) activity.findViewById(R.id.etSLWifiSSID)).setText(ssid);
		((EditText) activity.findViewById(R.id.etSLWifiPassword)).setText(password);
		activity.findViewById(R.id.btnSLStartConfig).performClick();
	}

	@Test
	public void wifiReachesCameraAndTheFoundCameraOpensSetPassword() throws Exception {
		CameraStandIn camera = new CameraStandIn(FlowSupport.DEVICE_ID, "Door", 0, FlowSupport.PORT);
		try {
			MainActivity activity = launch();
			type(activity, "home", "secret");
			// Checked right after the click, before any camera answers.
			assertEquals(View.VISIBLE, activity.findViewById(R.id.llayoutSLSearchingPage).getVisibility());

			Intent next = FlowSupport.nextStarted(activity);
			assertEquals(SetPasswordActivity.class.getName(), next.getComponent().getClassName());
			DeviceInfo info = next.getParcelableExtra("bpp");
			assertEquals(FlowSupport.DEVICE_ID, info.getnDevID());
			assertEquals("Door", info.getStrName());
			// admin comes from the camera's search answer, not from this test.
			assertEquals("admin", info.getStrUsername());
			assertEquals("home", camera.getWifiSsid());
			assertEquals("secret", camera.getWifiPassword());
			// The Wi-Fi password is also kept in the save file under wifipassword.
			assertEquals("secret", MainActivity.getTxtFileInfo(activity).get("wifipassword"));
		} finally {
			camera.close();
		}
	}

	@Test
	public void emptySsidOrPasswordShowsItsToast() {
		MainActivity activity = launch();
		type(activity, "", "secret");
		// Each empty field gets its own toast, and the form stays up.
		assertEquals(activity.getString(R.string.str_wifi_name), ShadowToast.getTextOfLatestToast());
		type(activity, "home", "");
		assertEquals(activity.getString(R.string.str_wifi_pwd), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.wifiset).getVisibility());
		// A directory at the save file's path makes saving fail, and the search must start anyway.
		new File(activity.getFilesDir(), "wifiinfo.txt").mkdir();
		type(activity, "home", "secret");
		assertEquals("a failed save still searches", View.VISIBLE, activity.findViewById(R.id.llayoutSLSearchingPage).getVisibility());
		// Back leaves the searching page.
		activity.findViewById(R.id.btnSLSearchBack).performClick();
	}

	@Test
	public void savedValuesFillTheFormAndBackOnTheSearchPageReturnsToItThenNextSearchesAgain() throws Exception {
		// The values are saved before launch, so the form is filled and searching starts at once.
		MainActivity.saveUserInfo(RuntimeEnvironment.getApplication(), "home", "secret");
		MainActivity activity = launch();
		assertEquals("home", ((EditText) activity.findViewById(R.id.etSLWifiSSID)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.llayoutSLSearchingPage).getVisibility());

		activity.findViewById(R.id.btnSLSearchBack).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.wifiset).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.llayoutSLSearchingPage).getVisibility());
		// Waits past the 500 ms search window and runs the queued main-thread work, then checks
		// that nothing was started after Back.
		Thread.sleep(700);
		ShadowLooper.idleMainLooper();
		assertNull(org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity());

		// The camera starts only now, so only the new search after pressing start can find it.
		CameraStandIn camera = new CameraStandIn(FlowSupport.DEVICE_ID, "Door", 0, FlowSupport.PORT);
		try {
			activity.findViewById(R.id.btnSLStartConfig).performClick();
			Intent next = FlowSupport.nextStarted(activity);
			assertEquals(SetPasswordActivity.class.getName(), next.getComponent().getClassName());
			assertEquals(FlowSupport.DEVICE_ID, ((DeviceInfo) next.getParcelableExtra("bpp")).getnDevID());
		} finally {
			camera.close();
		}
	}

	@Test
	public void returningWithAFlagDoesNotStartAgain() {
		MainActivity.saveUserInfo(RuntimeEnvironment.getApplication(), "home", "secret");
		// A flag of 1 fills the form but leaves it shown instead of searching.
		Intent back = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("flag", "1");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, back).setup().get();
		assertEquals("secret", ((EditText) activity.findViewById(R.id.etSLWifiPassword)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.wifiset).getVisibility());
	}

	@Test
	public void eyeIconShowsAndHidesThePassword() {
		MainActivity activity = launch();
		ImageView eye = activity.findViewById(R.id.ivSLPwdVisible);
		EditText password = activity.findViewById(R.id.etSLWifiPassword);
		// Each click flips the icon's selected state and switches the field between visible and
		// hidden password input.
		eye.performClick();
		assertTrue(eye.isSelected());
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
		eye.performClick();
		assertFalse(eye.isSelected());
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
	}
}
