/*
 * One page of scraped tracks plus the URL of the next page, which stays null when the page had no
 * next link.
 */
package unnamed;

import java.util.ArrayList;

public class SearchResult {
    private ArrayList<Track> tracks;
    private String nextPage;

    public ArrayList<Track> getTracks() {
        return tracks;
    }

    public void setTracks(ArrayList<Track> tracks) {
        this.tracks = tracks;
    }

    public String getNextPage() {
        return nextPage;
    }

    public void setNextPage(String nextPage) {
        this.nextPage = nextPage;
    }
}
