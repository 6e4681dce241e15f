/*
 * One synchronized handler serves each request, so the in-memory maps see one request at a time:
 * query and body fields are merged, a language is picked, and the last path segment selects a
 * test-set reply, a JSON endpoint, the sign-in page, a placeholder image or a titled page. Sign-in
 * chains one-use ids: the state from getQRCode.do, a code per identity from the sign-in page, a
 * login or profile tokenID from authcallback.do, and a request from requestProfileAction.do that a
 * JMS or same-device call links. A login puts the user on the device, and mblIAmSmartLogon.do
 * trades that once for an access token.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stands in for the app's server (the esd/... and mbl/... endpoints, the pages and images it hands
 * out) and for the web page of the sign-in service, which sends the user back into the app by deep
 * link. State lives in memory, seeded from one data file: the system property standin.data, by
 * default stubs/server/data.json relative to the working directory. Strings holding "{base}" are
 * answered with this server's own address.
 */
public class StandInServer {

	static final String EN = "en", SC = "zh_Hans", TC = "zh_Hant";
	static final String APP_LINK = "zalnomexccbs://iamsmart/authcallback", APP_CHECK = "zalnomexccbs:check";
	static final String AUTH_PAGE = "esd/iamsmart/mbl/auth";
	static final ZoneId HK = ZoneId.of("Asia/Hong_Kong");
	static final Gson GSON = new Gson();

	/** What one device (push token a_reg_id) has set up and read. */
	static class Device {
		final Set<String> subs = new HashSet<>(), readDists = new HashSet<>(), alerts = new HashSet<>(),
				readCases = new HashSet<>(), esdIds = new HashSet<>();
	}

	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final JsonObject data;
	private boolean maintenance;
	private String minVersion;
	private final Map<String, Device> devices = new HashMap<>();
	private final Map<String, String> tokens = new HashMap<>(); // access token -> user id
	private final Map<String, String> links = new HashMap<>(); // identity -> user id
	private final Map<String, String[]> states = new HashMap<>(); // state -> device, lang_code, scope
	private final Map<String, String[]> codes = new HashMap<>(); // code -> identity, state
	private final Map<String, String> profiles = new HashMap<>(); // tokenID -> identity
	private final Map<String, String[]> requests = new HashMap<>(); // requestMsgID -> identity, openID
	private final Map<String, String> sameDevice = new HashMap<>(); // deviceToken -> requestMsgID
	private final Map<String, String> replies = new HashMap<>(); // endpoint -> body set by a test

	private StandInServer(int port) throws IOException {
		data = JsonParser.parseString(Files.readString(Path.of(System.getProperty("standin.data", "stubs/server/data.json")), UTF_8)).getAsJsonObject();
		maintenance = data.get("maintenance").getAsBoolean();
		minVersion = s(data, "minVersion");
		// notice dates are epoch seconds in Hong Kong wall-clock terms, stored as day offsets from now
		long now = Instant.now().getEpochSecond() + 8 * 3600;
		for (JsonObject n : list(arr("notices"))) {
			n.addProperty("effectivedate", "" + (now + n.get("effective").getAsLong() * 86400));
			n.addProperty("expirationdate", "" + (now + n.get("expires").getAsLong() * 86400));
		}
		for (JsonObject c : list(arr("cases"))) {
			c.addProperty("suspensiontime", when(s(c, "start")));
			c.addProperty("expectedresumptiontime", when(s(c, "expected")));
			c.addProperty("actualresumptiontime", when(s(c, "actual")));
		}
		for (JsonObject i : list(iam().getAsJsonArray("identities")))
			if (!i.get("linked").isJsonNull()) links.put(s(i, "id"), s(i, "linked"));
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(pool);
		http.start();
	}

	public static StandInServer start(int port) {
		try {
			return new StandInServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public synchronized void setMaintenance(boolean on) {
		maintenance = on;
	}

	public synchronized void setMinVersion(String version) {
		minVersion = version;
	}

	/** Answers the endpoint (e.g. "noticeBoard.do") with this body from now on; null answers as before. */
	public synchronized void setReply(String name, String body) {
		replies.put(name, body);
	}

	public static void main(String[] a) {
		StandInServer s = start(a.length > 0 ? Integer.parseInt(a[0]) : 8080);
		System.out.println("http://127.0.0.1:" + s.port() + "/");
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath().replaceAll("/+", "/").replaceFirst("^/", "");
			Map<String, String> p = new HashMap<>();
			form(ex.getRequestURI().getRawQuery(), p);
			form(new String(ex.getRequestBody().readAllBytes(), UTF_8), p);
			Headers h = ex.getRequestHeaders();
			String base = "http://" + (h.getFirst("Host") != null ? h.getFirst("Host") : "127.0.0.1:" + port()) + "/";
			String lang = lang(first(p.get("lang"), p.get("USER_LANG"), p.get("lang_code"), h.getFirst("accept-language")));
			String name = path.substring(path.lastIndexOf('/') + 1);
			JsonObject json = api(name, p, h, lang);
			byte[] img;
			if (replies.get(name) != null)
				send(ex, 200, "application/json; charset=utf-8", replies.get(name).getBytes(UTF_8));
			else if (json != null)
				send(ex, 200, "application/json; charset=utf-8", json.toString().replace("{base}", base).getBytes(UTF_8));
			else if (path.equals(AUTH_PAGE))
				auth(ex, p);
			else if ((img = image(path)) != null)
				send(ex, 200, path.endsWith(".jpg") ? "image/jpeg" : "image/png", img);
			else
				page(ex, path, p, lang);
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
		} finally {
			ex.close();
		}
	}

	/** Answers a JSON endpoint, or null when the name is none. */
	private JsonObject api(String name, Map<String, String> p, Headers h, String lang) {
		Device d = dev(p.get("a_reg_id"));
		String user = tokens.get(p.get("access_token"));
		switch (name) {
		case "infoUpdate.do": {
			if (maintenance)
				return err(11000, lang);
			String v = h.getFirst("x-client-version");
			if (v != null && older(v, minVersion))
				return err(10999, lang);
			JsonArray ds = new JsonArray();
			int i = 0;
			for (JsonObject x : list(arr("districts")))
				ds.add(obj("sortorder", ++i, "code", s(x, "code"), EN, s(x, EN), SC, s(x, SC), TC, s(x, TC)));
			return ok("version", s(data, "version"), "info", obj("disclaimer", data.get("disclaimer"), "contact", data.get("contact"),
					"regurl", data.get("regurl"), "district", ds, "newsurl", data.get("newsurl"), "aboutprogram", data.get("aboutprogram")));
		}
		case "regDevice.do":
			return ok();
		case "updDevice.do": {
			Device old = devices.remove(key(p.get("o_reg_id")));
			if (old != null)
				devices.put(key(p.get("a_reg_id")), old);
			return ok();
		}
		case "noticeBoard.do": {
			JsonArray l = new JsonArray();
			String last = "0";
			for (JsonObject n : list(arr("notices"))) {
				String id = s(n, "messid"), url = n.get("page").getAsBoolean() ? "{base}mbl/notice.do?messid=" + id + "&lang=" : null;
				JsonObject m = n.getAsJsonObject("message");
				l.add(obj("messid", id, "effectivedate", s(n, "effectivedate"), "expirationdate", s(n, "expirationdate"),
						"message_en", s(m, EN), "message_zh", s(m, TC), "message_cn", s(m, SC),
						"url_en", url == null ? "" : url + "en", "url_zh", url == null ? "" : url + "tc", "url_cn", url == null ? "" : url + "sc"));
				if (s(n, "effectivedate").compareTo(last) > 0)
					last = s(n, "effectivedate");
			}
			return ok("lastupdatetime", last, "list", l);
		}
		case "getRecords.do": {
			JsonArray l = new JsonArray();
			for (JsonObject f : list(arr("functions"))) {
				JsonObject o = f.deepCopy();
				o.addProperty("funTitle", t(f.get("funTitle"), lang));
				l.add(o);
			}
			return ok("records", l);
		}
		case "getDistricts.do":
		case "listDistAlert.do":
			return ok("districts", alertDistricts(d, lang));
		case "setDistAlert.do":
		case "setDistSubAreaAlert.do": {
			Set<String> subs = new HashSet<>();
			String v = p.get("districts");
			for (String s : v == null || v.equals("null") ? new String[0] : v.split(",")) {
				if (s.isBlank())
					continue;
				String[] c = s.trim().split("_");
				JsonObject x = find(arr("districts"), "code", c[0]);
				if (x == null || c.length > 1 && find(x.getAsJsonArray("subareas"), "code", c[1]) == null) {
					JsonObject e = err(20201, lang);
					e.addProperty("error", s.trim());
					return e;
				}
				subs.add(s.trim());
			}
			d.subs.clear();
			d.subs.addAll(subs);
			// a district left out loses its read flag, so a district subscribed again starts unread
			d.readDists.removeIf(dc -> !subscribed(d, dc));
			return ok();
		}
		case "distAlertSetRead.do":
			if (subscribed(d, p.get("distcode")))
				d.readDists.add(p.get("distcode"));
			return ok();
		case "caseList.do": {
			JsonArray l = new JsonArray();
			for (String dc : caseDistricts(d, p.get("first_DC"))) {
				JsonArray cs = new JsonArray();
				for (JsonObject c : cases(d, dc)) {
					JsonObject o = caseItem(d, c, lang);
					for (String k : new String[]{"stcode", "wtcode", "ntcode"})
						o.add(k, c.get(k));
					o.addProperty("caseisread", d.readCases.contains(s(c, "caseid")) ? 1 : 0);
					cs.add(o);
				}
				l.add(obj("districtcode", dc, "isread", d.readDists.contains(dc) ? 1 : 0, "cases", cs));
			}
			return ok("list", l);
		}
		case "caseDetail.do": {
			JsonObject c = find(arr("cases"), "caseid", p.get("caseid"));
			if (c == null)
				return err(20401, lang);
			d.readCases.add(s(c, "caseid"));
			JsonArray ar = new JsonArray();
			for (JsonObject a : list(c.getAsJsonArray("arrangements")))
				ar.add(obj("type", t(a.get("type"), lang), "location", t(a.get("location"), lang)));
			JsonObject o = caseItem(d, c, lang);
			for (String k : new String[]{"actualresumptiontime", "expectedresumptiontime"})
				o.add(k, c.get(k));
			o.addProperty("districtdesc", t(find(arr("districts"), "code", s(c, "district")), lang));
			o.addProperty("reason", t(c.get("reason"), lang));
			o.addProperty("remark", t(c.get("remark"), lang));
			o.add("temparrangement", ar);
			return ok("case", o);
		}
		case "setCaseAlert.do": {
			JsonObject c = find(arr("cases"), "caseid", p.get("caseid"));
			if (c == null)
				return err(20401, lang);
			if ("1".equals(p.get("alert")))
				d.alerts.add(s(c, "caseid"));
			else
				d.alerts.remove(s(c, "caseid"));
			return ok();
		}
		case "menuRefresh.do": {
			boolean rem = user != null && accounts(user).stream().anyMatch(StandInServer::unread);
			boolean dist = caseDistricts(d, null).stream().anyMatch(dc -> !d.readDists.contains(dc));
			boolean cas = d.alerts.stream().anyMatch(id -> !d.readCases.contains(id));
			JsonObject b = data.getAsJsonObject("banner");
			JsonArray imgs = new JsonArray();
			int i = 0;
			for (JsonObject x : list(b.getAsJsonArray("images"))) {
				JsonObject l = x.getAsJsonObject("link");
				imgs.add(obj("name", s(x, "name"), "sequence", "" + ++i, "link_en", s(l, EN), "link_zh", s(l, TC), "link_cn", s(l, SC)));
			}
			return ok("reminder", rem ? "1" : "0", "suspension_case", cas ? "1" : "0", "suspension_district", dist ? "1" : "0",
					"image", obj("frequency", s(b, "frequency"), "url", "{base}mbl/banner/", "images", imgs));
		}
		case "logon.do": {
			JsonObject u = find(arr("users"), "id", p.get("user_id"));
			if (u == null || !s(u, "password").equals(p.get("password")))
				return err(20011, lang);
			return ok("access_token", token(s(u, "id")));
		}
		case "logout.do":
			tokens.remove(p.get("access_token"));
			return ok();
		case "billAccountList.do":
		case "paymentList.do":
		case "reminderList.do": {
			if (user == null)
				return err(20002, lang);
			List<JsonObject> accs = new ArrayList<>();
			for (JsonObject a : accounts(user))
				if ("0".equals(p.get("filter-acc")) || a.get("active").getAsBoolean())
					accs.add(a);
			int size = data.get("pageSize").getAsInt(), count = (accs.size() + size - 1) / size;
			int page = Math.max(1, Math.min(num(p.get("page"), 1), count));
			JsonArray l = new JsonArray();
			for (JsonObject a : accs.subList(Math.min((page - 1) * size, accs.size()), Math.min(page * size, accs.size()))) {
				JsonObject o = obj("accountnumber", s(a, "number"), "address", t(a.get("address"), lang), "accountstatus", a.get("active").getAsBoolean() ? "1" : "0");
				if (name.equals("reminderList.do"))
					o.addProperty("flag", unread(a) ? 1 : 0);
				l.add(o);
			}
			return ok("currentpage", page, "pagecount", count, "list", l);
		}
		case "billDetail.do":
		case "paymentDetail.do":
		case "reminderDetail.do": {
			if (user == null)
				return err(20002, lang);
			JsonObject a = find(data(user).getAsJsonArray("accounts"), "number", p.get("accountnumber"));
			if (a == null)
				return err(10403, lang);
			JsonArray l = new JsonArray();
			if (name.equals("paymentDetail.do")) {
				// always exactly one item; "na" when nothing is to be paid
				JsonObject pay = a.has("payment") ? a.getAsJsonObject("payment").deepCopy() : obj("totalamountdue", "0.00",
						"paymenttype", "na", "paymentduedate", "", "issuedate", "", "qrcode", "", "autopayamount", "");
				pay.remove("fps");
				l.add(pay);
				return ok("list", l);
			}
			for (JsonObject x : list(a.getAsJsonArray(name.equals("billDetail.do") ? "bills" : "reminders"))) {
				JsonObject o = x.deepCopy();
				o.remove("unread");
				o.addProperty("note", t(x.get("note"), lang));
				l.add(o);
				if (x.has("unread"))
					x.addProperty("unread", false);
			}
			return ok("list", l);
		}
		case "getFpsQrcode.do": {
			JsonObject a = user == null ? null : find(data(user).getAsJsonArray("accounts"), "number", p.get("accountnumber"));
			JsonObject pay = a != null && a.has("payment") ? a.getAsJsonObject("payment") : null;
			JsonObject o = user == null ? err(20002, lang) : ok();
			o.addProperty("fpsqrcodestr", pay != null && s(pay, "totalamountdue").equals(p.get("totalamountdue")) ? s(pay, "fps") : "-1");
			return o;
		}
		// the sign-in service: a state per sign-in, a code per chosen identity, then login or linking
		case "getQRCode.do": {
			String state = newId("S"), url = "{base}" + AUTH_PAGE + "?state=" + state;
			states.put(state, new String[]{key(p.get("a_reg_id")), p.get("lang_code"), p.get("scope")});
			return ok("records", obj("qrCodeAppLink", url, "qrCodeUrl", url, "qrBean", state));
		}
		case "authcallback.do": {
			String[] c = codes.remove(p.get("code"));
			if (c == null || !c[1].equals(p.get("state")) || states.remove(c[1]) == null)
				return ok("records", error("badRequest"));
			if (links.containsKey(c[0]))
				return ok("records", login(links.get(c[0]), p.get("a_reg_id"), "loginMessage"));
			String tokenID = newId("K");
			profiles.put(tokenID, c[0]);
			return ok("records", obj("action", "getProfile", "tokenID", tokenID));
		}
		case "mblIAmSmartLogon.do":
			if (!d.esdIds.remove(p.get("user_id")))
				return err(10403, lang);
			return ok("records", obj("access_token", token(p.get("user_id")), "status", "0"));
		case "requestProfileAction.do": {
			JsonObject i = find(iam().getAsJsonArray("identities"), "id", profiles.remove(p.get("tokenID")));
			if (i == null)
				return err(10000, lang);
			String rq = newId("R");
			requests.put(rq, new String[]{s(i, "id"), s(i, "openID")});
			if (p.get("deviceToken") != null)
				sameDevice.put(p.get("deviceToken"), rq);
			return ok("records", obj("requestMsgID", rq, "openID", s(i, "openID"), "appScheme", APP_CHECK));
		}
		case "requestProfileJMSAction.do": {
			String[] q = requests.remove(p.get("requestID"));
			return ok("records", q == null || !q[1].equals(p.get("openID")) ? error("badRequest") : link(q[0], p.get("a_reg_id")));
		}
		case "requestProfileSameDeviceAction.do": {
			String[] q = requests.remove(sameDevice.remove(p.get("deviceToken")));
			return ok("records", q == null ? error("badRequest") : link(q[0], p.get("deviceToken")));
		}
		case "getSysParam.do": {
			JsonElement v = iam().getAsJsonObject("sysParams").get(String.valueOf(p.get("paramName")));
			return v == null ? err(10000, lang) : ok("records", obj("paramValue", v));
		}
		default:
			return null;
		}
	}

	// ---- suspensions and subscriptions

	private static boolean subscribed(Device d, String dc) {
		return d.subs.stream().anyMatch(s -> s.equals(dc) || s.startsWith(dc + "_"));
	}

	/** The cases of a district this device sees: all if it took the district, else those of its sub-areas. */
	private List<JsonObject> cases(Device d, String dc) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject c : list(arr("cases")))
			if (s(c, "district").equals(dc) && (d.subs.contains(dc) || d.subs.contains(dc + "_" + s(c, "subarea"))))
				l.add(c);
		return l;
	}

	/** Subscribed districts with cases, in catalogue order, the given one first. */
	private List<String> caseDistricts(Device d, String first) {
		List<String> l = new ArrayList<>();
		for (JsonObject x : list(arr("districts")))
			if (!cases(d, s(x, "code")).isEmpty())
				l.add(s(x, "code"));
		if (l.remove(first))
			l.add(0, first);
		return l;
	}

	private JsonArray alertDistricts(Device d, String lang) {
		JsonArray a = new JsonArray();
		int i = 0;
		for (JsonObject x : list(arr("districts"))) {
			String dc = s(x, "code");
			JsonArray subs = new JsonArray();
			int j = 0;
			for (JsonObject y : list(x.getAsJsonArray("subareas"))) {
				String sc = s(y, "code");
				subs.add(obj("code", sc, "desc", t(y, lang), "alert", d.subs.contains(dc) || d.subs.contains(dc + "_" + sc) ? "1" : "0",
						"filename", sc + ".jpg", "sortorder", ++j));
			}
			a.add(obj("code", dc, "sortorder", ++i, "alert", subscribed(d, dc) ? "1" : "0", "desc", t(x, lang), "subareas", subs));
		}
		return a;
	}

	private JsonObject caseItem(Device d, JsonObject c, String lang) {
		JsonObject l = data.getAsJsonObject("labels");
		return obj("caseid", s(c, "caseid"), "alert", d.alerts.contains(s(c, "caseid")) ? 1 : 0,
				"watertype", t(l.get(s(c, "wtcode")), lang), "noticetype", t(l.get(s(c, "ntcode")), lang),
				"suspensiontime", s(c, "suspensiontime"), "area", t(c.get("area"), lang), "status", t(l.get(s(c, "stcode")), lang));
	}

	// ---- users, accounts and sign-in

	private JsonObject data(String user) {
		return find(arr("users"), "id", user);
	}

	private List<JsonObject> accounts(String user) {
		return list(data(user).getAsJsonArray("accounts"));
	}

	private static boolean unread(JsonObject account) {
		return list(account.getAsJsonArray("reminders")).stream().anyMatch(r -> r.get("unread").getAsBoolean());
	}

	private String token(String user) {
		String t = newId("T");
		tokens.put(t, user);
		return t;
	}

	private JsonObject iam() {
		return data.getAsJsonObject("iamsmart");
	}

	private JsonObject login(String user, String device, String msg) {
		dev(device).esdIds.add(user);
		JsonObject m = iam().getAsJsonObject(msg);
		return obj("action", "login", "esdID", user, "alertMessage", s(m, EN), "alertMessageZh", s(m, TC), "alertMessageSc", s(m, SC));
	}

	private JsonObject error(String msg) {
		JsonObject m = iam().getAsJsonObject(msg);
		return obj("action", "error", "errorMsg", s(m, EN), "errorMsgZh", s(m, TC), "errorMsgSc", s(m, SC));
	}

	/** Links an identity to the user its profile matches and logs it in. */
	private JsonObject link(String identity, String device) {
		JsonElement u = find(iam().getAsJsonArray("identities"), "id", identity).get("profileOf");
		if (u.isJsonNull())
			return error("noAccount");
		links.put(identity, u.getAsString());
		return login(u.getAsString(), device, "linkMessage");
	}

	/** The sign-in page: one link back into the app per identity and a cancel link; redirect=1 answers 302. */
	private void auth(HttpExchange ex, Map<String, String> p) throws IOException {
		String state = p.get("state");
		if (!states.containsKey(state)) {
			html(ex, 400, "Sign in", "<p>Unknown or expired sign-in request.</p>");
			return;
		}
		if ("1".equals(p.get("redirect"))) {
			String to = "cancel".equals(p.get("identity")) || find(iam().getAsJsonArray("identities"), "id", p.get("identity")) != null ? appLink(state, p.get("identity")) : null;
			if (to == null) {
				html(ex, 400, "Sign in", "<p>Unknown identity.</p>");
				return;
			}
			ex.getResponseHeaders().set("Location", to);
			html(ex, 302, "Sign in", "<a href=\"" + esc(to) + "\">Continue</a>");
			return;
		}
		StringBuilder b = new StringBuilder();
		for (JsonObject i : list(iam().getAsJsonArray("identities")))
			b.append("<p><a href=\"").append(esc(appLink(state, s(i, "id")))).append("\">Sign in as ").append(esc(s(i, "name"))).append("</a></p>");
		b.append("<p><a href=\"").append(esc(appLink(state, "cancel"))).append("\">Cancel</a></p>");
		html(ex, 200, "Sign in", b.toString());
	}

	private String appLink(String state, String identity) {
		if ("cancel".equals(identity))
			return APP_LINK + "?error_code=D40001&state=" + state;
		String code = newId("C");
		codes.put(code, new String[]{identity, state});
		return APP_LINK + "?code=" + code + "&state=" + state;
	}

	// ---- pages and images

	private void page(HttpExchange ex, String path, Map<String, String> p, String lang) throws IOException {
		JsonElement title = data.getAsJsonObject("pages").get(path);
		if (title == null) {
			send(ex, 404, "text/plain", "Not found".getBytes(UTF_8));
			return;
		}
		StringBuilder b = new StringBuilder();
		JsonObject n = find(arr("notices"), "messid", p.get("messid"));
		if (n != null)
			b.append("<p>").append(esc(t(n.get("message"), lang))).append("</p>");
		String u = tokens.get(first(p.get("postAccessToken"), p.get("access_token")));
		if (u != null)
			b.append("<p>Signed in: ").append(esc(u)).append("</p>");
		p.forEach((k, v) -> b.append("<p>").append(esc(k)).append(" = ").append(esc(v)).append("</p>"));
		html(ex, 200, t(title, lang), b.toString());
	}

	/** A solid placeholder image for a known banner, function icon or sub-area, else null. */
	private byte[] image(String path) throws IOException {
		String f = path.substring(path.lastIndexOf('/') + 1);
		boolean known = path.startsWith("mbl/AMSS_Image/Android/") && find(arr("functions"), "funIconName", f) != null
				|| path.startsWith("mbl/subareaimages/") && f.endsWith(".jpg") && list(arr("districts")).stream().anyMatch(x -> find(x.getAsJsonArray("subareas"), "code", f.replace(".jpg", "")) != null)
				|| path.startsWith("mbl/banner/") && list(data.getAsJsonObject("banner").getAsJsonArray("images")).stream().anyMatch(x -> f.endsWith("_" + s(x, "name")));
		if (!known)
			return null;
		BufferedImage img = new BufferedImage(240, 120, BufferedImage.TYPE_INT_RGB);
		int[] px = new int[240 * 120];
		Arrays.fill(px, f.hashCode() & 0x7f7f7f | 0x404040);
		img.setRGB(0, 0, 240, 120, px, 0, 240);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, f.endsWith(".jpg") ? "jpg" : "png", out);
		return out.toByteArray();
	}

	private static void html(HttpExchange ex, int code, String title, String body) throws IOException {
		send(ex, code, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title)
				+ "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>").getBytes(UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
	}

	// ---- small helpers

	private JsonObject ok(Object... kv) {
		JsonObject o = obj("status", 0, "message", "");
		obj(kv).entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
		return o;
	}

	private JsonObject err(int code, String lang) {
		return obj("status", code, "message", t(data.getAsJsonObject("errors").get("" + code), lang));
	}

	private static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2)
			o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
		return o;
	}

	private JsonArray arr(String k) {
		return data.getAsJsonArray(k);
	}

	private static List<JsonObject> list(JsonArray a) {
		List<JsonObject> l = new ArrayList<>();
		a.forEach(e -> l.add(e.getAsJsonObject()));
		return l;
	}

	private static JsonObject find(JsonArray a, String k, String v) {
		for (JsonObject o : list(a))
			if (s(o, k).equals(v))
				return o;
		return null;
	}

	private static String s(JsonObject o, String k) {
		return o.get(k).getAsString();
	}

	/** The text of a value in the given language when it holds one per language. */
	private static String t(JsonElement e, String lang) {
		return e == null || e.isJsonNull() ? "" : e.isJsonObject() ? s(e.getAsJsonObject(), lang) : e.getAsString();
	}

	private Device dev(String id) {
		return devices.computeIfAbsent(key(id), k -> new Device());
	}

	private static String key(String id) {
		return id == null || id.equals("null") ? "" : id;
	}

	/** "days HH:mm" from today (Hong Kong) as "dd/MM/yyyy HH:mm"; "" stays "". */
	private static String when(String s) {
		if (s.isEmpty())
			return "";
		String[] a = s.split(" ");
		return LocalDate.now(HK).plusDays(Integer.parseInt(a[0])).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")) + " " + a[1];
	}

	/** TW/HK/Hant/tc: traditional Chinese; CN/Hans/sc: simplified; else English. */
	static String lang(String s) {
		s = s == null ? "" : s.split(",")[0].toLowerCase();
		return s.matches(".*(tw|hk|hant|tc).*") ? TC : s.matches(".*(cn|hans|sc).*") ? SC : EN;
	}

	static boolean older(String v, String min) {
		String[] a = v.split("\\."), b = min.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? num(a[i], 0) : 0, y = i < b.length ? num(b[i], 0) : 0;
			if (x != y)
				return x < y;
		}
		return false;
	}

	private static int num(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	private static String first(String... v) {
		for (String s : v)
			if (s != null)
				return s;
		return null;
	}

	private static String newId(String prefix) {
		return prefix + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
	}

	private static void form(String s, Map<String, String> p) {
		if (s != null && !s.isEmpty())
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				if (!kv.isEmpty())
					p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
			}
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
