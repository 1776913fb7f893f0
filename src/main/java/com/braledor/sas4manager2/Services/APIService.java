package com.braledor.sas4manager2.Services;

import com.braledor.sas4manager2.Models.ActivateModels.ActivateDetailsModel;
import com.braledor.sas4manager2.Models.ActivateModels.ResponseModel;
import com.braledor.sas4manager2.Models.ActivationRequestsModels.ActivateRequestModel;
import com.braledor.sas4manager2.Models.ActivationRequestsModels.ActivationRequestCheckModel;
import com.braledor.sas4manager2.Models.AdvancedModels.AdvancedModel;
import com.braledor.sas4manager2.Models.BackupsModels.BackupListModel;
import com.braledor.sas4manager2.Models.BackupsModels.PrepareBackupModel;
import com.braledor.sas4manager2.Models.LicenceModel.CodeDataModel;
import com.braledor.sas4manager2.Models.CardsModels.CardsModel;
import com.braledor.sas4manager2.Models.CardsModels.CheckCardModel;
import com.braledor.sas4manager2.Models.ExtensionsModels.AddonsModel;
import com.braledor.sas4manager2.Models.ExtensionsModels.ExtensionOverViewModel;
import com.braledor.sas4manager2.Models.ExtensionsModels.ExtensionsListModel;
import com.braledor.sas4manager2.Models.ExtensionsModels.SingleProfileModel;
import com.braledor.sas4manager2.Models.GetawayModels.GetawayPaymentsModel;
import com.braledor.sas4manager2.Models.InvoicesModels.InvoiceListModel;
import com.braledor.sas4manager2.Models.InvoicesModels.InvoiceModel;
import com.braledor.sas4manager2.Models.LoginModels.AuthModel;
import com.braledor.sas4manager2.Models.LoginModels.LoginModel;
import com.braledor.sas4manager2.Models.Managers.GroupsModel;
import com.braledor.sas4manager2.Models.Managers.ManagerModel;
import com.braledor.sas4manager2.Models.Managers.ManagerOverviewModel;
import com.braledor.sas4manager2.Models.Managers.ManagersListModel;
import com.braledor.sas4manager2.Models.Managers.SitesModel;
import com.braledor.sas4manager2.Models.GeneratingProcessesModels.GeneratedProcessesModel;
import com.braledor.sas4manager2.Models.GroupsFilterListModel;
import com.braledor.sas4manager2.Models.ManagersModels.ManagersModel;
import com.braledor.sas4manager2.Models.OnlineUsers.OnlineUsersModel;
import com.braledor.sas4manager2.Models.PrintedCardsModels.PrintedLogModel;
import com.braledor.sas4manager2.Models.ProInboxModels.InboxModel;
import com.braledor.sas4manager2.Models.ProInboxModels.ListInboxModel;
import com.braledor.sas4manager2.Models.Profiles.ProfilesModel;
import com.braledor.sas4manager2.Models.Profiles.ProfilesSpeedModel;
import com.braledor.sas4manager2.Models.RefundModels.RefundModel;
import com.braledor.sas4manager2.Models.SeriesModels.SeriesModel;
import com.braledor.sas4manager2.Models.SeriesModels.SeriesUsageModel;
import com.braledor.sas4manager2.Models.SystemLogModels.SystemActionsModel;
import com.braledor.sas4manager2.Models.SystemLogModels.ActivationsLogModel;
import com.braledor.sas4manager2.Models.SystemLogModels.SystemLogModel;
import com.braledor.sas4manager2.Models.SystemTrafficModels.SystemTrafficUsageModel;
import com.braledor.sas4manager2.Models.UserModels.DeptDataModel;
import com.braledor.sas4manager2.Models.UserModels.MacDataModel;
import com.braledor.sas4manager2.Models.UserModels.OverViewUserModel;
import com.braledor.sas4manager2.Models.UserModels.UserHistoryModel;
import com.braledor.sas4manager2.Models.UserModels.UserModel;
import com.braledor.sas4manager2.Models.UserModels.UserSessionModel;
import com.braledor.sas4manager2.Models.UserModels.UserTrafficModel;
import com.braledor.sas4manager2.Models.UsersListModels.UsersListModel;
import com.braledor.sas4manager2.Models.Dashboard.DashboardModel;
import com.braledor.sas4manager2.Models.LicenceModel.LicenceDataModel;
import com.braledor.sas4manager2.Models.SystemInformations.FianceModel;
import com.braledor.sas4manager2.Models.SystemInformations.SystemHealthModel;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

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

    @GET(API + "user/overview/{id}")
    Call<OverViewUserModel> getUserDataOverView(@Header("Authorization") String token, @Path("id") String userId);

    @POST(API + "user/traffic")
    Call<ResponseModel> add_remove_traffic(@Body PayloadBody body, @Header("Authorization") String token);

    @GET(API + "user/{id}")
    Call<UserModel> get_user_data(@Header("Authorization") String token, @Path("id") String userId);

    @POST(API + "user")
    Call<ResponseModel> add_user(@Body PayloadBody body, @Header("Authorization") String token);

    @PUT(API + "user/{id}")
    Call<ResponseModel> edit_user(@Body PayloadBody body, @Header("Authorization") String token, @Path("id") String userId);

    @POST(API + "user/profile")
    Call<ResponseModel> change_profile(@Body PayloadBody body, @Header("Authorization") String token);

    @GET(API + "user/activate/{id}")
    Call<ActivateDetailsModel> get_activate_data(@Header("Authorization") String token, @Path("id") String userId);

    @POST(API + "user/activate")
    Call<ResponseModel> activate(@Body PayloadBody body, @Header("Authorization") String token);

    @GET(API + "user/extension/overview/{id}")
    Call<ExtensionOverViewModel> get_user_extension_overview(@Header("Authorization") String token, @Path("id") String userId);

    @POST(API + "user/extend")
    Call<ResponseModel> extend(@Body PayloadBody body, @Header("Authorization") String token);

    @POST(API + "user/addon")
    Call<ResponseModel> AddAddon(@Body PayloadBody body, @Header("Authorization") String token);

    @POST(API + "user/deposit")
    Call<ResponseModel> send_money(@Body PayloadBody body, @Header("Authorization") String token);

    @POST(API + "user/withdraw")
    Call<ResponseModel> take_money(@Body PayloadBody body, @Header("Authorization") String token);

    @DELETE(API + "user/{id}")
    Call<ResponseModel> delete_user(@Header("Authorization") String token, @Path("id") String userId);

    @POST(API + "user/history/{id}")
    Call<UserHistoryModel> getUserHistory(@Path("id") String userId, @Body Payload payload, @Header("Authorization") String token);

    @GET(API + "user/usage/{id}")
    Call<UserTrafficModel> getUserTraffic(@Header("Authorization") String token, @Path("id") String userId);

    /** A page of users: page, count, search, sortBy, direction, filters (status, connection, profile_id, parent_id, group_id, sub_users), columns. */
    @POST(API + "users/list")
    Call<UsersListModel> getUsersList(@Body PayloadBody body, @Header("Authorization") String token);

    /** A page of online sessions: page, count, search, sortBy, direction, status, connection, profile_id, parent_id, sub_users, active_profile_id, columns. */
    @POST(API + "users/online")
    Call<OnlineUsersModel> getOnlineUsersList(@Body PayloadBody body, @Header("Authorization") String token);

    @DELETE(API + "session/{id}")
    Call<ResponseModel> disconnect(@Header("Authorization") String token, @Path("id") String radacctId);

    /** Locks the user of an online session to that session's MAC. */
    @POST(API + "session/{id}/lock_mac")
    Call<ResponseModel> lock_mac(@Header("Authorization") String token, @Path("id") String radacctId);

    @GET(API + "groups")
    Call<GroupsFilterListModel> getGroups(@Header("Authorization") String token);

    @POST(API + "log/system")
    Call<SystemLogModel> getSystemLogList(@Body PayloadBody body, @Header("Authorization") String token);

    // ==================== Profiles and addons ====================

    /** type "0": the profiles a user can have (every caller but one), "4": the same for the user editor. */
    @GET(API + "profiles/{type}")
    Call<ProfilesModel> getProfiles(@Header("Authorization") String token, @Path("type") String type);

    @GET(API + "profile/{id}")
    Call<SingleProfileModel> get_single_profile_data(@Header("Authorization") String token, @Path("id") String profileId);

    @GET(API + "profile/{id}/extensions")
    Call<ExtensionsListModel> get_user_extensions(@Header("Authorization") String token, @Path("id") String profileId);

    @GET(API + "addons")
    Call<AddonsModel> getAddons(@Header("Authorization") String token);

    // ==================== Managers ====================

    @GET(API + "managers")
    Call<ManagersModel> get_managers(@Header("Authorization") String token);

    @GET(API + "manager/overview/{id}")
    Call<ManagerOverviewModel> getManagerOverview(@Header("Authorization") String token, @Path("id") String managerId);

    @POST(API + "manager/deposit")
    Call<ResponseModel> send_money_manager(@Body PayloadBody body, @Header("Authorization") String token);

    @POST(API + "manager/withdraw")
    Call<ResponseModel> take_money_manager(@Body PayloadBody body, @Header("Authorization") String token);

    // ==================== Vendor server (relative to ApiUtils.HOST_URL, bodies encrypted with ApiUtils.DEC_2) ====================

    @POST("invoice/insert")
    Call<ResponseModel> insertInvoice(@Body PayloadBody body);

    @POST("inbox/notify")
    Call<ResponseModel> sendNotification(@Body PayloadBody body);

    /** A message to one subscriber or all: title, body, code, sent_to (null = all), image (Base64 JPEG or null). */
    @POST("inbox/send")
    Call<ResponseModel> sendMessage(@Body PayloadBody body);

    /** The licence's messages ({code}). */
    @POST("inbox/list/personal")
    Call<ListInboxModel> getInboxList(@Body PayloadBody body);

    /** The notifications of actions on users ({code}). */
    @POST("inbox/list/action_on_user")
    Call<ListInboxModel> getActionOnUserInboxList(@Body PayloadBody body);

    /** The data-usage notices ({code}). */
    @POST("inbox/list/for_data_usege")
    Call<ListInboxModel> getDataUsageInboxList(@Body PayloadBody body);

    /** One entry with its views ({inbox_id}). */
    @POST("inbox/get")
    Call<InboxModel> getInbox(@Body PayloadBody body);

    @POST("inbox/delete")
    Call<ResponseModel> deleteInbox(@Body PayloadBody body);

    /** Empties the licence's inbox of one type ({type, code}; type "all" empties every type). */
    @POST("inbox/clear")
    Call<ResponseModel> clearInboxes(@Body Payload body);

    // ==================== System actions, traffic report, self-charge ====================

    /**
     * Vendor server: a page of the licence's system actions ({licence, count, search, page}, DEC_2); the page the
     * server gives is the payload's, the query's page is only sent along.
     */
    @POST("system_actions")
    Call<SystemActionsModel> getSystemActions(@Body PayloadBody body, @Query("page") String page);

    /** The system's traffic: {month: -1, year} a year by month, {month: 1..12, year} that month by day; with the top users. */
    @POST(API + "report/traffic")
    Call<SystemTrafficUsageModel> getSystemTraffic(@Body Payload payload, @Header("Authorization") String token);

    /** The gateways the manager can charge their own balance through. */
    @GET(API + "payment/gateways")
    Call<GetawayPaymentsModel> getPaymentGetaway(@Header("Authorization") String token);

    /** Charges the manager's own balance: {amount, pin, method (gateway id), method_name (its internal name)}. */
    @POST(API + "payment/self_charge")
    Call<ResponseModel> selfCharge(@Body PayloadBody body, @Header("Authorization") String token);
    // ==================== Advanced settings and backups (subscriber server) ====================

    /** The webhook monitoring settings. */
    @GET(API + "settings/advanced")
    Call<AdvancedModel> get_adv_data(@Header("Authorization") String token);

    /** Changes them: adv_webhook_notifications (1 on, 0 off), adv_webhook_notifications_url. */
    @PUT(API + "settings/advanced")
    Call<ResponseModel> change_adv(@Body PayloadBody body, @Header("Authorization") String token);

    /** The server's backups, newest first. */
    @GET(API + "backup")
    Call<BackupListModel> getBackupList(@Header("Authorization") String token);

    /** Makes a backup ready for download at API + "backup/download/{real_filename}/{user_filename}" (no token). */
    @GET(API + "backup/prepare/{id}")
    Call<PrepareBackupModel> prepareBackup(@Header("Authorization") String token, @Path("id") long backupId);

    /** Creates a new backup of the server's data. */
    @POST(API + "backup")
    Call<ResponseModel> createBackup(@Header("Authorization") String token);

    // ==================== Vendor server: licence (relative to ApiUtils.HOST_URL) ====================

    /** The licence code's data ({code}, DEC_2): the subscriber server's addresses and options. */
    @POST("licence/code")
    Call<CodeDataModel> getCodeData(@Body PayloadBody body);

    /** Registering a code: is the mail free ({email}, "YOUR_PAYLOAD_KEY"); status 200 when it is. */
    @POST("register/check_mail")
    Call<ResponseModel> checkMail(@Body PayloadBody body);

    /** Is the licence free ({licence}, "YOUR_PAYLOAD_KEY"); status 200 when it is. */
    @POST("register/check_licence")
    Call<ResponseModel> checkLicence(@Body PayloadBody body);

    /** Registers the code on the vendor server (the register form's keys, "YOUR_PAYLOAD_KEY"). */
    @POST("register")
    Call<LoginModel> registerCode(@Body PayloadBody body);

    /** Registers the code on the licence server (relative to ApiUtils.BASE_LICENCE_URL; same keys, SECRET). */
    @POST("register/licence_server")
    Call<LoginModel> registerCode_sas(@Body PayloadBody body);

    /** Moves a licence to a new licence and hardware id pair ({old_licence, old_ehwid, new_licence, new_ehwid}, DEC_2). */
    @POST("licence/swap")
    Call<ResponseModel> swpLicence(@Body PayloadBody body, @Header("Authorization") String token);

    // ==================== Vendor server: licence payment requests ====================

    /** A payment request: name, sent_from, contact_number, money_amount, users_amount, type, comment, licence, image (DEC_2). */
    @POST("licence_requests/request")
    Call<ResponseModel> requestActivate(@Body PayloadBody body, @Header("Authorization") String token);

    /** Whether the licence may send a request: status -1 when it has one (data.id). */
    @GET("licence_requests/can_request/{licence}")
    Call<ActivationRequestCheckModel> canRequestActivate(@Path("licence") String licence);

    /** One payment request. */
    @GET("licence_requests/{id}")
    Call<ActivateRequestModel> getActivateRequestData(@Path("id") String id);
    // ==================== Managers: list, editor, rename, delete; the activations log ====================

    /** A page of the managers under the caller: page, count, sortBy, direction, search, parent_id (-1: any), sub_managers, columns. */
    @POST(API + "managers/list")
    Call<ManagersListModel> get_managers_list(@Body PayloadBody body, @Header("Authorization") String token);

    /** {username}: the new name; status -1 when another manager has it. */
    @PUT(API + "manager/username/{id}")
    Call<ResponseModel> changeManagerName(@Header("Authorization") String token, @Body PayloadBody body, @Path("id") String managerId);

    @GET(API + "manager/{id}")
    Call<ManagerModel> get_manager_data(@Header("Authorization") String token, @Path("id") String managerId);

    @POST(API + "manager")
    Call<ResponseModel> add_manager(@Body PayloadBody body, @Header("Authorization") String token);

    @PUT(API + "manager/{id}")
    Call<ResponseModel> updateManager(@Body PayloadBody body, @Header("Authorization") String token, @Path("id") String managerId);

    @DELETE(API + "manager/{id}")
    Call<ResponseModel> delete_manager(@Header("Authorization") String token, @Path("id") String managerId);

    /** The managers' ACL groups. */
    @GET(API + "acl")
    Call<GroupsModel> get_groups(@Header("Authorization") String token);

    @GET(API + "sites")
    Call<SitesModel> get_sites(@Header("Authorization") String token);

    /** A page of activations: page, count, search, sortBy, direction, columns. */
    @POST(API + "log/activations")
    Call<ActivationsLogModel> getActivationsLog(@Body PayloadBody body, @Header("Authorization") String token);
    // ==================== Cards (subscriber server) ====================

    /** A page of a series' cards: page, count, sortBy, direction, search (pin, serial number, username, user), columns. */
    @POST(API + "series/{id}/cards")
    Call<CardsModel> get_cards_list(@Body PayloadBody body, @Header("Authorization") String token, @Path("id") String series);

    /** One card by its pin: type "pin", keyword. */
    @POST(API + "card/check")
    Call<CheckCardModel> checkCard(@Body PayloadBody body, @Header("Authorization") String token);

    /** A new series paid by the manager: type 0 refill (pin_size) or 1 prepaid users (profile_id, sizes, ...), qty, value, expiration, owner. */
    @POST(API + "series")
    Call<ResponseModel> generate_cards(@Header("Authorization") String token, @Body PayloadBody body);

    // ==================== Saved card-generating processes (vendor server) ====================

    /** A page of the manager's saved processes: page, count, search, licence, manager_id. */
    @POST("generating_process/list")
    Call<GeneratedProcessesModel> get_operation(@Body PayloadBody body, @Query("page") String page);

    /** Saves a generate request as a process: name, payload (the encrypted request), manager_id, licence. */
    @POST("generating_process/insert")
    Call<ResponseModel> insert_generating_process(@Body PayloadBody body);

    @POST("generating_process/delete")
    Call<ResponseModel> delete_operation(@Body PayloadBody body);

    /** id, new_name. */
    @POST("generating_process/rename")
    Call<ResponseModel> update_operation_name(@Body PayloadBody body);
    // ==================== Start and home ====================

    /** Licence server (relative to ApiUtils.BASE_LICENCE_URL): the licence of this device ({ehwid}, DEC_2), if any. */
    @POST("licence/auto")
    Call<CodeDataModel> getAutoLicence(@Body PayloadBody body);

    /** Vendor server: the licence's logo (an image). */
    @GET("licence/logo/{licence}")
    Call<ResponseBody> getLogo(@Path("licence") String licence);

    /** The subscriber server's own licence: id, mu (most users), exp. */
    @GET(API + "licence")
    Call<LicenceDataModel> getLicence(@Header("Authorization") String token);

    /** The users the manager sees: total, active, online, expired, expiring_soon. */
    @GET(API + "dashboard/users")
    Call<DashboardModel> get_dashboard(@Header("Authorization") String token);

    /** The server's licence status, network and uptime. */
    @GET(API + "dashboard/health")
    Call<SystemHealthModel> get_system_health(@Header("Authorization") String token);

    /** The manager's figures of today (activations, registrations, reward_points) and balance. */
    @GET(API + "dashboard/finance")
    Call<FianceModel> get_fiance_data(@Header("Authorization") String token);
    // ==================== Series and printed cards ====================

    /** A page of the series: page, count, sortBy, direction, search, columns. */
    @POST(API + "series/list")
    Call<SeriesModel> get_series_list(@Body PayloadBody body, @Header("Authorization") String token);

    /** Vendor server: how many cards of each series were taken for printing ({licence, arr_series}). */
    @POST("series/usage")
    Call<SeriesUsageModel> get_series_usage(@Body PayloadBody body);

    /** Vendor server: a page of the manager's printed groups ({page, count, search, licence, manager_id}); the query's page is only sent along. */
    @POST("printed_groups/list")
    Call<PrintedLogModel> get_group(@Body PayloadBody body, @Query("page") String page);

    /** Vendor server: stores a printed group ({licence, manager_id, series, value, type, pin: [...]}). */
    @POST("printed_groups/insert")
    Call<ResponseModel> insert_group(@Body PayloadBody body);
    // ==================== Invoices (vendor server) and the bandwidth controller ====================

    /** A page of the manager's invoices ({page, count, search, licence, manager_id}); the query's page is only sent along. */
    @POST("invoices/list")
    Call<InvoiceListModel> getInvoice_list(@Body PayloadBody body, @Query("page") String page);

    /** One invoice by its number. */
    @GET("invoice/{id}")
    Call<InvoiceModel> get_invoice(@Path("id") String id);

    /** The base profiles' speeds at 100% and the percentage each runs at. */
    @GET(API + "speed/profiles")
    Call<ProfilesSpeedModel> get_profiles_speed_data(@Header("Authorization") String token);

    /** {multipliers: [{profile_id, multiplier}]}: the percentage each profile's speeds run at. */
    @POST(API + "speed/multipliers")
    Call<ResponseModel> applySpeedMonitor(@Body PayloadBody body, @Header("Authorization") String token);
}
