package com.ralnoto.sdk.tools;

import com.ralnoto.sdk.custom.DeviceInfo;
import com.ralnoto.sdk.defines.Defines;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

/**
 * Finds the cameras on the LAN: a search datagram goes to the LAN address, and each camera that
 * answers within SEARCH_TIMEOUT_MS is listed with its device ID, name, port and user name; its IP
 * is the answer's sender address.
 */
public class DeviceScanner {
	public static final int SEARCH_PORT = 8602;
	public static final int SEARCH_TIMEOUT_MS = 500;
	public static final String SEARCH_REQUEST = "SEARCH";
	public static final String SEARCH_ANSWER = "DEVICE";

	/**
	 * Where LAN datagrams go: the setting ralnoto.lan.address, on a phone the broadcast address.
	 */
	public static String getLanAddress() {
		// Without the setting, datagrams go to the limited broadcast address.
		return System.getProperty("ralnoto.lan.address", "255.255.255.255");
	}

	public static ArrayList<DeviceInfo> getDeviceListFromLan() {
		ArrayList<DeviceInfo> list = new ArrayList<DeviceInfo>();
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			socket.setBroadcast(true);
			ByteArrayOutputStream request = new ByteArrayOutputStream();
			new DataOutputStream(request).writeUTF(SEARCH_REQUEST);
			socket.send(new DatagramPacket(request.toByteArray(), request.size(),
					InetAddress.getByName(getLanAddress()), SEARCH_PORT));

			// There is one deadline for all answers: left is recomputed each round, so many
			// answers cannot stretch the window past 500 ms.
			long end = System.currentTimeMillis() + SEARCH_TIMEOUT_MS;
			byte[] buf = new byte[1024];
			for (long left = SEARCH_TIMEOUT_MS; left > 0; left = end - System.currentTimeMillis()) {
				// buf is shared by all answers, and each one is fully parsed before the next
				// receive overwrites it. Answers over 1024 bytes are cut short.
				DatagramPacket answer = new DatagramPacket(buf, buf.length);
				// A timeout of 0 would wait forever. The loop stops before left reaches 0, so
				// every wait is at least 1 ms.
				socket.setSoTimeout((int) left);
				socket.receive(answer);
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(
						answer.getData(), 0, answer.getLength()));
				// Datagrams of another kind are skipped. A cut-short answer throws EOFException
				// and ends the search, keeping the cameras found so far.
				if (!SEARCH_ANSWER.equals(in.readUTF())) {
					continue;
				}
				int nDevID = in.readInt();
				String strName = in.readUTF();
				int nPort = in.readInt();
				String strUsername = in.readUTF();
				// Duplicates are not removed, so a camera that answers twice is listed twice. ID
				// is -1, and password, MR server and domain are empty.
				list.add(new DeviceInfo(-1, nDevID, strName,
						answer.getAddress().getHostAddress(), nPort, strUsername, "", "", "",
						Defines.SERVER_SAVE_TYPE_ADD));
			}
		} catch (SocketTimeoutException e) {
			// the answering window is over
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
		return list;
	}
}
