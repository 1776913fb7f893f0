/*
 * Fills a dashboard screen with three groups of loader text views from three independent Retrofit
 * requests: user counts with percentages, system health, and finance figures. onCreateView sets
 * the layout direction, binds views and wires listeners, then getData fires all three requests and
 * writes the licence expiry texts from data already held in ApiUtils. Each request resets its own
 * loaders and stores the parsed body in a field, and on success a setter reads that field back. A
 * 401 hands AuthService a lambda that repeats the request, and a transport failure offers a retry.
 */
package com.braledor.sas4manager2.Fragments.Dashboard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elyeproj.loaderviewlibrary.LoaderTextView;
import com.braledor.sas4manager2.Activities.UserService.OnlineListActivity;
import com.braledor.sas4manager2.Activities.UserService.UsersListActivity;
import com.braledor.sas4manager2.Dialogs.ActivationsTodayActivity;
import com.braledor.sas4manager2.Dialogs.MatProgressDialog;
import com.braledor.sas4manager2.Dialogs.MessageDialog;
import com.braledor.sas4manager2.Dialogs.SystemFullDialogActivity;
import com.braledor.sas4manager2.ExtraServices.Dialog;
import com.braledor.sas4manager2.ExtraServices.GetOnlyNumbers;
import com.braledor.sas4manager2.Models.Dashboard.DashboardModel;
import com.braledor.sas4manager2.Models.SystemInformations.FianceModel;
import com.braledor.sas4manager2.Models.SystemInformations.SystemHealthModel;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.Services.APIService;
import com.braledor.sas4manager2.Services.Api.AuthService;
import com.braledor.sas4manager2.Services.Api.ManagerCharger;
import com.braledor.sas4manager2.Services.ApiUtils;
import com.braledor.sas4manager2.Services.DateDifference;

import java.text.DecimalFormat;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Dashboard3Fragment extends Fragment {
    /**
     * Root of the inflated layout; every view lookup, and every Context used for intents, toasts
     * and dialogs, comes from it.
     */
    View view;
    /**
     * Latest parsed bodies of the three requests; each callback assigns its field before the
     * guard, and the matching setter reads it back, so a setter runs only after its own field
     * holds a body with status 200.
     */
    SystemHealthModel systemHealthModel;
    DashboardModel model;
    FianceModel fianceModel;
    /**
     * Non-cancelable dialog that every request callback dismisses, on any response or failure.
     */
    MatProgressDialog progressDialog;
    LoaderTextView txt_all_users;
    LoaderTextView txt_online_users;
    LoaderTextView txt_active_users;
    LoaderTextView txt_expired_users;
    LoaderTextView txt_expire_soon;
    LoaderTextView txt_licence_status;
    LoaderTextView txt_system_status;
    LoaderTextView txt_system_duration;
    LoaderTextView txt_licence_expiration;
    LoaderTextView txt_activations;
    LoaderTextView txt_new_users;
    LoaderTextView txt_percent_all;
    LoaderTextView txt_percent_online;
    LoaderTextView txt_percent_active;
    LoaderTextView txt_percent_expired;
    LoaderTextView txt_percent_expire_soon;
    LoaderTextView txt_pro_expiration;
    LoaderTextView txt_balance;
    LoaderTextView txt_reward_points;
    SwipeRefreshLayout swipe_refresh;
    LinearLayout img_all_users;
    LinearLayout img_online_users;
    LinearLayout img_active_users;
    LinearLayout img_expired_users;
    LinearLayout img_expire_soon;
    LinearLayout lay_new_users;
    LinearLayout lay_activations_today;
    LinearLayout lay_reward_points;
    ProgressBar progress_all;
    ProgressBar progress_online;
    ProgressBar progress_active;
    ProgressBar progress_expired;
    ProgressBar progress_expire_soon;
    Button btn_charge;
    ImageView img_refresh_fiance;
    ImageView img_refresh_users;
    ImageView img_refresh_system;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_dashboard3, container, false);
        // Order matters: the view must be inflated before the direction and lookups use it, and
        // initComponents must bind the loaders before getData calls resetLoader on them.
        checkForDirection();
        initComponents();
        getData();
        return view;
    }

    /**
     * Starts the three requests without waiting between them, so their callbacks can land in any
     * order; each callback writes only its own views. The licence texts are filled at once from
     * ApiUtils rather than from a request.
     */
    private void getData() {
        get_users_dashboard_data(getActivity());
        getSystemHealth(getActivity());
        getFianceData(getActivity());
        setLicenceExpiration();
    }

    /**
     * Does nothing when no licence model is loaded. Otherwise each text is the difference between
     * today and an expiry value: one from the licence data's exp, one from the CODE_MODEL
     * expiration. Each goes through its own DateDifference helper with the view's Context passed
     * in.
     */
    private void setLicenceExpiration() {
        if (ApiUtils.LICENCE_MODEL == null)
            return;
        String lic = DateDifference.findDifference2(DateDifference.GET_CURRENT_DATE(),
                String.valueOf(ApiUtils.LICENCE_MODEL.getData().getExp()), view.getContext());
        String pro = DateDifference.findDifference3(DateDifference.GET_CURRENT_DATE(),
                String.valueOf(ApiUtils.CODE_MODEL.getExpiration()), view.getContext());
        txt_licence_expiration.setText(lic);
        txt_pro_expiration.setText(pro);
    }

    /**
     * Reads the string resource named local; when it equals "ar" the whole layout is forced
     * right-to-left, and any other value forces left-to-right, so the choice follows resources
     * rather than the system direction.
     */
    private void checkForDirection() {
        if (view.getContext().getString(R.string.local).equals("ar")) {
            view.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }

    private void initComponents() {
        txt_all_users = view.findViewById(R.id.txt_all_users);
        txt_online_users = view.findViewById(R.id.txt_online_users);
        txt_active_users = view.findViewById(R.id.txt_active_users);
        txt_expired_users = view.findViewById(R.id.txt_expired_users);
        txt_expire_soon = view.findViewById(R.id.txt_expire_soon);
        txt_system_duration = view.findViewById(R.id.txt_system_duration);
        txt_system_status = view.findViewById(R.id.txt_system_status);
        txt_licence_status = view.findViewById(R.id.txt_licence_status);
        img_all_users = view.findViewById(R.id.img_all_users);
        img_online_users = view.findViewById(R.id.img_online_users);
        img_active_users = view.findViewById(R.id.img_active_users);
        img_expired_users = view.findViewById(R.id.img_expired_users);
        img_expire_soon = view.findViewById(R.id.img_expire_soon);
        progress_all = view.findViewById(R.id.progress_all);
        progress_online = view.findViewById(R.id.progress_online);
        progress_active = view.findViewById(R.id.progress_active);
        progress_expired = view.findViewById(R.id.progress_expired);
        progress_expire_soon = view.findViewById(R.id.progress_expire_soon);
        txt_licence_expiration = view.findViewById(R.id.txt_licence_expiration);
        txt_activations = view.findViewById(R.id.txt_activations);
        txt_new_users = view.findViewById(R.id.txt_new_users);
        img_refresh_fiance = view.findViewById(R.id.img_refresh_fiance);
        img_refresh_users = view.findViewById(R.id.img_refresh_users);
        img_refresh_system = view.findViewById(R.id.img_refresh_system);
        txt_percent_all = view.findViewById(R.id.txt_percent_all);
        txt_percent_online = view.findViewById(R.id.txt_percent_online);
        txt_percent_active = view.findViewById(R.id.txt_percent_active);
        txt_percent_expired = view.findViewById(R.id.txt_percent_expired);
        txt_percent_expire_soon = view.findViewById(R.id.txt_percent_expire_soon);
        txt_pro_expiration = view.findViewById(R.id.txt_pro_expiration);
        txt_balance = view.findViewById(R.id.txt_balance);
        txt_reward_points = view.findViewById(R.id.txt_reward_points);
        swipe_refresh = view.findViewById(R.id.swipe_refresh);
        lay_new_users = view.findViewById(R.id.lay_new_users);
        lay_activations_today = view.findViewById(R.id.lay_activations_today);
        lay_reward_points = view.findViewById(R.id.lay_reward_points);
        btn_charge = view.findViewById(R.id.btn_charge);
        // The progress dialog is created against the host activity and made non-cancelable.
        progressDialog = new MatProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        // Runs last because its listeners reference the views bound above.
        initActions();
    }

    /**
     * Each refresh icon re-runs only its own request. The active, expired and expiring-soon tiles
     * write UsersListActivity's static status ("1", "2" and "4") before opening the list. The
     * all-users tile opens the list without writing status, and the online tile opens a separate
     * activity.
     */
    private void initActions() {
        img_refresh_fiance.setOnClickListener(v -> getFianceData(getActivity()));
        img_refresh_users.setOnClickListener(v -> get_users_dashboard_data(getActivity()));
        img_refresh_system.setOnClickListener(v -> getSystemHealth(getActivity()));
        img_all_users.setOnClickListener(v -> openActivity());
        img_active_users.setOnClickListener(v -> {
            UsersListActivity.status = "1";
            openActivity();
        });
        img_online_users.setOnClickListener(v -> startActivity(new Intent(view.getContext(), OnlineListActivity.class)));
        img_expired_users.setOnClickListener(v -> {
            UsersListActivity.status = "2";
            openActivity();
        });
        img_expire_soon.setOnClickListener(v -> {
            UsersListActivity.status = "4";
            openActivity();
        });
        // The swipe spinner is cleared at once because each card shows progress through its own
        // loaders, which getData resets.
        swipe_refresh.setOnRefreshListener(() -> {
            swipe_refresh.setRefreshing(false);
            getData();
        });
        lay_new_users.setOnClickListener(v -> Toast.makeText(view.getContext(), getString(R.string.new_users), Toast.LENGTH_SHORT).show());
        lay_activations_today.setOnClickListener(v -> Toast.makeText(view.getContext(), getString(R.string.activations_today), Toast.LENGTH_SHORT).show());
        lay_reward_points.setOnClickListener(v -> Toast.makeText(view.getContext(), getString(R.string.reward_points), Toast.LENGTH_SHORT).show());
        btn_charge.setOnClickListener(v -> {
            // ManagerCharger receives a completion lambda. The lambda checks isAdded first, since
            // it can run after the fragment is detached, and only then shows the done message and
            // reloads the finance card.
            new ManagerCharger(getActivity(), () -> {
                if (!isAdded()) return;
                Dialog.SHOW_MESSAGE(view.getContext(), getString(R.string.process_done),
                        getString(R.string.charging_done), R.drawable.ic_done_black);
                getFianceData(getActivity());
            });
        });
    }

    /**
     * Shared by the user tiles; which list appears depends on the UsersListActivity.status written
     * just before the call.
     */
    private void openActivity() {
        startActivity(new Intent(view.getContext(), UsersListActivity.class));
    }

    /**
     * Clears the five count loaders and the five percentage loaders, then requests the dashboard
     * with ApiUtils.KEY as a Bearer token.
     */
    private void get_users_dashboard_data(Activity context) {
        txt_all_users.resetLoader();
        txt_active_users.resetLoader();
        txt_online_users.resetLoader();
        txt_expire_soon.resetLoader();
        txt_expired_users.resetLoader();
        txt_percent_all.resetLoader();
        txt_percent_online.resetLoader();
        txt_percent_active.resetLoader();
        txt_percent_expired.resetLoader();
        txt_percent_expire_soon.resetLoader();
        // A new Retrofit instance is built on every call from ApiUtils' base URL and the shared
        // OkHttp client, so a changed base URL or key takes effect on the next request.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.GET_BASE_URL(context))
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient)
                .build();
        APIService service = retrofit.create(APIService.class);
        Call<DashboardModel> call = service.get_dashboard("Bearer " + ApiUtils.KEY);
        call.enqueue(new Callback<DashboardModel>() {
            @Override
            public void onResponse(Call<DashboardModel> call, Response<DashboardModel> response) {
                progressDialog.dismiss();
                // For a 401, renewToken gets a lambda that repeats this same request with the same
                // Activity. Any other non-2xx code shows its number and message and leaves the
                // loaders running.
                if (!response.isSuccessful()) {
                    if (response.code() == 401) {
                        AuthService.renewToken(context, () -> get_users_dashboard_data(context));
                        return;
                    }
                    MessageDialog.showDialog(context, "Error Number " + response.code() + " \nMessage : " + response.message(), 0);
                    return;
                }
                model = response.body();
                // The response can arrive after the host activity is gone, or after this fragment
                // is replaced. Returning then keeps setData from writing to views and reading
                // resources of a dead screen. A body that is null, or whose status is not 200, also
                // leaves the loaders running.
                if (model == null || model.getStatus() != 200 || context.isDestroyed() || !isAdded())
                    return;
                setData();
            }

            @Override
            public void onFailure(Call<DashboardModel> call, Throwable t) {
                progressDialog.dismiss();
                Dialog.TRY_AGAIN(context, () -> get_users_dashboard_data(context));
            }
        });
    }

    /**
     * Follows the same request flow as the dashboard call, but for the three system-health
     * loaders; the renew and retry lambdas call back into this method.
     */
    private void getSystemHealth(Activity context) {
        txt_licence_status.resetLoader();
        txt_system_status.resetLoader();
        txt_system_duration.resetLoader();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.GET_BASE_URL(context))
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient)
                .build();
        APIService service = retrofit.create(APIService.class);
        Call<SystemHealthModel> call = service.get_system_health("Bearer " + ApiUtils.KEY);
        call.enqueue(new Callback<SystemHealthModel>() {
            @Override
            public void onResponse(Call<SystemHealthModel> call, Response<SystemHealthModel> response) {
                progressDialog.dismiss();
                if (!response.isSuccessful()) {
                    if (response.code() == 401) {
                        AuthService.renewToken(context, () -> getSystemHealth(context));
                        return;
                    }
                    MessageDialog.showDialog(context, "Error Number " + response.code() + " \nMessage : " + response.message(), 0);
                    return;
                }
                systemHealthModel = response.body();
                // Same guard as the dashboard response: a missing body, a status other than 200, a
                // destroyed activity or a detached fragment leaves the loaders untouched.
                if (systemHealthModel == null || systemHealthModel.getStatus() != 200 || context.isDestroyed() || !isAdded())
                    return;
                setSystemHealthData();
            }

            @Override
            public void onFailure(Call<SystemHealthModel> call, Throwable t) {
                progressDialog.dismiss();
                Dialog.TRY_AGAIN(context, () -> getSystemHealth(context));
            }
        });
    }

    /**
     * Follows the same flow for the four finance loaders; it is also re-run after a completed
     * charge and by the finance refresh icon.
     */
    private void getFianceData(Activity context) {
        txt_activations.resetLoader();
        txt_new_users.resetLoader();
        txt_balance.resetLoader();
        txt_reward_points.resetLoader();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.GET_BASE_URL(context))
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient)
                .build();
        APIService service = retrofit.create(APIService.class);
        Call<FianceModel> call = service.get_fiance_data("Bearer " + ApiUtils.KEY);
        call.enqueue(new Callback<FianceModel>() {
            @Override
            public void onResponse(Call<FianceModel> call, Response<FianceModel> response) {
                progressDialog.dismiss();
                if (!response.isSuccessful()) {
                    if (response.code() == 401) {
                        AuthService.renewToken(context, () -> getFianceData(context));
                        return;
                    }
                    MessageDialog.showDialog(context, "Error Number " + response.code() + " \nMessage : " + response.message(), 0);
                    return;
                }
                fianceModel = response.body();
                if (fianceModel == null || fianceModel.getStatus() != 200 || context.isDestroyed() || !isAdded())
                    return;
                putFianceData();
            }

            @Override
            public void onFailure(Call<FianceModel> call, Throwable t) {
                progressDialog.dismiss();
                Dialog.TRY_AGAIN(context, () -> getFianceData(context));
            }
        });
    }

    /**
     * Activations, registrations and reward points go through String.valueOf, so a null getter
     * shows "null". The balance is passed through GetOnlyNumbers.GET and followed by
     * ApiUtils.BASE_BOUND.
     */
    private void putFianceData() {
        txt_activations.setText(String.valueOf(fianceModel.getData().getActivations()));
        txt_new_users.setText(String.valueOf(fianceModel.getData().getRegistrations()));
        txt_reward_points.setText(String.valueOf(fianceModel.getData().getRewardPoints()));
        txt_balance.setText(GetOnlyNumbers.GET(String.valueOf(fianceModel.getData().getBalance())) + " " + ApiUtils.BASE_BOUND);
        // The activations dialog opens only when the count is non-null and above zero and
        // ActivationsTodayActivity's static flag is still false; this class only reads that flag.
        // For example, 3 activations with the flag false start the activity with the long extra
        // "activations" set to 3.
        if (fianceModel.getData().getActivations() != null) {
            long ACT = fianceModel.getData().getActivations();
            if (ACT > 0 && !ActivationsTodayActivity.ACTIVATIONS_TODAY_SHOWED) {
                startActivity(new Intent(view.getContext(), ActivationsTodayActivity.class).putExtra("activations", ACT));
            }
        }
    }

    /**
     * The licence text turns green with the active string only when the license field's string
     * form equals "active" exactly. Any other value, including null (which becomes "null"), shows
     * the expire string in red.
     */
    private void setSystemHealthData() {
        if (String.valueOf(systemHealthModel.getData().getLicense()).equals("active")) {
            txt_licence_status.setText(getString(R.string.active));
            txt_licence_status.setTextColor(getResources().getColor(R.color.md_green_500));
        } else {
            txt_licence_status.setText(getString(R.string.expire));
            txt_licence_status.setTextColor(getResources().getColor(R.color.md_red_500));
        }
        // Network is matched the same way against "Internet Reachable"; in the other case the raw
        // network text is shown in red instead of a resource string.
        if (String.valueOf(systemHealthModel.getData().getNetwork()).equals("Internet Reachable")) {
            txt_system_status.setText(getString(R.string.connected_to_internet));
            txt_system_status.setTextColor(getResources().getColor(R.color.md_green_500));
        } else {
            txt_system_status.setText(String.valueOf(systemHealthModel.getData().getNetwork()));
            txt_system_status.setTextColor(getResources().getColor(R.color.md_red_500));
        }
        // Keeps the server's numbers and swaps the English words days, hours and min for string
        // resources, in that order. For example, "2 days 5 hours 7 min" keeps 2, 5 and 7 and
        // replaces each unit word.
        String str_up = String.valueOf(systemHealthModel.getData().getUptime());
        str_up = str_up.replace("days", getString(R.string.days2));
        str_up = str_up.replace("hours", getString(R.string.hours));
        str_up = str_up.replace("min", getString(R.string.minutes));
        txt_system_duration.setText(str_up);
    }

    /**
     * Counts go straight to text, then percentages follow. The all-users bar is total over the
     * licence's getMu value parsed as a double, and every other bar is its count over total. The
     * (int) cast truncates for the progress bars, while DecimalFormat "#.##" keeps up to two
     * decimals for the text.
     */
    private void setData() {
        //Set Text
        txt_all_users.setText(String.valueOf(model.getData().getTotal()));
        txt_active_users.setText(String.valueOf(model.getData().getActive()));
        txt_online_users.setText(String.valueOf(model.getData().getOnline()));
        txt_expire_soon.setText(String.valueOf(model.getData().getExpiringSoon()));
        txt_expired_users.setText(String.valueOf(model.getData().getExpired()));
        DecimalFormat df = new DecimalFormat("#.##");
        //Set Percentage
        double total_users = model.getData().getTotal().longValue();
        double licence_users = Double.parseDouble(ApiUtils.LICENCE_MODEL.getData().getMu());
        // Example: a total of 80 and mu "120" give p = 66.666…, so the bar gets 66 and the text
        // reads "66.67" followed by the percent string.
        double p = (total_users / licence_users) * 100;
        progress_all.setProgress((int) p);
        String str = df.format(p) + getString(R.string.percent);
        txt_percent_all.setText(str);

        //Active
        double active = model.getData().getActive().longValue();
        // Example: 30 active out of 80 total gives 37.5, so the bar gets 37 and the text reads
        // "37.5" plus the percent string.
        p = (active / total_users) * 100;
        progress_active.setProgress((int) p);
        str = df.format(p) + getString(R.string.percent);
        txt_percent_active.setText(str);
        //Online
        double online = model.getData().getOnline().longValue();
        p = (online / total_users) * 100;
        progress_online.setProgress((int) p);
        str = df.format(p) + getString(R.string.percent);
        txt_percent_online.setText(str);
        //Expired
        double expired = model.getData().getExpired().longValue();
        p = (expired / total_users) * 100;
        progress_expired.setProgress((int) p);
        str = df.format(p) + getString(R.string.percent);
        txt_percent_expired.setText(str);
        //Expire Soon
        double soon = model.getData().getExpiringSoon().longValue();
        p = (soon / total_users) * 100;
        progress_expire_soon.setProgress((int) p);
        str = df.format(p) + getString(R.string.percent);
        txt_percent_expire_soon.setText(str);
        //Check for licence limit
        checkForLicenceLimit(total_users, licence_users);

    }

    /**
     * Returns unless five or fewer users are left and the limit dialog is not yet flagged as
     * shown. Example: capacity 100 with a total of 97 leaves 3, so the dialog opens with
     * users_left 3.0 and broke_limit false. A total of 100 gives 0 and broke_limit true, and a
     * total of 94 leaves 6, so nothing opens.
     */
    private void checkForLicenceLimit(double total_users, double licence_users) {
        double users_left = licence_users - total_users;
        if (users_left > 5 ||
                SystemFullDialogActivity.LICENCE_LIMIT_USERS_SHOWED)
            return;
        Intent intent = new Intent(view.getContext(),
                SystemFullDialogActivity.class);
        // users_left is passed as a double extra and goes negative when the total exceeds
        // capacity, for example 103 of 100 gives -3.0.
        intent.putExtra("users_left", users_left);
        intent.putExtra("broke_limit", total_users >= licence_users);
        startActivity(intent);
    }
}
