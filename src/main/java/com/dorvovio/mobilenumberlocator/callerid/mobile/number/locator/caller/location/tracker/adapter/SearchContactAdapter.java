/*
 * Renders search hits as rows showing a contact name, one phone number and a round photo or an
 * initial-letter badge, with matched characters coloured in the accent colour. setItems copies
 * results into the list, and getItemCount caps the shown rows at the limit given to the
 * constructor. bindViewHolder uses the match field to pick which of a contact's numbers to show
 * and which text to highlight. Taps go through NumberClickListener with a number, the first name
 * value and a flag that is true only for name matches.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.R;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.callersearch.DataItem;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.callersearch.SearchResult;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.AppUtils;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.ColorUtils;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.viewholders.SearchViewHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SearchContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Results in the order setItems received them. Positions in this list are also stored as view
     * ids for click lookup.
     */
    ArrayList<SearchResult> results = new ArrayList<SearchResult>();
    /**
     * Upper bound on the rows shown. Results past it stay in the list but are never bound.
     */
    int limit;
    /**
     * Callback for a tapped row. showHistory is true for name matches and false for any other
     * match.
     */
    public interface NumberClickListener{
        void onNumberClicked(String number, String name, boolean showHistory);
    }
    NumberClickListener listener;

    public SearchContactAdapter(int limit)
    {
        this.limit = limit;
    }

    public void setListener(NumberClickListener listener)
    {
        this.listener = listener;
    }

    /**
     * A null argument clears the results. Any other collection is copied in its iteration order.
     */
    public void setItems(Collection<SearchResult> items)
    {
        this.results.clear();
        if(items != null)
            this.results.addAll(items);
        notifyDataSetChanged();
    }

    public SearchViewHolder createItemViewHolder(ViewGroup parent, int viewType)
    {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_contact_view, parent, false);
        SearchViewHolder holder = new SearchViewHolder(itemView);
        return holder;
    }

    public void bindViewHolder(final SearchViewHolder holder, int pos)
    {
        final SearchResult result = results.get(pos);
        DataItem item = result.getItem();
        final Context context = holder.itemView.getContext();
        // Every item needs at least one name value and one number value, since the first entry of
        // each is read without a check.
        final SpannableStringBuilder nameBuilder = new SpannableStringBuilder(item.getValues("name").get(0));
        // For a number match, the matched number index selects which number to show. Any other
        // match shows the first number: for example, a name match on a contact with three numbers
        // shows index 0.
        int whichNumber = 0;

        if(result.getMatchField().equals("number"))
        {
            whichNumber = result.getNumberIndex();
        }
        final SpannableStringBuilder numberBuilder = new SpannableStringBuilder(item.getValues("number").get(whichNumber));
        // Match positions colour only the field that matched, so a name match leaves the number
        // uncoloured and a number match leaves the name uncoloured.
        if(result.getMatchField().equals("name"))
            highlightMatches(nameBuilder, result.getMatchPositions(), context);
        else if(result.getMatchField().equals("number"))
            highlightMatches(numberBuilder, result.getMatchPositions(), context);
        holder.getCallerName().setText(nameBuilder);
        holder.getCallerNumber().setText(numberBuilder);

        // The row's view id stores its position, which the click handler uses to look the result
        // up again in results.
        holder.itemView.setId(pos);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SearchResult result = results.get(view.getId());
                // A name match reports the first number with history on. Any other match reports
                // the number at the matched index with history off.
                if(result.getMatchField().equals("name"))
                {
                    if(listener != null)
                        listener.onNumberClicked(result.getItem().getValues("number").get(0), result.getItem().getValues("name").get(0), true);
                }
                else{
                    if(listener != null)
                        listener.onNumberClicked(result.getItem().getValues("number").get(result.getNumberIndex()), result.getItem().getValues("name").get(0), false);
                }

            }
        });

        if(item.getPhoto() != null)
        {
            // INVISIBLE rather than GONE keeps the badge's space in the layout while the photo is
            // shown.
            holder.getContactText().setVisibility(View.INVISIBLE);
            // Both branches load the photo as a centre-cropped bitmap and wrap it in a circular
            // drawable. Only the Lollipop-and-later branch also shows a person placeholder while
            // loading.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
                Glide.with(context).load(item.getPhoto()).asBitmap().centerCrop().into(new BitmapImageViewTarget(holder.getPhoto()) {
                    @Override
                    protected void setResource(Bitmap bitmap) {
                        try {
                            RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
                            roundedBitmapDrawable.setCircular(true);
                            holder.getPhoto().setImageDrawable(roundedBitmapDrawable);
                        }catch (Exception e)
                        {
                            // If building the round drawable throws, the row falls back to the
                            // same initial-letter badge used when the item has no photo.
                            holder.getContactText().setVisibility(View.VISIBLE);
                            if(nameBuilder != null && nameBuilder.length() > 0)
                                holder.getContactText().setText(nameBuilder.toString().substring(0, 1).toUpperCase());
                            else
                                holder.getContactText().setText("?");
                            holder.getPhoto().setImageResource(ColorUtils.randomShortMatColor());
                        }
                    }
                });
            }else{
                Glide.with(context).load(item.getPhoto()).asBitmap().placeholder(R.drawable.ic_person_black_24dp).centerCrop().into(new BitmapImageViewTarget(holder.getPhoto()) {
                    @Override
                    protected void setResource(Bitmap bitmap) {
                        try {
                            RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
                            roundedBitmapDrawable.setCircular(true);
                            holder.getPhoto().setImageDrawable(roundedBitmapDrawable);
                        }catch (Exception e)
                        {
                            // Same fallback as the pre-Lollipop branch.
                            holder.getContactText().setVisibility(View.VISIBLE);
                            if(nameBuilder != null && nameBuilder.length() > 0)
                                holder.getContactText().setText(nameBuilder.toString().substring(0, 1).toUpperCase());
                            else
                                holder.getContactText().setText("?");
                            holder.getPhoto().setImageResource(ColorUtils.randomShortMatColor());
                        }
                    }
                });
            }
        }
        else
        {
            holder.getContactText().setVisibility(View.VISIBLE);
            // The badge shows the first character of the name in upper case, so "kitchen" gives
            // "K". An empty name shows "?".
            if(nameBuilder != null && nameBuilder.length() > 0)
                holder.getContactText().setText(nameBuilder.toString().substring(0, 1).toUpperCase());
            else
                holder.getContactText().setText("?");
            // The badge background comes from ColorUtils.randomShortMatColor, applied as an image
            // resource behind the letter.
            holder.getPhoto().setImageResource(ColorUtils.randomShortMatColor());
        }
    }

    private void highlightMatches(SpannableStringBuilder builder, List<Integer> indexes, Context context)
    {
        for(int index: indexes)
        {
            // Each index colours exactly one character, the span from index to index + 1. Every
            // index must lie within the builder's length.
            builder.setSpan(new ForegroundColorSpan(AppUtils.accentColor), index, index + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindViewHolder((SearchViewHolder)viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createItemViewHolder(viewGroup, viewType);
    }

    @Override
    public int getItemCount() {
        // Shows at most limit rows: with limit 5, 8 results give 5 rows and 3 results give 3.
        return Math.min(limit, results != null ? results.size() : 0);
    }
}
