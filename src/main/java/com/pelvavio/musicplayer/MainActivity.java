/*
 * Runs the main screen: a three-page pager (search, downloaded, downloading) under a tab bar, a
 * bottom sheet whose mini player cross-fades into a larger player view as it is dragged open, and
 * the path that turns a chosen track into a queued download. Setup ends in initPlayback. A launch
 * carrying the "value" extra calls it straight from onCreate; otherwise the track lists are first
 * loaded on a pool thread and control comes back through runOnUiThread. Player callbacks, download
 * status and connectivity changes all end by redrawing pages held in the shared fragments list,
 * whose order matches the tab positions. A download is checked on the main thread, has its URL
 * resolved on a pool thread, and is queued on the main thread.
 */
package com.pelvavio.musicplayer;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.pelvavio.musicplayer.abtractclass.fragment.DBFragment;
import com.pelvavio.musicplayer.abtractclass.fragment.FragmentTabAdapter;
import com.pelvavio.musicplayer.fragment.FragmentDownloaded;
import com.pelvavio.musicplayer.fragment.FragmentDownloading;
import com.pelvavio.musicplayer.fragment.FragmentPlayerListenMusic;
import com.pelvavio.musicplayer.fragment.FragmentSearchTrack;
import com.pelvavio.musicplayer.view.CircularProgressBar;
import com.pelvavio.musicplayer.view.DBViewPager;
import com.pelvavio.musicplayer.view.MaterialIconView;

import java.io.File;
import java.util.ArrayList;

import unnamed.AppPrefs;
import unnamed.BrowserUtils;
import unnamed.Callback;
import unnamed.SearchCallback;
import unnamed.DownloadQueue;
import unnamed.DownloadTask;
import unnamed.ImageLoader;
import unnamed.Logger;
import unnamed.MediaBinder;
import unnamed.MusicLibrary;
import unnamed.DataManager;
import unnamed.NetworkUtils;
import unnamed.PlaybackListener;
import unnamed.StringUtil;
import unnamed.ThreadPoolManager;
import unnamed.Track;
import unnamed.UpdateChecker;
import unnamed.UpdateInfo;

public class MainActivity extends DBFragmentActivity implements View.OnClickListener, DBFragmentActivity.ConnectivityCallback, PlaybackListener {

    public static final String TAG = MainActivity.class.getSimpleName();

    private TabLayout tabLayout;
    private DBViewPager viewPager;
    private FrameLayout containerLayout;
    private FragmentTabAdapter pagerAdapter;
    /**
     * Filled once by setupTabs in the order Search, Downloaded, Downloading, so an index here is
     * also a tab and pager position. It stays empty until then and is nulled in onDestroy.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private TabLayout.Tab downloadingTab;
    private FragmentSearchTrack searchFragment;
    private FragmentDownloaded downloadedFragment;
    private FragmentDownloading downloadingFragment;
    private View bottomSheetView;
    private RelativeLayout musicLayout;
    private TextView singerText;
    private TextView songTitle;
    private ImageView songImage;
    private MaterialIconView nextButton;
    private AppBarLayout appBarLayout;
    private MaterialIconView playButton;
    private MaterialIconView prevButton;
    /**
     * Package-private so the static onMiniPlayerClick can reach it. It is created in bindViews,
     * and its state decides whether Back only collapses the sheet.
     */
    BottomSheetBehavior<View> bottomSheetBehavior;
    private FrameLayout playContainer;
    /**
     * False until markInitialized sets it; it is the only place in this class that does. Until
     * then, every window focus change asks showAdmobInterstitial for an ad.
     */
    boolean initialized;
    /**
     * Pixel height of the collapsed sheet. setPlayerVisible also uses it as bottom padding for the
     * pager and container, so their last rows are not hidden under the mini player.
     */
    private int peekHeight;
    private Menu optionsMenu;
    private CircularProgressBar loadingProgress;
    private FragmentPlayerListenMusic listenMusicFragment;

    /**
     * When true and the device is online, setupTabs selects the Downloading page instead of
     * Search.
     */
    private boolean downloadTypeExtra;
    /**
     * When true, onCreate skips the background load and calls initPlayback at once.
     */
    private boolean startFromNotification;
    /**
     * An activity is constructed on the main thread, so this handler posts there; it is used for
     * the 1 s delayed interstitial.
     */
    private Handler handler = new Handler();
    public MediaBinder mediaBinder;
    /**
     * Dims the player background image so the white text over it stays readable. Set in onCreate,
     * before the layout (and so the player fragment) is inflated: Glide's BitmapTransformation
     * needs a context, which the activity does not have while its fields are initialised.
     */
    public Transformation<Bitmap> backgroundTransform;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backgroundTransform = new BitmapTransformation(this) {
            @Override
            protected Bitmap transform(BitmapPool pool, Bitmap bitmap, int outWidth, int outHeight) {
                // copy gives a new mutable ARGB_8888 bitmap, leaving the input untouched. The pool
                // and the requested out size are not used, so the result keeps the source's size.
                Bitmap dimmed = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                // drawColor with no mode blends the colour over every pixel of the copy.
                new Canvas(dimmed).drawColor(0x99000000);
                return dimmed;
            }

            @Override
            public String getId() {
                // Glide folds this id into its cache key for transformed images, so a result
                // cached under it is reused while the id stays the same.
                return "com.pelvavio.musicplayer.MainActivity.backgroundTransform";
            }
        };
        setContentView(R.layout.activity_app_bar_main);

        Intent intent = getIntent();
        // The extras must be read before bindViews and initPlayback, since setupTabs chooses the
        // first page from downloadTypeExtra.
        if (intent != null) {
            downloadTypeExtra = intent.getBooleanExtra("key_download_type", false);
            startFromNotification = intent.getBooleanExtra("value", false);
        }

        initToolbar();
        setExitOnBack(true);
        dataManager.setPaused(true);
        // Marks the app online in prefs; exitApplication sets it back to false.
        AppPrefs.setOnline(this, true);
        initFragmentStack();
        // Found in the inflated layout, so this must follow setContentView. It may be null, and
        // every later use checks for that.
        listenMusicFragment = (FragmentPlayerListenMusic)
                getSupportFragmentManager().findFragmentById(R.id.fragment_listen_music);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // Unselected tabs use alpha_white and the selected tab uses white.
        tabLayout.setTabTextColors(getResources().getColor(R.color.alpha_white), getResources().getColor(R.color.white));
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        viewPager = (DBViewPager) findViewById(R.id.view_pager);
        viewPager.setPagingEnabled(true);
        containerLayout = (FrameLayout) findViewById(R.id.container);

        View imgTouchView = findViewById(R.id.img_touch);
        imgTouchView.setOnTouchListener(TouchListener.getInstance());
        isMainScreen = true;
        mediaBinder = new MediaBinder(this, 10);
        // Must run before initPlayback or any player callback, since those write to the views and
        // the sheet behaviour bound here.
        bindViews();

        // A notification launch sets up the tabs right away with no progress indicator. Any other
        // launch shows progress and loads the lists first.
        if (startFromNotification) {
            initPlayback();
        } else {
            loadInBackground();
        }
    }

    /**
     * Runs once per activity, because setupTabs adds tabs and pages each time it is called.
     * Offline, it only waits for connectivity. Online, it starts ads and resumes leftover
     * downloads. The rate dialog is offered in both cases.
     */
    final void initPlayback() {
        setupTabs();
        registerPlayerReceiver(this);
        if (!NetworkUtils.isOnline(this)) {
            registerConnectivityReceiver(this);
        } else {
            initBannerAds();
            showInterstitialAd(null);
            ArrayList<Track> tracks = dataManager.getTrackList(1);
            int size = 0;
            if (tracks != null) {
                size = tracks.size();
            }
            Logger.d(TAG, "======>size=" + size);
            DownloadQueue downloadQueue = DownloadQueue.getInstance();
            boolean running = downloadQueue.isRunning();
            // Only when the queue is idle is each track still in list 1 (the list counted in the
            // Downloading tab title) passed to downloadSong with oldTask true. That skips the
            // downloaded and already-downloading checks, so it is queued again. Three leftover
            // tracks give three downloadSong calls, each starting its own pool task.
            if (!running) {
                if (size > 0) {
                    for (Track track : tracks) {
                        downloadSong(track, true);
                    }
                }
            }
        }

        showRateDialog();
    }

    // consumes every touch on this view
    static boolean handleTouch(View view, MotionEvent event) {
        return true;
    }

    // loads the saved tracks off the main thread, then sets up the screen
    private void loadInBackground() {
        // The progress shown here is hidden in onDataLoaded once the lists are ready.
        showProgress();
        ThreadPoolManager.getInstance().getDownloadPool().execute(LoadDataRunnable.create(this));
    }

    /**
     * Does blocking work: provider setup, loading list 2 then list 1, and possibly a network fetch
     * for update info. It must not run on the main thread, and it ends by posting to the main
     * thread. Online mode is forced on while the queue runs. Otherwise, when online, it is taken
     * from the fetched info. It is left unchanged when offline or when the fetch returns null.
     */
    static void loadDataInBackground(MainActivity activity) {
        DataManager dataManager = activity.dataManager;
        dataManager.initProviders();
        dataManager.loadTrackList(2);
        dataManager.loadTrackList(1);
        if (DownloadQueue.getInstance().isRunning()) {
            dataManager.setOnlineMode(true);
        } else if (NetworkUtils.isOnline(activity)) {
            UpdateInfo info = UpdateChecker.fetchUpdateInfo();
            if (info != null) {
                dataManager.setOnlineMode(info.isOnlineMode());
            }
        }
        activity.runOnUiThread(DataLoadedRunnable.create(activity));
    }

    /**
     * Touches views and builds the tabs, so it must run on the main thread.
     */
    static void onDataLoaded(MainActivity activity) {
        activity.hideProgress();
        activity.initPlayback();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus changes happen on both gain and loss, so an ad may be requested several times
        // before initialized becomes true.
        if (!initialized) {
            showAdmobInterstitial(InitializedCallback.create(this));
        }
    }

    static void markInitialized(MainActivity activity) {
        activity.initialized = true;
    }

    private void initToolbar() {
        setupToolbar();
        setActionBarTitleRes(R.string.app_name);
        hideToolbarShadow();
        setToolbarColor(getResources().getColor(R.color.colorPrimaryDark));
    }

    /**
     * The library and data manager are released only when no player exists, so an active player
     * keeps them. Any exception there is logged and ignored, and the STOP action is still sent.
     */
    @Override
    public void exitApplication() {
        super.exitApplication();
        AppPrefs.setOnline(this, false);
        try {
            if (MusicLibrary.getInstance().getPlayer() == null) {
                MusicLibrary.getInstance().release();
                DataManager.getInstance().release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendServiceAction(".action.STOP");
    }

    private void bindViews() {
        bottomSheetView = findViewById(R.id.layout_listen_music);
        playButton = (MaterialIconView) findViewById(R.id.btn_play);
        playButton.setOnClickListener(this);
        prevButton = (MaterialIconView) findViewById(R.id.btn_prev);
        prevButton.setOnClickListener(this);
        nextButton = (MaterialIconView) findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
        songTitle = (TextView) findViewById(R.id.tv_song);
        songTitle.setTypeface(regularFont);
        // A TextView has to be selected for a marquee ellipsis to scroll, so long titles can move.
        songTitle.setSelected(true);
        singerText = (TextView) findViewById(R.id.tv_singer);
        singerText.setTypeface(regularFont);
        songImage = (ImageView) findViewById(R.id.img_song);
        loadingProgress = (CircularProgressBar) findViewById(R.id.img_status_loading);

        Resources resources = getResources();
        peekHeight = resources.getDimensionPixelOffset(R.dimen.size_img_big);
        musicLayout = (RelativeLayout) findViewById(R.id.layout_music);
        playContainer = (FrameLayout) findViewById(R.id.play_container);
        musicLayout.setOnClickListener(MiniPlayerClickListener.create(this));
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetView);
        bottomSheetBehavior.setPeekHeight(peekHeight);
        // The sheet always starts collapsed at peekHeight, showing only the mini player.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            // Per-drag state: appBarHidden keeps the app bar from being collapsed again on every
            // slide frame. previousOffset is the offset seen on the last frame.
            public boolean appBarHidden;
            public float previousOffset;

            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // Expanding hides the app bar and swaps the mini layout for the full player
                // container. Collapsing restores both and clears appBarHidden, so the next upward
                // drag can hide the bar again.
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    setAppBarExpanded(false);
                    toggleSheetVisibility(true);
                } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    appBarHidden = false;
                    setAppBarExpanded(true);
                    toggleSheetVisibility(false);
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
                // The bar hides only while the offset is rising from an already positive value.
                // For example, from 0.2 to 0.3 it hides once. The first frame after a collapse has
                // previousOffset 0 and hides nothing.
                if (previousOffset > 0 && slideOffset > previousOffset && !appBarHidden) {
                    setAppBarExpanded(false);
                    appBarHidden = true;
                }

                previousOffset = slideOffset;
                // Both layers stay visible while dragging and cross-fade. At offset 0.25 the mini
                // layout has alpha 0.75 and the player container 0.25.
                musicLayout.setVisibility(View.VISIBLE);
                playContainer.setVisibility(View.VISIBLE);
                musicLayout.setAlpha(1 - slideOffset);
                playContainer.setAlpha(slideOffset);
            }
        });

        // If the library already holds a playlist, for example after the activity is recreated,
        // the sheet reappears with the current track. The play icon then matches the actual
        // playing state.
        if (MusicLibrary.getInstance().hasCurrentPlaylist()) {
            setPlayerVisible(true);
            Track track = MusicLibrary.getInstance().getCurrentTrack();
            if (track != null) {
                showSong(track);
                playButton.setText(Html.fromHtml(getString(MusicLibrary.getInstance().isPlaying() ? R.string.icon_pause : R.string.icon_play)));
            }
        } else {
            setPlayerVisible(false);
        }
    }

    /**
     * A tap expands the sheet only when it is collapsed; in any other state it does nothing.
     */
    static void onMiniPlayerClick(MainActivity activity, View view) {
        if (activity.bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            activity.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    /**
     * True hides the mini layout and shows the full player container; onStateChanged passes true
     * when the sheet expands.
     */
    private void toggleSheetVisibility(boolean collapsed) {
        musicLayout.setVisibility(collapsed ? View.GONE : View.VISIBLE);
        playContainer.setVisibility(collapsed ? View.VISIBLE : View.GONE);
    }

    /**
     * Collapsing also drops the elevation to 0, and expanding restores card_elevation, so no
     * shadow shows while the bar is hidden.
     */
    public void setAppBarExpanded(boolean expanded) {
        appBarLayout.setExpanded(expanded);
        ViewCompat.setElevation(appBarLayout, expanded ? getResources().getDimension(R.dimen.card_elevation) : 0f);
    }

    /**
     * Tabs are added in the same order as the fragments, so tab.getPosition() can index fragments
     * directly. The page marked selected is Downloaded when offline, Downloading when
     * downloadTypeExtra is set, and Search otherwise.
     */
    private void setupTabs() {
        tabLayout.addTab(tabLayout.newTab().setText(R.string.title_search_music));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.title_my_music));
        downloadingTab = tabLayout.newTab();
        tabLayout.addTab(downloadingTab.setText(R.string.title_downloading));
        searchFragment = (FragmentSearchTrack) Fragment.instantiate(this, FragmentSearchTrack.class.getName(), new Bundle());
        fragments.add(searchFragment);
        downloadedFragment = (FragmentDownloaded) Fragment.instantiate(this, FragmentDownloaded.class.getName(), new Bundle());
        fragments.add(downloadedFragment);
        downloadingFragment = (FragmentDownloading) Fragment.instantiate(this, FragmentDownloading.class.getName(), new Bundle());
        fragments.add(downloadingFragment);
        if (!NetworkUtils.isOnline(this)) {
            downloadedFragment.setSelected(true);
        } else if (!downloadTypeExtra) {
            searchFragment.setSelected(true);
        } else {
            downloadingFragment.setSelected(true);
        }
        pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // With a limit equal to the page count (3), the pager keeps every page alive. Refresh and
        // onItemChanged calls therefore always reach a created page.
        viewPager.setOffscreenPageLimit(fragments.size());
        // This listener moves the tab indicator when the user swipes; the override only delegates.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout) {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Any open search is closed first. The search item is shown only on the Downloaded
                // page, the one page whose search callbacks act.
                closeSearch();
                viewPager.setCurrentItem(tab.getPosition());
                ((DBFragment) fragments.get(tab.getPosition())).onVisible();
                setSearchItemVisible(tab.getPosition() == fragments.indexOf(downloadedFragment));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Setting the current item also selects the matching tab through the page listener. Online
        // without the extra, the pager stays on position 0, Search.
        if (!NetworkUtils.isOnline(this)) {
            viewPager.setCurrentItem(fragments.indexOf(downloadedFragment));
            registerConnectivityReceiver(this);
        } else if (downloadTypeExtra) {
            viewPager.setCurrentItem(fragments.indexOf(downloadingFragment));
        }
        updateDownloadingTabTitle();
    }

    /**
     * Padding by peekHeight keeps content clear of the sheet. Hiding also collapses the sheet, so
     * it reappears collapsed.
     */
    private void setPlayerVisible(boolean visible) {
        bottomSheetView.setVisibility(visible ? View.VISIBLE : View.GONE);
        viewPager.setPadding(0, 0, 0, visible ? peekHeight : 0);
        containerLayout.setPadding(0, 0, 0, visible ? peekHeight : 0);
        if (!visible) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /**
     * Every page is told of the new state. Banner ads are started again only on reconnect.
     */
    @Override
    public void onConnectivityChanged(boolean isConnected) {
        if (fragments != null && fragments.size() > 0) {
            for (Fragment fragment : fragments) {
                ((DBFragment) fragment).onUserVisibilityChanged(isConnected);
            }
        }

        if (isConnected) {
            initBannerAds();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Callbacks arriving after this see null fragments. onTrackListChanged, refreshFragment,
        // refreshAllFragments and onConnectivityChanged check for that.
        if (fragments != null) {
            fragments.clear();
            fragments = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Kept so setSearchItemVisible can reach the search item later.
        optionsMenu = menu;
        // Each search callback acts only while the Downloaded tab is current. Changed and submitted
        // text are both passed to its search, and opening clears the query.
        setupSearch(menu, R.id.action_search, new SearchCallback() {
            @Override
            public void onQueryChange(String query) {
                if (downloadedFragment != null) {
                    boolean atDownloaded = viewPager.getCurrentItem() == fragments.indexOf(downloadedFragment);
                    if (atDownloaded) {
                        downloadedFragment.search(query);
                    }
                }
            }

            @Override
            public void onQuerySubmit(String query) {
                if (downloadedFragment != null) {
                    boolean atDownloaded = viewPager.getCurrentItem() == fragments.indexOf(downloadedFragment);
                    if (atDownloaded) {
                        downloadedFragment.search(query);
                    }
                }
            }

            @Override
            public void onSearchOpen() {
                if (downloadedFragment != null) {
                    boolean atDownloaded = viewPager.getCurrentItem() == fragments.indexOf(downloadedFragment);
                    if (atDownloaded) {
                        searchView.setQuery("", false);
                    }
                }
            }

            @Override
            public void onSearchClose() {
            }
        });

        return true;
    }

    /**
     * Does nothing before onCreateOptionsMenu has run, so the item then keeps its inflated
     * visibility.
     */
    private void setSearchItemVisible(boolean visible) {
        if (optionsMenu != null) {
            optionsMenu.findItem(R.id.action_search).setVisible(visible);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                handleBack();
                break;
            case R.id.action_sleep_mode:
                showSleepTimerDialog();
                break;
            case R.id.action_equalizer:
                openEqualizer();
                break;
            case R.id.action_rate_me:
                // The app is recorded as rated in prefs as soon as its store listing is opened.
                BrowserUtils.openUrl(this, String.format("https://play.google.com/store/apps/details?id=%1$s", getPackageName()));

                AppPrefs.setRateApp(this, true);
                break;
            case R.id.action_contact_us:
                BrowserUtils.sendEmail(this, "support@player.example", "", "");
                break;
            case R.id.action_share:
                String url = String.format("https://play.google.com/store/apps/details?id=%1$s", getPackageName());
                // The share text is info_share_app filled with the app name and the listing URL,
                // offered as plain text through a chooser.
                String text = String.format(getString(R.string.info_share_app), getString(R.string.app_name), url);

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/*");
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(Intent.createChooser(shareIntent, getString(R.string.info_share)));
                break;
            case R.id.action_visit_website:
                openWebPage(getString(R.string.info_visit_website), "http://player.example/");
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first collapses an expanded sheet, then pops a detail fragment. Only when neither
        // applies does the key reach super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (collapseSheetIfOpen()) {
                return true;
            }

            if (handleBack()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns true without popping if any DBFragment on the stack reports shouldReloadOnStart, so
     * Back is consumed there. After a successful pop, the title and tab mode return to the main
     * screen. It returns false when nothing was popped.
     */
    private boolean handleBack() {
        boolean handled = false;
        if (fragmentStack != null && fragmentStack.size() > 0) {
            for (Fragment fragment : fragmentStack) {
                if (fragment instanceof DBFragment) {
                    if (((DBFragment) fragment).shouldReloadOnStart()) {
                        return true;
                    }
                }
            }
        }

        if (popFragment(null)) {
            setActionBarTitleRes(R.string.app_name);
            setToolbarMode(false);
            handled = true;
        }
        return handled;
    }

    /**
     * Detail mode shows the container over the tabs with an up arrow, and also expands the app bar
     * so the arrow is reachable. Leaving detail mode hides the up button and resets nothing else.
     */
    public void setToolbarMode(boolean isDetail) {
        containerLayout.setVisibility(isDetail ? View.VISIBLE : View.GONE);
        tabLayout.setVisibility(isDetail ? View.GONE : View.VISIBLE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(isDetail);
        getSupportActionBar().setHomeButtonEnabled(isDetail);
        if (isDetail) {
            appBarLayout.setExpanded(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        }
    }

    @Override
    public void onTrackListChanged(int trackType) {
        // After onDestroy there are no pages to refresh.
        if (fragments == null) {
            return;
        }
        // Type 1 refreshes only Downloading. Type 2 refreshes Downloaded and Downloading. Both
        // update the tab count, and any other type is ignored.
        switch (trackType) {
            case 1:
                refreshFragment(fragments.indexOf(downloadingFragment));
                updateDownloadingTabTitle();
                break;
            case 2:
                refreshFragment(fragments.indexOf(downloadedFragment));
                refreshFragment(fragments.indexOf(downloadingFragment));
                updateDownloadingTabTitle();
                break;
        }
    }

    /**
     * positionToReload is an index into fragments, which setupTabs keeps equal to the tab
     * position.
     */
    private void refreshFragment(int positionToReload) {
        if (fragments != null && fragments.size() > 0) {
            Fragment fragment = fragments.get(positionToReload);
            if (fragment != null) {
                ((DBFragment) fragment).refresh();
            }
        }
    }

    private void refreshAllFragments() {
        if (fragments != null && fragments.size() > 0) {
            for (Fragment fragment : fragments) {
                ((DBFragment) fragment).refresh();
            }
        }
    }

    @Override
    public void onDownloadStatus(long taskId, int status, int errorCode) {
        super.onDownloadStatus(taskId, status, errorCode);

        // A negative error code marks a failed download: its track leaves the downloading list,
        // and Search and Downloading are redrawn.
        if (errorCode < 0) {
            showToastResource(R.string.info_download_error);
            dataManager.removeDownloading(taskId);
            refreshFragment(fragments.indexOf(downloadingFragment));
            refreshFragment(fragments.indexOf(searchFragment));
        } else {
            // Statuses 1 and 4 redraw one row of the Downloading page at the index resolved here.
            // Status 2 loads the song and redraws every page. Any other status only reaches the
            // superclass.
            int position = resolveDownloadIndex(taskId, status);
            switch (status) {
                case 4:
                case 1:
                    if (downloadingFragment != null) {
                        downloadingFragment.onItemChanged(position);
                    }
                    break;
                case 2:
                    loadSongInBackground(taskId);
                    refreshAllFragments();
                    break;
            }
        }
    }

    /**
     * For any status but 3, the byte counts and percent of the queue's current task are copied
     * onto the track found by taskId in list 1, and that track's index there is returned. For
     * example, if it is the third entry, the result is 2. Status 3, no current task or no matching
     * track gives -1.
     */
    private int resolveDownloadIndex(long taskId, int status) {
        if (status != 3) {
            DownloadQueue queue = DownloadQueue.getInstance();
            DownloadTask task = queue.getCurrentTask();
            if (task != null) {
                Track currentTrack = dataManager.findTrack(1, taskId);
                if (currentTrack != null) {
                    currentTrack.setTotalBytes(task.getTotalBytes());
                    currentTrack.setDownloadedBytes(task.getDownloadedBytes());
                    currentTrack.setPercent(task.getPercent());
                    ArrayList<Track> downloadTracks = dataManager.getTrackList(1);
                    return downloadTracks.indexOf(currentTrack);
                }
            }
        }
        return -1;
    }

    @Override
    public void onSongStatus(int status, long songId) {
        // Only status 11 is handled. If it concerns the track now playing, the service moves to
        // the next track, and every page is redrawn.
        if (status == 11) {

            if (MusicLibrary.getInstance().getCurrentTrackId() == songId) {
                sendServiceAction(".action.NEXT");
            }

            refreshAllFragments();
        }
    }

    /**
     * The mini player shows song at once. A null or empty list stops there. Otherwise a shallow
     * clone (same Track objects) becomes the playlist in both the library and the player fragment.
     * A different track starts with PLAY only if setCurrentTrack accepts it. The same track with a
     * live player keeps playing and only syncs the icon. With no player it is started again. A
     * failure shows the play icon and stops the service.
     */
    public void playSongList(Track song, ArrayList<Track> songs) {
        showSong(song);
        if (songs != null && songs.size() > 0) {
            ArrayList<Track> cloneList = (ArrayList<Track>) songs.clone();

            MusicLibrary.getInstance().setPlaylist(cloneList);
            if (listenMusicFragment != null) {
                listenMusicFragment.setPlaylist(cloneList);
            }

            boolean sameTrack = false;
            Track current = MusicLibrary.getInstance().getCurrentTrack();
            if (current != null) {
                // Tracks are compared by id, not by reference, so a fresh Track object for the
                // playing song counts as the same track.
                sameTrack = (current.getTrackId() == song.getTrackId());
            }
            if (!sameTrack) {
                if (MusicLibrary.getInstance().setCurrentTrack(song)) {
                    sendServiceAction(".action.PLAY");
                }
            } else {
                try {
                    if (MusicLibrary.getInstance().getPlayer() != null) {
                        playButton.setText(Html.fromHtml(getString(MusicLibrary.getInstance().isPlaying() ? R.string.icon_pause : R.string.icon_play)));
                    } else {
                        playButton.setText(Html.fromHtml(getString(R.string.icon_play)));
                        if (MusicLibrary.getInstance().setCurrentTrack(song)) {
                            sendServiceAction(".action.PLAY");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    playButton.setText(Html.fromHtml(getString(R.string.icon_play)));
                    sendServiceAction(".action.STOP");
                }
            }

        }
    }

    /**
     * A null track is ignored. Otherwise the sheet is made visible, and the title is rendered as
     * HTML. An empty artist, or "<unknown>" in any case, shows title_unknown instead.
     */
    private void showSong(Track track) {
        if (track != null) {
            setPlayerVisible(true);
            String imageUrl = track.getArtwork();
            if (!TextUtils.isEmpty(imageUrl)) {
                ImageLoader.load(this, songImage, imageUrl, R.drawable.ic_rect_music_default);
            } else {
                songImage.setImageResource(R.drawable.ic_rect_music_default);
            }
            songTitle.setText(Html.fromHtml(track.getTitle()));
            String artist = track.getArtist();
            if (StringUtil.isNullOrEmpty(artist) || artist.equalsIgnoreCase("<unknown>")) {
                singerText.setText(R.string.title_unknown);
            } else {
                singerText.setText(artist);
            }
        }
    }

    /**
     * The button shows the pause icon while playing and the play icon otherwise.
     */
    @Override
    public void onPlayingChanged(boolean playing) {
        playButton.setText(Html.fromHtml(getString(playing ? R.string.icon_pause : R.string.icon_play)));
        if (listenMusicFragment != null) {
            listenMusicFragment.updatePlaybackState(playing);
        }
        refreshAllFragments();
    }

    @Override
    public void onStopped() {
        // Hiding the sheet also collapses it through setPlayerVisible.
        setPlayerVisible(false);
        playButton.setText(Html.fromHtml(getString(R.string.icon_play)));
        if (listenMusicFragment != null) {
            listenMusicFragment.resetPlayback();
        }
        refreshAllFragments();
    }

    /**
     * Controls are swapped for the spinner. The mini player shows the new current track before it
     * starts playing.
     */
    @Override
    public void onLoadingStarted() {
        setControlsLoading(true);
        showSong(MusicLibrary.getInstance().getCurrentTrack());
        refreshAllFragments();
    }

    @Override
    public void onLoadingFinished() {
        setControlsLoading(false);
    }

    @Override
    public void onPositionChanged(int position) {
        if (listenMusicFragment != null) {
            listenMusicFragment.updateProgress(position);
        }
    }

    @Override
    public void onStatusChanged() {

    }

    @Override
    public void next() {
        sendServiceAction(".action.NEXT");
    }

    /**
     * The icon is not changed here; it follows later through onPlayingChanged.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                sendServiceAction(".action.NEXT");
                break;
            case R.id.btn_play:
                sendServiceAction(".action.TOGGLE_PLAYBACK");
                break;
            case R.id.btn_prev:
                sendServiceAction(".action.PREVIOUS");
                break;
        }
    }

    /**
     * INVISIBLE keeps the buttons' space, so the spinner appears without the layout shifting.
     */
    private void setControlsLoading(boolean isLoading) {
        playButton.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
        nextButton.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
        prevButton.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
        loadingProgress.setVisibility(isLoading ? View.VISIBLE : View.GONE);

        if (listenMusicFragment != null) {
            listenMusicFragment.setLoadingState(isLoading);
        }
    }

    /**
     * Returns true only when it actually collapsed the sheet, which tells onKeyDown that Back was
     * consumed.
     */
    public boolean collapseSheetIfOpen() {
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            return true;
        }
        return false;
    }

    /**
     * Does nothing once the source tip is closed. If the Search tab is current and its popup
     * shows, the callback runs at once with no ad. Otherwise, including when the check throws, the
     * ad is shown after 1 s.
     */
    public void showAdmobInterstitial(Callback callback) {
        if (AppPrefs.isShowSourceTip(this)) {
            try {
                boolean viewAtSearch = searchFragment != null && viewPager.getCurrentItem() == fragments.indexOf(searchFragment);
                if (viewAtSearch && searchFragment.showPopup()) {
                    if (callback != null) {
                        callback.onComplete();
                    }
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            handler.postDelayed(InterstitialRunnable.create(this, callback), 1000L);
        }
    }

    /**
     * Synchronized on the activity. It rejects offline requests, then already downloaded and then
     * already downloading tracks, though oldTask skips the last two checks. It shows a processing
     * toast and reads the download dir on the calling thread, and URL work continues on the pool.
     */
    public synchronized void downloadSong(Track track, boolean oldTask) {
        if (!NetworkUtils.isOnline(this)) {
            showToastResource(R.string.info_lose_internet);
            return;
        }

        if (dataManager.isTrackDownloaded(track) && !oldTask) {
            showToastResource(R.string.info_downloaded_song);
            return;
        }

        if (dataManager.isDownloadingTask(track.getTrackId()) && !oldTask) {
            showToastResource(R.string.info_already_downloading);
            return;
        }

        final String message = String.format(getString(R.string.format_processing), track.getTitle());

        showToast(message);

        File file = dataManager.getDownloadDir();
        ThreadPoolManager.getInstance().getDownloadPool().execute(PrepareDownloadRunnable.create(this, track, oldTask, file));
    }

    /**
     * If the track has no playable URL, one is fetched from the data manager and stored with
     * setStreamUrl. With a URL, an old task is queued again on the main thread, and a new one is
     * first registered through addDownloading. Without one, an error toast is posted.
     */
    static void prepareDownload(MainActivity activity, Track track, boolean oldTask, File file) {
        String downloadUrl = track.getPlayableUrl();
        if (TextUtils.isEmpty(downloadUrl)) {
            downloadUrl = activity.dataManager.getDownloadUrl(track);
            track.setStreamUrl(downloadUrl);
        }
        if (!TextUtils.isEmpty(downloadUrl)) {
            if (oldTask) {
                activity.runOnUiThread(RequeueDownloadRunnable.create(activity, track, file));
            } else {
                // New downloads go through addDownloading first. Queueing and the toast
                // happen on the main thread.
                activity.dataManager.addDownloading(track, DownloadAddedCallback.create(activity, track, file));
            }
        } else {
            activity.runOnUiThread(DownloadErrorRunnable.create(activity));
        }
    }

    /**
     * Queues like queueDownload but skips the download count and interstitial, so resumed
     * downloads never trigger ads.
     */
    static void requeueDownload(MainActivity activity, Track track, File file) {
        activity.showToast(String.format(activity.getString(R.string.info_add_to_download), track.getTitle()));
        // The file name comes from the absolute track id: id -123 gives song_123.mp3.
        String fileName = "song_" + String.valueOf(Math.abs(track.getTrackId())) + ".mp3";
        DownloadQueue.getInstance().addTask(track.getTrackId(), track.getPlayableUrl(), fileName, file.getAbsolutePath(), track.getTitle());
        DownloadQueue.getInstance().startService(activity);
        activity.onTrackListChanged(1);
    }

    /**
     * Moves to the main thread before queueing, since the toast and onTrackListChanged touch
     * views.
     */
    static void onDownloadAdded(MainActivity activity, Track track, File file) {
        activity.runOnUiThread(QueueDownloadRunnable.create(activity, track, file));
    }

    static void queueDownload(MainActivity activity, Track track, File file) {
        // every 15th download shows an interstitial first
        int downloadCount = AppPrefs.getDownloadCount(activity);
        // The stored count is checked before it is incremented. A stored 15 shows an ad and saves
        // 16, and a stored 0 shows none, so ads come on the 16th, 31st and later downloads.
        if (downloadCount > 0 && downloadCount % 15 == 0) {
            activity.showInterstitialAd(null);
        }
        downloadCount++;
        AppPrefs.setDownloadCount(activity, downloadCount);
        activity.showToast(String.format(activity.getString(R.string.info_add_to_download), track.getTitle()));
        String fileName = "song_" + String.valueOf(Math.abs(track.getTrackId())) + ".mp3";
        DownloadQueue.getInstance().addTask(track.getTrackId(), track.getPlayableUrl(), fileName, file.getAbsolutePath(), track.getTitle());
        DownloadQueue.getInstance().startService(activity);
        activity.onTrackListChanged(1);
    }

    static void showDownloadError(MainActivity activity) {
        activity.showToastResource(R.string.info_download_error);
    }

    /**
     * A list 1 holding 3 tracks sets format_downloading filled with "3". An empty or null list
     * restores the plain title. It does nothing before setupTabs creates the tab, and any
     * exception is logged and ignored.
     */
    public void updateDownloadingTabTitle() {
        try {
            if (tabLayout != null && downloadingTab != null) {

                ArrayList<Track> tracks = dataManager.getTrackList(1);
                int songSize = tracks == null ? 0 : tracks.size();
                if (songSize > 0) {
                    String title = String.format(getString(R.string.format_downloading), String.valueOf(songSize));
                    downloadingTab.setText(title);
                } else {
                    downloadingTab.setText(R.string.title_downloading);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
