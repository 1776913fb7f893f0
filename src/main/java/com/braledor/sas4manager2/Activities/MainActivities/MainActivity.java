/*
 * Main screen shown once a code profile is loaded. It first checks the cached code profile, then
 * wires the toolbar, logo and a search bottom sheet. It then requests account data, and for admins
 * licence data as well. Only after those answers arrive does putData fill the manager name and
 * build the side drawer and the pager tabs, each filtered by PermissionChecker permission keys.
 * Back presses, scanner results and permission answers are handled in the overrides at the end,
 * and background services and a backup job are started from onCreate.
 */
package com.braledor.sas4manager2.Activities.MainActivities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.viewpager.widget.ViewPager;
import androidx.work.ExistingPeriodicWorkPolicy;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.holder.DimenHolder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.ExpandableDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.braledor.sas4manager2.Activities.A_Printer.PrintCardsActivity;
import com.braledor.sas4manager2.Activities.Cards.CheckCardActivity;
import com.braledor.sas4manager2.Activities.Cards.SeriesActivity;
import com.braledor.sas4manager2.Activities.InboxActivities.InboxServiceActivity;
import com.braledor.sas4manager2.Activities.Invoices.InvoiceListActivity;
import com.braledor.sas4manager2.Activities.LOG.SystemActionsActivity;
import com.braledor.sas4manager2.Activities.LOG.SystemActivationsActivity;
import com.braledor.sas4manager2.Activities.LOG.SystemLogActivity;
import com.braledor.sas4manager2.Activities.LOG.SystemTrafficUsage.SystemTrafficUsageActivity;
import com.braledor.sas4manager2.Activities.LicenceRequests.PayLicenceActivity;
import com.braledor.sas4manager2.Activities.ManagersService.ManagersListActivity;
import com.braledor.sas4manager2.Activities.Settings.SettingsActivity;
import com.braledor.sas4manager2.Activities.Tools.ScannerActivity;
import com.braledor.sas4manager2.Activities.Tools.SpeedMonitorActivity;
import com.braledor.sas4manager2.Activities.Tools.VoiceActivity;
import com.braledor.sas4manager2.Activities.UserService.OnlineListActivity;
import com.braledor.sas4manager2.Activities.UserService.TrafficUsersListActivity;
import com.braledor.sas4manager2.Activities.UserService.UserActivity;
import com.braledor.sas4manager2.Activities.UserService.UsersListActivity;
import com.braledor.sas4manager2.Adapters.ViewPagerAdapter;
import com.braledor.sas4manager2.BGServices.ConnectionService;
import com.braledor.sas4manager2.BaseActivity;
import com.braledor.sas4manager2.Dialogs.LicenceExpirationWarningActivity;
import com.braledor.sas4manager2.Dialogs.MatProgressDialog;
import com.braledor.sas4manager2.ExtraServices.Do;
import com.braledor.sas4manager2.ExtraServices.Storage;
import com.braledor.sas4manager2.Fragments.Dashboard.Dashboard2Fragment;
import com.braledor.sas4manager2.Fragments.Dashboard.Dashboard3Fragment;
import com.braledor.sas4manager2.Fragments.Dashboard.DashboardFragment;
import com.braledor.sas4manager2.HomeScreenService.Utils;
import com.braledor.sas4manager2.NotificationReceiver.ForegroundService;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.Services.Api.AuthService;
import com.braledor.sas4manager2.Services.Api.CodeApi;
import com.braledor.sas4manager2.Services.Api.LicenceService;
import com.braledor.sas4manager2.Services.ApiUtils;
import com.braledor.sas4manager2.Services.DateDifference;
import com.braledor.sas4manager2.Services.Go;
import com.braledor.sas4manager2.Services.JobsService;
import com.braledor.sas4manager2.Services.PermissionChecker;
import com.braledor.sas4manager2.Services.UpdateService;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements the EasyPermissions callbacks so that answers forwarded from
 * onRequestPermissionsResult come back to onPermissionsGranted and onPermissionsDenied on this
 * activity.
 */
public class MainActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks{

    /**
     * These buttons and fields belong to the search bottom sheet, not the activity layout, so
     * initComponents looks them up through bottomSheetDialog.
     */
    Button btn_search_id,btn_search_keyword,btn_scan;
    EditText txt_search,txt_id;
    LinearLayout lay_search_keyword;

    ImageButton btn_search;

    ViewPager ultraViewPager;
    TabLayout tabLayout;

    /**
     * Static, so it keeps pointing at the view from the latest screen that ran initComponents;
     * putData writes the manager name into it.
     */
    public static TextView txt_manager_name;

    ImageView img_refresh,img_mic,img_logo;
    RelativeLayout lay_manager_name;

    public static boolean active=false;
    Toolbar toolbar;

    /**
     * Kept because buildSideBar runs later, from a network callback, and passes it to the drawer
     * builder through withSavedInstance.
     */
    Bundle savedInstanceState;

    /**
     * Built by buildSideBar. It stays null until the first data load finishes, which is why
     * onBackPressed checks it before use.
     */
    Drawer result;

    /**
     * Request code passed with the scanner launch and matched again in onActivityResult to read
     * the scanned id.
     */
    public static int SCAN_FOR_ID_CODE = 700;

    ViewPagerAdapter adapter;

    /**
     * Static reference set to the current screen in initComponents.
     */
    public static Activity instance;

    public static boolean UPDATE_CHECKED=false,GoogleDriveChecked=false;

    MatProgressDialog progressDialog;
    ImageView img_settings;
    BottomSheetDialog bottomSheetDialog;

    /**
     * Set by the first back press on the first tab, and cleared by a delayed task 2000 ms later.
     */
    boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The CHECK_FLOATING call runs before the layout is inflated; views can only be bound
        // after setContentView.
        super.onCreate(savedInstanceState);
        Utils.CHECK_FLOATING(this,false);
        setContentView(R.layout.activity_main);
        this.savedInstanceState=savedInstanceState;

        initComponents();
        // When initComponents has finished this screen (expired profile, or no code data), the
        // requests below, whose answers fill its views, are not sent.
        if (isFinishing()) return;

        // Starts the request chain whose callback eventually calls putData; the name, drawer and
        // tabs stay empty until it answers.
        getAuthData();
        UpdateService.CHECK_UPDATE_NOTES(this);
        UpdateService.CHECK_FOR_UPDATE(this);

        // The backup job is scheduled here only when storage permission is already held. Otherwise
        // onPermissionsGranted schedules it once request 290 is granted. KEEP leaves an already
        // scheduled periodic job untouched, so running onCreate again does not restart its period.
        if (Do.hasStoragePermissions(this)) {
            JobsService.scheduleBackupJob(this, ExistingPeriodicWorkPolicy.KEEP);
        }

        start_foreground_service();
        Do.checkNotificationPermissions(this);
    }

    private void start_foreground_service() {
        // ContextCompat picks startForegroundService on Android 8.0 and later and plain
        // startService before that.
        ContextCompat.startForegroundService(this, new Intent(this, ForegroundService.class));
        // Any exception from starting ConnectionService is only printed, so onCreate still goes on
        // to the notification permission check.
        try {
            startService(new Intent(this, ConnectionService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initComponents() {
        // When a code profile is cached and its status is "expired", the login screen opens with
        // the expired_code flag. This screen then finishes, and nothing below is bound.
        if(ApiUtils.CODE_MODEL!=null) {
            if (ApiUtils.CODE_MODEL.getProfileStatus().equals("expired")) {
                startActivity(new Intent(getApplicationContext(), LoginActivity.class)
                        .putExtra("expired_code", true));
                finish();
                return;
            }
        }else {
            // With no cached code profile the splash screen is opened through Go.of, but the view
            // setup below still runs.
            Go.of(this,SplashActivity.class);
        }

        img_settings=findViewById(R.id.img_settings);
        img_logo=findViewById(R.id.img_logo);
        img_refresh=findViewById(R.id.img_refresh);
        txt_manager_name=findViewById(R.id.txt_manager_name);
        btn_search=findViewById(R.id.btn_search);
        img_mic=findViewById(R.id.img_mic);
        lay_manager_name=findViewById(R.id.lay_manager_name);
        toolbar=findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        progressDialog = new MatProgressDialog(this);
        instance=this;

        ultraViewPager = findViewById(R.id.page_viewer);
        tabLayout = findViewById(R.id.tab_layout);
        // Tabs mirror the pager; their titles come from the adapter that applyAdapters sets later.
        tabLayout.setupWithViewPager(ultraViewPager);

        // The search sheet is inflated once here and only shown or dismissed afterwards, so text
        // typed in it stays between openings.
        bottomSheetDialog=new BottomSheetDialog(this);
        bottomSheetDialog.setContentView(R.layout.bottom_sheet_search);
        btn_scan= bottomSheetDialog.findViewById(R.id.btn_scan);
        btn_search_id= bottomSheetDialog.findViewById(R.id.btn_search_id);
        txt_id= bottomSheetDialog.findViewById(R.id.txt_id);
        txt_search= bottomSheetDialog.findViewById(R.id.txt_search);
        btn_search_keyword= bottomSheetDialog.findViewById(R.id.btn_search_keyword);
        lay_search_keyword= bottomSheetDialog.findViewById(R.id.lay_search_keyword);

        initActions();
    }

    private void initActions() {
        // Settings and profile both finish this screen after starting, so it is not left under
        // them in the back stack.
        img_settings.setOnClickListener(v -> {
            startActivity(new Intent(this,SettingsActivity.class));
            finish();
        });
        // Shows the stored logo at once, passing the bundled app logo resource. The callback below
        // reads storage again after CodeApi's logo request, so a newly fetched logo replaces the
        // first one.
        img_logo.setImageBitmap(Storage.GET_LOGO(this, R.drawable.app_logo));

        CodeApi.getLogoImage(this,()->
                img_logo.setImageBitmap(Storage.GET_LOGO(this, R.drawable.app_logo))
        );
        // An empty id shows a toast and keeps the sheet open. Otherwise the user screen opens with
        // the typed id as the "id" extra and the sheet is dismissed.
        btn_search_id.setOnClickListener(v -> {
            if (TextUtils.isEmpty(txt_id.getText())){
                Toast.makeText(this, R.string.please_enter_the_id, Toast.LENGTH_SHORT).show();
                return;
            }
            startActivity(new Intent(this, UserActivity.class)
                    .putExtra("id",txt_id.getText().toString()));
            bottomSheetDialog.dismiss();
        });
        // An empty keyword returns silently. A non-empty one opens the user list with a "search"
        // extra.
        btn_search_keyword.setOnClickListener(v -> {
            if (TextUtils.isEmpty(txt_search.getText())){
                return;
            }
            startActivity(new Intent(this, UsersListActivity.class)
                    .putExtra("search",txt_search.getText().toString()));
            bottomSheetDialog.dismiss();
        });
        img_mic.setOnClickListener(v ->
                startActivity(new Intent(this, VoiceActivity.class)));
        lay_manager_name.setOnClickListener(v -> {
            startActivity(new Intent(this, ProfileActivity.class));
            finish();
        });
        // The scanner is opened for a result; onActivityResult reads its "id" extra under
        // SCAN_FOR_ID_CODE.
        btn_scan.setOnClickListener(v -> {
            startActivityForResult(new Intent(this, ScannerActivity.class),SCAN_FOR_ID_CODE);
        });
        // Refresh repeats the whole chain: auth data, licence data for admins, then putData, which
        // rebuilds the drawer and the tabs.
        img_refresh.setOnClickListener(v -> getAuthData());
        btn_search.setOnClickListener(v ->
                bottomSheetDialog.show());
    }

    /**
     * Non-admins go straight to putData once auth data arrives. Admins first fetch licence data,
     * and checkSasLicenceExpiration calls putData from its own callback, so each path calls
     * putData once per refresh.
     */
    private void getAuthData(){
        AuthService.getAuthData(this,()->{
            if (!PermissionChecker.HAS_PERMISSION_ADMIN())
                putData();
            else
                checkSasLicenceExpiration();
        });
    }

    private void checkSasLicenceExpiration() {
        LicenceService.getLicenceData(this,()->{
            putData();
            // putData has already run, so the screen is filled even when the warning was shown
            // before; in that case the warning and the reloadLicence call are both skipped.
            if (LicenceExpirationWarningActivity.SHOWED_BEFORE)return;

            String Current_Date = DateDifference.GET_CURRENT_DATE();
            // Days is the day difference from DateDifference between today's date and the licence
            // expiry field, passed as text.
            long Days = DateDifference.findDifferenceDays(Current_Date, String.valueOf(ApiUtils.LICENCE_MODEL.getData().getExp()));

            // Five or less opens the warning with the value as its "days" extra. For example, 3
            // opens it with days=3, while 6 skips it.
            if (Days<=5){
                startActivity(new Intent(this, LicenceExpirationWarningActivity.class)
                        .putExtra("days",Days));
            }
            LicenceService.reloadLicence(this,()->{});
        });
    }


    /**
     * Needs ApiUtils.AUTH_MODEL filled, so it is only called from the auth and licence callbacks.
     */
    private void putData() {
        String manager_name = ApiUtils.AUTH_MODEL.getClient().getFirstname() + " " + ApiUtils.AUTH_MODEL.getClient().getLastname();
        // A missing first or last name concatenates as the text "null", which replace removes. For
        // example, "Sara" and null give "Sara null", which becomes "Sara ".
        txt_manager_name.setText(manager_name.replace("null",""));

        // Keyword search is hidden without prm_users_index. Search by id and scanning stay
        // available.
        if (!PermissionChecker.HAS_PERMISSION("prm_users_index")){
            lay_search_keyword.setVisibility(View.GONE);
        }
        buildSideBar();

        applyAdapters();
    }

    private void applyAdapters() {
        // PAYLOAD_MAP is emptied before new dashboard fragments are created, so entries from a
        // previous load are not reused.
        ApiUtils.PAYLOAD_MAP.clear();
        // A new adapter is built on each call and replaces the pager's previous one, so a refresh
        // recreates the tabs.
        adapter = new ViewPagerAdapter(getSupportFragmentManager());

        // The dashboard tab needs admin or prm_dashboard_manager. The "dashboard" setting in
        // main_settings defaults to 2.
        if (PermissionChecker.HAS_PERMISSION_ADMIN() || PermissionChecker.HAS_PERMISSION("prm_dashboard_manager")) {
            SharedPreferences sf = getSharedPreferences("main_settings", MODE_PRIVATE);
            int type = sf.getInt("dashboard",2);

            // Non-admin managers always get DashboardFragment. Admins get DashboardFragment for
            // type 1 and Dashboard3Fragment for type 2; any other stored value adds no dashboard
            // tab. For example, an admin with type 2 sees Dashboard3 then Tools.
            if (type==1 || !PermissionChecker.HAS_PERMISSION_ADMIN())
                adapter.addFragment(new DashboardFragment(), getString(R.string.dashboard));
            else if (type==2)
                adapter.addFragment(new Dashboard3Fragment(), getString(R.string.dashboard));
        }
        // The tools tab is always added last, so the pager has one or two tabs and tab 0 is the
        // dashboard when one exists.
        adapter.addFragment(new Dashboard2Fragment(), getString(R.string.tools));

        ultraViewPager.setAdapter(adapter);
    }

    /**
     * Builds every drawer item first, then creates the drawer and adds only the items the
     * permission checks allow, each followed by a divider. The numeric identifiers are what the
     * click switch below matches on.
     */
    private void buildSideBar() {
        Typeface light_typeface = ResourcesCompat.getFont(this,R.font.cairo_light);
        //**************Dashboard**************//
        PrimaryDrawerItem dashboard = new PrimaryDrawerItem().withIdentifier(1)
                .withName(R.string.dashboard)
                .withTypeface(light_typeface)
                .withIcon(FontAwesome.Icon.faw_home);

        //**************Users List**************//
        ExpandableDrawerItem users = new ExpandableDrawerItem().withTextColor(getResources().getColor(R.color.txt_color_black))
                .withTypeface(light_typeface)
                .withName(R.string.users)
                .withIcon(FontAwesome.Icon.faw_users)
                .withIdentifier(2)
                .withSelectable(false);

        SecondaryDrawerItem users_list=new SecondaryDrawerItem().withName(R.string.users_list)
                .withTextColor(getResources().getColor(R.color.txt_color_black))
                .withTypeface(light_typeface)
                .withLevel(2)
                .withIcon(FontAwesome.Icon.faw_user_friends)
                .withIdentifier(21);
        SecondaryDrawerItem online_users=new SecondaryDrawerItem().withName(R.string.online_users)
                .withTextColor(getResources().getColor(R.color.txt_color_black))
                .withTypeface(light_typeface)
                .withLevel(2)
                .withIcon(FontAwesome.Icon.faw_street_view)
                .withIdentifier(22);
        SecondaryDrawerItem users_traffic=new SecondaryDrawerItem().withName(R.string.traffic_users)
                .withTextColor(getResources().getColor(R.color.txt_color_black))
                .withTypeface(light_typeface)
                .withLevel(2)
                .withIcon(FontAwesome.Icon.faw_thumbs_down)
                .withIdentifier(23);
        SecondaryDrawerItem indebted_subscribers=new SecondaryDrawerItem().withName(R.string.indebted_subscribers)
                .withTextColor(getResources().getColor(R.color.txt_color_black))
                .withTypeface(light_typeface)
                .withLevel(2)
                .withIcon(FontAwesome.Icon.faw_money_bill)
                .withIdentifier(24);

        // Dividers are placed before each sub-item, so the expanded group shows a line between
        // entries.
        users.withSubItems(new DividerDrawerItem(), users_list,
                new DividerDrawerItem(), online_users,
                new DividerDrawerItem(), users_traffic,
                new DividerDrawerItem(), indebted_subscribers);

        //**************Reports**************//
        ExpandableDrawerItem reports = new ExpandableDrawerItem().withTextColor(getResources().getColor(R.color.txt_color_black))
                .withTypeface(light_typeface)
                .withName(R.string.reports)
                .withIcon(FontAwesome.Icon.faw_chart_bar)
                .withIdentifier(5)
                .withSelectable(false);

        SecondaryDrawerItem system_log=new SecondaryDrawerItem().withName(R.string.system_log)
                .withTextColor(getResources().getColor(R.color.txt_color_black))
                .withTypeface(light_typeface)
                .withLevel(2)
                .withIcon(FontAwesome.Icon.faw_calendar)
                .withIdentifier(51);
        SecondaryDrawerItem activation_log=new SecondaryDrawerItem().withName(R.string.activation_log)
                .withTextColor(getResources().getColor(R.color.txt_color_black))
                .withTypeface(light_typeface)
                .withLevel(2)
                .withIcon(FontAwesome.Icon.faw_history)
                .withIdentifier(52);
        SecondaryDrawerItem traffic_usage=new SecondaryDrawerItem().withName(R.string.traffic_usage)
                .withTextColor(getResources().getColor(R.color.txt_color_black))
                .withTypeface(light_typeface)
                .withLevel(2)
                .withIcon(FontAwesome.Icon.faw_chart_line)
                .withIdentifier(53);

        // **************Tools**************//
        ExpandableDrawerItem tools = new ExpandableDrawerItem().withTextColor(getResources().getColor(R.color.txt_color_black))
                .withTypeface(light_typeface)
                .withName(R.string.tools)
                .withIcon(FontAwesome.Icon.faw_wrench)
                .withIdentifier(9)
                .withSelectable(false);
        SecondaryDrawerItem bandwidth_controller=new SecondaryDrawerItem().withName(R.string.bandwidth_controller)
                .withTextColor(getResources().getColor(R.color.txt_color_black))
                .withTypeface(light_typeface)
                .withLevel(2)
                .withIcon(FontAwesome.Icon.faw_tachometer_alt)
                .withIdentifier(91);
        // The bandwidth controller is the tools group's only entry.
        tools.withSubItems(new DividerDrawerItem(),bandwidth_controller);

        //**************System Actions**************//
        PrimaryDrawerItem system_actions= new PrimaryDrawerItem().withIdentifier(10)
                .withName(R.string.system_monitor)
                .withTypeface(light_typeface)
                .withIcon(FontAwesome.Icon.faw_clipboard_list);

        //**************User Invoices**************//
        PrimaryDrawerItem user_invoices = new PrimaryDrawerItem().withIdentifier(6)
                .withName(R.string.user_invoices)
                .withTypeface(light_typeface)
                .withIcon(FontAwesome.Icon.faw_money_bill);

        //**************Send Messages**************//
        PrimaryDrawerItem send_messages=new PrimaryDrawerItem().withIdentifier(8)
                .withName(R.string.send_messages)
                .withTypeface(light_typeface)
                .withIcon(FontAwesome.Icon.faw_envelope);

        //**************Cards**************//
        SecondaryDrawerItem cards_list = new SecondaryDrawerItem()
                .withIdentifier(3)
                .withTextColor(getResources().getColor(R.color.txt_color_black))
                .withTypeface(light_typeface)
                .withName(R.string.cards_list)
                .withIcon(FontAwesome.Icon.faw_credit_card);
        SecondaryDrawerItem verify_cards = new SecondaryDrawerItem()
                .withIdentifier(7)
                .withTextColor(getResources().getColor(R.color.txt_color_black))
                .withTypeface(light_typeface)
                .withName(R.string.verify_cards)
                .withIcon(FontAwesome.Icon.faw_search);
        SecondaryDrawerItem print_cards = new SecondaryDrawerItem()
                .withIdentifier(4)
                .withTextColor(getResources().getColor(R.color.txt_color_black))
                .withTypeface(light_typeface)
                .withName(R.string.print_cards)
                .withIcon(FontAwesome.Icon.faw_print);

        // The group header identifiers (2, 5, 9) have no case in the click switch, so clicking a
        // header only expands or collapses its group.
        ExpandableDrawerItem cards2 = new ExpandableDrawerItem()
                .withTextColor(getResources().getColor(R.color.txt_color_black))
                .withTypeface(light_typeface)
                .withName(R.string.cards2)
                .withIcon(FontAwesome.Icon.faw_credit_card)
                .withIdentifier(2)
                .withSelectable(false);

        // Starts with no sub-items; the permission-filtered list is set on it further down before
        // it is added.
        cards2.withSubItems();

        //**************Managers**************//
        PrimaryDrawerItem managers=new PrimaryDrawerItem().withIdentifier(100)
                .withName(R.string.managers)
                .withTypeface(light_typeface)
                .withIcon(FontAwesome.Icon.faw_user_secret);

        //**************Pay Licenace Request**************//
        PrimaryDrawerItem pay_licence = new PrimaryDrawerItem().withIdentifier(101)
                .withName(R.string.pay_licence)
                .withTypeface(light_typeface)
                .withIcon(FontAwesome.Icon.faw_money_bill);

        //**************Build Drawer**************//

        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());

        // The header height is 100 dp converted to pixels for the current screen; at density 3.0
        // that gives 300 px. Dashboard (1) and the group headers leave intent null, so clicking
        // them starts nothing.
        result = new DrawerBuilder(this)
                .withToolbar(toolbar)
                .withHeader(R.layout.header)
                .withDisplayBelowStatusBar(false)
                .withActionBarDrawerToggleAnimated(true)
                .withRootView(R.id.lay_container)
                .withHeaderHeight(DimenHolder.fromPixel(height))
                .withHeaderHeight(DimenHolder.fromPixel(height))
                .withOnDrawerItemClickListener((view, position, drawerItem) -> {

                    Intent intent=null;
                    switch ((int)drawerItem.getIdentifier()){
                        case 21:
                            intent=new Intent(this, UsersListActivity.class);
                            break;
                        case 22:
                            intent=new Intent(this, OnlineListActivity.class);
                            break;
                        case 23:
                            intent=new Intent(this, TrafficUsersListActivity.class);
                            break;
                        case 24:
                            // Indebted subscribers reuse the traffic users screen, opened with
                            // is_loan set to true.
                            intent=new Intent(this, TrafficUsersListActivity.class)
                                    .putExtra("is_loan",true);
                            break;
                        case 6:
                            intent=new Intent(this, InvoiceListActivity.class);
                            break;
                        case 3:
                            intent=new Intent(this, SeriesActivity.class);
                            break;
                        case 4:
                            intent=new Intent(this, PrintCardsActivity.class);
                            break;
                        case 7:
                            intent=new Intent(this, CheckCardActivity.class);
                            break;
                        case 100:
                            intent=new Intent(this, ManagersListActivity.class);
                            break;
                        case 10:
                            intent=new Intent(this, SystemActionsActivity.class);
                            break;
                        case 51:
                            intent=new Intent(this, SystemLogActivity.class);
                            break;
                        case 52:
                            intent=new Intent(this, SystemActivationsActivity.class);
                            break;
                        case 53:
                            intent=new Intent(this, SystemTrafficUsageActivity.class);
                            break;
                        case 8:
                            intent=new Intent(this, InboxServiceActivity.class);
                            break;
                        case 91:
                            intent=new Intent(this, SpeedMonitorActivity.class);
                            break;
                        case 101:
                            intent=new Intent(this, PayLicenceActivity.class);
                            break;

                    }
                    if (intent!=null) {
                        startActivity(intent);
                    }
                    // Returning false leaves the event to the library's default handling, which
                    // closes the drawer after an item is picked.
                    return false;
                }).withSavedInstance(savedInstanceState)
                .build();

        // Dashboard and its divider are always added; every other entry depends on the permission
        // checks below.
        result.addItem(dashboard);
        result.addItem(new DividerDrawerItem());
        if (PermissionChecker.HAS_PERMISSION("prm_users_index")) {
            result.addItem(users);
            result.addItem(new DividerDrawerItem());
        }
        // The cards group appears with any one of the three card permissions. The list and print
        // entries need both prm_cards_index and prm_cards_list. For example, index and list
        // without verify give divider, cards list, divider, print cards.
        if(PermissionChecker.HAS_PERMISSION("prm_cards_index")|| PermissionChecker.HAS_PERMISSION("prm_cards_list") || PermissionChecker.HAS_PERMISSION("prm_cards_verify")){
            List<IDrawerItem> card_items=new ArrayList<>();
            if(PermissionChecker.HAS_PERMISSION("prm_cards_index")&&PermissionChecker.HAS_PERMISSION("prm_cards_list")){
                card_items.add(new DividerDrawerItem());
                card_items.add(cards_list);
                card_items.add(new DividerDrawerItem());
                card_items.add(print_cards);
                //** print_cards card "prm_cards_index", "prm_cards_list"
            }
            if (PermissionChecker.HAS_PERMISSION("prm_cards_verify")) {
                card_items.add(new DividerDrawerItem());
                card_items.add(verify_cards);
            }
            cards2.withSubItems(card_items);
            result.addItem(cards2);
            result.addItem(new DividerDrawerItem());
        }
        if(PermissionChecker.HAS_PERMISSION("prm_managers_index")) {
            result.addItem(managers);
            result.addItem(new DividerDrawerItem());
        }
        if(PermissionChecker.HAS_PERMISSION("prm_tools_bandwidth_control")) {
            result.addItem(tools);
            result.addItem(new DividerDrawerItem());
        }
        // Traffic usage is added only for admins and only inside this group. An admin without the
        // syslog or activations permission therefore does not see the reports group at all.
        if(PermissionChecker.HAS_PERMISSION("prm_report_syslog")||PermissionChecker.HAS_PERMISSION("prm_report_activations")) {
            List<IDrawerItem> reports_items=new ArrayList<>();
            if (PermissionChecker.HAS_PERMISSION("prm_report_syslog")) {
                reports_items.add(new DividerDrawerItem());
                reports_items.add(system_log);
            }
            if (PermissionChecker.HAS_PERMISSION("prm_report_activations")) {
                reports_items.add(new DividerDrawerItem());
                reports_items.add(activation_log);
            }
            if (PermissionChecker.HAS_PERMISSION_ADMIN()) {
                reports_items.add(new DividerDrawerItem());
                reports_items.add(traffic_usage);
            }
            reports.withSubItems(reports_items);
            result.addItem(reports);
            result.addItem(new DividerDrawerItem());
        }
        // System monitor and pay licence are admin-only and follow the reports group in the drawer
        // order.
        if (PermissionChecker.HAS_PERMISSION_ADMIN()) {
            result.addItem(system_actions);
            result.addItem(new DividerDrawerItem());

        }
        if (PermissionChecker.HAS_PERMISSION_ADMIN()) {
            result.addItem(pay_licence);
            result.addItem(new DividerDrawerItem());

        }
        // Invoices and announcements close the list; each is added only with its own permission
        // key.
        if(PermissionChecker.HAS_PERMISSION("prm_users_invoice")) {
            result.addItem(user_invoices);
            result.addItem(new DividerDrawerItem());
        }
        if(PermissionChecker.HAS_PERMISSION("prm_tools_announcements")) {
            result.addItem(send_messages);
            result.addItem(new DividerDrawerItem());
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. The null check covers a back press before putData has
        // built the drawer.
        if (result != null && result.isDrawerOpen()) {
            result.closeDrawer();
            return;
        }
        // From any tab other than the first, back returns to tab 0, moving both the tab indicator
        // and the pager.
        if (tabLayout.getSelectedTabPosition() != 0) {
            tabLayout.setScrollPosition(0,0f,true);
            ultraViewPager.setCurrentItem(0);
            return;
        }
        // A second press within the 2000 ms window exits. The first press only arms the flag and
        // shows the toast.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }
        doubleBackToExitPressedOnce = true;
        Toast.makeText(this, R.string.click_back_again_to_exit, Toast.LENGTH_SHORT).show();

        // Resets the flag after 2000 ms, so two presses far apart never exit.
        new Handler().postDelayed(() -> doubleBackToExitPressedOnce=false, 2000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful scan opens the user screen with the scanned "id" extra.
        if (requestCode==SCAN_FOR_ID_CODE && resultCode == RESULT_OK) {
            String id=data.getStringExtra("id");
            startActivity(new Intent(this, UserActivity.class).putExtra("id",id));
        }
        // After a successful update flow the update notes are checked again.
        if (requestCode==UpdateService.UPDATE_REQUEST_CODE&&resultCode == RESULT_OK){
            UpdateService.CHECK_UPDATE_NOTES(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the answer to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Only request code 290 is handled; when granted, the backup job is scheduled with the
        // same KEEP policy as in onCreate.
        if (requestCode==290)
            JobsService.scheduleBackupJob(this, ExistingPeriodicWorkPolicy.KEEP);
    }
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // When request 290 is denied, Do.isStoragePermissionGranted is called again for this
        // activity.
        if (requestCode==290)
            Do.isStoragePermissionGranted(this);
    }
}
