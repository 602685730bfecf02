/*
 * Searches a music site by fetching its HTML results page with jsoup and turning each player item
 * into a Track tagged with search type "S1". search formats the keyword into the results URL and
 * calls fetchResults, which also accepts a next-page URL taken from an earlier SearchResult. Items
 * supply their stream URL, numeric id, artist, title and duration through data attributes and
 * child elements. Network or parse errors, or a page with no player items, give null.
 * getDownloadUrl returns null here; tracks from this provider carry a stream URL instead.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Mp3pnProvider extends SearchProvider {
    public final static String TAG = Mp3pnProvider.class.getSimpleName();

    public Mp3pnProvider() {
        super("http://mp3pn.biz/search/s/f/%1$s/", "S1");
    }

    @Override
    public SearchResult search(String keyword) {
        SearchResult searchResult = null;
        if(!TextUtils.isEmpty(keyword)){
            // The keyword goes into the URL without encoding, so spaces or slashes in it reach the
            // URL unchanged.
            String searchUrl = String.format("http://mp3pn.biz/search/s/f/%1$s/", keyword);
            searchResult = fetchResults(searchUrl);
        }
        return searchResult;
    }

    @Override
    public SearchResult fetchResults(String searchUrl) {
        try {
            // get() blocks on the network, so this must run off the Android main thread, where
            // network calls throw NetworkOnMainThreadException.
            Document document = Jsoup.connect(searchUrl).get();
            if(document != null){
                // Each result is an element with class "cplayer-sound-item" carrying the stream
                // URL, download URL and id as data attributes.
                Elements elements = document.getElementsByClass("cplayer-sound-item");
                if(elements != null && elements.size() > 0){
                    ArrayList<Track> tracks = new ArrayList<>();
                    for(Element element : elements){
                        if(element.hasAttr("data-sound-url")){
                            String streamUrl = element.attr("data-sound-url");
                            String downloadUrl = element.attr("data-download-url");

                            // An item lacking the download URL is skipped even though that URL is
                            // not stored on the track.
                            if(!TextUtils.isEmpty(downloadUrl) && !TextUtils.isEmpty(streamUrl)){
                                String trackIdStr = element.attr("data-sound-id");
                                long trackId = 0;
                                // Missing ids and ids with non-digit characters leave trackId at
                                // 0, so several tracks can share that id.
                                if(!TextUtils.isEmpty(trackIdStr) && TextUtils.isDigitsOnly(trackIdStr)){
                                    trackId = Long.parseLong(trackIdStr);
                                }

                                // Stays null, so tracks from this source have no artwork.
                                String artworkUrl = null;
                                String artist = null;
                                String title = null;

                                // Artist and title come from the author and title classes inside
                                // the first h4; an item missing either is dropped below.
                                Elements headerElement = element.getElementsByTag("h4");
                                if(headerElement != null && headerElement.size() > 0){
                                    Element hElement = headerElement.first();

                                    Elements artistElement = hElement.getElementsByClass("cplayer-data-sound-author");
                                    if(artistElement != null && artistElement.size() > 0){
                                        artist = artistElement.first().text();
                                    }

                                    Elements titleElement = hElement.getElementsByClass("cplayer-data-sound-title");
                                    if(titleElement != null && titleElement.size() > 0){
                                        title = titleElement.first().text();
                                    }
                                }

                                String durationStr = null;
                                Elements durElement = element.getElementsByClass("cplayer-data-sound-time");
                                if(durElement != null && durElement.size() > 0){
                                    durationStr = durElement.first().text();
                                }

                                // e.g. "3:25" gives 205000 ms; a missing duration gives 0.
                                long duration = parseDuration(durationStr);

                                if(!TextUtils.isEmpty(title) && !TextUtils.isEmpty(artist)){
                                    Track track = new Track(title, artist, artworkUrl);
                                    track.setTrackId(trackId);
                                    track.setStreamUrl(streamUrl);
                                    track.setMusicSource(getSearchType());
                                    track.setDurationStr(durationStr);
                                    track.setDuration(duration);

                                    tracks.add(track);
                                }
                            }
                        }
                    }

                    // Tests the item count, not the track count, so a page whose items are all
                    // unusable yields a result with an empty list rather than null.
                    if(elements.size() > 0){
                        SearchResult result = new SearchResult();
                        result.setTracks(tracks);

                        Elements nextPage = document.getElementsByClass("listalka-next");
                        if(nextPage != null && nextPage.size() > 0){
                            String nextHref = nextPage.first().attr("href");
                            if(!TextUtils.isEmpty(nextHref)){
                                // The next-page href is site-relative and is prefixed with the
                                // site root; without a next link the result has no next page and
                                // paging ends.
                                result.setNextPage("http://mp3pn.biz" + nextHref);
                            }
                        }

                        return result;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String getDownloadUrl(long trackId, String downloadId) {
        return null;
    }
}
