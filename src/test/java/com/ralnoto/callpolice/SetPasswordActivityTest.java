package com.ralnoto.callpolice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.ralnoto.sdk.custom.DeviceInfo;
import com.ralnoto.sdk.defines.Defines;
import com.ralnoto.stubs.CameraStandIn;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SetPasswordActivityTest {

	/** As MainActivity hands on the camera that the LAN search found. */
	private static SetPasswordActivity launch() {
		// Device ID and port come from FlowSupport, so they match the CameraStandIn that the first
		// test opens.
		DeviceInfo found = new DeviceInfo(-1, FlowSupport.DEVICE_ID, "Door", "127.0.0.1",
				FlowSupport.PORT, "admin", "", "", "", Defines.SERVER_SAVE_TYPE_ADD);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetPasswordActivity.class)
				.putExtra("bpp", found);
		return Robolectric.buildActivity(SetPasswordActivity.class, intent).setup().get();
	}

	private static void save(SetPasswordActivity activity, String password, String confirm) {
		((EditText) activity.findViewById(R.id.pwd)).setText(password);
		((EditText) activity.findViewById(R.id.pwdConfirm)).setText(confirm);
		activity.findViewById(R.id.btnUserSave).performClick();
	}

	@Test
	public void matchingPasswordsChangeTheCameraAccountAndOpenInfoset() throws Exception {
		// CameraStandIn accepts an account change only from a client that first logged in with its
		// current account. So the new password arriving proves the activity logged in as admin
		// with the empty password.
		CameraStandIn camera = new CameraStandIn(FlowSupport.DEVICE_ID, "Door", 0, FlowSupport.PORT);
		try {
			SetPasswordActivity activity = launch();
			assertEquals("admin", ((EditText) activity.findViewById(R.id.etUsername)).getText().toString());
			((EditText) activity.findViewById(R.id.etUsername)).setText("owner");
			((EditText) activity.findViewById(R.id.sbh)).setText("123456");
			save(activity, "pw1", "pw1");

			Intent next = shadowOf(activity).getNextStartedActivity();
			assertEquals(InfosetActivity.class.getName(), next.getComponent().getClassName());
			assertEquals("owner", next.getStringExtra("username"));
			assertEquals("pw1", next.getStringExtra("password"));
			assertEquals("123456", next.getStringExtra("sbh"));
			// The account may reach the camera after the next intent is already started, so
			// waitFor polls until the new password is there before the user name is checked.
			FlowSupport.waitFor(() -> "pw1".equals(camera.getPassword()));
			assertEquals("owner", camera.getUsername());
		} finally {
			// Frees the fixed UDP ports 8601 and 8602 and the TCP port, so a later test can bind
			// them again.
			camera.close();
		}
	}

	@Test
	public void emptyOrMismatchedPasswordsShowTheirToast() {
		SetPasswordActivity activity = launch();
		save(activity, "", "pw1");
		assertEquals(activity.getString(R.string.str_user_pwd), ShadowToast.getTextOfLatestToast());
		save(activity, "pw1", "");
		assertEquals(activity.getString(R.string.str_user_pwdconfirm), ShadowToast.getTextOfLatestToast());
		save(activity, "pw1", "pw2");
		assertEquals(activity.getString(R.string.str_pwd_dif), ShadowToast.getTextOfLatestToast());
		// A directory named userpwd.txt makes writing that file fail, which sends save down its
		// failure branch even though both passwords match.
		new File(activity.getFilesDir(), "userpwd.txt").mkdir();
		save(activity, "pw1", "pw1");
		assertEquals(activity.getString(R.string.str_save_failed), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void backReturnsToTheWifiFormWithItsFlag() {
		SetPasswordActivity activity = launch();
		activity.findViewById(R.id.btnUserBack).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("flag"));
	}
}
