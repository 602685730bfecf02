/*
 * Base activity that the app's screens build on. It sets up shared fonts, a full-screen progress
 * dialog, banner and interstitial ads, confirm and sleep-timer dialogs, search, toolbar helpers
 * and ringtone or notification sound assignment. Player state arrives through a broadcast receiver
 * that turns each action string into a call on one registered PlaybackListener, and commands go
 * back to MusicService as prefixed intent actions. Song delete and downloaded-song loading run on
 * the download thread pool and hand UI work back to the main thread. Several hooks, such as
 * onTrackListChanged, onSongStatus and onDownloadStatus, are empty here and are reached from those
 * flows.
 */
package com.pelvavio.musicplayer;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.pelvavio.musicplayer.abtractclass.fragment.DBFragment;
import com.pelvavio.musicplayer.playservice.MusicService;
import com.pelvavio.musicplayer.view.DividerItemDecoration;
import com.triggertrap.seekarc.SeekArc;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.util.ArrayList;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import unnamed.Constants;
import unnamed.MusicLibrary;
import unnamed.DataManager;
import unnamed.ThreadPoolManager;
import unnamed.PlaybackListener;
import unnamed.SearchCallback;
import unnamed.Track;
import unnamed.AppPrefs;
import unnamed.Callback;
import unnamed.NetworkUtils;
import unnamed.Logger;
import unnamed.ScreenUtil;
import unnamed.BrowserUtils;
import unnamed.StringUtil;

public class DBFragmentActivity extends AppCompatActivity implements Constants {
	public static final String TAG = DBFragmentActivity.class.getSimpleName();
	/**
	 * Loaded once in onCreate from the bundled assets and reused by dialogs and subclasses, so
	 * they are null before onCreate runs.
	 */
	public Typeface regularFont, lightFont, boldFont, italicFont;
	/**
	 * Built once in onCreate and reused by every showProgress and hideProgress call rather than
	 * created per request.
	 */
	private Dialog progressDialog;
	public DataManager dataManager;
	public boolean isTransitioning;
	public boolean isMainScreen;
	/**
	 * Stays null until initFragmentStack is called, and popFragment treats null as an empty stack.
	 */
	public ArrayList<Fragment> fragmentStack;

	// Search View
	public SearchView searchView;
	/**
	 * Registered at most once per activity and unregistered in onDestroy, which resets the field
	 * to null.
	 */
	private PlayerReceiver playerReceiver;
	private ConnectivityReceiver connectivityReceiver;
	/**
	 * Receives every player event decoded by PlayerReceiver. It is set only by the first
	 * registerPlayerReceiver call.
	 */
	private PlaybackListener playerListener;
	private ConnectivityCallback connectivityCallback;
	/**
	 * Together with lastBackPressTime this holds the press-twice-to-exit state used by
	 * handleBackPress.
	 */
	private int backPressCount;
	private long lastBackPressTime;
	/**
	 * False by default, so back shows the exit confirm dialog until a subclass calls
	 * setExitOnBack(true).
	 */
	private boolean exitOnBack;
	/**
	 * Container for the banner ad; it is looked up in initBannerAds and may stay null if the
	 * layout has no such view.
	 */
	private RelativeLayout adsLayout;
	private com.facebook.ads.InterstitialAd fbInterstitialAd;
	private int screenWidth, screenHeight;
	private AdView fbBannerAd;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses a 32-bit window format, so the translucent progress dialog and drawn views keep
		// full alpha.
		getWindow().setFormat(PixelFormat.RGBA_8888);
		// hide softkeyboard when started
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		// The progress dialog is built before anything else so that showProgress works as soon as
		// subclasses finish their own onCreate.
		initProgressDialog();
		regularFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
		lightFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		boldFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
		italicFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Italic.ttf");

		dataManager = DataManager.getInstance();

		MobileAds.initialize(DBFragmentActivity.this, "YOUR_ADMOB_APP_ID");

		// calculate device screen size
		int[] screenSize = ScreenUtil.getOrientedSize(this);

		// The size is stored only when the helper returns exactly a width and a height. Otherwise
		// both fields keep their default of zero.
		if(screenSize!=null && screenSize.length == 2){
			screenWidth = screenSize[0];
			screenHeight = screenSize[1];
		}
	}

	public void showRateDialog(){
		// Shown only while the app is not marked rated. The positive button marks the app rated and
		// opens the store page for this package.
		boolean isRated = AppPrefs.isRateApp(this);
		if(!isRated) {
			// Set to zero install days, three launches and a one-day remind interval. monitor()
			// updates the library's counters and the next call decides whether the dialog appears.
			AppRate.with(this)
							.setInstallDays(0)
							.setLaunchTimes(3)
							.setRemindInterval(1)
							.setShowLaterButton(true)
							.setDebug(false)
							.setShowNeverButton(false)
							.setOnClickButtonListener(new OnClickButtonListener() {
								@Override
								public void onClickButton(int which) {
									if (which == DialogInterface.BUTTON_POSITIVE) {
										AppPrefs.setRateApp(DBFragmentActivity.this, true);
										BrowserUtils.openUrl(DBFragmentActivity.this, String.format("https://play.google.com/store/apps/details?id=%1$s", getPackageName()));
									}
								}
							}).monitor();
			AppRate.showRateDialogIfMeetsConditions(this);
		}
	}

	public void initBannerAds(){
		adsLayout = (RelativeLayout) findViewById(R.id.layout_ads);
		// Offline or a layout without the ads container means no request is made, and the
		// container is just hidden.
		if(NetworkUtils.isOnline(this) && adsLayout != null ) {
			// try to show fb ads first. if error occurs then replace with admob ads
			fbBannerAd = new AdView(this, "YOUR_FB_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
			fbBannerAd.setAdListener(new AbstractAdListener() {
				@Override
				public void onError(Ad ad, AdError error) {
					super.onError(ad, error);
					Logger.log(TAG, "=======>FBADs error start load admob=" + error.getErrorMessage() );
					loadAdmobBanner();
				}

				@Override
				public void onAdLoaded(Ad ad) {
					super.onAdLoaded(ad);
					showAdLayout();
				}
			});
			// The Facebook banner is added as a child first, so a later AdMob fallback view sits
			// beside it in the same container.
			adsLayout.addView(fbBannerAd);
			// hidden until the ad has loaded
			hideAdLayout();
			fbBannerAd.loadAd();
		} else {
			hideAdLayout();
		}
	}

	private void loadAdmobBanner(){
		// FB ads have ever displayed. So stopping this action to make sure not show 2 ads at once
		if(adsLayout!=null && adsLayout.getChildCount() <= 2) {
			if (NetworkUtils.isOnline(DBFragmentActivity.this)) {
				final com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(DBFragmentActivity.this);
				adView.setAdUnitId("YOUR_ADMOB_BANNER_ID");
				adView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
				AdRequest adsRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
				adView.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
						super.onAdLoaded();
						showAdLayout();
					}
				});
				adsLayout.addView(adView);
				adView.loadAd(adsRequest);
				// Hidden right after the request starts; the listener makes it visible again only
				// when the AdMob banner has loaded.
				hideAdLayout();
			} else {
				hideAdLayout();
			}
		}
	}

	/**
	 * Tries a Facebook interstitial first and falls back to AdMob on load error. The callback runs
	 * when the ad is dismissed, when the fallback fails or closes, or at once when offline, so
	 * callers can continue their flow after it.
	 */
	public void showInterstitialAd(final Callback callback) {
		if (NetworkUtils.isOnline(this)) {
			// Only one Facebook interstitial is held at a time, so the previous one is destroyed
			// before a new request replaces the field.
			if (fbInterstitialAd != null) {
				fbInterstitialAd.destroy();
			}
			fbInterstitialAd = new com.facebook.ads.InterstitialAd(this, "YOUR_FB_INTERSTITIAL_PLACEMENT_ID");
			fbInterstitialAd.setAdListener(new InterstitialAdListener() {
				@Override
				public void onAdLoaded(Ad ad) {
					Logger.log(TAG, "=========>FB onAdLoaded");
					try {
						if (fbInterstitialAd != null) {
							// Shown as soon as it loads. Exceptions from show are printed and not
							// passed on.
							fbInterstitialAd.show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onError(Ad ad, AdError error) {
					Logger.log(TAG, "=========>FB intertestial error=" + error.getErrorMessage() );
					showAdmobInterstitial(callback);
				}

				@Override
				public void onAdClicked(Ad ad) {
				}

				@Override
				public void onInterstitialDisplayed(Ad ad) {

				}

				@Override
				public void onInterstitialDismissed(Ad ad) {
					if (callback != null) {
						callback.onComplete();
					}
				}


				@Override
				public void onLoggingImpression(Ad ad) {

				}
			});
			fbInterstitialAd.loadAd();
		} else if (callback != null) {
			callback.onComplete();
		}
	}

	/**
	 * Builds a new AdMob interstitial on the application context for each call. Both a load
	 * failure and closing the ad run the callback, so the caller goes on either way.
	 */
	private void showAdmobInterstitial(final Callback callback){
		if (NetworkUtils.isOnline(this)) {
			Logger.log(TAG, "=========>showIntertestialAdmob");
			final InterstitialAd interstitialAd = new InterstitialAd(getApplicationContext());
			interstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_ID");
			AdRequest adsRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
			interstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					// The ad is shown from the load callback, so it appears only after the network
					// request succeeds.
					interstitialAd.show();
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					if (callback != null) {
						callback.onComplete();
					}
				}

				@Override
				public void onAdClosed() {
					super.onAdClosed();
					if (callback != null) {
						callback.onComplete();
					}
				}
			});
			interstitialAd.loadAd(adsRequest);
		} else if (callback != null) {
			callback.onComplete();
		}
	}

	// show banner ad layout
	public void showAdLayout() {
		adsLayout.setVisibility(View.VISIBLE);

	}

	// hide banner ad layout
	public void hideAdLayout() {
		if (adsLayout != null) {
			adsLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		// Releases both ad objects and unregisters the receivers. Fields are set to null so the
		// register methods could create fresh receivers again.
		super.onDestroy();

		if (fbInterstitialAd != null) {
			fbInterstitialAd.destroy();
		}
		if (fbBannerAd != null) {
			fbBannerAd.destroy();
		}
		if (playerReceiver != null) {
			unregisterReceiver(playerReceiver);
			playerReceiver = null;
		}
		if (connectivityReceiver != null) {
			unregisterReceiver(connectivityReceiver);
			connectivityReceiver = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With the search open, back goes on to onBackPressed, which collapses it. Otherwise back
		// is consumed here: it either asks for confirmation or runs the press-twice rule,
		// depending on exitOnBack.
		if (keyCode == KeyEvent.KEYCODE_BACK && (searchView == null || searchView.isIconified())) {
			if(!exitOnBack) {
				showExitConfirm();
			} else {
				handleBackPress();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public void setExitOnBack(boolean exit){
		this.exitOnBack = exit;
	}

	/**
	 * A second press within 2000 ms of the first exits. Example: press at t=0 shows the toast and
	 * sets the count to 1, and a press at t=1500 exits. If the second press comes at t=3000, the
	 * count resets to 0, the toast shows again and the count goes back to 1 with t=3000 as the new
	 * start.
	 */
	private void handleBackPress(){
		if(backPressCount >= 1){
			if(System.currentTimeMillis() - lastBackPressTime <= 2000){
				exitApplication();
				// exitApplication only updates prefs and releases the data manager, so finish is
				// still needed to close this activity.
				finish();
				return;
			}else {
				backPressCount = 0;
			}
		}

		lastBackPressTime = System.currentTimeMillis();
		showToastResource(R.string.info_press_again_to_exit);
		backPressCount++;
	}

	/**
	 * Builds but does not show a themed two-button dialog. A drawable id of -1 means no icon, and
	 * either callback may be null, in which case that button only closes the dialog.
	 */
	public MaterialDialog createConfirmDialog(int drawabledId, int titleId, int positiveBtnId, int negativeBtnId, String message, final Callback positiveCallback, final Callback cancelCallback){
		final MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
		builder.title(titleId);
		if(drawabledId != -1) {
			builder.iconRes(drawabledId);
		}
		builder.content(message);
		builder.backgroundColor(getResources().getColor(R.color.white));
		builder.titleColor(getResources().getColor(R.color.colorPrimary));
		builder.contentColor(getResources().getColor(R.color.black_text));
		builder.positiveColor(getResources().getColor(R.color.colorAccent));
		builder.negativeColor(getResources().getColor(R.color.black_text));
		builder.negativeText(negativeBtnId);
		builder.positiveText(positiveBtnId);
		builder.cancelable(true);
		// The bold font is used for the title and the light font for the content and buttons.
		builder.typeface(boldFont, lightFont);
		builder.callback(new MaterialDialog.ButtonCallback() {
			@Override
			public void onPositive(MaterialDialog dialog) {
				super.onPositive(dialog);
				if(positiveCallback!=null){
					positiveCallback.onComplete();
				}
			}

			@Override
			public void onNegative(MaterialDialog dialog) {
				super.onNegative(dialog);
				if(cancelCallback != null){
					cancelCallback.onComplete();
				}
			}
		});
		return builder.build();
	}

	public void showDialog(int title, String content, int positiveBtnId, int negativeBtnId, Callback positiveCallback){
		// No icon and no negative callback, so the negative button only dismisses.
		MaterialDialog dlg = createConfirmDialog(-1, title, positiveBtnId, negativeBtnId, content, positiveCallback, null);
		dlg.show();
	}


	public void showDialogWithCallbacks(int title, String content, int positiveBtnId, int negativeBtnId, Callback positiveCallback, Callback negativeCallback){
		MaterialDialog dlg = createConfirmDialog(-1, title, positiveBtnId, negativeBtnId, content, positiveCallback, negativeCallback);
		dlg.show();
	}

	public void showExitConfirm(){
		// Yes runs the exit callbacks object and No has no callback, so declining just closes the
		// dialog.
		MaterialDialog dlg = createConfirmDialog(R.drawable.ic_launcher, R.string.title_confirm, R.string.title_yes, R.string.title_no, getString(R.string.info_close_app), ExitCallbacks.create(this), null);
		dlg.show();
	}

	/**
	 * Releases app state and then closes this activity, the same pair of steps as the second back
	 * press in handleBackPress.
	 */
	static void exitFromCallback(DBFragmentActivity activity) {
		activity.exitApplication();
		activity.finish();
	}

	private void initProgressDialog(){
		progressDialog = new Dialog(this, R.style.DialogTheme);
		// The title is removed and the background made transparent with zero dim, so only the
		// loading indicator from item_progress_bar is seen over the screen.
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		progressDialog.getWindow().setDimAmount(0.0f);
		progressDialog.setContentView(R.layout.item_progress_bar);
		// Not cancelable and paired with a key listener, so the user cannot dismiss the progress
		// dialog. Only hideProgress closes it.
		progressDialog.setCancelable(false);
		progressDialog.setOnKeyListener(DialogKeyListeners.getInstance());
	}

	// swallow the back key while the progress is shown
	static boolean handleDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Returns true for every back key event, down and up alike, so the dialog never sees it.
		// Other keys return false and keep their normal handling.
		return keyCode == KeyEvent.KEYCODE_BACK;
	}

	public void showProgress(){
		// Calls made while the dialog is already showing do nothing, so the indicator animation is
		// not restarted.
		if(progressDialog !=null && !progressDialog.isShowing()) {
			AVLoadingIndicatorView prgressBar = (AVLoadingIndicatorView) progressDialog.findViewById(R.id.progressBar1);
			if(prgressBar!=null){
				prgressBar.smoothToShow();
			}
			progressDialog.show();
		}
	}

	/**
	 * Dismisses even when the dialog is not showing, so an extra hideProgress call does no harm.
	 */
	public void hideProgress(){
		if(progressDialog!=null){
			AVLoadingIndicatorView prgressBar = (AVLoadingIndicatorView) progressDialog.findViewById(R.id.progressBar1);
			if(prgressBar!=null){
				prgressBar.hide();
			}
			progressDialog.dismiss();
		}
	}

	public void showToastResource(int stringId){
		showToast(getString(stringId));
	}

	public void showToast(String message){
		Toast.makeText(this, message,
		 	Toast.LENGTH_SHORT).show();
	}

	/**
	 * Marks the app offline in prefs and releases the shared data manager. Closing the activity is
	 * left to the caller.
	 */
	public void exitApplication(){
		AppPrefs.setOnline(this, false);

		dataManager.release();
	}

	/**
	 * Replaces any existing stack with an empty list, dropping earlier entries.
	 */
	public void initFragmentStack(){
		fragmentStack = new ArrayList<>();
	}

	/**
	 * Takes a duration in seconds and returns minutes:seconds, each part padded to at least two
	 * digits. For example, 125 gives 02:05 and 6000 gives 100:00.
	 */
	public String formatDuration(long duration){
		// Integer division and remainder split the seconds, with the int casts applied after the
		// long arithmetic.
		int mins = (int) (duration /60);
		int secs = (int) (duration %60);
		String minute = mins+"";
		if(minute.length() < 2){
			minute = "0"+minute;
		}
		String second = secs+"";
		if(second.length()<2){
			second = "0"+second;
		}
		return minute+":"+second;
	}

	/**
	 * Removes the top fragment and asks it to switch itself in through this activity. It returns
	 * true only when that fragment is a DBFragment. A non-DBFragment top is still removed, and the
	 * method returns false, as it does for a null or empty stack.
	 */
	public boolean popFragment(Callback callback){
		if(fragmentStack!= null && fragmentStack.size() > 0){
			int size = fragmentStack.size();
			if(size > 0) {
				// The size is read before the lock, so callers that change the stack from several
				// threads depend on the remove index still being valid.
				synchronized (fragmentStack) {
					Fragment fragment = fragmentStack.remove(size-1);
					if(fragment !=null && fragment instanceof DBFragment) {
						((DBFragment)fragment).switchFragment(this);
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Empty hook; the load and delete flows in this class call it with type 2 after a downloaded
	 * song is added.
	 */
	public void onTrackListChanged(int trackType){}

	/**
	 * Empty hook; the delete flow calls it with status 11 and the deleted track's id.
	 */
	public void onSongStatus(int status, long songId){}

	/**
	 * With no local path only the title is shared as plain text. Otherwise the file itself is
	 * attached as a stream with a wildcard MIME type.
	 */
	public void shareSong(Track track){
		if(StringUtil.isNullOrEmpty(track.getPath())) {
			Intent send_intent = new Intent(Intent.ACTION_SEND);
			send_intent.putExtra(Intent.EXTRA_TEXT, track.getTitle());
			send_intent.setType("text/plain");
			startActivity(Intent.createChooser(send_intent, "Share Via"));
		} else{
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("*/*");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(track.getPath())));
			startActivity(Intent.createChooser(intent, "Share Via"));
		}
	}

	/**
	 * Sends the target position in the "value" extra, which the service reads under the seek
	 * action.
	 */
	public void seekTo(int seekpos){
		sendServiceActionWithValue(".action.ACTION_SEEK", seekpos);
	}

	public void sendServiceAction(String action){
		Intent it = new Intent(this, MusicService.class);
		// Every service command is the fixed prefix plus a suffix such as ".action.ACTION_SEEK",
		// so callers must pass suffixes that begin with a dot.
		it.setAction("super.android.xmusic.stream" + action);
		startService(it);
	}

	public void sendServiceActionWithValue(String action, int value){
		Intent it = new Intent(this, MusicService.class);
		it.setAction("super.android.xmusic.stream" + action);
		it.putExtra("value", value);
		startService(it);
	}

	public void onDownloadStatus(long id, int downloadType, int errorCode){}

	/**
	 * Only the first call registers. Later calls keep the earlier receiver and listener and ignore
	 * the new listener argument.
	 */
	public void registerPlayerReceiver(PlaybackListener playerListener){
		if(playerReceiver == null) {
			this.playerListener = playerListener;
			playerReceiver = new PlayerReceiver();
			IntentFilter intentFilter = new IntentFilter();
			// The player action is the same prefix plus ".action.ACTION_BROADCAST_PLAYER" that
			// PlayerReceiver matches against.
			intentFilter.addAction("super.android.xmusic.stream.action.ACTION_BROADCAST_PLAYER");
			intentFilter.addAction("com.superman.downloadmanger.action.ACTION_DOWNLOAD");
			registerReceiver(playerReceiver, intentFilter);
		}
	}

	public void confirmDeleteSong(Track track){
		// Confirmation comes first. The OK button runs the delete callback for this track, and
		// Cancel has no callback.
		showDialog(R.string.title_confirm, getString(R.string.info_delete_song), R.string.title_ok, R.string.title_cancel, SongDeleteCallback.create(this, track));
	}

	/**
	 * Shows the blocking progress and moves the delete work off the UI thread onto the download
	 * pool.
	 */
	static void onSongDeleteConfirmed(DBFragmentActivity activity, Track track) {
		activity.showProgress();
		ThreadPoolManager.getInstance().getDownloadPool().execute(SongDeleteTask.create(activity, track));
	}

	/**
	 * Runs the data manager delete and passes it a callback bound to this activity and track.
	 */
	static void deleteSongInBackground(DBFragmentActivity activity, Track track) {
		activity.dataManager.deleteTrack(track, DeleteConfirmCallback.create(activity, track));
	}

	/**
	 * Posts the final delete UI work to the main thread, because toasts and dialog changes must
	 * not run on the pool thread.
	 */
	static void performSongDelete(DBFragmentActivity activity, Track track) {
		activity.runOnUiThread(DeleteSongUiTask.create(activity, track));
	}

	/**
	 * The toast and hideProgress undo the progress shown by onSongDeleteConfirmed before
	 * subclasses get status 11 for this track id.
	 */
	static void updateUiAfterDelete(DBFragmentActivity activity, Track track) {
		activity.showToastResource(R.string.info_delete_song_done);
		activity.hideProgress();
		activity.onSongStatus(11, track.getTrackId());
	}

	/**
	 * The file checks and the data manager update run on the download pool rather than the UI
	 * thread.
	 */
	public void loadSongInBackground(long songId){
		ThreadPoolManager.getInstance().getDownloadPool().execute(SongLoadTask.create(this, songId));
	}

	static void loadSongTask(DBFragmentActivity activity, long songId) {
		// The track is taken out of the downloading set first. If it was not there, nothing else
		// happens.
		Track track = activity.dataManager.removeDownloading(songId);
		if (track != null) {
			// The audio file name uses the absolute id but the artwork name uses the raw id. For
			// id -42 it looks for song_42.mp3 and -42.jpg.
			String fileName = "song_" + String.valueOf(Math.abs(track.getTrackId())) + ".mp3";
			File songDir = activity.dataManager.getDownloadDir();
			File songFile = new File(songDir, fileName);
			// The track moves to the downloaded list only when the audio file exists as a regular
			// file. Artwork is optional and is set only when its file is found too.
			if (songFile.exists() && songFile.isFile()) {
				track.setPath(songFile.getAbsolutePath());
				File artworkDir = activity.dataManager.getImageDir();
				File artworkFile = new File(artworkDir, track.getTrackId() + ".jpg");
				if (artworkFile.exists() && artworkFile.isFile()) {
					track.setArtwork(artworkFile.getAbsolutePath());
				}
				activity.dataManager.addToDownloaded(activity, track);
				// The list refresh is posted back to the UI thread, since this method runs on a
				// pool thread.
				activity.runOnUiThread(SongListRefreshTask.create(activity));
			}
		}
	}

	static void refreshSongList(DBFragmentActivity activity) {
		activity.onTrackListChanged(2);
	}

	/**
	 * Only the first call registers and stores its callback. Later callbacks are ignored while the
	 * receiver exists.
	 */
	public void registerConnectivityReceiver(ConnectivityCallback callback){
		if(connectivityReceiver == null) {
			connectivityReceiver = new ConnectivityReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
			registerReceiver(connectivityReceiver, intentFilter);
			this.connectivityCallback = callback;
		}
	}

	public void openWebPage(String title, String url){
		// ShowUrlActivity reads the header and URL from these two extra keys.
		Intent it = new Intent(this, ShowUrlActivity.class);
		it.putExtra("KEY_HEADER", title);
		it.putExtra("KEY_SHOW_URL", url);
		startActivity(it);
	}

	public void setActionBarTitle(String title){
		ActionBar actionBar = getSupportActionBar();
		if(actionBar!=null){
			actionBar.setTitle(title);
		}
	}

	public void setActionBarTitleRes(int titleId){
		setActionBarTitle(getResources().getString(titleId));
	}

	public void setupToolbar(){
		Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
		if(toolbar!=null){
			setSupportActionBar(toolbar);
		}
	}

	public void showToolbarShadow(){
		ActionBar actionBar = getSupportActionBar();
		if(actionBar!=null){
			// Uses the card elevation dimension as the toolbar shadow depth, and hideToolbarShadow
			// sets it back to zero.
			actionBar.setElevation(getResources().getDimensionPixelOffset(R.dimen.card_elevation));
		}
	}

	public void hideToolbarShadow(){
		ActionBar actionBar = getSupportActionBar();
		if(actionBar!=null){
			actionBar.setElevation( 0);
		}
	}

	public void setToolbarColor(int color){
		ActionBar actionBar = getSupportActionBar();
		if(actionBar!=null){
			actionBar.setBackgroundDrawable(new ColorDrawable(color));
		}
	}

	// Setup SearchView with OnQueryTextListener
	public void setupSearch(Menu menu, int menuItemIdResId, final SearchCallback callback){
		MenuItem menuItemSearch = menu.findItem(menuItemIdResId);
		searchView = (SearchView) MenuItemCompat.getActionView(menuItemSearch);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Search is collapsed before the callback sees the query, so the callback runs
				// with the search view already closed.
				closeSearch();
				if(callback!=null){
					callback.onQuerySubmit(query);
				}
				// Returning true marks the submit as handled, so the SearchView does not start its
				// own search.
				return true;
			}

			@Override
			public boolean onQueryTextChange(String query) {
				if(callback!=null){
					callback.onQueryChange(query);
				}
				return true;
			}

		});
		searchView.setOnSearchClickListener(SearchOpenListener.create(callback));
		searchView.setOnCloseListener(SearchCloseListener.create(callback));


		searchView.setQueryHint(getString(R.string.title_search_music));
		searchView.setSubmitButtonEnabled(true);
	}

	static void onSearchOpenClick(SearchCallback callback, View view) {
		if (callback != null) {
			callback.onSearchOpen();
		}
	}

	/**
	 * Returning false keeps the SearchView's default close behavior of clearing the text and
	 * collapsing, after the callback has been told.
	 */
	static boolean onSearchClosed(SearchCallback callback) {
		if (callback != null) {
			callback.onSearchClose();
		}
		return false;
	}

	public void closeSearch(){
		if(searchView !=null && !searchView.isIconified()){
			// The query is cleared with submit set to false, so clearing does not fire
			// onQueryTextSubmit.
			searchView.setQuery("", false);
			searchView.setIconified(true);

			NetworkUtils.hideKeyboard(DBFragmentActivity.this, searchView);
		}
	}

	@Override
	public void onBackPressed() {
		// An open search takes the back press, so the first back collapses it and only the next
		// one leaves the screen.
		if(searchView !=null && !searchView.isIconified()){
			closeSearch();
		}
		else {
			super.onBackPressed();
		}
	}

	public void showSleepTimerDialog(){
		final View dialogView =  LayoutInflater.from(this).inflate(R.layout.dialog_sleep_time, null);
		final TextView tv_info = (TextView) dialogView.findViewById(R.id.tv_info);
		tv_info.setTypeface(regularFont);

		// The stored sleep time is in minutes. Zero or less shows the off label.
		if(AppPrefs.getTimeSleep(this) >0){
			tv_info.setText(String.format(getString(R.string.format_minutes), String.valueOf(AppPrefs.getTimeSleep(DBFragmentActivity.this))));
		} else {
			tv_info.setText(R.string.title_off);
		}

		SeekArc seek_sleep = (SeekArc) dialogView.findViewById(R.id.seek_sleep);
		seek_sleep.setProgressColor(getResources().getColor(R.color.colorAccent));
		seek_sleep.setArcColor(getResources().getColor(R.color.grey));
		// Each arc step stands for five minutes, so 24 steps cover 0 to 120 minutes. A stored 37
		// minutes opens the arc at step 7 by integer division.
		seek_sleep.setMax(24);
		seek_sleep.setProgressWidth(getResources().getDimensionPixelOffset(R.dimen.tiny_margin));
		seek_sleep.setProgress(AppPrefs.getTimeSleep(this) / 5);
		seek_sleep.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
			@Override
			public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
				try {
					// Saved on every change. Example: step 6 stores 30 minutes and shows the
					// minutes format filled with "30", and step 0 stores 0 and shows off.
					AppPrefs.setTimeSleep(DBFragmentActivity.this, progress * 5);
					if (progress == 0) {
						tv_info.setText(R.string.title_off);
					} else {
						tv_info.setText(String.format(getString(R.string.format_minutes), String.valueOf(AppPrefs.getTimeSleep(DBFragmentActivity.this))));
					}

					ArrayList<Track> tracks = MusicLibrary.getInstance().getPlaylist();
					// The service is told to re-read the sleep time only when a playlist is
					// loaded. Without a playlist the new value is just stored.
					if ( tracks!= null && tracks.size() > 0) {
						sendServiceAction(".action.ACTION_UPDATE_SLEEP_MODE");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStartTrackingTouch(SeekArc seekArc) {

			}

			@Override
			public void onStopTrackingTouch(SeekArc seekArc) {

			}
		});

		final MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
		builder.backgroundColor(getResources().getColor(R.color.white));
		builder.title(R.string.title_sleep_mode);
		builder.titleColor(getResources().getColor(R.color.colorAccent));
		builder.contentColor(getResources().getColor(R.color.colorAccent));
		builder.customView(dialogView, false);
		builder.positiveColor(getResources().getColor(R.color.colorAccent));
		builder.positiveText(R.string.title_done);
		builder.cancelable(true);
		builder.typeface(boldFont, regularFont);
		// The Done button only closes the dialog, since each change has already been saved while
		// the arc moved.
		builder.callback(new MaterialDialog.ButtonCallback() {
			@Override
			public void onPositive(MaterialDialog dialog) {
				super.onPositive(dialog);
			}
		});
		MaterialDialog dialog = builder.build();
		dialog.show();
	}

	public void openEqualizer(){
		startActivity(new Intent(this, EqualizerActivity.class));
	}

	public void setupRecyclerView(RecyclerView recyclerView, Drawable divider){
		if(divider !=null) {
			// The divider is optional and is added only when given. The list is always laid out
			// vertically.
			recyclerView.addItemDecoration(new DividerItemDecoration(DBFragmentActivity.this, LinearLayoutManager.VERTICAL, divider));
		}
		recyclerView.setHasFixedSize(true);
		LinearLayoutManager llm = new LinearLayoutManager(DBFragmentActivity.this);
		llm.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(llm);
	}

	/**
	 * Does nothing for a path that is not an existing regular file. Otherwise it inserts or
	 * updates the MediaStore audio row with the ringtone flag, then sets the resulting URI as the
	 * default ringtone.
	 */
	public void setAsRingtone(Track track){
		File soundFile = new File(track.getPath());
		if (soundFile.exists() && soundFile.isFile()) {

			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DATA, soundFile.getAbsolutePath());
			values.put(MediaStore.MediaColumns.TITLE, track.getTitle());
			values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
			values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
			String mediaId = findMediaIdByPath(soundFile.getAbsolutePath());
			Uri newUri;

			// No existing row for this path means a new one is inserted and its URI used.
			// Otherwise the found row is updated and its content URI is built from the id.
			if(StringUtil.isNullOrEmpty(mediaId)) {
				newUri = getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(soundFile.getAbsolutePath()), values);
			} else{
				getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, MediaStore.MediaColumns._ID + " = ?", new String[] {mediaId});
				newUri = Uri.parse(String.format("content://media/external/audio/media/%1$s", mediaId));
			}

			RingtoneManager.setActualDefaultRingtoneUri(DBFragmentActivity.this, RingtoneManager.TYPE_RINGTONE, newUri);
			showToastResource(R.string.info_set_ringtone_successfully);
		}
	}

	/**
	 * Same steps as setAsRingtone, but it sets the notification flag and the default notification
	 * sound.
	 */
	public void setAsNotification(Track track){
		File soundFile = new File(track.getPath());
		if (soundFile.exists() && soundFile.isFile()) {

			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DATA, soundFile.getAbsolutePath());
			values.put(MediaStore.MediaColumns.TITLE, track.getTitle());
			values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
			String mediaId = findMediaIdByPath(soundFile.getAbsolutePath());
			Uri newUri;

			if(StringUtil.isNullOrEmpty(mediaId)) {
				newUri = getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(soundFile.getAbsolutePath()), values);
			} else{
				getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, MediaStore.MediaColumns._ID + " = ?", new String[] {mediaId});
				newUri = Uri.parse(String.format("content://media/external/audio/media/%1$s", mediaId));
			}

			RingtoneManager.setActualDefaultRingtoneUri(DBFragmentActivity.this, RingtoneManager.TYPE_NOTIFICATION, newUri);
			showToastResource(R.string.info_set_notification_successfully);
		}
	}

	/**
	 * Returns the MediaStore id of the first audio row whose data path equals the given path. It
	 * returns null for a null path, when no row matches or on any error, and closes the cursor on
	 * both found and not-found paths.
	 */
	private String findMediaIdByPath(String path){
		try {
			if(path !=null) {
				String[] fields = new String[] { MediaStore.Audio.Media._ID};
				String where = MediaStore.Audio.Media.DATA + " = ?";
				String[] whereVal = {path};

				Cursor cur = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, fields, where, whereVal, null);
				if (cur != null && cur.moveToFirst()) {
					String id = cur.getString(cur.getColumnIndex(fields[0]));
					cur.close();
					return id;
				}
				if (cur != null) {
					cur.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return  null;
	}

	/**
	 * Decodes player and download broadcasts into calls on the registered listener. Errors while
	 * handling one broadcast are printed, so that broadcast is dropped without stopping later
	 * ones.
	 */
	private class PlayerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				try {
					String action = intent.getAction();

					if (!StringUtil.isNullOrEmpty(action)) {
						if (action.equals("super.android.xmusic.stream" + ".action.ACTION_BROADCAST_PLAYER")) {
							// Player broadcasts carry the actual event in the "action" extra as
							// the same prefix plus a suffix. An empty or unknown value is ignored.
							String state = intent.getStringExtra("action");
							if (!StringUtil.isNullOrEmpty(state)) {
								// Both NEXT and PAUSE report playback as stopped through
								// onPlayingChanged(false).
								if (state.equals("super.android.xmusic.stream" + ".action.NEXT")) {
									if(playerListener!=null) {
										playerListener.onPlayingChanged(false);
									}
								}
								else if (state.equals("super.android.xmusic.stream" + ".action.LOADING")) {
									if(playerListener!=null) {
										playerListener.onLoadingStarted();
									}
								}
								else if (state.equals("super.android.xmusic.stream" + ".action.DIMISS_LOADING")) {
									if(playerListener!=null) {
										playerListener.onLoadingFinished();
									}
								}
								else if (state.equals("super.android.xmusic.stream" + ".action.ERROR")) {
									// A playback error shows a toast even without a listener, and
									// with one it asks the listener to move to the next track.
									showToastResource(R.string.info_play_song_error);
									if(playerListener!=null) {
										playerListener.next();
									}
								}
								else if (state.equals("super.android.xmusic.stream" + ".action.PAUSE")) {
									if(playerListener!=null) {
										playerListener.onPlayingChanged(false);
									}
								}
								else if (state.equals("super.android.xmusic.stream" + ".action.STOP")) {
									// The shared library state is reset before the listener hears
									// of the stop, so onStopped sees the cleared library.
									MusicLibrary.getInstance().reset();
									if(playerListener!=null) {
										playerListener.onStopped();
									}
								}
								else if (state.equals("super.android.xmusic.stream" + ".action.PLAY")) {
									if(playerListener!=null) {
										playerListener.onPlayingChanged(true);
									}
								}
								else if (state.equals("super.android.xmusic.stream" + ".action.UPDATE_POS")) {
									// A missing position extra reaches the listener as -1.
									int value = intent.getIntExtra("value", -1);
									if(playerListener!=null) {
										playerListener.onPositionChanged(value);
									}
								}
								else if (state.equals("super.android.xmusic.stream" + ".action.UPDATE_STATUS")) {
									if(playerListener!=null) {
										playerListener.onStatusChanged();
									}
								}
							}

						} else if(action.equalsIgnoreCase("com.superman.downloadmanger.action.ACTION_DOWNLOAD")) {
							long id = intent.getLongExtra("key_id", -1);
							int downloadType = intent.getIntExtra("key_download_type", -1);
							int errorCode = intent.getIntExtra("error_code", 0);
							onDownloadStatus(id, downloadType, errorCode);
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Re-checks the current online state on each connectivity broadcast and passes only that
	 * boolean on to the stored callback.
	 */
	private class ConnectivityReceiver extends  BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(connectivityCallback!=null){
				connectivityCallback.onConnectivityChanged(NetworkUtils.isOnline(DBFragmentActivity.this));
			}
		}
	}

	public interface ConnectivityCallback{
		void onConnectivityChanged(boolean hasConnection);
	}
}
