/*
 * Backs a spinner with a list of NamedIcon entries. getCount gives the size, and getView fills a
 * navigation_list_item row with the name and icon of the entry at that position. The list is held
 * by reference, so changes made to it appear once the adapter is told its data changed.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.R;

import java.util.ArrayList;

/**
 * Spinner adapter showing an icon and a name for each NamedIcon, in the navigation_list_item row.
 */
public class NavigationAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<NamedIcon> items;

    public NavigationAdapter(Context context, ArrayList<NamedIcon> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the view asks for no positions.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they do not stay the same when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given and inflates a new row only when none is
        // available.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.navigation_list_item, parent, false);
        }
        NamedIcon item = items.get(position);
        ((TextView) convertView.findViewById(R.id.item_name)).setText(item.getName());
        ((ImageView) convertView.findViewById(R.id.icon)).setImageResource(item.getIconRes());
        return convertView;
    }
}
