/*
 * Shows the MAC-authentication switch of the user editor and reads and writes only
 * EditUserActivity's static state. An existing user's stored value is preloaded, and each toggle
 * puts mac_auth into the shared payload. Save hands that payload to the add call or the update
 * call, as chosen by AddOperation.
 */
package com.braledor.sas4manager2.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import com.braledor.sas4manager2.Activities.UserService.EditUserActivity;
import com.braledor.sas4manager2.R;

/** EditUserActivity's Advanced tab: MAC authentication. */
public class EditAdvancedUserFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_advanced_user, container, false);
        Switch switch_mac_auth = view.findViewById(R.id.switch_mac_auth);
        Button btn_save = view.findViewById(R.id.btn_save);
        if (!EditUserActivity.AddOperation && EditUserActivity.userModel != null) {
            Integer macAuth = EditUserActivity.userModel.getData().getMacAuth();
            // A null stored value, or any value other than 1, shows as off.
            switch_mac_auth.setChecked(macAuth != null && macAuth == 1);
        }
        // The listener is attached after the preload, so showing the stored value does not itself
        // write to the payload.
        switch_mac_auth.setOnCheckedChangeListener((button, checked) -> EditUserActivity.putToPayload("mac_auth", checked ? 1 : 0));
        btn_save.setOnClickListener(v -> {
            if (EditUserActivity.AddOperation)
                EditUserActivity.saveDataToAdd(getActivity());
            else
                EditUserActivity.saveData(getActivity());
        });
        return view;
    }
}
