/*
 * Stand-in for every remote site the app calls, which cannot be reached here:
 *   mp3pn.biz (search pages of Mp3pnProvider, "S1", and its media files),
 *   tubidy.mobi (search and download pages of TubidyProvider, "S2", its artwork and media files),
 *   suggestqueries.google.com (search suggestions in the "toolbar" XML form),
 *   updates.example (the update check, served from the update file, read on every request).
 * The app reaches it only as an HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>),
 * so requests carry absolute URIs; dispatch is on host and path. Answers are computed from the
 * catalogue (TSV: id, artist, title, m:ss). Anything else is 404.
 *
 * Run: java stubs/server/SiteStub.java <port> [catalogue] [update-file]
 * (defaults stubs/server/catalogue.tsv and stubs/server/update.json, relative to the working dir).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

public class SiteStub {
    static final int PAGE_SIZE = 3;

    static class Track {
        String id, artist, title, duration;
    }

    static List<Track> catalogue = new ArrayList<>();
    static String updateFile;

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        String cataloguePath = args.length > 1 ? args[1] : "stubs/server/catalogue.tsv";
        updateFile = args.length > 2 ? args[2] : "stubs/server/update.json";
        for (String line : Files.readAllLines(Paths.get(cataloguePath), StandardCharsets.UTF_8)) {
            String[] cols = line.split("\t");
            if (cols.length < 4) continue;
            Track t = new Track();
            t.id = cols[0].trim();
            t.artist = cols[1].trim();
            t.title = cols[2].trim();
            t.duration = cols[3].trim();
            catalogue.add(t);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", SiteStub::handle);
        server.start();
        System.out.println("SiteStub listening on " + port);
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost();
            if (host == null) {
                host = ex.getRequestHeaders().getFirst("Host");
                if (host == null) host = "";
                host = host.replaceFirst(":\\d+$", "");
            }
            host = host.toLowerCase();
            String path = uri.getRawPath() == null ? "/" : uri.getRawPath();
            Map<String, String> rawQuery = query(uri.getRawQuery());
            if ((host.equals("mp3pn.biz") || host.equals("tubidy.mobi")) && path.matches("/media/[^/]+\\.mp3")) {
                media(ex, path.substring(7, path.length() - 4));
            } else if ((host.equals("mp3pn.biz") || host.equals("tubidy.mobi")) && path.matches("/art/[^/]+\\.png")) {
                art(ex, path.substring(5, path.length() - 4));
            } else if (host.equals("mp3pn.biz") && path.matches("/search/s/f/[^/]+/(\\d+/)?")) {
                String[] parts = path.split("/");
                mp3pnSearch(ex, parts[4], parts.length > 5 ? Integer.parseInt(parts[5]) : 1);
            } else if (host.equals("tubidy.mobi") && path.equals("/search.php") && rawQuery.containsKey("q")) {
                String page = rawQuery.get("page");
                tubidySearch(ex, rawQuery.get("q"), rawQuery.getOrDefault("org", rawQuery.get("q")),
                        page == null ? 1 : Integer.parseInt(page));
            } else if (host.equals("tubidy.mobi") && path.equals("/watch.php") && rawQuery.containsKey("id")) {
                tubidyDownload(ex, decode(rawQuery.get("id")));
            } else if (host.equals("suggestqueries.google.com") && path.equals("/complete/search")) {
                suggest(ex, decode(rawQuery.getOrDefault("q", "")));
            } else if (host.equals("updates.example") && path.equals("/data/check_update.json")) {
                send(ex, 200, "application/json; charset=utf-8", Files.readAllBytes(Paths.get(updateFile)));
            } else {
                notFound(ex);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            notFound(ex);
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return map;
    }

    static String decode(String raw) {
        return URLDecoder.decode(raw, StandardCharsets.UTF_8);
    }

    /** Tracks whose "artist title" contains the query (decoded, lowercased, trimmed). */
    static List<Track> search(String rawKeyword) {
        String q = decode(rawKeyword).toLowerCase().trim();
        List<Track> found = new ArrayList<>();
        for (Track t : catalogue) {
            if ((t.artist + " " + t.title).toLowerCase().contains(q)) found.add(t);
        }
        return found;
    }

    static List<Track> page(List<Track> all, int page) {
        int from = Math.min(all.size(), Math.max(0, (page - 1) * PAGE_SIZE));
        return all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
    }

    /** The catalogue track for a numeric id or its "t"-prefixed string id, or null. */
    static Track find(String id) {
        for (Track t : catalogue) {
            if (id.equals(t.id) || id.equals("t" + t.id)) return t;
        }
        return null;
    }

    static void mp3pnSearch(HttpExchange ex, String rawKeyword, int page) throws IOException {
        List<Track> all = search(rawKeyword);
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><title>mp3pn</title></head><body><div class=\"cplayer-list\">\n");
        for (Track t : page(all, page)) {
            String media = "http://mp3pn.biz/media/" + t.id + ".mp3";
            html.append("<div class=\"cplayer-sound-item\" data-sound-url=\"").append(media)
                    .append("\" data-download-url=\"").append(media)
                    .append("\" data-sound-id=\"").append(t.id).append("\">")
                    .append("<h4><span class=\"cplayer-data-sound-author\">").append(esc(t.artist))
                    .append("</span> &ndash; <span class=\"cplayer-data-sound-title\">").append(esc(t.title))
                    .append("</span></h4><span class=\"cplayer-data-sound-time\">").append(t.duration)
                    .append("</span></div>\n");
        }
        html.append("</div>");
        if (page * PAGE_SIZE < all.size()) {
            html.append("<a class=\"listalka-next\" href=\"/search/s/f/").append(esc(rawKeyword)).append('/')
                    .append(page + 1).append("/\">Next</a>");
        }
        html.append("</body></html>\n");
        sendHtml(ex, html);
    }

    static void tubidySearch(HttpExchange ex, String rawQ, String rawOrg, int page) throws IOException {
        List<Track> all = search(rawQ);
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><title>tubidy</title></head><body>\n");
        for (Track t : page(all, page)) {
            String id = "t" + t.id;
            String slug = (t.artist + " " + t.title).toLowerCase().replaceAll("[^a-z0-9]+", "-");
            html.append("<div class=\"media\"><div class=\"media-left\"><a href=\"/watch/").append(id).append('/').append(slug)
                    .append("\"><img src=\"http://tubidy.mobi/art/").append(id).append(".png\"></a></div>")
                    .append("<div class=\"media-body\"><a href=\"/watch/").append(id).append('/').append(slug)
                    .append("\"><h4>").append(esc(t.artist)).append(" - ").append(esc(t.title)).append("</h4></a>")
                    .append("<div class=\"video-search-footer\"><ul><li><span class=\"icon-time\"></span>Duration: ")
                    .append(t.duration).append("</li></ul></div></div></div>\n");
        }
        if (page * PAGE_SIZE < all.size()) {
            html.append("<ul class=\"pagination\"><li class=\"next\"><a href=\"search.php?q=").append(esc(rawQ))
                    .append("&amp;org=").append(esc(rawOrg)).append("&amp;page=").append(page + 1)
                    .append("\">Next</a></li></ul>\n");
        }
        html.append("</body></html>\n");
        sendHtml(ex, html);
    }

    static void tubidyDownload(HttpExchange ex, String id) throws IOException {
        Track t = find(id);
        if (t == null || !id.startsWith("t")) {
            notFound(ex);
            return;
        }
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><title>")
                .append(esc(t.artist)).append(" - ").append(esc(t.title)).append("</title></head><body>")
                .append("<div class=\"row donwload-box\"><div class=\"list-group-item big\"><a href=\"http://tubidy.mobi/media/")
                .append(id).append(".mp3\">Download MP3</a></div></div></body></html>\n");
        sendHtml(ex, html);
    }

    /** Distinct titles and artists starting with the typed text, at most 10. */
    static void suggest(HttpExchange ex, String typed) throws IOException {
        String prefix = typed.toLowerCase().trim();
        Set<String> entries = new LinkedHashSet<>();
        // Google's service suggests queries from its own data; here only catalogue titles and
        // artists can come back, matched by case-insensitive prefix, and a blank query yields an
        // empty toplevel element.
        if (!prefix.isEmpty()) {
            for (Track t : catalogue) {
                if (t.title.toLowerCase().startsWith(prefix)) entries.add(t.title);
                if (t.artist.toLowerCase().startsWith(prefix)) entries.add(t.artist);
            }
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><toplevel>");
        int n = 0;
        for (String s : entries) {
            if (n++ == 10) break;
            xml.append("<CompleteSuggestion><suggestion data=\"").append(esc(s)).append("\"/></CompleteSuggestion>");
        }
        xml.append("</toplevel>");
        send(ex, 200, "text/xml; charset=utf-8", xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz); how many depends on the id. */
    static void media(HttpExchange ex, String id) throws IOException {
        if (find(id) == null) {
            notFound(ex);
            return;
        }
        // Unlike the real sites' tracks, which run for their listed length, the body ignores the
        // catalogue's m:ss and holds 5 to 9 frames of 417 bytes with only header bytes set; abs of
        // hashCode % 5 lies in 0..4, so a body is 2085 to 3753 bytes.
        int frames = 5 + Math.abs(id.hashCode() % 5);
        byte[] data = new byte[frames * 417];
        for (int f = 0; f < frames; f++) {
            data[f * 417] = (byte) 0xFF;
            data[f * 417 + 1] = (byte) 0xFB;
            data[f * 417 + 2] = (byte) 0x90;
            data[f * 417 + 3] = (byte) 0x44;
        }
        send(ex, 200, "audio/mpeg", data);
    }

    /** A 16x16 PNG in a solid colour derived from the id. */
    static void art(HttpExchange ex, String id) throws IOException {
        if (find(id) == null) {
            notFound(ex);
            return;
        }
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        // The real site serves artwork per video; here every known id gets one flat colour from
        // its hash, so two ids may share a colour and the picture says nothing about the track.
        int rgb = (id.hashCode() * 0x9E3779B1) & 0xFFFFFF;
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) img.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        send(ex, 200, "image/png", out.toByteArray());
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static void sendHtml(HttpExchange ex, StringBuilder html) throws IOException {
        send(ex, 200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain; charset=utf-8", "Not Found\n".getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }
}
