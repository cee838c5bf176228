/*
 * Stand-in for the servers the app talks to, which can't be had here: the account server
 * (www.sportserver.example /export/: login, register, find password, feedback), the version
 * server (version.example:8001) and its download host (download.example), and WeChat's sign-in
 * API (api.weixin.qq.com /sns/). One JDK HttpServer on 127.0.0.1 ports 80 and 8001; stubs/hosts,
 * given to the test JVM as -Djdk.net.hosts.file, sends those host names here. It answers from
 * what it holds: accounts, the WeChat codes and tokens it issued, the served version, the
 * feedback it received. It is started once per JVM (a second class loader finds it running).
 */
package com.pelrinor.funrun.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class StandInServer {

	public static class Account {
		public final String pwd, mid, name, face; // pwd: lower-case hex MD5
		public final boolean active;

		Account(String pwd, String mid, String name, String face, boolean active) {
			this.pwd = pwd; this.mid = mid; this.name = name; this.face = face; this.active = active;
		}
	}

	/** Accounts by email; WeChat accounts by "wx:" + openid. */
	public static final Map<String, Account> accounts = new ConcurrentHashMap<>();
	/** The version the version server offers. */
	public static volatile int servedVersion = 1;
	public static final List<String> feedback = new CopyOnWriteArrayList<>();
	/** Each request as "host/path?query", in the order received. */
	public static final List<String> requests = new CopyOnWriteArrayList<>();

	private static final Map<String, String[]> wxUsers = new ConcurrentHashMap<>(); // openid -> nickname, headimgurl
	private static final Map<String, String> codes = new ConcurrentHashMap<>(); // code -> openid
	private static final Map<String, String> refreshTokens = new ConcurrentHashMap<>(); // -> openid
	private static final Map<String, String> accessTokens = new ConcurrentHashMap<>(); // -> openid
	private static final AtomicInteger nextMid = new AtomicInteger(1003);

	static {
		accounts.put("demo@funrun.example", new Account(md5("run123"), "1001", "Demo Runner", "1001.png", true));
		accounts.put("new@funrun.example", new Account(md5("run123"), "1002", "New Runner", "__default.png", false));
	}

	public static synchronized void start() throws Exception {
		if (System.getProperty("funrun.standin") != null) {
			return;
		}
		for (int port : new int[] {80, 8001}) {
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			server.createContext("/", StandInServer::handle);
			server.start();
		}
		System.setProperty("funrun.standin", "started");
	}

	/** A code for this WeChat user, as the WeChat app obtains one when the user agrees. */
	public static String issueWXCode(String openid, String nickname, String headimgurl) {
		wxUsers.put(openid, new String[] {nickname, headimgurl});
		String code = UUID.randomUUID().toString();
		codes.put(code, openid);
		return code;
	}

	/** The address of the file the version server offers. */
	public static String servedFile() {
		return "http://download.example/download/app/funrun-" + servedVersion + ".apk";
	}

	private static void handle(HttpExchange ex) throws java.io.IOException {
		String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":.*", "");
		String path = ex.getRequestURI().getPath();
		String query = ex.getRequestURI().getRawQuery();
		requests.add(host + path + (query == null ? "" : "?" + query));
		Map<String, String> q = new HashMap<>();
		if (query != null) {
			for (String pair : query.split("&")) {
				String[] kv = pair.split("=", 2);
				q.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
		}
		byte[] body;
		int status = 200;
		switch (host + path) {
		case "www.sportserver.example/export/login1.php": body = json(login(q)); break;
		case "www.sportserver.example/export/register.php": body = json(register(q.get("email"), q.get("pwd"))); break;
		case "www.sportserver.example/export/findpwd.php":
			body = json("result", accounts.containsKey(String.valueOf(q.get("email"))) ? "0" : "1");
			break;
		case "www.sportserver.example/export/feedback.php":
			String content = q.get("content");
			boolean ok = content != null && !content.isEmpty() && feedback.add(content);
			body = json("result", ok ? "0" : "1");
			break;
		case "version.example/version/api/version.php":
			body = json("versionCode", String.valueOf(servedVersion), "file", servedFile());
			break;
		// Only the code is checked here, whereas WeChat's endpoint also demands the appid, secret
		// and grant_type. Each code can be used once, as at WeChat.
		case "api.weixin.qq.com/sns/oauth2/access_token": body = json(issueToken(codes.remove(String.valueOf(q.get("code"))))); break;
		case "api.weixin.qq.com/sns/oauth2/refresh_token": body = json(issueToken(refreshTokens.get(String.valueOf(q.get("refresh_token"))))); break;
		case "api.weixin.qq.com/sns/userinfo":
			String openid = q.get("openid");
			String[] user = openid == null ? null : wxUsers.get(openid);
			// Answers openid, nickname and headimgurl only; WeChat's userinfo also carries sex,
			// city, country and more.
			body = user != null && openid.equals(accessTokens.get(String.valueOf(q.get("access_token"))))
					? json("openid", openid, "nickname", user[0], "headimgurl", user[1])
					: json("errcode", "40001", "errmsg", "invalid access_token");
			break;
		default:
			if (("http://" + host + path).equals(servedFile())) {
				body = ("apk of version " + servedVersion).getBytes(StandardCharsets.UTF_8);
			} else {
				status = 404;
				body = json("result", "404");
			}
		}
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static String[] login(Map<String, String> q) {
		Account a;
		if ("2".equals(q.get("type"))) {
			String openid = q.get("openid");
			if (openid == null || !openid.equals(accessTokens.get(String.valueOf(q.get("acces_tokn"))))) {
				return new String[] {"result", "3"};
			}
			a = accounts.computeIfAbsent("wx:" + openid, k -> new Account("", String.valueOf(nextMid.getAndIncrement()),
					wxUsers.get(openid)[0], "__default.png", true));
		} else {
			a = accounts.get(String.valueOf(q.get("user")));
			if (a == null || !a.pwd.equals(q.get("pwd"))) {
				return new String[] {"result", "2"};
			}
			if (!a.active) {
				return new String[] {"result", "5"};
			}
		}
		return new String[] {"result", "0", "mid", a.mid, "name", a.name, "face", a.face};
	}

	private static String[] register(String email, String pwd) {
		if (email == null || !email.contains("@") || pwd == null || !pwd.matches("[0-9a-f]{32}")
				|| accounts.putIfAbsent(email, new Account(pwd, String.valueOf(nextMid.getAndIncrement()),
						email.substring(0, email.indexOf('@')), "__default.png", true)) != null) {
			return new String[] {"result", "1"};
		}
		return new String[] {"result", "0"};
	}

	// A fresh access and refresh token for openid (null: the code or refresh token was not issued here)
	private static String[] issueToken(String openid) {
		if (openid == null) {
			return new String[] {"errcode", "40029", "errmsg", "invalid code"};
		}
		String access = UUID.randomUUID().toString(), refresh = UUID.randomUUID().toString();
		accessTokens.put(access, openid);
		refreshTokens.put(refresh, openid);
		// expires_in reads 7200, but tokens issued here never lapse, while WeChat's expire after
		// that many seconds.
		return new String[] {"access_token", access, "expires_in", "7200", "refresh_token", refresh,
				"openid", openid, "scope", "snsapi_userinfo"};
	}

	private static byte[] json(String... kv) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2) {
			// Every value goes out as a JSON string, so expires_in and errcode arrive quoted,
			// whereas WeChat sends them as numbers.
			sb.append(i == 0 ? "" : ",").append('"').append(kv[i]).append("\":\"")
					.append(kv[i + 1].replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
		}
		return sb.append('}').toString().getBytes(StandardCharsets.UTF_8);
	}

	private static String md5(String s) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
