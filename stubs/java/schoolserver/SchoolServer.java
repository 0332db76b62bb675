// Stand-in for the school's servers (paper lookup, paper-mark JSON, file upload, work submission),
// used by the app's start and by tests. The JDK's com.sun.net.httpserver, with Gson for its JSON.
// The store directory is only read; uploaded files go to a temp folder and submissions stay in memory.
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SchoolServer {
    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Path storeDir;
    private final Path uploadDir;
    private final JsonArray papers;
    private final List<String> submissions = Collections.synchronizedList(new ArrayList<>());

    private SchoolServer(int port, File storeDir) throws IOException {
        this.storeDir = storeDir.toPath();
        this.papers = JsonParser.parseString(Files.readString(this.storeDir.resolve("papers.json"))).getAsJsonArray();
        this.uploadDir = Files.createTempDirectory("school-server-files");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
    }

    public static SchoolServer start(int port, File storeDir) throws IOException {
        SchoolServer s = new SchoolServer(port, storeDir);
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
        try (var files = Files.walk(uploadDir)) {
            files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException ignored) {
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public List<String> submissions() {
        synchronized (submissions) {
            return new ArrayList<>(submissions);
        }
    }

    // ---- routing ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            if (method.equals("GET") && path.equals("/api/pen/getPaperByPage")) {
                getPaperByPage(ex);
            } else if (method.equals("GET") && path.startsWith("/paper/") && isMarkFile(path.substring(7))) {
                sendFile(ex, storeDir, path.substring(7), "application/json; charset=utf-8");
            } else if (method.equals("POST") && path.equals("/upload/fileUpload")) {
                fileUpload(ex);
            } else if (method.equals("GET") && path.startsWith("/files/")) {
                sendFile(ex, uploadDir, path.substring(7), "application/octet-stream");
            } else if (method.equals("POST") && path.equals("/api/pen/uploadPenWork")) {
                uploadPenWork(ex);
            } else {
                sendJson(ex, 404, answer(false, "404", "not found"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (ex.getResponseCode() == -1) {
                sendJson(ex, 500, answer(false, "500", String.valueOf(e)));
            }
        } finally {
            ex.close();
        }
    }

    private void getPaperByPage(HttpExchange ex) throws IOException {
        Map<String, String> q = form(ex.getRequestURI().getRawQuery());
        JsonObject entry = findEntry(q.get("stuId"), q.get("bookPage"));
        if (entry == null) {
            JsonObject a = answer(false, "1004", "暂无数据");
            a.add("data", JsonNull.INSTANCE);
            sendJson(ex, 200, a);
            return;
        }
        JsonObject detail = new JsonObject();
        detail.addProperty("more_work", base(ex) + "/paper/" + entry.get("mark").getAsString());
        entry.getAsJsonObject("detail").entrySet().forEach(d -> detail.add(d.getKey(), d.getValue()));
        JsonObject data = entry.getAsJsonObject("paper").deepCopy();
        data.addProperty("detail", detail.toString());
        JsonObject a = answer(true, "200", "");
        a.add("data", data);
        sendJson(ex, 200, a);
    }

    private void fileUpload(HttpExchange ex) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        byte[] body = ex.getRequestBody().readAllBytes();
        String boundary = null;
        for (String p : type.split(";")) {
            p = p.trim();
            if (p.toLowerCase().startsWith("boundary=")) {
                boundary = p.substring(9).replace("\"", "");
            }
        }
        String[] nameAndStart = new String[1];
        byte[] content = boundary == null ? null : filePart(body, boundary, nameAndStart);
        if (content == null) {
            sendJson(ex, 400, answer(false, "400", "no file"));
            return;
        }
        String original = nameAndStart[0], ext = "";
        int dot = original.lastIndexOf('.');
        if (dot >= 0 && original.substring(dot + 1).matches("[A-Za-z0-9]{1,10}")) {
            ext = original.substring(dot);
        }
        String stored = UUID.randomUUID().toString().replace("-", "") + ext;
        Files.write(uploadDir.resolve(stored), content);
        JsonObject data = new JsonObject();
        data.addProperty("fullPath", base(ex) + "/files/" + stored);
        JsonObject a = answer(true, "200", "");
        a.add("data", data);
        sendJson(ex, 200, a);
    }

    /** Returns the bytes of the part named "file" and puts its file name in name[0]; null if none. */
    static byte[] filePart(byte[] body, String boundary, String[] name) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            pos += delim.length;
            if (pos + 2 > body.length || (body[pos] == '-' && body[pos + 1] == '-')) {
                return null;
            }
            int headStart = pos + 2; // skip CRLF after the delimiter
            int headEnd = indexOf(body, blank, headStart);
            if (headEnd < 0) {
                return null;
            }
            int end = indexOf(body, next, headEnd + 4);
            if (end < 0) {
                return null;
            }
            String headers = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            String disp = "";
            for (String h : headers.split("\r\n")) {
                if (h.toLowerCase().startsWith("content-disposition:")) {
                    disp = h;
                }
            }
            if ("file".equals(param(disp, "name"))) {
                String fn = param(disp, "filename");
                name[0] = fn == null ? "" : fn;
                byte[] out = new byte[end - headEnd - 4];
                System.arraycopy(body, headEnd + 4, out, 0, out.length);
                return out;
            }
            pos = end + 2; // at the next delimiter
        }
        return null;
    }

    private static String param(String header, String key) {
        for (String p : header.split(";")) {
            p = p.trim();
            if (p.startsWith(key + "=")) {
                String v = p.substring(key.length() + 1);
                return v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2 ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (data[i + j] != pat[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private void uploadPenWork(HttpExchange ex) throws IOException {
        Map<String, String> f = form(ex.getRequestURI().getRawQuery());
        f.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String fullPath = f.get("fullPath"), stuId = f.get("stuId"), workId = f.get("workId");
        if (!isOwnFile(fullPath)) {
            sendJson(ex, 200, answer(false, "1232", "轨迹文件不存在"));
        } else if (workId == null || !knownWorks(stuId).contains(workId)) {
            sendJson(ex, 200, answer(false, "1231", "作业不存在"));
        } else {
            submissions.add(stuId + "|" + workId + "|" + f.get("bookPage") + "|" + f.get("penSource") + "|" + fullPath);
            sendJson(ex, 200, answer(true, "200", "提交成功"));
        }
    }

    /** True if url is http://<any host>:<this port>/files/<name> and that file was uploaded here. */
    private boolean isOwnFile(String url) {
        try {
            URI u = new URI(url);
            String p = u.getPath();
            if (!"http".equals(u.getScheme()) || u.getPort() != port() || p == null || !p.startsWith("/files/")) {
                return false;
            }
            String name = p.substring(7);
            return safeName(name) && Files.isRegularFile(uploadDir.resolve(name));
        } catch (Exception e) {
            return false;
        }
    }

    private Set<String> knownWorks(String stuId) throws IOException {
        Set<String> works = new LinkedHashSet<>();
        for (JsonElement o : papers) {
            JsonObject e = o.getAsJsonObject();
            if (stuId == null || !new JsonPrimitive(stuId).equals(e.get("stuId"))) {
                continue;
            }
            works.add(e.getAsJsonObject("paper").get("workId").getAsString());
            Path mark = storeDir.resolve(e.get("mark").getAsString());
            if (!Files.isRegularFile(mark)) {
                continue;
            }
            JsonObject m = JsonParser.parseString(Files.readString(mark)).getAsJsonObject();
            for (JsonElement w : m.getAsJsonArray("workInfo")) {
                works.add(w.getAsJsonObject().get("workId").getAsString());
            }
            for (JsonElement pm : m.getAsJsonArray("paperMark")) {
                for (JsonElement a : pm.getAsJsonObject().getAsJsonObject("info").getAsJsonArray("area")) {
                    works.add(a.getAsJsonObject().get("workId").getAsString());
                }
            }
        }
        return works;
    }

    private boolean isMarkFile(String name) {
        return papers.asList().stream().anyMatch(o -> new JsonPrimitive(name).equals(o.getAsJsonObject().get("mark")));
    }

    private JsonObject findEntry(String stuId, String bookPage) {
        for (JsonElement o : papers) {
            JsonObject e = o.getAsJsonObject();
            if (stuId != null && bookPage != null && new JsonPrimitive(stuId).equals(e.get("stuId")) && new JsonPrimitive(bookPage).equals(e.get("bookPage"))) {
                return e;
            }
        }
        return null;
    }

    // ---- helpers ----

    private String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + port() : host);
    }

    private static boolean safeName(String name) {
        return !name.isEmpty() && !name.contains("/") && !name.contains("\\") && !name.contains("..");
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return m;
        }
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static JsonObject answer(boolean success, String code, String msg) {
        JsonObject a = new JsonObject();
        a.addProperty("success", success);
        a.addProperty("code", code);
        a.addProperty("msg", msg);
        return a;
    }

    private static void sendJson(HttpExchange ex, int status, JsonObject body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void sendFile(HttpExchange ex, Path dir, String name, String type) throws IOException {
        Path p = dir.resolve(name);
        if (!safeName(name) || !Files.isRegularFile(p)) {
            sendJson(ex, 404, answer(false, "404", "not found"));
            return;
        }
        send(ex, 200, type, Files.readAllBytes(p));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
