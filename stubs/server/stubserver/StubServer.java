package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * The stub replacement for the app's server (api.php, zhifu/example/pay.php, imgupload.php and the
 * files it serves back), on 127.0.0.1 at the port of System property "preventloseld.server" (host:port).
 */
public class StubServer {
    /** Key under which the pay.php handler is registered in the methods map. */
    public static final String PAY = "pay.php";
    private static final String KEY = "stubserver.instance";
    static final Map<String, Handler> methods = new HashMap<>();
    private static HttpServer server;

    static {
        AccountApi.register(methods);
        GuardianApi.register(methods);
        BabyApi.register(methods);
        CodeApi.register(methods);
        PoliceApi.register(methods);
        SettingApi.register(methods);
    }

    public static void main(String[] args) {
        start();
    }

    /** host:port the server answers on, as the app names it. */
    public static String address() {
        String s = System.getProperty("preventloseld.server", "127.0.0.1:18080");
        return "127.0.0.1:" + s.substring(s.lastIndexOf(':') + 1);
    }

    /**
     * Starts the server once. One server per JVM: a server started from another class loader
     * (another Robolectric sandbox) is stopped and this one takes the port.
     */
    public static synchronized void start() {
        Object running = System.getProperties().get(KEY);
        if (server != null && running == server) {
            return;
        }
        if (running instanceof HttpServer) {
            ((HttpServer) running).stop(0);
        }
        try {
            String hostPort = address();
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(hostPort.substring(hostPort.indexOf(':') + 1))), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/controls/api.php", ex -> serve(ex, () -> {
            String b64 = "POST".equals(ex.getRequestMethod())
                    ? form(new String(read(ex.getRequestBody()), StandardCharsets.UTF_8)).get("request")
                    : ex.getRequestURI().getRawQuery();
            JSONObject req = JSON.parseObject(new String(Base64.getDecoder().decode(b64.trim()), StandardCharsets.UTF_8));
            return dispatch(req.getString("method"), req);
        }));
        server.createContext("/controls/zhifu/example/pay.php", ex -> serve(ex, () -> {
            JSONObject req = new JSONObject(true);
            req.putAll(form(new String(read(ex.getRequestBody()), StandardCharsets.UTF_8)));
            return dispatch(PAY, req);
        }));
        server.createContext("/controls/imgupload.php", ex -> serve(ex, () -> upload(ex)));
        server.createContext("/files/", StubServer::file);
        server.createContext("/controls/shangcheng/baobeishangcheng.php", StubServer::family);
        server.start();
        System.getProperties().put(KEY, server);
        System.out.println("[stubserver] listening on http://" + address());
    }

    private interface Answer {
        Object get() throws Exception;
    }

    private static void serve(HttpExchange ex, Answer answer) throws IOException {
        Object res;
        try {
            synchronized (Store.class) {
                res = answer.get();
            }
        } catch (Exception e) {
            e.printStackTrace();
            res = Handler.reply(1);
        }
        String body = JSON.toJSONString(res);
        System.out.println("[stubserver] " + ex.getRequestURI().getPath() + " -> " + body);
        send(ex, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static Object dispatch(String method, JSONObject req) throws Exception {
        System.out.println("[stubserver] " + method + " " + req);
        Handler h = methods.get(method);
        return h == null ? Handler.reply(201) : h.handle(req);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(body);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            b.write(buf, 0, n);
        }
        return b.toByteArray();
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> m = new HashMap<>();
        for (String kv : body.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
        return m;
    }

    /** multipart/form-data: stores the "uploadedfile" part under its "filename" field (or its own file name). */
    private static Object upload(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = ("\r\n" + new String(read(ex.getRequestBody()), StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] delim = ("\r\n--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new HashMap<>();
        byte[] file = null;
        String fileName = null;
        int pos = indexOf(body, delim, 0) + delim.length;
        while (pos >= delim.length && pos + 2 <= body.length && body[pos] != '-') {
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
            int end = indexOf(body, delim, headEnd + 4);
            String head = new String(body, pos, headEnd - pos, StandardCharsets.UTF_8);
            String name = param(head, "name");
            if ("uploadedfile".equals(name)) {
                file = Arrays.copyOfRange(body, headEnd + 4, end);
                fileName = param(head, "filename");
            } else {
                fields.put(name, new String(body, headEnd + 4, end - headEnd - 4, StandardCharsets.UTF_8));
            }
            pos = end + delim.length;
        }
        if (file == null) {
            return Handler.reply(3);
        }
        String stored = fields.get("filename") != null ? fields.get("filename") : fileName;
        stored = stored.substring(stored.lastIndexOf('/') + 1);
        Store.files.put(stored, file);
        JSONObject r = Handler.reply(0);
        r.put("url", address() + "/files/" + stored);
        return r;
    }

    private static int indexOf(byte[] b, byte[] pat, int from) {
        outer:
        for (int i = from; i <= b.length - pat.length; i++) {
            for (int k = 0; k < pat.length; k++) {
                if (b[i + k] != pat[k]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String param(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) {
            i = head.indexOf(";" + key + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int s = i + key.length() + 3;
        return head.substring(s, head.indexOf('"', s));
    }

    /** GET baobeishangcheng.php?phone=: the family page (BabyFamilyActivity's WebView) with the account's children. */
    private static void family(HttpExchange ex) throws IOException {
        String q = ex.getRequestURI().getRawQuery();
        String phone = form(q == null ? "" : q).get("phone");
        JSONObject acc = Store.account(phone);
        StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>孩子亲情</title></head><body><h3>")
                .append(phone).append("</h3>");
        if (acc != null) {
            for (Object w : Store.array(acc, "wards")) {
                b.append("<p>").append(((JSONObject) w).getString("name")).append("</p>");
            }
        }
        send(ex, acc == null ? 404 : 200, "text/html; charset=utf-8", b.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }

    /** GET /files/<name>: an uploaded file, else one shipped in stubs/server/files. */
    private static void file(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/files/".length());
        byte[] b = Store.files.get(name);
        Path p = Paths.get("stubs/server/files", name);
        if (b == null && !name.contains("..") && Files.isRegularFile(p)) {
            b = Files.readAllBytes(p);
        }
        if (b == null) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String type = URLConnection.guessContentTypeFromName(name);
        send(ex, 200, type == null ? "application/octet-stream" : type, b);
    }
}
