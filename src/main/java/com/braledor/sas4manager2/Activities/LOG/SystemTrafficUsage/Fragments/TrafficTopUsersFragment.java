/*
 * Shows three pie charts of the heaviest users by total traffic, by download and by upload for a
 * chosen period, using data from the server's system traffic endpoint. Creating the view wires the
 * buttons and at once requests the current year with no month. Picking a date updates the shared
 * month and year fields and sends the request again. Each successful response rebuilds the three
 * entry lists from the model, swaps fresh chart views into the container and draws one chart per
 * list. A 401 reply renews the token and repeats the same request.
 */
package com.braledor.sas4manager2.Activities.LOG.SystemTrafficUsage.Fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.anychart.APIlib;
import com.anychart.AnyChart;
import com.anychart.AnyChartView;
import com.anychart.chart.common.dataentry.DataEntry;
import com.anychart.chart.common.dataentry.ValueDataEntry;
import com.anychart.charts.Pie;
import com.anychart.enums.Align;
import com.anychart.enums.LegendLayout;
import com.braledor.sas4manager2.Dialogs.MessageDialog;
import com.braledor.sas4manager2.ExtraServices.Dialog;
import com.braledor.sas4manager2.ExtraServices.FastMap;
import com.braledor.sas4manager2.Models.SystemTrafficModels.SystemTrafficUsageModel;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.Services.APIService;
import com.braledor.sas4manager2.Services.Api.AuthService;
import com.braledor.sas4manager2.Services.ApiUtils;
import com.braledor.sas4manager2.Services.BandwidthConverter;
import com.braledor.sas4manager2.Services.Payload;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TrafficTopUsersFragment extends Fragment {

    View view;
    Pie pie_users, pie_downloaders, pie_uploaders;
    AnyChartView any_chart_view_top_users, any_chart_view_top_downloaders, any_chart_view_top_uploaders;
    /**
     * Entry lists are cleared and refilled on each response, never replaced, so a chart bound to
     * one keeps the same list object.
     */
    List<DataEntry> data_users = new ArrayList<>();
    List<DataEntry> data_downloaders = new ArrayList<>();
    List<DataEntry> data_uploaders = new ArrayList<>();
    SystemTrafficUsageModel model;
    Button btn_daily, btn_monthly;
    /**
     * Body of the latest request, kept so the retry after a 401 sends exactly the same body.
     */
    Map<String, Object> LAST_PAYLOAD = new HashMap<>();
    private DatePickerDialog datePickerDialog;
    private DatePickerDialog.OnDateSetListener mDateSetListener;
    /**
     * -1 means no month is selected; the date listener stores 1 to 12. getData copies month and
     * year into the payload.
     */
    Integer month = -1;
    Integer year = Calendar.getInstance().get(Calendar.YEAR);
    /**
     * Set by pickDate before the dialog opens and read by the date listener to decide whether the
     * picked month is kept.
     */
    boolean daily = false;
    LinearLayout lay_container;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_traffic_top_users, container, false);
        // Views must be found before the first request, because its callback removes and adds
        // charts in lay_container.
        initComponents();
        getData();
        return view;
    }

    private void initComponents() {
        any_chart_view_top_users = view.findViewById(R.id.any_chart_view_top_users);
        any_chart_view_top_downloaders = view.findViewById(R.id.any_chart_view_top_downloaders);
        any_chart_view_top_uploaders = view.findViewById(R.id.any_chart_view_top_uploaders);
        lay_container = view.findViewById(R.id.lay_container);
        btn_daily = view.findViewById(R.id.btn_daily);
        btn_monthly = view.findViewById(R.id.btn_monthly);

        initActions();
    }

    private void initActions() {
        // The daily button opens a year-and-month picker; the monthly button opens a year-only
        // picker.
        btn_daily.setOnClickListener(view -> pickDate(false));
        btn_monthly.setOnClickListener(view -> pickDate(true));

        // DatePicker months are 0-based, so picking March gives month1 = 2 and stores 3. In
        // year-only mode the month goes back to -1. The picked day is ignored.
        mDateSetListener = (datePicker, year1, month1, day) -> {
            month = daily ? month1 + 1 : -1;
            year = year1;
            getData();
        };
    }

    /**
     * Opens a spinner-style date dialog with its day field hidden, and in month mode its month
     * field hidden too, after setting the daily flag that the listener reads.
     */
    void pickDate(boolean fromMonths) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.ENGLISH);
        Calendar c = Calendar.getInstance();
        try {
            // Seeds the dialog from the current selection; if that text does not parse with this
            // pattern, the dialog starts at today.
            c.setTime(inputFormat.parse(getDate(1L)));
        } catch (ParseException e) {
            c = Calendar.getInstance();
            e.printStackTrace();
        }
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        datePickerDialog = new DatePickerDialog(view.getContext(),
                android.R.style.Theme_Holo_Light_Dialog_MinWidth, mDateSetListener, year, month, day);
        datePickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The spinners are located through the framework resource ids "day" and "month".
        datePickerDialog.getDatePicker().findViewById(Resources.getSystem().getIdentifier("day", "id", "android")).setVisibility(View.GONE);
        if (fromMonths) {
            // Year-only mode clears the month before the picker opens.
            this.month = -1;
            daily = false;
            datePickerDialog.getDatePicker().findViewById(Resources.getSystem().getIdentifier("month", "id", "android")).setVisibility(View.GONE);

        } else {
            daily = true;
        }
        datePickerDialog.show();
    }


    private void getData() {
        // Builds {month, year} from the fields, e.g. month 3 and year 2024, or month -1 when no
        // month is chosen.
        LAST_PAYLOAD = new FastMap().put("month", month).put("year", year).map;
        postToGetData(getActivity());
    }

    private void postToGetData(Activity context) {
        // The progress dialog stays up until one of the two callbacks dismisses it.
        ProgressDialog dialog = Dialog.SHOW_PROGRESS(context);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.GET_BASE_URL(context))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        APIService service = retrofit.create(APIService.class);
        // The payload is the map stored by getData, and ApiUtils.KEY is sent as a Bearer token.
        Call<SystemTrafficUsageModel> call = service.getSystemTraffic(Payload.FROM_JSON(LAST_PAYLOAD), "Bearer " + ApiUtils.KEY);
        call.enqueue(new Callback<SystemTrafficUsageModel>() {
            @Override
            public void onResponse(Call<SystemTrafficUsageModel> call, Response<SystemTrafficUsageModel> response) {
                Dialog.dismissDialog(dialog, context);
                if (response.isSuccessful()) {
                    model = response.body();
                    // A successful reply without a body or data leaves the current charts
                    // unchanged.
                    if (model == null || model.getData() == null) return;
                    setDataReadyToUse();
                    // Each success discards the three chart views and appends new ones at the end
                    // of the container, so charts are always drawn into fresh views.
                    lay_container.removeView(any_chart_view_top_users);
                    lay_container.removeView(any_chart_view_top_downloaders);
                    lay_container.removeView(any_chart_view_top_uploaders);

                    any_chart_view_top_users = new AnyChartView(view.getContext());
                    any_chart_view_top_downloaders = new AnyChartView(view.getContext());
                    any_chart_view_top_uploaders = new AnyChartView(view.getContext());

                    lay_container.addView(any_chart_view_top_users);
                    lay_container.addView(any_chart_view_top_downloaders);
                    lay_container.addView(any_chart_view_top_uploaders);

                    // LinearLayout gives added children LayoutParams that extend
                    // MarginLayoutParams, so the cast holds. The 10 and 900 are raw pixels and
                    // take effect on the next layout pass, which initChart requests.
                    ViewGroup.MarginLayoutParams usersParams = (ViewGroup.MarginLayoutParams) any_chart_view_top_users.getLayoutParams();
                    usersParams.topMargin = 10;
                    usersParams.height = 900;

                    ViewGroup.MarginLayoutParams downloadersParams = (ViewGroup.MarginLayoutParams) any_chart_view_top_downloaders.getLayoutParams();
                    downloadersParams.topMargin = 10;
                    downloadersParams.height = 900;

                    ViewGroup.MarginLayoutParams uploadersParams = (ViewGroup.MarginLayoutParams) any_chart_view_top_uploaders.getLayoutParams();
                    uploadersParams.topMargin = 10;
                    uploadersParams.height = 900;


                    // initChart builds a new Pie whenever the Pie it receives is null.
                    initChart(pie_users, data_users, any_chart_view_top_users, context.getString(R.string.top_consumers) + " (GB) ");
                    initChart(pie_downloaders, data_downloaders, any_chart_view_top_downloaders, context.getString(R.string.top_downloaders) + " (GB) ");
                    initChart(pie_uploaders, data_uploaders, any_chart_view_top_uploaders, context.getString(R.string.top_uploaders) + " (GB) ");
                } else if (response.code() == 401) {
                    // Once the token is renewed, the same request is sent again with LAST_PAYLOAD.
                    AuthService.renewToken(context, () -> postToGetData(context));
                } else
                    MessageDialog.showDialog(context, "Error Number " + response.code() + " " + response.message(), 0);
            }

            @Override
            public void onFailure(Call<SystemTrafficUsageModel> call, Throwable t) {
                // A network failure only closes the progress dialog and shows no message.
                Dialog.dismissDialog(dialog, context);
            }
        });
    }

    /**
     * Rebuilds the three entry lists from model. The loop counts over the consumers and reads
     * downloaders and uploaders at the same index, so those lists must be at least as long, or get
     * throws IndexOutOfBoundsException.
     */
    private void setDataReadyToUse() {
        data_users.clear();
        data_downloaders.clear();
        data_uploaders.clear();
        for (int i = 0; i < model.getData().getTopConsumers().size(); i++) {
            SystemTrafficUsageModel.Data.TopConsumer consumer = model.getData().getTopConsumers().get(i);
            SystemTrafficUsageModel.Data.TopDownloader downloader = model.getData().getTopDownloaders().get(i);
            SystemTrafficUsageModel.Data.TopUploader uploader = model.getData().getTopUploaders().get(i);

            // The label is "name (id) " when user details exist, else only the user id, e.g.
            // "user1 (12) " or "12".
            String user_name_c = consumer.getUserDetails() == null ? consumer.getUserId().toString() : consumer.getUserDetails().getUsername() + " (" + consumer.getUserDetails().getId() + ") ";
            String user_name_d = downloader.getUserDetails() == null ? downloader.getUserId().toString() : downloader.getUserDetails().getUsername() + " (" + downloader.getUserDetails().getId() + ") ";
            String user_name_u = uploader.getUserDetails() == null ? uploader.getUserId().toString() : uploader.getUserDetails().getUsername() + " (" + uploader.getUserDetails().getId() + ") ";

            // Traffic values arrive as strings parsed with Long.parseLong, so a non-numeric value
            // throws NumberFormatException. BandwidthConverter then turns them into the GB figures
            // named in the chart titles.
            data_users.add(new ValueDataEntry(user_name_c, Long.valueOf(BandwidthConverter.convertToGB(Long.parseLong(consumer.getTraffic())))));
            data_downloaders.add(new ValueDataEntry(user_name_d, Long.valueOf(BandwidthConverter.convertToGB(Long.parseLong(downloader.getDl())))));
            data_uploaders.add(new ValueDataEntry(user_name_u, Long.valueOf(BandwidthConverter.convertToGB(Long.parseLong(uploader.getUl())))));
        }
    }

    /**
     * Gives "year-month-day", or "year-day" when no month is set; e.g. year 2024, month 3,
     * day_period 1 gives "2024-3-1", and month -1 gives "2024-1".
     */
    private String getDate(Long day_period) {
        return month != -1 ? year + "-" + month + "-" + day_period : year + "-" + day_period;
    }

    private void initChart(Pie pie, List<DataEntry> data, AnyChartView chartView, String title) {
        // Applies the margin and height changes made on this view's params.
        chartView.requestLayout();
        // Makes this view the target of the AnyChart calls that follow, because three chart views
        // share the screen.
        APIlib.getInstance().setActiveAnyChartView(chartView);
        // An existing Pie only gets its data replaced; title, labels and legend are set only when
        // a new Pie is built.
        if (pie != null) {
            pie.data(data);
            return;
        }
        pie = AnyChart.pie();
        pie.autoRedraw(true);
        pie.data(data);
        pie.title(title);
        pie.labels().position("outside");
        pie.legend().position("center-bottom").itemsLayout(LegendLayout.HORIZONTAL).align(Align.CENTER);
        chartView.setChart(pie);
    }
}
