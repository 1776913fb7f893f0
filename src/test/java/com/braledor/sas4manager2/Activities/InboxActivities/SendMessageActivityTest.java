/*
 * Sends an inbox message with a picture from SendMessageActivity, then follows it to the vendor
 * server, the message log and the message screen. The picture is a 4×4 PNG made with ImageIO,
 * registered for a content URI and returned as the result of the pick intent. The stored vendor
 * entry is then changed to see how the message screen handles a picture it cannot load.
 */
package com.braledor.sas4manager2.Activities.InboxActivities;

import static com.braledor.sas4manager2.TestSupport.idleUntil;
import static com.braledor.sas4manager2.TestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.braledor.sas4manager2.Activities.InboxActivities.Fragments.MessagesFragment;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.ScreenTest;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.VendorServer;

public class SendMessageActivityTest extends ScreenTest {

    @Test
    public void titleAndBodyAreRequiredAndTheMessageWithItsImageIsListedAndOpens() throws Exception {
        SendMessageActivity activity = open(SendMessageActivity.class);
        ((EditText) activity.findViewById(R.id.txt_message_title)).setText("Holiday");
        // With only the title filled, sending stops at a toast.
        activity.findViewById(R.id.btn_send).performClick();
        assertEquals(activity.getString(R.string.please_enter_all_data), ShadowToast.getTextOfLatestToast());

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // ImageIO writes real PNG bytes, so the screen gets a decodable image. The shadow content
        // resolver returns them for the registered URI.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        activity.findViewById(R.id.btn_select_image).performClick();
        // The select button starts an ACTION_PICK for a result. receiveResult hands back the
        // registered URI as if the user had chosen it.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

        ((EditText) activity.findViewById(R.id.txt_message_body)).setText("Closed on Friday");
        activity.findViewById(R.id.btn_send).performClick();
        // The message is stored with type personal, addressed to all, and carrying an image.
        idleUntil(() -> vendor.inbox().stream().anyMatch(e -> "personal".equals(e.type)));
        VendorServer.InboxEntry sent = vendor.inbox().stream().filter(e -> "personal".equals(e.type)).findFirst().get();
        assertEquals("all", sent.sentTo);
        assertNotNull(sent.image);

        MessagesLogActivity log = open(MessagesLogActivity.class);
        idleUntil(() -> log.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MessagesFragment && f.getView() != null));
        Fragment messages = log.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MessagesFragment).findFirst().get();
        RecyclerView list = messages.getView().findViewById(R.id.recycler_view);
        // The list shows three messages: the two the vendor starts with plus this one.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);

        // Opening it shows the message, its picture (served by the vendor) and who viewed it
        vendor.addView(sent.id, "3", "omar");
        // One viewer is added before opening, so the viewers list later shows one row. Row 0 is
        // the new message, and item 0 of its dialog opens it.
        row(list, 0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent view = shadowOf(log).getNextStartedActivity();
        // Robolectric does not start the captured intent, so the screen is built from it.
        InboxViewActivity message = Robolectric.buildActivity(InboxViewActivity.class, view).setup().get();
        idleUntil(() -> message.findViewById(R.id.img_preview).getVisibility() == View.VISIBLE);
        assertEquals("Closed on Friday", ((TextView) message.findViewById(R.id.txt_message_body)).getText().toString());
        // Once the preview is visible, the progress indicator must be gone.
        assertEquals(View.GONE, message.findViewById(R.id.progress_image).getVisibility());
        message.findViewById(R.id.btn_show_views).performClick();
        InboxViewsList viewers = Robolectric.buildActivity(InboxViewsList.class, shadowOf(message).getNextStartedActivity()).setup().get();
        RecyclerView who = viewers.findViewById(R.id.recycler_view);
        idleUntil(() -> who.getAdapter() != null && who.getAdapter().getItemCount() == 1);

        // A picture that cannot be loaded hides the picture block
        sent.image = null;
        // The image was cleared on the stored entry. The same intent builds a fresh screen that
        // loads the message again and finds no picture.
        InboxViewActivity without = Robolectric.buildActivity(InboxViewActivity.class, view).setup().get();
        idleUntil(() -> without.findViewById(R.id.lay_image).getVisibility() == View.GONE);
        assertEquals("Closed on Friday", ((TextView) without.findViewById(R.id.txt_message_body)).getText().toString());
    }
}
