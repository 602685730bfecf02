/*
 * Runs track search. Typed text fetches query suggestions, and a submitted query is sent to the
 * SearchProvider chosen by the saved search type. Network work is queued on ThreadPoolManager's
 * download pool, and the static background methods post their results back through runOnUiThread.
 * results is one list shared by the adapter and later pages: showResults replaces it,
 * onNextPageResult appends to it, and nextPageUrl together with the list view's page counter
 * decides whether more pages may load. destroyed keeps late results from touching a torn-down
 * fragment, and an optional bubble popup points at the source button while the tip pref is set.
 */
package com.pelvavio.musicplayer.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daasuu.bl.BubbleLayout;
import com.daasuu.bl.BubblePopupHelper;
import com.pelvavio.musicplayer.MainActivity;
import com.pelvavio.musicplayer.R;
import com.pelvavio.musicplayer.abtractclass.fragment.DBFragment;
import com.pelvavio.musicplayer.view.DBRecyclerView;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import unnamed.Constants;
import unnamed.AppPrefs;
import unnamed.Logger;
import unnamed.NetworkUtils;
import unnamed.SearchProvider;
import unnamed.SearchResult;
import unnamed.StreamFetcher;
import unnamed.StringUtil;
import unnamed.SuggestionAdapter;
import unnamed.SuggestionParser;
import unnamed.ThreadPoolManager;
import unnamed.Track;
import unnamed.TrackAdapter;

public class FragmentSearchTrack extends DBFragment implements View.OnClickListener, DBRecyclerView.OnDBListViewListener, Constants {
    public static final String TAG = FragmentSearchTrack.class.getSimpleName();

    MainActivity activity;
    DBRecyclerView resultList;
    TextView noResultText;

    /**
     * Set in onDestroy; showResults and onNextPageResult check it because background work can
     * finish after the fragment is gone.
     */
    boolean destroyed;
    AutoCompleteTextView searchInput;
    AVLoadingIndicatorView loadingIndicator;
    private View loadingFooter;
    ArrayList<Track> results;
    private TrackAdapter resultAdapter;
    /**
     * URL of the next result page, empty or null when there is none; it decides whether paging is
     * enabled.
     */
    String nextPageUrl;

    private Button sourceButton;

    private BubbleLayout popupLayout;
    private PopupWindow popupWindow;
    /**
     * The current suggestion list; showSuggestions clears the old one and replaces it on each
     * call.
     */
    ArrayList<String> suggestions;

    @Override
    public View createFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_songs, container, false);
    }

    @Override
    public void loadData() {
        activity = (MainActivity) getActivity();
        searchInput = (AutoCompleteTextView) rootView.findViewById(R.id.edit_search);
        searchInput.setTypeface(activity.regularFont);
        searchInput.setOnEditorActionListener(SearchEditorActionListener.create(this));
        setupSearchWatcher();
        resultList = (DBRecyclerView) rootView.findViewById(R.id.list_datas);
        activity.setupRecyclerView(resultList, null);
        loadingIndicator = (AVLoadingIndicatorView) rootView.findViewById(R.id.progressBar1);
        noResultText = (TextView) rootView.findViewById(R.id.tv_no_result);
        noResultText.setTypeface(activity.regularFont);
        sourceButton = (Button) rootView.findViewById(R.id.btn_source);
        sourceButton.setTypeface(activity.boldFont);
        sourceButton.setText(AppPrefs.getSearchType(activity));
        sourceButton.setOnClickListener(this);
        loadingFooter = rootView.findViewById(R.id.loading_footer);
        // A threshold of 1 lets the suggestion dropdown open after a single typed character.
        searchInput.setThreshold(1);
        rootView.findViewById(R.id.btn_search).setOnClickListener(this);

        // The popup is only built here; showPopup must be called afterward to display it.
        setupTutorialPopup();
    }

    static boolean onSearchEditorAction(FragmentSearchTrack fragment, TextView view, int actionId, KeyEvent event) {
        // Only the IME search action triggers a search and is reported as handled; for any other
        // action false is returned, so the default handling goes on.
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            handled = true;
            fragment.performSearch();
        }
        return handled;
    }

    private void setupSearchWatcher() {
        searchInput.addTextChangedListener(new TextWatcher() {
            private String previousText;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Suggestions are fetched only for non-empty text that differs, ignoring case,
                // from the previous text: typing "abc" and then changing it to "ABC" fetches once.
                // previousText is updated even for empty text, so clearing and retyping fetches
                // again.
                String query = String.valueOf(charSequence);
                if (!TextUtils.isEmpty(query)) {
                    if (previousText == null || !previousText.equalsIgnoreCase(query)) {
                        fetchSuggestions(query);
                    }
                }
                previousText = query;
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    final void performSearch() {
        NetworkUtils.hideKeyboard(activity, searchInput);
        // While the list is loading another page, a new search is refused with a toast; otherwise
        // the late page result would be appended to whichever results list is current at that
        // point.
        if (resultList.isLoadingPage()) {
            activity.showToastResource(R.string.info_loading_more);
        } else {
            search(searchInput.getText().toString());
        }
    }

    private void showResults(SearchResult results) {
        if (!destroyed) {
            resultList.setLoadingPage(false);
            // The adapter is detached before the old list is cleared, and the new list is taken
            // directly from the SearchResult without copying.
            resultList.setAdapter(null);
            if (this.results != null) {
                this.results.clear();
                this.results = null;
            }
            this.results = results.getTracks();
            nextPageUrl = results.getNextPage();
            // An empty or null track list shows the no-songs text and removes the load-more
            // listener; the list view itself was already hidden by search.
            if (this.results == null || this.results.size() <= 0) {
                noResultText.setText(R.string.title_no_songs);
                noResultText.setVisibility(View.VISIBLE);
                resultList.setOnDBListViewListener(null);
            } else {
                resultList.setVisibility(View.VISIBLE);
                noResultText.setVisibility(View.GONE);
                // A fresh result starts the page counter at 1, and onNextPageResult counts up from
                // there.
                resultList.setCurrentPage(1);
                resultAdapter = new TrackAdapter(activity, this.results, activity.boldFont, activity.lightFont);
                resultList.setAdapter(resultAdapter);
                resultAdapter.setOnTrackListener(new TrackAdapter.OnTrackListener() {
                    @Override
                    public void onTrackClick(Track track) {
                        // The click passes the whole shared results list, including any pages
                        // appended to it later.
                        activity.playSongList(track, FragmentSearchTrack.this.results);
                    }

                    @Override
                    public void onDownloadClick(Track track) {
                        activity.downloadSong(track, false);
                    }
                });
                // Paging is enabled, and this fragment listens for load-more, only when the result
                // names a next page.
                resultList.setAllowAddPage(!TextUtils.isEmpty(this.nextPageUrl));
                if (!TextUtils.isEmpty(this.nextPageUrl)) {
                    resultList.setOnDBListViewListener(this);
                } else {
                    resultList.setOnDBListViewListener(null);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        if (results != null) {
            results.clear();
            results = null;
        }
    }

    public void search(String query) {
        // An empty query or no connection shows a toast and leaves the current results as they
        // are.
        if (StringUtil.isNullOrEmpty(query)) {
            activity.showToastResource(R.string.info_empty);
            return;
        } else if (!NetworkUtils.isOnline(activity)) {
            activity.showToastResource(R.string.info_lose_internet);
            return;
        }
        // The input is cleared and both result views are hidden until the result comes back on the
        // UI thread.
        searchInput.setText("");
        noResultText.setVisibility(View.GONE);
        resultList.setVisibility(View.GONE);
        loadingIndicator.setVisibility(View.VISIBLE);
        ThreadPoolManager.getInstance().getDownloadPool().execute(SearchRunnable.create(this, query));
    }

    static void searchInBackground(FragmentSearchTrack fragment, String query) {
        // Runs off the UI thread. The provider is looked up by the saved search type on every
        // search, and the query is URL-encoded before it reaches the provider; an unknown type
        // yields a null result, which is posted back just like a failed search.
        SearchProvider searcher = fragment.activity.dataManager.findProvider(AppPrefs.getSearchType(fragment.activity));
        SearchResult result = searcher != null ? searcher.search(StringUtil.urlEncode(query)) : null;
        fragment.activity.runOnUiThread(SearchResultRunnable.create(fragment, result));
    }

    static void onSearchResult(FragmentSearchTrack fragment, SearchResult result) {
        // The spinner is hidden in both cases; a null result shows the server error text instead
        // of results.
        fragment.loadingIndicator.setVisibility(View.GONE);
        if (result == null) {
            fragment.noResultText.setVisibility(View.VISIBLE);
            fragment.noResultText.setText(R.string.info_server_error);
        } else {
            fragment.showResults(result);
        }
    }

    @Override
    public void refresh() {
        // Repaints the list after onNextPageResult appends to the shared list; does nothing before
        // the first results arrive.
        if (resultAdapter != null) {
            resultAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_search:
                performSearch();
                break;
            case R.id.btn_source:
                cycleSearchSource();
                break;
            default:
                break;
        }
    }

    private void cycleSearchSource() {
        // Moves the saved search type to the next entry of SEARCH_SOURCE and wraps around: with
        // three entries, index 2 goes to 3, which is out of range, so it becomes 0. An empty saved
        // type, or one not in the array, changes nothing.
        String site = AppPrefs.getSearchType(activity);
        if (!TextUtils.isEmpty(site)) {
            int pos = -1;
            for (int i = 0; i < SEARCH_SOURCE.length; ++i) {
                if (site.equalsIgnoreCase(SEARCH_SOURCE[i])) {
                    pos = i;
                    break;
                }
            }
            if (pos >= 0) {
                pos++;
                pos = pos < SEARCH_SOURCE.length ? pos : 0;
                AppPrefs.setSearchType(activity, SEARCH_SOURCE[pos]);
                sourceButton.setText(SEARCH_SOURCE[pos]);
            }
        }
    }

    @Override
    public void onLoadMore() {
        // Offline, a toast is shown and no page is requested.
        if (!NetworkUtils.isOnline(activity)) {
            activity.showToastResource(R.string.info_lose_internet);
        } else {
            ThreadPoolManager.getInstance().getDownloadPool().execute(NextPageRunnable.create(this));
        }
    }

    static void loadNextPageInBackground(FragmentSearchTrack fragment) {
        Logger.d(TAG, "=========>mUrlNext=" + fragment.nextPageUrl);
        if (!TextUtils.isEmpty(fragment.nextPageUrl)) {
            // The provider is resolved from the saved type at this moment, so switching source
            // between pages fetches nextPageUrl through the new provider.
            SearchProvider searcher = fragment.activity.dataManager.findProvider(AppPrefs.getSearchType(fragment.activity));
            SearchResult result = searcher != null ? searcher.fetchResults(fragment.nextPageUrl) : null;
            fragment.activity.runOnUiThread(NextPageResultRunnable.create(fragment, result));
        }
    }

    static void onNextPageResult(FragmentSearchTrack fragment, SearchResult result) {
        // The footer and the list's adding flag are reset before the destroyed check, so this
        // happens even after destroy.
        fragment.hideLoadingFooter();
        fragment.resultList.setStartAddingPage(false);
        if (!fragment.destroyed) {
            if (result == null) {
                fragment.activity.showToastResource(R.string.info_server_error);
            } else {
                // nextPageUrl is replaced even when the page has no tracks, and in that case
                // paging is then turned off below.
                fragment.nextPageUrl = result.getNextPage();
                int currentPage = fragment.resultList.getCurrentPage();
                ArrayList<Track> tracks = result.getTracks();
                if (tracks != null && tracks.size() > 0) {
                    // Trace: after showResults the page is 1. The first load gives nextPage 2 and
                    // the second gives 3, and both keep paging on. The third gives 4; its tracks
                    // are still appended, and then setAllowAddPage(false) ends paging.
                    int nextPage = currentPage + 1;
                    for (Track track : tracks) {
                        fragment.results.add(track);
                    }
                    fragment.refresh();
                    // Paging stops after the third page
                    if (!TextUtils.isEmpty(fragment.nextPageUrl) && nextPage <= 3) {
                        fragment.resultList.setAllowAddPage(true);
                        fragment.resultList.setCurrentPage(nextPage);
                        return;
                    }
                }
                // Reached on an empty page, when there is no next URL, or when the page cap is
                // passed.
                fragment.resultList.setAllowAddPage(false);
            }
        }
    }

    @Override
    public void hideLoadingFooter() {
        if (loadingFooter != null) {
            loadingFooter.setVisibility(View.GONE);
        }
    }

    @Override
    public void showLoadingFooter() {
        if (loadingFooter != null) {
            loadingFooter.setVisibility(View.VISIBLE);
        }
    }

    private void fetchSuggestions(String query) {
        // Offline, suggestions are skipped without any message, unlike search, which shows a
        // toast.
        if (NetworkUtils.isOnline(activity)) {
            ThreadPoolManager.getInstance().getDownloadPool().execute(SuggestionRunnable.create(this, query));
        }
    }

    static void fetchSuggestionsInBackground(FragmentSearchTrack fragment, String query) {
        // The request carries the default locale's country code and the URL-encoded query; if the
        // stream cannot be opened or parsing returns null, nothing is posted and the old
        // suggestions stay.
        String url = String.format("http://suggestqueries.google.com/complete/search?ds=yt&output=toolbar&hl=%1$s&q=%2$s",
                Locale.getDefault().getCountry(), StringUtil.urlEncode(query));
        Logger.d(TAG, "==========>url search=" + url);
        InputStream stream = StreamFetcher.openStream(url);
        if (stream != null) {
            ArrayList<String> list = SuggestionParser.parse(stream);
            if (list != null) {
                fragment.activity.runOnUiThread(SuggestionResultRunnable.create(fragment, list));
            }
        }
    }

    static void showSuggestions(FragmentSearchTrack fragment, ArrayList list) {
        // The adapter is detached before the old list is cleared, and the given list becomes
        // suggestions without a copy.
        fragment.searchInput.setAdapter(null);
        if (fragment.suggestions != null) {
            fragment.suggestions.clear();
            fragment.suggestions = null;
        }
        fragment.suggestions = list;
        SuggestionAdapter adapter = new SuggestionAdapter(fragment.activity, R.layout.item_suggestion, fragment.activity.regularFont, list);
        adapter.setOnSuggestionClickListener(SuggestionClickListener.create(fragment));
        fragment.searchInput.setAdapter(adapter);
        fragment.searchInput.setThreshold(1);
        // showDropDown opens the list right away instead of waiting for the next keystroke.
        fragment.searchInput.showDropDown();
    }

    static void onSuggestionClick(FragmentSearchTrack fragment, String query) {
        NetworkUtils.hideKeyboard(fragment.activity, fragment.searchInput);
        // Refused while a further page loads, as performSearch does.
        if (fragment.resultList.isLoadingPage()) {
            fragment.activity.showToastResource(R.string.info_loading_more);
        } else {
            // A chosen suggestion goes through search, which also clears the input and checks
            // connectivity.
            fragment.search(query);
        }
    }

    /**
     * Built only while the source tip is shown. Otherwise popupWindow stays null and showPopup
     * returns false.
     */
    private void setupTutorialPopup() {
        if (AppPrefs.isShowSourceTip(activity)) {
            // Inflated with a null parent because the bubble lives inside its own PopupWindow.
            popupLayout = (BubbleLayout) LayoutInflater.from(activity).inflate(R.layout.buble_popup_menu, null);
            popupWindow = BubblePopupHelper.create(activity, popupLayout);
            // The dismiss listener and the close listener both hold this fragment.
            popupWindow.setOnDismissListener(PopupDismissListener.create(this));
            TextView title = (TextView) popupLayout.findViewById(R.id.tv_title);
            title.setTypeface(activity.regularFont);
            View close = popupLayout.findViewById(R.id.img_close);
            close.setOnClickListener(PopupCloseClickListener.create(this));
        }
    }

    static void onPopupCloseClick(FragmentSearchTrack fragment, View view) {
        // Saving the pref as false means that the next loadData skips building the popup.
        AppPrefs.setShowSourceTip(fragment.activity, false);
        fragment.dismissPopup();
    }

    public void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            // Nulling the window makes later showPopup calls return false.
            popupWindow = null;
        }
    }

    public boolean showPopup() {
        try {
            if (activity != null && sourceButton != null) {
                int[] xy = new int[2];
                sourceButton.getLocationInWindow(xy);
                int x = xy[0];
                int y = xy[1];
                // A window location of (0,0) is treated as not placed yet, and false is returned
                // without showing anything.
                if (x == 0 && y == 0) {
                    return false;
                }
                if (popupWindow != null) {
                    // The bubble is placed at the button's left edge, just below it, at y plus the
                    // button's height.
                    popupWindow.showAtLocation(sourceButton, Gravity.NO_GRAVITY, x, y + sourceButton.getHeight());
                    return true;
                }
            }
        } catch (Exception exc) {
            // Any failure while showing is printed and reported as false.
            exc.printStackTrace();
        }
        return false;
    }
}
