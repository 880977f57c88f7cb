// Stand-in for the app's server (UrlFactory's base URL): JDK HttpServer on loopback, state in memory, seeded from /server-seed.txt.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
    public final Map<String, Map<String, String>> customers = new LinkedHashMap<>(), runners = new LinkedHashMap<>(),
            orders = new LinkedHashMap<>(), coupons = new LinkedHashMap<>(), foods = new LinkedHashMap<>(),
            categories = new LinkedHashMap<>(), messages = new LinkedHashMap<>(), topUps = new LinkedHashMap<>();
    public final Map<String, String> fare = new HashMap<>(), version = new HashMap<>(), share = new HashMap<>();
    /** token -> customer id */
    public final Map<String, String> tokens = new HashMap<>();
    /** uploaded files by path, e.g. "avatars/c1-1.jpg" */
    public final Map<String, byte[]> files = new HashMap<>();
    /** endpoints (e.g. "orders/count_costs") that are out of order: they answer this HTTP status with a page that is not JSON */
    public final Map<String, Integer> outages = new HashMap<>();
    private final Map<String, Map<String, String>> defaults = new HashMap<>();
    private HttpServer server;

    public static StubServer start(int port) {
        StubServer s = new StubServer();
        s.reset();
        try {
            s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.server.createContext("/", s::serve);
        s.server.start();
        return s;
    }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).baseUrl());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public Map<String, String> customerByPhone(String phone) {
        return customers.values().stream().filter(c -> c.get("telphone").equals(phone)).findFirst().orElse(null);
    }

    public synchronized void reset() {
        for (Map<String, ?> m : List.of(customers, runners, orders, coupons, foods, categories, messages, topUps, fare, version, share, tokens, files, outages, defaults))
            m.clear();
        long now = now();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(StubServer.class.getResourceAsStream("/server-seed.txt"), UTF_8))) {
            for (String line; (line = r.readLine()) != null; ) {
                if (line.isBlank() || line.startsWith("#")) continue;
                String[] f = line.split("\\|");
                Map<String, String> row = new LinkedHashMap<>(defaults.getOrDefault(f[0], Map.of()));
                for (int i = 1; i < f.length; i++) {
                    String k = f[i].substring(0, f[i].indexOf('=')), v = f[i].substring(k.length() + 1);
                    row.put(k, v.startsWith("now") ? "" + (now + (v.length() > 3 ? Long.parseLong(v.substring(3)) : 0)) : v);
                }
                if (!row.containsKey("id")) defaults.put(f[0], row);
                else if (Set.of("fare", "version", "share").contains(f[0]))
                    (f[0].equals("fare") ? fare : f[0].equals("version") ? version : share).putAll(row);
                else Map.of("customer", customers, "runner", runners, "order", orders, "coupon", coupons, "food", foods,
                            "category", categories, "message", messages).get(f[0]).put(row.get("id"), row);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private synchronized void serve(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath().substring(1), type = "application/json; charset=utf-8";
        byte[] out;
        Integer status = outages.get(path.substring(Math.min(16, path.length())));
        if (status != null) {
            out = "<html>服务暂不可用</html>".getBytes(UTF_8);
            type = "text/html; charset=utf-8";
        } else if (path.startsWith("index.php/index/")) {
            Map<String, byte[]> up = new HashMap<>();
            Object r;
            try {
                r = api(path.substring(16), params(x, up), up);
            } catch (RuntimeException e) {
                r = r(500, e.toString(), null);
            }
            out = r == null ? null : json(r).getBytes(UTF_8);
        } else {
            out = files.containsKey(path) ? files.get(path) : path.endsWith(".png") ? png(path) : null;
            type = path.endsWith(".png") ? "image/png" : "image/jpeg";
        }
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(out == null ? 404 : status == null ? 200 : status, out == null ? -1 : out.length);
        if (out != null) x.getResponseBody().write(out);
        x.close();
    }

    private Object api(String ep, Map<String, String> p, Map<String, byte[]> up) {
        if (ep.equals("customer/login")) {
            Map<String, String> c = customerByPhone(p.get("telphone"));
            if (c == null) return r(701, "该手机号未注册", null);
            if (!c.get("password").equals(p.get("password"))) return r(702, "密码错误", null);
            tokens.values().removeIf(c.get("id")::equals);
            String t = UUID.randomUUID().toString().replace("-", "");
            tokens.put(t, c.get("id"));
            Map<String, Object> d = user(c);
            d.put("token", t);
            return r(0, "登录成功", d);
        }
        if (ep.equals("customer/logout")) {
            tokens.remove(p.get("token"));
            return r(0, "退出成功", null);
        }
        Map<String, String> me = customers.get(tokens.get(p.get("token")));
        if (me == null) return r(401, "您的账号已在其他设备登录，请重新登录", null);
        String id = me.get("id");
        Map<String, String> o = orders.get(p.containsKey("order_id") ? p.get("order_id") : p.get("id"));
        if (o != null && !id.equals(o.get("customer_id"))) o = null;
        long now = now();
        switch (ep) {
            case "customer/getmymsg":
                return r(0, "", user(me));
            case "customer/edit":
                for (String k : List.of("nickname", "gender", "birthdate"))
                    if (p.get(k) != null) me.put(k, p.get(k));
                if (up.containsKey("avatar")) {
                    String f = "avatars/c" + id + "-" + (files.size() + 1) + (p.get("avatar").endsWith(".png") ? ".png" : ".jpg");
                    files.put(f, up.get("avatar"));
                    me.put("avatar", f);
                }
                return r(0, "保存成功", user(me));
            case "customer/editpwd":
                if (!me.get("password").equals(p.get("old_password"))) return r(703, "原密码错误", null);
                if (me.get("password").equals(p.get("password"))) return r(704, "新密码不能与原密码相同", null);
                if (p.getOrDefault("password", "").isEmpty()) return r(705, "新密码不能为空", null);
                me.put("password", p.get("password"));
                tokens.values().removeIf(id::equals);
                return r(0, "密码修改成功", null);
            case "customer/getmycoupons":
                return page(where(coupons, c -> id.equals(c.get("customer_id"))), p, 10);
            case "customer/getfoodlist":
                return page(where(foods, f -> f.get("type").equals(p.get("type"))).stream().map(this::food).collect(Collectors.toList()), p, 6);
            case "customer/getattcoordinatelist": {
                if (coord(p.get("cus_current_coordinate")) != null) me.put("coordinate", p.get("cus_current_coordinate"));
                List<Object> mine = where(orders, x -> id.equals(x.get("customer_id")) && "2".equals(x.get("status"))).stream()
                        .map(x -> runners.get(x.get("attendant_id"))).filter(Objects::nonNull).distinct().map(this::loc).collect(Collectors.toList());
                if (!mine.isEmpty()) return r(0, "", mine);
                double[] here = coord(me.get("coordinate"));
                return r(200, "", where(runners, x -> "1".equals(x.get("status")) && dist(here, coord(x.get("current_coordinate"))) <= 5)
                        .stream().map(this::loc).collect(Collectors.toList()));
            }
            case "customer/cut_payment": {
                if (o == null) return r(404, "订单不存在", null);
                boolean fee = "1".equals(p.get("pay_status"));
                if (fee ? !"5".equals(o.get("status"))
                        : !"2".equals(o.get("status")) || !"1".equals(o.get("pay_status")) || "-1".equals(o.get("commodities_price")))
                    return r(707, "订单状态已改变", null);
                BigDecimal left = dec(me.get("money")).subtract(dec(o.get(fee ? "actual_price" : "commodities_price")));
                if (left.signum() < 0) return r(706, "余额不足", null);
                me.put("money", money(left));
                o.put("pay_status", fee ? "1" : "2");
                if (fee) {
                    o.put("status", "1");
                    if (coupons.containsKey(o.get("coupons_id"))) coupons.get(o.get("coupons_id")).put("been_use", "0");
                }
                return r(0, "支付成功", Map.of("money", me.get("money")));
            }
            case "customer/messages": {
                List<Map<String, String>> l = where(messages, m -> "0".equals(m.get("customer_id")) || id.equals(m.get("customer_id")));
                l.sort(Comparator.comparing((Map<String, String> m) -> Long.parseLong(m.get("time"))).reversed());
                return r(0, "", l);
            }
            case "customer/top_up": {
                if (!p.getOrDefault("money", "").matches("\\d+(\\.\\d+)?") || dec(p.get("money")).signum() <= 0)
                    return r(710, "充值金额有误", null);
                String no = "CZ" + stamp() + (topUps.size() + 1);
                topUps.put(no, new LinkedHashMap<>(Map.of("out_trade_no", no, "customer_id", id, "money", money(dec(p.get("money"))))));
                return r(0, "", pay(no, dec(p.get("money")), "2".equals(p.get("pay_type"))));
            }
            case "orders/findconfig":
                return r(0, "", fare);
            case "orders/count_costs": {
                Map<String, String> q = quote(me, p);
                return q == null ? r(711, "地址坐标无效", null) : r(0, "", q);
            }
            case "orders/add": {
                Map<String, String> q = quote(me, p);
                if (q == null) return r(711, "地址坐标无效", null);
                Map<String, String> n = new LinkedHashMap<>(defaults.get("order"));
                for (String k : List.of("type", "content", "origin_coordinate", "origin_address", "origin_address_detail", "endpoint_coordinate",
                        "endpoint_address", "endpoint_address_detail", "endpoint_telphone", "contact_number", "origin_at_will", "category_type"))
                    n.put(k, p.getOrDefault(k, ""));
                n.putAll(q);
                String nid = "" + (orders.keySet().stream().mapToInt(Integer::parseInt).max().orElse(0) + 1);
                n.put("id", nid);
                n.put("order_number", stamp() + nid);
                n.put("customer_id", id);
                n.put("cus_tel", me.get("telphone"));
                n.put("addtime", "" + now);
                n.put("purchasing_date", p.getOrDefault("purchasing_date", "" + now));
                n.put("status", "5");
                n.put("pay_status", "0");
                n.put("category", categories.values().stream().filter(c -> c.get("name").equals(n.get("category_type"))).map(c -> c.get("id")).findFirst().orElse("0"));
                orders.put(nid, n);
                return r(0, "下单成功", n);
            }
            case "orders/ordersmsg":
                return o == null ? r(404, "订单不存在", null) : r(0, "", o);
            case "orders/orders_cus": {
                String s = p.getOrDefault("status", "");
                List<String> st = s.equals("8") ? List.of("1", "2") : s.equals("9") ? List.of("7") : s.equals("10") ? List.of("8") : List.of(s);
                List<Map<String, String>> l = where(orders, x -> id.equals(x.get("customer_id")) && st.contains(x.get("status")));
                Collections.reverse(l);
                return page(l, p, 10);
            }
            case "orders/getcategory": {
                List<Object> l = where(categories, c -> c.get("type").equals(p.get("type"))).stream()
                        .map(c -> Map.of("id", Integer.valueOf(c.get("id")), "name", c.get("name"))).collect(Collectors.toList());
                return l.isEmpty() ? r(404, "没有分类", null) : r(0, "", l);
            }
            case "orders/orderoff": {
                if (o == null) return r(404, "订单不存在", null);
                String s = o.get("status");
                if (!s.equals("5") && !s.equals("1") && !(s.equals("2") && now - Long.parseLong(o.get("receiving_time")) <= 180))
                    return r(707, "订单已无法取消", null);
                if (!"0".equals(o.get("pay_status"))) {
                    BigDecimal back = dec(o.get("actual_price")).add("2".equals(o.get("pay_status")) ? dec(o.get("commodities_price")) : BigDecimal.ZERO);
                    me.put("money", money(dec(me.get("money")).add(back)));
                    if (coupons.containsKey(o.get("coupons_id"))) coupons.get(o.get("coupons_id")).put("been_use", "1");
                }
                o.put("status", "3");
                return r(0, "取消订单成功", null);
            }
            case "orders/finish": {
                if (o == null || !"6".equals(o.get("status"))) return r(707, "订单不是待确认状态", null);
                o.put("status", "4");
                Map<String, String> rn = runners.get(o.get("attendant_id"));
                if (rn != null) rn.put("orders_count", "" + (Integer.parseInt(rn.get("orders_count")) + 1));
                return r(0, "订单已完成", null);
            }
            case "orders/appraise":
                if (o == null || !"4".equals(o.get("status"))) return r(707, "订单未完成，不能评价", null);
                o.put("star_level", p.getOrDefault("star_level", "5"));
                o.put("appraise", p.getOrDefault("appraise", "默认好评！"));
                return r(0, "评价成功", null);
            case "orders/getovertime": {
                long d = deadline(o);
                return d == 0 ? r(708, "该订单没有倒计时", null) : r(0, "", Map.of("over_time", "" + d));
            }
            case "orders/timeoutrefund": {
                if (o != null && ("4".equals(o.get("status")) || "6".equals(o.get("status"))))
                    return r(0, "跑腿小哥已完成订单", Map.of("status", o.get("status")));
                long d = deadline(o);
                if (d == 0) return r(707, "该订单不能申请超时退款", null);
                if (now < d) return r(709, "订单尚未超时，不能申请退款", null);
                o.put("status", "7");
                return r(0, "已申请超时退款，请等待审核", Map.of("status", "2"));
            }
            case "attendant/attmsg": {
                Map<String, String> rn = runners.get(p.getOrDefault("attendant_id", "").trim());
                if (rn == null) return r(404, "没有该跑腿小哥", null);
                Map<String, String> d = new LinkedHashMap<>(rn);
                d.put("avatar", baseUrl() + rn.get("avatar"));
                return r(0, "", d);
            }
            case "payment/alipay":
            case "payment/weixin": {
                String no = p.getOrDefault("out_trade_no", "");
                Map<String, String> t = orders.values().stream().filter(x -> no.equals(x.get("order_number")) && id.equals(x.get("customer_id"))).findFirst().orElse(null);
                String due = topUps.containsKey(no) ? topUps.get(no).get("money") : t == null ? null
                        : "0".equals(t.get("pay_status")) ? t.get("actual_price") : "-1".equals(t.get("commodities_price")) ? null : t.get("commodities_price");
                if (due != null && dec(p.getOrDefault("total_fee", due)).compareTo(dec(due)) != 0) return r(712, "支付金额与订单不符", null);
                return due == null ? r(404, "没有待支付的订单", null) : r(0, "", pay(no, dec(due), ep.endsWith("weixin")));
            }
            case "code/checkversions":
                return r(0, "", Map.of("version", version.get("version")));
            case "code/fenxiang":
                return r(0, "", Map.of("content", share.get("content").replace("{phone}", me.get("telphone"))));
            default:
                return null;
        }
    }

    private Map<String, String> quote(Map<String, String> me, Map<String, String> p) {
        double[] a = coord(p.get("origin_coordinate")), b = coord(p.get("endpoint_coordinate")), here = coord(me.get("coordinate"));
        if (a == null || b == null) return null;
        double extra = Math.ceil(Math.max(0, dist(a, b) - Double.parseDouble(fare.get("starting_fare_kilometres"))));
        BigDecimal price = dec(fare.get("starting_fare")).add(dec(fare.get("price")).multiply(BigDecimal.valueOf(extra))), pay = price;
        String id = me.get("id"), cid = "0";
        if (price.compareTo(BigDecimal.valueOf(50)) <= 0 && orders.values().stream().noneMatch(o -> id.equals(o.get("customer_id")) && !"3".equals(o.get("status")))) {
            pay = BigDecimal.ONE;
        } else {
            Optional<Map<String, String>> c = where(coupons, x -> id.equals(x.get("customer_id")) && "1".equals(x.get("been_use"))
                    && ("0".equals(x.get("status")) || Long.parseLong(x.get("exceed_date")) > now()) && dec(x.get("condition")).compareTo(price) <= 0)
                    .stream().max(Comparator.comparing(x -> dec(x.get("money"))));
            if (c.isPresent()) {
                cid = c.get().get("id");
                pay = price.subtract(dec(c.get().get("money"))).max(BigDecimal.ZERO);
            }
        }
        Map<String, String> q = new LinkedHashMap<>();
        q.put("original_price", money(price));
        q.put("actual_price", money(pay));
        q.put("coupons_id", cid);
        q.put("first_distance", String.format(Locale.ROOT, "%.2f", here == null ? 0 : dist(here, a)));
        q.put("last_distance", String.format(Locale.ROOT, "%.2f", here == null ? 0 : dist(here, b)));
        return q;
    }

    private long deadline(Map<String, String> o) {
        if (o == null || !"2".equals(o.get("status"))) return 0;
        long base = Long.parseLong("2".equals(o.get("type")) && !"0".equals(o.get("shoujian_time")) ? o.get("shoujian_time") : o.get("receiving_time"));
        return base == 0 ? 0 : base + 60 * Long.parseLong(fare.get("exceed"));
    }

    private Object pay(String no, BigDecimal amount, boolean weixin) {
        // The sign here is the literal text stub, while Alipay's app payment verifies an RSA
        // signature made with the merchant's private key, so the Alipay SDK would refuse this
        // order string.
        if (!weixin)
            return "app_id=2016000000000000&method=alipay.trade.app.pay&charset=utf-8&out_trade_no=" + no + "&total_amount=" + money(amount) + "&subject=跑腿订单&sign=stub";
        // No package entry is set and the sign is a Java hashCode in hex, while WeChat Pay app
        // requests need package Sign=WXPay and an MD5 or HMAC-SHA256 sign keyed with the merchant
        // API key.
        Map<String, String> w = new LinkedHashMap<>();
        w.put("appid", "wx0000000000000000");
        w.put("partnerid", "1900000000");
        w.put("prepayid", "wx" + no);
        w.put("noncestr", Integer.toHexString(no.hashCode()));
        w.put("timestamp", "" + now());
        w.put("sign", Integer.toHexString((no + money(amount)).hashCode()).toUpperCase());
        return w;
    }

    private Map<String, Object> user(Map<String, String> c) {
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("id", Integer.valueOf(c.get("id")));
        u.put("telphone", c.get("telphone"));
        u.put("password", c.get("password"));
        u.put("regdate", Long.valueOf(c.get("regdate")));
        u.put("status", Integer.valueOf(c.get("status")));
        u.put("money", Double.valueOf(c.get("money")));
        u.put("avatar", baseUrl() + c.get("avatar"));
        u.put("nickname", c.get("nickname"));
        u.put("gender", Integer.valueOf(c.get("gender")));
        u.put("birthdate", c.get("birthdate"));
        return u;
    }

    private Map<String, String> food(Map<String, String> f) {
        Map<String, String> d = new LinkedHashMap<>(f);
        d.put("cover", "covers/" + f.get("id") + ".png");
        d.put("cover_pic", "127.0.0.1:" + getPort() + "/covers/" + f.get("id") + ".png");
        return d;
    }

    private Object loc(Map<String, String> rn) {
        return Map.of("id", rn.get("id"), "current_coordinate", rn.get("current_coordinate"));
    }

    private static List<Map<String, String>> where(Map<String, Map<String, String>> t, Predicate<Map<String, String>> f) {
        return t.values().stream().filter(f).collect(Collectors.toList());
    }

    private static Map<String, Object> page(List<?> l, Map<String, String> p, int size) {
        int from = Integer.parseInt(p.getOrDefault("page", "0")) * size;
        return from >= l.size() ? r(404, "没有更多了", null) : r(0, "", l.subList(from, Math.min(l.size(), from + size)));
    }

    private static Map<String, Object> r(int code, String message, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("message", message);
        m.put("data", data);
        return m;
    }

    private static double[] coord(String s) {
        try {
            String[] v = s.split(",");
            double[] d = {Double.parseDouble(v[0].trim()), Double.parseDouble(v[1].trim())};
            return Math.abs(d[0]) > 90 || Math.abs(d[1]) > 180 || d[0] == 0 && d[1] == 0 ? null : d;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static double dist(double[] a, double[] b) {
        double h = Math.pow(Math.sin(Math.toRadians(b[0] - a[0]) / 2), 2) + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0]))
                * Math.pow(Math.sin(Math.toRadians(b[1] - a[1]) / 2), 2);
        return 12742 * Math.asin(Math.sqrt(h));
    }

    private static BigDecimal dec(String s) {
        return new BigDecimal(s.trim());
    }

    private static String money(BigDecimal b) {
        return b.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String stamp() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }

    private static Map<String, String> params(HttpExchange x, Map<String, byte[]> up) throws IOException {
        Map<String, String> p = new HashMap<>();
        String ct = String.valueOf(x.getRequestHeaders().getFirst("Content-Type")), q = x.getRequestURI().getRawQuery();
        byte[] body = x.getRequestBody().readAllBytes();
        if (q != null) form(q, p);
        int b = ct.indexOf("boundary=");
        if (b < 0) {
            form(new String(body, UTF_8), p);
            return p;
        }
        String boundary = "--" + ct.substring(b + 9).split(";")[0].replace("\"", "").trim();
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher n = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
            if (!n.find()) continue;
            byte[] v = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length()).getBytes(ISO_8859_1);
            Matcher f = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, h));
            boolean file = f.find();
            if (file) up.put(n.group(1), v);
            p.put(n.group(1), file ? f.group(1) : new String(v, UTF_8));
        }
        return p;
    }

    private static void form(String s, Map<String, String> p) {
        for (String kv : s.split("&"))
            if (!kv.isEmpty()) {
                int e = kv.indexOf('=');
                p.put(URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), UTF_8), e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), UTF_8));
            }
    }

    private static String json(Object o) {
        if (o == null) return "null";
        if (o instanceof Number || o instanceof Boolean) return o.toString();
        if (o instanceof Map)
            return ((Map<?, ?>) o).entrySet().stream().map(e -> json("" + e.getKey()) + ":" + json(e.getValue())).collect(Collectors.joining(",", "{", "}"));
        if (o instanceof Collection) return ((Collection<?>) o).stream().map(StubServer::json).collect(Collectors.joining(",", "[", "]"));
        StringBuilder s = new StringBuilder("\"");
        for (char c : o.toString().toCharArray())
            s.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : "" + c);
        return s.append('"').toString();
    }

    private static byte[] png(String name) throws IOException {
        BufferedImage im = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 1024; i++) im.setRGB(i % 32, i / 32, (i % 32 + i / 32) % 16 < 8 ? name.hashCode() | 0x404040 : 0xFFFFFF);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(im, "png", out);
        return out.toByteArray();
    }
}
