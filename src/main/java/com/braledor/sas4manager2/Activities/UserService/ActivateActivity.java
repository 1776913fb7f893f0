/*
 * Shows one user's activation details for a service profile and activates it by manager credit,
 * user balance, card PIN or reward points. onCreate binds the views, wires the listeners, hides
 * the buttons the manager lacks permission for, and then loads the details from the server into
 * model. Every later action reads model, the entered units and the paid switch. An activation
 * fills ApiUtils.PAYLOAD_MAP, encodes and encrypts it, and posts it. On success the screen either
 * finishes with RESULT_OK (when started with the activate_balance extra) or notifies the user and
 * offers an invoice. Returns from the change-service and bill-payment screens reload the details.
 */
package com.braledor.sas4manager2.Activities.UserService;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.braledor.sas4manager2.ApiServices.InvoiceApiController;
import com.braledor.sas4manager2.BaseActivity;
import com.braledor.sas4manager2.Dialogs.MatProgressDialog;
import com.braledor.sas4manager2.Dialogs.MessageDialog;
import com.braledor.sas4manager2.ExtraServices.Dialog;
import com.braledor.sas4manager2.ExtraServices.Do;
import com.braledor.sas4manager2.ExtraServices.GetOnlyNumbers;
import com.braledor.sas4manager2.ExtraServices.NotificationSender;
import com.braledor.sas4manager2.HomeScreenService.Utils;
import com.braledor.sas4manager2.Models.ActivateModels.ActivateDetailsModel;
import com.braledor.sas4manager2.Models.ActivateModels.ResponseModel;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.Services.APIService;
import com.braledor.sas4manager2.Services.Api.AuthService;
import com.braledor.sas4manager2.Services.ApiUtils;
import com.braledor.sas4manager2.Services.CryptoJV;
import com.braledor.sas4manager2.Services.JsonEncoder;
import com.braledor.sas4manager2.Services.PayloadBody;
import com.braledor.sas4manager2.Services.PermissionChecker;

import java.security.SecureRandom;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ActivateActivity extends BaseActivity {

    Toolbar toolbar;
    MatProgressDialog progressDialog;
    /**
     * Last details response, assigned from each successful load even when the body is null. The
     * confirm, activation, notification and invoice steps all read the profile and prices from it.
     */
    ActivateDetailsModel model;
    String ID;
    /**
     * User balance parsed in checkForDebtor; a value below zero means the user owes that much. It
     * stays 0 until details load, which keeps the pay-bill button inert.
     */
    float owes_balance = 0;
    /**
     * Units sent as activation_units. setRequiredAmount stores the whole part of the entered value
     * here, and an empty or zero field resets it to 1.
     */
    int activationUnits = 1;

    Button btn_activate, btn_change, btn_activate_using_user_balance,
            btn_activate_using_card, btn_activate_using_points, btn_pay_bill, btn_not_now;

    TextView txt_manager_balance, txt_username, txt_profile, txt_profile_details, txt_manager_balance2,
            txt_user_balance, txt_required_amount, txt_expiration, txt_name, txt_points, txt_required_points,
            txt_owes, txt_user_id;

    TextInputEditText txt_units;

    LinearLayout lay_warning, lay_pay_or_later;

    SwitchMaterial switch_paid;

    /**
     * Request codes for startActivityForResult; onActivityResult matches them to decide when to
     * reload.
     */
    public static int CHANGE_SERVICE_CODE = 115, PAY_BILL_CODE = 116;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.CHECK_FLOATING(ActivateActivity.this, false);
        setContentView(R.layout.activity_activate);
        // Views must be bound before the listeners and permission checks touch them. The details
        // load runs last because its callback fills those same views.
        initComponents();
        initActions();
        initPermissions();
        getActivateDetails();
    }

    private void initPermissions() {
        // Each activation method is hidden when the manager lacks its permission, so its confirm
        // path cannot be reached from the screen.
        if (!PermissionChecker.HAS_PERMISSION("prm_users_activate_credit"))
            btn_activate.setVisibility(View.GONE);
        if (!PermissionChecker.HAS_PERMISSION("prm_users_activate_card"))
            btn_activate_using_card.setVisibility(View.GONE);
        if (!PermissionChecker.HAS_PERMISSION("prm_users_activate_user_balance"))
            btn_activate_using_user_balance.setVisibility(View.GONE);

        // Without reward permission, both the points button and the points balance layout are
        // removed through Do.REMOVE.
        if (!PermissionChecker.HAS_PERMISSION("prm_users_reward_points")) {
            Do.REMOVE(btn_activate_using_points);
            Do.REMOVE(findViewById(R.id.lay_reward_points));
        }
        if (!PermissionChecker.HAS_PERMISSION("prm_users_activate_user_balance"))
            btn_activate_using_points.setVisibility(View.GONE);

    }

    private void initComponents() {
        txt_manager_balance = findViewById(R.id.txt_manager_balance);
        txt_user_id = findViewById(R.id.txt_user_id);
        txt_username = findViewById(R.id.txt_username);
        txt_profile = findViewById(R.id.txt_profile);
        txt_profile_details = findViewById(R.id.txt_profile_details);
        txt_manager_balance2 = findViewById(R.id.txt_manager_balance2);
        txt_user_balance = findViewById(R.id.txt_user_balance);
        txt_required_amount = findViewById(R.id.txt_required_amount);
        txt_expiration = findViewById(R.id.txt_expiration);
        txt_name = findViewById(R.id.txt_name);
        txt_units = findViewById(R.id.txt_units);
        txt_points = findViewById(R.id.txt_points);
        txt_required_points = findViewById(R.id.txt_required_points);
        btn_activate_using_points = findViewById(R.id.btn_activate_using_points);
        lay_warning = findViewById(R.id.lay_warning);
        lay_pay_or_later = findViewById(R.id.lay_pay_or_later);
        btn_pay_bill = findViewById(R.id.btn_pay_bill);
        btn_not_now = findViewById(R.id.btn_not_now);
        txt_owes = findViewById(R.id.txt_owes);
        switch_paid = findViewById(R.id.switch_paid);
        toolbar = findViewById(R.id.toolbar);
        // The refresh menu is inflated here; initActions handles its item.
        toolbar.inflateMenu(R.menu.refresh_menu);

        btn_activate = findViewById(R.id.btn_activate);
        btn_change = findViewById(R.id.btn_change);
        btn_activate_using_user_balance = findViewById(R.id.btn_activate_using_user_balance);
        btn_activate_using_user_balance = findViewById(R.id.btn_activate_using_user_balance);
        btn_activate_using_card = findViewById(R.id.btn_activate_using_card);

        progressDialog = new MatProgressDialog(this);

        // The user's id from the launching intent. It is used in every request, passed to the
        // change-service and pay-bill screens, and parsed as an int for the invoice.
        ID = getIntent().getStringExtra("id");
    }

    private void initActions() {
        String user_name = getIntent().getStringExtra("user_name");
        // The name from the intent is shown only when it is non-blank after removing spaces;
        // otherwise the layout text stays.
        if (user_name != null && !user_name.replace(" ", "").equals(""))
            txt_name.setText(user_name);
        btn_activate.setOnClickListener(view -> {
            // Both branches send method credit and differ only in wording. The switch state itself
            // reaches the server later as money_collected in activatePackage.
            if (switch_paid.isChecked())
                showConfirm(getString(R.string.you_will_activate) + " " + model.getData().getProfileName() + " " +
                        getString(R.string.and_pay) + " " + txt_required_amount.getText().toString(), "credit");
            else
                showConfirm(getString(R.string.you_will_activate) + " " + model.getData().getProfileName() + " " +
                        getString(R.string.and_owes_this_user_with) + " " + txt_required_amount.getText().toString(), "credit");
        });

        // This button only acts while the paid switch is on and the details are loaded; otherwise
        // a click does nothing.
        btn_activate_using_points.setOnClickListener(view -> {
            if (switch_paid.isChecked() && model != null)
                showConfirm(getString(R.string.you_will_activate) + " " + model.getData().getProfileName() + " " +
                        getString(R.string.and_pay) + " " + txt_required_points.getText().toString() + " " +
                        getString(R.string.reward_points), "reward_points");
        });


        btn_activate_using_user_balance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirms activation charged to the user's own balance, quoting the currently
                // scaled required amount.
                showConfirm(getString(R.string.you_will_activate) + " " + model.getData().getProfileName() + " " +
                        getString(R.string.and_pay) + " " + txt_required_amount.getText().toString() + " " +
                        getString(R.string.using_user_balance), "user_balance");
            }
        });

        // The card path skips showConfirm; the PIN dialog posts directly once a number is entered.
        btn_activate_using_card.setOnClickListener(view -> showInputDialog());

        toolbar.setOnMenuItemClickListener(item -> {
            // Refresh reloads everything from the server. Returning false leaves the click
            // unconsumed.
            if (item.getItemId() == R.id.nav_refresh) {
                getActivateDetails();
            }

            return false;
        });

        btn_change.setOnClickListener(view -> {
            // The id is sent as both id and for_result. A RESULT_OK return triggers a reload so
            // the new profile and price are shown.
            Intent intent = new Intent(this, ChangeServiceActivity.class);
            intent.putExtra("id", ID);
            intent.putExtra("for_result", ID);
            startActivityForResult(intent, CHANGE_SERVICE_CODE);
        });
        // Paying the bill is a deposit, so the button is hidden without deposit permission.
        if (!PermissionChecker.HAS_PERMISSION("prm_users_deposit"))
            btn_pay_bill.setVisibility(View.GONE);

        btn_not_now.setOnClickListener(view -> {
            lay_warning.setVisibility(View.GONE);
        });

        btn_pay_bill.setOnClickListener(view -> {
            // Any nonzero balance opens the dialog; the amount offered is its absolute value, e.g.
            // -15 gives 15.0.
            if (owes_balance != 0)
                askToPayBill();
        });

        txt_units.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field counts as one unit without rewriting the text, so the user can
                // keep typing.
                if (TextUtils.isEmpty(s.toString())) {
                    activationUnits = 1;
                    setRequiredAmount(1);
                } else {
                    try {
                        // Text that does not parse, such as "." or "-", throws and is ignored,
                        // leaving the previous amount and units in place.
                        double val = Double.parseDouble(s.toString());
                        setRequiredAmount(val);
                    } catch (Exception e2) {
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    private void setRequiredAmount(double units_value) {
        // With no required amount in the details, nothing changes, including activationUnits.
        Double required_amount = model.getData().getNRequiredAmount();
        if (required_amount == null)
            return;
        // Zero rewrites the field to "1", which fires this watcher again and recomputes with one
        // unit. With a required amount of 10.0 the result is "10.0" followed by the currency
        // label.
        if (units_value == 0) {
            txt_units.setText("1");
            activationUnits = 1;
            txt_required_amount.setText(required_amount + " " + ApiUtils.BASE_BOUND);
        } else {
            // The required amount is scaled by the raw value, but the units are truncated. For a
            // required amount of 10.0, "3" gives 30.0 with 3 units, while "2.5" shows 25.0 but
            // stores 2 units.
            txt_required_amount.setText((required_amount * units_value) + " " + ApiUtils.BASE_BOUND);
            activationUnits = (int) units_value;
        }
    }


    private void showInputDialog() {
        // Plain text input collects the card number that becomes the activation PIN.
        EditText input = new EditText(ActivateActivity.this);

        input.setHint(R.string.card_number);
        input.setGravity(Gravity.CENTER);
        input.setInputType(InputType.TYPE_CLASS_TEXT);

        AlertDialog.Builder builder = new AlertDialog.Builder(ActivateActivity.this)
                .setTitle(getString(R.string.activate_using_card))
                .setMessage(R.string.enter_card_number)
                .setView(input)
                .setPositiveButton(getString(R.string.activate), (dialog, which) -> {
                    String text = input.getText().toString();
                    // An empty entry closes the dialog without a request; otherwise the text is
                    // sent as the PIN with method card.
                    if (!TextUtils.isEmpty(text))
                        activatePackage("card", text);
                })
                .setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    private void showConfirm(String message, String method) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivateActivity.this);
        builder.setCancelable(true);
        builder.setTitle(R.string.are_you_sure);
        builder.setMessage(message);
        // Non-card methods carry an empty PIN.
        builder.setPositiveButton(R.string.activate, (dialog, which) -> activatePackage(method, ""));
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    private void getActivateDetails() {

        // The progress dialog blocks the screen until the details request answers.
        progressDialog.showDialog(getString(R.string.getting_data));
        progressDialog.setCancelable(false);
        // A Retrofit instance is built per call on the base URL from ApiUtils and the shared
        // OkHttp client from APIService.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.GET_BASE_URL(ActivateActivity.this))
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient)
                .build();

        APIService service = retrofit.create(APIService.class);
        // The bearer token comes from ApiUtils.KEY; the user id selects the record.
        Call<ActivateDetailsModel> call = service.get_activate_data("Bearer " + ApiUtils.KEY, ID);
        call.enqueue(new Callback<ActivateDetailsModel>() {
            @Override
            public void onResponse(Call<ActivateDetailsModel> call, Response<ActivateDetailsModel> response) {
                progressDialog.dismiss();
                if (!response.isSuccessful()) {
                    // A 401 renews the token and then repeats the whole load. Any other failing
                    // code shows the code and message, and the screen keeps its old data.
                    if (response.code() == 401) {
                        AuthService.renewToken(ActivateActivity.this, () -> getActivateDetails());
                    } else
                        MessageDialog.showDialog(ActivateActivity.this, "Error Number " + response.code() + " " + response.message(), 0);
                    return;
                }

                // A null body leaves every view as it was, and model becomes null.
                model = response.body();
                if (model != null) {
                    // Both manager balance views show the same figure.
                    txt_manager_balance.setText(GetOnlyNumbers.GET(model.getData().getManagerBalance()) + " " + ApiUtils.BASE_BOUND);
                    txt_manager_balance2.setText(GetOnlyNumbers.GET(model.getData().getManagerBalance()) + " " + ApiUtils.BASE_BOUND);
                    txt_profile.setText(model.getData().getProfileName());
                    if (model.getData().getProfileDescription() != null)
                        txt_profile_details.setText(model.getData().getProfileDescription());
                    // The required amount is shown for the units already entered (one by default);
                    // the units field later rescales it through setRequiredAmount.
                    setRequiredAmount(activationUnits);
                    txt_user_id.setText(ID);
                    txt_username.setText(model.getData().getUsername());
                    txt_user_balance.setText(GetOnlyNumbers.GET(model.getData().getUserBalance()) + " " + ApiUtils.BASE_BOUND);
                    txt_expiration.setText(model.getData().getUserExpiration());
                    // The units field is revealed only after a successful load, so units are
                    // entered against a known price.
                    txt_units.setVisibility(View.VISIBLE);
                    txt_points.setText(String.valueOf(model.getData().getRewardPointsBalance()));
                    txt_required_points.setText(String.valueOf(model.getData().getRequiredPoints()));
                    // checkForDebtor must run before checkIntentActions, because the automatic
                    // activation checks whether btn_activate is enabled.
                    checkForDebtor();
                    checkIntentActions();
                }
            }

            @Override
            public void onFailure(Call<ActivateDetailsModel> call, Throwable t) {
                progressDialog.dismiss();
                Dialog.TRY_AGAIN(ActivateActivity.this, () -> getActivateDetails());
            }
        });
    }

    private void checkForDebtor() {

        // The user balance, reduced by GetOnlyNumbers, is parsed as a float. For example, -15
        // shows a debt of 15.0 with the warning.
        owes_balance = Float.parseFloat(GetOnlyNumbers.GET(model.getData().getUserBalance()));
        if (owes_balance < 0) {
            lay_warning.setVisibility(View.VISIBLE);
            txt_owes.setText(getString(R.string.this_user_owes) + " " + Math.abs(owes_balance) + " " + ApiUtils.BASE_BOUND);
            // For a debtor, whether the activation buttons work depends on the code model's debtor
            // rule.
            checkCodeDataActivateOptions();
        } else {
            lay_warning.setVisibility(View.GONE);
            // With no debt, the buttons are re-enabled in case an earlier load of a debtor
            // disabled them.
            enableAllButtons();
        }

    }

    private void enableAllButtons() {
        btn_activate.setEnabled(true);
        btn_activate_using_user_balance.setEnabled(true);
        btn_activate_using_card.setEnabled(true);
    }

    private void checkCodeDataActivateOptions() {
        // One flag drives the credit, user-balance and card buttons. The points button is not
        // touched, and the not-now button appears only when activation is allowed.
        boolean is_enable = ApiUtils.CODE_MODEL.canActivateDebtor();
        btn_activate.setEnabled(is_enable);
        btn_activate_using_user_balance.setEnabled(is_enable);
        btn_activate_using_card.setEnabled(is_enable);
        btn_not_now.setVisibility(is_enable ? View.VISIBLE : View.GONE);

    }

    /**
     * With the "activate_balance" extra, credit activation starts without a confirmation dialog,
     * unless the debtor check has just disabled activation. It runs after every successful details
     * load, including refreshes and returns from other screens.
     */
    private void checkIntentActions() {

        String activate_balance = getIntent().getStringExtra("activate_balance");

        if (activate_balance != null && btn_activate.isEnabled())
            activatePackage("credit", "");

    }


    private void activatePackage(String method, String PIN) {

        // The map is cleared first so no entries left from an earlier use reach this request.
        ApiUtils.PAYLOAD_MAP.clear();
        ApiUtils.PAYLOAD_MAP.put("method", method);
        ApiUtils.PAYLOAD_MAP.put("pin", PIN);
        ApiUtils.PAYLOAD_MAP.put("user_id", ID);
        ApiUtils.PAYLOAD_MAP.put("comments", null);
        // No comment is sent, and no invoice is asked of the server; invoicing is offered
        // separately after success.
        ApiUtils.PAYLOAD_MAP.put("issue_invoice", 0);
        // Reward-point activations always count as collected, whatever the paid switch shows.
        ApiUtils.PAYLOAD_MAP.put("money_collected", switch_paid.isChecked() || method.equals("reward_points"));
        ApiUtils.PAYLOAD_MAP.put("activation_units", activationUnits);
        // The unscaled per-unit required amount is sent as user_price, with activation_units
        // carrying the count.
        ApiUtils.PAYLOAD_MAP.put("user_price", model.getData().getNRequiredAmount());
        // A fresh 20-character id is made for each activatePackage call. Retries in PostToActivate
        // reuse the same encrypted body, so they carry the same id.
        ApiUtils.PAYLOAD_MAP.put("transaction_id", randomString(20));

        final String json = new JsonEncoder(ApiUtils.PAYLOAD_MAP).getJson();

        // the request body is sent encrypted
        final String playBody = CryptoJV.encrypt(json, ApiUtils.SECRET);

        PostToActivate(playBody);

    }

    private void PostToActivate(String playBody) {

        // Unlike the details load, this progress dialog is not made non-cancelable here.
        progressDialog.showDialog(getString(R.string.activating_user));

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.GET_BASE_URL(this))
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient)
                .build();

        APIService service = retrofit.create(APIService.class);
        Call<ResponseModel> call = service.activate(new PayloadBody(playBody), "Bearer " + ApiUtils.KEY);
        call.enqueue(new Callback<ResponseModel>() {
            @Override
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                progressDialog.dismiss();
                // Retrofit leaves body() null for unsuccessful responses, so the status handling
                // below does nothing for them.
                if (!response.isSuccessful()) {
                    if (response.code() == 401) {
                        // After token renewal the identical encrypted body is posted again.
                        AuthService.renewToken(ActivateActivity.this, () -> PostToActivate(playBody));
                    } else if (response.code() == 403) {
                        Dialog.SHOW_MESSAGE(
                                ActivateActivity.this,
                                getString(R.string.forbidden),
                                getString(R.string.no_permission)
                        );
                    } else
                        MessageDialog.showDialog(ActivateActivity.this, "Error Number " + response.code() + " " + response.message(), 0);

                }

                ResponseModel model = response.body();
                if (model != null) {

                    // The status inside the body decides success, separately from the HTTP code.
                    if (model.getStatus() == 200) {
                        // When launched with activate_balance, success just returns RESULT_OK to
                        // the caller.
                        if (intentExsists())
                            finishIntent();
                        else {
                            // Interactive success notifies the user, confirms on screen and then
                            // offers an invoice.
                            sendNotificationToUser();
                            MessageDialog.showDialog(ActivateActivity.this, getString(R.string.user_activated), 2);
                            askToCreateInvoice();
                        }
                    } else {

                        if (model.getError() != null) {

                            // Known error keys map to localized messages; any other key is shown
                            // as received.
                            switch (model.getError()) {

                                case "rsp_insufficient_balance":
                                    MessageDialog.showDialog(ActivateActivity.this, getString(R.string.no_enaugh_balance), 3);
                                    break;

                                case "rsp_reached_limit":
                                    MessageDialog.showDialog(ActivateActivity.this, getString(R.string.activation_limit), 1);
                                    break;

                                case "rsp_invalid_card":
                                    MessageDialog.showDialog(ActivateActivity.this, getString(R.string.sorr_the_card_must_be_the_Same_value_of_backage), 1);
                                    break;

                                case "rsp_error_invalid_card":
                                    MessageDialog.showDialog(ActivateActivity.this, getString(R.string.used_card), 1);
                                    break;

                                case "rsp_error_card_not_found":
                                    MessageDialog.showDialog(ActivateActivity.this, getString(R.string.wrong_card_number), 1);
                                    break;

                                default:
                                    MessageDialog.showDialog(ActivateActivity.this, model.getError(), 1);
                                    break;
                            }
                        } else if (model.getMessage() != null) {
                            // Without an error key, the server's message is shown if present;
                            // otherwise nothing is displayed.
                            MessageDialog.showDialog(ActivateActivity.this, model.getMessage(), 1);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseModel> call, Throwable t) {
                progressDialog.dismiss();
                // A network failure offers a retry with the same encrypted body.
                Dialog.TRY_AGAIN(ActivateActivity.this, () -> PostToActivate(playBody));
            }
        });
    }

    private void sendNotificationToUser() {

        // Sends a push to this user with English and Arabic title and text naming the profile and
        // the manager's first name.
        NotificationSender noti = new NotificationSender();
        noti.setTitle_en("Service hs been Activated");
        noti.setTitle_ar("تم تجديد باقتك");
        noti.setMessage_en(model.getData().getProfileName() + " have been Activated  by " +
                ApiUtils.AUTH_MODEL.getClient().getFirstname());
        noti.setMessage_ar("تم تجديد باقة " + model.getData().getProfileName() + " بواسطة " +
                ApiUtils.AUTH_MODEL.getClient().getFirstname());
        noti.sendNotification(ID, this);

    }

    private void askToCreateInvoice() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivateActivity.this);
        builder.setCancelable(true);
        builder.setTitle(R.string.invoice);
        builder.setMessage(
                getString(R.string.do_you_want_to_create_invoice) +
                        getString(R.string.question_mark));
        builder.setPositiveButton(R.string.create_invoice, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The invoice uses the user price and falls back to the unit price when it is
                // missing.
                String price = model.getData().getUserPrice();
                if (price == null)
                    price = model.getData().getUnitPrice();
                InvoiceApiController.InsertInvoice(ActivateActivity.this, "activate",
                        model.getData().getProfileName(),
                        InvoiceApiController.GET_NUMBERS_ONLY2(price),
                        Integer.parseInt(ID), model.getData().getUsername());
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Declining the invoice reloads the details to show the new expiry and balances;
                // the create path does not reload here.
                getActivateDetails();
                dialog.dismiss();
            }
        });
        builder.create().show();
    }


    private void askToPayBill() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivateActivity.this);
        builder.setCancelable(true);
        builder.setTitle(R.string.pay_the_bill);
        // The debt is quoted as a positive amount with the currency label.
        builder.setMessage(getString(R.string.do_you_want_to_pay_bill_with_value) +
                " " + Math.abs(owes_balance) + " " + ApiUtils.BASE_BOUND +
                getString(R.string.question_mark));
        builder.setPositiveButton(R.string.pay_the_bill, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens a deposit for the owed amount. A RESULT_OK return is handled through
                // PAY_BILL_CODE.
                startActivityForResult(new Intent(ActivateActivity.this, TransferMoneyActivity.class)
                        .putExtra("id", ID)
                        .putExtra("type", "deposit")
                        .putExtra("money", Math.abs(owes_balance)), PAY_BILL_CODE);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void finishIntent() {
        // It only finishes when the activate_balance extra is present; PostToActivate calls it
        // only after checking that.
        String activate_balance = getIntent().getStringExtra("activate_balance");
        if (activate_balance != null) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    private boolean intentExsists() {
        return getIntent().getStringExtra("activate_balance") != null;
    }

    /**
     * Builds an identifier of the given length from 62 letters and digits, for example 20
     * characters such as "a7Q...".
     */
    private String randomString(final int length) {
        final String CHAR_LIST = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        StringBuilder randStr = new StringBuilder(length);
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < length; i++) {
            // nextInt(62) picks an index from 0 to 61 uniformly for each character.
            int number = random.nextInt(CHAR_LIST.length());
            char ch = CHAR_LIST.charAt(number);
            randStr.append(ch);
        }
        return randStr.toString();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only a confirmed service change reloads the details; a cancel leaves the screen as it
        // was.
        if (requestCode == CHANGE_SERVICE_CODE && resultCode == Activity.RESULT_OK)
            getActivateDetails();

        // A completed payment is confirmed and then reloaded, so checkForDebtor can clear the
        // warning.
        if (requestCode == PAY_BILL_CODE && resultCode == Activity.RESULT_OK) {
            MessageDialog.showDialog(ActivateActivity.this, getString(R.string.paying_bill_done_successfully), 2);
            getActivateDetails();
        }
    }
}
