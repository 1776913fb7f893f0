/*
 * Tests the list of saved card-generation processes against the vendor server, which starts with
 * two processes. Through a row's menu the first test runs a process, which makes its cards in the
 * store, then renames one and deletes another. The other tests check that a refresh and a page
 * jump announce their rows, and that a jump after a failed first load still shows the page label.
 */
package com.braledor.sas4manager2.Activities.Cards;

import static com.braledor.sas4manager2.TestSupport.announcesItsRows;
import static com.braledor.sas4manager2.TestSupport.clickPositive;
import static com.braledor.sas4manager2.TestSupport.dialogInput;
import static com.braledor.sas4manager2.TestSupport.dialogShown;
import static com.braledor.sas4manager2.TestSupport.idleUntil;
import static com.braledor.sas4manager2.TestSupport.idleUntilAnswered;
import static com.braledor.sas4manager2.TestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.ScreenTest;
import com.braledor.sas4manager2.Services.ApiUtils;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Store;

public class CardsGeneratorHistoryActivityTest extends ScreenTest {
    CardsGeneratorHistoryActivity activity;
    RecyclerView list;

    /**
     * Reads the process name shown in the given row.
     */
    private String name(int row) {
        return ((TextView) row(list, row).findViewById(R.id.txt_name)).getText().toString();
    }

    private String pageNumber() {
        return ((TextView) activity.findViewById(R.id.txt_page_number)).getText().toString();
    }

    private void jumpTo(String page) {
        activity.findViewById(R.id.lay_page).performClick();
        dialogInput().setText(page);
        clickPositive();
    }

    /**
     * Taps a row and picks a menu option by position. As used here, 0 runs, 1 deletes and 2
     * renames.
     */
    private void choose(int row, int option) {
        row(list, row).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, option, option);
    }

    @Test
    public void runsRenamesAndDeletesASavedProcess() throws Exception {
        activity = open(CardsGeneratorHistoryActivity.class);
        list = activity.findViewById(R.id.recycler_view);
        // Two processes come from the vendor at start.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals("Refill 25 x5", name(1));

        // Running "Refill 25 x5" must add a third series with 5 cards of value 25 and 8-digit
        // pins.
        choose(1, 0);
        idleUntil(() -> dialogShown(activity.getString(R.string.cards_generated_successfully)));
        List<Store.Card> cards = server.store().cards(server.store().series.get(2).series);
        assertEquals(5, cards.size());
        assertTrue(cards.stream().allMatch(c -> c.pin.matches("\\d{8}") && c.value.intValue() == 25));

        // Option 2 opens the rename dialog, which is tried first with an empty name.
        choose(1, 2);
        dialogInput().setText("");
        clickPositive();
        // An empty name is refused with a toast, and the dialog stays open with the old name. So
        // the second clickPositive confirms in the same dialog.
        assertEquals(activity.getString(R.string.enter_process_name), ShadowToast.getTextOfLatestToast());
        assertEquals("Refill 25 x5", dialogInput().getText().toString());
        dialogInput().setText("Refill 25 x5 weekly");
        clickPositive();
        idleUntil(() -> name(1).equals("Refill 25 x5 weekly"));

        // Deleting row 0 needs the confirm dialog, after which one row is left.
        choose(0, 1);
        clickPositive();
        idleUntil(() -> list.getAdapter().getItemCount() == 1);
        // The vendor's remaining process ids must then be 1 and 3.
        assertEquals(List.of(1, 3), vendor.processes().stream().map(p -> p.id).toList());
    }

    @Test
    public void aRefreshAndAPageJumpAnnounceTheRowsTheyChange() throws Exception {
        activity = open(CardsGeneratorHistoryActivity.class);
        list = activity.findViewById(R.id.recycler_view);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // The check is read right after the refresh, without waiting, so the rows must be
        // announced as soon as the refresh starts.
        BooleanSupplier announced = announcesItsRows(list);
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.nav_refresh, 0);
        assertTrue(announced.getAsBoolean());
        idleUntil(() -> list.getAdapter().getItemCount() == 2);

        announced = announcesItsRows(list);
        jumpTo("2");
        // The label shows the requested page 2 over a page count of 1.
        idleUntil(() -> pageNumber().equals("2 / 1"));
        assertTrue(announced.getAsBoolean());
    }

    @Test
    public void aPageJumpAfterAFailedFirstLoadShowsThatPage() throws Exception {
        // Port 1 refuses connections, so the first load fails before the host is restored.
        ApiUtils.HOST_URL = "http://127.0.0.1:1/";
        activity = open(CardsGeneratorHistoryActivity.class);
        list = activity.findViewById(R.id.recycler_view);
        idleUntilAnswered();
        ApiUtils.HOST_URL = vendor.baseUrl();
        jumpTo("2");
        // Only the adapter is awaited here, not a row count.
        idleUntil(() -> list.getAdapter() != null);
        assertEquals("2 / 1", pageNumber());
    }
}
