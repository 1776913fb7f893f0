/*
 * Shows one user's account details, loaded from the server by the id that the host activity passes
 * in its intent. onCreateView finds the views, wires the toolbar menu and the actions button, then
 * starts a load, and onResume starts another load each time the fragment resumes. getUserData
 * fetches the overview, keeps the body in userModel and hands it to putUserData, which fills the
 * text views, colours the status badges and builds the addon list. The copy-username item and the
 * actions button both read userModel, so they do nothing useful until a load has succeeded. The
 * refresh item, finished actions and cancelled addons all reload the data.
 */
package com.braledor.sas4manager2.Fragments.User;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braledor.sas4manager2.Activities.Actions.ActionsService;
import com.braledor.sas4manager2.Adapters.AddonListAdapter;
import com.braledor.sas4manager2.Dialogs.MatProgressDialog;
import com.braledor.sas4manager2.Dialogs.MessageDialog;
import com.braledor.sas4manager2.ExtraServices.Dialog;
import com.braledor.sas4manager2.ExtraServices.Do;
import com.braledor.sas4manager2.ExtraServices.FastMap;
import com.braledor.sas4manager2.ExtraServices.ShareService;
import com.braledor.sas4manager2.Models.UserModels.OverViewUserModel;
import com.braledor.sas4manager2.Models.UserModels.UserOverViwModel;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.Services.APIService;
import com.braledor.sas4manager2.Services.Api.AuthService;
import com.braledor.sas4manager2.Services.Api.UserApis;
import com.braledor.sas4manager2.Services.ApiUtils;
import com.braledor.sas4manager2.Services.BandwidthConverter;
import com.braledor.sas4manager2.Services.PermissionChecker;
import com.braledor.sas4manager2.Services.ReplaceArabicNumbers;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class UserViewFragment extends Fragment {

    View view;
    LinearLayout linear_status;
    LinearLayout linear_status2;
    Button btn_actions;
    MatProgressDialog progressDialog;

    CardView btn_open_user;

    TextView txt_username;
    TextView txt_password;
    TextView txt_profile;
    TextView txt_balance;
    TextView txt_parent;
    TextView txt_status;
    TextView txt_traffic;
    TextView txt_expiration;
    ImageView img_whats;

    TextView txt_email;
    TextView txt_phone;
    TextView txt_name;
    Toolbar toolbar;

    /**
     * The user id from the intent extra "id". It is the toolbar title and is sent with every
     * overview request.
     */
    String ID;

    RecyclerView recycler_view;
    RecyclerView.Adapter mAdapter;
    LinearLayoutManager mLayoutManager;

    @Override
    public void onResume() {
        super.onResume();
        getUserData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_user_view, container, false);
        initComponents();
        init_actions();
        getUserData();
        return view;
    }

    private void initComponents(){
        // Reading the intent needs the fragment to be attached, since getActivity() is
        // dereferenced directly.
        ID = getActivity().getIntent().getStringExtra("id");

        toolbar = view.findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.user_menu);
        toolbar.setTitle(ID);

        txt_username = view.findViewById(R.id.txt_username);
        txt_password = view.findViewById(R.id.txt_password);
        txt_balance = view.findViewById(R.id.txt_balance);
        txt_email = view.findViewById(R.id.txt_email);
        txt_parent = view.findViewById(R.id.txt_parent);
        txt_profile = view.findViewById(R.id.txt_profile);
        txt_expiration = view.findViewById(R.id.txt_expiration);
        txt_status = view.findViewById(R.id.txt_status);
        txt_traffic = view.findViewById(R.id.txt_traffic);
        btn_actions = view.findViewById(R.id.btn_actions);
        linear_status = view.findViewById(R.id.linear_status);
        linear_status2 = view.findViewById(R.id.linear_status2);
        txt_phone = view.findViewById(R.id.txt_phone);
        txt_name = view.findViewById(R.id.txt_name);
        btn_open_user = view.findViewById(R.id.btn_open_user);
        recycler_view = view.findViewById(R.id.recycler_view);
        img_whats = view.findViewById(R.id.img_whats);

        progressDialog = new MatProgressDialog(getActivity());
        progressDialog.setCancelable(false);
    }

    private void init_actions(){
        // The listener returns false for every item, including the ones it handles.
        toolbar.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()){
                case R.id.nav_refresh:
                    getUserData();
                    break;
                case R.id.nav_copy_id:
                    copy(ID);
                    Toast.makeText(view.getContext(), R.string.id_is_copied, Toast.LENGTH_SHORT).show();
                    break;
                case R.id.nav_copy_username:
                    // userModel stays null until the first successful response with a body, so
                    // copying the username before then only shows a toast.
                    if(userModel != null){
                        copy(userModel.getOverViewData().getUsername());
                        Toast.makeText(view.getContext(), R.string.username_is_copied, Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(view.getContext(), R.string.no_data_to_copy, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
            return false;
        });
        btn_actions.setOnClickListener(view -> {
            // The name and balance come from the loaded model: nothing opens before it arrives.
            if (userModel == null) return;
            // The id, active flag and username come from the intent, but the name and balance come
            // from the loaded model. The name is built by concatenation and then has the literal
            // text "null" removed. For example, first name "Ali" and last name null give "Ali
            // null", which becomes "Ali ". The last argument reloads this screen after an action.
            new ActionsService(getActivity().getIntent().getStringExtra("id"),
                    String.valueOf(userModel.getOverViewData().getFirstname() + " " + userModel.getOverViewData().getLastname()).replace("null", ""),
                    String.valueOf(userModel.getOverViewData().getBalance()),
                    getActivity().getIntent().getBooleanExtra("active", false),
                    getActivity(),
                    String.valueOf(getActivity().getIntent().getStringExtra("username")),
                    () -> getUserData()
            ).prepare(false);
        });
    }
    /**
     * Puts the text on the system clipboard as a plain-text clip labelled "text", replacing
     * whatever was there before.
     */
    private void copy(String text) {
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text", text);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Holds the last response body. A successful response with a null body also sets it to null,
     * which skips rendering and leaves the views showing the old values.
     */
    OverViewUserModel userModel;
    private void getUserData(){
        // Each request gets its own progress dialog, and both callbacks dismiss it before doing
        // anything else.
        ProgressDialog dialog = Dialog.SHOW_PROGRESS(view.getContext());
        // The Retrofit instance is rebuilt on every call, so the base URL from
        // ApiUtils.GET_BASE_URL is read again each time.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.GET_BASE_URL(getActivity()))
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient)
                .build();
        APIService services =
                retrofit.create(APIService.class);
        // ApiUtils.KEY is read when the call is built, so a retry after token renewal sends
        // whatever value it holds at that moment.
        Call<OverViewUserModel> call = services.getUserDataOverView("Bearer " + ApiUtils.KEY, ID);
        call.enqueue(new Callback<OverViewUserModel>() {
            @Override
            public void onResponse(Call<OverViewUserModel> call, Response<OverViewUserModel> response) {
                Dialog.dismissDialog(dialog, view.getContext());
                if(response.isSuccessful()){
                    userModel = response.body();
                    if (userModel != null) {
                        putUserData();
                    }
                }else{
                    // A 401 response renews the token and repeats the whole request. The return
                    // skips the error dialog. Any other failing status shows the code and message,
                    // then closes the host activity.
                    if (response.code() == 401){
                        AuthService.renewToken(getActivity(), ()->{
                            getUserData();
                        });
                        return;
                    }
                    MessageDialog.showDialog(view.getContext(), "Error Number " + response.code() + " Message " + response.message(), 0);
                    getActivity().finish();
                }
            }

            @Override
            public void onFailure(Call<OverViewUserModel> call, Throwable t) {
                Dialog.dismissDialog(dialog, view.getContext());
                // An empty response body means the requested id does not exist
                if(t.getMessage() != null && t.getMessage().equals("End of input at line 1 column 1 path $")){
                    MessageDialog.showDialog(view.getContext(), view.getContext().getString(R.string.id_is_not_existed), 0);
                    getActivity().finish();
                    return;
                }
                Dialog.TRY_AGAIN(view.getContext(), ()->{
                    getUserData();
                });
            }
        });
    }

    private void putUserData(){
        txt_username.setText(userModel.getOverViewData().getUsername());
        txt_password.setText(userModel.getOverViewData().getPassword());

        // The balance gets the ApiUtils.BASE_BOUND suffix, and the whole string passes through
        // ReplaceArabicNumbers.REPLACE before display.
        txt_balance.setText(ReplaceArabicNumbers.REPLACE(userModel.getOverViewData().getBalance() + " " + ApiUtils.BASE_BOUND));
        // Email and phone are set only when present. If they are missing, the views keep the
        // layout default or the text from an earlier load.
        if(userModel.getOverViewData().getEmail() != null)
            txt_email.setText(userModel.getOverViewData().getEmail());
        // Only a present phone number gets the phone colour and the dial, WhatsApp and copy
        // handlers.
        if(userModel.getOverViewData().getPhone() != null) {
            txt_phone.setText(userModel.getOverViewData().getPhone());
            txt_phone.setTextColor(view.getContext().getResources().getColor(R.color.phoneColor));
            activateCalling();
        }

        String name = String.valueOf(userModel.getOverViewData().getFirstname() + " " + userModel.getOverViewData().getLastname()).replace("null", "");
        txt_name.setText(name);

        txt_parent.setText(userModel.getOverViewData().getParentUsername());
        txt_profile.setText(userModel.getOverViewData().getProfileName());
        txt_expiration.setText(userModel.getOverViewData().getExpiration());
        // The badge colour depends on status and traffic. Active with remaining traffic above zero
        // uses the plain background. Inactive is red whatever the traffic. Active with traffic
        // that is null or converts to zero or less is yellow.
        boolean hasTraffic = false;
        boolean isActive = false;

        if(userModel.getOverViewData().getRemainingRxtx() != null){
            txt_traffic.setText(ReplaceArabicNumbers.REPLACE(BandwidthConverter.convert(userModel.getOverViewData().getRemainingRxtx())));
            if(BandwidthConverter.convertNumbers(userModel.getOverViewData().getRemainingRxtx()) > 0){
                hasTraffic = true;
            }
        }
        if(userModel.getOverViewData().getStatus()){
            isActive = true;
            txt_status.setText(view.getContext().getString(R.string.active));
        }else{
            txt_status.setText(view.getContext().getString(R.string.expired));
        }
        if(hasTraffic && isActive){
            linear_status.setBackgroundResource(R.drawable.circle_card_background);
            linear_status2.setBackgroundResource(R.drawable.circle_card_background);
        }else if(!isActive){
            linear_status.setBackgroundResource(R.drawable.circle_card_background_red);
            linear_status2.setBackgroundResource(R.drawable.circle_card_background_red);
        }else{
            linear_status.setBackgroundResource(R.drawable.circle_card_background_yellow);
            linear_status2.setBackgroundResource(R.drawable.circle_card_background_yellow);
        }
        // The share uses the current text of the username and password views, plus the code from
        // ApiUtils.CODE_MODEL.
        btn_open_user.setOnClickListener(view -> {
            ShareService.shareLoginUserApp(this.view.getContext(), txt_username.getText().toString(), txt_password.getText().toString(), ApiUtils.CODE_MODEL.getCode());
        });

        // The addon section is changed only with the prm_users_addon permission; otherwise it
        // keeps its layout visibility. An empty list removes it, and a non-empty list shows it and
        // rebuilds the adapter.
        if(PermissionChecker.HAS_PERMISSION("prm_users_addon")){
            if(userModel.getOverViewData().getAddons().size() == 0) {
                Do.REMOVE(view.findViewById(R.id.lay_addons));
            }else{
                Do.SHOW(view.findViewById(R.id.lay_addons));
                applyAdapter();
            }
        }
    }

    /**
     * Each render creates a new layout manager and adapter bound to the current addon list, so a
     * reload fully replaces the list.
     */
    private void applyAdapter(){
        recycler_view.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(view.getContext());
        mAdapter = new AddonListAdapter(userModel.getOverViewData().getAddons(), position->{
            // The clicked position is looked up in userModel at click time, which is the same list
            // the adapter was built from.
            UserOverViwModel.Addon addon = userModel.getOverViewData().getAddons().get(position);
            Dialog.REQUEST_CONFIRM(view.getContext(),
                    view.getContext().getString(R.string.are_you_sure),
                    view.getContext().getString(R.string.you_will_cancel)  + " " + addon.getAddonDetails().getName(),
                    res->{
                        // Only a confirmed request cancels the addon, sending addon_id and user_id
                        // (as a string). When it completes, a success message is shown and the
                        // data reloads, which rebuilds this list.
                        if(res) {
                            UserApis.cancelAddon(getActivity(), new FastMap()
                                    .put("addon_id", addon.getId())
                                    .put("user_id", String.valueOf(addon.getUserId())).map, () -> {
                                MessageDialog.showDialog(view.getContext(), view.getContext().getString(R.string.process_done), 2);
                                getUserData();
                            });
                        }
                    });
        });
        recycler_view.setLayoutManager(mLayoutManager);
        recycler_view.setAdapter(mAdapter);
    }


    /**
     * Makes the phone view and the WhatsApp icon interactive. Every handler reads the phone view's
     * text when it fires, not when it is registered.
     */
    private void activateCalling(){
        txt_phone.setOnClickListener(view->{
            // ACTION_DIAL opens the dialer with the number filled in and does not place the call.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + txt_phone.getText().toString()));
            startActivity(intent);
        });
        Do.SHOW(img_whats);
        img_whats.setOnClickListener(view->{
            // The WhatsApp chat URL is the service's base address followed by the phone text
            // exactly as displayed.
            Do.launchUrl(this.view.getContext(), "https://wa.me/"+txt_phone.getText().toString(), true);
        });
        txt_phone.setOnLongClickListener(view->{
            // A long press copies the number and confirms with a toast.
            copy(txt_phone.getText().toString());
            Toast.makeText(this.view.getContext(), R.string.phone_is_copied, Toast.LENGTH_SHORT).show();
            return false;
        });
    }
}
