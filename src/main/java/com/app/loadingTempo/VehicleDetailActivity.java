/*
 * Shows one vehicle's stored details and documents, lets the driver edit them, and sends the
 * changes to the server. onCreate builds the views, takes the vehicle from
 * ProfileFragment.SelectedVehicleInfo, sizes the thumbnails, fills the fields and then attaches
 * listeners. Taps on text fields open edit dialogs, taps on thumbnails open full-size previews,
 * and taps on a field's right icon start an image pick. Picked images come back through
 * onActivityResult, are compressed in the background and kept as bitmaps. The save menu item
 * checks the fields, then posts them with any new bitmaps through Volley.
 */
package com.app.loadingTempo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.loadingTempo.ImageOperations.ImageChooserForAll;
import com.app.loadingTempo.ImageOperations.ImageLoadingUtils;
import com.app.loadingTempo.ImageOperations.ImageOperation;
import com.app.loadingTempo.Interfaces.AsycTaskComplete;
import com.app.loadingTempo.JsonFetcher.ImageCompressionAsyncTask;
import com.app.loadingTempo.JsonFetcher.VolleyDataAccess;
import com.app.loadingTempo.Model.DimensionsOfDevice;
import com.app.loadingTempo.SharePref.MySharePreference;
import com.app.loadingTempo.Utils.ErrorIndicator;
import com.app.loadingTempo.Utils.SystemMethod;
import com.app.loadingTempo.Validation.LoadingTempoErrorMessage;
import com.app.loadingTempo.constantHolder.ConstantHolder;
import com.app.loadingTempo.constantHolder.URLHolder;
import com.app.loadingTempo.customizeWidget.CustomCheckBox;
import com.app.loadingTempo.customizeWidget.CustomTextView;
import com.app.loadingTempo.dialog.DialogProfileEdit;
import com.app.loadingTempo.dialog.MyFullImageDialog;
import com.app.loadingTempo.dialog.PlayStoreDialog;
import com.app.loadingTempo.fragment.ProfileFragment;
import com.app.loadingTempo.helper.VehicleInfoHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VehicleDetailActivity extends AppCompatActivity implements
		View.OnClickListener {
	/**
	 * Bitmaps picked during this session, one per document. They stay null until onActivityResult
	 * fills them, and editVehicleInfo uploads only the non-null ones.
	 */
	private Bitmap MY_DL_IMAGE;
	protected Bitmap MY_REG_IMAGE, MY_FITNESS_IMAGE, MY_INC_IMAGE,
			MY_POLLUTION_IMAGE, MY_POLICE_IMAGE;
	/**
	 * Request codes passed to ImageChooserForAll.selectImage and matched again in
	 * onActivityResult, so each must stay distinct.
	 */
	private final int REG_IMAGE_CODE = 5000;
	private final int DL_IMAGE_CODE = 5001;
	private final int FITNESS_IMAGE_CODE = 5002;
	private final int POLL_IMAGE_CODE = 5003;
	private final int INC_IMAGE_CODE = 5004;
	private final int POLICE_IMAGE_CODE = 5005;
	private VehicleInfoHelper vInfohelper;
	private CustomTextView regNo, licNo, insNO, pollutionNo, licHeading,
			vehicleMakeHeading, vehicleMake, otherInfoHeading, fitnessHeading,
			fitnessNo, serviceAreaHeading, regNoHeading,
			pollutionHeading, insNoHeading, insCompanyName, insCompanyHeading;
	private ImageView regImage, licImage, insNoImage, fitnessImage,
			pollutionImage, policeVerificationImage;
	private CustomCheckBox policeVerification, loadingService;
	private CustomTextView serviceCity, serviceArea, maxWeight, maxWeightHeading;
	private ImageLoader imageLoader;
	/**
	 * The save menu item. It is assigned in onCreateOptionsMenu, and iconClick, onClick and the
	 * save response all use it, so they rely on the menu having been created first.
	 */
	private MenuItem item;
	private DisplayImageOptions options;
	private CustomTextView errorText;
	protected ProgressDialog progressDialog;
	/**
	 * Shared handler that turns a tap on a text field's right-hand icon into an image pick. It is
	 * built in initVars and attached in setListnerOnWidget.
	 */
	private View.OnTouchListener rightIconTouch;
	/**
	 * Tag passed with the edit request to VolleyDataAccess.
	 */
	private static final String requestEditVehicleTag = "json_edit_vehicle_tag";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters. initVars must run first because it finds the views, sets up the image
		// loader and creates rightIconTouch, which setListnerOnWidget attaches later. If no
		// vehicle was selected, vInfohelper stays the empty helper made in initVars.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vehicle_detail);
		setCustomActionBar();
		initVars();
		if (ProfileFragment.SelectedVehicleInfo != null) {
			vInfohelper = ProfileFragment.SelectedVehicleInfo;

		}
		universalize();
		setData();
		setListnerOnWidget();
	}

	/**
	 * Copies the selected vehicle into the widgets. A flag of "Y", in any letter case, checks its
	 * box, and any other value unchecks it. Each image path is loaded from the server through
	 * setImage.
	 */
	private void setData() {
		vehicleMake.setText(vInfohelper.name);
		regNo.setText(vInfohelper.regNo);
		licNo.setText(vInfohelper.licNo);
		insCompanyName.setText(vInfohelper.insCompany);
		insNO.setText(vInfohelper.insPolicy);
		fitnessNo.setText(vInfohelper.fitnessNo);
		pollutionNo.setText(vInfohelper.pollutionNo);
		if (vInfohelper.policeVerification.equalsIgnoreCase("Y")) {
			policeVerification.setChecked(true);
		} else
			policeVerification.setChecked(false);
		if (vInfohelper.loadingService.equalsIgnoreCase("Y")) {
			loadingService.setChecked(true);
		} else
			loadingService.setChecked(false);
		serviceCity.setText(vInfohelper.serviceCity);
		serviceArea.setText(vInfohelper.serviceArea);
		maxWeight.setText(vInfohelper.maxWeight);
		setImage(vInfohelper.regImage, regImage);
		setImage(vInfohelper.licImage, licImage);
		setImage(vInfohelper.insImage, insNoImage);
		setImage(vInfohelper.fitnessImage, fitnessImage);
		setImage(vInfohelper.pollutionImage, pollutionImage);
		setImage(vInfohelper.policeVerificationImage, policeVerificationImage);
	}

	/**
	 * Loads URLHolder.IMAGE_URL plus the stored relative path into the view. The no-image icon
	 * shows while loading and for an empty URI. When loading finishes, the fade-in animation
	 * starts, and any exception it throws is ignored.
	 */
	private void setImage(String url, final ImageView imageView) {
		imageLoader.displayImage(URLHolder.IMAGE_URL + url, imageView, options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						try {
							Animation anim = AnimationUtils.loadAnimation(
									VehicleDetailActivity.this,
									R.anim.abc_fade_in);

							imageView.setAnimation(anim);
							anim.start();

						} catch (Exception e) {
						}
					}
				});
	}

	private void setListnerOnWidget() {

		// All these views share onClick, which tells them apart by view id. Some ids, such as
		// regNO and serviceAreas, have no case there, so tapping them only reveals the save item.
		regImage.setOnClickListener(this);
		licImage.setOnClickListener(this);
		insNoImage.setOnClickListener(this);
		fitnessImage.setOnClickListener(this);
		pollutionImage.setOnClickListener(this);
		policeVerificationImage.setOnClickListener(this);

		licNo.setOnClickListener(this);
		insNO.setOnClickListener(this);
		pollutionNo.setOnClickListener(this);

		regNo.setOnClickListener(this);
		fitnessNo.setOnClickListener(this);
		insCompanyName.setOnClickListener(this);
		insNO.setOnClickListener(this);
		fitnessNo.setOnClickListener(this);
		pollutionNo.setOnClickListener(this);
		serviceArea.setOnClickListener(this);
		maxWeight.setOnClickListener(this);

		// Only these five fields have a right-icon image pick. The icon is read as drawable index
		// 2, so each field needs a right compound drawable.
		licNo.setOnTouchListener(rightIconTouch);
		insNO.setOnTouchListener(rightIconTouch);
		pollutionNo.setOnTouchListener(rightIconTouch);
		regNo.setOnTouchListener(rightIconTouch);
		fitnessNo.setOnTouchListener(rightIconTouch);

		// Same hit test as rightIconTouch, but for the checkbox. Returning true on an icon tap
		// consumes ACTION_UP, so the box is not toggled when the user picks a police-verification
		// image.
		policeVerification.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int DRAWABLE_RIGHT = 2;
				boolean flag = false;
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// A release counts as an icon tap when its x in the view plus 30 px of slack
					// reaches the icon's left edge, which is the view's width minus the drawable
					// width. For example, with width 1000 and icon width 60 the threshold is 940,
					// so x 915 gives 945, which is an icon tap.
					if (event.getX() + 30 >= (policeVerification.getWidth() - policeVerification
							.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds()
							.width())) {
						iconClick(v.getId());
						flag = true;
					} else {
						flag = false;
					}
				}
				return flag;
			}
		});
	}

	/**
	 * Gives every document thumbnail the same size, which is based on the device dimensions. It
	 * needs the views found by initVars.
	 */
	private void universalize() {
		setparams(licImage);
		setparams(fitnessImage);
		setparams(regImage);
		setparams(pollutionImage);
		setparams(policeVerificationImage);
		setparams(insNoImage);
	}

	private void initVars() {
		// The progress dialog cannot be dismissed by the user. Only the request callbacks in
		// updateMyInfo close it.
		errorText = (CustomTextView) findViewById(R.id.vehicle_detail_erro);
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("Please wait...");
		vehicleMakeHeading = (CustomTextView) findViewById(R.id.vehicleMakeHeading);
		vehicleMake = (CustomTextView) findViewById(R.id.vehiclemake);
		regNoHeading = (CustomTextView) findViewById(R.id.regNOHeading);
		regNo = (CustomTextView) findViewById(R.id.regNO);
		regImage = (ImageView) findViewById(R.id.regImage);
		licHeading = (CustomTextView) findViewById(R.id.licHeading);
		licNo = (CustomTextView) findViewById(R.id.licNo);
		licImage = (ImageView) findViewById(R.id.licImage);
		insCompanyHeading = (CustomTextView) findViewById(R.id.insuranceComapnyHeading);
		insCompanyName = (CustomTextView) findViewById(R.id.insurenceComName);
		insNoHeading = (CustomTextView) findViewById(R.id.insuranceNumHeading);
		insNO = (CustomTextView) findViewById(R.id.insurenceNum);
		insNoImage = (ImageView) findViewById(R.id.InsPolImage);
		fitnessHeading = (CustomTextView) findViewById(R.id.fitHeading);
		fitnessNo = (CustomTextView) findViewById(R.id.fitNo);
		fitnessImage = (ImageView) findViewById(R.id.fitCerImage);
		pollutionHeading = (CustomTextView) findViewById(R.id.pollutionHeading);
		pollutionNo = (CustomTextView) findViewById(R.id.pollutionNum);
		pollutionImage = (ImageView) findViewById(R.id.pollCerImage);
		otherInfoHeading = (CustomTextView) findViewById(R.id.otherInfoHeading);
		policeVerification = (CustomCheckBox) findViewById(R.id.policeVerification);
		policeVerificationImage = (ImageView) findViewById(R.id.policeVeriImage);
		loadingService = (CustomCheckBox) findViewById(R.id.loadingService);
		serviceAreaHeading = (CustomTextView) findViewById(R.id.serviceProviderHeading);
		serviceCity = (CustomTextView) findViewById(R.id.serviceCity);
		serviceArea = (CustomTextView) findViewById(R.id.serviceAreas);
		maxWeightHeading = (CustomTextView) findViewById(R.id.maxWeightHeading);
		maxWeight = (CustomTextView) findViewById(R.id.maxWeight);
		// The service-area list is hidden, so its click listener has no visible effect.
		serviceArea.setVisibility(View.GONE);
		vInfohelper = new VehicleInfoHelper();
		imageLoader = ImageLoader.getInstance();
		// Initialises the shared ImageLoader instance with default settings before setImage uses
		// it.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.icon_no_image)
				.showImageForEmptyUri(R.drawable.icon_no_image).build();

		// A tap released over the right compound drawable counts as an icon click
		rightIconTouch = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int DRAWABLE_RIGHT = 2;
				boolean flag = false;
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Example: a field 700 wide with a 48 px icon has its threshold at 652, so a
					// release at x 625 in the field counts (625 + 30 = 655). Index 2 of
					// getCompoundDrawables is the right-hand drawable.
					if (event.getX() + 30 >= (((CustomTextView) v)
							.getWidth() - ((CustomTextView) v)
							.getCompoundDrawables()[DRAWABLE_RIGHT]
							.getBounds().width())) {
						iconClick(v.getId());
						flag = true;
					} else {
						flag = false;
					}
				}
				return flag;
			}
		};
	}

	/**
	 * Shows the up arrow. Tapping it reaches onOptionsItemSelected as android.R.id.home.
	 */
	private void setCustomActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.edit_vehicle_menu, menu);
		// The save item starts hidden. It appears once the user interacts with a field or image,
		// and it is hidden again after a successful save.
		item = menu.findItem(R.id.vehicle_save);
		item.setVisible(false);
		return true;
	}

	/**
	 * Chooses the request code from the tapped view's id and opens the image chooser. The result
	 * comes back in onActivityResult. The save item is shown even when the pick is refused or
	 * fails.
	 */
	protected void iconClick(int id) {
		item.setVisible(true);
		switch (id) {
		case R.id.regNO:
			// A new registration image can be picked only when the vehicle already has one stored.
			// Otherwise a toast refuses the change.
			if (vInfohelper.regImage.trim().length() > 0) {
				try {
					ImageChooserForAll.selectImage(this, REG_IMAGE_CODE);
				} catch (Exception e) {
					// Failures in the chooser are shown in the inline error text and not thrown.
					ErrorIndicator.showError(errorText,
							LoadingTempoErrorMessage.IMAGE_ERROR, 0);
				}
			} else {
				Toast.makeText(this,
						"You can't change the registration image",
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.licNo:
			try {
				ImageChooserForAll.selectImage(this, DL_IMAGE_CODE);
			} catch (Exception e) {
				ErrorIndicator.showError(errorText,
						LoadingTempoErrorMessage.IMAGE_ERROR, 0);
			}
			break;
		case R.id.insurenceNum:
			try {
				ImageChooserForAll.selectImage(this, INC_IMAGE_CODE);
			} catch (Exception e) {
				ErrorIndicator.showError(errorText,
						LoadingTempoErrorMessage.IMAGE_ERROR, 0);
			}
			break;
		case R.id.fitNo:
			try {
				ImageChooserForAll.selectImage(this, FITNESS_IMAGE_CODE);
			} catch (Exception e) {
				ErrorIndicator.showError(errorText,
						LoadingTempoErrorMessage.IMAGE_ERROR, 0);
			}
			break;
		case R.id.pollutionNum:
			try {
				ImageChooserForAll.selectImage(this, POLL_IMAGE_CODE);
			} catch (Exception e) {
				ErrorIndicator.showError(errorText,
						LoadingTempoErrorMessage.IMAGE_ERROR, 0);
			}
			break;
		case R.id.policeVerification:
			try {
				ImageChooserForAll.selectImage(this, POLICE_IMAGE_CODE);
			} catch (Exception e) {
				ErrorIndicator.showError(errorText,
						LoadingTempoErrorMessage.IMAGE_ERROR, 0);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sets each thumbnail to a square whose side is 8% of the device width. Its padding is 2% of
	 * the height left and right and 1% top and bottom.
	 */
	private void setparams(ImageView imgView) {
		DimensionsOfDevice dd = new SystemMethod().calculateSizeOfDevice(this);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imgView
				.getLayoutParams();
		// Integer arithmetic is used. For example, width 1080 gives a side of 86 px, and height
		// 1920 gives padding of 38 px and 19 px.
		layoutParams.height = (8 * dd.width) / 100;
		layoutParams.width = (8 * dd.width) / 100;
		imgView.setPadding(2 * dd.height / 100, 1 * dd.height / 100, 2
				* dd.height / 100, 1 * dd.height / 100);
		// Reapplies the layout params of the first child in the thumbnail's parent.
		layoutParams = (LinearLayout.LayoutParams) ((ViewGroup) imgView
				.getParent()).getChildAt(0).getLayoutParams();
		((ViewGroup) imgView.getParent()).getChildAt(0).setLayoutParams(
				layoutParams);

	}

	@Override
	public void onActivityResult(final int requestCode, int resultCode,
			Intent imageReturnedIntent) {

		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		// Cancelled or failed picks change nothing.
		if (resultCode != RESULT_OK)
			return;
		// Runs after compression with the compressed file path. It decodes the path into the
		// thumbnail, then keeps that bitmap in the matching field so the next save uploads it.
		AsycTaskComplete asycTaskComplete = new AsycTaskComplete() {
			@Override
			public void onTaskComplete(String response) {
				Bitmap bitmap;
				ImageLoadingUtils utils = new ImageLoadingUtils(
						VehicleDetailActivity.this);
				switch (requestCode) {
				case REG_IMAGE_CODE:
					bitmap = utils.decodeBitmapFromPath(response);
					regImage.setImageBitmap(bitmap);
					MY_REG_IMAGE = ((BitmapDrawable) regImage.getDrawable())
							.getBitmap();
					break;
				case DL_IMAGE_CODE:
					bitmap = utils.decodeBitmapFromPath(response);
					licImage.setImageBitmap(bitmap);
					MY_DL_IMAGE = ((BitmapDrawable) licImage.getDrawable())
							.getBitmap();
					break;
				case FITNESS_IMAGE_CODE:
					bitmap = utils.decodeBitmapFromPath(response);
					fitnessImage.setImageBitmap(bitmap);
					MY_FITNESS_IMAGE = ((BitmapDrawable) fitnessImage
							.getDrawable()).getBitmap();
					break;
				case POLL_IMAGE_CODE:
					bitmap = utils.decodeBitmapFromPath(response);
					pollutionImage.setImageBitmap(bitmap);
					MY_POLLUTION_IMAGE = ((BitmapDrawable) pollutionImage
							.getDrawable()).getBitmap();
					break;
				// Code 5004 is the insurance image. It goes to insNoImage and MY_INC_IMAGE.
				case INC_IMAGE_CODE:
					bitmap = utils.decodeBitmapFromPath(response);
					insNoImage.setImageBitmap(bitmap);
					MY_INC_IMAGE = ((BitmapDrawable) insNoImage.getDrawable())
							.getBitmap();
					break;
				case POLICE_IMAGE_CODE:
					bitmap = utils.decodeBitmapFromPath(response);
					policeVerificationImage.setImageBitmap(bitmap);
					MY_POLICE_IMAGE = ((BitmapDrawable) policeVerificationImage
							.getDrawable()).getBitmap();
					break;
				default:
					break;
				}
			}
		};
		// ImageChooserForAll.isGallery tells the two sources apart. The camera returns a bitmap in
		// the "data" extra, which is first saved to a Uri. The gallery returns a content Uri
		// string directly.
		if (!ImageChooserForAll.isGallery) {
			// Image will be selected for camera
			Bitmap bitmap = (Bitmap) imageReturnedIntent.getExtras().get(
					"data");
			Uri tempUri = ImageChooserForAll.getImageUri(this, bitmap);
			if (bitmap != null) {
				// The bitmap is recycled only after getImageUri has used it. After that, only the
				// Uri is passed on.
				bitmap.recycle();
			}
			ImageCompressionAsyncTask imageCompressionAsyncTask = new ImageCompressionAsyncTask(
					this, asycTaskComplete);
			imageCompressionAsyncTask.execute(tempUri.toString());
		} else {
			// Image will be selected for Gallery
			ImageCompressionAsyncTask imageCompressionAsyncTask = new ImageCompressionAsyncTask(
					this, asycTaskComplete);
			imageCompressionAsyncTask.execute(imageReturnedIntent
					.getDataString());
		}
	}

	@Override
	public void onClick(View v) {
		// Any tap reveals the save item, including taps that only open a preview.
		item.setVisible(true);
		switch (v.getId()) {

		case R.id.regImage:
			// Image taps open the stored server copy by URL, not a newly picked bitmap.
			new MyFullImageDialog(this, URLHolder.IMAGE_URL
					+ vInfohelper.regImage).show();
			break;
		case R.id.licNo:
			// Each edit dialog gets its title, the view to write back into, and a per-field
			// number: 30, 20 or 10.
			new DialogProfileEdit(this, "Edit Driving License Number", licNo, 30)
					.show();
			break;
		case R.id.licImage:
			new MyFullImageDialog(this, URLHolder.IMAGE_URL
					+ vInfohelper.licImage).show();
			break;
		case R.id.insurenceComName:
			new DialogProfileEdit(this, "Edit Insurance Company Name",
					insCompanyName, 30).show();
			break;
		case R.id.insurenceNum:
			new DialogProfileEdit(this, "Edit Insurance Policy Number", insNO,
					20).show();
			break;
		case R.id.InsPolImage:
			new MyFullImageDialog(this, URLHolder.IMAGE_URL
					+ vInfohelper.insImage).show();
			break;
		case R.id.fitNo:
			new DialogProfileEdit(this,
					"Edit Vehicle Fitness Certificate Number", fitnessNo, 30)
					.show();
			break;

		case R.id.fitCerImage:
			new MyFullImageDialog(this, URLHolder.IMAGE_URL
					+ vInfohelper.fitnessImage).show();
			break;
		case R.id.pollutionNum:
			new DialogProfileEdit(this, "Edit Pollution Certificate Number",
					pollutionNo, 30).show();
			break;
		case R.id.pollCerImage:
			new MyFullImageDialog(this, URLHolder.IMAGE_URL
					+ vInfohelper.pollutionImage).show();
			break;
		case R.id.policeVeriImage:
			new MyFullImageDialog(this, URLHolder.IMAGE_URL
					+ vInfohelper.policeVerificationImage).show();
			break;
		case R.id.maxWeight:
			new DialogProfileEdit(this, "Max Weight", maxWeight, 10).show();
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		// Sends the request only when every required field is non-empty. Any exception thrown
		// while building or sending is shown inline.
		case R.id.vehicle_save:
			try {
				if (isDataValid())
					updateMyInfo();
			} catch (Exception e) {
				ErrorIndicator.showError(errorText, "Error in editing vehicle",
						0);
			}
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Checks the fields in a fixed order and reports only the first empty one. Registration
	 * number, vehicle make and service city are not checked.
	 */
	private boolean isDataValid() {
		boolean flag = true;
		if (!isValidLenghth(licNo)) {
			ErrorIndicator.showError(errorText, "Invalid driving licence number",
					0);
			flag = false;
		} else if (!isValidLenghth(insCompanyName)) {
			ErrorIndicator.showError(errorText,
					"Invalid insurance company name", 0);
			flag = false;
		} else if (!isValidLenghth(insNO)) {
			ErrorIndicator.showError(errorText, "Invalid insurance policy no", 0);
			flag = false;
		} else if (!isValidLenghth(fitnessNo)) {
			ErrorIndicator.showError(errorText, "Invalid fitness certificate no",
					0);
			flag = false;
		} else if (!isValidLenghth(pollutionNo)) {
			ErrorIndicator.showError(errorText,
					"Invalid pollution certificate no", 0);
			flag = false;
		} else if (!isValidLenghth(maxWeight)) {
			ErrorIndicator.showError(errorText, "Invalid maximum weight", 0);
			flag = false;
		}
		return flag;
	}

	private void updateMyInfo() {
		try {
			// The dialog is dismissed first so it closes even if parsing fails. getString throws
			// JSONException when a key is absent, and that exception is only printed.
			Response.Listener<String> responseListener = new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					JSONObject myObject;
					try {
						progressDialog.dismiss();
						myObject = new JSONObject(response);
						// A success flag of "1" confirms the save. The save item is then hidden
						// and the picked bitmaps are cleared so they are not sent again.
						if (myObject.getString(URLHolder.JSON_SUCCESS)
								.equals("1")) {
							ErrorIndicator
									.showError(
											errorText,
											myObject
													.getString(URLHolder.SUCCESS_MESSAGE),
											1);
							item.setVisible(false);
							clearImage();
						} else if (myObject
								.getString(URLHolder.JSON_FAIL).equals("1")) {
							ErrorIndicator.showError(errorText,
									myObject
											.getString(URLHolder.ERROR_MESSAGE),
									0);
						} else if (myObject
								.getString(URLHolder.JSON_FAIL).equals("100")) {
							PlayStoreDialog dialog = new PlayStoreDialog();
							String message = "New version available. Please update your app";
							if (myObject.has(URLHolder.ERROR_MESSAGE))
								message = myObject
										.getString(URLHolder.ERROR_MESSAGE);
							dialog.showNewVersion(
									VehicleDetailActivity.this, message);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
			// The dialog is shown before the request is sent. Every path afterwards, whether
			// response, error or exception, dismisses it.
			progressDialog.show();
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					progressDialog.dismiss();
					new SystemMethod()
					.handleVollyErrorResponse(
							VehicleDetailActivity.this,
							error);
				}
			};
			// The boolean argument's meaning lies inside VolleyDataAccess.
			new VolleyDataAccess().makeVolleyRequest(
					editVehicleInfo(), responseListener, errorListener,
					URLHolder.LOADING_TEMPO_URL, requestEditVehicleTag, true);
		} catch (Exception e) {
			progressDialog.dismiss();
			ErrorIndicator.showError(errorText, "Error in updating data", 0);
		}
	}

	/**
	 * Resets the bitmaps uploaded by the last save. MY_REG_IMAGE is not reset here.
	 */
	protected void clearImage() {
		MY_DL_IMAGE = null;
		MY_FITNESS_IMAGE = null;
		MY_INC_IMAGE = null;
		MY_POLICE_IMAGE = null;
		MY_POLLUTION_IMAGE = null;

	}

	/**
	 * Builds the form fields for the vehicle_update request from the current widget text. It trims
	 * each value and sends the checkbox states as Y or N.
	 */
	private Map<String, String> editVehicleInfo() {
		Map<String, String> param = new HashMap<String, String>();
		// Map the service city name to its city id
		if (serviceCity.getText().toString().equalsIgnoreCase("Jaipur")) {
			// Only these two city names map to an id. For any other name,
			// ConstantHolder.SELECTED_CITY keeps whatever value it already held, and that value is
			// sent as service_city.
			ConstantHolder.SELECTED_CITY = "493";
		} else if (serviceCity.getText().toString()
				.equalsIgnoreCase("Banglore")) {
			ConstantHolder.SELECTED_CITY = "692";
		}

		param.put(URLHolder.TAG_TEMPO_TAG, "vehicle_update");
		param.put(URLHolder.TAG_TEMPO_SECTION, URLHolder.TEMPO_SECTION_DRIVER);
		param.put(URLHolder.TAG_TEMPO_AREA, "vehicle");

		// The driver id comes from the stored driver info, and the vehicle id comes from the
		// selected vehicle.
		param.put("driver_id", MySharePreference.fetchDriverInfo(this).id);
		param.put("id", vInfohelper.id);
		param.put("licence_number", licNo.getText().toString().trim());
		param.put("fitness_certificate_number", fitnessNo.getText().toString()
				.trim());
		param.put("polution_certificate_number", pollutionNo.getText()
				.toString().trim());
		if (policeVerification.isChecked())
			param.put("police_verification", "Y");
		else
			param.put("police_verification", "N");
		if (loadingService.isChecked())
			param.put("loading_service", "Y");
		else
			param.put("loading_service", "N");
		param.put("insurance_company", insCompanyName.getText().toString()
				.trim());
		param.put("insurance_policy", insNO.getText().toString().trim());
		param.put("max_weight", maxWeight.getText().toString().trim());
		param.put("service_city", ConstantHolder.SELECTED_CITY);
		// The list is empty when the loop runs, so service_area is always sent as an empty JSON
		// object.
		List<String> mySelectedArea = new ArrayList<String>();
		try {
			JSONObject serviceJson = new JSONObject();
			for (int i = 0; i < mySelectedArea.size(); i++) {
				serviceJson.put("" + i, mySelectedArea.get(i).toString());
			}
			param.put("service_area", serviceJson.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Only images picked since the last successful save are attached, each under its own key.
		// Documents that were not re-picked are left out of the request.
		if (MY_REG_IMAGE != null)
			param.put("VRP", ImageOperation.bitmapToString(MY_REG_IMAGE));
		if (MY_DL_IMAGE != null)
			param.put("DLN", ImageOperation.bitmapToString(MY_DL_IMAGE));
		if (MY_FITNESS_IMAGE != null)
			param.put("VFC", ImageOperation.bitmapToString(MY_FITNESS_IMAGE));
		if (MY_INC_IMAGE != null)
			param.put("INS", ImageOperation.bitmapToString(MY_INC_IMAGE));
		if (MY_POLICE_IMAGE != null)
			param.put("DPV", ImageOperation.bitmapToString(MY_POLICE_IMAGE));
		if (MY_POLLUTION_IMAGE != null)
			param.put("VPC", ImageOperation.bitmapToString(MY_POLLUTION_IMAGE));
		// The app version is sent so the server can answer with fail code "100" when an update is
		// needed.
		param.put(URLHolder.TAG_APP_VERSION, URLHolder.VERSION_NAME);
		return param;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Plays a slide animation on the way back. The up arrow also uses this path.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/**
	 * Returns false when the trimmed text is empty, so a field holding only spaces is also
	 * invalid.
	 */
	private boolean isValidLenghth(CustomTextView customTextView) {
		boolean flag = true;
		if (customTextView.getText().toString().trim().length() == 0) {
			flag = false;
		}
		return flag;
	}

}
