package server;

import com.fentalix.shtp.network.des.Base64;
import com.fentalix.shtp.network.des.Des3;
import com.fentalix.shtp.util.Constant;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 代替 App 后台的本地 HTTP 服务器。
 * App 的地址不变（http://traffic.example/shjjappapi/ 等），由 JVM 的代理设置
 * （http.proxyHost=127.0.0.1、http.proxyPort=本服务器端口）送到这里，
 * 因此请求行是绝对地址，按主机 + 路径分发（见 routes）。
 * service/&lt;名称&gt; 的请求体与返回都是 3DES 加密的 Base64，见 service()。
 */
public class Server {
    /** App 的主机 */
    static final String HOST = "traffic.example";
    static final String BASE_URL = "http://" + HOST + "/shjjappapi/";

    private final HttpServer http;
    private final ExecutorService executor;
    private final Db db;
    private final Services services;
    private final List<Route> routes = new ArrayList<>();
    private final Path videoDir;

    private Server(int port, Db db) throws IOException {
        this.db = db;
        this.services = new Services(db);
        this.videoDir = Files.createTempDirectory("server-videos");
        route(HOST, "/shjjappapi/video/", this::video);
        route(HOST, "/shjjappapi/service/", this::service);
        VideoApi.Hosts videoHosts = new VideoApi.Hosts(db, videoDir);
        route(HOST, VideoApi.LOCATION_PATH, videoHosts::getLocation);
        route(VideoApi.VOD_HOST, VideoApi.VOD_PATH, videoHosts::vod);
        route(WebApi.KCYP_HOST, WebApi.KCYP_UPLOAD, new WebApi()::kcypUploadFile);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.start();
    }

    /**
     * 启动服务器，数据取自 seed.json（系统属性 server.seed，缺省为当前目录下的 stubs/server/seed.json）
     * @param port 端口，0 为任一空闲端口
     */
    public static Server start(int port) {
        Path seed = Paths.get(System.getProperty("server.seed", "stubs/server/seed.json"));
        try {
            return new Server(port, Db.load(seed));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        Server server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("server listening on " + server.port());
    }

    static void log(String text) {
        System.out.println("[server] " + text);
    }

    /** 一条路由：主机 + 路径前缀（先登记的先匹配） */
    private interface Handler {
        void handle(HttpExchange ex, String path) throws IOException;
    }

    private static class Route {
        final String host;
        final String prefix;
        final Handler handler;

        Route(String host, String prefix, Handler handler) {
            this.host = host;
            this.prefix = prefix;
            this.handler = handler;
        }
    }

    private void route(String host, String prefix, Handler handler) {
        routes.add(new Route(host, prefix, handler));
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = host(ex);
            String path = uri.getPath() == null ? "/" : uri.getPath();
            for (Route r : routes) {
                if (r.host.equalsIgnoreCase(host) && path.startsWith(r.prefix)) {
                    r.handler.handle(ex, path.substring(r.prefix.length()));
                    return;
                }
            }
            log(ex.getRequestMethod() + " " + host + path + " -> 404");
            send(ex, 404, "text/plain; charset=utf-8", ("no route for " + host + path).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            log("error " + e);
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** 请求的主机：绝对地址中的主机，否则 Host 头；直接访问本机时视为 App 主机 */
    private static String host(HttpExchange ex) {
        String host = ex.getRequestURI().getHost();
        if (host == null) {
            host = ex.getRequestHeaders().getFirst("Host");
            if (host != null && host.lastIndexOf(':') > host.lastIndexOf(']')) host = host.substring(0, host.lastIndexOf(':'));
        }
        if (host == null || host.isEmpty() || host.equals("localhost") || host.startsWith("127.") || host.equals("[::1]")) {
            return HOST;
        }
        return host;
    }

    /**
     * service/&lt;名称&gt;：请求体为 Gson 引号包裹的 Base64(3DES(JSON))，用户密钥的请求体里 "+" 写作 "%2B"。
     * 依次试公共密钥和已发放的用户密钥解密，返回用同一把密钥加密（App 正是用它解密）。
     */
    private void service(HttpExchange ex, String name) throws IOException {
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
        if (body.startsWith("\"")) {
            try {
                body = JsonParser.parseString(body).getAsString();
            } catch (JsonParseException | IllegalStateException e) {
                // 不是合法的 JSON 字符串时按原文处理
            }
        }
        body = body.replace("%2B", "+");
        String[] key = null;
        JsonObject req = null;
        List<String[]> candidates = new ArrayList<>();
        candidates.add(new String[]{Constant.Key, Constant.Salt});
        synchronized (db) {
            List<String[]> issued = new ArrayList<>(db.keys.values());
            for (int i = issued.size() - 1; i >= 0; i--) candidates.add(issued.get(i));
        }
        for (String[] k : candidates) {
            req = decrypt(body, k[0], k[1]);
            if (req != null) {
                key = k;
                break;
            }
        }
        if (req == null) {
            log("POST " + HOST + "/shjjappapi/service/" + name + " undecryptable body (" + body.length() + " chars) -> 400");
            send(ex, 400, "text/plain; charset=utf-8", "cannot decrypt request".getBytes(StandardCharsets.UTF_8));
            return;
        }
        log("POST " + HOST + "/shjjappapi/service/" + name + " " + brief(req));
        JsonObject reply = services.dispatch(name, req, key);
        log("reply " + name + " " + brief(reply));
        String out = Des3.encode(reply.toString(), key[0], key[1]);
        send(ex, 200, "text/plain; charset=utf-8", out.getBytes(StandardCharsets.UTF_8));
    }

    /** 与 Des3.decode 相同的算法，失败时静默返回 null；明文须为 JSON 对象 */
    private static JsonObject decrypt(String text, String key, String iv) {
        try {
            Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE,
                    SecretKeyFactory.getInstance("desede").generateSecret(new DESedeKeySpec(key.getBytes())),
                    new IvParameterSpec(iv.getBytes()));
            String plain = new String(cipher.doFinal(Base64.decode(text)), StandardCharsets.UTF_8);
            JsonElement json = JsonParser.parseString(plain);
            return json.isJsonObject() ? json.getAsJsonObject() : null;
        } catch (GeneralSecurityException | JsonParseException | IllegalArgumentException e) {
            return null;
        }
    }

    /** 上传过的视频文件 */
    private void video(HttpExchange ex, String name) throws IOException {
        Path file = name.matches("[A-Za-z0-9]+(\\.[A-Za-z0-9]+)?") ? videoDir.resolve(name) : null;
        log(ex.getRequestMethod() + " " + HOST + "/shjjappapi/video/" + name);
        if (file == null || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain; charset=utf-8", "no such video".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, Files.size(file));
        try (OutputStream out = ex.getResponseBody()) {
            Files.copy(file, out);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            return input.readAllBytes();
        }
    }

    /** 日志用的副本：过长的字符串（图片等）只记长度 */
    private static JsonObject brief(JsonObject o) {
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            JsonElement v = e.getValue();
            if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString() && v.getAsString().length() > 200) {
                v = new JsonPrimitive("<" + v.getAsString().length() + " chars>");
            } else if (v.isJsonObject()) {
                v = brief(v.getAsJsonObject());
            }
            copy.add(e.getKey(), v);
        }
        return copy;
    }
}
