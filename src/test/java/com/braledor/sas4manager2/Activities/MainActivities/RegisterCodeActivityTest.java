/*
 * Drives the registration form first through its local checks, then through a full submit. A
 * missing phone, then a five-character password, are each stopped by a toast before any vendor
 * call. A complete form goes out to the vendor. Its licence refusal must appear as a dialog, not
 * as a connection error, and the form stays open.
 */
package com.braledor.sas4manager2.Activities.MainActivities;

import static com.braledor.sas4manager2.TestSupport.dialogShown;
import static com.braledor.sas4manager2.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.ScreenTest;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import server.VendorServer;

public class RegisterCodeActivityTest extends ScreenTest {

    /**
     * Sets the text of a field by view id; the view must be an EditText or the cast throws.
     */
    private static void type(RegisterCodeActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void theFieldsAreCheckedAndTheLicenceServersRefusalIsShown() throws Exception {
        RegisterCodeActivity activity = open(RegisterCodeActivity.class);
        type(activity, R.id.txt_email, "isp@example.com");
        type(activity, R.id.txt_password, "12345");
        type(activity, R.id.txt_licence, "1000");
        type(activity, R.id.txt_local_ip, "192.168.1.5");
        // The phone field is still empty here, so this click stops at the all-data check.
        activity.findViewById(R.id.btn_register).performClick();
        assertEquals(activity.getString(R.string.please_enter_all_data), ShadowToast.getTextOfLatestToast());
        type(activity, R.id.txt_phone, "0770000001");
        activity.findViewById(R.id.btn_register).performClick();
        assertEquals(activity.getString(R.string.password_six_digits), ShadowToast.getTextOfLatestToast());
        assertTrue(vendor.refusals().isEmpty());

        type(activity, R.id.txt_password, "123456");
        activity.findViewById(R.id.btn_register).performClick();
        // Submitting rewrites the typed local address into a URL with a scheme and a trailing
        // slash before the calls go out.
        assertEquals("http://192.168.1.5/", ((EditText) activity.findViewById(R.id.txt_local_ip)).getText().toString());
        // The wait needs both the refusal dialog and all four logged refusals, so the later
        // assertions see the complete log.
        idleUntil(() -> dialogShown(VendorServer.LICENCE_REFUSED) && vendor.refusals().size() == 4);
        assertFalse(dialogShown(activity.getString(R.string.con_not_connect_to_server)));
        // Only the first two refusals have a fixed order, the mail check and then the licence
        // check; the other two are only required to be present.
        assertEquals(List.of("register/check_mail", "register/check_licence"), vendor.refusals().subList(0, 2));
        assertTrue(vendor.refusals().containsAll(List.of("register", "register/licence_server")));
        // A refused registration leaves the form open for another try.
        assertFalse(activity.isFinishing());
    }
}
