/*
 * Searches a video site by fetching its HTML results with jsoup and turning each "media" block
 * into a Track tagged with search type "S2". From each block it takes the link, whose third path
 * segment is the site's string id, the thumbnail, the header text split into artist and title, and
 * the duration from the footer. Tracks keep that string id in bonusId and its hashCode as trackId,
 * and no stream URL is set here. getDownloadUrl loads a second page for a string id and returns
 * the first download link's href, so a playable URL costs a further request. Errors and pages
 * without a usable item give null.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class TubidyProvider extends SearchProvider {
    public final static String TAG = TubidyProvider.class.getSimpleName();

    public TubidyProvider() {
        // This format has two placeholders, both filled with the keyword.
        super("http://tubidy.mobi/search.php?q=%1$s&org=%2$s", "S2");
    }

    @Override
    public SearchResult search(String keyword) {
        SearchResult searchResult = null;
        if(!TextUtils.isEmpty(keyword)){
            // The keyword fills both the q and org parameters, without encoding.
            String searchUrl = String.format("http://tubidy.mobi/search.php?q=%1$s&org=%2$s", keyword, keyword);
            searchResult = fetchResults(searchUrl);
        }
        return searchResult;
    }

    @Override
    public SearchResult fetchResults(String searchUrl) {
        try {
            // Blocking network call; must not run on the Android main thread.
            Document searchDocument = Jsoup.connect(searchUrl).get();
            if(searchDocument != null){
                Elements elements = searchDocument.getElementsByClass("media");
                // A null element list counts as empty, which leads to a null return.
                int size = (elements != null) ? elements.size() : 0;

                if(size > 0){
                    ArrayList<Track> tracks = new ArrayList<>();

                    for(Element element : elements){
                        String title = null;
                        String artist = null;
                        String durationStr = null;
                        long duration = 0;
                        String artworkUrl = null;
                        // The site's string id, not the long id that Track keeps.
                        String trackId = null;
                        String linkStr = null;

                        Elements mediaLeft = element.getElementsByClass("media-left");
                        if(mediaLeft != null && mediaLeft.size() > 0){
                            Element mElement = mediaLeft.first();
                            if(mElement != null){
                                Elements anchorAElement = mElement.getElementsByTag("a");
                                if(anchorAElement != null && anchorAElement.size() > 0){
                                    Element linkElement = anchorAElement.first();
                                    linkStr = linkElement.attr("href");
                                    if(!TextUtils.isEmpty(linkStr)){
                                        // Splits on runs of slashes, so an href "/a/123/x" gives
                                        // {"", "a", "123", "x"} and index 2 is "123"; an href
                                        // without a leading slash yields a different index 2.
                                        String[] linkStrSplit = linkStr.split("\\/+");
                                        if(linkStrSplit != null && linkStrSplit.length >= 3){
                                            trackId = linkStrSplit[2];
                                        }
                                        // The site root is prefixed only after splitting, so the
                                        // split sees the raw href.
                                        linkStr = "http://tubidy.mobi/" + linkStr;
                                    }

                                    Elements imgElement = linkElement.getElementsByTag("img");
                                    if(imgElement != null && imgElement.size() > 0){
                                        // The first img src is kept as given for the artwork.
                                        artworkUrl = imgElement.get(0).attr("src");
                                    }
                                }
                            }
                        }

                        // Title and duration are read only when both link and artwork were found;
                        // otherwise title stays null and the item is dropped below.
                        if(!TextUtils.isEmpty(linkStr) && !TextUtils.isEmpty(artworkUrl)){
                            Elements divElements = element.getElementsByClass("media-body");
                            if(divElements != null && divElements.size() > 0){
                                Element divElement = divElements.first();
                                if(divElement != null){
                                    Elements anchorElements = divElement.getElementsByTag("a");
                                    if(anchorElements != null && anchorElements.size() > 0){
                                        Element anchorElement = anchorElements.first();
                                        // The header is the first h4 inside the first anchor of
                                        // the media body.
                                        Elements headerElements = anchorElement.getElementsByTag("h4");
                                        if(headerElements != null && headerElements.size() > 0){
                                            Element headerElement = headerElements.get(0);
                                            title = headerElement.text();
                                            if(!TextUtils.isEmpty(title)) {
                                                // "Artist - Song" gives artist "Artist" and title
                                                // "Song". With no spaced hyphen the whole text stays
                                                // the title and artist stays null. Hyphens inside
                                                // the song stay in the title.
                                                String splitTitle[] = title.split(" - ", 2);
                                                if (splitTitle != null && splitTitle.length >= 2) {
                                                    artist = splitTitle[0].trim();
                                                    title = splitTitle[1].trim();
                                                }
                                            }
                                        }
                                    }

                                    // The first footer list item containing a span is taken as the
                                    // duration, e.g. "Duration: 3:45" becomes "3:45" and 225000
                                    // ms.
                                    Elements footerElements = divElement.getElementsByClass("video-search-footer");
                                    if(footerElements != null && footerElements.size() > 0){
                                        Element footerElement = footerElements.first();
                                        Elements listElements = footerElement.getElementsByTag("li");
                                        if(listElements != null && listElements.size() > 0){
                                            for(Element itemElement : listElements){
                                                Elements spanElements = itemElement.getElementsByTag("span");
                                                if(spanElements != null && spanElements.size() > 0){
                                                    durationStr = itemElement.text();
                                                    if(!TextUtils.isEmpty(durationStr)){
                                                        durationStr = durationStr.replace("Duration: ", "").trim();
                                                        duration = parseDuration(durationStr);
                                                        // Stops at the first match so later list items
                                                        // cannot overwrite the duration.
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // Needs a title and the string id; artist may be null when the header had
                        // no " - ".
                        if(!TextUtils.isEmpty(title) && !TextUtils.isEmpty(trackId)){
                            Track track = new Track(title, artist, artworkUrl);
                            track.setBonusId(trackId);
                            // The hash of the string id becomes the long id; distinct ids can
                            // collide and the value can be negative.
                            track.setTrackId(trackId.hashCode());
                            track.setMusicSource(getSearchType());
                            track.setDuration(duration);
                            track.setDurationStr(durationStr);
                            tracks.add(track);
                        }
                    }

                    // Unlike Mp3pnProvider, a page with no usable item returns null rather than an
                    // empty result.
                    if(tracks.size() > 0){
                        SearchResult searchResult = new SearchResult();
                        searchResult.setTracks(tracks);

                        // The first anchor inside the "next" element gives a site-relative href,
                        // prefixed with the site root as in the item links.
                        Elements nextButton = searchDocument.getElementsByClass("next");
                        if(nextButton != null && nextButton.size() > 0){
                            Element nextElement = nextButton.first();
                            Elements anchorElement = nextElement.getElementsByTag("a");
                            if(anchorElement != null && anchorElement.size() > 0){
                                String nextUrl = anchorElement.first().attr("href");
                                if(!TextUtils.isEmpty(nextUrl)){
                                    nextUrl = "http://tubidy.mobi/" + nextUrl;
                                    searchResult.setNextPage(nextUrl);
                                }
                            }
                        }

                        return searchResult;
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
        // Stays null when the id is empty, any expected element is missing or the request throws.
        String downloadUrl = null;
        if(!TextUtils.isEmpty(downloadId)) {
            // Builds the download page URL from the string id.
            String downloadLink = String.format("http://tubidy.mobi/watch.php?id=%1$s&p=3gp-mobile&act=down&lnk=6", downloadId);
            try {
                // A second blocking request, made for each track resolved this way.
                Document downLoadDocument = Jsoup.connect(downloadLink).get();
                if (downLoadDocument != null) {
                    Elements downLoadBoxElements = downLoadDocument.getElementsByClass("row donwload-box");
                    if(downLoadBoxElements != null && downLoadBoxElements.size() > 0) {
                        Element downLoadBoxElement = downLoadBoxElements.first();
                        Elements downLoadAreaElements = downLoadBoxElement.getElementsByClass("list-group-item big");
                        if(downLoadAreaElements != null && downLoadAreaElements.size() > 0){
                            Element downLoadAElement = downLoadAreaElements.first();
                            Elements itemDownLoadLinkElements = downLoadAElement.getElementsByTag("a");
                            if(itemDownLoadLinkElements != null && itemDownLoadLinkElements.size() > 0) {
                                Element itemDownLoadElement = itemDownLoadLinkElements.first();
                                // Follows the first download box, then its first big list item,
                                // then that item's first anchor, and returns the anchor's href as
                                // written on the page.
                                downloadUrl = itemDownLoadElement.attr("href");
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return downloadUrl;
    }
}
