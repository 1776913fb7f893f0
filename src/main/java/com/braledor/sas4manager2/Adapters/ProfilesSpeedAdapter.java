/*
 * Binds ProfilesSpeedModel.Datum items to row_profile_speed rows, each showing a profile name, its
 * down and up rates and its bandwidth multiplier. ViewHolder caches the three text views, and
 * onBindViewHolder formats the values as plain concatenations and reports taps by current adapter
 * position to the RecyclerViewClickInterface. getItemId returns the profile id so RecyclerView can
 * match rows across updates when stable ids are on.
 */
package com.braledor.sas4manager2.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.braledor.sas4manager2.Adapters.Interfaces.RecyclerViewClickInterface;
import com.braledor.sas4manager2.Models.Profiles.ProfilesSpeedModel;
import com.braledor.sas4manager2.R;

import java.util.List;

/** The profiles' speeds as scaled now (kbit/s down / up) and their percentage; rows keep their profile's id. */
public class ProfilesSpeedAdapter extends RecyclerView.Adapter<ProfilesSpeedAdapter.ViewHolder> {

    private final List<ProfilesSpeedModel.Datum> list;
    private final RecyclerViewClickInterface clickInterface;

    public ProfilesSpeedAdapter(List<ProfilesSpeedModel.Datum> list, RecyclerViewClickInterface clickInterface) {
        this.list = list;
        this.clickInterface = clickInterface;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_profile_speed, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ProfilesSpeedModel.Datum profile = list.get(position);
        holder.txt_name.setText(profile.getName());
        // The down rate comes first, so 2048 and 512 give "2048 / 512 kbit/s". The numbers are
        // shown as received, with no unit conversion.
        holder.txt_speed.setText(profile.getDownrate() + " / " + profile.getUprate() + " kbit/s");
        // The multiplier is shown with a percent sign appended, e.g. 50 becomes "50%".
        holder.txt_multiplier.setText(profile.getBandwidthMultiplier() + "%");
        // The position is read at tap time, because the bind-time position can go stale after the
        // list changes without a rebind.
        holder.itemView.setOnClickListener(v -> clickInterface.RecyclerViewOnItemClick(holder.getAdapterPosition()));
    }

    @Override
    public long getItemId(int position) {
        // The profile id serves as the stable id, so ids must be unique in the list when stable
        // ids are enabled.
        return list.get(position).getId();
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt_name, txt_speed, txt_multiplier;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            txt_name = itemView.findViewById(R.id.txt_name);
            txt_speed = itemView.findViewById(R.id.txt_speed);
            txt_multiplier = itemView.findViewById(R.id.txt_multiplier);
        }
    }
}
