/*
 * Caches the icon and label of one options row. Both are looked up once in the constructor and
 * exposed through getters, so the adapter can set them on each bind without searching the row
 * again.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.viewholders;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.R;

public class OptionsViewHolder extends RecyclerView.ViewHolder {

    private final AppCompatImageView icon;
    private final TextView text;

    /**
     * A layout without options_icon or options_text leaves that field null.
     */
    public OptionsViewHolder(View itemView) {
        super(itemView);
        icon = (AppCompatImageView) itemView.findViewById(R.id.options_icon);
        text = (TextView) itemView.findViewById(R.id.options_text);
    }

    public AppCompatImageView getIcon() {
        return icon;
    }

    public TextView getText() {
        return text;
    }
}
