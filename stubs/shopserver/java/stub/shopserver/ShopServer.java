/*
 * A stand-in for the app's shop server, for tests and local runs.
 *
 * It speaks the app's protocol: form-encoded POSTs to /api/<endpoint>, one JSON object per reply,
 * every value a string; the cases of answer() list the endpoints it answers. The catalogue (city,
 * areas, categories, merchants, goods with their images and comments, users) comes from
 * /shopdata.json on the class path; collections, carts and orders live in memory. Images are
 * generated on request at GET /img/<name>.png.
 */
package stub.shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ShopServer {

    // The catalogue, read once and never changed afterwards.
    private static final JSONObject DATA = loadData();
    private static final Map<String, JSONObject> GOODS = index("goods");
    private static final Map<String, JSONObject> MERCHANTS = index("merchants");
    private static final Map<String, String> IMAGE_COLOURS = imageColours();

    // What was posted: guarded by STATE.
    private static final Object STATE = new Object();
    private static final Map<String, Set<String>> collections = new HashMap<>();
    private static final Map<String, List<JSONObject>> carts = new HashMap<>();
    private static final Map<String, List<JSONObject>> orders = new HashMap<>();
    private static int lastOrderId = 0;

    private static HttpServer server;
    private static ExecutorService executor;
    private static int serverPort;

    private ShopServer() {
    }

    public static synchronized void start(int port) {
        if (server != null) {
            return;
        }
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "shopserver");
                t.setDaemon(true);
                return t;
            });
            s.setExecutor(executor);
            s.createContext("/", ShopServer::handle);
            // The dispatcher thread takes its daemon flag from the thread that starts it:
            // start from a daemon thread so that a running server never keeps a JVM alive.
            Thread starter = new Thread(s::start, "shopserver-start");
            starter.setDaemon(true);
            starter.start();
            server = s;
            serverPort = port;
            starter.join();
        } catch (BindException e) {
            // Another instance already listens on this port: take it as running.
            System.err.println("ShopServer: port " + port + " in use, taking it as running");
        } catch (IOException e) {
            System.err.println("ShopServer: cannot start on port " + port + ": " + e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static synchronized void stop() {
        if (server == null) {
            return;
        }
        server.stop(0);
        executor.shutdownNow();
        server = null;
        executor = null;
    }

    public static void main(String[] args) throws Exception {
        int port;
        if (args.length > 0) {
            port = Integer.parseInt(args[0]);
        } else {
            String xml = new String(Files.readAllBytes(Paths.get("src/main/res/values/strings.xml")),
                    StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("<string name=\"ip\">([^<]*)</string>").matcher(xml);
            if (!m.find()) {
                throw new IllegalStateException("no ip string in strings.xml");
            }
            port = URI.create(m.group(1).trim()).getPort();
        }
        start(port);
        System.out.println("ShopServer listening on http://127.0.0.1:" + port + "/");
        Thread.currentThread().join();
    }

    // ---- read access for tests ----

    public static List<JSONObject> cart(String uid) {
        synchronized (STATE) {
            return copies(carts.get(uid));
        }
    }

    public static List<JSONObject> orders(String uid) {
        synchronized (STATE) {
            return copies(orders.get(uid));
        }
    }

    public static boolean collected(String uid, String goodsId) {
        synchronized (STATE) {
            Set<String> set = collections.get(uid);
            return set != null && set.contains(goodsId);
        }
    }

    public static void reset() {
        synchronized (STATE) {
            collections.clear();
            carts.clear();
            orders.clear();
            lastOrderId = 0;
        }
    }

    // ---- HTTP ----

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/img/") && path.endsWith(".png")) {
                String name = path.substring(5, path.length() - 4);
                String colour = IMAGE_COLOURS.get(name);
                if (colour == null) {
                    send(ex, 404, "text/plain", new byte[0]);
                } else {
                    send(ex, 200, "image/png", png(colour));
                }
                return;
            }
            if (!path.startsWith("/api/")) {
                send(ex, 404, "text/plain", new byte[0]);
                return;
            }
            if (!"POST".equals(ex.getRequestMethod())) {
                send(ex, 405, "text/plain", new byte[0]);
                return;
            }
            Map<String, String> p = parseForm(new String(ex.getRequestBody().readAllBytes(),
                    StandardCharsets.UTF_8));
            String host = ex.getRequestHeaders().getFirst("Host");
            String imgBase = "http://" + (host != null ? host : "127.0.0.1:" + serverPort) + "/img/";
            JSONObject reply = answer(path.substring(5), p, imgBase);
            if (reply == null) {
                send(ex, 404, "text/plain", new byte[0]);
            } else {
                send(ex, 200, "application/json; charset=utf-8",
                        reply.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException | RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", new byte[0]);
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> p = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String key = URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            if (!value.isEmpty()) {
                p.put(key, value);
            }
        }
        return p;
    }

    private static byte[] png(String colour) throws IOException {
        int rgb = Integer.parseInt(colour.substring(1), 16);
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- the endpoints ----

    private static JSONObject answer(String name, Map<String, String> p, String imgBase) throws JSONException {
        switch (name) {
            case "goods_list":
                return goodsList(p, imgBase);
            case "goods_info":
                return goodsInfo(p, imgBase);
            case "get_file":
                return fileList(p, imgBase);
            case "goods_classification":
                return goodsClassification(p);
            case "merchants_classification":
                return merchantsClassification(p);
            case "getCityAreaList":
                return cityAreaList(p);
            case "enterprise_list":
                return enterpriseList(p);
            case "collect":
                return collect(p);
            case "delcollect":
                return delcollect(p);
            case "submitCart":
                return submitCart(p);
            case "login":
                return login(p);
            case "submitOrder":
                return submitOrder(p);
            case "comment_list":
                return commentList(p);
            default:
                return null;
        }
    }

    private static JSONObject goodsList(Map<String, String> p, String imgBase) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject g : GOODS.values()) {
            if (matches(g, "type", p.get("type")) && matches(g, "cid", p.get("cid"))
                    && matches(g, "area", p.get("city")) && matches(g, "e_uid", p.get("e_uid"))) {
                found.add(g);
            }
        }
        Comparator<JSONObject> byPrice = Comparator.comparingDouble(g -> Double.parseDouble(g.optString("price")));
        if ("1".equals(p.get("order"))) {
            found.sort(byPrice);
        } else if ("2".equals(p.get("order"))) {
            found.sort(byPrice.reversed());
        }
        JSONArray list = new JSONArray();
        for (JSONObject g : page(found, p)) {
            JSONObject item = new JSONObject();
            item.put("id", g.getString("id"));
            item.put("name", g.getString("name"));
            item.put("price", g.getString("price"));
            item.put("icon", imgBase + g.getString("icon") + ".png");
            list.put(item);
        }
        return new JSONObject().put("goods_list", list);
    }

    private static JSONObject goodsInfo(Map<String, String> p, String imgBase) throws JSONException {
        JSONObject g = GOODS.get(p.get("id"));
        if (g == null) {
            return new JSONObject();
        }
        JSONObject merchant = MERCHANTS.get(g.getString("e_uid"));
        JSONObject info = new JSONObject();
        for (String key : new String[] {"id", "name", "price", "originalPrice", "discount", "details",
                "attribute", "e_uid", "nature", "postage"}) {
            info.put(key, g.getString(key));
        }
        info.put("collect", collected(p.get("uid"), g.getString("id")) ? "1" : "2");
        info.put("tel", merchant != null ? merchant.getString("tel") : "");
        info.put("company", merchant != null ? merchant.getString("company") : "");
        info.put("icon", imgBase + g.getString("icon") + ".png");
        JSONArray comments = g.getJSONArray("comments");
        JSONArray first = new JSONArray();
        for (int i = 0; i < comments.length() && i < 3; i++) {
            first.put(comment(comments.getJSONObject(i)));
        }
        info.put("commentList", first);
        return new JSONObject().put("goods_info", info);
    }

    private static JSONObject fileList(Map<String, String> p, String imgBase) throws JSONException {
        JSONArray list = new JSONArray();
        JSONObject g = GOODS.get(p.get("type_id"));
        if (g != null) {
            JSONArray images = g.getJSONArray("images");
            for (int i = 0; i < images.length(); i++) {
                list.put(new JSONObject().put("path", imgBase + images.getJSONObject(i).getString("name") + ".png"));
            }
        }
        return new JSONObject().put("file_list", list);
    }

    private static JSONObject goodsClassification(Map<String, String> p) throws JSONException {
        String type = p.containsKey("type") ? p.get("type") : p.containsKey("goodstype") ? p.get("goodstype") : "1";
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject g : GOODS.values()) {
            if (type.equals(g.getString("type"))) {
                items.add(g);
            }
        }
        return new JSONObject().put("goods_classification", classification("goodsCategories", items, p.get("city")));
    }

    private static JSONObject merchantsClassification(Map<String, String> p) throws JSONException {
        List<JSONObject> items = new ArrayList<>(MERCHANTS.values());
        return new JSONObject().put("merchants_classification",
                classification("merchantCategories", items, p.get("city")));
    }

    // Per category: how many items (goods or merchants) of it lie in the city, and how many in each area.
    private static JSONArray classification(String categories, List<JSONObject> items, String city)
            throws JSONException {
        List<JSONObject> areas = areasOf(city);
        JSONArray result = new JSONArray();
        JSONArray cats = DATA.getJSONArray(categories);
        for (int i = 0; i < cats.length(); i++) {
            JSONObject cat = cats.getJSONObject(i);
            JSONArray citylist = new JSONArray();
            int total = 0;
            for (JSONObject area : areas) {
                int n = 0;
                for (JSONObject item : items) {
                    if (item.getString("cid").equals(cat.getString("id"))
                            && item.getString("area").equals(area.getString("id"))) {
                        n++;
                    }
                }
                total += n;
                citylist.put(new JSONObject().put("cityid", area.getString("id")).put("count", String.valueOf(n)));
            }
            result.put(new JSONObject()
                    .put("id", cat.getString("id"))
                    .put("name", cat.getString("name"))
                    .put("count", String.valueOf(total))
                    .put("citylist", citylist));
        }
        return result;
    }

    private static JSONObject cityAreaList(Map<String, String> p) throws JSONException {
        JSONArray result = new JSONArray();
        String id = p.get("id");
        if (id != null) {
            boolean merchants = "2".equals(p.get("type"));
            String goodsType = "2".equals(p.get("goodstype")) ? "2" : "1";
            for (JSONObject area : areasOf(id)) {
                int n = 0;
                for (JSONObject item : merchants ? MERCHANTS.values() : GOODS.values()) {
                    if (item.getString("area").equals(area.getString("id"))
                            && (merchants || goodsType.equals(item.getString("type")))) {
                        n++;
                    }
                }
                result.put(new JSONObject()
                        .put("id", area.getString("id"))
                        .put("name", area.getString("name"))
                        .put("count", String.valueOf(n)));
            }
        }
        return new JSONObject().put("getCityAreaList", result);
    }

    private static JSONObject enterpriseList(Map<String, String> p) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject m : MERCHANTS.values()) {
            if (matches(m, "cid", p.get("cid")) && matches(m, "area", p.get("city"))) {
                found.add(m);
            }
        }
        JSONArray list = new JSONArray();
        for (JSONObject m : page(found, p)) {
            list.put(new JSONObject()
                    .put("id", m.getString("id"))
                    .put("name", m.getString("name"))
                    .put("address", m.getString("address")));
        }
        return new JSONObject().put("enterprise_list", list);
    }

    private static JSONObject collect(Map<String, String> p) throws JSONException {
        String uid = p.get("uid");
        String goodsId = p.get("type_id");
        if (uid == null || !GOODS.containsKey(goodsId)) {
            return code("3");
        }
        synchronized (STATE) {
            boolean added = collections.computeIfAbsent(uid, k -> new HashSet<>()).add(goodsId);
            return code(added ? "1" : "2");
        }
    }

    private static JSONObject delcollect(Map<String, String> p) throws JSONException {
        synchronized (STATE) {
            Set<String> set = collections.get(p.get("uid"));
            boolean removed = set != null && set.remove(p.get("id"));
            return code(removed ? "1" : "2");
        }
    }

    private static JSONObject submitCart(Map<String, String> p) throws JSONException {
        String uid = p.get("uid");
        List<JSONObject> items = parseItems(p.get("cartInfo"), new String[] {"e_uid", "gid", "number"});
        if (uid == null || items == null) {
            return code("2");
        }
        synchronized (STATE) {
            carts.computeIfAbsent(uid, k -> new ArrayList<>()).addAll(items);
        }
        return code("1");
    }

    private static JSONObject login(Map<String, String> p) throws JSONException {
        JSONArray users = DATA.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            if (u.getString("username").equals(p.get("username"))
                    && u.getString("password").equals(p.get("password"))) {
                JSONObject user = new JSONObject().put("id", u.getString("id")).put("name", u.getString("name"));
                return code("1").put("user", user);
            }
        }
        return code("2");
    }

    private static JSONObject submitOrder(Map<String, String> p) throws JSONException {
        String uid = p.get("uid");
        List<JSONObject> items = parseItems(p.get("orderInfo"), new String[] {"e_uid", "gid", "number", "price"});
        String total = p.get("totalPrice");
        if (uid == null || items == null || (total != null && !isNumber(total))) {
            return code("2");
        }
        JSONArray orderInfo = new JSONArray();
        for (JSONObject item : items) {
            orderInfo.put(item);
        }
        synchronized (STATE) {
            lastOrderId++;
            JSONObject order = new JSONObject()
                    .put("id", String.valueOf(lastOrderId))
                    .put("uid", uid)
                    .put("orderInfo", orderInfo)
                    .put("totalPrice", total != null ? total : "")
                    .put("fromCart", p.containsKey("fromCart") ? p.get("fromCart") : "")
                    .put("claim", p.containsKey("claim") ? p.get("claim") : "");
            orders.computeIfAbsent(uid, k -> new ArrayList<>()).add(order);
        }
        return code("1");
    }

    private static JSONObject commentList(Map<String, String> p) throws JSONException {
        JSONArray list = new JSONArray();
        JSONObject g = GOODS.get(p.get("type_id"));
        if (g != null) {
            JSONArray comments = g.getJSONArray("comments");
            for (int i = 0; i < comments.length(); i++) {
                list.put(comment(comments.getJSONObject(i)));
            }
        }
        return new JSONObject().put("comment_list", list);
    }

    // ---- helpers ----

    private static boolean matches(JSONObject item, String key, String wanted) {
        return wanted == null || wanted.equals(item.optString(key));
    }

    // now_page is a 0-based page index, page_num the page size; without either, everything.
    private static List<JSONObject> page(List<JSONObject> all, Map<String, String> p) {
        int page;
        int size;
        try {
            page = Integer.parseInt(p.get("now_page"));
            size = Integer.parseInt(p.get("page_num"));
        } catch (NumberFormatException e) {
            return all;
        }
        if (page < 0 || size <= 0) {
            return new ArrayList<>();
        }
        long from = (long) page * size;
        if (from >= all.size()) {
            return new ArrayList<>();
        }
        return all.subList((int) from, (int) Math.min(from + size, all.size()));
    }

    private static List<JSONObject> areasOf(String city) throws JSONException {
        List<JSONObject> result = new ArrayList<>();
        JSONArray areas = DATA.getJSONArray("areas");
        for (int i = 0; i < areas.length(); i++) {
            JSONObject area = areas.getJSONObject(i);
            if (city == null || city.equals(area.getString("city"))) {
                result.add(area);
            }
        }
        return result;
    }

    // A JSON text array of items, each with a known gid, a positive whole number and, if
    // present, a numeric price; null when anything is wrong. Values are kept as strings.
    private static List<JSONObject> parseItems(String text, String[] keys) {
        if (text == null) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(text);
            if (array.length() == 0) {
                return null;
            }
            List<JSONObject> items = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject in = array.getJSONObject(i);
                if (!GOODS.containsKey(in.optString("gid")) || Integer.parseInt(in.optString("number")) <= 0) {
                    return null;
                }
                if (in.has("price") && !isNumber(in.optString("price"))) {
                    return null;
                }
                JSONObject item = new JSONObject();
                for (String key : keys) {
                    item.put(key, in.optString(key));
                }
                items.add(item);
            }
            return items;
        } catch (JSONException | NumberFormatException e) {
            return null;
        }
    }

    private static boolean isNumber(String s) {
        try {
            Double.parseDouble(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static JSONObject comment(JSONObject c) throws JSONException {
        return new JSONObject()
                .put("name", c.getString("name"))
                .put("content", c.getString("content"))
                .put("time", c.getString("time"));
    }

    private static JSONObject code(String code) throws JSONException {
        return new JSONObject().put("code", code);
    }

    private static List<JSONObject> copies(List<JSONObject> list) {
        List<JSONObject> result = new ArrayList<>();
        if (list != null) {
            for (JSONObject o : list) {
                try {
                    result.add(new JSONObject(o.toString()));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return result;
    }

    // ---- loading the catalogue ----

    private static JSONObject loadData() {
        try (InputStream in = ShopServer.class.getResourceAsStream("/shopdata.json")) {
            if (in == null) {
                throw new IllegalStateException("shopdata.json not on the class path");
            }
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read shopdata.json", e);
        }
    }

    private static Map<String, JSONObject> index(String key) {
        Map<String, JSONObject> map = new LinkedHashMap<>();
        try {
            JSONArray array = DATA.getJSONArray(key);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                map.put(o.getString("id"), o);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return map;
    }

    private static Map<String, String> imageColours() {
        Map<String, String> map = new HashMap<>();
        try {
            for (JSONObject g : GOODS.values()) {
                JSONArray images = g.getJSONArray("images");
                for (int i = 0; i < images.length(); i++) {
                    map.put(images.getJSONObject(i).getString("name"), images.getJSONObject(i).getString("color"));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return map;
    }
}
