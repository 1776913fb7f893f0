/*
 * Lets an operator credit or debit a subscriber's download, upload or total traffic and shows the
 * remaining balances. onCreate binds the views, fills the two spinners and loads the balances
 * through getUserDetails. The spinner listeners keep the target and multiplierUnit fields current,
 * and the add and remove buttons read those fields to build the signed amount. addRemoveTraffic
 * places that amount in the shared ApiUtils.PAYLOAD_MAP, encrypts it, and hands it to
 * PostToAddRemoveTraffic, which reloads the balances after a successful change.
 */
package com.braledor.sas4manager2.Activities.UserService;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.elyeproj.loaderviewlibrary.LoaderTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.braledor.sas4manager2.BaseActivity;
import com.braledor.sas4manager2.Dialogs.MatProgressDialog;
import com.braledor.sas4manager2.Dialogs.MessageDialog;
import com.braledor.sas4manager2.ExtraServices.Dialog;
import com.braledor.sas4manager2.HomeScreenService.Utils;
import com.braledor.sas4manager2.Models.ActivateModels.ResponseModel;
import com.braledor.sas4manager2.Models.UserModels.OverViewUserModel;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.Services.APIService;
import com.braledor.sas4manager2.Services.Api.AuthService;
import com.braledor.sas4manager2.Services.ApiUtils;
import com.braledor.sas4manager2.Services.BandwidthConverter;
import com.braledor.sas4manager2.Services.CryptoJV;
import com.braledor.sas4manager2.Services.JsonEncoder;
import com.braledor.sas4manager2.Services.PayloadBody;

import java.security.SecureRandom;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * AddRemoveTrafficActivity - Screen for adding/removing traffic from a subscriber's account
 * Allows users to credit or debit traffic based on download, upload, or total bandwidth
 */
public class AddRemoveTrafficActivity extends BaseActivity {

    /**
     * View references are bound once in initComponents and used by the listeners and network
     * callbacks afterwards.
     */
    Button btn_add, btn_remove;
    TextInputEditText txt_amount;
    LoaderTextView txt_download, txt_upload, txt_total;
    Toolbar toolbar;
    MaterialSpinner spinner_traffic_type, spinner_unit;
    MatProgressDialog progressDialog;
    /**
     * ID and USERNAME come from the launching intent, and both are sent in every traffic payload;
     * ID also selects the account whose overview is fetched.
     */
    String ID, USERNAME;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initComponents must run before addSpinnersData, because the spinners are looked up
        // there. getUserDetails comes last, so the loader views exist before resetLoader is called
        // on them.
        super.onCreate(savedInstanceState);
        Utils.CHECK_FLOATING(this, false);
        setContentView(R.layout.activity_add_remove_traffic);
        initComponents();
        addSpinnersData();
        getUserDetails(this);
    }

    /**
     * The order of types must match the switch in initActions: index 0 is total, 1 is download and
     * 2 is upload. The unit order must also match there, with index 1 as GB.
     */
    private void addSpinnersData() {
        String[] types = new String[]{
                getString(R.string.download_and_uploaad),
                getString(R.string.download),
                getString(R.string.upload)
        };
        String[] units = new String[]{
                "MB", "GB"
        };
        spinner_traffic_type.setItems(types);
        spinner_unit.setItems(units);
        spinner_traffic_type.setSelectedIndex(0);
        spinner_unit.setSelectedIndex(0);
    }

    // ==================== Views ====================

    OverViewUserModel userModel;
    /**
     * Binds every view and reads the "id" and "user_name" extras, then attaches listeners.
     * initActions runs last because its listeners use the views bound here.
     */
    private void initComponents() {
        btn_add = findViewById(R.id.btn_add);
        btn_remove = findViewById(R.id.btn_remove);
        txt_download = findViewById(R.id.txt_download);
        txt_upload = findViewById(R.id.txt_upload);
        txt_total = findViewById(R.id.txt_total);
        spinner_traffic_type = findViewById(R.id.spinner_traffic_type);
        spinner_unit = findViewById(R.id.spinner_unit);
        txt_amount = findViewById(R.id.txt_amount);
        toolbar = findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.refresh_menu);
        progressDialog = new MatProgressDialog(this);
        progressDialog.setCancelable(false);
        ID = getIntent().getStringExtra("id");
        USERNAME = getIntent().getStringExtra("user_name");
        initActions();
    }

    // ==================== Actions ====================

    String target = "rxtx_mbytes";
    /**
     * These defaults match the index-0 selections made in addSpinnersData. A send made before
     * either spinner is touched therefore targets total traffic in MB.
     */
    short multiplierUnit = 1;

    private void initActions() {
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Refresh only re-fetches the balances. Returning false leaves the menu event
                // unconsumed.
                if (item.getItemId() == R.id.nav_refresh) {
                    getUserDetails(AddRemoveTrafficActivity.this);
                }
                return false;
            }
        });
        spinner_unit.setOnItemSelectedListener((view, position, id, item) -> {
            // GB is turned into MB by multiplying by 1024. For example, 2 GB is sent as 2048,
            // while 2 MB is sent as 2.
            if (position == 1) {
                multiplierUnit = 1024;
            } else {
                multiplierUnit = 1;
            }
        });
        spinner_traffic_type.setOnItemSelectedListener((view, position, id, item) -> {
            // Each position maps to the server field named in the payload's target key. Positions
            // outside 0–2 leave the previous target unchanged.
            switch (position) {
                case 0:
                    target = "rxtx_mbytes";
                    break;
                case 1:
                    target = "rx_mbytes";
                    break;
                case 2:
                    target = "tx_mbytes";
                    break;
            }
        });
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty or unreadable amount stops here with a toast, and no request is sent.
                if (TextUtils.isEmpty(txt_amount.getText())) {
                    Toast.makeText(AddRemoveTrafficActivity.this, getString(R.string.please_enter_all_data), Toast.LENGTH_SHORT).show();
                    return;
                }
                double amount;
                try {
                    amount = Double.parseDouble(txt_amount.getText().toString());
                } catch (NumberFormatException e) {
                    Toast.makeText(AddRemoveTrafficActivity.this, getString(R.string.please_enter_all_data), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Here the amount is passed with the sign the user typed.
                addRemoveTraffic(amount * multiplierUnit);
            }
        });
        btn_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(txt_amount.getText())) {
                    Toast.makeText(AddRemoveTrafficActivity.this, getString(R.string.please_enter_all_data), Toast.LENGTH_SHORT).show();
                    return;
                }
                double amount;
                try {
                    amount = Double.parseDouble(txt_amount.getText().toString());
                } catch (NumberFormatException e) {
                    Toast.makeText(AddRemoveTrafficActivity.this, getString(R.string.please_enter_all_data), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Removal forces the amount negative. A typed 3 with GB selected becomes -3 × 1024
                // = -3072, while an already negative entry keeps its sign. Zero stays zero.
                if (amount > 0) {
                    amount *= -1;
                }
                addRemoveTraffic(amount * multiplierUnit);
            }
        });
    }

    /**
     * Each call clears the three loaders and builds a fresh Retrofit client before requesting the
     * overview for ID.
     */
    private void getUserDetails(Activity context) {
        txt_download.resetLoader();
        txt_upload.resetLoader();
        txt_total.resetLoader();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.GET_BASE_URL(AddRemoveTrafficActivity.this))
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient)
                .build();
        retrofit.create(APIService.class).getUserDataOverView("Bearer " + ApiUtils.KEY, ID).enqueue(new Callback<OverViewUserModel>() {
            @Override
            public void onResponse(Call<OverViewUserModel> call, Response<OverViewUserModel> response) {
                if (!response.isSuccessful()) {
                    // On 401 the token is renewed and this same fetch is run again. The error
                    // dialog and finish are skipped.
                    if (response.code() == 401) {
                        AuthService.renewToken(context, ()->getUserDetails(context));
                        return;
                    }
                    MessageDialog.showDialog(context, "Error Number " + response.code() + " Message " + response.message(), 0);
                    // Any other HTTP error closes the screen after showing the code and message.
                    finish();
                    return;
                }
                // A null body leaves the old userModel in place and the loaders in their reset
                // state.
                userModel = response.body();
                if (userModel != null) {
                    putUserData();
                }
            }

            @Override
            public void onFailure(Call<OverViewUserModel> call, Throwable t) {
                // A failure with this exact end-of-input parse message is treated as an unknown
                // subscriber id, and the screen closes. Any other failure offers a retry of the
                // same fetch.
                if (t.getMessage() != null && t.getMessage().equals("End of input at line 1 column 1 path $")) {
                    MessageDialog.showDialog(context, getString(R.string.id_is_not_existed), 0);
                    finish();
                } else {
                    Dialog.TRY_AGAIN(context, ()->getUserDetails(context));
                }

            }
        });
    }

    /**
     * Null balances are replaced with 0 in the model itself. This way convertFromMB always
     * receives a number, and the replaced values persist until the next fetch overwrites
     * userModel.
     */
    private void putUserData() {
        if (userModel.getOverViewData().getRemainingRxtx() == null)
            userModel.getOverViewData().setRemainingRxtx((long) (0));
        if (userModel.getOverViewData().getRemainingRx() == null)
            userModel.getOverViewData().setRemainingRx((long) (0));
        if (userModel.getOverViewData().getRemainingTx() == null)
            userModel.getOverViewData().setRemainingTx((long) (0));
        // Each remaining value is passed to convertFromMB as a megabyte count. Total, upload and
        // download come from the Rxtx, Tx and Rx fields respectively.
        txt_total.setText(String.valueOf(BandwidthConverter.convertFromMB(userModel.getOverViewData().getRemainingRxtx())));
        txt_upload.setText(String.valueOf(BandwidthConverter.convertFromMB(userModel.getOverViewData().getRemainingTx())));
        txt_download.setText(String.valueOf(BandwidthConverter.convertFromMB(userModel.getOverViewData().getRemainingRx())));
    }

    /**
     * Builds the request payload in the static ApiUtils.PAYLOAD_MAP. That map is cleared first so
     * keys from any earlier request are not serialised into this one.
     */
    private void addRemoveTraffic(double amount) {
        ApiUtils.PAYLOAD_MAP.clear();
        ApiUtils.PAYLOAD_MAP.put("user_id", ID);
        ApiUtils.PAYLOAD_MAP.put("username", USERNAME);
        ApiUtils.PAYLOAD_MAP.put("amount", amount);
        ApiUtils.PAYLOAD_MAP.put("comment", "");
        // A new 10-character transaction id is made for each call to this method. A 401 retry in
        // PostToAddRemoveTraffic reuses the already encrypted payload, and so resends the same id.
        ApiUtils.PAYLOAD_MAP.put("transaction_id", randomString(10));
        ApiUtils.PAYLOAD_MAP.put("target", target);
        String json = new JsonEncoder(ApiUtils.PAYLOAD_MAP).getJson();
        Log.d("jsssssss", json);
        // The JSON is encrypted with ApiUtils.SECRET, and only this encrypted string is sent,
        // wrapped in a PayloadBody.
        String encrypted = CryptoJV.encrypt(json, ApiUtils.SECRET);
        Log.d("playyyyyyy", encrypted);
        PostToAddRemoveTraffic(encrypted, this);
    }

    /**
     * Runs the authenticated POST. The progress dialog is shown here and dismissed in both
     * callbacks before any follow-up action.
     */
    private void PostToAddRemoveTraffic(String encrypted, Activity context) {
        progressDialog.showDialog(getString(R.string.activating_user));
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.GET_BASE_URL(AddRemoveTrafficActivity.this))
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient)
                .build();
        retrofit.create(APIService.class).add_remove_traffic(new PayloadBody(encrypted), "Bearer " + ApiUtils.KEY).enqueue(new Callback<ResponseModel>() {
            @Override
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                progressDialog.dismiss();
                if (!response.isSuccessful()) {
                    // An expired token is renewed and the identical encrypted payload is posted
                    // again.
                    if (response.code() == 401)
                        AuthService.renewToken(context, ()->PostToAddRemoveTraffic(encrypted, context));
                    else
                        MessageDialog.showDialog(context, "Error Number " + response.code() + " " + response.message(), 0);
                    return;
                }
                ResponseModel responseModel = response.body();
                if (responseModel != null) {
                    // An HTTP success still carries its own status in the body. Only 200 counts as
                    // applied, and it triggers a balance reload. Any other status shows the server
                    // message, and a null body does nothing.
                    if (responseModel.getStatus() == 200) {
                        getUserDetails(context);
                    } else {
                        MessageDialog.showDialog(context, String.valueOf(responseModel.getMessage()), 1);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseModel> call, Throwable t) {
                progressDialog.dismiss();
                Dialog.TRY_AGAIN(context, ()->PostToAddRemoveTraffic(encrypted, context));
            }
        });
    }

    /**
     * Picks each character from a 62-symbol alphabet with SecureRandom.nextInt(62), giving 62^10
     * possible ids at length 10. A length of 0 returns an empty string.
     */
    private String randomString(int stringLength) {
        String alphabet = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        SecureRandom rand = new SecureRandom();
        StringBuilder res = new StringBuilder(stringLength);
        for (int i = 0; i < stringLength; i++) {
            res.append(alphabet.charAt(rand.nextInt(alphabet.length())));
        }
        return res.toString();
    }
}
