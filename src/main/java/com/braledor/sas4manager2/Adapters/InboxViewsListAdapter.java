/*
 * Lists who viewed one inbox entry. Each row_inbox_view row shows the viewer's username with their
 * id in brackets, and the time they viewed it. Taps and long presses both go to
 * RecyclerViewClickInterface with the row's current position, and getItemId ties each row's id to
 * its position.
 */
package com.braledor.sas4manager2.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.braledor.sas4manager2.Adapters.Interfaces.RecyclerViewClickInterface;
import com.braledor.sas4manager2.Models.ProInboxModels.InboxModel;
import com.braledor.sas4manager2.R;

import java.util.List;

/** Who viewed an inbox entry, and when; a tap hands the row's position on. */
public class InboxViewsListAdapter extends RecyclerView.Adapter<InboxViewsListAdapter.ViewHolder> {

    private final List<InboxModel.Data.View> list;
    private final RecyclerViewClickInterface clickInterface;

    public InboxViewsListAdapter(List<InboxModel.Data.View> list, RecyclerViewClickInterface clickInterface) {
        this.list = list;
        this.clickInterface = clickInterface;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_inbox_view, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        InboxModel.Data.View datum = list.get(position);
        // For username u1 and id 7 the row reads "u1 (7)"; the id is appended by string
        // concatenation whatever its type.
        holder.txt_username.setText(datum.getUsername() + " (" + datum.getUserId() + ")");
        holder.txt_date.setText(datum.getViewedAt());
        holder.itemView.setOnClickListener(v -> clickInterface.RecyclerViewOnItemClick(holder.getAdapterPosition()));
        // Returning true consumes the long press, so no tap is reported after it.
        holder.itemView.setOnLongClickListener(v -> {
            clickInterface.RecyclerViewOnLongItemClick(holder.getAdapterPosition());
            return true;
        });
    }

    /** Rows keep their position as id (the list is replaced, never reordered). */
    @Override
    public long getItemId(int position) {
        // RecyclerView uses these ids only when the owner has turned stable ids on. Then position
        // 3 has id 3, so a row moved to another position would count as a different item.
        return position;
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt_username, txt_date;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            txt_username = itemView.findViewById(R.id.txt_username);
            txt_date = itemView.findViewById(R.id.txt_date);
        }
    }
}
