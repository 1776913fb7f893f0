/*
 * Tests the cards list of series 1001. The server gives 12 cards: 10 on page one and 2 on page
 * two, hence "1 / 2". Before each test the screen is opened and the test waits for the first 10
 * rows. The tests cover loading the next page by a drag, refresh, jumping to a page, search, a
 * page fetched after the tokens were revoked, a jump after a failed first load, and the per-card
 * menu: copy, share and details.
 */
package com.braledor.sas4manager2.Activities.Cards;

import static com.braledor.sas4manager2.TestSupport.announcesItsRows;
import static com.braledor.sas4manager2.TestSupport.clickPositive;
import static com.braledor.sas4manager2.TestSupport.dialogInput;
import static com.braledor.sas4manager2.TestSupport.idleUntil;
import static com.braledor.sas4manager2.TestSupport.idleUntilAnswered;
import static com.braledor.sas4manager2.TestSupport.row;
import static com.braledor.sas4manager2.TestSupport.sharedText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.ScreenTest;
import com.braledor.sas4manager2.Services.ApiUtils;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class CardsActivityTest extends ScreenTest {
    /**
     * Replaced when a test reopens the screen, so the helpers always act on the current one.
     */
    CardsActivity activity;
    RecyclerView list;

    @Before
    public void openTheSeries() throws Exception {
        activity = open(CardsActivity.class, "id", "1001");
        list = activity.findViewById(R.id.recycler_view);
        rows(10);
    }

    /**
     * Waits until the adapter exists and holds exactly count rows, not at least that many.
     */
    private void rows(int count) throws Exception {
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A finger drag up the list, far enough to reach its end. */
    private void dragToTheEnd() {
        // All four events share one down time, 10 ms apart. The move from 600 to 560 starts the
        // drag, and the jump to −20000 scrolls far past the end so the list reaches its bottom.
        long t = SystemClock.uptimeMillis();
        int[] ys = {600, 560, -20000};
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, ys[1], 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, ys[2], 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, ys[2], 0));
    }

    private void jumpTo(String page) {
        activity.findViewById(R.id.lay_page).performClick();
        dialogInput().setText(page);
        clickPositive();
    }

    /**
     * Taps a row, then picks an option by position in the dialog's list. In these tests, 0 opens
     * details, 1 copies and 2 shares.
     */
    private void choose(int row, int option) {
        row(list, row).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, option, option);
    }

    @Test
    public void pagesByScrollAndByJumpAndSearches() throws Exception {
        // 12 cards in the series, with page one of two shown.
        assertEquals("12", text(R.id.txt_total_records));
        assertEquals("1 / 2", text(R.id.txt_page_number));
        dragToTheEnd();
        // Dragging to the end adds page two's 2 rows after the 10 already shown.
        rows(12);
        // The announcement check is set up before the refresh and read after it. The refresh must
        // keep all 12 rows.
        BooleanSupplier announced = announcesItsRows(list);
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.nav_refresh, 0);
        rows(12);
        assertTrue(announced.getAsBoolean());

        announced = announcesItsRows(list);
        // A jump replaces the rows with page two's 2 rows, and the label reads 2 / 2.
        jumpTo("2");
        rows(2);
        assertTrue(announced.getAsBoolean());
        assertEquals("2 / 2", text(R.id.txt_page_number));

        SearchView search = (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.nav_search).getActionView();
        // Submitting "ahmed" leaves one row, the card used by ahmed.
        search.setQuery("ahmed", true);
        rows(1);
        assertEquals("9150376642081735", ((TextView) row(list, 0).findViewById(R.id.txt_card)).getText().toString());
    }

    @Test
    public void aPageAskedWithAnExpiredTokenIsAddedAfterTheLoadedOnes() throws Exception {
        // With the tokens revoked, the next page is still fetched. Its last card must sit at index
        // 11, after the ten loaded before.
        server.revokeTokens();
        dragToTheEnd();
        rows(12);
        assertEquals("3950627184103348", ((TextView) row(list, 11).findViewById(R.id.txt_card)).getText().toString());
    }

    @Test
    public void aPageJumpAfterAFailedFirstLoadShowsThatPage() throws Exception {
        // Port 1 refuses connections, so the reopened screen's first load fails. It is reopened
        // because @Before already loaded it with the working URL.
        ApiUtils.BASE_URL_OUT = "http://127.0.0.1:1/";
        activity = open(CardsActivity.class, "id", "1001");
        list = activity.findViewById(R.id.recycler_view);
        idleUntilAnswered();
        ApiUtils.BASE_URL_OUT = server.baseUrl();
        jumpTo("2");
        rows(2);
        assertEquals("2 / 2", text(R.id.txt_page_number));
    }

    @Test
    public void aCardIsCopiedSharedAndOpensItsDetails() throws Exception {
        // Option 1 copies the card-number label, the pin and a newline to the clipboard.
        choose(2, 1);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(activity.getString(R.string.card_number2) + "9150376642081735\n",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Option 2 shares number, status, user and use time as one text, read back from the
        // started share intent.
        choose(2, 2);
        assertEquals(activity.getString(R.string.card_number2) + "9150376642081735\n" + activity.getString(R.string.card_status2)
                        + activity.getString(R.string.used_card) + activity.getString(R.string.used_by2) + "ahmed"
                        + activity.getString(R.string.used_at2) + "2025-11-20 14:05:00",
                sharedText(shadowOf(activity).getNextStartedActivity()));

        // Option 0 opens the details screen with row 0's pin.
        choose(0, 0);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(CheckCardActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("7301448299150061", details.getStringExtra("pin"));
    }
}
