package com.ralnoto.stubs;

import com.ralnoto.sdk.tools.NVCryptor;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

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
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in alarm server: the real one can't be had here. This small replacement, on the JDK's own
 * HTTP server at 127.0.0.1, serves the alarm messages and pictures of its data file
 * (stubs/alarm-server/alarms.txt: accounts, their devices, and alarms each with a small picture)
 * at the paths that com.ralnoto.sdk.push.AlarmMessageUtil posts to. It decodes the form's param
 * with NVCryptor, checks the Base64 user and password (-101 unknown user, -102 wrong password),
 * filters the alarms by device ID, time and count, and answers as AlarmMessageUtil parses: the
 * lists encoded with NVCryptor, a picture as plain JSON with its Base64 image.
 *
 * Run: java com.ralnoto.stubs.AlarmServerStandIn [data file [port]] (on the test classpath)
 */
public class AlarmServerStandIn {
	static final int DESC_SUCCESSFUL = 100;
	static final int DESC_NO_MESSAGES = 0;
	static final int DESC_USERNAME_ERROR = -101;
	static final int DESC_PASSWORD_ERROR = -102;
	static final int RESULT_NO_PICTURE = -1;

	private static final Pattern FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*(\"([^\"]*)\"|[^,}]*)");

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

	/** The fields of the flat JSON object in the form's param. */
	private static Map<String, String> request(HttpExchange exchange) throws IOException {
		String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> fields = new HashMap<>();
		for (String pair : form.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2 && kv[0].equals("param")) {
				Matcher m = FIELD.matcher(NVCryptor.Decode(URLDecoder.decode(kv[1], "UTF-8")));
				while (m.find()) {
					fields.put(m.group(1), m.group(3) != null ? m.group(3) : m.group(2).trim());
				}
			}
		}
		return fields;
	}

	/** 0 when the Base64 user and password match an account, else the error code. */
	private int check(Map<String, String> req) {
		String user = new String(Base64.getDecoder().decode(req.get("usr")), StandardCharsets.UTF_8);
		String pwd = new String(Base64.getDecoder().decode(req.get("pwd")), StandardCharsets.UTF_8);
		if (!passwords.containsKey(user)) {
			return DESC_USERNAME_ERROR;
		}
		if (!passwords.get(user).equals(pwd)) {
			return DESC_PASSWORD_ERROR;
		}
		return devices.get(user).contains(Integer.valueOf(req.get("did"))) ? 0 : DESC_NO_MESSAGES;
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
		int error = check(req);
		StringBuilder value = new StringBuilder();
		int count = 0;
		for (String[] a : alarms) {
			long itime = Long.parseLong(a[5]);
			if (error == 0 && a[2].equals(req.get("did")) && itime >= from && itime < to
					&& count < Integer.parseInt(req.get("count"))) {
				value.append(count++ == 0 ? "[" : ",")
						.append("{\"id\":").append(a[0]).append(",\"aid\":").append(a[1])
						.append(",\"did\":").append(a[2]).append(",\"type\":").append(a[3])
						.append(",\"ver\":").append(a[4]).append(",\"msg\":").append(quote(a[7]))
						.append(",\"atime\":").append(quote(time(itime)))
						.append(",\"itime\":").append(itime).append(",\"ip\":")
						.append(quote(exchange.getLocalAddress().getAddress().getHostAddress()))
						.append('}');
			}
		}
		String answer = count > 0
				? "{\"result\":1,\"desc\":" + DESC_SUCCESSFUL + ",\"value\":" + value + "]}"
				: "{\"result\":0,\"desc\":" + (error != 0 ? error : DESC_NO_MESSAGES) + "}";
		send(exchange, NVCryptor.Encode(answer));
	}

	/** The picture of the alarm whose id is the request's aid. */
	private void picture(HttpExchange exchange) throws IOException {
		Map<String, String> req = request(exchange);
		int error = check(req);
		String answer = "{\"result\":" + (error != 0 ? error : RESULT_NO_PICTURE) + "}";
		for (String[] a : alarms) {
			if (error == 0 && a[0].equals(req.get("aid")) && a[2].equals(req.get("did"))) {
				byte[] image = Files.readAllBytes(dataDir.resolve(a[6]));
				answer = "{\"result\":1,\"p_count\":0,\"image\":"
						+ quote(Base64.getEncoder().encodeToString(image)) + "}";
			}
		}
		send(exchange, answer);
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
