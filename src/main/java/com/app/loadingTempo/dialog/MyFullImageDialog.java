/*
 * Shows one image from a URL in an untitled dialog with a transparent background and a container
 * sized to the whole screen. The constructor prepares the shared Universal Image Loader and its
 * display options. onCreate builds the window and sizes the container. It then hands the URL and
 * the image view to the loader, which shows a placeholder until the bitmap arrives and then plays
 * a fade animation on the view.
 */
package com.app.loadingTempo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.app.loadingTempo.Model.DimensionsOfDevice;
import com.app.loadingTempo.R;
import com.app.loadingTempo.Utils.SystemMethod;
import com.app.loadingTempo.customizeWidget.ScaleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.List;

public class MyFullImageDialog extends Dialog {

	public myOnClickListenerForFullImage myListener;
	int selected_item = 0;
	ViewPager viewPager;
	List<String> final_url;
	LinearLayout container;
	Context context;
	String url;

	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public MyFullImageDialog(Context context, String url) {
		super(context);
		this.context = context;
		this.url = url;
		imageLoader = ImageLoader.getInstance();
		// The process-wide loader is initialised with the default configuration on each
		// construction, before any image is requested.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));

		// icon_no_image is shown while the image loads and when the URL is empty.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.icon_no_image)
				.showImageForEmptyUri(R.drawable.icon_no_image).build();

	}

	/**
	 * interface for the listener of full screen image.
	 * 
	 */
	public interface myOnClickListenerForFullImage {
		void onButtonClick();
	}

	/**
	 * this function is called when dialog is created.
	 */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The no-title request comes before setContentView, because Android requires window
		// features to be set before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_image);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		container = (LinearLayout) findViewById(R.id.parent_image_dialog);
		universalization();
		ScaleImageView img = (ScaleImageView) findViewById(R.id.dialog_img);
		setImages(url, img);
	}

	/**
	 * universalizing the main container, like achieving the hight and width of
	 * the main conatiner
	 */
	private void universalization() {
		// Width and height come from the device size that SystemMethod calculates, so the image
		// area matches the screen rather than the layout's own size.
		DimensionsOfDevice dimensionsOfScreen = (new SystemMethod())
				.calculateSizeOfDevice(context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				dimensionsOfScreen.width, dimensionsOfScreen.height);
		container.setLayoutParams(params);
	}

	private void setImages(String url, final ImageView imagview) {
		imageLoader.displayImage(url, imagview, options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						// Runs only after a successful load, so the placeholder shown for failed
						// or empty URLs is never animated.
						Animation anim = AnimationUtils.loadAnimation(context,
								R.anim.abc_fade_out);
						imagview.setAnimation(anim);
						anim.start();
					}
				});
	}

}
