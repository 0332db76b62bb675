// Stand-in for the school's servers (paper lookup, paper-mark JSON, file upload, work submission),
// used by the app's start and by tests. JDK only: com.sun.net.httpserver plus a tiny JSON reader/writer.
// The store directory is only read; uploaded files go to a temp folder and submissions stay in memory.
package schoolserver;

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
    private final List<Object> papers;
    private final List<String> submissions = Collections.synchronizedList(new ArrayList<>());

    private SchoolServer(int port, File storeDir) throws IOException {
        this.storeDir = storeDir.toPath();
        this.papers = asList(Json.parse(Files.readString(this.storeDir.resolve("papers.json"))));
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

    public static void main(String[] args) throws IOException {
        SchoolServer s = start(Integer.parseInt(args[0]), new File(args[1]));
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("SchoolServer listening on 127.0.0.1:" + s.port() + ", store " + args[1]);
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
        Map<String, Object> entry = findEntry(q.get("stuId"), q.get("bookPage"));
        if (entry == null) {
            Map<String, Object> a = answer(false, "1004", "暂无数据");
            a.put("data", null);
            sendJson(ex, 200, a);
            return;
        }
        Map<String, Object> detail = new LinkedHashMap<>();
        detail.put("more_work", base(ex) + "/paper/" + entry.get("mark"));
        detail.putAll(asMap(entry.get("detail")));
        Map<String, Object> data = new LinkedHashMap<>(asMap(entry.get("paper")));
        data.put("detail", Json.write(detail));
        Map<String, Object> a = answer(true, "200", "");
        a.put("data", data);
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
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("fullPath", base(ex) + "/files/" + stored);
        Map<String, Object> a = answer(true, "200", "");
        a.put("data", data);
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
        for (Object o : papers) {
            Map<String, Object> e = asMap(o);
            if (stuId == null || !stuId.equals(e.get("stuId"))) {
                continue;
            }
            works.add(String.valueOf(asMap(e.get("paper")).get("workId")));
            Path mark = storeDir.resolve(String.valueOf(e.get("mark")));
            if (!Files.isRegularFile(mark)) {
                continue;
            }
            Map<String, Object> m = asMap(Json.parse(Files.readString(mark)));
            for (Object w : asList(m.get("workInfo"))) {
                works.add(String.valueOf(asMap(w).get("workId")));
            }
            for (Object pm : asList(m.get("paperMark"))) {
                for (Object a : asList(asMap(asMap(pm).get("info")).get("area"))) {
                    works.add(String.valueOf(asMap(a).get("workId")));
                }
            }
        }
        return works;
    }

    private boolean isMarkFile(String name) {
        return papers.stream().anyMatch(o -> name.equals(asMap(o).get("mark")));
    }

    private Map<String, Object> findEntry(String stuId, String bookPage) {
        for (Object o : papers) {
            Map<String, Object> e = asMap(o);
            if (stuId != null && bookPage != null && stuId.equals(e.get("stuId")) && bookPage.equals(e.get("bookPage"))) {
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

    private static Map<String, Object> answer(boolean success, String code, String msg) {
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("success", success);
        a.put("code", code);
        a.put("msg", msg);
        return a;
    }

    private static void sendJson(HttpExchange ex, int status, Object body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", Json.write(body).getBytes(StandardCharsets.UTF_8));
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

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : Collections.emptyMap();
    }

    @SuppressWarnings("unchecked")
    private static List<Object> asList(Object o) {
        return o instanceof List ? (List<Object>) o : Collections.emptyList();
    }

    /** Minimal JSON: objects -> LinkedHashMap, arrays -> ArrayList, numbers -> Long or Double. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json j = new Json(text);
            Object v = j.value();
            j.ws();
            if (j.i != text.length()) {
                throw j.error("trailing data");
            }
            return v;
        }

        private Object value() {
            ws();
            if (i >= s.length()) {
                throw error("unexpected end");
            }
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                ws();
                if (peek('}')) {
                    return m;
                }
                do {
                    ws();
                    String k = string();
                    ws();
                    expect(':');
                    m.put(k, value());
                    ws();
                } while (peek(','));
                expect('}');
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                ws();
                if (peek(']')) {
                    return l;
                }
                do {
                    l.add(value());
                    ws();
                } while (peek(','));
                expect(']');
                return l;
            }
            if (c == '"') {
                return string();
            }
            if (s.startsWith("true", i)) {
                i += 4;
                return Boolean.TRUE;
            }
            if (s.startsWith("false", i)) {
                i += 5;
                return Boolean.FALSE;
            }
            if (s.startsWith("null", i)) {
                i += 4;
                return null;
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            String n = s.substring(start, i);
            if (n.isEmpty()) {
                throw error("unexpected '" + c + "'");
            }
            return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            while (true) {
                if (i >= s.length()) {
                    throw error("unterminated string");
                }
                char c = s.charAt(i++);
                if (c == '"') {
                    return b.toString();
                }
                if (c != '\\') {
                    b.append(c);
                    continue;
                }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': b.append('\n'); break;
                    case 't': b.append('\t'); break;
                    case 'r': b.append('\r'); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    default: b.append(e);
                }
            }
        }

        private void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        private boolean peek(char c) {
            if (i < s.length() && s.charAt(i) == c) {
                i++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!peek(c)) {
                throw error("expected '" + c + "'");
            }
        }

        private IllegalArgumentException error(String msg) {
            return new IllegalArgumentException("JSON " + msg + " at " + i);
        }

        static String write(Object v) {
            StringBuilder b = new StringBuilder();
            write(v, b);
            return b.toString();
        }

        private static void write(Object v, StringBuilder b) {
            if (v instanceof Map) {
                b.append('{');
                String sep = "";
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    b.append(sep);
                    quote(String.valueOf(e.getKey()), b);
                    b.append(':');
                    write(e.getValue(), b);
                    sep = ",";
                }
                b.append('}');
            } else if (v instanceof List) {
                b.append('[');
                String sep = "";
                for (Object o : (List<?>) v) {
                    b.append(sep);
                    write(o, b);
                    sep = ",";
                }
                b.append(']');
            } else if (v instanceof String) {
                quote((String) v, b);
            } else {
                b.append(v); // numbers, booleans, null
            }
        }

        private static void quote(String str, StringBuilder b) {
            b.append('"');
            for (char c : str.toCharArray()) {
                switch (c) {
                    case '"': b.append("\\\""); break;
                    case '\\': b.append("\\\\"); break;
                    case '\n': b.append("\\n"); break;
                    case '\r': b.append("\\r"); break;
                    case '\t': b.append("\\t"); break;
                    default:
                        if (c < 0x20) {
                            b.append(String.format("\\u%04x", (int) c));
                        } else {
                            b.append(c);
                        }
                }
            }
            b.append('"');
        }
    }
}
