/*
 * Shows the server's details for one card pin. The pin comes from the text field through the check
 * button, or from a "pin" extra such as CardsScannerActivity sends when a row is tapped. Either
 * way checkCard blanks the fields, builds a pin query in the shared ApiUtils.PAYLOAD_MAP, encrypts
 * and posts it, and putData fills the fields from a status 200 reply. The camera layout opens
 * CardsScannerActivity to check many pins from one image.
 */
package com.braledor.sas4manager2.Activities.Cards;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braledor.sas4manager2.Activities.UserService.UsersListActivity;
import com.braledor.sas4manager2.BaseActivity;
import com.braledor.sas4manager2.Dialogs.MatProgressDialog;
import com.braledor.sas4manager2.Dialogs.MessageDialog;
import com.braledor.sas4manager2.ExtraServices.Dialog;
import com.braledor.sas4manager2.HomeScreenService.Utils;
import com.braledor.sas4manager2.Models.CardsModels.CheckCardModel;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.Services.APIService;
import com.braledor.sas4manager2.Services.Api.AuthService;
import com.braledor.sas4manager2.Services.ApiUtils;
import com.braledor.sas4manager2.Services.CryptoJV;
import com.braledor.sas4manager2.Services.DateDifference;
import com.braledor.sas4manager2.Services.JsonEncoder;
import com.braledor.sas4manager2.Services.PayloadBody;
import com.braledor.sas4manager2.Services.ReplaceArabicNumbers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CheckCardActivity extends BaseActivity {
    TextView txt_card_number, txt_card_type, txt_card_value, txt_used_at, txt_used_since, txt_status, txt_used_by;
    EditText txt_card;
    Button btn_check;
    /**
     * Holds the latest response body; putData reads from it, so it must be assigned before putData
     * runs.
     */
    CheckCardModel model;
    MatProgressDialog progressDialog;
    LinearLayout lay_camera_scan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.CHECK_FLOATING(this,false);
        setContentView(R.layout.activity_check_card);
        initComponents();
        checkIntents();
    }

    /**
     * Runs after initComponents because it writes to txt_card and checkCard shows progressDialog.
     * A pin from the extra skips the empty-field check that the button applies.
     */
    private void checkIntents() {
        if (getIntent().getStringExtra("pin")!=null){
            txt_card.setText(getIntent().getStringExtra("pin"));
            checkCard();
        }
    }

    private void initComponents() {
        txt_card_number = findViewById(R.id.txt_card_number);
        txt_card_type = findViewById(R.id.txt_card_type);
        txt_card_value = findViewById(R.id.txt_card_value);
        txt_used_at = findViewById(R.id.txt_used_at);
        txt_used_since = findViewById(R.id.txt_used_since);
        txt_status = findViewById(R.id.txt_status);
        txt_card = findViewById(R.id.txt_card);
        btn_check = findViewById(R.id.btn_check);
        txt_used_by = findViewById(R.id.txt_used_by);
        lay_camera_scan = findViewById(R.id.lay_camera_scan);
        progressDialog = new MatProgressDialog(this);
        // Non-cancelable, so back cannot close it; both callback methods dismiss it before
        // anything else.
        progressDialog.setCancelable(false);
        initActions();
    }

    private void initActions() {
        btn_check.setOnClickListener(view -> {
            if (TextUtils.isEmpty(txt_card.getText().toString())){
                Toast.makeText(this,R.string.please_enter_card_number,Toast.LENGTH_SHORT).show();
                return;
            }
            checkCard();
        });
        lay_camera_scan.setOnClickListener(view -> {
            startActivity(new Intent(this,CardsScannerActivity.class));
        });
    }

    private void clearData() {
        txt_card_number.setText("----");
        txt_card_type.setText("----");
        txt_card_value.setText("----");
        txt_used_at.setText("---");
        txt_used_since.setText("---");
        txt_status.setText("---");
        txt_used_by.setText("----");
    }

    private void checkCard() {
        // Fields are blanked first, so a failed or rejected check leaves dashes rather than the
        // previous card's details.
        clearData();
        // The static map is shared with other screens, so it is cleared before the two keys are
        // set.
        ApiUtils.PAYLOAD_MAP.clear();
        ApiUtils.PAYLOAD_MAP.put("type", "pin");
        ApiUtils.PAYLOAD_MAP.put("keyword",
                ReplaceArabicNumbers.REPLACE(txt_card.getText().toString())
        );
        String json = new JsonEncoder(ApiUtils.PAYLOAD_MAP).getJson();

        String payload = CryptoJV.encrypt(json, ApiUtils.SECRET);
        PostToCheck(payload,this);
    }

    private void PostToCheck(String content, Activity c) {
        progressDialog.showDialog(getString(R.string.getting_data));
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.GET_BASE_URL(this))
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient)
                .build();
        APIService apiService = retrofit.create(APIService.class);

        Call<CheckCardModel> call = apiService.checkCard(new PayloadBody(content),"Bearer " + ApiUtils.KEY);

        call.enqueue(new Callback<CheckCardModel>() {
            @Override
            public void onResponse(Call<CheckCardModel> call, Response<CheckCardModel> response) {
                progressDialog.dismiss();

                // On 401 the same encrypted payload is reposted once AuthService.renewToken calls
                // back; other HTTP errors show the code and message in a dialog.
                if (!response.isSuccessful()) {
                    if (response.code() == 401) {
                        AuthService.renewToken(c, () ->{
                            PostToCheck(content,c);
                        });
                    } else
                        MessageDialog.showDialog(c,"Error Number " + response.code() + " "+ response.message() ,0);

                    return;
                }

                model = response.body();

                // A missing body leaves the fields at their dashes with no message.
                if ( model == null) return;

                // Any non-200 status is treated as an unknown pin and reported with the wrong-card
                // message.
                if ( model.getStatus() == 200) {
                    putData();
                }else {
                    MessageDialog.showDialog(c,getString(R.string.wrong_card_number),1);
                }
            }

            @Override
            public void onFailure(Call<CheckCardModel> call, Throwable t) {
                progressDialog.dismiss();
                Dialog.TRY_AGAIN(c,()->{PostToCheck(content,c);});

            }

        });
    }

    private void putData() {
        txt_card_number.setText(String.valueOf(model.getData().getPin()));
        String type;
        // Only a type whose string form is exactly "Refill" gets the localized label; any other
        // value, null included, shows dashes.
        if (String.valueOf(model.getData().getType()).equals("Refill")){
            type = getString(R.string.refill_card);
        }else {
            type = "-----";
        }
        txt_card_type.setText(type);
        // The value is followed by a space and ApiUtils.BASE_BOUND, so a value of 5000 shows as
        // "5000 " plus that text.
        txt_card_value.setText(model.getData().getValue() + " " + ApiUtils.BASE_BOUND);
        if (model.getData().getUsedAt()!=null){
            txt_status.setText(getString(R.string.used_card));
            txt_used_at.setText(String.valueOf(model.getData().getUsedAt()));
            txt_used_by.setText(String.valueOf(model.getData().getUsedBy()));
            txt_used_by.setTextColor(getResources().getColor(R.color.phoneColor));
            // The user name becomes a link that opens UsersListActivity with the name as its
            // "search" extra.
            txt_used_by.setOnClickListener(view -> startActivity(new Intent(this,UsersListActivity.class).putExtra("search",txt_used_by.getText().toString())));
            // The current time is formatted as yyyy-MM-dd HH:mm:ss with Locale.ENGLISH, giving
            // ASCII digits whatever the device locale, and is passed with usedAt to
            // DateDifference.findDifference.
            String currentDateandTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
            txt_used_since.setText(DateDifference.findDifference(String.valueOf(model.getData().getUsedAt()),currentDateandTime,this));
        }else {
            // The listener and colour are reset because the same views are reused across checks;
            // without this, a used card checked earlier would leave its user link active on an
            // unused one.
            txt_used_by.setOnClickListener(view -> {
            });
            txt_used_by.setTextColor(getResources().getColor(R.color.txt_color_black));

            // For an unused card the used-at and elapsed-time fields keep the dashes set by
            // clearData.
            txt_status.setText(getString(R.string.unused_card));
        }
    }
}
