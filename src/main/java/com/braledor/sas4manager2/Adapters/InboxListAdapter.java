/*
 * Shows inbox entries, one row_inbox row each, with the title, the body and a line joining the
 * update date and the view count. Both callbacks of RecyclerViewClickInterface are used: a tap and
 * a long press each pass the row's current position.
 */
package com.braledor.sas4manager2.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.braledor.sas4manager2.Adapters.Interfaces.RecyclerViewClickInterface;
import com.braledor.sas4manager2.Models.ProInboxModels.ListInboxModel;
import com.braledor.sas4manager2.R;

import java.util.List;

/** Inbox entries: title, body, date and how many viewed them; a tap hands the row's position on. */
public class InboxListAdapter extends RecyclerView.Adapter<InboxListAdapter.ViewHolder> {

    private final List<ListInboxModel.Datum> list;
    private final RecyclerViewClickInterface clickInterface;

    public InboxListAdapter(List<ListInboxModel.Datum> list, RecyclerViewClickInterface clickInterface) {
        this.list = list;
        this.clickInterface = clickInterface;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_inbox, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ListInboxModel.Datum datum = list.get(position);
        holder.txt_title.setText(datum.getTitle());
        holder.txt_body.setText(datum.getBody());
        // Built as the date, two spaces, the views string, " : " and the count. A null count
        // prints 0, so a date d with no count gives "d  ", then the views text, then " : 0".
        holder.txt_date.setText(datum.getDateUpdated() + "  " + holder.itemView.getContext().getString(R.string.views)
                + " : " + (datum.getViewsCount() == null ? 0 : datum.getViewsCount()));
        holder.itemView.setOnClickListener(v -> clickInterface.RecyclerViewOnItemClick(holder.getAdapterPosition()));
        // Returning true consumes the long press, so the tap callback does not also fire for the
        // same touch.
        holder.itemView.setOnLongClickListener(v -> {
            clickInterface.RecyclerViewOnLongItemClick(holder.getAdapterPosition());
            return true;
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so binding is never asked for a row.
        return list == null ? 0 : list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt_title, txt_body, txt_date;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            txt_title = itemView.findViewById(R.id.txt_title);
            txt_body = itemView.findViewById(R.id.txt_body);
            txt_date = itemView.findViewById(R.id.txt_date);
        }
    }
}
