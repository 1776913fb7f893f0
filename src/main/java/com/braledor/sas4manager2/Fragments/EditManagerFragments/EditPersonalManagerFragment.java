/*
 * Binds the manager editor's Personal tab to the shared manager model through ManagerFields. Each
 * of the eight text fields shows its loaded value, blank when null, and writes its full text back
 * into the model's data on every edit. Nothing is validated here, so email and phone are stored
 * exactly as typed, and a cleared field stores an empty string rather than null.
 */
package com.braledor.sas4manager2.Fragments.EditManagerFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.braledor.sas4manager2.Models.Managers.ManagerModel;
import com.braledor.sas4manager2.R;

/** EditManagerActivity's Personal tab: names, company, contact, city, address and notes. */
public class EditPersonalManagerFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_personal_manager, container, false);
        // The data is read once to preload the fields, but the setters call ManagerFields.data()
        // again, so edits go into whatever model the editor holds at that moment.
        ManagerModel.Data data = ManagerFields.data();
        ManagerFields.text(view, R.id.txt_first_name, data.getFirstname(), ManagerModel.Data::setFirstname);
        ManagerFields.text(view, R.id.txt_last_name, data.getLastname(), ManagerModel.Data::setLastname);
        ManagerFields.text(view, R.id.txt_company, data.getCompany(), ManagerModel.Data::setCompany);
        ManagerFields.text(view, R.id.txt_email, data.getEmail(), ManagerModel.Data::setEmail);
        ManagerFields.text(view, R.id.txt_phone, data.getPhone(), ManagerModel.Data::setPhone);
        ManagerFields.text(view, R.id.txt_city, data.getCity(), ManagerModel.Data::setCity);
        ManagerFields.text(view, R.id.txt_address, data.getAddress(), ManagerModel.Data::setAddress);
        ManagerFields.text(view, R.id.txt_notes, data.getNotes(), ManagerModel.Data::setNotes);
        return view;
    }
}
