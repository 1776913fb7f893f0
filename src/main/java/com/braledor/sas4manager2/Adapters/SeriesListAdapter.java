/*
 * Binds SeriesData items to row_series rows for two uses selected by forPrint: a plain listing,
 * and a picker for printing. onBindViewHolder builds each row from localized labels and the series
 * fields, and in picker mode lowers the opacity of suspended series. Every row, dimmed or not,
 * reports taps by current adapter position to the RecyclerViewClickInterface. Dimming alone
 * therefore does not stop a suspended series from being picked; the receiver has to check it.
 */
package com.braledor.sas4manager2.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.braledor.sas4manager2.Adapters.Interfaces.RecyclerViewClickInterface;
import com.braledor.sas4manager2.Models.SeriesModels.SeriesData;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.Services.ApiUtils;

import java.util.List;

/**
 * The card series: series, type and value, used and printed of all, owner, expiration; a tap hands the row's position
 * on. Picking a series to print (forPrint), the suspended ones, which cannot be printed, are dimmed.
 */
public class SeriesListAdapter extends RecyclerView.Adapter<SeriesListAdapter.ViewHolder> {

    private final List<SeriesData> list;
    private final RecyclerViewClickInterface clickInterface;
    /**
     * Fixed for the adapter's life; only true turns on the dimming of suspended series.
     */
    private final boolean forPrint;

    public SeriesListAdapter(List<SeriesData> list, RecyclerViewClickInterface clickInterface, boolean forPrint) {
        this.list = list;
        this.clickInterface = clickInterface;
        this.forPrint = forPrint;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_series, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SeriesData series = list.get(position);
        android.content.Context context = holder.itemView.getContext();
        // Series, type and value are joined with two spaces between each, followed by a space and
        // ApiUtils.BASE_BOUND.
        holder.txt_series.setText(series.getSeries() + "  " + series.getType() + "  " + series.getValue() + " " + ApiUtils.BASE_BOUND);
        // Shows cards used out of the series quantity, e.g. 40 used of 100 as "40 / 100" after the
        // localized label.
        holder.txt_used.setText(context.getString(R.string.cards_used) + " " + series.getUsed() + " / " + series.getQty());
        // A null printed count is shown as 0.
        holder.txt_printed.setText(context.getString(R.string.printed_cards) + " " + (series.getPrinted() == null ? 0 : series.getPrinted()));
        holder.txt_owner.setText(series.getUsername());
        holder.txt_expiration.setText(series.getExpiration());
        // Alpha is set on every bind, back to 1 for all other rows, because a recycled view keeps
        // the alpha of the series it last showed. In listing mode a series whose suspended flag is
        // 1 stays fully opaque.
        holder.itemView.setAlpha(forPrint && series.getSuspended() == 1 ? 0.5f : 1f);
        holder.itemView.setOnClickListener(v -> clickInterface.RecyclerViewOnItemClick(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt_series, txt_used, txt_printed, txt_owner, txt_expiration;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            txt_series = itemView.findViewById(R.id.txt_series);
            txt_used = itemView.findViewById(R.id.txt_used);
            txt_printed = itemView.findViewById(R.id.txt_printed);
            txt_owner = itemView.findViewById(R.id.txt_owner);
            txt_expiration = itemView.findViewById(R.id.txt_expiration);
        }
    }
}
