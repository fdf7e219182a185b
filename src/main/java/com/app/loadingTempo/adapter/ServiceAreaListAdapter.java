/*
 * Lists service areas as rows with a name and a checkbox. It keeps three selection records in
 * step: each item's ischeck flag, a per-position boolean array, and the shared
 * RegistrationStep2.allserviceAreas collection of selected names. Tapping either the row or the
 * checkbox toggles the selection. A new selection is refused with a toast once the shared
 * collection holds 50 names. Rows are recycled through a RecordHolder tag, and the checkbox is
 * reapplied from ischeck on every bind, so a reused row never shows another area's state.
 */
package com.app.loadingTempo.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.app.loadingTempo.R;
import com.app.loadingTempo.RegistrationStep2;
import com.app.loadingTempo.helper.ServiceAreaHelper;

import java.util.ArrayList;

public class ServiceAreaListAdapter extends ArrayAdapter<ServiceAreaHelper> {

    private boolean[] thumbnailsselection;
    private Context context;
    private int layout;
    private ArrayList<ServiceAreaHelper> helper;
    ServiceAreaHelper data;
    RecordHolder holder = null;


    public ServiceAreaListAdapter(Context context, int layout, ArrayList<ServiceAreaHelper> helper) {
        super(context, layout, helper);
        this.context = context;
        this.layout = layout;
        this.helper = helper;
        // The array is sized from the list at construction. The list must not grow afterwards, or
        // later positions would index past the array's end.
        this.thumbnailsselection = new boolean[helper.size()];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        holder = null;

        // Inflation and view lookup happen only for a new row. A recycled row reuses the holder
        // stored in its tag.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layout, parent, false);

            holder = new RecordHolder();
            holder.name = (TextView) row.findViewById(R.id.areaname);
            holder.check = (CheckBox) row.findViewById(R.id.areacheck);

            row.setTag(holder);
        } else {
            holder = (RecordHolder) row.getTag();
        }

        data = helper.get(position);
        holder.name.setText("" + data.name);

        // Copied into a final local so the click listeners created below can capture this row's
        // position.
        final int pos = position;

        // A row tap toggles the checkbox by hand. Its test reads the state before the change, the
        // opposite of the checkbox listener below.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox chk = (CheckBox) v.findViewById(R.id.areacheck);

                if (chk.isChecked()) {
                    chk.setChecked(false);
                    thumbnailsselection[pos] = false;
                    // Areas are tracked by name, so remove drops one entry with this name,
                    // whatever its position.
                    RegistrationStep2.allserviceAreas.remove(helper.get(pos).name);
                    helper.get(pos).ischeck = 0;
                } else {
                    // At most 50 service areas can be selected
                    if (RegistrationStep2.allserviceAreas.size() == 50){
                        Toast.makeText(context,"Maximum service area limit reached.",Toast.LENGTH_LONG).show();
                    }else {
                        chk.setChecked(true);
                        thumbnailsselection[pos] = true;
                        RegistrationStep2.allserviceAreas.add(helper.get(pos).name);
                        helper.get(pos).ischeck = 1;
                    }
                }
            }
        });

        holder.check.setOnClickListener(null);
        // Replacing the listener on each bind ties a recycled checkbox to its current position.
        holder.check.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CheckBox chk = (CheckBox) v;

                // A CheckBox has already toggled itself when onClick runs, so isChecked here is
                // the new state.
                if (!chk.isChecked()) {
                    chk.setChecked(false);
                    thumbnailsselection[pos] = false;
                    RegistrationStep2.allserviceAreas.remove(helper.get(pos).name);
                    helper.get(pos).ischeck = 0;
                } else {
                    if (RegistrationStep2.allserviceAreas.size() == 50){
                        Toast.makeText(context,"Maximum service area limit reached.",Toast.LENGTH_LONG).show();
                        // Undoes the checkbox's own toggle when the 50-name limit is reached.
                        chk.setChecked(false);
                    }else {

                        chk.setChecked(true);
                        thumbnailsselection[pos] = true;
                        RegistrationStep2.allserviceAreas.add(helper.get(pos).name);
                        helper.get(pos).ischeck = 1;
                    }
                }
            }
        });

        // setChecked does not fire an OnClickListener, so restoring the state on rebind never
        // changes the selection records.
        if (data.ischeck == 1) {
            holder.check.setChecked(true);
        } else {
            holder.check.setChecked(false);
        }
        return row;
    }

    /**
     * Caches the row's child views in its tag so recycled rows skip findViewById.
     */
    static class RecordHolder {
        TextView name;
        CheckBox check;
    }
}
