/*
 * Runs a self-service charge flow: fetching the payment gateways, letting the user pick one and
 * enter a card number, then posting an encrypted charge request. Building an instance starts the
 * chain, and each step calls the next from its dialog or network callback: getPaymentData,
 * checkData, showSelectPaymentMethodOptions, requestInput, chargeCard, PostToCharge. The fields
 * model and paymentType carry the fetched list and the chosen entry between those callbacks, and
 * the one progressDialog is reused by both requests. OnDone fires only when the charge response
 * carries status 200.
 */
package com.braledor.sas4manager2.Services.Api;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.Toast;

import com.braledor.sas4manager2.Dialogs.MessageDialog;
import com.braledor.sas4manager2.ExtraServices.Dialog;
import com.braledor.sas4manager2.Models.ActivateModels.ResponseModel;
import com.braledor.sas4manager2.Models.GetawayModels.GetawayPaymentsModel;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.Services.APIService;
import com.braledor.sas4manager2.Services.ApiUtils;
import com.braledor.sas4manager2.Services.CryptoJV;
import com.braledor.sas4manager2.Services.JsonEncoder;
import com.braledor.sas4manager2.Services.PayloadBody;
import com.braledor.sas4manager2.Services.ResponseChecker;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ManagerCharger {

    Activity context;
    ProgressDialog progressDialog;
    /**
     * Filled by getPaymentData's success callback; checkData and the option dialog read its data
     * list afterwards.
     */
    GetawayPaymentsModel model;
    /**
     * Set when the user taps an option, before requestInput runs, so chargeCard can read its id
     * and internal name.
     */
    GetawayPaymentsModel.Datum paymentType;
    OnDone onDone;

    public ManagerCharger(Activity context, OnDone onDone) {
        this.context = context;
        this.onDone = onDone;
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(R.string.getting_data);
        progressDialog.setMessage(context.getString(R.string.please_wait));
        // The fetch starts inside the constructor, so creating the object is enough to run the
        // whole flow; the Activity must be able to show dialogs at that point.
        getPaymentData();
    }

    private void getPaymentData() {
        progressDialog.show();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.GET_BASE_URL(context))
                .addConverterFactory(GsonConverterFactory.create()).build();

        Call<GetawayPaymentsModel> call = retrofit.create(APIService.class)
                .getPaymentGetaway("Bearer " + ApiUtils.KEY);

        call.enqueue(new Callback<GetawayPaymentsModel>() {
            @Override
            public void onResponse(Call<GetawayPaymentsModel> call, Response<GetawayPaymentsModel> response) {
                Dialog.dismissDialog(progressDialog, context);
                if (!response.isSuccessful()) {
                    if (response.code() == 401) {
                        // On 401 the token is renewed and the same fetch is rerun, which shows the
                        // progress dialog again.
                        AuthService.renewToken(context, () -> getPaymentData());
                    } else
                        Dialog.SHOW_MESSAGE(context, context.getString(R.string.something_went_wrong),
                                ResponseChecker.getMessage(response.code(), response.message()));
                    // Returning here keeps a failed response from reaching checkData, where model
                    // would otherwise be replaced by a null body.
                    return;
                }

                model = response.body();
                checkData();
            }

            @Override
            public void onFailure(Call<GetawayPaymentsModel> call, Throwable t) {
                Dialog.dismissDialog(progressDialog, context);
                t.printStackTrace();

                // The only button is try again, which restarts the fetch from the beginning.
                new AlertDialog.Builder(context)
                        .setTitle(R.string.something_went_wrong)
                        .setMessage(t.getMessage())
                        .setPositiveButton(context.getString(R.string.try_again), (dialogInterface, i) -> {
                            getPaymentData();
                            dialogInterface.dismiss();
                        }).show();
            }
        });
    }

    /**
     * The checks run in order: null body, then status other than 200, then an empty list. Only a
     * list with at least one entry reaches the option dialog.
     */
    private void checkData() {
        if (model == null) {
            Toast.makeText(context, "List Null Response", Toast.LENGTH_SHORT).show();
            return;
        }

        if (model.getStatus() != 200) {
            Dialog.SHOW_MESSAGE(context, context.getString(R.string.something_went_wrong),
                    context.getString(R.string.could_not_get_payment_methods));
            return;
        }

        if (model.getData().isEmpty()) {
            Dialog.SHOW_MESSAGE(context, context.getString(R.string.something_went_wrong),
                    context.getString(R.string.no_charge_methods_available));
            return;
        }

        showSelectPaymentMethodOptions();
    }

    private void showSelectPaymentMethodOptions() {
        int countOptions = model.getData().size();
        CharSequence[] charSequenceItems = new CharSequence[countOptions];

        for (int index = 0; index < countOptions; index++) {
            // An entry whose internal name is "voucher" is shown with the localized refill-card
            // label, and every other entry keeps its own name. For example, entries named
            // "Voucher" (internal "voucher") and "Card" become the refill-card label and "Card".
            charSequenceItems[index] = model.getData().get(index).getInternalName().equals("voucher") ? context.getString(R.string.refill_card) : model.getData().get(index).getName();
        }

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.select_charge_option))
                .setItems(charSequenceItems, (dialog, selected) -> {
                    // The items array was built in the same order as getData(), so the tapped
                    // index maps straight back to its gateway entry.
                    paymentType = model.getData().get(selected);
                    requestInput();
                });
        builder.create().show();
    }

    private void requestInput() {
        // Empty input shows a toast and opens the prompt again, and this repeats until a non-empty
        // value is entered.
        Dialog.REQUEST_INPUT(context, context.getString(R.string.enter_card_number), InputType.TYPE_CLASS_TEXT, input -> {
            if (TextUtils.isEmpty(input)) {
                Toast.makeText(context, context.getString(R.string.enter_card_number), Toast.LENGTH_SHORT).show();
                requestInput();
                return;
            }
            chargeCard(input);
        });
    }

    private void chargeCard(String pin) {
        // PAYLOAD_MAP is a static map shared through ApiUtils, so it is cleared first to keep keys
        // from an earlier request out of this payload.
        ApiUtils.PAYLOAD_MAP.clear();
        // The amount is sent as null; the request identifies the charge by pin and method.
        ApiUtils.PAYLOAD_MAP.put("amount", null);
        ApiUtils.PAYLOAD_MAP.put("pin", pin);
        ApiUtils.PAYLOAD_MAP.put("method", paymentType.getId());
        ApiUtils.PAYLOAD_MAP.put("method_name", paymentType.getInternalName());

        String payload = new JsonEncoder(ApiUtils.PAYLOAD_MAP).getJson();
        // The JSON is encrypted with ApiUtils.SECRET before sending. Retries in PostToCharge
        // resend this same ciphertext rather than encrypting it again.
        payload = CryptoJV.encrypt(payload, ApiUtils.SECRET);
        PostToCharge(payload);
    }

    private void PostToCharge(String payload) {
        progressDialog.show();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.GET_BASE_URL(context))
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient).build();

        Call<ResponseModel> call = retrofit.create(APIService.class)
                .selfCharge(new PayloadBody(payload), "Bearer " + ApiUtils.KEY);
        call.enqueue(new Callback<ResponseModel>() {
            @Override
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                Dialog.dismissDialog(progressDialog, context);
                if (!response.isSuccessful()) {
                    if (response.code() == 401) {
                        // On 401 the token is renewed and the same encrypted payload is posted
                        // again.
                        AuthService.renewToken(context, () -> PostToCharge(payload));
                    } else if (response.code() == 403) {
                        Dialog.SHOW_MESSAGE(context, context.getString(R.string.forbidden),
                                context.getString(R.string.no_permission));
                    } else {
                        MessageDialog.showDialog(context, "Error Number " + response.code() + " " + response.message(),
                                0);
                    }
                }

                // Retrofit gives a null body for a non-2xx response, so after the error handling
                // above none of the branches below run.
                ResponseModel model = response.body();
                if (model != null) {
                    if (model.getStatus() == 200) {
                        onDone.done();
                    } else if (model.getError() != null)
                        MessageDialog.showDialog(context, model.getError(),
                                1);
                    else if (model.getMessage() != null) {
                        // The server code "invalid_voucher" is turned into the localized
                        // wrong-card message, and any other message is shown as received.
                        if (model.getMessage().equals("invalid_voucher"))
                            MessageDialog.showDialog(context, context.getString(R.string.wrong_card_number),
                                    1);
                        else
                            MessageDialog.showDialog(context, model.getMessage(),
                                    1);
                    } else
                        MessageDialog.showDialog(context, context.getString(R.string.un_known_error),
                                1);
                }
            }

            @Override
            public void onFailure(Call<ResponseModel> call, Throwable t) {
                Dialog.dismissDialog(progressDialog, context);
                // A network failure offers a retry that reposts the identical payload.
                Dialog.TRY_AGAIN(context, () -> PostToCharge(payload));
            }
        });
    }

    /**
     * Called once, after the charge response reports status 200.
     */
    public interface OnDone {
        void done();
    }
}
