/*
 * Robolectric test of buying an addon for user 1. After five addons load into the spinner,
 * choosing the second and confirming adds it, charges manager credit, sends one notification to
 * the user and asks whether to create an invoice. Accepting that question makes a buy_addon
 * invoice for the user.
 */
package com.braledor.sas4manager2.Activities.UserService;

import static com.braledor.sas4manager2.TestSupport.choose;
import static com.braledor.sas4manager2.TestSupport.clickPositive;
import static com.braledor.sas4manager2.TestSupport.dialogShown;
import static com.braledor.sas4manager2.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.ScreenTest;
import com.jaredrummler.materialspinner.MaterialSpinner;

import org.junit.Test;

public class AddAddonActivityTest extends ScreenTest {

    @Test
    public void buyingAnAddonGivesItNotifiesAndMakesAnInvoice() throws Exception {
        AddAddonActivity activity = open(AddAddonActivity.class, "id", "1");
        MaterialSpinner addons = activity.findViewById(R.id.spinner_extensions);
        // The spinner fills only after the server answers, so the test waits for all five items.
        idleUntil(() -> addons.getItems() != null && addons.getItems().size() == 5);

        choose(addons, 1);
        activity.findViewById(R.id.btn_extend).performClick();
        clickPositive();
        idleUntil(() -> dialogShown(activity.getString(R.string.do_you_want_to_create_invoice) + activity.getString(R.string.question_mark)));
        assertTrue(server.store().addons(1).contains("Extra 50GB"));
        // The addon at index 1 costs 15, so credit falls from 1500 to 1485.
        assertEquals(1500 - 15, server.store().managerBalance(1).intValue());
        idleUntil(() -> vendor.inbox().size() == 1);
        // The vendor inbox holds the one notification, addressed to user id 1.
        assertEquals("1", vendor.inbox().get(0).sentTo);

        // This confirms the invoice question, which leads to the invoice being created at the
        // vendor.
        clickPositive();
        idleUntil(() -> vendor.invoices().size() == 1);
        assertEquals("buy_addon", vendor.invoices().get(0).type);
        assertEquals("ahmed", vendor.invoices().get(0).username);
    }
}
