/*
 * Lets a manager fill a form and ask the server to generate a batch of either refill cards or
 * prepaid users, then optionally save that request under a name. onCreate binds the views and
 * listeners, fills the fixed-choice spinners and starts two asynchronous fetches whose lists back
 * the parent and profile spinners by index. The generate button validates the form, writes the
 * choices into the shared ApiUtils.PAYLOAD_MAP, turns it into JSON, encrypts it with CryptoJV and
 * posts it. A reply status of 200 leads to the save dialogs, which reuse the same shared map and
 * post the encrypted generation string wrapped in a second encrypted request. Transport failures
 * offer a retry through Dialog.TRY_AGAIN, and a 401 from the three calls that send the bearer key
 * renews the token and repeats the call.
 */
package com.braledor.sas4manager2.Activities.Cards;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.braledor.sas4manager2.BaseActivity;
import com.braledor.sas4manager2.Dialogs.MatProgressDialog;
import com.braledor.sas4manager2.Dialogs.MessageDialog;
import com.braledor.sas4manager2.ExtraServices.Dialog;
import com.braledor.sas4manager2.HomeScreenService.Utils;
import com.braledor.sas4manager2.Models.ActivateModels.ResponseModel;
import com.braledor.sas4manager2.Models.ManagersModels.ManagersModel;
import com.braledor.sas4manager2.Models.Profiles.Datum;
import com.braledor.sas4manager2.Models.Profiles.ProfilesModel;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.Services.APIService;
import com.braledor.sas4manager2.Services.Api.AuthService;
import com.braledor.sas4manager2.Services.ApiUtils;
import com.braledor.sas4manager2.Services.CryptoJV;
import com.braledor.sas4manager2.Services.DateDifference;
import com.braledor.sas4manager2.Services.JsonEncoder;
import com.braledor.sas4manager2.Services.PayloadBody;
import com.braledor.sas4manager2.Services.PermissionChecker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Form state lives in fields shared by the listeners and the network callbacks; both run on the
 * main thread, since Retrofit's enqueue delivers callbacks there on Android.
 */
public class GenerateCardsActivity extends BaseActivity {
    EditText txt_expiration, txt_quantity, txt_value, txt_sessions, txt_fixed_pass;
    MaterialSpinner spinner_type, spinner_user_size, spinner_pass_size, spinner_pin_size, spinner_parent
            , spinner_profiles;
    /**
     * The type and size lists hold the exact strings their spinners show, so a spinner's selected
     * index reads its value back from the list; listManagers and listProfiles hold display names
     * built in the same order as list_managers and list_profiles.
     */
    List<String> list_type, list_user_size, list_pass_size, list_pin_size, listManagers = new ArrayList<>(),
            listProfiles = new ArrayList<>();
    Button btn_generate;
    SwitchMaterial switch_mac_login, switch_user_equal_pass, switch_auto_active, switch_fixed_pass;
    ImageView img_calendar;
    Toolbar toolbar;
    private DatePickerDialog datePickerDialog;
    private DatePickerDialog.OnDateSetListener mDateSetListener;
    /**
     * Server data that getProfiles and getManagers replace wholesale; both start empty, so allIsOk
     * reports missing data until the fetches return.
     */
    List<Datum> list_profiles = new ArrayList<>();
    List<com.braledor.sas4manager2.Models.ManagersModels.Datum> list_managers = new ArrayList<>();
    TextView txt_expire_after;
    /**
     * Flags mirrored from the type spinner and the switches, read by allIsOk and
     * startPuttingPayload; refill starts true to match a type list whose first entry is the refill
     * type.
     */
    boolean refill = true, auto_active = false, username_equals_password = false, fixedPassword = false
            , mac_login = false;
    LinearLayout lay_user_card, lay_auto_active, lay_pass, lay_fixed_pass, lay_pin;
    /**
     * One progress dialog shared by every request in this screen; each callback dismisses it on
     * reply or on failure.
     */
    MatProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.CHECK_FLOATING(this, false);
        setContentView(R.layout.activity_generate_cards);
        // Views must be bound before initSpinners fills them; the two fetches then run
        // concurrently and fill their spinners when replies arrive.
        initComponents();
        initSpinners();
        getManagers(this);
        getProfiles(this);
    }

    private void initSpinners() {
        list_type = new ArrayList<>();
        list_user_size = new ArrayList<>();
        list_pass_size = new ArrayList<>();
        list_pin_size = new ArrayList<>();
        // Type entries depend on the manager's permissions, so the list may hold two, one or no
        // entries; the type listener therefore compares by text, not by position.
        if (PermissionChecker.HAS_PERMISSION("prm_cards_generate_refill"))
            list_type.add("Refill Card");
        if (PermissionChecker.HAS_PERMISSION("prm_cards_generate_user"))
            list_type.add("Prepaid User");
        // Pin, username and password lengths share the same fixed choices; startPuttingPayload
        // reads them back by the selected index.
        list_pin_size.add("4");
        list_pin_size.add("6");
        list_pin_size.add("8");
        list_pin_size.add("10");
        list_pin_size.add("12");
        list_user_size.add("4");
        list_user_size.add("6");
        list_user_size.add("8");
        list_user_size.add("10");
        list_user_size.add("12");
        list_pass_size.add("4");
        list_pass_size.add("6");
        list_pass_size.add("8");
        list_pass_size.add("10");
        list_pass_size.add("12");

        spinner_type.setItems(list_type);
        // setItems fires no selection, so a list that starts with the prepaid type sets the form up for it here.
        if (list_type.indexOf("Prepaid User") == 0)
            setAsPrepaid();
        spinner_pin_size.setItems(list_pin_size);
        spinner_user_size.setItems(list_user_size);
        spinner_pass_size.setItems(list_pass_size);
    }

    private void initComponents() {
        txt_expiration = findViewById(R.id.txt_expiration);
        txt_quantity = findViewById(R.id.txt_quantity);
        txt_value = findViewById(R.id.txt_value);
        txt_sessions = findViewById(R.id.txt_sessions);
        txt_expire_after = findViewById(R.id.txt_expire_after);
        txt_fixed_pass = findViewById(R.id.txt_fixed_pass);
        spinner_type = findViewById(R.id.spinner_type);
        spinner_user_size = findViewById(R.id.spinner_user_size);
        spinner_pass_size = findViewById(R.id.spinner_pass_size);
        spinner_pin_size = findViewById(R.id.spinner_pin_size);
        spinner_parent = findViewById(R.id.spinner_parent);
        spinner_profiles = findViewById(R.id.spinner_profiles);
        switch_mac_login = findViewById(R.id.switch_mac_login);
        switch_user_equal_pass = findViewById(R.id.switch_user_equal_pass);
        switch_auto_active = findViewById(R.id.switch_auto_active);
        switch_fixed_pass = findViewById(R.id.switch_fixed_pass);
        img_calendar = findViewById(R.id.img_calendar);
        btn_generate = findViewById(R.id.btn_generate);
        toolbar = findViewById(R.id.toolbar);
        lay_user_card = findViewById(R.id.lay_user_card);
        lay_auto_active = findViewById(R.id.lay_auto_active);
        lay_pass = findViewById(R.id.lay_pass);
        lay_fixed_pass = findViewById(R.id.lay_fixed_pass);
        lay_pin = findViewById(R.id.lay_pin);
        // The expiration field defaults to the current moment in the same pattern used for the
        // "now" side of DateDifference; if no date is picked, this text is sent as it stands.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        String date = format.format(new Date());
        txt_expiration.setText(date);
        toolbar.inflateMenu(R.menu.refresh_history_menu);
        progressDialog = new MatProgressDialog(this);
        init_actions();
    }

    private void init_actions() {
        // Refresh reloads both server lists; returning false leaves the click unconsumed.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.nav_refresh) {
                    getManagers(GenerateCardsActivity.this);
                    getProfiles(GenerateCardsActivity.this);
                }
                if (item.getItemId() == R.id.nav_print_history)
                    startActivity(new Intent(GenerateCardsActivity.this, CardsGeneratorHistoryActivity.class));
                return false;
            }
        });
        img_calendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field's current text seeds the picker so it opens on the chosen date; text
                // that doesn't parse falls back to today.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.ENGLISH);
                Calendar cal = Calendar.getInstance();
                try {
                    cal.setTime(format.parse(txt_expiration.getText().toString()));
                } catch (ParseException e) {
                    cal = Calendar.getInstance();
                    e.printStackTrace();
                }
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);

                // mDateSetListener is read when this click runs, so assigning it later in
                // init_actions is early enough.
                datePickerDialog = new DatePickerDialog(
                        GenerateCardsActivity.this,
                        android.R.style.Theme_Holo_Light_Dialog_MinWidth,
                        mDateSetListener,
                        year, month, day);
                datePickerDialog.getWindow().setBackgroundDrawable(
                        new ColorDrawable(
                                Color.TRANSPARENT
                        )
                );
                datePickerDialog.show();
            }
        });

        mDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // DatePicker months are 0-based, hence the +1; parts are not zero-padded, so month
                // 2 and day 5 give "-3-5 00:00:00" after the year, and the time is always
                // midnight.
                String date = year + "-" + (month + 1) + "-" + day + " " + "00:00:00";
                txt_expiration.setText(replaceArabicNumbers(date));
                // The "expire after" label spans from now to the chosen midnight, with both
                // strings in ASCII digits.
                String diff = DateDifference.findDifference(
                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date())
                        , replaceArabicNumbers(date), GenerateCardsActivity.this);
                txt_expire_after.setText(diff);
            }
        };

        spinner_type.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                // Any item other than the refill text, the prepaid one included, switches to
                // prepaid mode.
                if ("Refill Card".equals(item))
                    setAsRefill();
                else
                    setAsPrepaid();
            }
        });

        switch_auto_active.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // In prepaid mode setAsPrepaid checks and locks this switch, so auto_active is
                // true there through this listener; in refill mode the user decides, and true
                // makes allIsOk demand profiles and the payload carry profile_id.
                auto_active = isChecked;
                if (isChecked)
                    lay_auto_active.setVisibility(View.VISIBLE);
                else
                    lay_auto_active.setVisibility(View.GONE);
            }
        });

        switch_fixed_pass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                fixedPassword = isChecked;
                // Fixed password and username-equals-password exclude each other: turning this on
                // clears and locks the other switch and hides the password-size row.
                if (isChecked) {
                    lay_fixed_pass.setVisibility(View.VISIBLE);
                    switch_user_equal_pass.setChecked(false);
                    username_equals_password = false;
                    switch_user_equal_pass.setEnabled(false);
                    // This must follow setChecked(false), whose listener would otherwise show the
                    // password row again.
                    lay_pass.setVisibility(View.GONE);
                } else {
                    // Turning it off re-enables the other switch but leaves it unchecked; the
                    // fixed password text is still sent, with use_fixed_password false.
                    lay_fixed_pass.setVisibility(View.GONE);
                    lay_pass.setVisibility(View.VISIBLE);
                    switch_user_equal_pass.setEnabled(true);
                }
            }
        });

        switch_user_equal_pass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Hiding the password-size row is only visual; password_size is still read from
                // its spinner in the payload.
                username_equals_password = isChecked;
                if (isChecked)
                    lay_pass.setVisibility(View.GONE);
                else
                    lay_pass.setVisibility(View.VISIBLE);
            }
        });

        switch_mac_login.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                mac_login = isChecked;
            }
        });

        btn_generate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                generateSeries();
            }
        });
    }

    /**
     * Builds and posts the payload only when validation returns no message.
     */
    private void generateSeries() {
        if (allIsOk() != null)
            Toast.makeText(this, allIsOk(), Toast.LENGTH_SHORT).show();
        else {
            startPuttingPayload();
        }
    }

    /**
     * Returns null when the form can be sent, otherwise the message to show. Every type needs
     * expiration, quantity, value and a loaded manager list; profiles are needed in prepaid mode
     * or with auto-activation on. Refill needs nothing more, while prepaid also needs a session
     * count and, with a fixed password, its text. Only emptiness is checked. Example: prepaid with
     * empty sessions returns the please-enter-all-data string.
     */
    private String allIsOk() {
        String allIsOkErrorMessage = null;
        if (TextUtils.isEmpty(txt_expiration.getText()) ||
                TextUtils.isEmpty(txt_quantity.getText()) ||
                TextUtils.isEmpty(txt_value.getText()) ||
                list_managers.isEmpty() ||
                ((!refill || auto_active) && list_profiles.isEmpty()))
            allIsOkErrorMessage = getString(R.string.please_enter_all_data);
        else if (refill) {
        } else {
            if (TextUtils.isEmpty(txt_sessions.getText()))
                allIsOkErrorMessage = getString(R.string.please_enter_all_data);
            else if (fixedPassword && TextUtils.isEmpty(txt_fixed_pass.getText()))
                allIsOkErrorMessage = getString(R.string.please_enter_all_data);
        }
        return allIsOkErrorMessage;
    }


    /**
     * Refill mode shows the PIN row, hides the prepaid-only rows and unchecks auto-activation
     * while leaving it switchable.
     */
    private void setAsRefill() {
        refill = true;
        lay_pin.setVisibility(View.VISIBLE);
        lay_user_card.setVisibility(View.GONE);
        lay_auto_active.setVisibility(View.GONE);
        switch_auto_active.setChecked(false);
        switch_auto_active.setEnabled(true);
    }

    /**
     * Prepaid mode hides the PIN row, shows the user rows and forces auto-activation on by
     * checking and disabling its switch, whose listener then sets auto_active.
     */
    private void setAsPrepaid() {
        refill = false;
        lay_pin.setVisibility(View.GONE);
        lay_user_card.setVisibility(View.VISIBLE);
        lay_auto_active.setVisibility(View.VISIBLE);
        switch_auto_active.setChecked(true);
        switch_auto_active.setEnabled(false);
    }

    /**
     * Relies on allIsOk having passed, so list_managers and, where read, list_profiles are
     * non-empty, and on spinner indexes lining up with those lists. The shared map is cleared
     * first so keys from an earlier request, a save request included, don't carry into this one.
     */
    private void startPuttingPayload() {
        ApiUtils.PAYLOAD_MAP.clear();
        if (refill) {
            // Refill sends pin_size as the selected string, for example "8", while prepaid parses
            // its sizes to numbers.
            ApiUtils.PAYLOAD_MAP.put("type", 0);
            ApiUtils.PAYLOAD_MAP.put("pin_size", list_pin_size.get(spinner_pin_size.getSelectedIndex()));
            if (auto_active) {
                ApiUtils.PAYLOAD_MAP.put("auto_activate", true);
                ApiUtils.PAYLOAD_MAP.put("profile_id", list_profiles.get(spinner_profiles.getSelectedIndex()).getId());
            }
        } else {
            ApiUtils.PAYLOAD_MAP.put("type", 1);
            ApiUtils.PAYLOAD_MAP.put("profile_id", list_profiles.get(spinner_profiles.getSelectedIndex()).getId());
            // Index 2 of the size list is "8", sent as the integer 8.
            ApiUtils.PAYLOAD_MAP.put("username_size", Integer.parseInt(list_user_size.get(spinner_user_size.getSelectedIndex())));
            ApiUtils.PAYLOAD_MAP.put("password_size", Integer.parseInt(list_pass_size.get(spinner_pass_size.getSelectedIndex())));
            ApiUtils.PAYLOAD_MAP.put("mac_login", mac_login);
            ApiUtils.PAYLOAD_MAP.put("use_fixed_password", fixedPassword);
            // fixed_password and sim_sessions go as text whatever the switches say, alongside the
            // use_fixed_password and password_username flags.
            ApiUtils.PAYLOAD_MAP.put("fixed_password", txt_fixed_pass.getText().toString());
            ApiUtils.PAYLOAD_MAP.put("password_username", username_equals_password);
            ApiUtils.PAYLOAD_MAP.put("sim_sessions", txt_sessions.getText().toString());
        }

        ApiUtils.PAYLOAD_MAP.put("qty", txt_quantity.getText().toString());
        ApiUtils.PAYLOAD_MAP.put("value", txt_value.getText().toString());
        ApiUtils.PAYLOAD_MAP.put("expiration", txt_expiration.getText().toString());
        // prefix is always sent as an explicit null.
        ApiUtils.PAYLOAD_MAP.put("prefix", null);
        // owner is the id of the manager chosen in the parent spinner, which addManagersToSpinner
        // presets to the logged-in manager.
        ApiUtils.PAYLOAD_MAP.put("owner", list_managers.get(spinner_parent.getSelectedIndex()).getId());

        // The map becomes JSON and then passes through CryptoJV.encrypt with ApiUtils.SECRET; the
        // encrypted string is what gets posted and later offered for saving.
        String json = new JsonEncoder(ApiUtils.PAYLOAD_MAP).getJson();

        String payload = CryptoJV.encrypt(json, ApiUtils.SECRET);
        Log.d("playyyyyyy", payload);

        postToGenerate(payload, this);
    }

    /**
     * Builds a Retrofit client against the account's base URL and posts the encrypted payload with
     * the bearer key. A 401 renews the token and resends the same payload; other HTTP errors show
     * the code and message. On an HTTP success only body status 200 counts; otherwise the body's
     * error, or failing that its message, is shown, and a null body shows nothing.
     */
    private void postToGenerate(final String payload, Activity activity) {
        progressDialog.showDialog(getString(R.string.generating_cards));
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.GET_BASE_URL(this))
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient)
                .build();

        APIService api = retrofit.create(APIService.class);
        PayloadBody payloadBody = new PayloadBody(payload);
        Call<ResponseModel> call = api.generate_cards("Bearer " + ApiUtils.KEY, payloadBody);
        call.enqueue(new Callback<ResponseModel>() {
            @Override
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                progressDialog.dismiss();
                if (!response.isSuccessful()) {
                    switch (response.code()) {
                        case 401:
                            AuthService.renewToken(activity, () -> postToGenerate(payload, activity));
                            break;
                        default:
                            MessageDialog.showDialog(
                                    activity,
                                    "Error Number " + response.code() + " " + response.message(),
                                    0);
                            break;
                    }
                    return;
                }
                ResponseModel responseModel = response.body();
                if (responseModel != null) {
                    if (responseModel.getStatus() == 200) {
                        MessageDialog.showDialog(activity, getString(R.string.cards_generated_successfully), 2);
                        // The save offer receives the encrypted generation string, not the form,
                        // so what gets saved is exactly the string posted here.
                        askToSaveProcess(payload);
                    } else if (responseModel.getError() != null) {
                        MessageDialog.showDialog(activity, responseModel.getError(), 1);
                    } else if (responseModel.getMessage() != null) {
                        MessageDialog.showDialog(activity, responseModel.getMessage(), 1);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseModel> call, Throwable t) {
                progressDialog.dismiss();
                // A transport failure offers to resend the same payload.
                Dialog.TRY_AGAIN(activity, () -> postToGenerate(payload, activity));
            }
        });
    }

    /**
     * Offers to store the generation request; OK leads to the naming dialog, while cancel or a tap
     * outside drops it.
     */
    private void askToSaveProcess(String payload) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(R.string.fast_generating_processes);
        builder.setMessage(getString(R.string.save_process_to_use_later) + getString(R.string.question_mark));
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showProcessNameDialog(payload);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * A blank name shows a toast and opens a fresh copy of this dialog, because the positive
     * button has already closed the current one; this repeats until a name is given or the user
     * cancels.
     */
    private void showProcessNameDialog(String payload) {
        final EditText txt_process_name = new EditText(this);
        txt_process_name.setHint(R.string.process_name);
        txt_process_name.setGravity(Gravity.CENTER);
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.fast_generating_processes))
                .setMessage(R.string.enter_process_name)
                .setView(txt_process_name)
                .setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String process_name = txt_process_name.getText().toString();
                        if (TextUtils.isEmpty(process_name)) {
                            Toast.makeText(GenerateCardsActivity.this, getString(R.string.enter_process_name), Toast.LENGTH_SHORT).show();
                            showProcessNameDialog(payload);
                        } else {
                            saveProcess(process_name, payload);
                        }
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * Clearing the shared map discards the generation keys, which are already encoded in payload.
     * The save request nests the encrypted generation string in new JSON with the name, the
     * logged-in manager's id and ApiUtils.RECIVER_PACKAGE, then encrypts that whole JSON again.
     */
    private void saveProcess(String process_name, String payload) {
        ApiUtils.PAYLOAD_MAP.clear();
        ApiUtils.PAYLOAD_MAP.put("name", process_name);
        ApiUtils.PAYLOAD_MAP.put("payload", payload);
        ApiUtils.PAYLOAD_MAP.put("manager_id", ApiUtils.AUTH_MODEL.getClient().getId());
        ApiUtils.PAYLOAD_MAP.put("licence", ApiUtils.RECIVER_PACKAGE);

        String json = new JsonEncoder(ApiUtils.PAYLOAD_MAP).getJson();
        Log.d("jsssssss", json);

        String saveRequest = CryptoJV.encrypt(json, ApiUtils.SECRET);
        Log.d("playyyyyyy", saveRequest);

        postToSavePayload(saveRequest, this);
    }

    /**
     * Unlike the other calls this one goes to ApiUtils.HOST_URL with no bearer key, so there is no
     * 401 renewal and any HTTP error just shows its code. The toast appears only when the body
     * status is 200.
     */
    private void postToSavePayload(final String payload, Activity activity) {
        progressDialog.showDialog(activity.getString(R.string.saving_process));
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.HOST_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient)
                .build();

        APIService api = retrofit.create(APIService.class);
        PayloadBody payloadBody = new PayloadBody(payload);
        Call<ResponseModel> call = api.insert_generating_process(payloadBody);
        call.enqueue(new Callback<ResponseModel>() {
            @Override
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                progressDialog.dismiss();
                if (!response.isSuccessful()) {
                    MessageDialog.showDialog(
                            activity,
                            "Error Number " + response.code() + " " + response.message(),
                            0);
                    return;
                }
                ResponseModel responseModel = response.body();
                if (responseModel != null) {
                    if (responseModel.getStatus() == 200) {
                        Toast.makeText(GenerateCardsActivity.this, getString(R.string.data_saved), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseModel> call, Throwable t) {
                progressDialog.dismiss();
                Dialog.TRY_AGAIN(activity, () -> postToSavePayload(payload, activity));
            }
        });
    }

    /**
     * Replaces list_managers with the server list and rebuilds the parent spinner; a 401 renews
     * the token and reruns the fetch, and a null body keeps the old list.
     */
    private void getManagers(Activity activity) {
        progressDialog.showDialog(getString(R.string.getting_data));
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.GET_BASE_URL(this))
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient)
                .build();

        APIService api = retrofit.create(APIService.class);
        Call<ManagersModel> call = api.get_managers("Bearer " + ApiUtils.KEY);
        call.enqueue(new Callback<ManagersModel>() {
            @Override
            public void onResponse(Call<ManagersModel> call, Response<ManagersModel> response) {
                progressDialog.dismiss();
                if (!response.isSuccessful()) {
                    switch (response.code()) {
                        case 401:
                            AuthService.renewToken(activity, () -> getManagers(activity));
                            break;
                        default:
                            MessageDialog.showDialog(
                                    activity,
                                    "Error Number " + response.code() + " " + response.message(),
                                    0);
                            break;
                    }
                    return;
                }
                ManagersModel managers = response.body();
                if (managers != null) {
                    list_managers = managers.getData();
                    addManagersToSpinner();
                }
            }

            @Override
            public void onFailure(Call<ManagersModel> call, Throwable t) {
                progressDialog.dismiss();
                Dialog.TRY_AGAIN(activity, () -> getManagers(activity));
            }
        });
    }

    /**
     * Follows the same flow as getManagers for profiles, passing a fixed second argument to
     * getProfiles; the refresh menu item reruns both.
     */
    private void getProfiles(Activity activity) {
        progressDialog.showDialog(getString(R.string.getting_data));
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.GET_BASE_URL(this))
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient)
                .build();

        APIService api = retrofit.create(APIService.class);
        Call<ProfilesModel> call = api.getProfiles("Bearer " + ApiUtils.KEY, "4");
        call.enqueue(new Callback<ProfilesModel>() {
            @Override
            public void onResponse(Call<ProfilesModel> call, Response<ProfilesModel> response) {
                progressDialog.dismiss();
                if (!response.isSuccessful()) {
                    switch (response.code()) {
                        case 401:
                            AuthService.renewToken(activity, () -> getProfiles(activity));
                            break;
                        default:
                            MessageDialog.showDialog(
                                    activity,
                                    "Error Number " + response.code() + " " + response.message(),
                                    0);
                            break;
                    }
                    return;
                }
                ProfilesModel profiles = response.body();
                if (profiles != null) {
                    list_profiles = profiles.getData();
                    addProfilesToSpinner();
                }
            }

            @Override
            public void onFailure(Call<ProfilesModel> call, Throwable t) {
                progressDialog.dismiss();
                Dialog.TRY_AGAIN(activity, () -> getProfiles(activity));
            }
        });
    }

    /**
     * Names are rebuilt in list_profiles order, so spinner_profiles' selected index maps straight
     * to list_profiles in startPuttingPayload.
     */
    private void addProfilesToSpinner() {
        listProfiles.clear();
        for (Datum profile : list_profiles)
            listProfiles.add(profile.getName());
        spinner_profiles.setItems(listProfiles);
    }

    // Fills the parent spinner and preselects the logged-in manager.
    private void addManagersToSpinner() {
        // index counts positions up to the match: with managers A, B, C and login B, selectedIndex
        // ends at 1. With no match it stays 0 and the first manager is preselected.
        listManagers.clear();
        int index = 0;
        int selectedIndex = 0;
        for (com.braledor.sas4manager2.Models.ManagersModels.Datum manager : list_managers) {
            listManagers.add(manager.getUsername());
            if (manager.getUsername().equals(ApiUtils.AUTH_MODEL.getClient().getUsername()))
                selectedIndex = index;
            else
                index++;
        }
        spinner_parent.setItems(listManagers);
        spinner_parent.setSelectedIndex(selectedIndex);
    }

    // Converts Arabic-Indic digits and decimal separator to ASCII.
    public String replaceArabicNumbers(String source) {
        // Each replaceAll swaps one Arabic-Indic character for its ASCII counterpart; a string
        // without such characters comes back unchanged.
        return source
                .replaceAll("٠", "0")
                .replaceAll("١", "1")
                .replaceAll("٢", "2")
                .replaceAll("٣", "3")
                .replaceAll("٤", "4")
                .replaceAll("٥", "5")
                .replaceAll("٦", "6")
                .replaceAll("٧", "7")
                .replaceAll("٨", "8")
                .replaceAll("٩", "9")
                .replaceAll("٫", ".");
    }
}
