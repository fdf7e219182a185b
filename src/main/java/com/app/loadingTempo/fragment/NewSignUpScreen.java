/*
 * LoginActivity's "Sign Up" page: a Customer/Driver choice over child containers. Customer shows
 * RegisterFragment with REGISTER_TYPE 1; Driver shows RegisterFragment with REGISTER_TYPE 2 and,
 * below it, the mobile-number-only DriverSignUp.
 */
package com.app.loadingTempo.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.app.loadingTempo.R;

/**
 * The driverMode field decides both the REGISTER_TYPE written for RegisterFragment and whether the
 * DriverSignUp holder is shown. It is saved in the bundle across recreation.
 */
public class NewSignUpScreen extends Fragment implements RadioGroup.OnCheckedChangeListener {

	private static final String STATE_DRIVER = "sign_up_driver";

	private View rootView;
	private RadioGroup userType;
	private LinearLayout driverHolder;
	private boolean driverMode = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			driverMode = savedInstanceState.getBoolean(STATE_DRIVER, false);
		}
		// Set from the restored choice before any child fragment is created or restored, so the
		// static agrees with the selected button.
		RegisterFragment.REGISTER_TYPE = driverMode ? 2 : 1;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_new_sign_up_screen, container, false);
		userType = (RadioGroup) rootView.findViewById(R.id.newSignUpUserType);
		driverHolder = (LinearLayout) rootView.findViewById(R.id.newSignUpDriverHolder);
		// The button is checked before the listener is attached, so restoring the choice does not
		// trigger showMode.
		userType.check(driverMode ? R.id.newSignUpDriver : R.id.newSignUpCustomer);
		userType.setOnCheckedChangeListener(this);
		// Children restored by the child manager are kept; only the holder's visibility is
		// reapplied.
		if (getChildFragmentManager().findFragmentById(R.id.newSignUpRegisterContainer) == null) {
			showMode(driverMode);
		} else {
			driverHolder.setVisibility(driverMode ? View.VISIBLE : View.GONE);
		}
		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(STATE_DRIVER, driverMode);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.newSignUpCustomer) {
			showMode(false);
		} else if (checkedId == R.id.newSignUpDriver) {
			showMode(true);
		}
	}

	private void showMode(boolean driver) {
		driverMode = driver;
		// Must precede the new RegisterFragment below, so that the fragment is created under the
		// matching type.
		RegisterFragment.REGISTER_TYPE = driverMode ? 2 : 1;
		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// A fresh RegisterFragment replaces the old one on every switch, so anything typed in the
		// old form is discarded.
		transaction.replace(R.id.newSignUpRegisterContainer, new RegisterFragment());
		// The lookup sees only committed fragments. DriverSignUp is added only when absent, so
		// switching Driver repeatedly never stacks copies, and it is removed when Customer is
		// chosen.
		Fragment driverSignUp = fm.findFragmentById(R.id.newSignUpDriverContainer);
		if (driverMode) {
			if (driverSignUp == null) {
				transaction.add(R.id.newSignUpDriverContainer, new DriverSignUp());
			}
		} else if (driverSignUp != null) {
			transaction.remove(driverSignUp);
		}
		transaction.commit();
		driverHolder.setVisibility(driverMode ? View.VISIBLE : View.GONE);
	}
}
