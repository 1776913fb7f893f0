package com.braledor.sas4manager2.Services.Api;

import static com.braledor.sas4manager2.TestSupport.clickPositive;
import static com.braledor.sas4manager2.TestSupport.dialogInput;
import static com.braledor.sas4manager2.TestSupport.dialogShown;
import static com.braledor.sas4manager2.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.braledor.sas4manager2.BaseActivity;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.ScreenTest;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ManagerChargerTest extends ScreenTest {
    Activity activity;
    AtomicBoolean done = new AtomicBoolean();

    /** Starts the charge as the dashboard does, and picks the first gateway. */
    private void chargeWithTheRefillCard() throws Exception {
        // The charger needs a live activity for its dialogs, so the activity is built and set up
        // first.
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        new ManagerCharger(activity, () -> done.set(true));
        // The gateway list comes from a server call, so the looper is run until the dialog shows.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog gateways = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.refill_card), gateways.getListView().getAdapter().getItem(0).toString());
        gateways.getListView().performItemClick(null, 0, 0);
    }

    @Test
    public void aRefillCardPinChargesTheManagersBalance() throws Exception {
        chargeWithTheRefillCard();
        // Confirming with the field still empty must be refused with a toast and keep the dialog
        // open, which is why dialogInput still finds the field afterwards.
        clickPositive();
        assertEquals(activity.getString(R.string.enter_card_number), ShadowToast.getTextOfLatestToast());
        dialogInput().setText("1111222233334444");
        clickPositive();
        idleUntil(done::get);
        // The assertion expects manager 1 to start at 1500 and this card to add 75.
        assertEquals(1500 + 75, server.store().managerBalance(1).intValue());
        assertTrue(server.store().cardUsed("1111222233334444"));
    }

    @Test
    public void aUsedPinOrNoGatewaysGetTheAppsMessage() throws Exception {
        chargeWithTheRefillCard();
        dialogInput().setText("9999000011112222");
        clickPositive();
        // This card is not accepted, so the app shows its message, done is never called and the
        // balance stays at 1500.
        idleUntil(() -> dialogShown(activity.getString(R.string.wrong_card_number)));
        assertEquals(1500, server.store().managerBalance(1).intValue());

        // With no gateways in the store, a new charge stops at the no-methods message instead of
        // offering a list.
        server.store().gateways().clear();
        new ManagerCharger(activity, () -> done.set(true));
        idleUntil(() -> dialogShown(activity.getString(R.string.no_charge_methods_available)));
    }
}
