/*
 * Shows four labelled tabs in a TabHost, and each tab's content area holds a FeaturesWebFragment
 * built with that area's id. A tab change replaces the fragment in that tab's area and records the
 * tab's index in mCurrentTab. Because the instance is retained, that index is used to reselect the
 * same tab when the view is created again.
 */
package com.app.loadingTempo.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.app.loadingTempo.R;

public class FeaturesFragment extends Fragment implements
		TabHost.OnTabChangeListener {

	private View mRoot;
	private TabHost mTabHost;
	private int mCurrentTab;

	private static final String TAB_PEACE = "peace";
	private static final String TAB_REAL_TIME = "realtime";
	private static final String TAB_CALL = "call";
	private static final String TAB_DELIVERY = "delivery";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the layout's root parameters are not applied against the
		// container.
		mRoot = inflater.inflate(R.layout.fragment_features, null);
		mTabHost = (TabHost) mRoot.findViewById(android.R.id.tabhost);
		setupTabs();
		return mRoot;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Retained, so mCurrentTab survives a configuration change.
		setRetainInstance(true);
		// The listener is attached before setCurrentTab, so reselecting a tab other than the first
		// runs onTabChanged and loads its content.
		mTabHost.setOnTabChangedListener(this);
		mTabHost.setCurrentTab(mCurrentTab);

		updateTab(TAB_PEACE, R.id.tab_1);
	}

	private void setupTabs() {
		// setup must run before addTab for a TabHost taken from a layout rather than from a
		// TabActivity.
		mTabHost.setup();
		mTabHost.addTab(newTab(TAB_PEACE, "Peace of Mind", R.id.tab_1));
		mTabHost.addTab(newTab(TAB_REAL_TIME, "Real-time Information", R.id.tab_2));
		mTabHost.addTab(newTab(TAB_CALL, "Call or Online", R.id.tab_3));
		mTabHost.addTab(newTab(TAB_DELIVERY, "Reliable Delivery", R.id.tab_4));
	}

	private TabHost.TabSpec newTab(String tag, String label, int tabContentId) {
		TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tag);
		tabSpec.setIndicator(label);
		tabSpec.setContent(tabContentId);
		return tabSpec;
	}

	@Override
	public void onTabChanged(String tabId) {
		// Tab ids map to the content area and the index: peace 0, realtime 1, call 2, delivery 3.
		// An unknown id changes nothing.
		if (TAB_PEACE.equals(tabId)) {
			updateTab(tabId, R.id.tab_1);
			mCurrentTab = 0;
			return;
		}
		if (TAB_REAL_TIME.equals(tabId)) {
			updateTab(tabId, R.id.tab_2);
			mCurrentTab = 1;
			return;
		}
		if (TAB_CALL.equals(tabId)) {
			updateTab(tabId, R.id.tab_3);
			mCurrentTab = 2;
			return;
		}
		if (TAB_DELIVERY.equals(tabId)) {
			updateTab(tabId, R.id.tab_4);
			mCurrentTab = 3;
			return;
		}
	}

	private void updateTab(String tabId, int placeholder) {
		FragmentManager fm = getChildFragmentManager();
		// Each call puts a new fragment in the area, tagged with the tab id. The child fragment
		// manager is used because the areas live inside this fragment's view.
		fm.beginTransaction()
				.replace(placeholder, new FeaturesWebFragment(placeholder), tabId)
				.commit();
	}

}
