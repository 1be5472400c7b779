/*
 * Binds one call-options row to a menu listener. The constructor caches the number, operator and
 * type views, tints the type icon with the accent color, and attaches four click handlers. A click
 * on the row itself, or on the sms, pin or block area, reports the holder's current adapter
 * position to the matching ItemMenuListener method. The listener must map that position back to
 * its own data.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.viewholders;

import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.R;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.listener.ItemMenuListener;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.AppUtils;

public class CallOptionsViewHolder extends RecyclerView.ViewHolder {

    private final TextView numberText;
    private final TextView operatorText,typeText;
    private final LinearLayout smsLayout,pinLayout,blockLayout;
    private final ImageView typeImage;

    public TextView getNumberText() {
        return numberText;
    }

    public TextView getOperatorText() {
        return operatorText;
    }

    public TextView getTypeText() {
        return typeText;
    }

    public ImageView getTypeImage() {
        return typeImage;
    }

    public CallOptionsViewHolder(View itemView,final ItemMenuListener listener) {
        super(itemView);
        numberText = (TextView) itemView.findViewById(R.id.number_con);
        operatorText = (TextView) itemView.findViewById(R.id.operator_con);
        smsLayout = (LinearLayout) itemView.findViewById(R.id.ops_sms);
        pinLayout = (LinearLayout) itemView.findViewById(R.id.ops_pin);
        blockLayout = (LinearLayout) itemView.findViewById(R.id.ops_block);
        typeText = (TextView) itemView.findViewById(R.id.type_con);
        typeImage = (ImageView) itemView.findViewById(R.id.type_con_img);
        // AppUtils.accentColor is read once here, so a later change to it does not retint holders
        // already created. SRC_ATOP keeps the icon's shape and replaces its color.
        typeImage.setColorFilter(AppUtils.accentColor, PorterDuff.Mode.SRC_ATOP);

        // getAdapterPosition is read at click time rather than captured at construction, so a
        // recycled holder reports its current row. It yields RecyclerView.NO_POSITION (-1) while
        // the position is unknown, and the listener receives that value unchanged.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onCallClicked(getAdapterPosition());
            }
        });
        smsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onSmsClicked(getAdapterPosition());
            }
        });
        pinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onPinClicked(getAdapterPosition());
            }
        });
        blockLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onBlockClicked(getAdapterPosition());
            }
        });
    }
}
