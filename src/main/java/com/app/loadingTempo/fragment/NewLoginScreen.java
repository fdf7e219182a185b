/*
 * LoginActivity's "Sign In" page: a Customer/Driver choice over a child container. Customer shows
 * the password LoginFragment (type 1); Driver shows the mobile-number OTP login
 * (DriverSignInFragment), and a link switches drivers to the password LoginFragment (type 2).
 */
package com.app.loadingTempo.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.app.loadingTempo.R;
import com.app.loadingTempo.customizeWidget.CustomTextView;

/**
 * The mode field records which child fills the container: customer password, driver OTP or driver
 * password. It is saved in the bundle so recreation restores the same choice.
 */
public class NewLoginScreen extends Fragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

	private static final int MODE_CUSTOMER = 0;
	private static final int MODE_DRIVER_OTP = 1;
	private static final int MODE_DRIVER_PASSWORD = 2;
	private static final String STATE_MODE = "login_mode";

	private View rootView;
	private RadioGroup userType;
	private CustomTextView passwordLink;
	private int mode = MODE_CUSTOMER;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			mode = savedInstanceState.getInt(STATE_MODE, MODE_CUSTOMER);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_new_login_screen, container, false);
		initVars();
		// Both driver modes map to the Driver button. The button is checked before the listener is
		// attached, so restoring the selection does not fire onCheckedChanged and replace the
		// child.
		userType.check(mode == MODE_CUSTOMER ? R.id.newLoginCustomer : R.id.newLoginDriver);
		userType.setOnCheckedChangeListener(this);
		// After recreation the child manager restores the previous child itself, so a new one is
		// created only when the container is empty. Otherwise only the link text is refreshed.
		if (getChildFragmentManager().findFragmentById(R.id.newLoginContainer) == null) {
			showMode(mode);
		} else {
			updatePasswordLink();
		}
		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_MODE, mode);
	}

	private void initVars() {
		userType = (RadioGroup) rootView.findViewById(R.id.newLoginUserType);
		passwordLink = (CustomTextView) rootView.findViewById(R.id.newLoginPasswordLink);
		passwordLink.setOnClickListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.newLoginCustomer) {
			showMode(MODE_CUSTOMER);
		} else if (checkedId == R.id.newLoginDriver) {
			// Choosing Driver always starts in OTP mode, even if the driver was last on the
			// password form.
			showMode(MODE_DRIVER_OTP);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.newLoginPasswordLink:
			// The link is hidden in customer mode, so this toggles only between the two driver
			// modes.
			showMode(mode == MODE_DRIVER_PASSWORD ? MODE_DRIVER_OTP : MODE_DRIVER_PASSWORD);
			break;
		default:
			break;
		}
	}

	private void showMode(int newMode) {
		mode = newMode;
		Fragment fragment;
		if (mode == MODE_DRIVER_OTP) {
			fragment = new DriverSignInFragment();
		} else {
			// Must be set before the constructor runs, because LoginFragment copies the static
			// when it is created. For example, driver password mode sets 2 and customer mode sets
			// 1.
			LoginFragment.LOGIN_TYPE = mode == MODE_DRIVER_PASSWORD ? 2 : 1;
			fragment = new LoginFragment();
		}
		getChildFragmentManager().beginTransaction().replace(R.id.newLoginContainer, fragment).commit();
		updatePasswordLink();
	}

	private void updatePasswordLink() {
		if (mode == MODE_CUSTOMER) {
			passwordLink.setVisibility(View.GONE);
		} else {
			passwordLink.setText(mode == MODE_DRIVER_PASSWORD ? "Log in with OTP" : "Log in with password");
			passwordLink.setVisibility(View.VISIBLE);
		}
	}
}
