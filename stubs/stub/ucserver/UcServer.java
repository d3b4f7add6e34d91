/*
 * UC 游戏 SDK 服务器的替身（登录与计费：只是一个普通的替身），供测试和启动命令使用。
 * 基于 JDK 的 com.sun.net.httpserver.HttpServer 与 org.json；数据文件按相对工作目录（项目根目录）的路径读取。
 * 服务请求都是 POST，正文为 UTF-8 JSON；回答 {"code":0,"data":{...}} 或 {"code":-2,"msg":"..."}。
 * 回答里的地址以请求的 Host 头为准。GET /rex/pack.zip 临时打包 UI 资源包。
 */
package stub.ucserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.json.JSONArray;
import org.json.JSONObject;

public class UcServer {
	private static final String DATA = "stubs/ucserver/";
	private static final String BUNDLED_PACK = "src/main/assets/ucrex/1";
	private static final List<String> SESSION_PATHS = List.of("/pay", "/friends", "/vip", "/vipinfo", "/extend");
	/** 订单是否已支付（测试自行设置，默认未支付） */
	private static volatile boolean paid;

	private final HttpServer server;
	/** 在线会话：sid → 帐号 */
	private final Map<String, String> sids = new ConcurrentHashMap<>();
	private final AtomicLong orderNo = new AtomicLong(100000);

	private UcServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static UcServer start(int port) {
		try {
			return new UcServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void stop() {
		server.stop(0);
	}

	public static void setPaid(boolean paid) {
		UcServer.paid = paid;
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String base = "http://" + ex.getRequestHeaders().getFirst("Host");
		try {
			if (path.equals("/rex/pack.zip")) {
				sendZip(ex);
				return;
			}
			String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			send(ex, answer(path, text.isBlank() ? new JSONObject() : new JSONObject(text), base));
		} catch (Exception e) {
			send(ex, fail("请求出错：" + e));
		}
	}

	private JSONObject answer(String path, JSONObject req, String base) throws Exception {
		if (path.equals("/init")) {
			if (req.optLong("cpId") <= 0) {
				return fail("cpId 无效");
			}
			JSONObject urls = new JSONObject().put("ucid", base + "/ucid").put("pay", base + "/pay")
					.put("friends", base + "/friends").put("vip", base + "/vip")
					.put("vipInfo", base + "/vipinfo").put("extend", base + "/extend");
			return ok(new JSONObject().put("urls", urls).put("updateFreq", 24));
		}
		if (path.equals("/ucid")) {
			return login(req);
		}
		if (path.equals("/rex")) {
			return rex(req, base);
		}
		if (!SESSION_PATHS.contains(path)) {
			return fail("未知接口：" + path);
		}
		if (!sids.containsKey(req.optString("sid"))) {
			return fail("会话无效，请重新登录");
		}
		switch (path) {
			case "/pay":
				return ok(new JSONObject().put("orderId", String.valueOf(orderNo.incrementAndGet()))
						.put("amount", req.opt("amount")).put("paid", paid));
			case "/friends":
				return friends(req);
			case "/vip":
			case "/vipinfo":
				return vip(path, account(sids.get(req.optString("sid"))));
			default:
				return new JSONObject().put("code", 0);
		}
	}

	/** 帐号文件每行：帐号=密码,ucid,VIP等级（0 为非会员）,会员起始日期,会员截止日期；没有该帐号时返回 null */
	private static String[] account(String user) throws IOException {
		Properties accounts = new Properties();
		try (Reader in = Files.newBufferedReader(Paths.get(DATA + "accounts.properties"))) {
			accounts.load(in);
		}
		String line = accounts.getProperty(user);
		return line == null ? null : line.split(",", -1);
	}

	private JSONObject login(JSONObject req) throws Exception {
		String user = req.optString("user");
		String[] account = account(user);
		if (account == null || !account[0].equals(req.optString("password"))) {
			return fail("用户名或密码错误");
		}
		String sid = UUID.randomUUID().toString().replace("-", "");
		sids.put(sid, user);
		return ok(new JSONObject().put("sid", sid).put("ucid", Long.parseLong(account[1].trim()))
				.put("account", user));
	}

	/** 按登录帐号的数据回答是否会员（/vip）或会员信息（/vipinfo） */
	private static JSONObject vip(String path, String[] account) throws Exception {
		int grade = Integer.parseInt(account[2].trim());
		JSONObject data = new JSONObject().put("vip", grade > 0);
		if (path.equals("/vipinfo")) {
			data.put("grade", grade).put("validFrom", account[3].trim()).put("validTo", account[4].trim());
		}
		return ok(data);
	}

	/** 好友文件每行：ucid,昵称；pageIndex 从 1 开始 */
	private JSONObject friends(JSONObject req) throws Exception {
		List<String> all = new ArrayList<>();
		for (String l : Files.readAllLines(Paths.get(DATA + "friends.txt"))) {
			if (!l.isBlank()) {
				all.add(l.trim());
			}
		}
		int index = req.optInt("pageIndex", 1);
		int size = req.optInt("pageSize", 10);
		JSONArray list = new JSONArray();
		for (int i = (index - 1) * size; i < Math.min(all.size(), index * size); i++) {
			String[] f = all.get(i).split(",", 2);
			list.put(new JSONObject().put("ucid", Long.parseLong(f[0])).put("nickName", f[1]));
		}
		return ok(new JSONObject().put("total", all.size()).put("pageIndex", index).put("friends", list));
	}

	/** 服务器端的资源包是 stubs/ucserver/rex/project.json 描述的那一版 */
	private JSONObject rex(JSONObject req, String base) throws Exception {
		JSONObject pack = new JSONObject(Files.readString(Paths.get(DATA + "rex/project.json")));
		String nbr = req.optString("nbr").trim();
		if (Long.parseLong(pack.getString("nbr")) <= (nbr.isEmpty() ? 0 : Long.parseLong(nbr))) {
			return ok(new JSONObject().put("update", false));
		}
		return ok(new JSONObject().put("update", true).put("nbr", pack.getString("nbr"))
				.put("packTime", pack.getString("packTime")).put("url", base + "/rex/pack.zip"));
	}

	/** 内置资源包 ucrex/1 之上叠加 stubs/ucserver/rex 下的文件（相同路径以后者为准） */
	private void sendZip(HttpExchange ex) throws IOException {
		Map<String, Path> files = new TreeMap<>();
		for (String dir : new String[] {BUNDLED_PACK, DATA + "rex"}) {
			Path root = Paths.get(dir);
			try (Stream<Path> s = Files.walk(root)) {
				s.filter(Files::isRegularFile).forEach(p ->
						files.put(root.relativize(p).toString().replace(File.separatorChar, '/'), p));
			}
		}
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(buf)) {
			for (Map.Entry<String, Path> e : files.entrySet()) {
				zip.putNextEntry(new ZipEntry(e.getKey()));
				Files.copy(e.getValue(), zip);
				zip.closeEntry();
			}
		}
		ex.getResponseHeaders().set("Content-Type", "application/zip");
		ex.sendResponseHeaders(200, buf.size());
		try (OutputStream out = ex.getResponseBody()) {
			buf.writeTo(out);
		}
	}

	private static JSONObject ok(JSONObject data) throws Exception {
		return new JSONObject().put("code", 0).put("data", data);
	}

	private static JSONObject fail(String msg) {
		try {
			return new JSONObject().put("code", -2).put("msg", msg);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void send(HttpExchange ex, JSONObject answer) throws IOException {
		byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
