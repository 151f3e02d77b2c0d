// Stand-in for the app's Zoho-Creator-style data server, run on this machine (loopback only).
// It keeps each form's records in <dataDir>/<Form>.json and answers the app's view and add calls.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * GET /api/json/&lt;app&gt;/view/&lt;Form&gt;_Report[?criteria=(Field="value")&amp;&amp;...] answers
 * {"&lt;Form&gt;":[records]}; POST /api/&lt;owner&gt;/json/&lt;app&gt;/form/&lt;Form&gt;/record/add appends the
 * form params (minus authtoken and scope) plus a new "ID" and answers {"&lt;Form&gt;":[record]}.
 * Anything else is a 404 with a small JSON error.
 */
public class DataServer {
    private static final Pattern VIEW = Pattern.compile("/api/json/[^/]+/view/(\\w+)_Report/?");
    private static final Pattern ADD = Pattern.compile("/api/[^/]+/json/[^/]+/form/(\\w+)/record/add/?");

    private final HttpServer server;
    private final File dataDir;

    private DataServer(HttpServer server, File dataDir) {
        this.server = server;
        this.dataDir = dataDir;
    }

    /** Starts serving dataDir on 127.0.0.1:port (0 = any free port). */
    public static DataServer start(int port, File dataDir) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        final DataServer dataServer = new DataServer(http, dataDir);
        // no executor: one dispatcher thread answers the requests in turn, so file writes never overlap
        http.createContext("/", dataServer::handle);
        http.start();
        return dataServer;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            String method = exchange.getRequestMethod();
            Matcher view = VIEW.matcher(path);
            Matcher add = ADD.matcher(path);
            if (method.equals("GET") && view.matches() && formFile(view.group(1)).isFile()) {
                String form = view.group(1);
                JSONArray records = read(form);
                String criteria = params(exchange.getRequestURI().getRawQuery()).get("criteria");
                JSONArray answer = new JSONArray();
                for (int i = 0; i < records.length(); i++) {
                    if (criteria == null || matches(records.getJSONObject(i), criteria))
                        answer.put(records.getJSONObject(i));
                }
                send(exchange, 200, new JSONObject().put(form, answer));
            } else if (method.equals("POST") && add.matches() && formFile(add.group(1)).isFile()) {
                String form = add.group(1);
                JSONArray records = read(form);
                JSONObject record = new JSONObject();
                for (Map.Entry<String, String> param : params(body(exchange)).entrySet()) {
                    // The authtoken and scope params are only left out of the record and are never
                    // checked, here or on a GET, unlike Zoho Creator, which answers a request
                    // without a valid authtoken with an error instead of the data.
                    if (!param.getKey().equals("authtoken") && !param.getKey().equals("scope"))
                        record.put(param.getKey(), param.getValue());
                }
                long id = 0;
                for (int i = 0; i < records.length(); i++)
                    id = Math.max(id, Long.parseLong(records.getJSONObject(i).optString("ID", "0")));
                record.put("ID", String.valueOf(id + 1));
                records.put(record);
                Files.write(formFile(form).toPath(), records.toString(2).getBytes(StandardCharsets.UTF_8));
                send(exchange, 200, new JSONObject().put(form, new JSONArray().put(record)));
            } else {
                error(exchange, 404, "No such report or form: " + path);
            }
        } catch (JSONException | RuntimeException e) {
            error(exchange, 500, String.valueOf(e));
        }
    }

    /** criteria like (Field="value") or several joined by &&; each value is compared as a string. */
    private static boolean matches(JSONObject record, String criteria) {
        for (String condition : criteria.split("&&")) {
            String c = condition.replaceAll("^[\\s(]+|[\\s)]+$", "");
            int eq = c.indexOf('=');
            if (eq < 0)
                return false;
            String field = c.substring(0, eq).trim();
            String value = c.substring(eq + 1).replaceAll("^=", "").trim().replaceAll("^\"|\"$", "");
            if (!record.has(field) || !record.optString(field).equals(value))
                return false;
        }
        return true;
    }

    private File formFile(String form) {
        return new File(dataDir, form + ".json");
    }

    private JSONArray read(String form) throws IOException, JSONException {
        return new JSONArray(new String(Files.readAllBytes(formFile(form).toPath()), StandardCharsets.UTF_8));
    }

    private static Map<String, String> params(String query) throws UnsupportedEncodingException {
        Map<String, String> params = new LinkedHashMap<>();
        if (query == null || query.isEmpty())
            return params;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }

    private static String body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void error(HttpExchange exchange, int status, String message) throws IOException {
        send(exchange, status, "{\"code\":" + status + ",\"message\":" + JSONObject.quote(message) + "}");
    }

    private static void send(HttpExchange exchange, int status, Object json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Usage: DataServer &lt;port&gt; &lt;dataDir&gt;; serves until killed. */
    public static void main(String[] args) throws IOException {
        DataServer dataServer = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("DataServer on http://127.0.0.1:" + dataServer.port() + "/ serving " + new File(args[1]).getAbsolutePath());
    }
}
