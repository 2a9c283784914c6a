/*
 * Signs and sends cloud API requests over HTTP. setConfig loads the credentials, method and
 * default region. send merges the caller's parameters with the common ones in a key-sorted TreeMap
 * and signs that map. It then sends the map as a query string, as a form body, or as a multipart
 * body when a file block is given, and returns the response text. Subclasses set serverHost.
 */
package com.fentalix.shtp.manager.qcloud.Module;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 云 API 模块的基类：各模块只在构造里给出自己的 serverHost。
 * 请求为 POST（或 GET）到 http://serverHost/v2/index.php，公共参数 Action、Region、Timestamp、Nonce、SecretId，
 * Signature = Base64(HmacSHA1(SecretKey, 请求方法 + 主机 + 路径 + "?" + 按名排序的 k=v&amp;…))。
 */
public class Base {
	protected String serverHost = "";
	protected String serverUri = "/v2/index.php";
	protected String secretId = "";
	protected String secretKey = "";
	protected String defaultRegion = "";
	protected String requestMethod = "GET";

	/**
	 * 公共配置：SecretId、SecretKey、RequestMethod、DefaultRegion
	 */
	public void setConfig(TreeMap<String, Object> config) {
		if (config == null) {
			return;
		}
		for (Map.Entry<String, Object> e : config.entrySet()) {
			// Every value is stored via String.valueOf, and unknown keys are ignored.
			String value = String.valueOf(e.getValue());
			switch (e.getKey()) {
				case "SecretId":
					secretId = value;
					break;
				case "SecretKey":
					secretKey = value;
					break;
				case "RequestMethod":
					requestMethod = value.toUpperCase();
					break;
				case "DefaultRegion":
					defaultRegion = value;
					break;
			}
		}
	}

	/**
	 * 调用接口，返回服务器的 JSON 文本
	 */
	public String call(String actionName, TreeMap<String, Object> params) throws Exception {
		return send(actionName, params, null);
	}

	/**
	 * 发送请求；file 不为 null 时以 multipart 表单发送，file 作为字段 "file"（不参与签名）
	 */
	protected String send(String actionName, TreeMap<String, Object> params, byte[] file) throws Exception {
		// TreeMap sorts keys case-sensitively, so upper-case names like Action and Nonce come
		// before lower-case ones like dataSize; both the signature and the body use this order.
		TreeMap<String, String> all = new TreeMap<String, String>();
		if (params != null) {
			for (Map.Entry<String, Object> e : params.entrySet()) {
				all.put(e.getKey(), String.valueOf(e.getValue()));
			}
		}
		all.put("Action", actionName);
		// A Region passed in params wins over defaultRegion.
		if (!all.containsKey("Region")) {
			all.put("Region", defaultRegion);
		}
		// Timestamp is in whole seconds, and Nonce is a fresh non-negative random int for each
		// request.
		all.put("Timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		all.put("Nonce", String.valueOf(new Random().nextInt(Integer.MAX_VALUE)));
		all.put("SecretId", secretId);
		// Any request with a file block is sent as POST, whatever RequestMethod says.
		String method = file != null ? "POST" : requestMethod;
		// sign runs before the put, so Signature is not part of the string it signs; the file
		// bytes are never signed either.
		all.put("Signature", sign(method, all));

		HttpURLConnection conn;
		if ("GET".equals(method)) {
			conn = (HttpURLConnection) new URL("http://" + serverHost + serverUri + "?" + encode(all)).openConnection();
		} else {
			conn = (HttpURLConnection) new URL("http://" + serverHost + serverUri).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			byte[] body;
			if (file == null) {
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				body = encode(all).getBytes(StandardCharsets.UTF_8);
			} else {
				// Each signed parameter becomes its own form field, and the block follows them as
				// the field "file".
				String boundary = "----qcloud" + System.currentTimeMillis();
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				DataOutputStream d = new DataOutputStream(b);
				for (Map.Entry<String, String> e : all.entrySet()) {
					d.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n")
							.getBytes(StandardCharsets.UTF_8));
					d.write(e.getValue().getBytes(StandardCharsets.UTF_8));
					d.write("\r\n".getBytes(StandardCharsets.UTF_8));
				}
				d.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"file\"\r\n"
						+ "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
				d.write(file);
				d.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
				body = b.toByteArray();
			}
			conn.setFixedLengthStreamingMode(body.length);
			conn.getOutputStream().write(body);
		}
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(60000);
		int status = conn.getResponseCode();
		// Error statuses still read the error stream, so a JSON error body is returned as text;
		// only an empty error body throws IOException.
		InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
		}
		conn.disconnect();
		if (status >= 400 && out.size() == 0) {
			throw new IOException("HTTP " + status);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private String sign(String method, TreeMap<String, String> params) throws Exception {
		// Builds a string such as POSTvod.api.qcloud.com/v2/index.php?Action=…&Nonce=…, joining
		// the raw values without URL encoding.
		StringBuilder sb = new StringBuilder(method).append(serverHost).append(serverUri).append('?');
		boolean first = true;
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (!first) {
				sb.append('&');
			}
			sb.append(e.getKey()).append('=').append(e.getValue());
			first = false;
		}
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
		// NO_WRAP keeps the Base64 output on one line with no trailing newline.
		return Base64.encodeToString(mac.doFinal(sb.toString().getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
	}

	private static String encode(TreeMap<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			// URLEncoder writes spaces as '+' and percent-encodes characters such as '/' and '='
			// that appear in a Base64 signature.
			sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		return sb.toString();
	}
}
