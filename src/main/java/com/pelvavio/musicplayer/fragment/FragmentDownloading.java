/*
 * A tab that lists in-progress downloads (track list category 1), loaded once on first visibility
 * on the download pool. When the list had to be loaded first ("fresh") and the shared queue is
 * idle, showList passes every track back to downloadSong, and the tab title is updated. Tapping an
 * item asks for confirmation. It then sends ACTION_REMOVE to DownloadService, deletes the record
 * on the pool, and removes the row on the UI thread. The destroyed flag stops late results from
 * touching views after onDestroy.
 */
package com.pelvavio.musicplayer.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvavio.musicplayer.MainActivity;
import com.pelvavio.musicplayer.R;
import com.pelvavio.musicplayer.abtractclass.fragment.DBFragment;
import com.pelvavio.musicplayer.download.service.DownloadService;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import unnamed.Constants;
import unnamed.DownloadingAdapter;
import unnamed.DownloadQueue;
import unnamed.ThreadPoolManager;
import unnamed.Track;

public class FragmentDownloading extends DBFragment implements Constants {
	public static final String TAG = FragmentDownloading.class.getSimpleName();
	MainActivity mainActivity;
	AVLoadingIndicatorView progressBar;
	DownloadingAdapter adapter;
	private RecyclerView recyclerView;
	private TextView noResultView;
	private boolean destroyed;
	private ArrayList<Track> items;

	@Override
	public View createFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_list_datas,container,false);
	}
	
	@Override
	public void loadData() {
		mainActivity = (MainActivity) getActivity();
		recyclerView = (RecyclerView) rootView.findViewById(R.id.list_datas);
		mainActivity.setupRecyclerView(recyclerView, null);
		noResultView = (TextView) rootView.findViewById(R.id.tv_no_result);
		noResultView.setTypeface(mainActivity.regularFont);
		progressBar=(AVLoadingIndicatorView)rootView.findViewById(R.id.progressBar1);
		if(isSelected()){
            onVisible();
        }
	}
	
	@Override
	public void onVisible() {
		super.onVisible();
		// Unlike the downloaded tab, nothing here resets the loaded flag, so only the first
		// successful call fetches.
		if(!isLoaded() ){
			if(mainActivity != null){
                setLoaded(true);
                showLoading();
            }
		}
	}
	
	private void showLoading () {
		noResultView.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		progressBar.show();
		ThreadPoolManager.getInstance().getDownloadPool().execute(DownloadingRunnable.create(this));
	}

	static void runDownloadingRefresh(FragmentDownloading fragment) {
		MainActivity mainActivity = fragment.mainActivity;
		// fresh is true only when the list had to be loaded first
		boolean fresh = true;
		ArrayList<Track> list = mainActivity.dataManager.getTrackList(1);
		if (list == null) {
			mainActivity.dataManager.loadTrackList(1);
			list = mainActivity.dataManager.getTrackList(1);
		} else {
			fresh = false;
		}
		final ArrayList<Track> tracks = list;
		final boolean isFresh = fresh;
		// Captures final copies because the lambda runs later on the UI thread.
		mainActivity.runOnUiThread(() -> {
			fragment.progressBar.setVisibility(View.GONE);
			fragment.progressBar.hide();
			fragment.showList(tracks, isFresh);
			// The title is refreshed only after a load from the data manager, not when a list was
			// already held.
			if (isFresh) {
				mainActivity.updateDownloadingTabTitle();
			}
		});
	}
	
	final void showList(final ArrayList<Track> songs,
			final boolean fresh) {
		// A pool result can arrive after onDestroy; it is then dropped without touching the views.
		if(destroyed) return;
		recyclerView.setAdapter(null);
		if (items != null) {
			items.clear();
			items = null;
		}
		items = songs;
		if (items != null) {
			adapter = new DownloadingAdapter(mainActivity, items,
					mainActivity.boldFont,mainActivity.lightFont);
			recyclerView.setAdapter(adapter);
			adapter.setOnItemListener(DownloadingItemClickListener.create(this));
			// For example, after a restart the list loads fresh while the queue is idle, so each
			// track is queued again. While the queue is running, nothing is added.
			if (!DownloadQueue.getInstance().isRunning()&&fresh) {
				for (Track track : songs) {
					mainActivity.downloadSong(track,true);
				}
			}
		}
		updateEmptyView();
	}

	static void onDownloadingItemClick(FragmentDownloading fragment, Track track) {
		fragment.confirmRemove(track);
	}

	private void confirmRemove(Track track) {
		if (items != null && items.size() > 0 && mainActivity != null) {
			// Taken before the dialog and used later for notifyItemRemoved. It is -1 if the track
			// is not in the list.
			final int idx = items.indexOf(track);
			mainActivity
					.showDialog( R.string.title_warning,
					getString(R.string.info_delete_downloading_song),
							R.string.title_yes, R.string.title_no,
							() -> {
								Intent intent = new Intent(mainActivity, DownloadService.class);
								intent.setAction("com.superman.downloadmanger.action.ACTION_REMOVE");
								intent.putExtra("key_id", track.getTrackId());
								// The service cancels the running task or drops the queued one,
								// while the stored record is removed separately on the pool.
								mainActivity.startService(intent);
								ThreadPoolManager.getInstance().getDownloadPool().execute(() -> {
									// The row is removed from the UI only when the data manager
									// returns a non-null result for the removal.
									if (mainActivity.dataManager.removeDownloading(track.getTrackId()) != null) {
										mainActivity.runOnUiThread(() -> {
											if (adapter != null) {
												adapter.notifyItemRemoved(idx);
											}
											updateEmptyView();
											mainActivity.updateDownloadingTabTitle();
										});
									}
								});
							});
		}
	}

	/**
	 * Shows the empty view when there are no items.
	 */
	final void updateEmptyView() {
		if (noResultView != null) {
			boolean visible = (items != null && items.size() > 0);
			noResultView.setVisibility(visible ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Set before the list is cleared so that showList calls posted afterwards return at once.
		destroyed = true;
		if (items != null) {
			items.clear();
			items = null;
		}
	}

	public void refresh() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			updateEmptyView();
		}
	}

	@Override
	public void onItemChanged(int position) {
		// Negative positions, such as -1 from indexOf, are ignored.
		if (adapter != null&&position>=0) {
			adapter.notifyItemChanged(position);
		}

	}


}
