/*
 * Binds SystemTrafficUsageModel.Data.PeriodTraffic items to row_traffic_usage rows, one period per
 * row, with its date text and its traffic converted for display. The adapter takes no click
 * receiver, so the rows do not react to taps.
 */
package com.braledor.sas4manager2.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.braledor.sas4manager2.Models.SystemTrafficModels.SystemTrafficUsageModel;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.Services.FormatFileSize;

import java.util.List;

/** The system's traffic per period: the period's date (set by the screen) and its traffic. */
public class SystemTrafficUsageListAdapter extends RecyclerView.Adapter<SystemTrafficUsageListAdapter.ViewHolder> {

    /**
     * Used by reference; a null list shows no rows.
     */
    private final List<SystemTrafficUsageModel.Data.PeriodTraffic> list;

    public SystemTrafficUsageListAdapter(List<SystemTrafficUsageModel.Data.PeriodTraffic> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_traffic_usage, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SystemTrafficUsageModel.Data.PeriodTraffic period = list.get(position);
        // The date is shown as the period carries it. Below, the traffic text must be plain
        // decimal digits for Long.parseLong, and dividing by 1024*1024 drops partial mebibytes, so
        // 3,670,016 bytes (3.5 MiB) pass 3 to FormatFileSize.
        holder.txt_date.setText(period.getDate());
        // bytes, shown in MB, GB or TB
        holder.txt_traffic.setText(FormatFileSize.formatFileSizeInMB(Long.parseLong(period.getTraffic()) / (1024 * 1024)));
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so no bind is requested.
        return list == null ? 0 : list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt_date, txt_traffic;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            txt_date = itemView.findViewById(R.id.txt_date);
            txt_traffic = itemView.findViewById(R.id.txt_traffic);
        }
    }
}
