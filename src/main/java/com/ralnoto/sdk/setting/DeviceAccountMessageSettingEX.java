package com.ralnoto.sdk.setting;

import com.ralnoto.sdk.custom.DeviceInfo;
import com.ralnoto.sdk.media.LoginHandle;
import com.ralnoto.sdk.media.LoginHelperEX;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * Writes a new account to a camera: the change is sent after logging in with the device's
 * current account, on the same connection.
 */
public class DeviceAccountMessageSettingEX {
	public static final String ACCOUNT_REQUEST = "ACCOUNT";
	public static final int RESULT_NOT_LOGGED_IN = -257;

	/**
	 * Returns the camera's result code (256 when the account was changed), or -257 when there is
	 * no successful login to the device.
	 */
	public static int setAccountMessage(DeviceInfo info, String strNewUsername,
			String strNewPassword, int nID, LoginHandle deviceParam) {
		// deviceParam only gates the change. The ACCOUNT request must follow a login on the same
		// socket, so the code logs in again.
		if (deviceParam == null || deviceParam.getnResult() != LoginHelperEX.RESULT_SUCCESS) {
			return RESULT_NOT_LOGGED_IN;
		}
		Socket socket = null;
		try {
			// The stored IP and port are used directly, with no LAN search for a device without an
			// IP.
			socket = LoginHelperEX.connect(info.getStrIP(), info.getnPort());
			LoginHandle login = LoginHelperEX.login(socket, info.getStrUsername(),
					info.getStrPassword());
			if (login.getnResult() != LoginHelperEX.RESULT_SUCCESS) {
				// A refused login returns the camera's own code, e.g. -261, unchanged.
				return login.getnResult();
			}
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			out.writeUTF(ACCOUNT_REQUEST);
			out.writeUTF(strNewUsername);
			out.writeUTF(strNewPassword);
			out.flush();
			return new DataInputStream(socket.getInputStream()).readInt();
		} catch (IOException e) {
			// An I/O error, including a refused connect, also reports -257.
			return RESULT_NOT_LOGGED_IN;
		} finally {
			LoginHelperEX.close(socket);
		}
	}
}
