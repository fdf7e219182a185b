/*
 * Lists the saved favourite places and lets the user save the place passed in the "favourite"
 * extra. That place's address appears in an add row, which is hidden when the address is empty.
 * Tapping add stores it through FavoriteSharePref, hides the row and reloads the list from
 * storage. Tapping a row writes that entry's coordinates to the static
 * HomeFragment.MY_SEARCHED_LOCATION and goes back, leaving the choice in that field.
 */
package com.app.loadingTempo;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.app.loadingTempo.Model.FavouriteHelper;
import com.app.loadingTempo.SharePref.FavoriteSharePref;
import com.app.loadingTempo.customizeWidget.CustomTextView;
import com.app.loadingTempo.fragment.HomeFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class SavedFavouriteActivity extends AppCompatActivity implements View.OnClickListener,
            AdapterView.OnItemClickListener{
    private RelativeLayout addHolder;
    private ListView favouriteListView;
    private  CustomTextView address;
    private  ImageButton addNew;
    private FavouriteHelper favouriteHelper;
    /**
     * Kept so onItemClick can map a row position back to its stored entry; labels are built in the
     * same order, so positions match.
     */
    private ArrayList<FavouriteHelper> favouriteList;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_saved_favourite);
		setCustomActionBar();
		// The extra is required: without it favouriteHelper is null and the address check below
		// throws.
		favouriteHelper =(FavouriteHelper) getIntent().getSerializableExtra("favourite");
		initVars();
		if(favouriteHelper.getAddress() == null || favouriteHelper.getAddress().length() <=0)
		addHolder.setVisibility(View.GONE);
		else{
			address.setText(favouriteHelper.getAddress());
		}
		setDataOnList();
		setListnerOnWidget();
	}
	
	private void setListnerOnWidget() {
		addNew.setOnClickListener(this);
		favouriteListView.setOnItemClickListener(this);
	}

	private void setDataOnList() {
		favouriteList = new FavoriteSharePref().getFavorites(this);
		// A null result from storage leaves the list with no adapter, so nothing is shown.
		if(favouriteList != null){
		List<String> lables = new ArrayList<String>();
		for(FavouriteHelper favouriteHelper:favouriteList){
			lables.add(favouriteHelper.getAddress());
		}
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1,lables);
		
		favouriteListView.setAdapter(dataAdapter);
		}
	}
	
	private void initVars(){
		favouriteListView = (ListView) findViewById(R.id.favouriteList);
		address = (CustomTextView)findViewById(R.id.listNewAddress);
		addNew = (ImageButton)findViewById(R.id.addNewAddress);
		addHolder=(RelativeLayout)findViewById(R.id.listAdder);
	}

    private void setCustomActionBar() {
        ActionBar actionBar = getSupportActionBar();

        // Enabling Back navigation on Action Bar icon
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
		actionBar.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Take appropriate action for each action item click
		switch (item.getItemId()) {
		case android.R.id.home:
			// app icon in action bar clicked; go back
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addNewAddress:
			// Saves, hides the add row so this place can't be added again from this screen, then
			// rebuilds the list from storage.
			new FavoriteSharePref().addFavorite(this, favouriteHelper);
			addHolder.setVisibility(View.GONE);
			setDataOnList();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Stores the picked place's latitude and longitude in the static field before leaving.
		HomeFragment.MY_SEARCHED_LOCATION = new LatLng(favouriteList.get(pos).getLat(),
				favouriteList.get(pos).getLon());
		onBackPressed();
	}
}
