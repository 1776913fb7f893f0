/*
 * Provides the personal-details form of the user editor and keeps it in step with the shared state
 * of EditUserActivity. After inflating, initComponents binds seven text fields and a save button,
 * registers a watcher on each field, and only then fills the fields from
 * EditUserActivity.userModel. Every edit is copied as a string into the activity's payload under a
 * fixed key. The save button hands off to the activity and picks the add or update path from the
 * static AddOperation flag. The fragment keeps no data of its own: the payload, the model and the
 * flag all live as statics on EditUserActivity.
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

import androidx.fragment.app.Fragment;

import com.braledor.sas4manager2.Activities.UserService.EditUserActivity;
import com.braledor.sas4manager2.R;

public class EditPersonalUserFragment extends Fragment {

    View view;

    EditText        txt_first_name,
            txt_last_name,
            txt_address,
            txt_email,
            txt_phone,
            txt_comment,
            txt_contract_id;
    Button btn_save;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_edit_personal_user, container, false);

        initComponents();

        return view;
    }

    private void initComponents()
    {
        txt_first_name  = view.findViewById(R.id.txt_first_name);
        txt_last_name   = view.findViewById(R.id.txt_last_name);
        txt_address     = view.findViewById(R.id.txt_address);
        txt_email       = view.findViewById(R.id.txt_email);
        txt_phone       = view.findViewById(R.id.txt_phone);
        txt_comment     = view.findViewById(R.id.txt_comment);
        txt_contract_id = view.findViewById(R.id.txt_contract_id);
        btn_save        = view.findViewById(R.id.btn_save);

        // Watchers are added before the fields are filled, so setText in putDataIntoFields fires
        // afterTextChanged and each loaded value is written into the payload too; swapping these
        // two calls would leave untouched fields out of the payload.
        initActions();
        putDataIntoFields();
    }

    private void initActions()
    {
        // Each watcher acts only in afterTextChanged and copies the full current text rather than
        // the change, so the payload holds the latest field content, including an empty string
        // when a field is cleared.
        txt_first_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {  }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {  }
            @Override
            public void afterTextChanged(Editable s) {
                EditUserActivity.putToPayload( "firstname", s.toString()  );
            }
        });
        txt_last_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {  }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {  }
            @Override
            public void afterTextChanged(Editable s) {
                EditUserActivity.putToPayload( "lastname", s.toString()  );
            }
        });
        txt_address.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {  }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {  }
            @Override
            public void afterTextChanged(Editable s) {
                EditUserActivity.putToPayload( "address", s.toString()  );
            }
        });
        txt_contract_id.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {  }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {  }
            @Override
            public void afterTextChanged(Editable s) {
                EditUserActivity.putToPayload( "contract_id", s.toString()  );
            }
        });
        txt_email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {  }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {  }
            @Override
            public void afterTextChanged(Editable s) {
                EditUserActivity.putToPayload( "email", s.toString()  );
            }
        });
        txt_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {  }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {  }
            @Override
            public void afterTextChanged(Editable s) {
                EditUserActivity.putToPayload( "phone", s.toString()  );
            }
        });
        // The comment field is stored under the key "notes", matching the getNotes value it is
        // filled from.
        txt_comment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {  }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {  }
            @Override
            public void afterTextChanged(Editable s) {
                EditUserActivity.putToPayload( "notes", s.toString()  );
            }
        });

        // The choice between adding and updating is read at click time from
        // EditUserActivity.AddOperation, and getActivity() is passed on to whichever save method
        // runs.
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(EditUserActivity.AddOperation) {
                    EditUserActivity.saveDataToAdd( getActivity() );
                }else {
                    EditUserActivity.saveData( getActivity() );
                }
            }
        });
    }

    private void putDataIntoFields()
    {
        // Fields are filled only when editing an existing user whose model is loaded; in add mode
        // or with a null model they stay empty and no watcher fires, so the payload gets only the
        // keys the user types into.
        if(!EditUserActivity.AddOperation && EditUserActivity.userModel != null) {
            // Each value is checked for null before use, so a missing attribute leaves its field
            // blank instead of showing the text "null"; String.valueOf also turns any non-string
            // value into text.
            if (EditUserActivity.userModel.getData().getFirstname() != null) {
                txt_first_name.setText(String.valueOf(EditUserActivity.userModel.getData().getFirstname()));
            }
            if (EditUserActivity.userModel.getData().getLastname() != null) {
                txt_last_name.setText(String.valueOf(EditUserActivity.userModel.getData().getLastname()));
            }
            if (EditUserActivity.userModel.getData().getNotes() != null) {
                txt_comment.setText(String.valueOf(EditUserActivity.userModel.getData().getNotes()));
            }
            if (EditUserActivity.userModel.getData().getPhone() != null) {
                txt_phone.setText(String.valueOf(EditUserActivity.userModel.getData().getPhone()));
            }
            if (EditUserActivity.userModel.getData().getEmail() != null) {
                txt_email.setText(String.valueOf(EditUserActivity.userModel.getData().getEmail()));
            }
            if (EditUserActivity.userModel.getData().getAddress() != null) {
                txt_address.setText(String.valueOf(EditUserActivity.userModel.getData().getAddress()));
            }
            if (EditUserActivity.userModel.getData().getContractId() != null) {
                txt_contract_id.setText(String.valueOf(EditUserActivity.userModel.getData().getContractId()));
            }
        }
    }
}
