/*
 * Walks from PrintCardsActivity through SeriesActivity and back with a chosen series. It then
 * collects three cards and checks three results: the extras of the UseCardsActivity that is
 * launched, the pins in the static PRINTABLE_LIST, and the group the vendor server records.
 * Robolectric only records the intents an activity starts, so the test builds each next screen by
 * hand from them.
 */
package com.braledor.sas4manager2.Activities.A_Printer;

import static com.braledor.sas4manager2.TestSupport.idleUntil;
import static com.braledor.sas4manager2.TestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braledor.sas4manager2.Activities.Cards.SeriesActivity;
import com.braledor.sas4manager2.Activities.Cards.UseCardsActivity;
import com.braledor.sas4manager2.Models.PrintedCardsModels.PrintedCardDataModel;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.ScreenTest;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.VendorServer;

public class PrintCardsActivityTest extends ScreenTest {

    @Test
    public void aChosenSeriesGivesItsNextUnusedCardsAsAPrintedGroup() throws Exception {
        PrintCardsActivity start = open(PrintCardsActivity.class);
        start.findViewById(R.id.btn_choose_series).performClick();
        SeriesActivity series = Robolectric.buildActivity(SeriesActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        RecyclerView list = series.findViewById(R.id.recycler_view);
        // The series list loads asynchronously, so the test waits until both rows are present
        // before it clicks the second.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        row(list, 1).performClick();

        // The series screen starts PrintCardsActivity again with the chosen series, and this new
        // instance is the one under test.
        PrintCardsActivity chosen = Robolectric.buildActivity(PrintCardsActivity.class, shadowOf(series).getNextStartedActivity()).setup().get();
        // The collect button is enabled only after the chosen series has loaded, so its state is
        // what the test waits on.
        idleUntil(() -> chosen.findViewById(R.id.btn_collect).isEnabled());
        assertEquals(chosen.getString(R.string.printed_cards) + " 2", ((TextView) chosen.findViewById(R.id.txt_printed)).getText().toString());
        ((EditText) chosen.findViewById(R.id.txt_amount)).setText("3");
        chosen.findViewById(R.id.btn_collect).performClick();
        // peek leaves the intent in place, so getNextStartedActivity below still returns it.
        idleUntil(() -> shadowOf(chosen).peekNextStartedActivity() != null);

        Intent use = shadowOf(chosen).getNextStartedActivity();
        assertEquals(UseCardsActivity.class.getName(), use.getComponent().getClassName());
        assertEquals("3", use.getStringExtra("count"));
        assertEquals("75", use.getStringExtra("value"));
        // The default is true, so a missing extra also fails this check.
        assertFalse(use.getBooleanExtra("first_time_user_cards", true));
        List<String> pins = List.of("3364920518877402", "5081736429915563", "6627480153394210");
        assertEquals(pins, PrintCardsActivity.PRINTABLE_LIST.stream().map(PrintedCardDataModel::getPin).toList());
        // The group at index 2 is expected to be the one just made, with the chosen series and the
        // same pins in the same order.
        VendorServer.PrintedGroup group = vendor.printedGroups().get(2);
        assertEquals("1001", group.series);
        assertEquals(pins, group.pin);
    }
}
