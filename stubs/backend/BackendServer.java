/*
 * Stand-in for the app's backend server, which can't be had: a small working replacement that
 * answers the calls the app's presenters make (POST api1/<path>). It keeps users, orders,
 * complaints, feedback and backup entries in memory and uploaded files in a folder; the price
 * configuration comes from the data file prices.json beside this class. Sign-in and payment are
 * stand-ins too: an SMS code is printed to stdout, and an order stays unpaid until a test calls
 * markPaid.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

    /** The app version this server offers as the latest one. */
    public static final String LATEST_VERSION = "1.0";

    /** Order types served by people: once paid they need the buyer's phone. */
    private static final Set<Integer> HUMAN_SERVICES = Set.of(9, 29, 30, 31);
    /** Order types that are plans or memberships rather than a single use. */
    private static final Set<Integer> LIFETIME_TYPES = Set.of(26, 27, 37);
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Pattern MOBILE = Pattern.compile("1\\d{10}");
    private static final String JSON = "application/json; charset=utf-8";
    private static final String TEXT = "text/plain; charset=utf-8";
    /** The agreement pages by name: title and text. */
    private static final Map<String, String[]> AGREEMENTS = Map.of(
            "private", new String[] {"隐私政策", "本应用只在你的手机上扫描图片、视频、音频和文档；你主动备份或上传的文件、"
                    + "填写的手机号和反馈内容只用于提供相应服务，不会提供给第三方。你可以在设置中退出登录。"},
            "user-agree", new String[] {"用户协议", "使用本应用即表示你同意按页面所示价格购买所选服务；恢复和清除的效果"
                    + "取决于手机中数据的实际情况。人工服务在付款并留下手机号后由服务人员联系你完成。"});

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;
    private final ExecutorService executor;
    private final File filesDir;
    private final JsonObject priceConfig;
    /** The calls by path: each takes the form fields and the uploaded file (or null) and gives data. */
    private final Map<String, BiFunction<Map<String, String>, byte[], Object>> calls = new HashMap<>();

    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final List<Map<String, Object>> orders = new ArrayList<>();
    private final List<Map<String, String>> complaints = new ArrayList<>();
    private final List<Map<String, String>> feedbacks = new ArrayList<>();
    private final List<BackupRecord> backups = new ArrayList<>();
    private long nextUserId = 10001;
    private long nextOrderId = 100001;
    private int nextBackupId = 1;

    private static class User {
        long id;
        String deviceId;
        String mobile = "";
        String nickName;
        String loginKey;
        final List<Long> paidOrderIds = new ArrayList<>();
    }

    /** One backup entry; its JSON is the app's BackupEntity (the owner is left out). */
    private static class BackupRecord {
        int id;
        String logPath;
        int flag;
        String createTime;
        transient long userId;
    }

    /** A refused call: answered with code 0 and this message. */
    private static class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Refusal(String msg) {
            super(msg);
        }
    }

    private BackendServer(int port, File filesDir) throws IOException {
        this.filesDir = filesDir;
        this.priceConfig = loadPrices();
        filesDir.mkdirs();
        calls.put("config/global", (f, file) -> priceConfig);
        calls.put("user/login", (f, file) -> loginEntity(deviceUser(f)));
        calls.put("user/info", (f, file) -> loginEntity(currentUser(f)));
        calls.put("sms/send", (f, file) -> sendSms(f));
        calls.put("sms/login", (f, file) -> smsLogin(f));
        calls.put("app/version", (f, file) -> map("latest", LATEST_VERSION, "url", baseUrl() + "files/app-latest.apk"));
        calls.put("order/create", (f, file) -> createOrder(f));
        calls.put("order/list", (f, file) -> listOrders(f));
        calls.put("order/mobile", (f, file) -> setOrderMobile(f));
        calls.put("complaint/upload", this::store);
        calls.put("backup/upload", this::store);
        calls.put("crash/upload", this::store);
        calls.put("complaint/submit", (f, file) -> submitComplaint(f));
        calls.put("feedback/submit", (f, file) -> submitFeedback(f));
        calls.put("backup/list", (f, file) -> listBackups(f));
        calls.put("backup/add", (f, file) -> addBackup(f));
        calls.put("backup/delete", (f, file) -> deleteBackups(f));

        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
    }

    /** Starts serving on 127.0.0.1; port 0 picks a free port. */
    public static BackendServer start(int port, File filesDir) {
        try {
            BackendServer server = new BackendServer(port, filesDir);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the backend stand-in on port " + port, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/api1/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dir = new File(args.length > 1 ? args[1] : "target/backend-files");
        BackendServer server = start(port, dir);
        System.out.println("Backend stand-in serving at " + server.baseUrl() + " (files in " + dir.getAbsolutePath() + ")");
    }

    // ---- test hooks ----

    /** The last code "sent" to that mobile, or null. */
    public synchronized String lastSmsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** Marks an order paid, as the payment provider's notice would. */
    public synchronized void markPaid(long orderId) {
        Map<String, Object> order = findOrder(orderId);
        if (order == null) {
            throw new IllegalArgumentException("no order " + orderId);
        }
        if (order.get("payTime") == null) {
            order.put("payTime", now());
            order.put("status", 1);
        }
        User user = users.get((Long) order.get("creator"));
        if (user != null && !user.paidOrderIds.contains(orderId)) {
            user.paidOrderIds.add(orderId);
        }
        updateService(order);
    }

    public synchronized List<Map<String, String>> complaints() {
        return new ArrayList<>(complaints);
    }

    public synchronized List<Map<String, String>> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    /** Copies of the stored orders, oldest first, as their JSON fields (creator is the user id). */
    public synchronized List<Map<String, Object>> orders() {
        List<Map<String, Object>> copy = new ArrayList<>();
        for (Map<String, Object> order : orders) {
            copy.add(new LinkedHashMap<>(order));
        }
        return copy;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            System.out.println("backend: " + ex.getRequestMethod() + " " + path);
            String call = path.startsWith("/api1/") ? path.substring("/api1/".length()) : path;
            if (call.startsWith("files/")) {
                serveFile(ex, call.substring("files/".length()));
            } else if (call.startsWith("agreement/")) {
                serveAgreement(ex, call.substring("agreement/".length()));
            } else if (!calls.containsKey(call)) {
                send(ex, 404, JSON, gson.toJson(map("code", 0, "msg", "未知接口: " + call, "data", null)));
            } else {
                Map<String, String> fields = new HashMap<>();
                byte[][] file = new byte[1][];
                readFields(ex, fields, file);
                send(ex, 200, JSON, answer(call, fields, file[0]));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, JSON, gson.toJson(map("code", 0, "msg", "服务器错误: " + e, "data", null)));
        } finally {
            ex.close();
        }
    }

    /** The JSON answer of a call: code 1 and its data, or code 0 and why it was refused. */
    private synchronized String answer(String call, Map<String, String> fields, byte[] file) {
        try {
            Object data = calls.get(call).apply(fields, file);
            return gson.toJson(map("code", 1, "msg", "成功", "data", data));
        } catch (Refusal refusal) {
            return gson.toJson(map("code", 0, "msg", refusal.getMessage(), "data", null));
        }
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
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

    /** Reads the query, a form body or a multipart body (its part named "file" goes to file[0]). */
    private static void readFields(HttpExchange ex, Map<String, String> fields, byte[][] file) throws IOException {
        parseForm(ex.getRequestURI().getRawQuery(), fields);
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (m.find()) {
                parseMultipart(body, m.group(1), fields, file);
            }
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), fields);
        }
    }

    private static void parseForm(String text, Map<String, String> fields) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Map<String, String> fields, byte[][] file) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headersEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // the closing delimiter
            }
            int headerEnd = indexOf(body, headersEnd, start);
            int next = headerEnd < 0 ? -1 : indexOf(body, delimiter, headerEnd + 4);
            if (next < 0) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
            String name = headerParam(headers, "name");
            String fileName = headerParam(headers, "filename");
            if (fileName != null || "file".equals(name)) {
                file[0] = content;
                if (fileName != null) {
                    fields.putIfAbsent("fileName", fileName);
                }
            } else if (name != null) {
                fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String headerParam(String headers, String param) {
        Matcher m = Pattern.compile("(?i)[;\\s]" + param + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        File file = new File(filesDir, name);
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".") || !file.isFile()) {
            send(ex, 404, TEXT, "not found: " + name);
            return;
        }
        String type = URLConnection.guessContentTypeFromName(name);
        send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
    }

    private static void serveAgreement(HttpExchange ex, String page) throws IOException {
        String[] agreement = AGREEMENTS.get(page);
        if (agreement == null) {
            send(ex, 404, TEXT, "not found: " + page);
            return;
        }
        send(ex, 200, "text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"><title>" + agreement[0]
                + "</title></head><body><h1>" + agreement[0] + "</h1><p>" + agreement[1] + "</p></body></html>");
    }

    // ---- users and sign-in ----

    private User deviceUser(Map<String, String> f) {
        String deviceId = need(f, "deviceId");
        for (User user : users.values()) {
            if (deviceId.equals(user.deviceId)) {
                return user;
            }
        }
        User user = new User();
        user.id = nextUserId++;
        user.deviceId = deviceId;
        user.nickName = "用户" + user.id;
        user.loginKey = String.format("%016x%016x", random.nextLong(), random.nextLong());
        users.put(user.id, user);
        return user;
    }

    /** The user of userId when given and known, else the user of deviceId. */
    private User currentUser(Map<String, String> f) {
        String userId = opt(f, "userId");
        if (userId != null && userId.matches("\\d{1,18}") && users.containsKey(Long.parseLong(userId))) {
            return users.get(Long.parseLong(userId));
        }
        return deviceUser(f);
    }

    private Map<String, Object> loginEntity(User user) {
        StringBuilder ids = new StringBuilder();
        StringBuilder titles = new StringBuilder();
        for (Long id : user.paidOrderIds) {
            ids.append(ids.length() > 0 ? "," : "").append(id);
            String title = priceTitle((Integer) findOrder(id).get("orderType"));
            if (titles.indexOf(title) < 0) {
                titles.append(titles.length() > 0 ? "、" : "").append(title);
            }
        }
        return map("id", String.valueOf(user.id), "nickName", user.nickName, "mobile", user.mobile,
                "loginKey", user.loginKey, "status", 1, "freeTryStatus", 0, "paySucOrderIds", ids.toString(),
                "vipDesc", titles.toString(), "vipTime", user.paidOrderIds.isEmpty() ? "" : "永久");
    }

    private Object sendSms(Map<String, String> f) {
        String mobile = needMobile(f, "mobile");
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(mobile, code);
        System.out.println("SMS code for " + mobile + ": " + code);
        return null;
    }

    /** The mobile comes hex-encoded (the UTF-8 bytes as hex); a plain number is taken as it is. */
    private Map<String, Object> smsLogin(Map<String, String> f) {
        String mobile = need(f, "mobile");
        if (mobile.length() % 2 == 0 && mobile.matches("[0-9a-fA-F]+")) {
            byte[] bytes = new byte[mobile.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(mobile.substring(2 * i, 2 * i + 2), 16);
            }
            f.put("mobile", new String(bytes, StandardCharsets.UTF_8));
        }
        mobile = needMobile(f, "mobile");
        if (!need(f, "code").equals(smsCodes.get(mobile))) {
            throw new Refusal("验证码错误");
        }
        User user = deviceUser(f);
        user.mobile = mobile;
        user.nickName = "用户" + mobile.substring(7);
        return loginEntity(user);
    }

    // ---- orders ----

    private Map<String, Object> createOrder(Map<String, String> f) {
        User user = currentUser(f);
        int orderType = (int) needLong(f, "orderType");
        int payWay = (int) needLong(f, "payWay");
        double money = needNumber(f, "money");
        double discount = opt(f, "discount") == null ? 0 : needNumber(f, "discount");
        JsonObject entry = priceEntry(orderType);
        if (money <= 0 || entry == null) {
            throw new Refusal("金额不正确");
        }
        // Priced from the list, as the client's money may already carry the discount.
        double price = entry.get("price").getAsDouble();
        double actual = Math.max(0.01, Math.round((discount > 0 ? price * discount : price) * 100) / 100.0);
        long id = nextOrderId++;
        // The pay string holds only the order number, the amount and the title, with no app id and
        // no signature. A real Alipay order string is signed, so this one cannot start a real
        // payment.
        String paySign = String.format("out_trade_no=%d&total_amount=%.2f&subject=%s", id, actual, priceTitle(orderType));
        String remark = (opt(f, "qqN") == null ? "" : "QQ:" + opt(f, "qqN") + " ")
                + (opt(f, "wxid") == null ? "" : "wxid:" + opt(f, "wxid"));

        orders.add(map("id", id, "creator", user.id, "deviceId", opt(f, "deviceId"), "packageName", opt(f, "pkgName"),
                "orderType", orderType, "money", money, "discount", discount, "actualMoney", actual, "payWay", payWay,
                "priceSetupId", opt(f, "priceSetupId") == null ? 0L : needLong(f, "priceSetupId"),
                "mobile", opt(f, "mobile") == null ? "" : opt(f, "mobile"), "remark", remark.trim(),
                "paySign", paySign, "payTime", null, "createTime", now(), "status", 0, "refundStatus", -1,
                "demandStatus", 0, "serviceStatus", 0, "courseUrl", "",
                "vipTime", LIFETIME_TYPES.contains(orderType) ? "永久" : "0"));

        // The appid and partnerid are fixed text here, and sign is only the hex hashCode of
        // paySign. WeChat Pay needs the merchant's own ids and a signature made with the
        // merchant's key, so these fields cannot open a real WeChat payment either.
        Map<String, Object> wxSign = map("appid", "stand-in", "partnerid", "stand-in", "prepayid", "prepay-" + id,
                "noncestr", Long.toHexString(random.nextLong()), "timestamp", String.valueOf(System.currentTimeMillis() / 1000),
                "pack", "Sign=WXPay", "package", "Sign=WXPay", "sign", String.format("%08x", paySign.hashCode()),
                "codeUrl", "weixin://wxpay/bizpayurl?pr=" + id);
        return map("id", id, "payWay", payWay, "paySign", paySign, "wxSign", wxSign);
    }

    /** The user's orders, newest first. */
    private Map<String, Object> listOrders(Map<String, String> f) {
        User user = currentUser(f);
        List<Map<String, Object>> mine = new ArrayList<>();
        for (int i = orders.size() - 1; i >= 0; i--) {
            if (orders.get(i).get("creator").equals(user.id)) {
                mine.add(orders.get(i));
            }
        }
        return page(mine, f);
    }

    private Map<String, Object> page(List<?> all, Map<String, String> f) {
        int page = opt(f, "page") == null ? 1 : (int) Math.max(1, needLong(f, "page"));
        int limit = opt(f, "limit") == null ? 20 : (int) Math.max(1, needLong(f, "limit"));
        int from = (int) Math.min(all.size(), (page - 1L) * limit);
        return map("total", all.size(), "list", new ArrayList<>(all.subList(from, Math.min(all.size(), from + limit))));
    }

    private Object setOrderMobile(Map<String, String> f) {
        User user = currentUser(f);
        Map<String, Object> order = findOrder(needLong(f, "id"));
        if (order == null || !order.get("creator").equals(user.id)) {
            throw new Refusal("订单不存在");
        }
        order.put("mobile", needMobile(f, "mobile"));
        updateService(order);
        return null;
    }

    /** A paid human service asks for the buyer's phone (demandStatus 1) and is served once it has it. */
    private static void updateService(Map<String, Object> order) {
        boolean paid = order.get("payTime") != null;
        boolean human = HUMAN_SERVICES.contains((Integer) order.get("orderType"));
        boolean hasMobile = !((String) order.get("mobile")).isEmpty();
        order.put("demandStatus", paid && human ? 1 : 0);
        order.put("serviceStatus", !paid ? 0 : !human ? 2 : hasMobile ? 1 : 0);
    }

    private Map<String, Object> findOrder(long id) {
        for (Map<String, Object> order : orders) {
            if (order.get("id").equals(id)) {
                return order;
            }
        }
        return null;
    }

    // ---- uploads, complaints, feedback ----

    /** Stores an upload under a safe name (a number put before it when taken) and gives its URL. */
    private String store(Map<String, String> f, byte[] file) {
        currentUser(f);
        if (file == null) {
            throw new Refusal("缺少文件: file");
        }
        String name = safeName(need(f, "fileName"));
        String stored = name;
        for (int i = 1; new File(filesDir, stored).exists(); i++) {
            stored = i + "-" + name;
        }
        try {
            Files.write(new File(filesDir, stored).toPath(), file);
        } catch (IOException e) {
            throw new Refusal("文件保存失败: " + e.getMessage());
        }
        return baseUrl() + "files/" + URLEncoder.encode(stored, StandardCharsets.UTF_8).replace("+", "%20");
    }

    /** The last path element of a (possibly URL-encoded, even twice) name, letters, digits and ._- only. */
    private static String safeName(String fileName) {
        String name = fileName;
        for (int i = 0; i < 2 && name.contains("%"); i++) {
            try {
                name = URLDecoder.decode(name, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                break;
            }
        }
        name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        StringBuilder safe = new StringBuilder();
        name.codePoints().forEach(c -> safe.appendCodePoint(
                Character.isLetterOrDigit(c) || c == '.' || c == '-' || c == '_' ? c : '_'));
        while (safe.length() > 0 && safe.charAt(0) == '.') {
            safe.deleteCharAt(0);
        }
        return safe.length() == 0 ? "file" : safe.toString();
    }

    private Object submitComplaint(Map<String, String> f) {
        User user = currentUser(f);
        complaints.add(map("userId", String.valueOf(user.id), "mobile", needMobile(f, "mobile"),
                "rcType", need(f, "rcType"), "content", f.getOrDefault("content", ""),
                "imgUrls", f.getOrDefault("imgUrls", ""), "createTime", now()));
        return null;
    }

    private Object submitFeedback(Map<String, String> f) {
        User user = currentUser(f);
        String content = opt(f, "content");
        if (content == null) {
            throw new Refusal("反馈内容不能为空");
        }
        feedbacks.add(map("userId", String.valueOf(user.id), "content", content, "createTime", now()));
        return null;
    }

    // ---- backups ----

    private Map<String, Object> listBackups(Map<String, String> f) {
        User user = currentUser(f);
        int flag = (int) needLong(f, "flag");
        List<BackupRecord> mine = new ArrayList<>();
        for (BackupRecord record : backups) {
            if (record.userId == user.id && record.flag == flag) {
                mine.add(record);
            }
        }
        return page(mine, f);
    }

    /** Adds an entry; without a flag it is told by the file's kind: 2 picture, 3 video, 1 other. */
    private BackupRecord addBackup(Map<String, String> f) {
        User user = currentUser(f);
        BackupRecord record = new BackupRecord();
        record.logPath = need(f, "logPath");
        if (opt(f, "flag") != null) {
            record.flag = (int) needLong(f, "flag");
        } else {
            String path = record.logPath.toLowerCase();
            String type = URLConnection.guessContentTypeFromName(path);
            record.flag = type != null && type.startsWith("image/") ? 2
                    : type != null && type.startsWith("video/") || path.matches(".*\\.(mp4|3gp|mkv|mov|avi)$") ? 3 : 1;
        }
        record.id = nextBackupId++;
        record.createTime = now();
        record.userId = user.id;
        backups.add(record);
        return record;
    }

    /** Removes the user's entries whose ids are listed ("1,2" and "[1, 2]" both do); data = how many. */
    private int deleteBackups(Map<String, String> f) {
        User user = currentUser(f);
        List<Integer> ids = new ArrayList<>();
        Matcher m = Pattern.compile("\\d+").matcher(need(f, "ids"));
        while (m.find()) {
            ids.add(Integer.parseInt(m.group()));
        }
        int before = backups.size();
        backups.removeIf(record -> record.userId == user.id && ids.contains(record.id));
        return before - backups.size();
    }

    // ---- data and fields ----

    private static JsonObject loadPrices() throws IOException {
        InputStream in = BackendServer.class.getResourceAsStream("prices.json");
        if (in == null) {
            throw new IOException("prices.json is not on the class path beside BackendServer");
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    private String priceTitle(int orderType) {
        JsonObject bean = priceEntry(orderType);
        return bean != null ? bean.get("title").getAsString() : "订单类型" + orderType;
    }

    /** The price list's entry of the order type, or null. */
    private JsonObject priceEntry(int orderType) {
        for (JsonElement price : priceConfig.getAsJsonArray("priceList")) {
            JsonObject bean = price.getAsJsonObject();
            if (bean.get("orderType").getAsInt() == orderType) {
                return bean;
            }
        }
        return null;
    }

    /** An ordered map of the given names and values: map("a", 1, "b", 2). */
    @SuppressWarnings("unchecked")
    private static <V> Map<String, V> map(Object... namesAndValues) {
        Map<String, V> map = new LinkedHashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            map.put((String) namesAndValues[i], (V) namesAndValues[i + 1]);
        }
        return map;
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    private static String opt(Map<String, String> f, String name) {
        String value = f.get(name);
        return value == null || value.trim().isEmpty() || "null".equals(value.trim()) ? null : value.trim();
    }

    private static String need(Map<String, String> f, String name) {
        String value = opt(f, name);
        if (value == null) {
            throw new Refusal("缺少参数: " + name);
        }
        return value;
    }

    private static String needMobile(Map<String, String> f, String name) {
        String mobile = need(f, name);
        if (!MOBILE.matcher(mobile).matches()) {
            throw new Refusal("手机号格式不正确");
        }
        return mobile;
    }

    private static double needNumber(Map<String, String> f, String name) {
        try {
            return Double.parseDouble(need(f, name));
        } catch (NumberFormatException e) {
            throw new Refusal("参数不是数字: " + name);
        }
    }

    private static long needLong(Map<String, String> f, String name) {
        try {
            return Long.parseLong(need(f, name));
        } catch (NumberFormatException e) {
            throw new Refusal("参数不是整数: " + name);
        }
    }
}
