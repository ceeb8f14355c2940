// Replacement of the shop's server for tests and the start command: answers the app's
// /mobile/index.php?act=app&op=... calls (any host, reached through the HTTP proxy setting) from
// in-memory state loaded from seed.json, and serves a small solid PNG for every path under /data/.
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ShopServer {
	static final String IMG = "http://www.shop.example/data/upload/";
	private HttpServer server;
	private JSONObject seed, store;
	private List<JSONObject> classes, goods, comments, areas, members, addresses, orders,
			favs = new ArrayList<>(), carts = new ArrayList<>();
	private int seq = 1000;

	public static ShopServer start(int port) throws IOException {
		ShopServer s = new ShopServer();
		try {
			s.load(new String(Files.readAllBytes(Paths.get(System.getProperty("shop.seed",
					"stubs/server/shopserver/seed.json"))), UTF_8));
		} catch (JSONException e) {
			throw new IOException(e);
		}
		s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.server.createContext("/", s::handle);
		s.server.start();
		return s;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized void markPaid(String paySn) {
		for (JSONObject o : where(orders, "pay_sn", paySn))
			put(o, "order_state", "20");
	}

	public static void main(String[] args) throws IOException {
		ShopServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("shop server on 127.0.0.1:" + s.port());
	}

	private void load(String text) throws JSONException {
		seed = new JSONObject(text);
		store = seed.getJSONObject("store");
		classes = table("classes");
		goods = table("goods");
		comments = table("comments");
		areas = table("areas");
		members = table("members");
		addresses = table("addresses");
		orders = table("orders");
		for (JSONObject g : goods) {
			g.put("goods_image_url", IMG + "goods/" + g.getString("goods_id") + ".png");
			g.put("goods_commonid", g.getString("goods_id"));
			g.put("store_id", store.getString("store_id"));
			g.put("store_name", store.getString("store_name"));
			g.put("is_own_shop", "1");
		}
		for (int i = 0; i < comments.size(); i++)
			comments.get(i).put("member_avatar", IMG + "avatar/" + (i % 4) + ".png");
	}

	/** A seed table: an array of objects, or of arrays whose first row names the fields. */
	private List<JSONObject> table(String name) throws JSONException {
		List<JSONObject> l = new ArrayList<>();
		JSONArray a = seed.getJSONArray(name), h = a.optJSONArray(0);
		for (int i = h == null ? 0 : 1; i < a.length(); i++) {
			if (h == null) {
				l.add(a.getJSONObject(i));
				continue;
			}
			JSONObject o = new JSONObject();
			for (int j = 0; j < h.length(); j++)
				o.put(h.getString(j), a.getJSONArray(i).get(j).toString());
			l.add(o);
		}
		return l;
	}

	private void handle(HttpExchange ex) throws IOException {
		try (ex) {
			String path = ex.getRequestURI().getPath(), type = "application/json; charset=utf-8";
			byte[] b;
			if (path.startsWith("/data/")) {
				b = png(path);
				type = "image/png";
			} else {
				Map<String, String> p = new HashMap<>();
				parse(ex.getRequestURI().getRawQuery(), p);
				parse(new String(ex.getRequestBody().readAllBytes(), UTF_8), p);
				JSONObject r;
				try {
					synchronized (this) {
						r = answer(p);
					}
				} catch (Exception e) {
					e.printStackTrace();
					r = err(String.valueOf(e));
				}
				b = r.toString().getBytes(UTF_8);
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
		}
	}

	private static void parse(String s, Map<String, String> p) {
		if (s != null)
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0)
					p.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
			}
	}

	private static byte[] png(String path) throws IOException {
		int[] colours = { 0xE57373, 0x64B5F6, 0x81C784, 0xFFB74D, 0xBA68C8 };
		BufferedImage im = new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB);
		int[] px = new int[60 * 60];
		Arrays.fill(px, colours[Math.floorMod(path.hashCode(), colours.length)]);
		im.setRGB(0, 0, 60, 60, px, 0, 60);
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		ImageIO.write(im, "png", o);
		return o.toByteArray();
	}

	private JSONObject answer(Map<String, String> p) throws Exception {
		String op = p.getOrDefault("op", ""), mid = p.getOrDefault("member_id", "");
		switch (op) {
		case "youlike":
			return page(goods, p, "goods_list");
		case "lunbo":
			return ok(banners("lunbo"));
		case "activeImg":
			return ok(banners("active"));
		case "lunbolist":
			return page(bannerGoods("lunbo", p.get("p")), p, "goods_list");
		case "activeImgshow": {
			List<JSONObject> l = bannerGoods("active", p.get("active"));
			for (JSONObject g : l)
				g.put("evaluation_count", "" + where(comments, "geval_goodsid", g.getString("goods_id")).size());
			return ok(new JSONArray(l));
		}
		case "goodsClassRoot":
			return ok(obj("class_list", new JSONArray(where(classes, "parent_id", "0"))));
		case "getClassList":
			return ok(obj("class_list", new JSONArray(where(classes, "parent_id", p.get("gc_ID")))));
		case "goods_list":
		case "storeGoodsList": {
			String gc = p.get("gc_id"), kw = p.get("keyword"), st = p.get("store_id"), k = p.getOrDefault("key", "");
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject g : goods)
				if ((gc == null || under(g.getString("gc_id"), gc)) && (st == null || st.equals(g.getString("store_id")))
						&& (kw == null || g.getString("goods_name").toLowerCase().contains(kw.toLowerCase())))
					l.add(g);
			String f = k.equals("1") ? "goods_salenum" : k.equals("2") ? "goods_click" : k.equals("3") ? "goods_price" : null;
			boolean asc = "1".equals(p.get("order"));
			if (f != null)
				l.sort(Comparator.comparingDouble(g -> Double.parseDouble(g.optString(f))));
			// by a field: order=1 ascending, else descending; catalogue order: order=1 reverses it
			if (asc == (f == null))
				Collections.reverse(l);
			return page(l, p, "goods_list");
		}
		case "store_detail":
			if (!store.getString("store_id").equals(p.get("store_id")))
				return err("no such store");
			return ok(obj("store_info", obj("store_id", store.getString("store_id"), "store_name", store.getString("store_name")),
					"store_pf", store.getJSONObject("store_pf")));
		case "goodsDetails": {
			JSONObject g = find(goods, "goods_id", p.get("goodsId"));
			if (g == null)
				return err("no such goods");
			String parent = find(classes, "gc_id", g.getString("gc_id")).getString("parent_id");
			JSONArray rec = new JSONArray();
			for (JSONObject o : goods)
				if (o != g && rec.length() < 6 && under(o.getString("gc_id"), parent))
					rec.put(o);
			return ok(obj("goods_info", g, "goods_img_one", g.getString("goods_image_url"), "goods_commend_list", rec));
		}
		case "goods_body": {
			JSONObject g = find(goods, "goods_id", p.get("goodsId"));
			if (g == null)
				return err("no such goods");
			JSONArray a = new JSONArray();
			for (int i = 1; i <= Integer.parseInt(g.getString("body")); i++)
				a.put(IMG + "body/" + g.getString("goods_id") + "_" + i + ".png");
			return ok(obj("body_img", a));
		}
		case "lookList": {
			// comments are spread over as many pages as the goods, so every page carries some
			JSONObject r = page(goods, p, "goods_list");
			int pages = Integer.parseInt(r.getString("page_total")), size = (comments.size() + pages - 1) / pages;
			r.getJSONObject("datas").put("pinglun_list", new JSONArray(slice(comments, num(p.get("curpage"), 1), size)));
			return r;
		}
		case "register": {
			String n = p.getOrDefault("username", "");
			if (find(members, "member_name", n) != null)
				return obj("code", 200, "status", "0", "msg", "用户名已存在");
			String id = id();
			members.add(obj("member_id", id, "member_name", n, "member_passwd", p.getOrDefault("password", ""),
					"member_email", p.getOrDefault("email", ""), "member_points", "0", "available_rc_balance", "0.00",
					"available_predeposit", "0.00", "avator", IMG + "avatar/" + id + ".png"));
			return obj("code", 200, "status", "1", "msg", "注册成功", "datas", obj("member_id", id));
		}
		case "user_login": {
			JSONObject m = find(members, "member_name", p.get("username"));
			if (m == null || !m.getString("member_passwd").equals(p.get("password")))
				return ok(obj("status", "0", "msg", "用户名或密码错误"));
			return obj("code", 200, "datas", obj("status", "1", "msg", "登录成功"), "user_info", m);
		}
		case "collectiondo": {
			String gid = p.get("goodsId");
			if (find(goods, "goods_id", gid) == null)
				return err("no such goods");
			JSONObject f = find(where(favs, "member_id", mid), "goods_id", gid);
			if (f == null)
				favs.add(f = obj("fav_id", id(), "member_id", mid, "goods_id", gid));
			return ok(obj("fav_id", f.getString("fav_id")));
		}
		case "collectionlist": {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject f : where(favs, "member_id", p.get("memberId")))
				l.add(copy(find(goods, "goods_id", f.getString("goods_id"))).put("fav_id", f.getString("fav_id")));
			return page(l, p, "list");
		}
		case "collectiondel": {
			List<String> ids = Arrays.asList(p.getOrDefault("fav_id", "").split(","));
			favs.removeIf(f -> f.optString("member_id").equals(p.get("memberId")) && ids.contains(f.optString("fav_id")));
			return ok("1");
		}
		case "cart_add": {
			String b = p.getOrDefault("buyer_id", ""), gid = p.get("goods_id");
			if (find(goods, "goods_id", gid) == null)
				return err("no such goods");
			JSONObject c = find(where(carts, "buyer_id", b), "goods_id", gid);
			if (c == null)
				carts.add(c = obj("cart_id", id(), "buyer_id", b, "goods_id", gid, "goods_num", "0"));
			c.put("goods_num", "" + (Integer.parseInt(c.getString("goods_num")) + num(p.get("quantity"), 1)));
			return ok(obj("cart_id", c.getString("cart_id")));
		}
		case "cart_list": {
			JSONArray a = new JSONArray();
			double sum = 0;
			for (JSONObject c : where(carts, "buyer_id", p.getOrDefault("buyer_id", ""))) {
				JSONObject r = copy(find(goods, "goods_id", c.getString("goods_id")));
				double t = Double.parseDouble(r.getString("goods_price")) * Integer.parseInt(c.getString("goods_num"));
				sum += t;
				a.put(r.put("cart_id", c.getString("cart_id")).put("buyer_id", c.getString("buyer_id"))
						.put("goods_num", c.getString("goods_num")).put("goods_sum", money(t)));
			}
			return ok(obj("sum", money(sum), "cart_list", a));
		}
		case "cart_edit_quantity": {
			JSONObject c = find(where(carts, "buyer_id", p.getOrDefault("buyer_id", "")), "cart_id", p.get("cartId"));
			if (c == null)
				return err("no such cart row");
			c.put("goods_num", "" + num(p.get("quantity"), 1));
			return ok(obj("quantity", c.getString("goods_num")));
		}
		case "cartDel": {
			List<String> ids = Arrays.asList(p.getOrDefault("cartId", "").split(","));
			carts.removeIf(c -> c.optString("buyer_id").equals(p.get("buyer_id")) && ids.contains(c.optString("cart_id")));
			return ok("1");
		}
		case "buy_step1": {
			List<JSONObject> l = items(p, mid);
			double total = 0;
			for (JSONObject r : l)
				total += Double.parseDouble(r.getString("goods_total"));
			JSONObject a = find(where(addresses, "member_id", mid), "is_default", "1");
			if (a == null && !where(addresses, "member_id", mid).isEmpty())
				a = where(addresses, "member_id", mid).get(0);
			String h = Long.toHexString(System.nanoTime());
			return ok(obj("vat_hash", "vat" + h, "freight_hash", "fr" + h, "address_info", a == null ? "[]" : a,
					"store_cart_list", obj(store.getString("store_id"), obj("store_name", store.getString("store_name"),
							"store_goods_total", money(total), "goods_list", new JSONArray(l)))));
		}
		case "change_address": {
			String h = Integer.toHexString((mid + p.get("area_id") + p.get("city_id")).hashCode());
			return ok(obj("state", "success", "offpay_hash", "op" + h, "offpay_hash_batch", "ob" + h));
		}
		case "buy_step2": {
			List<JSONObject> l = items(p, mid);
			if (l.isEmpty())
				return obj("code", 200, "status", "0", "datas", obj("error", "没有可购买的商品"));
			JSONArray gl = new JSONArray();
			double total = 0;
			List<String> bought = new ArrayList<>();
			for (JSONObject r : l) {
				total += Double.parseDouble(r.getString("goods_total"));
				bought.add(r.optString("cart_id"));
				gl.put(new JSONObject(r, new String[] { "goods_id", "goods_name", "goods_num", "goods_price", "goods_image_url" }));
			}
			carts.removeIf(c -> c.optString("buyer_id").equals(mid) && bought.contains(c.optString("cart_id")));
			String id = id(), sn = "" + (8000000000L + Long.parseLong(id)), pay = "" + (5000000000L + Long.parseLong(id));
			orders.add(0, obj("order_id", id, "order_sn", sn, "pay_sn", pay, "member_id", mid, "address_id", p.getOrDefault("address_id", ""),
					"order_state", "10", "add_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()),
					"order_amount", money(total), "goods_list", gl));
			return obj("code", 200, "status", "1", "datas", obj("pay_sn", pay, "order_id", id, "order_sn", sn));
		}
		case "return_status": {
			String pay = p.getOrDefault("pay_sn", "");
			JSONObject o = find(orders, "pay_sn", pay);
			String st = o == null ? "0" : o.getString("order_state");
			return ok(obj("pay_sn", pay, "order_state", st, "state_desc", desc(st)));
		}
		case "order_list": {
			String st = p.getOrDefault("state", "");
			JSONArray a = new JSONArray();
			for (JSONObject o : where(orders, "member_id", mid))
				if (st.isEmpty() || st.equals(o.getString("order_state")))
					a.put(o.put("state_desc", desc(o.getString("order_state"))));
			return ok(obj("order_list", a));
		}
		case "address_list":
			return ok(obj("address_list", new JSONArray(where(addresses, "member_id", mid))));
		case "addressAdd": {
			String id = id();
			JSONObject a = obj("address_id", id, "is_default", where(addresses, "member_id", mid).isEmpty() ? "1" : "0", "dlyp_id", "0");
			for (String k : new String[] { "member_id", "true_name", "area_id", "city_id", "area_info", "address", "tel_phone", "mob_phone" })
				a.put(k, p.getOrDefault(k, ""));
			addresses.add(a);
			return obj("code", 200, "address_id", id, "datas", obj("address_id", id));
		}
		case "address_del":
			addresses.removeIf(a -> a.optString("member_id").equals(mid) && a.optString("address_id").equals(p.get("address_id")));
			return ok("1");
		case "area_list": {
			String id = p.getOrDefault("area_id", "");
			return ok(obj("area_list", new JSONArray(where(areas, "area_parent_id", id.isEmpty() ? "0" : id))));
		}
		default:
			return err("unknown op");
		}
	}

	/** The goods bought by buy_step1/2: cart_id "cartId|num,..." with ifcart=1, else "goodsId|num". */
	private List<JSONObject> items(Map<String, String> p, String mid) throws JSONException {
		List<JSONObject> l = new ArrayList<>();
		boolean cart = "1".equals(p.get("ifcart"));
		for (String s : p.getOrDefault("cart_id", "").split(",")) {
			String[] a = s.split("\\|");
			JSONObject c = cart ? find(where(carts, "buyer_id", mid), "cart_id", a[0]) : null;
			JSONObject g = find(goods, "goods_id", c != null ? c.getString("goods_id") : cart ? null : a[0]);
			if (g == null || a.length < 2)
				continue;
			JSONObject r = copy(g).put("goods_num", a[1]).put("goods_freight", "0.00")
					.put("goods_total", money(Double.parseDouble(g.getString("goods_price")) * Integer.parseInt(a[1])));
			l.add(c == null ? r : r.put("cart_id", a[0]));
		}
		return l;
	}

	private JSONObject banners(String name) throws JSONException {
		JSONObject d = new JSONObject();
		JSONArray a = seed.getJSONArray(name);
		for (int i = 0; i < a.length(); i++)
			d.put("img" + (i + 1), obj("images", IMG + a.getJSONObject(i).getString("images")));
		return d;
	}

	private List<JSONObject> bannerGoods(String name, String n) throws JSONException {
		List<JSONObject> l = new ArrayList<>();
		JSONObject b = seed.getJSONArray(name).optJSONObject(num(n, 1) - 1);
		for (int i = 0; b != null && i < b.getJSONArray("goods").length(); i++)
			l.add(find(goods, "goods_id", b.getJSONArray("goods").get(i).toString()));
		return l;
	}

	private boolean under(String gc, String ancestor) {
		for (JSONObject c; gc != null; gc = (c = find(classes, "gc_id", gc)) == null ? null : c.optString("parent_id"))
			if (gc.equals(ancestor))
				return true;
		return false;
	}

	private static String desc(String state) {
		switch (state) {
		case "10":
			return "待付款";
		case "20":
			return "已付款";
		case "40":
			return "已完成";
		default:
			return "无此订单";
		}
	}

	private JSONObject page(List<JSONObject> l, Map<String, String> p, String key) throws JSONException {
		int size = num(p.get("page"), 10);
		return obj("code", 200, "page_total", "" + Math.max(1, (l.size() + size - 1) / size),
				"datas", obj(key, new JSONArray(slice(l, num(p.get("curpage"), 1), size))));
	}

	private static <T> List<T> slice(List<T> l, int page, int size) {
		int from = Math.max(0, Math.min(l.size(), (page - 1) * size));
		return l.subList(from, Math.min(l.size(), from + size));
	}

	private static int num(String s, int dflt) {
		return s == null || s.isEmpty() ? dflt : Integer.parseInt(s);
	}

	private static String money(double d) {
		return String.format(Locale.ROOT, "%.2f", d);
	}

	private String id() {
		return "" + ++seq;
	}

	private static JSONObject find(List<JSONObject> l, String k, String v) {
		for (JSONObject o : l)
			if (o.optString(k).equals(v))
				return o;
		return null;
	}

	private static List<JSONObject> where(List<JSONObject> l, String k, String v) {
		List<JSONObject> r = new ArrayList<>();
		for (JSONObject o : l)
			if (o.optString(k).equals(v))
				r.add(o);
		return r;
	}

	private static JSONObject copy(JSONObject o) throws JSONException {
		return new JSONObject(o.toString());
	}

	private static void put(JSONObject o, String k, Object v) {
		try {
			o.put(k, v);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static JSONObject obj(Object... kv) throws JSONException {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2)
			o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	private static JSONObject ok(Object datas) throws JSONException {
		return obj("code", 200, "datas", datas);
	}

	private static JSONObject err(String msg) {
		try {
			return obj("code", 400, "datas", obj("error", msg));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
