/*
 * Shows the overview of one manager, fetched by the id in the "id" intent extra. Each fetch first
 * puts every field back into its loading placeholder and disables the actions button. A successful
 * response fills the fields and enables the button. A 401 renews the token and retries, any other
 * HTTP error shows a message and closes the screen, and a failure either reports a missing id or
 * offers a retry. The toolbar refresh item repeats the whole fetch. A non-null phone number can be
 * dialled with a tap or copied with a long press.
 */
package com.braledor.sas4manager2.Activities.ManagersService;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.elyeproj.loaderviewlibrary.LoaderTextView;
import com.braledor.sas4manager2.BaseActivity;
import com.braledor.sas4manager2.Dialogs.MatProgressDialog;
import com.braledor.sas4manager2.Dialogs.MessageDialog;
import com.braledor.sas4manager2.ExtraServices.Dialog;
import com.braledor.sas4manager2.HomeScreenService.Utils;
import com.braledor.sas4manager2.Models.Managers.ManagerOverviewModel;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.Services.APIService;
import com.braledor.sas4manager2.Services.Api.AuthService;
import com.braledor.sas4manager2.Services.ApiUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ManagerActivity extends BaseActivity {
    Toolbar toolbar;
    LinearLayout linear_status,linear_status2;
    LoaderTextView txt_username,txt_balance,txt_parent,txt_email,txt_phone,txt_group,txt_sub_managers,
    txt_users_number,txt_name,txt_active_users,txt_expired_users;
    MatProgressDialog progressDialog;
    ManagerOverviewModel managerOverviewModel;
    Button btn_actions;
    /**
     * Read once from the intent in initComponents; used as the toolbar title and as the request
     * path value.
     */
    String ID;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.CHECK_FLOATING(this,false);
        setContentView(R.layout.activity_manager);
        initComponents();
        init_actions();
        // The views must be found before getManagerData resets their loaders.
        getManagerData();
    }

    private void init_actions() {

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener(){
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if(item.getItemId()==R.id.nav_refresh){
                    getManagerData();
                }
                // Returning false leaves the menu click unconsumed.
                return false;
            }
        });
        btn_actions.setOnClickListener(v -> {
            Intent intent=new Intent(this, ManagerActionsActivity.class);
            // Forwards the same id this screen received, so the actions screen works on the same
            // manager.
            intent.putExtra("id",getIntent().getStringExtra("id"));
            startActivity(intent);
        });
    }
    private void copy(String text){
        // Replaces the current clipboard content with a plain-text clip labelled "text".
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text", text);
        clipboard.setPrimaryClip(clip);
    }
    private void initComponents(){
        ID=getIntent().getStringExtra("id");
        toolbar=findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.refresh_menu);
        toolbar.setTitle(ID);
        txt_username=findViewById(R.id.txt_username);
        txt_balance=findViewById(R.id.txt_balance);
        txt_email=findViewById(R.id.txt_email);
        txt_parent=findViewById(R.id.txt_parent);
        txt_group=findViewById(R.id.txt_group);
        txt_sub_managers=findViewById(R.id.txt_sub_managers);
        txt_users_number=findViewById(R.id.txt_users_number);
        btn_actions=findViewById(R.id.btn_actions);
        linear_status=findViewById(R.id.linear_status);
        linear_status2=findViewById(R.id.linear_status2);
        txt_phone=findViewById(R.id.txt_phone);
        txt_name=findViewById(R.id.txt_name);
        txt_active_users=findViewById(R.id.txt_active_users);
        txt_expired_users=findViewById(R.id.txt_expired_users);
        progressDialog=new MatProgressDialog(this);
        progressDialog.setCancelable(false);
    }

    private void getManagerData(){
        // resetLoader returns each field to its placeholder, so after a refresh no old value stays
        // visible while the new request runs.
        txt_username.resetLoader();
        txt_balance.resetLoader();
        txt_email.resetLoader();
        txt_parent.resetLoader();
        txt_group.resetLoader();
        txt_sub_managers.resetLoader();
        txt_users_number.resetLoader();
        txt_phone.resetLoader();
        txt_name.resetLoader();
        txt_active_users.resetLoader();
        txt_expired_users.resetLoader();
        // Stays disabled until putManagerData runs, so actions cannot open before the manager is
        // loaded.
        btn_actions.setEnabled(false);
        new Retrofit.Builder().baseUrl(ApiUtils.GET_BASE_URL(this)).addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient).build().create(APIService.class)
                .getManagerOverview("Bearer "+ApiUtils.KEY,ID)
                .enqueue(new Callback<ManagerOverviewModel>() {
                    @Override
                    public void onResponse(Call<ManagerOverviewModel> call, Response<ManagerOverviewModel> response) {
                        if(response.isSuccessful()){
                            managerOverviewModel=response.body();
                            // A successful response with a null body leaves the placeholders
                            // showing and the button disabled.
                            if(managerOverviewModel!=null){
                                putManagerData();
                            }
                        }else {
                            if(response.code()==401){
                                // After renewal, the fetch restarts from the top, including the
                                // loader reset.
                                AuthService.renewToken(ManagerActivity.this, () -> getManagerData());
                            }
                            else{
                                MessageDialog.showDialog(ManagerActivity.this,"Error Number "+response.code()+" Message "+response.message(),0);
                                // Any non-401 HTTP error closes the screen after showing the code
                                // and message.
                                finish();
                            }
                        }
                    }
                    @Override
                    public void onFailure(Call<ManagerOverviewModel> call, Throwable t) {

                        // An empty response body means the requested id does not exist
                        if(t.getMessage()!=null && t.getMessage().equals("End of input at line 1 column 1 path $")){
                            MessageDialog.showDialog(ManagerActivity.this,getString(R.string.id_is_not_existed),0);
                            finish();
                        }
                        else{
                            // Any other failure offers a retry that repeats the whole fetch.
                            Dialog.TRY_AGAIN(ManagerActivity.this, () -> getManagerData());
                        }
                    }
                });
    }
        private void putManagerData(){
            btn_actions.setEnabled(true);
            txt_username.setText(managerOverviewModel.getData().getUsername());
            // Concatenation turns a null balance into the text "null", which is then replaced.
            // Example: a null balance gives "null X", which becomes "0 X"; the replace also
            // affects any "null" inside BASE_BOUND.
            String balance=(managerOverviewModel.getData().getBalance()+" "+ApiUtils.BASE_BOUND).replace("null","0");
            txt_balance.setText(balance);
            // String.valueOf shows a null email as the literal text "null".
            txt_email.setText(String.valueOf(managerOverviewModel.getData().getEmail()));
            // Only a non-null phone is shown, coloured and made tappable; otherwise the layout's
            // default text stays and no listeners are set.
            if (managerOverviewModel.getData().getPhone() != null) {
                txt_phone.setText(String.valueOf(managerOverviewModel.getData().getPhone()));
                txt_phone.setTextColor(getResources().getColor(R.color.phoneColor));
                activateCalling();
            }
            // Null name parts are stripped after joining. Example: firstname "Sam" and lastname
            // null give "Sam null", which becomes "Sam " with a trailing space.
            String name=String.valueOf(managerOverviewModel.getData().getFirstname() + " " + managerOverviewModel.getData().getLastname()).replace("null","");
            txt_name.setText(name);
            txt_parent.setText(managerOverviewModel.getData().getParentUsername());
            txt_sub_managers.setText(String.valueOf(managerOverviewModel.getData().getSubmanagers()));
            txt_users_number.setText(String.valueOf(managerOverviewModel.getData().getUsers()));
            txt_expired_users.setText(String.valueOf(managerOverviewModel.getData().getExpiredUsers()));
            txt_active_users.setText(String.valueOf(managerOverviewModel.getData().getActiveUsers()));
            txt_group.setText(String.valueOf(managerOverviewModel.getData().getAclGroupName()));
            // A status of exactly 1 uses the plain circle background, and any other value uses the
            // red one. getStatus must be non-null here, because longValue is called on it.
            if(managerOverviewModel.getData().getStatus().longValue()==1L){
                linear_status.setBackgroundResource(R.drawable.circle_card_background);
                linear_status2.setBackgroundResource(R.drawable.circle_card_background);
            }
            else{
                linear_status.setBackgroundResource(R.drawable.circle_card_background_red);
                linear_status2.setBackgroundResource(R.drawable.circle_card_background_red);
            }
        }

    private void activateCalling() {
        txt_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + txt_phone.getText().toString()));
                startActivity(intent);
            }
        });
        txt_phone.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Copies the text as displayed, which is the phone value written in
                // putManagerData.
                copy(txt_phone.getText().toString());
                Toast.makeText(ManagerActivity.this, R.string.phone_is_copied, Toast.LENGTH_SHORT).show();
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }
}
