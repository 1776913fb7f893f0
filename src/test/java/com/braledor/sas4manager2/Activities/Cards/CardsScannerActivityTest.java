/*
 * Drives the scanner screen from a picked picture to a list of checked pins. The recogniser is
 * given SHEET as its text, a gallery pick returns a small blank PNG, and the cropper's real result
 * goes back to the screen, whose pins are then checked against the server. The test then points
 * the server URL at a refused port, declines the retry and restores it. A second refresh must give
 * the same three rows and counts.
 */
package com.braledor.sas4manager2.Activities.Cards;

import static com.braledor.sas4manager2.TestSupport.dialogShown;
import static com.braledor.sas4manager2.TestSupport.idleUntil;
import static com.braledor.sas4manager2.TestSupport.row;
import static com.braledor.sas4manager2.TestSupport.shownDialog;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.ScreenTest;
import com.braledor.sas4manager2.Services.ApiUtils;
import com.google.android.gms.vision.text.TextRecognizer;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class CardsScannerActivityTest extends ScreenTest {

    /** What the recogniser reads on the picture: two cards' pins, a used one, a serial number, an unknown pin. */
    private static final String SHEET = "Refill card 75\nPIN: 1111 2222 3333 4444\nS/N 2222333344445555  Exp 2027-12-31\n\n"
            + "PIN: 5555-6666-7777-8888\nPIN 9150 3766 42O8 1735\n\nPIN: 1234 5678 9012 3456\nPIN: 1111 2222 3333 4444";

    /**
     * Reads the text of a TextView on the given screen.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aPictureOfCardsGivesTheRecognisedPinsCheckedWithTheCounts() throws Exception {
        // Sets SHEET as the text the recogniser reads on pictures, so the blank image's content
        // does not matter.
        TextRecognizer.putTextOnPictures(SHEET);
        CardsScannerActivity activity = open(CardsScannerActivity.class);
        // The media permission is granted before the tap, so the pick starts without a permission
        // request.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        activity.findViewById(R.id.btn_add_image).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        // A 64×40 PNG is registered under the content URI, so the screen can open the returned
        // picture through its content resolver.
        Uri picture = Uri.parse("content://gallery/pictures/cards.png");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(64, 40, BufferedImage.TYPE_INT_RGB), "png", png);
        shadowOf(activity.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
        // The pick result starts the cropper. A real CropImageActivity built from that intent sets
        // the result code and intent that are handed back.
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        shadowOf(activity).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The PIN lines of SHEET yield three rows: one used and two available. The repeated first
        // pin, the serial number and the unknown pin add none, as these counts show.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        assertEquals(activity.getString(R.string.found) + " 3", text(activity, R.id.txt_cards_amount));
        assertEquals("1", text(activity, R.id.txt_used));
        assertEquals("2", text(activity, R.id.txt_available));

        // Row 2 is the pin written "9150 3766 42O8 1735" in SHEET. It reaches the details screen
        // as 9150376642081735, with the letter O read as a zero and the spaces dropped.
        row(list, 2).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(CheckCardActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("9150376642081735", details.getStringExtra("pin"));

        // a run stopped by a declined retry, then the picture read again: every pin is checked from the first
        ApiUtils.BASE_URL_OUT = "http://127.0.0.1:1/";
        // Against the refused port, the refresh shows the can't-connect dialog. Its negative
        // button declines the retry and stops the run.
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.nav_refresh, 0);
        idleUntil(() -> dialogShown(activity.getString(R.string.con_not_connect_to_server)));
        shownDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ApiUtils.BASE_URL_OUT = server.baseUrl();
        // With the URL restored, the refresh must again give 3 rows and the found count 3.
        toolbar.getMenu().performIdentifierAction(R.id.nav_refresh, 0);
        idleUntil(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(activity.getString(R.string.found) + " 3", text(activity, R.id.txt_cards_amount));
    }
}
