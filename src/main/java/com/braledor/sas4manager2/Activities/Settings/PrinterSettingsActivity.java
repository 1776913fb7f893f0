/*
 * Edits the "printer" preferences that PrinterThemes reads: target device, reversed printing,
 * logo, QR, footer, font sizes and the number of feed lines after the last card. On first open
 * getSettings finds no stored values, writes the field defaults and loads them back into the
 * checkboxes. Clicking a row flips its checkbox and field, and each checkbox listener also sets
 * the field, so both routes agree. The device row starts a Bluetooth scan through Printer, whose
 * results come back in onActivityResult. The toggles are stored only by saveData.
 */
package com.braledor.sas4manager2.Activities.Settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braledor.sas4manager2.Activities.Printer.Printer;
import com.braledor.sas4manager2.Activities.Tools.DeviceListActivity;
import com.braledor.sas4manager2.BaseActivity;
import com.braledor.sas4manager2.HomeScreenService.Utils;
import com.braledor.sas4manager2.R;

import pub.devrel.easypermissions.EasyPermissions;

public class PrinterSettingsActivity extends BaseActivity {

    LinearLayout lay_used_device, lay_print_logo, lay_reversed_print, lay_print_qr, lay_print_footer;
    LinearLayout lay_font_value, lay_card_font;
    CheckBox check_reversed_print, check_print_logo, check_value_font_large, check_card_font_large, check_print_qr, check_print_footer;
    Button btn_save;
    /**
     * Filled by checkDevice from the stored "device" value and written back unchanged by saveData.
     */
    String device = null;
    /**
     * These initial values double as the first-run defaults that setSharedDefault stores.
     */
    boolean reversed = false, print_logo = true, value_large_font = true, card_large_font = true, print_footer = true, print_qr = true;
    TextView txt_device;
    Printer printer;
    int lines = 3;
    EditText txt_last_line;
    /**
     * From Android 12 (API 31), scanning for and connecting to Bluetooth devices needs these
     * runtime permissions; older versions skip the check.
     */
    public static final String[] BLUETOOTH_PERMISSIONS_S = {
            "android.permission.BLUETOOTH_SCAN",
            "android.permission.BLUETOOTH_CONNECT",
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.CHECK_FLOATING(this,false);
        setContentView(R.layout.activity_printer_settings);
        // initComponents attaches the listeners before getSettings sets the checkboxes, so each
        // setChecked also sets its field to the same value.
        initComponents();
        getSettings();
        checkDevice();
    }

    private void initComponents(){
        lay_used_device = findViewById(R.id.lay_used_device);
        lay_print_logo = findViewById(R.id.lay_print_logo);
        lay_reversed_print = findViewById(R.id.lay_reversed_print);
        lay_print_qr = findViewById(R.id.lay_print_qr);

        check_reversed_print = findViewById(R.id.check_reversed_print);

        txt_device = findViewById(R.id.txt_device);

        check_print_logo = findViewById(R.id.check_print_logo);
        txt_last_line = findViewById(R.id.txt_last_line);
        btn_save = findViewById(R.id.btn_save);
        lay_font_value = findViewById(R.id.lay_font_value);
        lay_card_font = findViewById(R.id.lay_card_font);
        check_value_font_large = findViewById(R.id.check_value_font_large);
        check_card_font_large = findViewById(R.id.check_card_font_large);
        check_print_footer = findViewById(R.id.check_print_footer);
        check_print_qr = findViewById(R.id.check_print_qr);
        lay_print_footer = findViewById(R.id.lay_print_footer);
        initActions();
    }

    private void checkDevice(){
        SharedPreferences sharedPreferences = getSharedPreferences("printer", MODE_PRIVATE);
        device = sharedPreferences.getString("device", null);
        if(device != null){
            txt_device.setText(device);
        }
    }

    private void getSettings(){
        SharedPreferences sharedPreferences = getSharedPreferences("printer", MODE_PRIVATE);
        // "reversed_print" acts as the marker that defaults were written; when it is present every
        // value is read and shown.
        if(sharedPreferences.contains("reversed_print")){
            reversed = sharedPreferences.getBoolean("reversed_print", false);
            // The fallbacks here are false except for print_qr and lines. They apply only if some
            // key is missing while "reversed_print" exists.
            print_logo = sharedPreferences.getBoolean("print_logo", false);
            lines = sharedPreferences.getInt("lines", 3);
            card_large_font = sharedPreferences.getBoolean("card_large_font", false);
            value_large_font = sharedPreferences.getBoolean("value_large_font", false);
            print_footer = sharedPreferences.getBoolean("print_footer", false);
            print_qr = sharedPreferences.getBoolean("print_qr", true);
            check_reversed_print.setChecked(reversed);
            check_print_logo.setChecked(print_logo);
            check_print_qr.setChecked(print_qr);
            check_card_font_large.setChecked(card_large_font);
            check_print_footer.setChecked(print_footer);
            check_value_font_large.setChecked(value_large_font);
            txt_last_line.setText(String.valueOf(lines));
        }else{
            setSharedDefault();
        }

    }

    /**
     * Stores the field values (logo, QR, footer and both large fonts on, reversal off, 3 lines)
     * and calls getSettings again. apply updates the in-memory preferences at once, so the second
     * call finds "reversed_print" and does not come back here.
     */
    private void setSharedDefault(){
        SharedPreferences.Editor editor = getSharedPreferences("printer", MODE_PRIVATE).edit();
        editor.putBoolean("reversed_print", reversed);
        editor.putBoolean("print_logo", print_logo);
        editor.putBoolean("print_qr", print_qr);
        editor.putBoolean("card_large_font", card_large_font);
        editor.putBoolean("print_footer", print_footer);
        editor.putBoolean("value_large_font", value_large_font);
        editor.putInt("lines", 3);
        editor.apply();
        getSettings();
    }


    private void initActions(){
        lay_used_device.setOnClickListener(v -> {
            // On API 31 and above a missing permission only triggers the request with code 99, and
            // no scan starts from that click.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (!EasyPermissions.hasPermissions(PrinterSettingsActivity.this, BLUETOOTH_PERMISSIONS_S))
                    EasyPermissions.requestPermissions(PrinterSettingsActivity.this, getString(R.string.need_bluetooth), 99, BLUETOOTH_PERMISSIONS_S);
                else {
                    // This Printer is the one onActivityResult later uses and onDestroy closes.
                    printer = new Printer(PrinterSettingsActivity.this);
                    printer.scan();
                }
            } else {
                printer = new Printer(PrinterSettingsActivity.this);
                printer.scan();
            }

        });

        lay_print_logo.setOnClickListener(v -> {
            if(check_print_logo.isChecked()){
                check_print_logo.setChecked(false);
                print_logo = false;
            }else{
                check_print_logo.setChecked(true);
                print_logo = true;
            }
        });

        lay_reversed_print.setOnClickListener(v -> {
            if(check_reversed_print.isChecked()){
                check_reversed_print.setChecked(false);
                reversed = false;
            }else{
                check_reversed_print.setChecked(true);
                reversed = true;
            }
        });

        // Flipping the checkbox also fires its listener, which sets print_footer to the same
        // value.
        lay_print_footer.setOnClickListener(v -> {
            boolean wasChecked = check_print_footer.isChecked();
            check_print_footer.setChecked(!wasChecked);
            print_footer = !wasChecked;
        });

        check_print_footer.setOnCheckedChangeListener((buttonView, isChecked) -> print_footer = isChecked);

        lay_font_value.setOnClickListener(v -> {
            if(check_value_font_large.isChecked()){
                check_value_font_large.setChecked(false);
                value_large_font = false;
            }else{
                check_value_font_large.setChecked(true);
                value_large_font = true;
            }
        });

        check_print_qr.setOnCheckedChangeListener((buttonView, isChecked) -> print_qr = isChecked);

        lay_print_qr.setOnClickListener(v -> {
            if(check_print_qr.isChecked()){
                check_print_qr.setChecked(false);
                print_qr = false;
            }else{
                check_print_qr.setChecked(true);
                print_qr = true;
            }
        });

        lay_card_font.setOnClickListener(v -> {
            if(check_card_font_large.isChecked()){
                check_card_font_large.setChecked(false);
                card_large_font = false;
            }else{
                check_card_font_large.setChecked(true);
                card_large_font = true;
            }
        });

        check_print_logo.setOnCheckedChangeListener((buttonView, isChecked) -> print_logo = isChecked);

        check_reversed_print.setOnCheckedChangeListener((buttonView, isChecked) -> reversed = isChecked);

        check_value_font_large.setOnCheckedChangeListener((buttonView, isChecked) -> value_large_font = isChecked);

        check_card_font_large.setOnCheckedChangeListener((buttonView, isChecked) -> card_large_font = isChecked);

        btn_save.setOnClickListener(v -> {
            // An empty line count is saved as 3; any other text is parsed as an int in saveData.
            if(TextUtils.isEmpty(txt_last_line.getText()))
                txt_last_line.setText("3");
            saveData();
        });
    }

    private void saveData(){
        SharedPreferences.Editor editor = getSharedPreferences("printer", MODE_PRIVATE).edit();
        editor.putString("device", device);
        editor.putBoolean("reversed_print", reversed);
        editor.putBoolean("print_logo", print_logo);
        editor.putBoolean("card_large_font", card_large_font);
        editor.putBoolean("value_large_font", value_large_font);
        editor.putBoolean("print_footer", print_footer);
        editor.putBoolean("print_qr", print_qr);
        editor.putInt("lines", Integer.parseInt(txt_last_line.getText().toString()));
        editor.apply();
        Toast.makeText(PrinterSettingsActivity.this, R.string.data_has_been_saved, Toast.LENGTH_SHORT).show();
        finish();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 returns the picked device and code 2 comes before listing paired devices; other
        // request codes are ignored.
        switch(requestCode){
            case 1:
                if (resultCode == RESULT_OK) {
                    // Passes the "DeviceAddress" extra to printer, then checkDevice reloads the
                    // label from whatever is stored under "device".
                    String address = data.getExtras().getString("DeviceAddress");

                    printer.setDevice(address);
                    checkDevice();
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    // On RESULT_OK the paired devices are listed and DeviceListActivity is started
                    // with code 1, so the choice arrives in case 1 above.
                    printer.ListPairedDevices();
                    Intent connectIntent = new Intent(PrinterSettingsActivity.this, DeviceListActivity.class);
                    startActivityForResult(connectIntent, 1);
                }  else {
                    Toast.makeText(PrinterSettingsActivity.this, "Message", Toast.LENGTH_SHORT).show();
                }

                break;

        }
    }

    @Override
    protected void onDestroy() {
        // Closes the socket only if a scan created a Printer; onBackPressed does the same before
        // the screen finishes.
        if(printer != null)
            printer.closeSocket();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if(printer != null)
            printer.closeSocket();
        super.onBackPressed();
    }
}
