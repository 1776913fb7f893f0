/*
 * Drives SeriesActivity under Robolectric against the test server, whose store some tests change
 * before the screen opens. Each test opens the activity and polls with idleUntil until the list's
 * adapter holds an expected row count. It then taps rows, menu items or the page field and checks
 * the intents started, the texts shown, a toast or the rows announced. Some tests swap a static
 * ApiUtils URL before opening, so the first load fails or gets a reply with no data. The helpers
 * share the activity and list fields, so openList or open must run before rows, text or jumpTo.
 */
package com.braledor.sas4manager2.Activities.Cards;

import static com.braledor.sas4manager2.TestSupport.announcesItsRows;
import static com.braledor.sas4manager2.TestSupport.clickPositive;
import static com.braledor.sas4manager2.TestSupport.dialogInput;
import static com.braledor.sas4manager2.TestSupport.idleUntil;
import static com.braledor.sas4manager2.TestSupport.idleUntilAnswered;
import static com.braledor.sas4manager2.TestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.braledor.sas4manager2.Activities.A_Printer.PrinterLogActivity;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.ScreenTest;
import com.braledor.sas4manager2.Services.ApiUtils;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Store;

public class SeriesActivityTest extends ScreenTest {
    SeriesActivity activity;
    RecyclerView list;

    /**
     * Returns only once the first page shows two rows, the count every caller expects from the
     * store before anything is added.
     */
    private void openList(Object... extras) throws Exception {
        activity = open(SeriesActivity.class, extras);
        list = activity.findViewById(R.id.recycler_view);
        rows(2);
    }

    private void rows(int count) throws Exception {
        // The null check comes first so the condition does not throw while no adapter is attached
        // yet.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
    }

    /** Ten more series of the admin, older than the seeded ones: the list has two pages. */
    private void tenMoreSeries() {
        // The loop keeps i to one digit, so every date is a real day: i = 0 gives series "200"
        // dated 2025-10-10 and i = 9 gives "209" dated 2025-10-19. With the two series already
        // stored, the store then holds twelve.
        for (int i = 0; i < 10; i++) {
            Store.Series series = new Store.Series();
            series.series = "20" + i;
            series.type = "Refill";
            series.ownerId = series.managerId = 1;
            series.seriesDate = "2025-10-1" + i + " 10:00:00";
            series.expiration = "2027-12-31 23:59:59";
            server.store().series.add(series);
        }
    }

    /** A finger drag up the list, far enough to reach its end. */
    private void dragToTheEnd() {
        long t = SystemClock.uptimeMillis();
        // The four events share downTime t and are 10 ms apart. After a 40 px move, the jump to y
        // -20000 asks for a scroll far longer than the list, so it stops at the end and the next
        // page is requested.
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

    private String text(int row, int id) {
        // The id must belong to a TextView inside the row-th item, or the cast fails.
        return ((TextView) row(list, row).findViewById(id)).getText().toString();
    }

    private String started() {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each call reports
        // the next screen started after the previous check. With nothing started it returns null
        // and this line throws.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void listsTheSeriesWithTheirUsageAndOpensCardsGeneratorAndHistory() throws Exception {
        openList();
        // Two rows fit on one page, hence "1 / 1". Row 1 has used 2 of 12 cards and printed 2, and
        // row 0 has printed 1.
        assertEquals("1 / 1", ((TextView) activity.findViewById(R.id.txt_page_number)).getText().toString());
        assertEquals(activity.getString(R.string.cards_used) + " 2 / 12", text(1, R.id.txt_used));
        assertEquals(activity.getString(R.string.printed_cards) + " 2", text(1, R.id.txt_printed));
        assertEquals(activity.getString(R.string.printed_cards) + " 1", text(0, R.id.txt_printed));

        // Item 0 of the row's dialog opens CardsActivity with id "1001", so row 1 is series 1001.
        row(list, 1).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent cards = shadowOf(activity).getNextStartedActivity();
        assertEquals(CardsActivity.class.getName(), cards.getComponent().getClassName());
        assertEquals("1001", cards.getStringExtra("id"));
        activity.findViewById(R.id.btn_add).performClick();
        assertEquals(GenerateCardsActivity.class.getName(), started());
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.nav_print_history, 0);
        assertEquals(PrinterLogActivity.class.getName(), started());

        ((SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.nav_search).getActionView())
                .setQuery("user", true);
        // The query "user" leaves one row, series 1002. Splitting on a space keeps the first word
        // of txt_series, the series number.
        rows(1);
        assertEquals("1002", text(0, R.id.txt_series).split(" ")[0]);
    }

    @Test
    public void aRefreshAndAPageJumpAnnounceTheRowsTheyChange() throws Exception {
        // Twelve series load as ten rows on the first page, and the drag appends the other two.
        tenMoreSeries();
        activity = open(SeriesActivity.class);
        list = activity.findViewById(R.id.recycler_view);
        rows(10);
        dragToTheEnd();
        rows(12);
        // Each supplier is taken just before the action it watches and checked after the list
        // settles: once for the refresh and once for the jump.
        BooleanSupplier announced = announcesItsRows(list);
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.nav_refresh, 0);
        rows(12);
        assertTrue(announced.getAsBoolean());

        announced = announcesItsRows(list);
        jumpTo("2");
        // Page 2 holds only the two series left after the ten on page 1.
        rows(2);
        assertTrue(announced.getAsBoolean());
    }

    @Test
    public void aPageAskedWithAnExpiredTokenIsAddedAfterTheLoadedOnes() throws Exception {
        tenMoreSeries();
        activity = open(SeriesActivity.class);
        list = activity.findViewById(R.id.recycler_view);
        rows(10);
        // With the tokens revoked before the drag, the request for page 2 goes out with an expired
        // token, yet the wait still expects all twelve rows.
        server.revokeTokens();
        dragToTheEnd();
        rows(12);
        // Row 11, the last, must be series 200, the one with the earliest date, so the second page
        // lands after the first and not in front of it.
        assertEquals("200", text(11, R.id.txt_series).split(" ")[0]);
    }

    @Test
    public void aPageJumpAfterAFailedFirstLoadShowsThatPage() throws Exception {
        tenMoreSeries();
        // Series requests first go to port 1 on the loopback address, so the first load fails. The
        // server URL is set back only after idleUntilAnswered has seen that answer.
        ApiUtils.BASE_URL_OUT = "http://127.0.0.1:1/";
        activity = open(SeriesActivity.class);
        list = activity.findViewById(R.id.recycler_view);
        idleUntilAnswered();
        ApiUtils.BASE_URL_OUT = server.baseUrl();
        jumpTo("2");
        rows(2);
        assertEquals("2 / 2", ((TextView) activity.findViewById(R.id.txt_page_number)).getText().toString());
    }

    @Test
    public void thePageIsShownWhenTheUsageLookupAnswersWithoutData() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below for HOST_URL. Every
        // path answers HTTP 200 with a JSON body whose own status is 404.
        HttpServer usage = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        usage.createContext("/", exchange -> {
            byte[] body = "{\"status\":404}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        usage.start();
        ApiUtils.HOST_URL = "http://127.0.0.1:" + usage.getAddress().getPort() + "/";
        // Showing the two rows through openList is the whole check. The finally stops the local
        // server even when that wait fails.
        try {
            openList();
        } finally {
            usage.stop(0);
        }
    }

    @Test
    public void aSuspendedSeriesIsNotPrinted() throws Exception {
        // Series 1001, row 1, is marked suspended, and the screen opens with for_print set to
        // "true".
        server.store().series("1001").suspended = 1;
        openList("for_print", "true");
        row(list, 1).performClick();
        assertEquals(activity.getString(R.string.you_cany_print_suspended), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
