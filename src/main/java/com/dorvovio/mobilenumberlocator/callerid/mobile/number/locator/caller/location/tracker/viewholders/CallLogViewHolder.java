/*
 * Holds the views of one call-log row for a RecyclerView adapter: number, date, call-type icon,
 * contact image or initial text, selection mark, group name and count, place and operator. The
 * constructor resolves every view once from the inflated row and stores it in a final field. The
 * adapter then reads them through the getters on each bind instead of searching the view tree
 * again. The holder only finds views and sets no text, image or visibility itself.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.viewholders;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.R;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.libraries.CircleImageView;

public class CallLogViewHolder extends RecyclerView.ViewHolder {
    private final TextView number;
    private final CircleImageView contactImage;
    private final TextView contactText;
    private final ImageView callType;
    private final TextView callDate;
    /**
     * Two containers: the whole row and the frame around the contact image.
     */
    private final RelativeLayout callLogItemLayout,contactImageLayout;
    private final CircleImageView selectedLog;
    private final LinearLayout optionTypeLayout,groupLayout;
    private final CardView groupCardView;
    private final ImageView optionType,operatorImage;
    private final TextView groupName,groupCount,placeName,operator;

    /**
     * All fields are final, so each must be assigned exactly once here. A row layout missing any
     * of these ids leaves that field null, and a view of a different type than the cast throws
     * ClassCastException at construction.
     */
    public CallLogViewHolder(View itemView) {
        super(itemView);

        number = (TextView) itemView.findViewById(R.id.callerNumber);
        contactImage = (CircleImageView) itemView.findViewById(R.id.contact_image_vw);
        contactText = (TextView) itemView.findViewById(R.id.contact_text);
        callType = (ImageView) itemView.findViewById(R.id.callType);
        optionType = (ImageView) itemView.findViewById(R.id.option_type);
        optionTypeLayout = (LinearLayout) itemView.findViewById(R.id.option_type_lay);
        callDate = (TextView) itemView.findViewById(R.id.calldate);
        callLogItemLayout = (RelativeLayout) itemView.findViewById(R.id.calllog_item_lay);
        selectedLog = (CircleImageView) itemView.findViewById(R.id.selected_log);
        groupLayout = (LinearLayout) itemView.findViewById(R.id.calllog_group_lay);
        groupCardView = (CardView) itemView.findViewById(R.id.calllog_group_cardview);
        groupName = (TextView) itemView.findViewById(R.id.calllog_group);
        groupCount = (TextView) itemView.findViewById(R.id.calllog_group_count);
        placeName = (TextView) itemView.findViewById(R.id.call_placename);
        operator = (TextView) itemView.findViewById(R.id.call_operator);
        operatorImage = (ImageView) itemView.findViewById(R.id.operator_imageview);
        contactImageLayout = (RelativeLayout) itemView.findViewById(R.id.contact_image_lay);



    } // End constructor CallLogViewHolder.

    /**
     * Getters return the cached references, so changes made through them act on the live row views
     * this holder was built for.
     */
    public RelativeLayout getContactImageLayout() {
        return contactImageLayout;
    }

    public TextView getGroupCount() {
        return groupCount;
    }

    public ImageView getOperatorImage() {
        return operatorImage;
    }

    public TextView getPlaceName() {
        return placeName;
    }

    public LinearLayout getGroupLayout() {
        return groupLayout;
    }

    public CardView getGroupCardView() {
        return groupCardView;
    }

    public TextView getGroupName() {
        return groupName;
    }

    public LinearLayout getOptionTypeLayout() {
        return optionTypeLayout;
    }

    public RelativeLayout getCallLogItemLayout() {
        return callLogItemLayout;
    }

    public CircleImageView getSelectedLog() {
        return selectedLog;
    }

    public TextView getNumber() {
        return number;
    }

    public CircleImageView getContactImage() {
        return contactImage;
    }

    public TextView getContactText() {
        return contactText;
    }

    public ImageView getCallType() {
        return callType;
    }

    public TextView getCallDate() {
        return callDate;
    }
} // End Class CallLogViewHolder
