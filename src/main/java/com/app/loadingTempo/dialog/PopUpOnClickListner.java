/*
 * Closes a PopupWindow when any item of its list is tapped, after a brief fade on the tapped row.
 */
package com.app.loadingTempo.dialog;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.PopupWindow;

public class PopUpOnClickListner implements AdapterView.OnItemClickListener {
	
	PopupWindow popupWindow;
	
	public PopUpOnClickListner(PopupWindow popupWindow) {
		this.popupWindow = popupWindow;
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		v.getContext();
		Animation fadeInAnimation = AnimationUtils.loadAnimation(v.getContext(), android.R.anim.fade_in);
		// At 10 ms the fade is barely visible; position and id are ignored, so every item closes
		// the popup the same way.
		fadeInAnimation.setDuration(10);
		v.startAnimation(fadeInAnimation);
		popupWindow.dismiss();
	}

}
