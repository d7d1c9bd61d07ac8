/*
 * Binds a list of UserAnniversary records to RecyclerView rows. Each row shows a title, a
 * formatted date and a day count relative to today. One selected row is highlighted and the others
 * are dimmed. onBindViewHolder first resets every styling attribute, because holders are recycled,
 * and then applies the selection and day-count rules. Positions 10 and 25 get view type 1, which
 * attaches a banner whose listener shows or hides the ad container. Row taps go through
 * DayViewHolder to an optional AdapterView.OnItemClickListener, which receives the adapter
 * position.
 */
package com.brarador.lovedayspro.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.brarador.lovedays.pro.R;
import com.brarador.lovedayspro.AdManager;
import com.brarador.lovedayspro.Utils.ResourceUtils;
import com.brarador.lovedayspro.model.UserAnniversary;

import org.joda.time.Days;

import java.util.ArrayList;

public class DayListAdapter extends RecyclerView.Adapter<DayListAdapter.DayViewHolder> {
    private static final String TAG = "DayListAdapter";
    /**
     * Holds the caller's list by reference, and click positions index into it. The caller must
     * therefore keep this list and the adapter in step.
     */
    ArrayList<UserAnniversary> items;
    Context context;
    AdapterView.OnItemClickListener itemClickListener;
    /**
     * Index of the highlighted row, 0 by default. It is read only while binding, so a change shows
     * only on rows bound afterwards.
     */
    int selectedPosition = 0;

    public DayListAdapter(Context context, ArrayList<UserAnniversary> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public DayViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Both view types inflate the same layout and start with the ad container hidden. For type
        // 1 the banner listener reveals it later.
        if (viewType == 0) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.recyclerview_list_item_day, parent, false);
            View adView = itemView.findViewById(R.id.view_ads);
            adView.setVisibility(View.GONE);
            return new DayViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(context).inflate(R.layout.recyclerview_list_item_day, parent, false);

            View adView = itemView.findViewById(R.id.view_ads);
            adView.setVisibility(View.GONE);

            return new DayViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(final DayViewHolder holder, final int position) {

        // Only rows that getItemViewType marks as 1 (positions 10 and 25) get a banner, and the
        // listener is set again on each bind of such a row.
        if(getItemViewType(position) == 1){
            AdManager.getInstance(context).attachBanner(holder.adView);
            holder.adView.setAdListener(new AdListener(){
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    Log.e(TAG, "onAdFailedToLoad: failed load banner recyclerview, code " + errorCode);
                    // Hiding the container on failure keeps an empty ad slot from taking space in
                    // the row.
                    holder.adContainer.setVisibility(View.GONE);
                }

                @Override
                public void d() {
                    super.d();
                    Log.e(TAG, "onAdLoaded: banner recyclerview");
                    holder.adContainer.setVisibility(View.VISIBLE);
                }
            });
        }


        UserAnniversary item = items.get(position);
        holder.titleText.setText(item.getTitle());
        holder.subtitleText.setText(item.date.toString(ResourceUtils.getDateFormat()));

        // Resets the recycled state: upcoming label hidden, arrow invisible, normal typeface and
        // full alpha. Without this, styling from a previously bound row would carry over to this
        // one.
        holder.upcomingText.setVisibility(View.GONE);
        holder.arrowIcon.setVisibility(View.INVISIBLE);

        holder.titleText.setTypeface(null, Typeface.NORMAL);
        holder.subtitleText.setTypeface(null, Typeface.NORMAL);
        holder.dayCountText.setTypeface(null, Typeface.NORMAL);

        holder.titleText.setAlpha(1.0f);
        holder.subtitleText.setAlpha(1.0f);
        holder.dayCountText.setAlpha(1.0f);

        // Hide divider line in last list item
        // Enable divider lines in other positions
        if (position == items.size() - 1) {
            holder.dividerTop.setVisibility(View.GONE);
            holder.dividerBottom.setVisibility(View.GONE);
        } else {
            holder.dividerTop.setVisibility(View.VISIBLE);
            holder.dividerBottom.setVisibility(View.VISIBLE);
        }

        // Highlight the selected row
        if (position == selectedPosition) {
            holder.arrowIcon.setVisibility(View.VISIBLE);

            holder.titleText.setTypeface(null, Typeface.BOLD);
            holder.subtitleText.setTypeface(null, Typeface.BOLD);
            holder.dayCountText.setTypeface(null, Typeface.BOLD);

            holder.titleText.setAlpha(1.0f);
            holder.subtitleText.setAlpha(1.0f);
            holder.dayCountText.setAlpha(1.0f);
        } else {
            // Dim rows other than the selected one
            holder.titleText.setAlpha(0.5f);
            holder.subtitleText.setAlpha(0.5f);
            holder.dayCountText.setAlpha(0.5f);
        }

        // Today at midnight, so the difference counts whole calendar days. daysBetween(item.date,
        // today) is positive for past dates and negative for future ones; an event 3 days ahead
        // gives -3.
        org.joda.time.DateTime today = new org.joda.time.DateTime().withTime(0, 0, 0, 0);
        int days = Days.daysBetween(item.date, today).getDays();

        // An upcoming event
        if (days < 0) {
            // The upcoming label appears only within ten days ahead: -10 shows it and -11 hides
            // it.
            if (days >= -10)
                holder.upcomingText.setVisibility(View.VISIBLE);
            else
                holder.upcomingText.setVisibility(View.GONE);

            // Every "3" character in the localized text is replaced by the absolute count, so days
            // = -7 inserts 7.
            String dayCount = context.getString(R.string.number_of_days_left).replace("3", String.valueOf(Math.abs(days)));
            holder.dayCountText.setText(dayCount);
        } else if (days == 0) {
            holder.dayCountText.setText(context.getString(R.string.txt_today));
            holder.upcomingText.setVisibility(View.GONE);
        } else {
            String dayCount = context.getString(R.string.number_of_days_ago).replace("3", String.valueOf(Math.abs(days)));
            holder.dayCountText.setText(dayCount);

            // Past rows are restored to full opacity, so the 0.5 dimming stays only on unselected
            // rows dated today or later.
            holder.titleText.setAlpha(1.0f);
            holder.subtitleText.setAlpha(1.0f);
            holder.dayCountText.setAlpha(1.0f);
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of an exception.
        return items == null ? 0 : items.size();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 10 and 25 carry a banner ad
        if (position == 10 || position == 25) {
            // Type 1 marks banner rows, and onBindViewHolder checks this same value.
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * No notify call is made here, so the new value takes effect only on the next bind.
     */
    public void setSelectedPosition(int pos) {
        this.selectedPosition = pos;
    }

    /**
     * Caches the row's views once per inflation. adView and adContainer are looked up for every
     * row, but only type-1 rows load a banner.
     */
    class DayViewHolder extends RecyclerView.ViewHolder {

        View itemLayout;
        TextView titleText;
        TextView subtitleText;
        TextView upcomingText;
        TextView dayCountText;
        ImageView arrowIcon;
        View dividerTop;
        View dividerBottom;
        AdView adView;
        View adContainer;
        private DayViewHolder(View itemView) {
            super(itemView);


            itemLayout = itemView.findViewById(R.id.ln_main_item);
            titleText = (TextView) itemView.findViewById(R.id.listitem_title);
            subtitleText = (TextView) itemView.findViewById(R.id.listitem_subtitle);
            upcomingText = (TextView) itemView.findViewById(R.id.listitem_upcoming);
            dayCountText = (TextView) itemView.findViewById(R.id.listitem_day_count);
            arrowIcon = (ImageView) itemView.findViewById(R.id.listitem_arrow);
            dividerTop = itemView.findViewById(R.id.listitem_divider);
            dividerBottom = itemView.findViewById(R.id.divider_2);

            adView = (AdView) itemView.findViewById(R.id.banner);
            adContainer = itemView.findViewById(R.id.view_ads);
            // The parent and view arguments are passed as null, so listeners must rely on the
            // position alone.
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at tap time, so it reflects where the row sits in
                    // the adapter at that moment.
                    if (itemClickListener != null)
                        itemClickListener.onItemClick(null, null, getAdapterPosition(), getItemId());
                }
            });
        }
    }
}
