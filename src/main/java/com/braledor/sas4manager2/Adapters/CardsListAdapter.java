/*
 * Binds each CardData to a row_card row showing its serial, its credentials, its status and its
 * expiration, and passes taps to a RecyclerViewClickInterface by position. Only
 * RecyclerViewOnItemClick is called; long presses are not listened for. A null list is shown as
 * empty.
 */
package com.braledor.sas4manager2.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.braledor.sas4manager2.Adapters.Interfaces.RecyclerViewClickInterface;
import com.braledor.sas4manager2.Models.CardsModels.CardData;
import com.braledor.sas4manager2.R;

import java.util.List;

/** A series' cards: serial number, pin (or username and password), used or available, expiration; a tap hands the row's position on. */
public class CardsListAdapter extends RecyclerView.Adapter<CardsListAdapter.ViewHolder> {

    private final List<CardData> list;
    private final RecyclerViewClickInterface clickInterface;

    public CardsListAdapter(List<CardData> list, RecyclerViewClickInterface clickInterface) {
        this.list = list;
        this.clickInterface = clickInterface;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_card, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CardData card = list.get(position);
        holder.txt_serial.setText(card.getSerialnumber());
        // A card with a pin shows the pin alone; otherwise the username and password are joined,
        // so username u1 and password p1 give "u1 / p1".
        holder.txt_card.setText(card.getPin() != null ? card.getPin() : card.getUsername() + " / " + card.getPassword());
        // Any non-null used time marks the card used, whatever its value; setText with a resource
        // id loads that string.
        holder.txt_status.setText(card.getUsedAt() != null ? R.string.used_card : R.string.available_card);
        holder.txt_expiration.setText(card.getExpiration());
        // The position is taken at tap time, so it follows later moves; it is -1
        // (RecyclerView.NO_POSITION) once the row has left the adapter.
        holder.itemView.setOnClickListener(v -> clickInterface.RecyclerViewOnItemClick(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt_serial, txt_card, txt_status, txt_expiration;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            txt_serial = itemView.findViewById(R.id.txt_serial);
            txt_card = itemView.findViewById(R.id.txt_card);
            txt_status = itemView.findViewById(R.id.txt_status);
            txt_expiration = itemView.findViewById(R.id.txt_expiration);
        }
    }
}
