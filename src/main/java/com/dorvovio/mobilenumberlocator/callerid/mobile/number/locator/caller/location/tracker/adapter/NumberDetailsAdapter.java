/*
 * Shows the call and message history entries of a PhoneEntry list, with one CallHistoryViewHolder
 * per entry and a single view type. onCreateViewHolder and onBindViewHolder only delegate to the
 * public createNumberViewHolder and bindNumberDetail. Each bind formats the entry's date through
 * AppUtils with the stored context and turns its duration string into display text. It then picks
 * an icon, a label and either the duration or an SMS direction from the entry's call type code.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.R;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.model.PhoneEntry;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.AppUtils;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.TimeFormatUtils;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.viewholders.CallHistoryViewHolder;

import java.util.List;

public class NumberDetailsAdapter extends RecyclerView.Adapter{

    /**
     * Holds the reference passed to the constructor; changes to that list appear only after the
     * owner notifies the adapter.
     */
    private List<PhoneEntry> numbers;
    /**
     * Used only by AppUtils.formatDetailedDate.
     */
    private Context context;


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindNumberDetail((CallHistoryViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createNumberViewHolder(parent, viewType);
    }

    public NumberDetailsAdapter(Context context, List<PhoneEntry> numbers) {
        this.numbers = numbers;
        this.context = context;
    }


    /**
     * Inflates with attachToRoot false so RecyclerView attaches the row itself; viewType is
     * ignored because all rows share one layout.
     */
    public CallHistoryViewHolder createNumberViewHolder(ViewGroup parent, int viewType) {
        CallHistoryViewHolder holder = new CallHistoryViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.numberdet_layout_item, parent, false));
        return holder;
    }

    public void bindNumberDetail(CallHistoryViewHolder holder, int position) {

        PhoneEntry phoneEntry = numbers.get(position);
        String date = AppUtils.formatDetailedDate(phoneEntry.getDate(),context);
        String duration = phoneEntry.getDuration();
        // Null shows "00:00:00", and text starting with "-" or "conten" shows nothing. Anything
        // else is parsed as an integer and formatted by TimeFormatUtils; "abc" fails to parse and
        // also shows nothing.
        if (duration == null) {
            holder.getDuration().setText("00:00:00");
        } else if (duration.startsWith("-") || duration.startsWith("conten")) {
            holder.getDuration().setText("");
        } else {
            try {
                holder.getDuration().setText(TimeFormatUtils.formatDuration(Integer.parseInt(duration)));
            } catch (Exception ex) {
                holder.getDuration().setText("");
            }
        }
        holder.getCallDate().setText(date);
        String callType = phoneEntry.getCallType();
        // Codes "3"/"4" (missed), "2" (outgoing), "1" (received) and "5"/"6" (rejected) show the
        // duration and hide the SMS line. "100" and "200" hide the duration and show RECEIVED or
        // SENT. Each branch sets both visibilities because a recycled holder may last have shown
        // the other kind of entry.
        if (callType != null) {
            // Made visible first; the two message branches hide it again.
            holder.getDuration().setVisibility(View.VISIBLE);
            if (callType.equals("3") || callType.equals("4")) {
                holder.getCallType().setImageResource(R.drawable.ic_call_missed_black_24dp);
                holder.getCallerType().setText("Missed Call");
                holder.getDuration().setVisibility(View.VISIBLE);
                holder.getSmsDate().setVisibility(View.GONE);

            } else if (callType.equals("2")) {
                holder.getCallType().setImageResource(R.drawable.ic_call_made_black_24dp);
                holder.getCallerType().setText("Outgoing Call");
                holder.getDuration().setVisibility(View.VISIBLE);
                holder.getSmsDate().setVisibility(View.GONE);

            } else if (callType.equals("1")) {
                holder.getCallType().setImageResource(R.drawable.ic_call_received_black_24dp);
                holder.getCallerType().setText("Recieved Call");
                holder.getDuration().setVisibility(View.VISIBLE);
                holder.getSmsDate().setVisibility(View.GONE);

            } else if (callType.equals("5") || callType.equals("6")) {
                holder.getCallType().setImageResource(R.drawable.ic_call_rejected_black_24dp);
                holder.getCallerType().setText("Rejected Call");
                holder.getDuration().setVisibility(View.VISIBLE);
                holder.getSmsDate().setVisibility(View.GONE);

            }  else if (callType.equals("100")) {
                holder.getCallType().setImageResource(R.drawable.ic_message_black_24dp);
                holder.getCallerType().setText("Sms Conversation");
                holder.getDuration().setVisibility(View.GONE);
                holder.getSmsDate().setVisibility(View.VISIBLE);
                holder.getSmsDate().setText("RECEIVED");

            }  else if (callType.equals("200")) {
                holder.getCallType().setImageResource(R.drawable.ic_message_send_24dp);
                holder.getCallerType().setText("Sms Conversation");
                holder.getDuration().setVisibility(View.GONE);
                holder.getSmsDate().setVisibility(View.VISIBLE);
                holder.getSmsDate().setText("SENT");

            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return numbers != null ? numbers.size() : 0;
    }
}
