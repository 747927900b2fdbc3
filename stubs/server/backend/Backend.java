/*
 * Stand-in for the app's backend server, which can't be had: a small working replacement.
 * HTTP on port 80 and HTTPS on 443 (JDK com.sun.net.httpserver), routed by path whatever the host.
 * State lives in memory, seeded from the plain data files in stubs/server/data/*.json; every answer
 * is computed from that state and the request. It also serves images (a placeholder PNG for any
 * image path it does not hold) and keeps uploads. The routes of each area of the app are in the
 * *Routes classes beside this one.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Backend {

    /** One path's handler: returns a Map or List (sent as JSON), a String (text) or byte[] (a PNG). */
    public interface Route {
        Object answer(Req q) throws Exception;
    }

    /** The areas of the app, each registering its paths in a static register(). */
    private static final String[] AREAS = {"CoreRoutes", "AccountRoutes", "HomeRoutes", "NoticeRoutes",
            "NeighbourRoutes", "HouseRoutes", "RepairRoutes", "PayRoutes", "ParkingRoutes", "ShopRoutes",
            "OrderRoutes"};

    public static final Gson GSON = new GsonBuilder().serializeNulls()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    static final File DIR = new File(System.getProperty("backend.dir", "stubs/server"));

    private static final Map<String, Route> ROUTES = new LinkedHashMap<>();
    private static Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<>();
    /** Files taken by uploads, by path. */
    private static final Map<String, byte[]> FILES = new LinkedHashMap<>();
    /** Session id → member id. */
    private static final Map<String, Object> SESSIONS = new LinkedHashMap<>();
    /** Paths of the requests that carried a session id or a password over plain http. */
    private static final List<String> PLAIN = new ArrayList<>();
    private static final AtomicLong IDS = new AtomicLong(1000);
    private static boolean started;

    private Backend() {
    }

    /** Starts the server once per JVM, seeded from the data files. */
    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        for (String area : AREAS) {
            Class.forName("backend." + area).getMethod("register").invoke(null);
        }
        reset();
        HttpServer http = HttpServer.create(new InetSocketAddress(80), 50);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        for (HttpServer s : Arrays.asList(http, https)) {
            s.createContext("/", Backend::handle);
            s.setExecutor(Executors.newCachedThreadPool());
            s.start();
        }
        for (String area : AREAS) {
            try {
                Class.forName("backend." + area).getMethod("startMore").invoke(null);
            } catch (NoSuchMethodException e) {
                // this area serves HTTP only
            }
        }
        started = true;
        log("backend listening on :80 and :443");
    }

    /** Puts every table back to its seed records and forgets sessions and uploads. */
    public static synchronized void reset() throws Exception {
        Map<String, List<Map<String, Object>>> seeded = new LinkedHashMap<>();
        File[] files = new File(DIR, "data").listFiles((d, n) -> n.endsWith(".json"));
        Arrays.sort(files);
        for (File f : files) {
            try (Reader r = Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8)) {
                Map<String, List<Map<String, Object>>> m = GSON.fromJson(r,
                        new TypeToken<Map<String, List<Map<String, Object>>>>() { }.getType());
                for (Map.Entry<String, List<Map<String, Object>>> e : m.entrySet()) {
                    seeded.computeIfAbsent(e.getKey(), k -> new ArrayList<>()).addAll(e.getValue());
                }
            }
        }
        tables = seeded;
        FILES.clear();
        SESSIONS.clear();
        PLAIN.clear();
    }

    public static synchronized List<String> plainRequests() {
        return new ArrayList<>(PLAIN);
    }

    public static synchronized void on(String path, Route route) {
        ROUTES.put(path, route);
    }

    /** A table of records; made empty when the seed has none. */
    public static synchronized List<Map<String, Object>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** The first record of a table whose field equals value (compared as text), or null. */
    public static Map<String, Object> find(String table, String field, Object value) {
        for (Map<String, Object> row : table(table)) {
            if (String.valueOf(row.get(field)).equals(String.valueOf(value))) {
                return row;
            }
        }
        return null;
    }

    /** Every record of a table whose field equals value (compared as text). */
    public static List<Map<String, Object>> where(String table, String field, Object value) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : table(table)) {
            if (String.valueOf(row.get(field)).equals(String.valueOf(value))) {
                out.add(row);
            }
        }
        return out;
    }

    /** An ordered map from key, value pairs. */
    public static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** The usual refusal: {type: "error", content}. */
    public static Map<String, Object> error(String content) {
        return map("type", "error", "content", content);
    }

    /** The time now, as the app's dates are written. */
    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** A new id, unique in this run. */
    public static String newId() {
        return String.valueOf(IDS.incrementAndGet());
    }

    /** Opens a session for a member and returns its id. */
    public static synchronized String openSession(Map<String, Object> member) {
        String id = "S" + newId();
        SESSIONS.put(id, member.get("id"));
        return id;
    }

    public static synchronized void closeSession(String sessionId) {
        SESSIONS.remove(sessionId);
    }

    /** The member of the request's session (sessionId), or else the one its custId names, or null. */
    public static Map<String, Object> member(Req q) {
        Object id;
        synchronized (Backend.class) {
            id = SESSIONS.get(q.p("sessionId"));
        }
        if (id != null) {
            return find("members", "id", id);
        }
        return q.p("custId").isEmpty() ? null : find("members", "synCustid", q.p("custId"));
    }

    public static synchronized void putFile(String path, byte[] data) {
        FILES.put(path, data);
    }

    public static void log(String line) {
        System.out.println("[backend] " + line);
    }

    private static void handle(HttpExchange ex) {
        try {
            Req q = new Req(ex);
            Object out;
            // One request at a time acts on the state, as the tables are plain lists.
            synchronized (Backend.class) {
                if (!(ex instanceof HttpsExchange) && (q.params.containsKey("sessionId") || q.params.containsKey("password"))) {
                    PLAIN.add(q.path);
                }
                Route route = ROUTES.get(q.path);
                byte[] file = FILES.get(q.path);
                if (route != null) {
                    out = route.answer(q);
                } else if (file != null) {
                    out = file;
                } else if (q.path.matches("(?i).*\\.(png|jpe?g|gif)$")) {
                    out = placeholder(q.path);
                } else {
                    out = null;
                }
                log(q.method + " " + q.path + " " + q.params + " -> " + (out instanceof byte[] ? "image" : out));
            }
            if (out == null) {
                send(ex, 404, "application/json", GSON.toJson(map("type", "error", "content", "no such path")));
                return;
            }
            if (out instanceof byte[]) {
                send(ex, 200, "image/png", (byte[]) out);
            } else if (out instanceof String) {
                send(ex, 200, "text/html; charset=utf-8", (String) out);
            } else {
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(out));
            }
        } catch (Throwable e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain", String.valueOf(e));
            } catch (Exception ignored) {
                // the client went away
            }
        }
    }

    private static void send(HttpExchange ex, int code, String type, Object body) throws Exception {
        byte[] bytes = body instanceof byte[] ? (byte[]) body : ((String) body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** A plain PNG of one solid colour, the colour taken from the path, so that images differ. */
    static byte[] placeholder(String path) throws Exception {
        BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.45f, 0.9f)));
        g.fillRect(0, 0, 120, 120);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** A PNG of the QR code of a text. */
    public static byte[] qr(String text) throws Exception {
        BitMatrix bits = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage img = new BufferedImage(bits.getWidth(), bits.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < bits.getWidth(); x++) {
            for (int y = 0; y < bits.getHeight(); y++) {
                img.setRGB(x, y, bits.get(x, y) ? 0x000000 : 0xffffff);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static SSLContext sslContext() throws Exception {
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(DIR, "keystore.p12"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }
}
