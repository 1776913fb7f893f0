/*
 * Binds a list of LogGroupData to row_printed_group rows for a RecyclerView. onCreateViewHolder
 * inflates a row, and ViewHolder looks up its three text views once, so onBindViewHolder only
 * fills them and wires the tap for each position. The list and the click receiver are kept by
 * reference as passed in, so the screen that owns the list must call the adapter's notify methods
 * after changing it for the rows to follow. A null list is shown as empty.
 */
package com.braledor.sas4manager2.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.braledor.sas4manager2.Adapters.Interfaces.RecyclerViewClickInterface;
import com.braledor.sas4manager2.Models.PrintedCardsModels.LogGroupData;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.Services.ApiUtils;

import java.util.List;

/** The printed groups: series, how many cards of what value, when; a tap hands the row's position on. */
public class LogPrintedListAdapter extends RecyclerView.Adapter<LogPrintedListAdapter.ViewHolder> {

    /**
     * Kept as passed in and may be null, which getItemCount treats as zero rows, so
     * onBindViewHolder is then never asked for a position.
     */
    private final List<LogGroupData> list;
    private final RecyclerViewClickInterface clickInterface;

    public LogPrintedListAdapter(List<LogGroupData> list, RecyclerViewClickInterface clickInterface) {
        this.list = list;
        this.clickInterface = clickInterface;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_printed_group, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        LogGroupData group = list.get(position);
        android.content.Context context = holder.itemView.getContext();
        holder.txt_series.setText(context.getString(R.string.series) + " " + group.getSeries());
        // For a pin count of 10 and a value of 5 this reads "10 <cards> x 5 " followed by
        // ApiUtils.BASE_BOUND, with the localized word for cards taken from the row's context.
        holder.txt_cards.setText(group.getPinCount() + " " + context.getString(R.string.cards) + " x " + group.getValue() + " " + ApiUtils.BASE_BOUND);
        holder.txt_date.setText(group.getCreatedAt());
        // The position is read when the row is tapped, not captured from the bind argument,
        // because rows shifted by later inserts or removals are not always rebound; it is
        // RecyclerView.NO_POSITION (-1) while the row is being removed.
        holder.itemView.setOnClickListener(v -> clickInterface.RecyclerViewOnItemClick(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt_series, txt_cards, txt_date;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            txt_series = itemView.findViewById(R.id.txt_series);
            txt_cards = itemView.findViewById(R.id.txt_cards);
            txt_date = itemView.findViewById(R.id.txt_date);
        }
    }
}
