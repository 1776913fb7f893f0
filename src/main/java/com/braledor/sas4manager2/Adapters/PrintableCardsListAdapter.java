/*
 * Binds PrintedCardDataModel items to row_printable_card rows, each showing a 1-based number and
 * the card's credentials. The highlighted row is chosen by comparing each bound position with the
 * static UseCardsActivity.SCROLL_TO, so changing that value affects only rows bound afterwards.
 * The screen must notify the adapter to repaint rows already on screen. Taps report the current
 * adapter position to the RecyclerViewClickInterface.
 */
package com.braledor.sas4manager2.Adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.braledor.sas4manager2.Activities.Cards.UseCardsActivity;
import com.braledor.sas4manager2.Adapters.Interfaces.RecyclerViewClickInterface;
import com.braledor.sas4manager2.Models.PrintedCardsModels.PrintedCardDataModel;
import com.braledor.sas4manager2.R;

import java.util.List;

/**
 * The cards to print, numbered from 1: the pin, or username / password; the row picked in UseCardsActivity's box
 * (UseCardsActivity.SCROLL_TO) is highlighted. A tap hands the row's position on.
 */
public class PrintableCardsListAdapter extends RecyclerView.Adapter<PrintableCardsListAdapter.ViewHolder> {

    /**
     * Used by reference; a null list shows no rows.
     */
    private final List<PrintedCardDataModel> list;
    private final RecyclerViewClickInterface clickInterface;

    public PrintableCardsListAdapter(List<PrintedCardDataModel> list, RecyclerViewClickInterface clickInterface) {
        this.list = list;
        this.clickInterface = clickInterface;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_printable_card, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PrintedCardDataModel card = list.get(position);
        // Adapter positions start at 0, so position 0 is shown as card 1 and SCROLL_TO counts from
        // 0 as well.
        holder.txt_number.setText(String.valueOf(position + 1));
        // A non-null pin takes precedence. Only when it is null is the text built from username
        // and password, e.g. "u1 / p1".
        holder.txt_card.setText(card.getPin() != null ? card.getPin() : card.getUsername() + " / " + card.getPassword());
        // The colour is set on every bind, including transparent for all other rows, because a
        // recycled row would otherwise keep the yellow of the card it last showed.
        holder.itemView.setBackgroundColor(position == UseCardsActivity.SCROLL_TO ? Color.YELLOW : Color.TRANSPARENT);
        holder.itemView.setOnClickListener(v -> clickInterface.RecyclerViewOnItemClick(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt_number, txt_card;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            txt_number = itemView.findViewById(R.id.txt_number);
            txt_card = itemView.findViewById(R.id.txt_card);
        }
    }
}
