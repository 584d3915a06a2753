// Stand-in for the tracking platform (a server that commands the GPS devices, which cannot be had
// here). Compiled for tests only. It answers the SOAP methods the app sends, the o.jsp address
// lookups, verCodeAN.txt, client.apk and the address XML, from the seed file beside it, and keeps
// what the app writes. The app reaches it through the JVM proxy (http.proxyHost/http.proxyPort),
// so requests arrive with the absolute URI on the request line.
package platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

public class PlatformServer {

	static final String SEED = "stubs/server/platform/seed.txt";
	static final String[] ROW = { "t_id", "vip_id", "tName", "carImg", "sn", "addtime", "endtime", "address", "spe",
			"dir", "gpstime", "stoptime", "model", "gpssig", "gsmsig", "ctrl", "stat", "totalCount", "mino", "maxo",
			"ranges", "lon", "lat", "blng", "blng1", "blat", "blat1", "nowtime", "jzsta", "versions", "comm", "sim",
			"simpwd", "chepai" };

	/** A request the app sent: the SOAP method (or the URL path) and its parameters. */
	public static class Call {
		public final String method;
		public final Map<String, String> params;

		Call(String method, Map<String, String> params) {
			this.method = method;
			this.params = params;
		}
	}

	private final List<Map<String, String>> accounts = new ArrayList<>();
	private final List<Map<String, String>> devices = new ArrayList<>();
	private final List<String> unbound = new ArrayList<>();
	private final Map<String, Map<String, String>> fences = new HashMap<>();
	private final Map<String, Map<String, String>> stations = new HashMap<>();
	private final List<Map<String, String>> history = new ArrayList<>();
	private final List<Map<String, String>> places = new ArrayList<>();
	private final List<Map<String, String>> commands = new ArrayList<>();
	private final Map<String, Boolean> carriesOut = new HashMap<>();
	private final Map<String, Integer> delays = new HashMap<>();
	private final List<String> refused = new ArrayList<>();
	private final List<Call> calls = new CopyOnWriteArrayList<>();
	private int versionCode;
	private String versionNotes;
	private int apkSize;
	private HttpServer http;

	public PlatformServer() throws IOException {
		for (String line : Files.readAllLines(Paths.get(SEED), StandardCharsets.UTF_8)) {
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] parts = line.split(" ");
			Map<String, String> r = new LinkedHashMap<>();
			for (int i = 1; i < parts.length; i++) {
				int eq = parts[i].indexOf('=');
				String v = parts[i].substring(eq + 1).replace('_', ' ');
				r.put(parts[i].substring(0, eq), "anyType".equals(v) ? "" : v);
			}
			switch (parts[0]) {
			case "account": accounts.add(r); break;
			case "device": addDevices(r); break;
			case "unbound": unbound.add(r.get("sn")); break;
			case "fence": fences.put(r.get("t_id"), r); break;
			case "station": stations.put(r.get("t_id"), r); break;
			case "history": history.add(r); break;
			case "place": places.add(r); break;
			case "version": versionCode = Integer.parseInt(r.get("code")); versionNotes = r.get("notes"); break;
			case "apk": apkSize = Integer.parseInt(r.get("size")); break;
			default: throw new IOException("unknown seed record: " + line);
			}
		}
	}

	private void addDevices(Map<String, String> r) {
		int n = r.containsKey("repeat") ? Integer.parseInt(r.remove("repeat")) : 1;
		for (int i = 0; i < n; i++) {
			Map<String, String> d = new LinkedHashMap<>(r);
			if (n > 1) {
				d.put("t_id", String.valueOf(Long.parseLong(r.get("t_id")) + i));
				d.put("sn", String.valueOf(Long.parseLong(r.get("sn")) + i));
				d.put("tName", r.get("tName") + String.format("%03d", i));
			}
			devices.add(d);
		}
	}

	/** Starts on 127.0.0.1 at a free port and points the JVM proxy properties at it. */
	public PlatformServer start() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::handle);
		http.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(http.getAddress().getPort()));
		System.setProperty("http.nonProxyHosts", "");
		return this;
	}

	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		http.stop(0);
	}

	// ---- what tests may read and change ----

	public List<Call> calls(String method) {
		List<Call> r = new ArrayList<>();
		for (Call c : calls) {
			if (c.method.equals(method)) {
				r.add(c);
			}
		}
		return r;
	}

	public synchronized Map<String, String> device(String sn) {
		for (Map<String, String> d : devices) {
			if (d.get("sn").equals(sn)) {
				return d;
			}
		}
		return null;
	}

	public synchronized Map<String, String> account(String name) {
		for (Map<String, String> a : accounts) {
			if (a.get("name").equals(name)) {
				return a;
			}
		}
		return null;
	}

	public synchronized Map<String, String> fence(String tid) {
		return fences.get(tid);
	}

	public synchronized void setPosition(String sn, double lat, double lon) {
		device(sn).put("lat", String.valueOf(lat));
		device(sn).put("lon", String.valueOf(lon));
	}

	public synchronized void setSpeed(String sn, int spe) {
		device(sn).put("spe", String.valueOf(spe));
	}

	public synchronized void setLastFix(String sn, int secondsAgo) {
		device(sn).put("gpsage", String.valueOf(secondsAgo));
	}

	public synchronized void setVersion(int code) {
		versionCode = code;
	}

	/** Whether the device carries out the commands sent to it (it does unless told otherwise). */
	public synchronized void setCarriesOut(String sn, boolean on) {
		carriesOut.put(sn, on);
	}

	/** Answers this SOAP method (or file) with a server fault, as a platform that fails. */
	public synchronized void refuse(String method) {
		refused.add(method);
	}

	/** Answers this SOAP method only after the given time, as a slow network does. */
	public synchronized void setDelay(String method, int ms) {
		delays.put(method, ms);
	}

	private void hold(String method) throws Exception {
		Integer ms;
		synchronized (this) {
			if (refused.contains(method)) {
				throw new IOException("refused");
			}
			ms = delays.get(method);
		}
		if (ms != null) {
			Thread.sleep(ms);
		}
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		String path = uri.getPath();
		byte[] body;
		String type = "text/plain; charset=utf-8";
		int status = 200;
		try {
			if ("POST".equals(ex.getRequestMethod())) {
				type = "text/xml; charset=utf-8";
				body = soap(ex.getRequestBody().readAllBytes()).getBytes(StandardCharsets.UTF_8);
			} else if (path.endsWith("/o.jsp")) {
				String[] i = query(uri).get("i").split(",");
				calls.add(new Call("o.jsp", query(uri)));
				body = nearestPlace(Double.parseDouble(i[1]), Double.parseDouble(i[0])).getBytes(StandardCharsets.UTF_8);
			} else if (path.endsWith("/verCodeAN.txt")) {
				calls.add(new Call("verCodeAN.txt", query(uri)));
				hold("verCodeAN.txt");
				body = (versionCode + "\n" + versionNotes.replace('|', '\n') + "\n").getBytes(StandardCharsets.UTF_8);
			} else if (path.endsWith("/client.apk")) {
				calls.add(new Call("client.apk", query(uri)));
				type = "application/vnd.android.package-archive";
				body = new byte[apkSize];
			} else if (path.endsWith("/AddressMain")) {
				Map<String, String> q = query(uri);
				calls.add(new Call("AddressMain", q));
				type = "text/xml; charset=utf-8";
				body = addressXml(Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("lng")))
						.getBytes(StandardCharsets.UTF_8);
			} else {
				status = 404;
				body = "not found".getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			status = 500;
			type = "text/xml; charset=utf-8";
			body = envelope("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + esc(String.valueOf(e.getMessage()))
					+ "</faultstring></soap:Fault>").getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Map<String, String> query(URI uri) throws IOException {
		Map<String, String> q = new LinkedHashMap<>();
		if (uri.getRawQuery() != null) {
			for (String kv : uri.getRawQuery().split("&")) {
				int eq = kv.indexOf('=');
				if (eq > 0) {
					q.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return q;
	}

	private synchronized String nearestPlace(double lat, double lon) {
		String best = "find error";
		double bestD = Double.MAX_VALUE;
		for (Map<String, String> p : places) {
			double d = Math.hypot(Double.parseDouble(p.get("lat")) - lat, Double.parseDouble(p.get("lon")) - lon);
			if (d < bestD) {
				bestD = d;
				best = p.get("name");
			}
		}
		return best;
	}

	private synchronized String addressXml(double lat, double lon) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><ArrayOfGaddr>");
		List<Map<String, String>> sorted = new ArrayList<>(places);
		sorted.sort((a, b) -> Double.compare(
				Math.hypot(Double.parseDouble(a.get("lat")) - lat, Double.parseDouble(a.get("lon")) - lon),
				Math.hypot(Double.parseDouble(b.get("lat")) - lat, Double.parseDouble(b.get("lon")) - lon)));
		for (int i = 0; i < sorted.size(); i++) {
			sb.append("<gaddr><name>").append(esc(sorted.get(i).get("name"))).append("</name><code>").append(i + 1)
					.append("</code><server>api.tracker.example</server><address>").append(esc(sorted.get(i).get("name")))
					.append("</address></gaddr>");
		}
		return sb.append("</ArrayOfGaddr>").toString();
	}

	// ---- SOAP ----

	private String soap(byte[] request) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Element env = f.newDocumentBuilder().parse(new ByteArrayInputStream(request)).getDocumentElement();
		Element method = firstElement(firstElement(env));
		Map<String, String> p = new LinkedHashMap<>();
		for (Node n = method.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				p.put(n.getLocalName(), n.getTextContent());
			}
		}
		String name = method.getLocalName();
		calls.add(new Call(name, p));
		hold(name);
		String result;
		synchronized (this) {
			if (p.containsKey("yzUn") && !p.get("yzUn").isEmpty() && login(p.get("yzUn"), p.get("yzPw")) == null) {
				throw new IOException("authentication failed");
			}
			result = answer(name, p);
		}
		return envelope("<" + name + "Response xmlns=\"http://tempuri.org/\"><" + name + "Result>" + result + "</" + name
				+ "Result></" + name + "Response>");
	}

	private static Element firstElement(Element e) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		throw new IllegalArgumentException("no element inside " + e.getLocalName());
	}

	private String answer(String name, Map<String, String> p) throws Exception {
		switch (name) {
		case "UserLogin": {
			Map<String, String> a = login(p.get("UserName"), p.get("PassWord"));
			return "<Table>" + (a == null ? el("Result", "False") + el("UserID", "") + el("Rid", "") + el("UserDomain", "")
					: el("Result", "True") + el("UserID", a.get("id")) + el("Rid", a.get("rid")) + el("UserDomain", a.get("domain")))
					+ "</Table>";
		}
		case "getTerminalB": {
			List<Map<String, String>> own = devicesOf(p.get("VipID"));
			int size = Integer.parseInt(p.get("pageSize"));
			int from = Math.min(Integer.parseInt(p.get("currentPage")), own.size());
			return tables(own.subList(from, Math.min(from + size, own.size())), own.size());
		}
		case "selTer": {
			List<Map<String, String>> found = new ArrayList<>();
			for (Map<String, String> d : devicesOf(p.get("vip_id"))) {
				if (d.get("tName").contains(p.get("search")) || d.get("sn").contains(p.get("search"))) {
					found.add(d);
				}
			}
			return tables(found, found.size());
		}
		case "getTerminalBySnB": {
			Map<String, String> d = device(p.get("sn"));
			return d == null ? "<NewDataSet/>" : tables(Collections.singletonList(d), 1);
		}
		case "getHistoryB":
			return historyTables(p.get("sn"), p.get("timestart"), p.get("timeend"));
		case "sendCommand": {
			Map<String, String> d = device(p.get("sn"));
			if (d == null) {
				return "false";
			}
			Map<String, String> c = new LinkedHashMap<>(p);
			c.put("done", String.valueOf(carriesOut.getOrDefault(p.get("sn"), true)));
			commands.add(c);
			if ("true".equals(c.get("done"))) {
				carryOut(d, p.get("name"), p.get("comm"));
			}
			return "true";
		}
		case "selfb":
			for (Map<String, String> c : commands) {
				if (c.get("sn").equals(p.get("sn")) && c.get("name").equals(p.get("cName")) && "true".equals(c.get("done"))) {
					return "1";
				}
			}
			return "0";
		case "selWLnew": {
			Map<String, String> fence = fences.get(p.get("t_id"));
			if (fence == null) {
				return "<NewDataSet>" + el("Terminal", "0") + "</NewDataSet>";
			}
			StringBuilder sb = new StringBuilder("<NewDataSet><Terminal>");
			for (String k : new String[] { "t_id", "lat", "lon", "rad", "aco", "typ", "tel", "email" }) {
				sb.append(el(k, fence.get(k)));
			}
			return sb.append("</Terminal></NewDataSet>").toString();
		}
		case "UpOrAddnew": {
			Map<String, String> fence = new LinkedHashMap<>();
			for (String k : new String[] { "t_id", "tel", "email", "typ", "aco", "rad" }) {
				fence.put(k, p.get(k));
			}
			Map<String, String> old = fences.get(p.get("t_id"));
			Map<String, String> d = deviceById(p.get("t_id"));
			fence.put("lat", old != null ? old.get("lat") : d.get("lat"));
			fence.put("lon", old != null ? old.get("lon") : d.get("lon"));
			fences.put(p.get("t_id"), fence);
			return "1";
		}
		case "upWL": {
			Map<String, String> fence = fences.get(p.get("t_id"));
			if (fence == null) {
				return "0";
			}
			fence.put("lat", p.get("lat"));
			fence.put("lon", p.get("lon"));
			fence.put("rad", p.get("rad"));
			fence.put("aco", p.get("aco"));
			return "1";
		}
		case "addter":
			return "<Table>" + el("Column1", addTerminal(p)) + "</Table>";
		case "AddUser":
		case "AddUserDL": {
			String result = "False";
			if (account(p.get("username")) != null) {
				result = "2";
			} else if (!p.get("username").isEmpty() && !p.get("password").isEmpty()) {
				Map<String, String> a = new LinkedHashMap<>();
				a.put("name", p.get("username"));
				a.put("md5", p.get("password"));
				a.put("id", String.valueOf(2000 + accounts.size()));
				a.put("rid", "AddUserDL".equals(name) ? "2" : "1");
				a.put("domain", p.get("domain"));
				a.put("parent", p.containsKey("parent") ? p.get("parent") : "0");
				a.put("email", p.get("email"));
				a.put("tel", p.get("tel"));
				accounts.add(a);
				result = "True";
			}
			return "<Table>" + el("Result", result) + "</Table>";
		}
		case "upInfo": {
			Map<String, String> d = deviceById(p.get("t_id"));
			for (Map<String, String> o : devices) {
				if (o != d && o.get("tName").equals(p.get("tName"))) {
					return "2";
				}
			}
			if (d == null) {
				return "0";
			}
			d.put("tName", p.get("tName"));
			d.put("sim", p.get("sim"));
			d.put("simpwd", p.get("simpwd"));
			d.put("chepai", p.get("chepai"));
			return "1";
		}
		case "upter": {
			Map<String, String> d = device(p.get("sn"));
			if (d != null) {
				d.put("comm", p.get("tel"));
			}
			return d == null ? "0" : "1";
		}
		case "upTerChange": {
			Map<String, String> d = deviceById(p.get("t_id"));
			if (d == null || accountById(p.get("vip_id")) == null) {
				return "0";
			}
			d.put("vip_id", p.get("vip_id"));
			return "1";
		}
		case "selChildVip": {
			StringBuilder sb = new StringBuilder("<NewDataSet>");
			for (Map<String, String> a : accounts) {
				if (a.get("parent").equals(p.get("vip_id"))) {
					sb.append("<Table>").append(el("vname", a.get("name"))).append(el("vid", a.get("id"))).append("</Table>");
				}
			}
			return sb.append("</NewDataSet>").toString();
		}
		case "getJZ": {
			Map<String, String> s = stations.get(p.get("t_id"));
			return s == null ? el("Msg", "Null")
					: "<NewDataSet><Table>" + el("lat", s.get("lat")) + el("lon", s.get("lon")) + el("range", s.get("range"))
							+ "</Table></NewDataSet>";
		}
		case "addinfophone":
		case "upChange":
			return "1";
		default:
			throw new IOException("unknown method " + name);
		}
	}

	private Map<String, String> login(String name, String md5) throws Exception {
		Map<String, String> a = account(name);
		return a != null && md5(a).equals(md5) ? a : null;
	}

	private static String md5(Map<String, String> a) throws Exception {
		if (!a.containsKey("md5")) {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(a.get("pwd").getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02X", b & 0xff));
			}
			a.put("md5", sb.toString());
		}
		return a.get("md5");
	}

	private Map<String, String> accountById(String id) {
		for (Map<String, String> a : accounts) {
			if (a.get("id").equals(id)) {
				return a;
			}
		}
		return null;
	}

	private Map<String, String> deviceById(String tid) {
		for (Map<String, String> d : devices) {
			if (d.get("t_id").equals(tid)) {
				return d;
			}
		}
		return null;
	}

	private List<Map<String, String>> devicesOf(String vipId) {
		List<Map<String, String>> own = new ArrayList<>();
		for (Map<String, String> d : devices) {
			if (d.get("vip_id").equals(vipId)) {
				own.add(d);
			}
		}
		own.sort((a, b) -> a.get("tName").compareTo(b.get("tName")));
		return own;
	}

	private String tables(List<Map<String, String>> rows, int total) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		long now = System.currentTimeMillis();
		StringBuilder sb = new StringBuilder("<NewDataSet>");
		for (Map<String, String> d : rows) {
			Map<String, String> r = new HashMap<>(d);
			r.put("totalCount", String.valueOf(total));
			r.put("nowtime", f.format(new Date(now)));
			r.put("gpstime", f.format(new Date(now - Long.parseLong(d.get("gpsage")) * 1000)));
			sb.append("<Table>");
			for (String k : ROW) {
				sb.append(el(k, r.get(k)));
			}
			sb.append("</Table>");
		}
		return sb.append("</NewDataSet>").toString();
	}

	private String historyTables(String sn, String start, String end) throws Exception {
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		StringBuilder sb = new StringBuilder("<NewDataSet>");
		for (Map<String, String> h : history) {
			String t = day + " " + h.get("time");
			if (h.get("sn").equals(sn) && t.compareTo(start) >= 0 && t.substring(0, end.length()).compareTo(end) <= 0) {
				Map<String, String> d = device(sn);
				sb.append("<Table>").append(el("spe", h.get("spe"))).append(el("gpstime", t.replace('-', '/')))
						.append(el("mil", h.get("mil"))).append(el("dir", h.get("dir"))).append(el("lat", h.get("lat")))
						.append(el("lon", h.get("lon")));
				for (String k : new String[] { "blng", "blng1", "blat", "blat1" }) {
					sb.append(el(k, d.get(k)));
				}
				sb.append("</Table>");
			}
		}
		return sb.append("</NewDataSet>").toString();
	}

	private String addTerminal(Map<String, String> p) {
		String tname = p.get("tname");
		String sn = p.get("sn");
		if (!tname.matches("^[\\-A-Za-z0-9\u4e00-\u9fa5]+$") || tname.length() < 2 || tname.length() > 16) {
			return "1";
		}
		if (accountById(p.get("vip_id")) == null) {
			return "3";
		}
		if (!sn.matches("^\\d+$")) {
			return "7";
		}
		for (Map<String, String> d : devices) {
			if (d.get("tName").equals(tname)) {
				return "4";
			}
		}
		if (device(sn) != null) {
			return "5";
		}
		if (!unbound.remove(sn)) {
			return "6";
		}
		Map<String, String> d = new LinkedHashMap<>(devices.get(0));
		d.put("t_id", String.valueOf(devices.size() + 1000));
		d.put("vip_id", p.get("vip_id"));
		d.put("tName", tname);
		d.put("sn", sn);
		d.put("address", "");
		devices.add(d);
		return "2";
	}

	/** The stand-in device carries out a command: oil cut/restore sets or clears stat bit 0x4. */
	private void carryOut(Map<String, String> d, String name, String comm) {
		if (name.startsWith("oil") || "LH203".equals(name)) {
			boolean cut = comm.contains("S15,0") || comm.contains("15800F");
			int stat = Integer.parseInt(d.get("stat"));
			d.put("stat", String.valueOf(cut ? stat | 4 : stat & ~4));
		}
	}

	private static String el(String name, String value) {
		return value == null || value.isEmpty() ? "<" + name + "/>" : "<" + name + ">" + esc(value) + "</" + name + ">";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body>" + body + "</soap:Body></soap:Envelope>";
	}
}
