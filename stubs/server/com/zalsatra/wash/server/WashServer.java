// Stand-in for the app's backend (the real server can't be had here): the JDK's HTTPS server and Gson,
// state in memory, seeded from stubs/server/data.json. Its key is fwdj.p12, a self-signed certificate
// for 127.0.0.1 that fwdj-trust.p12 holds for the clients to trust. It serves the /fwdj/ paths that the app calls,
// with the app's parameters (form POST, multipart for the avatar), in the shapes the app reads.
package com.zalsatra.wash.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WashServer {

	private static final String ROOT = "stubs/server/";
	private final HttpsServer http;
	/** the whole state: the data file's collections, changed by the requests */
	public final JsonObject data;
	/** the verification code made for each phone (the SMS is not sent: it is printed) */
	public final Map<String, String> verifyCodes = new HashMap<String, String>();
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private final Random random = new Random();
	private int nextId = 1;

	public WashServer(int port) throws IOException {
		data = JsonParser.parseString(new String(Files.readAllBytes(new File(ROOT + "data.json").toPath()),
				StandardCharsets.UTF_8)).getAsJsonObject();
		http = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		try {
			char[] password = "fwdjstand".toCharArray();
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = Files.newInputStream(new File(ROOT + "fwdj.p12").toPath())) {
				keys.load(in, password);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, password);
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(kmf.getKeyManagers(), null, null);
			http.setHttpsConfigurator(new HttpsConfigurator(tls));
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
		http.createContext("/fwdj/", this::handle);
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		WashServer server = new WashServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("fwdj stand-in on https://127.0.0.1:" + server.port() + "/fwdj/");
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring("/fwdj/".length());
		try {
			if (path.startsWith("upload/")) {
				byte[] file = uploads.get(path);
				File disk = new File(ROOT + path);
				if (file == null && disk.isFile()) {
					file = Files.readAllBytes(disk.toPath());
				}
				send(ex, file == null ? 404 : 200, file == null ? new byte[0] : file);
				return;
			}
			byte[] body = read(ex.getRequestBody());
			Map<String, String> p = new HashMap<String, String>();
			parse(ex.getRequestURI().getRawQuery(), p);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/")) {
				p.put("file", new String(body, StandardCharsets.ISO_8859_1));
			} else {
				parse(new String(body, StandardCharsets.UTF_8), p);
			}
			Object reply = answer(path, p, body, type);
			if (reply == null) {
				send(ex, 404, new byte[0]);
			} else {
				send(ex, 200, reply.toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, new byte[0]);
		}
	}

	private Object answer(String path, Map<String, String> p, byte[] body, String contentType) {
		switch (path) {
		// posters, codes, pages
		case "poster/findPosterAllAPP.app":
			return obj("data", pick(list("posters"), "grade", p.get("grade"), "name", "details", "showContent"));
		case "code/findCodeAllByTypeApp.app":
			return data.getAsJsonObject("codes").has(p.get("type")) ? data.getAsJsonObject("codes").get(p.get("type")) : new JsonArray();
		case "constant/findConstantAllAPP.app":
			return obj("htmlEdit", data.getAsJsonObject("constants").get(p.get("topID")));
		// places
		case "location/findIdByLocationApp.app":
			JsonObject place = find("locations", "area", p.get("area"));
			return obj("id", place != null && str(place, "city").equals(p.get("city")) ? place.get("id") : "");
		case "location/findAreaListByCityNameAPP.app":
			return pick(list("locations"), "city", p.get("cityName"), "id", "area");
		// accounts
		case "login/appLogin.app":
			return login(p);
		case "login/thirdlyLogin.app":
			return thirdlyLogin(p);
		case "user/applyVerifyCode.app":
			String code = String.valueOf(1000 + random.nextInt(9000));
			verifyCodes.put(p.get("phone"), code);
			System.out.println("verification code for " + p.get("phone") + ": " + code);
			return obj("code", "0"); // the code itself goes only by SMS
		case "user/saveUserApp.app":
			return register(p);
		case "user/updateUserApp.app":
			return resetPassword(p);
		case "user/updatePayPwdApp.app":
			JsonObject payUser = find("users", "id", p.get("id"));
			if (payUser != null && p.get("payPwd") != null && p.get("payPwd").matches("\\d{6}")) {
				payUser.addProperty("payPwd", p.get("payPwd"));
				return obj("state", true);
			}
			return obj("state", false);
		case "user/uploadImgApp.app":
			return uploadAvatar(p, body, contentType);
		// feedback: reviews, complaints, cancelling, suggestions
		case "feedback/findFeedbackAllByConditionApp.app":
			return obj("data", reviews(p));
		case "feedback/saveFeedbackApp.app":
			return saveFeedback(p);
		// shops
		case "clean/findCleanAllAPP.app":
			return shop("cleans", "cleanTypes", p, p.get("bigType"));
		case "car/findCarAllAPP.app":
			return shop("cars", "carTypes", p, null);
		case "manicure/findManicureAllAPP.app":
			return shop("manicures", "manicureTypes", p, null);
		case "unlocking/findUnlockingAllAPP.app":
			return shop("unlockings", "unlockTypes", p, null);
		case "homemaking/findHomemakingAllAPP.app":
			JsonObject service = find("homemakings", "topID", p.get("topID"));
			return service == null ? "" : service;
		// addresses
		case "often/findOftenByUserIdApp.app":
			return addresses(p.get("userID"));
		case "often/changeOftenApp.app":
			return saveAddress(p);
		case "often/delOftenApp.app":
			return obj("state", list("addresses").remove(find("addresses", "id", p.get("ids"))));
		// orders
		case "indent/indentPaymentApp.app":
			return pay(p);
		case "indent/findIndentByUserIdApp.app":
			return orders(p.get("userId"), p.get("state"));
		case "indent/findIndentByIdApp.app":
			return orderDetails(find("orders", "id", p.get("id")));
		case "indent/findIndentByQrApp.app":
			return orderByCode(find("orders", "id", p.get("id")));
		case "indent/updateStateByIdAPP.app":
			return finishOrder(find("orders", "id", p.get("id")));
		// messages
		case "information/findInformationByConditionAPP.app":
			return obj("data", messages(p.get("userId")));
		case "information/findInformationByIdAPP.app":
			return message(find("messages", "id", p.get("id")));
		// wallet and points mall
		case "wallet/findFlowAllByUserIdApp.app":
			return wallet(find("users", "id", p.get("userId")));
		case "wallet/rechargeApp.app":
			return recharge(p);
		case "store/findGoodsAllAPP.app":
			return goods(p);
		case "store/saveGoodsIndentApp.app":
			return exchange(p);
		case "store/findGoodsIndentByAllAPP.app":
			JsonArray records = new JsonArray();
			for (JsonObject e : all("exchanges", "userId", p.get("userId"))) {
				records.add(e);
			}
			return records;
		default:
			return null;
		}
	}

	// ---- accounts

	private JsonObject login(Map<String, String> p) {
		JsonObject user = find("users", "phone", p.get("userName"));
		if (user == null) {
			return obj("msg", "该用户不存在");
		}
		if (!str(user, "password").equals(p.get("password"))) {
			return obj("msg", "密码错误");
		}
		return loginUser(user, "登录成功");
	}

	private JsonObject loginUser(JsonObject user, String msg) {
		JsonObject u = new JsonObject();
		for (String k : new String[] { "id", "img", "password", "phone", "role", "integral", "money" }) {
			u.add(k, user.get(k));
		}
		u.addProperty("payPwd", str(user, "payPwd").isEmpty() ? "" : "paypwd_is_set");
		JsonObject reply = obj("msg", msg);
		reply.add("loginUser", u);
		return reply;
	}

	private JsonObject thirdlyLogin(Map<String, String> p) {
		if (p.get("id") == null || p.get("id").isEmpty()) {
			return obj("msg", "登录失败");
		}
		JsonObject user = find("users", "openid", p.get("id"));
		if (user == null) {
			user = newUser("", "", p.get("img"));
			user.addProperty("openid", p.get("id"));
		}
		return loginUser(user, "登录成功");
	}

	private JsonObject newUser(String phone, String password, String img) {
		JsonObject user = new JsonObject();
		user.addProperty("id", "user-" + (list("users").size() + nextId++));
		user.addProperty("phone", phone);
		user.addProperty("password", password);
		user.addProperty("payPwd", "");
		user.addProperty("img", img == null ? "" : img);
		user.addProperty("role", "user");
		user.addProperty("money", 0.0);
		user.addProperty("integral", 0);
		user.addProperty("openid", "");
		list("users").add(user);
		return user;
	}

	private JsonObject register(Map<String, String> p) {
		if (!p.get("code").equals(verifyCodes.get(p.get("phone")))) {
			return obj("state", 0);
		}
		if (find("users", "phone", p.get("phone")) != null) {
			return obj("state", 2);
		}
		verifyCodes.remove(p.get("phone"));
		JsonObject reply = obj("state", 1);
		reply.add("entity", obj("id", newUser(p.get("phone"), p.get("password"), "").get("id")));
		return reply;
	}

	private JsonObject resetPassword(Map<String, String> p) {
		JsonObject user = find("users", "phone", p.get("phone"));
		if (user == null) {
			return obj("state", 3);
		}
		if (!p.get("code").equals(verifyCodes.get(p.get("phone")))) {
			return obj("state", 0);
		}
		if (p.get("password") == null || p.get("password").isEmpty()) {
			return obj("state", 2);
		}
		verifyCodes.remove(p.get("phone"));
		user.addProperty("password", p.get("password"));
		return obj("state", 1);
	}

	private JsonObject uploadAvatar(Map<String, String> p, byte[] body, String contentType) {
		JsonObject user = find("users", "id", p.get("id"));
		String multipart = p.get("file");
		if (user == null || multipart == null) {
			return obj("state", false);
		}
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
		int start = multipart.indexOf("\r\n\r\n") + 4;
		int end = multipart.indexOf("\r\n" + boundary, start);
		if (start < 4 || end < 0) {
			return obj("state", false);
		}
		String img = "upload/avatar_" + user.get("id").getAsString() + "_" + (nextId++) + ".jpg";
		uploads.put(img, multipart.substring(start, end).getBytes(StandardCharsets.ISO_8859_1));
		user.addProperty("img", img);
		JsonObject reply = obj("state", true);
		reply.addProperty("img", img);
		return reply;
	}

	// ---- feedback

	private JsonArray reviews(Map<String, String> p) {
		List<JsonObject> found = all("feedback", "type", p.get("type"));
		JsonArray reply = new JsonArray();
		int number = p.get("number") == null || p.get("number").isEmpty() ? found.size() : Integer.parseInt(p.get("number"));
		for (int i = found.size() - 1; i >= 0 && reply.size() < number; i--) {
			reply.add(found.get(i));
		}
		return reply;
	}

	private JsonObject saveFeedback(Map<String, String> p) {
		JsonObject user = find("users", "id", p.get("userId"));
		String type = p.get("type");
		if (user == null || p.get("content") == null || p.get("content").isEmpty()) {
			return obj("state", 0);
		}
		JsonObject order = find("orders", "id", p.get("indentId"));
		if ("QX".equals(type)) {
			if (order == null || !"012".contains(str(order, "state"))) {
				return obj("state", 0);
			}
			if (!str(order, "staffid").isEmpty()) {
				return obj("state", 2);
			}
			int points = order.get("money").getAsInt();
			if (user.get("integral").getAsInt() < points) {
				return obj("state", 3);
			}
			order.addProperty("state", "4");
			user.addProperty("integral", user.get("integral").getAsInt() - points);
			user.addProperty("money", user.get("money").getAsDouble() + order.get("money").getAsDouble());
			flow(user, "订单退款", "+" + order.get("money").getAsDouble());
			notice(order, "您的订单 " + str(order, "number") + " 已取消，" + p.get("content"));
		} else if (("PJ".equals(type) || "TS".equals(type)) && order == null) {
			return obj("state", 0);
		}
		JsonObject f = new JsonObject();
		f.addProperty("type", type);
		f.addProperty("indentId", p.get("indentId"));
		f.addProperty("userId", str(user, "id"));
		f.addProperty("content", p.get("content"));
		f.addProperty("source", p.get("source"));
		f.addProperty("createdate", now());
		f.addProperty("city", "成都市");
		f.addProperty("img", str(user, "img"));
		String phone = str(user, "phone");
		f.addProperty("phone", phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone);
		list("feedback").add(f);
		return obj("state", 1);
	}

	// ---- shops

	private JsonObject shop(String items, String types, Map<String, String> p, String bigType) {
		String topID = p.get("topID");
		JsonObject reply = new JsonObject();
		if (topID == null || topID.isEmpty()) {
			JsonArray module = new JsonArray();
			for (JsonElement t : list(types)) {
				if (bigType == null || bigType.isEmpty() || bigType.equals(str(t.getAsJsonObject(), "bigType"))) {
					module.add(pick(t.getAsJsonObject(), "id", "name"));
				}
			}
			reply.add("module", module);
		}
		JsonArray found = new JsonArray();
		for (JsonObject item : all(items, "locationId", p.get("locationId"))) {
			JsonObject type = find(types, "id", str(item, "type"));
			boolean inBig = bigType == null || bigType.isEmpty() || bigType.equals(str(type, "bigType"));
			if (topID == null || topID.isEmpty() ? inBig : topID.equals(str(item, "type"))) {
				found.add(item);
			}
		}
		reply.add("data", found);
		return reply;
	}

	// ---- addresses

	private JsonArray addresses(String userId) {
		JsonArray reply = new JsonArray();
		for (JsonObject a : all("addresses", "userId", userId)) {
			JsonObject copy = a.deepCopy();
			copy.add("locationID", find("locations", "id", str(a, "locationID")));
			reply.add(copy);
		}
		return reply;
	}

	private JsonObject saveAddress(Map<String, String> p) {
		if (find("users", "id", p.get("userID")) == null || find("locations", "id", p.get("locationID")) == null) {
			return obj("state", false);
		}
		JsonObject a = p.containsKey("id") ? find("addresses", "id", p.get("id")) : new JsonObject();
		if (a == null) {
			return obj("state", false);
		}
		if (!p.containsKey("id")) {
			a.addProperty("id", "addr-" + (list("addresses").size() + nextId++));
			list("addresses").add(a);
		}
		a.addProperty("userId", p.get("userID"));
		for (String k : new String[] { "contactMan", "sex", "phone", "address", "doorplate", "locationID" }) {
			a.addProperty(k, p.get(k));
		}
		return obj("state", true);
	}

	// ---- orders

	private JsonObject pay(Map<String, String> p) {
		JsonObject user = find("users", "id", p.get("userId"));
		JsonObject address = find("addresses", "id", p.get("oftenId"));
		String payType = p.get("payType");
		double money = Double.parseDouble(p.get("realMoney"));
		if (user == null || address == null || money <= 0) {
			return obj("state", false);
		}
		if ("fwdj".equals(payType)) {
			if (str(user, "payPwd").isEmpty() || !str(user, "payPwd").equals(p.get("payPwd"))) {
				return obj("state", 0);
			}
			if (user.get("money").getAsDouble() < money) {
				return obj("state", 1);
			}
		}
		JsonObject order = new JsonObject();
		order.addProperty("id", "order-" + (list("orders").size() + nextId++));
		order.addProperty("number", "FW" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + nextId);
		order.addProperty("userId", str(user, "id"));
		order.addProperty("servename", p.get("serveName"));
		order.addProperty("servetime", p.get("serveTime"));
		order.addProperty("contactman", str(address, "contactMan"));
		order.addProperty("phone", str(address, "phone"));
		JsonObject place = find("locations", "id", str(address, "locationID"));
		order.addProperty("address", str(place, "area") + str(address, "address") + str(address, "doorplate"));
		JsonObject urgent = null;
		for (JsonElement c : data.getAsJsonObject("codes").getAsJsonArray("加急")) {
			if (str(c.getAsJsonObject(), "id").equals(p.get("urgentID"))) {
				urgent = c.getAsJsonObject();
			}
		}
		order.addProperty("parameter", urgent == null ? "" : str(urgent, "parameter"));
		order.addProperty("state", "0");
		order.addProperty("staffid", "");
		order.addProperty("money", money);
		order.addProperty("remark", p.get("remark"));
		order.addProperty("createDate", now());
		JsonArray items = new JsonArray();
		for (JsonElement e : JsonParser.parseString(p.get("persons")).getAsJsonArray()) {
			JsonObject item = new JsonObject();
			item.add("name", e.getAsJsonObject().get("name"));
			item.add("number", e.getAsJsonObject().get("num"));
			items.add(item);
		}
		order.add("items", items);
		order.addProperty("paid", "fwdj".equals(payType));
		list("orders").add(order);
		System.out.println("QR code text for order " + str(order, "number") + ": indent/findIndentByQrApp.app?id=" + str(order, "id"));
		JsonObject reply = new JsonObject();
		if ("fwdj".equals(payType)) {
			user.addProperty("money", user.get("money").getAsDouble() - money);
			user.addProperty("integral", user.get("integral").getAsInt() + (int) money);
			flow(user, "订单支付", "-" + money);
			notice(order, "您的订单 " + str(order, "number") + " 已提交，等待员工接单");
			reply.addProperty("state", true);
			reply.add("user", pick(user, "integral", "money"));
			return reply;
		}
		reply.addProperty("state", true);
		reply.add("indentId", order.get("id"));
		reply.add("pararm", payParameters(payType, order.get("number").getAsString(), money));
		return reply;
	}

	/** what Alipay or WeChat needs to take a payment: an order string, or WeChat's fields */
	private JsonElement payParameters(String payType, String number, double money) {
		if ("alipay".equals(payType)) {
			return new Gson().toJsonTree("out_trade_no=\"" + number + "\"&total_fee=\"" + money + "\"&subject=\"福务到家\"");
		}
		JsonObject wx = new JsonObject();
		wx.addProperty("appid", "WECHAT_APP_ID");
		wx.addProperty("partnerid", "fwdj");
		wx.addProperty("prepayid", number);
		wx.addProperty("noncestr", Integer.toHexString(random.nextInt()));
		wx.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		wx.addProperty("package", "Sign=WXPay");
		wx.addProperty("sign", Integer.toHexString((number + money).hashCode()));
		return wx;
	}

	private JsonArray orders(String userId, String state) {
		JsonArray reply = new JsonArray();
		List<JsonObject> mine = all("orders", "userId", userId);
		for (int i = mine.size() - 1; i >= 0; i--) {
			JsonObject o = mine.get(i);
			String s = str(o, "state");
			boolean wanted = "w".equals(state) ? "012".contains(s) : s.equals(state);
			if (wanted && o.get("paid").getAsBoolean()) {
				JsonObject row = pick(o, "id", "address", "servetime", "servename");
				reply.add(row);
			}
		}
		return reply;
	}

	private JsonObject orderDetails(JsonObject order) {
		JsonObject reply = new JsonObject();
		if (order == null) {
			reply.add("entity", JsonNull.INSTANCE);
			return reply;
		}
		reply.add("entity", order);
		JsonObject review = null;
		for (JsonObject f : all("feedback", "indentId", str(order, "id"))) {
			if ("PJ".equals(str(f, "type"))) {
				review = obj("content", f.get("content"));
				review.add("createDate", f.get("createdate"));
			}
		}
		reply.add("feedback", review == null ? JsonNull.INSTANCE : review);
		return reply;
	}

	private JsonObject orderByCode(JsonObject order) {
		if (order == null) {
			return obj("state", 3);
		}
		JsonObject reply = obj("state", 1);
		reply.add("details", order.get("items"));
		reply.add("entity", order);
		JsonObject staff = find("staff", "id", str(order, "staffid"));
		reply.add("staff", staff == null ? JsonNull.INSTANCE : staff);
		return reply;
	}

	private JsonObject finishOrder(JsonObject order) {
		if (order == null || str(order, "staffid").isEmpty() || !"12".contains(str(order, "state"))) {
			return obj("state", false);
		}
		order.addProperty("state", "3");
		notice(order, "您的订单 " + str(order, "number") + " 已完成，欢迎评价");
		return obj("state", true);
	}

	// ---- messages

	private void notice(JsonObject order, String body) {
		JsonObject m = new JsonObject();
		m.addProperty("id", "msg-" + (list("messages").size() + nextId++));
		m.add("userId", order.get("userId"));
		m.addProperty("head", "订单");
		m.addProperty("body", body);
		m.addProperty("type", "1");
		m.addProperty("state", "0");
		m.addProperty("isDel", "0");
		m.addProperty("createDate", now());
		m.add("indentId", order.get("id"));
		list("messages").add(m);
	}

	private JsonArray messages(String userId) {
		JsonArray reply = new JsonArray();
		List<JsonObject> mine = all("messages", "userId", userId);
		for (int i = mine.size() - 1; i >= 0; i--) {
			reply.add(pick(mine.get(i), "id", "userId", "head", "body", "type", "state", "isDel", "createDate"));
		}
		return reply;
	}

	private JsonObject message(JsonObject m) {
		if (m == null) {
			return obj("entity", "");
		}
		m.addProperty("state", "1");
		return m.has("indentId") ? orderDetails(find("orders", "id", str(m, "indentId"))) : obj("entity", m.get("html"));
	}

	// ---- wallet and points mall

	private void flow(JsonObject user, String type, String money) {
		JsonObject f = new JsonObject();
		f.add("userId", user.get("id"));
		f.addProperty("type", type);
		f.addProperty("money", money);
		f.addProperty("createDate", now());
		list("flows").add(f);
	}

	private JsonObject wallet(JsonObject user) {
		if (user == null) {
			return new JsonObject();
		}
		JsonObject reply = pick(user, "money", "integral");
		JsonArray flows = new JsonArray();
		List<JsonObject> mine = all("flows", "userId", str(user, "id"));
		int ordered = 0;
		for (int i = mine.size() - 1; i >= 0; i--) {
			flows.add(pick(mine.get(i), "createDate", "money", "type"));
			if ("订单支付".equals(str(mine.get(i), "type"))) {
				ordered += (int) -Double.parseDouble(str(mine.get(i), "money"));
			}
		}
		int exchanged = 0;
		for (JsonObject e : all("exchanges", "userId", str(user, "id"))) {
			exchanged += e.get("product").getAsInt();
		}
		int paid = 0; // 已支付订单所得积分, 取消的除外
		for (JsonObject o : all("orders", "userId", str(user, "id"))) {
			if (o.get("paid").getAsBoolean() && !"4".equals(str(o, "state"))) {
				paid += o.get("money").getAsInt();
			}
		}
		reply.add("list", flows);
		reply.addProperty("countIntegral", ordered);
		reply.addProperty("fwdjIntegral", paid);
		reply.addProperty("conversionIntegral", exchanged);
		return reply;
	}

	private JsonObject recharge(Map<String, String> p) {
		JsonObject user = find("users", "id", p.get("userId"));
		if (user == null || !p.get("money").matches("\\d+(\\.\\d+)?") || Double.parseDouble(p.get("money")) <= 0) {
			return obj("state", false);
		}
		String number = "CZ" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + nextId++;
		JsonObject reply = obj("state", true);
		reply.add("pararm", payParameters(p.get("payType"), number, Double.parseDouble(p.get("money"))));
		return reply;
	}

	private JsonObject goods(Map<String, String> p) {
		JsonObject user = find("users", "id", p.get("userId"));
		JsonObject reply = new JsonObject();
		reply.add("integral", user == null ? new Gson().toJsonTree(0) : user.get("integral"));
		reply.addProperty("count", all("exchanges", "userId", p.get("userId")).size());
		JsonArray found = new JsonArray();
		for (JsonObject g : all("goods", "locationId", p.get("locationId"))) {
			found.add(pick(g, "id", "name", "img", "product"));
		}
		reply.add("list", found);
		return reply;
	}

	private JsonObject exchange(Map<String, String> p) {
		JsonObject user = find("users", "id", p.get("userId"));
		JsonObject good = find("goods", "id", p.get("goodsId"));
		JsonObject address = find("addresses", "id", p.get("oftenId"));
		String state = "0";
		if (user != null && good != null && address != null) {
			if (user.get("integral").getAsInt() < good.get("product").getAsInt()) {
				state = "1";
			} else {
				user.addProperty("integral", user.get("integral").getAsInt() - good.get("product").getAsInt());
				JsonObject e = pick(good, "name", "product");
				e.add("userId", user.get("id"));
				e.addProperty("createdate", now());
				list("exchanges").add(e);
				state = "2";
			}
		}
		JsonObject reply = obj("state", state);
		reply.add("integral", user == null ? new Gson().toJsonTree(0) : user.get("integral"));
		reply.addProperty("count", all("exchanges", "userId", p.get("userId")).size());
		return reply;
	}

	// ---- helpers

	private JsonArray list(String name) {
		return data.getAsJsonArray(name);
	}

	private List<JsonObject> all(String name, String key, String value) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement e : list(name)) {
			if (str(e.getAsJsonObject(), key).equals(value)) {
				found.add(e.getAsJsonObject());
			}
		}
		return found;
	}

	private JsonObject find(String name, String key, String value) {
		List<JsonObject> found = all(name, key, value);
		return value == null || found.isEmpty() ? null : found.get(0);
	}

	private static String str(JsonObject o, String key) {
		return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
	}

	private static JsonObject pick(JsonObject o, String... keys) {
		JsonObject copy = new JsonObject();
		for (String k : keys) {
			copy.add(k, o.get(k));
		}
		return copy;
	}

	private static JsonArray pick(JsonArray rows, String key, String value, String... keys) {
		JsonArray reply = new JsonArray();
		for (JsonElement e : rows) {
			if (str(e.getAsJsonObject(), key).equals(value)) {
				reply.add(pick(e.getAsJsonObject(), keys));
			}
		}
		return reply;
	}

	private static JsonObject obj(String key, Object value) {
		JsonObject o = new JsonObject();
		o.add(key, value instanceof JsonElement ? (JsonElement) value : new Gson().toJsonTree(value));
		return o;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static void parse(String query, Map<String, String> into) {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				into.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
