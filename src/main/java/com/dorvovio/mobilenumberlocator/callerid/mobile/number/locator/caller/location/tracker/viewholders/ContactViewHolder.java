/*
 * Caches the number, name, operator logo and info texts of one contact row, and turns a tap on the
 * row into a PageListener callback carrying the row's adapter position. Views are looked up once
 * in the constructor. The listener is captured in the click handler for the holder's whole life,
 * so a null listener fails only when the row is tapped.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.R;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.listener.PageListener;

public class ContactViewHolder extends RecyclerView.ViewHolder {

    private TextView callerNumber, callerName, infoDetail;
    private ImageView operatorLogo;

    public TextView getCallerNumber() {
        return callerNumber;
    }

    public TextView getCallerName() {
        return callerName;
    }

    public ImageView getOperatorLogo() {
        return operatorLogo;
    }

    public TextView getInfoDetail() {
        return infoDetail;
    }

    public ContactViewHolder(View itemView, final PageListener listener) {
        super(itemView);
        callerNumber = (TextView) itemView.findViewById(R.id.contact_callerNumber);
        callerName = (TextView) itemView.findViewById(R.id.contact_callerName);
        operatorLogo = (ImageView) itemView.findViewById(R.id.contact_operatorlogo);
        infoDetail = (TextView) itemView.findViewById(R.id.contact_infodet);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is fetched at tap time and may be NO_POSITION (-1) if the row is
                // being removed or rebound.
                listener.onPageSelected(getAdapterPosition());
            }
        });

    }
}
