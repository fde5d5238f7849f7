// Stand-in for the app-update store server (service.example/uploadapk), local only (127.0.0.1).
// Works from stubs/data/upgrade/catalog.json (apps with keys, versions, names, descriptions, icons,
// screenshots and APK files in the same folder):
// - /uploadapk/auth/whitelist: accepts uuid = sha256(application + appKey), answers a session uuid
//   encrypted with the app key (AES/ECB/PKCS5 with sha256(appKey)[0..16], Base64);
// - /uploadapk/auth/uuid: turns an issued session uuid into a jwt;
// - /uploadapk/jwt/apk, /jwt/apkversion!getAll, /jwt/apkversion: check x-uuid, the jwt (unknown or
//   revoked -> header jwt-status -1001, which asks the client for a fresh token) and x-signature,
//   then answer from the catalogue and the versions the client sends;
// - GET /files/NAME: the catalogue's files, with "Range: bytes=N-" requests;
// - /uploadapk/check: the self-upgrade check (upgrade.example), checked like the store calls, answered
//   from the catalogue's "self" entry against the versionCode the app sends.
// useForApp() points the app's UploadUrlProvider and its self-upgrade check here through their
// system properties.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class UpgradeStoreServer {
    private final HttpServer server;
    private final JSONObject catalog;
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    /** Every request as "METHOD path [range]" and, for store calls, its outcome. */
    public final List<String> log = new CopyOnWriteArrayList<>();
    private volatile int chunkDelayMs;

    public UpgradeStoreServer() throws Exception {
        catalog = new JSONObject(new String(readFile("catalog.json"), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String host() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void useForApp() {
        System.setProperty("upgrade.server.host", host());
        System.setProperty("smartassist.upgrade.host", host());
    }

    /** Makes every jwt issued so far unknown to the server. */
    public void revokeTokens() {
        tokens.clear();
    }

    /** Pause between 8 KB chunks of a file download (0: none). */
    public void setChunkDelay(int ms) {
        chunkDelayMs = ms;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String range = ex.getRequestHeaders().getFirst("Range");
        log.add(ex.getRequestMethod() + " " + path + (range == null ? "" : " " + range));
        try {
            if (path.startsWith("/files/")) {
                serveFile(ex, path.substring("/files/".length()), range);
            } else if (path.equals("/uploadapk/auth/whitelist")) {
                whitelist(ex, form(ex));
            } else if (path.equals("/uploadapk/auth/uuid")) {
                token(ex, form(ex));
            } else if (path.startsWith("/uploadapk/jwt/")) {
                store(ex, path);
            } else if (path.equals("/uploadapk/check")) {
                check(ex, path);
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void whitelist(HttpExchange ex, List<String[]> form) throws Exception {
        String expected = hex("SHA-256", catalog.getString("application") + catalog.getString("appKey"));
        if (!expected.equals(value(form, "uuid"))) {
            json(ex, new JSONObject().put("code", -1003).put("message", "not in whitelist"));
            return;
        }
        String session = UUID.randomUUID().toString();
        sessions.add(session);
        JSONObject data = new JSONObject().put("sessionId", UUID.randomUUID().toString())
                .put("uuid", encrypt(session, catalog.getString("appKey")));
        json(ex, new JSONObject().put("code", 0).put("data", data));
    }

    private void token(HttpExchange ex, List<String[]> form) throws Exception {
        if (!sessions.remove(value(form, "uuid"))) {
            json(ex, new JSONObject().put("code", -1004).put("message", "unknown uuid"));
            return;
        }
        String jwt = UUID.randomUUID().toString().replace("-", "");
        tokens.add(jwt);
        json(ex, new JSONObject().put("code", 0).put("data", new JSONObject().put("jwt", jwt)));
    }

    private void store(HttpExchange ex, String path) throws Exception {
        List<String[]> form = form(ex);
        if (!authorized(ex, path, form)) {
            return;
        }
        String base = "http://" + host() + "/files/";
        JSONArray apps = catalog.getJSONArray("apps");
        if (path.endsWith("/jwt/apk")) {
            JSONArray keys = new JSONArray();
            for (int i = 0; i < apps.length(); i++) {
                keys.put(apps.getJSONObject(i).getString("key"));
            }
            json(ex, new JSONObject().put("code", "0").put("vendor", value(form, "vendor")).put("datas", keys));
        } else if (path.endsWith("/jwt/apkversion!getAll")) {
            List<String> searchKeys = values(form, "searchKeys");
            List<String> numStrs = values(form, "numStrs");
            JSONArray out = new JSONArray();
            for (int i = 0; i < apps.length(); i++) {
                JSONObject app = apps.getJSONObject(i);
                int at = searchKeys.indexOf(hex("MD5", app.getString("key")));
                if (at >= 0) {
                    out.put(entry(app, Integer.parseInt(numStrs.get(at)), base, false));
                }
            }
            json(ex, out);
        } else if (path.endsWith("/jwt/apkversion")) {
            JSONArray out = new JSONArray();
            for (int i = 0; i < apps.length(); i++) {
                JSONObject app = apps.getJSONObject(i);
                if (hex("MD5", app.getString("key")).equals(value(form, "searchKey"))) {
                    out.put(entry(app, Integer.parseInt(value(form, "numStr")), base, true));
                }
            }
            json(ex, out);
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    private void check(HttpExchange ex, String path) throws Exception {
        List<String[]> form = form(ex);
        if (!authorized(ex, path, form)) {
            return;
        }
        JSONObject self = catalog.getJSONObject("self");
        if (!catalog.getString("application").equals(value(form, "productId"))) {
            json(ex, new JSONObject().put("errorMessage", "unknown product"));
            return;
        }
        String newer = String.valueOf(self.getInt("version") > Integer.parseInt(value(form, "versionCode")));
        JSONArray versionName = new JSONArray().put(new JSONObject().put("language", "default")
                .put("description", self.getString("versionName")));
        JSONArray description = new JSONArray().put(new JSONObject().put("language", "default")
                .put("description", self.getString("description")));
        json(ex, new JSONObject().put("haveNewVersion", newer).put("needUpdate", newer)
                .put("upgradeType", self.getString("upgradeType")).put("version", self.getString("versionName"))
                .put("id", self.getString("versionName")).put("url", "http://" + host() + "/files/" + self.getString("apk"))
                .put("googlePlay", false).put("versionDescriptions", versionName).put("languageDescriptions", description));
    }

    /** Checks the request's jwt, x-uuid and signature; answers the refusal itself. */
    private boolean authorized(HttpExchange ex, String path, List<String[]> form) throws Exception {
        String xUuid = ex.getRequestHeaders().getFirst("x-uuid");
        String xToken = ex.getRequestHeaders().getFirst("x-token");
        String xTime = ex.getRequestHeaders().getFirst("x-timestamp");
        if (xToken == null || !tokens.contains(xToken)) {
            log.add("refused token " + xToken);
            ex.getResponseHeaders().add("jwt-status", "-1001");
            ex.getResponseHeaders().add("jwt-message", "token expired");
            send(ex, 200, "application/json", "[]".getBytes(StandardCharsets.UTF_8));
            return false;
        }
        String expectedUuid = hex("SHA-256", catalog.getString("application") + catalog.getString("appKey"));
        if (!expectedUuid.equals(xUuid) || !signature(path, xTime, xToken, xUuid, form)
                .equals(ex.getRequestHeaders().getFirst("x-signature"))) {
            log.add("refused signature");
            send(ex, 403, "text/plain", new byte[0]);
            return false;
        }
        return true;
    }

    /** One catalogue app as the client reads it; "result" offers the update when it is newer. */
    private JSONObject entry(JSONObject app, int installed, String base, boolean detail) throws Exception {
        byte[] apk = readFile(app.getString("apk"));
        JSONObject e = new JSONObject()
                .put("key", app.getString("key"))
                .put("downloadFileSize", apk.length)
                .put("needRestart", app.getBoolean("needRestart"))
                .put("result", app.getInt("version") > installed)
                .put("version", String.valueOf(app.getInt("version")))
                .put("url", base + app.getString("apk"))
                .put("updateTime", app.getString("updateTime"))
                .put("md5", hex("MD5", apk))
                .put("iconUrl", base + app.getString("icon"))
                .put("recommend", 0)
                .put("versionName", localized(app.getString("versionName")))
                .put("appName", localized(app.getString("name")));
        if (detail) {
            JSONArray pics = new JSONArray();
            JSONArray names = app.getJSONArray("pictures");
            for (int i = 0; i < names.length(); i++) {
                pics.put(new JSONObject().put("cloudpath", base + names.getString(i)));
            }
            e.put("description", localized(app.getString("description"))).put("picView", pics).put("mustUpdate", "false");
        }
        return e;
    }

    private static JSONArray localized(String text) throws JSONException {
        return new JSONArray().put(new JSONObject().put("region", "default").put("value", text));
    }

    /** sha1(lower(path + "post" + sorted x-headers + sorted params)); searchKeys/numStrs unsigned. */
    private static String signature(String path, String time, String token, String uuid, List<String[]> form) throws Exception {
        StringBuilder sb = new StringBuilder(path).append("post");
        sb.append("x-timestamp=").append(time).append("x-token=").append(token).append("x-uuid=").append(uuid);
        List<String> params = new ArrayList<>();
        for (String[] kv : form) {
            if (!kv[0].equals("searchKeys") && !kv[0].equals("numStrs")) {
                String v = kv[0].equals("uuid") ? URLDecoder.decode(kv[1], "UTF-8") : kv[1];
                params.add(kv[0] + "=" + v);
            }
        }
        Collections.sort(params);
        for (String p : params) {
            sb.append(p);
        }
        return hex("SHA-1", sb.toString().toLowerCase());
    }

    private void serveFile(HttpExchange ex, String name, String range) throws Exception {
        byte[] data;
        try {
            data = readFile(name);
        } catch (IOException e) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        int from = 0;
        if (range != null && range.startsWith("bytes=")) {
            from = Integer.parseInt(range.substring(6, range.indexOf('-')));
            ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
        }
        ex.getResponseHeaders().add("Content-Type", name.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/png");
        ex.sendResponseHeaders(from > 0 ? 206 : 200, data.length - from);
        try (OutputStream out = ex.getResponseBody()) {
            for (int at = from; at < data.length; at += 8192) {
                out.write(data, at, Math.min(8192, data.length - at));
                out.flush();
                if (chunkDelayMs > 0) {
                    Thread.sleep(chunkDelayMs);
                }
            }
        } catch (IOException e) {
            log.add("download aborted " + name);
        }
    }

    private static List<String[]> form(HttpExchange ex) throws IOException {
        List<String[]> out = new ArrayList<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                out.add(new String[]{URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8")});
            }
        }
        return out;
    }

    private static String value(List<String[]> form, String key) {
        List<String> v = values(form, key);
        return v.isEmpty() ? null : v.get(0);
    }

    private static List<String> values(List<String[]> form, String key) {
        List<String> out = new ArrayList<>();
        for (String[] kv : form) {
            if (kv[0].equals(key)) {
                out.add(kv[1]);
            }
        }
        return out;
    }

    private static String encrypt(String plain, String key) throws Exception {
        byte[] raw = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(raw, 0, 16, "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    static String hex(String algorithm, String text) throws Exception {
        return hex(algorithm, text.getBytes(StandardCharsets.UTF_8));
    }

    static String hex(String algorithm, byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance(algorithm).digest(data)) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static void json(HttpExchange ex, Object body) throws IOException {
        send(ex, 200, "application/json;charset=UTF-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static byte[] readFile(String name) throws IOException {
        try (InputStream in = UpgradeStoreServer.class.getResourceAsStream("/data/upgrade/" + name)) {
            if (in != null) {
                return in.readAllBytes();
            }
        }
        return Files.readAllBytes(Paths.get("stubs/data/upgrade/" + name));
    }
}
