/*
 * Lets the user turn scheduled backups on or off and set their interval, mobile-data use and
 * maximum count. initComponents loads the stored BackupSettings and whether any exist, and
 * initActions wires the controls. setData then copies the stored values into the controls. Because
 * the listeners are already attached, its setChecked calls also pass through them. Saving either
 * stores the settings and reschedules the backup job, or removes them and cancels the job, and
 * then closes the screen.
 */
package com.braledor.sas4manager2.Activities.Settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.work.ExistingPeriodicWorkPolicy;

import com.braledor.sas4manager2.BaseActivity;
import com.braledor.sas4manager2.ExtraServices.Storage;
import com.braledor.sas4manager2.Models.Other.BackupSettings;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.Services.JobsService;

public class BackupSettingsActivity extends BaseActivity {

    SwitchCompat switch_auto_backup, switch_use_data;
    Button btn_save;
    View lay_settings;
    RadioGroup radio_group_backup;
    RadioButton radio_1, radio_6, radio_12, radio_24;
    EditText txt_max_backups;
    /**
     * Starts true only when backup settings are already stored; the switch listener then keeps it
     * in step with the switch.
     */
    boolean enabled = false;
    /**
     * Changed in memory by the radio listener and the save handler, and written to storage only on
     * save.
     */
    BackupSettings backupSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_settings);
        initComponents();
        setData();
    }

    private void initComponents(){
        enabled = Storage.HAS_BACKUP_SETTINGS(this);
        backupSettings = Storage.GET_BACKUP_SETTINGS(this);
        switch_auto_backup = findViewById(R.id.switch_auto_backup);
        switch_use_data = findViewById(R.id.switch_use_data);
        btn_save = findViewById(R.id.btn_save);
        lay_settings = findViewById(R.id.lay_settings);
        radio_group_backup = findViewById(R.id.radio_group_backup);
        radio_1 = findViewById(R.id.radio_1);
        radio_6 = findViewById(R.id.radio_6);
        radio_12 = findViewById(R.id.radio_12);
        radio_24 = findViewById(R.id.radio_24);
        txt_max_backups = findViewById(R.id.txt_max_backups);
        initActions();
    }

    private void initActions(){
        switch_auto_backup.setOnCheckedChangeListener((buttonView, isChecked) -> enabled = isChecked);
        btn_save.setOnClickListener(view -> {
            if(enabled){
                // An empty maximum is rejected with a toast and the screen stays open; otherwise
                // the text is parsed as an int.
                if(TextUtils.isEmpty(txt_max_backups.getText())){
                    Toast.makeText(this, R.string.please_enter_all_data, Toast.LENGTH_SHORT).show();
                    return;
                }
                backupSettings.setUser(Storage.GET_USER(this));
                backupSettings.setUseData(switch_use_data.isChecked());
                backupSettings.setMaxBackups(Integer.parseInt(txt_max_backups.getText().toString()));
                Storage.SET_BACKUP_SETTINGS(backupSettings,this);
                // REPLACE makes WorkManager cancel the existing periodic backup work and enqueue
                // it again, so a changed interval takes effect.
                JobsService.scheduleBackupJob(this,ExistingPeriodicWorkPolicy.REPLACE);
            }else{
                Storage.REMOVE_BACKUP_SETTINGS(this);
                JobsService.cancelBackupJob(this);
            }
            finish();
        });
        // Maps the checked button to hours: 1, 6 or 24, and any other id, including radio_12, to
        // 12.
        radio_group_backup.setOnCheckedChangeListener((radioGroup, i) -> {
            if(i == R.id.radio_1){
                backupSettings.setBackupEvery(1);
            }else if(i == R.id.radio_6){
                backupSettings.setBackupEvery(6);
            }else if(i == R.id.radio_24){
                backupSettings.setBackupEvery(24);
            }else{
                backupSettings.setBackupEvery(12);
            }
        });
    }

    private void setData(){
        switch_auto_backup.setChecked(enabled);
        switch_use_data.setChecked(backupSettings.isUseData());
        txt_max_backups.setText(String.valueOf(backupSettings.getMaxBackups()));
        // A stored interval other than 1, 6 or 24 checks radio_12, and through the radio listener
        // the in-memory value becomes 12.
        if(backupSettings.getBackupEvery() == 1){
            radio_1.setChecked(true);
        }else if(backupSettings.getBackupEvery() == 6){
            radio_6.setChecked(true);
        }else if(backupSettings.getBackupEvery() == 24){
            radio_24.setChecked(true);
        }else{
            radio_12.setChecked(true);
        }
    }
}
