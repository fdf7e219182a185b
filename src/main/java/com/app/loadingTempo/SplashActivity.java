/*
 * Splash screen that sizes the logo from the screen width and sets up Mixpanel with a random id
 * stored once per install. After ConstantHolder.SPLASH_DELAY it registers the device for GCM if no
 * id is stored yet, then opens LoginActivity or MainActivity based on the saved login type.
 * mMixpanel is a public static field, so other screens can reach the instance created here; it
 * stays null if setup throws.
 */
package com.app.loadingTempo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.app.loadingTempo.Model.DimensionsOfDevice;
import com.app.loadingTempo.SharePref.MySharePreference;
import com.app.loadingTempo.Utils.SystemMethod;
import com.app.loadingTempo.constantHolder.ConstantHolder;
import com.app.loadingTempo.customizeWidget.CustomTextView;
import com.google.android.gcm.GCMRegistrar;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.Random;

public class SplashActivity extends AppCompatActivity {

	private CustomTextView appName;
	private ProgressBar splashProgress;
	private ImageView imglogo;
    public static MixpanelAPI mMixpanel;
     /**
      * Preference key under which the generated distinct id is stored between launches.
      */
     private static final String MIXPANEL_DISTINCT_ID_NAME = "Mixpanel Example $distinctid";
    public static final String MIXPANEL_API_TOKEN = "YOUR_MIXPANEL_API_TOKEN";
    
   String crashValue =null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the call throws.
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		setContentView(R.layout.activity_splash);
		init();
		setDimensions();
		initMixpanelVals();
		startSplashLoading();
		
		DimensionsOfDevice dimensionsOfDevice=new SystemMethod().calculateSizeOfDevice(this);
		RelativeLayout.LayoutParams paramslogo = (RelativeLayout.LayoutParams) imglogo.getLayoutParams();
		// Logo width is 80% of screen width, and its height is that width divided by 2.27; a 1080
		// px width gives 864 by 380 px.
		paramslogo.width=(dimensionsOfDevice.width * 80)/100;
		paramslogo.height=(int)(((dimensionsOfDevice.width* 80)/100)/2.27);
		imglogo.setLayoutParams(paramslogo);
		
	}



   private void initMixpanelVals() {
       try {
           // Fetched before getInstance so the same id is passed to both identify calls on every
           // launch.
           String trackingDistinctId = getTrackingDistinctId();
           mMixpanel = MixpanelAPI.getInstance(this, MIXPANEL_API_TOKEN);
           mMixpanel.identify(trackingDistinctId);
           mMixpanel.getPeople().identify(trackingDistinctId);
       }catch (Exception e){
           e.printStackTrace();
       }
   }

   private String getTrackingDistinctId()
    {
        // getPreferences(MODE_PRIVATE) opens a private preference file tied to this activity, so the id is
        // only readable through SplashActivity.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        String ret=null;
        try {

            ret = prefs.getString(MIXPANEL_DISTINCT_ID_NAME, null);
            // On first launch a new id is generated and committed synchronously; later launches
            // reuse it, and if an exception occurs null is returned.
            if (ret == null) {
                ret = generateDistinctId();
                SharedPreferences.Editor prefsEditor = prefs.edit();
                prefsEditor.putString(MIXPANEL_DISTINCT_ID_NAME, ret);
                prefsEditor.commit();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return ret;
    }
    private String generateDistinctId()
    {
        Random random = new Random();
        byte[] randomBytes = new byte[32];
        random.nextBytes(randomBytes);
        // 32 random bytes encode to 43 Base64 characters, with no padding and no line breaks.
        return Base64.encodeToString(randomBytes, Base64.NO_PADDING | Base64.NO_WRAP);
    }


	private void setDimensions() {
	}
	
    private void startSplashLoading(){
    	
        // Loading progress display handler
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            	// Back pressed during the delay finished the splash: open nothing.
            	if (isFinishing()) {
            		return;
            	}
            	// Register the device for GCM push if not registered yet; a device without the
            	// push services goes on unregistered.
            	try {
            	GCMRegistrar.checkDevice(SplashActivity.this);
    			GCMRegistrar.checkManifest(SplashActivity.this);
    			final String regId = GCMRegistrar.getRegistrationId(SplashActivity.this);
    			// An empty stored id means the device is not registered yet; register works
    			// asynchronously, so the id arrives later.
    			if (regId.equals("")) {
    				GCMRegistrar.register(SplashActivity.this,ConstantHolder.SENDER_ID);
    				GCMRegistrar.getRegistrationId(SplashActivity.this);
    				}
            	} catch (UnsupportedOperationException e) {
            		e.printStackTrace();
            	}
                Intent i = null;
                // Login type 0 means no saved login and goes to LoginActivity; any other value
                // goes to MainActivity and sends a Mixpanel update, whose errors are swallowed so
                // navigation still happens.
                if(MySharePreference.fetchLoginType(SplashActivity.this)==0) {
                    i = new Intent(SplashActivity.this, LoginActivity.class);
                }else{
                    i = new Intent(SplashActivity.this, MainActivity.class);
           try{ MainActivity.sendToMixpanel(SplashActivity.this);}catch (Exception e){
           e.printStackTrace();
           }
                }
                startActivity(i);
                // Finishing keeps the splash screen out of the back stack.
                finish();
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        }, ConstantHolder.SPLASH_DELAY);
    }

	private void init() {
		appName = (CustomTextView) findViewById(R.id.splashAppName);
		splashProgress = (ProgressBar) findViewById(R.id.splashProgressBar);
		imglogo=(ImageView) findViewById(R.id.splashLogo);
		
	}
	
}
