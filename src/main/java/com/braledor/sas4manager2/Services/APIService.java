package com.braledor.sas4manager2.Services;

import com.braledor.sas4manager2.Models.ActivateModels.ResponseModel;
import com.braledor.sas4manager2.Models.LoginModels.AuthModel;
import com.braledor.sas4manager2.Models.LoginModels.LoginModel;
import com.braledor.sas4manager2.Models.RefundModels.RefundModel;
import com.braledor.sas4manager2.Models.UserModels.DeptDataModel;
import com.braledor.sas4manager2.Models.UserModels.MacDataModel;
import com.braledor.sas4manager2.Models.UserModels.UserSessionModel;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * The subscriber server's REST API (relative to ApiUtils.GET_BASE_URL). Bodies are
 * {"payload": cipher}; the token goes in the Authorization header as "Bearer " + ApiUtils.KEY.
 */
public interface APIService {

    String API = "admin/api/index.php/api/";

    OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();

    // ==================== Manager ====================

    @POST(API + "login")
    Call<LoginModel> getKey(@Body Payload payload);

    @GET(API + "auth")
    Call<AuthModel> getAuth(@Header("Authorization") String token);

    // ==================== Users ====================

    @GET(API + "user/mac/{id}")
    Call<MacDataModel> getUserMacs(@Header("Authorization") String token, @Path("id") String userId);

    @POST(API + "user/mac")
    Call<ResponseModel> add_new_mac(@Body Payload payload, @Header("Authorization") String token);

    @DELETE(API + "user/mac/{id}")
    Call<ResponseModel> delete_mac(@Header("Authorization") String token, @Path("id") String macId);

    @GET(API + "user/refund/{id}")
    Call<RefundModel> getRefundData(@Header("Authorization") String token, @Path("id") String userId);

    @POST(API + "user/refund")
    Call<ResponseModel> refund(@Header("Authorization") String token, @Body PayloadBody body);

    @GET(API + "user/debt/{id}")
    Call<DeptDataModel> getDebtData(@Header("Authorization") String token, @Path("id") String userId);

    @POST(API + "user/debt")
    Call<ResponseModel> payDebt(@Body PayloadBody body, @Header("Authorization") String token);

    @POST(API + "user/sessions/{id}")
    Call<UserSessionModel> getUserSessions(@Path("id") String userId, @Body Payload payload, @Header("Authorization") String token);

    @POST(API + "user/addon/cancel")
    Call<ResponseModel> cancelAddon(@Body Payload payload, @Header("Authorization") String token);

    @PUT(API + "user/username/{id}")
    Call<ResponseModel> changeName(@Header("Authorization") String token, @Body Payload payload, @Path("id") String userId);
}
