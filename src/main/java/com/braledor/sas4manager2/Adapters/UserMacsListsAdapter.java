/*
 * Binds MacDataModel.Datum items to row_mac rows, each showing one MAC text. Unlike the
 * position-based adapters, a tap hands the bound item itself to the OnMacClick callback.
 */
package com.braledor.sas4manager2.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.braledor.sas4manager2.Models.UserModels.MacDataModel;
import com.braledor.sas4manager2.R;

import java.util.List;

/** A user's MAC addresses; tapping one hands it to the listener. */
public class UserMacsListsAdapter extends RecyclerView.Adapter<UserMacsListsAdapter.ViewHolder> {

    /**
     * Receives the tapped item rather than its position, so the caller needs no lookup in its
     * list.
     */
    public interface OnMacClick {
        void onClick(MacDataModel.Datum datum);
    }

    private final List<MacDataModel.Datum> list;
    private final OnMacClick onMacClick;

    public UserMacsListsAdapter(List<MacDataModel.Datum> list, OnMacClick onMacClick) {
        this.list = list;
        this.onMacClick = onMacClick;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_mac, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MacDataModel.Datum datum = list.get(position);
        holder.txt_mac.setText(datum.getMac());
        // The lambda captures the item bound here. Rebinding a recycled row replaces the listener,
        // so the callback gets the item that row was last bound to.
        holder.itemView.setOnClickListener(v -> onMacClick.onClick(datum));
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return list == null ? 0 : list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt_mac;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            txt_mac = itemView.findViewById(R.id.txt_mac);
        }
    }
}
