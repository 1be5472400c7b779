/*
 * Caches the views of one call-history row so an adapter can fill them through getters without
 * repeated lookups. The constructor resolves every view once from the inflated row, and each
 * getter returns that same cached reference.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.viewholders;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.R;

public class CallHistoryViewHolder extends RecyclerView.ViewHolder{

    private TextView callDate,duration,callerType,smsDate;
    private AppCompatImageView callType;
    public TextView getCallDate() {
        return callDate;
    }
    public TextView getDuration() {
        return duration;
    }
    public AppCompatImageView getCallType() {
        return callType;
    }
    public TextView getCallerType() {
        return callerType;
    }
    public TextView getSmsDate() {
        return smsDate;
    }
    /**
     * Each lookup returns null if the row layout lacks that id. A cast throws ClassCastException
     * if the id names a view of another type, and both problems surface when the holder is
     * created.
     */
    public CallHistoryViewHolder(View itemView) {
        super(itemView);
        callDate = (TextView) itemView.findViewById(R.id.callerdate);
        duration = (TextView) itemView.findViewById(R.id.callduration);
        callType = (AppCompatImageView) itemView.findViewById(R.id.callType);
        callerType = (TextView) itemView.findViewById(R.id.callertypetext);
        smsDate = (TextView) itemView.findViewById(R.id.smsdate);
    }
} // end class CallHistoryViewHolder
