/*
 * Lets a manager buy an addon for one user. The user id comes from the launching intent, and the
 * screen loads that user's extension overview and then the addon catalogue into a spinner.
 * Choosing an addon fills selectedAddon, and confirming sends an encrypted purchase request. On
 * success the screen notifies the user and offers to create an invoice. The user load, the addon
 * load and the purchase each build their own Retrofit client. Each one retries through
 * AuthService.renewToken on HTTP 401, and offers Dialog.TRY_AGAIN when the network fails.
 */
package com.braledor.sas4manager2.Activities.UserService;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.jaredrummler.materialspinner.MaterialSpinner;
import com.braledor.sas4manager2.ApiServices.InvoiceApiController;
import com.braledor.sas4manager2.BaseActivity;
import com.braledor.sas4manager2.Dialogs.MatProgressDialog;
import com.braledor.sas4manager2.Dialogs.MessageDialog;
import com.braledor.sas4manager2.ExtraServices.Dialog;
import com.braledor.sas4manager2.ExtraServices.GetOnlyNumbers;
import com.braledor.sas4manager2.ExtraServices.NotificationSender;
import com.braledor.sas4manager2.HomeScreenService.Utils;
import com.braledor.sas4manager2.Models.ActivateModels.ResponseModel;
import com.braledor.sas4manager2.Models.ExtensionsModels.AddonsModel;
import com.braledor.sas4manager2.Models.ExtensionsModels.ExtensionOverViewModel;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.Services.APIService;
import com.braledor.sas4manager2.Services.Api.AuthService;
import com.braledor.sas4manager2.Services.ApiUtils;
import com.braledor.sas4manager2.Services.CryptoJV;
import com.braledor.sas4manager2.Services.JsonEncoder;
import com.braledor.sas4manager2.Services.PayloadBody;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AddAddonActivity extends BaseActivity {
    public static int PAY_BILL_CODE = 116;
    TextView txt_current_service;
    TextView txt_expiration;
    Button btn_extend;
    MaterialSpinner spinner_extensions;
    TextView txt_manager_balance;
    TextView txt_days;
    Toolbar toolbar;
    /**
     * User id from the intent extra "id". It is used as the toolbar title, the payload's user_id,
     * the notification target and, parsed as an int, the invoice's user.
     */
    String ID;
    /**
     * Spinner labels, with a placeholder at index 0, so the label at position p belongs to
     * list_extensions entry p−1.
     */
    List<String> listExtensions = new ArrayList<>();
    /**
     * Addon models in server order. Replaced by each successful getAddons response that has a
     * body.
     */
    List<AddonsModel.Datum> list_extensions = new ArrayList<>();
    MatProgressDialog progressDialog;
    ExtensionOverViewModel userModel;
    /**
     * Set only by the spinner listener for a position above 0. The purchase, the notification and
     * the invoice all read it.
     */
    AddonsModel.Datum selectedAddon;
    ScrollView scroll_view;
    LinearLayout lay_warning;
    LinearLayout lay_pay_or_later;
    Button btn_pay_bill;
    Button btn_not_now;
    float owes_balance = 0f;
    TextView txt_owes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initComponents must run before initActions and getUserDetails, because both use the
        // views, ID and progressDialog that it assigns.
        super.onCreate(savedInstanceState);
        Utils.CHECK_FLOATING(this, false);
        setContentView(R.layout.activity_add_addon);
        initComponents();
        initActions();
        getUserDetails();
    }

    private void initComponents() {
        txt_current_service = findViewById(R.id.txt_current_service);
        txt_expiration = findViewById(R.id.txt_expiration);
        btn_extend = findViewById(R.id.btn_extend);
        spinner_extensions = findViewById(R.id.spinner_extensions);
        txt_manager_balance = findViewById(R.id.txt_manager_balance);
        txt_days = findViewById(R.id.txt_days);
        toolbar = findViewById(R.id.toolbar);
        scroll_view = findViewById(R.id.scroll_view);
        lay_warning = findViewById(R.id.lay_warning);
        lay_pay_or_later = findViewById(R.id.lay_pay_or_later);
        btn_pay_bill = findViewById(R.id.btn_pay_bill);
        btn_not_now = findViewById(R.id.btn_not_now);
        txt_owes = findViewById(R.id.txt_owes);
        ID = getIntent().getStringExtra("id");
        toolbar.setTitle(ID);
        toolbar.inflateMenu(R.menu.refresh_menu);
        progressDialog = new MatProgressDialog(this);
    }

    private void initActions() {
        btn_extend.setOnClickListener(view -> {
            // Index 0 is the "select addon" placeholder, so a click there does nothing, even if
            // the button was left enabled.
            if (spinner_extensions.getSelectedIndex() == 0) {
                return;
            }
            showConfirm();
        });
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.nav_refresh) {
                getUserDetails();
            }
            // Returning false reports the menu item as not consumed, and the refresh has already
            // started by then.
            return false;
        });
        spinner_extensions.setOnItemSelectedListener((view, position, id, item) -> {
            // Position 0 is the placeholder. Position 3, for example, maps to
            // list_extensions.get(2).
            if (position > 0) {
                selectedAddon = list_extensions.get(position - 1);
                setProfileView();
                btn_extend.setEnabled(true);
            } else btn_extend.setEnabled(false);
        });
        // post() queues the scroll on the view's message queue, so fullScroll runs after the
        // current event has been handled.
        spinner_extensions.setOnClickListener(view -> scroll_view.post(new Runnable() {
            @Override
            public void run() {
                scroll_view.fullScroll(View.FOCUS_DOWN);
            }
        }));
    }


    private void setProfileView() {
        String days;
        // The chain maps expiration unit 0 to days, 1 to months and 2 to hours; any other unit
        // gives an empty word. For example, unit 1 sets months, days_string falls through to
        // months, and days falls through to days_string.
        String months = selectedAddon.getExpirationUnit() == 1 ? getString(R.string.months) : "";
        String days_string = selectedAddon.getExpirationUnit() == 0 ? getString(R.string.days) : months;
        days = selectedAddon.getExpirationUnit() == 2 ? getString(R.string.hours) : days_string;
        // Example: amount 30 with unit 0 gives the available_until text, then " 30 ", then the
        // days string.
        String profileText = getString(R.string.available_until) + " " + selectedAddon.getExpirationAmount() + " " + days;
        txt_days.setText(profileText);

        findViewById(R.id.lay_days).setVisibility(View.VISIBLE);
    }

    private void showConfirm() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setCancelable(true);
        alertDialog.setTitle(R.string.are_you_sure);
        // This uses the same minus-one offset as the selection listener, so the name shown matches
        // selectedAddon.
        alertDialog.setMessage(getString(R.string.you_will_buy_addon) + " " + list_extensions.get(spinner_extensions.getSelectedIndex() - 1).getName());
        alertDialog.setPositiveButton(R.string.apply, (dialog, which) -> extend_service());
        alertDialog.setNegativeButton(android.R.string.cancel, (dialog, which) ->dialog.dismiss());
        alertDialog.create().show();
    }

    private void extend_service() {
        // PAYLOAD_MAP is static and shared, so it is cleared first. This ensures that only
        // addon_id and user_id are encoded into the JSON.
        ApiUtils.PAYLOAD_MAP.clear();
        ApiUtils.PAYLOAD_MAP.put("addon_id", String.valueOf(selectedAddon.getId()));
        ApiUtils.PAYLOAD_MAP.put("user_id", ID);
        String json = new JsonEncoder(ApiUtils.PAYLOAD_MAP).getJson();
        Log.d("jsssssss", json);
        // The JSON is encrypted with ApiUtils.SECRET. The ciphertext is what PostToExtend wraps in
        // a PayloadBody.
        String play = CryptoJV.encrypt(json, ApiUtils.SECRET);
        Log.d("playyyyyyy", play);
        PostToExtend(play);
    }

    /**
     * Builds len characters, each drawn uniformly from the 62-character alphabet by SecureRandom;
     * a len of 0 returns an empty string.
     */
    private String randomString(int len) {
        final String AB = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        SecureRandom rnd = new SecureRandom();

        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++)
            sb.append(AB.charAt(rnd.nextInt(AB.length())));
        return sb.toString();
    }

    private void PostToExtend(String play) {
        // The dialog is made non-cancelable so it cannot be dismissed while the request is
        // pending. Both callbacks dismiss it first.
        progressDialog.showDialog(getString(R.string.extending));
        progressDialog.setCancelable(false);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.GET_BASE_URL(this))
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient)
                .build();
        APIService api = retrofit.create(APIService.class);
        // The bearer header is built from ApiUtils.KEY each time this method runs, so a retry
        // after renewToken reads the key again.
        Call<ResponseModel> call = api.AddAddon(new PayloadBody(play), "Bearer " + ApiUtils.KEY);

        call.enqueue(new Callback<ResponseModel>() {
            @Override
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                progressDialog.dismiss();
                if (!response.isSuccessful()) {
                    if (response.code() == 401) {
                        // The retry resends the same encrypted payload rather than rebuilding it
                        // from selectedAddon.
                        AuthService.renewToken(AddAddonActivity.this, () -> PostToExtend(play));
                    } else {
                        MessageDialog.showDialog(AddAddonActivity.this, "Error Number " + response.code() + " " + response.message(), 0);
                    }
                } else {
                    ResponseModel extendModel = response.body();
                    if (extendModel != null) {
                        // Status -3 means the user has already expired, and 200 means success. Any
                        // other status shows the error field if present, otherwise the message
                        // field, and otherwise nothing. A null body also shows nothing.
                        if (extendModel.getStatus() == -3) {
                            MessageDialog.showDialog(AddAddonActivity.this, getString(R.string.this_user_already_expired), 1);
                        } else if (extendModel.getStatus() == 200) {
                            sendNotificationToUser();
                            MessageDialog.showDialog(AddAddonActivity.this, getString(R.string.process_done), 2);
                            // The invoice prompt follows the success dialog, and both read
                            // selectedAddon, which must still be the purchased addon.
                            askToCreateInvoice();
                        } else if (extendModel.getError() != null)
                            MessageDialog.showDialog(AddAddonActivity.this, extendModel.getError(), 1);
                        else if (extendModel.getMessage() != null)
                            MessageDialog.showDialog(AddAddonActivity.this, extendModel.getMessage(), 1);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseModel> call, Throwable t) {
                progressDialog.dismiss();
                Dialog.TRY_AGAIN(AddAddonActivity.this, () -> PostToExtend(play));
            }
        });
    }

    /**
     * Builds English and Arabic titles and messages from the addon name and the logged-in client's
     * first name in ApiUtils.AUTH_MODEL, then sends them to the user given by ID.
     */
    private void sendNotificationToUser() {
        NotificationSender sender = new NotificationSender();
        sender.setTitle_en("Service hs been Extended");
        sender.setTitle_ar("تم تمديد باقتك");
        sender.setMessage_en(selectedAddon.getName() +
                " have been Created  by " +
                ApiUtils.AUTH_MODEL.getClient().getFirstname());
        sender.setMessage_ar("تم اضافة خدمة " + selectedAddon.getName() +
                " بواسطة " +
                ApiUtils.AUTH_MODEL.getClient().getFirstname());
        sender.sendNotification(ID, this);
    }

    private void askToCreateInvoice() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setCancelable(true);
        alertDialog.setTitle(R.string.invoice);
        alertDialog.setMessage(getString(R.string.do_you_want_to_create_invoice) + getString(R.string.question_mark));
        // Creates a "buy_addon" invoice. The addon price and ID must be numeric strings, because
        // Float.parseFloat and Integer.parseInt throw NumberFormatException otherwise. userModel
        // supplies the username.
        alertDialog.setPositiveButton(R.string.create_invoice, (dialog, which) ->
                InvoiceApiController.InsertInvoice(this, "buy_addon",
                        selectedAddon.getName(),
                        Float.parseFloat(selectedAddon.getPrice()),
                        Integer.parseInt(ID),
                        userModel.getData().getUsername()));
        // Only the cancel path reloads the user details. Choosing create_invoice leaves the
        // refresh to whatever InsertInvoice does.
        alertDialog.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
            getUserDetails();
            dialog.dismiss();
        });
        alertDialog.create().show();
    }


    /**
     * Runs at start-up, on the toolbar refresh and after a declined invoice. On success it chains
     * into getAddons, so the addon list is always requested after the user overview.
     */
    private void getUserDetails() {
        progressDialog.showDialog(getString(R.string.getting_data));
        progressDialog.setCancelable(false);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.GET_BASE_URL(this))
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient)
                .build();
        APIService api = retrofit.create(APIService.class);
        Call<ExtensionOverViewModel> call = api.get_user_extension_overview("Bearer " + ApiUtils.KEY, ID);

        call.enqueue(new Callback<ExtensionOverViewModel>() {
            @Override
            public void onResponse(Call<ExtensionOverViewModel> call, Response<ExtensionOverViewModel> response) {
                if (!response.isSuccessful()) {
                    // The dialog is dismissed here only on error. On success it stays visible, and
                    // getAddons dismisses it once the addon list arrives.
                    progressDialog.dismiss();
                    if (response.code() == 401) {
                        AuthService.renewToken(AddAddonActivity.this, () -> getUserDetails());
                    } else {
                        MessageDialog.showDialog(AddAddonActivity.this, "Error Number " + response.code() + " " + response.message(), 0);
                    }
                } else {
                    userModel = response.body();
                    if (userModel != null) {
                        txt_expiration.setText(userModel.getData().getExpiration());
                        txt_current_service.setText(userModel.getData().getProfileName());
                        // GetOnlyNumbers.GET filters the balance before ApiUtils.BASE_BOUND is
                        // appended as the currency suffix.
                        txt_manager_balance.setText(GetOnlyNumbers.GET(userModel.getData().getBalance()) + " " + ApiUtils.BASE_BOUND);
                        getAddons();
                    }
                }
            }

            @Override
            public void onFailure(Call<ExtensionOverViewModel> call, Throwable t) {
                progressDialog.dismiss();
                Dialog.TRY_AGAIN(AddAddonActivity.this, () -> getUserDetails());
            }
        });
    }

    private void getAddons() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.GET_BASE_URL(this))
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient)
                .build();
        APIService api = retrofit.create(APIService.class);
        Call<AddonsModel> call = api.getAddons("Bearer " + ApiUtils.KEY);

        call.enqueue(new Callback<AddonsModel>() {
            @Override
            public void onResponse(Call<AddonsModel> call, Response<AddonsModel> response) {
                // This closes the progress dialog that getUserDetails opened, on success and error
                // alike.
                progressDialog.dismiss();
                if (!response.isSuccessful()) {
                    if (response.code() == 401) {
                        AuthService.renewToken(AddAddonActivity.this, () -> getAddons());
                    } else {
                        MessageDialog.showDialog(AddAddonActivity.this, "Error Number " + response.code() + " " + response.message(), 0);
                    }
                } else {
                    AddonsModel addonsModel = response.body();
                    // With a null body, the previous list_extensions is kept, and the spinner is
                    // rebuilt from it.
                    if (addonsModel != null)
                        list_extensions = addonsModel.getData();
                    addExtensionsToSpinner();
                }
            }

            @Override
            public void onFailure(Call<AddonsModel> call, Throwable t) {
                progressDialog.dismiss();
                Dialog.TRY_AGAIN(AddAddonActivity.this, () -> getAddons());
            }
        });
    }

    private void addExtensionsToSpinner() {
        // Clearing first keeps the labels from piling up across refreshes. The placeholder is
        // re-added at index 0 to keep the offset-by-one mapping used in the selection listener and
        // showConfirm.
        listExtensions.clear();
        listExtensions.add(getString(R.string.select_addon));
        for (AddonsModel.Datum addon : list_extensions) {
            listExtensions.add(addon.getName());
        }
        spinner_extensions.setItems(listExtensions);
    }
}
