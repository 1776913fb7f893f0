/*
 * Lists the results of a card check, one row_checked_card row per entry, showing the pin, the
 * value followed by ApiUtils.BASE_BOUND, and whether the card was used. Taps go to
 * RecyclerViewOnItemClick with the row's current position; no long-press listener is set.
 * getItemCount treats a null list as an empty one.
 */
package com.braledor.sas4manager2.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.braledor.sas4manager2.Adapters.Interfaces.RecyclerViewClickInterface;
import com.braledor.sas4manager2.Models.CardsModels.CheckCardModel;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.Services.ApiUtils;

import java.util.List;

/** Checked cards: pin, value, used (by whom) or unused; a tap hands the row's position on. */
public class CheckedCardsListAdapter extends RecyclerView.Adapter<CheckedCardsListAdapter.ViewHolder> {

    private final List<CheckCardModel.Data> list;
    private final RecyclerViewClickInterface clickInterface;

    public CheckedCardsListAdapter(List<CheckCardModel.Data> list, RecyclerViewClickInterface clickInterface) {
        this.list = list;
        this.clickInterface = clickInterface;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_checked_card, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CheckCardModel.Data card = list.get(position);
        holder.txt_pin.setText(card.getPin());
        // Concatenation turns the value into text, so a value of 5000 gives "5000 " followed by
        // BASE_BOUND.
        holder.txt_value.setText(card.getValue() + " " + ApiUtils.BASE_BOUND);
        // Strings are resolved through the row's own context. A used card also names who used it
        // in brackets, as the used_card text followed by " (u1)". A null used time counts as
        // unused.
        holder.txt_status.setText(card.getUsedAt() != null
                ? holder.itemView.getContext().getString(R.string.used_card) + " (" + card.getUsedBy() + ")"
                : holder.itemView.getContext().getString(R.string.unused_card));
        // The position is read at tap time, so a row shifted after binding still reports where it
        // is now.
        holder.itemView.setOnClickListener(v -> clickInterface.RecyclerViewOnItemClick(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt_pin, txt_value, txt_status;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            txt_pin = itemView.findViewById(R.id.txt_pin);
            txt_value = itemView.findViewById(R.id.txt_value);
            txt_status = itemView.findViewById(R.id.txt_status);
        }
    }
}
