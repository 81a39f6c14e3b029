package com.ralnoto.stubs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Stand-in camera: a camera is a device and is not rebuilt here. This plain Java program lets the
 * app's setup flow run against something on this machine. It waits for SmartLink and prints the
 * SSID and password it receives; only then does it answer LAN searches with its device ID, name,
 * port and user name. It starts with the factory account (user "admin", empty password), answers
 * logins (256 success, -260 unknown user, -261 wrong password) with its cam type and device ID,
 * and takes an account change from a client that logged in with the current account.
 *
 * It listens on 127.0.0.1 only: UDP 8601 (SmartLink), UDP 8602 (LAN search), and TCP at its port.
 *
 * Run: java com.ralnoto.stubs.CameraStandIn [deviceID [name [camType [port]]]]
 */
public class CameraStandIn {
	static final int SMARTLINK_PORT = 8601;
	static final int SEARCH_PORT = 8602;
	static final int RESULT_SUCCESS = 256;
	static final int RESULT_VERIFY_FAILED = -259;
	static final int RESULT_USER_NO_EXIST = -260;
	static final int RESULT_PWD_ERROR = -261;

	private final int deviceID;
	private final String name;
	private final int camType;
	private final DatagramSocket smartLinkSocket;
	private final DatagramSocket searchSocket;
	private final ServerSocket loginSocket;

	private volatile String wifiSsid;
	private volatile String wifiPassword;
	private volatile String username = "admin";
	private volatile String password = "";

	public CameraStandIn(int deviceID, String name, int camType, int port) throws IOException {
		this.deviceID = deviceID;
		this.name = name;
		this.camType = camType;
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		smartLinkSocket = new DatagramSocket(new InetSocketAddress(loopback, SMARTLINK_PORT));
		searchSocket = new DatagramSocket(new InetSocketAddress(loopback, SEARCH_PORT));
		loginSocket = new ServerSocket();
		loginSocket.setReuseAddress(true);
		loginSocket.bind(new InetSocketAddress(loopback, port));
		daemon(this::receiveSmartLink);
		daemon(this::answerSearches);
		daemon(this::acceptLogins);
	}

	public static void main(String[] args) throws IOException, InterruptedException {
		int id = args.length > 0 ? Integer.parseInt(args[0]) : 123456;
		String name = args.length > 1 ? args[1] : "Camera";
		int type = args.length > 2 ? Integer.parseInt(args[2]) : 0;
		int port = args.length > 3 ? Integer.parseInt(args[3]) : 8800;
		new CameraStandIn(id, name, type, port);
		System.out.println("Stand-in camera " + id + " (" + name + ", cam type " + type
				+ ") on 127.0.0.1:" + port + ", waiting for SmartLink");
		Thread.currentThread().join();
	}

	public String getWifiSsid() {
		return wifiSsid;
	}

	public String getWifiPassword() {
		return wifiPassword;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public void close() throws IOException {
		smartLinkSocket.close();
		searchSocket.close();
		loginSocket.close();
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}

	private static DataInputStream receive(DatagramSocket socket, DatagramPacket packet)
			throws IOException {
		socket.receive(packet);
		return new DataInputStream(
				new ByteArrayInputStream(packet.getData(), 0, packet.getLength()));
	}

	private void receiveSmartLink() {
		DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
		while (!smartLinkSocket.isClosed()) {
			try {
				DataInputStream in = receive(smartLinkSocket, packet);
				if (!"SMARTLINK".equals(in.readUTF())) {
					continue;
				}
				String ssid = in.readUTF();
				wifiPassword = in.readUTF();
				wifiSsid = ssid;
				System.out.println("SmartLink: SSID \"" + ssid + "\", password \"" + wifiPassword
						+ "\"; joined, answering LAN searches");
			} catch (IOException e) {
				// a closed socket ends the loop; a malformed datagram is dropped
			}
		}
	}

	private void answerSearches() {
		DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
		while (!searchSocket.isClosed()) {
			try {
				DataInputStream in = receive(searchSocket, packet);
				if (wifiSsid == null || !"SEARCH".equals(in.readUTF())) {
					continue;
				}
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(bytes);
				out.writeUTF("DEVICE");
				out.writeInt(deviceID);
				out.writeUTF(name);
				out.writeInt(loginSocket.getLocalPort());
				out.writeUTF(username);
				searchSocket.send(new DatagramPacket(bytes.toByteArray(), bytes.size(),
						packet.getSocketAddress()));
			} catch (IOException e) {
				// as above
			}
		}
	}

	private void acceptLogins() {
		while (!loginSocket.isClosed()) {
			try {
				final Socket client = loginSocket.accept();
				daemon(() -> serve(client));
			} catch (IOException e) {
				// closed
			}
		}
	}

	/**
	 * One client: LOGIN user password, then ACCOUNT user password once logged in.
	 */
	private void serve(Socket client) {
		boolean loggedIn = false;
		try (Socket s = client) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			while (true) {
				String request = in.readUTF();
				String user = in.readUTF();
				String pwd = in.readUTF();
				if ("LOGIN".equals(request)) {
					int result = !username.equals(user) ? RESULT_USER_NO_EXIST
							: !password.equals(pwd) ? RESULT_PWD_ERROR : RESULT_SUCCESS;
					loggedIn = result == RESULT_SUCCESS;
					out.writeInt(result);
					out.writeInt(loggedIn ? camType : 0);
					out.writeInt(loggedIn ? deviceID : 0);
				} else if ("ACCOUNT".equals(request) && loggedIn) {
					username = user;
					password = pwd;
					System.out.println("Account changed: user \"" + user + "\"");
					out.writeInt(RESULT_SUCCESS);
				} else {
					out.writeInt(RESULT_VERIFY_FAILED);
				}
				out.flush();
			}
		} catch (EOFException e) {
			// the client is done
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
