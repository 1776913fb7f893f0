/*
 * Loads per-profile speed data from the server, lets the user scale every profile's down and up
 * rates together with a percentage seek bar or text field, and posts the chosen multipliers back
 * encrypted. getSpeedData fills the static arr_data list and putData derives each profile's rate
 * per percent. The seek bar and text listeners then rewrite rates and limits in that shared list
 * before the adapter is refreshed. changeSpeed builds a JSON payload from arr_data, encrypts it
 * and hands it to postToSaveData, which reloads the data on success.
 */
package com.braledor.sas4manager2.Activities.Tools;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.braledor.sas4manager2.Adapters.Interfaces.RecyclerViewClickInterface;
import com.braledor.sas4manager2.Adapters.ProfilesSpeedAdapter;
import com.braledor.sas4manager2.BaseActivity;
import com.braledor.sas4manager2.Dialogs.MatProgressDialog;
import com.braledor.sas4manager2.Dialogs.MessageDialog;
import com.braledor.sas4manager2.ExtraServices.Dialog;
import com.braledor.sas4manager2.HomeScreenService.Utils;
import com.braledor.sas4manager2.Models.ActivateModels.ResponseModel;
import com.braledor.sas4manager2.Models.Profiles.ProfilesSpeedModel;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.Services.APIService;
import com.braledor.sas4manager2.Services.Api.AuthService;
import com.braledor.sas4manager2.Services.ApiUtils;
import com.braledor.sas4manager2.Services.CryptoJV;
import com.braledor.sas4manager2.Services.JsonEncoder;
import com.braledor.sas4manager2.Services.PayloadBody;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SpeedMonitorActivity extends BaseActivity implements RecyclerViewClickInterface {
    RecyclerView recycler_view;
    Toolbar toolbar;
    SeekBar progress_limit;
    EditText txt_progress_limit;
    Button btn_apply, btn_reset;
    MatProgressDialog progressDialog;
    LinearLayoutManager mLayoutManager;
    RecyclerView.Adapter mAdapter;
    /**
     * Static list handed to the adapter. Each successful load replaces it outright, so edits made
     * before a reload are lost.
     */
    public static List<ProfilesSpeedModel.Datum> arr_data = new ArrayList<>();
    /**
     * Scratch map for one profile's entry in changeSpeed; both keys are overwritten for each
     * profile, so clearing once at the start is enough.
     */
    private final HashMap<String, Object> payloadMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.CHECK_FLOATING(this, false);
        setContentView(R.layout.activity_speed_monitor);
        initComponents();
        // Loading starts at once; until the response arrives the list is empty, so seek bar moves
        // only build an empty adapter.
        getSpeedData(this);
    }

    private void initComponents() {
        recycler_view = findViewById(R.id.recycler_view);
        toolbar = findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.refresh_menu);
        progress_limit = findViewById(R.id.progress_limit);
        txt_progress_limit = findViewById(R.id.txt_progress_limit);
        btn_apply = findViewById(R.id.btn_apply);
        btn_reset = findViewById(R.id.btn_reset);
        progressDialog = new MatProgressDialog(this);
        progressDialog.setCancelable(false);
        initActions();
    }

    private void initActions() {
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.nav_refresh:
                        getSpeedData(SpeedMonitorActivity.this);
                        break;
                }
                return false;
            }
        });
        progress_limit.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags write back to the text field; the setProgress call from the text
                // watcher arrives with fromUser false, which stops the two listeners from feeding
                // each other.
                if (fromUser)
                    txt_progress_limit.setText(String.valueOf(progress));
                // Rates are rebuilt from the stored per-percent multipliers, not from the current
                // rates, so moving back and forth loses nothing: a downrate of 2048 loads as
                // multiplier 20.48, progress 50 gives 1024 and progress 100 gives 2048 again. The
                // long cast drops fractions.
                for (int i = 0; i < arr_data.size(); i++) {
                    arr_data.get(i).setBandwidthMultiplier((long) progress);
                    arr_data.get(i).setDownrate((long) (progress * arr_data.get(i).getMultiplayer_down()));
                    arr_data.get(i).setUprate((long) (progress * arr_data.get(i).getMultiplayer_up()));
                }
                // Before any load has built an adapter, one is created around the current list
                // instead.
                if (mAdapter != null)
                    mAdapter.notifyDataSetChanged();
                else
                    applyAdapter();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        btn_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSpeed();
            }
        });
        btn_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the field to 100. When it already reads 100, 101 is set first and passes
                // through the text watcher, so a seek bar maximum below 101 is raised to 101 and
                // every profile's limit becomes 101 before 100 is applied.
                String text = txt_progress_limit.getText().toString();
                if (!TextUtils.isEmpty(text) && Integer.parseInt(text) == 100) {
                    txt_progress_limit.setText("101");
                    txt_progress_limit.setText("100");
                } else
                    txt_progress_limit.setText("100");
            }
        });
        txt_progress_limit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text is ignored, so clearing the field leaves the bar as it is. A value
                // above the bar's maximum raises the maximum and every profile's limit: typing 150
                // with a maximum of 100 makes both 150. setProgress then moves the bar, whose
                // listener recomputes the rates when the value changes.
                if (!TextUtils.isEmpty(s.toString())) {
                    if (Integer.parseInt(s.toString()) > progress_limit.getMax()) {
                        progress_limit.setMax(Integer.parseInt(s.toString()));
                        setAllLimits(Integer.parseInt(s.toString()));
                    }
                    progress_limit.setProgress(Integer.parseInt(s.toString()));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Stores the new maximum as each profile's progress limit, then redraws, or first creates, the
     * adapter as the seek bar listener does.
     */
    private void setAllLimits(int max) {
        Toast.makeText(SpeedMonitorActivity.this, "All Limits : " + max, Toast.LENGTH_SHORT).show();
        for (int i = 0; i < arr_data.size(); i++) {
            arr_data.get(i).setProgressLimit(max);
        }
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
        else
            applyAdapter();
    }

    /**
     * Builds a new Retrofit client on every call from the current base URL and bearer key, with a
     * non-cancelable dialog until the reply. Success with a body replaces arr_data and rebuilds
     * the list; a null body only closes the dialog. A 401 renews the token and calls this method
     * again, other HTTP errors show their code and message, and transport failures offer a retry.
     * Every retry reuses the same context.
     */
    private void getSpeedData(Activity context) {
        progressDialog.showDialog(getString(R.string.getting_data));
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.GET_BASE_URL(this))
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient)
                .build();
        APIService apiService = retrofit.create(APIService.class);
        retrofit2.Call<ProfilesSpeedModel> call = apiService.get_profiles_speed_data("Bearer " + ApiUtils.KEY);
        call.enqueue(new retrofit2.Callback<ProfilesSpeedModel>() {
            @Override
            public void onResponse(Call<ProfilesSpeedModel> call, retrofit2.Response<ProfilesSpeedModel> response) {
                progressDialog.dismiss();
                if (response.isSuccessful()) {
                    ProfilesSpeedModel model = response.body();
                    if (model == null)
                        return;
                    arr_data = model.getData();
                    putData();
                } else {
                    if (response.code() == 401) {

                        AuthService.renewToken(context, new Runnable() {
                            @Override
                            public void run() {
                                getSpeedData(context);
                            }
                        });
                    } else {

                        MessageDialog.showDialog(context, "Error Number " + response.code() + " " + response.message(), 0);

                    }

                }
            }

            @Override
            public void onFailure(Call<ProfilesSpeedModel> call, Throwable t) {
                progressDialog.dismiss();

                Dialog.TRY_AGAIN(context, new Runnable() {
                    @Override
                    public void run() {
                        getSpeedData(context);
                    }
                });

            }
        });
    }

    /**
     * Treats the loaded rates as 100 percent and stores each profile's rate per one percent: an
     * uprate of 512 gives multiplier 5.12, which the seek bar later multiplies by its progress.
     */
    private void putData() {
        for (int i = 0; i < arr_data.size(); i++) {
            double down = arr_data.get(i).getDownrate().longValue();
            double up = arr_data.get(i).getUprate().longValue();

            arr_data.get(i).setMultiplayer_down(down / 100);

            arr_data.get(i).setMultiplayer_up(up / 100);
        }

        applyAdapter();
    }

    /**
     * Creates a new layout manager and adapter on every call, bound to the list object arr_data
     * holds at that moment. Calling it after each load keeps the view on the replaced list.
     */
    private void applyAdapter() {
        recycler_view.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mAdapter = new ProfilesSpeedAdapter(arr_data, this);
        mAdapter.setHasStableIds(true);
        recycler_view.setLayoutManager(mLayoutManager);
        recycler_view.setAdapter(mAdapter);
    }

    /**
     * Encodes each profile as a JSON string with profile_id and multiplier, the value last set by
     * the seek bar or as loaded. Gson serializes these strings into an array, which is wrapped
     * under "multipliers". The string replacements then remove the escaping, and the result is
     * encrypted with ApiUtils.SECRET. An empty list gives an empty array.
     */
    private void changeSpeed() {
        payloadMap.clear();
        // One slot per profile, filled in list order.
        String[] multi = new String[arr_data.size()];
        for (int i = 0; i < arr_data.size(); i++) {
            payloadMap.put("profile_id", arr_data.get(i).getId());
            payloadMap.put("multiplier", arr_data.get(i).getBandwidthMultiplier());
            multi[i] = new JsonEncoder(payloadMap).getJson();
        }
        String multipliers = new Gson().toJson(multi);
        ApiUtils.PAYLOAD_MAP.clear();
        ApiUtils.PAYLOAD_MAP.put("multipliers", multipliers);
        String json = new JsonEncoder(ApiUtils.PAYLOAD_MAP).getJson();
        // Unwrap the nested JSON strings into a plain JSON array of objects
        json = json.replace("\\", "").replace("}\",\"{", "},{").replace("\"[\"", "[").replace("\"]\"", "]").replace(":\"", ":").replace("\"}", "}").replace("\",\"", ",\"");
        Log.d("jsssssss", json);

        String payload = CryptoJV.encrypt(json, ApiUtils.SECRET);
        Log.d("playyyyyyy", payload);
        postToSaveData(payload, this);
    }

    /**
     * Sends an already encrypted payload. A token renewal or a retry resends the same string, so
     * later edits are not included. A successful HTTP reply still needs status 200 in the body.
     * Then a confirmation is shown and the data is reloaded, which drops local edits and
     * recomputes the multipliers from the new rates.
     */
    public void postToSaveData(String payload, Activity context) {
        progressDialog.showDialog(getString(R.string.saving_data));
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.GET_BASE_URL(this))
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient)
                .build();
        APIService apiService = retrofit.create(APIService.class);
        retrofit2.Call<ResponseModel> call = apiService.applySpeedMonitor(new PayloadBody(payload), "Bearer " + ApiUtils.KEY);
        call.enqueue(new retrofit2.Callback<ResponseModel>() {
            @Override
            public void onResponse(Call<ResponseModel> call, retrofit2.Response<ResponseModel> response) {
                progressDialog.dismiss();
                if (response.isSuccessful()) {
                    ResponseModel model = response.body();
                    if (model == null)
                        return;
                    if (model.getStatus() == 200) {
                        MessageDialog.showDialog(context, SpeedMonitorActivity.this.getString(R.string.speed_changed), 2);
                        getSpeedData(context);
                    } else
                        MessageDialog.showDialog(context, "Error Number " + response.code() + " " + response.message(), 0);
                } else {
                    if (response.code() == 401) {

                        AuthService.renewToken(context, new Runnable() {
                            @Override
                            public void run() {
                                postToSaveData(payload, context);
                            }
                        });

                    } else
                        MessageDialog.showDialog(context, "Error Number " + response.code() + " " + response.message(), 0);
                }
            }

            @Override
            public void onFailure(Call<ResponseModel> call, Throwable t) {
                progressDialog.dismiss();

                Dialog.TRY_AGAIN(context, new Runnable() {
                    @Override
                    public void run() {
                        postToSaveData(payload, context);
                    }
                });
            }
        });
    }


    @Override
    public void RecyclerViewOnItemClick(int position) {
        // Shows the clicked position and that profile's progress limit; the position indexes
        // arr_data, the list the adapter was built on.
        Toast.makeText(SpeedMonitorActivity.this, String.valueOf(position) + "   " + arr_data.get(position).getProgressLimit(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void RecyclerViewOnLongItemClick(int position) {

    }
}
