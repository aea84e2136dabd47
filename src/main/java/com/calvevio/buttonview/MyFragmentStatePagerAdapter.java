/*
 * Maps a list of page views onto a ViewPager. getCount is the size of the list, and getItem wraps
 * the view at a position in a new PageFragment, with the position and issue id as arguments. The
 * fragment returns that same view from onCreateView. The list is held by reference, so any change
 * to its size has to be followed by notifyDataSetChanged.
 */
package com.calvevio.buttonview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * One pager page per VerticalScrollView, in list order: position i shows pages.get(i). The
 * views are built by MainScrollActivity; each page's fragment only hands its view to the pager.
 */
public class MyFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

	private List<VerticalScrollView> pages;
	private String issueId;

	public MyFragmentStatePagerAdapter(FragmentManager fm, List<VerticalScrollView> pages, String issueId) {
		super(fm);
		this.pages = pages;
		this.issueId = issueId;
	}

	@Override
	public Fragment getItem(int position) {
		PageFragment fragment = new PageFragment();
		// The view is passed through a field, not the Bundle, so a fragment the system rebuilds
		// from saved state has page null and returns no view.
		fragment.page = pages.get(position);
		Bundle args = new Bundle();
		// The position and issue id travel in the arguments, which survive when the fragment is
		// recreated.
		args.putInt("position", position);
		args.putString("issueId", issueId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	/**
	 * Shows one VerticalScrollView. The same view comes back when the pager recreates the page, so
	 * it is first taken out of the container it was left in.
	 */
	public static class PageFragment extends Fragment {

		VerticalScrollView page;

		/**
		 * An empty public constructor, which the framework needs so it can instantiate the
		 * fragment again.
		 */
		public PageFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			if (page != null && page.getParent() != null) {
				((ViewGroup) page.getParent()).removeView(page);
			}
			return page;
		}
	}
}
