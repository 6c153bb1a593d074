// Backend stand-in: the app's HTTP server with in-memory tables seeded from seed.txt.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONObject;

public class Server {
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final Map<String, List<JSONObject>> tables = new ConcurrentHashMap<>();
    private final File uploadDir;
    private final byte[] seedPng;
    private HttpServer http;
    private ExecutorService pool;
    private int nextId = 1;

    private Server() throws Exception {
        uploadDir = Files.createTempDirectory("stubserver-upload").toFile();
        uploadDir.deleteOnExit();
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) img.setRGB(x, y, 0x6699CC);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        seedPng = out.toByteArray();
    }

    public static Server start(int port) {
        try {
            Server s = new Server();
            s.loadSeed();
            s.registerApis();
            s.pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stubserver");
                t.setDaemon(true);
                return t;
            });
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            s.http.createContext("/", s::serve);
            s.http.setExecutor(s.pool);
            s.http.start();
            return s;
        } catch (Exception e) {
            throw new RuntimeException("stub server failed to start", e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        Server s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub server on http://127.0.0.1:" + s.port() + "/ (set the app's IP to 127.0.0.1:" + s.port() + ")");
    }

    // ---- routing ----

    public void on(String path, Handler h) {
        routes.put(path, h);
    }

    public void owner(String path, Handler h) {
        on("/mycellapp/owner/" + path, h);
    }

    private void serve(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            Req r = new Req(this, ex.getRequestMethod(), path);
            parseForm(r, ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/form-data")) {
                parseMultipart(r, body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            } else if (body.length > 0) {
                parseForm(r, new String(body, StandardCharsets.UTF_8));
            }
            List<String> keys = new ArrayList<>(r.params.keySet());
            keys.addAll(r.files.keySet());
            System.out.println("[stub] " + r.method + " " + path + " " + keys);
            // a picture by its file name, under /mycellapp/ + path or /shopmycellapp/upload + path
            String pic = path.startsWith("/mycellapp/") || path.startsWith("/shopmycellapp/upload/")
                    ? path.substring(path.lastIndexOf('/') + 1) : null;
            Handler h = routes.get(path);
            if (pic != null && h == null) {
                File f = new File(uploadDir, new File(pic).getName());
                byte[] data = f.isFile() ? Files.readAllBytes(f.toPath())
                        : pic.startsWith("seed") && pic.endsWith(".png") ? seedPng : null;
                if (data != null) {
                    String ext = pic.substring(pic.lastIndexOf('.') + 1).toLowerCase();
                    reply(ex, 200, "image/" + (ext.equals("jpg") ? "jpeg" : ext), data);
                    return;
                }
            }
            if (h == null) {
                System.out.println("[stub] 404 no handler for " + path);
                reply(ex, 404, "text/plain", ("no handler for " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Object out;
            try {
                out = h.handle(r);
                if (out == null) out = ok(null);
            } catch (Exception e) {
                System.out.println("[stub] " + path + " failed: " + e);
                out = fail(String.valueOf(e.getMessage()));
            }
            reply(ex, 200, "application/json;charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            ex.close();
        }
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] data) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(data);
        }
    }

    private static void parseForm(Req r, String s) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            if (!k.isEmpty()) r.params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(Req r, byte[] body, String boundary) {
        String all = new String(body, StandardCharsets.ISO_8859_1); // byte-preserving
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head);
            String data = part.substring(head + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!m.find()) continue;
            byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
            if (headers.contains("filename=")) r.files.put(m.group(1), bytes);
            else r.params.put(m.group(1), new String(bytes, StandardCharsets.UTF_8));
        }
    }

    // ---- envelope and paging ----

    public static JSONObject ok(Object result) {
        return ok(result, "成功");
    }

    public static JSONObject ok(Object result, String message) {
        JSONObject o = new JSONObject();
        try {
            o.put("status", 0).put("message", message);
            if (result != null) o.put("result", result);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return o;
    }

    public static JSONObject fail(String message) {
        JSONObject o = new JSONObject();
        try {
            o.put("status", 1).put("message", message);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return o;
    }

    public static JSONArray page(List<JSONObject> rows, int page, int size) {
        JSONArray a = new JSONArray();
        int from = size <= 0 ? 0 : Math.max(page - 1, 0) * size;
        int to = size <= 0 ? rows.size() : Math.min(rows.size(), from + size);
        for (int i = from; i < to; i++) a.put(rows.get(i));
        return a;
    }

    // ---- tables ----

    public List<JSONObject> table(String name) {
        return tables.computeIfAbsent(name, k -> Collections.synchronizedList(new ArrayList<>()));
    }

    public synchronized JSONObject insert(String table, JSONObject row, String idField) {
        try {
            if (!row.has(idField)) row.put(idField, nextId++);
            else if (row.opt(idField) instanceof Number) nextId = Math.max(nextId, row.getInt(idField) + 1);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        table(table).add(row);
        return row;
    }

    public synchronized JSONObject find(String table, String field, Object value) {
        List<JSONObject> rows = where(table, field, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public synchronized List<JSONObject> where(String table, String field, Object value) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : table(table)) {
            if (row.has(field) && String.valueOf(row.opt(field)).equals(String.valueOf(value))) out.add(row);
        }
        return out;
    }

    public synchronized boolean delete(String table, String field, Object value) {
        return table(table).removeAll(where(table, field, value));
    }

    private void loadSeed() throws Exception {
        File f = new File(System.getProperty("stubserver.seed", "stubs/server/seed.txt"));
        if (!f.isFile()) {
            System.out.println("[stub] no seed file at " + f.getAbsolutePath());
            return;
        }
        int maxId = 0;
        for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            int tab = line.indexOf('\t');
            JSONObject row = new JSONObject(line.substring(tab + 1).trim());
            table(line.substring(0, tab).trim()).add(row);
            for (java.util.Iterator<String> it = row.keys(); it.hasNext(); ) {
                String k = it.next();
                Object v = row.get(k);
                if (k.toLowerCase().endsWith("id") && v instanceof Number) maxId = Math.max(maxId, ((Number) v).intValue());
            }
        }
        nextId = Math.max(maxId, 100) + 1;
    }

    private void registerApis() throws Exception {
        String[] names = new File(Server.class.getResource("Server.class").toURI()).getParentFile().list();
        if (names == null) return;
        java.util.Arrays.sort(names);
        for (String n : names) {
            if (!n.endsWith("Api.class") || n.contains("$")) continue;
            Class<?> c = Class.forName("stubserver." + n.substring(0, n.length() - 6));
            c.getMethod("register", Server.class).invoke(null, this);
        }
    }

    // ---- pictures ----

    public String savePicture(String base64, String ext) {
        try {
            String name = UUID.randomUUID().toString().replace("-", "") + "." + ext;
            File f = new File(uploadDir, name);
            Files.write(f.toPath(), Base64.getMimeDecoder().decode(base64));
            f.deleteOnExit();
            return "upload/" + name;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
