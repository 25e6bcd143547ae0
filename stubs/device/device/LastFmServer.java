// Stand-in for the Last.fm web service: an HTTP server on 127.0.0.1:80 (the JVM resolves
// ws.audioscrobbler.com to it through -Djdk.net.hosts.file=stubs/hosts). It answers
// artist.getinfo, artist.getimages and album.getinfo from the JSON files of stubs/lastfm, Last.fm's
// error answer for what it doesn't have, and serves the images of stubs/lastfm/images.
package device;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class LastFmServer {
    private static final File DATA = new File("stubs/lastfm");
    private static HttpServer sServer;

    /** Starts the server once for this JVM. */
    public static synchronized void start() throws IOException {
        if (sServer != null) {
            return;
        }
        sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        sServer.createContext("/2.0/", LastFmServer::answer);
        sServer.createContext("/images/", exchange -> {
            File image = new File(DATA, "images/" + new File(exchange.getRequestURI().getPath()).getName());
            send(exchange, image.isFile() ? 200 : 404, image.isFile() ? Files.readAllBytes(image.toPath()) : new byte[0]);
        });
        sServer.start();
    }

    private static void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : (raw == null ? "" : raw).split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        String method = query.get("method");
        String name = query.get("artist") + (query.containsKey("album") ? " - " + query.get("album") : "");
        File answer = new File(DATA, method + "/" + name + ".json");
        byte[] body = answer.isFile()
                ? Files.readAllBytes(answer.toPath())
                : ("{\"error\": 6, \"message\": \"The " + (query.containsKey("album") ? "album" : "artist")
                        + " you supplied could not be found\"}").getBytes("UTF-8");
        send(exchange, 200, body);
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
