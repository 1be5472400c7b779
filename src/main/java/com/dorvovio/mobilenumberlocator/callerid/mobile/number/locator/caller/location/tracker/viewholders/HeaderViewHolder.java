/*
 * Caches the title and count texts of a section header row, both looked up once when the holder is
 * created; only the title has a getter.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.R;

public class HeaderViewHolder extends RecyclerView.ViewHolder {

    private final TextView headerText;
    private final TextView headerCount;

    public HeaderViewHolder(View itemView) {
        super(itemView);
        headerText = (TextView) itemView.findViewById(R.id.header_text);
        headerCount = (TextView) itemView.findViewById(R.id.header_count);
    }

    /**
     * Returns the cached title view. A recycled holder keeps the previous header's text until it
     * is set again.
     */
    public TextView getHeaderText() {
        return headerText;
    }


}
