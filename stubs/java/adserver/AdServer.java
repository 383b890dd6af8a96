// Stand-in for the ad network's server: not the real service, only what lets the library run here.
// It listens for HTTPS on 127.0.0.1 port 443 (stubs/hosts points the ad host names there; the build makes
// its certificate and hands it to the test JVM as key and trust store), answers each request
// the library makes from an inventory that a test sets, and keeps every request it took.
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.net.ssl.SSLContext;

public class AdServer {

    public static class Request {
        public final String host;
        public final String path;
        public final Map<String, String> fields;

        Request(String host, String path, Map<String, String> fields) {
            this.host = host;
            this.path = path;
            this.fields = fields;
        }
    }

    // what sia answers: whether an ad is available
    public volatile boolean adAvailable = true;
    // href of the banner page's one ad link: <x>;<type>;<target>;<adId>
    public volatile String bannerLink = "ad;view;http://www.example.com/;0";
    // app-list ads, each the children of one <ad>; the server adds their image and icon
    public final List<Map<String, String>> listAds = new CopyOnWriteArrayList<>();
    // when set, gali answers this text instead of the list
    public volatile String listReply;
    // splash ads in the order gsi hands them out (the last one again after that); the server adds their url
    public final List<Map<String, String>> splashAds = new CopyOnWriteArrayList<>();

    private final List<Request> requests = new CopyOnWriteArrayList<>();
    private final HttpsServer server;
    private int splashIndex;

    public AdServer() throws Exception {
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static Map<String, String> ad(String... namesAndValues) {
        Map<String, String> ad = new LinkedHashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            ad.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        return ad;
    }

    // the requests that reached a path, in order
    public List<Request> requests(String path) {
        List<Request> found = new ArrayList<>();
        for (Request request : requests) {
            if (request.path.equals(path)) {
                found.add(request);
            }
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        String path = exchange.getRequestURI().getPath();
        String form = exchange.getRequestURI().getRawQuery();
        if (exchange.getRequestMethod().equals("POST")) {
            form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        }
        requests.add(new Request(host, path, parseForm(form)));

        byte[] body = answer(host, path);
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null || body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }

    private byte[] answer(String host, String path) throws IOException {
        String imageUrl = "https://" + host + "/img/ad.png";
        switch (path) {
            case "/ads.svc/sia/":
                return bytes(String.valueOf(adAvailable));
            case "/ad.aspx":
                return bytes("<html><body><a href=\"" + bannerLink + "\">ad</a></body></html>");
            case "/ads.svc/gali/":
                if (listReply != null) {
                    return bytes(listReply);
                }
                StringBuilder list = new StringBuilder("<ads>");
                for (Map<String, String> ad : listAds) {
                    Map<String, String> full = new LinkedHashMap<>(ad);
                    full.put("image", imageUrl);
                    full.put("icon", imageUrl);
                    appendAd(list, full);
                }
                return bytes(list.append("</ads>").toString());
            case "/ads.svc/gsi/":
                StringBuilder splash = new StringBuilder("<ads>");
                if (!splashAds.isEmpty()) {
                    Map<String, String> full = new LinkedHashMap<>(splashAds.get(Math.min(splashIndex++, splashAds.size() - 1)));
                    full.put("url", imageUrl);
                    appendAd(splash, full);
                }
                return bytes(splash.append("</ads>").toString());
            case "/img/ad.png":
                return Files.readAllBytes(Paths.get("stubs", "ad.png"));
            case "/ads.svc/le/":
            case "/ads.svc/pbaci/":
            case "/ads.svc/alavi/":
            case "/ads.svc/alaci/":
            case "/ads.svc/savi/":
            case "/ads.svc/saci/":
                return new byte[0];
            default:
                return null;
        }
    }

    private static void appendAd(StringBuilder xml, Map<String, String> ad) {
        xml.append("<ad>");
        for (Map.Entry<String, String> field : ad.entrySet()) {
            String value = field.getValue().replace("&", "&amp;").replace("<", "&lt;");
            xml.append('<').append(field.getKey()).append('>').append(value)
                    .append("</").append(field.getKey()).append('>');
        }
        xml.append("</ad>");
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
