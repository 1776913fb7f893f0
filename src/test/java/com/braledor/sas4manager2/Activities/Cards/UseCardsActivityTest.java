/*
 * Checks card printing and sharing from UseCardsActivity, using three PINs placed in
 * PrintCardsActivity's static PRINTABLE_LIST and a printer paired through TestSupport whose output
 * lands in a byte stream. The test prints all cards, then the cards from a typed position, then
 * one tapped card, reading the printed text after each step, and finally shares the list.
 */
package com.braledor.sas4manager2.Activities.Cards;

import static com.braledor.sas4manager2.TestSupport.clickPositive;
import static com.braledor.sas4manager2.TestSupport.dialogInput;
import static com.braledor.sas4manager2.TestSupport.idleUntil;
import static com.braledor.sas4manager2.TestSupport.pairPrinter;
import static com.braledor.sas4manager2.TestSupport.pickDevice;
import static com.braledor.sas4manager2.TestSupport.printedText;
import static com.braledor.sas4manager2.TestSupport.row;
import static com.braledor.sas4manager2.TestSupport.sharedText;
import static com.braledor.sas4manager2.TestSupport.takePrinted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.recyclerview.widget.RecyclerView;

import com.braledor.sas4manager2.Activities.A_Printer.PrintCardsActivity;
import com.braledor.sas4manager2.Models.PrintedCardsModels.PrintedCardDataModel;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.ScreenTest;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class UseCardsActivityTest extends ScreenTest {
    static final String[] PINS = {"3364920518877402", "5081736429915563", "6627480153394210"};

    @Test
    public void printsAllFromACardOrOneCardOnThePickedPrinterAndSharesThem() throws Exception {
        ByteArrayOutputStream printer = pairPrinter("00:11:22:33:44:55");
        // PRINTABLE_LIST is static, so it is cleared first to drop cards left by other tests. The
        // count extra of 3 matches the three PINs added.
        PrintCardsActivity.PRINTABLE_LIST.clear();
        for (String pin : PINS) PrintCardsActivity.PRINTABLE_LIST.add(new PrintedCardDataModel(pin, "admin", "2025-12-01 10:00:00", "75"));
        UseCardsActivity activity = open(UseCardsActivity.class, "count", "3", "value", "75");

        activity.findViewById(R.id.btn_print).performClick();
        pickDevice(activity, 0);
        idleUntil(() -> printedText(printer).contains(PINS[2]));
        String all = takePrinted(printer);
        // The PINs print in list order.
        assertTrue(all.indexOf(PINS[0]) < all.indexOf(PINS[1]) && all.indexOf(PINS[1]) < all.indexOf(PINS[2]));
        assertTrue(all.contains("admin  2025-12-01 10:00:00") && all.contains("75 EGP"));
        // Picking device 0 also stores its address under "device" in the "printer" preferences.
        assertEquals("00:11:22:33:44:55", activity.getSharedPreferences("printer", 0).getString("device", null));

        activity.findViewById(R.id.btn_print_from).performClick();
        // Typing 3 prints from the third card on, so PINS[2] appears and PINS[1] does not. That
        // check holds only because takePrinted removed what the full run had written.
        dialogInput().setText("3");
        clickPositive();
        idleUntil(() -> printedText(printer).contains(PINS[2]));
        assertFalse(takePrinted(printer).contains(PINS[1]));

        // Tapping row 1 and confirming prints PINS[1] alone.
        row((RecyclerView) activity.findViewById(R.id.recycler_view), 1).performClick();
        clickPositive();
        idleUntil(() -> printedText(printer).contains(PINS[1]));
        String one = takePrinted(printer);
        assertFalse(one.contains(PINS[0]) || one.contains(PINS[2]));

        activity.findViewById(R.id.btn_send).performClick();
        String shared = sharedText(shadowOf(activity).getNextStartedActivity());
        // The shared text lists the PINs one per line, in list order.
        assertTrue(shared.contains(PINS[0] + "\n" + PINS[1] + "\n" + PINS[2]));
    }
}
