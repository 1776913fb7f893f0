/*
 * Builds a dashboard of shortcut cards and a balance line for the signed-in manager. onCreateView
 * inflates the layout and, when the shared ApiUtils.AUTH_MODEL is still null, waits for
 * AuthService.getAuthData to call back before wiring views; otherwise it wires them at once.
 * initComponents binds the views, then initPermissions hides the cards the permission checks
 * refuse and shows the balance, then initActions attaches navigation and the charge flow. Every
 * step after binding reads the shared auth model, so it must be loaded first.
 */
package com.braledor.sas4manager2.Fragments.Dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.braledor.sas4manager2.Activities.A_Printer.PrintCardsActivity;
import com.braledor.sas4manager2.Activities.Cards.CheckCardActivity;
import com.braledor.sas4manager2.Activities.UserService.OnlineListActivity;
import com.braledor.sas4manager2.Activities.UserService.UsersListActivity;
import com.braledor.sas4manager2.ExtraServices.Dialog;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.Services.Api.AuthService;
import com.braledor.sas4manager2.Services.Api.LicenceService;
import com.braledor.sas4manager2.Services.Api.ManagerCharger;
import com.braledor.sas4manager2.Services.ApiUtils;
import com.braledor.sas4manager2.Services.PermissionChecker;

public class Dashboard2Fragment extends Fragment {

    View view;

    CardView card_user_List, card_print_cards, card_verify_cards, card_online_users;
    TextView txt_balance;
    Button   btn_charge;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_dashboard2, container, false);

        // The view is returned before the callback fires, so on a cold start the cards stay
        // unwired and the balance stays empty until the auth data arrives.
        if(ApiUtils.AUTH_MODEL == null){
            AuthService.getAuthData(getActivity(), () -> initComponents());
        }else {
            initComponents();
        }

        return view;
    }

    private void initComponents()
    {
        card_user_List      = view.findViewById(R.id.card_user_List);
        card_print_cards    = view.findViewById(R.id.card_print_cards);
        card_verify_cards   = view.findViewById(R.id.card_verify_cards);
        card_online_users   = view.findViewById(R.id.card_online_users);
        txt_balance         = view.findViewById(R.id.txt_balance);
        btn_charge          = view.findViewById(R.id.btn_charge);

        // Permissions run before actions; hidden cards still get click listeners, but a GONE view
        // cannot be tapped.
        initPermissions();
        initActions();
    }

    private void initPermissions() {
        if(!PermissionChecker.HAS_PERMISSION("prm_users_index"))
        {
            card_user_List.setVisibility( View.GONE );
            card_online_users.setVisibility( View.GONE );
        }
        if(!PermissionChecker.HAS_PERMISSION("prm_cards_verify"))
        {
            card_verify_cards.setVisibility( View.GONE );
        }
        // Printing needs both card permissions; lacking either one, for example index granted but
        // list refused, hides the card.
        if(!( PermissionChecker.HAS_PERMISSION("prm_cards_index") && PermissionChecker.HAS_PERMISSION("prm_cards_list") ))
        {
            card_print_cards.setVisibility( View.GONE );
        }

        txt_balance.setText( ApiUtils.AUTH_MODEL.getClient().getBalance() + " " + ApiUtils.BASE_BOUND );
    }

    private void initActions()
    {
        card_user_List.setOnClickListener((v) -> {
            startActivity(new Intent(view.getContext(), UsersListActivity.class));
        });
        card_print_cards.setOnClickListener((v) -> {
            startActivity(new Intent(view.getContext(), PrintCardsActivity.class));
        });
        card_verify_cards.setOnClickListener((v) -> {
            startActivity(new Intent(view.getContext(), CheckCardActivity.class));
        });
        card_online_users.setOnClickListener((v) -> {
            startActivity(new Intent(view.getContext(), OnlineListActivity.class));
        });

        btn_charge.setOnClickListener((v) ->
        {

            // Once the charger calls back, a success message is shown and the shared auth data is
            // reloaded, and only after that reload is the balance text rewritten from the
            // refreshed ApiUtils.AUTH_MODEL.
            new ManagerCharger( getActivity(), () -> {

                Dialog.SHOW_MESSAGE(view.getContext(), view.getContext().getString(R.string.process_done),
                        view.getContext().getString(R.string.charging_done), R.drawable.ic_done_black);

                LicenceService.resetAuthData(getActivity(), () -> {
                    txt_balance.setText( ApiUtils.AUTH_MODEL.getClient().getBalance() + " " + ApiUtils.BASE_BOUND );
                });
            });
        });
    }
}
