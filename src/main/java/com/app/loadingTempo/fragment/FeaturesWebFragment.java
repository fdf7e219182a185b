/*
 * Shows one of four bundled HTML pages in a WebView, chosen by the tab id passed in at
 * construction, with a button that calls MainActivity.displayView(6).
 */
package com.app.loadingTempo.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.app.loadingTempo.MainActivity;
import com.app.loadingTempo.R;
import com.app.loadingTempo.customizeWidget.CustomButton;

@SuppressLint("ValidFragment")
public class FeaturesWebFragment extends Fragment {
	private WebView webView;
	private CustomButton subscribe;
	int tab;

	/**
	 * The system uses this empty constructor when it re-creates the fragment. It depends on the
	 * arguments saved by the other constructor.
	 */
	public FeaturesWebFragment() {
	}

	public FeaturesWebFragment(int tab) {
		this.tab = tab;
		// kept in the arguments, which the system hands back when it re-creates the fragment
		Bundle arguments = new Bundle();
		arguments.putInt("tab", tab);
		setArguments(arguments);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The tab is read from the arguments rather than the field, because the field is unset
		// after re-creation through the empty constructor.
		tab = getArguments().getInt("tab");
		View v = inflater.inflate(R.layout.fragment_delivery, container, false);
		webView = (WebView) v.findViewById(R.id.deverliy_web);
		
		// A tab id that matches none of the four leaves the WebView blank.
		if (tab == R.id.tab_1) {
			webView.loadUrl("file:///android_asset/loading_tempo/peaceofmind.html");
		} else if (tab == R.id.tab_2) {
			webView.loadUrl("file:///android_asset/loading_tempo/realtimeinformation.html");
		} else if (tab == R.id.tab_3) {
			webView.loadUrl("file:///android_asset/loading_tempo/calloronline.html");
		} else if (tab == R.id.tab_4) {
			webView.loadUrl("file:///android_asset/loading_tempo/reliabledeliveryservices.html");
		}
		subscribe = (CustomButton) v.findViewById(R.id.devilery_btn);
		subscribe.setOnClickListener(new View.OnClickListener() {
			// The cast needs the host activity to be MainActivity.
			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).displayView(6);
			}
		});
		return v;
	}



}
