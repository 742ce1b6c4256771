/*
 * Pager adapter over a fixed, caller-supplied fragment list: the page count is the list size, and
 * each position returns the fragment stored at that index.
 */
package com.belrazo.cloudgroupware;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

class ImagePagerAdapter extends FragmentPagerAdapter { 
	private List<Fragment> fragments;  
	
	public ImagePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}  
 
	@Override
	public int getCount() {
		return this.fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return this.fragments.get(position);
	} 
}
