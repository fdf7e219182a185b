/*
 * Static helpers that mark a CustomEditText with a right or wrong left-side icon and briefly show
 * a message in a CustomTextView.
 */
package com.app.loadingTempo.Utils;

import android.graphics.Color;
import android.os.Handler;
import android.view.View;

import com.app.loadingTempo.R;
import com.app.loadingTempo.customizeWidget.CustomEditText;
import com.app.loadingTempo.customizeWidget.CustomTextView;

public class ErrorIndicator {

    public static void setWrongIcon(CustomEditText email_edt2) {
        email_edt2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_wrong, 0, 0, 0);

    }

    public static void setRightIcon(CustomEditText email_edt2) {
        email_edt2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_right, 0, 0, 0);

    }

    /**
     * A color of 1 gives a dark gray background and any other value red; a blank or
     * whitespace-only message leaves the view hidden.
     */
    public static void showError(final CustomTextView textView, String type, int color) {

        textView.setVisibility(View.GONE);
        if (type.trim().length() != 0) {
            if (color == 1) {
                textView.setBackgroundColor(Color.DKGRAY);
            } else {
                textView.setBackgroundColor(Color.RED);
            }
            textView.setVisibility(View.VISIBLE);

            textView.setText(type);
            // new Handler() binds to the calling thread's Looper, so this must run on a thread
            // that has one, normally the UI thread. The view hides 10 seconds after this call even
            // if a later call showed another message meanwhile.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    textView.setVisibility(View.GONE);
                }
            }, 10000);
        }

    }
}
