/*
 * Rows of the payment-type list: row 0 is the online transfer, row 1 cash on delivery, each
 * followed by its discount text. The row layout's root is a TextView.
 */
package com.app.loadingTempo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class DiscountAdapter extends ArrayAdapter<String> {

	private Context context;
	private int resource;
	private String[] items;

	public DiscountAdapter(Context context, int resource, String[] items) {
		super(context, resource, items);
		this.context = context;
		this.resource = resource;
		this.items = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(resource, parent, false);
		}
		TextView text = (TextView) convertView;
		String mode = position == 0 ? "Online Transfer" : "Cash On delivery";
		text.setText(mode + " - " + items[position]);
		return convertView;
	}
}
