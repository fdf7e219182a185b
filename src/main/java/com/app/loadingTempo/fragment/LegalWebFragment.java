/*
 * Shows one legal HTML page from the app's assets, chosen by the tab container id it was given,
 * plus a button that switches MainActivity to its screen 6.
 */
package com.app.loadingTempo.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.app.loadingTempo.MainActivity;
import com.app.loadingTempo.R;
import com.app.loadingTempo.customizeWidget.CustomButton;

public class LegalWebFragment extends Fragment {

	private WebView webView;
	private CustomButton subscribe;
	int tab;

	/**
	 * Lets the system re-create the fragment. It must still be given a "tab" argument before its
	 * view is created, because onCreateView reads the value from getArguments().
	 */
	public LegalWebFragment() {
	}

	public LegalWebFragment(int tab) {
		this.tab = tab;
		// kept in the arguments, which the system hands back when it re-creates the fragment
		Bundle arguments = new Bundle();
		arguments.putInt("tab", tab);
		setArguments(arguments);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		tab = getArguments().getInt("tab");
		View view = inflater.inflate(R.layout.fragment_delivery, container,
				false);

		webView = (WebView) view.findViewById(R.id.deverliy_web);

		// Sets UTF-8 for pages that do not declare their own encoding.
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		// An id other than the three tab containers loads nothing, which leaves the WebView blank.
		if (tab == R.id.tab_1) {
			webView.loadUrl("file:///android_asset/loading_tempo/user_terms.html");
		} else if (tab == R.id.tab_2) {
			webView.loadUrl("file:///android_asset/loading_tempo/privacy.html");
		} else if (tab == R.id.tab_3) {
			webView.loadUrl("file:///android_asset/loading_tempo/copyright.html");
		}
		subscribe = (CustomButton) view.findViewById(R.id.devilery_btn);
		subscribe.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).displayView(6);
			}
		});

		return view;
	}
}
