/*
 * Binds the manager editor's Basic tab to the shared manager model through ManagerFields.
 * Username, password and the enabled switch write straight into the model's data. The parent
 * spinner and the ACL group spinner each start with a prompt item, so position p maps to list
 * index p - 1, and choosing the prompt sets the id to null.
 */
package com.braledor.sas4manager2.Fragments.EditManagerFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.braledor.sas4manager2.Activities.ManagersService.EditManagerActivity;
import com.braledor.sas4manager2.Models.Managers.GroupsModel;
import com.braledor.sas4manager2.Models.Managers.ManagerModel;
import com.braledor.sas4manager2.Models.ManagersModels.Datum;
import com.braledor.sas4manager2.R;

import java.util.ArrayList;
import java.util.List;

/**
 * EditManagerActivity's Basic tab: username (only a new manager's: a manager is renamed from the list), password,
 * parent manager, ACL group and enabled. A new manager starts enabled.
 */
public class EditBasicManagerFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_basic_manager, container, false);
        ManagerModel.Data data = ManagerFields.data();
        // This is set before the switch is bound, so a new manager both shows and sends enabled 1;
        // a value already in the model is kept.
        if (EditManagerActivity.AddOperation && data.getEnabled() == null) data.setEnabled(1);
        ManagerFields.text(view, R.id.txt_username, data.getUsername(), ManagerModel.Data::setUsername);
        // When an existing manager is edited, the username box is read-only, but its loaded value
        // still stays in the data.
        view.findViewById(R.id.txt_username).setEnabled(EditManagerActivity.AddOperation);
        // Passing null leaves the password box empty, so the model's password is set only once the
        // operator types.
        ManagerFields.text(view, R.id.txt_password, null, ManagerModel.Data::setPassword);
        ManagerFields.flag(view, R.id.switch_enabled, data.getEnabled(), ManagerModel.Data::setEnabled);

        List<Datum> managers = EditManagerActivity.list_managers;
        List<String> parents = new ArrayList<>();
        parents.add(getString(R.string.please_select_parent));
        // Stays 0, the prompt, when no manager id equals the model's parent id; a match at list
        // index 2 selects position 3.
        int parent = 0;
        for (int i = 0; i < managers.size(); i++) {
            parents.add(managers.get(i).getUsername());
            if (managers.get(i).getId().equals(data.getParentId())) parent = i + 1;
        }
        ManagerFields.choice(view, R.id.spinner_parent, parents, parent,
                (d, position) -> d.setParentId(position == 0 ? null : managers.get(position - 1).getId()));

        List<GroupsModel.Datum> groups = EditManagerActivity.list_groups;
        List<String> names = new ArrayList<>();
        names.add(getString(R.string.select_group));
        int group = 0;
        for (int i = 0; i < groups.size(); i++) {
            names.add(groups.get(i).getName());
            if (groups.get(i).getId().equals(data.getAclGroupId())) group = i + 1;
        }
        // Choosing the prompt sets the ACL group id to null; any other position stores the id of
        // group position - 1.
        ManagerFields.choice(view, R.id.spinner_group, names, group,
                (d, position) -> d.setAclGroupId(position == 0 ? null : groups.get(position - 1).getId()));
        return view;
    }
}
