package gameserver;

import android.util.Base64;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the game's servers (launch, trade and APK download), which are not rebuilt here:
 * one HTTP server on loopback. The launch servlet records each activation and offers the release
 * given at the start; the download path serves that release's file; the trade servlet signs each
 * order with the server's own RSA key, made when it starts.
 */
public class GameServer {
	static final String APK_PATH = "/download/lssj.apk";

	public final List<JSONObject> activations = Collections.synchronizedList(new ArrayList<JSONObject>());
	public final List<JSONObject> orders = Collections.synchronizedList(new ArrayList<JSONObject>());

	private final HttpServer server;
	private final int versionCode;
	private final String versionName;
	private final byte[] apk;
	private final KeyPair keys;

	public GameServer(int port, int versionCode, String versionName, byte[] apk) throws Exception {
		this.versionCode = versionCode;
		this.versionName = versionName;
		this.apk = apk;
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		keys = generator.generateKeyPair();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/ResourceServer/ClientLaunchServlet", this::launch);
		server.createContext("/BillingServer/AlipayTradeServlet", this::trade);
		server.createContext(APK_PATH, exchange -> reply(exchange, "application/vnd.android.package-archive", apk));
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void launch(HttpExchange exchange) throws IOException {
		JSONObject answer = new JSONObject();
		try {
			JSONObject params = params(exchange);
			if (params.getString("deviceId").isEmpty()) {
				throw new JSONException("no deviceId");
			}
			params.getInt("channelId");
			activations.add(params);
			answer.put("code", "200").put("message", "activated")
					.put("versionCode", String.valueOf(versionCode)).put("versionName", versionName)
					.put("url", "http://" + exchange.getRequestHeaders().getFirst("Host") + APK_PATH)
					.put("size", String.valueOf(apk.length));
		} catch (JSONException e) {
			refuse(answer, e);
		}
		reply(exchange, "application/json", answer.toString().getBytes("UTF-8"));
	}

	private void trade(HttpExchange exchange) throws IOException {
		JSONObject answer = new JSONObject();
		try {
			JSONObject params = params(exchange);
			if (params.getInt("amount") <= 0 || params.getString("orderId").isEmpty()) {
				throw new JSONException("unusable order");
			}
			orders.add(params);
			String callback = "http://" + exchange.getRequestHeaders().getFirst("Host")
					+ "/BillingServer/AlipayNotifyServlet";
			String orderInfo = "out_trade_no=\"" + params.getString("orderId") + "\"&subject=\""
					+ params.getString("subject") + "\"&body=\"" + params.getString("body")
					+ "\"&total_fee=\"" + params.getInt("amount") + "\"&notify_url=\""
					+ URLEncoder.encode(callback, "UTF-8") + "\"";
			answer.put("code", "200").put("message", "signed")
					.put("sign", sign(orderInfo)).put("signData", orderInfo).put("payCallbackUrl", callback);
		} catch (JSONException e) {
			refuse(answer, e);
		}
		reply(exchange, "application/json", answer.toString().getBytes("UTF-8"));
	}

	private String sign(String content) throws IOException {
		try {
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(keys.getPrivate());
			signature.update(content.getBytes("UTF-8"));
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (java.security.GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	private static void refuse(JSONObject answer, JSONException reason) {
		try {
			answer.put("code", "400").put("message", reason.getMessage());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The form field "params" of the request body, as JSON. */
	private static JSONObject params(HttpExchange exchange) throws IOException, JSONException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) {
			body.write(buffer, 0, n);
		}
		for (String field : body.toString("UTF-8").split("&")) {
			if (field.startsWith("params=")) {
				return new JSONObject(URLDecoder.decode(field.substring("params=".length()), "UTF-8"));
			}
		}
		throw new JSONException("no params");
	}

	private static void reply(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
