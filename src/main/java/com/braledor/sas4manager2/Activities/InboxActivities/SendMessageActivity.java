/*
 * Composes a message with a title, a body and an optional image, for one recipient given by the
 * "sent_to" extra or for everyone when that extra is absent. The send button checks both text
 * fields, then runs sendOld, which pushes a notification through NotificationSender, and
 * sendMessage, which fills the shared ApiUtils.PAYLOAD_MAP, encrypts its JSON with CryptoJV and
 * posts it via postToSendMessage. The image comes from ImagePicker and returns through
 * onActivityResult, which stores it in bitmap and sets imageSelected. A successful post opens
 * MessagesLogActivity and closes this screen.
 */
package com.braledor.sas4manager2.Activities.InboxActivities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.dhaval2404.imagepicker.ImagePicker;
import com.braledor.sas4manager2.BaseActivity;
import com.braledor.sas4manager2.Dialogs.MatProgressDialog;
import com.braledor.sas4manager2.Dialogs.MessageDialog;
import com.braledor.sas4manager2.ExtraServices.Dialog;
import com.braledor.sas4manager2.ExtraServices.NotificationSender;
import com.braledor.sas4manager2.HomeScreenService.Utils;
import com.braledor.sas4manager2.Models.ActivateModels.ResponseModel;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.Services.APIService;
import com.braledor.sas4manager2.Services.ApiUtils;
import com.braledor.sas4manager2.Services.CryptoJV;
import com.braledor.sas4manager2.Services.JsonEncoder;
import com.braledor.sas4manager2.Services.PayloadBody;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SendMessageActivity extends BaseActivity {


    Button btn_select_image, btn_send;
    ImageView img_preview;
    Bitmap bitmap;
    /**
     * Stays false until a pick returns RESULT_OK; sendMessage reads it to choose between encoding
     * bitmap and sending a null image.
     */
    boolean imageSelected = false;
    TextView txt_send_to;
    EditText txt_message_title, txt_message_body;
    MatProgressDialog progressDialog;
    /**
     * Null means no recipient extra was given; the label then shows the "all" string and sendOld
     * targets "all".
     */
    String sentTo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Utils.CHECK_FLOATING(this, false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_message);
        initComponents();
    }

    private void initComponents() {

        img_preview = findViewById(R.id.img_preview);
        btn_select_image = findViewById(R.id.btn_select_image);
        btn_send = findViewById(R.id.btn_send);
        txt_message_title = findViewById(R.id.txt_message_title);
        txt_message_body = findViewById(R.id.txt_message_body);
        txt_send_to = findViewById(R.id.txt_send_to);
        progressDialog = new MatProgressDialog(this);
        sentTo = getIntent().getStringExtra("sent_to");
        txt_send_to.setText(sentTo == null ? getString(R.string.all) : sentTo);
        initActions();
    }

    private void initActions() {

        btn_select_image.setOnClickListener(view -> {
            pickImage();
        });
        img_preview.setOnClickListener(view -> {
            pickImage();
        });
        btn_send.setOnClickListener(view -> {
            // An empty title or body stops here with a toast, so neither the notification nor the
            // server request goes out.
            if (TextUtils.isEmpty(txt_message_title.getText()) || TextUtils.isEmpty(txt_message_body.getText()))
                Toast.makeText(this, getString(R.string.please_enter_all_data), Toast.LENGTH_SHORT).show();
            else {
                // Both run on one tap; the notification is sent first, whatever the server post
                // later returns.
                sendOld();
                sendMessage();

            }
        });
    }

    private void pickImage() {

        // Crops the pick and caps its size near 1024 KB and its dimensions at 1080 by 1080; the
        // result arrives in onActivityResult.
        ImagePicker.Companion.with(this)
                .crop()
                .compress(1024)
                .maxResultSize(1080, 1080)
                .start();

    }

    private void sendMessage() {
        // Cleared first because the map is shared static state and may still hold keys from
        // another request.
        ApiUtils.PAYLOAD_MAP.clear();
        ApiUtils.PAYLOAD_MAP.put("title", txt_message_title.getText().toString());
        ApiUtils.PAYLOAD_MAP.put("body", txt_message_body.getText().toString());
        ApiUtils.PAYLOAD_MAP.put("code", ApiUtils.CODE_MODEL.getCode());
        ApiUtils.PAYLOAD_MAP.put("sent_to", sentTo);
        // Sent as a Base64 JPEG string when an image was picked, otherwise as null.
        ApiUtils.PAYLOAD_MAP.put("image", imageSelected ? getStringImage(bitmap) : null);

        String json = new JsonEncoder(ApiUtils.PAYLOAD_MAP).getJson();
        System.out.println("jsssssss : " + json);

        String payload = CryptoJV.encrypt(json, ApiUtils.DEC_2);
        Log.d("playyyyyyy", payload);

        postToSendMessage(payload, this);

    }

    private void postToSendMessage(final String payLoad, final Activity context) {

        progressDialog.showDialog(getString(R.string.sending_payment_request));
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.HOST_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient)
                .build();

        APIService retrofitAPIs = retrofit.create(APIService.class);

        //make retrofit call to get response
        Call<ResponseModel> call = retrofitAPIs.sendMessage(new PayloadBody(payLoad));
        //enqueue network call
        call.enqueue(new Callback<ResponseModel>() {
            @Override
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                progressDialog.dismiss();
                if (!response.isSuccessful()) {
                    // Shows the HTTP code in a dialog and logs the raw error body.
                    MessageDialog.showDialog(context, "Error Number " + response.code() + " " + response.body(), 0);
                    try {
                        Log.d("rsssssss", response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {


                    ResponseModel responseModel = response.body();
                    if (responseModel != null) {
                        // Only status 200 counts as sent; finishing after starting
                        // MessagesLogActivity means Back does not return to the filled form. Any
                        // other status shows "error1", a null body "error".
                        if (responseModel.getStatus() == 200) {
                            Toast.makeText(context, getString(R.string.message_sent_successfully), Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(context, MessagesLogActivity.class));
                            finish();
                        } else
                            MessageDialog.showDialog(context, "error1", 1);
                    } else
                        MessageDialog.showDialog(context, "error", 1);
                }
            }


            @Override
            public void onFailure(Call<ResponseModel> call, Throwable throwable) {
                progressDialog.dismiss();
                // The retry reposts the same already-encrypted payload, so edits made after the
                // failure are not picked up.
                Dialog.TRY_AGAIN(context, () -> postToSendMessage(payLoad, context));
            }
        });
    }


    public String getStringImage(Bitmap bmp) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 keeps JPEG loss minimal; Base64.DEFAULT inserts line breaks, which end up
        // inside the JSON string.
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code is accepted; on RESULT_OK the returned Uri is loaded into bitmap and
        // previewed, while every other result only shows a toast.
        if (resultCode == Activity.RESULT_OK) {
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                img_preview.setImageBitmap(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
            imageSelected = true;
        } else if (resultCode == ImagePicker.RESULT_ERROR)
            Toast.makeText(SendMessageActivity.this, "extra.error", Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(SendMessageActivity.this, "Task Cancelled", Toast.LENGTH_SHORT).show();


    }

    private void sendOld() {

        // The title is fixed in English and Arabic, while the typed body fills both language
        // slots; the typed title and the image are not sent here.
        NotificationSender sender = new NotificationSender();
        sender.setTitle_en("Message From Manager");
        sender.setTitle_ar("رسالة من المدير");
        sender.setMessage_en(txt_message_body.getText().toString());
        sender.setMessage_ar(txt_message_body.getText().toString());
        sender.sendNotification(sentTo == null ? "all" : sentTo, this);

    }
}
