/*
 * Tests the licence payment form with two forms confirmed in reverse order. The form must refuse
 * empty input and ask for confirmation before sending. Once finished, it opens
 * RequestActivateDataActivity for the stored request. pay fills every field, ticks the box that
 * copies the sender's number into the contact number, and taps pay. After one request is stored,
 * the other pending form gets the already-requested message, and a third form finishes at once
 * with the same row id.
 */
package com.braledor.sas4manager2.Activities.LicenceRequests;

import static com.braledor.sas4manager2.TestSupport.clickPositive;
import static com.braledor.sas4manager2.TestSupport.dialogShown;
import static com.braledor.sas4manager2.TestSupport.dialogsShown;
import static com.braledor.sas4manager2.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.ScreenTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PayLicenceActivityTest extends ScreenTest {

    /** Fills the form (the contact number copied from the sender's) and taps pay. */
    private static void pay(PayLicenceActivity form) {
        ((EditText) form.findViewById(R.id.txt_name)).setText("Omar Hadi");
        ((EditText) form.findViewById(R.id.txt_licence)).setText("1000");
        ((EditText) form.findViewById(R.id.txt_from)).setText("0770000009");
        // The contact number is not typed; the check box fills it, which the stored contactNumber
        // below confirms.
        form.findViewById(R.id.check_same).performClick();
        ((EditText) form.findViewById(R.id.txt_amount)).setText("50");
        form.findViewById(R.id.btn_pay).performClick();
    }

    private static String text(RequestActivateDataActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void aRequestIsSentAndShownWaitingAndASecondIsRefused() throws Exception {
        PayLicenceActivity first = open(PayLicenceActivity.class);
        first.findViewById(R.id.btn_pay).performClick();
        assertEquals(first.getString(R.string.please_enter_all_data), ShadowToast.getTextOfLatestToast());
        String confirm = first.getString(R.string.you_will_not_request_again);
        pay(first);
        // Confirmation dialogs are counted, so the second form's dialog can be awaited before
        // either one is answered.
        idleUntil(() -> dialogsShown(confirm) == 1);
        PayLicenceActivity second = open(PayLicenceActivity.class);
        pay(second);
        idleUntil(() -> dialogsShown(confirm) == 2);

        // clickPositive answers the latest dialog, which belongs to the second form.
        clickPositive(); // the second form's request
        idleUntil(second::isFinishing);
        Intent shown = shadowOf(second).getNextStartedActivity();
        assertEquals(String.valueOf(vendor.licenceRequests().get(0).id), shown.getStringExtra("row_id"));
        assertEquals("0770000009", vendor.licenceRequests().get(0).contactNumber);
        RequestActivateDataActivity request = Robolectric.buildActivity(RequestActivateDataActivity.class, shown).setup().get();
        idleUntil(() -> request.getString(R.string.waiting_for_response).equals(text(request, R.id.txt_status)));
        assertEquals("1000", text(request, R.id.txt_licence));
        // The request screen shows the amount 50 with a dollar sign.
        assertEquals("$50", text(request, R.id.txt_amount));
        assertEquals("100", text(request, R.id.txt_max_users));

        clickPositive(); // the first form's, confirmed later
        idleUntil(() -> dialogShown(first.getString(R.string.you_already_requested_to_activate_before)));
        // The refused confirmation stores nothing more, so one request remains.
        assertEquals(1, vendor.licenceRequests().size());

        PayLicenceActivity third = open(PayLicenceActivity.class);
        pay(third);
        idleUntil(third::isFinishing);
        // A form sent after a request exists finishes and opens the request already stored.
        assertEquals(shown.getStringExtra("row_id"), shadowOf(third).getNextStartedActivity().getStringExtra("row_id"));
    }
}
