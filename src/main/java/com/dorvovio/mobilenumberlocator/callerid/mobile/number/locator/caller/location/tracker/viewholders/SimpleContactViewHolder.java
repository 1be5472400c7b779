/*
 * Caches the name, photo and contact text of one simple contact row. A tap on the row is reported
 * to PageListener.onPageSelected with the holder's adapter position.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.R;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.libraries.CircleImageView;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.listener.PageListener;

public class SimpleContactViewHolder extends RecyclerView.ViewHolder{

    private final TextView name;
    private final CircleImageView photo;
    private final TextView contactText;

    public SimpleContactViewHolder(View itemView, final PageListener listener) {
        super(itemView);
        name = (TextView)itemView.findViewById(R.id.simple_contact_callerName);
        photo = (CircleImageView) itemView.findViewById(R.id.simple_contact_photo);
        contactText = (TextView)itemView.findViewById(R.id.simple_contact_text);


        // The handler reads getAdapterPosition when the tap happens, so after recycling it reports
        // the row currently bound. While that position is not yet known it reports NO_POSITION
        // (-1). The listener passed in is kept for the holder's life.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onPageSelected(getAdapterPosition());
            }
        });
    }


    public TextView getName() {
        return name;
    }

    public CircleImageView getPhoto() {
        return photo;
    }

    public TextView getContactText() {
        return contactText;
    }
}
