/*
 * Fetches system traffic totals for a chosen year and shows them as a list and as a line chart in
 * GB, either per month or per day of one month. Opening the view and each date pick follow the
 * same path. getData stores the month/year payload and postToGetData sends it. A successful
 * response replaces dataList; setDataReadyToUse then builds the chart points, applyAdapter
 * rebuilds the list and initChart draws or refreshes the chart. The picker and the request share
 * the month, year and daily fields, and a month of -1 asks for the whole year by month.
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.anychart.APIlib;
import com.anychart.AnyChart;
import com.anychart.AnyChartView;
import com.anychart.chart.common.dataentry.DataEntry;
import com.anychart.charts.Cartesian;
import com.anychart.core.cartesian.series.Line;
import com.anychart.data.Mapping;
import com.anychart.data.Set;
import com.anychart.enums.Anchor;
import com.anychart.enums.MarkerType;
import com.anychart.graphics.vector.Stroke;
import com.braledor.sas4manager2.Adapters.SystemTrafficUsageListAdapter;
import com.braledor.sas4manager2.Dialogs.MessageDialog;
import com.braledor.sas4manager2.ExtraServices.Dialog;
import com.braledor.sas4manager2.ExtraServices.FastMap;
import com.braledor.sas4manager2.Models.Other.CustomDataEntry;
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

public class TrafficUsageFragment extends Fragment {

    View view;
    RecyclerView.Adapter mAdapter;
    LinearLayoutManager mLayoutManager;
    AnyChartView anyChartView;
    RecyclerView recycler_view;
    Cartesian cartesian;
    Set set;
    Button btn_daily, btn_monthly;
    private DatePickerDialog datePickerDialog;
    private DatePickerDialog.OnDateSetListener mDateSetListener;

    /**
     * Chart points, rebuilt from dataList on every load; the chart's data set is filled from this
     * list.
     */
    List<DataEntry> seriesData = new ArrayList<>();
    SystemTrafficUsageModel model;
    /**
     * Request body of the latest load; a retry after token renewal reads it again, so it resends
     * the same month and year.
     */
    Map<String, Object> LAST_PAYLOAD = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Month 1–12 for the daily view, or -1 for the monthly view; it starts at -1, so the first
     * load shows the current year by month.
     */
    Integer month = -1;
    /**
     * pickDate sets this before the dialog opens, and the date listener reads it to decide whether
     * the picked month counts.
     */
    boolean daily = false;
    Integer year = Calendar.getInstance().get(Calendar.YEAR);

    List<SystemTrafficUsageModel.Data.PeriodTraffic> dataList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_traffic_usage, container, false);
        initComponents();
        getData();
        return view;
    }

    private void initComponents() {
        anyChartView = view.findViewById(R.id.any_chart_view);
        // A new view (the fragment's view recreated) gets a chart of its own in initChart.
        cartesian = null;
        recycler_view = view.findViewById(R.id.recycler_view);
        btn_daily = view.findViewById(R.id.btn_daily);
        btn_monthly = view.findViewById(R.id.btn_monthly);
        initActions();
    }

    private void initActions() {
        // The daily button picks a year and a month; the monthly button picks only a year.
        btn_daily.setOnClickListener(view -> pickDate(false));
        btn_monthly.setOnClickListener(view -> pickDate(true));
        // DatePicker months are zero-based, so picking March 2023 in daily mode gives month 3 and
        // year 2023. In monthly mode the month becomes -1 and the whole year is requested. The
        // picked day is never used.
        mDateSetListener = (datePicker, year, month, day) -> {
            this.month = !daily ? -1 : month + 1;
            this.year = year;
            getData();
        };
    }

    void pickDate(boolean fromMonths) {
        // Parses the getDate string of the period now shown; if parsing fails, the catch falls
        // back to today so the dialog still opens.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.ENGLISH);
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(sdf.parse(getDate(1L)));
        } catch (ParseException e) {
            calendar = Calendar.getInstance();
            e.printStackTrace();
        }
        int y = calendar.get(Calendar.YEAR);
        int m = calendar.get(Calendar.MONTH);
        int d = calendar.get(Calendar.DAY_OF_MONTH);
        datePickerDialog = new DatePickerDialog(view.getContext(), android.R.style.Theme_Holo_Light_Dialog_MinWidth, mDateSetListener, y, m, d);

        datePickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        datePickerDialog.getDatePicker().findViewById(Resources.getSystem().getIdentifier("day", "id", "android")).setVisibility(View.GONE);// allow pick month, hide day feature

        // Monthly mode resets month at once and also hides the month spinner, so only the year can
        // be picked; daily mode keeps the month spinner visible.
        if (fromMonths) {
            month = -1;
            daily = false;
            datePickerDialog.getDatePicker().findViewById(Resources.getSystem().getIdentifier("month", "id", "android")).setVisibility(View.GONE);
        } else daily = true;
        datePickerDialog.show();
    }

    private void getData() {
        // Must be set before postToGetData, which reads this field when it builds the request
        // body.
        LAST_PAYLOAD = new FastMap().put("month", month).put("year", year).map;
        postToGetData(getActivity());
    }

    private void postToGetData(Activity context) {
        // Both callbacks dismiss the progress dialog, on success, on an error code or on a network
        // failure.
        ProgressDialog progressDialog = Dialog.SHOW_PROGRESS(context);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.GET_BASE_URL(context))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Call<SystemTrafficUsageModel> call = retrofit.create(APIService.class).getSystemTraffic(Payload.FROM_JSON(LAST_PAYLOAD), "Bearer " + ApiUtils.KEY);
        call.enqueue(new Callback<SystemTrafficUsageModel>() {
            @Override
            public void onResponse(Call<SystemTrafficUsageModel> call, Response<SystemTrafficUsageModel> response) {
                Dialog.dismissDialog(progressDialog, context);
                if (!response.isSuccessful()) {
                    // A 401 renews the token and then repeats the whole request. Other error codes
                    // are shown with their code and message.
                    if (response.code() == 401) AuthService.renewToken(context, () -> postToGetData(context));
                    else
                        MessageDialog.showDialog(context, "Error Number " + response.code() + " " + response.message(), 0);
                    return;
                }
                model = response.body();
                // An empty body or missing data leaves the previous list and chart unchanged.
                if (model == null || model.getData() == null) return;
                dataList.clear();
                dataList = model.getData().getPeriodTraffic();
                // Runs before the adapter and chart: it fills seriesData for initChart and sets
                // each item's date string before the list adapter receives the items.
                setDataReadyToUse();
                applyAdapter();
                initChart();
            }

            @Override
            public void onFailure(Call<SystemTrafficUsageModel> call, Throwable t) {
                Dialog.dismissDialog(progressDialog, context);
            }
        });
    }

    private void applyAdapter() {
        recycler_view.setHasFixedSize(true);
        // A new layout manager and adapter are made on every load. With reverse layout and
        // stack-from-end, item 0 sits at the bottom and the list fills upward from it.
        mLayoutManager = new LinearLayoutManager(view.getContext());
        mLayoutManager.setReverseLayout(true);
        mLayoutManager.setStackFromEnd(true);
        mAdapter = new SystemTrafficUsageListAdapter(dataList);

        recycler_view.setLayoutManager(mLayoutManager);
        recycler_view.setAdapter(mAdapter);
    }

    private void setDataReadyToUse() {
        seriesData.clear();
        // The x label is the period's month number in monthly view or its day number in daily
        // view. Traffic arrives as a numeric string and is converted to GB for the y value; a
        // non-numeric string throws NumberFormatException.
        for (int i = 0; i < dataList.size(); i++) {
            SystemTrafficUsageModel.Data.PeriodTraffic item = model.getData().getPeriodTraffic().get(i);
            Long mDay = month == -1 ? item.getMonth() : item.getDay();
            item.setDate(getDate(mDay));
            seriesData.add(new CustomDataEntry(String.valueOf(mDay), BandwidthConverter.convertToGB(Long.parseLong(item.getTraffic()))));
        }
    }

    /**
     * Joins the parts with dashes and no zero padding. Year 2023, month 3 and day 14 give
     * "2023-3-14". In monthly view month is -1 and the argument is a month, so year 2023 with 5
     * gives "2023-5".
     */
    private String getDate(Long day) {
        return month != -1 ? year + "-" + month + "-" + day : year + "-" + day;
    }

    private void initChart() {
        // Points the AnyChart bridge at this view, so the calls that follow draw into it.
        APIlib.getInstance().setActiveAnyChartView(anyChartView);
        // The chart is built once per view. Later loads only swap the data of the set its line
        // series is mapped on.
        if (cartesian != null) {
            set.data(seriesData);
            return;
        }
        cartesian = AnyChart.line();
        // Lets a later set.data call redraw the existing chart without rebuilding it.
        cartesian.autoRedraw(true);
        cartesian.animation(true);
        cartesian.padding(10d, 20d, 5d, 20d);
        cartesian.crosshair().enabled(true);
        cartesian.crosshair()
                .yLabel(true)
                .yStroke((Stroke) null, null, null, (String) null, (String) null);

        set = Set.instantiate();
        set.data(seriesData);
        // Each entry's x field becomes the x value and its value field the y value.
        Mapping lineData = set.mapAs("{ x: 'x', value: 'value'}");

        Line line = cartesian.line(lineData);
        // The legend shows the localized traffic usage label with a GB suffix.
        line.name(view.getContext().getString(R.string.traffic_usage) + " (GB) ");
        line.hovered().markers().enabled(true);
        line.hovered().markers()
                .type(MarkerType.CIRCLE)
                .size(4d);
        line.tooltip()
                .position("right")
                .anchor(Anchor.LEFT_CENTER)
                .offsetX(5d)
                .offsetY(5d);

        cartesian.legend().enabled(true);
        cartesian.legend().fontSize(13d);
        cartesian.legend().padding(0d, 0d, 10d, 0d);
        cartesian.credits().enabled(false);
        // Only the first build attaches the chart; later loads reuse it through the set.
        anyChartView.setChart(cartesian);
    }


}
