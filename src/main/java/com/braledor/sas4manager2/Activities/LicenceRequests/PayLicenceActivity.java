/*
 * Collects a licence payment request, including a receipt image, and sends it encrypted to the
 * server. At start, a licence stored in ApiUtils.LICENCE_MODEL fills in the licence id and the
 * max-users choice, then triggers checkIfCanRequest. That check opens the existing request's data
 * screen when the server reports one. The pay button checks the required fields, then either asks
 * for confirmation directly (stored licence) or first asks the server about the typed licence. A
 * confirmed request fills the shared ApiUtils.PAYLOAD_MAP, encrypts its JSON and posts it; on
 * success the new request's data screen opens and this one closes.
 */
package com.braledor.sas4manager2.Activities.LicenceRequests;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.github.dhaval2404.imagepicker.ImagePicker;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.braledor.sas4manager2.BaseActivity;
import com.braledor.sas4manager2.Dialogs.MatProgressDialog;
import com.braledor.sas4manager2.Dialogs.MessageDialog;
import com.braledor.sas4manager2.ExtraServices.Dialog;
import com.braledor.sas4manager2.HomeScreenService.Utils;
import com.braledor.sas4manager2.Models.ActivateModels.ResponseModel;
import com.braledor.sas4manager2.Models.ActivationRequestsModels.ActivationRequestCheckModel;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.Services.APIService;
import com.braledor.sas4manager2.Services.Api.AuthService;
import com.braledor.sas4manager2.Services.ApiUtils;
import com.braledor.sas4manager2.Services.CryptoJV;
import com.braledor.sas4manager2.Services.JsonEncoder;
import com.braledor.sas4manager2.Services.PayloadBody;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PayLicenceActivity extends BaseActivity {


    ImageView img_preview;
    Button btn_select_image, btn_pay;
    EditText txt_name, txt_licence, txt_from, txt_amount, txt_comment, txt_contact_number;
    MaterialSpinner spinner_type, spinner_users_amount;
    CheckBox check_same;
    /**
     * The picked receipt image; while it is null, the image field is sent as null.
     */
    Bitmap bitmap;
    boolean imageSelected = false;
    /**
     * Licence id sent by checkIfCanRequest; it comes from the stored licence at start or from the
     * licence field on pay.
     */
    String licence;
    MatProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Utils.CHECK_FLOATING(this, false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_licence);
        initComponents();
    }

    /**
     * Users count offered first in the users spinner; with a stored licence it is replaced by that
     * licence's max-users value before the spinners are filled.
     */
    String maxUsers = "100";

    private void checkIfLicenceExisted() {
        // With no stored licence, nothing asks the server until the pay button is pressed.
        if (ApiUtils.LICENCE_MODEL == null) return;
        licence = String.valueOf(ApiUtils.LICENCE_MODEL.getData().getId());
        maxUsers = String.valueOf(ApiUtils.LICENCE_MODEL.getData().getMu());
        txt_licence.setText(licence);
        // licence is set just above because checkIfCanRequest sends it.
        checkIfCanRequest(this);
    }

    private void initComponents() {
        img_preview = findViewById(R.id.img_preview);
        btn_select_image = findViewById(R.id.btn_select_image);
        btn_pay = findViewById(R.id.btn_pay);
        txt_name = findViewById(R.id.txt_name);
        txt_licence = findViewById(R.id.txt_licence);
        txt_from = findViewById(R.id.txt_from);
        txt_amount = findViewById(R.id.txt_amount);
        txt_comment = findViewById(R.id.txt_comment);
        spinner_type = findViewById(R.id.spinner_type);
        spinner_users_amount = findViewById(R.id.spinner_users_amount);
        txt_contact_number = findViewById(R.id.txt_contact_number);
        check_same = findViewById(R.id.check_same);
        progressDialog = new MatProgressDialog(this);
        // Must run before putDataToSpinners, so that maxUsers already holds the stored value when
        // the list is built.
        checkIfLicenceExisted();
        putDataToSpinners();
        initActions();
    }

    private void putDataToSpinners() {
        String[] type_items = {getString(R.string.v_cash), getString(R.string.pm_wallet), getString(R.string.cash_masr), getString(R.string.Other)};
        // The first entry is the current maxUsers, so a stored licence of 300 users gives "300,
        // 100, 250, ..."; the last entry is the localized "Other".
        String[] users_amount_items = {maxUsers, "100", "250", "500", "1000", "2000", "5000", getString(R.string.Other)};
        spinner_type.setItems(type_items);
        spinner_users_amount.setItems(users_amount_items);
    }

    private void initActions() {
        btn_select_image.setOnClickListener(view -> pickImage());
        img_preview.setOnClickListener(view -> pickImage());
        btn_pay.setOnClickListener(view -> {
            // Amount, licence, sender, name and contact must all be non-empty; comment, type and
            // image are not checked here.
            if (TextUtils.isEmpty(txt_amount.getText()) || TextUtils.isEmpty(txt_licence.getText()) ||
                    TextUtils.isEmpty(txt_from.getText()) || TextUtils.isEmpty(txt_name.getText()) ||
                    TextUtils.isEmpty(txt_contact_number.getText())) {
                Toast.makeText(PayLicenceActivity.this, getString(R.string.please_enter_all_data), Toast.LENGTH_SHORT).show();
                return;
            }
            // Taken from the field, so the licence the user typed is the one checkIfCanRequest
            // sends.
            licence = txt_licence.getText().toString();
            // With a stored licence, the server check already ran at start, so only confirmation
            // is asked. Otherwise the server is asked first, and that check shows the confirmation
            // itself when no request exists.
            if (ApiUtils.LICENCE_MODEL != null)//check user data in local
                Dialog.REQUEST_CONFIRM(this, getString(R.string.are_you_sure),
                        getString(R.string.you_will_not_request_again), confirmed -> {
                            if (confirmed)
                                requestActivation();
                        });
            else checkIfCanRequest(this);
        });
        // Checking the box copies the sender number into the contact number, but only when a
        // sender number has been typed.
        check_same.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isChecked() && !TextUtils.isEmpty(txt_from.getText()))
                txt_contact_number.setText(txt_from.getText().toString());
        });

        txt_from.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // While the box stays checked, each non-empty edit of the sender number is copied
                // into the contact number; clearing the sender field leaves the contact unchanged.
                if (check_same.isChecked() && !TextUtils.isEmpty(s.toString()))
                    txt_contact_number.setText(txt_from.getText().toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void pickImage() {
        ImagePicker.Companion.with(this)
                .crop()                    //Crop image
                .compress(1024)            //Final image size will be less than 1 MB
                .maxResultSize(1080, 1080)    //Final image resolution will be less than 1080 x 1080
                .start();
    }

    private void requestActivation() {
        // The map is shared through ApiUtils, so it is cleared first to drop keys left by other
        // requests.
        ApiUtils.PAYLOAD_MAP.clear();
        ApiUtils.PAYLOAD_MAP.put("name", txt_name.getText().toString());
        ApiUtils.PAYLOAD_MAP.put("sent_from", txt_from.getText().toString());
        ApiUtils.PAYLOAD_MAP.put("contact_number", txt_contact_number.getText().toString());
        ApiUtils.PAYLOAD_MAP.put("money_amount", txt_amount.getText().toString());
        // Both spinners send the text of the selected item, which for the last entry is the
        // localized "Other" label.
        ApiUtils.PAYLOAD_MAP.put("users_amount", spinner_users_amount.getItems().get(spinner_users_amount.getSelectedIndex()));
        ApiUtils.PAYLOAD_MAP.put("type", spinner_type.getItems().get(spinner_type.getSelectedIndex()));
        ApiUtils.PAYLOAD_MAP.put("comment", txt_comment.getText().toString());
        ApiUtils.PAYLOAD_MAP.put("licence", txt_licence.getText().toString());
        ApiUtils.PAYLOAD_MAP.put("image", getStringImage(bitmap));
        String json = new JsonEncoder(ApiUtils.PAYLOAD_MAP).getJson();
        // The JSON string is encrypted with CryptoJV using ApiUtils.DEC_2, and
        // postToRequestActivation wraps it in a PayloadBody.
        String payload = CryptoJV.encrypt(json, ApiUtils.DEC_2);
        Log.d("playyyyyyy", payload);
        postToRequestActivation(payload, this);
    }

    private void postToRequestActivation(String payload, Activity context) {
        progressDialog.showDialog(getString(R.string.sending_payment_request));
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.HOST_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient)
                .build();
        Call<ResponseModel> call = retrofit.create(APIService.class).requestActivate(new PayloadBody(payload), "Bearer " + ApiUtils.KEY);
        call.enqueue(new Callback<ResponseModel>() {
            @Override
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                progressDialog.dismiss();
                if (!response.isSuccessful()) {
                    MessageDialog.showDialog(context, "Error Number " + response.code() + " " + response.body(), 0);
                    try {
                        Log.d("rsssssss", response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return;
                }
                ResponseModel model = response.body();
                if (model != null) {
                    // Status 200 opens the created request by its row id and closes this screen.
                    // -2 means a request was already sent, and any other status does nothing more.
                    if (model.getStatus() == 200)
                        openRequestData(String.valueOf(model.getRowId()));
                    else if (model.getStatus() == -2)
                        MessageDialog.showDialog(context, getString(R.string.you_already_requested_to_activate_before), 1);
                } else MessageDialog.showDialog(context, "error", 1);
            }

            @Override
            public void onFailure(Call<ResponseModel> call, Throwable t) {
                progressDialog.dismiss();
                // A network failure offers a retry that resends the same encrypted payload.
                Dialog.TRY_AGAIN(context, () -> postToRequestActivation(payload, context));
            }
        });
    }

    private void checkIfCanRequest(Activity context) {
        progressDialog.showDialog(getString(R.string.getting_data));
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.HOST_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient)
                .build();
        Call<ActivationRequestCheckModel> call = retrofit.create(APIService.class).canRequestActivate(licence);
        call.enqueue(new Callback<ActivationRequestCheckModel>() {
            @Override
            public void onResponse(Call<ActivationRequestCheckModel> call, Response<ActivationRequestCheckModel> response) {
                progressDialog.dismiss();
                if (!response.isSuccessful()) {
                    // A 401 renews the token and then repeats this same check.
                    if (response.code() == 401) AuthService.renewToken(context, () -> checkIfCanRequest(context));
                    else
                        MessageDialog.showDialog(context, "Error Number " + response.code() + " " + response.message(), 0);
                    return;
                }
                ActivationRequestCheckModel model = response.body();
                // Status -1 means the licence already has a request, so that request's data screen
                // opens with the id the server returned.
                if (model.getStatus() == -1)
                    openRequestData(String.valueOf(model.getData().getId()));
                else {
                    // With a stored licence this check ran at start, and the confirmation is left
                    // to the pay button. Without one it came from the pay button, so the
                    // confirmation is asked here.
                    if (ApiUtils.LICENCE_MODEL != null) return;//check user data in local
                    Dialog.REQUEST_CONFIRM(context, getString(R.string.are_you_sure),
                            getString(R.string.you_will_not_request_again), confirmed -> {
                                if (confirmed)
                                    requestActivation();
                            });
                }
            }

            @Override
            public void onFailure(Call<ActivationRequestCheckModel> call, Throwable t) {
                progressDialog.dismiss();
                Dialog.TRY_AGAIN(context, () -> checkIfCanRequest(context));
            }
        });
    }

    private void openRequestData(String id) {
        // The request id travels as the "row_id" string extra. This activity finishes, so going
        // back does not return to the form.
        startActivity(new Intent(this, RequestActivateDataActivity.class).putExtra("row_id", id));
        finish();
    }

    /**
     * Compresses at JPEG quality 100 and encodes with Base64 DEFAULT flags, which wrap long output
     * into lines. It returns null when there is no image.
     */
    public String getStringImage(Bitmap bmp) {
        if (bmp == null) return null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        byte[] imageByteArray = byteArrayOutputStream.toByteArray();
        String encodedImage = Base64.encodeToString(imageByteArray, Base64.DEFAULT);
        return encodedImage;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            try {
                // Loads the full bitmap from the picked URI. If loading throws, imageSelected is
                // still set to true and bitmap keeps its previous value.
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                img_preview.setImageBitmap(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
            imageSelected = true;

        } else if (resultCode == 64) {
            Toast.makeText(this, "extra.error", Toast.LENGTH_SHORT).show();
        } else {
            // Any other result code, such as the user backing out of the picker, shows a cancel
            // message.
            Toast.makeText(this, "Task Cancelled", Toast.LENGTH_SHORT).show();
        }
    }
}
