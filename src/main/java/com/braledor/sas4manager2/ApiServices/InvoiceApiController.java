/*
 * Records an operation's invoice on the server at ApiUtils.HOST_URL. InsertInvoice gathers the
 * logged-in manager from ApiUtils.AUTH_MODEL together with the operation's details, JSON-encodes
 * and encrypts them, and hands the result to postInvoice. postInvoice shows a progress dialog
 * while the request runs and reports the outcome in a MessageDialog. On a network failure it
 * offers to send the same encrypted payload again. GET_NUMBERS_ONLY2 turns a price text into a
 * float amount.
 */
package com.braledor.sas4manager2.ApiServices;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.braledor.sas4manager2.Dialogs.MatProgressDialog;
import com.braledor.sas4manager2.Dialogs.MessageDialog;
import com.braledor.sas4manager2.ExtraServices.Dialog;
import com.braledor.sas4manager2.ExtraServices.FastMap;
import com.braledor.sas4manager2.ExtraServices.GetOnlyNumbers;
import com.braledor.sas4manager2.Models.ActivateModels.ResponseModel;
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

/** Invoices of the manager's operations, kept on the vendor server under the licence. */
public class InvoiceApiController {

    /** Stores an invoice of one operation (activate, extend, buy_addon, transfer) for a user or manager. */
    public static void InsertInvoice(Activity context, String type, String description, float amount, int userId, String username) {
        // ApiUtils.AUTH_MODEL and its client must be set before this is called, because they are
        // read without a null check. The map is JSON-encoded and then encrypted with
        // ApiUtils.DEC_2.
        String payload = CryptoJV.encrypt(new JsonEncoder(new FastMap()
                .put("licence", ApiUtils.RECIVER_PACKAGE)
                .put("manager_id", ApiUtils.AUTH_MODEL.getClient().getId())
                .put("manager_name", ApiUtils.AUTH_MODEL.getClient().getFirstname() + " " + ApiUtils.AUTH_MODEL.getClient().getLastname())
                .put("type", type)
                .put("product_details", description)
                .put("product_price", amount)
                .put("user_id", userId)
                .put("username", username)
                .map).getJson(), ApiUtils.DEC_2);
        postInvoice(context, payload);
    }

    private static void postInvoice(Activity context, String payload) {
        // Shown before the request goes out and dismissed in both callbacks, so every outcome
        // closes it.
        MatProgressDialog progressDialog = new MatProgressDialog(context);
        progressDialog.showDialog();
        // A Retrofit instance is built for each post, and each one shares APIService.okHttpClient.
        new Retrofit.Builder()
                .baseUrl(ApiUtils.HOST_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient)
                .build().create(APIService.class)
                .insertInvoice(new PayloadBody(payload)).enqueue(new Callback<ResponseModel>() {
                    @Override
                    public void onResponse(@NonNull Call<ResponseModel> call, @NonNull Response<ResponseModel> response) {
                        progressDialog.dismiss();
                        ResponseModel model = response.body();
                        // An HTTP error or an empty body shows ResponseChecker's message as an
                        // error (type 0). A body with status 200 shows success (2). Any other
                        // status shows the body's error as a warning (1), and String.valueOf turns
                        // a null error into "null".
                        if (!response.isSuccessful() || model == null)
                            MessageDialog.showDialog(context, ResponseChecker.getMessage(response.code(), response.message()), 0);
                        else if (model.getStatus() == 200)
                            MessageDialog.showDialog(context, context.getString(R.string.invoice_created), 2);
                        else
                            MessageDialog.showDialog(context, String.valueOf(model.getError()), 1);
                    }

                    @Override
                    public void onFailure(@NonNull Call<ResponseModel> call, @NonNull Throwable t) {
                        progressDialog.dismiss();
                        // The retry reuses the payload that is already encrypted, so the manager
                        // details are not read again. Cancel drops the invoice.
                        Dialog.TRY_AGAIN(context, () -> postInvoice(context, payload));
                    }
                });
    }

    /** The amount in a price text such as "75 EGP". */
    public static float GET_NUMBERS_ONLY2(String price) {
        // Float.parseFloat throws NumberFormatException when what GetOnlyNumbers.GET returns is
        // empty or not a number.
        return Float.parseFloat(GetOnlyNumbers.GET(price));
    }
}
