/*
 * Lets the manager take a batch of a series' cards for printing. With no "series" extra the screen
 * shows only the series chooser. With one, onCreate asks the server how many cards of that series
 * were printed before (getPrinted), and collecting is enabled only once that count arrives.
 * Collecting fetches every card of the series sorted by id (getCards, postGetCards), and takeCards
 * picks the next unused ones after the printed count. CardsApi then records them as a group, and
 * only after that is PRINTABLE_LIST refilled and UseCardsActivity started. Each request fills the
 * shared ApiUtils.PAYLOAD_MAP and encrypts it at once, so retries resend the payload string, not
 * the map.
 */
package com.braledor.sas4manager2.Activities.A_Printer;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.braledor.sas4manager2.Activities.Cards.SeriesActivity;
import com.braledor.sas4manager2.Activities.Cards.UseCardsActivity;
import com.braledor.sas4manager2.Activities.Printer.CardsApi;
import com.braledor.sas4manager2.BaseActivity;
import com.braledor.sas4manager2.Dialogs.MatProgressDialog;
import com.braledor.sas4manager2.Dialogs.MessageDialog;
import com.braledor.sas4manager2.ExtraServices.Dialog;
import com.braledor.sas4manager2.HomeScreenService.Utils;
import com.braledor.sas4manager2.Models.CardsModels.CardData;
import com.braledor.sas4manager2.Models.CardsModels.CardsModel;
import com.braledor.sas4manager2.Models.PrintedCardsModels.PrintedCardDataModel;
import com.braledor.sas4manager2.Models.SeriesModels.SeriesUsageModel;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.Services.APIService;
import com.braledor.sas4manager2.Services.Api.AuthService;
import com.braledor.sas4manager2.Services.ApiUtils;
import com.braledor.sas4manager2.Services.CryptoJV;
import com.braledor.sas4manager2.Services.JsonEncoder;
import com.braledor.sas4manager2.Services.PayloadBody;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Printing cards: without a series, a tap opens the series list to pick one ("for_print"), which opens this screen
 * again with the series ("series", "count", "used", "value"). The cards of a series are taken in order, after those
 * taken for printing before (the series' usage on the vendor server), leaving out used ones: the asked amount of them
 * is recorded as a printed group and handed to UseCardsActivity in PRINTABLE_LIST.
 */
public class PrintCardsActivity extends BaseActivity {

    /** The cards UseCardsActivity prints or shares (filled here and by the print history). */
    public static List<PrintedCardDataModel> PRINTABLE_LIST = new ArrayList<>();

    TextView txt_series, txt_count, txt_printed;
    EditText txt_amount;
    Button btn_collect;
    MatProgressDialog progressDialog;
    String series, value;
    /**
     * printed stays -1 until getPrinted succeeds; takeCards uses it as its start index into the
     * card list.
     */
    int count, printed = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.CHECK_FLOATING(this, false);
        setContentView(R.layout.activity_print_cards);
        txt_series = findViewById(R.id.txt_series);
        txt_count = findViewById(R.id.txt_count);
        txt_printed = findViewById(R.id.txt_printed);
        txt_amount = findViewById(R.id.txt_amount);
        btn_collect = findViewById(R.id.btn_collect);
        progressDialog = new MatProgressDialog(this);
        progressDialog.setCancelable(false);
        // These extras are set when this screen is reopened with a chosen series; count is the
        // series size and defaults to 0.
        series = getIntent().getStringExtra("series");
        value = getIntent().getStringExtra("value");
        count = getIntent().getIntExtra("count", 0);

        // The chooser does not return a result; this instance finishes so only the new one,
        // started with the picked series, stays open.
        findViewById(R.id.btn_choose_series).setOnClickListener(v -> {
            startActivity(new Intent(this, SeriesActivity.class).putExtra("for_print", "true"));
            finish();
        });
        btn_collect.setOnClickListener(v -> {
            String amount = txt_amount.getText().toString();
            // An empty or zero amount is refused before any request is sent; the amount is an
            // upper bound, and takeCards may return fewer cards.
            if (TextUtils.isEmpty(amount) || Integer.parseInt(amount) == 0) {
                Toast.makeText(this, R.string.please_enter_all_data, Toast.LENGTH_SHORT).show();
                return;
            }
            getCards(Integer.parseInt(amount));
        });
        // Without a series there is nothing to count, so the series block is hidden and no request
        // is sent.
        if (series == null) {
            findViewById(R.id.lay_series).setVisibility(View.GONE);
            return;
        }
        txt_series.setText(getString(R.string.series) + " " + series + " - " + value + " " + ApiUtils.BASE_BOUND);
        // The used figure is shown as passed in the intent; it is not refreshed from the server
        // here.
        txt_count.setText(getString(R.string.cards_used) + " " + getIntent().getIntExtra("used", 0) + " / " + count);
        // Stays disabled until getPrinted sets printed, so a tap cannot reach takeCards while
        // printed is still -1.
        btn_collect.setEnabled(false);
        // PAYLOAD_MAP is shared by all requests, so it is cleared before filling and then
        // encrypted into a string right away.
        ApiUtils.PAYLOAD_MAP.clear();
        ApiUtils.PAYLOAD_MAP.put("licence", ApiUtils.RECIVER_PACKAGE);
        ApiUtils.PAYLOAD_MAP.put("arr_series", new String[]{series});
        getPrinted(CryptoJV.encrypt(new JsonEncoder(ApiUtils.PAYLOAD_MAP).getJson(), ApiUtils.SECRET));
    }

    /** How many of the series' cards were taken for printing before; collecting waits for it. */
    private void getPrinted(String payload) {
        progressDialog.showDialog(getString(R.string.getting_data));
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.HOST_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient)
                .build();
        retrofit.create(APIService.class).get_series_usage(new PayloadBody(payload)).enqueue(new Callback<SeriesUsageModel>() {
            @Override
            public void onResponse(Call<SeriesUsageModel> call, Response<SeriesUsageModel> response) {
                progressDialog.dismiss();
                // A missing data list is treated like a failed status; printed stays -1 and
                // collecting stays disabled.
                if (!response.isSuccessful() || response.body() == null || response.body().getData() == null) {
                    MessageDialog.showDialog(PrintCardsActivity.this, "Error Number " + response.code() + " " + response.message(), 0);
                    return;
                }
                // printed is 0 when no entry matches the series; if several entries match, the
                // last one with a used count wins.
                printed = 0;
                for (SeriesUsageModel.Datum datum : response.body().getData()) {
                    if (series.equals(datum.getSeries()) && datum.getUsed() != null) printed = datum.getUsed();
                }
                txt_printed.setText(getString(R.string.printed_cards) + " " + printed);
                btn_collect.setEnabled(true);
            }

            @Override
            public void onFailure(Call<SeriesUsageModel> call, Throwable t) {
                progressDialog.dismiss();
                // The retry resends the same encrypted string, so a later refill of the shared map
                // has no effect on it.
                Dialog.TRY_AGAIN(PrintCardsActivity.this, () -> getPrinted(payload));
            }
        });
    }

    /** The series' cards in order (all on one page), then the next amount of them to print. */
    private void getCards(int amount) {
        ApiUtils.PAYLOAD_MAP.clear();
        ApiUtils.PAYLOAD_MAP.put("page", "1");
        // Asking for count rows on page 1 brings the whole series in one page, so list indexes
        // match positions in the series. With the id-ascending sort, index printed is the first
        // card after those printed before.
        ApiUtils.PAYLOAD_MAP.put("count", String.valueOf(count));
        ApiUtils.PAYLOAD_MAP.put("sortBy", "id");
        ApiUtils.PAYLOAD_MAP.put("direction", "asc");
        ApiUtils.PAYLOAD_MAP.put("search", "");
        // Only these columns are needed: pin or username identifies a card, and used_at tells
        // whether it was used.
        ApiUtils.PAYLOAD_MAP.put("columns", new String[]{"pin", "username", "password", "used_at"});
        postGetCards(CryptoJV.encrypt(new JsonEncoder(ApiUtils.PAYLOAD_MAP).getJson(), ApiUtils.SECRET), amount);
    }

    private void postGetCards(String payload, int amount) {
        progressDialog.showDialog(getString(R.string.collecting_available_cards));
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.GET_BASE_URL(this))
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient)
                .build();
        // The bearer header is built from ApiUtils.KEY on every call, so a repeated call reads the
        // key again.
        retrofit.create(APIService.class).get_cards_list(new PayloadBody(payload), "Bearer " + ApiUtils.KEY, series)
                .enqueue(new Callback<CardsModel>() {
                    @Override
                    public void onResponse(Call<CardsModel> call, Response<CardsModel> response) {
                        progressDialog.dismiss();
                        // A 401 renews the token and then repeats this call with the same payload
                        // and amount; other failures show the HTTP status.
                        if (response.code() == 401) {
                            AuthService.renewToken(PrintCardsActivity.this, () -> postGetCards(payload, amount));
                        } else if (!response.isSuccessful() || response.body() == null) {
                            MessageDialog.showDialog(PrintCardsActivity.this, "Error Number " + response.code() + " " + response.message(), 0);
                        } else {
                            takeCards(response.body().getData(), amount);
                        }
                    }

                    @Override
                    public void onFailure(Call<CardsModel> call, Throwable t) {
                        progressDialog.dismiss();
                        Dialog.TRY_AGAIN(PrintCardsActivity.this, () -> postGetCards(payload, amount));
                    }
                });
    }

    /** Up to amount unused cards after the printed ones, recorded as a group, then printed in UseCardsActivity. */
    private void takeCards(List<CardData> cards, int amount) {
        List<CardData> taken = new ArrayList<>();
        // Scanning starts at index printed and stops once amount cards are taken or the list ends;
        // used cards are skipped, not counted. Example: with printed 3 and amount 2, if card 3 is
        // used and cards 4 and 5 are unused, cards 4 and 5 are taken.
        for (int i = printed; i < cards.size() && taken.size() < amount; i++) {
            if (cards.get(i).getUsedAt() == null) taken.add(cards.get(i));
        }
        // This happens when every remaining card is used or when printed is at or past the list
        // size.
        if (taken.isEmpty()) {
            MessageDialog.showDialog(this, getString(R.string.no_cards_to_print), 1);
            return;
        }
        // The first taken card decides the kind for the whole group: a null pin means user cards,
        // recorded by username with type 1; otherwise pins are recorded with type 0.
        boolean userCards = taken.get(0).getPin() == null;
        List<String> pins = new ArrayList<>();
        for (CardData card : taken) pins.add(userCards ? card.getUsername() : card.getPin());
        // PRINTABLE_LIST is changed only after the server accepts the group, so a failed save
        // leaves the previous list untouched.
        new CardsApi(this).savePrintedGroup(series, value, userCards ? 1 : 0, pins, () -> {
            // One timestamp is used for the whole group, formatted with an English locale.
            String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
            PRINTABLE_LIST.clear();
            for (CardData card : taken) {
                // Each printable keeps pin, username and password, so either kind of card can be
                // printed; the owner name comes from ApiUtils.AUTH_MODEL's client.
                PrintedCardDataModel printable = new PrintedCardDataModel(card.getPin(), ApiUtils.AUTH_MODEL.getClient().getUsername(), date, value);
                printable.username = card.getUsername();
                printable.password = card.getPassword();
                PRINTABLE_LIST.add(printable);
            }
            // count is passed as a String, not an int.
            startActivity(new Intent(this, UseCardsActivity.class)
                    .putExtra("count", String.valueOf(taken.size()))
                    .putExtra("value", value)
                    .putExtra("first_time_user_cards", userCards));
            // Finishing means returning from UseCardsActivity does not land on this screen with
            // its old printed count.
            finish();
        });
    }
}
