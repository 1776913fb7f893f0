package com.braledor.sas4manager2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.braledor.sas4manager2.Activities.Tools.DeviceListActivity;
import com.braledor.sas4manager2.ExtraServices.Storage;
import com.braledor.sas4manager2.Models.LicenceModel.CodeDataModel;
import com.braledor.sas4manager2.Models.Other.User;
import com.braledor.sas4manager2.Services.APIService;
import com.braledor.sas4manager2.Services.Api.AuthService;
import com.braledor.sas4manager2.Services.ApiUtils;
import com.google.gson.Gson;
import com.jaredrummler.materialspinner.MaterialSpinner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import server.SubscriberServer;
import server.VendorServer;

/** Starts a test behind the licence check, and waits for the app's asynchronous calls. */
public final class TestSupport {
    private TestSupport() {}

    /**
     * What a granted licence sets (the code data with the subscriber server's addresses), then
     * the manager's login through the app's own AuthService: ApiUtils.KEY and AUTH_MODEL.
     */
    public static void loginAs(SubscriberServer server, String username, String password) throws InterruptedException {
        ApiUtils.CODE_MODEL = new Gson().fromJson("{\"code\":\"1000\",\"licence\":\"1000\",\"can_activate_debtor\":true,"
                + "\"ip_in\":\"" + server.baseUrl() + "\",\"ip_out\":\"" + server.baseUrl() + "\",\"profile_status\":\"active\","
                + "\"user_package\":\"com.isp.net1000\",\"pound_en\":\"EGP\",\"pound_ar\":\"جنيه\","
                + "\"expiration\":\"2099-12-31 23:59:59\"}", CodeDataModel.class);
        ApiUtils.BASE_URL_IN = ApiUtils.CODE_MODEL.getIpIn();
        ApiUtils.BASE_URL_OUT = ApiUtils.CODE_MODEL.getIpOut();
        ApiUtils.RECIVER_PACKAGE = ApiUtils.CODE_MODEL.getLicence();
        ApiUtils.KEY = null;
        ApiUtils.AUTH_MODEL = null;
        ApiUtils.LICENCE_MODEL = null; // the server's own licence: MainActivity loads it
        ApiUtils.BASE_BOUND = "";
        Activity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        Storage.SET_USER(activity, new User(username, password, "1000"));
        AuthService.renewToken(activity, () -> AuthService.getAuthData(activity, () -> {}));
        idleUntil(() -> ApiUtils.AUTH_MODEL != null);
    }

    /** The vendor stand-in, where ApiUtils.HOST_URL points for this test. */
    public static VendorServer startVendor() {
        VendorServer vendor = VendorServer.start(0);
        ApiUtils.HOST_URL = ApiUtils.BASE_LICENCE_URL = vendor.baseUrl();
        return vendor;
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

    /**
     * Runs the main looper until no call of any of the app's clients is on the wire and nothing is due, three polls
     * running: an answer left over would reach the next test's main looper and this test's screens.
     */
    public static void settle() throws InterruptedException {
        int[] quiet = {0};
        idleUntil(() -> (quiet[0] = APIService.okHttpClient.dispatcher().runningCallsCount() == 0
                && Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("OkHttp http"))
                && shadowOf(Looper.getMainLooper()).isIdle() ? quiet[0] + 1 : 0) == 3);
    }

    /** Runs the main looper until every call of the app's client is answered and its answer handled. */
    public static void idleUntilAnswered() throws InterruptedException {
        idleUntil(() -> APIService.okHttpClient.dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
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
        return dialogsShown(message) > 0;
    }

    public static long dialogsShown(String message) {
        return ShadowDialog.getShownDialogs().stream().filter(d -> {
            TextView text = d.findViewById(android.R.id.message);
            return text != null && message.equals(String.valueOf(text.getText()));
        }).count();
    }

    /** Confirms the newest dialog on screen that has a confirm button (framework or AppCompat). */
    public static void clickPositive() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog d = dialogs.get(i);
            Button button = !d.isShowing() ? null : d instanceof AlertDialog ? ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE)
                    : d instanceof androidx.appcompat.app.AlertDialog
                    ? ((androidx.appcompat.app.AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE) : null;
            if (button != null && button.getVisibility() == View.VISIBLE) {
                button.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no dialog to confirm");
    }

    /** The view holder of a list row once laid out, for tapping it. */
    public static View row(RecyclerView list, int position) {
        try {
            // scrolled again on each try: a reload may have set a new adapter meanwhile
            idleUntil(() -> {
                if (list.findViewHolderForAdapterPosition(position) != null) return true;
                list.scrollToPosition(position);
                return false;
            });
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Whether the list's adapter (the one it has now) has announced every change of its rows from now on: its count
     * now, plus the inserts, less the removals, a full change reading the count again.
     */
    public static BooleanSupplier announcesItsRows(RecyclerView list) {
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        int[] told = {adapter.getItemCount()};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onChanged() { told[0] = adapter.getItemCount(); }
            @Override public void onItemRangeInserted(int start, int count) { told[0] += count; }
            @Override public void onItemRangeRemoved(int start, int count) { told[0] -= count; }
        });
        return () -> told[0] == adapter.getItemCount();
    }

    /** The text that a share (ACTION_SEND, maybe inside a chooser) carries. */
    public static String sharedText(Intent started) {
        Intent send = Intent.ACTION_CHOOSER.equals(started.getAction()) ? started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    /** The text field of the newest dialog on screen that has one (input and rename dialogs). */
    public static EditText dialogInput() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            EditText found = dialogs.get(i).isShowing() ? findEditText(dialogs.get(i).getWindow().getDecorView()) : null;
            if (found != null) return found;
        }
        throw new AssertionError("no dialog with a text field");
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Picks an item of a MaterialSpinner as a tap in its list does (the list hides the selected item). */
    public static void choose(MaterialSpinner spinner, int item) {
        int row = item > spinner.getSelectedIndex() ? item - 1 : item;
        spinner.getListView().performItemClick(null, row, row);
    }

    public static String messageOf(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    /**
     * What work-testing's WorkManagerTestInitHelper does (work-testing 2.8.x is not served here): a WorkManager
     * with an in-memory database and synchronous executors, set as the one WorkManager.getInstance(context)
     * returns. Call in @Before, and closeTestWorkManager() in @After.
     */
    public static WorkManagerImpl initTestWorkManager() {
        Configuration config = new Configuration.Builder()
                .setExecutor(Runnable::run)
                .setTaskExecutor(Runnable::run)
                .setMinimumLoggingLevel(android.util.Log.DEBUG)
                .build();
        WorkManagerImpl wm = new WorkManagerImpl(RuntimeEnvironment.getApplication(), config,
                new WorkManagerTaskExecutor(config.getTaskExecutor()), /* useTestDatabase= */ true);
        WorkManagerImpl.setDelegate(wm);
        return wm;
    }

    public static void closeTestWorkManager() {
        WorkManagerImpl wm = WorkManagerImpl.getInstance();
        if (wm != null) wm.getWorkDatabase().close();
        WorkManagerImpl.setDelegate(null);
    }

    /**
     * A paired printer at that address, Bluetooth on and its permissions granted. What the app writes to the
     * printer's socket (Robolectric's, the same for every device) collects in the answer as it comes.
     */
    public static ByteArrayOutputStream pairPrinter(String address) throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.BLUETOOTH_SCAN",
                "android.permission.BLUETOOTH_CONNECT");
        BluetoothAdapter adapter = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter();
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance(address);
        shadowOf(printer).setName("Printer");
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(Set.of(printer));
        InputStream sink = shadowOf(printer.createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink();
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        Thread reader = new Thread(() -> {
            byte[] buffer = new byte[4096];
            try {
                for (int n; (n = sink.read(buffer)) >= 0; ) {
                    synchronized (printed) {
                        printed.write(buffer, 0, n);
                    }
                }
            } catch (IOException ignored) {
                // the socket closed
            }
        });
        reader.setDaemon(true);
        reader.start();
        return printed;
    }

    /** What was printed so far, one char a byte (ESC/POS commands included). */
    public static String printedText(ByteArrayOutputStream printed) {
        synchronized (printed) {
            return printed.toString(StandardCharsets.ISO_8859_1);
        }
    }

    /** The same, and forgets it. */
    public static String takePrinted(ByteArrayOutputStream printed) {
        synchronized (printed) {
            String text = printedText(printed);
            printed.reset();
            return text;
        }
    }

    /** Picks the device at that row of the DeviceListActivity the screen started, and hands the screen the result. */
    public static void pickDevice(Activity screen, int row) {
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, pick.intent).setup().get();
        ((ListView) list.findViewById(R.id.list_devices)).performItemClick(null, row, row);
        shadowOf(screen).receiveResult(pick.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }
}
