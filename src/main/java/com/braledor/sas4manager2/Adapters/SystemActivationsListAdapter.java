/*
 * Binds ActivationsLogModel.Datum items to row_activation rows. Name and username come from the
 * nested UserDetails and the profile name from nested profile details, and each of these is
 * guarded against null. The old and new expiration texts are shown side by side as received,
 * together with the creation time. Both a tap and a long press report the current adapter position
 * to the RecyclerViewClickInterface.
 */
package com.braledor.sas4manager2.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.braledor.sas4manager2.Adapters.Interfaces.RecyclerViewClickInterface;
import com.braledor.sas4manager2.Models.SystemLogModels.ActivationsLogModel;
import com.braledor.sas4manager2.R;

import java.util.List;

/** Activations: the user, the profile, the old and new expiration and when; a tap hands the row's position on. */
public class SystemActivationsListAdapter extends RecyclerView.Adapter<SystemActivationsListAdapter.ViewHolder> {

    private final List<ActivationsLogModel.Datum> list;
    private final RecyclerViewClickInterface clickInterface;

    public SystemActivationsListAdapter(List<ActivationsLogModel.Datum> list, RecyclerViewClickInterface clickInterface) {
        this.list = list;
        this.clickInterface = clickInterface;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_activation, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ActivationsLogModel.Datum datum = list.get(position);
        ActivationsLogModel.UserDetails user = datum.getUserDetails();
        // Without user details, both the username and the name are left empty.
        holder.txt_username.setText(user == null ? "" : user.getUsername());
        // Concatenation turns a null part into "null", which is removed before trimming. First
        // name "Ali" with a null last name becomes "Ali null", then "Ali ", and trimming gives
        // "Ali".
        holder.txt_name.setText(user == null ? "" : (user.getFirstname() + " " + user.getLastname()).replace("null", "").trim());
        // Profile details may be absent, in which case the profile field is empty.
        holder.txt_profile.setText(datum.getProfileDetails() == null ? "" : datum.getProfileDetails().getName());
        // Both expirations are set as received, with no date parsing or formatting.
        holder.txt_old_exp.setText(datum.getOldExpiration());
        holder.txt_new_exp.setText(datum.getNewExpiration());
        holder.txt_date.setText(datum.getCreatedAt());
        // Reading the position at tap time keeps it correct after rows shift without a rebind.
        holder.itemView.setOnClickListener(v -> clickInterface.RecyclerViewOnItemClick(holder.getAdapterPosition()));
        holder.itemView.setOnLongClickListener(v -> {
            clickInterface.RecyclerViewOnLongItemClick(holder.getAdapterPosition());
            // Returning true consumes the long press, so the tap listener does not also fire.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt_username, txt_name, txt_profile, txt_old_exp, txt_new_exp, txt_date;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            txt_username = itemView.findViewById(R.id.txt_username);
            txt_name = itemView.findViewById(R.id.txt_name);
            txt_profile = itemView.findViewById(R.id.txt_profile);
            txt_old_exp = itemView.findViewById(R.id.txt_old_exp);
            txt_new_exp = itemView.findViewById(R.id.txt_new_exp);
            txt_date = itemView.findViewById(R.id.txt_date);
        }
    }
}
