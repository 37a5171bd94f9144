// Stands in for the app's backend (the server behind ReadingApi and RangeDownloadApi), which cannot be had:
// a small working replacement on 127.0.0.1 that answers from the state it keeps. Used by tests and the start class.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves every endpoint of ReadingApi and RangeDownloadApi, pingback uploads and the files it is given.
 * It listens as soon as it is constructed; all state is safe to read and change from any thread.
 */
public class StubServer {

    /** Status of a new order; PayHelper counts only 4 and 6 as paid. */
    public static final int STATUS_UNPAID = 1;
    public static final int STATUS_PAID = 4;

    /** The stub merchant's own WeChat/Vivo ids; the signing key is made per server. */
    private static final String WX_APP_ID = "wx_stub_app";
    private static final String WX_PARTNER_ID = "1900000001";
    private static final String VIVO_APP_ID = "vivo_stub_app";
    private static final long TICKET_LIFETIME_MS = 7200 * 1000L;
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final String merchantKey = randomHex(16);
    private final HttpServer server;
    private final ExecutorService executor;

    private volatile Integer sidExpireTime;
    private volatile JsonObject androidVersion;
    private final Map<Integer, Goods> catalog = new ConcurrentHashMap<>();
    private final Map<String, OrderRecord> orders = Collections.synchronizedMap(new LinkedHashMap<>());
    private final AtomicLong orderSeq = new AtomicLong();
    private final List<DeviceRecord> devices = new CopyOnWriteArrayList<>();
    private Ticket ticket;
    private final Map<String, ByteArrayOutputStream> speech = new LinkedHashMap<>();
    private final Set<String> pingbackPaths = ConcurrentHashMap.newKeySet();
    private final List<String> pingbacks = new CopyOnWriteArrayList<>();
    private final Map<String, FileEntry> files = new ConcurrentHashMap<>();
    private final List<RequestRecord> requests = new CopyOnWriteArrayList<>();

    /**
     * Binds 127.0.0.1:port (0 = a free port) and starts serving.
     */
    public StubServer(int port) throws IOException {
        pingbackPaths.add("/track/c.gif");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    // ---- state the tests set ----

    public void setAndroidVersion(String latest, String downloadUrl, boolean forceUpdate) {
        JsonObject version = new JsonObject();
        version.addProperty("latest", latest);
        version.addProperty("download_url", downloadUrl);
        version.addProperty("force_update", forceUpdate);
        androidVersion = version;
    }

    public void setSidExpireTime(int ms) {
        sidExpireTime = ms;
    }

    /** Puts a goods into the catalog that orders are created from; price in fen. */
    public void addGoods(int goodsId, String name, int priceFen) {
        catalog.put(goodsId, new Goods(goodsId, name, priceFen));
    }

    /** The test's own call: marks an order paid. False when the number is unknown. */
    public boolean markPaid(String orderNumber) {
        OrderRecord order = orders.get(orderNumber);
        if (order == null) return false;
        order.status = STATUS_PAID;
        return true;
    }

    /** A POST to this path keeps its body as a pingback upload. */
    public void addPingbackPath(String path) {
        pingbackPaths.add(path);
    }

    /** Serves bytes at path (GET), honouring a byte range. */
    public void putFile(String path, byte[] bytes, String contentType) {
        files.put(path, new FileEntry(bytes.clone(), contentType));
    }

    // ---- state the tests read ----

    /** Orders by number, in the order they were created. */
    public Map<String, OrderRecord> orders() {
        synchronized (orders) {
            return new LinkedHashMap<>(orders);
        }
    }

    public List<DeviceRecord> devices() {
        return new ArrayList<>(devices);
    }

    /** Bodies of the pingback uploads, oldest first. */
    public List<String> pingbacks() {
        return new ArrayList<>(pingbacks);
    }

    /** Bytes uploaded per sid (several uploads of one sid are joined). */
    public synchronized Map<String, byte[]> speechUploads() {
        Map<String, byte[]> copy = new LinkedHashMap<>();
        for (Map.Entry<String, ByteArrayOutputStream> entry : speech.entrySet()) {
            copy.put(entry.getKey(), entry.getValue().toByteArray());
        }
        return copy;
    }

    /** The WeChat ticket last issued, or null. */
    public synchronized Ticket ticket() {
        return ticket;
    }

    public List<RequestRecord> requests() {
        return new ArrayList<>(requests);
    }

    // ---- serving ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            Headers headers = exchange.getRequestHeaders();
            requests.add(new RequestRecord(method, path, exchange.getRequestURI().getRawQuery(), headers, body));

            if ("GET".equals(method) && path.equals("/api/v1/configs/android")) {
                sendResult(exchange, 0, "ok", config());
            } else if ("POST".equals(method) && path.equals("/api/v1/order")) {
                createOrder(exchange, body);
            } else if ("GET".equals(method) && path.startsWith("/api/v1/order/")) {
                OrderRecord order = orders.get(path.substring("/api/v1/order/".length()));
                if (order == null) {
                    sendResult(exchange, 1, "order not found", null);
                } else {
                    JsonObject status = new JsonObject();
                    status.addProperty("status", order.status);
                    sendResult(exchange, 0, "ok", status);
                }
            } else if ("POST".equals(method) && path.equals("/api/v1/user/devices")) {
                JsonObject device = parse(body);
                if (device == null) {
                    sendResult(exchange, 1, "bad device", null);
                } else {
                    devices.add(new DeviceRecord(device.toString(), headers.getFirst("access_token")));
                    sendResult(exchange, 0, "ok", new JsonObject());
                }
            } else if ("GET".equals(method) && path.equals("/api/v1/wx/ticket")) {
                Ticket current = issueTicket();
                JsonObject data = new JsonObject();
                data.addProperty("ticket", current.getTicket());
                data.addProperty("expires_at", current.getExpiresAt());
                sendResult(exchange, 0, "ok", data);
            } else if ("POST".equals(method) && path.equals("/api/v1/speech")) {
                String sid = headers.getFirst("sid");
                if (sid == null || sid.isEmpty()) {
                    sendResult(exchange, 1, "sid missing", null);
                } else {
                    JsonObject data = new JsonObject();
                    data.addProperty("sid", sid);
                    data.addProperty("size", storeSpeech(sid, body));
                    sendResult(exchange, 0, "ok", data);
                }
            } else if ("POST".equals(method) && pingbackPaths.contains(path)) {
                pingbacks.add(new String(body, StandardCharsets.UTF_8));
                sendResult(exchange, 0, "ok", null);
            } else if ("GET".equals(method) && files.containsKey(path)) {
                sendFile(exchange, files.get(path), headers.getFirst("Range"));
            } else {
                send(exchange, 404, "application/json; charset=utf-8", result(1, "not found", null));
            }
        } finally {
            exchange.close();
        }
    }

    private JsonObject config() {
        JsonObject config = new JsonObject();
        if (sidExpireTime != null) config.addProperty("sid_expire_time", sidExpireTime);
        if (androidVersion != null) config.add("android_version", androidVersion.deepCopy());
        return config;
    }

    /** Order body {goods_id, channel, nonce_str, trade_type, sign}; refused without a sign or a known goods. */
    private void createOrder(HttpExchange exchange, byte[] body) throws IOException {
        JsonObject request = parse(body);
        if (request == null || !request.has("goods_id") || !request.has("channel")) {
            sendResult(exchange, 1, "bad order", null);
            return;
        }
        String sign = string(request, "sign");
        if (sign == null || sign.isEmpty()) {
            sendResult(exchange, 1, "sign missing", null);
            return;
        }
        Goods goods = catalog.get(request.get("goods_id").getAsInt());
        if (goods == null) {
            sendResult(exchange, 1, "goods not found", null);
            return;
        }
        String number = String.format("%d%06d", System.currentTimeMillis() / 1000, orderSeq.incrementAndGet());
        OrderRecord order = new OrderRecord(number, goods.id, request.get("channel").getAsInt(),
                string(request, "nonce_str"), request.has("trade_type") ? request.get("trade_type").getAsInt() : 0, sign);
        orders.put(number, order);
        sendResult(exchange, 0, "ok", orderModel(order, goods));
    }

    /** The fields OrderModel carries, each channel's part made from the order and its goods. */
    private JsonObject orderModel(OrderRecord order, Goods goods) {
        JsonObject model = new JsonObject();
        model.addProperty("order_number", order.number);

        // WeChat app pay: prepay fields signed with the merchant key
        String nonce = randomHex(16);
        String prepayId = "wx" + randomHex(14);
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        Map<String, String> wx = new TreeMap<>();
        wx.put("appid", WX_APP_ID);
        wx.put("noncestr", nonce);
        wx.put("package", "Sign=WXPay");
        wx.put("partnerid", WX_PARTNER_ID);
        wx.put("prepayid", prepayId);
        wx.put("timestamp", timestamp);
        model.addProperty("appid", WX_APP_ID);
        model.addProperty("device_info", "APP");
        model.addProperty("nonce_str", nonce);
        model.addProperty("sign", sign(wx));
        model.addProperty("trade_type", "APP");
        model.addProperty("prepay_id", prepayId);
        model.addProperty("timestamp", timestamp);
        model.addProperty("partner_id", WX_PARTNER_ID);
        model.addProperty("package", "Sign=WXPay");

        String yuan = String.format("%d.%02d", goods.priceFen / 100, goods.priceFen % 100);
        model.addProperty("alipay_url", url() + "/alipay?out_trade_no=" + order.number + "&total_amount=" + yuan
                + "&subject=" + URLEncoder.encode(goods.name, StandardCharsets.UTF_8));

        JsonObject huawei = new JsonObject();
        huawei.addProperty("product_id", String.valueOf(goods.id));
        model.add("HuaweiResp", huawei);
        model.add("xiaomi", new JsonObject());

        Map<String, String> vivo = new TreeMap<>();
        vivo.put("appId", VIVO_APP_ID);
        vivo.put("cpOrderNumber", order.number);
        vivo.put("extInfo", String.valueOf(goods.id));
        vivo.put("notifyUrl", url() + "/api/v1/order/" + order.number);
        vivo.put("orderAmount", String.valueOf(goods.priceFen));
        vivo.put("orderDesc", goods.name);
        vivo.put("orderTitle", goods.name);
        JsonObject vivoResp = gson.toJsonTree(vivo).getAsJsonObject();
        vivoResp.addProperty("signature", sign(vivo));
        model.add("vivo_resp", vivoResp);

        JsonObject xiaodu = new JsonObject();
        xiaodu.addProperty("amount", String.valueOf(goods.priceFen));
        xiaodu.addProperty("description", goods.name);
        xiaodu.addProperty("product_name", goods.name);
        xiaodu.addProperty("seller_note", order.number);
        xiaodu.addProperty("product_id", String.valueOf(goods.id));
        xiaodu.addProperty("seller_order_id", order.number);
        xiaodu.addProperty("currency_code", "CNY");
        model.add("xiaodu_resp", xiaodu);
        return model;
    }

    /** Keeps the current ticket until it expires, then issues a new one. */
    private synchronized Ticket issueTicket() {
        long now = System.currentTimeMillis();
        if (ticket == null || now >= ticket.expiresAtMillis) {
            ticket = new Ticket(randomHex(16), now + TICKET_LIFETIME_MS);
        }
        return ticket;
    }

    private synchronized int storeSpeech(String sid, byte[] body) {
        ByteArrayOutputStream stored = speech.computeIfAbsent(sid, k -> new ByteArrayOutputStream());
        stored.write(body, 0, body.length);
        return stored.size();
    }

    /** "bytes=N-" (or "bytes=N-M") gives 206 with Content-Range; past the end gives 416. */
    private void sendFile(HttpExchange exchange, FileEntry file, String range) throws IOException {
        byte[] bytes = file.bytes;
        Matcher matcher = range == null ? null : RANGE.matcher(range.trim());
        if (matcher == null || !matcher.matches()) {
            exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
            send(exchange, 200, file.contentType, bytes);
            return;
        }
        long start = Long.parseLong(matcher.group(1));
        long end = matcher.group(2).isEmpty() ? bytes.length - 1 : Math.min(Long.parseLong(matcher.group(2)), bytes.length - 1);
        if (start >= bytes.length || start > end) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
            send(exchange, 416, file.contentType, new byte[0]);
            return;
        }
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + bytes.length);
        send(exchange, 206, file.contentType, Arrays.copyOfRange(bytes, (int) start, (int) end + 1));
    }

    private void sendResult(HttpExchange exchange, int code, String msg, JsonElement data) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", result(code, msg, data));
    }

    private byte[] result(int code, String msg, JsonElement data) {
        JsonObject result = new JsonObject();
        result.addProperty("code", code);
        result.addProperty("msg", msg);
        if (data != null) result.add("data", data);
        return gson.toJson(result).getBytes(StandardCharsets.UTF_8);
    }

    private void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        // length -1 = no body (0 would mean chunked)
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private JsonObject parse(byte[] body) {
        try {
            JsonElement element = gson.fromJson(new String(body, StandardCharsets.UTF_8), JsonElement.class);
            return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /** md5 of the sorted "k=v&...&key=<merchant key>", upper-case hex. */
    private String sign(Map<String, String> sorted) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            builder.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        builder.append("key=").append(merchantKey);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(builder.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) hex.append(String.format("%02X", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String randomHex(int bytes) {
        byte[] raw = new byte[bytes];
        random.nextBytes(raw);
        StringBuilder hex = new StringBuilder();
        for (byte b : raw) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    // ---- records ----

    private static final class Goods {
        final int id;
        final String name;
        final int priceFen;

        Goods(int id, String name, int priceFen) {
            this.id = id;
            this.name = name;
            this.priceFen = priceFen;
        }
    }

    private static final class FileEntry {
        final byte[] bytes;
        final String contentType;

        FileEntry(byte[] bytes, String contentType) {
            this.bytes = bytes;
            this.contentType = contentType;
        }
    }

    public static final class OrderRecord {
        private final String number;
        private final int goodsId;
        private final int channel;
        private final String nonceStr;
        private final int tradeType;
        private final String sign;
        private volatile int status = STATUS_UNPAID;

        OrderRecord(String number, int goodsId, int channel, String nonceStr, int tradeType, String sign) {
            this.number = number;
            this.goodsId = goodsId;
            this.channel = channel;
            this.nonceStr = nonceStr;
            this.tradeType = tradeType;
            this.sign = sign;
        }

        public String getNumber() {
            return number;
        }

        public int getGoodsId() {
            return goodsId;
        }

        public int getChannel() {
            return channel;
        }

        public String getNonceStr() {
            return nonceStr;
        }

        public int getTradeType() {
            return tradeType;
        }

        public String getSign() {
            return sign;
        }

        public int getStatus() {
            return status;
        }
    }

    public static final class DeviceRecord {
        private final String json;
        private final String accessToken;

        DeviceRecord(String json, String accessToken) {
            this.json = json;
            this.accessToken = accessToken;
        }

        /** The registered UserDevice as posted (JSON). */
        public String getJson() {
            return json;
        }

        /** The request's access_token header. */
        public String getAccessToken() {
            return accessToken;
        }
    }

    public static final class Ticket {
        private final String ticket;
        private final long expiresAtMillis;

        Ticket(String ticket, long expiresAtMillis) {
            this.ticket = ticket;
            this.expiresAtMillis = expiresAtMillis;
        }

        public String getTicket() {
            return ticket;
        }

        /** Expiry as epoch seconds (the expires_at the server answers). */
        public String getExpiresAt() {
            return String.valueOf(expiresAtMillis / 1000);
        }
    }

    public static final class RequestRecord {
        private final String method;
        private final String path;
        private final String query;
        private final Map<String, List<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        private final byte[] body;

        RequestRecord(String method, String path, String query, Headers headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                this.headers.put(entry.getKey(), new ArrayList<>(entry.getValue()));
            }
            this.body = body;
        }

        public String getMethod() {
            return method;
        }

        public String getPath() {
            return path;
        }

        /** Raw query string, or null. */
        public String getQuery() {
            return query;
        }

        /** First value of a header, name matched case-insensitively; null when absent. */
        public String header(String name) {
            List<String> values = headers.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        public Map<String, List<String>> getHeaders() {
            return Collections.unmodifiableMap(headers);
        }

        public String getBody() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }
}
