package com.braledor.sas4manager2.Fragments.EditManagerFragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import com.braledor.sas4manager2.Activities.ManagersService.EditManagerActivity;
import com.braledor.sas4manager2.Models.Managers.ManagerModel;
import com.jaredrummler.materialspinner.MaterialSpinner;

import java.util.List;

/**
 * Ties the editor tabs' fields to EditManagerActivity.MANAGER_MODEL's data, which the editor sends on save: each
 * field shows the loaded value, then every change is written back into the model's data.
 */
class ManagerFields {

    interface Setter<T> {
        void set(ManagerModel.Data data, T value);
    }

    static ManagerModel.Data data() {
        return EditManagerActivity.MANAGER_MODEL.getData();
    }

    static void text(View root, int id, Object value, Setter<String> setter) {
        EditText field = root.findViewById(id);
        if (value != null) field.setText(String.valueOf(value));
        field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setter.set(data(), s.toString());
            }
        });
    }

    /** A 1 or 0 flag as a switch. */
    static void flag(View root, int id, Integer value, Setter<Integer> setter) {
        Switch field = root.findViewById(id);
        field.setChecked(value != null && value == 1);
        field.setOnCheckedChangeListener((button, checked) -> setter.set(data(), checked ? 1 : 0));
    }

    /** A choice among names; the setter gets the picked position. */
    static void choice(View root, int id, List<String> names, int selected, Setter<Integer> setter) {
        MaterialSpinner spinner = root.findViewById(id);
        spinner.setItems(names);
        spinner.setSelectedIndex(selected);
        spinner.setOnItemSelectedListener((view, position, itemId, item) -> setter.set(data(), position));
    }
}
