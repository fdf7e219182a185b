/*
 * Binds the navigation drawer rows (icon and title) to R.layout.drawer_list_item. The first row,
 * the user's "name\nphone" header, shows both lines.
 */
package com.app.loadingTempo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.app.loadingTempo.R;
import com.app.loadingTempo.customizeWidget.CustomTextView;
import com.app.loadingTempo.helper.NavDrawerItem;

import java.util.ArrayList;

/**
 * Holds the list passed in by reference, so changes to it appear after notifyDataSetChanged.
 */
public class NavDrawerListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<NavDrawerItem> navDrawerItems;

	public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems) {
		this.context = context;
		this.navDrawerItems = navDrawerItems;
	}

	@Override
	public int getCount() {
		return navDrawerItems.size();
	}

	@Override
	public Object getItem(int position) {
		return navDrawerItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id, so an id follows its position rather than the item.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so both branches below set the icon and its visibility; otherwise a
		// reused view could keep an earlier row's icon.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.drawer_list_item,
					parent, false);
		}
		ImageView icon = (ImageView) convertView.findViewById(R.id.drawer_item_icon);
		CustomTextView title = (CustomTextView) convertView.findViewById(R.id.drawer_item_title);

		NavDrawerItem item = navDrawerItems.get(position);
		// An icon id of 0 or less means no icon; INVISIBLE rather than GONE keeps this title
		// aligned with rows that have an icon.
		if (item.getIcon() > 0) {
			icon.setImageResource(item.getIcon());
			icon.setVisibility(View.VISIBLE);
		} else {
			icon.setImageDrawable(null);
			icon.setVisibility(View.INVISIBLE);
		}
		// A title containing a newline, such as the "name\nphone" header, gets two lines, and
		// every other title is held to one line.
		title.setMaxLines(item.getTitle().contains("\n") ? 2 : 1);
		title.setText(item.getTitle());
		return convertView;
	}
}
