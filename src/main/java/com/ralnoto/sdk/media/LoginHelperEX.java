package com.ralnoto.sdk.media;

import com.ralnoto.sdk.custom.DeviceInfo;
import com.ralnoto.sdk.tools.DeviceScanner;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Logs in to a camera with the account of a DeviceInfo. The handle carries the camera's result
 * code (256 success, -260 unknown user, -261 wrong password); null means the camera could not be
 * reached.
 */
public class LoginHelperEX {
	public static final int RESULT_SUCCESS = 256;
	public static final String LOGIN_REQUEST = "LOGIN";
	public static final int CONNECT_TIMEOUT_MS = 3000;
	public static final int READ_TIMEOUT_MS = 5000;

	/**
	 * Logs in at the device's IP and port; a device without an IP is first found on the LAN by
	 * its device ID.
	 */
	public static LoginHandle getDeviceParamEX(DeviceInfo info, int nLoginType) {
		String strIP = info.getStrIP();
		int nPort = info.getnPort();
		if (strIP == null || strIP.length() == 0) {
			DeviceInfo found = null;
			// This blocks for the whole search window, so it must run off the UI thread. Where
			// several answers carry the same device ID, the last one wins.
			for (DeviceInfo d : DeviceScanner.getDeviceListFromLan()) {
				if (d.getnDevID() == info.getnDevID()) {
					found = d;
				}
			}
			// When no camera with that ID answers, the result is the same null as an unreachable
			// camera, so callers cannot tell the two apart.
			if (found == null) {
				return null;
			}
			strIP = found.getStrIP();
			nPort = found.getnPort();
		}
		return getDeviceParamEX(info, strIP, nPort, nLoginType);
	}

	/**
	 * Logs in through the given server and port.
	 */
	public static LoginHandle getDeviceParamEX(DeviceInfo info, String strServer, int nPort,
			int nLoginType) {
		Socket socket = null;
		try {
			socket = connect(strServer, nPort);
			return login(socket, info.getStrUsername(), info.getStrPassword());
		} catch (IOException e) {
			// A failed connect, a timeout or a short answer all give null. A camera that refuses
			// the login still returns a handle with its negative code.
			return null;
		} finally {
			// The handle keeps no connection, so the socket is closed on every path.
			close(socket);
		}
	}

	public static Socket connect(String strServer, int nPort) throws IOException {
		Socket socket = new Socket();
		// Connecting waits 3 s. After that, each read waits at most 5 s before
		// SocketTimeoutException, which is an IOException.
		socket.connect(new InetSocketAddress(strServer, nPort), CONNECT_TIMEOUT_MS);
		socket.setSoTimeout(READ_TIMEOUT_MS);
		return socket;
	}

	/**
	 * Sends the account over an open connection and reads the camera's answer.
	 */
	public static LoginHandle login(Socket socket, String strUsername, String strPassword)
			throws IOException {
		DataOutputStream out = new DataOutputStream(socket.getOutputStream());
		// writeUTF prefixes each string with its two-byte length, so a string over 65535 encoded
		// bytes throws UTFDataFormatException.
		out.writeUTF(LOGIN_REQUEST);
		// A null account field is sent as an empty string, since writeUTF throws on null.
		out.writeUTF(strUsername == null ? "" : strUsername);
		out.writeUTF(strPassword == null ? "" : strPassword);
		out.flush();
		DataInputStream in = new DataInputStream(socket.getInputStream());
		// The answer is three big-endian ints, 12 bytes in all. If the camera closes early, the
		// read throws EOFException.
		int nResult = in.readInt();
		int camType = in.readInt();
		int nDeviceID = in.readInt();
		return new LoginHandle(nResult, camType, nDeviceID);
	}

	public static void close(Socket socket) {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}
}
