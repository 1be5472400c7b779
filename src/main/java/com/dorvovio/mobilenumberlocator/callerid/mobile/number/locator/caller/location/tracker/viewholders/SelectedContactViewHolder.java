/*
 * Caches the name, contact text, image and delete area of one selected-contact entry; each is
 * found once when the holder is created and returned by getters. No click handlers are set here,
 * so the delete layout only responds if the binding code gives it one.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.R;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.libraries.CircleImageView;

public class SelectedContactViewHolder extends RecyclerView.ViewHolder{

    private final TextView favoriteName,contactText;
    private final CircleImageView image;
    private final LinearLayout deleteLayout;

    /**
     * All four fields are final and assigned once. Ids missing from the inflated layout leave
     * their fields null.
     */
    public SelectedContactViewHolder(View itemView) {
        super(itemView);
        favoriteName = (TextView) itemView.findViewById(R.id.sel_fav_contact_name);
        contactText = (TextView) itemView.findViewById(R.id.sel_contact_text_name);
        image = (CircleImageView) itemView.findViewById(R.id.sel_contact_image);
        deleteLayout = (LinearLayout) itemView.findViewById(R.id.sel_delete_lay);
    }

    public TextView getFavoriteName() {
        return favoriteName;
    }

    public TextView getContactText() {
        return contactText;
    }

    public CircleImageView getImage() {
        return image;
    }

    public LinearLayout getDeleteLayout() {
        return deleteLayout;
    }
}
