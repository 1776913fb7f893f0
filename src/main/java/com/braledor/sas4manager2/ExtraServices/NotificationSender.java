/*
 * Four notification texts are set through setters before sendNotification is called. That method
 * packs them, the licence code and the recipient into a map, turns the map into JSON, encrypts it
 * with CryptoJV under ApiUtils.DEC_2, and posts it in a PayloadBody to ApiUtils.HOST_URL. This is
 * not the base URL that the delete services use. The outcome is reported only as a short toast on
 * the given activity.
 */
package com.braledor.sas4manager2.ExtraServices;

import android.app.Activity;
import android.widget.Toast;

import androidx.annotation.NonNull;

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

/**
 * A notification in English and Arabic to one subscriber (by user id) or to all ("all"): the
 * vendor server keeps it in the licence's inbox, where the subscribers' app reads it.
 */
public class NotificationSender {

    /**
     * Filled only by the setters below; any text left unset goes into the map as null.
     */
    private String title_en, title_ar, message_en, message_ar;

    public void setTitle_en(String title_en) {
        this.title_en = title_en;
    }

    public void setTitle_ar(String title_ar) {
        this.title_ar = title_ar;
    }

    public void setMessage_en(String message_en) {
        this.message_en = message_en;
    }

    public void setMessage_ar(String message_ar) {
        this.message_ar = message_ar;
    }

    /**
     * The map carries the licence code from ApiUtils.CODE_MODEL, sent_to exactly as passed, and
     * the four texts. This send does not use a bearer token.
     */
    public void sendNotification(String sentTo, Activity context) {
        String payload = CryptoJV.encrypt(new JsonEncoder(new FastMap()
                .put("code", ApiUtils.CODE_MODEL.getCode())
                .put("sent_to", sentTo)
                .put("title_en", title_en)
                .put("title_ar", title_ar)
                .put("message_en", message_en)
                .put("message_ar", message_ar)
                .map).getJson(), ApiUtils.DEC_2);
        new Retrofit.Builder()
                .baseUrl(ApiUtils.HOST_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient)
                .build().create(APIService.class)
                .sendNotification(new PayloadBody(payload)).enqueue(new Callback<ResponseModel>() {
                    @Override
                    public void onResponse(@NonNull Call<ResponseModel> call, @NonNull Response<ResponseModel> response) {
                        // A send counts as done only when the HTTP reply is 2xx, has a body, and
                        // that body's status is 200. A 2xx reply whose body has another status
                        // still goes to ResponseChecker, which gets the HTTP code and message.
                        boolean sent = response.isSuccessful() && response.body() != null && response.body().getStatus() == 200;
                        Toast.makeText(context, sent ? context.getString(R.string.notification_sent)
                                : ResponseChecker.getMessage(response.code(), response.message()), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(@NonNull Call<ResponseModel> call, @NonNull Throwable t) {
                        // Only a transport failure reaches here. No retry is offered; the manager
                        // has to send again.
                        Toast.makeText(context, R.string.con_not_connect_to_server, Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
