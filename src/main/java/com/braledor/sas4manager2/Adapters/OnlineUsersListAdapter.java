/*
 * Binds OnlineUsersModel.OnlineUserData sessions to row_online_user rows, taking each row's name
 * from the nested UserDetails and the rest from the session itself. onBindViewHolder turns the raw
 * counters into display text: session seconds into an H:MM:SS clock, and output octets into whole
 * mebibytes handed to FormatFileSize. Taps report the current adapter position to the
 * RecyclerViewClickInterface, and getItemId uses the session's radacct id for stable ids.
 */
package com.braledor.sas4manager2.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.braledor.sas4manager2.Adapters.Interfaces.RecyclerViewClickInterface;
import com.braledor.sas4manager2.Models.OnlineUsers.OnlineUsersModel;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.Services.FormatFileSize;

import java.util.List;
import java.util.Locale;

/** Online sessions: user, profile, IP, MAC with its vendor, time online and download; a tap hands the row's position on. */
public class OnlineUsersListAdapter extends RecyclerView.Adapter<OnlineUsersListAdapter.ViewHolder> {

    private final List<OnlineUsersModel.OnlineUserData> list;
    private final RecyclerViewClickInterface clickInterface;

    public OnlineUsersListAdapter(List<OnlineUsersModel.OnlineUserData> list, RecyclerViewClickInterface clickInterface) {
        this.list = list;
        this.clickInterface = clickInterface;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_online_user, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        OnlineUsersModel.OnlineUserData datum = list.get(position);
        OnlineUsersModel.UserDetails user = datum.getUserDetails();
        // Without user details the name stays blank. Otherwise any part that concatenation turned
        // into "null" is removed, so a null last name leaves just the first name and its space.
        holder.txt_name.setText(user == null ? "" : (user.getFirstname() + " " + user.getLastname()).replace("null", ""));
        holder.txt_username.setText(datum.getUsername());
        holder.txt_profile.setText(datum.getUserProfileName());
        holder.txt_ip.setText(datum.getFramedipaddress());
        holder.txt_mac.setText(datum.getCallingstationid() + " (" + datum.getOui() + ")");
        // The session time is boxed and may be null; null counts as 0 seconds, so the clock shows
        // 0:00:00 instead of failing on unboxing.
        long seconds = datum.getAcctsessiontime() == null ? 0 : datum.getAcctsessiontime();
        // Locale.ENGLISH keeps ASCII digits whatever the device language. For example, 3725 s
        // gives 3725/3600 = 1 h, 3725/60 % 60 = 2 min and 3725 % 60 = 5 s, so "1:02:05". Hours are
        // not wrapped at a day, so 90000 s shows "25:00:00".
        holder.txt_time.setText(String.format(Locale.ENGLISH, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
        // A null download counter is treated as 0 bytes, for the same unboxing reason as the
        // session time.
        long bytes = datum.getAcctoutputoctets() == null ? 0 : datum.getAcctoutputoctets();
        // Integer division by 1024*1024 drops the remainder, so 5,767,168 bytes (5.5 MiB) pass 5,
        // and anything under 1 MiB passes 0.
        holder.txt_download.setText(FormatFileSize.formatFileSizeInMB(bytes / (1024 * 1024)));
        holder.itemView.setOnClickListener(v -> clickInterface.RecyclerViewOnItemClick(holder.getAdapterPosition()));
    }

    @Override
    public long getItemId(int position) {
        // The radacct id identifies the accounting session, so it serves as the row's stable id
        // when stable ids are enabled.
        return list.get(position).getRadacctid();
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt_name, txt_username, txt_profile, txt_ip, txt_mac, txt_time, txt_download;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            txt_name = itemView.findViewById(R.id.txt_name);
            txt_username = itemView.findViewById(R.id.txt_username);
            txt_profile = itemView.findViewById(R.id.txt_profile);
            txt_ip = itemView.findViewById(R.id.txt_ip);
            txt_mac = itemView.findViewById(R.id.txt_mac);
            txt_time = itemView.findViewById(R.id.txt_time);
            txt_download = itemView.findViewById(R.id.txt_download);
        }
    }
}
