/*
 * Checks the licence swap form. With three of the four fields filled, a toast stops the swap
 * before any vendor call. With all four filled, the vendor's refusal appears as the
 * licence-hardware dialog, and one "licence/swap" refusal is logged.
 */
package com.braledor.sas4manager2.Activities.MainActivities;

import static com.braledor.sas4manager2.TestSupport.dialogShown;
import static com.braledor.sas4manager2.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.ScreenTest;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SwapLicenceActivityTest extends ScreenTest {

    @Test
    public void allFourFieldsAreNeededAndTheVendorsRefusalIsShown() throws Exception {
        SwapLicenceActivity activity = open(SwapLicenceActivity.class);
        ((EditText) activity.findViewById(R.id.txt_old_licence)).setText("1000");
        ((EditText) activity.findViewById(R.id.txt_old_hardware)).setText("HW-OLD");
        ((EditText) activity.findViewById(R.id.txt_new_licence)).setText("2000");
        // The new hardware field is still empty, so this click must fail locally.
        activity.findViewById(R.id.btn_swap).performClick();
        assertEquals(activity.getString(R.string.please_enter_all_data), ShadowToast.getTextOfLatestToast());
        assertTrue(vendor.refusals().isEmpty());

        ((EditText) activity.findViewById(R.id.txt_new_hardware)).setText("HW-NEW");
        activity.findViewById(R.id.btn_swap).performClick();
        idleUntil(() -> dialogShown(activity.getString(R.string.licence_not_with_hardware)));
        assertEquals(List.of("licence/swap"), vendor.refusals());
        // After the refusal, the typed fields remain as they were entered.
        assertEquals("1000", ((EditText) activity.findViewById(R.id.txt_old_licence)).getText().toString());
    }
}
