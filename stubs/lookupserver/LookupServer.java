// Stand-in for the online caller-lookup server (can't be had here): answers
// GET /search?q=<number>&countryCode=<ISO code or dial code> in the reply shape the app reads
// ({"data":[{name, image, phones, addresses, internetAddresses}]}) from a directory file of numbers
// (lookup-directory.json beside this file); a number it doesn't hold in that country gets an empty
// data list.
package lookupserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class LookupServer implements HttpHandler {

    public static final Path DEFAULT_DIRECTORY = Path.of("stubs/lookupserver/lookup-directory.json");

    private final JSONArray directory;
    private final HttpServer server;

    /** Starts a server on 127.0.0.1 and the given port (0: a free one) over the directory file. */
    public static LookupServer start(int port, Path directoryFile) throws Exception {
        return new LookupServer(port, new JSONArray(new String(Files.readAllBytes(directoryFile), StandardCharsets.UTF_8)));
    }

    private LookupServer(int port, JSONArray directory) throws IOException {
        this.directory = directory;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/search", this);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * A number given with "+" is international; else it is national (trunk 0s dropped) in the
     * country given by ISO code (the entry's "country") or dial code, or in any country if none.
     */
    private static boolean matches(JSONObject entry, String q, String country) throws Exception {
        String number = entry.getString("number").replaceAll("[^0-9]", "");
        String digits = q.replaceAll("[^0-9]", "");
        if (q.trim().startsWith("+"))
            return number.equals(digits);
        String national = digits.replaceFirst("^0+", "");
        if (national.isEmpty() || !number.endsWith(national))
            return false;
        if (country.matches("[0-9]+"))
            return number.equals(country + national);
        return country.isEmpty() || country.equalsIgnoreCase(entry.optString("country"));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String q = "";
        String country = "";
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null)
            for (String pair : query.split("&")) {
                if (pair.startsWith("q="))
                    q = URLDecoder.decode(pair.substring(2), "UTF-8");
                if (pair.startsWith("countryCode="))
                    country = URLDecoder.decode(pair.substring(12), "UTF-8");
            }
        JSONArray data = new JSONArray();
        byte[] body;
        try {
            for (int i = 0; i < directory.length(); i++) {
                JSONObject entry = directory.getJSONObject(i);
                if (matches(entry, q, country))
                    data.put(entry);
            }
            body = new JSONObject().put("data", data).toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
