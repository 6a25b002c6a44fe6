// Stand-in for the station server that the app talks to: stations.php, likestation.php and the
// station pictures under /media/radiologos/, served on loopback by the JDK's HTTP server from
// the stations.json and radiologos/ beside this folder. The app's URLs stay as they are: the
// JVM's http proxy settings, which proxyThisJvm sets, carry them here.
package stationserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Loads the station list once and keeps every rating change and counted like only in memory, so a
 * new server starts again from stations.json. The station list and the like handler share the
 * array under the object's lock. Loopback port 0 lets the system pick a free port, which
 * proxyThisJvm then reads back. Pictures are sent as image/png whatever the file holds.
 */
public class StationServer {
    private final File folder;
    private final JSONArray stations;
    /** One "deviceid/stationid" a like counted. */
    private final Set<String> likes = new HashSet<>();
    private final HttpServer server;

    public StationServer(File folder) throws IOException, JSONException {
        this.folder = folder;
        stations = new JSONArray(new String(Files.readAllBytes(new File(folder, "stations.json").toPath()), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/stations.php", this::stations);
        server.createContext("/likestation.php", this::like);
        server.createContext("/media/radiologos/", this::picture);
        server.start();
    }

    public void proxyThisJvm() {
        System.setProperty("http.proxyHost", server.getAddress().getHostString());
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void stations(HttpExchange exchange) throws IOException {
        answer(exchange, 200, "application/json", stations.toString());
    }

    /** POST deviceid and stationid: one like a device and station, each raising its rating by one. */
    private synchronized void like(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        String message = "No such station";
        try {
            for (int i = 0; i < stations.length(); i++) {
                JSONObject station = stations.getJSONObject(i);
                if (!station.getString("stationid").equals(form.get("stationid"))) continue;
                if (likes.add(form.get("deviceid") + "/" + form.get("stationid"))) {
                    station.put("rating", station.getInt("rating") + 1);
                    message = "Thank you, your vote for " + station.getString("stationname") + " was counted";
                } else {
                    message = "You have already voted for " + station.getString("stationname");
                }
            }
            answer(exchange, 200, "application/json", new JSONArray().put(new JSONObject().put("message", message)).toString());
        } catch (JSONException e) {
            answer(exchange, 500, "text/plain", e.toString());
        }
    }

    private void picture(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file = new File(new File(folder, "radiologos"), path.substring(path.lastIndexOf('/') + 1));
        if (!file.isFile()) {
            answer(exchange, 404, "text/plain", "not found");
            return;
        }
        send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
    }

    private static void answer(HttpExchange exchange, int status, String type, String text) throws IOException {
        send(exchange, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
