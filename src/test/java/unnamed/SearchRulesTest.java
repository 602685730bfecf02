/*
 * Tests of the parsing behind search: duration strings, the result pages of both sources, S2's
 * download-link lookup and the suggestion XML. Each page test serves hand-built HTML from a local
 * server through serve and passes its URL to the provider's fetchResults. The tests pin which
 * items are dropped, how ids, headers and durations are read, and how the next-page link is made
 * absolute.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pelvavio.musicplayer.AppCase;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/** The parsing the Search job rests on: durations, both sites' pages, S2's download page, suggestions. */
public class SearchRulesTest extends AppCase {

    /** Serves one page from this machine and returns its URL. */
    static String serve(String html) throws Exception {
        // Each call starts its own server on a free port, and every path on it returns the same
        // page.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = html.getBytes(StandardCharsets.UTF_8);
            // The charset is declared so the page is read back as UTF-8.
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/page";
    }

    @Test
    public void parseDurationReadsMinutesAndSeconds() {
        SearchProvider provider = new Mp3pnProvider();
        // Durations are in milliseconds: "3:25" is 3 × 60 + 25 = 205 s, or 205000.
        assertEquals(205000, provider.parseDuration("3:25"));
        // Only the first two fields are read, so "1:02:03" gives 1 min 2 s, or 62000.
        assertEquals(62000, provider.parseDuration("1:02:03"));
        // An unreadable minutes field counts as 0, leaving 25 s; a string with no colon, or null,
        // gives 0.
        assertEquals(25000, provider.parseDuration("x:25"));
        assertEquals(0, provider.parseDuration("325"));
        assertEquals(0, provider.parseDuration(null));
    }

    @Test
    public void s1PageSkipsIncompleteItemsAndFollowsTheNextLink() throws Exception {
        String item = "<div class=\"cplayer-sound-item\" %s><h4><span class=\"cplayer-data-sound-author\">%s</span>"
                + "<span class=\"cplayer-data-sound-title\">%s</span></h4><span class=\"cplayer-data-sound-time\">2:05</span></div>";
        // Of the six items, those lacking a stream URL, with an empty download URL or with an
        // empty artist are dropped, which leaves three.
        String html = "<html><body>"
                + String.format(item, "data-download-url=\"http://d/1\" data-sound-id=\"1\"", "No", "StreamUrl")
                + String.format(item, "data-sound-url=\"http://s/2\" data-download-url=\"\" data-sound-id=\"2\"", "No", "DownloadUrl")
                + String.format(item, "data-sound-url=\"http://s/3\" data-download-url=\"http://d/3\" data-sound-id=\"3\"", "", "NoArtist")
                + String.format(item, "data-sound-url=\"http://s/4\" data-download-url=\"http://d/4\" data-sound-id=\"x4\"", "Ann", "Kept")
                + String.format(item, "data-sound-url=\"http://s/5\" data-download-url=\"http://d/5\"", "Ann", "NoId")
                + String.format(item, "data-sound-url=\"http://s/6\" data-download-url=\"http://d/6\" data-sound-id=\"3000000000\"", "Ann", "LongId")
                + "<a class=\"listalka-next\" href=\"/search/s/f/kept/2/\">next</a></body></html>";
        SearchResult result = new Mp3pnProvider().fetchResults(serve(html));
        assertEquals(3, result.getTracks().size());
        // An item with no id attribute is kept with id 0, as is one whose id is not numeric.
        assertEquals(0, result.getTracks().get(1).getTrackId());
        // An id past the int range is kept whole as a long.
        assertEquals(3000000000L, result.getTracks().get(2).getTrackId());
        Track track = result.getTracks().get(0);
        assertEquals(Arrays.asList("Ann", "Kept", "http://s/4", "S1"),
                Arrays.asList(track.getArtist(), track.getTitle(), track.getPlayableUrl(), track.getMusicSource()));
        assertEquals(0, track.getTrackId());
        // "2:05" gives 125 s, or 125000.
        assertEquals(125000, track.getDuration());
        // The relative next link is made absolute against the site's fixed address, not the local
        // server's.
        assertEquals("http://mp3pn.biz/search/s/f/kept/2/", result.getNextPage());
    }

    @Test
    public void s2PageSplitsIdAndHeaderAndDropsBlocksWithoutArtwork() throws Exception {
        String block = "<div class=\"media\"><div class=\"media-left\"><a href=\"%s\">%s</a></div><div class=\"media-body\">"
                + "<a href=\"#\"><h4>%s</h4></a><div class=\"video-search-footer\"><ul><li>Views</li>"
                + "<li><span></span>Duration: 3:05</li></ul></div></div></div>";
        // The block with no artwork image is dropped, which leaves two of the three.
        String html = "<html><body>"
                + String.format(block, "/watch/abc/slug", "<img src=\"http://a/abc.png\">", "Ann Lee - Blue Sky")
                + String.format(block, "/watch/def/slug", "", "Bob - Gone")
                + String.format(block, "/watch/ghi/slug", "<img src=\"http://a/ghi.png\">", "Plain")
                + "<ul><li class=\"next\"><a href=\"search.php?q=x&amp;page=2\">next</a></li></ul></body></html>";
        SearchResult result = new TubidyProvider().fetchResults(serve(html));
        assertEquals(2, result.getTracks().size());
        Track track = result.getTracks().get(0);
        // The header splits at " - " into artist and title, and the id is the path segment after
        // /watch/.
        assertEquals(Arrays.asList("Ann Lee", "Blue Sky", "abc", "http://a/abc.png", "S2"),
                Arrays.asList(track.getArtist(), track.getTitle(), track.getBonusId(), track.getArtwork(), track.getMusicSource()));
        // The numeric track id is the hash code of that id string.
        assertEquals("abc".hashCode(), track.getTrackId());
        // "Duration: 3:05" gives 185 s, or 185000.
        assertEquals(185000, track.getDuration());
        Track plain = result.getTracks().get(1);
        assertEquals("Plain", plain.getTitle());
        // A header with no separator becomes the title alone, with a null artist.
        assertNull(plain.getArtist());
        // The entity-escaped "&amp;" in the next link is decoded, and the link is made absolute.
        assertEquals("http://tubidy.mobi/search.php?q=x&page=2", result.getNextPage());
        // A page whose only block is dropped gives a null result rather than an empty one.
        assertNull(new TubidyProvider().fetchResults(serve("<html><body>"
                + String.format(block, "/watch/def/slug", "", "Bob - Gone") + "</body></html>")));
    }

    @Test
    public void s2DownloadLinkComesFromTheTracksDownloadPage() {
        TubidyProvider provider = new TubidyProvider();
        assertEquals("http://tubidy.mobi/media/t3.mp3", provider.getDownloadUrl(0, "t3"));
        // An id with no download page, or a null id, gives null.
        assertNull(provider.getDownloadUrl(0, "t99"));
        assertNull(provider.getDownloadUrl(0, null));
    }

    @Test
    public void suggestionParserReadsEachSuggestionsData() {
        String xml = "<?xml version=\"1.0\"?><toplevel><CompleteSuggestion><suggestion data=\"love song\"/>"
                + "</CompleteSuggestion><CompleteSuggestion><suggestion data=\"lovely\"/></CompleteSuggestion></toplevel>";
        ArrayList<String> list = SuggestionParser.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        // Each CompleteSuggestion's data attribute is taken, in document order.
        assertEquals(Arrays.asList("love song", "lovely"), list);
        // Malformed XML gives null rather than a partial list.
        assertNull(SuggestionParser.parse(new ByteArrayInputStream("<toplevel><suggestion".getBytes(StandardCharsets.UTF_8))));
    }
}
