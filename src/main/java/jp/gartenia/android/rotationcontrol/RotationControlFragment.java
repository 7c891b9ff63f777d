/*
 * Builds the settings screen for per-app screen rotation, keeping every choice in the
 * SharedPreferences store "rotation_new" under the keys "app_betsu", "per_app_rotation_auto_save",
 * "detect_by_accessibility", "selected_app" and the pending flags "detect_kirikaemati1" and
 * "detect_kirikaemati2". onCreateView binds the views and static fields, then setupUi draws the
 * switches from the store and attaches the click handlers. onResume turns per-app rotation off in
 * the store when the chosen detection permission is missing, redraws, and recounts apps in the
 * background. The two nested dialog fragments write the same store and start or stop DetectService
 * and PermissionAutobackService. They reach the fragment only through its static fields, so those
 * must have been set by onCreateView first.
 */
package jp.gartenia.android.rotationcontrol;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.util.Iterator;
import java.util.List;

public class RotationControlFragment extends Fragment {

    /**
     * Assigned in onCreateView and read by the click handlers, onResume and the background count;
     * being static, it holds whatever the most recently created instance opened.
     */
    private static SharedPreferences preferences;
    /**
     * Last dialog built by AccessibilityGuideDialog; static because that nested class is static
     * and assigns it.
     */
    static Dialog guideDialog;
    /**
     * Static so DetectSelectDialog can rewrite the detection label when the user changes or
     * reverts the detection method.
     */
    static TextView detectText;
    /**
     * Filled on the background thread by PackageCountTask.doInBackground.
     */
    List<ResolveInfo> launcherActivities;
    /**
     * Fetched in PackageCountTask.onPreExecute on the main thread before doInBackground uses it.
     */
    PackageManager packageManager;
    /**
     * Last dialog built by DetectSelectDialog, assigned there in onCreateDialog.
     */
    static Dialog detectDialog;

    ImageView expandIcon;
    TextView descriptionText;
    /**
     * Whether the description text is currently shown; flipped by the expand icon's click handler.
     */
    boolean expanded=false;
    LinearLayout appRotationLayout;
    LinearLayout autoSaveLayout;
    LinearLayout appListLayout;
    LinearLayout detectLayout;
    TextView powerText,autoSaveText,selectedAppText;
    /**
     * Static so AccessibilityGuideDialog can tick it when the user chooses to enable the service.
     */
    static Switch appSwitch;
    Switch autoSaveSwitch;
    /**
     * Result of the last PackageCountTask, reset to 0 in onPreExecute and set in onPostExecute.
     */
    int selectedAppCount=0;
    /**
     * Cached result of the last isAccessibilityEnabled call; the per-app handler refreshes it
     * before reading it.
     */
    boolean accessibilityEnabled=false;
    /**
     * The hosting activity, set in onCreateView; null until then, so setupUi, the handlers and
     * both nested dialogs need that call to have run.
     */
    static Context appContext;

    /**
     * Asks AppOpsManager about the usage-stats operation for this app's uid and package; only
     * MODE_ALLOWED counts as granted, so MODE_DEFAULT, MODE_IGNORED or MODE_ERRORED all give
     * false. It needs appContext to be set.
     */
    @TargetApi(19)
    public static boolean isUsageStatsGranted() {
        AppOpsManager appOps = (AppOpsManager) appContext
                .getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), appContext.getPackageName());
        boolean granted = mode == AppOpsManager.MODE_ALLOWED;
        return granted;
    }

    /**
     * Bundles no arguments; everything the fragment shows comes from the preferences store.
     */
    public static RotationControlFragment newInstance(){
        RotationControlFragment fragment = new RotationControlFragment();
        return fragment;

    }
    /**
     * Expects the views, preferences and appContext to be bound by onCreateView. It draws the
     * stored state, then attaches handlers for the expand icon, per-app rotation, auto-save, the
     * app list and, from API 21, the detection chooser.
     */
    public void setupUi(){

        // Hides the detection row below API 21, matching the check further down that only labels
        // it and gives it a handler from API 21 up.
        if (Build.VERSION.SDK_INT < 21)detectLayout.setVisibility(View.GONE);
        // Only refreshes the cached accessibilityEnabled field; the returned value is not used
        // here.
        isAccessibilityEnabled();
        // Shows the count last stored by PackageCountTask (0 if none) so the text is filled before
        // the new count finishes.
        selectedAppText.setText(preferences.getInt("selected_app", 0)+ getString(R.string.te0012));
        // Each tap flips expanded and swaps the arrow icon and the description's visibility
        // together.
        expandIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if(expanded){
                        expanded=false;
                        expandIcon.setImageResource(R.drawable.down3_v);
                        descriptionText.setVisibility(View.GONE);
                      }else {
                        expanded=true;
                        expandIcon.setImageResource(R.drawable.up3_v);
                        descriptionText.setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {
                    e.getStackTrace();
                }

            }
        });

        //アプリ別回転
        if(preferences.getBoolean("app_betsu", false)){
            // When "app_betsu" is on, the power switch shows on; auto-save shows on only when its
            // own flag is also true, which it defaults to.
            appSwitch.setChecked(true);

            powerText.setText(getString(R.string.te0013));
            powerText.setTextColor(getResources().getColor(R.color.textColor3));

            if(preferences.getBoolean("per_app_rotation_auto_save", true)){
                autoSaveSwitch.setChecked(true);
                autoSaveText.setText(getString(R.string.te0013));
                autoSaveText.setTextColor(getResources().getColor(R.color.textColor3));
            }
        }



        // Reads the same key as the block above, so exactly one of the two runs. The off state
        // forces the auto-save switch off whatever its own flag holds.
        if(!preferences.getBoolean("app_betsu", false)){
            appSwitch.setChecked(false);

            powerText.setText(getString(R.string.te0014));
            powerText.setTextColor(getResources().getColor(R.color.textColor2));

            autoSaveSwitch.setChecked(false);
            autoSaveText.setText(getString(R.string.te0014));
            autoSaveText.setTextColor(getResources().getColor(R.color.textColor2));
        }
        //回転時自動保存


        if(!preferences.getBoolean("per_app_rotation_auto_save", true)){
            // Covers the case left by the first block: with "app_betsu" true and auto-save false,
            // power shows on and auto-save is switched off here.
            autoSaveSwitch.setChecked(false);
            autoSaveText.setText(getString(R.string.te0014));
            autoSaveText.setTextColor(getResources().getColor(R.color.textColor2));
        }

        // Toggles "app_betsu". Turning it on depends on the detection method and its permission;
        // turning it off clears both switches.
        appRotationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Off, so this tap tries to turn it on; "detect_by_accessibility" defaults to
                    // true, so accessibility detection is assumed unless the store says otherwise.
                    if (!preferences.getBoolean("app_betsu", false)) {
                        if (preferences.getBoolean("detect_by_accessibility", true)) {
                            // Re-read now because the user may have changed accessibility settings
                            // since the last check.
                            isAccessibilityEnabled();
                            if (!accessibilityEnabled) {
                                // Without the service enabled the flag is not written here;
                                // AccessibilityGuideDialog writes it when the user taps its enable
                                // button.
                                AccessibilityGuideDialog dialog =new AccessibilityGuideDialog();
                                dialog.show(getActivity().getSupportFragmentManager(), "dialog");
                            } else {

                                // Service already enabled: only the flag and the switches change;
                                // no service is started in this branch.
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putBoolean("app_betsu", true);
                                editor.apply();
                                appSwitch.setChecked(true);
                                powerText.setText(getString(R.string.te0013));
                                powerText.setTextColor(getResources().getColor(R.color.textColor3));

                                if (preferences.getBoolean("per_app_rotation_auto_save", true)) {
                                    autoSaveSwitch.setChecked(true);
                                    autoSaveText.setText(getString(R.string.te0013));
                                    autoSaveText.setTextColor(getResources().getColor(R.color.textColor3));
                                }

                            }
                        } else {
                            // Usage-stats mode without permission: on API 17 and up the flag is
                            // turned on at once and an alert explains the next step; below 17 the
                            // tap does nothing.
                            if (!isUsageStatsGranted()) {
                                if (Build.VERSION.SDK_INT >= 17) {
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putBoolean("app_betsu", true);
                                    editor.apply();
                                    appSwitch.setChecked(true);
                                    powerText.setText(getString(R.string.te0013));
                                    powerText.setTextColor(getResources().getColor(R.color.textColor3));

                                    if (preferences.getBoolean("per_app_rotation_auto_save", true)) {
                                        autoSaveSwitch.setChecked(true);
                                        autoSaveText.setText(getString(R.string.te0013));
                                        autoSaveText.setTextColor(getResources().getColor(R.color.textColor3));
                                    }

                                    // Built on appContext, the activity, so the alert belongs to
                                    // the activity window.
                                    new AlertDialog.Builder(appContext)
                                            .setTitle(getString(R.string.te30001))
                                            .setMessage(getString(R.string.te24) + "\n" + "\n" + getString(R.string.te25))
                                            .setPositiveButton(getString(R.string.te901), null)
                                            .setOnDismissListener(new AlertDialog.OnDismissListener() {
                                                @Override
                                                public void onDismiss(DialogInterface dialog) {
                                                    try {
                                                        // PermissionAutobackService is stopped and then
                                                        // started again with the extras for usage-stats
                                                        // detection. Each step sits in its own try so one
                                                        // failure does not skip the later steps.
                                                        appContext.stopService(new Intent(appContext.getApplicationContext(), PermissionAutobackService.class));
                                                    } catch (Exception e) {
                                                        e.getStackTrace();
                                                    }
                                                    try {
                                                        Intent intent = new Intent(appContext.getApplicationContext(), PermissionAutobackService.class);
                                                        intent.putExtra("detect_by_accessibility",false);
                                                        intent.putExtra("save", false);
                                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        appContext.startService(intent);

                                                    } catch (Exception e) {
                                                        e.getStackTrace();
                                                    }
                                                    try {
                                                        // Opened last, after the service has been started,
                                                        // so the user lands on the usage access settings
                                                        // screen.
                                                        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        startActivity(intent);
                                                    } catch (Exception e) {
                                                        e.getStackTrace();
                                                    }
                                                }
                                            })
                                            .create()
                                            .show();


                                }
                            } else {
                                // Permission already granted: turn on and start DetectService
                                // straight away.
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putBoolean("app_betsu", true);
                                editor.apply();
                                appSwitch.setChecked(true);
                                powerText.setText(getString(R.string.te0013));
                                powerText.setTextColor(getResources().getColor(R.color.textColor3));

                                if (preferences.getBoolean("per_app_rotation_auto_save", true)) {
                                    autoSaveSwitch.setChecked(true);
                                    autoSaveText.setText(getString(R.string.te0013));
                                    autoSaveText.setTextColor(getResources().getColor(R.color.textColor3));
                                }

                                // DetectService is started only in usage-stats mode; the off
                                // branch below likewise stops it only in that mode.
                                appContext.startService(new Intent(appContext.getApplicationContext(), DetectService.class));

                            }
                        }
                    } else {
                        // Turning off clears "app_betsu" but leaves "per_app_rotation_auto_save"
                        // as it is, so the earlier auto-save choice comes back when per-app
                        // rotation is turned on again.
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("app_betsu", false);
                        editor.apply();
                        appSwitch.setChecked(false);

                        powerText.setText(getString(R.string.te0014));
                        powerText.setTextColor(getResources().getColor(R.color.textColor2));

                        autoSaveSwitch.setChecked(false);
                        autoSaveText.setText(getString(R.string.te0014));
                        autoSaveText.setTextColor(getResources().getColor(R.color.textColor2));


                        try {
                            // In accessibility mode DetectService is not stopped here.
                            if (!preferences.getBoolean("detect_by_accessibility", true)) {
                                appContext.stopService(new Intent(appContext.getApplicationContext(), DetectService.class));
                            }
                        } catch (Exception e) {
                            e.getStackTrace();
                        }

                    }
                } catch (Exception e) {
                            e.getStackTrace();
                }
            }
        });


        // Auto-save can only be changed while "app_betsu" is on; otherwise a toast is shown and
        // the store is left unchanged.
        autoSaveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (!preferences.getBoolean("app_betsu", false)) {
                        Toast.makeText(appContext.getApplicationContext(), getString(R.string.te5002), Toast.LENGTH_LONG).show();
                    } else {
                        // The default is true, so a missing key reads as on and the first tap
                        // writes false.
                        if (!preferences.getBoolean("per_app_rotation_auto_save", true)) {
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean("per_app_rotation_auto_save", true);
                            editor.apply();
                            autoSaveSwitch.setChecked(true);
                            autoSaveText.setText(getString(R.string.te0013));
                            autoSaveText.setTextColor(getResources().getColor(R.color.textColor3));
                        } else {

                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean("per_app_rotation_auto_save", false);
                            editor.apply();
                            autoSaveSwitch.setChecked(false);
                            autoSaveText.setText(getString(R.string.te0014));
                            autoSaveText.setTextColor(getResources().getColor(R.color.textColor2));
                        }
                    }
                }catch (Exception e) {
                    e.getStackTrace();
                }

            }
        });

        // Opens the app list screen, where per-app settings are chosen; the count shown here
        // refreshes in onResume when the user comes back.
        appListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    // Built from the application context, which is why the new-task flag is set on
                    // it.
                    Intent it=new Intent(appContext.getApplicationContext(),  AppListActivity.class);
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    it.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(it);
                }catch (Exception e) {
                    e.getStackTrace();
                }
            }
        });
        // The label reflects the current detection method, and tapping the row opens the chooser
        // dialog.
        if (Build.VERSION.SDK_INT >= 21){
            if(preferences.getBoolean("detect_by_accessibility",true)){
                detectText.setText(getString(R.string.te30000));
            }else {
                detectText.setText(getString(R.string.te30001));
            }

            detectLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        // Shown with the same tag as the accessibility guide dialog.
                        DetectSelectDialog dialog =new DetectSelectDialog();
                        dialog.show(getActivity().getSupportFragmentManager(), "dialog");
                    }catch (Exception e) {
                        e.getStackTrace();
                    }
                }
            });
        }



    }
    /**
     * Returns true only when the global accessibility switch reads 1 and the colon-separated list
     * of enabled services has an entry beginning with this package's name and a slash. With
     * package "my.pkg" and list "a.b/.S:my.pkg/.R", the second entry matches and the result is
     * true. It also stores the result in accessibilityEnabled.
     */
    public boolean isAccessibilityEnabled(){
        // Reset first so that an exception or a missing entry yields false rather than a stale
        // true.
        accessibilityEnabled = false;
        try {
            ContentResolver contentResolver = appContext.getContentResolver();
            if (Settings.Secure.getInt(contentResolver, Settings.Secure.ACCESSIBILITY_ENABLED, 0) == 1) {
                String settingVal = Settings.Secure.getString(contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
                final TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
                // A null setting, meaning no services are enabled, becomes an empty string, so the
                // splitter returns no entries and the result stays false.
                splitter.setString(settingVal == null ? "" : settingVal);
                while (splitter.hasNext()) {
                    final String accessibilityService = splitter.next();
                    // Any service of this package counts; another package whose name starts with
                    // this one does not.
                    if (accessibilityService.startsWith(appContext.getPackageName() + "/")) {
                        // The loop keeps going after a match; the result is the same either way.
                        accessibilityEnabled=true;
                    }
                }
            }

        }catch (Exception e) {e.getStackTrace();}
        return accessibilityEnabled;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching, since the fragment manager adds the view to the container
        // itself.
        View view = inflater.inflate(
                R.layout.fragment1, container, false);
        //設定
        preferences = getContext().getSharedPreferences("rotation_new", Context.MODE_MULTI_PROCESS);
        NestedScrollView layout = (NestedScrollView) view.findViewById(R.id.scrollview);
        expandIcon = (ImageView) view.findViewById(R.id.expand);
        descriptionText = (TextView) view.findViewById(R.id.setsumei);
        appRotationLayout = (LinearLayout) view.findViewById(R.id.layout1);
        powerText = (TextView) view.findViewById(R.id.power_text);
        appSwitch = (Switch) view.findViewById(R.id.onoff1);
        autoSaveLayout = (LinearLayout) view.findViewById(R.id.layout2);
        autoSaveText = (TextView) view.findViewById(R.id.auto_save_text);
        autoSaveSwitch = (Switch) view.findViewById(R.id.onoff2);
        appListLayout = (LinearLayout) view.findViewById(R.id.layout3);
        selectedAppText = (TextView) view.findViewById(R.id.selected_app_text);
        detectLayout = (LinearLayout) view.findViewById(R.id.layout4);
        detectText = (TextView) view.findViewById(R.id.detect_text);
        // Must be set before setupUi, because isAccessibilityEnabled and the handlers it installs
        // go through appContext.
        appContext = getActivity();

        // Runs last, after every view and static field it touches has been bound.
        setupUi();
        return view;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    /**
     * Reconciles the store with the real permissions, redraws the switches as setupUi does, then
     * starts a new app count.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Skipped while either pending flag is set. DetectSelectDialog sets them before sending
        // the user to system settings and clears them in its own onResume after checking the
        // permission there.
        if(!preferences.getBoolean("detect_kirikaemati1",false) && !preferences.getBoolean("detect_kirikaemati2",false)){
            if(preferences.getBoolean("detect_by_accessibility",true)){
                // If the permission for the chosen method is missing, "app_betsu" is cleared in
                // the store; the redraw below then shows both switches off.
                if (!isAccessibilityEnabled()) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("app_betsu", false);
                    editor.apply();
                }
            }else {
                if (!isUsageStatsGranted()) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("app_betsu", false);
                    editor.apply();
                }
            }
        }
        //アプリ別回転
        if(preferences.getBoolean("app_betsu", false)){
            // Same redraw as in setupUi, so changes made in other screens, services or the dialogs
            // show up on return.
            appSwitch.setChecked(true);

            powerText.setText(getString(R.string.te0013));
            powerText.setTextColor(getResources().getColor(R.color.textColor3));

            if(preferences.getBoolean("per_app_rotation_auto_save", true)){
                autoSaveSwitch.setChecked(true);
                autoSaveText.setText(getString(R.string.te0013));
                autoSaveText.setTextColor(getResources().getColor(R.color.textColor3));
            }
        }



        if(!preferences.getBoolean("app_betsu", false)){
            appSwitch.setChecked(false);

            powerText.setText(getString(R.string.te0014));
            powerText.setTextColor(getResources().getColor(R.color.textColor2));

            autoSaveSwitch.setChecked(false);
            autoSaveText.setText(getString(R.string.te0014));
            autoSaveText.setTextColor(getResources().getColor(R.color.textColor2));
        }
        //回転時自動保存


        if(!preferences.getBoolean("per_app_rotation_auto_save", true)){
            autoSaveSwitch.setChecked(false);
            autoSaveText.setText(getString(R.string.te0014));
            autoSaveText.setTextColor(getResources().getColor(R.color.textColor2));
        }

        // Recounts on every resume, so edits made in the app list screen are reflected.
        new PackageCountTask(this).execute("Test");
    }

    /**
     * A non-static inner class, so it writes the fragment's fields. onPreExecute runs on the main
     * thread, doInBackground on a worker thread, and onPostExecute back on the main thread to
     * store and show the count.
     */
    public class PackageCountTask extends AsyncTask<String, Integer, String> {
        public PackageCountTask(RotationControlFragment activity) {
        }
        protected void onPreExecute() {
            //呼び出し前の準備
            packageManager = getActivity().getPackageManager();
            // Zeroed before counting; onPostExecute overwrites it with the new result.
            selectedAppCount=0;
        }
        /**
         * Counts launcher activities whose package name is a key in the store holding a nonzero
         * int. Each activity counts on its own, so a package with two launcher entries and value 3
         * stored adds 2 to the count.
         */
        protected String doInBackground(String... params) {
            int count=0;
            try {
                final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
                mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                launcherActivities = packageManager.queryIntentActivities(mainIntent, 0);
                if (launcherActivities != null) {
                    Iterator<ResolveInfo> iterator = launcherActivities.iterator();
                    while (iterator.hasNext()) {
                        try {
                            final String packageName = iterator.next().activityInfo.packageName;
                            // A key holding a non-int value makes getInt throw ClassCastException,
                            // which the inner catch absorbs, so that activity is simply not
                            // counted.
                            if (preferences.contains(packageName)) {
                                if (preferences.getInt(packageName, 0) != 0) {
                                    count++;
                                }
                            }
                        } catch (OutOfMemoryError e) {
                            System.gc();
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }
                }
            }catch (Exception e) {
                e.getStackTrace();
            }
            // Returned as text to fit the AsyncTask result type; onPostExecute parses it back to
            // an int.
            return String.valueOf(count);
        }

        protected void onPostExecute(String result) {

            try {
                // Saved as "selected_app" so setupUi can show the last count the next time the
                // view is created.
                selectedAppCount=Integer.parseInt(result);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("selected_app", selectedAppCount);
                editor.apply();
                selectedAppText.setText(selectedAppCount+ getString(R.string.te0012));
            } catch (Exception e) {
                e.getStackTrace();
            }

        }
    }

    /**
     * Full-screen, borderless guide dialog. Close just dismisses. Enable turns "app_betsu" on,
     * restarts PermissionAutobackService in accessibility mode and opens the accessibility
     * settings. It relies on the fragment's static appSwitch and appContext.
     */
    @SuppressLint("ValidFragment") public static class AccessibilityGuideDialog extends DialogFragment {
        private SharedPreferences prefs;
        TextView enableButton,closeButton;


        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Opens the same store as the fragment so both read and write the same keys.
            prefs = getActivity().getSharedPreferences("rotation_new", Context.MODE_MULTI_PROCESS);
            guideDialog = new Dialog(getActivity());
            // Must come before setContentView, because window features can only be requested
            // before content is added.
            guideDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            guideDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            guideDialog.setContentView(R.layout.dialog_user_hojyo_setsumei);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            guideDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            closeButton = (TextView)guideDialog.findViewById(R.id.dialog_button1);
            enableButton = (TextView)guideDialog.findViewById(R.id.dialog_button2);

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dismiss();

                }
            });


            enableButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    // The flag is written before the user has enabled the service. If it is still
                    // disabled when the fragment resumes, the fragment's onResume clears the flag
                    // again.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("app_betsu", true);
                    editor.apply();
                    // Only the switch is ticked here; the power text is updated by the fragment's
                    // onResume redraw.
                    appSwitch.setChecked(true);
                    try {
                        appContext.stopService(new Intent(appContext.getApplicationContext(), PermissionAutobackService.class));
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                    try {
                        Intent intent = new Intent(appContext.getApplicationContext(), PermissionAutobackService.class);
                        intent.putExtra("detect_by_accessibility",true);
                        intent.putExtra("save", false);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        appContext.startService(intent);

                    } catch (Exception e) {
                        e.getStackTrace();
                    }


                    // The settings screen is opened last, and the dialog is dismissed even if
                    // opening it fails.
                    try {
                        Intent it=new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(it);
                    }catch (Exception e) {
                        e.getStackTrace();
                    }

                    dismiss();
                }
            });

            return guideDialog;
        }
    }

    /**
     * Chooses between accessibility and usage-stats detection. If the permission is already there,
     * it switches at once. Otherwise it shows an alert whose dismissal records the choice and a
     * pending flag, restarts PermissionAutobackService and opens system settings. onResume checks
     * the permission on return and reverts the choice if it is still missing.
     */
    @SuppressLint("ValidFragment") public static class DetectSelectDialog extends DialogFragment {
        private SharedPreferences prefs;
        RadioButton accessibilityRadio,usageRadio;
        LinearLayout accessibilityOption,usageOption,closeOption;
        boolean accessibilityOn=false;

        /**
         * Same test as the fragment's isAccessibilityEnabled, but through getActivity, so it works
         * only while the dialog is attached; an exception leaves the result false.
         */
        public boolean isAccessibilityServiceEnabled() {
            try {
                accessibilityOn=false;
                ContentResolver contentResolver = getActivity().getContentResolver();
                if (Settings.Secure.getInt(contentResolver, Settings.Secure.ACCESSIBILITY_ENABLED, 0) == 1) {
                    String s = Settings.Secure.getString(contentResolver,
                            Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
                    final TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(
                            ':');
                    if (s == null)
                        s = "";
                    splitter.setString(s);

                    while (splitter.hasNext()) {
                        final String accessibilityService = splitter.next();
                        if (accessibilityService.startsWith(getActivity().getPackageName() + "/")) {
                            accessibilityOn=true;
                        }
                    }
                }
            }catch (Exception e) {e.getStackTrace();}
            return accessibilityOn;
        }
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            prefs = getActivity().getSharedPreferences("rotation_new", Context.MODE_MULTI_PROCESS);
            detectDialog = new Dialog(getActivity());
            detectDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            detectDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            detectDialog.setContentView(R.layout.dialog_detect_select);
            detectDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            accessibilityOption = (LinearLayout)detectDialog.findViewById(R.id.select1);
            usageOption = (LinearLayout)detectDialog.findViewById(R.id.select2);
            accessibilityRadio = (RadioButton)detectDialog.findViewById(R.id.select1_img);
            usageRadio = (RadioButton)detectDialog.findViewById(R.id.select2_img);
            closeOption = (LinearLayout)detectDialog.findViewById(R.id.select4);

            // The two checks read the same key, so exactly one runs and the radio pair always
            // shows one choice.
            if(prefs.getBoolean("detect_by_accessibility",true)){
                accessibilityRadio.setChecked(true);
                usageRadio.setChecked(false);
            }


            if(!prefs.getBoolean("detect_by_accessibility",true)){
                accessibilityRadio.setChecked(false);
                usageRadio.setChecked(true);
            }

            // Picks accessibility detection; without the service enabled and below API 17 the tap
            // does nothing.
            accessibilityOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (!isAccessibilityServiceEnabled()) {
                        if (Build.VERSION.SDK_INT >= 17) {

                            new AlertDialog.Builder(appContext)
                                    .setTitle(getString(R.string.te30000))
                                    .setMessage(getString(R.string.te24) + "\n" + "\n" + getString(R.string.te25))
                                    .setPositiveButton(getString(R.string.te901), null)
                                    .setOnDismissListener(new AlertDialog.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            try {
                                                SharedPreferences.Editor editor = prefs.edit();
                                                editor.putBoolean("detect_by_accessibility", true);
                                                // "detect_kirikaemati1" marks the switch as pending:
                                                // this dialog's onResume checks it on return, and
                                                // meanwhile the fragment's onResume skips its own
                                                // reconciliation.
                                                editor.putBoolean("detect_kirikaemati1", true);
                                                editor.apply();

                                                accessibilityRadio.setChecked(true);
                                                usageRadio.setChecked(false);
                                                detectText.setText(getString(R.string.te30000));
                                                try {
                                                    appContext.stopService(new Intent(appContext.getApplicationContext(), PermissionAutobackService.class));
                                                } catch (Exception e) {
                                                    e.getStackTrace();
                                                }
                                                try {
                                                    Intent intent = new Intent(appContext.getApplicationContext(), PermissionAutobackService.class);
                                                    intent.putExtra("detect_by_accessibility",true);
                                                    intent.putExtra("save", false);
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    appContext.startService(intent);

                                                } catch (Exception e) {
                                                    e.getStackTrace();
                                                }

                                                // Inside the outer try, so if opening the settings
                                                // fails, the store and the radio buttons have
                                                // already changed.
                                                Intent it=new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                                                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                startActivity(it);

                                            } catch (Exception e) {
                                                e.getStackTrace();
                                            }


                                        }
                                    })
                                    .create()
                                    .show();
                        }

                    } else {

                        // Service already enabled: switch now and stop DetectService, which the
                        // fragment runs only in usage-stats mode.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("detect_by_accessibility", true);
                        editor.apply();
                        accessibilityRadio.setChecked(true);
                        usageRadio.setChecked(false);
                        detectText.setText(getString(R.string.te30000));

                        try {
                            getActivity().stopService(new Intent(getActivity().getApplicationContext(), DetectService.class));
                        }catch (Exception e) {e.getStackTrace();}

                    }
                }
            });


            // Picks usage-stats detection; unlike the accessibility option, there is no API-level
            // guard before the alert.
            usageOption.setOnClickListener(new View.OnClickListener() {
                @TargetApi(17)
                @Override
                public void onClick(View view) {
                    if (!isUsageStatsGranted()) {
                            new AlertDialog.Builder(appContext)
                                    .setTitle(getString(R.string.te30001))
                                    .setMessage(getString(R.string.te24) + "\n" + "\n" + getString(R.string.te25))
                                    .setPositiveButton(getString(R.string.te901), null)
                                    .setOnDismissListener(new AlertDialog.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            try {

                                                SharedPreferences.Editor editor = prefs.edit();
                                                editor.putBoolean("detect_by_accessibility", false);
                                                // "detect_kirikaemati2" is the pending flag for this
                                                // switch, checked and cleared in onResume.
                                                editor.putBoolean("detect_kirikaemati2", true);
                                                editor.apply();
                                                accessibilityRadio.setChecked(false);
                                                usageRadio.setChecked(true);
                                                detectText.setText(getString(R.string.te30001));

                                                try {
                                                    appContext.stopService(new Intent(appContext.getApplicationContext(), PermissionAutobackService.class));
                                                } catch (Exception e) {
                                                    e.getStackTrace();
                                                }
                                                try {
                                                    Intent intent = new Intent(appContext.getApplicationContext(), PermissionAutobackService.class);
                                                    intent.putExtra("detect_by_accessibility",false);
                                                    intent.putExtra("save", false);
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    appContext.startService(intent);

                                                } catch (Exception e) {
                                                    e.getStackTrace();
                                                }
                                                Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                startActivity(intent);

                                            } catch (Exception e) {
                                                e.getStackTrace();
                                            }


                                        }
                                    })
                                    .create()
                                    .show();
                    } else {

                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("detect_by_accessibility", false);
                        editor.apply();
                        accessibilityRadio.setChecked(false);
                        usageRadio.setChecked(true);
                        detectText.setText(getString(R.string.te30001));

                        try {
                            // Here the default is true, so DetectService is also started when
                            // "app_betsu" is absent from the store.
                            if(prefs.getBoolean("app_betsu",true)){
                                getActivity().startService(new Intent(getActivity().getApplicationContext(), DetectService.class));
                            }
                        }catch (Exception e) {e.getStackTrace();}

                    }
                }
            });


            // Dismisses without changing anything.
            closeOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dismiss();

                }
            });

            return detectDialog;
        }

        /**
         * Runs on return from system settings. Each pending flag is cleared before its check, so
         * each check happens only once per request.
         */
        @Override
        public void onResume() {
            super.onResume();
            if(prefs.getBoolean("detect_kirikaemati1",false)){
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("detect_kirikaemati1", false);
                editor.apply();

                // The service is still disabled, so the store, the radio buttons and the
                // fragment's label fall back to usage-stats mode.
                if (!isAccessibilityServiceEnabled()) {

                    SharedPreferences.Editor editor2 = prefs.edit();
                    editor2.putBoolean("detect_by_accessibility", false);
                    editor2.apply();
                    accessibilityRadio.setChecked(false);
                    usageRadio.setChecked(true);
                    detectText.setText(getString(R.string.te30001));

                }else {
                    // The service is enabled now, so DetectService, used only for usage-stats
                    // detection, is stopped.
                    getActivity().stopService(new Intent(getActivity().getApplicationContext(), DetectService.class));
                }

            }
            if(prefs.getBoolean("detect_kirikaemati2",false)){
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("detect_kirikaemati2", false);
                editor.apply();

                // Permission still not granted: fall back to accessibility detection in the store
                // and the UI.
                if (!isUsageStatsGranted()) {

                    SharedPreferences.Editor editor2 = prefs.edit();
                    editor2.putBoolean("detect_by_accessibility", true);
                    editor2.apply();
                    accessibilityRadio.setChecked(true);
                    usageRadio.setChecked(false);
                    detectText.setText(getString(R.string.te30000));

                }else {
                    // With permission granted, DetectService starts only if per-app rotation is
                    // on; the default here is false.
                    if (prefs.getBoolean("app_betsu", false)) {
                        getActivity().startService(new Intent(getActivity().getApplicationContext(), DetectService.class));
                    }
                }
            }
        }
    }
}
