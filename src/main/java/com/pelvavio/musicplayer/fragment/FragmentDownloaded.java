/*
 * A tab that lists downloaded tracks (track list category 2). loadData binds the views, and the
 * first onVisible shows a spinner and fetches the list on the download pool; the result returns to
 * the UI thread, where the adapter is rebuilt. search runs the data manager's search on the image
 * pool and replaces the shown list, and it sets reloadPending so the next onVisible fetches the
 * full list again. The worker and UI-thread steps are static methods that take the fragment as an
 * argument. A long press opens a bottom sheet whose four item ids map to main activity actions.
 */
package com.pelvavio.musicplayer.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cocosw.bottomsheet.BottomSheet;
import com.pelvavio.musicplayer.MainActivity;
import com.pelvavio.musicplayer.R;
import com.pelvavio.musicplayer.abtractclass.fragment.DBFragment;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import unnamed.Constants;
import unnamed.DownloadedAdapter;
import unnamed.ThreadPoolManager;
import unnamed.Track;

public class FragmentDownloaded extends DBFragment implements Constants {
	public static final String TAG = FragmentDownloaded.class.getSimpleName();
	/**
	 * Null until loadData runs; onVisible and search check this before doing any work.
	 */
	MainActivity mainActivity;
	AVLoadingIndicatorView progressBar;
	private RecyclerView recyclerView;
	private TextView noResultView;
	/**
	 * Lets a later onVisible replace search results with the full list even though loaded is
	 * already true.
	 */
	private boolean reloadPending;
	private ArrayList<Track> items;
	private DownloadedAdapter adapter;

	@Override
	public View createFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_list_datas,container,false);
	}
	
	@Override
	public void loadData() {
		// rootView is set in onCreateView, which runs before onActivityCreated calls this, so it
		// is available here.
		mainActivity = (MainActivity) getActivity();
		noResultView = (TextView) rootView.findViewById(R.id.tv_no_result);
		noResultView.setTypeface(mainActivity.regularFont);
		recyclerView = (RecyclerView) rootView.findViewById(R.id.list_datas);
		mainActivity.setupRecyclerView(recyclerView, null);
		progressBar=(AVLoadingIndicatorView)rootView.findViewById(R.id.progressBar1);
		// Only the selected tab fetches at once; other tabs wait for a later onVisible.
		if(isSelected()){
            onVisible();
        }
	}
	
	@Override
	public void onVisible() {
		super.onVisible();

		// Runs on first visibility or after a search. If mainActivity is still null, the flags
		// stay as they are so a later call can retry.
		if(!isLoaded() || reloadPending){
			if(mainActivity != null){
                setLoaded(true);
                reloadPending = false;
                showLoading();
            }
		}
	}
	
	private void showLoading () {
		// Hidden while loading; showList brings it back through updateEmptyView if the result is
		// empty.
		noResultView.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		progressBar.show();
		ThreadPoolManager.getInstance().getDownloadPool().execute(DownloadedRefreshRunnable.create(this));
	}

	/**
	 * Runs on a pool thread, so the data manager is never queried on the UI thread here.
	 */
	static void runRefresh(FragmentDownloaded fragment) {
		ArrayList<Track> list = fragment.mainActivity.dataManager.getTrackList(2);
		// A null list means category 2 is not loaded yet. If it is still null after
		// loadTrackList, showList shows the empty view.
		if (list == null) {
			fragment.mainActivity.dataManager.loadTrackList(2);
			list = fragment.mainActivity.dataManager.getTrackList(2);
		}
		fragment.mainActivity.runOnUiThread(DownloadedSongsRunnable.create(fragment, list));
	}

	static void onSongsLoaded(FragmentDownloaded fragment, ArrayList<Track> tracks) {
		// Runs on the UI thread, posted from runRefresh.
		fragment.progressBar.setVisibility(View.GONE);
		fragment.progressBar.hide();
		fragment.showList(tracks);
	}
	
	public void search(final String query) {
		// Ignored until loadData has bound the views.
		if (mainActivity != null&&recyclerView!=null) {
			reloadPending = true;
			ThreadPoolManager.getInstance().getImagePool().execute(DownloadedQueryRunnable.create(this, query));
		}
	}

	static void runQuery(FragmentDownloaded fragment, String query) {
		ArrayList<Track> list = fragment.mainActivity.dataManager.search(query);
		fragment.mainActivity.runOnUiThread(DownloadedSongsUpdateRunnable.create(fragment, list));
	}

	static void onSongsUpdated(FragmentDownloaded fragment, ArrayList<Track> list) {
		fragment.showList(list);
	}

	private void showList(final ArrayList<Track> songs) {
		// The old adapter is detached first. A null list then leaves the list empty, and the empty
		// view is shown.
		recyclerView.setAdapter(null);
		items = songs;
		if (items != null) {
			adapter = new DownloadedAdapter(mainActivity, items,
					mainActivity.boldFont,mainActivity.lightFont);
			recyclerView.setAdapter(adapter);
			adapter.setOnItemActionListener(new DownloadedAdapter.OnItemActionListener() {

				@Override
				public void onItemClick(Track track) {
					mainActivity.closeSearch();
					// The whole displayed list is handed along with the clicked track, so a click
					// on a search result passes the search results.
					mainActivity.playSongList(track,songs);
				}

				@Override
				public void onItemLongClick(Track track) {
					showOptions(track);
				}
			});
		}
		updateEmptyView();
	}

	/**
	 * Shows the empty view when there are no items.
	 */
	private void updateEmptyView() {
		if (noResultView != null) {
			// True only for a non-null list with at least one item; for example, an empty search
			// result shows the empty view.
			boolean visible = (items != null && items.size() > 0);
			noResultView.setVisibility(visible ? View.GONE : View.VISIBLE);
		}
	}
	

	

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (items != null) {
			// items is the very list object that was passed in, so clearing it empties that object
			// for every holder.
			items.clear();
			items = null;
		}
	}

	public void refresh() {
		// Does nothing until the first showList has built an adapter.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			updateEmptyView();
		}
	}

	@Override
	public void onItemChanged(int position) {
		if (adapter != null) {
			adapter.notifyItemChanged(position);
		}

	}

	public void showOptions(final Track track) {
		final BottomSheet.Builder dialog = new BottomSheet.Builder(
				mainActivity, R.style.BottomSheet_StyleDialog);
		dialog.title(R.string.title_options);
			// Sheet ids 1 to 4 must match the cases in onSongMenuItemClick.
			dialog.sheet(1,  R.drawable.ic_music_note_black_24dp,
					R.string.title_set_ringtone);
			dialog.sheet(2,  R.drawable.ic_notifications_black_24dp,
					R.string.title_set_notification);
			dialog.sheet(3,  R.drawable.ic_delete_black_24dp,
					R.string.title_delete_song);
			dialog.sheet( 4, R.drawable.ic_share_black_24dp, R.string.title_share);
		dialog.listener(DownloadedMenuItemListener.create(this, track));
		dialog.build().show();
	}

	static boolean onSongMenuItemClick(FragmentDownloaded fragment, Track track, MenuItem item) {
		switch (item.getItemId()) {
			case 1:
				fragment.mainActivity.setAsRingtone(track);
				break;
			case 2:
				fragment.mainActivity.setAsNotification(track);
				break;
			case 3:
				fragment.mainActivity.confirmDeleteSong(track);
				break;
			case 4:
				fragment.mainActivity.shareSong(track);
				break;
			default:
				break;
		}
		// Reports the click as handled for every id, including unknown ones.
		return true;
	}
}
