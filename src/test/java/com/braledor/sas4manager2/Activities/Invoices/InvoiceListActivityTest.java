/*
 * Tests InvoiceListActivity against the vendor server. Invoices are first inserted through
 * InvoiceApiController, then the list is paged, searched and tapped, and the QR scan result is
 * checked for the InvoiceActivity intent it starts. A second test makes the first load fail by
 * pointing ApiUtils.HOST_URL at port 1 and then restores it. It checks that a page jump shows page
 * 2 and that a refresh keeps its two rows.
 */
package com.braledor.sas4manager2.Activities.Invoices;

import static com.braledor.sas4manager2.TestSupport.clickPositive;
import static com.braledor.sas4manager2.TestSupport.dialogInput;
import static com.braledor.sas4manager2.TestSupport.idleUntil;
import static com.braledor.sas4manager2.TestSupport.idleUntilAnswered;
import static com.braledor.sas4manager2.TestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.braledor.sas4manager2.Activities.Tools.ScannerActivity;
import com.braledor.sas4manager2.ApiServices.InvoiceApiController;
import com.braledor.sas4manager2.BaseActivity;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.ScreenTest;
import com.braledor.sas4manager2.Services.ApiUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class InvoiceListActivityTest extends ScreenTest {

    /** Twelve invoices: eleven activations, then a deposit. */
    private void twelveInvoices() throws Exception {
        // InsertInvoice takes an activity, so a plain BaseActivity is built only to pass one.
        BaseActivity screens = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // i runs from 1 to 11, giving usernames user1 to user11. The deposit, inserted last, is
        // the one later expected under id 12.
        for (int i = 1; i <= 11; i++) InvoiceApiController.InsertInvoice(screens, "activate", "Basic 4M", 75, i, "user" + i);
        InvoiceApiController.InsertInvoice(screens, "transfer", "deposit", 50, 1, "ahmed");
        // Inserts answer asynchronously, so this waits until the vendor holds all twelve.
        idleUntil(() -> vendor.invoices().size() == 12);
    }

    private void jumpTo(InvoiceListActivity activity, String page) {
        activity.findViewById(R.id.lay_page).performClick();
        dialogInput().setText(page);
        clickPositive();
    }

    @Test
    public void pagesSearchesAndOpensTheScannedInvoice() throws Exception {
        twelveInvoices();

        InvoiceListActivity activity = open(InvoiceListActivity.class);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Ten rows per page: 12 invoices give "1 / 2" and leave two rows for page 2.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        assertEquals("12", ((TextView) activity.findViewById(R.id.txt_total_records)).getText().toString());
        assertEquals("1 / 2", ((TextView) activity.findViewById(R.id.txt_page_number)).getText().toString());
        activity.findViewById(R.id.lay_page).performClick();
        dialogInput().setText("2");
        clickPositive();
        idleUntil(() -> "2 / 2".equals(((TextView) activity.findViewById(R.id.txt_page_number)).getText().toString()));
        idleUntil(() -> list.getAdapter().getItemCount() == 2);

        ((SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.nav_search).getActionView())
                .setQuery("deposit", true);
        // Only the deposit matches "deposit", and tapping it starts a screen with id "12".
        idleUntil(() -> list.getAdapter().getItemCount() == 1);
        row(list, 0).performClick();
        assertEquals("12", shadowOf(activity).getNextStartedActivity().getStringExtra("id"));

        activity.findViewById(R.id.img_qr_scan).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ScannerActivity.class.getName(), scan.intent.getComponent().getClassName());
        // A scan result carrying id 7 opens InvoiceActivity for that id.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("id", "7"));
        Intent invoice = shadowOf(activity).getNextStartedActivity();
        assertEquals(InvoiceActivity.class.getName(), invoice.getComponent().getClassName());
        assertEquals("7", invoice.getStringExtra("id"));
    }

    @Test
    public void aJumpAfterAFailedLoadShowsThatPageAndARefreshShowsItOnce() throws Exception {
        twelveInvoices();
        // Port 1 on the loopback address makes the first load fail. idleUntilAnswered waits for
        // that failure before the vendor URL is restored.
        ApiUtils.HOST_URL = "http://127.0.0.1:1/";
        InvoiceListActivity activity = open(InvoiceListActivity.class);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        idleUntilAnswered();
        ApiUtils.HOST_URL = vendor.baseUrl();
        jumpTo(activity, "2");
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.nav_refresh, 0);
        idleUntilAnswered();
        // Still two rows after the refresh, so reloading page 2 replaced its rows instead of
        // adding to them.
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
