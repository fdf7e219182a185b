/*
 * An ImageView that draws its bitmap cropped to a centred circle. The drawable itself stays the
 * BitmapDrawable that was set, so callers can read the bitmap back from getDrawable().
 */
package com.app.loadingTempo.customizeWidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Draws the drawable's bitmap as a disc centred in the padded content area. Whenever there is no
 * usable bitmap or no room, it falls back to the plain ImageView drawing. The bitmap is scaled to
 * cover the disc and painted through a clamped BitmapShader, so nothing outside the circle is
 * drawn.
 */
public class RoundedImageView extends ImageView {

	/**
	 * Reused on every draw. Anti-aliasing smooths the circle's edge, and bitmap filtering smooths
	 * the scaled pixels.
	 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Matrix shaderMatrix = new Matrix();

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Other drawable types, and a view whose padding leaves no content area, take the ordinary
		// ImageView path.
		if (!(drawable instanceof BitmapDrawable) || width <= 0 || height <= 0) {
			super.onDraw(canvas);
			return;
		}
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		// A recycled or empty bitmap cannot be used as a shader source, so it is drawn the
		// ordinary way.
		if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() == 0
				|| bitmap.getHeight() == 0) {
			super.onDraw(canvas);
			return;
		}

		float diameter = Math.min(width, height);
		// Cover scaling: for a 200x100 content area and a 400x300 bitmap, the diameter is 100 and
		// the scale is max(0.25, 0.333) = 0.333. That gives a 133x100 image whose middle fills the
		// disc.
		float scale = Math.max(diameter / bitmap.getWidth(), diameter / bitmap.getHeight());
		float centerX = getPaddingLeft() + width / 2f;
		float centerY = getPaddingTop() + height / 2f;
		shaderMatrix.setScale(scale, scale);
		shaderMatrix.postTranslate(centerX - bitmap.getWidth() * scale / 2f,
				centerY - bitmap.getHeight() * scale / 2f);

		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP);
		shader.setLocalMatrix(shaderMatrix);
		paint.setShader(shader);
		canvas.drawCircle(centerX, centerY, diameter / 2f, paint);
	}
}
