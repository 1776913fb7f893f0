/*
 * Shows one row per addon in the given list, with only the addon's name, and reports taps through
 * OnAddonClick rather than the shared click interface, so no long press is handled here. The list
 * is kept by reference, so changes to it appear only after the owner notifies the adapter.
 */
package com.braledor.sas4manager2.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.braledor.sas4manager2.Models.UserModels.UserOverViwModel;
import com.braledor.sas4manager2.R;

import java.util.List;

/** The addons a user holds, by name; a tap hands the row's position on. */
public class AddonListAdapter extends RecyclerView.Adapter<AddonListAdapter.ViewHolder> {

    public interface OnAddonClick {
        void onClick(int position);
    }

    private final List<UserOverViwModel.Addon> list;
    private final OnAddonClick onAddonClick;

    public AddonListAdapter(List<UserOverViwModel.Addon> list, OnAddonClick onAddonClick) {
        this.list = list;
        this.onAddonClick = onAddonClick;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_addon, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        UserOverViwModel.Addon addon = list.get(position);
        // An addon without details gets an empty name instead of a call on null, so the row still
        // shows and can still be tapped.
        holder.txt_name.setText(addon.getAddonDetails() == null ? "" : addon.getAddonDetails().getName());
        // The position is read when the row is tapped, not when it is bound, so a row that has
        // moved since binding reports where it is now.
        holder.itemView.setOnClickListener(v -> onAddonClick.onClick(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt_name;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            txt_name = itemView.findViewById(R.id.txt_name);
        }
    }
}
