/*
 * Robolectric test of the speed screen. After three profiles load, both the slider and a typed
 * percentage rescale the download/upload speeds shown in the list. Apply then stores one
 * multiplier on every profile, shows a confirmation and logs the change.
 */
package com.braledor.sas4manager2.Activities.Tools;

import static com.braledor.sas4manager2.TestSupport.dialogShown;
import static com.braledor.sas4manager2.TestSupport.idleUntil;
import static com.braledor.sas4manager2.TestSupport.row;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.ScreenTest;

import org.junit.Test;

public class SpeedMonitorActivityTest extends ScreenTest {

    @Test
    public void theSliderOrATypedNumberScalesEveryProfileAndApplyStoresTheMultipliers() throws Exception {
        SpeedMonitorActivity activity = open(SpeedMonitorActivity.class);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The adapter is set only after the server answers, so the test waits for it and for all
        // three rows.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        // At full scale, row 0 shows 4096 down and 1024 up.
        assertEquals("4096 / 1024 kbit/s", ((TextView) row(list, 0).findViewById(R.id.txt_speed)).getText().toString());

        ((SeekBar) activity.findViewById(R.id.progress_limit)).setProgress(75);
        // The slider at 75 scales row 0 to 4096 × 0.75 = 3072 and 1024 × 0.75 = 768.
        assertEquals("3072 / 768 kbit/s", ((TextView) row(list, 0).findViewById(R.id.txt_speed)).getText().toString());
        ((EditText) activity.findViewById(R.id.txt_progress_limit)).setText("50");
        // Typing 50 rescales every row, so row 2 now shows 1024/256, half of its full speeds under
        // the same rule.
        assertEquals("1024 / 256 kbit/s", ((TextView) row(list, 2).findViewById(R.id.txt_speed)).getText().toString());

        activity.findViewById(R.id.btn_apply).performClick();
        idleUntil(() -> dialogShown(activity.getString(R.string.speed_changed)));
        // Each of the three stored profiles gets 50, the typed value that last replaced the
        // slider's 75.
        assertEquals(java.util.List.of(50, 50, 50), server.store().profileSpeeds.stream().map(p -> p.bandwidthMultiplier).toList());
        assertEquals("change_speed_multipliers", server.store().logs().get(server.store().logs().size() - 1).event);
    }
}
