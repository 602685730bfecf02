/*
 * An abstract base fragment that stores the view built by createFragmentView and decides when the
 * subclass's loadData runs. On the first onActivityCreated it reads the arguments and then loads.
 * On later activity creations, and on onStart once an activity has been created, it reloads only
 * while the private visible flag is true. Subclasses use the loaded and selected flags to decide
 * when to fetch. switchFragment removes this fragment and shows a companion fragment found by id
 * or by tag.
 */
package com.pelvavio.musicplayer.abtractclass.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import unnamed.StringUtil;

public abstract class DBFragment extends Fragment{
	public static final String TAG=DBFragment.class.getSimpleName();
	public int fragmentId;
	public String fragmentName;
    public View rootView;
    
	private boolean  visible;
	private boolean  selected;
	private boolean  activityCreated;
	private boolean  initialized;
	private boolean loaded;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Kept in a field so that subclasses can find their views in loadData, which runs later
		// from onActivityCreated.
		rootView = createFragmentView(inflater, container, savedInstanceState);
        return rootView;
	}
	public abstract View createFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// first creation reads the arguments; later ones only reload when visible
		if(!initialized){
			initialized =true;
			readArguments();
			loadData();
		}else{
			if(this.visible){
				loadData();
			}
		}
		// Set after the load above, so onStart reloads only once the first creation has finished.
		this. activityCreated = true;
	}
	@Override
	public void onStart() {
		super.onStart();
		if(this.visible && this.activityCreated){
			loadData();
		}
	}
	
    /**
     * Without arguments, fragmentId stays 0 and fragmentName stays null, so findFragment later
     * returns null.
     */
    public void readArguments(){
        Bundle bundle = getArguments();
        if(bundle != null){
        	fragmentName = bundle.getString("name_fragment");
        	fragmentId =  bundle.getInt("id_fragment");
        }
    }
    public abstract void loadData();
    public void refresh(){
	}
	
	public void onVisible(){
	}
	public void onUserVisibilityChanged(boolean isVisibleToUser){
	}
	/**
	 * The removal is committed even when no companion is found, so this fragment simply
	 * disappears.
	 */
	public void switchFragment(FragmentActivity activity){
		FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
		transaction.remove(this);
		Fragment fragment = findFragment(activity);
		if(fragment != null){
			transaction.show(fragment);
		}
		transaction.commit();
	}
	/**
	 * A positive id takes precedence over the tag. Id 0 falls back to the name. With neither set,
	 * the result is null.
	 */
	public Fragment findFragment(FragmentActivity activity){
		Fragment fragment=null;
		if(fragmentId > 0){
			fragment = activity.getSupportFragmentManager().findFragmentById(fragmentId);
		}else{
			if(!StringUtil.isNullOrEmpty(fragmentName)){
				fragment = activity.getSupportFragmentManager().findFragmentByTag(fragmentName);
			}
		}
		return fragment;
	}
	public boolean isLoaded() {
		return loaded;
	}
	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	public boolean shouldReloadOnStart(){
		return false;
	}


    public void onItemChanged(int position) {
    }

}
