/*
 * Checks the MAC address screen for user 1. The list first shows the two stored addresses. A
 * dialog's text field adds a third, and tapping that row and confirming deletes it again, with
 * each change checked in the server's store. A second test revokes the tokens before the screen
 * opens and expects the list to load anyway with a new ApiUtils.KEY.
 */
package com.braledor.sas4manager2.Activities.UserService;

import static com.braledor.sas4manager2.TestSupport.idleUntil;
import static com.braledor.sas4manager2.TestSupport.shownDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.Services.ApiUtils;
import com.braledor.sas4manager2.ScreenTest;

import org.junit.Test;

public class ChangeMacActivityTest extends ScreenTest {


    /**
     * Overloads the base open with one taking only the user id, passed as the "id" extra; the
     * list's adapter is set only once the first answer arrives.
     */
    private RecyclerView open(String userId) {
        return open(ChangeMacActivity.class, "id", userId).findViewById(R.id.recycler_view);
    }

    @Test
    public void listsAddsAndDeletesMacs() throws Exception {
        RecyclerView list = open("1");
        // The adapter is null until the load lands, so it is checked before its count.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);

        list.getRootView().findViewById(R.id.btn_add).performClick();
        AlertDialog input = shownDialog();
        ((EditText) shadowOf(input).getView()).setText("AA:BB:CC:00:11:22");
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> list.getAdapter().getItemCount() == 3);
        assertTrue(server.store().macs(1).contains("AA:BB:CC:00:11:22"));

        // The new address sits at position 2, the end of the list; its view holder exists only
        // after a layout pass, so the wait comes before the tap.
        idleUntil(() -> list.findViewHolderForAdapterPosition(2) != null);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        shownDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> list.getAdapter().getItemCount() == 2);
        assertFalse(server.store().macs(1).contains("AA:BB:CC:00:11:22"));
    }

    @Test
    public void refusedTokenIsRenewedAndTheCallGoesThrough() throws Exception {
        // The key is saved before revoking so the last assertion can show the screen fetched a
        // replacement rather than reusing it.
        String oldKey = ApiUtils.KEY;
        server.revokeTokens();
        RecyclerView list = open("1");
        idleUntil(() -> list.getAdapter() != null);
        // The two addresses are listed, so the refused call was repeated after the renewal instead
        // of failing.
        assertEquals(2, list.getAdapter().getItemCount());
        assertNotEquals(oldKey, ApiUtils.KEY);
    }
}
