/*
 * Binds the manager editor's Limits tab to the shared manager model through ManagerFields. Each
 * limit switch and its count field are bound separately: the switch stores 1 or 0, and the count
 * stores the typed text. A count can therefore sit in the data while its switch is off, and
 * nothing here checks one against the other.
 */
package com.braledor.sas4manager2.Fragments.EditManagerFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.braledor.sas4manager2.Models.Managers.ManagerModel;
import com.braledor.sas4manager2.R;

/** EditManagerActivity's Limits tab: whether the manager's deletes, profile changes, MAC changes and renames are limited, and to how many. */
public class EditLimitsManagerFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_limits_manager, container, false);
        ManagerModel.Data data = ManagerFields.data();
        // A null or non-1 stored flag shows as off; each toggle writes 1 or 0 into the model's
        // data at once.
        ManagerFields.flag(view, R.id.switch_limit_delete, data.getLimitDelete(), ManagerModel.Data::setLimitDelete);
        // A present count is shown through String.valueOf, and a null count is left blank. Any
        // typed text, including an empty string, replaces the stored count.
        ManagerFields.text(view, R.id.txt_limit_delete_count, data.getLimitDeleteCount(), ManagerModel.Data::setLimitDeleteCount);
        ManagerFields.flag(view, R.id.switch_limit_profile_change, data.getLimitProfileChange(), ManagerModel.Data::setLimitProfileChange);
        ManagerFields.text(view, R.id.txt_limit_profile_change_count, data.getLimitProfileChangeCount(), ManagerModel.Data::setLimitProfileChangeCount);
        ManagerFields.flag(view, R.id.switch_limit_mac_change, data.getLimitMacChange(), ManagerModel.Data::setLimitMacChange);
        ManagerFields.text(view, R.id.txt_limit_mac_change_count, data.getLimitMacChangeCount(), ManagerModel.Data::setLimitMacChangeCount);
        ManagerFields.flag(view, R.id.switch_limit_rename, data.getLimitRename(), ManagerModel.Data::setLimitRename);
        ManagerFields.text(view, R.id.txt_limit_rename_count, data.getLimitRenameCount(), ManagerModel.Data::setLimitRenameCount);
        return view;
    }
}
