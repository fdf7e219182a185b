/*
 * An ImageView that sizes itself to the aspect ratio of its drawable within the space it is
 * given.
 */
package com.app.loadingTempo.customizeWidget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Measures itself so its content keeps the drawable's height-to-width ratio. The width is taken
 * from the parent when it is bounded, and shrunk when the height bound would be exceeded; padding
 * is added outside the scaled content.
 */
public class ScaleImageView extends ImageView {

	public ScaleImageView(Context context) {
		super(context);
	}

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScaleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable drawable = getDrawable();
		// Without a drawable of known size, measuring is left to ImageView; the same happens below
		// when neither side is bounded.
		if (drawable == null || drawable.getIntrinsicWidth() <= 0
				|| drawable.getIntrinsicHeight() <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int horizontalPadding = getPaddingLeft() + getPaddingRight();
		int verticalPadding = getPaddingTop() + getPaddingBottom();
		float ratio = (float) drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();

		int width;
		int height;
		if (widthMode != MeasureSpec.UNSPECIFIED) {
			width = widthSize;
			// Example: a 400x200 drawable gives ratio 0.5, so a width of 300 with no padding asks
			// for a height of 150. If the height may be at most 100, the height becomes 100 and
			// the width 200.
			height = Math.round((width - horizontalPadding) * ratio) + verticalPadding;
			if (heightMode != MeasureSpec.UNSPECIFIED && height > heightSize) {
				height = heightSize;
				width = Math.round((height - verticalPadding) / ratio) + horizontalPadding;
			}
		} else if (heightMode != MeasureSpec.UNSPECIFIED) {
			height = heightSize;
			width = Math.round((height - verticalPadding) / ratio) + horizontalPadding;
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		setMeasuredDimension(width, height);
	}
}
