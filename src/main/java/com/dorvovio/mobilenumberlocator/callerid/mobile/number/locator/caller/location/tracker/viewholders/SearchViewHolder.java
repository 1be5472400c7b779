/*
 * Caches the name, number, photo and contact-text views of one search result row; each is found
 * once in the constructor and returned by getters. The photo and the text view are separate
 * lookups from the same row. The holder sets no content or visibility on either, so the binding
 * code decides what each result shows.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.R;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.libraries.CircleImageView;

public class SearchViewHolder extends RecyclerView.ViewHolder {
    private final TextView callerName;
    private final TextView callerNumber,contactText;

    public TextView getContactText() {
        return contactText;
    }

    private final CircleImageView photo;

    public SearchViewHolder(View itemView) {
        super(itemView);
        callerName = (TextView) itemView.findViewById(R.id.search_callerName);
        photo = (CircleImageView) itemView.findViewById(R.id.search_photo);
        callerNumber = (TextView) itemView.findViewById(R.id.search_callerNumber);
        // The id is seach_contact_text as spelled, and it must match the layout or contactText is
        // null.
        contactText = (TextView) itemView.findViewById(R.id.seach_contact_text);
    }

    public TextView getCallerName() {
        return callerName;
    }

    public CircleImageView getPhoto() {
        return photo;
    }

    public TextView getCallerNumber() {
        return callerNumber;
    }
}
