/*
 * Stand-in for the app's server: a small working replacement of http://app.example/CE.Api/ and .../PayCenter/
 * for the tests and the start example (not part of the app). It listens on 127.0.0.1 port 80; stubs/hosts, passed
 * as -Djdk.net.hosts.file, sends the code's host names there. It keeps accounts, codes and orders in memory and
 * seeds the rest from stubs/server-data.json; image URLs (/Images/...) serve stubs/placeholder.png and
 * /Download/... serves the bytes of apk. Paths are relative to the project root (the working directory).
 *
 * Public API:
 *   start()               starts it and seeds it; later calls do nothing until stop() (the state is per class
 *                         loader: Robolectric's sandbox loads its own copy, shared by tests of one configuration)
 *   stop()                stops it
 *   reset()               reloads the seed data and forgets accounts, codes, tokens and orders
 *   lastCode(cellNumber)  the verification code last "sent by SMS" to a number (also printed), null once used
 *   data                  the seed data in use (Version, Competitions, Banners, ...); a test may change it
 *   apk                   the bytes DownloadURL serves
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReplacementServer {
    public static JSONObject data;
    public static byte[] apk = "stand-in download, not an APK".getBytes();

    private static final String IMG = "http://app.example/Images/";
    private static final String[] FORM = {"Name", "IdCardNo", "Gender", "Blood", "Health", "Occupation", "Company",
            "Province", "City", "District", "Mobile", "Email", "Tel", "Address", "EmergencyContact", "DressSize", "ShoesSize"};
    private static HttpServer server;
    private static final Map<String, String> codes = new HashMap<>();      // 手机号 -> 验证码
    private static final Map<String, JSONObject> users = new HashMap<>();  // 手机号 -> 用户
    private static final Map<String, JSONObject> tokens = new HashMap<>();
    private static final List<JSONObject> orders = new ArrayList<>();
    private static final Random random = new Random();
    private static int seq;

    static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }

    public static synchronized void start() {
        if (server != null) return;
        reset();
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException { serve(ex); }
        });
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    public static synchronized void reset() {
        try {
            data = new JSONObject(new String(read("stubs/server-data.json"), "UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        codes.clear();
        users.clear();
        tokens.clear();
        orders.clear();
    }

    public static synchronized String lastCode(String cellNumber) {
        return codes.get(cellNumber);
    }

    static void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), type = "application/json; charset=utf-8";
        byte[] body;
        if (path.startsWith("/Images/")) {
            body = read("stubs/placeholder.png");
            type = "image/png";
        } else if (path.startsWith("/Download/")) {
            body = apk;
            type = "application/vnd.android.package-archive";
        } else {
            boolean pay = path.startsWith("/PayCenter/");
            JSONObject reply;
            synchronized (ReplacementServer.class) {
                try {
                    Map<String, String> q = query(ex.getRequestURI().getRawQuery());
                    String in = new String(ex.getRequestBody().readAllBytes(), "UTF-8").trim();
                    JSONObject b = in.isEmpty() ? new JSONObject() : new JSONObject(in);
                    if (pay) {
                        reply = bill(path.substring("/PayCenter/".length()), q);
                    } else if (path.startsWith("/CE.Api/")) {
                        reply = obj("Code", 0, "Message", "成功", "Data", api(path.substring("/CE.Api/".length()), q, b));
                    } else {
                        throw new Fail(-1, "接口不存在");
                    }
                } catch (Exception e) {
                    int code = e instanceof Fail ? ((Fail) e).code : -1;
                    String msg = e instanceof Fail ? e.getMessage() : "请求参数有误";
                    reply = pay ? obj("Message", msg) : obj("Code", code, "Message", msg, "Data", null);
                }
                body = json(reply).getBytes("UTF-8");
            }
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    static Object api(String r, Map<String, String> q, JSONObject b) throws Exception {
        String[] p = r.split("/");
        switch (r) {
            case "checkupdate/android":
                return data.get("Version");
            case "Utilities/Dictionaries": {
                JSONArray a = new JSONArray();
                for (Iterator<String> it = data.getJSONObject("Dictionaries").keys(); it.hasNext(); ) a.put(obj("Code", it.next()));
                return a;
            }
            case "Competitions/QueryOptions":
                return obj("Projects", obj("Options", data.get("Projects")), "Districts", obj("Options", data.get("Districts")));
            case "Advertise/Banners": {
                JSONArray all = data.getJSONArray("Banners"), a = new JSONArray();
                int num = q.containsKey("num") ? Integer.parseInt(q.get("num")) : -1;
                for (int i = 0; i < all.length() && (num < 0 || i < num); i++) a.put(all.get(i));
                return a;
            }
            case "Accounts/SendVerificationCode": {
                String cell = b.optString("CellNumber");
                if (!cell.matches("1\\d{10}")) throw new Fail(-1, "手机号码格式不正确");
                if ("0".equals(b.optString("Event")) == users.containsKey(cell))
                    throw new Fail(-1, users.containsKey(cell) ? "该手机号已注册" : "该手机号尚未注册");
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(cell, code);
                System.out.println("[ReplacementServer] SMS to " + cell + ": verification code " + code);
                return null;
            }
            case "Accounts/Register": {
                String cell = b.optString("CellNumber"), pwd = b.optString("Password");
                checkCode(cell, b.optString("VerificationCode"));
                if (users.containsKey(cell)) throw new Fail(-1, "该手机号已注册");
                if (pwd.isEmpty()) throw new Fail(-1, "密码不能为空");
                codes.remove(cell);
                JSONObject u = obj("Key", UUID.randomUUID().toString(), "RealName", null, "CellNumber", cell,
                        "Gender", null, "IdCardNo", null, "Password", pwd);
                users.put(cell, u);
                return login(u);
            }
            case "Accounts/Login": {
                JSONObject u = users.get(b.optString("IdentityKey"));
                if (u == null || !u.getString("Password").equals(b.optString("Password"))) throw new Fail(-1, "用户名或密码错误");
                return login(u);
            }
            case "Accounts/MobileLogin": {
                String cell = b.optString("CellNumber");
                checkCode(cell, b.optString("VerificationCode"));
                if (!users.containsKey(cell)) throw new Fail(-1, "该手机号尚未注册");
                codes.remove(cell);
                return login(users.get(cell));
            }
            case "Users/Self":
                return copy(new JSONObject(), user(q), "Key", "RealName", "CellNumber", "Gender", "IdCardNo");
            case "Users/Self/IdCard": {
                JSONObject u = user(q);
                if (b.has("Name")) u.put("RealName", b.get("Name"));
                if (b.has("IdCardNo")) u.put("IdCardNo", b.get("IdCardNo"));
                return null;
            }
            case "Users/Self/Orders": {
                Object key = user(q).get("Key");
                String status = q.get("OrderStatus");
                List<JSONObject> l = new ArrayList<>();
                for (int i = orders.size() - 1; i >= 0; i--) {
                    JSONObject o = orders.get(i);
                    if (o.get("UserKey").equals(key) && (status == null || status.equals(o.getString("OrderStatus")))) l.add(o);
                }
                return page(l, q);
            }
            case "Users/Self/Competitions": {
                Object key = user(q).get("Key");
                Map<String, Set<String>> names = new LinkedHashMap<>();
                for (int i = orders.size() - 1; i >= 0; i--) {
                    JSONObject o = orders.get(i);
                    if (!o.get("UserKey").equals(key)) continue;
                    if (!names.containsKey(o.getString("CompetitionKey"))) names.put(o.getString("CompetitionKey"), new LinkedHashSet<String>());
                    names.get(o.getString("CompetitionKey")).add(o.getString("ProjectName"));
                }
                List<JSONObject> l = new ArrayList<>();
                for (Map.Entry<String, Set<String>> e : names.entrySet()) {
                    JSONObject c = competition(e.getKey());
                    l.add(copy(obj("CompetitionKey", e.getKey(), "CompetitionName", c.get("Title"), "ProjectNames", new JSONArray(e.getValue()).toString(),
                            "Status", c.getString("EndTime").compareTo(now()) < 0 ? "Finish" : "Pass"), c, "StartTime", "EndTime", "SignUpStatus"));
                }
                return page(l, q);
            }
            case "Competitions/QueryCompetitions": {
                JSONArray all = data.getJSONArray("Competitions");
                String month = q.get("Month");
                List<JSONObject> l = new ArrayList<>();
                for (int i = 0; i < all.length(); i++) {
                    JSONObject c = all.getJSONObject(i);
                    if (matches(q, c, "ProjectCode") && matches(q, c, "DistrictCode")
                            && (month == null || Integer.parseInt(month) == Integer.parseInt(c.getString("StartTime").substring(5, 7))))
                        l.add(copy(obj("IconUri", IMG + c.getString("CompetitionKey") + ".png", "LargerIconUri", IMG + c.getString("CompetitionKey") + "-large.png",
                                "BigItemName", option("Projects", c.getString("ProjectCode")), "DistrictName", option("Districts", c.getString("DistrictCode"))),
                                c, "CompetitionKey", "Title", "ApplyEndTime", "DistrictCode", "SignUpStatus", "StartTime", "EndTime", "Venue"));
                }
                return page(l, q);
            }
        }
        if (r.matches("Utilities/Dictionaries/[^/]+")) {
            JSONArray values = data.getJSONObject("Dictionaries").optJSONArray(p[2]), a = new JSONArray();
            if (values == null) throw new Fail(-1, "字典不存在");
            for (int i = 0; i < values.length(); i++) a.put(obj("Value", values.get(i)));
            return a;
        }
        if (r.matches("Competitions/[^/]+/Projects")) {
            JSONObject c = competition(p[1]);
            JSONArray all = c.getJSONArray("Projects"), a = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                JSONObject pr = all.getJSONObject(i);
                double amount = pr.getDouble("Amount");
                a.put(copy(obj("PriceType", amount > 0 ? "Charge" : "Free", "Amount", amount), pr, "ProjectKey", "ProjectName", "EnrolledCount", "MaxNum"));
            }
            return obj("Venue", c.opt("Venue"), "BigItemName", option("Projects", c.getString("ProjectCode")), "Projects", a);
        }
        if (r.matches("Competitions/[^/]+/Projects/[^/]+/Form")) {
            JSONArray asked = project(competition(p[1]), p[3]).getJSONArray("PlayerForm");
            JSONObject form = new JSONObject();
            for (String f : FORM) {
                boolean on = false;
                for (int i = 0; i < asked.length(); i++) on |= f.equals(asked.getString(i));
                form.put(f, on);
            }
            return obj("PlayerForm", form);
        }
        if (r.matches("SignUp/[^/]+/Orders")) {
            JSONObject u = user(q), c = competition(p[1]), pr = project(c, b.optString("ProjectKey"));
            if (!"SignUping".equals(c.getString("SignUpStatus"))) throw new Fail(-1, "该赛事报名已结束");
            if (pr.getInt("EnrolledCount") >= pr.getInt("MaxNum")) throw new Fail(-1, "该项目名额已满");
            JSONObject m = b.getJSONArray("Members").getJSONObject(0);
            if (m.optString("Name").isEmpty()) throw new Fail(-1, "姓名不能为空");
            pr.put("EnrolledCount", pr.getInt("EnrolledCount") + 1);
            double amount = pr.getDouble("Amount");
            JSONObject o = copy(obj("Key", UUID.randomUUID().toString(),
                    "Code", String.format("BM%s%04d", new SimpleDateFormat("yyyyMMdd").format(new Date()), ++seq),
                    "UserKey", u.get("Key"), "OrderStatus", "Temporary", "OrderStatusDisplay", amount > 0 ? "待付款" : "待确认",
                    "PayStatus", "Unpaid", "Balance", amount, "CreateTime", now(), "CompetitionName", c.get("Title"),
                    "ProjectKey", pr.get("ProjectKey"), "ProjectName", pr.get("ProjectName"),
                    "Player", obj("Name", m.get("Name"), "Gender", either(m, "Gender", u, "Gender"),
                            "CellNumber", either(m, "Mobile", u, "CellNumber"), "IdCardNo", either(m, "IdCardNo", u, "IdCardNo"))),
                    c, "CompetitionKey", "Venue", "Address", "StartTime", "EndTime");
            orders.add(o);
            return obj("Key", o.get("Key"));
        }
        if (r.matches("Orders/[^/]+")) return order(p[1], user(q));
        if (r.matches("Orders/[^/]+/Confirm")) {
            JSONObject o = order(p[1], user(q));
            if (!"Temporary".equals(o.getString("OrderStatus"))) throw new Fail(-1, "订单状态不允许报名");
            if (o.getDouble("Balance") > 0) throw new Fail(-1, "该订单需要先付款");
            o.put("OrderStatus", "Finish").put("OrderStatusDisplay", "已完成").put("PayStatus", "Paid");
            return null;
        }
        throw new Fail(-1, "接口不存在");
    }

    /** PayCenter 的支付宝账单：裸对象，出错时只有 Message */
    static JSONObject bill(String r, Map<String, String> q) throws Exception {
        if (!r.equals("Orders/AliPayUnifiedBill")) throw new Fail(-1, "接口不存在");
        JSONObject o = order(q.get("orderIds"), user(q));
        if (!"Temporary".equals(o.getString("OrderStatus")) || o.getDouble("Balance") <= 0) throw new Fail(-1, "该订单无需付款");
        return obj("Id", UUID.randomUUID().toString(), "BillCode", "PB" + o.getString("Code"),
                "BillName", o.getString("CompetitionName") + " " + o.getString("ProjectName"), "BillType", "SignUp", "Amount", o.getDouble("Balance"));
    }

    static JSONObject user(Map<String, String> q) {
        JSONObject u = tokens.get(q.get("token"));
        if (u == null) throw new Fail(10, "请先登录");
        return u;
    }

    static Object login(JSONObject u) throws Exception {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u);
        return obj("Token", token, "IssuedAt", now());
    }

    static void checkCode(String cell, String code) {
        if (!code.equals(codes.get(cell))) throw new Fail(-1, "验证码错误");
    }

    static JSONObject competition(String key) throws Exception {
        JSONArray all = data.getJSONArray("Competitions");
        for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getString("CompetitionKey").equals(key)) return all.getJSONObject(i);
        throw new Fail(-1, "赛事不存在");
    }

    static JSONObject project(JSONObject c, String key) throws Exception {
        JSONArray all = c.getJSONArray("Projects");
        for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getString("ProjectKey").equals(key)) return all.getJSONObject(i);
        throw new Fail(-1, "比赛项目不存在");
    }

    static JSONObject order(String key, JSONObject u) throws Exception {
        for (JSONObject o : orders) if (o.getString("Key").equals(key) && o.get("UserKey").equals(u.get("Key"))) return o;
        throw new Fail(-1, "订单不存在");
    }

    static Object option(String list, String code) throws Exception {
        JSONArray all = data.getJSONArray(list);
        for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getString("Code").equals(code)) return all.getJSONObject(i).get("Value");
        return null;
    }

    static boolean matches(Map<String, String> q, JSONObject c, String key) throws Exception {
        return q.get(key) == null || q.get(key).equals(c.getString(key));
    }

    /** 报名者填了就用报名者的，否则用账户的 */
    static Object either(JSONObject m, String key, JSONObject u, String userKey) {
        String s = m.optString(key);
        return s.isEmpty() ? u.opt(userKey) : s;
    }

    /** 每页 10 条，PageIndex 从 1 开始 */
    static JSONObject page(List<JSONObject> all, Map<String, String> q) throws Exception {
        int index = q.containsKey("PageIndex") ? Integer.parseInt(q.get("PageIndex")) : 1;
        JSONArray a = new JSONArray();
        for (int i = Math.max(0, (index - 1) * 10); i < Math.min(all.size(), index * 10); i++) a.put(all.get(i));
        return obj("Data", a, "PageCount", (all.size() + 9) / 10, "RecordCount", all.size());
    }

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    static JSONObject copy(JSONObject to, JSONObject from, String... keys) {
        for (String k : keys) put(to, k, from.opt(k));
        return to;
    }

    static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value == null ? JSONObject.NULL : value);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** org.json 会把 50.0 写成 50；这里 Double 照原样写（50.0、0.0），应用的 getString 才读到 "0.0" */
    static String json(Object v) {
        StringBuilder s = new StringBuilder();
        if (v instanceof JSONObject) {
            JSONObject o = (JSONObject) v;
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                s.append(s.length() == 0 ? "{" : ",").append(JSONObject.quote(k)).append(':').append(json(o.opt(k)));
            }
            return s.length() == 0 ? "{}" : s.append('}').toString();
        }
        if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            for (int i = 0; i < a.length(); i++) s.append(i == 0 ? "[" : ",").append(json(a.opt(i)));
            return a.length() == 0 ? "[]" : s.append(']').toString();
        }
        return v instanceof String ? JSONObject.quote((String) v) : String.valueOf(v);
    }

    static Map<String, String> query(String raw) throws Exception {
        Map<String, String> q = new HashMap<>();
        if (raw != null) for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return q;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
    }

    static byte[] read(String path) {
        try {
            return Files.readAllBytes(Paths.get(path));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
