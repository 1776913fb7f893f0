package com.braledor.sas4manager2.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.braledor.sas4manager2.Adapters.Interfaces.RecyclerViewClickInterface;
import com.braledor.sas4manager2.Models.ActionModel;
import com.braledor.sas4manager2.R;

import java.util.List;

/**
 * The user actions sheet: icon and title. An action the manager may not use stays in the list
 * (positions are the actions' indices) but its row is hidden and does nothing.
 */
public class ActionListAdapter extends RecyclerView.Adapter<ActionListAdapter.ViewHolder> {

    private final List<ActionModel> list;
    private final RecyclerViewClickInterface clickInterface;

    public ActionListAdapter(List<ActionModel> list, RecyclerViewClickInterface clickInterface) {
        this.list = list;
        this.clickInterface = clickInterface;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_action, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ActionModel action = list.get(position);
        holder.img_icon.setImageResource(action.getIcon());
        holder.txt_title.setText(action.getTitle());
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        params.height = action.isEnabled() ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
        holder.itemView.setLayoutParams(params);
        holder.itemView.setVisibility(action.isEnabled() ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(action.isEnabled()
                ? v -> clickInterface.RecyclerViewOnItemClick(holder.getAdapterPosition()) : null);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView img_icon;
        TextView txt_title;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            img_icon = itemView.findViewById(R.id.img_icon);
            txt_title = itemView.findViewById(R.id.txt_title);
        }
    }
}
