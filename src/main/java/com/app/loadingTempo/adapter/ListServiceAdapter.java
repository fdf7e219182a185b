/*
 * Binds ListOfService records to rows that show pick-up, drop-off and date text. The pick-up text
 * turns red when the record's status reads "Driver Not Found". The adapter keeps its own reference
 * to the list it is given. The ArrayAdapter base holds the same list, so changing the list's
 * contents in place changes what the base reports.
 */
package com.app.loadingTempo.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.app.loadingTempo.Model.ListOfService;
import com.app.loadingTempo.R;
import com.app.loadingTempo.customizeWidget.CustomTextView;

import java.util.ArrayList;
import java.util.List;

public class ListServiceAdapter extends ArrayAdapter<ListOfService> {

    List<ListOfService> objects;
    Context context;
    int resource;
    ListOfService wrapper;
    CustomTextView pick, date, drop;

    public ListServiceAdapter(Context context, int resource, List<ListOfService> objects) {
        super(context, resource, objects);

        this.context = context;
        this.resource = resource;
        this.objects = objects;

    }

    /**
     * Refills the shared list in place instead of swapping the reference, so the base adapter sees
     * the new items. notifyDataSetChanged then makes the list view redraw.
     */
    private void updateReceiptsList(ArrayList<ListOfService> newlist) {
        objects.clear();
        objects.addAll(newlist);
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The context must be an Activity for this cast. convertView is ignored, so every call
        // inflates a fresh row.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View view = inflater.inflate(resource, null);

        pick = (CustomTextView) view.findViewById(R.id.pick_up);
        date = (CustomTextView) view.findViewById(R.id.time_list);
        drop = (CustomTextView) view.findViewById(R.id.drop_up);

        wrapper = objects.get(position);
        pick.setText(wrapper.L_PICK);
        drop.setText(wrapper.L_DROP);
        date.setText(wrapper.L_DATE);
        // The match ignores case. SERVICE_STATUS must be non-null for every record.
        if (wrapper.SERVICE_STATUS.equalsIgnoreCase("Driver Not Found")){
            // Each row is newly inflated, so this red colour never carries over to rows for other
            // records.
            pick.setTextColor(ContextCompat.getColor(context,R.color.red));
        }

        return view;

    }
}
