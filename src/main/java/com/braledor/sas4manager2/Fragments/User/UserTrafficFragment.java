/*
 * Fetches one user's daily traffic and lists it day by day. onCreateView reads the user id from
 * the host activity's intent and calls getTraffic. getTraffic shows the progress bar, builds a
 * Retrofit client on the configured base URL with the shared OkHttp client, and queues the request
 * with the bearer key. The callback hides the progress bar, then does one of four things: it
 * renders the days, renews the token on 401 and retries, shows an error dialog, or offers a retry
 * on network failure. Every retry calls getTraffic again.
 */
package com.braledor.sas4manager2.Fragments.User;

import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.braledor.sas4manager2.Dialogs.MessageDialog;
import com.braledor.sas4manager2.ExtraServices.Dialog;
import com.braledor.sas4manager2.Models.UserModels.UserTrafficModel;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.Services.APIService;
import com.braledor.sas4manager2.Services.Api.AuthService;
import com.braledor.sas4manager2.Services.ApiUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** The usage tab of UserActivity: the user's download and upload per day (host intent "id"). */
public class UserTrafficFragment extends Fragment {

    View view;
    ProgressBar progress_loading;
    LinearLayout lay_days;
    /**
     * The user id from the host intent; it is null if the intent carries no id extra.
     */
    String ID;

    public UserTrafficFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_user_traffic, container, false);
        progress_loading = view.findViewById(R.id.progress_loading);
        lay_days = view.findViewById(R.id.lay_days);
        // getActivity() is available here because onCreateView runs while the fragment is
        // attached.
        ID = getActivity().getIntent().getStringExtra("id");
        getTraffic();
        return view;
    }

    private void getTraffic() {
        progress_loading.setVisibility(View.VISIBLE);
        // A new client is built on each call, so a retry reads the base URL again. The bearer key
        // is also read fresh when the call is created, which lets a retry after renewToken use the
        // new key.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.GET_BASE_URL(getActivity()))
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient)
                .build();
        retrofit.create(APIService.class).getUserTraffic("Bearer " + ApiUtils.KEY, ID).enqueue(new Callback<UserTrafficModel>() {
            @Override
            public void onResponse(@NonNull Call<UserTrafficModel> call, @NonNull Response<UserTrafficModel> response) {
                progress_loading.setVisibility(View.GONE);
                if (!response.isSuccessful()) {
                    // A 401 means the key was refused. The token is renewed, and when that
                    // finishes the whole fetch runs again.
                    if (response.code() == 401)
                        AuthService.renewToken(getActivity(), () -> getTraffic());
                    else
                        MessageDialog.showDialog(view.getContext(), "Error Number " + response.code() + " " + response.message(), 0);
                    return;
                }
                // A successful reply with no body or no data leaves the list as it was.
                if (response.body() != null && response.body().getData() != null)
                    showDays(response.body());
            }

            @Override
            public void onFailure(@NonNull Call<UserTrafficModel> call, @NonNull Throwable t) {
                progress_loading.setVisibility(View.GONE);
                Dialog.TRY_AGAIN(view.getContext(), () -> getTraffic());
            }
        });
    }

    /** One line a day: the date, then its download (tx, sent to the user) and upload (rx, received from the user). */
    private void showDays(UserTrafficModel model) {
        // The rows are cleared first, so a repeated fetch replaces them instead of adding to them.
        lay_days.removeAllViews();
        for (UserTrafficModel.Datum day : model.getData()) {
            TextView row = new TextView(view.getContext());
            // setPadding takes raw pixels, so the row spacing looks smaller on denser screens.
            row.setPadding(0, 12, 0, 12);
            row.setText(day.getDate() + "\n"
                    + getString(R.string.download) + " : " + bytes(day.getTx()) + "\n"
                    + getString(R.string.upload) + " : " + bytes(day.getRx()));
            lay_days.addView(row);
        }
    }

    private String bytes(Long amount) {
        // A missing byte count shows as zero; formatFileSize picks the unit and formats the number
        // for the context's locale.
        return Formatter.formatFileSize(view.getContext(), amount == null ? 0 : amount);
    }
}
