/*
 * Tests the extension screen, which opens with a user id and a user_balance extra and waits for
 * its three extension choices before one is picked. Extending from the manager's credit adds 10 GB
 * to rxtx and takes 10 from manager 1's 1500. Extending from the user balance charges user 4's 150
 * by 20 and leaves the manager balance untouched. A debtor can be blocked through CodeDataModel's
 * canActivateDebtor, and an extension whose details failed to load offers no confirmation.
 */
package com.braledor.sas4manager2.Activities.UserService;

import static com.braledor.sas4manager2.TestSupport.choose;
import static com.braledor.sas4manager2.TestSupport.clickPositive;
import static com.braledor.sas4manager2.TestSupport.idleUntil;
import static com.braledor.sas4manager2.TestSupport.idleUntilAnswered;
import static com.braledor.sas4manager2.TestSupport.shownDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import com.braledor.sas4manager2.Models.LicenceModel.CodeDataModel;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.ScreenTest;
import com.braledor.sas4manager2.Services.ApiUtils;
import com.jaredrummler.materialspinner.MaterialSpinner;

import java.lang.reflect.Field;

import org.junit.Test;

import server.Store;

public class ExtendActivityTest extends ScreenTest {

    /**
     * Uses a user balance of "0" for tests where the balance plays no part.
     */
    private ExtendActivity openAndPick(String id, int extension) throws Exception {
        return openAndPick(id, "0", extension);
    }

    private ExtendActivity openAndPick(String id, String balance, int extension) throws Exception {
        ExtendActivity activity = open(ExtendActivity.class, "id", id, "user_balance", balance);
        MaterialSpinner extensions = activity.findViewById(R.id.spinner_extensions);
        // The spinner's items are null until loaded, so both null and size are checked before
        // choose.
        idleUntil(() -> extensions.getItems() != null && extensions.getItems().size() == 3);
        choose(extensions, extension);
        return activity;
    }

    @Test
    public void extendingByManagerCreditAddsWhatTheExtensionShows() throws Exception {
        ExtendActivity activity = openAndPick("1", 1);
        TextView total = activity.findViewById(R.id.txt_total);
        // 10.00 GB matches the 10240 added below, since 10240 / 1024 = 10; this extension adds no
        // days, so that row is hidden.
        idleUntil(() -> total.getText().toString().equals("+ 10.00 GB"));
        assertEquals(View.GONE, activity.findViewById(R.id.lay_days).getVisibility());

        activity.findViewById(R.id.btn_extend).performClick();
        clickPositive();
        // 51200 + 10240 = 61440 in the store, and manager 1 goes from 1500 to 1490.
        idleUntil(() -> server.store().remaining(1, "rxtx").intValue() == 51200 + 10240);
        assertEquals(1500 - 10, server.store().managerBalance(1).intValue());
    }

    @Test
    public void extendingByUserBalanceChargesTheUser() throws Exception {
        ExtendActivity activity = openAndPick("4", 2);
        TextView days = activity.findViewById(R.id.txt_days);
        // Extension position 2 adds 7 days, shown before the user-balance button is used.
        idleUntil(() -> days.getText().toString().equals("+ 7"));
        activity.findViewById(R.id.btn_extend_user_balance).performClick();
        clickPositive();
        idleUntil(() -> server.store().userBalance(4).intValue() == 150 - 20);
        // The manager balance stays at 1500, so only the user was charged.
        assertEquals(1500, server.store().managerBalance(1).intValue());
    }

    @Test
    public void aDebtorThatMayNotBeExtendedStaysBlockedAfterAPick() throws Exception {
        // The field is private, so reflection sets it to false on the shared ApiUtils.CODE_MODEL
        // that the screen reads.
        Field canActivateDebtor = CodeDataModel.class.getDeclaredField("canActivateDebtor");
        canActivateDebtor.setAccessible(true);
        canActivateDebtor.set(ApiUtils.CODE_MODEL, false);
        // A user balance of -40.00 makes user 1 a debtor; both extend buttons must stay disabled
        // even after a pick.
        ExtendActivity activity = openAndPick("1", "-40.00", 1);
        assertFalse(activity.findViewById(R.id.btn_extend).isEnabled());
        assertFalse(activity.findViewById(R.id.btn_extend_user_balance).isEnabled());
    }

    @Test
    public void anExtensionWhoseDetailsFailedIsNotOffered() throws Exception {
        // Profile 4 is kept so it can be taken out while the details are requested and put back
        // afterwards.
        Store.Profile extra = server.store().profile(4);
        ExtendActivity activity = open(ExtendActivity.class, "id", "1", "user_balance", "0");
        MaterialSpinner extensions = activity.findViewById(R.id.spinner_extensions);
        idleUntil(() -> extensions.getItems() != null && extensions.getItems().size() == 3);
        // The removal comes after the list loaded and before the pick, so only the details request
        // for position 1 fails.
        server.store().profiles.remove(extra);
        choose(extensions, 1);
        idleUntilAnswered();
        // Acknowledges the dialog that follows the failed load.
        clickPositive();
        server.store().profiles.add(extra);
        activity.findViewById(R.id.btn_extend).performClick();
        // With the profile back, extend shows no confirmation: the failed pick is not kept as a
        // choice.
        assertNull(shownDialog());
    }
}
