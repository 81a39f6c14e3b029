package com.ralnoto.sdk.smartlink;

import com.ralnoto.sdk.tools.DeviceScanner;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * SmartLink: hands the Wi-Fi SSID and password to a camera that waits to join, in a datagram to
 * the LAN address.
 */
public class SmarkLinkTool {
	public static final int SMARTLINK_PORT = 8601;
	public static final String SMARTLINK_REQUEST = "SMARTLINK";

	/**
	 * Sends on a thread of its own, so it may be called from the UI thread.
	 */
	public static void StartSmartConnection(final String strSSID, final String strPassword) {
		// Errors are only printed. The caller gets no result, and the single datagram is never
		// sent again.
		new Thread() {
			@Override
			public void run() {
				DatagramSocket socket = null;
				try {
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					DataOutputStream out = new DataOutputStream(bytes);
					out.writeUTF(SMARTLINK_REQUEST);
					// The SSID and password must not be null, since writeUTF throws on null.
					out.writeUTF(strSSID);
					out.writeUTF(strPassword);
					socket = new DatagramSocket();
					socket.setBroadcast(true);
					socket.send(new DatagramPacket(bytes.toByteArray(), bytes.size(),
							InetAddress.getByName(DeviceScanner.getLanAddress()), SMARTLINK_PORT));
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (socket != null) {
						socket.close();
					}
				}
			}
		}.start();
	}
}
