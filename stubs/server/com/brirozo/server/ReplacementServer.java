/*
 * Replacement for the app's servers, for the tests and the start: one nanohttpd server on
 * 127.0.0.1:80 and, over TLS, :443 (news API /index.php?r=api/<action>, comment and user API /api,
 * account API /api.php, pictures /img/*, the update file /files/*) and 127.0.0.1:8888 over TLS (SMS
 * service /msg/index.php?r=api/<action>). TLS uses the key that the build made, the file that the
 * JVM is given as javax.net.ssl.trustStore. It answers from what it holds, seeded from seed.json,
 * always HTTP 200 with a JSON object. Codes and keys follow the app's parsing code.
 */
package com.brirozo.server;

import com.brirozo.hk.tool.Constants;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLServerSocketFactory;

public class ReplacementServer {
	private static final String[] KINDS = {"points", "pinglun", "wenda", "toupiao", "dongtai", "push", "version"};
	private static ReplacementServer running;

	private final Map<String, List<JSONObject>> news = new HashMap<>();	// seed lists, newest first
	private final List<JSONObject> users = new ArrayList<>();
	private final Map<String, String> tokens = new HashMap<>();			// auth_token -> uid
	private final Map<String, List<JSONObject>> threads = new HashMap<>();	// sourceid -> comments, newest first
	private final Map<String, List<JSONObject>> replies = new HashMap<>();	// comment _id -> replies, newest first
	private final Map<String, JSONObject> commentsById = new HashMap<>();
	private final Map<String, String> lastContent = new HashMap<>();		// uid -> last comment text
	private final Map<String, JSONObject> smsCodes = new HashMap<>();		// phone -> {code, time, used}
	private final List<JSONObject> requests = new ArrayList<>();			// {secure, method, query, params}, oldest first
	private JSONObject words;											// review and banned words for comments
	private final Random random = new Random();
	private int nextCommentId = 1;

	/** Starts the server once per JVM; a port already bound (by this class in another class loader) counts as running. */
	public static synchronized ReplacementServer start() {
		if (running == null) {
			running = new ReplacementServer();
			try {
				running.listen(80, false);
				running.listen(443, true);
				running.listen(8888, true);
			} catch (IOException e) {
				System.out.println("ReplacementServer: " + e.getMessage() + ", taken as already running");
			}
		}
		return running;
	}

	/** Points the app's SMS-service URLs at this machine; call it where the app's classes live (inside Robolectric). */
	public static void pointAppAtThisMachine() {
		String sms = "https://127.0.0.1:8888/msg/index.php?r=api/";
		Constants.GET_CODE_URL = sms + "send";
		Constants.VERIFICATE_CODE = sms + "verify";
		Constants.RESET_URL = sms + "resetPassword";
	}

	private ReplacementServer() {
		try (InputStream in = getClass().getResourceAsStream("seed.json")) {
			JSONObject seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			for (String kind : KINDS) {
				String time = kind.equals("points") ? "fabushijian" : kind.equals("version") ? "version_num" : "pub_time";
				List<JSONObject> list = objects(seed.getJSONArray(kind));
				list.sort(Comparator.comparingDouble((JSONObject o) -> o.optDouble(time, 0)).reversed());
				news.put(kind, list);
			}
			for (JSONObject poll : news.get("toupiao"))
				percentages(poll.getJSONArray("option"));
			users.addAll(objects(seed.getJSONArray("users")));
			words = seed.getJSONObject("words");
			for (JSONObject c : objects(seed.getJSONArray("comments")))
				addComment(c);
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("seed.json", e);
		}
	}

	private void listen(int port, boolean secure) throws IOException {
		NanoHTTPD server = new NanoHTTPD("127.0.0.1", port) {
			@Override
			public Response serve(IHTTPSession session) {
				return ReplacementServer.this.serve(session, secure);
			}
		};
		if (secure)
			server.makeSecure(tls(), null);
		server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
	}

	/** The build's key store (pom.xml: target/tls.p12), which the JVM also trusts. */
	private static SSLServerSocketFactory tls() throws IOException {
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(in, password);
			KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			factory.init(keys, password);
			return NanoHTTPD.makeSSLSocketFactory(keys, factory);
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	private Response serve(IHTTPSession session, boolean secure) {
		String path = session.getUri();
		if (path.startsWith("/img/") || path.startsWith("/files/")) {
			InputStream in = getClass().getResourceAsStream(path.substring(1));
			if (in == null)
				return NanoHTTPD.newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "not found");
			return NanoHTTPD.newChunkedResponse(Response.Status.OK,
					path.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive", in);
		}
		JSONObject answer;
		try {
			String query = String.valueOf(session.getQueryParameterString());	// parseBody puts a form body there
			Map<String, String> p = params(session);
			synchronized (this) {
				requests.add(new JSONObject().put("secure", secure).put("method", session.getMethod().name()).put("query", query)
						.put("params", new JSONObject(p)));
				answer = answer(path, p);
			}
		} catch (Exception e) {
			answer = error(500, e.toString());
		}
		return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "application/json; charset=utf-8", answer.toString());
	}

	/** Query and body parameters together; multipart text parts are read as UTF-8. */
	private static Map<String, String> params(IHTTPSession session) throws Exception {
		String type = session.getHeaders().get("content-type");
		if (type != null && type.startsWith("multipart/"))	// nanohttpd reads parts in this charset (US-ASCII if none)
			session.getHeaders().put("content-type", type.replaceAll(";\\s*charset=[^;]*", "") + "; charset=UTF-8");
		Map<String, String> files = new HashMap<>();
		session.parseBody(files);
		Map<String, String> p = new HashMap<>();
		for (Map.Entry<String, List<String>> e : session.getParameters().entrySet())
			p.put(e.getKey(), e.getValue().get(0));
		for (Map.Entry<String, String> f : files.entrySet())	// parts with their own Content-Type land in temp files ("" if empty)
			p.put(f.getKey(), f.getValue().isEmpty() ? "" : new String(Files.readAllBytes(Paths.get(f.getValue())), StandardCharsets.UTF_8));
		return p;
	}

	private JSONObject answer(String path, Map<String, String> p) throws JSONException {
		String r = p.getOrDefault("r", "");
		if (path.equals("/index.php") && r.startsWith("api/"))
			return news(r.substring(4), p);
		if (path.equals("/msg/index.php") && r.startsWith("api/"))
			return sms(r.substring(4), p);
		if (path.equals("/api"))
			return discuss(p.get("a") + "/" + p.get("m"), p);
		if (path.equals("/api.php") && "txz".equals(p.get("t")))
			return account(String.valueOf(p.get("m")), p);
		return error(404, "unknown request " + path);
	}

	// ---- news API ----

	private JSONObject news(String action, Map<String, String> p) throws JSONException {
		switch (action) {
		case "getGuandianList":
			return page(news.get("points"), p);
		case "getPinglunList":
			return page(news.get("pinglun"), p);
		case "getDongtaiList":
			return page(news.get("dongtai"), p);
		case "getWendaList": {
			List<JSONObject> answered = new ArrayList<>();
			for (JSONObject q : news.get("wenda"))
				if (q.has("answer_time"))
					answered.add(q);
			return page(answered, p);
		}
		case "updateGuandianZan":
		case "pinglunZan": {
			JSONObject item = item(action.equals("pinglunZan") ? "pinglun" : "points", p.get("id"));
			if (item == null)
				return error(404, "no such item");
			item.put("zan", item.getInt("zan") + 1);
			return result(item.get("zan"));
		}
		case "fabuWenda": {
			List<JSONObject> questions = news.get("wenda");
			int id = 1;
			for (JSONObject q : questions)
				id = Math.max(id, q.getInt("id") + 1);
			questions.add(0, new JSONObject().put("id", id).put("from_type", p.get("from_type"))
					.put("question_title", p.get("question_title")).put("question", p.get("question"))
					.put("user_name", p.getOrDefault("user_name", "")).put("pub_time", now()));
			return result(id);
		}
		case "getNewToupiao": {	// one poll a page, newest first; past the end an empty poll
			List<JSONObject> polls = news.get("toupiao");
			int page = Integer.parseInt(p.getOrDefault("page", "1"));
			JSONObject poll = page >= 1 && page <= polls.size() ? polls.get(page - 1) : new JSONObject();
			return new JSONObject().put("code", 200).put("error_msg", "").put("count", polls.size()).put("data", poll);
		}
		case "clickOption":
			for (JSONObject poll : news.get("toupiao")) {
				JSONArray options = poll.getJSONArray("option");
				for (int i = 0; i < options.length(); i++) {
					JSONObject option = options.getJSONObject(i);
					if (option.getString("id").equals(p.get("id"))) {
						option.put("count", option.getInt("count") + 1);
						percentages(options);
						return result(option.get("per"));
					}
				}
			}
			return error(404, "no such option");
		case "getPushInfo": {
			JSONObject notice = item("push", p.get("id"));
			return notice == null ? error(404, "no such notice") : new JSONObject(notice.toString()).put("code", 200);
		}
		case "getNewVersion":
			return list(200, news.get("version").subList(0, Math.min(1, news.get("version").size())));
		default:
			return error(404, "unknown action " + action);
		}
	}

	private static void percentages(JSONArray options) throws JSONException {
		int total = 0;
		for (int i = 0; i < options.length(); i++)
			total += options.getJSONObject(i).getInt("count");
		for (int i = 0; i < options.length(); i++) {
			JSONObject o = options.getJSONObject(i);
			o.put("per", total == 0 ? 0 : Math.round(100f * o.getInt("count") / total));
		}
	}

	private JSONObject page(List<JSONObject> items, Map<String, String> p) throws JSONException {
		return list(200, slice(items, number(p.get("page"), 1), number(p.get("page_size"), 10)));
	}

	// ---- comment and user API ----

	private JSONObject discuss(String action, Map<String, String> p) throws JSONException {
		List<JSONObject> thread = threads.getOrDefault(p.get("sourceid"), new ArrayList<>());
		switch (action) {
		case "comment/source_info":
			return new JSONObject().put("code", "22000").put("data", new JSONObject().put("n_comment", String.valueOf(thread.size())));
		case "comment/comment_hot": {	// liked comments, most liked first
			List<JSONObject> hot = new ArrayList<>();
			for (JSONObject c : thread)
				if (c.getInt("n_active") > 0)
					hot.add(c);
			hot.sort(Comparator.comparingInt((JSONObject c) -> c.optInt("n_active")).reversed());
			return commentList(hot.subList(0, Math.min(hot.size(), number(p.get("n"), 10))), true);
		}
		case "comment/comment_list":
			return commentList(slice(thread, number(p.get("p"), 1), number(p.get("n"), 10)), true);
		case "comment/reply_list":
			return commentList(slice(replies.getOrDefault(p.get("cid"), new ArrayList<>()), number(p.get("p"), 1), number(p.get("n"), 5)), false);
		case "comment/dig": {
			JSONObject c = commentsById.get(p.get("cid"));
			if (c == null)
				return error("22002", "no such comment");
			c.put("n_active", c.getInt("n_active") + 1);
			return new JSONObject().put("code", "22000").put("msg", "ok");
		}
		case "comment/addnew": {
			String uid = p.get("uid"), content = p.get("content"), cid = p.get("cid");
			if (uid == null || !uid.equals(tokens.get(p.get("token"))))
				return error("22008", "invalid user");
			if (content == null || content.equals(lastContent.get(uid)))
				return error("22017", "same content");
			if (holds(words.getJSONArray("banned"), content))
				return error("22016", "banned content");
			if (holds(words.getJSONArray("review"), content))
				return error("22100", "held for review");
			boolean reply = cid != null && p.get("at_uname") != null;
			if (reply && !commentsById.containsKey(cid))
				return error("22002", "no such comment");
			addComment(new JSONObject().put("_id", nextCommentId).put("sourceid", p.get("sourceid")).put("cid", reply ? cid : null)
					.put("at_uname", reply ? p.get("at_uname") : null).put("uid", uid).put("content", content)
					.put("os", p.getOrDefault("os", "android")).put("ctime", now()).put("coord", p.get("coord")));
			lastContent.put(uid, content);
			return new JSONObject().put("code", "22000").put("msg", "ok");
		}
		case "userinfo/appLogin": {
			JSONObject u = user(p.get("username"));
			if (u == null)
				return error("22013", "用户不存在");
			if (!u.optString("password").equals(p.get("password")))
				return error("22014", "用户名或密码错误");
			return login(u);
		}
		case "userinfo/appOpenLogin": {
			JSONObject u = null;
			for (JSONObject o : users)
				if (o.optString("source").equals(p.get("source")) && o.optString("openid").equals(p.get("openid")))
					u = o;
			if (u == null) {
				u = new JSONObject().put("uid", users.size() + 1).put("openid", p.get("openid")).put("source", p.get("source"))
						.put("platform", "open").put("avatar_diy", "1");
				users.add(u);
			}
			u.put("nickname", p.get("nickname")).put("avatar", p.getOrDefault("avatar", ""));
			return login(u);
		}
		default:
			return error("22404", "unknown action " + action);
		}
	}

	/** Whether the text holds one of the words. */
	private static boolean holds(JSONArray words, String text) throws JSONException {
		for (int i = 0; i < words.length(); i++)
			if (text.contains(words.getString(i)))
				return true;
		return false;
	}

	/** Stores a comment (or, with "cid", a reply under that comment). */
	private void addComment(JSONObject c) throws JSONException {
		String id = c.getString("_id");
		nextCommentId = Math.max(nextCommentId, c.getInt("_id") + 1);
		c.put("n_reply", 0).put("n_active", c.optInt("n_active")).put("os", c.optString("os", "android")).put("loc", c.optString("loc"));
		commentsById.put(id, c);
		if (c.has("cid")) {
			JSONObject parent = commentsById.get(c.getString("cid"));
			parent.put("n_reply", parent.getInt("n_reply") + 1);
			replies.computeIfAbsent(c.getString("cid"), k -> new ArrayList<>()).add(0, c);
		} else {
			threads.computeIfAbsent(c.getString("sourceid"), k -> new ArrayList<>()).add(0, c);
		}
	}

	/** A comment list answer: 22000 with items (each with its author, top ones with their first 5 replies), or 22001 when empty. */
	private JSONObject commentList(List<JSONObject> items, boolean withReplies) throws JSONException {
		return items.isEmpty() ? error(22001, "no comments") : list(22000, views(items, withReplies));
	}

	private List<JSONObject> views(List<JSONObject> items, boolean withReplies) throws JSONException {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject c : items) {
			JSONObject v = new JSONObject(c.toString());
			JSONObject u = find("uid", c.getString("uid"));
			String source = u.optString("source");
			v.put("user", new JSONObject().put("platform", u.optString("platform")).put("avatar", u.optString("avatar"))
					.put("nickname", u.optString("nickname")).put("avatar_diy", u.optString("avatar_diy"))
					.put("source", source.equals("sina") ? "新浪微博" : source.equals("qq") ? "QQ" : source.equals("weixin") ? "微信" : ""));
			if (withReplies)
				v.put("reply", new JSONArray(views(slice(replies.getOrDefault(c.getString("_id"), new ArrayList<>()), 1, 5), false)));
			out.add(v);
		}
		return out;
	}

	private JSONObject login(JSONObject u) throws JSONException {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, u.getString("uid"));
		return new JSONObject().put("code", "22000").put("data", new JSONObject().put("uid", u.getString("uid"))
				.put("nickname", u.optString("nickname")).put("avatar", u.optString("avatar")).put("auth_token", token)
				.put("platform", u.optString("platform")).put("avatar_diy", u.optString("avatar_diy")));
	}

	// ---- account API, SMS service ----

	private JSONObject account(String action, Map<String, String> p) throws JSONException {
		String mobile = p.get("mobile"), name = p.get("username"), phone = p.get("email"), password = p.get("password");
		switch (action) {
		case "check_mobile":
			if (!md5("t=txzm=check_mobilemobile=" + mobile).equals(p.get("sign")))
				return error("100001", "签名错误");
			return find("phone", mobile) != null ? error("100017", "手机号已注册") : error("100018", "手机号未注册");
		case "register":
			if (!md5("t=txzm=registerusername=" + name + "email=" + phone + "password=" + password).equals(p.get("sign")))
				return error("100001", "签名错误");
			if (find("username", name) != null)
				return error("100006", "用户名已存在");
			if (find("phone", phone) != null)
				return error("100007", "手机号已注册");
			users.add(new JSONObject().put("uid", users.size() + 1).put("username", name).put("phone", phone).put("password", password)
					.put("nickname", name).put("avatar", "").put("avatar_diy", "0").put("platform", "mobile").put("source", ""));
			return new JSONObject().put("code", "100005").put("msg", "注册成功");
		default:
			return error("100404", "unknown action " + action);
		}
	}

	private JSONObject sms(String action, Map<String, String> p) throws JSONException {
		String phone = p.get("phone_number");
		switch (action) {
		case "send": {
			if (!signedToday("hukan=" + phone + "=", p.get("token")))
				return error("10", "token error");
			String code = String.format("%06d", random.nextInt(1000000));
			smsCodes.put(phone, new JSONObject().put("code", code).put("time", System.currentTimeMillis()).put("used", false));
			// No text message goes out, unlike a real SMS service, which would send the code to
			// the phone. The code is only printed here and kept for smsCode.
			System.out.println("SMS to " + phone + ": " + code);
			return new JSONObject().put("code", "200").put("msg", "sent");
		}
		case "verify": {	// 200 right, 20 wrong, 50 already used, 30 older than 10 minutes
			JSONObject sent = smsCodes.get(phone);
			if (sent == null || !sent.getString("code").equals(p.get("verify_code")))
				return error("20", "验证码错误");
			if (sent.getBoolean("used"))
				return error("50", "验证码已使用");
			if (System.currentTimeMillis() - sent.getLong("time") > 10 * 60 * 1000)
				return error("30", "验证码已过期");
			sent.put("used", true);
			return new JSONObject().put("code", "200").put("msg", "ok");
		}
		case "resetPassword": {
			String email = p.get("email"), password = p.get("password");
			if (!md5("t=txzm=reset_passwordemail=" + email + "password=" + password).equals(p.get("sign")))
				return error("100001", "签名错误");
			JSONObject u = find("phone", email);
			if (u == null)
				return error("100022", "手机号未注册");
			u.put("password", password);
			return new JSONObject().put("code", "100021").put("msg", "密码已修改");
		}
		default:
			return error("404", "unknown action " + action);
		}
	}

	// ---- what the tests read ----

	/** The last SMS code sent to this phone, or null. */
	public synchronized String smsCode(String phone) {
		JSONObject sent = smsCodes.get(phone);
		return sent == null ? null : sent.optString("code");
	}

	/** The last request whose parameters (query and body) had this value, or null: {secure, method, query, params}. */
	public synchronized JSONObject lastRequest(String name, String value) {
		for (int i = requests.size() - 1; i >= 0; i--)
			if (value.equals(requests.get(i).optJSONObject("params").optString(name, null)))
				return requests.get(i);
		return null;
	}

	/** The user with this user name or phone number, or null. */
	public synchronized JSONObject user(String nameOrPhone) {
		JSONObject u = find("username", nameOrPhone);
		return u != null ? u : find("phone", nameOrPhone);
	}

	/** Comments of a thread (e.g. "point6"), newest first; replies are under replies(_id). */
	public synchronized List<JSONObject> comments(String sourceid) {
		return new ArrayList<>(threads.getOrDefault(sourceid, new ArrayList<>()));
	}

	public synchronized List<JSONObject> replies(String cid) {
		return new ArrayList<>(replies.getOrDefault(cid, new ArrayList<>()));
	}

	/** The held items of a kind (points, pinglun, wenda, toupiao, dongtai, push, version), newest first. */
	public synchronized List<JSONObject> items(String kind) {
		return new ArrayList<>(news.get(kind));
	}

	/** One item of a kind by id, or null. */
	public synchronized JSONObject item(String kind, String id) {
		for (JSONObject o : news.get(kind))
			if (o.optString("id").equals(id))
				return o;
		return null;
	}

	// ---- helpers ----

	/** The user whose key has this (non-empty) value, or null. */
	private JSONObject find(String key, String value) {
		for (JSONObject u : users)
			if (value != null && !value.isEmpty() && u.optString(key).equals(value))
				return u;
		return null;
	}

	private static JSONObject list(int code, List<JSONObject> data) throws JSONException {
		return new JSONObject().put("code", code).put("error_msg", "").put("count", data.size()).put("data", new JSONArray(data));
	}

	private static JSONObject result(Object data) throws JSONException {
		return new JSONObject().put("code", 200).put("data", String.valueOf(data)).put("error_msg", "").put("count", 0);
	}

	private static JSONObject error(Object code, String msg) {
		try {
			return new JSONObject().put("code", code).put("msg", msg).put("error_msg", msg);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static <T> List<T> slice(List<T> all, int page, int size) {
		int from = Math.max(page - 1, 0) * Math.max(size, 0);
		return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(from + size, all.size()));
	}

	private static List<JSONObject> objects(JSONArray array) throws JSONException {
		List<JSONObject> list = new ArrayList<>();
		for (int i = 0; i < array.length(); i++)
			list.add(array.getJSONObject(i));
		return list;
	}

	private static int number(String s, int otherwise) {
		return s == null || s.isEmpty() ? otherwise : Integer.parseInt(s.trim());
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	/** The client signs with its local date (yyyyMMdd); a day either side is accepted. */
	private static boolean signedToday(String prefix, String sign) {
		for (int day = -1; day <= 1; day++)
			if (md5(prefix + LocalDate.now().plusDays(day).format(DateTimeFormatter.BASIC_ISO_DATE)).equals(sign))
				return true;
		return false;
	}

	private static String md5(String s) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
