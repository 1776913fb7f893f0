/*
 * Shows invoices, one row_invoice row each. A row holds a heading with the id and username, a line
 * with the action, product details and price followed by ApiUtils.BASE_BOUND, and the creation
 * time as given. Taps pass the row's current position to RecyclerViewOnItemClick; long presses are
 * not handled. A null list shows no rows.
 */
package com.braledor.sas4manager2.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.braledor.sas4manager2.Adapters.Interfaces.RecyclerViewClickInterface;
import com.braledor.sas4manager2.Models.InvoicesModels.InvoiceListModel;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.Services.ApiUtils;

import java.util.List;

/** The invoices: number and user, the operation and its price, when; a tap hands the row's position on. */
public class InvoiceListAdapter extends RecyclerView.Adapter<InvoiceListAdapter.ViewHolder> {

    private final List<InvoiceListModel.InvoiceData> list;
    private final RecyclerViewClickInterface clickInterface;

    public InvoiceListAdapter(List<InvoiceListModel.InvoiceData> list, RecyclerViewClickInterface clickInterface) {
        this.list = list;
        this.clickInterface = clickInterface;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_invoice, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        InvoiceListModel.InvoiceData invoice = list.get(position);
        // Invoice 12 for user u1 reads "#12  u1", with two spaces between the parts.
        holder.txt_invoice.setText("#" + invoice.getId() + "  " + invoice.getUsername());
        // Action A, details D and price 10 give "A: D  10 " followed by BASE_BOUND; each part is
        // concatenated as returned, with no formatting.
        holder.txt_product.setText(invoice.getAction() + ": " + invoice.getProductDetails() + "  " + invoice.getProductPrice() + " " + ApiUtils.BASE_BOUND);
        holder.txt_date.setText(invoice.getCreatedAt());
        // The position is read on tap, so later shifts in the list are reflected in what is
        // reported.
        holder.itemView.setOnClickListener(v -> clickInterface.RecyclerViewOnItemClick(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt_invoice, txt_product, txt_date;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            txt_invoice = itemView.findViewById(R.id.txt_invoice);
            txt_product = itemView.findViewById(R.id.txt_product);
            txt_date = itemView.findViewById(R.id.txt_date);
        }
    }
}
