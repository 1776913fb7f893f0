/*
 * Shows the cards held in the shared static PrintCardsActivity.PRINTABLE_LIST and lets the user
 * print all of them, print from a chosen number, print one tapped card, or share them through
 * PrinterThemes. The intent extras "value" and "count" fill the summary labels. When
 * "is_user_cards" is true, every print and share path stops with a toast. One Printer is created
 * lazily on the first print request, after the Bluetooth check on Android 12+. Later requests
 * reuse it by swapping its data_list and startingWith and calling print(). onActivityResult passes
 * device-selection and Bluetooth-enable results to it, and its socket is closed on back or
 * destroy.
 */
package com.braledor.sas4manager2.Activities.Cards;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braledor.sas4manager2.Activities.A_Printer.PrintCardsActivity;
import com.braledor.sas4manager2.Activities.Printer.Printer;
import com.braledor.sas4manager2.Activities.Printer.PrinterThemes;
import com.braledor.sas4manager2.Adapters.Interfaces.RecyclerViewClickInterface;
import com.braledor.sas4manager2.Adapters.PrintableCardsListAdapter;
import com.braledor.sas4manager2.BaseActivity;
import com.braledor.sas4manager2.HomeScreenService.Utils;
import com.braledor.sas4manager2.Models.PrintedCardsModels.PrintedCardDataModel;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.Services.ApiUtils;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Also acts as the row click listener: the adapter is given this activity, so taps on a card
 * arrive in RecyclerViewOnItemClick.
 */
public class UseCardsActivity extends BaseActivity implements RecyclerViewClickInterface {
    Button btn_print_from, btn_print, btn_send;

    RecyclerView recycler_view;
    LinearLayoutManager mLayoutManager;
    /**
     * Typed as the raw RecyclerView.Adapter, so only the generic notify methods are called on it
     * here.
     */
    RecyclerView.Adapter mAdapter;

    TextView txt_amount_will_use,txt_each_card_value,txt_user_cards_warning;
    EditText txt_scroll_to;

    /**
     * Both values come straight from the intent as strings and are only used to build the summary
     * labels.
     */
    String value;
    String count;

    /**
     * Stays null until the first print request that passes the permission check; after that the
     * same instance is reused and only its list and starting number change.
     */
    Printer printer;

    /**
     * Zero-based index of the card picked in the scroll field, or -1 for none; being public
     * static, the value outlives this activity instance.
     */
    public static int SCROLL_TO = -1;
    /**
     * A one-element list reused for single-card prints; it is cleared and refilled on each tap,
     * and the Printer may keep pointing at it as its data_list until the next full-list print
     * replaces it.
     */
    List<PrintedCardDataModel> OneCardList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.CHECK_FLOATING(this, true);
        setContentView(R.layout.activity_use_cards);

        // Views must be looked up before initIntents writes the labels and before applyAdapters
        // attaches the adapter to recycler_view.
        initComponents();
        initIntents();
        applyAdapters();

        // Android 12 for bluetooth permission
        checkForPermissions();
    }

    //Check for bluetooth permissions android 12
    public static final String[] BLUETOOTH_PERMISSIONS_S = {
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT
    };

    /**
     * Only on API 31 and above are BLUETOOTH_SCAN and BLUETOOTH_CONNECT runtime permissions, so
     * older devices skip the request entirely; the result comes back through
     * onRequestPermissionsResult with request code 99.
     */
    private void checkForPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!EasyPermissions.hasPermissions(this, BLUETOOTH_PERMISSIONS_S)) {
                EasyPermissions.requestPermissions(this, getString(R.string.need_bluetooth),
                        99, BLUETOOTH_PERMISSIONS_S);
            }
        }
    }

    private void applyAdapters() {
        recycler_view.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        // The adapter shows the shared static list directly, so positions used elsewhere in this
        // class index the same list.
        mAdapter = new PrintableCardsListAdapter(PrintCardsActivity.PRINTABLE_LIST, this);
        recycler_view.setLayoutManager(mLayoutManager);
        recycler_view.setAdapter(mAdapter);
    }

    private void initIntents() {
        value = getIntent().getStringExtra("value");
        count = getIntent().getStringExtra("count");
        // Plain concatenation: with count "10" the label reads the amount text, then "10", then
        // the cards text, separated by spaces.
        String amount_will_be = getString(R.string.amout_will_be_used) + " " + count + " " + getString(R.string.cards);
        txt_amount_will_use.setText(amount_will_be);
        String each_card_value_will_be = getString(R.string.each_card_value) + " " + value + " " + ApiUtils.BASE_BOUND;
        txt_each_card_value.setText(each_card_value_will_be);

        // The warning view is only made visible here; its text stays whatever the layout gives it
        // unless the next flag overrides it.
        boolean isUserCards = getIntent().getBooleanExtra("is_user_cards", false);
        if (isUserCards) {
            Toast.makeText(this, getString(R.string.cant_reprint_this_cards),
                    Toast.LENGTH_SHORT).show();
            txt_user_cards_warning.setVisibility(View.VISIBLE);
        }

        // When both flags are true, this runs second, so the "cannot print later" text replaces
        // the default warning text.
        boolean first_time_user_cards = getIntent().getBooleanExtra("first_time_user_cards", false);
        if (first_time_user_cards) {
            txt_user_cards_warning.setVisibility(View.VISIBLE);
            txt_user_cards_warning.setText(R.string.you_will_not_be_able_to_print_later);
        }

    }

    private void initComponents() {
        txt_amount_will_use = findViewById(R.id.txt_amount_will_use);
        txt_each_card_value = findViewById(R.id.txt_each_card_value);
        btn_print_from = findViewById(R.id.btn_print_from);
        recycler_view = findViewById(R.id.recycler_view);
        btn_send = findViewById(R.id.btn_send);
        btn_print = findViewById(R.id.btn_print);
        txt_scroll_to = findViewById(R.id.txt_scroll_to);
        txt_user_cards_warning = findViewById(R.id.txt_user_cards_warning);
        initActions();
    }

    private void initActions() {
        btn_print.setOnClickListener(view -> {
            // A starting number of 1 means printing begins at the first card, so this button
            // prints the whole list.
            startPrinting(1);
        });
        btn_print_from.setOnClickListener(view -> {
            showStartingDialog();
        });
        // The field holds a one-based card number. Before an edit, the row of the old number is
        // refreshed so its highlight can clear. After the edit, SCROLL_TO takes the new zero-based
        // index and the list scrolls there. Example with 20 cards, changing "3" to "12": row 2 is
        // refreshed, then SCROLL_TO becomes 11.
        txt_scroll_to.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (!TextUtils.isEmpty(s.toString())) {
                    int position = Integer.parseInt(s.toString()) - 1;
                    // "0" gives -1 and numbers past the list size are ignored, leaving SCROLL_TO
                    // at its previous value.
                    if (position < PrintCardsActivity.PRINTABLE_LIST.size() && position != -1) {
                        mAdapter.notifyItemChanged(position);
                    }
                } else {
                    SCROLL_TO = -1;
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs with the new text; only an in-range number moves the highlight, while an
                // emptied field resets SCROLL_TO to -1 and redraws every row.
                if (!TextUtils.isEmpty(s.toString())) {
                    int position = Integer.parseInt(s.toString()) - 1;
                    if (position < PrintCardsActivity.PRINTABLE_LIST.size() && position != -1) {
                        SCROLL_TO = position;
                        recycler_view.smoothScrollToPosition(position);
                        mAdapter.notifyItemChanged(position);
                    }
                } else {
                    SCROLL_TO = -1;
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        btn_send.setOnClickListener(view -> {

            boolean isUserCards = getIntent().getBooleanExtra("is_user_cards", false);
            if (isUserCards) {
                Toast.makeText(this, getString(R.string.cant_reprint_this_cards),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            // Shares the whole list with theme argument 0; unlike printing, it needs no Printer or
            // Bluetooth permission.
            new PrinterThemes(PrintCardsActivity.PRINTABLE_LIST,
                    this, 0).SHARE_THEME_1();
        });
    }

    /**
     * Asks for a one-based starting card, prefilled with "1". With 20 cards, "5" prints from card
     * 5, while "0" or "25" shows the "does not exist" toast. An empty field closes the dialog
     * without doing anything.
     */
    private void showStartingDialog() {
        EditText print_editText = new EditText(this);
        print_editText.setHint(R.string.enter_start_number);
        print_editText.setGravity(Gravity.CENTER);
        print_editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        print_editText.setText("1");
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.print_cards))
                .setMessage(R.string.enter_start_number)
                .setView(print_editText)
                .setPositiveButton(getString(R.string.print), (dialogInterface, i) -> {
                    String startingText = print_editText.getText().toString();
                    if (!TextUtils.isEmpty(startingText)) {
                        if (Integer.parseInt(startingText) <= PrintCardsActivity.PRINTABLE_LIST.size() &&
                                Integer.parseInt(startingText) != 0) {

                            startPrinting(Integer.parseInt(startingText));

                        } else {
                            Toast.makeText(this, R.string.number_does_not_exist,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton(getString(R.string.cancel), (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                });
        builder.show();
    }

    @Override
    public void RecyclerViewOnItemClick(int position) {
        // The adapter position is used directly as an index into PRINTABLE_LIST.
        showSinglePrintDialog(position);
    }

    @Override
    public void RecyclerViewOnLongItemClick(int position) {

    }

    /**
     * startingWith is one-based, as entered by the user. When the permission is missing, the
     * request is sent and nothing else happens this time, so the user must tap print again after
     * granting.
     */
    private void startPrinting(int startingWith) {
        boolean isUserCards = getIntent().getBooleanExtra("is_user_cards", false);
        if (isUserCards) {
            Toast.makeText(this, getString(R.string.cant_reprint_this_cards),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        if (printer == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (!EasyPermissions.hasPermissions(this, BLUETOOTH_PERMISSIONS_S)) {
                    EasyPermissions.requestPermissions(this, getString(R.string.need_bluetooth),
                            99, BLUETOOTH_PERMISSIONS_S);
                } else {
                    // The first Printer is built around the full list with the requested starting
                    // number.
                    printer = new Printer(this, PrintCardsActivity.PRINTABLE_LIST, 1, startingWith);
                }
            } else {
                printer = new Printer(this, PrintCardsActivity.PRINTABLE_LIST, 1, startingWith);
            }
        } else {
            // The list is set again because a single-card print may have left OneCardList as the
            // printer's data.
            printer.data_list = PrintCardsActivity.PRINTABLE_LIST;
            printer.startingWith = startingWith;
            printer.print();
        }
    }

    /**
     * Confirms printing one card, with its PIN as the dialog title, then follows the same gate,
     * permission and lazy-Printer steps as startPrinting, but with the one-element list.
     */
    private void showSinglePrintDialog(int position) {
        OneCardList.clear();
        OneCardList.add(PrintCardsActivity.PRINTABLE_LIST.get(position));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(OneCardList.get(0).getPin());
        builder.setMessage(getString(R.string.print_this_card) + getString(R.string.question_mark));
        builder.setPositiveButton(R.string.print, (dialog, which) -> {
            boolean isUserCards = getIntent().getBooleanExtra("is_user_cards", false);
            if (isUserCards) {
                Toast.makeText(this, getString(R.string.cant_reprint_this_cards),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            if (printer == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (!EasyPermissions.hasPermissions(this, BLUETOOTH_PERMISSIONS_S)) {
                        EasyPermissions.requestPermissions(this, getString(R.string.need_bluetooth),
                                99, BLUETOOTH_PERMISSIONS_S);
                    } else {
                        printer = new Printer(this, OneCardList, 1, 1);
                    }
                } else {
                    printer = new Printer(this, OneCardList, 1, 1);
                }
            } else {
                // Reset to 1 so a starting number from an earlier full-list print is not applied
                // to the one-card list.
                printer.startingWith = 1;
                printer.data_list = OneCardList;
                printer.print();
            }
        });

        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets EasyPermissions deliver the grant or denial for request 99 to its
        // callbacks.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 returns a chosen device whose address arrives in the "DeviceAddress" extra.
        // Request 2 is the Bluetooth-enable prompt: on success the printer lists paired devices
        // and checks for a saved one.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    printer.setDevice(data.getExtras().getString("DeviceAddress"));
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    printer.ListPairedDevices();
                    printer.checkIfDeviceSaved();
                } else {
                    Toast.makeText(this, R.string.please_enable_bluetooth_to_print,
                            Toast.LENGTH_SHORT).show();
                    // Dropping the printer makes the next print request build a fresh one and go
                    // through the Bluetooth steps again.
                    printer = null;
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The socket is only closed when a printer exists and has opened one.
        if (printer != null && printer.mBluetoothSocket != null)
            printer.closeSocket();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (printer != null && printer.mBluetoothSocket != null)
            printer.closeSocket();
        // The printer's socket is closed before the activity finishes.
        finish();
        super.onBackPressed();
    }
}
