/*
 * Shows saved generating processes, one row_generating_process row each, with the process name and
 * its creation time as given. A tap is forwarded as the row's position to RecyclerViewOnItemClick.
 * The adapter holds the caller's list itself, so additions or removals appear only after it is
 * notified.
 */
package com.braledor.sas4manager2.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.braledor.sas4manager2.Adapters.Interfaces.RecyclerViewClickInterface;
import com.braledor.sas4manager2.Models.GeneratingProcessesModels.GeneratedProcessesModel;
import com.braledor.sas4manager2.R;

import java.util.List;

/** Saved generating processes: name and date saved; a tap hands the row's position on. */
public class GeneratedCardsProcessesAdapter extends RecyclerView.Adapter<GeneratedCardsProcessesAdapter.ViewHolder> {

    private final List<GeneratedProcessesModel.ProcessData> list;
    private final RecyclerViewClickInterface clickInterface;

    public GeneratedCardsProcessesAdapter(List<GeneratedProcessesModel.ProcessData> list, RecyclerViewClickInterface clickInterface) {
        this.list = list;
        this.clickInterface = clickInterface;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_generating_process, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        GeneratedProcessesModel.ProcessData process = list.get(position);
        holder.txt_name.setText(process.getName());
        // The creation time is shown unformatted, exactly as the model returns it.
        holder.txt_date.setText(process.getCreatedAt());
        // getAdapterPosition is read on tap rather than captured at bind time; a captured position
        // would go stale if items shifted without a rebind.
        holder.itemView.setOnClickListener(v -> clickInterface.RecyclerViewOnItemClick(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        // A missing list yields no rows, so onBindViewHolder is never reached with a null list.
        return list == null ? 0 : list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt_name, txt_date;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            txt_name = itemView.findViewById(R.id.txt_name);
            txt_date = itemView.findViewById(R.id.txt_date);
        }
    }
}
