/*
 * Binds UserSessionModel.Datum sessions to row_session rows with four text lines: start and stop
 * time, IP and calling station, download and upload sizes, and NAS address with name and terminate
 * cause. Octet counters arrive as text and go through the bytes helper, which formats them with
 * Android's Formatter and falls back to the raw text. The adapter has no click receiver, so the
 * rows are display only.
 */
package com.braledor.sas4manager2.Adapters;

import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.braledor.sas4manager2.Models.UserModels.UserSessionModel;
import com.braledor.sas4manager2.R;

import java.util.List;

/** A user's sessions: start and stop, address and device, traffic, NAS and why it ended. */
public class UserSessionsAdapter extends RecyclerView.Adapter<UserSessionsAdapter.ViewHolder> {

    private final List<UserSessionModel.Datum> list;

    public UserSessionsAdapter(List<UserSessionModel.Datum> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_session, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        UserSessionModel.Datum datum = list.get(position);
        // A null stop time leaves the part after " - " empty, while the start time is shown as
        // received.
        holder.txt_time.setText(datum.getAcctstarttime() + " - " + (datum.getAcctstoptime() == null ? "" : datum.getAcctstoptime()));
        holder.txt_address.setText(datum.getFramedipaddress() + " / " + datum.getCallingstationid());
        // Download is taken from the output octets and upload from the input octets; both are
        // converted to sizes through bytes.
        holder.txt_traffic.setText(holder.itemView.getContext().getString(R.string.download) + " : " + bytes(holder, datum.getAcctoutputoctets())
                + "  " + holder.itemView.getContext().getString(R.string.upload) + " : " + bytes(holder, datum.getAcctinputoctets()));
        // An optional name or terminate cause becomes empty instead of the text "null"; the NAS
        // address is placed as received.
        holder.txt_nas.setText(datum.getNasipaddress() + " " + (datum.getName() == null ? "" : datum.getName())
                + " " + (datum.getAcctterminatecause() == null ? "" : datum.getAcctterminatecause()));
    }

    /** Octets as a size ("1.2 GB"); a text that is no number stays as it is. */
    private String bytes(ViewHolder holder, String octets) {
        // Long.parseLong also throws NumberFormatException for null, so a null counter comes back
        // as null, and text such as "abc" comes back unchanged.
        try {
            // The row's context supplies the localized unit names for the formatted size.
            return Formatter.formatFileSize(holder.itemView.getContext(), Long.parseLong(octets));
        } catch (NumberFormatException e) {
            return octets;
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so no bind is requested.
        return list == null ? 0 : list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt_time, txt_address, txt_traffic, txt_nas;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            txt_time = itemView.findViewById(R.id.txt_time);
            txt_address = itemView.findViewById(R.id.txt_address);
            txt_traffic = itemView.findViewById(R.id.txt_traffic);
            txt_nas = itemView.findViewById(R.id.txt_nas);
        }
    }
}
