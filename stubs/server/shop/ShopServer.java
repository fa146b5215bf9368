/*
 * Plays the shop's server for the app inside the same JVM. start() runs listen() only once, which
 * binds the local listeners and points the JVM's proxy and trust-store properties at them. It then
 * calls reset() on every call, which reloads seed.json. Each request passes through handle(),
 * which answers image paths and /sim/gettn directly and parses query, form or multipart fields.
 * Holding the object's lock, it hands the route to route(), which handles sign-in and sign-up
 * itself and then tries catalogue(). Only for CUSTOMER_ROUTES with someone signed in does it fall
 * through to customerRoute(), and every route reads and changes the one shared data map and
 * customer field.
 */
package shop;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the shop's server (every host that the app names, and UnionPay's TN address): one
 * in-process HTTP server on a loopback port that the JVM reaches through http.proxyHost/Port; for
 * https hosts a CONNECT tunnel leads to a TLS server whose certificate keytool makes at start and
 * javax.net.ssl.trustStore trusts. It serves the routes that the app calls
 * (index.php?route=mobile/...) with the JSON that its models parse, doing the work on in-memory
 * data seeded from seed.json: sign-up and password reset with SMS codes it issues, sign-in,
 * profile, addresses, favourites, cart, orders, reviews, points, coupons, codes, notices and
 * uploads. It serves one device: the signed-in customer is kept server-wide. Any image path is
 * answered with placeholder.png (or with the bytes uploaded there); other pages are plain HTML.
 */
public class ShopServer {

    private static final File DIR = new File("stubs/server/shop");
    /** The routes that need a signed-in customer. */
    private static final java.util.Set<String> CUSTOMER_ROUTES = new java.util.HashSet<>(java.util.Arrays.asList(
            "mobile/user/userinfo", "mobile/user/updateinfo", "mobile/user/upavater", "mobile/user/changepasswd",
            "mobile/user/chekey", "mobile/user/complaints",
            "mobile/user/address", "mobile/user/addaddress", "mobile/user/updateaddress", "mobile/user/deladdress",
            "mobile/user/notice", "mobile/user/delnotice", "mobile/user/getallcoupon", "mobile/user/getallvcode",
            "mobile/user/mypoints", "mobile/user/savepo", "mobile/user/favorite", "mobile/user/addfavorite",
            "mobile/user/delfavorite", "mobile/cart/addtocart", "mobile/cart/updatecart", "mobile/cart/cartlist",
            "mobile/cart/del", "mobile/cart/getcount", "mobile/checkout/islogin", "mobile/user/order",
            "mobile/user/orderinfo", "mobile/user/comment", "mobile/user/addproductcomment", "mobile/shop/addcomment",
            "mobile/home/addphoto"));
    private static ShopServer instance;

    private final Gson gson = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    private final Random random = new Random();
    private Map<String, Object> data;
    private Map<String, Object> customer;
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final List<Map<String, String>> feedback = new ArrayList<>();
    private final List<Map<String, String>> requests = new ArrayList<>();
    private String verifiedPhone;
    private int nextId = 1000;

    /** Starts the stand-in once per JVM and points the JVM's proxies and trust store at it. */
    public static synchronized ShopServer start() throws Exception {
        if (instance == null) {
            instance = new ShopServer();
            instance.listen();
        }
        instance.reset();
        return instance;
    }

    /** Back to the seed data, nobody signed in. */
    public synchronized void reset() throws Exception {
        data = gson.fromJson(new String(Files.readAllBytes(new File(DIR, "seed.json").toPath()), StandardCharsets.UTF_8),
                new TypeToken<Map<String, Object>>() { }.getType());
        customer = null;
        codes.clear();
        uploads.clear();
        feedback.clear();
        requests.clear();
        verifiedPhone = null;
    }

    private void listen() throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();

        File keystore = File.createTempFile("shop", ".p12");
        keystore.delete();
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", "shop", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                "-dname", "CN=www.app.example", "-ext", "SAN=dns:www.app.example,dns:www.mall.example,dns:www.shop.example,"
                        + "dns:www.shop-server.example,dns:www.shop-app.example",
                "-storetype", "PKCS12", "-keystore", keystore.getPath(), "-storepass", "changeit")
                .inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("shop", keys.getCertificate("shop"));
        File truststore = File.createTempFile("shop-trust", ".p12");
        try (OutputStream out = new FileOutputStream(truststore)) {
            trust.store(out, "changeit".toCharArray());
        }
        // set before the first TLS context is made: the default trust manager is kept from then on
        System.setProperty("javax.net.ssl.trustStore", truststore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", this::handle);
        https.start();

        ServerSocket tunnel = new ServerSocket(0, 50, java.net.InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    Socket client = tunnel.accept();
                    new Thread(() -> connect(client, https.getAddress().getPort())).start();
                } catch (Exception e) {
                    return;
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();

        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(http.getAddress().getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
    }

    /** Answers a CONNECT and joins the client to the TLS server. */
    private static void connect(Socket client, int httpsPort) {
        try (Socket server = new Socket("127.0.0.1", httpsPort)) {
            InputStream in = client.getInputStream();
            int last = 0;
            int matched = 0;
            while (matched < 4 && (last = in.read()) != -1) {
                matched = (last == (matched % 2 == 0 ? '\r' : '\n')) ? matched + 1 : 0;
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Thread up = new Thread(() -> pump(in, server));
            up.start();
            pump(server.getInputStream(), client);
            up.join();
        } catch (Exception e) {
            // the client went away
        } finally {
            try {
                client.close();
            } catch (Exception e) {
                // already closed
            }
        }
    }

    private static void pump(InputStream in, Socket to) {
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                to.getOutputStream().write(buffer, 0, n);
            }
            to.shutdownOutput();
        } catch (Exception e) {
            // one side closed
        }
    }

    // ---------------------------------------------------------------- test access

    /** The last SMS code issued to this phone number. */
    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    /** The signed-in customer's record (a live map of the in-memory data), or null. */
    public synchronized Map<String, Object> customer() {
        return customer;
    }

    /** A customer's record by phone or user name, or null. */
    public synchronized Map<String, Object> customer(String name) {
        return findCustomer(name);
    }

    /** A product record by id. */
    public synchronized Map<String, Object> product(String id) {
        return find(list(data, "products"), "product_id", id);
    }

    public synchronized List<Map<String, String>> feedback() {
        return feedback;
    }

    /** The parameters of each request made to this route so far, oldest first. */
    public synchronized List<Map<String, String>> requests(String route) {
        List<Map<String, String>> made = new ArrayList<>();
        for (Map<String, String> p : requests) {
            if (route.equals(p.get("route"))) {
                made.add(p);
            }
        }
        return made;
    }

    // ---------------------------------------------------------------- request handling

    private void handle(HttpExchange exchange) {
        try {
            URI uri = exchange.getRequestURI();
            String path = uri.getPath() == null ? "" : uri.getPath();
            if (path.matches("(?i).*\\.(png|jpe?g|gif)$")) {
                byte[] image;
                synchronized (this) {
                    image = uploads.get(path);
                }
                send(exchange, "image/png", image != null ? image : Files.readAllBytes(new File(DIR, "placeholder.png").toPath()));
                return;
            }
            Map<String, List<String>> params = new HashMap<>();
            Map<String, byte[]> files = new LinkedHashMap<>();
            parseQuery(uri.getRawQuery(), params);
            params.put(":scheme", List.of(exchange instanceof com.sun.net.httpserver.HttpsExchange ? "https" : "http"));
            byte[] body = exchange.getRequestBody().readAllBytes();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), params, files);
            } else {
                parseQuery(new String(body, StandardCharsets.UTF_8), params);
            }
            if (path.equals("/sim/gettn")) {
                // The number is random, 100000000000 plus 0 to 999999999, so it is always 12
                // digits starting with 100, and it is tied to no order or amount, unlike a
                // UnionPay TN, which UnionPay issues for one specific order.
                send(exchange, "text/plain", String.valueOf(100000000000L + random.nextInt(1000000000)).getBytes(StandardCharsets.UTF_8));
                return;
            }
            String route = first(params, "route");
            Object reply;
            synchronized (this) {
                String host = exchange.getRequestHeaders().getFirst("Host");
                reply = route == null ? null : route(route, params, files, host.replaceAll(":\\d+$", ""));
            }
            if (reply instanceof String) {
                send(exchange, "text/html; charset=utf-8", ((String) reply).getBytes(StandardCharsets.UTF_8));
            } else if (reply != null) {
                // Every JSON reply sets the same PHPSESSID value, so all clients share one
                // session, unlike PHP's own sessions, which give each new session its own random
                // id; this matches the single server-wide customer field.
                exchange.getResponseHeaders().add("Set-Cookie", "PHPSESSID=device; path=/");
                send(exchange, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, "text/html; charset=utf-8", page(route == null ? path : route, "").getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
                // connection gone
            }
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws Exception {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
    }

    private static void parseQuery(String query, Map<String, List<String>> params) throws Exception {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Map<String, List<String>> params,
                                       Map<String, byte[]> files) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            String value = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) {
                continue;
            }
            if (headers.contains("filename=")) {
                files.put(name.group(1), value.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                params.computeIfAbsent(name.group(1), k -> new ArrayList<>())
                        .add(new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    // ---------------------------------------------------------------- routes

    private Object route(String route, Map<String, List<String>> params, Map<String, byte[]> files, String host) {
        Map<String, String> p = new HashMap<>();
        for (Map.Entry<String, List<String>> e : params.entrySet()) {
            p.put(e.getKey(), e.getValue().get(0));
        }
        requests.add(p);
        switch (route) {
            // -------- sign-in, sign-up, password
            case "mobile/user/login": {
                Map<String, Object> c = findCustomer(p.get("username"));
                if (c == null || !str(c, "password").equals(p.get("passwd"))) {
                    return status(1001, "用户名或密码错误");
                }
                customer = c;
                return status(200, "登录成功");
            }
            case "mobile/user/checkphone": {
                String phone = p.get("phone");
                if (phone == null || !phone.matches("1\\d{10}")) {
                    return status(1002, "请输入正确的手机号");
                }
                Map<String, Object> owner = findCustomer(phone);
                if (owner != null && owner != customer) {
                    return status(1003, "该手机号已注册");
                }
                return issueCode(phone);
            }
            case "mobile/user/register": {
                String phone = p.get("phone");
                if (!checkCode(phone, p.get("key"))) {
                    return status(1004, "验证码错误");
                }
                if (empty(p.get("passwd")) || !p.get("passwd").equals(p.get("cpasswd"))) {
                    return status(1005, "两次输入的密码不一致");
                }
                if (findCustomer(phone) != null) {
                    return status(1003, "该手机号已注册");
                }
                customer = newCustomer(phone, p.get("passwd"), p.get("firstname"));
                codes.remove(phone);
                return status(200, "注册成功");
            }
            case "mobile/user/getpassword": {
                String phone = p.get("phorem");
                if (findCustomer(phone) == null) {
                    return status(1006, "该手机号未注册");
                }
                verifiedPhone = null;
                return issueCode(phone);
            }
            case "mobile/user/passgetyz":
                if (!checkCode(p.get("phorem"), p.get("phoremyz"))) {
                    return status(1004, "验证码错误");
                }
                verifiedPhone = p.get("phorem");
                codes.remove(verifiedPhone);
                return status(200, "验证成功");
            case "mobile/user/updatepassword": {
                String phone = p.get("phorem");
                if (phone == null || !phone.equals(verifiedPhone)) {
                    return status(1004, "请先验证手机号");
                }
                if (empty(p.get("password")) || !p.get("password").equals(p.get("fpassword"))) {
                    return status(1005, "两次输入的密码不一致");
                }
                findCustomer(phone).put("password", p.get("password"));
                verifiedPhone = null;
                return status(200, "密码修改成功");
            }
            case "mobile/user/thrid_bd": {
                Map<String, Object> c = findCustomer(p.get("user_name"));
                if (c == null || !str(c, "password").equals(p.get("password"))) {
                    return status(1001, "用户名或密码错误");
                }
                c.put(thirdKey(p), thirdId(p));
                customer = c;
                return status(200, "绑定成功");
            }
            case "mobile/user/thrid_registrt": {
                String phone = p.get("telephone");
                if (phone == null || !phone.matches("1\\d{10}")) {
                    return status(1002, "请输入正确的手机号");
                }
                if (findCustomer(phone) != null) {
                    return status(1003, "该手机号已注册");
                }
                if (empty(p.get("password")) || !p.get("password").equals(p.get("fpassword"))) {
                    return status(1005, "两次输入的密码不一致");
                }
                customer = newCustomer(phone, p.get("password"),
                        p.containsKey("qq_user_username") ? p.get("qq_user_username") : p.get("nickname"));
                customer.put(thirdKey(p), thirdId(p));
                return status(200, "注册成功");
            }
            // -------- pages that the app shows in a WebView
            case "mobile/checkout":
                return checkoutPage();
            case "common/wap_index":
                return page("首页", "<a href=\"sjsh://innerpage?ismain=true\">首页</a> <a href=\"sjsh://cart\">购物车</a>"
                        + " <a href=\"sjsh://orders\">订单</a> <a href=\"sjsh://phone400-000-0000\">客服</a>");
            case "moblie_new/login/wxcallback":
                if (customer == null) {
                    customer = findThird("unionid", p.get("unionid"));
                }
                return page("微信登录", customer == null ? "未绑定" : str(customer, "firstname"));
            default:
                break;
        }
        Object reply = catalogue(route, p);
        if (reply != null || !CUSTOMER_ROUTES.contains(route)) {
            return reply;
        }
        if (customer == null) {
            return status(1100, "请先登录");
        }
        return customerRoute(route, p, params, files, host);
    }

    private Object catalogue(String route, Map<String, String> p) {
        switch (route) {
            case "mobile/home/fuwu":
                return result(list(data, "services"));
            case "mobile/home": {
                List<Object> banners = new ArrayList<>();
                for (Map<String, Object> b : list(data, "banners")) {
                    banners.add(rec("img", b.get("img"), "url", b.get("url"), "title", b.get("title"), "flag", "1"));
                }
                return result(banners);
            }
            case "mobile/home/category_icon":
                return result(list(data, "categories"));
            case "mobile/product/productlist": {
                List<Map<String, Object>> found = new ArrayList<>();
                for (Map<String, Object> product : list(data, "products")) {
                    String category = p.get("category_id");
                    if (category == null || "59".equals(category) || category.equals(product.get("category_id"))) {
                        found.add(product);
                    }
                }
                String sort = p.getOrDefault("sort", "p.sort_order").replace("p.", "");
                Comparator<Map<String, Object>> order = sort.equals("price")
                        ? Comparator.comparingDouble(this::unitPrice)
                        : sort.equals("date_added") ? Comparator.comparing(m -> str(m, "date_added"))
                        : Comparator.comparingLong(m -> num(m, sort));
                found.sort("desc".equals(p.get("order")) ? order.reversed() : order);
                List<Object> rows = new ArrayList<>();
                for (Map<String, Object> product : page(found, p)) {
                    rows.add(productRow(product));
                }
                return status(200, "", "result", rec("count", found.size(), "data", rows));
            }
            case "mobile/product/productview": {
                Map<String, Object> product = product(p.get("product_id"));
                if (product == null) {
                    return status(1404, "商品不存在");
                }
                return status(200, "", "result", rec("product", productDetail(product), "specification", product.get("options")));
            }
            case "mobile/product/commentlist": {
                List<Map<String, Object>> found = new ArrayList<>();
                for (Map<String, Object> review : list(data, "reviews")) {
                    if (review.get("product_id").equals(p.get("product_id"))) {
                        found.add(review);
                    }
                }
                return status(200, "", "result", rec("count", found.size(), "data", page(found, p)));
            }
            case "mobile/shop/commentlist": {
                List<Map<String, Object>> found = shopReviews(p.get("manufacturer_id"));
                return status(200, "", "result", rec("count", found.size(), "data", page(found, p)));
            }
            case "mobile/shop/shopview": {
                Map<String, Object> shop = find(list(data, "shops"), "manufacturer_id", p.get("manufacturer_id"));
                if (shop == null) {
                    return status(1404, "商家不存在");
                }
                List<Object> products = new ArrayList<>();
                for (Map<String, Object> product : list(data, "products")) {
                    if (product.get("manufacturer_id").equals(shop.get("manufacturer_id"))) {
                        products.add(rec("product_id", product.get("product_id"), "image", product.get("image"),
                                "pname", product.get("name"), "price", product.get("price"), "special", product.get("special")));
                    }
                }
                List<Map<String, Object>> reviews = shopReviews(str(shop, "manufacturer_id"));
                Map<String, Object> result = new LinkedHashMap<>(shop);
                result.put("produce_list", products);
                result.put("count_comment", reviews.size());
                result.put("review_list", reviews);
                return status(200, "", "result", result);
            }
            default:
                return null;
        }
    }

    private Object customerRoute(String route, Map<String, String> p, Map<String, List<String>> params,
                                 Map<String, byte[]> files, String host) {
        switch (route) {
            // -------- account
            case "mobile/user/userinfo": {
                Map<String, Object> info = new LinkedHashMap<>();
                for (String key : new String[] {"user_name", "firstname", "lastname", "sex", "marry", "telephone", "avatar"}) {
                    info.put(key, customer.get(key));
                }
                List<Map<String, Object>> addresses = list(customer, "addresses");
                info.put("address", addresses.isEmpty() ? "" : addressText(addresses.get(0)));
                info.put("allpoints", num(customer, "points"));
                return status(200, "", "result", info);
            }
            case "mobile/user/updateinfo":
                if (p.containsKey("sex")) {
                    customer.put("sex", "1".equals(p.get("sex")) ? "女" : "男");
                }
                if (p.containsKey("marry")) {
                    customer.put("marry", "1".equals(p.get("marry")) ? "已婚" : "2".equals(p.get("marry")) ? "未婚" : "保密");
                }
                for (String key : new String[] {"firstname", "lastname"}) {
                    if (p.containsKey(key)) {
                        if (empty(p.get(key))) {
                            return status(1007, "内容不能为空");
                        }
                        customer.put(key, p.get(key));
                    }
                }
                return status(200, "修改成功");
            case "mobile/user/upavater": {
                String url = store(files.get("upfile"), host, "avatar");
                if (url == null) {
                    return status(1008, "请选择图片");
                }
                customer.put("avatar", url);
                return status(200, "头像修改成功", "url", url);
            }
            case "mobile/user/changepasswd":
                if (!str(customer, "password").equals(p.get("opasswd"))) {
                    return status(1001, "原密码错误");
                }
                if (empty(p.get("npasswd")) || !p.get("npasswd").equals(p.get("cpasswd"))) {
                    return status(1005, "两次输入的密码不一致");
                }
                customer.put("password", p.get("npasswd"));
                return status(200, "密码修改成功");
            case "mobile/user/chekey":
                if (!checkCode(p.get("phone"), p.get("send_phone_key"))) {
                    return status(1004, "验证码错误");
                }
                codes.remove(p.get("phone"));
                customer.put("telephone", p.get("phone"));
                return status(200, "绑定成功");
            case "mobile/user/complaints":
                if (empty(p.get("com"))) {
                    return status(1007, "请填写反馈内容");
                }
                feedback.add(new HashMap<>(p));
                return status(200, "感谢您的反馈");
            // -------- addresses
            case "mobile/user/address":
                return result(list(customer, "addresses"));
            case "mobile/user/addaddress":
            case "mobile/user/updateaddress": {
                if (empty(p.get("firstname")) || empty(p.get("mobile_num"))) {
                    return status(1007, "请填写收货人和手机号");
                }
                Map<String, Object> address = route.endsWith("addaddress") ? new LinkedHashMap<>()
                        : find(list(customer, "addresses"), "address_id", p.get("address_id"));
                if (address == null) {
                    return status(1404, "地址不存在");
                }
                for (String key : new String[] {"firstname", "mobile_num", "xiaoqu", "louhao", "danyuan", "room_number", "address_1"}) {
                    address.put(key, p.getOrDefault(key, ""));
                }
                if (!address.containsKey("address_id")) {
                    address.put("address_id", String.valueOf(nextId++));
                    list(customer, "addresses").add(address);
                }
                return status(200, "保存成功");
            }
            case "mobile/user/deladdress":
                return remove(list(customer, "addresses"), "address_id", p.get("address_id"), "删除成功");
            // -------- notices, coupons, codes, points
            case "mobile/user/notice": {
                List<Map<String, Object>> found = new ArrayList<>();
                for (Map<String, Object> notice : list(customer, "notices")) {
                    if (empty(p.get("type")) || "0".equals(p.get("type")) || p.get("type").equals(notice.get("type"))) {
                        found.add(notice);
                    }
                }
                return status(200, "", "result", rec("count", found.size(), "data", page(found, p)));
            }
            case "mobile/user/delnotice": {
                boolean any = false;
                for (String id : p.getOrDefault("ids", "").split(",")) {
                    any |= list(customer, "notices").removeIf(n -> id.equals(n.get("notification_id")));
                }
                return any ? status(200, "删除成功") : status(1404, "消息不存在");
            }
            case "mobile/user/getallcoupon":
                return result(page(list(customer, "coupons"), p));
            case "mobile/user/getallvcode": {
                List<Object> rows = new ArrayList<>();
                for (Map<String, Object> vcode : page(list(customer, "vcodes"), p)) {
                    Map<String, Object> product = product(str(vcode, "product_id"));
                    Map<String, Object> row = new LinkedHashMap<>(vcode);
                    row.put("image", product.get("image"));
                    row.put("name", product.get("name"));
                    row.put("special", product.get("price"));
                    rows.add(row);
                }
                return result(rows);
            }
            case "mobile/user/mypoints": {
                List<Object> rows = new ArrayList<>();
                for (Map<String, Object> product : list(data, "products")) {
                    if (num(product, "points") > 0) {
                        Map<String, Object> row = productRow(product);
                        row.put("points", num(product, "points"));
                        rows.add(row);
                    }
                }
                return status(200, "", "result", rec("usepoints", num(customer, "points"), "data", rows));
            }
            case "mobile/user/savepo": {
                Map<String, Object> product = product(p.get("product_id"));
                if (product == null || num(product, "points") <= 0) {
                    return status(1404, "该商品不能兑换");
                }
                long left = num(customer, "points") - num(product, "points");
                if (left < 0) {
                    return status(1009, "积分不足");
                }
                customer.put("points", left);
                list(customer, "vcodes").add(0, rec("code_id", String.valueOf(nextId++), "product_id", product.get("product_id"),
                        "v_code", "VC" + (10000 + random.nextInt(90000)), "code_status", "0", "date_added", now("yyyy-MM-dd HH:mm:ss")));
                return status(200, "兑换成功");
            }
            // -------- favourites
            case "mobile/user/favorite": {
                List<Map<String, Object>> found = new ArrayList<>();
                for (Map<String, Object> fav : list(customer, "favorites")) {
                    if (empty(p.get("type")) || "-1".equals(p.get("type")) || p.get("type").equals(fav.get("type"))) {
                        found.add(favRow(fav));
                    }
                }
                return status(200, "", "result", rec("count", found.size(), "data", page(found, p)));
            }
            case "mobile/user/addfavorite": {
                String type = p.getOrDefault("type", "0");
                for (Map<String, Object> fav : list(customer, "favorites")) {
                    if (fav.get("type").equals(type) && fav.get("obj_id").equals(p.get("obj_id"))) {
                        return status(1404, "已收藏", "collection_id", fav.get("id"));
                    }
                }
                boolean exists = "1".equals(type) ? find(list(data, "shops"), "manufacturer_id", p.get("obj_id")) != null
                        : product(p.get("obj_id")) != null;
                if (!exists) {
                    return status(1010, "收藏的对象不存在");
                }
                String id = String.valueOf(nextId++);
                list(customer, "favorites").add(0, rec("id", id, "type", type, "obj_id", p.get("obj_id")));
                return status(200, "收藏成功", "collection_id", id);
            }
            case "mobile/user/delfavorite":
                return remove(list(customer, "favorites"), "id", p.get("id"), "已取消收藏");
            // -------- cart and checkout
            case "mobile/cart/addtocart":
            case "mobile/cart/updatecart":
                return saveCartLine(route.endsWith("updatecart"), p, params);
            case "mobile/cart/cartlist": {
                List<Object> rows = new ArrayList<>();
                for (Map<String, Object> line : list(customer, "cart")) {
                    Map<String, Object> product = product(str(line, "product_id"));
                    List<Object> options = new ArrayList<>();
                    double price = unitPrice(product);
                    for (Map<String, Object> value : optionValues(product, strings(line.get("option_value_ids")))) {
                        options.add(rec("name", value.get("option_name"), "value", value.get("name")));
                        price += ("-".equals(value.get("price_prefix")) ? -1 : 1) * ((Number) value.get("prefixprice")).doubleValue();
                    }
                    rows.add(rec("key", line.get("key"), "product_id", product.get("product_id"), "manufacturer_id",
                            product.get("manufacturer_id"), "thumb", product.get("image"), "name", product.get("name"),
                            "meta_description", product.get("meta_description"), "price", String.format("%.2f", price),
                            "quantity", String.valueOf(num(line, "quantity")), "option", options));
                }
                return result(rows);
            }
            case "mobile/cart/del":
                return remove(list(customer, "cart"), "key", p.get("key"), "删除成功");
            case "mobile/cart/getcount": {
                long count = 0;
                for (Map<String, Object> line : list(customer, "cart")) {
                    count += num(line, "quantity");
                }
                return status(200, String.valueOf(count));
            }
            case "mobile/checkout/islogin":
                return status(200, "已登录");
            // -------- orders and the customer's reviews
            case "mobile/user/order": {
                List<Map<String, Object>> found = new ArrayList<>();
                for (Map<String, Object> order : list(customer, "orders")) {
                    if (empty(p.get("status_id")) || ("," + p.get("status_id") + ",").contains("," + order.get("order_status_id") + ",")) {
                        found.add(orderRow(order));
                    }
                }
                return status(200, "", "result", rec("count", found.size(), "data", page(found, p)));
            }
            case "mobile/user/orderinfo": {
                Map<String, Object> order = find(list(customer, "orders"), "order_id", p.get("order_id"));
                return order == null ? status(1404, "订单不存在") : status(200, "", "result", orderRow(order));
            }
            case "mobile/user/comment": {
                List<Map<String, Object>> found = new ArrayList<>();
                for (Map<String, Object> order : list(customer, "orders")) {
                    if (!"5".equals(order.get("order_status_id"))) {
                        continue;
                    }
                    for (Map<String, Object> line : list(order, "products")) {
                        boolean waiting = "0".equals(line.get("review_id"));
                        if (!"true".equals(p.get("waitp")) || waiting) {
                            Map<String, Object> product = product(str(line, "product_id"));
                            found.add(rec("image", product.get("image"), "name", product.get("name"), "text",
                                    line.getOrDefault("text", ""), "review_id", line.get("review_id"), "product_id",
                                    line.get("product_id"), "order_product_id", line.get("order_product_id")));
                        }
                    }
                }
                return status(200, "", "result", rec("count", found.size(), "data", page(found, p)));
            }
            case "mobile/user/addproductcomment": {
                Map<String, Object> line = null;
                for (Map<String, Object> order : list(customer, "orders")) {
                    Map<String, Object> found = find(list(order, "products"), "order_product_id", p.get("order_product_id"));
                    if (found != null && "5".equals(order.get("order_status_id"))) {
                        line = found;
                    }
                }
                if (line == null || !line.get("product_id").equals(p.get("product_id"))) {
                    return status(1404, "没有可评价的商品");
                }
                if (!"0".equals(line.get("review_id"))) {
                    return status(1011, "已评价过");
                }
                if (empty(p.get("text"))) {
                    return status(1007, "请填写评价内容");
                }
                List<Object> images = new ArrayList<>();
                for (byte[] image : files.values()) {
                    images.add(store(image, host, "review"));
                }
                String id = String.valueOf(nextId++);
                line.put("review_id", id);
                line.put("text", p.get("text"));
                list(data, "reviews").add(0, rec("review_id", id, "product_id", p.get("product_id"), "author",
                        customer.get("firstname"), "date_added", now("yyyy-MM-dd"), "text", p.get("text"),
                        "rating", Integer.parseInt(p.getOrDefault("rating", "5")), "images", images));
                return status(200, "评价成功");
            }
            case "mobile/shop/addcomment": {
                if (find(list(data, "shops"), "manufacturer_id", p.get("manufacturer_id")) == null) {
                    return status(1404, "商家不存在");
                }
                if (empty(p.get("text"))) {
                    return status(1007, "请填写评价内容");
                }
                list(data, "shop_reviews").add(0, rec("manufacturer_id", p.get("manufacturer_id"), "author",
                        customer.get("firstname"), "date_added", now("yyyy-MM-dd"), "text", p.get("text")));
                return status(200, "评价成功");
            }
            case "mobile/home/addphoto": {
                String url = store(files.get("upfile"), host, "photo");
                return url == null ? status(1008, "请选择图片") : status(200, "上传成功", "url", url);
            }
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- the work behind the routes

    private Object saveCartLine(boolean update, Map<String, String> p, Map<String, List<String>> params) {
        Map<String, Object> product = product(p.get("product_id"));
        if (product == null) {
            return status(1404, "商品不存在");
        }
        long quantity;
        try {
            quantity = Long.parseLong(p.getOrDefault("quantity", "1"));
        } catch (NumberFormatException e) {
            quantity = 0;
        }
        if (quantity < 1) {
            return status(1012, "数量不正确");
        }
        List<String> chosen = new ArrayList<>();
        for (Map<String, Object> option : list(product, "options")) {
            List<String> values = params.get("option[" + option.get("product_option_id") + "]"
                    + ("checkbox".equals(option.get("type")) ? "[]" : ""));
            if (values == null || values.isEmpty()) {
                return status(1013, "请选择" + option.get("name"));
            }
            for (String value : values) {
                if (find(list(option, "option_value"), "product_option_value_id", value) == null) {
                    return status(1013, "请选择" + option.get("name"));
                }
                chosen.add(value);
            }
        }
        chosen.sort(null);
        String key = product.get("product_id") + ":" + String.join(",", chosen);
        List<Map<String, Object>> cart = list(customer, "cart");
        if (update) {
            Map<String, Object> old = find(cart, "key", p.get("key"));
            if (old == null) {
                return status(1404, "购物车中没有该商品");
            }
            cart.remove(old);
        }
        Map<String, Object> line = find(cart, "key", key);
        if (line == null || update) {
            cart.remove(line);
            cart.add(rec("key", key, "product_id", product.get("product_id"), "option_value_ids", chosen, "quantity", quantity));
        } else {
            line.put("quantity", num(line, "quantity") + quantity);
        }
        return status(200, update ? "修改成功" : "已加入购物车");
    }

    /** The checkout page turns the cart into an order, as the real page does when it is opened. */
    private String checkoutPage() {
        if (customer == null) {
            return page("填写订单", "请先登录");
        }
        List<Map<String, Object>> cart = list(customer, "cart");
        if (cart.isEmpty()) {
            return page("填写订单", "购物车是空的");
        }
        List<Object> lines = new ArrayList<>();
        double total = 0;
        for (Map<String, Object> line : cart) {
            Map<String, Object> product = product(str(line, "product_id"));
            double price = unitPrice(product);
            for (Map<String, Object> value : optionValues(product, strings(line.get("option_value_ids")))) {
                price += ("-".equals(value.get("price_prefix")) ? -1 : 1) * ((Number) value.get("prefixprice")).doubleValue();
            }
            total += price * num(line, "quantity");
            lines.add(rec("order_product_id", String.valueOf(nextId++), "product_id", product.get("product_id"),
                    "quantity", num(line, "quantity"), "price", String.format("%.2f", price), "review_id", "0"));
        }
        String id = String.valueOf(nextId++);
        List<Map<String, Object>> addresses = list(customer, "addresses");
        Map<String, Object> order = rec("order_id", id, "order_status_id", "1", "date_added", now("yyyy-MM-dd HH:mm:ss"),
                "manufacturer_id", product(str(cart.get(0), "product_id")).get("manufacturer_id"), "payment_method", "在线支付",
                "low_order_fee", "0.00", "vcode_lists", new ArrayList<>(), "products", lines);
        if (!addresses.isEmpty()) {
            order.put("address_id", addresses.get(0).get("address_id"));
        }
        list(customer, "orders").add(0, order);
        cart.clear();
        String back = "http%3A%2F%2Fwww.shop.example%2Findex.php%3Froute%3Dmobile%2Fcheckout%2Fsuccess%26order_id%3D" + id;
        return page("填写订单", String.format("订单号 %s 合计 ￥%.2f <a href=\"sjsh://alipay?order_id=%s&title=order&desc=order"
                + "&price=%.2f&return=%s\">支付宝</a> <a href=\"sjsh://unionpay?tn=%d&return=%s\">银联</a>", id, total, id, total, back,
                100000000000L + random.nextInt(1000000000), back));
    }

    private Map<String, Object> orderRow(Map<String, Object> order) {
        Map<String, Object> row = new LinkedHashMap<>(order);
        Map<String, Object> shop = find(list(data, "shops"), "manufacturer_id", str(order, "manufacturer_id"));
        List<Object> products = new ArrayList<>();
        double total = 0;
        for (Map<String, Object> line : list(order, "products")) {
            Map<String, Object> product = product(str(line, "product_id"));
            total += Double.parseDouble(str(line, "price")) * num(line, "quantity");
            products.add(rec("order_product_id", line.get("order_product_id"), "product_id", line.get("product_id"),
                    "image", product.get("image"), "name", product.get("name"), "price", line.get("price")));
        }
        row.put("products", products);
        row.put("order_num", "SN" + order.get("order_id"));
        row.put("status", ((Map<?, ?>) data.get("statuses")).get(order.get("order_status_id")));
        row.put("shop_name", shop.get("name"));
        row.put("order_total", String.format("%.2f", total));
        row.put("sub_total", String.format("%.2f", total));
        row.put("payment_firstname", customer.get("firstname"));
        row.put("telephone", customer.get("telephone"));
        List<Map<String, Object>> addresses = list(customer, "addresses");
        Map<String, Object> address = find(addresses, "address_id", str(order, "address_id"));
        row.put("payment_address", address != null ? addressText(address) : addresses.isEmpty() ? "" : addressText(addresses.get(0)));
        return row;
    }

    private Map<String, Object> favRow(Map<String, Object> fav) {
        Map<String, Object> row = rec("id", fav.get("id"), "type", fav.get("type"), "obj_id", fav.get("obj_id"));
        if ("1".equals(fav.get("type"))) {
            Map<String, Object> shop = find(list(data, "shops"), "manufacturer_id", str(fav, "obj_id"));
            row.put("image", shop.get("image"));
            row.put("title", shop.get("name"));
            row.put("price", "");
            row.put("special", "");
        } else {
            Map<String, Object> product = product(str(fav, "obj_id"));
            row.put("image", product.get("image"));
            row.put("title", product.get("name"));
            row.put("price", product.get("price"));
            row.put("special", product.get("special"));
        }
        return row;
    }

    private Map<String, Object> productRow(Map<String, Object> product) {
        return rec("product_id", product.get("product_id"), "image", product.get("image"), "name", product.get("name"),
                "meta_description", product.get("meta_description"), "special", product.get("special"), "price", product.get("price"));
    }

    private Map<String, Object> productDetail(Map<String, Object> product) {
        Map<String, Object> detail = productRow(product);
        Map<String, Object> shop = find(list(data, "shops"), "manufacturer_id", str(product, "manufacturer_id"));
        long rated = 0;
        long sum = 0;
        for (Map<String, Object> review : list(data, "reviews")) {
            if (review.get("product_id").equals(product.get("product_id"))) {
                rated++;
                sum += num(review, "rating");
            }
        }
        List<Object> others = new ArrayList<>();
        for (Map<String, Object> other : list(data, "products")) {
            if (other.get("manufacturer_id").equals(product.get("manufacturer_id")) && other != product && others.size() < 3) {
                others.add(rec("product_id", other.get("product_id"), "image", other.get("image"), "name", other.get("name"),
                        "price", other.get("price")));
            }
        }
        String collection = "";
        long carnum = 0;
        if (customer != null) {
            for (Map<String, Object> fav : list(customer, "favorites")) {
                if ("0".equals(fav.get("type")) && fav.get("obj_id").equals(product.get("product_id"))) {
                    collection = str(fav, "id");
                }
            }
            for (Map<String, Object> line : list(customer, "cart")) {
                carnum += num(line, "quantity");
            }
        }
        detail.put("images", product.get("images"));
        detail.put("payment_method", product.get("payment_method"));
        detail.put("delivery_speed", product.get("delivery_speed"));
        detail.put("points", num(product, "points"));
        detail.put("carnum", carnum);
        detail.put("count_comment", rated);
        detail.put("score", rated == 0 ? 0 : Math.round((double) sum / rated));
        detail.put("is_collection", collection);
        detail.put("flag", "1");
        detail.put("manufacturer_name", shop.get("name"));
        detail.put("manufacturer_phone", shop.get("phone"));
        detail.put("manufacturer_address", shop.get("address"));
        detail.put("manufacturer_x_l", shop.get("x_l"));
        detail.put("manufacturer_y_l", shop.get("y_l"));
        detail.put("other_products", others);
        return detail;
    }

    private List<Map<String, Object>> shopReviews(String manufacturerId) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> review : list(data, "shop_reviews")) {
            if (review.get("manufacturer_id").equals(manufacturerId)) {
                found.add(review);
            }
        }
        return found;
    }

    private List<Map<String, Object>> optionValues(Map<String, Object> product, List<String> ids) {
        List<Map<String, Object>> values = new ArrayList<>();
        for (Map<String, Object> option : list(product, "options")) {
            for (Map<String, Object> value : list(option, "option_value")) {
                if (ids.contains(str(value, "product_option_value_id"))) {
                    Map<String, Object> named = new LinkedHashMap<>(value);
                    named.put("option_name", option.get("name"));
                    values.add(named);
                }
            }
        }
        return values;
    }

    private double unitPrice(Map<String, Object> product) {
        String special = str(product, "special");
        return Double.parseDouble(empty(special) ? str(product, "price") : special);
    }

    private static String addressText(Map<String, Object> address) {
        return "" + address.get("xiaoqu") + address.get("louhao") + address.get("danyuan") + address.get("room_number")
                + address.get("address_1");
    }

    private Object issueCode(String phone) {
        // No SMS is sent: the six-digit code (random 0 to 999999, zero-padded, so 42 becomes
        // 000042) is only stored per phone, replacing any earlier one, and tests read it back
        // through lastCode().
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        return status(200, "验证码已发送");
    }

    private boolean checkCode(String phone, String code) {
        return phone != null && code != null && code.equals(codes.get(phone));
    }

    private Map<String, Object> newCustomer(String phone, String password, String nickname) {
        Map<String, Object> c = rec("customer_id", String.valueOf(nextId++), "user_name", phone, "telephone", phone,
                "password", password, "firstname", empty(nickname) ? phone : nickname, "lastname", "", "sex", "男",
                "marry", "保密", "avatar", "", "points", 0L);
        list(data, "customers").add(c);
        return c;
    }

    private static String thirdKey(Map<String, String> p) {
        return p.containsKey("qq_openid_id") ? "qq_openid" : "unionid";
    }

    private static String thirdId(Map<String, String> p) {
        return p.containsKey("qq_openid_id") ? p.get("qq_openid_id") : p.get("unionid");
    }

    private Map<String, Object> findThird(String key, String id) {
        return id == null ? null : find(list(data, "customers"), key, id);
    }

    private Map<String, Object> findCustomer(String name) {
        for (Map<String, Object> c : list(data, "customers")) {
            if (name != null && (name.equals(c.get("user_name")) || name.equals(c.get("telephone")))) {
                return c;
            }
        }
        return null;
    }

    private String store(byte[] image, String host, String kind) {
        if (image == null || image.length == 0) {
            return null;
        }
        String path = "/image/" + kind + "/" + (nextId++) + ".png";
        uploads.put(path, image);
        return "http://" + host + path;
    }

    private Object remove(List<Map<String, Object>> list, String key, String id, String msg) {
        Iterator<Map<String, Object>> it = list.iterator();
        while (it.hasNext()) {
            if (String.valueOf(it.next().get(key)).equals(id)) {
                it.remove();
                return status(200, msg);
            }
        }
        return status(1404, "记录不存在");
    }

    // ---------------------------------------------------------------- helpers

    private static <T> List<T> page(List<T> all, Map<String, String> p) {
        int limit = p.containsKey("limit") ? Integer.parseInt(p.get("limit")) : all.size();
        int page = p.containsKey("page") ? Integer.parseInt(p.get("page")) : 1;
        int from = Math.min(all.size(), Math.max(0, (page - 1) * limit));
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + limit)));
    }

    private static Map<String, Object> status(int code, String msg, Object... more) {
        Map<String, Object> reply = rec("code", code, "msg", msg);
        reply.putAll(rec(more));
        return reply;
    }

    private static Map<String, Object> result(Object result) {
        return status(200, "", "result", result);
    }

    private static Map<String, Object> rec(Object... keyValues) {
        Map<String, Object> rec = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            rec.put((String) keyValues[i], keyValues[i + 1]);
        }
        return rec;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Map<String, Object> rec, String key) {
        return (List<Map<String, Object>>) rec.computeIfAbsent(key, k -> new ArrayList<>());
    }

    @SuppressWarnings("unchecked")
    private static List<String> strings(Object value) {
        return (List<String>) value;
    }

    private static Map<String, Object> find(List<Map<String, Object>> list, String key, String value) {
        for (Map<String, Object> rec : list) {
            if (value != null && value.equals(String.valueOf(rec.get(key)))) {
                return rec;
            }
        }
        return null;
    }

    private static String str(Map<String, Object> rec, String key) {
        Object value = rec.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    private static long num(Map<String, Object> rec, String key) {
        Object value = rec.get(key);
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String first(Map<String, List<String>> params, String key) {
        List<String> values = params.get(key);
        return values == null ? null : values.get(0);
    }

    /** The current date and time in the form that the seed's records use. */
    private static String now(String pattern) {
        return java.time.LocalDateTime.now().format(java.time.format.DateTimeFormatter.ofPattern(pattern));
    }

    private static String page(String title, String body) {
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
    }
}
