/*
 * Binds ManagersListModel.Datum items to row_manager rows. ViewHolder caches the five text views,
 * and onBindViewHolder fills them and wires both a tap and a long press, each reporting the
 * current adapter position to the shared RecyclerViewClickInterface. getItemId gives each
 * manager's own id, which RecyclerView consults only when stable ids are turned on for the
 * adapter. The list is used by reference and may be null.
 */
package com.braledor.sas4manager2.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.braledor.sas4manager2.Adapters.Interfaces.RecyclerViewClickInterface;
import com.braledor.sas4manager2.Models.Managers.ManagersListModel;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.Services.ApiUtils;

import java.util.List;

/** Managers: username, name, ACL group, balance and users count; a tap hands the row's position on. Ids are the managers'. */
public class ManagersListAdapter extends RecyclerView.Adapter<ManagersListAdapter.ViewHolder> {

    private final List<ManagersListModel.Datum> list;
    private final RecyclerViewClickInterface clickInterface;

    public ManagersListAdapter(List<ManagersListModel.Datum> list, RecyclerViewClickInterface clickInterface) {
        this.list = list;
        this.clickInterface = clickInterface;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_manager, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ManagersListModel.Datum datum = list.get(position);
        holder.txt_username.setText(datum.getUsername());
        // String concatenation turns a null name part into the text "null", so that text is
        // stripped and the spaces trimmed. For example, first name "Ali" with a null last name
        // gives "Ali null", then "Ali ", and finally "Ali".
        holder.txt_name.setText((datum.getFirstname() + " " + datum.getLastname()).replace("null", "").trim());
        // A null ACL group name is shown as an empty field.
        holder.txt_group.setText(datum.getName() == null ? "" : datum.getName());
        // The balance is shown as received, followed by a space and ApiUtils.BASE_BOUND.
        holder.txt_balance.setText(datum.getBalance() + " " + ApiUtils.BASE_BOUND);
        holder.txt_users_count.setText(String.valueOf(datum.getUsersCount()));
        holder.itemView.setOnClickListener(v -> clickInterface.RecyclerViewOnItemClick(holder.getAdapterPosition()));
        // Returning true marks the long press as handled, so the tap listener does not also fire
        // for the same touch.
        holder.itemView.setOnLongClickListener(v -> {
            clickInterface.RecyclerViewOnLongItemClick(holder.getAdapterPosition());
            return true;
        });
    }

    @Override
    public long getItemId(int position) {
        // Used as the stable id when stable ids are enabled, so ids in the list must be unique for
        // RecyclerView to match rows correctly across updates.
        return list.get(position).getId();
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt_username, txt_name, txt_group, txt_balance, txt_users_count;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            txt_username = itemView.findViewById(R.id.txt_username);
            txt_name = itemView.findViewById(R.id.txt_name);
            txt_group = itemView.findViewById(R.id.txt_group);
            txt_balance = itemView.findViewById(R.id.txt_balance);
            txt_users_count = itemView.findViewById(R.id.txt_users_count);
        }
    }
}
