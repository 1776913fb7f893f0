/*
 * Binds a list of user records to rows of the row_user layout, one record per row, and passes each
 * tap or long press to the click interface as the row's current position. The holder looks up the
 * row's five text views once, when the row is inflated. onBindViewHolder then fills them from the
 * record at that position. The caller maps the reported position back into the same list it passed
 * in.
 */
package com.braledor.sas4manager2.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.braledor.sas4manager2.Adapters.Interfaces.RecyclerViewClickInterface;
import com.braledor.sas4manager2.Models.UsersListModels.UsersListModel;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.Services.ApiUtils;

import java.util.List;

/** Users: name, username, profile, expiration and balance; a tap hands the row's position on. */
public class UsersListAdapter extends RecyclerView.Adapter<UsersListAdapter.ViewHolder> {

    private final List<UsersListModel.Datum> list;
    private final RecyclerViewClickInterface clickInterface;

    /**
     * The list is kept by reference, not copied, so changes the caller makes to it show once the
     * adapter is notified.
     */
    public UsersListAdapter(List<UsersListModel.Datum> list, RecyclerViewClickInterface clickInterface) {
        this.list = list;
        this.clickInterface = clickInterface;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with the parent for its layout parameters but not attached, because
        // RecyclerView attaches the row itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_user, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        UsersListModel.Datum datum = list.get(position);
        // Concatenating a null first or last name gives the text "null", which replace removes:
        // firstname "Ali" with a null lastname gives "Ali null", shown as "Ali ".
        holder.txt_name.setText((datum.getFirstname() + " " + datum.getLastname()).replace("null", ""));
        holder.txt_username.setText(datum.getUsername());
        holder.txt_profile.setText(datum.getName());
        holder.txt_expiration.setText(datum.getExpiration());
        // The balance is followed by a space and ApiUtils.BASE_BOUND.
        holder.txt_balance.setText(datum.getBalance() + " " + ApiUtils.BASE_BOUND);
        // The position is read at tap time instead of being captured from this bind, so a row that
        // has moved since binding reports where it is now.
        holder.itemView.setOnClickListener(v -> clickInterface.RecyclerViewOnItemClick(holder.getAdapterPosition()));
        holder.itemView.setOnLongClickListener(v -> {
            clickInterface.RecyclerViewOnLongItemClick(holder.getAdapterPosition());
            // Returning true consumes the long press, so the tap listener does not also fire.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of failing.
        return list == null ? 0 : list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt_name, txt_username, txt_profile, txt_expiration, txt_balance;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            txt_name = itemView.findViewById(R.id.txt_name);
            txt_username = itemView.findViewById(R.id.txt_username);
            txt_profile = itemView.findViewById(R.id.txt_profile);
            txt_expiration = itemView.findViewById(R.id.txt_expiration);
            txt_balance = itemView.findViewById(R.id.txt_balance);
        }
    }
}
