/*
 * Builds the user editor's Basic tab over EditUserActivity's static lists and user model.
 * onCreateView inflates and binds the widgets, then fills the profile and parent spinners with a
 * prompt item followed by the loaded names. It preloads an existing user's values and only then
 * attaches the listeners. Each listener puts its field into the shared payload under a server key,
 * so the payload only gets keys the operator touches. Save sends the payload through the add path
 * or the update path, as chosen by AddOperation.
 */
package com.braledor.sas4manager2.Fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import com.braledor.sas4manager2.Activities.UserService.EditUserActivity;
import com.braledor.sas4manager2.Models.ManagersModels.Datum;
import com.braledor.sas4manager2.R;
import com.jaredrummler.materialspinner.MaterialSpinner;

import java.util.ArrayList;
import java.util.List;

/** EditUserActivity's Basic tab: username, password, profile, parent manager and enabled. */
public class EditBasicUserFragment extends Fragment {

    View view;
    EditText txt_username, txt_password;
    MaterialSpinner spinner_profile, spinner_parent;
    Switch switch_enabled;
    Button btn_save;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_edit_basic_user, container, false);
        txt_username = view.findViewById(R.id.txt_username);
        txt_password = view.findViewById(R.id.txt_password);
        spinner_profile = view.findViewById(R.id.spinner_profile);
        spinner_parent = view.findViewById(R.id.spinner_parent);
        switch_enabled = view.findViewById(R.id.switch_enabled);
        btn_save = view.findViewById(R.id.btn_save);
        // The order matters: the spinners need their items before putDataIntoFields can select an
        // index. Listeners are attached last, so preloading the fields does not pass through them
        // into the payload.
        fillSpinners();
        putDataIntoFields();
        initActions();
        return view;
    }

    /** The first item of each list asks for a choice; the others are the loaded profiles and managers. */
    private void fillSpinners() {
        List<String> profiles = new ArrayList<>();
        // Because of this prompt item, spinner positions are one ahead of list indexes; for
        // example position 3 maps to list_profiles index 2, both here and in initActions.
        profiles.add(getString(R.string.select_new_profile));
        for (com.braledor.sas4manager2.Models.Profiles.Datum profile : EditUserActivity.list_profiles)
            profiles.add(profile.getName());
        spinner_profile.setItems(profiles);
        List<String> managers = new ArrayList<>();
        managers.add(getString(R.string.please_select_parent));
        for (Datum manager : EditUserActivity.list_managers)
            managers.add(manager.getUsername());
        spinner_parent.setItems(managers);
    }

    private void putDataIntoFields() {
        // A new user, or an edit whose model has not loaded, starts with empty fields and the
        // enabled switch on. The switch has no listener yet, so this default only sets the widget
        // and is not put into the payload.
        if (EditUserActivity.AddOperation || EditUserActivity.userModel == null) {
            switch_enabled.setChecked(true);
            return;
        }
        // The password box is never preloaded, so a password reaches the payload only when it is
        // typed.
        txt_username.setText(EditUserActivity.userModel.getData().getUsername());
        // The loop does not stop at a match, so if profile ids repeat, the last matching one is
        // selected; with no match, no selection is made here.
        for (int i = 0; i < EditUserActivity.list_profiles.size(); i++)
            if (EditUserActivity.list_profiles.get(i).getId().equals(EditUserActivity.userModel.getData().getProfileId()))
                spinner_profile.setSelectedIndex(i + 1);
        for (int i = 0; i < EditUserActivity.list_managers.size(); i++)
            if (EditUserActivity.list_managers.get(i).getId().equals(EditUserActivity.userModel.getData().getParentId()))
                spinner_parent.setSelectedIndex(i + 1);
        Integer enabled = EditUserActivity.userModel.getData().getEnabled();
        switch_enabled.setChecked(enabled != null && enabled == 1);
    }

    private void initActions() {
        txt_username.addTextChangedListener(new Watcher("username"));
        txt_password.addTextChangedListener(new Watcher("password"));
        spinner_profile.setOnItemSelectedListener((spinner, position, id, item) -> {
            // Position 0 is the prompt, so picking it writes nothing and leaves any earlier
            // profile_id in the payload.
            if (position > 0)
                EditUserActivity.putToPayload("profile_id", EditUserActivity.list_profiles.get(position - 1).getId());
        });
        spinner_parent.setOnItemSelectedListener((spinner, position, id, item) -> {
            if (position > 0)
                EditUserActivity.putToPayload("parent_id", EditUserActivity.list_managers.get(position - 1).getId());
        });
        // enabled is sent as 1 or 0, the same encoding putDataIntoFields reads back.
        switch_enabled.setOnCheckedChangeListener((button, checked) -> EditUserActivity.putToPayload("enabled", checked ? 1 : 0));
        btn_save.setOnClickListener(v -> {
            if (EditUserActivity.AddOperation)
                EditUserActivity.saveDataToAdd(getActivity());
            else
                EditUserActivity.saveData(getActivity());
        });
    }

    /** Puts the field's text into the payload under its key as it is typed. */
    private static class Watcher implements TextWatcher {
        /**
         * The payload key this watcher writes under, given by initActions as username or password.
         */
        private final String key;

        Watcher(String key) {
            this.key = key;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // This runs after every edit, so the payload holds the field's latest full text.
            // Clearing the field puts an empty string under the key rather than removing it.
            EditUserActivity.putToPayload(key, s.toString());
        }
    }
}
