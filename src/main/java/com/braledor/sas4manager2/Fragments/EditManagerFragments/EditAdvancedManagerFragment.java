/*
 * Binds the manager editor's Advanced tab to the shared manager model through ManagerFields. Each
 * text field and the two-factor switch shows the loaded value and writes every change straight
 * back into the model's data, which the editor sends later. The site spinner lists
 * EditManagerActivity.sites_list in order with no prompt item, so its positions map directly to
 * list indexes.
 */
package com.braledor.sas4manager2.Fragments.EditManagerFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.braledor.sas4manager2.Activities.ManagersService.EditManagerActivity;
import com.braledor.sas4manager2.Models.Managers.ManagerModel;
import com.braledor.sas4manager2.Models.Managers.SitesModel;
import com.braledor.sas4manager2.R;

import java.util.ArrayList;
import java.util.List;

/**
 * EditManagerActivity's Advanced tab: the subscribers' username prefix and suffix, most users, site (the first,
 * "any", is none), debt limit, discount rate, MikroTik address list, two-factor login and the admin's notes.
 */
public class EditAdvancedManagerFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_advanced_manager, container, false);
        // Every ManagerFields call here reads and writes this same data object, which the other
        // manager tabs also edit.
        ManagerModel.Data data = ManagerFields.data();
        ManagerFields.text(view, R.id.txt_subscriber_prefix, data.getSubscriberPrefix(), ManagerModel.Data::setSubscriberPrefix);
        ManagerFields.text(view, R.id.txt_subscriber_suffix, data.getSubscriberSuffix(), ManagerModel.Data::setSubscriberSuffix);
        // Numeric values are shown through String.valueOf, and whatever is typed is stored back as
        // a string.
        ManagerFields.text(view, R.id.txt_max_users, data.getMaxUsers(), ManagerModel.Data::setMaxUsers);
        ManagerFields.text(view, R.id.txt_debt_limit, data.getDebtLimit(), ManagerModel.Data::setDebtLimit);
        ManagerFields.text(view, R.id.txt_discount_rate, data.getDiscountRate(), ManagerModel.Data::setDiscountRate);
        ManagerFields.text(view, R.id.txt_mikrotik_addresslist, data.getMikrotikAddresslist(), ManagerModel.Data::setMikrotikAddresslist);
        ManagerFields.flag(view, R.id.switch_requires_2fa, data.getRequires2fa(), ManagerModel.Data::setRequires2fa);
        ManagerFields.text(view, R.id.txt_admin_notes, data.getAdminNotes(), ManagerModel.Data::setAdminNotes);

        List<SitesModel.Datum> sites = EditManagerActivity.sites_list;
        List<String> names = new ArrayList<>();
        // Stays at position 0 when the manager's site id matches none of the sites; for example, a
        // null site id with sites [any, A, B] selects any. The loop does not break, so a later
        // match overrides an earlier one.
        int site = 0;
        for (int i = 0; i < sites.size(); i++) {
            names.add(sites.get(i).getName());
            if (sites.get(i).getId() != null && sites.get(i).getId().equals(data.getSiteId())) site = i;
        }
        // Picking a position stores that site's id, which can be null, since the loop above allows
        // sites without an id.
        ManagerFields.choice(view, R.id.spinner_site, names, site, (d, position) -> d.setSiteId(sites.get(position).getId()));
        return view;
    }
}
