/*
 * Turns voucher cards and images into printer byte commands written to a Bluetooth socket's output
 * stream, or builds a shareable text list of the same cards. The constructors that take a socket
 * open its stream and read the "printer" preferences: reversal, trailing feed lines, font sizes
 * and whether a footer image is built. The constructor with only a list, activity and start
 * position leaves the stream unset, so it suits only SHARE_THEME_1. Every write goes through print
 * or normal_print. resetPrint puts alignment and font back to defaults between blocks.
 */
package com.braledor.sas4manager2.Activities.Printer;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothSocket;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.braledor.sas4manager2.ExtraServices.BitmapServices;
import com.braledor.sas4manager2.ExtraServices.Dialog;
import com.braledor.sas4manager2.Models.PrintedCardsModels.PrintedCardDataModel;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.Services.ApiUtils;
import com.braledor.sas4manager2.Services.PrinterCommands;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class PrinterThemes {

    Activity activity;
    BluetoothSocket socket;
    OutputStream os;
    /**
     * logo arrives already encoded as printer bytes; footer stays null unless
     * checkFooterPreference builds it.
     */
    byte[] logo, footer;
    List<PrintedCardDataModel> data_list;
    /**
     * One-based position in data_list at which PRINT_THEME1 begins.
     */
    int startingWith;
    boolean reversed_print = false;
    /**
     * Paper fed after the last card; checkPreferences rebuilds it as one newline per stored
     * "lines" value.
     */
    String last_line = "\n\n\n";
    boolean value_large_font = true, card_large_font = true, print_footer = false;

    public PrinterThemes(Activity activity, BluetoothSocket socket, byte[] logo) throws IOException{
        this.activity = activity;
        this.socket = socket;
        os = socket.getOutputStream();
        this.logo = logo;
        checkPreferences();
    }

    public PrinterThemes(List<PrintedCardDataModel> data_list, Activity activity, int startingWith){
        this.data_list = data_list;
        this.activity = activity;
        this.startingWith = startingWith;
    }

    public PrinterThemes(List<PrintedCardDataModel> data_list, Activity activity, BluetoothSocket socket, byte[] logo, int startingWith) throws IOException{
        this.data_list = data_list;
        this.activity = activity;
        this.socket = socket;
        this.startingWith = startingWith;
        os = socket.getOutputStream();
        this.logo = logo;
        checkPreferences();
    }

    private void checkPreferences(){
        SharedPreferences sharedPreferences = activity.getSharedPreferences("printer", Activity.MODE_PRIVATE);
        reversed_print = sharedPreferences.getBoolean("reversed_print", false);
        // With the default of 3 lines last_line becomes "\n\n\n"; a stored value of 0 or below
        // leaves it empty.
        int lines = sharedPreferences.getInt("lines", 3);
        last_line = "";
        for(int i = 0; i < lines; i++){
            last_line = last_line + "\n";
        }
        card_large_font = sharedPreferences.getBoolean("card_large_font", true);
        value_large_font = sharedPreferences.getBoolean("value_large_font", true);
        print_footer = sharedPreferences.getBoolean("print_footer", false);
        checkFooterPreference();
    }

    private void checkFooterPreference(){
        // Both branches need CODE_MODEL.printFooter(); forcePrintFooter() then adds the footer
        // even when the user turned print_footer off.
        if((print_footer && ApiUtils.CODE_MODEL.printFooter()) || (ApiUtils.CODE_MODEL.printFooter() && ApiUtils.CODE_MODEL.forcePrintFooter())){
            // An empty footer text keeps footer null, so no print method adds a footer block.
            if(ApiUtils.CODE_MODEL.getFooter().equals(""))
                return;
            footer = PrintPicture.POS_PrintBMP(BitmapServices.DRAW_TEXT_INTO_BITMAP(activity, R.drawable.footer, ApiUtils.CODE_MODEL.getFooter()), 384, 0);
        }
    }


    public void PRINT_THEME1(){

        AlertDialog progress = Dialog.SHOW_PROGRESS((activity));
        byte[] m_bold = {0x1B, 0x21, 0x00};

        // After the three ORs the mode byte is 0x07. It lasts only until the first resetPrint
        // inside the loop, so only the first card's number and logo use it.
        m_bold[2] |= 0x1;
        m_bold[2] |= 0x2;
        m_bold[2] |= 0x4;

        normal_print(m_bold);
        String last = "\n\n*************" + last_line;
        // Starts at startingWith - 1: with startingWith 3 the loop begins at index 2 and prints
        // "3" as that card's number.
        for(int i = (startingWith - 1); i < data_list.size(); i++){
            // Writing an empty array probes the stream; on failure print has already shown a toast
            // and recreated the activity, so the method returns at once.
            if(!print("".getBytes())){
                return;
            }
            normal_print(PrinterCommands.ESC_ALIGN_CENTER);
            // Only text sent through print follows reversed_print; logo, footer, separators and
            // commands go through normal_print and are sent as given.
            print(String.valueOf(i+1).getBytes());
            normal_print("\n\n".getBytes());
            if(logo != null){
                normal_print(PrinterCommands.ESC_ALIGN_CENTER);
                normal_print(logo);
            }
            PrintedCardDataModel data = data_list.get(i);
            // Clears the 0x07 mode, or any font left from the previous card, before the manager
            // name and date line.
            resetPrint();
            normal_print(PrinterCommands.ESC_ALIGN_CENTER);
            normal_print("\n".getBytes());
            String managerAndDate = data.getManager_name() + "  ";
            managerAndDate = managerAndDate + data.getDate();
            print(managerAndDate.getBytes());

            normal_print("\n\n".getBytes());
            normal_print(PrinterCommands.ESC_ALIGN_CENTER);
            if(value_large_font)
                changeFontToXlarge();
            print((data.getCard_value() + " " + ApiUtils.CODE_MODEL.getPoundEn()).getBytes());
            normal_print("\n______________\n".getBytes());
            normal_print("\n".getBytes());
            resetPrint();
            normal_print(PrinterCommands.ESC_ALIGN_CENTER);
            if(card_large_font)
                changeFontToLarge();
            // A null PIN marks a username/password card, and both are printed two lines apart;
            // otherwise only the PIN is printed.
            if(data.getPin() == null){
                print(data.username.getBytes());
                normal_print("\n\n".getBytes());
                print(data.password.getBytes());
            }else{
                print(data.getPin().getBytes());
            }

            if(footer != null){
                normal_print("\n______________\n".getBytes());
                normal_print(PrinterCommands.ESC_ALIGN_CENTER);
                normal_print(footer);
            }
            // Every card but the last is followed by a short separator; the last gets the asterisk
            // row plus last_line so the paper feeds out.
            if(i != (data_list.size() - 1) && (data_list.size() != 1))
                normal_print("\n\n*************\n\n".getBytes());
            else
                normal_print(last.getBytes());
            // Resetting at the end of each card means the next card's number prints in the regular
            // font.
            resetPrint();
        }
        progress.dismiss();
    }

    public void PRINT_BITMAP(){

        AlertDialog progress = Dialog.SHOW_PROGRESS((activity));
        // Without a logo nothing is printed, not even the footer or the feed lines.
        if(logo != null){

            normal_print(PrinterCommands.ESC_ALIGN_CENTER);
            normal_print(logo);
            if(footer != null){
                normal_print(PrinterCommands.ESC_ALIGN_CENTER);
                normal_print(footer);
            }
            normal_print(last_line.getBytes());

        }
        progress.dismiss();
    }

    /**
     * Sends an already-encoded image centred, with no feed lines and no progress dialog; a null
     * array sends nothing.
     */
    public void PRINT_BITMAP(byte[] bitmap){
        if(bitmap != null){
            normal_print(PrinterCommands.ESC_ALIGN_CENTER);
            normal_print(bitmap);
        }
    }


    public void SHARE_THEME_1(){
        AlertDialog progress = Dialog.SHOW_PROGRESS((activity));
        // The heading value comes from the first card only, so data_list must hold at least one
        // card.
        String heading = activity.getString(R.string.card_value) + " " + data_list.get(0).getCard_value() + ApiUtils.BASE_BOUND + "\n\n";
        heading = heading + activity.getString(R.string.sent_by) + " " + ApiUtils.AUTH_MODEL.getClient().getUsername() + "\n______________\n";

        String share_text = heading;
        share_text = share_text + activity.getString(R.string.cards_list) + "\n\n";
        for(int i = 0; i < data_list.size(); i++){
            // The first card decides whether the list is PINs or username/password pairs, and that
            // format is used for every card.
            if(data_list.get(0).getPin() != null){
                share_text = share_text + data_list.get(i).getPin() + "\n";
            }else{
                share_text = share_text + activity.getString(R.string.username) + " " + data_list.get(i).getUsername() + "\n";
                share_text = share_text + activity.getString(R.string.password) + " " + data_list.get(i).getPassword() + "\n\n";
            }
        }
        progress.dismiss();
        // The finished text goes with the list to CardsApi.shareCards after the progress dialog is
        // closed.
        new CardsApi(activity).shareCards(data_list, share_text);
    }



    /**
     * Returns false after an IOException, having shown a toast and recreated the activity. With
     * reversed_print the bytes go out in reverse order, e.g. "123" is sent as "321".
     */
    private boolean print(byte[] bytes) {
        try {
            if(reversed_print)
                os.write(reverseBytes(bytes));
            else
                os.write(bytes);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(activity, R.string.window_recreated, Toast.LENGTH_SHORT).show();
            activity.recreate();
        }
        return false;
    }

    private boolean normal_print(byte[] bytes) {
        try {
            os.write(bytes);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(activity, R.string.window_recreated, Toast.LENGTH_SHORT).show();
            activity.recreate();
        }
        return false;
    }



    /**
     * Swaps from both ends toward the middle, so the caller's array itself is changed and
     * returned; arrays of length 0 or 1 come back unchanged.
     */
    private byte[] reverseBytes(byte[] bytes){
        for(int i = bytes.length - 1, j = 0; i > j; i--, j++) {
            byte temp = bytes[i];
            bytes[i] = bytes[j];
            bytes[j] = temp;
        }
        return bytes;
    }

    void changeFontToBold(){
        byte[] bold = new byte[]{0x1B,0x21,0x08};  // 1- only bold text

        normal_print(bold);
    }

    /**
     * Each reset command goes through normal_print, so it is never reversed, and ESC ! 0 is sent
     * last.
     */
    public void resetPrint() {
        normal_print(PrinterCommands.ESC_FONT_COLOR_DEFAULT);
        normal_print(PrinterCommands.FS_FONT_ALIGN);
        normal_print(PrinterCommands.ESC_ALIGN_LEFT);
        normal_print(PrinterCommands.ESC_CANCEL_BOLD);
        normal_print(PrinterCommands.ESC_ALIGN_LEFT);
        normal_print(PrinterCommands.ESC_CANCEL_BOLD);
        changeFontToRegular();
    }

    // Each font setter sends ESC ! n; only the last assignment to the mode byte takes effect
    void changeFontToLarge(){
        // The mode byte sent is 0x30; PRINT_THEME1 uses this size for the card credentials when
        // card_large_font is set.
        byte[] m_bold = {0x1B, 0x21, 0x00};
        byte[] m_normal = {0x1B, 0x21, 0x00};

        m_bold[2] = (byte) (m_normal[2] | 0x15);
        m_bold[2] = (byte) (m_normal[2] | 0x30);
        normal_print(m_bold);
    }

    /**
     * The mode byte sent is 0x20.
     */
    void changeFontToLittleLarge(){
        byte[] m_bold = {0x1B, 0x21, 0x00};
        byte[] m_normal = {0x1B, 0x21, 0x00};

        m_bold[2] = (byte) (m_normal[2] | 0x10);
        m_bold[2] = (byte) (m_normal[2] | 0x20);
        normal_print(m_bold);
    }

    /**
     * The mode byte sent is 0x35; PRINT_THEME1 uses it for the card value when value_large_font is
     * set.
     */
    void changeFontToXlarge(){
        byte[] m_bold = {0x1B, 0x21, 0x00};
        byte[] m_normal = {0x1B, 0x21, 0x00};

        m_bold[2] = (byte) (m_normal[2] | 0x17);
        m_bold[2] = (byte) (m_normal[2] | 0x35);
        normal_print(m_bold);
    }

    void changeFontToRegular(){
        byte[] regular = new byte[]{0x1B,0x21,0x00};  // 0- normal size text
        normal_print(regular);
    }

}
