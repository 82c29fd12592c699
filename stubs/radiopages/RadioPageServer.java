/*
 * Stand-in for the radio web site whose pages RadioChannelManager.updateMandarinChannels() reads;
 * no machine here reaches it. It listens on 127.0.0.1 and serves /radiopage/409/<n> from a data
 * file with one station a line: id,image path,name. Each page holds STATIONS_PER_PAGE stations;
 * a page past the end of the data, and any other path, answers 404. The app reaches it when the
 * JVM's http.proxyHost and http.proxyPort point here.
 */
package radiopages;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class RadioPageServer {
    public static final int STATIONS_PER_PAGE = 4;
    private static final String PAGE_PATH = "/radiopage/409/";

    public static HttpServer start(int port, Path dataFile) throws IOException {
        final List<String[]> stations = new ArrayList<>();
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty())
                stations.add(line.trim().split(",", 3));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            int first = path.matches(PAGE_PATH + "[1-9][0-9]{0,5}")
                    ? (Integer.parseInt(path.substring(PAGE_PATH.length())) - 1) * STATIONS_PER_PAGE
                    : stations.size();
            if (first >= stations.size()) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            String host = exchange.getRequestHeaders().getFirst("Host");
            StringBuilder page = new StringBuilder("<html><body>\n");
            for (String[] station : stations.subList(first, Math.min(first + STATIONS_PER_PAGE, stations.size()))) {
                page.append("<a href=\"/radios/").append(station[0]).append("\"><img src=\"//").append(host)
                        .append('/').append(station[1]).append("\" title=\"").append(station[2]).append("\"></a>\n");
            }
            byte[] body = page.append("</body></html>\n").toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }
}
