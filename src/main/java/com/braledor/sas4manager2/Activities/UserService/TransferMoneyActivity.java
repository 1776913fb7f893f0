/*
 * Shows two balances and moves money by deposit or withdrawal between the signed-in manager and
 * either a user or, when the "forManager" extra is true, another manager. onCreate reads the
 * extras "id", "forManager" and "type", then startGettingData loads the details of the other side.
 * The transfer button, or a preset "money" extra on the user path, builds the shared
 * ApiUtils.PAYLOAD_MAP, encodes it as JSON, encrypts it, and PostToTransfer sends it. On status
 * 200 the cached manager balance is adjusted and an invoice is offered. Either invoice choice
 * reloads with fromAction true, which rewrites the balances at the end of an animation. A 401
 * response renews the token and reruns the same request.
 */
package com.braledor.sas4manager2.Activities.UserService;

import android.animation.Animator;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.braledor.sas4manager2.ApiServices.InvoiceApiController;
import com.braledor.sas4manager2.BaseActivity;
import com.braledor.sas4manager2.Dialogs.MatProgressDialog;
import com.braledor.sas4manager2.Dialogs.MessageDialog;
import com.braledor.sas4manager2.ExtraServices.Dialog;
import com.braledor.sas4manager2.ExtraServices.GetOnlyNumbers;
import com.braledor.sas4manager2.HomeScreenService.Utils;
import com.braledor.sas4manager2.Models.ActivateModels.ActivateDetailsModel;
import com.braledor.sas4manager2.Models.ActivateModels.ResponseModel;
import com.braledor.sas4manager2.Models.Managers.ManagerOverviewModel;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.Services.APIService;
import com.braledor.sas4manager2.Services.Api.AuthService;
import com.braledor.sas4manager2.Services.ApiUtils;
import com.braledor.sas4manager2.Services.CryptoJV;
import com.braledor.sas4manager2.Services.JsonEncoder;
import com.braledor.sas4manager2.Services.PayloadBody;

import java.security.SecureRandom;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TransferMoneyActivity extends BaseActivity {
    Toolbar toolbar;
    TextView txt_manager_balance, txt_user_balance , txt_money_transfer , txt_other_side;
    Button btn_transfer;
    ManagerOverviewModel managerOverviewModel;
    /**
     * Target id from the "id" extra. It goes into every load and transfer request and is parsed
     * with Integer.parseInt for the invoice, so it must be numeric by then.
     */
    String ID;
    /**
     * True only when the "type" extra equals "deposit". It picks the send or take endpoint and
     * whether updateManagerBalance subtracts or adds.
     */
    boolean deposit;

    /**
     * Details of the target user. It stays null until getDetails succeeds, and the button ignores
     * taps until then.
     */
    ActivateDetailsModel model;
    MatProgressDialog progressDialog;
    /**
     * Set from the intent in initComponents before the first load. It picks which loader, payload
     * builder, endpoint pair and invoice username are used.
     */
    boolean FOR_MANAGER = false;
    /**
     * Makes checkForIntents fire at most once per activity instance, even across refreshes and
     * retries.
     */
    boolean presetSent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.CHECK_FLOATING(this , false);
        setContentView(R.layout.activity_transfer_money);
        initComponents();
        // false writes the balances straight into the text views with no animation.
        startGettingData(false);
    }

    /**
     * anim travels on as fromAction. It is true only for the reload that follows a transfer.
     */
    private void startGettingData(boolean anim) {
        if (FOR_MANAGER)
            getManagerDetails(anim);
        else
            getDetails(anim);
    }

    private void initComponents() {
        txt_manager_balance = findViewById(R.id.txt_manager_balance);
        txt_user_balance = findViewById(R.id.txt_user_balance);
        txt_money_transfer = findViewById(R.id.txt_money_transfer);
        txt_other_side = findViewById(R.id.txt_other_side);
        btn_transfer = findViewById(R.id.btn_transfer);
        toolbar = findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.refresh_menu);
        progressDialog = new MatProgressDialog(this);
        // Both extras must be read before initActions, because initActions branches on
        // FOR_MANAGER.
        ID = getIntent().getStringExtra("id");
        FOR_MANAGER = getIntent().getBooleanExtra("forManager" , false);
        initActions();
    }

    private void initActions() {
        // The "type" extra has to be present, since equals is called on it. Any value other than
        // "deposit" is treated as a withdrawal.
        if (getIntent().getStringExtra("type").equals("deposit")) {
            deposit = true;
            btn_transfer.setText(getString(R.string.deposit));
            btn_transfer.setCompoundDrawablesWithIntrinsicBounds(R.drawable.money_white, 0, 0, 0);
        } else {
            deposit = false;
            btn_transfer.setText(getString(R.string.withdrawal));
            btn_transfer.setCompoundDrawablesWithIntrinsicBounds(R.drawable.money_off_white, 0, 0, 0);
        }
        // Only the label changes in manager mode. The text view ids stay the same.
        if (FOR_MANAGER)
            txt_other_side.setText(getString(R.string.manager_balance));
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.nav_refresh) {
                startGettingData(false);
            }
            return false;
        });
        btn_transfer.setOnClickListener(v -> {
            // Only a positive amount is sent. A tap before the details have loaded (model or
            // managerOverviewModel still null), or with no number in the field, does nothing.
            try {
                if (!TextUtils.isEmpty(txt_money_transfer.getText()))
                    if (Float.parseFloat(txt_money_transfer.getText().toString()) > 0) {
                        if (FOR_MANAGER) {
                            if (managerOverviewModel != null)
                                transferForManager(Float.parseFloat(txt_money_transfer.getText().toString()));
                        } else {
                            if (model != null)
                                transfer(Float.parseFloat(txt_money_transfer.getText().toString()));
                        }

                    }
            } catch (NumberFormatException ignored) {
            }
        });

    }

    private void getDetails(boolean fromAction) {
        progressDialog.showDialog(getString(R.string.getting_data));
        progressDialog.setCancelable(false);
        // Builds a new Retrofit instance for each call, reusing the shared APIService.okHttpClient
        // and Gson for the JSON body.
        APIService service = new Retrofit.Builder().baseUrl(ApiUtils.GET_BASE_URL(this)).addConverterFactory(GsonConverterFactory.create()).client(APIService.okHttpClient).build().create(APIService.class);
        Call<ActivateDetailsModel> getActivateDetails = service.get_activate_data("Bearer " + ApiUtils.KEY, ID);
        getActivateDetails.enqueue(new Callback<ActivateDetailsModel>() {
            @Override
            public void onResponse(Call<ActivateDetailsModel> call, Response<ActivateDetailsModel> response) {
                // Dismissed before any branching, so every response path, error codes included,
                // hides the progress dialog.
                progressDialog.dismiss();
                if (response.isSuccessful()) {
                    model = response.body();
                    if (model != null) {
                        // After a transfer, startAnimation writes the balances when the animation
                        // ends rather than here.
                        if (fromAction) {
                            startAnimation();
                        } else {
                            // Only on a plain load is the preset amount checked. An animated
                            // reload never calls checkForIntents.
                            txt_manager_balance.setText(GetOnlyNumbers.GET(model.getData().getManagerBalance()) + " " + ApiUtils.BASE_BOUND);
                            txt_user_balance.setText(GetOnlyNumbers.GET(model.getData().getUserBalance()) + " " + ApiUtils.BASE_BOUND);
                            checkForIntents();
                        }
                    }
                } else {
                    // A 401 renews the token and then repeats this same load with the same
                    // fromAction flag. Other error codes show the code and message.
                    if (response.code() == 401)
                        AuthService.renewToken(TransferMoneyActivity.this, () -> TransferMoneyActivity.this.getDetails(fromAction));
                    else
                        MessageDialog.showDialog(TransferMoneyActivity.this, "Error Number " + response.code() + " " + response.message(), 0);
                }

            }

            @Override
            public void onFailure(Call<ActivateDetailsModel> call, Throwable t) {
                TransferMoneyActivity.this.progressDialog.dismiss();
                Toast.makeText(TransferMoneyActivity.this, t.toString(), Toast.LENGTH_SHORT).show();
                // Offers a retry that reruns startGettingData with the same flag.
                showTryAgainDialog(fromAction);
            }
        });
    }

    /**
     * Manager counterpart of getDetails. The left balance comes from the cached signed-in manager
     * (ApiUtils.AUTH_MODEL), and the right one is the target manager's balance, shown without
     * GetOnlyNumbers.
     */
    private void getManagerDetails(boolean fromAction) {
        progressDialog.showDialog(getString(R.string.getting_data));
        APIService service = new Retrofit.Builder().baseUrl(ApiUtils.GET_BASE_URL(this)).addConverterFactory(GsonConverterFactory.create()).client(APIService.okHttpClient).build().create(APIService.class);
        Call<ManagerOverviewModel> getManagerOverView = service.getManagerOverview("Bearer " + ApiUtils.KEY, ID);
        getManagerOverView.enqueue(new Callback<ManagerOverviewModel>() {
            @Override
            public void onResponse(Call<ManagerOverviewModel> call, Response<ManagerOverviewModel> response) {

                progressDialog.dismiss();
                if (response.isSuccessful()) {
                    managerOverviewModel = response.body();
                    if (managerOverviewModel != null) {
                        if (fromAction) {
                            startAnimation();
                        } else {
                            txt_manager_balance.setText(GetOnlyNumbers.GET(ApiUtils.AUTH_MODEL.getClient().getBalance()) + " " + ApiUtils.BASE_BOUND);
                            txt_user_balance.setText(managerOverviewModel.getData().getBalance() + " " + ApiUtils.BASE_BOUND);
                        }
                    }
                } else {
                    if (response.code() == 401)
                        AuthService.renewToken(TransferMoneyActivity.this, () -> TransferMoneyActivity.this.getManagerDetails(fromAction));
                    else
                        MessageDialog.showDialog(TransferMoneyActivity.this, "Error Number " + response.code() + " " + response.message(), 0);
                }
            }

            @Override
            public void onFailure(Call<ManagerOverviewModel> call, Throwable t) {
                TransferMoneyActivity.this.progressDialog.dismiss();
                Toast.makeText(TransferMoneyActivity.this, t.toString(), Toast.LENGTH_SHORT).show();
                showTryAgainDialog(fromAction);
            }
        });
    }

    /**
     * A "money" extra other than 0 fills the amount field and starts the transfer straight away,
     * once: a refresh or a retried load does not send it again. 0 doubles as "no preset amount".
     */
    private void checkForIntents() {
        // Defaults to 0, which means no preset. Unlike checkForIntentsAfterActions, this check
        // ignores a preset of 0.
        float amount = getIntent().getFloatExtra("money", 0);
        if (amount != 0 && !presetSent) {
            presetSent = true;
            txt_money_transfer.setText(String.valueOf(amount));
            // Calls transfer rather than transferForManager. That holds because only getDetails,
            // the user path, reaches this method.
            transfer(amount);
        }
    }

    /**
     * Cancelable dialog. Dismissing it without tapping retry leaves the screen without fresh data.
     */
    private void showTryAgainDialog(boolean fromAction) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.something_went_wrong));
        builder.setMessage(getString(R.string.con_not_connect_to_server));

        builder.setPositiveButton(getString(R.string.try_again), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                startGettingData(fromAction);
            }
        });
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * Plays FadeInUp on lay_down. Its start also fades lay_up down and rotates img_swap, all
     * lasting 700 ms. The new balances are written in onAnimationEnd, so they appear once the
     * layout settles.
     */
    private void startAnimation() {
        YoYo.with(Techniques.FadeInUp).duration(700).repeat(0).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                YoYo.with(Techniques.FadeInDown).duration(700).repeat(0).playOn(findViewById(R.id.lay_up));
                YoYo.with(Techniques.RotateIn).duration(700).repeat(0).playOn(findViewById(R.id.img_swap));
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                String userB = "";
                String managerB = "";
                if (FOR_MANAGER) {
                    // In manager mode this reads AUTH_MODEL, which updateManagerBalance has
                    // already adjusted. The left value therefore reflects the transfer even though
                    // the reload does not return it.
                    managerB = GetOnlyNumbers.GET(ApiUtils.AUTH_MODEL.getClient().getBalance()) + " " + ApiUtils.BASE_BOUND;
                    txt_manager_balance.setText(managerB);
                    userB = managerOverviewModel.getData().getBalance() + " " + ApiUtils.BASE_BOUND;
                } else {
                    managerB = GetOnlyNumbers.GET(model.getData().getManagerBalance()) + " " + ApiUtils.BASE_BOUND;
                    txt_manager_balance.setText(managerB);
                    userB = GetOnlyNumbers.GET(model.getData().getUserBalance()) + " " + ApiUtils.BASE_BOUND;
                }
                txt_user_balance.setText(userB);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).playOn(findViewById(R.id.lay_down));
    }

    private void transfer(float v) {
        // PAYLOAD_MAP is shared state, so it is cleared first. Otherwise keys from an earlier
        // call, such as manager_username, would be left in the JSON.
        ApiUtils.PAYLOAD_MAP.clear();
        ApiUtils.PAYLOAD_MAP.put("comment", "");
        // A fresh 20-character id is made for each transfer call. A retry inside PostToTransfer
        // resends the same encrypted payload, so it keeps the same id.
        ApiUtils.PAYLOAD_MAP.put("transaction_id", randomString(20));
        ApiUtils.PAYLOAD_MAP.put("amount", v);
        ApiUtils.PAYLOAD_MAP.put("user_username", model.getData().getUsername());
        ApiUtils.PAYLOAD_MAP.put("user_id", ID);
        String json = new JsonEncoder(ApiUtils.PAYLOAD_MAP).getJson();
        Log.d("jsssssss", json);
        // The JSON is encrypted with ApiUtils.SECRET. PostToTransfer wraps the resulting
        // ciphertext in a PayloadBody.
        String payload = CryptoJV.encrypt(json, ApiUtils.SECRET);
        Log.d("playyyyyyy", payload);
        PostToTransfer(payload);
    }

    private void transferForManager(float v) {
        // Same steps as transfer, but the payload carries manager_username and manager_id instead
        // of the user keys.
        ApiUtils.PAYLOAD_MAP.clear();
        ApiUtils.PAYLOAD_MAP.put("comment", "");
        ApiUtils.PAYLOAD_MAP.put("transaction_id", randomString(20));
        ApiUtils.PAYLOAD_MAP.put("amount", v);
        ApiUtils.PAYLOAD_MAP.put("manager_username", managerOverviewModel.getData().getUsername());
        ApiUtils.PAYLOAD_MAP.put("manager_id", ID);
        String json = new JsonEncoder(ApiUtils.PAYLOAD_MAP).getJson();
        Log.d("jsssssss", json);
        String payload = CryptoJV.encrypt(json, ApiUtils.SECRET);
        Log.d("playyyyyyy", payload);
        PostToTransfer(payload);
    }

    /**
     * Builds len characters, each drawn by SecureRandom with equal chance from the 62 digits and
     * letters in AB. For example, len 20 gives a 20-character string such as one starting "a9Z…".
     */
    private String randomString(int len) {
        final String AB = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        SecureRandom rnd = new SecureRandom();
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++)
            sb.append(AB.charAt(rnd.nextInt(AB.length())));
        return sb.toString();
    }

    /**
     * The endpoint depends on two flags: FOR_MANAGER selects the manager or user endpoints, and
     * deposit selects send or take. payload is already encrypted, so the 401 and failure paths
     * resend it unchanged.
     */
    private void PostToTransfer(String payload) {
        progressDialog.showDialog();
        progressDialog.setCancelable(false);
        APIService service = new Retrofit.Builder().baseUrl(ApiUtils.GET_BASE_URL(this)).addConverterFactory(GsonConverterFactory.create()).client(APIService.okHttpClient).build().create(APIService.class);
        // Exactly one of the four branches below assigns this, so it is never null when enqueued.
        Call<ResponseModel> make_trans = null;
        if (FOR_MANAGER) {
            if (deposit)
                make_trans = service.send_money_manager(new PayloadBody(payload), "Bearer " + ApiUtils.KEY);
            else
                make_trans = service.take_money_manager(new PayloadBody(payload), "Bearer " + ApiUtils.KEY);
        } else {
            if (deposit)
                make_trans = service.send_money(new PayloadBody(payload), "Bearer " + ApiUtils.KEY);
            else
                make_trans = service.take_money(new PayloadBody(payload), "Bearer " + ApiUtils.KEY);
        }
        make_trans.enqueue(new Callback<ResponseModel>() {
            @Override
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                progressDialog.dismiss();
                if (response.isSuccessful()) {
                    ResponseModel model = response.body();
                    if (model != null) {
                        // Success is judged by the status field in the body, not the HTTP code.
                        // The cached balance is updated before the invoice prompt.
                        if (model.getStatus() == 200) {
                            updateManagerBalance();
                            askToCreateInvoice();
                        } else if (model.getError() != null) {
                            MessageDialog.showDialog(TransferMoneyActivity.this, model.getError(), 1);
                        } else if (model.getMessage() != null)
                            if (model.getMessage().equals("rsp_insufficient_balance")) {
                                MessageDialog.showDialog(TransferMoneyActivity.this, getString(R.string.no_enaugh_balance), 3);
                            } else
                                MessageDialog.showDialog(TransferMoneyActivity.this, model.getMessage(), 1);
                    }
                } else {
                    if (response.code() == 401)
                        AuthService.renewToken(TransferMoneyActivity.this, () -> TransferMoneyActivity.this.PostToTransfer(payload));
                    else
                        MessageDialog.showDialog(TransferMoneyActivity.this, "Error Number " + response.code() + " " + response.message(), 0);
                }
            }

            @Override
            public void onFailure(Call<ResponseModel> call, Throwable t) {
                progressDialog.dismiss();
                // Retries with the same encrypted payload, so the amount and transaction_id are
                // unchanged.
                Dialog.TRY_AGAIN(TransferMoneyActivity.this, () -> TransferMoneyActivity.this.PostToTransfer(payload) );
            }
        });
    }

    /**
     * Mirrors the transfer in the locally cached balance of the signed-in manager. A deposit moves
     * money out of it and a withdrawal moves money in. Example: balance 100, amount 25 gives "75.0"
     * after a deposit and "125.0" after a withdrawal.
     */
    private void updateManagerBalance() {
        // Both values are parsed with Double.parseDouble. A balance string or amount text that
        // does not parse throws NumberFormatException here.
        double balance = Double.parseDouble(GetOnlyNumbers.GET(ApiUtils.AUTH_MODEL.getClient().getBalance()));
        // The amount is read back from the text field, not taken from the value that was sent. The
        // field is expected to still hold that value when the response arrives.
        double amount = Double.parseDouble(txt_money_transfer.getText().toString());
        if (deposit) {
            ApiUtils.AUTH_MODEL.getClient().setBalance(String.valueOf(balance - amount));
        } else {
            ApiUtils.AUTH_MODEL.getClient().setBalance(String.valueOf(balance + amount));
        }
    }

    /**
     * Defaults to -1, so any "money" extra other than -1, including 0, marks the result RESULT_OK
     * for the caller. A missing extra leaves the result untouched.
     */
    private void checkForIntentsAfterActions() {
        float amount = getIntent().getFloatExtra("money", -1);
        if (amount != -1)
            setResult(RESULT_OK);
    }

    private void askToCreateInvoice() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Cancelable. Closing the dialog with back skips both buttons, so neither the result flag
        // nor the reload happens.
        builder.setCancelable(true);
        builder.setTitle(R.string.invoice);
        builder.setMessage(getString(R.string.do_you_want_to_create_invoice) + getString(R.string.question_mark));

        builder.setPositiveButton(R.string.create_invoice, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (FOR_MANAGER) {
                    // Sends the invoice kind "transfer", the raw "type" extra, the amount from the
                    // field, the numeric ID and the target's username.
                    InvoiceApiController.InsertInvoice(TransferMoneyActivity.this,
                            "transfer",
                            getIntent().getStringExtra("type"),
                            Float.parseFloat(txt_money_transfer.getText().toString()),
                            Integer.parseInt(ID),
                            managerOverviewModel.getData().getUsername());
                } else {
                    InvoiceApiController.InsertInvoice(TransferMoneyActivity.this,
                            "transfer",
                            getIntent().getStringExtra("type"),
                            Float.parseFloat(txt_money_transfer.getText().toString()),
                            Integer.parseInt(ID),
                            model.getData().getUsername());
                }
                checkForIntentsAfterActions();
                // Reloads with the animation so the new balances fade in.
                startGettingData(true);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                checkForIntentsAfterActions();
                // The cancel path sets the result flag and reloads just like the create path, only
                // without an invoice.
                startGettingData(true);
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

}
