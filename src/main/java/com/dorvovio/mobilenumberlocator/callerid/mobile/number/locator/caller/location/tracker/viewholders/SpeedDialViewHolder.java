/*
 * Caches the views of one speed-dial slot: the slot number, caller name and number, photo with its
 * text, a new-contact label, a delete area and the layout around the number. The constructor
 * resolves all eight views once and stores them in final fields, and the getters return those
 * references. Nothing here sets text, visibility or click handling, so the binding code chooses
 * what a slot shows.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.R;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.libraries.CircleImageView;

public class SpeedDialViewHolder extends RecyclerView.ViewHolder {

    private final TextView speedDialNumber,callerName,callNumber,newContact,speedText;
    private final CircleImageView image;
    private final LinearLayout deleteLayout, numberLayout;

    /**
     * Each id must exist in the inflated slot layout with the cast type; otherwise the field is
     * null or construction throws ClassCastException.
     */
    public SpeedDialViewHolder(View itemView) {
        super(itemView);

        speedDialNumber = (TextView) itemView.findViewById(R.id.speeddial_number);
        callNumber = (TextView) itemView.findViewById(R.id.callnumber);
        callerName = (TextView) itemView.findViewById(R.id.callerName);
        image = (CircleImageView) itemView.findViewById(R.id.speed_image_vw);
        speedText = (TextView) itemView.findViewById(R.id.speed_text);
        newContact = (TextView) itemView.findViewById(R.id.new_contact);
        deleteLayout = (LinearLayout) itemView.findViewById(R.id.delete_num);
        numberLayout = (LinearLayout) itemView.findViewById(R.id.callerNumberlay);
    }

    public TextView getSpeedDialNumber() {
        return speedDialNumber;
    }

    public TextView getCallNumber() {
        return callNumber;
    }

    public TextView getCallerName() {
        return callerName;
    }

    public CircleImageView getImage() {
        return image;
    }

    public TextView getNewContact() {
        return newContact;
    }

    public TextView getSpeedText() {
        return speedText;
    }

    public LinearLayout getDeleteLayout() {
        return deleteLayout;
    }

    public LinearLayout getNumberLayout() {
        return numberLayout;
    }
} // Speed Dial Class Ended.
