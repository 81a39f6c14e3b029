package com.ralnoto.stubs;

import com.ralnoto.sdk.tools.NVCryptor;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Stand-in alarm server: the real one can't be had here. This small replacement, on the JDK's own
 * HTTP server at 127.0.0.1, serves the alarm messages and pictures of its data file
 * (stubs/alarm-server/alarms.txt: accounts, their devices, and alarms each with a small picture)
 * at the paths that com.ralnoto.sdk.push.AlarmMessageUtil posts to. It decodes the form's param
 * with NVCryptor, checks the Base64 user and password (-101 unknown user, -102 wrong password),
 * filters the alarms by the account's device IDs, time and count, and answers as AlarmMessageUtil
 * parses: the lists encoded with NVCryptor, a picture as plain JSON with its Base64 image. A
 * picture held by path is answered by ID with result 0, this server and the picture's name, and
 * served by that name at the picture-by-path path.
 *
 * Run: java com.ralnoto.stubs.AlarmServerStandIn [data file [port]] (on the test classpath)
 */
public class AlarmServerStandIn {
	static final int DESC_SUCCESSFUL = 100;
	static final int DESC_NO_MESSAGES = 0;
	static final int DESC_USERNAME_ERROR = -101;
	static final int DESC_PASSWORD_ERROR = -102;
	static final int RESULT_NO_PICTURE = -1;
	static final String BY_PATH = "path:";

	private final Map<String, String> passwords = new HashMap<>();
	private final Map<String, List<Integer>> devices = new HashMap<>();
	private final List<String[]> alarms = new ArrayList<>();
	private final Path dataDir;
	private final HttpServer server;

	public AlarmServerStandIn(Path dataFile, int port) throws IOException {
		dataDir = dataFile.toAbsolutePath().getParent();
		for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
			String[] f = line.split("\t");
			if (f[0].equals("account")) {
				passwords.put(f[1], f[2]);
				List<Integer> ids = new ArrayList<>();
				for (String id : f[3].split(",")) {
					ids.add(Integer.parseInt(id));
				}
				devices.put(f[1], ids);
			} else if (f[0].equals("alarm")) {
				alarms.add(Arrays.copyOfRange(f, 1, f.length));
			}
		}
		// newest first
		alarms.sort((a, b) -> Long.compare(Long.parseLong(b[5]), Long.parseLong(a[5])));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/GetAlarmMsg/NVGetAlarmNewMessageList", this::newMessages);
		server.createContext("/GetAlarmMsg/NVGetAlarmMessageListMore", this::moreMessages);
		server.createContext("/GetAlarmMsg/NVGetAlarmPictureByID", this::picture);
		server.createContext("/GetAlarmMsg/NVGetAlarmPictureByPath", this::pictureByPath);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		Path data = Path.of(args.length > 0 ? args[0] : "stubs/alarm-server/alarms.txt");
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8888;
		new AlarmServerStandIn(data, port);
		System.out.println("Stand-in alarm server on 127.0.0.1:" + port + " with " + data);
	}

	public void close() {
		server.stop(0);
	}

	/** The fields of the JSON object in the form's param. */
	private static Map<String, String> request(HttpExchange exchange) throws IOException {
		String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> fields = new HashMap<>();
		for (String pair : form.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2 && kv[0].equals("param")) {
				try {
					JSONObject param = new JSONObject(NVCryptor.Decode(URLDecoder.decode(kv[1], "UTF-8")));
					for (Iterator<String> keys = param.keys(); keys.hasNext();) {
						String key = keys.next();
						fields.put(key, param.getString(key));
					}
				} catch (JSONException e) {
					throw new IOException(e);
				}
			}
		}
		return fields;
	}

	/**
	 * DESC_SUCCESSFUL when the Base64 user and password match an account that holds the device,
	 * DESC_NO_MESSAGES when the account does not hold it, else the error code.
	 */
	private int check(Map<String, String> req) {
		String user = new String(Base64.getDecoder().decode(req.get("usr")), StandardCharsets.UTF_8);
		String pwd = new String(Base64.getDecoder().decode(req.get("pwd")), StandardCharsets.UTF_8);
		if (!passwords.containsKey(user)) {
			return DESC_USERNAME_ERROR;
		}
		if (!passwords.get(user).equals(pwd)) {
			return DESC_PASSWORD_ERROR;
		}
		return devices.get(user).contains(Integer.valueOf(req.get("did"))) ? DESC_SUCCESSFUL : DESC_NO_MESSAGES;
	}

	private void newMessages(HttpExchange exchange) throws IOException {
		Map<String, String> req = request(exchange);
		list(exchange, req, Long.parseLong(req.get("ftime")) + 1, Long.MAX_VALUE);
	}

	/** From stime up to, not including, etime. */
	private void moreMessages(HttpExchange exchange) throws IOException {
		Map<String, String> req = request(exchange);
		list(exchange, req, Long.parseLong(req.get("stime")), Long.parseLong(req.get("etime")));
	}

	/** The newest alarms of the device with from <= itime < to, at most count. */
	private void list(HttpExchange exchange, Map<String, String> req, long from, long to)
			throws IOException {
		int code = check(req);
		StringBuilder value = new StringBuilder();
		int count = 0;
		for (String[] a : alarms) {
			long itime = Long.parseLong(a[5]);
			if (code == DESC_SUCCESSFUL && a[2].equals(req.get("did")) && itime >= from && itime < to
					&& count < Integer.parseInt(req.get("count"))) {
				value.append(count++ == 0 ? "[" : ",")
						.append("{\"id\":").append(a[0]).append(",\"aid\":").append(a[1])
						.append(",\"did\":").append(a[2]).append(",\"type\":").append(a[3])
						.append(",\"ver\":").append(a[4]).append(",\"msg\":").append(quote(a[7]))
						.append(",\"atime\":").append(quote(time(itime)))
						.append(",\"itime\":").append(itime).append(",\"ip\":")
						.append(quote(address(exchange))).append('}');
			}
		}
		String answer = count > 0
				? "{\"result\":1,\"desc\":" + DESC_SUCCESSFUL + ",\"value\":" + value + "]}"
				: "{\"result\":0,\"desc\":" + (code == DESC_SUCCESSFUL ? DESC_NO_MESSAGES : code) + "}";
		send(exchange, NVCryptor.Encode(answer));
	}

	/** The picture of the alarm whose id is the request's aid. */
	private void picture(HttpExchange exchange) throws IOException {
		Map<String, String> req = request(exchange);
		int code = check(req);
		String answer = "{\"result\":" + (code < 0 ? code : RESULT_NO_PICTURE) + "}";
		for (String[] a : alarms) {
			if (code == DESC_SUCCESSFUL && a[0].equals(req.get("aid")) && a[2].equals(req.get("did"))) {
				answer = !a[6].startsWith(BY_PATH) ? image(a[6])
						: "{\"result\":0,\"p_count\":0,\"server\":" + quote(address(exchange))
								+ ",\"param\":" + quote(a[6].substring(BY_PATH.length())) + "}";
			}
		}
		send(exchange, answer);
	}

	/** The picture held by path that a picture-by-ID answer named in its param. */
	private void pictureByPath(HttpExchange exchange) throws IOException {
		Map<String, String> req = request(exchange);
		String answer = "{\"result\":" + RESULT_NO_PICTURE + "}";
		for (String[] a : alarms) {
			if (a[0].equals(req.get("aid")) && a[2].equals(req.get("did"))
					&& a[6].equals(BY_PATH + req.get("param"))) {
				answer = image(req.get("param"));
			}
		}
		send(exchange, answer);
	}

	/** A picture file beside the data file, as the picture answers carry it. */
	private String image(String file) throws IOException {
		byte[] image = Files.readAllBytes(dataDir.resolve(file));
		return "{\"result\":1,\"p_count\":0,\"image\":"
				+ quote(Base64.getEncoder().encodeToString(image)) + "}";
	}

	private static String address(HttpExchange exchange) {
		return exchange.getLocalAddress().getAddress().getHostAddress();
	}

	private static String time(long seconds) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(seconds * 1000));
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static void send(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
