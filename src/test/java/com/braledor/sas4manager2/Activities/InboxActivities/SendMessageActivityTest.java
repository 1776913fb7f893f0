package com.braledor.sas4manager2.Activities.InboxActivities;

import static com.braledor.sas4manager2.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.braledor.sas4manager2.Activities.InboxActivities.Fragments.MessagesFragment;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.ScreenTest;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import server.VendorServer;

public class SendMessageActivityTest extends ScreenTest {

    @Test
    public void titleAndBodyAreRequiredAndTheMessageWithItsImageIsListed() throws Exception {
        SendMessageActivity activity = open(SendMessageActivity.class);
        ((EditText) activity.findViewById(R.id.txt_message_title)).setText("Holiday");
        activity.findViewById(R.id.btn_send).performClick();
        assertEquals(activity.getString(R.string.please_enter_all_data), ShadowToast.getTextOfLatestToast());

        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(new byte[]{(byte) 0x89, 'P', 'N', 'G'}));
        activity.findViewById(R.id.btn_select_image).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

        ((EditText) activity.findViewById(R.id.txt_message_body)).setText("Closed on Friday");
        activity.findViewById(R.id.btn_send).performClick();
        idleUntil(() -> vendor.inbox().stream().anyMatch(e -> "personal".equals(e.type)));
        VendorServer.InboxEntry sent = vendor.inbox().stream().filter(e -> "personal".equals(e.type)).findFirst().get();
        assertEquals("all", sent.sentTo);
        assertNotNull(sent.image);

        MessagesLogActivity log = open(MessagesLogActivity.class);
        idleUntil(() -> log.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MessagesFragment && f.getView() != null));
        Fragment messages = log.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MessagesFragment).findFirst().get();
        RecyclerView list = messages.getView().findViewById(R.id.recycler_view);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
    }
}
