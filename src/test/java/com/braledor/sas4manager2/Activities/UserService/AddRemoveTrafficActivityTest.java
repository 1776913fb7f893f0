/*
 * Drives the traffic screen for user 1 against the test server. Empty or point-only amounts are
 * refused with a toast and nothing is sent. Then 2 GB is added to total traffic and 960 MB is
 * removed from download, and each result is checked both on screen and in the server's store.
 */
package com.braledor.sas4manager2.Activities.UserService;

import static com.braledor.sas4manager2.TestSupport.choose;
import static com.braledor.sas4manager2.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.ScreenTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AddRemoveTrafficActivityTest extends ScreenTest {

    @Test
    public void addsAndRemovesTrafficOfTheChosenKind() throws Exception {
        AddRemoveTrafficActivity activity = open(AddRemoveTrafficActivity.class, "id", "1", "user_name", "ahmed");
        TextView total = activity.findViewById(R.id.txt_total);
        TextView download = activity.findViewById(R.id.txt_download);
        // The total text is filled only when the first answer arrives, so it is awaited before
        // being read; 50.00 GB is 51200 / 1024.
        idleUntil(() -> total.getText().length() > 0);
        assertEquals("50.00 GB", total.getText().toString());

        activity.findViewById(R.id.btn_add).performClick();
        assertEquals(activity.getString(R.string.please_enter_all_data), ShadowToast.getTextOfLatestToast());
        // a lone point is no amount either: the same toast, nothing sent
        ((EditText) activity.findViewById(R.id.txt_amount)).setText(".");
        activity.findViewById(R.id.btn_add).performClick();
        activity.findViewById(R.id.btn_remove).performClick();
        // The three toasts are the empty add, the point add and the point remove, all with the
        // same message, so no other toast was shown in between.
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.please_enter_all_data), ShadowToast.getTextOfLatestToast());

        choose(activity.findViewById(R.id.spinner_unit), 1);
        ((EditText) activity.findViewById(R.id.txt_amount)).setText("2");
        activity.findViewById(R.id.btn_add).performClick();
        idleUntil(() -> total.getText().toString().equals("52.00 GB"));
        // Unit position 1 scales by 1024, so 2 becomes 2048, added to the 51200 stored under rxtx;
        // 53248 / 1024 gives the 52.00 GB awaited above.
        assertEquals(51200 + 2048, server.store().remaining(1, "rxtx").intValue());

        choose(activity.findViewById(R.id.spinner_traffic_type), 1);
        choose(activity.findViewById(R.id.spinner_unit), 0);
        ((EditText) activity.findViewById(R.id.txt_amount)).setText("960");
        activity.findViewById(R.id.btn_remove).performClick();
        // Type position 1 targets rx and unit position 0 takes the amount as it is: 40960 - 960 =
        // 40000, and 40000 / 1024 = 39.0625, shown as 39.06 GB.
        idleUntil(() -> download.getText().toString().equals("39.06 GB"));
        assertEquals(40960 - 960, server.store().remaining(1, "rx").intValue());
    }
}
