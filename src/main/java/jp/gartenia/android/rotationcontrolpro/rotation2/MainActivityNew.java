/*
 * Drives the main screen of an app that controls screen rotation through background services.
 * onCreate seeds default values in the "rotation_new" preferences and schedules a periodic worker
 * once. Each onResume sends the user to MP_PermissionActivity while permissions are missing,
 * otherwise it rebuilds the layout and reconciles services with the stored power flag. It also
 * enforces a trial period and may request a store review. The flag "dousatyuu" (power), "lock",
 * "app_betsu" and "detect_by_accessibility" decide which services are started or stopped by name
 * through ServiceHelper, whether from the toolbar switch, the rotation dialog or the lifecycle
 * methods.
 */
package jp.gartenia.android.rotationcontrolpro.rotation2;

import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.gc.materialdesign.views.LayoutRipple;
import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManagerFactory;

import review.ReviewManager;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import jp.gartenia.android.lib_mypermission.MP_PermissionActivity;
import jp.gartenia.android.rotationcontrol.R;
import jp.gartenia.android.rotationcontrolpro.Access;

import permission.PermissionHelper;
import service.ServiceHelper;
import tasks.Task;

import fragment.MainFragment;

import work.PeriodicWorkRequest;
import work.WorkManager;

public class MainActivityNew extends AppCompatActivity {
    /**
     * Set to this activity in onCreate and used as the Context for ServiceHelper, PermissionHelper
     * and dialog inflation; it is null until onCreate runs.
     */
    Context context;
    @SuppressLint("UseSwitchCompatOrMaterialCode")
    Switch power;
    LinearLayout proLayout;
    /**
     * Reassigned on every showRotationSelectDialog call; the select handlers dismiss whichever
     * dialog was created last.
     */
    AlertDialog select_dialog;
    /**
     * Static text of the support mail, rebuilt each time the review drawer item is chosen.
     */
    static String report_;
    /**
     * Static cache written by getAppVersionName; on a lookup failure it keeps its previous value,
     * which may still be null.
     */
    static String appversion;
    DrawerLayout drawerLayout;
    NavigationView navigationView;

    CardView button_card;
    LinearLayout button1;
    TextView button_text;

    AlertDialog proDialog;
    RelativeLayout pro_button;

    /**
     * Public static so it outlives the activity instance; setupMainLayout rebinds it each time the
     * layout is inflated and hides it while per-app mode ("app_betsu") is on.
     */
    public static LinearLayout rotation_setting_layout;
    /**
     * Opened in onCreate on the "rotation_new" file; every method here reads and writes that same
     * file, so nothing may touch it before onCreate.
     */
    private SharedPreferences prefs = null;
    /**
     * Unregistered and cleared in onDestroy when it is non-null.
     */
    private AppOpsManager.OnOpChangedListener opChangedListener = null;
    AppOpsManager appOpsManager;

    /**
     * Starts as "rotation" and is set to "rotation_new" in each onResume, the same name as the
     * file prefs opens.
     */
    String prefs_name = "rotation";
    /**
     * Must be assigned before scheduleAppScan runs, because the background scan in initAppSettings
     * calls it directly.
     */
    PackageManager manager_;
    /**
     * Filled on the background executor thread by initAppSettings with the launcher activities
     * that the query returns.
     */
    List<ResolveInfo> apps_;

    @Override

    public void onBackPressed() {
        // The drawer call at GravityCompat.START takes the back press when its condition holds;
        // only otherwise does the default back handling run. Any exception from either path is
        // caught and ignored.
        try {
            if (drawerLayout.C(GravityCompat.START)) {
                drawerLayout.d(GravityCompat.START);
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored before any other work, because the helpers called later from onResume and from
        // click handlers take this field as their Context.
        context = this;

        siteUrl = "https://maker.example/rotationcontrol";

        // MODE_MULTI_PROCESS asks the framework to re-read the file when another process has
        // changed it, which matters because the same file name is also used by the services this
        // screen starts.
        prefs = getSharedPreferences("rotation_new", MODE_MULTI_PROCESS);

        // One editor collects all first-run defaults so they are committed together by the single
        // apply below.
        SharedPreferences.Editor e = prefs.edit();

        // 【初回のみ】初期設定
        if (!prefs.contains("rate_start_flag_count")) {
            e.putInt("rate_start_flag_count", 0);
        }
        if (!prefs.contains("rate_request_count")) {
            e.putInt("rate_request_count", 0);
        }
        if (!prefs.contains("rate_zumi")) {
            e.putBoolean("rate_zumi", false);
        }

        // Timestamps such as rate_time and hdm_apps_time are written once, at the first launch,
        // and are never refreshed here, so they mark install time rather than last use.
        if (!prefs.contains("rate_time")) {
            e.putLong("rate_time", System.currentTimeMillis());
        }
        if (!prefs.contains("hdm_apps_zumi")) {
            e.putBoolean("hdm_apps_zumi", false);
        }
        if (!prefs.contains("hdm_apps_time")) {
            e.putLong("hdm_apps_time", System.currentTimeMillis());
        }
        if (!prefs.contains("previous_package_name")) {
            e.putString("previous_package_name", "test_pre");
        }
        if (!prefs.contains("current_package_name")) {
            e.putString("current_package_name", "test");
        }

        // Rotation-state defaults: current_rotation_num 0, select_button 0 and "kirikaetyuu"
        // false, so the rotation dialog starts unlocked and the stored selection maps to the first
        // radio button.
        if (!prefs.contains("current_rotation_num")) {
            e.putInt("current_rotation_num", 0);
        }
        if (!prefs.contains("syokai_settei")) {
            e.putBoolean("syokai_settei", false);
        }
        // Written as 0 here, while the readers below use 2 as their getInt default; because this
        // key always exists after onCreate, that fallback only applies if the key is later
        // removed.
        if (!prefs.contains("select_button")) {
            e.putInt("select_button", 0);
        }
        if (!prefs.contains("zenmen")) {
            e.putBoolean("zenmen", true);
        }
        if (!prefs.contains("kirikaetyuu")) {
            e.putBoolean("kirikaetyuu", false);
        }
        // "dousatyuu" defaults to true, so a fresh install starts with the power switch on and
        // setupMainLayout will try to start the services on the first resume.
        if (!prefs.contains("dousatyuu")) {
            e.putBoolean("dousatyuu", true);
        }
        if (!prefs.contains("main_hyoujityuu")) {
            e.putBoolean("main_hyoujityuu", true);
        }
        if (!prefs.contains("notifi_pattern")) {
            e.putInt("notifi_pattern", 1);
        }
        // Defaults to true here, but the rotation dialog and select handlers read it with a
        // default of false; once written by onCreate the stored value wins and the two defaults
        // never disagree in practice.
        if (!prefs.contains("app_betsu")) {
            e.putBoolean("app_betsu", true);
        }
        if (!prefs.contains("app_betsu_jikkoutyuu")) {
            e.putBoolean("app_betsu_jikkoutyuu", false);
        }
        if (!prefs.contains("charging")) {
            e.putInt("charging", 0);
        }
        if (!prefs.contains("jack")) {
            e.putInt("jack", 0);
        }
        if (!prefs.contains("current")) {
            e.putInt("current", 2);
        }
        if (!prefs.contains("jyuudentyuu")) {
            e.putBoolean("jyuudentyuu", false);
        }
        if (!prefs.contains("jacktyuu")) {
            e.putBoolean("jacktyuu", false);
        }
        if (!prefs.contains("reviewzumi")) {
            e.putBoolean("reviewzumi", false);
        }
        if (!prefs.contains("reviewtime")) {
            e.putLong("reviewtime", System.currentTimeMillis());
        }
        // reviewtime2 is stamped at first launch and becomes the reference point for both the
        // trial expiry check and the thirty-minute review delay in onResume.
        if (!prefs.contains("reviewtime2")) {
            e.putLong("reviewtime2", System.currentTimeMillis());
        }
        if (!prefs.contains("reviewzumi3")) {
            e.putBoolean("reviewzumi3", false);
        }
        if (!prefs.contains("reviewtime3")) {
            e.putLong("reviewtime3", System.currentTimeMillis());
        }
        if (!prefs.contains("intro_hyoujizumi")) {
            e.putBoolean("intro_hyoujizumi", false);
        }
        // priority defaults to 3 and notifi_pattern to 1; neither is read elsewhere in this class,
        // apart from the notifi_pattern migration below.
        if (!prefs.contains("priority")) {
            e.putInt("priority", 3);
        }
        if (!prefs.contains("usage_on_mati")) {
            e.putBoolean("usage_on_mati", false);
        }
        // Selects which permission set onResume requires (usage access when false, accessibility
        // when true) and whether DetectService is ever started.
        if (!prefs.contains("detect_by_accessibility")) {
            e.putBoolean("detect_by_accessibility", false);
        }
        if (!prefs.contains("detect_kirikaemati1")) {
            e.putBoolean("detect_kirikaemati1", false);
        }
        if (!prefs.contains("detect_kirikaemati2")) {
            e.putBoolean("detect_kirikaemati2", false);
        }


        // Overwritten to true on every launch, not only when absent, so any stored false is
        // replaced and the per-app branches in the select handlers and dialog depend only on
        // "app_betsu".
        e.putBoolean("per_app_rotation_auto_save", true);

        // apply updates the in-memory preferences at once and writes to disk later, so the reads
        // further down in onCreate and in onResume already see these defaults.
        e.apply();

        // The scheduling flag lives in a separate private file, "MyAppPrefs", so clearing
        // "rotation_new" does not cause the periodic work to be enqueued again.
        final SharedPreferences sharedPreferences = getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE);

        boolean isWorkScheduled = sharedPreferences.getBoolean("isWorkScheduled", false);

        // The periodic request for MyWorker, built with the arguments 2 and TimeUnit.DAYS, is
        // enqueued only while the flag is false; the flag is then set so later launches skip it.
        // Clearing app data resets the flag and enqueues it again.
        if (!isWorkScheduled) {
            PeriodicWorkRequest workRequest =
                    new PeriodicWorkRequest.Builder(MyWorker.class)
                            .i(2L, TimeUnit.DAYS)
                            .build();
            WorkManager.c(this).b(workRequest);
            sharedPreferences.edit().putBoolean("isWorkScheduled", true).apply();
        }

        // Both branches give notifi_layout the value 3 when it is missing, so the result does not
        // depend on "intro_hyoujizumi"; an existing value is never changed.
        if (!prefs.getBoolean("intro_hyoujizumi", false)) {
            if (!prefs.contains("notifi_layout")) {
                e.putInt("notifi_layout", 3);
                e.apply();
            }
        } else {
            if (!prefs.contains("notifi_layout")) {
                e.putInt("notifi_layout", 3);
                e.apply();
            }
        }
        // A stored notifi_pattern of 2 is rewritten to 1 on every launch, so 2 can never persist
        // across a start of this screen; for example, a stored 2 becomes 1 and later reads return
        // 1.
        if (prefs.getInt("notifi_pattern", 1) == 2) {

            SharedPreferences.Editor e2 = prefs.edit();
            e2.putInt("notifi_pattern", 1);
            e2.apply();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the toolbar menu and wires the power switch, which lives in the action view of
        // the action_power item rather than in the activity layout.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuItem item = menu.findItem(R.id.action_power);
        power = (Switch) item.getActionView().findViewById(R.id.drawer_onoff1);

        // The switch shows the stored power flag, defaulting to on, so it matches the state that
        // setupMainLayout acted on.
        power.setChecked(prefs.getBoolean("dousatyuu", true));

        // The click, not the checked-change event, drives togglePowerService, so setting the
        // checked state in code elsewhere never triggers a service change.
        power.setOnClickListener(v -> onPowerSwitchClick(v));

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // Stops the AppOps watch if one was registered and clears the field, so a repeated
            // call does nothing.
            if (opChangedListener != null) {
                appOpsManager.stopWatchingMode(opChangedListener);
                opChangedListener = null;
            }
        } catch (Exception e) {
            e.getStackTrace();
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            // Marks the main screen as not shown; onResume sets it back to true only when it
            // reaches the normal main-screen branch, not when it redirects to the permission
            // screen.
            SharedPreferences.Editor e = prefs.edit();
            e.putBoolean("main_hyoujityuu", false);
            e.apply();
        } catch (Exception ex) {
            ex.getStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();


        // Updates the field to the file name opened in onCreate; nothing in this class reads it
        // afterwards.
        prefs_name = "rotation_new";

        isOriginalAppInstalled(getPackageManager());

        // Android 13 and later with app detection by usage access: when PermissionHelper reports a
        // missing permission, the permission screen is opened for notification, overlay, usage and
        // system settings, each with its explanation string.
        if (Build.VERSION.SDK_INT >= 33 && !prefs.getBoolean("detect_by_accessibility", false) && PermissionHelper.needsPermission(this, true, true, true, false, false,
                false, false, false, "jp.gartenia.android.rotationcontrolpro", true)) {
            Intent intent = new Intent(this, MP_PermissionActivity.class);
            intent.putExtra("notification", true);
            intent.putExtra("notification_desc", getString(R.string.mp_setsumei_notification));
            intent.putExtra("overlay", true);
            intent.putExtra("overlay_desc", getString(R.string.mp_setsumei1));
            intent.putExtra("usage", true);
            intent.putExtra("usage_desc", getString(R.string.mp_setsumei2));
            intent.putExtra("system", true);
            intent.putExtra("system_desc", getString(R.string.mp_setsumei3));
            intent.putExtra("access_package", "jp.gartenia.android.rotationcontrolpro");
            // The fully qualified name of this activity is passed along with this app's own
            // package name under "access_package".
            intent.putExtra("class_name", "jp.gartenia.android.rotationcontrolpro.rotation2.MainActivityNew");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(intent);
            // finish is called right after the start, so this activity does not stay underneath
            // the permission screen; the remaining onResume work is skipped because the branches
            // are exclusive.
            finish();
        } else if (Build.VERSION.SDK_INT >= 33 && prefs.getBoolean("detect_by_accessibility", false) && PermissionHelper.needsPermission(this, true, false, true, false, false, false,
                false, true, "jp.gartenia.android.rotationcontrolpro", true)) {
            Intent intent = new Intent(this, MP_PermissionActivity.class);
            intent.putExtra("notification", true);
            intent.putExtra("notification_desc", getString(R.string.mp_setsumei_notification));
            intent.putExtra("overlay", true);
            intent.putExtra("overlay_desc", getString(R.string.mp_setsumei1));
            intent.putExtra("access", true);
            intent.putExtra("access_desc", getString(R.string.mp_setsumei2));
            intent.putExtra("access_desc_dialog", getString(R.string.mp_setsumei2));
            intent.putExtra("system", true);
            intent.putExtra("system_desc", getString(R.string.mp_setsumei3));
            intent.putExtra("access_package", "jp.gartenia.android.rotationcontrolpro");
            intent.putExtra("class_name", "jp.gartenia.android.rotationcontrolpro.rotation2.MainActivityNew");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(intent);
            finish();
        } else if (!prefs.getBoolean("detect_by_accessibility", false) && PermissionHelper.needsPermission(this, true, true, true, false, false, false,
                false, false, "jp.gartenia.android.rotationcontrolpro", false)) {
            Intent intent = new Intent(this, MP_PermissionActivity.class);
            intent.putExtra("overlay", true);
            intent.putExtra("overlay_desc", getString(R.string.mp_setsumei1));
            intent.putExtra("usage", true);
            intent.putExtra("usage_desc", getString(R.string.mp_setsumei2));
            intent.putExtra("system", true);
            intent.putExtra("system_desc", getString(R.string.mp_setsumei3));
            intent.putExtra("access_package", "jp.gartenia.android.rotationcontrolpro");
            intent.putExtra("class_name", "jp.gartenia.android.rotationcontrolpro.rotation2.MainActivityNew");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(intent);
            finish();
        } else if (prefs.getBoolean("detect_by_accessibility", false) && PermissionHelper.needsPermission(this, true, false, true, false, false, false,
                false, true, "jp.gartenia.android.rotationcontrolpro", false)) {
            Intent intent = new Intent(this, MP_PermissionActivity.class);
            intent.putExtra("overlay", true);
            intent.putExtra("overlay_desc", getString(R.string.mp_setsumei1));
            intent.putExtra("access", true);
            intent.putExtra("access_desc", getString(R.string.mp_setsumei2));
            intent.putExtra("access_desc_dialog", getString(R.string.mp_setsumei2));
            intent.putExtra("system", true);
            intent.putExtra("system_desc", getString(R.string.mp_setsumei3));
            intent.putExtra("access_package", "jp.gartenia.android.rotationcontrolpro");
            intent.putExtra("class_name", "jp.gartenia.android.rotationcontrolpro.rotation2.MainActivityNew");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(intent);
            finish();
        } else {

            // Reached only when no permission is missing: the layout is rebuilt and services are
            // reconciled first, then the switch is synced, before the trial check below may stop
            // everything again.
            setupMainLayout();
            syncPowerSwitch();


            try {
                SharedPreferences.Editor e = prefs.edit();
                // Paired with onPause; the flag is true only while this screen is in the
                // foreground past the permission gate.
                e.putBoolean("main_hyoujityuu", true);
                e.apply();
            } catch (Exception ex) {
                ex.getStackTrace();
            }


            try {
                // On the first resume the menu may not exist yet, so power can be null and this
                // call throws; the catch keeps the resume going and onCreateOptionsMenu sets the
                // same state later.
                power.setChecked(prefs.getBoolean("dousatyuu", true));
            } catch (Exception ex) {
                ex.getStackTrace();
            }


            try {
                // お試し期間が過ぎた場合は停止して購入ダイアログを表示
                if ((System.currentTimeMillis() - prefs.getLong("reviewtime2", 0)) > Integer.parseInt(getString(R.string.trial_period))) {
                    SharedPreferences.Editor e = prefs.edit();
                    // Turning the power flag off first means a later setupMainLayout, on the next
                    // resume, takes its stop branch instead of restarting the services.
                    e.putBoolean("dousatyuu", false);
                    e.apply();

                    try {
                        power.setChecked(false);
                    } catch (Exception ex) {
                        ex.getStackTrace();
                    }

                    // Under "lock" the rotation is held by the Access service, which is sent
                    // "stop_access" only when accessibility is enabled for this app; otherwise
                    // RotationService is stopped by its relative name.
                    if (ServiceHelper.isActive(context)) {

                        if (!prefs.getBoolean("lock", false)) {
                            if (ServiceHelper.isServiceRunning(context, "rotation2.RotationService")) {
                                ServiceHelper.stopService(this, ".rotation2.RotationService");

                            }
                        } else {
                            try {
                                if (PermissionHelper.isAccessEnabled(context, "jp.gartenia.android.rotationcontrolpro")) {
                                    Intent intent = new Intent(getApplicationContext(), Access.class);
                                    intent.putExtra("stop_access", true);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startService(intent);
                                }
                            } catch (Exception ex) {
                                ex.getStackTrace();
                            }
                        }
                    }
                    // NotifiService and DetectService are stopped in both lock modes, each only if
                    // ServiceHelper reports it running.
                    if (ServiceHelper.isServiceRunning(context, "rotation2.NotifiService")) {
                        ServiceHelper.stopService(this, ".rotation2.NotifiService");

                    }
                    if (ServiceHelper.isServiceRunning(context, "rotation2.DetectService")) {
                        ServiceHelper.stopService(this, ".rotation2.DetectService");

                    }


                    try {
                        // The Pro dialog cannot be dismissed by the user from outside; both of its
                        // buttons end in finish().
                        showProDialog();
                    } catch (Exception ex) {
                        ex.getStackTrace();
                    }
                }
            } catch (Exception e) {
                e.getStackTrace();
            }

            // The review flow is asked for only while "reviewzumi" is false and reviewtime2 is
            // more than 1000*60*30 = 1,800,000 ms (30 minutes) in the past. For example, a
            // reviewtime2 stamped 10 minutes ago fails the check. A missing reviewtime2 defaults
            // to now and never passes.
            if (!prefs.getBoolean("reviewzumi", false) && prefs.getLong("reviewtime2", System.currentTimeMillis()) < (System.currentTimeMillis() - (1000 * 60 * 30))) {

                ReviewManager manager = ReviewManagerFactory.a(MainActivityNew.this);
                // The request result is handed to launchReviewFlow asynchronously; nothing here
                // waits for it, so the rest of onResume is already finished when the flow starts.
                manager.b().a(task -> launchReviewFlow(manager, task));
            }

        }
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    private void initAppSettings(Handler mainHandler) {
        // 1) バックグラウンドで一気に回す
        try {
            // Runs on the executor thread started by scheduleAppScan. It lists every activity in
            // the launcher category and, for each package not yet present as a key, stores 0 under
            // that package name in the same preference file as the settings.
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            apps_ = manager_.queryIntentActivities(intent, 0);

            for (ResolveInfo ri : apps_) {
                try {
                    String pkgName = ri.activityInfo.packageName;

                    // Existing keys are left alone, so a per-app value the user already set
                    // survives a rescan; a package with several launcher activities is written
                    // only once because the second check finds the key.
                    if (!prefs.contains(pkgName)) {
                        SharedPreferences.Editor e = prefs.edit();
                        e.putInt(pkgName, 0);
                        e.apply();
                    }
                } catch (OutOfMemoryError e) {
                    System.gc();
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.getStackTrace();
        }

        // 2) 完了通知をメインスレッドに投げる
        mainHandler.post(() -> noOp());
    }


    /**
     * Navigation Drawer の項目選択時の処理
     */
    private boolean handleNavigationItem(MenuItem item) {
        // Returning false keeps the tapped drawer item unchecked; every action item returns false,
        // and only unknown ids reach the final branch, which returns true.
        int id = item.getItemId();

        if (id == R.id.action_different) {
            try {
                showInfoDialog();
            } catch (Exception ex) {
                ex.getStackTrace();
            }
            return false; // 選択状態にしない

        } else if (id == R.id.action_share) {
            try {

                // Shares plain text made of the app name and a store link built from
                // getPackageName(), through a chooser titled with te300.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(
                        Intent.EXTRA_TEXT,
                        getResources().getText(R.string.app_name)
                                + "\nhttps://play.google.com/store/apps/details?id="
                                + getPackageName()
                );
                intent.setType("text/plain");
                intent.setFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
                );
                startActivity(
                        Intent.createChooser(
                                intent,
                                getResources().getText(R.string.te300)
                        )
                );
            } catch (Exception ex) {
                ex.getStackTrace();
            }
            return false; // 選択状態にしない

        } else if (id == R.id.action_apps) {
            try {

                final String marketUrl;
                // Opens the store search for the publisher's apps; FLAG_ACTIVITY_NEW_TASK lets the
                // store start in its own task.
                marketUrl = "market://search?q=pub:Example Publisher";
                Uri uri = Uri.parse(marketUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

            } catch (Exception ex) {
                ex.getStackTrace();
            }
            return false; // 選択状態にしない

        } else if (id == R.id.action_review) {
            try {
                // Despite the item id, this composes a support mail: te88, the device model and
                // API level, plus the app version when it can be read.
                appversion = getAppVersionName(getApplicationContext());


                // The two checks cover both outcomes of getAppVersionName, so report_ is always
                // rebuilt; with a null version the "App Version" line is left out.
                if (appversion != null) {
                    report_ = getString(R.string.te88) + Build.MODEL + "\nAPI: " + Build.VERSION.SDK_INT + "\nApp Version: " + appversion + "\n";
                }

                if (appversion == null) {
                    report_ = getString(R.string.te88) + Build.MODEL + "\nAPI: " + Build.VERSION.SDK_INT + "\n";
                }


                // メール送信
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                // message/rfc822 narrows the chooser to mail apps, and the address, subject (the
                // app name) and body are filled in ahead of time.
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@maker.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                intent.putExtra(Intent.EXTRA_TEXT, report_ + "\n\n");
                intent.setType("message/rfc822");
                startActivity(Intent.createChooser(intent, getResources().getText(R.string.te89)));


            } catch (Exception ex) {
                ex.getStackTrace();
            }
            return false; // 選択状態にしない

        } else if (id == R.id.action_update) {
            try {
                showUpdateDialog();
            } catch (Exception ex) {
                ex.getStackTrace();
            }
            return false; // 選択状態にしない

        } else if (id == R.id.privacy) {
            // The privacy screen is started as a new task; the drawer stays as it is.
            Intent intent = new Intent(this, PrivacyActivityNew.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return false;

        } else {
            // それ以外のメニュー項目は選択状態に
            drawerLayout.d(GravityCompat.START);
            return true;
        }
    }

    /**
     * Opens the store page for the Pro package. The referrer tag is chosen from the system locale
     * (Resources.getSystem), not the app locale, so a device set to Japanese gets the "_ja"
     * variant even if the app shows other strings.
     */
    private void openProPurchase(View v) {

        Uri uri;
        Intent intent;
        try {
            if (Resources.getSystem().getConfiguration().locale.getLanguage().equals("ja")) {
                uri = Uri.parse("market://details?id=jp.gartenia.android.rotationcontrolpro&referrer=utm_source%3Dtrial_main_ja");
                intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(intent);
            } else {

                uri = Uri.parse("market://details?id=jp.gartenia.android.rotationcontrolpro&referrer=utm_source%3Dtrial_main");
                intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(intent);

            }
        } catch (Exception ex) {

            ex.getStackTrace();
        }


    }

    /**
     * Click handler of button1 on the main layout; a failure while building the dialog is caught
     * so the click cannot crash the activity.
     */
    private void onRotationSelectClicked(View v) {
        try {
            showRotationSelectDialog();
        } catch (Exception ex) {
            ex.getStackTrace();
        }
    }

    /**
     * ServiceHelper.onViewClick runs before the toggle, so whatever it does to the view happens
     * before the power flag changes.
     */
    private void onPowerSwitchClick(View v) {
        ServiceHelper.onViewClick(v);
        try {
            togglePowerService();
        } catch (Exception ex) {
            ex.getStackTrace();
        }
    }

    /**
     * Sets "reviewzumi" so the check in onResume never asks for a review again; the argument is
     * only there to fit the callback signature.
     */
    private void markReviewDone(Task<Void> completedTask) {
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean("reviewzumi", true);
        e.apply();
    }

    /**
     * The review flow is launched only when the check on the task passes; otherwise nothing is
     * stored and onResume will try again on the next resume.
     */
    private void launchReviewFlow(ReviewManager manager, Task<ReviewInfo> task) {
        if (task.g()) {
            ReviewInfo reviewInfo = task.e();
            manager.a(MainActivityNew.this, reviewInfo)
                    .a(this::markReviewDone);

        }
    }

    /**
     * The Handler is created on the calling thread, the main thread via setupMainLayout, so the
     * completion posted by initAppSettings runs there. Each call creates a new single-thread
     * executor.
     */
    private void scheduleAppScan() {
        final Handler mainHandler = new Handler();
        Executors.newSingleThreadExecutor()
                .execute(() -> initAppSettings(mainHandler));
    }

    /**
     * Stores the result in the static appversion and returns it; if the package lookup throws, the
     * previous cached value is returned instead.
     */
    private static String getAppVersionName(Context context) {
        try {
            PackageInfo packageInfo =
                    context.getPackageManager()
                            .getPackageInfo(context.getPackageName(), 0);
            appversion = packageInfo.versionName;
        } catch (Exception ex) {
            ex.getStackTrace();
        }
        return appversion;
    }

    /**
     * Returns true only if the package manager finds the package
     * "jp.gartenia.android.rotationcontrol"; any lookup exception counts as not installed.
     */
    private boolean isOriginalAppInstalled(PackageManager pm) {
        try {
            pm.getPackageInfo("jp.gartenia.android.rotationcontrol", 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Each selectRotationN handles radio row N of the dialog. In per-app mode it stores N itself
     * in "homeapp_select_button"; otherwise it stores a mapped code in "select_button": 0→0, 1→2,
     * 2→4, 3→5, 4→6, 5→7, 6→8, 7→9. This one stores 2 or 4. While "kirikaetyuu" is true nothing
     * changes, but the dialog still closes.
     */
    private void selectRotation2(RadioButton r0, RadioButton r1, RadioButton r2,
                                 RadioButton r3, RadioButton r4, RadioButton r5,
                                 RadioButton r6, RadioButton r7, View v) {
        // 画面回転を切り替え中でない場合
        if (!prefs.getBoolean("kirikaetyuu", false)) {
            r0.setChecked(false);
            r1.setChecked(false);
            r2.setChecked(true);
            r3.setChecked(false);
            r4.setChecked(false);
            r5.setChecked(false);
            r6.setChecked(false);
            r7.setChecked(false);
            // アプリ別に設定保存が有効な場合
            if (prefs.getBoolean("per_app_rotation_auto_save", true) && prefs.getBoolean("app_betsu", false)) {
                SharedPreferences.Editor e = prefs.edit();
                e.putInt("homeapp_select_button", 2);
                e.apply();
            } else {
                SharedPreferences.Editor e = prefs.edit();
                // The previous code is kept in "tsunagi" before being replaced, and
                // applyServiceState then starts TsunagiService; with a missing key, 2 is saved.
                e.putInt("tsunagi", prefs.getInt("select_button", 2));
                e.putInt("select_button", 4);
                e.apply();
                applyServiceState();
            }
        }

        // Dismissal runs whether or not the selection was accepted; a null select_dialog throws
        // here and is caught.
        try {
            select_dialog.dismiss();
        } catch (Exception ex) {
            ex.getStackTrace();
        }
    }

    /**
     * Row 3: per-app mode stores 3, otherwise "select_button" becomes 5, with the old value kept
     * in "tsunagi".
     */
    private void selectRotation3(RadioButton r0, RadioButton r1, RadioButton r2,
                                 RadioButton r3, RadioButton r4, RadioButton r5,
                                 RadioButton r6, RadioButton r7, View v) {
        // 画面回転を切り替え中でない場合
        if (!prefs.getBoolean("kirikaetyuu", false)) {
            r0.setChecked(false);
            r1.setChecked(false);
            r2.setChecked(false);
            r3.setChecked(true);
            r4.setChecked(false);
            r5.setChecked(false);
            r6.setChecked(false);
            r7.setChecked(false);
            // アプリ別に設定保存が有効な場合
            if (prefs.getBoolean("per_app_rotation_auto_save", true) && prefs.getBoolean("app_betsu", false)) {
                SharedPreferences.Editor e = prefs.edit();
                e.putInt("homeapp_select_button", 3);
                e.apply();
            } else {
                SharedPreferences.Editor e = prefs.edit();
                e.putInt("tsunagi", prefs.getInt("select_button", 2));
                e.putInt("select_button", 5);
                e.apply();
                applyServiceState();
            }
        }

        try {
            select_dialog.dismiss();
        } catch (Exception ex) {
            ex.getStackTrace();
        }
    }

    /**
     * Row 4: per-app mode stores 4, otherwise "select_button" becomes 6.
     */
    private void selectRotation4(RadioButton r0, RadioButton r1, RadioButton r2,
                                 RadioButton r3, RadioButton r4, RadioButton r5,
                                 RadioButton r6, RadioButton r7, View v) {
        // 画面回転を切り替え中でない場合
        if (!prefs.getBoolean("kirikaetyuu", false)) {
            r0.setChecked(false);
            r1.setChecked(false);
            r2.setChecked(false);
            r3.setChecked(false);
            r4.setChecked(true);
            r5.setChecked(false);
            r6.setChecked(false);
            r7.setChecked(false);
            // アプリ別に設定保存が有効な場合
            if (prefs.getBoolean("per_app_rotation_auto_save", true) && prefs.getBoolean("app_betsu", false)) {
                SharedPreferences.Editor e = prefs.edit();
                e.putInt("homeapp_select_button", 4);
                e.apply();
            } else {
                SharedPreferences.Editor e = prefs.edit();
                e.putInt("tsunagi", prefs.getInt("select_button", 2));
                e.putInt("select_button", 6);
                e.apply();
                applyServiceState();
            }
        }

        try {
            select_dialog.dismiss();
        } catch (Exception ex) {
            ex.getStackTrace();
        }
    }

    /**
     * Row 5: per-app mode stores 5, otherwise "select_button" becomes 7.
     */
    private void selectRotation5(RadioButton r0, RadioButton r1, RadioButton r2,
                                 RadioButton r3, RadioButton r4, RadioButton r5,
                                 RadioButton r6, RadioButton r7, View v) {
        // 画面回転を切り替え中でない場合
        if (!prefs.getBoolean("kirikaetyuu", false)) {
            r0.setChecked(false);
            r1.setChecked(false);
            r2.setChecked(false);
            r3.setChecked(false);
            r4.setChecked(false);
            r5.setChecked(true);
            r6.setChecked(false);
            r7.setChecked(false);
            // アプリ別に設定保存が有効な場合
            if (prefs.getBoolean("per_app_rotation_auto_save", true) && prefs.getBoolean("app_betsu", false)) {
                SharedPreferences.Editor e = prefs.edit();
                e.putInt("homeapp_select_button", 5);
                e.apply();
            } else {
                SharedPreferences.Editor e = prefs.edit();
                e.putInt("tsunagi", prefs.getInt("select_button", 2));
                e.putInt("select_button", 7);
                e.apply();
                applyServiceState();
            }
        }

        try {
            select_dialog.dismiss();
        } catch (Exception ex) {
            ex.getStackTrace();
        }
    }

    /**
     * Row 6: per-app mode stores 6, otherwise "select_button" becomes 8.
     */
    private void selectRotation6(RadioButton r0, RadioButton r1, RadioButton r2,
                                 RadioButton r3, RadioButton r4, RadioButton r5,
                                 RadioButton r6, RadioButton r7, View v) {
        // 画面回転を切り替え中でない場合
        if (!prefs.getBoolean("kirikaetyuu", false)) {
            r0.setChecked(false);
            r1.setChecked(false);
            r2.setChecked(false);
            r3.setChecked(false);
            r4.setChecked(false);
            r5.setChecked(false);
            r6.setChecked(true);
            r7.setChecked(false);
            // アプリ別に設定保存が有効な場合
            if (prefs.getBoolean("per_app_rotation_auto_save", true) && prefs.getBoolean("app_betsu", false)) {
                SharedPreferences.Editor e = prefs.edit();
                e.putInt("homeapp_select_button", 6);
                e.apply();
            } else {
                SharedPreferences.Editor e = prefs.edit();
                e.putInt("tsunagi", prefs.getInt("select_button", 2));
                e.putInt("select_button", 8);
                e.apply();
                applyServiceState();
            }
        }

        try {
            select_dialog.dismiss();
        } catch (Exception ex) {
            ex.getStackTrace();
        }
    }

    /**
     * Row 7: per-app mode stores 7, otherwise "select_button" becomes 9, the highest code the
     * dialog reads back.
     */
    private void selectRotation7(RadioButton r0, RadioButton r1, RadioButton r2,
                                 RadioButton r3, RadioButton r4, RadioButton r5,
                                 RadioButton r6, RadioButton r7, View v) {
        // 画面回転を切り替え中でない場合
        if (!prefs.getBoolean("kirikaetyuu", false)) {
            r0.setChecked(false);
            r1.setChecked(false);
            r2.setChecked(false);
            r3.setChecked(false);
            r4.setChecked(false);
            r5.setChecked(false);
            r6.setChecked(false);
            r7.setChecked(true);
            // アプリ別に設定保存が有効な場合
            if (prefs.getBoolean("per_app_rotation_auto_save", true) && prefs.getBoolean("app_betsu", false)) {
                SharedPreferences.Editor e = prefs.edit();
                e.putInt("homeapp_select_button", 7);
                e.apply();
            } else {
                SharedPreferences.Editor e = prefs.edit();
                e.putInt("tsunagi", prefs.getInt("select_button", 2));
                e.putInt("select_button", 9);
                e.apply();
                applyServiceState();
            }
        }

        try {
            select_dialog.dismiss();
        } catch (Exception ex) {
            ex.getStackTrace();
        }
    }

    /**
     * Close-button handler; like the select handlers, it acts on whichever dialog select_dialog
     * refers to.
     */
    private void dismissSelectDialog(View v) {
        try {
            select_dialog.dismiss();
        } catch (Exception ex) {
            ex.getStackTrace();
        }
    }

    /**
     * Row 0 is the only row whose stored code equals its index in both modes: 0 in
     * "homeapp_select_button" and 0 in "select_button".
     */
    private void selectRotation0(RadioButton r0, RadioButton r1, RadioButton r2,
                                 RadioButton r3, RadioButton r4, RadioButton r5,
                                 RadioButton r6, RadioButton r7, View v) {
        // 画面回転を切り替え中でない場合
        if (!prefs.getBoolean("kirikaetyuu", false)) {
            r0.setChecked(true);
            r1.setChecked(false);
            r2.setChecked(false);
            r3.setChecked(false);
            r4.setChecked(false);
            r5.setChecked(false);
            r6.setChecked(false);
            r7.setChecked(false);
            // アプリ別に設定保存が有効な場合
            if (prefs.getBoolean("per_app_rotation_auto_save", true) && prefs.getBoolean("app_betsu", false)) {
                SharedPreferences.Editor e = prefs.edit();
                e.putInt("homeapp_select_button", 0);
                e.apply();
            } else {
                SharedPreferences.Editor e = prefs.edit();
                e.putInt("tsunagi", prefs.getInt("select_button", 2));
                e.putInt("select_button", 0);
                e.apply();
                applyServiceState();
            }
        }

        try {
            select_dialog.dismiss();
        } catch (Exception ex) {
            ex.getStackTrace();
        }
    }

    /**
     * Row 1 stores 1 in per-app mode but 2 in "select_button", so the codes 1 and 3 are never
     * written by the dialog.
     */
    private void selectRotation1(RadioButton r0, RadioButton r1, RadioButton r2,
                                 RadioButton r3, RadioButton r4, RadioButton r5,
                                 RadioButton r6, RadioButton r7, View v) {
        // 画面回転を切り替え中でない場合
        if (!prefs.getBoolean("kirikaetyuu", false)) {
            r0.setChecked(false);
            r1.setChecked(true);
            r2.setChecked(false);
            r3.setChecked(false);
            r4.setChecked(false);
            r5.setChecked(false);
            r6.setChecked(false);
            r7.setChecked(false);
            // アプリ別に設定保存が有効な場合
            if (prefs.getBoolean("per_app_rotation_auto_save", true) && prefs.getBoolean("app_betsu", false)) {
                SharedPreferences.Editor e = prefs.edit();
                e.putInt("homeapp_select_button", 1);
                e.apply();
            } else {
                SharedPreferences.Editor e = prefs.edit();
                e.putInt("tsunagi", prefs.getInt("select_button", 2));
                e.putInt("select_button", 2);
                e.apply();
                applyServiceState();
            }
        }

        try {
            select_dialog.dismiss();
        } catch (Exception ex) {
            ex.getStackTrace();
        }
    }

    // スキャン完了後に行う処理はない
    private static void noOp() { }
    /**
     * Button handler of the Pro dialog shown when the trial has ended: it opens the store page
     * with the "trial_expired" referrer (the "_ja" variant under a Japanese system locale).
     */
    private void openProAndExit(View v) {
        Uri uri;
        Intent intent;
        try {
            if (Resources.getSystem().getConfiguration().locale.getLanguage().equals("ja")) {

                uri = Uri.parse("market://details?id=jp.gartenia.android.rotationcontrolpro&referrer=utm_source%3Dtrial_expired_ja");
                intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                uri = Uri.parse("market://details?id=jp.gartenia.android.rotationcontrolpro&referrer=utm_source%3Dtrial_expired");
                intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        } catch (Exception ex) {
            ex.getStackTrace();
        }

        // finish runs even when the store could not be opened, so the expired-trial dialog always
        // ends this screen.
        finish();
    }

    /**
     * Second button of the Pro dialog: closes this screen without opening the store.
     */
    private void exitApp(View v) {
        finish();
    }

    /**
     * The value given here is replaced in onCreate before any other method runs.
     */
    String siteUrl = "https://maker.example/rotationcontrolpro";

    /**
     * Called on every normal onResume, so the content view, drawer toggle and MainFragment are
     * rebuilt and replaced each time the screen returns, not only once.
     */
    public void setupMainLayout() {
        setContentView(R.layout.main_new2);
        // Set up the Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The custom action-bar layout is applied only when the activity provides an action bar
        // after setSupportActionBar.
        if (D() != null) {
            D().u(androidx.appcompat.app.ActionBar.DISPLAY_SHOW_CUSTOM);
            D().r(R.layout.actionbar_layout);
        }
        drawerLayout = findViewById(R.id.drawerLayout);
        // The toggle ties the toolbar's navigation button to the drawer, using the open and close
        // strings for accessibility.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.a(toggle);
        toggle.i();
        navigationView = findViewById(R.id.navigationView);
        navigationView.setNavigationItemSelectedListener(item -> handleNavigationItem(item));

        MainFragment mainFragment = MainFragment.newInstance();
        // Replaces whatever sits in R.id.container with a fresh MainFragment, so an older instance
        // from a previous resume does not pile up.
        u().m().n(R.id.container, mainFragment).g();

        // First run only: the flag is saved before the scan starts, so a scan that fails is not
        // retried on later launches.
        if (!prefs.getBoolean("syokai_settei", false)) {
            SharedPreferences.Editor e = prefs.edit();
            e.putBoolean("syokai_settei", true);
            e.apply();


            // Assigned just before scheduleAppScan because the background scan uses it without a
            // null check.
            manager_ = this.getPackageManager();
            scheduleAppScan();
        }

        pro_button = findViewById(R.id.pro_button);
        pro_button.setOnClickListener(v -> openProPurchase(v));

        button_card = findViewById(R.id.button_card);
        button1 = findViewById(R.id.button1);
        button_text = findViewById(R.id.button_text);
        button1.setOnClickListener(v -> onRotationSelectClicked(v));

        proLayout = findViewById(R.id.pro);

        // Brings the services in line with the power flag: start when the flag is on but
        // ServiceHelper reports nothing active, stop when the flag is off but something is active.
        // When both agree, nothing is touched.
        if (prefs.getBoolean("dousatyuu", true) && !ServiceHelper.isActive(context)) {


            // Without "lock" RotationService is started; with "lock" the Access service is started
            // instead, and only if accessibility is enabled for this app.
            if (!prefs.getBoolean("lock", false)) {

                try {
                    ServiceHelper.startService(this, ".rotation2.RotationService");
                } catch (Exception ex) {
                    ex.getStackTrace();
                }
            } else {
                try {
                    if (PermissionHelper.isAccessEnabled(context, "jp.gartenia.android.rotationcontrolpro")) {
                        startService(new Intent(getApplicationContext(), Access.class));
                    }
                } catch (Exception ex) {
                    ex.getStackTrace();
                }
            }
            try {
                ServiceHelper.startService(this, ".rotation2.NotifiService");
            } catch (Exception ex) {
                ex.getStackTrace();
            }
            try {
                // DetectService runs only in per-app mode with detection by usage access; the true
                // default for "detect_by_accessibility" means a missing key keeps it off.
                if (prefs.getBoolean("app_betsu", true) && !prefs.getBoolean("detect_by_accessibility", true)) {
                    {
                        ServiceHelper.startService(this, ".rotation2.DetectService");
                    }
                }
            } catch (Exception ex) {
                ex.getStackTrace();
            }


        } else if (!prefs.getBoolean("dousatyuu", true) && ServiceHelper.isActive(context)) {


            // Stop path mirrors the start path: under "lock" the Access service gets
            // "stop_access", otherwise RotationService is stopped if running.
            if (!prefs.getBoolean("lock", false)) {

                try {
                    if (ServiceHelper.isServiceRunning(context, "rotation2.RotationService")) {
                        ServiceHelper.stopService(this, ".rotation2.RotationService");

                    }
                } catch (Exception ex) {
                    ex.getStackTrace();
                }
            } else {
                try {
                    if (PermissionHelper.isAccessEnabled(context, "jp.gartenia.android.rotationcontrolpro")) {
                        Intent intent = new Intent(getApplicationContext(), Access.class);
                        intent.putExtra("stop_access", true);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startService(intent);
                    }
                } catch (Exception ex) {
                    ex.getStackTrace();
                }
            }
            try {
                // NotifiService and DetectService are stopped whichever lock mode is set, each
                // guarded by its own running check and try block.
                if (ServiceHelper.isServiceRunning(context, "rotation2.NotifiService")) {
                    ServiceHelper.stopService(this, ".rotation2.NotifiService");

                }
            } catch (Exception ex) {
                ex.getStackTrace();
            }
            try {
                if (ServiceHelper.isServiceRunning(context, "rotation2.DetectService")) {
                    ServiceHelper.stopService(this, ".rotation2.DetectService");

                }
            } catch (Exception ex) {
                ex.getStackTrace();
            }


        }


        // Per-app mode hides the global rotation settings block; rows are shown only when one
        // rotation applies to all apps.
        rotation_setting_layout = findViewById(R.id.rotation_setting_layout);
        if (prefs.getBoolean("app_betsu", true)) {
            rotation_setting_layout.setVisibility(View.GONE);
        } else {
            rotation_setting_layout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Called after a global rotation choice. If power is on it starts TsunagiService, restarts or
     * starts the rotation holder, then NotifiService and, when applicable, DetectService. If power
     * is off it stops them all, just as the power switch does.
     */
    public void applyServiceState() {


        if (prefs.getBoolean("dousatyuu", true)) {
            try {
                // TsunagiService is started first so it runs before the rotation holder is
                // (re)started with the new "select_button" and "tsunagi" values.
                ServiceHelper.startService(this, ".rotation2.TsunagiService");
            } catch (Exception ex) {
                ex.getStackTrace();
            }


            // Under "lock" the Access service is first sent "stop_access" and then, a few lines
            // below, started again, so a new selection takes effect by a stop-and-start cycle.
            if (prefs.getBoolean("lock", false) && PermissionHelper.isAccessEnabled(context, "jp.gartenia.android.rotationcontrolpro")) {
                try {
                    Intent intent = new Intent(getApplicationContext(), Access.class);
                    intent.putExtra("stop_access", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startService(intent);
                } catch (Exception ex) {
                    ex.getStackTrace();
                }
            }


            // Without "lock" RotationService is simply started again; it is not stopped first.
            if (!prefs.getBoolean("lock", false)) {

                try {
                    ServiceHelper.startService(this, ".rotation2.RotationService");
                } catch (Exception ex) {
                    ex.getStackTrace();
                }
            } else {
                try {
                    if (PermissionHelper.isAccessEnabled(context, "jp.gartenia.android.rotationcontrolpro")) {
                        startService(new Intent(getApplicationContext(), Access.class));
                    }
                } catch (Exception ex) {
                    ex.getStackTrace();
                }
            }
            try {
                ServiceHelper.startService(this, ".rotation2.NotifiService");
            } catch (Exception ex) {
                ex.getStackTrace();
            }
            try {
                // Same DetectService rule as in setupMainLayout: per-app mode on and detection not
                // by accessibility.
                if (prefs.getBoolean("app_betsu", true) && !prefs.getBoolean("detect_by_accessibility", true)) {
                    {
                        ServiceHelper.startService(this, ".rotation2.DetectService");
                    }
                }
            } catch (Exception ex) {
                ex.getStackTrace();
            }

        } else {


            // Power off: the same teardown as in setupMainLayout, run unconditionally rather than
            // only when something is active.
            if (!prefs.getBoolean("lock", false)) {

                try {
                    if (ServiceHelper.isServiceRunning(context, "rotation2.RotationService")) {
                        ServiceHelper.stopService(this, ".rotation2.RotationService");

                    }
                } catch (Exception ex) {
                    ex.getStackTrace();
                }
            } else {
                try {
                    if (PermissionHelper.isAccessEnabled(context, "jp.gartenia.android.rotationcontrolpro")) {
                        Intent intent = new Intent(getApplicationContext(), Access.class);
                        intent.putExtra("stop_access", true);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startService(intent);
                    }
                } catch (Exception ex) {
                    ex.getStackTrace();
                }
            }
            try {
                if (ServiceHelper.isServiceRunning(context, "rotation2.NotifiService")) {
                    ServiceHelper.stopService(this, ".rotation2.NotifiService");

                }
            } catch (Exception ex) {
                ex.getStackTrace();
            }
            try {
                if (ServiceHelper.isServiceRunning(context, "rotation2.DetectService")) {
                    ServiceHelper.stopService(this, ".rotation2.DetectService");

                }
            } catch (Exception ex) {
                ex.getStackTrace();
            }


        }
    }

    /**
     * Sets the switch from the power flag and, when power is on but nothing is active, starts the
     * services. Because setChecked comes first, a null switch throws before any start, and the
     * outer catch then skips the start; setupMainLayout has already done it just before.
     */
    public void syncPowerSwitch() {
        try {
            if (prefs.getBoolean("dousatyuu", true)) {

                // The switch is updated before the service check so the visible state never lags
                // behind the flag while services start.
                power.setChecked(true);


                if (!ServiceHelper.isActive(context)) {

                    if (!prefs.getBoolean("lock", false)) {

                        try {
                            ServiceHelper.startService(this, ".rotation2.RotationService");
                        } catch (Exception ex) {
                            ex.getStackTrace();
                        }
                    } else {
                        try {
                            if (PermissionHelper.isAccessEnabled(context, "jp.gartenia.android.rotationcontrolpro")) {
                                context.startService(new Intent(context.getApplicationContext(), Access.class));
                            }
                        } catch (Exception ex) {
                            ex.getStackTrace();
                        }
                    }
                    try {
                        ServiceHelper.startService(this, ".rotation2.NotifiService");
                    } catch (Exception ex) {
                        ex.getStackTrace();
                    }
                    try {
                        if (prefs.getBoolean("app_betsu", true) && !prefs.getBoolean("detect_by_accessibility", true)) {
                            {
                                ServiceHelper.startService(this, ".rotation2.DetectService");
                            }
                        }
                    } catch (Exception ex) {
                        ex.getStackTrace();
                    }

                }

            } else {

                // Power off only updates the switch here; stopping is left to setupMainLayout and
                // togglePowerService.
                power.setChecked(false);

            }


        } catch (Exception ex) {
            ex.getStackTrace();
        }
    }

    /**
     * Inverts the power flag. Turning on first checks the permission set PermissionHelper is asked
     * for here; if one is missing the permission screen opens and this activity finishes with the
     * flag still off. Turning off stores false and stops the services. WidgetService is started at
     * the end in every case.
     */
    public void togglePowerService() {
        try {
            if (!prefs.getBoolean("dousatyuu", true)) {
                // Only "overlay" extras are sent, and the empty package argument means no
                // accessibility package is passed along.
                if (PermissionHelper.needsPermission(this, true, false, false, false, false, false, false, false, "", false)) {
                    Intent intent = new Intent(this, MP_PermissionActivity.class);
                    intent.putExtra("overlay", true);
                    intent.putExtra("overlay_desc", getString(R.string.mp_setsumei1));
                    intent.putExtra("class_name", "jp.gartenia.android.rotationcontrolpro.rotation2.MainActivityNew");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.startActivity(intent);
                    finish();
                } else {
                    // The flag is stored before the services start, so a service that reads the
                    // preferences at startup already sees power on.
                    SharedPreferences.Editor e = prefs.edit();
                    e.putBoolean("dousatyuu", true);
                    e.apply();

                    if (!prefs.getBoolean("lock", false)) {
                        try {
                            ServiceHelper.startService(this, ".rotation2.RotationService");
                        } catch (Exception ex) {
                            ex.getStackTrace();
                        }
                    } else {
                        try {
                            if (PermissionHelper.isAccessEnabled(context, "jp.gartenia.android.rotationcontrolpro")) {
                                startService(new Intent(getApplicationContext(), Access.class));
                            }
                        } catch (Exception ex) {
                            ex.getStackTrace();
                        }
                    }
                    try {
                        ServiceHelper.startService(this, ".rotation2.NotifiService");
                    } catch (Exception ex) {
                        ex.getStackTrace();
                    }
                    try {
                        if (prefs.getBoolean("app_betsu", true) && !prefs.getBoolean("detect_by_accessibility", true)) {
                            {
                                ServiceHelper.startService(this, ".rotation2.DetectService");
                            }
                        }
                    } catch (Exception ex) {
                        ex.getStackTrace();
                    }
                }
            } else {
                // The flag is stored before the stop calls, so the stopped services and the next
                // setupMainLayout both see power off.
                SharedPreferences.Editor e = prefs.edit();
                e.putBoolean("dousatyuu", false);
                e.apply();

                if (!prefs.getBoolean("lock", false)) {
                    try {
                        if (ServiceHelper.isServiceRunning(context, "rotation2.RotationService")) {
                            ServiceHelper.stopService(this, ".rotation2.RotationService");
                        }
                    } catch (Exception ex) {
                        ex.getStackTrace();
                    }
                } else {
                    try {
                        if (PermissionHelper.isAccessEnabled(context, "jp.gartenia.android.rotationcontrolpro")) {
                            Intent intent = new Intent(getApplicationContext(), Access.class);
                            intent.putExtra("stop_access", true);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startService(intent);
                        }
                    } catch (Exception ex) {
                        ex.getStackTrace();
                    }
                }
                try {
                    if (ServiceHelper.isServiceRunning(context, "rotation2.NotifiService")) {
                        ServiceHelper.stopService(this, ".rotation2.NotifiService");
                    }
                } catch (Exception ex) {
                    ex.getStackTrace();
                }
                try {
                    if (ServiceHelper.isServiceRunning(context, "rotation2.DetectService")) {
                        ServiceHelper.stopService(this, ".rotation2.DetectService");
                    }
                } catch (Exception ex) {
                    ex.getStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.getStackTrace();
        }
        try {
            // Runs after both branches and after the permission redirect, so WidgetService is
            // started on every toggle whatever the outcome.
            ServiceHelper.startService(this, ".rotation2.WidgetService");
        } catch (Exception ex) {
            ex.getStackTrace();
        }
    }


    /**
     * Builds the eight-row rotation dialog, checks the radio button matching the stored value,
     * wires each row to its selectRotationN handler and stores the new dialog in select_dialog.
     * The explanation text is shown only in per-app mode.
     */
    void showRotationSelectDialog() {
        LayoutInflater inflater;
        LayoutInflater inflater_;
        View content_;
        View title_;
        TextView setsumei_;
        LinearLayout setsumei_line;


        inflater = LayoutInflater.from(context);
        inflater_ = LayoutInflater.from(context);

        // Inflated with a null parent because the view becomes the dialog's content, not part of
        // the activity layout.
        content_ = inflater.inflate(R.layout.dialog_rotation_select_new, null);
        title_ = inflater_.inflate(R.layout.dialog_custom_title10, null);
        setsumei_ = content_.findViewById(R.id.setsumei);
        setsumei_line = content_.findViewById(R.id.setsumei_line);

        LinearLayout close;

        LinearLayout select0;
        LinearLayout select1;
        LinearLayout select2;
        LinearLayout select3;
        LinearLayout select4;
        LinearLayout select5;
        LinearLayout select6;
        LinearLayout select7;

        RadioButton select0_img;
        RadioButton select1_img;
        RadioButton select2_img;
        RadioButton select3_img;
        RadioButton select4_img;
        RadioButton select5_img;
        RadioButton select6_img;
        RadioButton select7_img;

        close = content_.findViewById(R.id.close);
        select0 = content_.findViewById(R.id.select0);
        select1 = content_.findViewById(R.id.select1);
        select2 = content_.findViewById(R.id.select2);
        select3 = content_.findViewById(R.id.select3);
        select4 = content_.findViewById(R.id.select4);
        select5 = content_.findViewById(R.id.select5);
        select6 = content_.findViewById(R.id.select6);
        select7 = content_.findViewById(R.id.select7);


        select0_img = content_.findViewById(R.id.select0_img);
        select1_img = content_.findViewById(R.id.select1_img);
        select2_img = content_.findViewById(R.id.select2_img);
        select3_img = content_.findViewById(R.id.select3_img);
        select4_img = content_.findViewById(R.id.select4_img);
        select5_img = content_.findViewById(R.id.select5_img);
        select6_img = content_.findViewById(R.id.select6_img);
        select7_img = content_.findViewById(R.id.select7_img);

        // The mode test here matches the one in the select handlers, so the dialog reads back the
        // same key a handler writes: "homeapp_select_button" in per-app mode, "select_button"
        // otherwise.
        if (prefs.getBoolean("per_app_rotation_auto_save", true)) {
            if (prefs.getBoolean("app_betsu", false)) {
                setsumei_.setVisibility(View.VISIBLE);
                setsumei_line.setVisibility(View.VISIBLE);
                // In per-app mode the stored value is the row index itself, so a value of N checks
                // row N; a missing key defaults to 2, checking row 2.
                if (prefs.getInt("homeapp_select_button", 2) == 0) {
                    select0_img.setChecked(true);
                    select1_img.setChecked(false);
                    select2_img.setChecked(false);
                    select3_img.setChecked(false);
                    select4_img.setChecked(false);
                    select5_img.setChecked(false);
                    select6_img.setChecked(false);
                    select7_img.setChecked(false);
                }

                if (prefs.getInt("homeapp_select_button", 2) == 1) {
                    select0_img.setChecked(false);
                    select1_img.setChecked(true);
                    select2_img.setChecked(false);
                    select3_img.setChecked(false);
                    select4_img.setChecked(false);
                    select5_img.setChecked(false);
                    select6_img.setChecked(false);
                    select7_img.setChecked(false);
                }

                if (prefs.getInt("homeapp_select_button", 2) == 2) {
                    select0_img.setChecked(false);
                    select1_img.setChecked(false);
                    select2_img.setChecked(true);
                    select3_img.setChecked(false);
                    select4_img.setChecked(false);
                    select5_img.setChecked(false);
                    select6_img.setChecked(false);
                    select7_img.setChecked(false);
                }

                if (prefs.getInt("homeapp_select_button", 2) == 3) {
                    select0_img.setChecked(false);
                    select1_img.setChecked(false);
                    select2_img.setChecked(false);
                    select3_img.setChecked(true);
                    select4_img.setChecked(false);
                    select5_img.setChecked(false);
                    select6_img.setChecked(false);
                    select7_img.setChecked(false);
                }

                if (prefs.getInt("homeapp_select_button", 2) == 4) {
                    select0_img.setChecked(false);
                    select1_img.setChecked(false);
                    select2_img.setChecked(false);
                    select3_img.setChecked(false);
                    select4_img.setChecked(true);
                    select5_img.setChecked(false);
                    select6_img.setChecked(false);
                    select7_img.setChecked(false);
                }

                if (prefs.getInt("homeapp_select_button", 2) == 5) {
                    select0_img.setChecked(false);
                    select1_img.setChecked(false);
                    select2_img.setChecked(false);
                    select3_img.setChecked(false);
                    select4_img.setChecked(false);
                    select5_img.setChecked(true);
                    select6_img.setChecked(false);
                    select7_img.setChecked(false);
                }

                if (prefs.getInt("homeapp_select_button", 2) == 6) {
                    select0_img.setChecked(false);
                    select1_img.setChecked(false);
                    select2_img.setChecked(false);
                    select3_img.setChecked(false);
                    select4_img.setChecked(false);
                    select5_img.setChecked(false);
                    select6_img.setChecked(true);
                    select7_img.setChecked(false);
                }

                if (prefs.getInt("homeapp_select_button", 2) == 7) {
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
                setsumei_.setVisibility(View.GONE);
                setsumei_line.setVisibility(View.GONE);

                // Global mode reverses the handler mapping: code 0 checks row 0, 2 checks row 1, 4
                // row 2, 5 row 3, up to 9 for row 7. A stored 1 or 3 matches no branch, so no row
                // is checked in code and the layout's own state stays.
                if (prefs.getInt("select_button", 2) == 0) {
                    select0_img.setChecked(true);
                    select1_img.setChecked(false);
                    select2_img.setChecked(false);
                    select3_img.setChecked(false);
                    select4_img.setChecked(false);
                    select5_img.setChecked(false);
                    select6_img.setChecked(false);
                    select7_img.setChecked(false);
                }

                // A missing "select_button" defaults to 2, which checks row 1.
                if (prefs.getInt("select_button", 2) == 2) {
                    select0_img.setChecked(false);
                    select1_img.setChecked(true);
                    select2_img.setChecked(false);
                    select3_img.setChecked(false);
                    select4_img.setChecked(false);
                    select5_img.setChecked(false);
                    select6_img.setChecked(false);
                    select7_img.setChecked(false);
                }

                if (prefs.getInt("select_button", 2) == 4) {
                    select0_img.setChecked(false);
                    select1_img.setChecked(false);
                    select2_img.setChecked(true);
                    select3_img.setChecked(false);
                    select4_img.setChecked(false);
                    select5_img.setChecked(false);
                    select6_img.setChecked(false);
                    select7_img.setChecked(false);
                }

                if (prefs.getInt("select_button", 2) == 5) {
                    select0_img.setChecked(false);
                    select1_img.setChecked(false);
                    select2_img.setChecked(false);
                    select3_img.setChecked(true);
                    select4_img.setChecked(false);
                    select5_img.setChecked(false);
                    select6_img.setChecked(false);
                    select7_img.setChecked(false);
                }

                if (prefs.getInt("select_button", 2) == 6) {
                    select0_img.setChecked(false);
                    select1_img.setChecked(false);
                    select2_img.setChecked(false);
                    select3_img.setChecked(false);
                    select4_img.setChecked(true);
                    select5_img.setChecked(false);
                    select6_img.setChecked(false);
                    select7_img.setChecked(false);
                }

                if (prefs.getInt("select_button", 2) == 7) {
                    select0_img.setChecked(false);
                    select1_img.setChecked(false);
                    select2_img.setChecked(false);
                    select3_img.setChecked(false);
                    select4_img.setChecked(false);
                    select5_img.setChecked(true);
                    select6_img.setChecked(false);
                    select7_img.setChecked(false);
                }

                if (prefs.getInt("select_button", 2) == 8) {
                    select0_img.setChecked(false);
                    select1_img.setChecked(false);
                    select2_img.setChecked(false);
                    select3_img.setChecked(false);
                    select4_img.setChecked(false);
                    select5_img.setChecked(false);
                    select6_img.setChecked(true);
                    select7_img.setChecked(false);
                }

                if (prefs.getInt("select_button", 2) == 9) {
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
        } else {
            // With per-app saving off, the dialog always uses the global "select_button" code and
            // hides the per-app explanation.
            setsumei_.setVisibility(View.GONE);
            setsumei_line.setVisibility(View.GONE);

            if (prefs.getInt("select_button", 2) == 0) {
                select0_img.setChecked(true);
                select1_img.setChecked(false);
                select2_img.setChecked(false);
                select3_img.setChecked(false);
                select4_img.setChecked(false);
                select5_img.setChecked(false);
                select6_img.setChecked(false);
                select7_img.setChecked(false);
            }

            if (prefs.getInt("select_button", 2) == 2) {
                select0_img.setChecked(false);
                select1_img.setChecked(true);
                select2_img.setChecked(false);
                select3_img.setChecked(false);
                select4_img.setChecked(false);
                select5_img.setChecked(false);
                select6_img.setChecked(false);
                select7_img.setChecked(false);
            }

            if (prefs.getInt("select_button", 2) == 4) {
                select0_img.setChecked(false);
                select1_img.setChecked(false);
                select2_img.setChecked(true);
                select3_img.setChecked(false);
                select4_img.setChecked(false);
                select5_img.setChecked(false);
                select6_img.setChecked(false);
                select7_img.setChecked(false);
            }

            if (prefs.getInt("select_button", 2) == 5) {
                select0_img.setChecked(false);
                select1_img.setChecked(false);
                select2_img.setChecked(false);
                select3_img.setChecked(true);
                select4_img.setChecked(false);
                select5_img.setChecked(false);
                select6_img.setChecked(false);
                select7_img.setChecked(false);
            }

            if (prefs.getInt("select_button", 2) == 6) {
                select0_img.setChecked(false);
                select1_img.setChecked(false);
                select2_img.setChecked(false);
                select3_img.setChecked(false);
                select4_img.setChecked(true);
                select5_img.setChecked(false);
                select6_img.setChecked(false);
                select7_img.setChecked(false);
            }

            if (prefs.getInt("select_button", 2) == 7) {
                select0_img.setChecked(false);
                select1_img.setChecked(false);
                select2_img.setChecked(false);
                select3_img.setChecked(false);
                select4_img.setChecked(false);
                select5_img.setChecked(true);
                select6_img.setChecked(false);
                select7_img.setChecked(false);
            }

            if (prefs.getInt("select_button", 2) == 8) {
                select0_img.setChecked(false);
                select1_img.setChecked(false);
                select2_img.setChecked(false);
                select3_img.setChecked(false);
                select4_img.setChecked(false);
                select5_img.setChecked(false);
                select6_img.setChecked(true);
                select7_img.setChecked(false);
            }

            if (prefs.getInt("select_button", 2) == 9) {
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


        // Each listener captures all eight radio buttons so the handler can uncheck every other
        // row and keep exactly one checked.
        select0.setOnClickListener(v -> selectRotation0(select0_img, select1_img, select2_img, select3_img, select4_img, select5_img, select6_img, select7_img, v));

        select1.setOnClickListener(v -> selectRotation1(select0_img, select1_img, select2_img, select3_img, select4_img, select5_img, select6_img, select7_img, v));

        select2.setOnClickListener(v -> selectRotation2(select0_img, select1_img, select2_img, select3_img, select4_img, select5_img, select6_img, select7_img, v));

        select3.setOnClickListener(v -> selectRotation3(select0_img, select1_img, select2_img, select3_img, select4_img, select5_img, select6_img, select7_img, v));

        select4.setOnClickListener(v -> selectRotation4(select0_img, select1_img, select2_img, select3_img, select4_img, select5_img, select6_img, select7_img, v));

        select5.setOnClickListener(v -> selectRotation5(select0_img, select1_img, select2_img, select3_img, select4_img, select5_img, select6_img, select7_img, v));

        select6.setOnClickListener(v -> selectRotation6(select0_img, select1_img, select2_img, select3_img, select4_img, select5_img, select6_img, select7_img, v));

        select7.setOnClickListener(v -> selectRotation7(select0_img, select1_img, select2_img, select3_img, select4_img, select5_img, select6_img, select7_img, v));

        close.setOnClickListener(v -> dismissSelectDialog(v));

        // dialog表示
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, R.style.MyDialogStyle);

        dialogBuilder.l(content_);
        dialogBuilder.e(title_);

        // The field is replaced before show, so the handlers wired above dismiss this dialog and
        // not an earlier one.
        select_dialog = dialogBuilder.a();
        select_dialog.show();
    }

    /**
     * Builds a dialog in MyDialogStyle from the strings u1 and u2, with button te604 given a null
     * listener; any exception is caught and ignored.
     */
    void showUpdateDialog() {
        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MainActivityNew.this, R.style.MyDialogStyle);

            dialogBuilder.k(getString(R.string.u1));
            dialogBuilder.g(getString(R.string.u2));

            dialogBuilder.i(getString(R.string.te604), null);


            dialogBuilder.m();


        } catch (Exception ex) {

            ex.getStackTrace();
        }
    }

    /**
     * Shows the Pro purchase dialog when the trial has ended; both buttons finish the activity,
     * one after opening the store.
     */
    void showProDialog() {
        LayoutInflater inflater;
        View content_;

        inflater = LayoutInflater.from(context);

        content_ = inflater.inflate(R.layout.dialog_pro_new, null);

        // 「購入のみ」ボタン
        // 「終了」ボタン
        LayoutRipple button1 = content_.findViewById(R.id.button1);
        // Both ripple buttons get the same speed of 120 so they react alike.
        button1.setRippleSpeed(120);
        LayoutRipple button2 = content_.findViewById(R.id.button2);
        button2.setRippleSpeed(120);

        // button1 leads to openProAndExit (store page with the "trial_expired" referrer); button2
        // leads to exitApp.
        button1.setOnClickListener(v -> openProAndExit(v));

        button2.setOnClickListener(v -> exitApp(v));

        // dialog表示
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, R.style.MyDialogStyle);


        dialogBuilder.l(content_);

        dialogBuilder.d(false);

        // Kept in proDialog; nothing else in this class dismisses it, so it stays until a button
        // ends the activity.
        proDialog = dialogBuilder.a();
        proDialog.show();
    }

    /**
     * Same construction as showUpdateDialog but with the strings aa21, aa22 and the button label
     * te901; reached from the action_different drawer item.
     */
    void showInfoDialog() {
        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MainActivityNew.this, R.style.MyDialogStyle);

            dialogBuilder.k(getString(R.string.aa21));
            dialogBuilder.g(getString(R.string.aa22));

            dialogBuilder.i(getString(R.string.te901), null);


            dialogBuilder.m();


        } catch (Exception ex) {

            ex.getStackTrace();
        }
    }


}
