/*
 * Sets up the login screen as two swipeable pages, sign-in then sign-up, under a tab strip, with
 * the action bar hidden. onCreate inflates the layout and calls initVars, which looks up the views
 * and attaches the adapter. It then pads the pager by an amount scaled to the device height. Tab
 * taps come back through onTabSelected, which moves the pager.
 */
package com.app.loadingTempo;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.app.loadingTempo.Model.DimensionsOfDevice;
import com.app.loadingTempo.Utils.SystemMethod;
import com.app.loadingTempo.adapter.MyTabAdapter;
import com.app.loadingTempo.fragment.NewLoginScreen;
import com.app.loadingTempo.fragment.NewSignUpScreen;

public class LoginActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ActionBar actionBar;
    private MyTabAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initVars();
        DimensionsOfDevice dimensionsOfDevice = new SystemMethod().calculateSizeOfDevice(LoginActivity.this);
        // Pads all four sides by 2% of the measured device height using integer arithmetic, so a
        // height of 1920 gives 3840 / 100 = 38.
        viewPager.setPadding(dimensionsOfDevice.height * 2 / 100, dimensionsOfDevice.height * 2 / 100, dimensionsOfDevice.height * 2 / 100, dimensionsOfDevice.height * 2 / 100);
    }

    private void initVars() {
        viewPager = (ViewPager) findViewById(R.id.loginPager);
        actionBar = getSupportActionBar();
        actionBar.hide();
        tabLayout = (TabLayout) findViewById(R.id.loginTabs);
        // Must run after both views are looked up, because setViewPager uses viewPager and
        // tabLayout.
        setViewPager();
        tabLayout.setOnTabSelectedListener(LoginActivity.this);
    }

    private void setViewPager() {
        mAdapter = new MyTabAdapter(getSupportFragmentManager());
        // Insertion order fixes page positions, so Sign In is 0 and Sign Up is 1, which
        // onTabSelected relies on.
        mAdapter.addFragment(new NewLoginScreen(), "Sign In");
        mAdapter.addFragment(new NewSignUpScreen(), "Sign Up");
        viewPager.setAdapter(mAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
