/*
 * Runs the settings screen, which opens the printer, theme, system monitoring and backup screens
 * and picks the language and dashboard through single-choice dialogs. The dashboard choice lives
 * in current_dashboard as 1 (normal) or 2 (advanced) and is stored under "dashboard" in the
 * "main_settings" preferences; setSavedReferences reads it, updates the label, then writes it back
 * through setPreferences. A language change sets the locale, switches ApiUtils.BASE_BOUND and
 * restarts this screen. Without admin permission, the monitoring, dashboard and backup rows are
 * hidden.
 */
package com.braledor.sas4manager2.Activities.Settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.braledor.sas4manager2.Activities.MainActivities.MainActivity;
import com.braledor.sas4manager2.Activities.Tools.ThemesActivity;
import com.braledor.sas4manager2.BaseActivity;
import com.braledor.sas4manager2.ExtraServices.Do;
import com.braledor.sas4manager2.ExtraServices.LocaleService;
import com.braledor.sas4manager2.HomeScreenService.Utils;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.Services.ApiUtils;
import com.braledor.sas4manager2.Services.Go;
import com.braledor.sas4manager2.Services.PermissionChecker;

import java.util.Locale;

public class SettingsActivity extends BaseActivity {
    TextView txt_change_language, txt_open_printer_settings,
            txt_change_theme, txt_change_dashboard, txt_current_dashboard,
            txt_system_monitoring, txt_auto_backup;
    LinearLayout lay_system_monitor, lay_dashboard;
    /**
     * Starts at 2 (advanced) until setSavedReferences reads the stored value, and 2 is also the
     * fallback when the key is absent.
     */
    int current_dashboard = 2;
    /**
     * Request code sent with the ThemesActivity launch and matched again in onActivityResult.
     */
    public static int CHANGE_THEME_REQUEST = 15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.CHECK_FLOATING(this, false);
        setContentView(R.layout.settings_activity);
        // View lookup must come first, because initActions and setSavedReferences both use the
        // view fields.
        initComponents();
        initActions();
        setSavedReferences();
    }

    private void initComponents() {
        txt_change_language = findViewById(R.id.txt_change_language);
        txt_open_printer_settings = findViewById(R.id.txt_open_printer_settings);
        txt_change_theme = findViewById(R.id.txt_change_theme);
        txt_system_monitoring = findViewById(R.id.txt_system_monitoring);
        lay_system_monitor = findViewById(R.id.lay_system_monitor);
        txt_current_dashboard = findViewById(R.id.txt_current_dashboard);
        lay_dashboard = findViewById(R.id.lay_dashboard);
        txt_change_dashboard = findViewById(R.id.txt_change_dashboard);
        txt_auto_backup = findViewById(R.id.txt_auto_backup);
    }

    private void setSavedReferences() {
        SharedPreferences prefs = getSharedPreferences("main_settings", MODE_PRIVATE);
        current_dashboard = prefs.getInt("dashboard", 2);
        // Only 1 and 2 set the label; any other stored value leaves it as the layout set it.
        if (current_dashboard == 1) {
            txt_current_dashboard.setText(getString(R.string.normal_dashboard));
        } else if (current_dashboard == 2) {
            txt_current_dashboard.setText(getString(R.string.advanced_dashboard));
        }
        // Writes back the value just read, so on a first launch the key is created with 2.
        setPreferences();
    }

    private void setPreferences() {
        SharedPreferences prefs = getSharedPreferences("main_settings", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("dashboard", current_dashboard);
        editor.apply();
    }

    private void initActions() {
        txt_change_language.setOnClickListener(v -> showLanguagesOptions());
        txt_change_dashboard.setOnClickListener(v -> showDashboardOptions());
        txt_open_printer_settings.setOnClickListener(v -> {
            Intent printIntent = new Intent(SettingsActivity.this, PrinterSettingsActivity.class);
            startActivity(printIntent);
        });
        txt_change_theme.setOnClickListener(v -> {
            Intent intent = new Intent(SettingsActivity.this, ThemesActivity.class);
            startActivityForResult(intent, CHANGE_THEME_REQUEST);
        });
        txt_system_monitoring.setOnClickListener(v -> {
            Intent intent = new Intent(SettingsActivity.this, SystemMonitorSettingsActivity.class);
            startActivity(intent);
        });
        txt_auto_backup.setOnClickListener(v -> {
            Go.to(SettingsActivity.this, BackupSettingsActivity.class);
        });
        // The listeners are already attached, but hiding the rows keeps users without admin
        // permission from reaching them.
        if (!PermissionChecker.HAS_PERMISSION_ADMIN()) {
            lay_system_monitor.setVisibility(View.GONE);
            lay_dashboard.setVisibility(View.GONE);
            Do.REMOVE(findViewById(R.id.lay_backup_settings));
        }
    }

    private void showLanguagesOptions() {
        String[] languages = new String[]{
                getString(R.string.arabic),
                getString(R.string.english),
        };
        // The string resource resolves for the current locale, so "ar" preselects index 0 (Arabic)
        // and anything else preselects 1 (English).
        int pos = !getString(R.string.local).equals("ar") ? 1 : 0;
        new AlertDialog.Builder(this)
                .setSingleChoiceItems(languages, pos, null)
                .setPositiveButton(R.string.change, (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    AlertDialog ad = (AlertDialog) dialogInterface;
                    // The click argument i is the button identifier, so the chosen row is read
                    // from the dialog's list; the null item listener leaves checking to the list
                    // itself.
                    int selected = ad.getListView().getCheckedItemPosition();
                    if (selected == 0) {
                        changeLanguage("ar");
                        ApiUtils.BASE_BOUND = ApiUtils.CODE_MODEL.getPoundAr();
                    } else {
                        changeLanguage("en");
                        ApiUtils.BASE_BOUND = ApiUtils.CODE_MODEL.getPoundEn();
                    }
                })
                .setNegativeButton(R.string.cancel, (dialogInterface, i) -> dialogInterface.dismiss())
                .show();
    }

    private void changeLanguage(String lan) {
        LocaleService.setLocale(new Locale(lan));
        // A fresh instance of this screen reloads its strings in the new locale, and finish drops
        // the old one from the back stack.
        startActivity(new Intent(SettingsActivity.this, SettingsActivity.class));
        finish();
    }

    private void showDashboardOptions() {
        String[] dashboards = new String[]{
                getString(R.string.normal_dashboard),
                getString(R.string.advanced_dashboard),
        };
        // Maps the stored 1 or 2 to list index 0 or 1; for example, a stored 2 preselects the
        // advanced entry.
        int pos = current_dashboard - 1;
        new AlertDialog.Builder(this)
                .setSingleChoiceItems(dashboards, pos, null)
                .setPositiveButton(R.string.change, (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    AlertDialog ad = (AlertDialog) dialogInterface;
                    int selected = ad.getListView().getCheckedItemPosition();
                    // Inverse of the mapping above: index 0 is stored as 1 and index 1 as 2.
                    current_dashboard = selected + 1;
                    setPreferences();
                    // Refreshes the dashboard label from the value just saved.
                    setSavedReferences();
                })
                .setNegativeButton(R.string.cancel, (dialogInterface, i) -> dialogInterface.dismiss())
                .show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setPreferences();
        // After this screen finishes, MainActivity is started as a new instance with the saved
        // dashboard value.
        startActivity(new Intent(this, MainActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CHANGE_THEME_REQUEST && resultCode == RESULT_OK) {
            // Rebuilds this activity so its views are inflated again after the theme screen
            // reports a change.
            recreate();
        }
    }
}
