/*
 * Binds SystemActionsModel.ActionData items to the row_log layout, the same row used by
 * SystemLogListAdapter and UserHistoryAdapter, so its four text view ids must stay in that shared
 * layout. Each bind fills in event, description, the item's own username and creation time. It
 * also wires a tap and a long press, both reporting the current adapter position to the
 * RecyclerViewClickInterface. A null list shows no rows.
 */
package com.braledor.sas4manager2.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.braledor.sas4manager2.Adapters.Interfaces.RecyclerViewClickInterface;
import com.braledor.sas4manager2.Models.SystemLogModels.SystemActionsModel;
import com.braledor.sas4manager2.R;

import java.util.List;

/** System actions: event, details, the user or manager concerned and when; a tap hands the row's position on. */
public class SystemActionListAdapter extends RecyclerView.Adapter<SystemActionListAdapter.ViewHolder> {

    private final List<SystemActionsModel.ActionData> list;
    private final RecyclerViewClickInterface clickInterface;

    public SystemActionListAdapter(List<SystemActionsModel.ActionData> list, RecyclerViewClickInterface clickInterface) {
        this.list = list;
        this.clickInterface = clickInterface;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_log, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SystemActionsModel.ActionData datum = list.get(position);
        holder.txt_event.setText(datum.getEvent());
        holder.txt_description.setText(datum.getDescription());
        // The username comes straight from the action item, whereas the log and history adapters
        // read it from nested manager details.
        holder.txt_username.setText(datum.getUsername());
        holder.txt_date.setText(datum.getCreatedAt());
        // The position is taken when tapped; it is RecyclerView.NO_POSITION (-1) while the row is
        // being removed.
        holder.itemView.setOnClickListener(v -> clickInterface.RecyclerViewOnItemClick(holder.getAdapterPosition()));
        holder.itemView.setOnLongClickListener(v -> {
            clickInterface.RecyclerViewOnLongItemClick(holder.getAdapterPosition());
            // Returning true consumes the long press, so no tap is delivered for the same touch.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so onBindViewHolder never reaches its list access.
        return list == null ? 0 : list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt_event, txt_description, txt_username, txt_date;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            txt_event = itemView.findViewById(R.id.txt_event);
            txt_description = itemView.findViewById(R.id.txt_description);
            txt_username = itemView.findViewById(R.id.txt_username);
            txt_date = itemView.findViewById(R.id.txt_date);
        }
    }
}
