/*
 * Sends cards out of the app in two ways: shareCards hands text to the system share chooser, and
 * savePrintedGroup posts the taken cards to the server as a printed group. savePrintedGroup fills
 * the shared ApiUtils.PAYLOAD_MAP, encrypts it into one string and passes it to postGroup.
 * postGroup shows a progress dialog, posts the string, and calls the OnDone callback only when the
 * reply body reports status 200. Both methods use the constructor's Activity for strings, dialogs
 * and starting activities.
 */
package com.braledor.sas4manager2.Activities.Printer;

import android.app.Activity;
import android.content.Intent;

import com.braledor.sas4manager2.Dialogs.MatProgressDialog;
import com.braledor.sas4manager2.Dialogs.MessageDialog;
import com.braledor.sas4manager2.ExtraServices.Dialog;
import com.braledor.sas4manager2.Interfaces.OnDone;
import com.braledor.sas4manager2.Models.ActivateModels.ResponseModel;
import com.braledor.sas4manager2.Models.PrintedCardsModels.PrintedCardDataModel;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.Services.APIService;
import com.braledor.sas4manager2.Services.ApiUtils;
import com.braledor.sas4manager2.Services.CryptoJV;
import com.braledor.sas4manager2.Services.JsonEncoder;
import com.braledor.sas4manager2.Services.PayloadBody;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** Cards leaving the app: shared as text, or recorded on the vendor server as a group taken for printing. */
public class CardsApi {

    /**
     * The callbacks show dialogs on this activity after the request returns.
     */
    private final Activity activity;

    public CardsApi(Activity activity) {
        this.activity = activity;
    }

    /** The share sheet with the text; the subject tells how many cards it holds. */
    public void shareCards(List<PrintedCardDataModel> cards, String text) {
        // Only the subject uses the list, for its size; the text is sent exactly as given.
        Intent send = new Intent(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.cards_list) + " (" + cards.size() + ")")
                .putExtra(Intent.EXTRA_TEXT, text)
                .setType("text/plain");
        activity.startActivity(Intent.createChooser(send, activity.getString(R.string.share)));
    }

    /**
     * Records the cards (their pins; usernames for prepaid user cards, type 1) of the series as a printed group of the
     * licence and manager, then runs done; the group then shows in the print history and counts in the series' usage.
     */
    public void savePrintedGroup(String series, String value, int type, List<String> pins, OnDone done) {
        // The shared map is cleared first so keys left by an earlier request do not end up in this
        // payload.
        ApiUtils.PAYLOAD_MAP.clear();
        ApiUtils.PAYLOAD_MAP.put("licence", ApiUtils.RECIVER_PACKAGE);
        ApiUtils.PAYLOAD_MAP.put("manager_id", ApiUtils.AUTH_MODEL.getClient().getId());
        ApiUtils.PAYLOAD_MAP.put("series", series);
        ApiUtils.PAYLOAD_MAP.put("value", value);
        ApiUtils.PAYLOAD_MAP.put("type", type);
        // The whole list goes under "pin", even when it holds usernames (type 1).
        ApiUtils.PAYLOAD_MAP.put("pin", pins);
        // The payload is encrypted with ApiUtils.DEC_2 into a single string; every retry resends
        // this same string.
        String payload = CryptoJV.encrypt(new JsonEncoder(ApiUtils.PAYLOAD_MAP).getJson(), ApiUtils.DEC_2);
        postGroup(payload, done);
    }

    private void postGroup(String payload, OnDone done) {
        // Each attempt creates its own progress dialog, which is dismissed in that attempt's
        // callback.
        MatProgressDialog progressDialog = new MatProgressDialog(activity);
        progressDialog.setCancelable(false);
        progressDialog.showDialog(activity.getString(R.string.collecting_available_cards));
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.HOST_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient)
                .build();
        retrofit.create(APIService.class).insert_group(new PayloadBody(payload)).enqueue(new Callback<ResponseModel>() {
            @Override
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                progressDialog.dismiss();
                // There are four outcomes. An HTTP error shows the code. Status 200 in the body
                // runs done. Any other body status shows its error text. A successful reply with
                // no body only closes the dialog.
                if (!response.isSuccessful()) {
                    MessageDialog.showDialog(activity, "Error Number " + response.code() + " " + response.message(), 0);
                } else if (response.body() != null && response.body().getStatus() == 200) {
                    done.done();
                } else if (response.body() != null) {
                    MessageDialog.showDialog(activity, String.valueOf(response.body().getError()), 1);
                }
            }

            @Override
            public void onFailure(Call<ResponseModel> call, Throwable t) {
                progressDialog.dismiss();
                // A network failure offers a retry with the same payload and callback, so done
                // still runs after a later success.
                Dialog.TRY_AGAIN(activity, () -> postGroup(payload, done));
            }
        });
    }
}
