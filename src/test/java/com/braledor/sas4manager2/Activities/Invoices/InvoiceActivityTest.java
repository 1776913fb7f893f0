package com.braledor.sas4manager2.Activities.Invoices;

import static com.braledor.sas4manager2.TestSupport.idleUntil;
import static com.braledor.sas4manager2.TestSupport.pairPrinter;
import static com.braledor.sas4manager2.TestSupport.pickDevice;
import static com.braledor.sas4manager2.TestSupport.printedText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.braledor.sas4manager2.ApiServices.InvoiceApiController;
import com.braledor.sas4manager2.BaseActivity;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.ScreenTest;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class InvoiceActivityTest extends ScreenTest {

    @Before
    public void storeAnInvoice() throws Exception {
        InvoiceApiController.InsertInvoice(Robolectric.buildActivity(BaseActivity.class).setup().get(), "transfer", "deposit", 50, 1, "ahmed");
        idleUntil(() -> vendor.invoices().size() == 1);
    }

    private InvoiceActivity openInvoice() throws Exception {
        InvoiceActivity activity = open(InvoiceActivity.class, "id", "1");
        idleUntil(() -> ((TextView) activity.findViewById(R.id.txt_invoice_number)).getText().length() > 0);
        return activity;
    }

    private String text(InvoiceActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheInvoiceWithItsQrPrintsItAndSharesIt() throws Exception {
        InvoiceActivity activity = openInvoice();
        assertEquals(activity.getString(R.string.transfer_service), text(activity, R.id.txt_process_name));
        assertEquals(activity.getString(R.string.cash_deposit), text(activity, R.id.txt_service_name));
        assertEquals("ahmed", text(activity, R.id.txt_username));
        Bitmap qr = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.img_qr)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        assertEquals("1", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());

        ByteArrayOutputStream printer = pairPrinter("00:11:22:33:44:55");
        activity.findViewById(R.id.btn_print).performClick();
        pickDevice(activity, 0);
        idleUntil(() -> printedText(printer).contains("\u001Dv0\u0000"));

        activity.findViewById(R.id.btn_send).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", share.getType());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void theQrIsLeftOutWhenThePrinterSettingsSaySo() throws Exception {
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("printer", 0)
                .edit().putBoolean("print_qr", false).commit();
        assertEquals(View.GONE, openInvoice().findViewById(R.id.img_qr).getVisibility());
    }
}
