/*
 * Loads one invoice by the "id" intent extra and fills a receipt layout with it, plus an optional
 * QR code of the invoice id. The rendered root layout can then be printed over Bluetooth or shared
 * as an image. Flow: onCreate binds the views and loads the logo, getInvoiceDetails fetches the
 * invoice, and its callback fills the text fields and the QR. setProcessName turns action codes
 * into localized labels and may rewrite the model's product details, so it must run before the
 * service name is shown. The Printer is created lazily on the first print tap. Results for request
 * codes 1 and 2 come back through onActivityResult and are applied to it.
 */
package com.braledor.sas4manager2.Activities.Invoices;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidmads.library.qrgenearator.QRGEncoder;

import com.braledor.sas4manager2.Activities.Cards.UseCardsActivity;
import com.braledor.sas4manager2.Activities.Printer.Printer;
import com.braledor.sas4manager2.BaseActivity;
import com.braledor.sas4manager2.Dialogs.MatProgressDialog;
import com.braledor.sas4manager2.Dialogs.MessageDialog;
import com.braledor.sas4manager2.ExtraServices.BitmapServices;
import com.braledor.sas4manager2.ExtraServices.Dialog;
import com.braledor.sas4manager2.ExtraServices.ShareService;
import com.braledor.sas4manager2.ExtraServices.Storage;
import com.braledor.sas4manager2.HomeScreenService.Utils;
import com.braledor.sas4manager2.Models.InvoicesModels.InvoiceModel;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.Services.APIService;
import com.braledor.sas4manager2.Services.ApiUtils;

import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class InvoiceActivity extends BaseActivity {

    TextView txt_manager_name, txt_username, txt_service_name, txt_process_name, txt_service_price,
            txt_invoice_number, txt_user_id,txt_date;
    ImageView img_logo,img_qr;
    Button btn_print,btn_send;
    /**
     * Read from the intent in initComponents and sent as the get_invoice argument; it is null if
     * the extra is missing.
     */
    String ID;
    /**
     * Null until the first print tap. It is reset to null if enabling Bluetooth is declined, so
     * the next tap creates a new one.
     */
    Printer printer;
    MatProgressDialog progressDialog;
    InvoiceModel model;
    LinearLayout root_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Utils.CHECK_FLOATING(this,false);
        setContentView(R.layout.activity_invoice);

        initComponents();
        img_logo.setImageBitmap(Storage.GET_LOGO(this,R.drawable.app_logo));
        getInvoiceDetails(this);
    }

    private void initComponents()
    {
        txt_manager_name = findViewById(R.id.txt_manager_name);
        txt_username = findViewById(R.id.txt_username);
        txt_service_name = findViewById(R.id.txt_service_name);
        txt_process_name = findViewById(R.id.txt_process_name);
        txt_service_price = findViewById(R.id.txt_service_price);
        txt_invoice_number = findViewById(R.id.txt_invoice_number);
        txt_user_id = findViewById(R.id.txt_user_id);
        img_qr = findViewById(R.id.img_qr);
        txt_date = findViewById(R.id.txt_date);
        img_logo = findViewById(R.id.img_logo);
        btn_print = findViewById(R.id.btn_print);
        btn_send = findViewById(R.id.btn_send);
        root_layout = findViewById(R.id.root_layout);

        ID = getIntent().getStringExtra("id");

        progressDialog = new MatProgressDialog(this);
        // Not cancelable, so the user cannot dismiss the loading dialog while the request is
        // running.
        progressDialog.setCancelable(false);
        initActions();
    }

    private void initActions()
    {
        btn_print.setOnClickListener(v ->
        {
            if(printer == null)
            {
                // On API 31 and above, the Bluetooth runtime permissions must be granted before a
                // Printer is created. Permissions are requested with code 99, and printer stays
                // null until a later tap after they are granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                {
                    if (!EasyPermissions.hasPermissions(InvoiceActivity.this, UseCardsActivity.BLUETOOTH_PERMISSIONS_S))
                    {
                        EasyPermissions.requestPermissions(InvoiceActivity.this,
                                getString(R.string.need_bluetooth),
                                99, UseCardsActivity.BLUETOOTH_PERMISSIONS_S);
                    }
                    else
                    {
                        printer = new Printer(InvoiceActivity.this);
                    }

                }else {
                    printer = new Printer(InvoiceActivity.this);
                }
            }

            // no printer yet while Bluetooth permission is still being requested
            if (printer != null)
            {
                // The layout is captured at its current size, so the print matches what is on
                // screen, including the QR if it is visible.
                printer.print_image(BitmapServices.getBitmapFromView(root_layout,root_layout.getHeight(),root_layout.getWidth()));
            }
        });

        // Sharing captures the same layout bitmap as printing, but it needs no printer or
        // permissions.
        btn_send.setOnClickListener(v -> ShareService.shareImage(this,BitmapServices.getBitmapFromView(root_layout,root_layout.getHeight(),root_layout.getWidth())));

    }

    public void getInvoiceDetails(Activity context)
    {
        progressDialog.showDialog(context.getString(R.string.getting_data));

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.HOST_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient)
                .build();

        APIService mAPIService = retrofit.create(APIService.class);

        mAPIService.get_invoice(ID).enqueue(new Callback<InvoiceModel>() {
            @Override
            public void onResponse(Call<InvoiceModel> call, Response<InvoiceModel> response)
            {
                progressDialog.dismiss();

                if (!response.isSuccessful())
                {
                    // Unlike the inbox screen, the error text here includes the numeric HTTP code.
                    MessageDialog.showDialog(context,"Error Number "+response.code()+" "+response.message(),0);

                    return;
                }

                model = response.body();

                if (model != null && model.getStatus() == 200)
                {

                    txt_date.setText(String.valueOf(model.getData().getCreatedAt()));

                    txt_manager_name.setText(String.valueOf(model.getData().getManagerName()));

                    // This must come before txt_service_name is set. For transfers it replaces
                    // "deposit" or "withdrawal" in the model, and setting the name first would
                    // show the raw value.
                    setProcessName(model.getData().getAction());

                    txt_service_name.setText(String.valueOf(model.getData().getProductDetails()));
                    // The price is followed by a space and ApiUtils.BASE_BOUND.
                    txt_service_price.setText(String.valueOf(model.getData().getProductPrice() + " "+ApiUtils.BASE_BOUND));
                    txt_username.setText(String.valueOf(model.getData().getUsername()));
                    txt_invoice_number.setText(String.valueOf(model.getData().getId()));
                    txt_user_id.setText(String.valueOf(model.getData().getUserId()));

                    // The QR encodes only the invoice id, the same value shown in
                    // txt_invoice_number.
                    generateQrCode(String.valueOf(model.getData().getId()));
                }
            }

            @Override
            public void onFailure(Call<InvoiceModel> call, Throwable t)
            {
                progressDialog.dismiss();

                // On a transport failure, a try-again dialog re-runs the whole request with the
                // same context.
                Dialog.TRY_AGAIN(context,() -> getInvoiceDetails(context));
            }
        });
    }

    private void generateQrCode(String inv_num)
    {
        // print_qr defaults to true, so the QR is shown unless it has been turned off in the
        // "printer" preferences. When it is off, img_qr keeps its layout visibility.
        SharedPreferences printerSettings = getSharedPreferences("printer", Context.MODE_PRIVATE);

        boolean print_qr = printerSettings.getBoolean("print_qr",true);

        if(!print_qr)
        {
            return;
        }

        // Plain text type, 400 pixels in size, and no extra data bundle.
        QRGEncoder qrEncoder = new QRGEncoder(inv_num, null, "TEXT_TYPE", 400);

        img_qr.setImageBitmap(qrEncoder.getBitmap());
        img_qr.setVisibility(View.VISIBLE);
    }

    private void setProcessName(String process_name)
    {
        // String.valueOf turns a null action into "null", so the switch cannot throw. That value
        // falls to default and is shown as "null".
        switch (String.valueOf(process_name))
        {
             case "activate":
                 process_name = getString(R.string.activating_service);
                 break;

            case "extend":
                process_name = getString(R.string.extend_service);
                break;

            case "transfer":
                process_name = getString(R.string.transfer_service);

                // For example, action "transfer" with product details "withdrawal" shows the
                // transfer_service label and replaces the details with cash_withdrawal. Any other
                // details value is left as it is.
                if(String.valueOf(model.getData().getProductDetails()).equals("deposit"))
                {
                    model.getData().setProductDetails(getString(R.string.cash_deposit));
                }else if(String.valueOf(model.getData().getProductDetails()).equals("withdrawal"))
                {
                    model.getData().setProductDetails(getString(R.string.cash_withdrawal));
                }
                break;

            case "buy_addon":
                process_name = getString(R.string.buy_addons);
                break;

            default:
                // Unknown actions are shown as the raw string sent by the server.
                process_name = String.valueOf(process_name);
                break;
        }

        txt_process_name.setText(process_name);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 carries the chosen device's "DeviceAddress" extra to the printer. Code 2 reports
        // whether Bluetooth was enabled: if it was, the printer lists paired devices and checks
        // for a saved one; otherwise a toast is shown and the printer is dropped.
        switch (requestCode){
            case 1:
                if (resultCode == RESULT_OK) {

                    printer.setDevice(data.getExtras().getString("DeviceAddress"));
                }
                break;

            case 2:
                if (resultCode == RESULT_OK) {

                    printer.ListPairedDevices();
                    printer.checkIfDeviceSaved();

                }else {
                    Toast.makeText(this, R.string.please_enable_bluetooth_to_print, Toast.LENGTH_SHORT).show();
                    printer = null;
                }

                break;
        }

    }

}
