/*
 * Loads and shows one inbox message whose id comes in the "inbox_id" extra. The id is put in the
 * shared ApiUtils.PAYLOAD_MAP, JSON-encoded, encrypted with ApiUtils.DEC_2, and posted with
 * getInbox on the shared APIService.okHttpClient. A reply with status 200 fills the title, body,
 * date, a tappable recipient and an optional image loaded with Picasso. A 401 renews the token and
 * resends the same payload. The views button opens InboxViewsList for the same id.
 */
package com.braledor.sas4manager2.Activities.InboxActivities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.braledor.sas4manager2.Activities.UserService.UserActivity;
import com.braledor.sas4manager2.Activities.UserService.UsersListActivity;
import com.braledor.sas4manager2.BaseActivity;
import com.braledor.sas4manager2.Dialogs.MatProgressDialog;
import com.braledor.sas4manager2.Dialogs.MessageDialog;
import com.braledor.sas4manager2.HomeScreenService.Utils;
import com.braledor.sas4manager2.Models.ProInboxModels.InboxModel;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.Services.APIService;
import com.braledor.sas4manager2.Services.Api.AuthService;
import com.braledor.sas4manager2.Services.ApiUtils;
import com.braledor.sas4manager2.Services.CryptoJV;
import com.braledor.sas4manager2.Services.JsonEncoder;
import com.braledor.sas4manager2.Services.PayloadBody;
import com.squareup.picasso.Picasso;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class InboxViewActivity extends BaseActivity {


    TextView txt_message_title,txt_message_body, txt_date,txt_sent_to;
    ImageView img_preview;
    ProgressBar progress_image;
    Button btn_show_views;
    LinearLayout lay_image;

    /**
     * Set when a reply arrives; read by setData and later by the recipient click listener.
     */
    InboxModel model;
    MatProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.CHECK_FLOATING(this,false);
        setContentView(R.layout.activity_inbox_view);

        initComponents();
        getInbox();
    }

    private void initComponents() {
        txt_message_title = findViewById(R.id.txt_message_title);
        txt_message_body = findViewById(R.id.txt_message_body);
        img_preview = findViewById(R.id.img_preview);
        txt_date = findViewById(R.id.txt_date);
        progress_image = findViewById(R.id.progress_image);
        txt_sent_to = findViewById(R.id.txt_sent_to);
        lay_image = findViewById(R.id.lay_image);
        btn_show_views = findViewById(R.id.btn_show_views);
        // Created once and reused for every request, including retries after a token renewal.
        progressDialog = new MatProgressDialog(this);

        initActions();
    }

    private void initActions() {
        btn_show_views.setOnClickListener(view -> {
            // The id is passed on unchanged from this activity's own intent.
            startActivity(new Intent(InboxViewActivity.this, InboxViewsList.class)
                    .putExtra("inbox_id",getIntent().getStringExtra("inbox_id")));
        });
    }

    private void getInbox() {
        // The map is a shared static, so it is cleared first to keep keys left by other screens
        // out of this payload.
        ApiUtils.PAYLOAD_MAP.clear();
        ApiUtils.PAYLOAD_MAP.put("inbox_id",getIntent().getStringExtra("inbox_id"));

        String json = new JsonEncoder(ApiUtils.PAYLOAD_MAP).getJson();
        Log.d("jsssssss", json);
        String payload = CryptoJV.encrypt(json, ApiUtils.DEC_2);
        Log.d("playyyyyyy", payload);
        postToGetInbox(payload, this);
    }

    /**
     * Takes the already encrypted string, so a retry after a 401 resends it without encoding it
     * again.
     */
    private void postToGetInbox(String payload, Activity context) {
        progressDialog.showDialog(getString(R.string.getting_data));
        new Retrofit.Builder().baseUrl(ApiUtils.HOST_URL).addConverterFactory(GsonConverterFactory.create()).client(APIService.okHttpClient)
                .build().create(APIService.class).getInbox(new PayloadBody(payload)).enqueue(new Callback<InboxModel>() {
            @Override
            public void onResponse(Call<InboxModel> call, Response<InboxModel> response) {
                progressDialog.dismiss();
                if (!response.isSuccessful()) {
                    if (response.code() == 401) {
                        AuthService.renewToken(context, () -> {
                            postToGetInbox(payload, context);
                        });
                    } else
                        MessageDialog.showDialog(context, "Error Number " + response.message(), 0);
                    return;
                }
                model = response.body();
                // An HTTP success is not enough: the body must be present and its own status field
                // must equal 200 before the views are filled.
                if (model == null || model.getStatus() != 200) {
                    MessageDialog.showDialog(context, "Error Number " + response.body(), 0);
                    return;
                }
                setData();
            }

            @Override
            public void onFailure(Call<InboxModel> call, Throwable t) {
                progressDialog.dismiss();
                // Unlike HTTP errors, a transport failure shows the exception message with dialog
                // type 1.
                MessageDialog.showDialog(context, "Error " + t.getMessage(), 1);
            }
        });
    }

    private void setData() {
        txt_message_title.setText(String.valueOf(model.getData().getTitle()));
        txt_message_body.setText(String.valueOf(model.getData().getBody()));
        txt_date.setText(String.valueOf(model.getData().getDateUpdated()));

        // A recipient of "all" links to the full user list. Any other value is treated as a user
        // id and passed as the "id" extra to UserActivity.
        if (model.getData().getSentTo().equals("all")) {
            txt_sent_to.setText(getString(R.string.all));
            txt_sent_to.setOnClickListener(view -> {
                startActivity(new Intent(InboxViewActivity.this, UsersListActivity.class));
            });
        } else {
            txt_sent_to.setText(model.getData().getSentTo());
            txt_sent_to.setOnClickListener(view -> {
                startActivity(new Intent(InboxViewActivity.this, UserActivity.class)
                        .putExtra("id", model.getData().getSentTo()));
            });
        }


        // Without an image URL the whole image area is hidden. Otherwise the spinner stays until
        // Picasso reports success, which shows the image. A load error shows a toast and hides the
        // area.
        if (model.getData().getImage() == null) {
            lay_image.setVisibility(View.GONE);
        } else {
            Picasso.get().load(model.getData().getImage()).into(img_preview, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    img_preview.setVisibility(View.VISIBLE);
                    progress_image.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {
                    Toast.makeText(InboxViewActivity.this,
                            "Can no load image" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    lay_image.setVisibility(View.GONE);
                }
            });

        }
    }
}
