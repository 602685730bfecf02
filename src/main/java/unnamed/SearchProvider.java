/*
 * Base class for the site scrapers: it holds the URL format and the search type code that a
 * provider stamps on its tracks, plus a shared parser for "m:ss" durations. Subclasses implement
 * search for a keyword, fetchResults for a full page URL, first or next, and getDownloadUrl.
 */
package unnamed;

import android.text.TextUtils;

public abstract class SearchProvider {
    private String searchUrlFormat;
    private String searchType;

    public SearchProvider(String searchUrlFormat, String searchType){
        this.searchUrlFormat = searchUrlFormat;
        this.searchType = searchType;
    }

    public String getSearchType(){ return searchType; }

    /**
     * Uses only the first two colon-separated parts, as minutes and seconds, and returns
     * milliseconds: "4:05" gives 245000 and "1:02:03" gives 62000. Null, empty or colon-free input
     * gives 0, and a part with non-digits adds nothing.
     */
    public long parseDuration(String duration){
        long durationval = 0;

        if(!TextUtils.isEmpty(duration)){
            String[] durationSplit = duration.split(":");
            if(durationSplit != null && durationSplit.length >= 2){
                String minutes = durationSplit[0];
                String seconds = durationSplit[1];

                if(TextUtils.isDigitsOnly(minutes)){
                    durationval = durationval + (Integer.parseInt(minutes) * 60);
                }

                if(TextUtils.isDigitsOnly(seconds)){
                    durationval = durationval + Integer.parseInt(seconds);
                }

                // Seconds are summed first and then scaled once to milliseconds.
                durationval = durationval * 1000;
            }
        }

        return durationval;
    }

    public abstract SearchResult search(String keyword);
    public abstract SearchResult fetchResults(String url);
    public abstract String getDownloadUrl(long trackId, String downloadId);
}
