/*
 * Stand-in for the courier app's HTTP API (the maker's server, not available here): a small
 * in-memory server seeded from stubs/data/seed.json. It serves HTTPS for api.courier.example with a
 * self-signed certificate (tls() holds it, for clients to trust) and is reached through its own
 * port as the app's HTTPS proxy (CONNECT); it answers by path, case-insensitively; SMS codes go to
 * its outbox.
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class ApiServer {
	private static final int PAGE_SIZE = 10;
	private static final char[] STORE_PASSWORD = "stand-in".toCharArray();
	private static SSLContext tls;
	private final HttpsServer http;
	private final ServerSocket proxy;
	private final String key;
	private final JSONObject data;
	private final Map<String, Integer> sessions = new HashMap<String, Integer>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final List<String> outbox = new ArrayList<String>();
	private final SecureRandom random = new SecureRandom();

	/** Proxies on 127.0.0.1:port (0 picks a free port); tokens must be MD5(time + key). */
	public ApiServer(int port, String key, String seedFile) throws IOException, JSONException {
		this.key = key;
		this.data = new JSONObject(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8));
		http = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.setHttpsConfigurator(new HttpsConfigurator(tls()));
		http.createContext("/", this::handle);
		http.start();
		proxy = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		daemon(this::accept);
	}

	/** A key and self-signed certificate for api.courier.example, made once by the JDK's keytool; trusted by the same context. */
	public static synchronized SSLContext tls() throws IOException {
		if (tls == null) {
			File store = File.createTempFile("api-stand-in", ".p12");
			store.delete();
			store.deleteOnExit();
			Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
					"-genkeypair", "-alias", "api", "-keyalg", "EC", "-dname", "CN=api.courier.example",
					"-ext", "SAN=dns:api.courier.example", "-validity", "3650", "-storetype", "PKCS12",
					"-keystore", store.getPath(), "-storepass", new String(STORE_PASSWORD)).redirectErrorStream(true).start();
			String output = new String(readAll(keytool.getInputStream()), StandardCharsets.UTF_8);
			try {
				if (keytool.waitFor() != 0) {
					throw new IOException("keytool: " + output);
				}
				KeyStore keys = KeyStore.getInstance("PKCS12");
				try (InputStream in = new FileInputStream(store)) {
					keys.load(in, STORE_PASSWORD);
				}
				KeyManagerFactory km = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				km.init(keys, STORE_PASSWORD);
				TrustManagerFactory tm = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				tm.init(keys);
				SSLContext context = SSLContext.getInstance("TLS");
				context.init(km.getKeyManagers(), tm.getTrustManagers(), null);
				tls = context;
			} catch (InterruptedException | java.security.GeneralSecurityException e) {
				throw new IOException(e);
			}
		}
		return tls;
	}

	private static void daemon(Runnable work) {
		Thread thread = new Thread(work, "api-stand-in");
		thread.setDaemon(true);
		thread.start();
	}

	private void accept() {
		while (!proxy.isClosed()) {
			try {
				Socket client = proxy.accept();
				daemon(() -> tunnel(client));
			} catch (IOException e) {
				return;
			}
		}
	}

	/** Answers a CONNECT request head with 200, then pipes the TLS bytes both ways to the HTTPS port. */
	private void tunnel(Socket client) {
		try (Socket from = client; Socket to = new Socket("127.0.0.1", http.getAddress().getPort())) {
			InputStream in = from.getInputStream();
			String head = "";
			while (!head.endsWith("\r\n\r\n")) {
				int b = in.read();
				if (b < 0) {
					return;
				}
				head += (char) b;
			}
			if (!head.startsWith("CONNECT ")) {
				from.getOutputStream().write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				return;
			}
			from.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			daemon(() -> {
				try {
					in.transferTo(to.getOutputStream());
					to.shutdownOutput();
				} catch (IOException e) {
					// the other direction closes both sockets
				}
			});
			to.getInputStream().transferTo(from.getOutputStream());
		} catch (IOException e) {
			// the app closed the connection
		}
	}

	public static void main(String[] args) throws Exception {
		ApiServer server = new ApiServer(Integer.parseInt(args[0]), args[1], "stubs/data/seed.json");
		System.out.println("API stand-in (HTTPS proxy) on 127.0.0.1:" + server.port());
	}

	public int port() {
		return proxy.getLocalPort();
	}

	public void stop() {
		try {
			proxy.close();
		} catch (IOException e) {
			// already closed
		}
		http.stop(0);
	}

	/** The server's state (couriers, orders, messages, fund_log, ...), for reading what changed. */
	public synchronized JSONObject data() {
		return data;
	}

	/** The code in the last SMS sent to this mobile, or null. */
	public synchronized String lastCode(String mobile) {
		for (int i = outbox.size() - 1; i >= 0; i--) {
			if (outbox.get(i).startsWith(mobile + " ")) {
				return outbox.get(i).substring(mobile.length() + 1);
			}
		}
		return null;
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
		byte[] out;
		String type = "application/json; charset=utf-8";
		int code = 200;
		try {
			if ("GET".equals(ex.getRequestMethod())) {
				synchronized (this) {
					out = files.get(path.toLowerCase(Locale.ROOT));
				}
				type = "application/octet-stream";
				if (out == null) {
					out = new byte[0];
					code = 404;
				}
			} else {
				Map<String, String> params = new HashMap<String, String>();
				Map<String, byte[]> uploads = new HashMap<String, byte[]>();
				parse(ex, readAll(ex.getRequestBody()), params, uploads);
				String name = path.substring(path.lastIndexOf('/') + 1).toLowerCase(Locale.ROOT);
				synchronized (this) {
					out = answer(name, params, uploads).toString().getBytes(StandardCharsets.UTF_8);
				}
			}
		} catch (JSONException | RuntimeException e) {
			e.printStackTrace();
			out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
			code = 500;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, out.length);
		OutputStream body = ex.getResponseBody();
		body.write(out);
		body.close();
	}

	private JSONObject answer(String name, Map<String, String> p, Map<String, byte[]> uploads) throws JSONException {
		String time = value(p, "time");
		if (!md5(time + key).equals(value(p, "token"))) {
			return reply(0, "token 校验失败", null);
		}
		switch (name) {
			case "login":
				return login(p);
			case "sendsms":
				return sendSms(p);
			case "validatecode":
				return code(p) ? reply(1, "验证成功", null) : reply(0, "验证码错误", null);
			case "register":
				return register(p, uploads);
			case "forgetpassword":
				return forgetPassword(p);
			case "getcompanylist":
				return reply(1, "ok", data.getJSONArray("companies"));
			case "changeversion":
				return reply(1, "ok", data.getJSONObject("version"));
			case "getsimpleinfo":
				return simpleInfo(find(data.getJSONArray("couriers"), "id", value(p, "courierId")));
			default:
				JSONObject courier = courierOf(p);
				if (courier == null) {
					return reply(2, "登录已失效，请重新登录", null);
				}
				return courierCall(name, courier, p, uploads);
		}
	}

	private JSONObject courierCall(String name, JSONObject me, Map<String, String> p, Map<String, byte[]> uploads)
			throws JSONException {
		int id = me.getInt("id");
		switch (name) {
			case "logout":
				sessions.values().remove(id);
				me.put("online_time", me.getLong("online_time") + number(p, "onlineTime"));
				return reply(1, "已退出", null);
			case "updateonlinetime":
				me.put("online_time", me.getLong("online_time") + number(p, "onlineTime"));
				return reply(1, "ok", null);
			case "updateusercompanyidinfo":
				JSONObject company = find(data.getJSONArray("companies"), "id", value(p, "companyId"));
				if (company == null) {
					return reply(0, "公司不存在", null);
				}
				me.put("company_id", company.getInt("id")).put("company_name", company.getString("company_name"));
				return reply(1, "修改成功", null);
			case "updateusernameinfo":
				return set(me, "username", value(p, "username"));
			case "updateusernumberinfo":
				return set(me, "number", value(p, "number"));
			case "updateuseravatarinfo":
				if (!uploads.containsKey("avatar")) {
					return reply(0, "请上传头像", null);
				}
				String avatar = store("Uploads/avatar/" + id + "_" + System.nanoTime() + ".jpg", uploads.get("avatar"));
				me.put("avatar", avatar);
				return reply(1, "上传成功", new JSONObject().put("avatar", avatar));
			case "updategrapstate":
				if (!value(p, "is_grap").matches("[12]")) {
					return reply(0, "参数错误", null);
				}
				me.put("is_grap", Integer.parseInt(value(p, "is_grap")));
				return reply(1, "设置成功", null);
			case "updategrapsettings":
				if (!value(p, "grap_type").matches("[123]") || number(p, "grap_distance") <= 0) {
					return reply(0, "参数错误", null);
				}
				me.put("grap_type", Integer.parseInt(value(p, "grap_type"))).put("grap_distance", number(p, "grap_distance"));
				return reply(1, "设置成功", null);
			case "updatelocation":
				me.put("lng", Double.parseDouble(value(p, "lng"))).put("lat", Double.parseDouble(value(p, "lat")));
				return reply(1, "ok", null);
			case "ordersimpleinfo":
				return openOrders(me, p);
			case "graborder":
				return grab(me, value(p, "orderId"));
			case "orderlist":
				return page(mine(data.getJSONArray("orders"), id, null), p);
			case "orderinfo": {
				JSONObject order = find(mine(data.getJSONArray("orders"), id, null), "id", value(p, "orderId"));
				if (order == null) {
					return reply(0, "订单不存在", null);
				}
				JSONObject info = new JSONObject(order.toString());
				info.put("express", order.optJSONArray("express") == null ? new JSONArray() : order.getJSONArray("express"));
				return reply(1, "ok", info);
			}
			case "delorder":
				return remove(data.getJSONArray("orders"), id, value(p, "orderId"), "订单不存在");
			case "fundlog":
				return page(mine(data.getJSONArray("fund_log"), id, value(p, "type")), p);
			case "withdrawal":
				return withdraw(me, p);
			case "messages":
				return reply(1, "ok", mine(data.getJSONArray("messages"), id, null));
			case "delmessage":
				return remove(data.getJSONArray("messages"), id, value(p, "messageId"), "消息不存在");
			case "giveqdisuggestion":
				if (value(p, "content").trim().isEmpty()) {
					return reply(0, "请填写内容", null);
				}
				data.append("suggestions", new JSONObject().put("courier_id", id).put("content", value(p, "content")));
				return reply(1, "提交成功", null);
			default:
				return reply(0, "接口不存在", null);
		}
	}

	private JSONObject login(Map<String, String> p) throws JSONException {
		JSONObject courier = find(data.getJSONArray("couriers"), "mobile", value(p, "mobile"));
		if (courier == null) {
			return reply(0, "该手机号未注册", null);
		}
		if (!courier.getString("password").equals(value(p, "password"))) {
			return reply(0, "密码错误", null);
		}
		sessions.values().remove(courier.getInt("id"));
		String session = UUID.randomUUID().toString().replace("-", "");
		sessions.put(session, courier.getInt("id"));
		courier.put("client_id", value(p, "client_id"));
		JSONObject user = new JSONObject(courier.toString());
		user.remove("password");
		return reply(1, "登录成功", user).put("sessionid", session);
	}

	private JSONObject sendSms(Map<String, String> p) throws JSONException {
		String mobile = value(p, "mobile");
		boolean known = find(data.getJSONArray("couriers"), "mobile", mobile) != null;
		if ("1".equals(value(p, "type")) && known) {
			return reply(0, "该手机号已注册", null);
		}
		if ("2".equals(value(p, "type")) && !known) {
			return reply(0, "该手机号未注册", null);
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(mobile, code);
		outbox.add(mobile + " " + code);
		System.out.println("[api stand-in] SMS to " + mobile + ": 您的验证码是" + code);
		return reply(1, "发送成功", null);
	}

	private boolean code(Map<String, String> p) {
		String code = codes.get(value(p, "mobile"));
		return code != null && code.equals(value(p, "code"));
	}

	private JSONObject register(Map<String, String> p, Map<String, byte[]> uploads) throws JSONException {
		String mobile = value(p, "mobile");
		if (!code(p)) {
			return reply(0, "验证码错误", null);
		}
		if (find(data.getJSONArray("couriers"), "mobile", mobile) != null) {
			return reply(0, "该手机号已注册", null);
		}
		if (value(p, "password").isEmpty()) {
			return reply(0, "请设置密码", null);
		}
		codes.remove(mobile);
		int id = data.getJSONArray("couriers").length() + 1;
		JSONObject courier = new JSONObject().put("id", id).put("mobile", mobile).put("password", value(p, "password"))
				.put("username", value(p, "username")).put("number", value(p, "number"))
				.put("company_id", value(p, "companyId")).put("company_name", value(p, "company_name"))
				.put("avatar", "").put("identity", "").put("grap_num", 0).put("online_time", 0).put("is_grap", 1)
				.put("grap_type", 3).put("grap_distance", 5).put("lng", 0).put("lat", 0).put("amount_funds", 0)
				.put("revenue_funds", 0).put("rate", 0).put("rank", 0);
		for (String file : new String[]{"avatar", "card"}) {
			if (uploads.containsKey(file)) {
				courier.put(file, store("Uploads/" + file + "/" + id + ".jpg", uploads.get(file)));
			}
		}
		data.getJSONArray("couriers").put(courier);
		return reply(1, "注册成功", id);
	}

	private JSONObject forgetPassword(Map<String, String> p) throws JSONException {
		JSONObject courier = find(data.getJSONArray("couriers"), "mobile", value(p, "mobile"));
		if (courier == null) {
			return reply(0, "该手机号未注册", null);
		}
		if (!code(p)) {
			return reply(0, "验证码错误", null);
		}
		codes.remove(value(p, "mobile"));
		courier.put("password", value(p, "password"));
		return reply(1, "重置成功", null);
	}

	private JSONObject simpleInfo(JSONObject courier) throws JSONException {
		if (courier == null) {
			return reply(0, "配送员不存在", null);
		}
		JSONObject info = new JSONObject();
		for (String field : new String[]{"avatar", "rate", "rank", "username", "revenue_funds", "amount_funds",
				"company_name", "number", "mobile"}) {
			info.put(field, courier.get(field));
		}
		info.put("num", mine(data.getJSONArray("orders"), courier.getInt("id"), null).length());
		return reply(1, "ok", info);
	}

	/** Open orders within grap_distance km of the courier, of its grap_type, none while it rests. */
	private JSONObject openOrders(JSONObject me, Map<String, String> p) throws JSONException {
		double lng = p.containsKey("lng") ? Double.parseDouble(p.get("lng")) : me.getDouble("lng");
		double lat = p.containsKey("lat") ? Double.parseDouble(p.get("lat")) : me.getDouble("lat");
		JSONArray open = new JSONArray();
		JSONArray orders = data.getJSONArray("orders");
		long now = System.currentTimeMillis() / 1000;
		for (int i = 0; me.getInt("is_grap") == 1 && i < orders.length(); i++) {
			JSONObject order = orders.getJSONObject(i);
			if (order.getInt("courier_id") != 0 || order.getLong("overdue_time") <= now) {
				continue;
			}
			long metres = Math.round(distance(lat, lng, order.getDouble("lat"), order.getDouble("lng")));
			boolean wanted = me.getInt("grap_type") == 3 || (me.getInt("grap_type") == 2) == (order.getInt("type") == 4);
			if (wanted && metres <= me.getDouble("grap_distance") * 1000) {
				open.put(new JSONObject(order.toString()).put("distance", metres));
			}
		}
		return reply(1, "ok", open);
	}

	private JSONObject grab(JSONObject me, String orderId) throws JSONException {
		JSONObject order = find(data.getJSONArray("orders"), "id", orderId);
		if (order == null) {
			return reply(0, "订单不存在", null);
		}
		if (order.getInt("courier_id") != 0) {
			return reply(0, "手慢了，订单已被抢走", null);
		}
		if (order.getLong("overdue_time") <= System.currentTimeMillis() / 1000) {
			return reply(0, "订单已过期", null);
		}
		order.put("courier_id", me.getInt("id")).put("evaluation_status", 0);
		me.put("grap_num", me.getInt("grap_num") + 1);
		return reply(1, "抢单成功", null);
	}

	private JSONObject withdraw(JSONObject me, Map<String, String> p) throws JSONException {
		BigDecimal amount;
		try {
			amount = new BigDecimal(value(p, "amount"));
		} catch (NumberFormatException e) {
			return reply(0, "提现金额有误", null);
		}
		BigDecimal balance = new BigDecimal(me.get("amount_funds").toString());
		if (amount.signum() <= 0) {
			return reply(0, "提现金额有误", null);
		}
		if (amount.compareTo(balance) > 0) {
			return reply(0, "提现金额不能大于余额", null);
		}
		me.put("amount_funds", balance.subtract(amount).toPlainString());
		long now = System.currentTimeMillis() / 1000;
		for (int type = 1; type <= 2; type++) {
			data.getJSONArray("fund_log").put(new JSONObject().put("courier_id", me.getInt("id")).put("type", type)
					.put("amount", amount.negate().toPlainString()).put("content", "提现到" + value(p, "bank"))
					.put("create_time", now));
		}
		return reply(1, "申请成功", null);
	}

	private JSONObject set(JSONObject me, String field, String value) throws JSONException {
		if (value.trim().isEmpty()) {
			return reply(0, "内容不能为空", null);
		}
		me.put(field, value.trim());
		return reply(1, "修改成功", null);
	}

	/** Removes the courier's own row with this id. */
	private JSONObject remove(JSONArray rows, int courierId, String id, String missing) throws JSONException {
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			if (row.getString("id").equals(id) && row.getInt("courier_id") == courierId) {
				rows.remove(i);
				return reply(1, "删除成功", null);
			}
		}
		return reply(0, missing, null);
	}

	/** The courier's rows (of the given type when not null), newest first. */
	private JSONArray mine(JSONArray rows, int courierId, String type) throws JSONException {
		JSONArray own = new JSONArray();
		for (int i = rows.length() - 1; i >= 0; i--) {
			JSONObject row = rows.getJSONObject(i);
			if (row.getInt("courier_id") == courierId && (type == null || type.equals(row.getString("type")))) {
				own.put(row);
			}
		}
		return own;
	}

	private JSONObject page(JSONArray rows, Map<String, String> p) throws JSONException {
		int page = Math.max(1, (int) number(p, "page"));
		JSONArray result = new JSONArray();
		for (int i = (page - 1) * PAGE_SIZE; i < Math.min(rows.length(), page * PAGE_SIZE); i++) {
			result.put(rows.get(i));
		}
		int total = (rows.length() + PAGE_SIZE - 1) / PAGE_SIZE;
		return reply(1, "ok", new JSONObject().put("result", result)
				.put("page", new JSONObject().put("page", page).put("totalPage", total)));
	}

	private JSONObject courierOf(Map<String, String> p) throws JSONException {
		Integer id = sessions.get(value(p, "sessionid"));
		return id == null ? null : find(data.getJSONArray("couriers"), "id", String.valueOf(id));
	}

	private static JSONObject find(JSONArray rows, String field, String value) throws JSONException {
		for (int i = 0; i < rows.length(); i++) {
			if (rows.getJSONObject(i).optString(field).equals(value)) {
				return rows.getJSONObject(i);
			}
		}
		return null;
	}

	private String store(String path, byte[] bytes) {
		files.put(path.toLowerCase(Locale.ROOT), bytes);
		return path;
	}

	private static JSONObject reply(int status, String msg, Object payload) throws JSONException {
		JSONObject reply = new JSONObject().put("status", status).put("msg", msg);
		return payload == null ? reply : reply.put("data", payload);
	}

	private static String value(Map<String, String> p, String name) {
		return p.containsKey(name) ? p.get(name) : "";
	}

	private static double number(Map<String, String> p, String name) {
		try {
			return Double.parseDouble(value(p, name));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** Form fields into params; multipart file parts into uploads. */
	private static void parse(HttpExchange ex, byte[] body, Map<String, String> params, Map<String, byte[]> uploads)
			throws IOException {
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (!type.startsWith("multipart/form-data")) {
			for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
							URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
			return;
		}
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
		String raw = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : raw.split(java.util.regex.Pattern.quote(boundary))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			String head = part.substring(0, split);
			byte[] content = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
			String name = head.replaceAll("(?s).*?[; ]name=\"([^\"]*)\".*", "$1");
			if (head.contains("filename=")) {
				uploads.put(name, content);
			} else {
				params.put(name, new String(content, StandardCharsets.UTF_8));
			}
		}
	}
}
