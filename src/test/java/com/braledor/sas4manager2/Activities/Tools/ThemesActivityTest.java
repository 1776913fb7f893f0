/*
 * Robolectric test that picking red on the themes screen returns RESULT_OK and finishes the
 * screen. It also checks that a screen opened later resolves the red primary colour, and that
 * reopening the themes screen marks red as current.
 */
package com.braledor.sas4manager2.Activities.Tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;

import com.braledor.sas4manager2.Activities.A_Printer.PrinterLogActivity;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.ScreenTest;

import org.junit.Test;

public class ThemesActivityTest extends ScreenTest {

    /**
     * Resolves colorPrimary through references to the colour the screen's theme finally applies.
     */
    private static int primaryColour(Activity screen) {
        TypedValue value = new TypedValue();
        screen.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        return value.data;
    }

    @Test
    public void aChosenThemeIsKeptAndTheScreensOpenedAfterwardsUseIt() {
        ThemesActivity themes = open(ThemesActivity.class);
        // Before any choice, the base theme carries the done mark.
        assertEquals(View.VISIBLE, themes.findViewById(R.id.img_done_base).getVisibility());
        themes.findViewById(R.id.lay_red).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(themes).getResultCode());
        assertTrue(themes.isFinishing());

        // A different screen opened later resolves red, so the choice is stored rather than held
        // by this activity.
        assertEquals(themes.getColor(R.color.colorPrimaryRed), primaryColour(open(PrinterLogActivity.class)));
        assertEquals(View.VISIBLE, open(ThemesActivity.class).findViewById(R.id.img_done_red).getVisibility());
    }
}
