package com.braledor.sas4manager2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;

import com.braledor.sas4manager2.ExtraServices.Storage;
import com.braledor.sas4manager2.Models.LicenceModel.CodeDataModel;
import com.braledor.sas4manager2.Models.Other.User;
import com.braledor.sas4manager2.Services.Api.AuthService;
import com.braledor.sas4manager2.Services.ApiUtils;
import com.google.gson.Gson;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import server.SubscriberServer;

/** Starts a test behind the licence check, and waits for the app's asynchronous calls. */
public final class TestSupport {
    private TestSupport() {}

    /**
     * What a granted licence sets (the code data with the subscriber server's addresses), then
     * the manager's login through the app's own AuthService: ApiUtils.KEY and AUTH_MODEL.
     */
    public static void loginAs(SubscriberServer server, String username, String password) throws InterruptedException {
        ApiUtils.CODE_MODEL = new Gson().fromJson(
                "{\"ip_in\":\"" + server.baseUrl() + "\",\"ip_out\":\"" + server.baseUrl() + "\"}", CodeDataModel.class);
        ApiUtils.BASE_URL_IN = ApiUtils.CODE_MODEL.getIpIn();
        ApiUtils.BASE_URL_OUT = ApiUtils.CODE_MODEL.getIpOut();
        ApiUtils.KEY = null;
        ApiUtils.AUTH_MODEL = null;
        Activity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        Storage.SET_USER(activity, new User(username, password, "1000"));
        AuthService.renewToken(activity, () -> AuthService.getAuthData(activity, () -> {}));
        idleUntil(() -> ApiUtils.AUTH_MODEL != null);
    }

    /** Runs the main looper until the condition holds, while OkHttp's threads answer. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** The newest dialog on screen that is not a progress dialog, or null. */
    public static AlertDialog shownDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog d = dialogs.get(i);
            if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) return (AlertDialog) d;
        }
        return null;
    }

    /** Whether a dialog with this message was shown (later ones may stand over it). */
    public static boolean dialogShown(String message) {
        return ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> d instanceof AlertDialog && message.equals(messageOf((AlertDialog) d)));
    }

    public static String messageOf(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getMessage());
    }
}
