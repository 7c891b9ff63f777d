/*
 * Runs the main screen of the rotation app. onCreate seeds the shared "rotation_new" preferences
 * with defaults, applies the stored theme, and wires the toolbar, the drawer and a three-tab
 * bottom bar that swaps fragments into R.id.container. Each onResume rebinds views through
 * setupMainViews. Once the intro has been shown, it then walks a chain of permission checks (write
 * settings, overlay, accessibility or usage access, battery) in which the int field permission
 * stops later steps after an earlier one fires, and only a clean pass reaches the review prompt.
 * The boolean "dousatyuu" is the on/off flag that the power switch, syncPowerState,
 * toggleServices, applyServiceState and the trial check read or write, starting or stopping
 * RotationService or Access (chosen by "lock"), NotifiService and DetectService to match. The
 * rotation dialog stores its choice in "homeapp_select_button" or "select_button" depending on two
 * flags.
 */
package jp.gartenia.android.rotationcontrolpro;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.d_2;
import androidx.appcompat.app.e_2;
import androidx.appcompat.app.g_2;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.o;

import com.gc.materialdesign.views.LayoutRipple;
import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.review.ReviewInfo;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.gartenia.android.rotationcontrol.R;

public class MainActivityNew extends e_2 {
    LinearLayout proLayout;
    /**
     * Set to this as the first statement of onCreate. The dialog builders, inflaters, service
     * calls and AccessibilityState helpers all use it, so nothing that reads it may run before
     * onCreate.
     */
    Context context;
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    /**
     * Filled only by loadLauncherPackages on the first-run executor thread; nothing on the UI
     * thread reads it.
     */
    List<ResolveInfo> resolveInfo;
    /**
     * Assigned only on the first-run path, just before the executor starts, because
     * loadLauncherPackages dereferences it on the background thread.
     */
    PackageManager mPm;
    /**
     * Opened in onCreate and opened again in applyThemeFromPrefs with the same name and mode.
     * Nearly every branch in this class is decided by a value read from it, and the keys written
     * here are the state shared with the services started below.
     */
    private SharedPreferences data = null;
    /**
     * Theme switch taken in setupMainViews from the action view of the drawer's menu_item2.
     * Checked means the stored "app_theme_light" is false. It stays null until the first onResume,
     * so handleDrawerItem's theme branch relies on its try block if it runs earlier.
     */
    @SuppressLint("UseSwitchCompatOrMaterialCode")
    Switch mySwitch;
    /**
     * Power switch taken from the options menu in onCreateOptionsMenu. It mirrors "dousatyuu" and
     * stays null until the menu is inflated, which is why every setChecked call on it elsewhere
     * sits inside a try block.
     */
    @SuppressLint("UseSwitchCompatOrMaterialCode")
    Switch sswitch;
    BottomNavigationViewEx bottomnavigationviewex;
    LinearLayout button;
    RelativeLayout pro;
    /**
     * Each d_2 field keeps the instance built by its show method so that the matching dismiss
     * handler can reach it later. The fields that start null are also tested with isShowing, which
     * stops a second copy from stacking when onResume repeats a check.
     */
    d_2 dialog2;
    d_2 dialogBatt = null;
    d_2 dialogSystem = null;
    d_2 accessibility_dialog = null;
    d_2 usage_access_dialog = null;
    d_2 dialog_pro;
    d_2 dialog_widget;
    d_2 dialog_ol = null;
    d_2 dialog3;
    /**
     * The initial value is replaced in onCreate before any dialog can read it. The privacy links
     * in the four permission dialogs and the drawer's privacy item open this value.
     */
    String siteurl = "https://developer.example/rotationcontrolpro";
    /**
     * Both are rebuilt on each tap of the drawer mail item. versionName is also written as a side
     * effect of getVersionName.
     */
    String mail = null;
    String versionName = null;
    /**
     * Gate for the onResume check chain. onResume sets it to 0, and a step sets it to 1 when it
     * fires: write settings only when missing, the overlay and accessibility or usage steps
     * whenever they are entered, and the battery step only when the app is not exempt. Each later
     * step runs only while it is still 0.
     */
    int permission = 0;
    /**
     * Registered at most once per activity by checkOverlayPermission, which tests the listener for
     * null, and unregistered in onDestroy. aom is set in the same branch that creates the
     * listener.
     */
    AppOpsManager aom;
    private AppOpsManager.OnOpChangedListener mOpChangedListener = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so that any code reached from here on already has a
        // context.
        context = this;
        siteurl = "https://developer.example/rotationcontrol";
        super.onCreate(savedInstanceState);
        // MODE_MULTI_PROCESS makes later getSharedPreferences calls reload the file when another
        // process has changed it. This matters because the services started from this class share
        // the same file.
        data = getSharedPreferences("rotation_new", MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = data.edit();

        // Runs only on first launch. The stored light flag is the inverse of
        // AccessibilityState.isDarkMode, so a device in dark mode stores false and the app starts
        // with the dark branch of applyThemeFromPrefs.
        if (!data.contains("app_theme_light")) {
            boolean darkMode = AccessibilityState.isDarkMode(getApplicationContext());
            boolean light = !darkMode;
            editor.putBoolean("app_theme_light", light);
        }

        // Each key below is written only when absent, so an existing user value is never
        // overwritten. All of them go into one editor that is committed by a single apply.
        if (!data.contains("previous_package_name")) {
            editor.putString("previous_package_name", "test_pre");
        }
        if (!data.contains("current_package_name")) {
            editor.putString("current_package_name", "test");
        }
        if (!data.contains("current_rotation_num")) {
            editor.putInt("current_rotation_num", 0);
        }
        if (!data.contains("syokai_settei")) {
            editor.putBoolean("syokai_settei", false);
        }
        if (!data.contains("current_is_homeapp")) {
            editor.putBoolean("current_is_homeapp", false);
        }

        if (!data.contains("homeapp_select_button")) {
            editor.putInt("homeapp_select_button", 0);
        }

        // "select_button" also decides the default of "per_app_rotation_auto_save". On a fresh
        // install both keys are missing, so auto-save becomes true and select_button 0.
        if (!data.contains("select_button")) {
            if (!data.contains("per_app_rotation_auto_save")) {
                editor.putBoolean("per_app_rotation_auto_save", true);
            }
            editor.putInt("select_button", 0);

        } else if (!data.contains("per_app_rotation_auto_save")) {
            // Reached when select_button already exists but the auto-save key does not; such
            // installs get false instead of true.
            editor.putBoolean("per_app_rotation_auto_save", false);
        }


        if (!data.contains("zenmen")) {
            editor.putBoolean("zenmen", true);
        }
        if (!data.contains("kirikaetyuu")) {
            editor.putBoolean("kirikaetyuu", false);
        }
        if (!data.contains("dousatyuu")) {
            // Defaults to on only for API 22 and lower. Newer devices start with the flag off
            // until toggleServices or onOverlayConfirmed turns it on.
            editor.putBoolean("dousatyuu", (Build.VERSION.SDK_INT <= 22));
        }
        if (!data.contains("main_hyoujityuu")) {
            editor.putBoolean("main_hyoujityuu", true);
        }
        if (!data.contains("notifi_pattern")) {
            editor.putInt("notifi_pattern", 1);
        }

        if (!data.contains("app_betsu")) {
            editor.putBoolean("app_betsu", false);
        }
        if (!data.contains("app_betsu_jikkoutyuu")) {
            editor.putBoolean("app_betsu_jikkoutyuu", false);
        }
        if (!data.contains("charging")) {
            editor.putInt("charging", 0);
        }
        if (!data.contains("jack")) {
            editor.putInt("jack", 0);
        }
        if (!data.contains("current")) {
            editor.putInt("current", 2);
        }
        if (!data.contains("jyuudentyuu")) {
            editor.putBoolean("jyuudentyuu", false);
        }
        if (!data.contains("jacktyuu")) {
            editor.putBoolean("jacktyuu", false);
        }
        if (!data.contains("reviewzumi")) {
            editor.putBoolean("reviewzumi", false);
        }
        // All three timestamps start at the first launch time. onResume measures the review delay
        // from "reviewtime" and the trial length from "reviewtime2", so neither clock restarts on
        // later launches.
        if (!data.contains("reviewtime")) {
            editor.putLong("reviewtime", System.currentTimeMillis());
        }
        if (!data.contains("reviewtime2")) {
            editor.putLong("reviewtime2", System.currentTimeMillis());
        }
        if (!data.contains("reviewzumi3")) {
            editor.putBoolean("reviewzumi3", false);
        }
        if (!data.contains("reviewtime3")) {
            editor.putLong("reviewtime3", System.currentTimeMillis());
        }
        if (!data.contains("intro_hyoujizumi")) {
            editor.putBoolean("intro_hyoujizumi", false);
        }
        if (!data.contains("priority")) {
            editor.putInt("priority", 3);
        }

        if (!data.contains("usage_on_mati")) {
            editor.putBoolean("usage_on_mati", false);
        }
        if (!data.contains("detect_by_accessibility")) {
            // Defaults to true only below API 21. That keeps hasUsageStatsPermission, which needs
            // API 21, out of checkPermissions on those devices unless the key is changed.
            editor.putBoolean("detect_by_accessibility", Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP);
        }
        if (!data.contains("detect_kirikaemati1")) {
            editor.putBoolean("detect_kirikaemati1", false);
        }
        if (!data.contains("detect_kirikaemati2")) {
            editor.putBoolean("detect_kirikaemati2", false);
        }
        if (!data.contains("notifi_dark_theme")) {
            editor.putBoolean("notifi_dark_theme", false);
        }

        // Commits all the seeded defaults together. The same editor is reused below; a second
        // apply on it writes only what was put since.
        editor.apply();

        // The "notifi_layout" default depends on whether the intro was already shown: 2 for a
        // first run before the intro, 1 for installs that were past the intro when the key was
        // added.
        if (!data.getBoolean("intro_hyoujizumi", false)) {
            if (!data.contains("notifi_layout")) {
                editor.putInt("notifi_layout", 2);
                editor.apply();
            }
        } else {
            if (!data.contains("notifi_layout")) {
                editor.putInt("notifi_layout", 1);
                editor.apply();
            }
        }

        // From API 26, a stored "notifi_pattern" of 2 is reset to 1 on every launch, so pattern 2
        // never survives an onCreate there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (data.getInt("notifi_pattern", 1) == 2) {
                SharedPreferences.Editor editor5 = data.edit();
                editor5.putInt("notifi_pattern", 1);
                editor5.apply();
            }
        }

        // Runs before setContentView and after the defaults above, so on a first launch it reads
        // the dark-mode value just seeded.
        applyThemeFromPrefs();

        setContentView(R.layout.main_new2);
        Toolbar toolbar = findViewById(R.id.toolbar);
        F(toolbar);
        if (y() != null) {
            y().t(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
            y().r(R.layout.actionbar_layout);
        }

        drawerLayout = findViewById(R.id.drawerLayout);

        // ActionBarToggleを作成
        androidx.appcompat.app.b toggle = new androidx.appcompat.app.b(
                this,
                drawerLayout,
                toolbar,
                R.string.drawer_open,
                R.string.drawer_close
        );

        // ActionBarToggleをdrawerLayoutのリスナーに登録
        drawerLayout.a(toggle);

        toggle.i();

        navigationView = findViewById(R.id.navigationView);

        // メニューアイテムの選択リスナーを登録
        navigationView.setNavigationItemSelectedListener(item -> handleDrawerItem(item));

        bottomnavigationviewex = findViewById(R.id.bottom_navigation);

        bottomnavigationviewex.b(true);
        bottomnavigationviewex.d(false);

        bottomnavigationviewex.c(true);

        bottomnavigationviewex.g(R.id.navigation1);

        // Starts on HomeFragment, the fragment tied to navigation1. In both the i and j calls
        // below, index 0 gets colorNavAccentSelected and indexes 1 and 2 get
        // colorNavAccentUnselected, the same state onBottomNavigationItemSelected sets for
        // navigation1.
        HomeFragment mainFragment = HomeFragment.newInstance();
        o transaction = n().a();
        transaction.k(R.id.container, mainFragment);
        transaction.e();

        bottomnavigationviewex.i(0, d.a.k.a.a.c(context, R.color.colorNavAccentSelected));
        bottomnavigationviewex.i(1, d.a.k.a.a.c(context, R.color.colorNavAccentUnselected));
        bottomnavigationviewex.i(2, d.a.k.a.a.c(context, R.color.colorNavAccentUnselected));

        bottomnavigationviewex.j(0, d.a.k.a.a.c(context, R.color.colorNavAccentSelected));
        bottomnavigationviewex.j(1, d.a.k.a.a.c(context, R.color.colorNavAccentUnselected));
        bottomnavigationviewex.j(2, d.a.k.a.a.c(context, R.color.colorNavAccentUnselected));

        bottomnavigationviewex.setOnNavigationItemSelectedListener(item -> onBottomNavigationItemSelected(item));
        // First-run scan of launcher packages. "syokai_settei" is written before the scan starts,
        // so the scan is attempted once per install even if it fails part way.
        if (!data.getBoolean("syokai_settei", false)) {
            SharedPreferences.Editor editor5 = data.edit();
            editor5.putBoolean("syokai_settei", true);
            editor5.apply();
            mPm = getPackageManager();
            // Created on the UI thread so it binds to the main looper; loadLauncherPackages posts
            // back through it when the scan ends.
            Handler ui_handle = new Handler();
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> {
                //Background
                loadLauncherPackages(ui_handle);
            });
            // shutdown does not cancel the queued scan. It only lets the single worker thread end
            // once the scan returns.
            executor.shutdown();
        }

        // The flag is stored before the intro starts, so the intro is launched once per install.
        // The same flag is what allows onResume to run its permission chain.
        if (!data.getBoolean("intro_hyoujizumi", false)) {
            try {
                SharedPreferences.Editor editor3 = data.edit();
                editor3.putBoolean("intro_hyoujizumi", true);
                editor3.apply();
            } catch (Exception e) {
                e.getStackTrace();
            }
            try {
                Intent intent = new Intent(getApplicationContext(), MainIntroActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
    }

    // Switches the container fragment and the tab colors
    private boolean onBottomNavigationItemSelected(MenuItem item) {
        // Maps navigation1, navigation2 and navigation3 to indexes 0, 1 and 2. Each case commits a
        // fresh fragment instance into R.id.container, gives its own index colorNavAccentSelected
        // in both the i and j calls and the other two colorNavAccentUnselected, and returns true.
        // Any other id returns false.
        switch (item.getItemId()) {
            case R.id.navigation1:
                HomeFragment mainFragment = HomeFragment.newInstance();
                o transaction = n().a();
                transaction.k(R.id.container, mainFragment);
                transaction.e();

                bottomnavigationviewex.i(0, d.a.k.a.a.c(context, R.color.colorNavAccentSelected));
                bottomnavigationviewex.i(1, d.a.k.a.a.c(context, R.color.colorNavAccentUnselected));
                bottomnavigationviewex.i(2, d.a.k.a.a.c(context, R.color.colorNavAccentUnselected));

                bottomnavigationviewex.j(0, d.a.k.a.a.c(context, R.color.colorNavAccentSelected));
                bottomnavigationviewex.j(1, d.a.k.a.a.c(context, R.color.colorNavAccentUnselected));
                bottomnavigationviewex.j(2, d.a.k.a.a.c(context, R.color.colorNavAccentUnselected));
                return true;
            case R.id.navigation2:
                SettingsFragment settingsFragment = SettingsFragment.newInstance();
                o transaction2 = n().a();
                transaction2.k(R.id.container, settingsFragment);
                transaction2.e();

                bottomnavigationviewex.i(1, d.a.k.a.a.c(context, R.color.colorNavAccentSelected));
                bottomnavigationviewex.i(0, d.a.k.a.a.c(context, R.color.colorNavAccentUnselected));
                bottomnavigationviewex.i(2, d.a.k.a.a.c(context, R.color.colorNavAccentUnselected));

                bottomnavigationviewex.j(1, d.a.k.a.a.c(context, R.color.colorNavAccentSelected));
                bottomnavigationviewex.j(0, d.a.k.a.a.c(context, R.color.colorNavAccentUnselected));
                bottomnavigationviewex.j(2, d.a.k.a.a.c(context, R.color.colorNavAccentUnselected));
                return true;
            case R.id.navigation3:
                AdvancedFragment advancedFragment = AdvancedFragment.newInstance();
                o transaction3 = n().a();
                transaction3.k(R.id.container, advancedFragment);
                transaction3.e();

                bottomnavigationviewex.i(2, d.a.k.a.a.c(context, R.color.colorNavAccentSelected));
                bottomnavigationviewex.i(1, d.a.k.a.a.c(context, R.color.colorNavAccentUnselected));
                bottomnavigationviewex.i(0, d.a.k.a.a.c(context, R.color.colorNavAccentUnselected));

                bottomnavigationviewex.j(2, d.a.k.a.a.c(context, R.color.colorNavAccentSelected));
                bottomnavigationviewex.j(1, d.a.k.a.a.c(context, R.color.colorNavAccentUnselected));
                bottomnavigationviewex.j(0, d.a.k.a.a.c(context, R.color.colorNavAccentUnselected));
                return true;
        }
        return false;
    }

    /**
     * Returns early while an earlier battery dialog is still showing. The positive button gets a
     * null listener, and the lambda given to h routes to onBatteryConfirmed, which needs
     * dialogBatt set by the n() call here.
     */
    @SuppressLint("BatteryLife")
    void showBatteryDialog() {
        try {
            if (dialogBatt != null && dialogBatt.isShowing()) {
                return;
            }
            d_2.a dialogBuilder = new d_2.a(this, R.style.MyDialogStyle);
            dialogBuilder.g(getString(R.string.bb1));
            dialogBuilder.j(getString(R.string.te901), null);

            dialogBuilder.h(di -> onBatteryConfirmed(di));
            dialogBatt = dialogBuilder.n();
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * Shares dialog_permission_new and dialog_custom_title_permission with the usage, overlay and
     * write-settings dialogs; only the title string and the callbacks differ. Here dialog_button2
     * merely dismisses, the lambda given to h goes to onAccessibilityConfirmed, and the underlined
     * privacy text opens siteurl.
     */
    void showAccessibilityDialog() {
        if (this.accessibility_dialog != null && this.accessibility_dialog.isShowing()) {
            return;
        }
        View accessibility_layout = LayoutInflater.from(context).inflate(R.layout.dialog_permission_new, null);
        LayoutInflater inflater4 = LayoutInflater.from(context);
        View title_my4 = inflater4.inflate(R.layout.dialog_custom_title_permission, null);
        TextView title_t2 = title_my4.findViewById(R.id.title);
        title_t2.setText(getString(R.string.te30000));

        TextView ok1 = accessibility_layout.findViewById(R.id.dialog_button2);

        ok1.setOnClickListener(v -> dismissAccessibilityDialog(v));

        d_2.a dialog_builder2 = new d_2.a(context, R.style.MyDialogStyle);
        dialog_builder2.m(accessibility_layout);
        dialog_builder2.e(title_my4);

        dialog_builder2.h(dia -> onAccessibilityConfirmed(dia));

        // Stored before show so that dismissAccessibilityDialog and onAccessibilityConfirmed can
        // reach this instance.
        this.accessibility_dialog = dialog_builder2.a();
        TextView privacy = accessibility_layout.findViewById(R.id.privacy);
        privacy.setPaintFlags(privacy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        privacy.setOnClickListener(v -> openUrlFromAccessibilityDialog(v));

        this.accessibility_dialog.show();
    }

    private void dismissAccessibilityDialog(View v) {
        this.accessibility_dialog.dismiss();
    }

    /**
     * Same layout and wiring as showAccessibilityDialog, but titled with te30001 and routed to
     * onUsageAccessConfirmed. checkPermissions opens it when detect_by_accessibility is false and
     * usage access is missing.
     */
    void showUsageAccessDialog() {
        if (this.usage_access_dialog != null && this.usage_access_dialog.isShowing()) {
            return;
        }
        View usage_layout = LayoutInflater.from(context).inflate(R.layout.dialog_permission_new, null);
        LayoutInflater inflater4 = LayoutInflater.from(context);
        View title_my4 = inflater4.inflate(R.layout.dialog_custom_title_permission, null);
        TextView title_t2 = title_my4.findViewById(R.id.title);
        title_t2.setText(getString(R.string.te30001));

        TextView ok1 = usage_layout.findViewById(R.id.dialog_button2);

        ok1.setOnClickListener(v -> dismissUsageAccessDialog(v));

        d_2.a dialog_builder2 = new d_2.a(context, R.style.MyDialogStyle);
        dialog_builder2.m(usage_layout);
        dialog_builder2.e(title_my4);

        dialog_builder2.h(dia -> onUsageAccessConfirmed(dia));

        this.usage_access_dialog = dialog_builder2.a();
        TextView privacy = usage_layout.findViewById(R.id.privacy);
        privacy.setPaintFlags(privacy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        privacy.setOnClickListener(v -> openUrlFromUsageDialog(v));

        this.usage_access_dialog.show();
    }

    private void dismissUsageAccessDialog(View v) {
        this.usage_access_dialog.dismiss();
    }

    /**
     * Opened from onResume once the trial period has passed. Both buttons end the activity:
     * button1 first opens the store listing through openMarketTrialExpired, and button2 only
     * finishes. There is no isShowing check, so each resume past the trial builds another
     * instance.
     */
    void showProDialog() {
        View pro_layout = LayoutInflater.from(context).inflate(R.layout.dialog_pro_new, null);
        LayoutRipple ok1 = pro_layout.findViewById(R.id.button1);
        ok1.setRippleSpeed(120);  //Ripple effect speed
        LayoutRipple ok2 = pro_layout.findViewById(R.id.button2);
        ok2.setRippleSpeed(120);  //Ripple effect speed
        ok1.setOnClickListener(v -> openMarketTrialExpired(v));
        ok2.setOnClickListener(v -> closeApp(v));

        d_2.a dialogBuilder = new d_2.a(context, R.style.MyDialogStyle);
        dialogBuilder.m(pro_layout);

        dialogBuilder.d(false);

        this.dialog_pro = dialogBuilder.a();
        this.dialog_pro.show();
    }

    /**
     * Informational dialog opened from the drawer's action_widget item, whose dialog_button2
     * dismisses it. Without a duplicate check, dialog_widget holds only the newest instance, and
     * that is the one the button closes.
     */
    void showWidgetDialog() {
        LayoutInflater inflater3 = LayoutInflater.from(context);
        LayoutInflater inflater4 = LayoutInflater.from(context);
        View widget_dialog = inflater3.inflate(R.layout.dialog_widget_setsumei_new, null);
        View title_my3 = inflater4.inflate(R.layout.dialog_custom_title9, null);
        LinearLayout ok2 = widget_dialog.findViewById(R.id.dialog_button2);

        ok2.setOnClickListener(v -> dismissWidgetDialog(v));

        d_2.a dialog_builder = new d_2.a(context, R.style.MyDialogStyle);
        dialog_builder.m(widget_dialog);
        dialog_builder.e(title_my3);

        dialog_widget = dialog_builder.a();
        dialog_widget.show();
    }

    private void dismissWidgetDialog(View v) {
        this.dialog_widget.dismiss();
    }

    /**
     * Counterpart of showWidgetDialog for the action_quick item; the instance lives in dialog2.
     */
    void showQuickPanelDialog() {
        LayoutInflater inflater3 = LayoutInflater.from(context);
        LayoutInflater inflater4 = LayoutInflater.from(context);
        View quick_dialog = inflater3.inflate(R.layout.dialog_quick_panel_setsumei_new, null);
        View title_my3 = inflater4.inflate(R.layout.dialog_custom_title8, null);
        LinearLayout ok2 = quick_dialog.findViewById(R.id.dialog_button2);

        ok2.setOnClickListener(v -> dismissQuickPanelDialog(v));

        d_2.a dialog_builder = new d_2.a(context, R.style.MyDialogStyle);
        dialog_builder.m(quick_dialog);
        dialog_builder.e(title_my3);

        dialog2 = dialog_builder.a();
        dialog2.show();
    }

    private void dismissQuickPanelDialog(View v) {
        this.dialog2.dismiss();
    }

    /**
     * Builds the eight-choice rotation dialog and pre-checks the radio that matches the stored
     * choice. Which key is read, and how it maps to a radio, depends on the two flags tested
     * below. The select handlers that follow must write the same key and code as this method
     * reads, or the dialog reopens with a different radio checked.
     */
    void showRotationSelectDialog() {
        LayoutInflater inflater5 = LayoutInflater.from(context);
        LayoutInflater inflater6 = LayoutInflater.from(context);
        View rotation_dialog = inflater5.inflate(R.layout.dialog_rotation_select_new, null);
        View title_my5 = inflater6.inflate(R.layout.dialog_custom_title10, null);

        TextView setsumei = rotation_dialog.findViewById(R.id.setsumei);
        LinearLayout setsumei_line = rotation_dialog.findViewById(R.id.setsumei_line);
        LinearLayout close = rotation_dialog.findViewById(R.id.close);

        LinearLayout select0 = rotation_dialog.findViewById(R.id.select0);
        LinearLayout select1 = rotation_dialog.findViewById(R.id.select1);
        LinearLayout select2 = rotation_dialog.findViewById(R.id.select2);
        LinearLayout select3 = rotation_dialog.findViewById(R.id.select3);
        LinearLayout select4 = rotation_dialog.findViewById(R.id.select4);
        LinearLayout select5 = rotation_dialog.findViewById(R.id.select5);
        LinearLayout select6 = rotation_dialog.findViewById(R.id.select6);
        LinearLayout select7 = rotation_dialog.findViewById(R.id.select7);

        RadioButton select0_img = rotation_dialog.findViewById(R.id.select0_img);
        RadioButton select1_img = rotation_dialog.findViewById(R.id.select1_img);
        RadioButton select2_img = rotation_dialog.findViewById(R.id.select2_img);
        RadioButton select3_img = rotation_dialog.findViewById(R.id.select3_img);
        RadioButton select4_img = rotation_dialog.findViewById(R.id.select4_img);
        RadioButton select5_img = rotation_dialog.findViewById(R.id.select5_img);
        RadioButton select6_img = rotation_dialog.findViewById(R.id.select6_img);
        RadioButton select7_img = rotation_dialog.findViewById(R.id.select7_img);

        // Per-app mode: both "per_app_rotation_auto_save" and "app_betsu" must be true. The
        // explanation row and its divider are shown only in this mode.
        if (data.getBoolean("per_app_rotation_auto_save", true) && data.getBoolean("app_betsu", false)) {
            setsumei.setVisibility(View.VISIBLE);
            setsumei_line.setVisibility(View.VISIBLE);

            // In this mode the radio index equals "homeapp_select_button" directly, from 0 to 7;
            // stored 3 checks select3_img. A missing key falls back to 2, which checks
            // select2_img. A value outside 0 to 7 leads to no setChecked call at all.
            if (data.getInt("homeapp_select_button", 2) == 0) {
                select0_img.setChecked(true);
                select1_img.setChecked(false);
                select2_img.setChecked(false);
                select3_img.setChecked(false);
                select4_img.setChecked(false);
                select5_img.setChecked(false);
                select6_img.setChecked(false);
                select7_img.setChecked(false);
            }
            if (data.getInt("homeapp_select_button", 2) == 1) {
                select0_img.setChecked(false);
                select1_img.setChecked(true);
                select2_img.setChecked(false);
                select3_img.setChecked(false);
                select4_img.setChecked(false);
                select5_img.setChecked(false);
                select6_img.setChecked(false);
                select7_img.setChecked(false);
            }
            if (data.getInt("homeapp_select_button", 2) == 2) {
                select0_img.setChecked(false);
                select1_img.setChecked(false);
                select2_img.setChecked(true);
                select3_img.setChecked(false);
                select4_img.setChecked(false);
                select5_img.setChecked(false);
                select6_img.setChecked(false);
                select7_img.setChecked(false);
            }
            if (data.getInt("homeapp_select_button", 2) == 3) {
                select0_img.setChecked(false);
                select1_img.setChecked(false);
                select2_img.setChecked(false);
                select3_img.setChecked(true);
                select4_img.setChecked(false);
                select5_img.setChecked(false);
                select6_img.setChecked(false);
                select7_img.setChecked(false);
            }
            if (data.getInt("homeapp_select_button", 2) == 4) {
                select0_img.setChecked(false);
                select1_img.setChecked(false);
                select2_img.setChecked(false);
                select3_img.setChecked(false);
                select4_img.setChecked(true);
                select5_img.setChecked(false);
                select6_img.setChecked(false);
                select7_img.setChecked(false);
            }
            if (data.getInt("homeapp_select_button", 2) == 5) {
                select0_img.setChecked(false);
                select1_img.setChecked(false);
                select2_img.setChecked(false);
                select3_img.setChecked(false);
                select4_img.setChecked(false);
                select5_img.setChecked(true);
                select6_img.setChecked(false);
                select7_img.setChecked(false);
            }
            if (data.getInt("homeapp_select_button", 2) == 6) {
                select0_img.setChecked(false);
                select1_img.setChecked(false);
                select2_img.setChecked(false);
                select3_img.setChecked(false);
                select4_img.setChecked(false);
                select5_img.setChecked(false);
                select6_img.setChecked(true);
                select7_img.setChecked(false);
            }
            if (data.getInt("homeapp_select_button", 2) == 7) {
                select0_img.setChecked(false);
                select1_img.setChecked(false);
                select2_img.setChecked(false);
                select3_img.setChecked(false);
                select4_img.setChecked(false);
                select5_img.setChecked(false);
                select6_img.setChecked(false);
                select7_img.setChecked(true);
            }
        } else {
            // Global mode reads "select_button", whose codes are 0, 2, 4, 5, 6, 7, 8 and 9 for
            // radios 0 to 7. For example, stored 6 checks select4_img. A missing key falls back to
            // 2, which checks select1_img. Codes 1 and 3, or any code outside this set, lead to no
            // setChecked call.
            setsumei.setVisibility(View.GONE);
            setsumei_line.setVisibility(View.GONE);

            if (data.getInt("select_button", 2) == 0) {
                select0_img.setChecked(true);
                select1_img.setChecked(false);
                select2_img.setChecked(false);
                select3_img.setChecked(false);
                select4_img.setChecked(false);
                select5_img.setChecked(false);
                select6_img.setChecked(false);
                select7_img.setChecked(false);
            }
            if (data.getInt("select_button", 2) == 2) {
                select0_img.setChecked(false);
                select1_img.setChecked(true);
                select2_img.setChecked(false);
                select3_img.setChecked(false);
                select4_img.setChecked(false);
                select5_img.setChecked(false);
                select6_img.setChecked(false);
                select7_img.setChecked(false);
            }
            if (data.getInt("select_button", 2) == 4) {
                select0_img.setChecked(false);
                select1_img.setChecked(false);
                select2_img.setChecked(true);
                select3_img.setChecked(false);
                select4_img.setChecked(false);
                select5_img.setChecked(false);
                select6_img.setChecked(false);
                select7_img.setChecked(false);
            }
            if (data.getInt("select_button", 2) == 5) {
                select0_img.setChecked(false);
                select1_img.setChecked(false);
                select2_img.setChecked(false);
                select3_img.setChecked(true);
                select4_img.setChecked(false);
                select5_img.setChecked(false);
                select6_img.setChecked(false);
                select7_img.setChecked(false);
            }
            if (data.getInt("select_button", 2) == 6) {
                select0_img.setChecked(false);
                select1_img.setChecked(false);
                select2_img.setChecked(false);
                select3_img.setChecked(false);
                select4_img.setChecked(true);
                select5_img.setChecked(false);
                select6_img.setChecked(false);
                select7_img.setChecked(false);
            }
            if (data.getInt("select_button", 2) == 7) {
                select0_img.setChecked(false);
                select1_img.setChecked(false);
                select2_img.setChecked(false);
                select3_img.setChecked(false);
                select4_img.setChecked(false);
                select5_img.setChecked(true);
                select6_img.setChecked(false);
                select7_img.setChecked(false);
            }
            if (data.getInt("select_button", 2) == 8) {
                select0_img.setChecked(false);
                select1_img.setChecked(false);
                select2_img.setChecked(false);
                select3_img.setChecked(false);
                select4_img.setChecked(false);
                select5_img.setChecked(false);
                select6_img.setChecked(true);
                select7_img.setChecked(false);
            }
            if (data.getInt("select_button", 2) == 9) {
                select0_img.setChecked(false);
                select1_img.setChecked(false);
                select2_img.setChecked(false);
                select3_img.setChecked(false);
                select4_img.setChecked(false);
                select5_img.setChecked(false);
                select6_img.setChecked(false);
                select7_img.setChecked(true);
            }
        }


        // Every handler gets all eight radios so that it can check its own and clear the other
        // seven, keeping exactly one checked.
        select0.setOnClickListener(v -> selectRotationOption0(select0_img, select1_img, select2_img, select3_img, select4_img, select5_img, select6_img, select7_img, v));

        select1.setOnClickListener(v -> selectRotationOption1(select0_img, select1_img, select2_img, select3_img, select4_img, select5_img, select6_img, select7_img, v));

        select2.setOnClickListener(v -> selectRotationOption2(select0_img, select1_img, select2_img, select3_img, select4_img, select5_img, select6_img, select7_img, v));
        select3.setOnClickListener(v -> selectRotationOption3(select0_img, select1_img, select2_img, select3_img, select4_img, select5_img, select6_img, select7_img, v));
        select4.setOnClickListener(v -> selectRotationOption4(select0_img, select1_img, select2_img, select3_img, select4_img, select5_img, select6_img, select7_img, v));
        select5.setOnClickListener(v -> selectRotationOption5(select0_img, select1_img, select2_img, select3_img, select4_img, select5_img, select6_img, select7_img, v));

        select6.setOnClickListener(v -> selectRotationOption6(select0_img, select1_img, select2_img, select3_img, select4_img, select5_img, select6_img, select7_img, v));

        select7.setOnClickListener(v -> selectRotationOption7(select0_img, select1_img, select2_img, select3_img, select4_img, select5_img, select6_img, select7_img, v));

        close.setOnClickListener(v -> dismissRotationDialog(v));

        d_2.a dialog_builder3 = new d_2.a(context, R.style.MyDialogStyle);

        dialog_builder3.m(rotation_dialog);
        dialog_builder3.e(title_my5);

        // Kept in a field because each selectRotationOption handler and dismissRotationDialog
        // dismiss this instance.
        this.dialog3 = dialog_builder3.a();
        this.dialog3.show();
    }

    /**
     * Every recognized id returns false before the d(Gravity.START) call at the end. Only an
     * unrecognized id reaches that call and returns true.
     */
    private boolean handleDrawerItem(MenuItem item) {
        // Same flip as toggleThemeFromSwitch, driven by the stored flag rather than by the switch.
        // Light becomes dark: the switch is checked, false is stored, then G(2). Dark becomes
        // light: the switch is unchecked, true is stored, the decor view flags are set, then G(1).
        // This matches the values applyThemeFromPrefs uses.
        if (item.getItemId() == R.id.menu_item2) {
            try {
                boolean light_theme;
                if (data.getBoolean("app_theme_light", true)) {
                    light_theme = false;
                    try {
                        mySwitch.setChecked(true);
                        SharedPreferences.Editor editor = data.edit();
                        editor.putBoolean("app_theme_light", light_theme);
                        editor.apply();

                        g_2.G(2);
                        g_2.l();

                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                } else {
                    light_theme = true;
                    try {
                        mySwitch.setChecked(false);
                        SharedPreferences.Editor editor = data.edit();
                        editor.putBoolean("app_theme_light", light_theme);
                        editor.apply();

                        // API 26 and up gets 0x2010, API 23 to 25 gets 0x2000, and lower levels
                        // set nothing. The dark path sets no flag in this method.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                getWindow().getDecorView().setSystemUiVisibility(0x2010);
                            } else {
                                getWindow().getDecorView().setSystemUiVisibility(0x2000);
                            }
                        }

                        g_2.G(1);
                        g_2.l();

                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }
            } catch (Exception e) {
                e.getStackTrace();
            }
            return false;
        } else if (item.getItemId() == R.id.action_quick) {
            try {
                showQuickPanelDialog();
            } catch (Exception e) {
                e.getStackTrace();
            }
            return false;
        } else if (item.getItemId() == R.id.action_widget) {
            try {
                showWidgetDialog();
            } catch (Exception e) {
                e.getStackTrace();
            }
            return false;
        } else if (item.getItemId() == R.id.action_intro) {
            try {
                Intent intent = new Intent(getApplicationContext(), MainIntroActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            } catch (Exception e) {
                e.getStackTrace();
            }
            return false;
        } else if (item.getItemId() == R.id.action_different) {
            try {
                showDifferentDialog();
            } catch (Exception e) {
                e.getStackTrace();
            }
            return false;
        } else if (item.getItemId() == R.id.action_share) {
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                // The shared text is the app name, a newline, and a store URL built from
                // getPackageName, so it follows the installed package id.
                intent.putExtra(Intent.EXTRA_TEXT, getResources().getText(R.string.app_name) + "\n" + "https://play.google.com/store/apps/details?id=" + getPackageName());
                intent.setType("text/plain");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(Intent.createChooser(intent, getResources().getText(R.string.te300)));
            } catch (Exception e) {
                e.getStackTrace();
            }
            return false;
        } else if (item.getItemId() == R.id.action_apps) {
            try {
                // Without an app that handles the market scheme, startActivity throws
                // ActivityNotFoundException, and the catch swallows it.
                Uri apps_url = Uri.parse("market://search?q=" + "pub:" + "Sample Publisher");
                Intent mIntent3 = new Intent(Intent.ACTION_VIEW, apps_url);
                mIntent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mIntent3);
            } catch (Exception e) {
                e.getStackTrace();
            }
            return false;
        } else if (item.getItemId() == R.id.action_mail) {
            try {
                // The body is te88 followed by the device model and API level, plus an "App
                // Version" line only when getVersionName returned a non-null name. The two ifs
                // cover both cases, so mail is never left at a stale value from an earlier tap.
                versionName = getVersionName(getApplicationContext());
                if (versionName != null) {
                    mail = getString(R.string.te88) + Build.MODEL + "\nAPI: " + Build.VERSION.SDK_INT + "\n" + "App Version: " + versionName + "\n";
                }
                if (versionName == null) {
                    mail = getString(R.string.te88) + Build.MODEL + "\nAPI: " + Build.VERSION.SDK_INT + "\n";
                }

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@developer.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                intent.putExtra(Intent.EXTRA_TEXT, mail + "\n" + "\n");

                // The message/rfc822 type limits the chooser to apps that accept mail.
                intent.setType("message/rfc822");
                startActivity(Intent.createChooser(intent, getResources().getText(R.string.te89)));
            } catch (Exception e) {
                e.getStackTrace();
            }
            return false;
        } else if (item.getItemId() == R.id.action_review) {
            try {
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception e) {
                e.getStackTrace();
            }
            return false;
        } else if (item.getItemId() == R.id.action_update) {
            try {
                showUpdateDialog();
            } catch (Exception e) {
                e.getStackTrace();
            }
            return false;
        } else if (item.getItemId() == R.id.privacy) {
            // resolveActivity is checked first, because with no browser startActivity would throw
            // here, and this branch has no try.
            Uri uri3 = Uri.parse(siteurl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri3);
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
            return false;

        }
        // ナビゲーションドロワーの要素を閉じる
        drawerLayout.d(Gravity.START);
       return true;
    }

    // 戻るボタン
    @Override
    public void onBackPressed() {
        // Any exception from the drawer calls is swallowed, so the back press is then ignored
        // rather than crashing the activity.
        try {
            if (drawerLayout.C(Gravity.START)) {
                drawerLayout.d(Gravity.START);
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // This is the only place sswitch is assigned. Its initial state uses the default true,
        // matching the default used by every other read of "dousatyuu".
        sswitch = (Switch) menu.findItem(R.id.action_power).getActionView().findViewById(R.id.drawer_onoff1);
        sswitch.setChecked(data.getBoolean("dousatyuu", true));
        // A click listener rather than a checked-change listener, so that the many programmatic
        // setChecked calls on sswitch do not trigger toggleServices.
        sswitch.setOnClickListener(v -> onPowerSwitchClicked(v));


        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called from every onResume, so the click listeners are reattached and mySwitch is fetched
     * again each time. It then reconciles services with "dousatyuu", using
     * isRotationServiceRunning as the only test: flag on and not running starts the set, flag off
     * and running stops it.
     */
    public void setupMainViews() {
        pro = findViewById(R.id.pro_button);
        pro.setOnClickListener(v -> showTrialDialog(v));

        CardView button_card = findViewById(R.id.button_card);
        button = findViewById(R.id.button1);
        TextView text = findViewById(R.id.button_text);

        button.setOnClickListener(v -> onRotationButtonClicked(v));

        proLayout = findViewById(R.id.pro);

        // Depends on navigationView having been assigned in onCreate, which runs before any
        // onResume.
        mySwitch = (Switch) navigationView.getMenu().findItem(R.id.menu_item2).getActionView();
        mySwitch.setChecked(!data.getBoolean("app_theme_light", true));

        mySwitch.setOnClickListener(v -> toggleThemeFromSwitch(v));


        // Start set: RotationService when "lock" is false, or Access when it is true and
        // accessibility is enabled, plus NotifiService, plus DetectService only when detection is
        // not done by accessibility.
        if (data.getBoolean("dousatyuu", true)) {
            if (!AccessibilityState.isRotationServiceRunning(context)) {
                if (!data.getBoolean("lock", false)) {
                    try {
                        startService(new Intent(getApplicationContext(), RotationService.class));
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                } else {
                    try {
                        if (AccessibilityState.isAccessibilityEnabled(context)) {
                            startService(new Intent(getApplicationContext(), Access.class));
                        }
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }
                try {
                    startService(new Intent(getApplicationContext(), NotifiService.class));
                } catch (Exception e) {
                    e.getStackTrace();
                }

                try {
                    if (!data.getBoolean("detect_by_accessibility", true)) {
                        startService(new Intent(getApplicationContext(), DetectService.class));
                    }
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        }

        // Mirror of the start block. Access is not stopped with stopService; it is sent a start
        // intent carrying stop_access set to true.
        if (!data.getBoolean("dousatyuu", true)) {
            if (AccessibilityState.isRotationServiceRunning(context)) {

                if (!data.getBoolean("lock", false)) {
                    try {
                        stopService(new Intent(getApplicationContext(), RotationService.class));
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                } else {
                    try {
                        if (AccessibilityState.isAccessibilityEnabled(context)) {
                            Intent intentservice = new Intent(getApplicationContext(), Access.class);
                            intentservice.putExtra("stop_access", true);
                            intentservice.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startService(intentservice);
                        }
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }
                try {
                    stopService(new Intent(getApplicationContext(), NotifiService.class));
                } catch (Exception e) {
                    e.getStackTrace();
                }

                try {
                    if (!data.getBoolean("detect_by_accessibility", true)) {
                        stopService(new Intent(getApplicationContext(), DetectService.class));
                    }
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        }
    }

    /**
     * Driven by the stored flag, not by the switch's own toggled state, so the switch is set
     * explicitly to agree with the new value. Stored light gives a checked switch, false stored
     * and G(2). Stored dark gives an unchecked switch, true stored, decor flags on API 23 and up,
     * and G(1).
     */
    private void toggleThemeFromSwitch(View v) {
        try {
            if (data.getBoolean("app_theme_light", true)) {
                try {
                    mySwitch.setChecked(true);
                    SharedPreferences.Editor editor = data.edit();
                    editor.putBoolean("app_theme_light", false);
                    editor.apply();

                    g_2.G(2);
                    g_2.l();
                } catch (Exception e) {
                    e.getStackTrace();
                }
            } else {
                try {
                    mySwitch.setChecked(false);
                    SharedPreferences.Editor editor = data.edit();
                    editor.putBoolean("app_theme_light", true);
                    editor.apply();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            getWindow().getDecorView().setSystemUiVisibility(0x2010);
                        } else {
                            getWindow().getDecorView().setSystemUiVisibility(0x2000);
                        }
                    }

                    g_2.G(1);
                    g_2.l();
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * Continues only when task.g() is true. task.e() is then cast to ReviewInfo and passed with
     * this activity to manager.a, and the completion callback chained on that result goes to
     * markReviewDone.
     */
    public void requestReview(com.google.android.play.core.review.a manager, e.b.a.c.a.e.e_2 task) {
        if (task.g()) {
            ReviewInfo reviewInfo = (ReviewInfo) task.e();
            manager.a(MainActivityNew.this, reviewInfo).a(result -> markReviewDone(result));
        }
    }

    /**
     * Stores "reviewzumi_new" whatever the result holds, so one finished flow stops the review
     * branch of onResume for good.
     */
    private void markReviewDone(e.b.a.c.a.e.e_2 result) {
        SharedPreferences.Editor editor = data.edit();
        editor.putBoolean("reviewzumi_new", true);
        editor.apply();
    }

    /**
     * A granted permission sets the shared AccessibilityState.overlayAllowed to true and ends the
     * method. Otherwise the method ends with the flag false and the overlay dialog raised. On API
     * 23 and up it also registers one AppOps watcher, so that a later grant reaches
     * onOverlayOpChanged. toggleServices relies on this outcome: it proceeds only when the flag is
     * true afterwards.
     */
    public void checkOverlayPermission() {
        try {
            if (hasOverlayPermission(MainActivityNew.this)) {
                AccessibilityState.overlayAllowed = true;
            } else {
                // The null test keeps repeated calls from onResume registering a second watcher on
                // the same AppOpsManager.
                if (this.mOpChangedListener == null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        aom = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
                        AccessibilityState.overlayAllowed = Settings.canDrawOverlays(this);
                        this.mOpChangedListener = (op, packageName) -> onOverlayOpChanged(op, packageName);
                        // No package filter is passed, so onOverlayOpChanged itself checks both
                        // the package name and the op before acting.
                        this.aom.startWatchingMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, null, this.mOpChangedListener);
                    }
                }
                // Set after the watcher is registered, so the flag is false whenever the dialog
                // below is shown.
                AccessibilityState.overlayAllowed = false;
                try {
                    showOverlayDialog();
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * Below API 23 it returns true without any check; from 23 it is Settings.canDrawOverlays for
     * the given context.
     */
    public boolean hasOverlayPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        } else {
            return true;
        }
    }

    /**
     * Overlay variant of the shared permission dialog, titled with te30003, with
     * onOverlayConfirmed as its callback. dialog_ol is tested with isShowing, so repeated onResume
     * checks do not stack copies.
     */
    void showOverlayDialog() {
        if (dialog_ol != null && this.dialog_ol.isShowing()) {
            return;
        }
        View overlay_layout = LayoutInflater.from(context).inflate(R.layout.dialog_permission_new, null);
        LayoutInflater inflater2 = LayoutInflater.from(context);
        View title_my2 = inflater2.inflate(R.layout.dialog_custom_title_permission, null);
        TextView title_t = title_my2.findViewById(R.id.title);
        title_t.setText(getString(R.string.te30003));

        TextView ok1 = overlay_layout.findViewById(R.id.dialog_button2);

        ok1.setOnClickListener(v -> dismissOverlayDialog(v));

        d_2.a dialog_builder_ol = new d_2.a(context, R.style.MyDialogStyle);
        dialog_builder_ol.m(overlay_layout);
        dialog_builder_ol.e(title_my2);

        dialog_builder_ol.h(dia -> onOverlayConfirmed(dia));

        this.dialog_ol = dialog_builder_ol.a();

        TextView privacy = overlay_layout.findViewById(R.id.privacy);
        privacy.setPaintFlags(privacy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        privacy.setOnClickListener(v -> openUrlFromOverlayDialog(v));

        this.dialog_ol.show();
    }

    private void openUrlFromOverlayDialog(View v) {
        try {
            Uri uri3 = Uri.parse(siteurl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri3);
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    private void dismissOverlayDialog(View v) {
        this.dialog_ol.dismiss();
    }

    /**
     * Steps run in order, each in its own try, so one failure does not skip the rest. First
     * PermissionAutobackService is stopped and started again with overlay set to true. Then the
     * overlay settings page for this package opens in a new, cleared task. Finally "dousatyuu" is
     * turned on with the switch checked, before the user has acted. syncPowerState later turns the
     * flag off again if overlayAllowed is still false.
     */
    private void onOverlayConfirmed(DialogInterface dia) {
        try {
            context.stopService(new Intent(context.getApplicationContext(), PermissionAutobackService.class));
        } catch (Exception e) {
            e.getStackTrace();
        }
        try {
            Intent intent = new Intent(context.getApplicationContext(), PermissionAutobackService.class);
            intent.putExtra("overlay", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startService(intent);
        } catch (Exception e) {
            e.getStackTrace();
        }
        try {
            // Uses the "package:" URI so the settings screen opens on this app's entry.
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.getStackTrace();
        }
        // sswitch may still be null here, so its try also covers the preference write. If
        // setChecked throws, "dousatyuu" is not stored.
        try {
            sswitch.setChecked(true);
            SharedPreferences.Editor editor = data.edit();
            editor.putBoolean("dousatyuu", true);
            editor.apply();
        } catch (Exception e) {
            e.getStackTrace();
        }
        this.dialog_ol.dismiss();
    }

    /**
     * Called after a global rotation choice. Unlike setupMainViews it does not test whether
     * services are running; it acts on "dousatyuu" alone. TsunagiService is started in the on
     * branch and is never stopped here.
     */
    public void applyServiceState() {
        if (data.getBoolean("dousatyuu", true)) {

            try {
                startService(new Intent(getApplicationContext(), TsunagiService.class));
            } catch (Exception e) {
                e.getStackTrace();
            }
            // With "lock" true and accessibility enabled, Access first gets a stop_access intent
            // here and then a plain start intent in the block below, in that order.
            if (data.getBoolean("lock", false)) {
                if (AccessibilityState.isAccessibilityEnabled(context)) {
                    try {
                        Intent intentservice = new Intent(getApplicationContext(), Access.class);
                        intentservice.putExtra("stop_access", true);
                        intentservice.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startService(intentservice);
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }
            }
            if (!data.getBoolean("lock", false)) {
                try {
                    startService(new Intent(getApplicationContext(), RotationService.class));
                } catch (Exception e) {
                    e.getStackTrace();
                }
            } else {
                try {
                    if (AccessibilityState.isAccessibilityEnabled(context)) {
                        startService(new Intent(getApplicationContext(), Access.class));
                    }
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
            try {
                startService(new Intent(getApplicationContext(), NotifiService.class));
            } catch (Exception e) {
                e.getStackTrace();
            }
            try {
                if (!data.getBoolean("detect_by_accessibility", true)) {
                    startService(new Intent(getApplicationContext(), DetectService.class));
                }
            } catch (Exception e) {
                e.getStackTrace();
            }
        } else {
            // Off branch: same stop pattern as setupMainViews. Access is sent a stop_access start
            // intent rather than being stopped with stopService.
            if (!data.getBoolean("lock", false)) {
                try {
                    stopService(new Intent(getApplicationContext(), RotationService.class));
                } catch (Exception e) {
                    e.getStackTrace();
                }
            } else {
                try {
                    if (AccessibilityState.isAccessibilityEnabled(context)) {
                        Intent intentservice = new Intent(getApplicationContext(), Access.class);
                        intentservice.putExtra("stop_access", true);
                        intentservice.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startService(intentservice);
                    }
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
            try {
                stopService(new Intent(getApplicationContext(), NotifiService.class));
            } catch (Exception e) {
                e.getStackTrace();
            }

            try {
                if (!data.getBoolean("detect_by_accessibility", true)) {
                    stopService(new Intent(getApplicationContext(), DetectService.class));
                }
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
    }

    /**
     * overlayAllowed decides everything. When it is true, the switch follows "dousatyuu", and
     * missing services are started if the flag is on. When it is false, the flag is stored as
     * false and the switch cleared, but running services are left alone. A null sswitch makes the
     * first setChecked throw, and the outer catch then skips the service starts as well.
     */
    public void syncPowerState() {
        try {
            if (AccessibilityState.overlayAllowed) {
                if (data.getBoolean("dousatyuu", true)) {
                    sswitch.setChecked(true);
                    if (!AccessibilityState.isRotationServiceRunning(context)) {
                        if (!data.getBoolean("lock", false)) {
                            try {
                                context.startService(new Intent(context.getApplicationContext(), RotationService.class));
                            } catch (Exception e) {
                                e.getStackTrace();
                            }
                        } else {
                            try {
                                if (AccessibilityState.isAccessibilityEnabled(context)) {
                                    context.startService(new Intent(context.getApplicationContext(), Access.class));
                                }
                            } catch (Exception e) {
                                e.getStackTrace();
                            }
                        }
                        try {
                            context.startService(new Intent(context.getApplicationContext(), NotifiService.class));
                        } catch (Exception e) {
                            e.getStackTrace();
                        }

                        try {
                            if (!data.getBoolean("detect_by_accessibility", true)) {
                                context.startService(new Intent(context.getApplicationContext(), DetectService.class));
                            }
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }
                }
                if (!data.getBoolean("dousatyuu", true)) {
                    sswitch.setChecked(false);
                }
            }

            // The preference is written before setChecked, so the flag is cleared even when
            // sswitch is still null.
            if (!AccessibilityState.overlayAllowed) {
                SharedPreferences.Editor editor = data.edit();
                editor.putBoolean("dousatyuu", false);
                editor.apply();
                sswitch.setChecked(false);
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * detect_by_accessibility decides which permission is checked: the accessibility service, or
     * usage-stats access through AppOps. Either way, a missing permission sets "app_betsu" to true
     * before the dialog opens. With auto-save on, that switches the rotation dialog to
     * "homeapp_select_button".
     */
    public void checkPermissions() {
        if (data.getBoolean("detect_by_accessibility", true)) {    //accessibility

            if (!AccessibilityState.isAccessibilityEnabled(context)) {
                try {
                    SharedPreferences.Editor editor = data.edit();
                    editor.putBoolean("app_betsu", true);
                    editor.apply();
                } catch (Exception e) {
                    e.getStackTrace();
                }
                try {
                    showAccessibilityDialog();
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        } else {
            // This branch needs API 21 for hasUsageStatsPermission, which onCreate's API-dependent
            // default for detect_by_accessibility provides on fresh installs.
            if (!hasUsageStatsPermission()) {
                SharedPreferences.Editor editor = data.edit();
                editor.putBoolean("app_betsu", true);
                editor.apply();
                try {
                    showUsageAccessDialog();
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        }
    }

    // Asks for the write-settings permission when it is missing
    private void checkWriteSettings() {
        // Below API 23 nothing runs and permission keeps the 0 that onResume set just before, so
        // older devices go straight on to the overlay step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(this)) {
                permission = 0;
            } else {
                permission = 1;
                try {
                    showWriteSettingsDialog();
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        }
    }

    /**
     * Write-settings variant of the shared permission dialog, titled with te30002, with
     * onWriteSettingsConfirmed as its callback and a duplicate guard on dialogSystem.
     */
    void showWriteSettingsDialog() {
        if (this.dialogSystem != null && this.dialogSystem.isShowing()) {
            return;
        }

        View writesettings_layout = LayoutInflater.from(context).inflate(R.layout.dialog_permission_new, null);
        LayoutInflater inflater = LayoutInflater.from(context);
        View title_my = inflater.inflate(R.layout.dialog_custom_title_permission, null);
        TextView title_t = title_my.findViewById(R.id.title);
        title_t.setText(getString(R.string.te30002));

        TextView ok = writesettings_layout.findViewById(R.id.dialog_button2);

        ok.setOnClickListener(v -> dismissWriteSettingsDialog(v));

        d_2.a dialog_builder = new d_2.a(context, R.style.MyDialogStyle);
        dialog_builder.m(writesettings_layout);
        dialog_builder.e(title_my);

        dialog_builder.h(dia -> onWriteSettingsConfirmed(dia));

        this.dialogSystem = dialog_builder.a();

        TextView privacy = writesettings_layout.findViewById(R.id.privacy);
        privacy.setPaintFlags(privacy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        privacy.setOnClickListener(v -> openUrlFromWriteDialog(v));

        this.dialogSystem.show();
    }

    private void openUrlFromWriteDialog(View v) {
        try {
            Uri uri3 = Uri.parse(siteurl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri3);
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    private void dismissWriteSettingsDialog(View v) {
        this.dialogSystem.dismiss();
    }

    /**
     * Restarts PermissionAutobackService with system set to true, opens the write-settings screen
     * for this package in a new cleared task, then dismisses. Each step has its own try, so a
     * failed start does not keep the dialog open.
     */
    private void onWriteSettingsConfirmed(DialogInterface dia) {
        try {
            stopService(new Intent(getApplicationContext(), PermissionAutobackService.class));
        } catch (Exception e) {
            e.getStackTrace();
        }
        try {
            Intent intent = new Intent(getApplicationContext(), PermissionAutobackService.class);
            intent.putExtra("system", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startService(intent);
        } catch (Exception e) {
            e.getStackTrace();
        }
        try {
            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.getStackTrace();
        }
        this.dialogSystem.dismiss();
    }

    /**
     * Plain message dialog from the drawer. The positive button has a null listener, and no handle
     * is kept, so nothing else in this class can dismiss it.
     */
    void showUpdateDialog() {

        try {
            d_2.a dialog_builder2 = new d_2.a(MainActivityNew.this, R.style.MyDialogStyle);

            dialog_builder2.l(getString(R.string.u1));
            dialog_builder2.g(getString(R.string.u2));

            dialog_builder2.j(getString(R.string.te604), null);


            dialog_builder2.n();
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * Same shape as showUpdateDialog with the aa21 and aa22 strings.
     */
    void showDifferentDialog() {
        try {
            d_2.a dialog_builder2 = new d_2.a(MainActivityNew.this, R.style.MyDialogStyle);

            dialog_builder2.l(getString(R.string.aa21));
            dialog_builder2.g(getString(R.string.aa22));

            dialog_builder2.j(getString(R.string.te901), null);

            dialog_builder2.n();
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * Click handler of the pro_button set in setupMainViews. It shows the aa22 message, and its
     * te230 button goes to openMarketFromTrialMain.
     */
    void showTrialDialog(View v) {

        try {
            d_2.a dialog_builder2 = new d_2.a(MainActivityNew.this, R.style.MyDialogStyle);

            dialog_builder2.g(getString(R.string.aa22));

            dialog_builder2.j(getString(R.string.te230), (dialog, which) -> openMarketFromTrialMain(dialog, which));


            dialog_builder2.n();
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * Flips the stored "dousatyuu" rather than reading sswitch. WidgetService is started
     * afterwards in both directions, even when the toggle block threw.
     */
    public void toggleServices() {

        try {
            if (!data.getBoolean("dousatyuu", true)) {
                // ON状態

                // オーバーレイ許可チェック
                if (!AccessibilityState.overlayAllowed) {
                    // When the permission is missing, checkOverlayPermission leaves overlayAllowed
                    // false and shows its dialog. In that case the block below is skipped and
                    // "dousatyuu" stays false. When the permission is granted, the flag becomes
                    // true and the services start in the same tap.
                    checkOverlayPermission();
                }

                // For example, with the overlay granted earlier but overlayAllowed false after a
                // process restart, the call above sets it true, so this block stores true and
                // starts RotationService or Access, NotifiService and, when enabled,
                // DetectService.
                if (AccessibilityState.overlayAllowed) {

                    SharedPreferences.Editor editor1 = data.edit();
                    editor1.putBoolean("dousatyuu", true);
                    editor1.apply();

                    if (!data.getBoolean("lock", false)) {
                        try {
                            startService(new Intent(getApplicationContext(), RotationService.class));
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    } else {
                        try {
                            if (AccessibilityState.isAccessibilityEnabled(context)) {
                                startService(new Intent(getApplicationContext(), Access.class));
                            }
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }
                    try {
                        startService(new Intent(getApplicationContext(), NotifiService.class));
                    } catch (Exception e) {
                        e.getStackTrace();
                    }

                    try {
                        if (!data.getBoolean("detect_by_accessibility", true)) {
                            startService(new Intent(getApplicationContext(), DetectService.class));
                        }
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }
            } else {
                // OFF状態

                SharedPreferences.Editor editor1 = data.edit();
                // Turning off has no permission precondition. The flag is stored first, then each
                // service is stopped in its own try.
                editor1.putBoolean("dousatyuu", false);
                editor1.apply();

                if (!data.getBoolean("lock", false)) {
                    try {
                        stopService(new Intent(getApplicationContext(), RotationService.class));
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                } else {
                    try {
                        if (AccessibilityState.isAccessibilityEnabled(context)) {
                            Intent intentservice = new Intent(getApplicationContext(), Access.class);
                            intentservice.putExtra("stop_access", true);
                            intentservice.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startService(intentservice);
                        }
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }
                try {
                    stopService(new Intent(getApplicationContext(), NotifiService.class));
                } catch (Exception e) {
                    e.getStackTrace();
                }
                try {
                    if (!data.getBoolean("detect_by_accessibility", true)) {
                        stopService(new Intent(getApplicationContext(), DetectService.class));
                    }
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        } catch (Exception e) {
            e.getStackTrace();
        }

        try {
            startService(new Intent(getApplicationContext(), WidgetService.class));
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    private void onPowerSwitchClicked(View v) {
        try {
            toggleServices();
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * Every option handler does nothing but dismiss while "kirikaetyuu" is true. Otherwise it
     * checks only its own radio. In per-app mode it stores its index in "homeapp_select_button".
     * In global mode it copies the previous "select_button" into "tsunagi" (2 if missing), stores
     * its own code and calls applyServiceState. For example, with select_button 4, tapping option
     * 3 stores tsunagi 4 and select_button 5.
     */
    private void selectRotationOption0(RadioButton select0_img, RadioButton select1_img, RadioButton select2_img, RadioButton select3_img, RadioButton select4_img, RadioButton select5_img, RadioButton select6_img, RadioButton select7_img, View v) {
        if (!data.getBoolean("kirikaetyuu", false)) {
            select0_img.setChecked(true);
            select1_img.setChecked(false);
            select2_img.setChecked(false);
            select3_img.setChecked(false);
            select4_img.setChecked(false);
            select5_img.setChecked(false);
            select6_img.setChecked(false);
            select7_img.setChecked(false);
            // Must match the condition in showRotationSelectDialog, or the choice is written to
            // one key while the dialog reads the other.
            if (data.getBoolean("per_app_rotation_auto_save", true) && data.getBoolean("app_betsu", false)) {
                SharedPreferences.Editor editor5 = data.edit();
                editor5.putInt("homeapp_select_button", 0);
                editor5.apply();
            } else {
                SharedPreferences.Editor editor3 = data.edit();
                // Option 0 stores code 0 in global mode, the same value onCreate seeds.
                editor3.putInt("tsunagi", data.getInt("select_button", 2));
                editor3.putInt("select_button", 0);
                editor3.apply();
                applyServiceState();
            }
        }
        try {
            dialog3.dismiss();
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    private void selectRotationOption1(RadioButton select0_img, RadioButton select1_img, RadioButton select2_img, RadioButton select3_img, RadioButton select4_img, RadioButton select5_img, RadioButton select6_img, RadioButton select7_img, View v) {
        if (!data.getBoolean("kirikaetyuu", false)) {
            select0_img.setChecked(false);
            select1_img.setChecked(true);
            select2_img.setChecked(false);
            select3_img.setChecked(false);
            select4_img.setChecked(false);
            select5_img.setChecked(false);
            select6_img.setChecked(false);
            select7_img.setChecked(false);
            if (data.getBoolean("per_app_rotation_auto_save", true) && data.getBoolean("app_betsu", false)) {
                SharedPreferences.Editor editor5 = data.edit();
                editor5.putInt("homeapp_select_button", 1);
                editor5.apply();
            } else {
                SharedPreferences.Editor editor3 = data.edit();
                editor3.putInt("tsunagi", data.getInt("select_button", 2));
                // Option 1 stores code 2, which showRotationSelectDialog maps back to select1_img.
                // Index and code differ from here on.
                editor3.putInt("select_button", 2);
                editor3.apply();
                applyServiceState();
            }
        }
        try {
            dialog3.dismiss();
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    private void selectRotationOption2(RadioButton select0_img, RadioButton select1_img, RadioButton select2_img, RadioButton select3_img, RadioButton select4_img, RadioButton select5_img, RadioButton select6_img, RadioButton select7_img, View v) {
        if (!data.getBoolean("kirikaetyuu", false)) {
            select0_img.setChecked(false);
            select1_img.setChecked(false);
            select2_img.setChecked(true);
            select3_img.setChecked(false);
            select4_img.setChecked(false);
            select5_img.setChecked(false);
            select6_img.setChecked(false);
            select7_img.setChecked(false);
            if (data.getBoolean("per_app_rotation_auto_save", true) && data.getBoolean("app_betsu", false)) {
                SharedPreferences.Editor editor5 = data.edit();
                editor5.putInt("homeapp_select_button", 2);
                editor5.apply();
            } else {
                SharedPreferences.Editor editor3 = data.edit();
                editor3.putInt("tsunagi", data.getInt("select_button", 2));
                // Option 2 stores code 4, which maps back to select2_img.
                editor3.putInt("select_button", 4);
                editor3.apply();
                applyServiceState();
            }
        }
        try {
            dialog3.dismiss();
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    private void selectRotationOption3(RadioButton select0_img, RadioButton select1_img, RadioButton select2_img, RadioButton select3_img, RadioButton select4_img, RadioButton select5_img, RadioButton select6_img, RadioButton select7_img, View v) {
        if (!data.getBoolean("kirikaetyuu", false)) {
            select0_img.setChecked(false);
            select1_img.setChecked(false);
            select2_img.setChecked(false);
            select3_img.setChecked(true);
            select4_img.setChecked(false);
            select5_img.setChecked(false);
            select6_img.setChecked(false);
            select7_img.setChecked(false);
            if (data.getBoolean("per_app_rotation_auto_save", true) && data.getBoolean("app_betsu", false)) {
                SharedPreferences.Editor editor5 = data.edit();
                editor5.putInt("homeapp_select_button", 3);
                editor5.apply();
            } else {
                SharedPreferences.Editor editor3 = data.edit();
                editor3.putInt("tsunagi", data.getInt("select_button", 2));
                // Option 3 stores code 5, which maps back to select3_img.
                editor3.putInt("select_button", 5);
                editor3.apply();
                applyServiceState();
            }
        }
        try {
            dialog3.dismiss();
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    private void selectRotationOption4(RadioButton select0_img, RadioButton select1_img, RadioButton select2_img, RadioButton select3_img, RadioButton select4_img, RadioButton select5_img, RadioButton select6_img, RadioButton select7_img, View v) {
        if (!data.getBoolean("kirikaetyuu", false)) {
            select0_img.setChecked(false);
            select1_img.setChecked(false);
            select2_img.setChecked(false);
            select3_img.setChecked(false);
            select4_img.setChecked(true);
            select5_img.setChecked(false);
            select6_img.setChecked(false);
            select7_img.setChecked(false);
            if (data.getBoolean("per_app_rotation_auto_save", true) && data.getBoolean("app_betsu", false)) {
                SharedPreferences.Editor editor5 = data.edit();
                editor5.putInt("homeapp_select_button", 4);
                editor5.apply();
            } else {
                SharedPreferences.Editor editor3 = data.edit();
                editor3.putInt("tsunagi", data.getInt("select_button", 2));
                // Option 4 stores code 6, which maps back to select4_img.
                editor3.putInt("select_button", 6);
                editor3.apply();
                applyServiceState();
            }
        }
        try {
            dialog3.dismiss();
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    private void selectRotationOption5(RadioButton select0_img, RadioButton select1_img, RadioButton select2_img, RadioButton select3_img, RadioButton select4_img, RadioButton select5_img, RadioButton select6_img, RadioButton select7_img, View v) {
        if (!data.getBoolean("kirikaetyuu", false)) {
            select0_img.setChecked(false);
            select1_img.setChecked(false);
            select2_img.setChecked(false);
            select3_img.setChecked(false);
            select4_img.setChecked(false);
            select5_img.setChecked(true);
            select6_img.setChecked(false);
            select7_img.setChecked(false);
            if (data.getBoolean("per_app_rotation_auto_save", true) && data.getBoolean("app_betsu", false)) {
                SharedPreferences.Editor editor5 = data.edit();
                editor5.putInt("homeapp_select_button", 5);
                editor5.apply();
            } else {
                SharedPreferences.Editor editor3 = data.edit();
                editor3.putInt("tsunagi", data.getInt("select_button", 2));
                // Option 5 stores code 7, which maps back to select5_img.
                editor3.putInt("select_button", 7);
                editor3.apply();
                applyServiceState();
            }
        }
        try {
            dialog3.dismiss();
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    private void selectRotationOption6(RadioButton select0_img, RadioButton select1_img, RadioButton select2_img, RadioButton select3_img, RadioButton select4_img, RadioButton select5_img, RadioButton select6_img, RadioButton select7_img, View v) {
        if (!data.getBoolean("kirikaetyuu", false)) {
            select0_img.setChecked(false);
            select1_img.setChecked(false);
            select2_img.setChecked(false);
            select3_img.setChecked(false);
            select4_img.setChecked(false);
            select5_img.setChecked(false);
            select6_img.setChecked(true);
            select7_img.setChecked(false);
            if (data.getBoolean("per_app_rotation_auto_save", true) && data.getBoolean("app_betsu", false)) {
                SharedPreferences.Editor editor5 = data.edit();
                editor5.putInt("homeapp_select_button", 6);
                editor5.apply();
            } else {
                SharedPreferences.Editor editor3 = data.edit();
                editor3.putInt("tsunagi", data.getInt("select_button", 2));
                // Option 6 stores code 8, which maps back to select6_img.
                editor3.putInt("select_button", 8);
                editor3.apply();
                applyServiceState();
            }
        }
        try {
            dialog3.dismiss();
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    private void selectRotationOption7(RadioButton select0_img, RadioButton select1_img, RadioButton select2_img, RadioButton select3_img, RadioButton select4_img, RadioButton select5_img, RadioButton select6_img, RadioButton select7_img, View v) {
        if (!data.getBoolean("kirikaetyuu", false)) {
            select0_img.setChecked(false);
            select1_img.setChecked(false);
            select2_img.setChecked(false);
            select3_img.setChecked(false);
            select4_img.setChecked(false);
            select5_img.setChecked(false);
            select6_img.setChecked(false);
            select7_img.setChecked(true);
            if (data.getBoolean("per_app_rotation_auto_save", true) && data.getBoolean("app_betsu", false)) {
                SharedPreferences.Editor editor5 = data.edit();
                editor5.putInt("homeapp_select_button", 7);
                editor5.apply();
            } else {
                SharedPreferences.Editor editor3 = data.edit();
                editor3.putInt("tsunagi", data.getInt("select_button", 2));
                // Option 7 stores code 9, the highest code showRotationSelectDialog recognizes.
                editor3.putInt("select_button", 9);
                editor3.apply();
                applyServiceState();
            }
        }
        try {
            dialog3.dismiss();
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * Resources.getSystem reports the device locale, not an app override. A language of "ja" picks
     * the listing URI with the trial_main_ja referrer, and anything else the trial_main one.
     */
    private void openMarketFromTrialMain(DialogInterface dialog, int which) {
        try {
            if (Resources.getSystem().getConfiguration().locale.getLanguage().equals("ja")) {
                Uri uri = Uri.parse("market://details?id=jp.gartenia.android.rotationcontrolpro&referrer=utm_source%3Dtrial_main_ja");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                Uri uri = Uri.parse("market://details?id=jp.gartenia.android.rotationcontrolpro&referrer=utm_source%3Dtrial_main");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    private void openUrlFromAccessibilityDialog(View v) {
        try {
            Uri uri3 = Uri.parse(siteurl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri3);
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    private void openUrlFromUsageDialog(View v) {
        try {
            Uri uri3 = Uri.parse(siteurl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri3);
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    private void dismissRotationDialog(View v) {
        try {
            this.dialog3.dismiss();
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    private void closeApp(View v) {
        finish();
    }

    /**
     * Same locale split as openMarketFromTrialMain with the trial_expired referrers. finish() runs
     * after the catch, so the activity closes even when no store app can open the link.
     */
    private void openMarketTrialExpired(View v) {
        try {
            if (Resources.getSystem().getConfiguration().locale.getLanguage().equals("ja")) {
                Uri uri = Uri.parse("market://details?id=jp.gartenia.android.rotationcontrolpro&referrer=utm_source%3Dtrial_expired_ja");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                Uri uri = Uri.parse("market://details?id=jp.gartenia.android.rotationcontrolpro&referrer=utm_source%3Dtrial_expired");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
        finish();
    }

    private void onRotationButtonClicked(View v) {
        try {
            showRotationSelectDialog();
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * Stores "app_betsu" as true, restarts PermissionAutobackService with detect_by_accessibility
     * false and save true, then opens the system usage-access list. That list is not scoped to
     * this package, unlike the overlay and write-settings screens.
     */
    private void onUsageAccessConfirmed(DialogInterface dia) {
        try {
            SharedPreferences.Editor editor4 = data.edit();
            editor4.putBoolean("app_betsu", true);
            editor4.apply();
        } catch (Exception e) {
            e.getStackTrace();
        }
        try {
            context.stopService(new Intent(context.getApplicationContext(), PermissionAutobackService.class));
        } catch (Exception e) {
            e.getStackTrace();
        }
        try {
            Intent intent = new Intent(context.getApplicationContext(), PermissionAutobackService.class);
            // These extras are the only data the service gets about which permission flow started
            // it.
            intent.putExtra("detect_by_accessibility", false);
            intent.putExtra("save", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startService(intent);
        } catch (Exception e) {
            e.getStackTrace();
        }
        try {
            Intent intent = new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.getStackTrace();
        }
        this.usage_access_dialog.dismiss();
    }

    /**
     * Called only from the branch of checkPermissions that uses usage stats.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean hasUsageStatsPermission() {
        AppOpsManager appOps = (AppOpsManager) context
                .getSystemService(Context.APP_OPS_SERVICE);
        // Only MODE_ALLOWED counts as granted. Any other mode, MODE_DEFAULT included, reads as
        // missing and brings up the usage dialog.
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * Runs on the first-run executor thread. Each package with a launcher activity that is not yet
     * a key in the same preferences file gets an int entry of 0. Existing entries are kept.
     */
    private void loadLauncherPackages(Handler ui_handler) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // The 0 flag asks for no extra match data, so every launcher activity is returned, and
            // one package may appear more than once.
            resolveInfo = mPm.queryIntentActivities(intent, 0);

            for (ResolveInfo info : resolveInfo) {
                try {
                    String name = info.activityInfo.packageName;
                    // apply updates the in-memory map at once, so a package repeated later in the
                    // list already passes contains and is skipped.
                    if (!data.contains(name)) {
                        SharedPreferences.Editor editor3 = data.edit();
                        editor3.putInt(name, 0);
                        editor3.apply();
                    }
                } catch (OutOfMemoryError ignored) {
                    // An OutOfMemoryError on one entry is caught per item, so the loop moves on to
                    // the next package instead of ending the scan.
                    System.gc();
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
        ui_handler.post(() -> {
        });

    }

    /**
     * Reopens the preferences before reading, so it works even if called before onCreate's own
     * getSharedPreferences. Light runs the decor flag setting, then G(1); dark runs only G(2).
     */
    public void applyThemeFromPrefs() {
        data = getSharedPreferences("rotation_new", MODE_MULTI_PROCESS);
        if (data.getBoolean("app_theme_light", true)) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        getWindow().getDecorView().setSystemUiVisibility(0x2010);
                    } else {
                        getWindow().getDecorView().setSystemUiVisibility(0x2000);
                    }
                }

                g_2.G(1);
                g_2.l();
            } catch (Exception e) {
                e.getStackTrace();
            }
        } else {
            try {
                g_2.G(2);
                g_2.l();
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
    }

    /**
     * Also writes the versionName field. On failure it returns whatever that field held before,
     * which is null on the first call.
     */
    private String getVersionName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            e.getStackTrace();
        }
        // The field, not a local, is returned, so a value from an earlier successful call survives
        // a later failure.
        return versionName;
    }

    /**
     * Same order as onUsageAccessConfirmed, but with detect_by_accessibility true for
     * PermissionAutobackService. AccessibilityState.openAccessibilitySettings opens the settings
     * screen instead of an intent built here.
     */
    private void onAccessibilityConfirmed(DialogInterface dia) {
        try {
            SharedPreferences.Editor editor4 = data.edit();
            editor4.putBoolean("app_betsu", true);
            editor4.apply();
        } catch (Exception e) {
            e.getStackTrace();
        }
        try {
            context.stopService(new Intent(context.getApplicationContext(), PermissionAutobackService.class));
        } catch (Exception e) {
            e.getStackTrace();
        }
        try {
            Intent intent = new Intent(context.getApplicationContext(), PermissionAutobackService.class);
            intent.putExtra("detect_by_accessibility", true);
            intent.putExtra("save", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startService(intent);
        } catch (Exception e) {
            e.getStackTrace();
        }
        try {
            AccessibilityState.openAccessibilitySettings(context);
        } catch (Exception e) {
            e.getStackTrace();
        }
        this.accessibility_dialog.dismiss();
    }

    /**
     * The intent carries this package's "package:" URI. The dismiss has its own try, so a failed
     * settings launch still closes the dialog.
     */
    private void onBatteryConfirmed(DialogInterface dia) {
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        } catch (Exception e) {
            e.getStackTrace();
        }

        try {
            dialogBatt.dismiss();
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // The listener is created only inside the API 23 branch, so a non-null listener always
            // passes the API 19 test. Nulling it afterwards prevents a second stopWatchingMode
            // call.
            if (mOpChangedListener != null) {
                if (Build.VERSION.SDK_INT >= 19) {
                    aom.stopWatchingMode(mOpChangedListener);
                }
                mOpChangedListener = null;
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    @Override
    public void onPause() {
        // Pairs with onResume, which stores true, so "main_hyoujityuu" is true only while this
        // activity is in the foreground.
        super.onPause();
        try {
            SharedPreferences.Editor editor = data.edit();
            editor.putBoolean("main_hyoujityuu", false);
            editor.apply();
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * Reacts only to the overlay op for this package. The shared flag is inverted rather than read
     * again from canDrawOverlays, so each matching callback is taken as a change of state.
     */
    private void onOverlayOpChanged(String op, String packageName) {
        if (getPackageName().equals(packageName) &&
                AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW.equals(op)) {
            // A grant stamps overlayChangedTime. onResume skips a new overlay check for 20000 ms
            // (20 seconds) after that stamp.
            AccessibilityState.overlayAllowed = !AccessibilityState.overlayAllowed;
            if (AccessibilityState.overlayAllowed) AccessibilityState.overlayChangedTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * setupMainViews runs first, because the sections below depend on mySwitch and on services it
     * may start. The permission chain runs only after the intro. Then syncPowerState, the
     * foreground flag, the switch sync and the trial check run on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        setupMainViews();
        // Skipped on a launch where the intro has not been marked shown. onCreate marks it before
        // starting the intro, so the chain already runs on the first resume after that.
        if (data.getBoolean("intro_hyoujizumi", false)) {
            permission = 0;
            // The first step of the chain. permission must be 0 here so that checkWriteSettings,
            // which sets nothing below API 23, does not leave a stale 1 behind.
            checkWriteSettings();

            // オーバーレイ（表示の上に重ねて表示）許可チェック
            if (permission == 0
                    && (!AccessibilityState.overlayAllowed || (AccessibilityState.overlayChangedTime + 20000) < System.currentTimeMillis())
            ) {
                // Entered when write settings are fine and either overlayAllowed is false or more
                // than 20 seconds have passed since it was last granted. For example, a grant 10 s
                // ago skips this step, while one 30 s ago calls checkOverlayPermission again.
                permission = 1;
                checkOverlayPermission();
            }
            if (permission == 0) {
                // "syokai_permission_ok_zumi" is never written in this class. While it is false or
                // missing, checkPermissions runs on every resume that gets this far.
                if (!data.getBoolean("syokai_permission_ok_zumi", false)) {
                    permission = 1;
                    checkPermissions();
                }
            }


            if (permission == 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Checked only on API 23 and up, and only when the brand or manufacturer
                    // string contains the literal tested here. The battery dialog then opens if
                    // the app is not exempt from battery optimizations.
                    if (Build.BRAND.contains("HUAWEI") || Build.MANUFACTURER.contains("HUAWEI")) {

                        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
                        boolean isIgnoringBatteryOptimizations = powerManager.isIgnoringBatteryOptimizations(getPackageName());

                        if (!isIgnoringBatteryOptimizations) {
                            permission = 1;
                            try {
                                showBatteryDialog();


                            } catch (Exception e) {
                                e.getStackTrace();
                            }

                        }
                    }
                }
            }

            if (permission == 0) {      //レビュー行う！
                if (!data.getBoolean("reviewzumi_new", false)) {
                    // 21600000 ms is 6 hours. The prompt is requested only when "reviewtime",
                    // seeded at first launch, is more than 6 hours old and no review flow has
                    // finished yet.
                    if (data.getLong("reviewtime", System.currentTimeMillis()) < System.currentTimeMillis() - 21600000) {
                        try {
                            // The task from manager.b() hands its completion to requestReview
                            // along with the same manager.
                            com.google.android.play.core.review.a manager = com.google.android.play.core.review.b.a(this);
                            manager.b().a(task -> requestReview(manager, task));
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }
                }
            }

            int n = permission;
        }

        // Runs whether or not the intro was shown. That way a revoked overlay permission turns
        // "dousatyuu" off even when the chain above was skipped.
        syncPowerState();

        try {
            SharedPreferences.Editor editor = data.edit();
            // The foreground flag is set after syncPowerState and before the trial check; onPause
            // clears it again.
            editor.putBoolean("main_hyoujityuu", true);
            editor.apply();
        } catch (Exception e) {
            e.getStackTrace();
        }
        try {
            sswitch.setChecked(data.getBoolean("dousatyuu", true));

        } catch (Exception e) {
            e.getStackTrace();
        }

        try {
            // Elapsed time since "reviewtime2" is compared with trial_period read as an int of
            // milliseconds. A missing key counts from 0, so it reads as expired. For a value of
            // 86400000, a first launch more than one day ago turns everything off and shows the
            // pro dialog. A string that does not parse as an int is caught by the outer catch, and
            // the trial check is skipped.
            if (System.currentTimeMillis() - data.getLong("reviewtime2", 0) > Integer.parseInt(getString(R.string.trial_period))) {   //トライアル判定

                SharedPreferences.Editor editor = data.edit();
                editor.putBoolean("dousatyuu", false);
                editor.apply();
                sswitch.setChecked(false);
                // RotationService or Access is only stopped when AccessibilityState reports the
                // rotation service running; the flag and the switch are cleared either way.
                if (AccessibilityState.isRotationServiceRunning(context)) {
                    if (!data.getBoolean("lock", false)) {
                        stopService(new Intent(getApplicationContext(), RotationService.class));
                    } else {
                        try {
                            if (AccessibilityState.isAccessibilityEnabled(context)) {
                                Intent intentservice = new Intent(getApplicationContext(), Access.class);
                                intentservice.putExtra("stop_access", true);
                                intentservice.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startService(intentservice);
                            }
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }
                }
                // These two stops are tested by service name through
                // AccessibilityState.isServiceRunning rather than following "dousatyuu" as the
                // other stop paths do.
                if (AccessibilityState.isServiceRunning(context, "NotifiService")) {
                    stopService(new Intent(getApplicationContext(), NotifiService.class));
                }

                if (AccessibilityState.isServiceRunning(context, "DetectService")) {
                    stopService(new Intent(getApplicationContext(), DetectService.class));
                }
                try {
                    // The pro dialog's buttons finish the activity, so after the trial ends the
                    // screen can only be left or sent to the store listing.
                    showProDialog();
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }
}
