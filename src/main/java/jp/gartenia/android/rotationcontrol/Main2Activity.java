/*
 * Runs the app's main screen and keeps three things in step: the on/off switch image, the
 * "dousatyuu" flag in the shared "rotation_new" preferences, and whether RotationService and
 * NotifiService are running. onCreate loads a layout for the current orientation, writes defaults
 * for missing keys, binds the views through initViews and then checks the trial period. Nested
 * dialog fragments let the user pick a "select_button" value or a "notifi_pattern" value, grant
 * overlay permission, or see trial and upgrade screens, and they restart services after a change.
 * switchImage, rotationDialog and notifiDialog are static so that the static nested dialogs and
 * the activity can reach the same objects.
 */
package jp.gartenia.android.rotationcontrol;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gc.materialdesign.views.LayoutRipple;

/**
 * Handles orientation changes itself by reloading the layout in onConfigurationChanged, and also
 * reacts to the system's close-dialogs broadcast by finishing. Every lifecycle method reads or
 * writes prefs, so prefs must be set in onCreate before anything else runs.
 */
public class Main2Activity extends FragmentActivity {

    /**
     * Starts as true and is only updated on API 23 and above, so on older devices the switch logic
     * always treats overlay drawing as permitted.
     */
    boolean overlayAllowed = true;
    /**
     * Static so that OverlayPermissionDialog can set its image. Each initViews call points it at
     * the view in the newly loaded layout, so after a rotation it refers to the current screen and
     * not the discarded one.
     */
    static ImageView switchImage;
    ImageView rotationSelectImage;
    /**
     * Set by RotationSelectDialog when it builds its dialog and dismissed by
     * onConfigurationChanged and onResume; until that dialog is first opened it is null, and the
     * resulting NullPointerException from dismiss is caught there.
     */
    static Dialog rotationDialog;
    /**
     * Same role as rotationDialog, but set by NotifiSelectDialog.
     */
    static Dialog notifiDialog;
    ImageView appImage;
    ImageView terminalImage;
    LayoutRipple proButton;

    ImageView notifiSelectImage;
    /**
     * Registered in onCreate and unregistered in onDestroy; stays null if construction or
     * registration failed, in which case the unregister call throws and the exception is caught.
     */
    CloseDialogReceiver closeReceiver = null;

    /**
     * Assigned in onCreate before initViews; the click listeners and lifecycle methods dereference
     * it without a null check.
     */
    private SharedPreferences prefs = null;


    /**
     * Refreshes overlayAllowed from Settings.canDrawOverlays without showing any UI; onResume
     * calls it before deciding whether the switch may stay on.
     */
    public void checkOverlayPermission() {
        try {
            // オーバーレイ表示の許可が得られているか
            if (Build.VERSION.SDK_INT >= 23) {
                if (!Settings.canDrawOverlays(this)) {
                    overlayAllowed = false;
                } else {
                    overlayAllowed = true;
                }
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == 1) {
                if (Build.VERSION.SDK_INT >= 23) {
                    if (!Settings.canDrawOverlays(this)) {
                        overlayAllowed = false;
                    } else {
                        overlayAllowed = true;

                        switchImage.setImageResource(R.mipmap.onswitch2);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("dousatyuu", true);
                        editor.apply();

                    }
                }
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * Called from the switch listener before it turns the feature on. overlayAllowed is set
     * synchronously so the caller can test it right after this returns; when permission is missing
     * the dialog is only queued for display, and the later outcome arrives through the dialog's
     * button and onActivityResult.
     */
    public void requestOverlayPermission() {
        // オーバーレイ表示の許可が得られているか
        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.canDrawOverlays(this)) {
                // オーバーレイ表示用のダイアログ
                overlayAllowed = false;
                // Shown with the same "dialog" tag as the other dialog fragments in this class.
                DialogFragment dialog = new OverlayPermissionDialog();
                dialog.show(getSupportFragmentManager(), "dialog");
            } else {
                overlayAllowed = true;
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView; requesting a window feature after content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The same orientation test is repeated in onConfigurationChanged, so both layouts must
        // define every view id that initViews looks up.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // landscape
            setContentView(R.layout.main3_land);
        } else {
            // portrait
            setContentView(R.layout.main3);
        }

        // MODE_MULTI_PROCESS makes getSharedPreferences reread the file, so values written by
        // another process are seen. Every dialog below opens the same "rotation_new" file
        // that the services read.
        prefs = getSharedPreferences("rotation_new", MODE_MULTI_PROCESS);

        // Writes a default only for keys that are missing, so values the user or a service already
        // stored survive each launch. All defaults go through one editor and one apply. On a first
        // launch this stores, for example, select_button 2, notifi_pattern 1, current 2, dousatyuu
        // false and reviewtime set to the current time.
        SharedPreferences.Editor editor = prefs.edit();

        if (!prefs.contains("select_button")) {
            editor.putInt("select_button", 2);
        }
        if (!prefs.contains("zenmen")) {
            editor.putBoolean("zenmen", true);
        }
        if (!prefs.contains("kirikaetyuu")) {
            editor.putBoolean("kirikaetyuu", false);
        }
        if (!prefs.contains("dousatyuu")) {
            editor.putBoolean("dousatyuu", false);
        }
        if (!prefs.contains("main_hyoujityuu")) {
            editor.putBoolean("main_hyoujityuu", true);
        }
        if (!prefs.contains("notifi_pattern")) {
            editor.putInt("notifi_pattern", 1);
        }
        if (!prefs.contains("app_betsu")) {
            editor.putBoolean("app_betsu", false);
        }
        if (!prefs.contains("app_betsu_jikkoutyuu")) {
            editor.putBoolean("app_betsu_jikkoutyuu", false);
        }
        if (!prefs.contains("charging")) {
            editor.putInt("charging", 0);
        }
        if (!prefs.contains("jack")) {
            editor.putInt("jack", 0);
        }
        if (!prefs.contains("current")) {
            editor.putInt("current", 2);
        }
        if (!prefs.contains("jyuudentyuu")) {
            editor.putBoolean("jyuudentyuu", false);
        }
        if (!prefs.contains("jacktyuu")) {
            editor.putBoolean("jacktyuu", false);
        }
        if (!prefs.contains("reviewzumi")) {
            editor.putBoolean("reviewzumi", false);
        }
        if (!prefs.contains("reviewtime")) {
            // Written only on the very first launch; the trial check below, the one-day review
            // delay and TrialInfoDialog all measure elapsed time from this value.
            editor.putLong("reviewtime", System.currentTimeMillis());
        }

        // apply writes to disk in the background but updates the in-memory values at once, so
        // initViews and the checks below already see these defaults.
        editor.apply();

        // Must run after the defaults are in place, because it reads "dousatyuu" to decide whether
        // to start or stop the services.
        initViews();

        try {
            // Listens for Intent.ACTION_CLOSE_SYSTEM_DIALOGS; when that broadcast arrives,
            // CloseDialogReceiver finishes this activity.
            this.closeReceiver = new CloseDialogReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            this.registerReceiver(this.closeReceiver, filter);
        } catch (Exception e) {
            e.getStackTrace();
        }


        // Trial check: elapsed milliseconds since reviewtime are compared with the trial_period
        // string resource parsed as an int. That resource must hold a plain decimal integer,
        // otherwise Integer.parseInt throws NumberFormatException here and onCreate fails. For
        // example, if reviewtime is 1,000,000 ms before now and the resource parses to 500,000,
        // the trial has ended.
        if (System.currentTimeMillis() - prefs.getLong("reviewtime", 0) > Integer.parseInt(getString(R.string.trial_period))) {
            // After the trial ends the feature is forced off on every launch, even if initViews
            // just turned it on and started the services.
            SharedPreferences.Editor editor2 = prefs.edit();
            editor2.putBoolean("dousatyuu", false);
            editor2.apply();

            switchImage.setImageResource(R.mipmap.offswitch2);
            // Each service is stopped only if the running-services scan finds it, unlike the
            // switch listener, which stops both without checking.
            if (isRotationServiceRunning()) {
                stopService(new Intent(getApplicationContext(),
                        RotationService.class));
            }
            if (isNotifiServiceRunning()) {
                stopService(new Intent(getApplicationContext(),
                        NotifiService.class));
            }

            try {
                // ProUpgradeDialog cannot be cancelled and both of its buttons finish this
                // activity, so after the trial the screen can only be left.
                DialogFragment dialog = new ProUpgradeDialog();
                dialog.show(getSupportFragmentManager(), "dialog");
            } catch (Exception e) {
                e.getStackTrace();
            }
        } else {

            // Opens the Review activity when "reviewzumi" is still false and reviewtime is more
            // than 86400000 ms (24 × 60 × 60 × 1000, one day) in the past. Nothing here sets
            // "reviewzumi", so while the trial runs this repeats on each onCreate until another
            // component stores it as true.
            if (!prefs.getBoolean("reviewzumi", false) && prefs.getLong("reviewtime", 0) < System.currentTimeMillis() - 86400000L) {
                try {
                    Intent intent = new Intent(Main2Activity.this, Review.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }

        }
    }

    /**
     * Binds the views of the layout that was just set and reattaches all listeners; onCreate and
     * onConfigurationChanged both call it right after setContentView. It also brings the services
     * in line with the stored flag, so rotating the screen can start or stop them.
     */
    public void initViews() {
        switchImage = findViewById(R.id.dousa_switch);
        rotationSelectImage = findViewById(R.id.img1);
        notifiSelectImage = findViewById(R.id.img2);
        appImage = findViewById(R.id.img3);
        terminalImage = findViewById(R.id.img4);
        proButton = findViewById(R.id.button2);

        // The ripple speed is set on every bind because a new layout creates a new LayoutRipple.
        proButton.setRippleSpeed(120);
        proButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    DialogFragment dialog = new TrialInfoDialog();
                    dialog.show(getSupportFragmentManager(), "dialog");

                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        });


        // The two blocks below test the same key and nothing between them changes it, so exactly
        // one of them runs.
        if (prefs.getBoolean("dousatyuu", true)) {

            switchImage.setImageResource(R.mipmap.onswitch2);
            // Both services are started only when RotationService is absent; NotifiService's own
            // state is not checked, so if it stopped alone while RotationService kept running it
            // is not restarted here.
            if (!isRotationServiceRunning()) {

                try {
                    startService(new Intent(getApplicationContext(),
                            RotationService.class));
                } catch (Exception e) {
                    e.getStackTrace();
                }
                try {
                    startService(new Intent(getApplicationContext(),
                            NotifiService.class));
                } catch (Exception e) {
                    e.getStackTrace();
                }

            }
        }

        // Likewise both services are stopped only when RotationService is found running.
        if (!prefs.getBoolean("dousatyuu", true)) {
            switchImage.setImageResource(R.mipmap.offswitch2);

            if (isRotationServiceRunning()) {
                try {
                    stopService(new Intent(getApplicationContext(),
                            RotationService.class));
                } catch (Exception e) {
                    e.getStackTrace();
                }
                try {
                    stopService(new Intent(getApplicationContext(),
                            NotifiService.class));
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        }

        // Toggles the feature. Turning it off needs no permission; turning it on first checks
        // overlay permission.
        switchImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Off path: the flag is written before the services are stopped, and both stops
                // run even if a service is not running, with any exception caught.
                if (prefs.getBoolean("dousatyuu", true)) {

                    switchImage.setImageResource(R.mipmap.offswitch2);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("dousatyuu", false);
                    editor.apply();
                    try {
                        stopService(new Intent(getApplicationContext(),
                                RotationService.class));
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                    try {
                        stopService(new Intent(getApplicationContext(),
                                NotifiService.class));
                    } catch (Exception e) {
                        e.getStackTrace();
                    }

                } else {

                    // If permission is missing this shows OverlayPermissionDialog and leaves
                    // overlayAllowed false, so nothing below runs and the switch stays off until
                    // the dialog's button or onActivityResult turns it on.
                    requestOverlayPermission();

                    // On API below 23 overlayAllowed is still true, so the feature turns on
                    // directly.
                    if (overlayAllowed) {
                        switchImage.setImageResource(R.mipmap.onswitch2);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("dousatyuu", true);
                        editor.apply();
                        try {
                            startService(new Intent(getApplicationContext(),
                                    RotationService.class));
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                        try {
                            startService(new Intent(getApplicationContext(),
                                    NotifiService.class));
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }
                }
            }
        });

        // The dialog stores itself in the static rotationDialog when it builds its window.
        rotationSelectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    DialogFragment dialog = new RotationSelectDialog();
                    dialog.show(getSupportFragmentManager(), "dialog");

                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        });
        // The dialog stores itself in the static notifiDialog when it builds its window.
        notifiSelectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    DialogFragment dialog = new NotifiSelectDialog();
                    dialog.show(getSupportFragmentManager(), "dialog");

                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        });

        appImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    // FLAG_ACTIVITY_NEW_TASK is set with setFlags, replacing any earlier flags,
                    // and FLAG_ACTIVITY_NO_ANIMATION is then added, so the new screen opens
                    // without a transition.
                    Intent intent = new Intent(getApplicationContext(), AppActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        });

        terminalImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    // Opened with the same flag pair as AppActivity above.
                    Intent intent = new Intent(getApplicationContext(), TerminalActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            rotationDialog.dismiss();
        } catch (Exception e) {
            e.getStackTrace();
        }
        try {
            notifiDialog.dismiss();
        } catch (Exception e) {
            e.getStackTrace();
        }

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // landscape
            setContentView(R.layout.main3_land);
        } else {
            // portrait
            setContentView(R.layout.main3);
        }
        initViews();


        // Called last here; the reload above does not depend on anything the superclass does with
        // the new configuration.
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("main_hyoujityuu", true);
            editor.apply();
        } catch (Exception e) {
            e.getStackTrace();
        }
        try {
            // The user may have granted or revoked the permission in system settings while the
            // activity was hidden, so it is read again before acting on the flag.
            checkOverlayPermission();
            if (overlayAllowed) {

                // With permission present and the flag on, services are started when
                // RotationService is not running; this is also how the services start after
                // OverlayPermissionDialog or onActivityResult set the flag to true.
                if (prefs.getBoolean("dousatyuu", true)) {


                    switchImage.setImageResource(R.mipmap.onswitch2);
                    if (!isRotationServiceRunning()) {
                        try {
                            startService(new Intent(getApplicationContext(),
                                    RotationService.class));
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                        try {
                            startService(new Intent(getApplicationContext(),
                                    NotifiService.class));
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }

                }
                if (!prefs.getBoolean("dousatyuu", true)) {


                    switchImage.setImageResource(R.mipmap.offswitch2);
                }
            }
            // Without permission the flag is forced false and the image turned off; this undoes
            // the flag that OverlayPermissionDialog stored before the user returned from settings
            // without granting. Only the flag and image change in this branch.
            if (!overlayAllowed) {
                switchImage.setImageResource(R.mipmap.offswitch2);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("dousatyuu", false);
                editor.apply();
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
        try {
            // Dismissed on every resume, so a selection dialog does not survive the activity going
            // to the background.
            rotationDialog.dismiss();
        } catch (Exception e) {
            e.getStackTrace();
        }
        try {
            notifiDialog.dismiss();
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    @Override
    public void onStop() {
        // Marks the main screen as no longer shown; paired with the write in onResume.
        super.onStop();

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("main_hyoujityuu", false);
        editor.apply();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // Removes the receiver registered in onCreate so it does not outlive the activity; the
            // catch covers a receiver that was never registered.
            this.unregisterReceiver(this.closeReceiver);
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * Scans ActivityManager.getRunningServices and matches the fully qualified class name of
     * RotationService. From API 26 on, that call returns only the caller's own services, which
     * still includes this app's services. Any exception makes the result false, so callers then
     * try to start the service again.
     */
    private boolean isRotationServiceRunning() {
        try {
            ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(
                    Integer.MAX_VALUE)) {
                if ("jp.gartenia.android.rotationcontrol.RotationService".equals(
                        service.service.getClassName())) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
        return false;
    }

    /**
     * Same scan as isRotationServiceRunning, matching NotifiService instead.
     */
    private boolean isNotifiServiceRunning() {
        try {
            ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(
                    Integer.MAX_VALUE)) {
                if ("jp.gartenia.android.rotationcontrol.NotifiService".equals(
                        service.service.getClassName())) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
        return false;
    }

    /**
     * Non-static inner class so it can call the enclosing activity's finish; any broadcast
     * matching its filter closes the main screen.
     */
    public class CloseDialogReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context,
                              Intent intent) {
            finish();
        }
    }

    @SuppressLint("ValidFragment")
    public static class OverlayPermissionDialog extends DialogFragment {
        TextView settingsButton;
        private SharedPreferences prefs = null;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // Lets the button handler store the flag without going through the activity's prefs
            // field.
            prefs = getActivity().getSharedPreferences("rotation_new", MODE_MULTI_PROCESS);

            Dialog dialog = new Dialog(getActivity());
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.setContentView(R.layout.dialog_overlay_permission2);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            try {
                settingsButton = (TextView) dialog.findViewById(R.id.dialog_button2);
                settingsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // 許可設定画面を起動する
                            Intent intent = new Intent(
                                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                    Uri.parse("package:" + getActivity().getPackageName()));
                            // Started through the activity and not the fragment, so the activity's
                            // onActivityResult receives request code 1 unchanged instead of a
                            // fragment-encoded code.
                            getActivity().startActivityForResult(intent, 1);
                        } catch (Exception e) {
                            e.getStackTrace();
                        }

                        // The switch and flag are set on as soon as the settings screen is
                        // launched, before the user decides. onActivityResult confirms this on a
                        // grant, and onResume resets the flag to false if permission is still
                        // missing.
                        try {
                            switchImage.setImageResource(R.mipmap.onswitch2);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("dousatyuu", true);
                            editor.apply();
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                        // Dismissed after both steps, whether or not either one threw.
                        dismiss();
                    }

                });
            } catch (Exception e) {
                e.getStackTrace();
            }
            return dialog;
        }


    }

    @SuppressLint("ValidFragment")
    public static class RotationSelectDialog extends DialogFragment {

        ImageView option0Radio;
        LinearLayout option0Layout;
        ImageView option1Radio;
        LinearLayout option1Layout;
        ImageView option2Radio;
        LinearLayout option2Layout;
        ImageView option3Radio;
        LinearLayout option3Layout;
        ImageView option4Radio;
        LinearLayout option4Layout;
        ImageView option5Radio;
        LinearLayout option5Layout;
        ImageView option6Radio;
        LinearLayout option6Layout;
        ImageView option7Radio;
        LinearLayout option7Layout;

        private SharedPreferences prefs = null;

        /**
         * Runs after a new "select_button" is applied. With the feature on it starts
         * TsunagiService, then stops and starts RotationService, so RotationService restarts even
         * if it was already running, and starts NotifiService. With the feature off it stops
         * RotationService and NotifiService instead, and TsunagiService is not started.
         */
        public void restartServices() {
            if (prefs.getBoolean("dousatyuu", true)) {
                try {
                    getActivity().startService(new Intent(getActivity().getApplicationContext(),
                            TsunagiService.class));
                } catch (Exception e) {
                    e.getStackTrace();
                }
                try {
                    getActivity().stopService(new Intent(getActivity().getApplicationContext(),
                            RotationService.class));
                } catch (Exception e) {
                    e.getStackTrace();
                }
                try {
                    getActivity().startService(new Intent(getActivity().getApplicationContext(),
                            RotationService.class));
                } catch (Exception e) {
                    e.getStackTrace();
                }
                try {
                    getActivity().startService(new Intent(getActivity().getApplicationContext(),
                            NotifiService.class));
                } catch (Exception e) {
                    e.getStackTrace();
                }

            }
            if (!prefs.getBoolean("dousatyuu", true)) {
                try {
                    getActivity().stopService(new Intent(getActivity().getApplicationContext(),
                            RotationService.class));
                } catch (Exception e) {
                    e.getStackTrace();
                }
                try {
                    getActivity().stopService(new Intent(getActivity().getApplicationContext(),
                            NotifiService.class));
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            prefs = getActivity().getSharedPreferences("rotation_new", MODE_MULTI_PROCESS);

            // Assigned to the static field so the activity can dismiss it on rotation and resume;
            // each opening replaces the previous reference.
            rotationDialog = new Dialog(getActivity());
            rotationDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            rotationDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // The layout must provide select0..select7 rows and select0_img..select7_img images;
            // findViewById returns null for a missing id and the setImageResource calls below
            // would then throw.
            rotationDialog.setContentView(R.layout.dialog_rotation_select_old);
            rotationDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            option0Layout = (LinearLayout) rotationDialog.findViewById(R.id.select0);
            option1Layout = (LinearLayout) rotationDialog.findViewById(R.id.select1);
            option2Layout = (LinearLayout) rotationDialog.findViewById(R.id.select2);
            option3Layout = (LinearLayout) rotationDialog.findViewById(R.id.select3);
            option4Layout = (LinearLayout) rotationDialog.findViewById(R.id.select4);
            option5Layout = (LinearLayout) rotationDialog.findViewById(R.id.select5);
            option6Layout = (LinearLayout) rotationDialog.findViewById(R.id.select6);
            option7Layout = (LinearLayout) rotationDialog.findViewById(R.id.select7);
            option0Radio = (ImageView) rotationDialog.findViewById(R.id.select0_img);
            option1Radio = (ImageView) rotationDialog.findViewById(R.id.select1_img);
            option2Radio = (ImageView) rotationDialog.findViewById(R.id.select2_img);
            option3Radio = (ImageView) rotationDialog.findViewById(R.id.select3_img);
            option4Radio = (ImageView) rotationDialog.findViewById(R.id.select4_img);
            option5Radio = (ImageView) rotationDialog.findViewById(R.id.select5_img);
            option6Radio = (ImageView) rotationDialog.findViewById(R.id.select6_img);
            option7Radio = (ImageView) rotationDialog.findViewById(R.id.select7_img);

            // Marks the stored value's row as selected. If the stored value is not one of 0, 2, 4,
            // 5, 6, 7, 8 or 9, none of these blocks match and every radio keeps the image from the
            // layout.
            if (prefs.getInt("select_button", 2) == 0) {
                option0Radio.setImageResource(R.mipmap.radio_on);
                option1Radio.setImageResource(R.mipmap.radio_off);
                option2Radio.setImageResource(R.mipmap.radio_off);
                option3Radio.setImageResource(R.mipmap.radio_off);
                option4Radio.setImageResource(R.mipmap.radio_off);
                option5Radio.setImageResource(R.mipmap.radio_off);
                option6Radio.setImageResource(R.mipmap.radio_off);
                option7Radio.setImageResource(R.mipmap.radio_off);
            }
            if (prefs.getInt("select_button", 2) == 2) {
                option0Radio.setImageResource(R.mipmap.radio_off);
                option1Radio.setImageResource(R.mipmap.radio_on);
                option2Radio.setImageResource(R.mipmap.radio_off);
                option3Radio.setImageResource(R.mipmap.radio_off);
                option4Radio.setImageResource(R.mipmap.radio_off);
                option5Radio.setImageResource(R.mipmap.radio_off);
                option6Radio.setImageResource(R.mipmap.radio_off);
                option7Radio.setImageResource(R.mipmap.radio_off);
            }
            if (prefs.getInt("select_button", 2) == 4) {
                option0Radio.setImageResource(R.mipmap.radio_off);
                option2Radio.setImageResource(R.mipmap.radio_on);
                option1Radio.setImageResource(R.mipmap.radio_off);
                option3Radio.setImageResource(R.mipmap.radio_off);
                option4Radio.setImageResource(R.mipmap.radio_off);
                option5Radio.setImageResource(R.mipmap.radio_off);
                option6Radio.setImageResource(R.mipmap.radio_off);
                option7Radio.setImageResource(R.mipmap.radio_off);
            }
            if (prefs.getInt("select_button", 2) == 5) {
                option0Radio.setImageResource(R.mipmap.radio_off);
                option3Radio.setImageResource(R.mipmap.radio_on);
                option2Radio.setImageResource(R.mipmap.radio_off);
                option1Radio.setImageResource(R.mipmap.radio_off);
                option4Radio.setImageResource(R.mipmap.radio_off);
                option5Radio.setImageResource(R.mipmap.radio_off);
                option6Radio.setImageResource(R.mipmap.radio_off);
                option7Radio.setImageResource(R.mipmap.radio_off);
            }
            if (prefs.getInt("select_button", 2) == 6) {
                option0Radio.setImageResource(R.mipmap.radio_off);
                option4Radio.setImageResource(R.mipmap.radio_on);
                option2Radio.setImageResource(R.mipmap.radio_off);
                option3Radio.setImageResource(R.mipmap.radio_off);
                option1Radio.setImageResource(R.mipmap.radio_off);
                option5Radio.setImageResource(R.mipmap.radio_off);
                option6Radio.setImageResource(R.mipmap.radio_off);
                option7Radio.setImageResource(R.mipmap.radio_off);
            }
            if (prefs.getInt("select_button", 2) == 7) {
                option0Radio.setImageResource(R.mipmap.radio_off);
                option5Radio.setImageResource(R.mipmap.radio_on);
                option2Radio.setImageResource(R.mipmap.radio_off);
                option3Radio.setImageResource(R.mipmap.radio_off);
                option4Radio.setImageResource(R.mipmap.radio_off);
                option1Radio.setImageResource(R.mipmap.radio_off);
                option6Radio.setImageResource(R.mipmap.radio_off);
                option7Radio.setImageResource(R.mipmap.radio_off);
            }
            if (prefs.getInt("select_button", 2) == 8) {
                option0Radio.setImageResource(R.mipmap.radio_off);
                option6Radio.setImageResource(R.mipmap.radio_on);
                option2Radio.setImageResource(R.mipmap.radio_off);
                option3Radio.setImageResource(R.mipmap.radio_off);
                option4Radio.setImageResource(R.mipmap.radio_off);
                option5Radio.setImageResource(R.mipmap.radio_off);
                option1Radio.setImageResource(R.mipmap.radio_off);
                option7Radio.setImageResource(R.mipmap.radio_off);
            }
            if (prefs.getInt("select_button", 2) == 9) {
                option0Radio.setImageResource(R.mipmap.radio_off);
                option7Radio.setImageResource(R.mipmap.radio_on);
                option2Radio.setImageResource(R.mipmap.radio_off);
                option3Radio.setImageResource(R.mipmap.radio_off);
                option4Radio.setImageResource(R.mipmap.radio_off);
                option5Radio.setImageResource(R.mipmap.radio_off);
                option6Radio.setImageResource(R.mipmap.radio_off);
                option1Radio.setImageResource(R.mipmap.radio_off);
            }


            option0Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // While "kirikaetyuu" is true the tap changes nothing, but the dialog still
                    // closes after 100 ms below.
                    if (!prefs.getBoolean("kirikaetyuu", false)) {
                        option0Radio.setImageResource(R.mipmap.radio_on);
                        option1Radio.setImageResource(R.mipmap.radio_off);
                        option2Radio.setImageResource(R.mipmap.radio_off);
                        option3Radio.setImageResource(R.mipmap.radio_off);
                        option4Radio.setImageResource(R.mipmap.radio_off);
                        option5Radio.setImageResource(R.mipmap.radio_off);
                        option6Radio.setImageResource(R.mipmap.radio_off);
                        option7Radio.setImageResource(R.mipmap.radio_off);
                        SharedPreferences.Editor editor = prefs.edit();

                        // The old value is read before the new one is put, so "tsunagi" holds the
                        // previous selection. For example, with select_button 5, tapping row 0
                        // stores tsunagi 5 and select_button 0.
                        editor.putInt("tsunagi", prefs.getInt("select_button", 2));
                        editor.putInt("select_button", 0);
                        editor.apply();
                        // apply has already updated the in-memory values, so restartServices reads
                        // the current "dousatyuu" flag.
                        restartServices();
                    }

                    // Dismissing after 100 ms keeps the updated radio image on screen briefly
                    // before the dialog closes.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    }, 100);
                }
            });
            // Row 1 stores 2, the value that onCreate writes as the default.
            option1Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (!prefs.getBoolean("kirikaetyuu", false)) {
                        option0Radio.setImageResource(R.mipmap.radio_off);
                        option1Radio.setImageResource(R.mipmap.radio_on);
                        option2Radio.setImageResource(R.mipmap.radio_off);
                        option3Radio.setImageResource(R.mipmap.radio_off);
                        option4Radio.setImageResource(R.mipmap.radio_off);
                        option5Radio.setImageResource(R.mipmap.radio_off);
                        option6Radio.setImageResource(R.mipmap.radio_off);
                        option7Radio.setImageResource(R.mipmap.radio_off);
                        SharedPreferences.Editor editor = prefs.edit();

                        editor.putInt("tsunagi", prefs.getInt("select_button", 2));
                        editor.putInt("select_button", 2);
                        editor.apply();
                        restartServices();
                    }

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    }, 100);
                }
            });

            // Row 2 stores 4; from here on the row number and the stored value differ by two or
            // more.
            option2Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (!prefs.getBoolean("kirikaetyuu", false)) {
                        option0Radio.setImageResource(R.mipmap.radio_off);
                        option2Radio.setImageResource(R.mipmap.radio_on);
                        option1Radio.setImageResource(R.mipmap.radio_off);
                        option3Radio.setImageResource(R.mipmap.radio_off);
                        option4Radio.setImageResource(R.mipmap.radio_off);
                        option5Radio.setImageResource(R.mipmap.radio_off);
                        option6Radio.setImageResource(R.mipmap.radio_off);
                        option7Radio.setImageResource(R.mipmap.radio_off);
                        SharedPreferences.Editor editor = prefs.edit();

                        editor.putInt("tsunagi", prefs.getInt("select_button", 2));
                        editor.putInt("select_button", 4);
                        editor.apply();
                        restartServices();
                    }

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    }, 100);
                }
            });

            // Row 3 stores 5.
            option3Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (!prefs.getBoolean("kirikaetyuu", false)) {
                        option0Radio.setImageResource(R.mipmap.radio_off);
                        option3Radio.setImageResource(R.mipmap.radio_on);
                        option2Radio.setImageResource(R.mipmap.radio_off);
                        option1Radio.setImageResource(R.mipmap.radio_off);
                        option4Radio.setImageResource(R.mipmap.radio_off);
                        option5Radio.setImageResource(R.mipmap.radio_off);
                        option6Radio.setImageResource(R.mipmap.radio_off);
                        option7Radio.setImageResource(R.mipmap.radio_off);
                        SharedPreferences.Editor editor = prefs.edit();

                        editor.putInt("tsunagi", prefs.getInt("select_button", 2));
                        editor.putInt("select_button", 5);
                        editor.apply();
                        restartServices();
                    }

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    }, 100);
                }
            });

            // Row 4 stores 6.
            option4Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (!prefs.getBoolean("kirikaetyuu", false)) {
                        option0Radio.setImageResource(R.mipmap.radio_off);
                        option4Radio.setImageResource(R.mipmap.radio_on);
                        option2Radio.setImageResource(R.mipmap.radio_off);
                        option3Radio.setImageResource(R.mipmap.radio_off);
                        option1Radio.setImageResource(R.mipmap.radio_off);
                        option5Radio.setImageResource(R.mipmap.radio_off);
                        option6Radio.setImageResource(R.mipmap.radio_off);
                        option7Radio.setImageResource(R.mipmap.radio_off);
                        SharedPreferences.Editor editor = prefs.edit();

                        editor.putInt("tsunagi", prefs.getInt("select_button", 2));
                        editor.putInt("select_button", 6);
                        editor.apply();
                        restartServices();
                    }

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    }, 100);
                }
            });

            // Row 5 stores 7.
            option5Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (!prefs.getBoolean("kirikaetyuu", false)) {
                        option0Radio.setImageResource(R.mipmap.radio_off);
                        option5Radio.setImageResource(R.mipmap.radio_on);
                        option2Radio.setImageResource(R.mipmap.radio_off);
                        option3Radio.setImageResource(R.mipmap.radio_off);
                        option4Radio.setImageResource(R.mipmap.radio_off);
                        option1Radio.setImageResource(R.mipmap.radio_off);
                        option6Radio.setImageResource(R.mipmap.radio_off);
                        option7Radio.setImageResource(R.mipmap.radio_off);
                        SharedPreferences.Editor editor = prefs.edit();

                        editor.putInt("tsunagi", prefs.getInt("select_button", 2));
                        editor.putInt("select_button", 7);
                        editor.apply();
                        restartServices();
                    }

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    }, 100);
                }
            });

            // Row 6 stores 8.
            option6Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (!prefs.getBoolean("kirikaetyuu", false)) {
                        option0Radio.setImageResource(R.mipmap.radio_off);
                        option6Radio.setImageResource(R.mipmap.radio_on);
                        option2Radio.setImageResource(R.mipmap.radio_off);
                        option3Radio.setImageResource(R.mipmap.radio_off);
                        option4Radio.setImageResource(R.mipmap.radio_off);
                        option5Radio.setImageResource(R.mipmap.radio_off);
                        option1Radio.setImageResource(R.mipmap.radio_off);
                        option7Radio.setImageResource(R.mipmap.radio_off);
                        SharedPreferences.Editor editor = prefs.edit();

                        editor.putInt("tsunagi", prefs.getInt("select_button", 2));
                        editor.putInt("select_button", 8);
                        editor.apply();
                        restartServices();
                    }

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    }, 100);
                }
            });

            // Row 7 stores 9, the largest value this dialog writes.
            option7Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (!prefs.getBoolean("kirikaetyuu", false)) {
                        option0Radio.setImageResource(R.mipmap.radio_off);
                        option7Radio.setImageResource(R.mipmap.radio_on);
                        option2Radio.setImageResource(R.mipmap.radio_off);
                        option3Radio.setImageResource(R.mipmap.radio_off);
                        option4Radio.setImageResource(R.mipmap.radio_off);
                        option5Radio.setImageResource(R.mipmap.radio_off);
                        option6Radio.setImageResource(R.mipmap.radio_off);
                        option1Radio.setImageResource(R.mipmap.radio_off);
                        SharedPreferences.Editor editor = prefs.edit();

                        editor.putInt("tsunagi", prefs.getInt("select_button", 2));
                        editor.putInt("select_button", 9);
                        editor.apply();
                        restartServices();
                    }

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    }, 100);
                }
            });

            // The fragment shows the dialog built here, the same object held in the static
            // rotationDialog.
            return rotationDialog;
        }
    }

    @SuppressLint("ValidFragment")
    public static class NotifiSelectDialog extends DialogFragment {

        ImageView option0Radio;
        LinearLayout option0Layout;
        ImageView option1Radio;
        LinearLayout option1Layout;
        ImageView option2Radio;
        LinearLayout option2Layout;
        private SharedPreferences prefs = null;
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            prefs = getActivity().getSharedPreferences("rotation_new", MODE_MULTI_PROCESS);

            // Stored in the static field for the same dismiss handling as rotationDialog.
            notifiDialog = new Dialog(getActivity());
            notifiDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            notifiDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            notifiDialog.setContentView(R.layout.dialog_notifi_select);
            notifiDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            option0Layout = (LinearLayout) notifiDialog.findViewById(R.id.select1);
            option1Layout = (LinearLayout) notifiDialog.findViewById(R.id.select2);
            option2Layout = (LinearLayout) notifiDialog.findViewById(R.id.select3);
            option0Radio = (ImageView) notifiDialog.findViewById(R.id.select1_img);
            option1Radio = (ImageView) notifiDialog.findViewById(R.id.select2_img);
            option2Radio = (ImageView) notifiDialog.findViewById(R.id.select3_img);

            // Pattern 1 is the default that onCreate writes; a stored value outside 1 to 3 leaves
            // every radio with the layout's image.
            if (prefs.getInt("notifi_pattern", 1) == 1) {
                option0Radio.setImageResource(R.mipmap.radio_on);
                option1Radio.setImageResource(R.mipmap.radio_off);
                option2Radio.setImageResource(R.mipmap.radio_off);
            }
            if (prefs.getInt("notifi_pattern", 1) == 2) {
                option1Radio.setImageResource(R.mipmap.radio_on);
                option0Radio.setImageResource(R.mipmap.radio_off);
                option2Radio.setImageResource(R.mipmap.radio_off);
            }
            if (prefs.getInt("notifi_pattern", 1) == 3) {
                option2Radio.setImageResource(R.mipmap.radio_on);
                option1Radio.setImageResource(R.mipmap.radio_off);
                option0Radio.setImageResource(R.mipmap.radio_off);
            }


            option0Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {


                    // The new pattern is written before NotifiService is restarted, so it is
                    // already in the in-memory preferences when the service starts.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("notifi_pattern", 1);
                    editor.apply();
                    option0Radio.setImageResource(R.mipmap.radio_on);
                    option1Radio.setImageResource(R.mipmap.radio_off);
                    option2Radio.setImageResource(R.mipmap.radio_off);

                    // NotifiService is stopped and started again only while the feature flag is
                    // on; RotationService is not touched by this dialog.
                    if (prefs.getBoolean("dousatyuu", true)) {
                        try {
                            getActivity().stopService(new Intent(getActivity().getApplicationContext(),
                                    NotifiService.class));
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                        try {
                            getActivity().startService(new Intent(getActivity().getApplicationContext(),
                                    NotifiService.class));
                        } catch (Exception e) {
                            e.getStackTrace();
                        }

                    }

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The dismiss runs 100 ms later, when the fragment may already be gone
                            // after a rotation or finish, so any exception it throws is caught.
                            try {
                                dismiss();
                            } catch (Exception e) {
                                e.getStackTrace();
                            }
                        }
                    }, 100);
                }
            });
            // Same steps as the first row, storing pattern 2.
            option1Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("notifi_pattern", 2);
                    editor.apply();
                    option1Radio.setImageResource(R.mipmap.radio_on);
                    option0Radio.setImageResource(R.mipmap.radio_off);
                    option2Radio.setImageResource(R.mipmap.radio_off);

                    if (prefs.getBoolean("dousatyuu", true)) {
                        try {
                            getActivity().stopService(new Intent(getActivity().getApplicationContext(),
                                    NotifiService.class));
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                        try {
                            getActivity().startService(new Intent(getActivity().getApplicationContext(),
                                    NotifiService.class));
                        } catch (Exception e) {
                            e.getStackTrace();
                        }

                    }

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                dismiss();
                            } catch (Exception e) {
                                e.getStackTrace();
                            }
                        }
                    }, 100);
                }
            });

            // Same steps as the first row, storing pattern 3.
            option2Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("notifi_pattern", 3);
                    editor.apply();
                    option2Radio.setImageResource(R.mipmap.radio_on);
                    option1Radio.setImageResource(R.mipmap.radio_off);
                    option0Radio.setImageResource(R.mipmap.radio_off);

                    if (prefs.getBoolean("dousatyuu", true)) {
                        try {
                            getActivity().stopService(new Intent(getActivity().getApplicationContext(),
                                    NotifiService.class));
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                        try {
                            getActivity().startService(new Intent(getActivity().getApplicationContext(),
                                    NotifiService.class));
                        } catch (Exception e) {
                            e.getStackTrace();
                        }

                    }

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                dismiss();
                            } catch (Exception e) {
                                e.getStackTrace();
                            }
                        }
                    }, 100);
                }
            });

            return notifiDialog;
        }
    }

    @SuppressLint("ValidFragment")
    public static class TrialInfoDialog extends DialogFragment {


        LayoutRipple upgradeButton;
        TextView messageText;
        private SharedPreferences prefs = null;
        /**
         * Milliseconds since reviewtime, computed in onCreateDialog.
         */
        long elapsedMillis = 0;
        /**
         * Remaining whole trial days shown to the user; 0 once the trial has ended.
         */
        long daysLeft = 0;

        /**
         * Html.fromHtml with FROM_HTML_MODE_LEGACY exists from API 24 (N); older devices use the
         * single-argument form, deprecated since then.
         */
        public static Spanned htmlToSpanned(String html) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
            } else {
                return Html.fromHtml(html);
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            prefs = getActivity().getSharedPreferences("rotation_new", MODE_MULTI_PROCESS);

            Dialog dialog = new Dialog(getActivity());
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.setContentView(R.layout.dialog_pro_click);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            upgradeButton = (LayoutRipple) dialog.findViewById(R.id.button1);
            upgradeButton.setRippleSpeed(120);

            messageText = (TextView) dialog.findViewById(R.id.text1);

            // If reviewtime is missing the default 0 makes elapsed time the full current epoch
            // time, which exceeds any int trial period, so the count shows 0.
            elapsedMillis = (System.currentTimeMillis() - prefs.getLong("reviewtime", 0));
            if (elapsedMillis < Integer.parseInt(getString(R.string.trial_period))) {
                // Integer division truncates, and the +1 counts a started day as a whole day. For
                // example, 129,600,000 ms left (1.5 days) gives 129600000 / 86400000 = 1, plus 1,
                // so 2 days; 1 ms left gives 0 + 1 = 1.
                daysLeft = (Integer.parseInt(getString(R.string.trial_period)) - elapsedMillis) / 86400000 + 1;
            }
            // The two conditions cover every case, so daysLeft is always set from the current
            // time.
            if (elapsedMillis >= Integer.parseInt(getString(R.string.trial_period))) {
                daysLeft = 0;
            }

            // The day count is passed as a format argument to the te251 string, and the formatted
            // text is then parsed as HTML.
            Spanned spanned = htmlToSpanned(getString(R.string.te251, daysLeft));
            messageText.setText(spanned);

            upgradeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Uri uri = Uri.parse("market://details?id=jp.gartenia.android.rotationcontrolpro");
                        Intent googlePlayIntent = new Intent(Intent.ACTION_VIEW, uri);
                        googlePlayIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(googlePlayIntent);
                    } catch (Exception ex) {
                        ex.getStackTrace();
                    }
                    dismiss();
                }
            });

            return dialog;
        }
    }

    @SuppressLint("ValidFragment")
    public static class ProUpgradeDialog extends DialogFragment {


        LayoutRipple upgradeButton;
        LayoutRipple closeButton;
        private SharedPreferences prefs = null;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            prefs = getActivity().getSharedPreferences("rotation_new", MODE_MULTI_PROCESS);
            Dialog dialog = new Dialog(getActivity());
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.setContentView(R.layout.dialog_pro);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // DialogFragment sets the dialog's cancelable state from its own setting, so it must
            // be disabled here as well as on the Dialog's outside-touch flag.
            setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            upgradeButton = (LayoutRipple) dialog.findViewById(R.id.button1);
            upgradeButton.setRippleSpeed(120);
            closeButton = (LayoutRipple) dialog.findViewById(R.id.button2);
            closeButton.setRippleSpeed(120);

            upgradeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Uri uri = Uri.parse("market://details?id=jp.gartenia.android.rotationcontrolpro");
                        Intent googlePlayIntent = new Intent(Intent.ACTION_VIEW, uri);
                        googlePlayIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(googlePlayIntent);
                    } catch (Exception ex) {
                        ex.getStackTrace();
                    }
                    // Finishes the activity whether or not the store could be opened, closing this
                    // dialog with it.
                    getActivity().finish();
                }
            });
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing leaves the app screen as well; there is no path that dismisses only
                    // the dialog.
                    getActivity().finish();
                }
            });

            return dialog;
        }
    }

}
