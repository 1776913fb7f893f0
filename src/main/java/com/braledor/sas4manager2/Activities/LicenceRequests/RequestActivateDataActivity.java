/*
 * Shows one activation request, fetched from the server by the id in the "row_id" intent extra,
 * and displays its details and status. onCreate binds the views, then checkIntents stores the id
 * and calls getData. getData also runs again from onNewIntent, onResume and pull-to-refresh. A
 * successful response is kept in the shared model field, and setData fills the labels, image and
 * status row from it. Failed calls show a dialog, and a network failure offers a try-again button
 * that repeats the request.
 */
package com.braledor.sas4manager2.Activities.LicenceRequests;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.braledor.sas4manager2.BaseActivity;
import com.braledor.sas4manager2.ExtraServices.Dialog;
import com.braledor.sas4manager2.ExtraServices.Do;
import com.braledor.sas4manager2.HomeScreenService.Utils;
import com.braledor.sas4manager2.Models.ActivationRequestsModels.ActivateRequestModel;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.Services.APIService;
import com.braledor.sas4manager2.Services.ApiUtils;
import com.braledor.sas4manager2.Services.ResponseChecker;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RequestActivateDataActivity extends BaseActivity {


    /**
     * Last successful response body; stays null until the first request returns, which is why the
     * image click handler checks it.
     */
    ActivateRequestModel model;
    /**
     * Request id read from the intent and passed to getActivateRequestData on every fetch.
     */
    String ID;
    TextView txt_licence, txt_sent_from, txt_amount, txt_name, txt_max_users, txt_comment, txt_status, txt_contact_number, txt_rejected_for;
    PhotoView img_request;
    SwipeRefreshLayout swipe_refresh;
    ProgressDialog progressDialog;
    Toolbar toolbar;
    TableRow row_rejected_reason;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Utils.CHECK_FLOATING(this, false);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_activate_data);

        initComponents();
        // Must follow initComponents, because getData immediately uses progressDialog and
        // swipe_refresh, which are bound there.
        checkIntents(getIntent());
    }

    private void initComponents() {
        toolbar = findViewById(R.id.toolbar);

        img_request = findViewById(R.id.img_request);
        txt_licence = findViewById(R.id.txt_licence);
        txt_sent_from = findViewById(R.id.txt_sent_from);
        txt_amount = findViewById(R.id.txt_amount);
        txt_name = findViewById(R.id.txt_name);
        txt_max_users = findViewById(R.id.txt_max_users);
        txt_comment = findViewById(R.id.txt_comment);
        swipe_refresh = findViewById(R.id.swipe_refresh);
        txt_contact_number = findViewById(R.id.txt_contact_number);
        txt_rejected_for = findViewById(R.id.txt_rejected_for);
        row_rejected_reason = findViewById(R.id.row_rejected_reason);

        txt_status = findViewById(R.id.txt_status);

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(R.string.getting_data);
        progressDialog.setMessage(getString(R.string.please_wait));

        // On first creation ID has not been read yet, because checkIntents runs after this method;
        // setData later replaces the title with the licence.
        toolbar.setTitle(ID);

        initActions();

    }

    private void initActions() {
        img_request.setOnClickListener(view -> {
            // Tapping does nothing until data has arrived and the request actually carries an
            // image.
            if (model != null && model.getData().getImage() != null) {
                Dialog.IMAGE_VIEW_DIALOG(RequestActivateDataActivity.this, model.getData().getImage());
            }
        });

        swipe_refresh.setOnRefreshListener(() -> getData(RequestActivateDataActivity.this));
    }

    /**
     * Builds a new Retrofit client against ApiUtils.HOST_URL on each call, and shows the progress
     * dialog until the callback dismisses it.
     */
    private void getData(Activity context) {
        progressDialog.show();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.HOST_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        APIService apiService = retrofit.create(APIService.class);

        apiService.getActivateRequestData(ID).enqueue(new Callback<ActivateRequestModel>() {
            @Override
            public void onResponse(@NonNull Call<ActivateRequestModel> call, @NonNull Response<ActivateRequestModel> response) {
                // Both the progress dialog and the swipe spinner are cleared on every outcome, so
                // neither stays visible after an error.
                progressDialog.dismiss();
                swipe_refresh.setRefreshing(false);
                // A non-2xx reply keeps the previous model and shows a message that
                // ResponseChecker builds from the HTTP code and reason.
                if (!response.isSuccessful()) {
                    Dialog.SHOW_MESSAGE(context,
                            RequestActivateDataActivity.this.getString(R.string.something_went_wrong),
                            ResponseChecker.getMessage(response.code(), response.message()));
                    return;
                }
                model = response.body();
                setData();
            }

            @Override
            public void onFailure(@NonNull Call<ActivateRequestModel> call, @NonNull Throwable t) {
                progressDialog.dismiss();
                swipe_refresh.setRefreshing(false);

                t.printStackTrace();
                // The try-again button calls getData with the same context, which shows the
                // progress dialog again and resends the request for the current ID.
                new AlertDialog.Builder(context)
                        .setTitle(R.string.something_went_wrong)
                        .setMessage(t.getMessage())
                        .setPositiveButton(getString(R.string.try_again), (dialog, which) -> {
                            getData(context);
                            dialog.dismiss();
                        })
                        .show();
            }
        });
    }

    /**
     * Copies fields from model into the views; the toolbar title becomes the licence, e.g. licence
     * 1024 gives the title "1024".
     */
    private void setData() {
        ActivateRequestModel.Data data = model.getData();
        if (data.getImage() != null) {
            loadImage(data.getImage());
        }
        txt_licence.setText(String.valueOf(data.getLicence()));
        // Prefixes the amount with a dollar sign, so an amount of 25 is shown as "$25".
        txt_amount.setText("$" + data.getMoneyAmount());
        txt_name.setText(String.valueOf(data.getName()));
        txt_max_users.setText(String.valueOf(data.getUsersAmount()));
        txt_sent_from.setText(String.valueOf(data.getSentFrom()));
        toolbar.setTitle(String.valueOf(data.getLicence()));

        // The comment row is shown only for a non-null, non-empty comment and is removed
        // otherwise, so a stale comment does not remain after a refresh.
        if (data.getComment() != null && !data.getComment().equals("")) {
            Do.SHOW(findViewById(R.id.row_comment));
            txt_comment.setText(String.valueOf(data.getComment()));
        } else {
            Do.REMOVE(findViewById(R.id.row_comment));
        }

        // A null contact number leaves whatever text the view already holds.
        if (data.getContactNumber() != null) {
            txt_contact_number.setText(data.getContactNumber());
        }

        setStatusAndActions(data.getDone(), data.getAccepted());
    }

    /**
     * done == 1 means the request is decided: accepted == 1 shows green "activated", and any other
     * value shows red "rejected" plus the reason row when a reason exists. Any done value other
     * than 1 shows blue "waiting"; for example done=1 and accepted=0 gives rejected.
     */
    private void setStatusAndActions(byte done, byte accepted) {

        Do.SHOW(txt_status);

        if (done == 1) {
            if (accepted == 1) {
                txt_status.setText(R.string.activated);
                txt_status.setTextColor(Color.GREEN);
            } else {
                txt_status.setText(R.string.rejected);
                txt_status.setTextColor(Color.RED);

                if (model.getData().getRejectReason() != null) {
                    Do.SHOW(row_rejected_reason);
                    txt_rejected_for.setText(model.getData().getRejectReason());
                }
            }
            return;
        }

        txt_status.setText(R.string.waiting_for_response);
        txt_status.setTextColor(Color.BLUE);
    }


    /**
     * Glide loads the URL into the zoomable PhotoView and shows a spinning placeholder (5 px
     * stroke, 30 px radius) until the image arrives.
     */
    private void loadImage(String url) {
        CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(this);
        circularProgressDrawable.setStrokeWidth(5f);
        circularProgressDrawable.setCenterRadius(30f);
        circularProgressDrawable.start();
        Glide.with(this)
                .load(url)
                .placeholder(circularProgressDrawable)
                .into(img_request);
    }

    /**
     * When an existing instance is reused with a new intent, the new id is read and fetched.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        checkIntents(intent);
    }

    private void checkIntents(Intent intent) {
        ID = intent.getStringExtra("row_id");
        getData(this);
    }

    /**
     * Refetches each time the activity returns to the foreground, including right after onCreate,
     * so the details stay current after leaving the screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getData(this);
    }
}
