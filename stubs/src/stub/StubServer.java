/*
 * Answers the app's requests to the two sites from data loaded once: start fills the page, song,
 * video and media maps from the catalogue before the server takes requests, and handle then only
 * reads them, choosing a response by Host header and path. A list page, song page or video page is
 * built as HTML from a catalogue entry, a media address or picture id returns a file's bytes, and
 * anything else gets 404. A song or video line joins the last page or cartoons line above it, so
 * the catalogue must open with one of those.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the two web sites that the app reads and plays from, which can't be reached here:
 * www.9ku.com (song and story lists, song pages, cartoon lists and video pages, pictures) and
 * mp3.haoge500.com (the mp3 and mp4 files). An HTTPS server on 127.0.0.1:443 renders every page
 * from stubs/catalogue.txt in the markup that the app scrapes, serves the bytes of stubs/media for
 * the media addresses that the catalogue holds, and answers 404 for anything else.
 *
 * It runs inside the test JVM, started by surefire as a JUnit RunListener before the first test;
 * the JVM's hosts file (stubs/hosts) and trust store (made by stubs/certificate.sh) point the two
 * names at it, so the app's code is unchanged.
 */
public class StubServer extends RunListener {

    private static final String SITE = "www.9ku.com";
    private static final String MEDIA = "mp3.haoge500.com";
    private static final Pattern SONG_PAGE = Pattern.compile("/play/(\\d+)\\.htm");
    private static final Pattern VIDEO_PAGE = Pattern.compile("/video/(\\d+)\\.htm");
    private static final Pattern PICTURE = Pattern.compile("/pic/(\\d+)\\.png");

    private static HttpsServer server;

    /** A list page: its form and its entries (song or video ids) in order. */
    private static final Map<String, Page> pages = new LinkedHashMap<>();
    /** Songs and videos by id: their catalogue fields. */
    private static final Map<String, String[]> songs = new HashMap<>();
    private static final Map<String, String[]> videos = new HashMap<>();
    /** Media paths on mp3.haoge500.com and the file of stubs/media that each serves. */
    private static final Map<String, String> media = new HashMap<>();

    private static class Page {
        final String form;
        final List<String> ids = new ArrayList<>();

        Page(String form) {
            this.form = form;
        }
    }

    @Override
    public void testRunStarted(Description description) throws Exception {
        start();
    }

    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        load(Paths.get("stubs", "catalogue.txt"));
        char[] pass = "childrensong".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            keys.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", StubServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread thread = new Thread(r, "stub-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        // One request before any test: the server's first handshake then comes before Robolectric
        // puts Conscrypt first among the providers, which a later first handshake does not survive.
        HttpURLConnection warmUp = (HttpURLConnection) new URL("https://localhost/").openConnection();
        warmUp.getResponseCode();
        warmUp.disconnect();
    }

    private static void load(Path catalogue) throws IOException {
        Page page = null;
        for (String line : Files.readAllLines(catalogue, StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\t");
            switch (f[0]) {
                case "page":
                    page = new Page(f[2]);
                    pages.put(f[1], page);
                    break;
                case "cartoons":
                    page = new Page("cartoons");
                    pages.put(f[1], page);
                    break;
                case "song":
                    page.ids.add(f[1]);
                    songs.put(f[1], f);
                    if (!f[9].equals("-")) {
                        // Every song address serves the same stubs/media/song.mp3, and every video
                        // the same cartoon.mp4, where the real media host gives each song and
                        // video its own file.
                        media.put(f[9], "song.mp3");
                    }
                    break;
                case "video":
                    page.ids.add(f[1]);
                    videos.put(f[1], f);
                    media.put(f[3], "cartoon.mp4");
                    break;
                default:
                    throw new IOException("unknown catalogue line: " + line);
            }
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        try {
            if (host.equals(MEDIA) && media.containsKey(path)) {
                String file = media.get(path);
                send(exchange, file.endsWith(".mp3") ? "audio/mpeg" : "video/mp4",
                        Files.readAllBytes(Paths.get("stubs", "media", file)));
                return;
            }
            if (host.equals(SITE)) {
                String html = page(path);
                if (html != null) {
                    send(exchange, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                    return;
                }
                Matcher picture = PICTURE.matcher(path);
                if (picture.matches() && (songs.containsKey(picture.group(1)) || videos.containsKey(picture.group(1)))) {
                    send(exchange, "image/png", Files.readAllBytes(Paths.get("stubs", "media", "picture.png")));
                    return;
                }
            }
            exchange.sendResponseHeaders(404, -1);
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The page at this path of www.9ku.com, or null when the catalogue has none. */
    private static String page(String path) {
        Page list = pages.get(path);
        if (list != null) {
            return html("", listBody(list));
        }
        Matcher song = SONG_PAGE.matcher(path);
        if (song.matches() && songs.containsKey(song.group(1))) {
            String[] f = songs.get(song.group(1));
            String json = "{\"title\":\"" + f[2] + "\",\"pubDate\":\"" + f[3] + "\"}";
            return html("<script type=\"application/ld+json\">" + json + "</script>",
                    "<div class=\"t-i\"><img src=\"https://" + SITE + "/pic/" + f[1] + ".png\" alt=\"" + f[2] + "\"></div>"
                            + "<div class=\"t-t\"><h1>" + f[2] + "</h1>"
                            + "<p class=\"p1\">歌名：" + f[2] + "</p>"
                            + "<p class=\"p1\">发布：" + f[3].substring(0, 10) + "</p>"
                            + "<p class=\"p1\">语言：" + f[4] + " 大小：" + f[5] + " 时长：" + f[6]
                            + " 比特率：" + f[7] + " 评分：" + f[8] + "</p></div>");
        }
        Matcher video = VIDEO_PAGE.matcher(path);
        if (video.matches() && videos.containsKey(video.group(1))) {
            String[] f = videos.get(video.group(1));
            return html("", "<div class=\"videoInfo\"><h1>" + f[2] + "</h1><video src=\"https://" + MEDIA + f[3]
                    + "\" controls></video></div>");
        }
        return null;
    }

    private static String listBody(Page list) {
        StringBuilder body = new StringBuilder();
        int number = 1;
        for (String id : list.ids) {
            if (list.form.equals("cartoons")) {
                String[] f = videos.get(id);
                body.append("<li><a href=\"/video/").append(id).append(".htm\"><img src=\"https://").append(SITE)
                        .append("/pic/").append(id).append(".png\"><p>").append(f[2]).append("</p></a></li>");
            } else if (list.form.equals("ol")) {
                body.append("<li>").append(number++).append(". <a href=\"/play/").append(id).append(".htm\">")
                        .append(songs.get(id)[2]).append("</a></li>");
            } else {
                body.append("<li><a class=\"songName\" href=\"/play/").append(id).append(".htm\">")
                        .append(songs.get(id)[2]).append("</a></li>");
            }
        }
        switch (list.form) {
            case "cartoons":
                return "<div class=\"gd-main-con\"><ul>" + body + "</ul></div>";
            case "ol":
                return "<div class=\"songList songList960 clearfix\"><ol>" + body + "</ol></div>";
            default:
                return "<ul>" + body + "</ul>";
        }
    }

    private static String html(String head, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">" + head + "</head><body>" + body + "</body></html>";
    }
}
