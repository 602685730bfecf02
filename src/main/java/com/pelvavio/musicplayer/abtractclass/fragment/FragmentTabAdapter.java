/*
 * A pager adapter that serves fragments from a list the caller supplies, by index, with the page
 * count equal to the list size.
 */
package com.pelvavio.musicplayer.abtractclass.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

public class FragmentTabAdapter extends FragmentPagerAdapter {
	public static final String TAG=FragmentTabAdapter.class.getSimpleName();
    private ArrayList<Fragment> fragments;
    
    public FragmentTabAdapter(FragmentManager fragmentManager,ArrayList<Fragment> fragments) {
        super(fragmentManager);
        // The list is stored by reference, not copied, so later changes the caller makes to it
        // change getItem and getCount.
        this.fragments=fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Throws IndexOutOfBoundsException for any position outside 0 to size-1.
        return fragments.get(position);
    }

	@Override
	public int getCount() {
		return fragments.size();
	}
	
	@Override
	public void destroyItem(View container, int position, Object object) {
		 // Removes the page view directly instead of calling super. Cast or removal failures are
		 // only printed.
		 try{
			((ViewPager) container).removeView((View) object);
		 }catch(Exception e){
			 e.printStackTrace();
		 }
		
	}
}
