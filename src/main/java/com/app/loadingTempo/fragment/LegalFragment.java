/*
 * Hosts a three-tab TabHost for terms, privacy and cancellation pages. Each time a tab is chosen,
 * a new LegalWebFragment is placed into that tab's content container, and mCurrentTab records the
 * tab's index.
 */
package com.app.loadingTempo.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.app.loadingTempo.R;

public class LegalFragment extends Fragment implements
		TabHost.OnTabChangeListener {

	private static final String TAG = "FragmentTabs";

	private View mRoot;
	private TabHost mTabHost;
	private int mCurrentTab;

	public static final String TAB_TERMS = "words";
	public static final String TAB_PRIVACY = "numbers";
	public static final String TAB_CANCELLATION = "alpha";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.fragment_legal, null);
		mTabHost = (TabHost) mRoot.findViewById(android.R.id.tabhost);
		setupTabs();
		return mRoot;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Retaining the instance keeps mCurrentTab across configuration changes, so the tab chosen
		// earlier is selected again below.
		setRetainInstance(true);
		mTabHost.setOnTabChangedListener(this);
		mTabHost.setCurrentTab(mCurrentTab);

		// Loaded directly because the first tab is already current after setup, and selecting a
		// tab that is already current does not call onTabChanged.
		updateTab(TAB_TERMS, R.id.tab_1);
	}

	private void setupTabs() {
		mTabHost.setup(); // you must call this before adding your tabs!
		mTabHost.addTab(newTab(TAB_TERMS, "Terms & Condtions", R.id.tab_1));
		mTabHost.addTab(newTab(TAB_PRIVACY, "Privacy Policy", R.id.tab_2));
		mTabHost.addTab(newTab(TAB_CANCELLATION, "Cancellation Policy", R.id.tab_3));
	}

	/**
	 * The second argument becomes the tab's indicator text, and tabContentId names the container
	 * view shown for that tab.
	 */
	private TabHost.TabSpec newTab(String tag, String labelId, int tabContentId) {
		TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tag);
		tabSpec.setIndicator(labelId);
		tabSpec.setContent(tabContentId);
		return tabSpec;
	}

	@Override
	public void onTabChanged(String tabId) {
		if (TAB_TERMS.equals(tabId)) {
			updateTab(tabId, R.id.tab_1);
			mCurrentTab = 0;
			return;
		}
		if (TAB_PRIVACY.equals(tabId)) {
			updateTab(tabId, R.id.tab_2);
			mCurrentTab = 1;
			return;
		}
		if (TAB_CANCELLATION.equals(tabId)) {
			updateTab(tabId, R.id.tab_3);
			mCurrentTab = 2;
			return;
		}
	}

	private void updateTab(String tabId, int placeholder) {
		FragmentManager fm = getFragmentManager();
		// The tag is the tab id, and the container id doubles as the tab value passed to
		// LegalWebFragment, which picks its page from it.
		fm.beginTransaction()
				.replace(placeholder, new LegalWebFragment(placeholder), tabId)
				.commit();
	}

}
