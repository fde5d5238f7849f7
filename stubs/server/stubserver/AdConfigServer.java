// Stand-in for the ad configuration server and the IP-to-country service (local only, 127.0.0.1).
// Serves the config index, the config files and the ip2localUrl answer from stubs/data/adconfig.json
// ("files": path -> body, "{BASE}" replaced by this server's URL) and answers POST /ip2local/query with
// the caller's country from "countries" (or the one set with setCountry).
// useForApp() points the app's config code here through its system properties.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class AdConfigServer {
    private final HttpServer server;
    private final JSONObject data;
    private volatile String country;

    public AdConfigServer(int port) throws Exception {
        data = new JSONObject(readData());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Answers this country to every caller (null: back to the data file's map). */
    public void setCountry(String country) {
        this.country = country;
    }

    public void useForApp() {
        System.setProperty("smartassist.adconfig.url", baseUrl());
        System.setProperty("smartassist.ip2local.url", baseUrl() + "/config/ip2local/ip2localUrl.json");
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            answer(exchange);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private void answer(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath();
        String body = null;
        if (path.equals("/ip2local/query") && "POST".equals(exchange.getRequestMethod())) {
            JSONObject countries = data.getJSONObject("countries");
            String caller = exchange.getRemoteAddress().getAddress().getHostAddress();
            String answer = country != null ? country : countries.optString(caller, countries.getString("default"));
            body = new JSONObject().put("code", 0).put("data", new JSONObject().put("country_id", answer)).toString();
        } else if (data.getJSONObject("files").has(path)) {
            body = data.getJSONObject("files").get(path).toString().replace("{BASE}", baseUrl());
        }
        byte[] bytes = (body == null ? "not found" : body).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static String readData() throws IOException {
        try (InputStream in = AdConfigServer.class.getResourceAsStream("/data/adconfig.json")) {
            if (in != null) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        return new String(Files.readAllBytes(Paths.get("stubs/data/adconfig.json")), StandardCharsets.UTF_8);
    }
}
