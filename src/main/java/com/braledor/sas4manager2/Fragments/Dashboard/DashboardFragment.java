/*
 * Inflates the dashboard, finds its text views and starts three independent background requests
 * (users figures, system health and finance), each filling its own views in whatever order the
 * replies arrive. All three go through one callback builder, answer. It repeats the request that
 * asked after a 401 via token renewal, shows other HTTP errors in a dialog, offers a retry on a
 * network failure, and passes a non-null body to a per-request Show only while the screen is still
 * alive. The loaders take getActivity() when they are called, so they expect the fragment to be
 * attached at that moment.
 */
package com.braledor.sas4manager2.Fragments.Dashboard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.braledor.sas4manager2.Activities.UserService.OnlineListActivity;
import com.braledor.sas4manager2.Activities.UserService.UsersListActivity;
import com.braledor.sas4manager2.Dialogs.MessageDialog;
import com.braledor.sas4manager2.ExtraServices.Dialog;
import com.braledor.sas4manager2.ExtraServices.GetOnlyNumbers;
import com.braledor.sas4manager2.Models.Dashboard.DashboardModel;
import com.braledor.sas4manager2.Models.SystemInformations.FianceModel;
import com.braledor.sas4manager2.Models.SystemInformations.SystemHealthModel;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.Services.APIService;
import com.braledor.sas4manager2.Services.Api.AuthService;
import com.braledor.sas4manager2.Services.ApiUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The normal dashboard: the server's users figures (each opens its list), its health and the manager's figures of
 * today, as plain numbers; a pull reloads them.
 */
public class DashboardFragment extends Fragment {

    View view;
    /**
     * Set once in onCreateView; the loaders' callbacks write into them later.
     */
    TextView txt_all_users, txt_active_users, txt_online_users, txt_expired_users, txt_expire_soon,
            txt_licence_status, txt_system_status, txt_system_duration, txt_activations, txt_new_users, txt_balance;
    SwipeRefreshLayout swipe_refresh;

    /**
     * The per-request step that copies a decoded body into views; answer calls it only after its
     * checks have passed.
     */
    private interface Show<T> {
        void show(T body);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        txt_all_users = view.findViewById(R.id.txt_all_users);
        txt_active_users = view.findViewById(R.id.txt_active_users);
        txt_online_users = view.findViewById(R.id.txt_online_users);
        txt_expired_users = view.findViewById(R.id.txt_expired_users);
        txt_expire_soon = view.findViewById(R.id.txt_expire_soon);
        txt_licence_status = view.findViewById(R.id.txt_licence_status);
        txt_system_status = view.findViewById(R.id.txt_system_status);
        txt_system_duration = view.findViewById(R.id.txt_system_duration);
        txt_activations = view.findViewById(R.id.txt_activations);
        txt_new_users = view.findViewById(R.id.txt_new_users);
        txt_balance = view.findViewById(R.id.txt_balance);
        swipe_refresh = view.findViewById(R.id.swipe_refresh);

        // The users figures open the users list filtered by that status (the list reads its static filter).
        view.findViewById(R.id.lay_all_users).setOnClickListener(v -> openUsers("-1"));
        view.findViewById(R.id.lay_active_users).setOnClickListener(v -> openUsers("1"));
        view.findViewById(R.id.lay_expired_users).setOnClickListener(v -> openUsers("2"));
        view.findViewById(R.id.lay_expire_soon).setOnClickListener(v -> openUsers("4"));
        // The online figure opens its own list and sets no status filter.
        view.findViewById(R.id.lay_online_users).setOnClickListener(v ->
                startActivity(new Intent(view.getContext(), OnlineListActivity.class)));
        // The spinner is hidden at once. The three reloads then run without it, so the pull gives
        // no sign of when they finish.
        swipe_refresh.setOnRefreshListener(() -> {
            swipe_refresh.setRefreshing(false);
            loadUsers();
            loadHealth();
            loadFinance();
        });
        // The first load runs each time the view is created.
        loadUsers();
        loadHealth();
        loadFinance();
        return view;
    }

    private void openUsers(String status) {
        // A static field is used rather than an intent extra, so the value stays there after the
        // list opens until another figure sets it.
        UsersListActivity.status = status;
        startActivity(new Intent(view.getContext(), UsersListActivity.class));
    }

    /**
     * A new Retrofit client per request; the base URL is read from the given activity each time.
     */
    private APIService service(Activity activity) {
        return new Retrofit.Builder()
                .baseUrl(ApiUtils.GET_BASE_URL(activity))
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient)
                .build().create(APIService.class);
    }

    private void loadUsers() {
        Activity activity = getActivity();
        // this::loadUsers is the retry, so a 401 or a failure repeats only this request. A body
        // status other than 200 leaves the numbers already shown.
        service(activity).get_dashboard("Bearer " + ApiUtils.KEY).enqueue(answer(activity, this::loadUsers, (DashboardModel m) -> {
            if (m.getStatus() != 200) return;
            txt_all_users.setText(String.valueOf(m.getData().getTotal()));
            txt_active_users.setText(String.valueOf(m.getData().getActive()));
            txt_online_users.setText(String.valueOf(m.getData().getOnline()));
            txt_expired_users.setText(String.valueOf(m.getData().getExpired()));
            txt_expire_soon.setText(String.valueOf(m.getData().getExpiringSoon()));
        }));
    }

    private void loadHealth() {
        Activity activity = getActivity();
        service(activity).get_system_health("Bearer " + ApiUtils.KEY).enqueue(answer(activity, this::loadHealth, (SystemHealthModel m) -> {
            if (m.getStatus() != 200) return;
            // Only the exact text "active" shows as active; any other value, null included, shows
            // as expired.
            txt_licence_status.setText("active".equals(m.getData().getLicense()) ? R.string.active : R.string.expire);
            // Only the exact text "Internet Reachable" is translated. Other network values are
            // shown as they are, and null shows as "null" through String.valueOf.
            txt_system_status.setText("Internet Reachable".equals(m.getData().getNetwork())
                    ? getString(R.string.connected_to_internet) : String.valueOf(m.getData().getNetwork()));
            // Replaces the English unit words one after another, so "3 days 4 hours 12 min"
            // becomes the same numbers with the translated days, hours and minutes strings.
            txt_system_duration.setText(String.valueOf(m.getData().getUptime()).replace("days", getString(R.string.days2))
                    .replace("hours", getString(R.string.hours)).replace("min", getString(R.string.minutes)));
        }));
    }

    private void loadFinance() {
        Activity activity = getActivity();
        service(activity).get_fiance_data("Bearer " + ApiUtils.KEY).enqueue(answer(activity, this::loadFinance, (FianceModel m) -> {
            if (m.getStatus() != 200) return;
            txt_activations.setText(String.valueOf(m.getData().getActivations()));
            txt_new_users.setText(String.valueOf(m.getData().getRegistrations()));
            // GetOnlyNumbers strips all but digits, dots and minus signs, and then the base
            // currency is appended. For example, "1,500.50 EGP" becomes "1500.50 " +
            // ApiUtils.BASE_BOUND, and a null balance shows as "0".
            txt_balance.setText(GetOnlyNumbers.GET(m.getData().getBalance()) + " " + ApiUtils.BASE_BOUND);
        }));
    }

    /** 401: the token is renewed and the request sent again; other errors are shown; a failure offers a retry. */
    private <T> Callback<T> answer(Activity activity, Runnable again, Show<T> show) {
        return new Callback<T>() {
            @Override
            public void onResponse(@NonNull Call<T> call, @NonNull Response<T> response) {
                // 401 is checked before isSuccessful, so it never reaches the error dialog.
                // renewToken receives the loader itself, which builds the request again with the
                // current key.
                if (response.code() == 401) {
                    AuthService.renewToken(activity, again);
                    return;
                }
                if (!response.isSuccessful()) {
                    // Any other non-2xx reply is shown with its code and reason phrase, and no
                    // retry is offered.
                    MessageDialog.showDialog(activity, "Error Number " + response.code() + " \nMessage : " + response.message(), 0);
                    return;
                }
                // Writing to the views is skipped when the body is null, the activity is destroyed
                // or the fragment is no longer added, so a late reply after leaving the screen
                // touches nothing.
                if (response.body() == null || activity.isDestroyed() || !isAdded()) return;
                show.show(response.body());
            }

            @Override
            public void onFailure(@NonNull Call<T> call, @NonNull Throwable t) {
                // Reached when no HTTP reply came; the retry dialog runs the same loader again.
                Dialog.TRY_AGAIN(activity, again);
            }
        };
    }
}
