package com.braledor.sas4manager2.Services.Api;

import androidx.annotation.NonNull;

import com.braledor.sas4manager2.Interfaces.OnResult;
import com.braledor.sas4manager2.Models.LicenceModel.CodeDataModel;
import com.braledor.sas4manager2.Services.APIService;
import com.braledor.sas4manager2.Services.ApiUtils;
import com.braledor.sas4manager2.Services.CryptoJV;
import com.braledor.sas4manager2.Services.JsonEncoder;
import com.braledor.sas4manager2.Services.PayloadBody;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** The licence code's data from the licence (vendor) server. */
public class CodeApi {

    /**
     * Asks the licence server for the code's data without any screen (from a worker): the callback gets
     * (true, CodeDataModel) when the server grants it, else (false, null).
     */
    public static void getSilenceCodeData(String code, OnResult onResult) {
        Map<String, Object> map = new HashMap<>();
        map.put("code", code);
        new Retrofit.Builder()
                .baseUrl(ApiUtils.HOST_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient)
                .build().create(APIService.class)
                .getCodeData(new PayloadBody(CryptoJV.encrypt(new JsonEncoder(map).getJson(), ApiUtils.DEC_2)))
                .enqueue(new Callback<CodeDataModel>() {
                    @Override
                    public void onResponse(@NonNull Call<CodeDataModel> call, @NonNull Response<CodeDataModel> response) {
                        boolean granted = response.isSuccessful() && response.body() != null;
                        onResult.onResult(granted, granted ? response.body() : null);
                    }

                    @Override
                    public void onFailure(@NonNull Call<CodeDataModel> call, @NonNull Throwable t) {
                        onResult.onResult(false, null);
                    }
                });
    }
}
