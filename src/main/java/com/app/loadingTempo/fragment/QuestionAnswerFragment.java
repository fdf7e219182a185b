/*
 * Shows an FAQ page loaded from the app's bundled assets in a WebView, with a button that asks the
 * host MainActivity to display view 6.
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

public class QuestionAnswerFragment extends Fragment {

	private WebView webView;
	private CustomButton subscribe;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_question_answere,
				container, false);

		webView = (WebView) rootView.findViewById(R.id.question_web);
		webView.loadUrl("file:///android_asset/loading_tempo/faq.html");
		subscribe = (CustomButton) rootView.findViewById(R.id.question_btn);
		subscribe.setOnClickListener(new View.OnClickListener() {

			// The cast requires the host activity to be MainActivity; any other host would throw
			// ClassCastException when the button is tapped.
			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).displayView(6);
			}
		});

		return rootView;
	}
}
