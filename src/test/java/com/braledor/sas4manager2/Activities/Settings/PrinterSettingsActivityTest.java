/*
 * Robolectric test that pairs a printer at a Bluetooth-style address and captures its output in a
 * byte stream. It picks that printer on the printer settings screen, toggles the reversed print,
 * card font and logo options, sets the last-line field and saves. It then prints one card from the
 * card-use screen and inspects the printed text.
 */
package com.braledor.sas4manager2.Activities.Settings;

import static com.braledor.sas4manager2.TestSupport.idleUntil;
import static com.braledor.sas4manager2.TestSupport.pairPrinter;
import static com.braledor.sas4manager2.TestSupport.pickDevice;
import static com.braledor.sas4manager2.TestSupport.printedText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.braledor.sas4manager2.Activities.A_Printer.PrintCardsActivity;
import com.braledor.sas4manager2.Activities.Cards.UseCardsActivity;
import com.braledor.sas4manager2.Models.PrintedCardsModels.PrintedCardDataModel;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.ScreenTest;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PrinterSettingsActivityTest extends ScreenTest {

    @Test
    public void theChosenDeviceAndOptionsAreSavedAndTheNextPrintUsesThem() throws Exception {
        // pairPrinter returns the stream that collects everything sent to the paired device, and
        // printedText reads that stream back as text.
        ByteArrayOutputStream printer = pairPrinter("00:11:22:33:44:55");
        PrinterSettingsActivity settings = open(PrinterSettingsActivity.class);
        settings.findViewById(R.id.lay_used_device).performClick();
        // Picking entry 0 selects the paired device, whose address then shows in txt_device.
        pickDevice(settings, 0);
        assertEquals("00:11:22:33:44:55", ((TextView) settings.findViewById(R.id.txt_device)).getText().toString());
        settings.findViewById(R.id.lay_reversed_print).performClick();
        settings.findViewById(R.id.lay_card_font).performClick();
        settings.findViewById(R.id.lay_print_logo).performClick();
        ((EditText) settings.findViewById(R.id.txt_last_line)).setText("1");
        settings.findViewById(R.id.btn_save).performClick();
        assertEquals(settings.getString(R.string.data_has_been_saved), ShadowToast.getTextOfLatestToast());
        assertTrue(settings.isFinishing());

        // PRINTABLE_LIST is static, so it is cleared before the one card to print is added.
        PrintCardsActivity.PRINTABLE_LIST.clear();
        PrintCardsActivity.PRINTABLE_LIST.add(new PrintedCardDataModel("7301448299150061", "admin", "2025-12-01 10:00:00", "75"));
        UseCardsActivity cards = open(UseCardsActivity.class, "count", "1", "value", "75");
        cards.findViewById(R.id.btn_print).performClick();
        // With reversed print on, the test expects the card number printed backwards:
        // 7301448299150061 read right to left is 1600519928441037, and the forward form must be
        // absent.
        idleUntil(() -> printedText(printer).contains("1600519928441037"));
        // With a saved device, printing starts no other screen for a result.
        assertNull(shadowOf(cards).getNextStartedActivityForResult());
        String printed = printedText(printer);
        assertFalse(printed.contains("7301448299150061"));
        // The toggled font and logo options must leave these two control sequences out of the
        // output.
        assertFalse(printed.contains("\u001B!0"));
        assertFalse(printed.contains("\u001Dv0"));
        // With the last-line value of 1, the row of asterisks is followed directly by an escape
        // sequence rather than by an empty line.
        assertTrue(printed.contains("*************\n\u001B") && !printed.contains("*************\n\n"));
    }
}
