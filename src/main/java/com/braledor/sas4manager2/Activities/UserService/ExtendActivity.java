/*
 * Lets a manager extend a subscriber's service to a new extension, paid either from credit or from
 * the user's balance. On start it loads the user's current service overview, then the extensions
 * offered for that user's profile. It fills the spinner behind a placeholder at position 0, so
 * spinner position i maps to list_extensions entry i - 1. Picking an extension fetches its details
 * into singleProfileModel, which the extend buttons, the success notification and the invoice
 * prompt all read. A negative user_balance intent extra marks a debtor, and paying the bill opens
 * the money transfer screen. Each request renews the token and repeats itself on 401, and offers a
 * retry on network failure.
 */
package com.braledor.sas4manager2.Activities.UserService;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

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
import com.braledor.sas4manager2.Models.ExtensionsModels.ExtensionOverViewModel;
import com.braledor.sas4manager2.Models.ExtensionsModels.ExtensionsListModel;
import com.braledor.sas4manager2.Models.ExtensionsModels.SingleProfileModel;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.Services.APIService;
import com.braledor.sas4manager2.Services.Api.AuthService;
import com.braledor.sas4manager2.Services.ApiUtils;
import com.braledor.sas4manager2.Services.CryptoJV;
import com.braledor.sas4manager2.Services.FormatFileSize;
import com.braledor.sas4manager2.Services.JsonEncoder;
import com.braledor.sas4manager2.Services.PayloadBody;
import com.braledor.sas4manager2.Services.PermissionChecker;
import com.braledor.sas4manager2.Services.ResponseChecker;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ExtendActivity extends BaseActivity {


    /**
     * Labels for the user's current service. getUserDetails fills them from userModel, while
     * txt_owes holds the debt text written by checkForDebtor.
     */
    TextView txt_current_service,
            txt_expiration,
            txt_current_total,
            txt_current_download,
            txt_current_upload,
            txt_manager_balance,
            txt_owes;

    ScrollView scroll_view;

    /**
     * Labels for what the picked extension adds. setProfileView fills them and hides the row of
     * any amount that is missing or not positive.
     */
    TextView txt_total,
            txt_download,
            txt_upload,
            txt_days;

    /**
     * Set by getUserDetails. askToCreateInvoice reads the username from it, so it must have
     * arrived before an invoice is made.
     */
    ExtensionOverViewModel userModel;
    /**
     * Details of the currently picked extension. It is null until getProfileData succeeds for that
     * pick, and both extend handlers return early while it is null.
     */
    SingleProfileModel singleProfileModel;
    MatProgressDialog progressDialog;

    /**
     * Spinner display strings: the placeholder first, then the extension names in the same order
     * as list_extensions, which is why every lookup subtracts one from the spinner index.
     */
    List<String> listExtensions = new ArrayList<>();
    /**
     * Replaced as a whole by the server's list in getExtensions. It must stay in step with
     * listExtensions for the index offset to pick the right extension.
     */
    List<ExtensionsListModel.ExtensionData> list_extensions = new ArrayList<>();

    MaterialSpinner spinner_extensions;
    Button btn_extend, btn_extend_user_balance, btn_pay_bill, btn_not_now;

    LinearLayout lay_warning, lay_pay_or_later;

    Toolbar toolbar;

    /**
     * User id from the "id" extra. It is sent as user_id, used as the notification target, parsed
     * as an int for the invoice, and passed on when the screen restarts.
     */
    String ID;

    /**
     * Parsed from the user_balance extra, where a negative value marks a debtor. It stays 0 when
     * that extra is absent, so picking an extension then enables both buttons.
     */
    float owes_balance = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.CHECK_FLOATING(this, false);
        setContentView(R.layout.activity_extend);
        initComponents();
        initActions();
        // Starts the load chain getUserDetails, then getExtensions, then the spinner fill. It runs
        // after the views and listeners are set, because the callbacks write to them.
        getUserDetails();
    }

    private void initComponents() {
        txt_current_service = findViewById(R.id.txt_current_service);
        txt_expiration = findViewById(R.id.txt_expiration);
        btn_extend = findViewById(R.id.btn_extend);
        spinner_extensions = findViewById(R.id.spinner_extensions);
        txt_current_download = findViewById(R.id.txt_current_download);
        txt_current_upload = findViewById(R.id.txt_current_upload);
        txt_current_total = findViewById(R.id.txt_current_total);
        txt_manager_balance = findViewById(R.id.txt_manager_balance);
        txt_download = findViewById(R.id.txt_download);
        txt_upload = findViewById(R.id.txt_upload);
        txt_total = findViewById(R.id.txt_total);
        txt_days = findViewById(R.id.txt_days);
        toolbar = findViewById(R.id.toolbar);
        scroll_view = findViewById(R.id.scroll_view);

        btn_extend_user_balance = findViewById(R.id.btn_extend_user_balance);
        lay_warning = findViewById(R.id.lay_warning);
        lay_pay_or_later = findViewById(R.id.lay_pay_or_later);
        btn_pay_bill = findViewById(R.id.btn_pay_bill);
        btn_not_now = findViewById(R.id.btn_not_now);
        txt_owes = findViewById(R.id.txt_owes);

        // The toolbar title shows this raw id.
        ID = getIntent().getStringExtra("id");
        toolbar.setTitle(ID);
        // The refresh item re-runs getUserDetails, which reloads the overview and rebuilds the
        // spinner list.
        toolbar.inflateMenu(R.menu.refresh_menu);
        // One dialog is shared by every request on this screen. Each callback dismisses it before
        // handling the result.
        progressDialog = new MatProgressDialog(this);
    }

    private void initActions() {

        btn_extend.setOnClickListener(v -> {

            // Position 0 is the placeholder entry; without this guard the get(index - 1) below
            // would be called with -1. Until the picked extension's details arrive there is no
            // name or price for the notification and the invoice.
            if (spinner_extensions.getSelectedIndex() == 0 || singleProfileModel == null) {
                return;
            }

            // Asks for confirmation naming the picked extension. Only a yes sends the extension
            // paid by credit.
            Dialog.REQUEST_CONFIRM(
                    this,
                    getString(R.string.are_you_sure),
                    getString(R.string.you_will_extend_service_to) + " " +
                            list_extensions.get(spinner_extensions.getSelectedIndex() - 1).getName(),
                    isConfirmed -> {
                        if (isConfirmed) {
                            extend_service("credit");
                        }
                    });
        });

        // Same guards and confirmation as btn_extend, but the extension is paid from the user's
        // own balance.
        btn_extend_user_balance.setOnClickListener(v -> {

            if (spinner_extensions.getSelectedIndex() == 0 || singleProfileModel == null) {
                return;
            }

            Dialog.REQUEST_CONFIRM(
                    this,
                    getString(R.string.are_you_sure),
                    getString(R.string.you_will_extend_service_to) + " " +
                            list_extensions.get(spinner_extensions.getSelectedIndex() - 1).getName(),
                    isConfirmed -> {
                        if (isConfirmed) {
                            extend_service("user_balance");
                        }
                    });
        });

        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.nav_refresh) {
                getUserDetails();
            }
            return false;
        });

        // Picking a real extension drops the earlier pick's details, loads its own and enables both
        // extend buttons, unless the user is a debtor that the code model forbids extending; going
        // back to the placeholder disables them.
        spinner_extensions.setOnItemSelectedListener((MaterialSpinner.OnItemSelectedListener<String>) (view, position, id, item) -> {

            if (position > 0) {
                singleProfileModel = null;
                // Example: with extensions [A, B], position 2 is B, so list_extensions.get(1)
                // supplies the profile id to load.
                getProfileData(String.valueOf(list_extensions.get(position - 1).getId()));
                // Example: owes_balance -25 with a code model that forbids debtors leaves both
                // buttons disabled. A balance of 0 or more enables them.
                btn_extend.setEnabled(owes_balance >= 0 || ApiUtils.CODE_MODEL.canActivateDebtor());
                btn_extend_user_balance.setEnabled(owes_balance >= 0 || ApiUtils.CODE_MODEL.canActivateDebtor());
            } else {
                btn_extend.setEnabled(false);
                btn_extend_user_balance.setEnabled(false);
            }
        });

        // post defers the scroll until the spinner's dropdown has been laid out, so the view can
        // reach the real bottom.
        spinner_extensions.setOnClickListener(v -> scroll_view.post(() -> scroll_view.fullScroll(View.FOCUS_DOWN)));

        // Without the deposit permission the pay-bill button is hidden, so a debtor can only be
        // extended if the code model allows it.
        if (!PermissionChecker.HAS_PERMISSION("prm_users_deposit")) {
            btn_pay_bill.setVisibility(View.GONE);
        }


        // Only hides the warning; owes_balance and the button states are left as they were.
        btn_not_now.setOnClickListener(v -> lay_warning.setVisibility(View.GONE));

        btn_pay_bill.setOnClickListener(v -> {
            // A zero balance has nothing to pay, so the click does nothing.
            if (owes_balance != 0.0f) {
                askToPayBill();
            }
        });
    }


    /**
     * Loads one extension's details by profile id. On success it stores them in singleProfileModel
     * and shows them. A null body leaves the model null, so the extend buttons keep refusing.
     */
    private void getProfileData(final String profile_id) {

        progressDialog.showDialog(getString(R.string.getting_extension_data));
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.GET_BASE_URL(this))
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient)
                .build();

        APIService service = retrofit.create(APIService.class);
        Call<SingleProfileModel> call = service.get_single_profile_data("Bearer " + ApiUtils.KEY, profile_id);
        call.enqueue(new Callback<SingleProfileModel>() {
            @Override
            public void onResponse(Call<SingleProfileModel> call, Response<SingleProfileModel> response) {

                // Dismissed before branching, so every outcome below closes the dialog.
                progressDialog.dismiss();
                if (!response.isSuccessful()) {

                    if (response.code() == 401) {
                        // After the token is renewed the same profile id is requested again.
                        AuthService.renewToken(ExtendActivity.this, () -> getProfileData(profile_id));
                        return;
                    }

                    Dialog.SHOW_MESSAGE(ExtendActivity.this, getString(R.string.something_went_wrong), ResponseChecker.getMessage(response));
                    return;
                }

                singleProfileModel = response.body();
                if (singleProfileModel != null) {
                    setProfileView();
                }
            }

            @Override
            public void onFailure(Call<SingleProfileModel> call, Throwable t) {
                progressDialog.dismiss();

                Dialog.TRY_AGAIN(ExtendActivity.this, () -> getProfileData(profile_id));

            }
        });
    }

    /**
     * Shows each of the four amounts only when it is non-null and positive. For example, a traffic
     * amount of 0 hides lay_total. Sizes pass through intValue, so any fractional part is dropped
     * before formatting in MB. Days are shown unformatted after "+ ".
     */
    private void setProfileView() {

        if (singleProfileModel.getData().getTrafficAmount() != null && singleProfileModel.getData().getTrafficAmount().intValue() > 0) {
            String total = "+ " + FormatFileSize.formatFileSizeInMB(singleProfileModel.getData().getTrafficAmount().intValue());
            txt_total.setText(total);
            findViewById(R.id.lay_total).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.lay_total).setVisibility(View.GONE);
        }

        if (singleProfileModel.getData().getDownloadAmount() != null && singleProfileModel.getData().getDownloadAmount().intValue() > 0) {
            String download = "+ " + FormatFileSize.formatFileSizeInMB(Math.abs((long) singleProfileModel.getData().getDownloadAmount().intValue()));
            txt_download.setText(download);
            findViewById(R.id.lay_download).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.lay_download).setVisibility(View.GONE);
        }

        if (singleProfileModel.getData().getUploadAmount() != null && singleProfileModel.getData().getUploadAmount().intValue() > 0) {
            String upload = "+ " + FormatFileSize.formatFileSizeInMB(singleProfileModel.getData().getUploadAmount().intValue());
            txt_upload.setText(upload);
            findViewById(R.id.lay_upload).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.lay_upload).setVisibility(View.GONE);
        }

        if (singleProfileModel.getData().getExpirationAmount() != null && singleProfileModel.getData().getExpirationAmount().intValue() > 0) {
            String days = "+ " + singleProfileModel.getData().getExpirationAmount();
            txt_days.setText(days);
            findViewById(R.id.lay_days).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.lay_days).setVisibility(View.GONE);
        }

    }

    /**
     * Builds the extension request in the shared static PAYLOAD_MAP. It takes the profile id from
     * the selected spinner index minus one and the method as "credit" or "user_balance". It
     * encodes the map as JSON, encrypts it with ApiUtils.SECRET, and hands the result to
     * PostToExtend.
     */
    private void extend_service(String method) {

        // The map is static and shared, so clearing it keeps keys left by other requests out of
        // this payload.
        ApiUtils.PAYLOAD_MAP.clear();
        ApiUtils.PAYLOAD_MAP.put("change_type", "immediate");
        // A new id is made here each time the user confirms. Retries inside PostToExtend resend
        // the same encrypted string, and so the same transaction id.
        ApiUtils.PAYLOAD_MAP.put("transaction_id", randomString(20));
        ApiUtils.PAYLOAD_MAP.put("method", method);
        ApiUtils.PAYLOAD_MAP.put("profile_id", String.valueOf(list_extensions.get(spinner_extensions.getSelectedIndex() - 1).getId()));
        ApiUtils.PAYLOAD_MAP.put("user_id", ID);
        JsonEncoder jsonEncoder = new JsonEncoder(ApiUtils.PAYLOAD_MAP);


        final String json = jsonEncoder.getJson();
        Log.d("jsssssss", json);
        String data = CryptoJV.encrypt(json, ApiUtils.SECRET);
        Log.d("playyyyyyy", data);
        PostToExtend(data);
    }

    /**
     * Builds len characters, each drawn by SecureRandom from a 62-character alphabet. nextInt(62)
     * yields 0 to 61, so every index is valid. A len of 20 gives a 20-character string.
     */
    private String randomString(int len) {
        final String AB = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            sb.append(AB.charAt(random.nextInt(AB.length())));
        }
        return sb.toString();
    }

    /**
     * Posts the encrypted payload. An HTTP success still depends on the body's own status. 200
     * sends the notification, shows success and offers an invoice. Any other status shows the
     * error text, falling back to the message text. If both are null, or the body is null, nothing
     * is shown.
     */
    private void PostToExtend(final String encodedString) {


        progressDialog.showDialog(getString(R.string.extending));

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.GET_BASE_URL(this))
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient)
                .build();

        APIService service = retrofit.create(APIService.class);
        Call<ResponseModel> call = service.extend(new PayloadBody(encodedString), "Bearer " + ApiUtils.KEY);
        call.enqueue(new Callback<ResponseModel>() {
            @Override
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {

                progressDialog.dismiss();
                if (!response.isSuccessful()) {

                    if (response.code() == 401) {
                        // Resends the identical encrypted payload after the token is renewed.
                        AuthService.renewToken(ExtendActivity.this, () -> PostToExtend(encodedString));
                        return;
                    }

                    // Failures other than 401 show the HTTP code and reason phrase.
                    MessageDialog.showDialog(ExtendActivity.this, "Error Number " + response.code() + " " + response.message(), 0);

                    return;
                }

                ResponseModel model = response.body();
                if (model != null) {

                    // This status is the one inside the body, separate from the HTTP code checked
                    // above.
                    if (model.getStatus() == 200) {

                        // The notification and the invoice both take the name from
                        // singleProfileModel, which is filled only by getProfileData when an
                        // extension is picked in the spinner; the extend buttons wait for it.
                        sendNotificationToUser();
                        MessageDialog.showDialog(ExtendActivity.this, getString(R.string.extended_successfully), 2);

                        askToCreateInvoice();
                    } else {
                        if (model.getError() != null) {
                            MessageDialog.showDialog(ExtendActivity.this, model.getError(), 1);
                        } else if (model.getMessage() != null) {
                            MessageDialog.showDialog(ExtendActivity.this, model.getMessage(), 1);
                        }
                    }
                }

            }

            @Override
            public void onFailure(Call<ResponseModel> call, Throwable t) {

                progressDialog.dismiss();
                Dialog.TRY_AGAIN(ExtendActivity.this, () -> PostToExtend(encodedString));
            }
        });
    }

    //==============send notification to the user======================================
    private void sendNotificationToUser() {
        //================send notification to the user==================================================
        NotificationSender sender = new NotificationSender();
        sender.setTitle_en("Service hs been Extended");
        sender.setTitle_ar("تم تمديد باقتك");
        sender.setMessage_en(singleProfileModel.getData().getName() + " have been Extended  by " + ApiUtils.AUTH_MODEL.getClient().getFirstname());
        sender.setMessage_ar("تم تمديد باقة " + singleProfileModel.getData().getName() + " بواسطة " + ApiUtils.AUTH_MODEL.getClient().getFirstname());

        // The notification is addressed to the extended user's id. Its texts name the extension
        // and the manager's first name from AUTH_MODEL.
        sender.sendNotification(ID, this);
        //================send notification to the user==================================================
    }

    /**
     * On confirmation, records an "extend" invoice with the extension's name and price and the
     * user's id and username. The price must be a numeric string and ID an integer string, because
     * Float.parseFloat and Integer.parseInt throw NumberFormatException otherwise.
     */
    private void askToCreateInvoice() {
        Dialog.REQUEST_CONFIRM(this, getString(R.string.invoice), getString(R.string.do_you_want_to_create_invoice) + getString(R.string.question_mark), isConfirmed -> {
            if (isConfirmed) {
                InvoiceApiController.InsertInvoice(this, "extend", singleProfileModel.getData().getName(), Float.parseFloat(singleProfileModel.getData().getPrice()), Integer.parseInt(ID), userModel.getData().getUsername());
            }
        });
    }

    /**
     * Loads the user's extension overview. On success it fills the current-service labels, then
     * starts getExtensions and checkForDebtor. The progress dialog stays open on that path until
     * getExtensions dismisses it.
     */
    private void getUserDetails() {
        progressDialog.showDialog(getString(R.string.getting_data));
        // Not cancelable, so the user cannot close it while the chained loads run.
        progressDialog.setCancelable(false);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.GET_BASE_URL(this))
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient)
                .build();

        APIService service = retrofit.create(APIService.class);
        Call<ExtensionOverViewModel> call = service.get_user_extension_overview("Bearer " + ApiUtils.KEY, ID);
        call.enqueue(new Callback<ExtensionOverViewModel>() {
            @Override
            public void onResponse(Call<ExtensionOverViewModel> call, final Response<ExtensionOverViewModel> response) {

                if (!response.isSuccessful()) {
                    progressDialog.dismiss();

                    if (response.code() == 401) {
                        AuthService.renewToken(ExtendActivity.this, () -> getUserDetails());
                        return;
                    }

                    MessageDialog.showDialog(ExtendActivity.this, "Error Number " + response.code() + " " + response.message(), 0);

                    return;
                }

                userModel = response.body();
                if (userModel != null) {
                    txt_expiration.setText(userModel.getData().getExpiration());
                    txt_current_service.setText(userModel.getData().getProfileName());
                    txt_current_total.setText(userModel.getData().getRemainingRxtx());
                    txt_current_download.setText(userModel.getData().getRemainingRx());
                    txt_current_upload.setText(userModel.getData().getRemainingTx());
                    // Shows the balance passed through GetOnlyNumbers.GET, followed by the
                    // currency unit in ApiUtils.BASE_BOUND.
                    txt_manager_balance.setText(GetOnlyNumbers.GET(userModel.getData().getBalance()) + " " + ApiUtils.BASE_BOUND);

                    // The extensions are looked up by the user's current profile id, not by the
                    // user id.
                    getExtensions(String.valueOf(userModel.getData().getProfileId()));

                    // The debtor check reads the intent extra, not the balance just loaded from
                    // the server.
                    checkForDebtor();
                }

            }

            @Override
            public void onFailure(Call<ExtensionOverViewModel> call, Throwable t) {

                progressDialog.dismiss();
                Dialog.TRY_AGAIN(ExtendActivity.this, () -> getUserDetails());
            }
        });
    }

    /**
     * Loads the extensions available for a profile. The stored list is replaced only when the body
     * is non-null, yet the spinner is rebuilt either way, so a null body keeps the previous list.
     */
    private void getExtensions(final String profile_id) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.GET_BASE_URL(this))
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient)
                .build();

        APIService service = retrofit.create(APIService.class);
        Call<ExtensionsListModel> call = service.get_user_extensions("Bearer " + ApiUtils.KEY, profile_id);
        call.enqueue(new Callback<ExtensionsListModel>() {
            @Override
            public void onResponse(Call<ExtensionsListModel> call, final Response<ExtensionsListModel> response) {

                progressDialog.dismiss();
                if (!response.isSuccessful()) {

                    if (response.code() == 401) {
                        AuthService.renewToken(ExtendActivity.this, () -> getExtensions(profile_id));
                        return;
                    }

                    MessageDialog.showDialog(ExtendActivity.this, "Error Number " + response.code() + " " + response.message(), 0);

                    return;
                }

                ExtensionsListModel extensionsListModel = response.body();
                if (extensionsListModel != null) {
                    list_extensions = extensionsListModel.getData();
                }

                addExtensionsToSpinner();
            }

            @Override
            public void onFailure(Call<ExtensionsListModel> call, Throwable t) {

                progressDialog.dismiss();
                Dialog.TRY_AGAIN(ExtendActivity.this, () -> getExtensions(profile_id));
            }
        });
    }

    /**
     * Rebuilds the spinner from scratch. Example: extensions A and B give [placeholder, A, B]. The
     * clear keeps a refresh from appending duplicates.
     */
    private void addExtensionsToSpinner() {
        listExtensions.clear();
        listExtensions.add(getString(R.string.select_new_extenison));
        for (ExtensionsListModel.ExtensionData extension : list_extensions) {
            listExtensions.add(extension.getName());
        }

        spinner_extensions.setItems(listExtensions);
    }

    /**
     * Reads the user_balance extra and strips it with GetOnlyNumbers.GET before Float.parseFloat.
     * Example: if that yields "-25", the warning reads the owed text with 25.0 and the unit. A
     * missing extra returns at once, leaving owes_balance and the buttons unchanged.
     */
    private void checkForDebtor() {

        String balance = getIntent().getStringExtra("user_balance");

        if (balance == null) {
            return;
        }

        owes_balance = Float.parseFloat(GetOnlyNumbers.GET(balance));

        if (owes_balance < 0) {
            lay_warning.setVisibility(View.VISIBLE);
            String text = getString(R.string.this_user_owes) + " " + Math.abs(owes_balance) + " " + ApiUtils.BASE_BOUND;
            txt_owes.setText(text);
            checkCodeDataActivateOptions();
        } else {
            lay_warning.setVisibility(View.GONE);
            // A non-debtor gets both buttons enabled even before a pick. The click handlers still
            // block the placeholder.
            enableAllButtons();
        }
    }

    private void enableAllButtons() {
        btn_extend.setEnabled(true);
        btn_extend_user_balance.setEnabled(true);
    }

    /**
     * For a debtor, the code model alone decides whether both extend buttons work and whether "not
     * now" is offered.
     */
    private void checkCodeDataActivateOptions() {
        boolean show = ApiUtils.CODE_MODEL.canActivateDebtor();

        btn_extend.setEnabled(show);
        btn_extend_user_balance.setEnabled(show);
        btn_not_now.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Request code matched in onActivityResult to recognise the pay-bill result.
     */
    public static int PAY_BILL_CODE = 116;

    /**
     * Offers to deposit the absolute debt. For example, -25 starts TransferMoneyActivity as a
     * "deposit" with a float money extra of 25.0.
     */
    private void askToPayBill() {
        Dialog.REQUEST_CONFIRM(this,
                getString(R.string.pay_the_bill),
                getString(R.string.do_you_want_to_pay_bill_with_value) + " " + Math.abs(owes_balance) + " " + ApiUtils.BASE_BOUND + getString(R.string.question_mark),
                isConfirmed -> {
                    if (isConfirmed) {
                        startActivityForResult(new Intent(this, TransferMoneyActivity.class)
                                .putExtra("id", ID)
                                .putExtra("type", "deposit")
                                .putExtra("money", Math.abs(owes_balance)), PAY_BILL_CODE);
                    }
                });
    }

    /**
     * After a successful payment the screen relaunches with user_balance "0". checkForDebtor then
     * hides the warning and enables both buttons. finish drops the old instance, and any other
     * result is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PAY_BILL_CODE && resultCode == RESULT_OK) {
            startActivity(new Intent(this, ExtendActivity.class)
                    .putExtra("user_balance", "0")
                    .putExtra("id", ID));
            finish();
        }
    }
}
