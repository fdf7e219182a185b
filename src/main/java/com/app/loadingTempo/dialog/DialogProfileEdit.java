/*
 * Edits the text of a given CustomTextView in a plain Dialog. The field starts with the view's
 * current text, is limited to max characters, and is sized to 80% of the device width. OK writes
 * the edited text back to the view, and Cancel discards it. Everything is wired in the
 * constructor, so the caller only creates and shows the dialog.
 */
package com.app.loadingTempo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.app.loadingTempo.Model.DimensionsOfDevice;
import com.app.loadingTempo.R;
import com.app.loadingTempo.Utils.SystemMethod;
import com.app.loadingTempo.customizeWidget.CustomButton;
import com.app.loadingTempo.customizeWidget.CustomEditText;
import com.app.loadingTempo.customizeWidget.CustomTextView;

public class DialogProfileEdit extends Dialog {

    private Context context;
    private CustomEditText editText;
    private CustomButton okbtn, cancelbtn;

    public DialogProfileEdit(Context context, String titletext, final CustomTextView textview, int max) {
        super(context);
        this.setTitle("" + titletext);
        // The content view must be set before the findViewById calls below, which search this
        // layout.
        this.setContentView(R.layout.dialog_layout);
        this.context = context;

        editText = (CustomEditText) findViewById(R.id.dialog_edittext);
        okbtn = (CustomButton) findViewById(R.id.dialog_ok);
        cancelbtn = (CustomButton) findViewById(R.id.dialog_cancel);
        SystemMethod systemMethod = new SystemMethod();
        DimensionsOfDevice dod = systemMethod.calculateSizeOfDevice(context);
        // The cast requires the edit text's parent in dialog_layout to be a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) editText.getLayoutParams();
        // Multiplying before dividing keeps integer precision: a width of 1080 gives 1080*80/100 =
        // 864.
        params.width = (dod.width) * 80 / 100;
        editText.setLayoutParams(params);

        editText.setText("" + textview.getText().toString());
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // The filter is set after the starting text, so a starting value longer than max stays
        // whole and only later edits are limited.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
        okbtn.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dismiss();
                // The text is read after dismiss; dismissing hides the dialog but the edit text
                // still holds its value.
                textview.setText("" + editText.getText().toString());

            }
        });
        cancelbtn.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();

            }
        });

    }

    /**
     * Shows the wrong-mark icon on the left and the clear icon on the right of the given field;
     * setRightIcon below does the same with the right-mark icon.
     */
    protected void setWrongIcon(EditText email_edt2) {
        email_edt2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_wrong, 0, R.drawable.icon_clear, 0);
    }

    protected void setRightIcon(EditText email_edt2) {
        email_edt2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_right, 0, R.drawable.icon_clear, 0);
    }
}
