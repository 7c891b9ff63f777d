/*
 * Drives the main screen. onCreate seeds missing defaults in the "rotation_new" preferences,
 * applies the stored theme, and builds the toolbar, drawer and bottom navigation. onResume rebinds
 * the drawer switches in setupViews and then brings the services in line with the dousatyuu flag
 * and the overlay grant in updateServiceState. The auto-rotate switch and its drawer row both read
 * and write dousatyuu, and the overlay dialog sets it. Static fields (appContext, prefs,
 * autoRotateSwitch, overlayAllowed) let the static methods and nested dialog fragments reach
 * activity state, so they depend on onCreate and setupViews having run first.
 */
package jp.gartenia.android.rotationcontrol;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;

import java.util.List;

public class MainActivityNew extends AppCompatActivity {
    /**
     * Set to the activity itself in onCreate. The static methods and the nested dialog fragments
     * use it to start and stop services and to query the overlay grant, so they rely on onCreate
     * having run.
     */
    static Context appContext;
    /**
     * Handle on the "rotation_new" file, opened with MODE_MULTI_PROCESS. The nested fragments open
     * their own handles on the same file with the same mode, so the keys written here are the ones
     * they read.
     */
    private static SharedPreferences prefs;

    /**
     * Records the night mode read back after each theme toggle. The toggle then relaunches the
     * activity, so the new instance starts with this field at its default of 0.
     */
    int themeMode;
    PackageManager packageManager;
    /**
     * Cached by getAppVersion; it stays null until a version lookup succeeds.
     */
    static String appVersion;
    NavigationView navigationView;
    /**
     * The Switch shown as the action view of drawer item menu_item1. setupViews reassigns it on
     * every resume. It is static so that updateServiceState and OverlayPermissionDialogFragment
     * can set its checked state.
     */
    static Switch autoRotateSwitch;
    static Switch themeSwitch;
    BottomNavigationViewEx bottomNavigation;
    RelativeLayout proButtonLayout;
    LinearLayout rotationButtonLayout;

    /**
     * Starts as true. It is set only by checkOverlayPermission and requestOverlayPermission, and
     * both change it only on API 23 and above. On older releases it therefore stays true and the
     * overlay gate never blocks a service start.
     */
    static boolean overlayAllowed = true;

    /**
     * Rebuilt on each tap of the mail item, with or without a version line depending on whether
     * getAppVersion returned null.
     */
    String mailBody = null;

    /**
     * Filled by LauncherAppsTask on its background thread with the activities that answer
     * ACTION_MAIN in CATEGORY_LAUNCHER.
     */
    List<ResolveInfo> launcherApps;

    /**
     * Stores versionName in the static appVersion and returns it. When the lookup throws, the
     * previously cached value is returned instead; this is null if no lookup has succeeded yet.
     * The mail handler uses that null to leave out the version line.
     */
    private static String getAppVersion(Context context) {

        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

        } catch (Exception e1) {
            e1.getStackTrace();
        }

        return appVersion;
    }

    /**
     * Holds the most recent dialog built by UpdateDialogFragment; each onCreateDialog replaces it.
     */
    static Dialog updateDialog;

    /**
     * Shows the dialog_update layout as an untitled, full-screen dialog on a transparent window
     * background, with one button that dismisses it. The other three dialog fragments in this
     * class build their dialogs with the same steps in the same order.
     */
    @SuppressLint("ValidFragment")
    public static class UpdateDialogFragment extends DialogFragment {

        TextView closeButton;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            getActivity().getSharedPreferences("rotation_new", Activity.MODE_MULTI_PROCESS);

            updateDialog = new Dialog(getActivity());
            // requestFeature has to come before setContentView, because the platform rejects
            // feature requests once content has been added. Every fragment here keeps this order.
            updateDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            updateDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            updateDialog.setContentView(R.layout.dialog_update);
            // The window background is cleared so that only the layout's own drawing is visible
            // around its content.
            updateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            closeButton = (TextView) updateDialog.findViewById(R.id.dialog_button2);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing through the fragment rather than the Dialog also removes the
                    // fragment from the fragment manager, so it is not recreated along with the
                    // activity.
                    dismiss();
                }
            });

            return updateDialog;
        }
    }

    /**
     * Holds the most recent selection dialog; each onCreateDialog reassigns it.
     */
    static Dialog rotationSelectDialog;

    /**
     * Lets the user pick one of eight rotation choices. Each choice is a row, select0 to select7,
     * with a radio button that the code checks by hand so that one at a time is on. When
     * per_app_rotation_auto_save and app_betsu are both true, the row index 0 to 7 goes to
     * homeapp_select_button. Otherwise select_button receives a code from 0, 2, 4, 5, 6, 7, 8, 9
     * for rows 0 to 7, and restartServices runs. A tap is ignored while kirikaetyuu is true. Every
     * tap on a row or on close dismisses the dialog.
     */
    @SuppressLint("ValidFragment")
    public static class RotationSelectDialogFragment extends DialogFragment {

        LinearLayout select0Layout;
        LinearLayout select1Layout;
        LinearLayout select2Layout;
        LinearLayout select3Layout;
        LinearLayout select4Layout;
        LinearLayout select5Layout;
        LinearLayout select6Layout;
        LinearLayout select7Layout;

        RadioButton select0Radio;
        RadioButton select1Radio;
        RadioButton select2Radio;
        RadioButton select3Radio;
        RadioButton select4Radio;
        RadioButton select5Radio;
        RadioButton select6Radio;
        RadioButton select7Radio;

        /**
         * Set in onCreateDialog and read by restartServices and the click listeners, all of which
         * run after the dialog has been built.
         */
        private SharedPreferences prefs;

        LinearLayout closeLayout;

        TextView setsumeiText;
        LinearLayout setsumeiLine;

        /**
         * Brings the services in line with dousatyuu after select_button changes. When dousatyuu
         * is true (also the read default), it starts TsunagiService, restarts RotationService,
         * starts NotifiService, and starts DetectService if detect_by_accessibility is false. When
         * dousatyuu is false, it stops RotationService, NotifiService and the conditional
         * DetectService, and leaves TsunagiService as it is. Each call has its own try, so one
         * failure does not skip the rest.
         */
        public void restartServices() {

            if (prefs.getBoolean("dousatyuu", true) == true) {

                try {

                    getActivity().startService(new Intent(getActivity().getApplicationContext(), TsunagiService.class));

                } catch (Exception e1) {
                    e1.getStackTrace();
                }

                try {

                    // RotationService is stopped before being started, so a running instance is
                    // torn down and created again instead of only receiving another start request.
                    getActivity().stopService(new Intent(getActivity().getApplicationContext(), RotationService.class));

                } catch (Exception e1) {
                    e1.getStackTrace();
                }


                try {

                    getActivity().startService(new Intent(getActivity().getApplicationContext(), RotationService.class));

                } catch (Exception e1) {
                    e1.getStackTrace();
                }


                try {

                    getActivity().startService(new Intent(getActivity().getApplicationContext(), NotifiService.class));

                } catch (Exception e1) {
                    e1.getStackTrace();
                }

                try {
                    // DetectService follows the same rule in every start and stop path of this
                    // file: it is touched only when detect_by_accessibility is false. This key's
                    // read default is true.
                    if (prefs.getBoolean("detect_by_accessibility", true) == false) {

                        getActivity().startService(new Intent(getActivity().getApplicationContext(), DetectService.class));

                    }

                } catch (Exception e1) {
                    e1.getStackTrace();
                }

            } else {

                try {

                    getActivity().stopService(new Intent(getActivity().getApplicationContext(), RotationService.class));

                } catch (Exception e1) {
                    e1.getStackTrace();
                }

                try {

                    getActivity().stopService(new Intent(getActivity().getApplicationContext(), NotifiService.class));

                } catch (Exception e1) {
                    e1.getStackTrace();
                }

                try {
                    if (prefs.getBoolean("detect_by_accessibility", true) == false) {

                        getActivity().stopService(new Intent(getActivity().getApplicationContext(), DetectService.class));

                    }

                } catch (Exception e1) {
                    e1.getStackTrace();
                }

            }

        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // Assigned before any view is bound, because the radio setup below and every click
            // listener read it.
            prefs = getActivity().getSharedPreferences("rotation_new", Activity.MODE_MULTI_PROCESS);

            rotationSelectDialog = new Dialog(getActivity());
            rotationSelectDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            rotationSelectDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            rotationSelectDialog.setContentView(R.layout.dialog_rotation_select);
            rotationSelectDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // The setsumei text and line are made visible only in the per-app mode chosen below
            // and are hidden otherwise.
            setsumeiText = (TextView) rotationSelectDialog.findViewById(R.id.setsumei);
            setsumeiLine = (LinearLayout) rotationSelectDialog.findViewById(R.id.setsumei_line);

            closeLayout = (LinearLayout) rotationSelectDialog.findViewById(R.id.close);

            select0Layout = (LinearLayout) rotationSelectDialog.findViewById(R.id.select0);
            select1Layout = (LinearLayout) rotationSelectDialog.findViewById(R.id.select1);
            select2Layout = (LinearLayout) rotationSelectDialog.findViewById(R.id.select2);
            select3Layout = (LinearLayout) rotationSelectDialog.findViewById(R.id.select3);
            select4Layout = (LinearLayout) rotationSelectDialog.findViewById(R.id.select4);
            select5Layout = (LinearLayout) rotationSelectDialog.findViewById(R.id.select5);

            select6Layout = (LinearLayout) rotationSelectDialog.findViewById(R.id.select6);
            select7Layout = (LinearLayout) rotationSelectDialog.findViewById(R.id.select7);


            select0Radio = (RadioButton) rotationSelectDialog.findViewById(R.id.select0_img);
            select1Radio = (RadioButton) rotationSelectDialog.findViewById(R.id.select1_img);
            select2Radio = (RadioButton) rotationSelectDialog.findViewById(R.id.select2_img);
            select3Radio = (RadioButton) rotationSelectDialog.findViewById(R.id.select3_img);
            select4Radio = (RadioButton) rotationSelectDialog.findViewById(R.id.select4_img);
            select5Radio = (RadioButton) rotationSelectDialog.findViewById(R.id.select5_img);

            select6Radio = (RadioButton) rotationSelectDialog.findViewById(R.id.select6_img);
            select7Radio = (RadioButton) rotationSelectDialog.findViewById(R.id.select7_img);

            // Picks the mode with the same test the click listeners use, so the radios show the
            // key that a tap will write.
            if (prefs.getBoolean("per_app_rotation_auto_save", true) == true && prefs.getBoolean("app_betsu", false) == true) {
                setsumeiText.setVisibility(View.VISIBLE);
                setsumeiLine.setVisibility(View.VISIBLE);
                // In this mode the stored value equals the row index, so homeapp_select_button 3
                // checks row 3. A value outside 0 to 7 leaves every radio unchecked. The read
                // default of 2 applies only if the key is missing; onCreate seeds it with 1.
                if (prefs.getInt("homeapp_select_button", 2) == 0) {

                    select0Radio.setChecked(true);
                    select1Radio.setChecked(false);
                    select2Radio.setChecked(false);
                    select3Radio.setChecked(false);
                    select4Radio.setChecked(false);
                    select5Radio.setChecked(false);
                    select6Radio.setChecked(false);
                    select7Radio.setChecked(false);
                }

                if (prefs.getInt("homeapp_select_button", 2) == 1) {

                    select0Radio.setChecked(false);
                    select1Radio.setChecked(true);
                    select2Radio.setChecked(false);
                    select3Radio.setChecked(false);
                    select4Radio.setChecked(false);
                    select5Radio.setChecked(false);
                    select6Radio.setChecked(false);
                    select7Radio.setChecked(false);
                }

                if (prefs.getInt("homeapp_select_button", 2) == 2) {

                    select0Radio.setChecked(false);
                    select1Radio.setChecked(false);
                    select2Radio.setChecked(true);
                    select3Radio.setChecked(false);
                    select4Radio.setChecked(false);
                    select5Radio.setChecked(false);
                    select6Radio.setChecked(false);
                    select7Radio.setChecked(false);
                }

                if (prefs.getInt("homeapp_select_button", 2) == 3) {

                    select0Radio.setChecked(false);
                    select1Radio.setChecked(false);
                    select2Radio.setChecked(false);
                    select3Radio.setChecked(true);
                    select4Radio.setChecked(false);
                    select5Radio.setChecked(false);
                    select6Radio.setChecked(false);
                    select7Radio.setChecked(false);
                }

                if (prefs.getInt("homeapp_select_button", 2) == 4) {

                    select0Radio.setChecked(false);
                    select1Radio.setChecked(false);
                    select2Radio.setChecked(false);
                    select3Radio.setChecked(false);
                    select4Radio.setChecked(true);
                    select5Radio.setChecked(false);
                    select6Radio.setChecked(false);
                    select7Radio.setChecked(false);
                }

                if (prefs.getInt("homeapp_select_button", 2) == 5) {

                    select0Radio.setChecked(false);
                    select1Radio.setChecked(false);
                    select2Radio.setChecked(false);
                    select3Radio.setChecked(false);
                    select4Radio.setChecked(false);
                    select5Radio.setChecked(true);
                    select6Radio.setChecked(false);
                    select7Radio.setChecked(false);
                }

                if (prefs.getInt("homeapp_select_button", 2) == 6) {

                    select0Radio.setChecked(false);
                    select1Radio.setChecked(false);
                    select2Radio.setChecked(false);
                    select3Radio.setChecked(false);
                    select4Radio.setChecked(false);
                    select5Radio.setChecked(false);
                    select6Radio.setChecked(true);
                    select7Radio.setChecked(false);
                }

                if (prefs.getInt("homeapp_select_button", 2) == 7) {

                    select0Radio.setChecked(false);
                    select1Radio.setChecked(false);
                    select2Radio.setChecked(false);
                    select3Radio.setChecked(false);
                    select4Radio.setChecked(false);
                    select5Radio.setChecked(false);
                    select6Radio.setChecked(false);
                    select7Radio.setChecked(true);
                }

            } else {
                setsumeiText.setVisibility(View.GONE);
                setsumeiLine.setVisibility(View.GONE);

                // Here the stored codes map to rows as follows: 0 to row 0, 2 to row 1, 4 to row
                // 2, 5 to row 3, 6 to row 4, 7 to row 5, 8 to row 6, 9 to row 7. For example,
                // select_button 6 checks row 4. Codes 1 and 3, or any other unlisted value, match
                // no branch and leave every radio unchecked. A missing key reads as 2 and checks
                // row 1.
                if (prefs.getInt("select_button", 2) == 0) {

                    select0Radio.setChecked(true);
                    select1Radio.setChecked(false);
                    select2Radio.setChecked(false);
                    select3Radio.setChecked(false);
                    select4Radio.setChecked(false);
                    select5Radio.setChecked(false);
                    select6Radio.setChecked(false);
                    select7Radio.setChecked(false);
                }

                if (prefs.getInt("select_button", 2) == 2) {

                    select0Radio.setChecked(false);
                    select1Radio.setChecked(true);
                    select2Radio.setChecked(false);
                    select3Radio.setChecked(false);
                    select4Radio.setChecked(false);
                    select5Radio.setChecked(false);
                    select6Radio.setChecked(false);
                    select7Radio.setChecked(false);
                }

                if (prefs.getInt("select_button", 2) == 4) {

                    select0Radio.setChecked(false);
                    select1Radio.setChecked(false);
                    select2Radio.setChecked(true);
                    select3Radio.setChecked(false);
                    select4Radio.setChecked(false);
                    select5Radio.setChecked(false);
                    select6Radio.setChecked(false);
                    select7Radio.setChecked(false);
                }

                if (prefs.getInt("select_button", 2) == 5) {

                    select0Radio.setChecked(false);
                    select1Radio.setChecked(false);
                    select2Radio.setChecked(false);
                    select3Radio.setChecked(true);
                    select4Radio.setChecked(false);
                    select5Radio.setChecked(false);
                    select6Radio.setChecked(false);
                    select7Radio.setChecked(false);
                }

                if (prefs.getInt("select_button", 2) == 6) {

                    select0Radio.setChecked(false);
                    select1Radio.setChecked(false);
                    select2Radio.setChecked(false);
                    select3Radio.setChecked(false);
                    select4Radio.setChecked(true);
                    select5Radio.setChecked(false);
                    select6Radio.setChecked(false);
                    select7Radio.setChecked(false);
                }

                if (prefs.getInt("select_button", 2) == 7) {

                    select0Radio.setChecked(false);
                    select1Radio.setChecked(false);
                    select2Radio.setChecked(false);
                    select3Radio.setChecked(false);
                    select4Radio.setChecked(false);
                    select5Radio.setChecked(true);
                    select6Radio.setChecked(false);
                    select7Radio.setChecked(false);
                }

                if (prefs.getInt("select_button", 2) == 8) {

                    select0Radio.setChecked(false);
                    select1Radio.setChecked(false);
                    select2Radio.setChecked(false);
                    select3Radio.setChecked(false);
                    select4Radio.setChecked(false);
                    select5Radio.setChecked(false);
                    select6Radio.setChecked(true);
                    select7Radio.setChecked(false);
                }

                if (prefs.getInt("select_button", 2) == 9) {

                    select0Radio.setChecked(false);
                    select1Radio.setChecked(false);
                    select2Radio.setChecked(false);
                    select3Radio.setChecked(false);
                    select4Radio.setChecked(false);
                    select5Radio.setChecked(false);
                    select6Radio.setChecked(false);
                    select7Radio.setChecked(true);
                }

            }

            // Row 0 stores index 0 in the per-app mode and code 0 otherwise. The listeners for
            // rows 1 to 7 repeat this body with their own row and values.
            select0Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // While kirikaetyuu is true, the tap changes neither the radios nor any key
                    // and only dismisses the dialog.
                    if (prefs.getBoolean("kirikaetyuu", false) == false) {
                        select0Radio.setChecked(true);
                        select1Radio.setChecked(false);
                        select2Radio.setChecked(false);
                        select3Radio.setChecked(false);
                        select4Radio.setChecked(false);
                        select5Radio.setChecked(false);
                        select6Radio.setChecked(false);
                        select7Radio.setChecked(false);

                        // The per-app branch writes homeapp_select_button alone and does not call
                        // restartServices, so the running services are not restarted for this
                        // choice.
                        if (prefs.getBoolean("per_app_rotation_auto_save", true) == true && prefs.getBoolean("app_betsu", false) == true) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt("homeapp_select_button", 0);
                            editor.apply();
                        } else {
                            SharedPreferences.Editor editor = prefs.edit();
                            // The current select_button is read before apply, so in the same edit
                            // tsunagi receives the old code and select_button the new one. With
                            // select_button at 2, tapping row 0 leaves tsunagi at 2 and
                            // select_button at 0.
                            editor.putInt("tsunagi", prefs.getInt("select_button", 2));
                            editor.putInt("select_button", 0);
                            editor.apply();
                            // Called after apply, whose in-memory update is immediate, so reads in
                            // this process already see the new select_button when the services are
                            // started.
                            restartServices();
                        }

                    }

                    try {
                        dismiss();

                    } catch (Exception e1) {
                        e1.getStackTrace();
                    }

                }
            });

            select1Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (prefs.getBoolean("kirikaetyuu", false) == false) {
                        select0Radio.setChecked(false);
                        select1Radio.setChecked(true);
                        select2Radio.setChecked(false);
                        select3Radio.setChecked(false);
                        select4Radio.setChecked(false);
                        select5Radio.setChecked(false);
                        select6Radio.setChecked(false);
                        select7Radio.setChecked(false);

                        if (prefs.getBoolean("per_app_rotation_auto_save", true) == true && prefs.getBoolean("app_betsu", false) == true) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt("homeapp_select_button", 1);
                            editor.apply();
                        } else {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt("tsunagi", prefs.getInt("select_button", 2));
                            // Row 1 is stored as code 2 in select_button, not 1, which is why the
                            // radio setup above checks row 1 for the value 2.
                            editor.putInt("select_button", 2);
                            editor.apply();
                            restartServices();
                        }

                    }

                    try {
                        dismiss();

                    } catch (Exception e1) {
                        e1.getStackTrace();
                    }

                }
            });

            select2Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (prefs.getBoolean("kirikaetyuu", false) == false) {
                        select0Radio.setChecked(false);
                        select1Radio.setChecked(false);
                        select2Radio.setChecked(true);
                        select3Radio.setChecked(false);
                        select4Radio.setChecked(false);
                        select5Radio.setChecked(false);
                        select6Radio.setChecked(false);
                        select7Radio.setChecked(false);

                        if (prefs.getBoolean("per_app_rotation_auto_save", true) == true && prefs.getBoolean("app_betsu", false) == true) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt("homeapp_select_button", 2);
                            editor.apply();
                        } else {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt("tsunagi", prefs.getInt("select_button", 2));
                            // Row 2 is stored as code 4; from here on the codes run 4, 5, 6, 7, 8,
                            // 9 for rows 2 to 7.
                            editor.putInt("select_button", 4);
                            editor.apply();
                            restartServices();
                        }

                    }

                    try {
                        dismiss();

                    } catch (Exception e1) {
                        e1.getStackTrace();
                    }

                }
            });

            select3Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (prefs.getBoolean("kirikaetyuu", false) == false) {
                        select0Radio.setChecked(false);
                        select1Radio.setChecked(false);
                        select2Radio.setChecked(false);
                        select3Radio.setChecked(true);
                        select4Radio.setChecked(false);
                        select5Radio.setChecked(false);
                        select6Radio.setChecked(false);
                        select7Radio.setChecked(false);

                        if (prefs.getBoolean("per_app_rotation_auto_save", true) == true && prefs.getBoolean("app_betsu", false) == true) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt("homeapp_select_button", 3);
                            editor.apply();
                        } else {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt("tsunagi", prefs.getInt("select_button", 2));
                            editor.putInt("select_button", 5);
                            editor.apply();
                            restartServices();
                        }

                    }

                    try {
                        dismiss();

                    } catch (Exception e1) {
                        e1.getStackTrace();
                    }

                }
            });

            select4Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (prefs.getBoolean("kirikaetyuu", false) == false) {
                        select0Radio.setChecked(false);
                        select1Radio.setChecked(false);
                        select2Radio.setChecked(false);
                        select3Radio.setChecked(false);
                        select4Radio.setChecked(true);
                        select5Radio.setChecked(false);
                        select6Radio.setChecked(false);
                        select7Radio.setChecked(false);

                        if (prefs.getBoolean("per_app_rotation_auto_save", true) == true && prefs.getBoolean("app_betsu", false) == true) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt("homeapp_select_button", 4);
                            editor.apply();
                        } else {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt("tsunagi", prefs.getInt("select_button", 2));
                            editor.putInt("select_button", 6);
                            editor.apply();
                            restartServices();
                        }

                    }

                    try {
                        dismiss();

                    } catch (Exception e1) {
                        e1.getStackTrace();
                    }


                }
            });

            select5Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (prefs.getBoolean("kirikaetyuu", false) == false) {
                        select0Radio.setChecked(false);
                        select1Radio.setChecked(false);
                        select2Radio.setChecked(false);
                        select3Radio.setChecked(false);
                        select4Radio.setChecked(false);
                        select5Radio.setChecked(true);
                        select6Radio.setChecked(false);
                        select7Radio.setChecked(false);

                        if (prefs.getBoolean("per_app_rotation_auto_save", true) == true && prefs.getBoolean("app_betsu", false) == true) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt("homeapp_select_button", 5);
                            editor.apply();
                        } else {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt("tsunagi", prefs.getInt("select_button", 2));
                            editor.putInt("select_button", 7);
                            editor.apply();
                            restartServices();
                        }

                    }

                    try {
                        dismiss();

                    } catch (Exception e1) {
                        e1.getStackTrace();
                    }

                }
            });

            select6Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (prefs.getBoolean("kirikaetyuu", false) == false) {
                        select0Radio.setChecked(false);
                        select1Radio.setChecked(false);
                        select2Radio.setChecked(false);
                        select3Radio.setChecked(false);
                        select4Radio.setChecked(false);
                        select5Radio.setChecked(false);
                        select6Radio.setChecked(true);
                        select7Radio.setChecked(false);

                        if (prefs.getBoolean("per_app_rotation_auto_save", true) == true && prefs.getBoolean("app_betsu", false) == true) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt("homeapp_select_button", 6);
                            editor.apply();
                        } else {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt("tsunagi", prefs.getInt("select_button", 2));
                            editor.putInt("select_button", 8);
                            editor.apply();
                            restartServices();
                        }

                    }

                    try {
                        dismiss();

                    } catch (Exception e1) {
                        e1.getStackTrace();
                    }

                }
            });

            select7Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (prefs.getBoolean("kirikaetyuu", false) == false) {
                        select0Radio.setChecked(false);
                        select1Radio.setChecked(false);
                        select2Radio.setChecked(false);
                        select3Radio.setChecked(false);
                        select4Radio.setChecked(false);
                        select5Radio.setChecked(false);
                        select6Radio.setChecked(false);
                        select7Radio.setChecked(true);

                        if (prefs.getBoolean("per_app_rotation_auto_save", true) == true && prefs.getBoolean("app_betsu", false) == true) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt("homeapp_select_button", 7);
                            editor.apply();
                        } else {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt("tsunagi", prefs.getInt("select_button", 2));
                            // Row 7 gives the highest code, 9. With select_button at 5 beforehand,
                            // this tap leaves tsunagi at 5 and select_button at 9.
                            editor.putInt("select_button", 9);
                            editor.apply();
                            restartServices();
                        }

                    }

                    try {
                        dismiss();

                    } catch (Exception e1) {
                        e1.getStackTrace();
                    }

                }
            });

            // Close dismisses without touching any key or service.
            closeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        dismiss();

                    } catch (Exception e1) {
                        e1.getStackTrace();
                    }
                }
            });

            return rotationSelectDialog;

        }
    }

    /**
     * Explains the need for the overlay grant. Both its button and cancelling the dialog, such as
     * with the back button, restart PermissionAutobackService with the overlay extra set to true.
     * They then open the system overlay-permission screen for this package, turn autoRotateSwitch
     * on and write dousatyuu true. The grant itself is checked later: on the next resume,
     * updateServiceState switches both back off if canDrawOverlays still returns false.
     */
    @SuppressLint("ValidFragment")
    public static class OverlayPermissionDialogFragment extends DialogFragment {

        /**
         * Set in onCreateDialog, which runs before either onCancel or the button can fire.
         */
        private SharedPreferences prefs;

        TextView closeButton;

        /**
         * Cancelling repeats the close button's steps except dismiss, so backing out of the dialog
         * still leads to the settings screen.
         */
        @Override
        public void onCancel(DialogInterface dialog) {

            super.onCancel(dialog);

            try {

                // The service is stopped before the start below, so a running instance is
                // destroyed and started afresh with the overlay extra instead of only receiving a
                // new start request.
                appContext.stopService(new Intent(appContext.getApplicationContext(), PermissionAutobackService.class));

            } catch (Exception e1) {
                e1.getStackTrace();
            }

            try {

                Intent intent = new Intent(appContext.getApplicationContext(), PermissionAutobackService.class);
                intent.putExtra("overlay", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startService(intent);

            } catch (Exception e1) {
                e1.getStackTrace();
            }

            try {

                // The package: URI scopes the system screen to this app's own overlay setting.
                Intent manageIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getActivity().getPackageName()));
                startActivity(manageIntent);

            } catch (Exception e1) {
                e1.getStackTrace();
            }


            // dousatyuu and the switch are set on before the user has granted anything. If the
            // grant is still missing on the next resume, updateServiceState writes dousatyuu false
            // and unchecks the switch.
            try {
                autoRotateSwitch.setChecked(true);

                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("dousatyuu", true);
                editor.apply();

            } catch (Exception e1) {
                e1.getStackTrace();
            }

        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            prefs = getActivity().getSharedPreferences("rotation_new", Activity.MODE_MULTI_PROCESS);

            // Stored in the static field so that requestOverlayPermission can dismiss this dialog
            // before it shows a new one.
            overlayPermissionDialog = new Dialog(getActivity());
            overlayPermissionDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            overlayPermissionDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            overlayPermissionDialog.setContentView(R.layout.dialog_overlay_permission2);
            overlayPermissionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            try {

                closeButton = (TextView) overlayPermissionDialog.findViewById(R.id.dialog_button2);
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        try {

                            appContext.stopService(new Intent(appContext.getApplicationContext(), PermissionAutobackService.class));

                        } catch (Exception e1) {
                            e1.getStackTrace();
                        }


                        try {

                            Intent intent = new Intent(appContext.getApplicationContext(), PermissionAutobackService.class);
                            intent.putExtra("overlay", true);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            appContext.startService(intent);

                        } catch (Exception e1) {
                            e1.getStackTrace();
                        }

                        try {

                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                    Uri.parse("package:" + getActivity().getPackageName()));
                            startActivity(intent);

                        } catch (Exception e1) {
                            e1.getStackTrace();
                        }


                        try {
                            autoRotateSwitch.setChecked(true);

                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("dousatyuu", true);
                            editor.apply();

                        } catch (Exception e1) {
                            e1.getStackTrace();
                        }

                        try {
                            dismiss();

                        } catch (Exception e1) {
                            e1.getStackTrace();
                        }

                    }
                });

            } catch (Exception e1) {
                e1.getStackTrace();
            }

            return overlayPermissionDialog;
        }
    }

    static Dialog differentDialog;

    /**
     * Shows dialog_different with a single button that dismisses it; it is opened from the
     * action_different drawer item.
     */
    @SuppressLint("ValidFragment")
    public static class DifferentDialogFragment extends DialogFragment {

        TextView closeButton;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            differentDialog = new Dialog(getActivity());
            differentDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            differentDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            differentDialog.setContentView(R.layout.dialog_different);
            differentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            closeButton = (TextView) differentDialog.findViewById(R.id.dialog_button2);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

            return differentDialog;
        }
    }

    /**
     * Last dialog built by OverlayPermissionDialogFragment, or null before the first one.
     */
    static Dialog overlayPermissionDialog;

    /**
     * Reads the overlay grant without asking for it. On API 23 and above, overlayAllowed mirrors
     * canDrawOverlays; below that, it keeps its current value. When the result is allowed, it
     * writes syokai_permission_ok_zumi true; nothing here writes that key false. An exception from
     * the check leaves overlayAllowed unchanged.
     */
    public static void checkOverlayPermission() {

        try {
            if (Build.VERSION.SDK_INT >= 23) {
                // overlayが許可されているかどうかチェック
                if (Settings.canDrawOverlays(appContext) == false) {
                    overlayAllowed = false;

                } else {
                    overlayAllowed = true;

                }

            }
        } catch (Exception e1) {
            e1.getStackTrace();
        }

        if (overlayAllowed == true) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("syokai_permission_ok_zumi", true);
            editor.apply();
        }

    }

    /**
     * Same check as checkOverlayPermission, but when the grant is missing on API 23 and above it
     * also shows OverlayPermissionDialogFragment. overlayAllowed is set before the dialog appears.
     * Callers that test it straight after this call therefore see false and leave the rest to the
     * dialog.
     */
    public void requestOverlayPermission() {

        if (Build.VERSION.SDK_INT >= 23) {
            // overlayが許可されているかどうかチェック
            if (Settings.canDrawOverlays(this) == false) {// 許可されていない
                overlayAllowed = false;

                try {

                    // Any dialog left from an earlier call is dismissed first, so repeated resumes
                    // do not stack permission dialogs. On the first call the field is null, and
                    // the resulting NullPointerException is caught.
                    overlayPermissionDialog.dismiss();

                } catch (Exception e1) {
                    e1.getStackTrace();
                }

                new OverlayPermissionDialogFragment().show(getSupportFragmentManager(), "dialog");

            } else {
                overlayAllowed = true;

            }
        }

        if (overlayAllowed == true) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("syokai_permission_ok_zumi", true);
            editor.apply();
        }

    }

    // Looks the service up by the application package name plus ".RotationService"
    private static boolean isRotationServiceRunning() {

        try {
            ActivityManager manager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (service.service.getClassName().equals(appContext.getPackageName() + ".RotationService")) {
                    return true;
                }
            }
        } catch (Exception e1) {
            e1.getStackTrace();
        }
        return false;
    }

    /**
     * Reconciles the auto-rotate switch and the services with dousatyuu and the overlay grant. It
     * relies on setupViews having assigned autoRotateSwitch. With the grant present and dousatyuu
     * true, the switch is checked; if RotationService is not found running, RotationService,
     * NotifiService and the conditional DetectService are started. With the grant present and
     * dousatyuu false, the switch is unchecked. Without the grant, the switch is unchecked and
     * dousatyuu is written false, whatever it held. An exception, including one from a null
     * switch, ends the method at that point.
     */
    public static void updateServiceState() {

        try {

            checkOverlayPermission();

            if (overlayAllowed == true) {

                if (prefs.getBoolean("dousatyuu", true) == true) {
                    autoRotateSwitch.setChecked(true);

                    // Starts depend on RotationService alone: if it is running, NotifiService and
                    // DetectService are not started here even if they are stopped.
                    if (isRotationServiceRunning() == false) {

                        try {

                            appContext.startService(new Intent(appContext.getApplicationContext(), RotationService.class));

                        } catch (Exception e1) {
                            e1.getStackTrace();
                        }

                        try {

                            appContext.startService(new Intent(appContext.getApplicationContext(), NotifiService.class));

                        } catch (Exception e1) {
                            e1.getStackTrace();
                        }

                        try {
                            if (prefs.getBoolean("detect_by_accessibility", true) == false) {

                                appContext.startService(new Intent(appContext.getApplicationContext(), DetectService.class));

                            }

                        } catch (Exception e1) {
                            e1.getStackTrace();
                        }

                    }
                }

                if (prefs.getBoolean("dousatyuu", true) == false) {
                    autoRotateSwitch.setChecked(false);
                }

            }

            // Checked separately from the branch above. This is what reverts the dousatyuu true
            // written by the overlay dialog when the user returns without granting.
            if (overlayAllowed == false) {
                autoRotateSwitch.setChecked(false);

                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("dousatyuu", false);
                editor.apply();
            }

        } catch (Exception e1) {
            e1.getStackTrace();
        }

    }

    /**
     * Binds the pro button, the rotation button and the two drawer switches, then starts or stops
     * the services to match dousatyuu. onResume calls it on every resume, so the views are looked
     * up again and their listeners replaced each time. navigationView must already have been set
     * by onCreate.
     */
    public void setupViews() {

        proButtonLayout = (RelativeLayout) findViewById(R.id.pro_button);
        proButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    // Opens a market: details page for a separate package id in a new task. If no
                    // app handles the URI, the exception is caught and nothing happens.
                    Uri uri = Uri.parse("market://details?id=jp.acmesoft.android.rotationcontrolpro");
                    Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
                    goMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(goMarket);
                } catch (Exception e1) {
                    e1.getStackTrace();
                }

            }
        });

        CardView cardView = (CardView) findViewById(R.id.button_card);
        rotationButtonLayout = (LinearLayout) findViewById(R.id.button1);
        TextView buttonText = (TextView) findViewById(R.id.button_text);

        rotationButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    // Each tap shows a new RotationSelectDialogFragment under the tag "dialog",
                    // which every dialog in this class uses.
                    new RotationSelectDialogFragment().show(getSupportFragmentManager(), "dialog");

                } catch (Exception e1) {
                    e1.getStackTrace();
                }

            }
        });

        // The switch is the action view of a drawer menu item. Taps on the switch arrive at this
        // listener, while taps on the rest of the row go to the navigation listener in onCreate.
        autoRotateSwitch = (Switch) navigationView.getMenu().findItem(R.id.menu_item1).getActionView();
        autoRotateSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The branch follows the stored dousatyuu value, not the switch's checked state,
                // so the preference remains the one record of whether the services should run.
                if (prefs.getBoolean("dousatyuu", true) == false) {

                    // requestOverlayPermission updates overlayAllowed before returning. When the
                    // grant is missing, it shows the dialog and this branch writes nothing,
                    // leaving the dialog to set dousatyuu.
                    requestOverlayPermission();

                    if (overlayAllowed == true) {

                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("dousatyuu", true);
                        editor.apply();

                        try {

                            startService(new Intent(getApplicationContext(), RotationService.class));

                        } catch (Exception e1) {
                            e1.getStackTrace();
                        }

                        try {

                            startService(new Intent(getApplicationContext(), NotifiService.class));

                        } catch (Exception e1) {
                            e1.getStackTrace();
                        }

                        try {
                            if (prefs.getBoolean("detect_by_accessibility", true) == false) {

                                startService(new Intent(getApplicationContext(), DetectService.class));

                            }

                        } catch (Exception e1) {
                            e1.getStackTrace();
                        }


                    }

                } else {

                    // Turning off needs no grant: dousatyuu is written false and the stops are
                    // issued whether or not the services are running.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("dousatyuu", false);
                    editor.apply();

                    try {

                        stopService(new Intent(getApplicationContext(), RotationService.class));

                    } catch (Exception e1) {
                        e1.getStackTrace();
                    }

                    try {

                        stopService(new Intent(getApplicationContext(), NotifiService.class));

                    } catch (Exception e1) {
                        e1.getStackTrace();
                    }

                    try {
                        if (prefs.getBoolean("detect_by_accessibility", true) == false) {

                            stopService(new Intent(getApplicationContext(), DetectService.class));

                        }

                    } catch (Exception e1) {
                        e1.getStackTrace();
                    }

                }

                // The drawer is closed after either branch.
                try {
                    DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
                    drawerLayout.closeDrawer(GravityCompat.START);

                } catch (Exception e1) {
                    e1.getStackTrace();
                }


            }
        });

        themeSwitch = (Switch) navigationView.getMenu().findItem(R.id.menu_item2).getActionView();

        // A checked theme switch means dark: it is the inverse of app_theme_light, whose read
        // default is true.
        if (prefs.getBoolean("app_theme_light", true) == true) {
            themeSwitch.setChecked(false);

        } else {
            themeSwitch.setChecked(true);

        }

        themeSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {

                    // The tap flips app_theme_light and sets the matching AppCompat night mode. It
                    // then finishes and relaunches this activity with CLEAR_TOP and NO_ANIMATION,
                    // so a fresh instance shows the new mode.
                    if (prefs.getBoolean("app_theme_light", true) == true) {

                        try {
                            themeSwitch.setChecked(true);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("app_theme_light", false);
                            editor.apply();

                            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                            themeMode = AppCompatDelegate.getDefaultNightMode();

                        } catch (Exception e1) {
                            e1.getStackTrace();
                        }

                    } else {

                        try {
                            themeSwitch.setChecked(false);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("app_theme_light", true);
                            editor.apply();

                            if (Build.VERSION.SDK_INT >= 23) {
                                // In the light theme, the status and navigation bars are switched
                                // to dark icons; the flags are set only on API 23 and above.
                                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                            }

                            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                            themeMode = AppCompatDelegate.getDefaultNightMode();

                        } catch (Exception e1) {
                            e1.getStackTrace();
                        }

                    }

                    finish();
                    Intent intent = new Intent(appContext, MainActivityNew.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);

                } catch (Exception e1) {
                    e1.getStackTrace();
                }

            }
        });

        // This reconciles the services like updateServiceState, starting them only when overlays
        // are allowed. It also stops the services when dousatyuu is false and RotationService is running.
        if (prefs.getBoolean("dousatyuu", true) == true) {
            autoRotateSwitch.setChecked(true);

            if (isRotationServiceRunning() == false && (Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(this))) {

                try {

                    startService(new Intent(getApplicationContext(), RotationService.class));

                } catch (Exception e1) {
                    e1.getStackTrace();
                }

                try {

                    startService(new Intent(getApplicationContext(), NotifiService.class));

                } catch (Exception e1) {
                    e1.getStackTrace();
                }

                try {
                    if (prefs.getBoolean("detect_by_accessibility", true) == false) {

                        startService(new Intent(getApplicationContext(), DetectService.class));

                    }

                } catch (Exception e1) {
                    e1.getStackTrace();
                }

            }
        }

        if (prefs.getBoolean("dousatyuu", true) == false) {
            autoRotateSwitch.setChecked(false);

            if (isRotationServiceRunning() == true) {

                try {

                    stopService(new Intent(getApplicationContext(), RotationService.class));

                } catch (Exception e1) {
                    e1.getStackTrace();
                }

                try {

                    stopService(new Intent(getApplicationContext(), NotifiService.class));

                } catch (Exception e1) {
                    e1.getStackTrace();
                }

                try {
                    if (prefs.getBoolean("detect_by_accessibility", true) == false) {

                        stopService(new Intent(getApplicationContext(), DetectService.class));

                    }

                } catch (Exception e1) {
                    e1.getStackTrace();
                }

            }

        }

    }

    /**
     * Seeds every missing preference, applies the theme, inflates main_new2, and wires the
     * toolbar, drawer and bottom navigation. It then handles the first-run steps: the launcher
     * scan, the intro screen and the update dialog. appContext and prefs are set first because the
     * later steps and the static methods read them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        appContext = this;

        prefs = getSharedPreferences("rotation_new", Activity.MODE_MULTI_PROCESS);

        // One editor gathers all missing defaults and is applied once below; keys that are already
        // present are never overwritten.
        SharedPreferences.Editor editor = prefs.edit();

        if (!prefs.contains("current_rotation_num")) {
            editor.putInt("current_rotation_num", 0);
        }

        if (!prefs.contains("syokai_settei")) {
            editor.putBoolean("syokai_settei", false);
        }

        if (!prefs.contains("current_is_homeapp")) {
            editor.putBoolean("current_is_homeapp", false);
        }

        if (!prefs.contains("homeapp_select_button")) {
            editor.putInt("homeapp_select_button", 1);
        }

        // per_app_rotation_auto_save is seeded according to whether select_button exists. With
        // select_button absent, both are written: true and 0. With select_button present and
        // per_app_rotation_auto_save absent, the latter is written false.
        if (!prefs.contains("select_button")) {

            if (!prefs.contains("per_app_rotation_auto_save")) {
                editor.putBoolean("per_app_rotation_auto_save", true);
            }

            editor.putInt("select_button", 0);

        } else {

            if (!prefs.contains("per_app_rotation_auto_save")) {
                editor.putBoolean("per_app_rotation_auto_save", false);
            }

        }

        if (!prefs.contains("zenmen")) {
            editor.putBoolean("zenmen", true);

        }

        if (!prefs.contains("kirikaetyuu")) {
            editor.putBoolean("kirikaetyuu", false);
        }

        // dousatyuu defaults to true only up to API 22. From API 23 the overlay grant is needed
        // first, so the services start off until the user turns them on.
        if (!prefs.contains("dousatyuu")) {

            if (Build.VERSION.SDK_INT <= 22) {

                editor.putBoolean("dousatyuu", true);

            } else {
                editor.putBoolean("dousatyuu", false);
            }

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

        // reviewtime is seeded with the current time; the check near the end of onCreate compares
        // it with the clock.
        if (!prefs.contains("reviewtime")) {
            editor.putLong("reviewtime", System.currentTimeMillis());
        }

        if (!prefs.contains("intro_hyoujizumi")) {
            editor.putBoolean("intro_hyoujizumi", false);
        }

        if (!prefs.contains("priority")) {
            editor.putInt("priority", 3);
        }

        if (!prefs.contains("usage_on_mati")) {
            editor.putBoolean("usage_on_mati", false);
        }

        // With detect_by_accessibility false, the default on API 21 and above, the start and stop
        // paths also manage DetectService.
        if (!prefs.contains("detect_by_accessibility")) {

            if (Build.VERSION.SDK_INT >= 21) {

                editor.putBoolean("detect_by_accessibility", false);

            } else {

                editor.putBoolean("detect_by_accessibility", true);

            }

        }

        if (!prefs.contains("detect_kirikaemati1")) {

            editor.putBoolean("detect_kirikaemati1", false);

        }

        if (!prefs.contains("detect_kirikaemati2")) {

            editor.putBoolean("detect_kirikaemati2", false);

        }

        if (!prefs.contains("notifi_dark_theme")) {

            editor.putBoolean("notifi_dark_theme", false);

        }

        editor.apply();


        // notifi_layout depends on intro_hyoujizumi. On the first launch that flag is still false
        // here, because the intro is marked shown only further down. A first launch therefore
        // seeds 2, and a later launch without the key seeds 1. The same editor is applied again
        // after the put.
        if (prefs.getBoolean("intro_hyoujizumi", false) == false) {

            if (!prefs.contains("notifi_layout")) {
                editor.putInt("notifi_layout", 2);
                editor.apply();
            }


        } else {

            if (!prefs.contains("notifi_layout")) {
                editor.putInt("notifi_layout", 1);
                editor.apply();
            }

        }

        // On API 26 and above, a notifi_pattern of 2 is rewritten to 1 on every launch, so that
        // value never survives onCreate there.
        if (Build.VERSION.SDK_INT >= 26) {
            if (prefs.getInt("notifi_pattern", 1) == 2) {

                SharedPreferences.Editor editor1 = prefs.edit();
                editor1.putInt("notifi_pattern", 1);
                editor1.apply();
            }
        }


        // The night mode is set before setContentView so the layout is inflated in the chosen
        // theme; the value returned by getDefaultNightMode is discarded.
        if (prefs.getBoolean("app_theme_light", true) == true) {
            try {

                if (Build.VERSION.SDK_INT >= 23) {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                }

                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                AppCompatDelegate.getDefaultNightMode();

            } catch (Exception e1) {
                e1.getStackTrace();
            }

        } else {

            try {

                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                AppCompatDelegate.getDefaultNightMode();

            } catch (Exception e1) {
                e1.getStackTrace();
            }

        }

        setContentView(R.layout.main_new2);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The title area is replaced by the actionbar_layout view.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_layout);

        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        // The toggle links the toolbar's navigation icon to the drawer; syncState sets the icon to
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this,
                drawerLayout,
                toolbar,
                R.string.drawer_open,
                R.string.drawer_close
        );
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();


        navigationView = (NavigationView) findViewById(R.id.navigationView);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {

                // Two switches run on the same item id. The first handles the auto-rotate and
                // theme rows, the second the remaining entries, and no id appears in both.
                // Whatever was tapped, the drawer is closed and true is returned so the item is
                // shown as selected.
                switch (item.getItemId()) {

                    case R.id.menu_item1: {

                        try {

                            // Same on and off logic as the switch listener in setupViews. Here the
                            // switch is set explicitly, because a tap on the row does not toggle
                            // the action view itself.
                            if (prefs.getBoolean("dousatyuu", true) == false) {

                                requestOverlayPermission();

                                if (overlayAllowed == true) {

                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putBoolean("dousatyuu", true);
                                    editor.apply();

                                    autoRotateSwitch.setChecked(true);

                                    try {

                                        startService(new Intent(getApplicationContext(), RotationService.class));

                                    } catch (Exception e1) {
                                        e1.getStackTrace();
                                    }

                                    try {

                                        startService(new Intent(getApplicationContext(), NotifiService.class));

                                    } catch (Exception e1) {
                                        e1.getStackTrace();
                                    }

                                    try {
                                        if (prefs.getBoolean("detect_by_accessibility", true) == false) {

                                            startService(new Intent(getApplicationContext(), DetectService.class));

                                        }

                                    } catch (Exception e1) {
                                        e1.getStackTrace();
                                    }

                                }

                            } else {

                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putBoolean("dousatyuu", false);
                                editor.apply();

                                autoRotateSwitch.setChecked(false);

                                try {

                                    stopService(new Intent(getApplicationContext(), RotationService.class));

                                } catch (Exception e1) {
                                    e1.getStackTrace();
                                }

                                try {

                                    stopService(new Intent(getApplicationContext(), NotifiService.class));

                                } catch (Exception e1) {
                                    e1.getStackTrace();
                                }

                                try {
                                    if (prefs.getBoolean("detect_by_accessibility", true) == false) {

                                        stopService(new Intent(getApplicationContext(), DetectService.class));

                                    }

                                } catch (Exception e1) {
                                    e1.getStackTrace();
                                }

                            }

                        } catch (Exception e1) {
                            e1.getStackTrace();
                        }

                        break;
                    }

                    // Same theme toggle as themeSwitch's listener: flip app_theme_light, set the
                    // night mode, then relaunch this activity.
                    case R.id.menu_item2: {

                        try {

                            if (prefs.getBoolean("app_theme_light", true) == true) {

                                try {
                                    themeSwitch.setChecked(true);
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putBoolean("app_theme_light", false);
                                    editor.apply();

                                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                                    themeMode = AppCompatDelegate.getDefaultNightMode();

                                } catch (Exception e1) {
                                    e1.getStackTrace();
                                }

                            } else {

                                try {
                                    themeSwitch.setChecked(false);
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putBoolean("app_theme_light", true);
                                    editor.apply();

                                    if (Build.VERSION.SDK_INT >= 23) {
                                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                                    }

                                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                                    themeMode = AppCompatDelegate.getDefaultNightMode();

                                } catch (Exception e1) {
                                    e1.getStackTrace();
                                }

                            }

                            finish();
                            Intent intent = new Intent(appContext, MainActivityNew.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(intent);

                        } catch (Exception e1) {
                            e1.getStackTrace();
                        }

                        break;
                    }

                }

                switch (item.getItemId()) {
                    case R.id.action_intro: {
                        try {
                            Intent intent = new Intent(getApplicationContext(), MainIntroActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(intent);

                        } catch (Exception e1) {
                            e1.getStackTrace();
                        }

                        break;
                    }
                    case R.id.action_different: {

                        try {
                            new DifferentDialogFragment().show(getSupportFragmentManager(), "dialog");

                        } catch (Exception e1) {
                            e1.getStackTrace();
                        }

                        break;
                    }
                    case R.id.action_share: {

                        try {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_SEND);
                            // The shared text is the app name followed, on the next line, by the
                            // app's store address.
                            intent.putExtra(Intent.EXTRA_TEXT, getResources().getText(R.string.app_name) + "\nhttps://play.google.com/store/apps/details?id=jp.acmesoft.android.rotationcontrol");
                            intent.setType("text/plain");
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(Intent.createChooser(intent, getResources().getText(R.string.te300)));

                        } catch (Exception e1) {
                            e1.getStackTrace();
                        }

                        break;

                    }
                    case R.id.action_apps: {
                        try {
                            Uri uri = Uri.parse("market://search?q=pub:" + "Acmesoft Apps");
                            Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
                            goMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(goMarket);
                        } catch (
                                Exception e1) {
                            e1.getStackTrace();
                        }

                        break;
                    }
                    case R.id.action_mail: {
                        try {
                            // The body starts with the te88 string and the device model, then the
                            // API level. It adds an App Version line only when getAppVersion
                            // returned a value.
                            appVersion = getAppVersion(getApplicationContext());
                            if (appVersion != null) {
                                mailBody = getString(R.string.te88) + Build.MODEL + "\n" + "API: " + Build.VERSION.SDK_INT + "\n" + "App Version: " + appVersion + "\n";
                            }
                            if (appVersion == null) {
                                mailBody = getString(R.string.te88) + Build.MODEL + "\n" + "API: " + Build.VERSION.SDK_INT + "\n";
                            }

                            Intent mail = new Intent();
                            mail.setAction(Intent.ACTION_SEND);
                            mail.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@acmesoft.example"});
                            mail.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                            mail.putExtra(Intent.EXTRA_TEXT, mailBody + "\n\n");
                            // The message/rfc822 type limits the chooser to apps that accept mail.
                            mail.setType("message/rfc822");
                            startActivity(Intent.createChooser(mail, getResources().getText(R.string.te89)));
                        } catch (
                                Exception e1) {
                            e1.getStackTrace();
                        }

                        break;
                    }
                    case R.id.action_review: {
                        try {
                            Uri uri = Uri.parse("market://details?id=" + getPackageName());
                            Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
                            goMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(goMarket);
                        } catch (
                                Exception e1) {
                            e1.getStackTrace();
                        }

                        break;
                    }
                    case R.id.action_update: {
                        try {
                            new UpdateDialogFragment().show(getSupportFragmentManager(), "dialog");

                        } catch (Exception e1) {
                            e1.getStackTrace();
                        }

                        break;
                    }
                    case R.id.privacy:
                        Uri uri = Uri.parse("https://acmesoft.example/rotationcontrol");
                        Intent privacy = new Intent(MainActivityNew.this, jp.gartenia.android.rotationcontrolpro.rotation2.PrivacyActivityNew.class);
                        // The policy screen is opened only when it resolves, so a missing
                        // activity does not throw ActivityNotFoundException.
                        if (privacy.resolveActivity(getPackageManager()) != null) {
                            startActivity(privacy);
                        }
                        break;

                }

                // The drawer is closed after every item, including the toggles and the items whose
                // intent failed.
                DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
                drawerLayout.closeDrawer(GravityCompat.START);
                return true;
            }
        });

        bottomNavigation = (BottomNavigationViewEx) findViewById(R.id.bottom_navigation);
        // Animation is on; shifting mode is off for the bar as a whole but on for its items.
        bottomNavigation.enableAnimation(true);
        bottomNavigation.enableShiftingMode(false);
        bottomNavigation.enableItemShiftingMode(true);

        // The first item is selected before the listener is registered, so no callback fires and
        // the first fragment is committed by hand below.
        bottomNavigation.setSelectedItemId(R.id.navigation1);
        RotationControlFragment fragSet = RotationControlFragment.newInstance();
        FragmentTransaction f = getSupportFragmentManager().beginTransaction();
        f.replace(R.id.container, fragSet);
        f.commit();

        // Tint index i belongs to item navigation(i+1). Here the selected color goes to index 0
        // and the unselected color to 1 and 2.
        bottomNavigation.setIconTintList(0, getResources().getColorStateList(R.color.colorNavAccentSelected));
        bottomNavigation.setIconTintList(1, getResources().getColorStateList(R.color.colorNavAccentUnselected));
        bottomNavigation.setIconTintList(2, getResources().getColorStateList(R.color.colorNavAccentUnselected));

        bottomNavigation.setTextTintList(0, getResources().getColorStateList(R.color.colorNavAccentSelected));
        bottomNavigation.setTextTintList(1, getResources().getColorStateList(R.color.colorNavAccentUnselected));
        bottomNavigation.setTextTintList(2, getResources().getColorStateList(R.color.colorNavAccentUnselected));

        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {

                // Each case replaces the container with a new fragment instance and moves the
                // selected tint to its own index. Returning true marks the item selected;
                // returning false for any other id leaves the selection unchanged.
                switch (item.getItemId()) {
                    case R.id.navigation1: {
                        RotationControlFragment fragSet = RotationControlFragment.newInstance();
                        FragmentTransaction f = getSupportFragmentManager().beginTransaction();
                        f.replace(R.id.container, fragSet);
                        f.commit();

                        bottomNavigation.setIconTintList(0, getResources().getColorStateList(R.color.colorNavAccentSelected));
                        bottomNavigation.setIconTintList(1, getResources().getColorStateList(R.color.colorNavAccentUnselected));
                        bottomNavigation.setIconTintList(2, getResources().getColorStateList(R.color.colorNavAccentUnselected));

                        bottomNavigation.setTextTintList(0, getResources().getColorStateList(R.color.colorNavAccentSelected));
                        bottomNavigation.setTextTintList(1, getResources().getColorStateList(R.color.colorNavAccentUnselected));
                        bottomNavigation.setTextTintList(2, getResources().getColorStateList(R.color.colorNavAccentUnselected));
                        return true;
                    }
                    case R.id.navigation2: {
                        RotationFragment fragSet = RotationFragment.newInstance();
                        FragmentTransaction f = getSupportFragmentManager().beginTransaction();
                        f.replace(R.id.container, fragSet);
                        f.commit();

                        bottomNavigation.setIconTintList(1, getResources().getColorStateList(R.color.colorNavAccentSelected));
                        bottomNavigation.setIconTintList(0, getResources().getColorStateList(R.color.colorNavAccentUnselected));
                        bottomNavigation.setIconTintList(2, getResources().getColorStateList(R.color.colorNavAccentUnselected));

                        bottomNavigation.setTextTintList(1, getResources().getColorStateList(R.color.colorNavAccentSelected));
                        bottomNavigation.setTextTintList(0, getResources().getColorStateList(R.color.colorNavAccentUnselected));
                        bottomNavigation.setTextTintList(2, getResources().getColorStateList(R.color.colorNavAccentUnselected));
                        return true;
                    }
                    case R.id.navigation3: {
                        NotifiFragment fragSet = NotifiFragment.newInstance();
                        FragmentTransaction f = getSupportFragmentManager().beginTransaction();
                        f.replace(R.id.container, fragSet);
                        f.commit();

                        bottomNavigation.setIconTintList(2, getResources().getColorStateList(R.color.colorNavAccentSelected));
                        bottomNavigation.setIconTintList(1, getResources().getColorStateList(R.color.colorNavAccentUnselected));
                        bottomNavigation.setIconTintList(0, getResources().getColorStateList(R.color.colorNavAccentUnselected));

                        bottomNavigation.setTextTintList(2, getResources().getColorStateList(R.color.colorNavAccentSelected));
                        bottomNavigation.setTextTintList(1, getResources().getColorStateList(R.color.colorNavAccentUnselected));
                        bottomNavigation.setTextTintList(0, getResources().getColorStateList(R.color.colorNavAccentUnselected));
                        return true;
                    }
                }
                return false;
            }
        });

        // The launcher scan runs on the launch that finds syokai_settei false, and the flag is
        // written before the task starts. packageManager is assigned first because doInBackground
        // reads it off the main thread.
        if (prefs.getBoolean("syokai_settei", false) == false) {

            SharedPreferences.Editor editor1 = prefs.edit();
            editor1.putBoolean("syokai_settei", true);
            editor1.apply();

            packageManager = getPackageManager();
            new LauncherAppsTask(MainActivityNew.this).execute("Test");


        }

        // intro_hyoujizumi is written true before the intro starts, so a relaunch does not show it
        // again. onResume uses the same flag to decide whether to ask for the overlay grant.
        if (prefs.getBoolean("intro_hyoujizumi", false) == false) {

            try {

                SharedPreferences.Editor editor1 = prefs.edit();
                editor1.putBoolean("intro_hyoujizumi", true);
                editor1.apply();

            } catch (Exception e1) {
                e1.getStackTrace();
            }

            try {

                Intent intent = new Intent(getApplicationContext(), MainIntroActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);

            } catch (Exception e1) {
                e1.getStackTrace();
            }

        }

        // The update dialog depends on reviewtime being more than 10,000 ms old. On a first
        // launch, reviewtime was just seeded with the current time, so v300 is written true
        // without a dialog. A store with an older reviewtime and no v300 shows the dialog once,
        // after which v300 is true.
        if (prefs.getLong("reviewtime", 0) < System.currentTimeMillis() - 10000) {

            if (prefs.getBoolean("v300", false) == false) {

                try {

                    SharedPreferences.Editor editor1 = prefs.edit();
                    editor1.putBoolean("v300", true);
                    editor1.apply();

                    new UpdateDialogFragment().show(getSupportFragmentManager(), "dialog");

                } catch (Exception e1) {
                    e1.getStackTrace();
                }

            }

        } else {

            SharedPreferences.Editor editor1 = prefs.edit();
            editor1.putBoolean("v300", true);
            editor1.apply();

        }

    }

    /**
     * Started from onCreate to register each launcher app in the preferences. It reads the outer
     * activity's packageManager and prefs and writes launcherApps.
     */
    public class LauncherAppsTask extends AsyncTask<String, Integer, String> {

        public LauncherAppsTask(MainActivityNew activity) {

        }

        @Override
        protected void onPreExecute() {

        }

        // Gives every launcher app without a stored setting the value 0
        @Override
        protected String doInBackground(String... urls) {

            try {

                // A bare ACTION_MAIN intent with CATEGORY_LAUNCHER matches the activities that
                // appear in the launcher.
                Intent test = new Intent(Intent.ACTION_MAIN, null);
                test.addCategory(Intent.CATEGORY_LAUNCHER);

                launcherApps = packageManager.queryIntentActivities(test, 0);

                if (launcherApps != null) {
                    for (ResolveInfo info : launcherApps) {

                        try {

                            String matchPackageName = info.activityInfo.packageName;

                            // Package names are used directly as keys in the same file as the
                            // settings. An app that lists several launcher activities is written
                            // once, because apply makes the first put visible to the next contains
                            // check straight away.
                            if (!prefs.contains(matchPackageName)) {

                                SharedPreferences.Editor editor1 = prefs.edit();
                                editor1.putInt(matchPackageName, 0);
                                editor1.apply();
                            }

                        } catch (java.lang.OutOfMemoryError e) {
                            // An OutOfMemoryError on one app triggers a garbage collection
                            // request, and the loop continues with the next app.
                            System.gc();
                        } catch (Exception e1) {
                            e1.getStackTrace();
                        }

                    }
                }


            } catch (Exception e1) {

                e1.getStackTrace();
            }

            final String test = "";

            return test;
        }


        @Override
        protected void onPostExecute(String result) {

        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

    }

    /**
     * main_hyoujityuu is written false here and true again in onResume, so the shared file shows
     * whether this activity is in the foreground.
     */
    @Override
    public void onPause() {

        super.onPause();

        try {

            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("main_hyoujityuu", false);
            editor.apply();

        } catch (Exception e1) {
            e1.getStackTrace();
        }

    }

    @Override
    public void onResume() {

        super.onResume();

        // setupViews comes first because updateServiceState sets the checked state of
        // autoRotateSwitch, which setupViews assigns.
        setupViews();
        updateServiceState();

        // The overlay request runs once intro_hyoujizumi is true. onCreate writes that flag on the
        // first launch, so the request runs from the very first resume on.
        if (prefs.getBoolean("intro_hyoujizumi", false) == true) {
            requestOverlayPermission();
        }

        try {

            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("main_hyoujityuu", true);
            editor.apply();

        } catch (Exception e1) {
            e1.getStackTrace();
        }

    }

    @Override
    public void onStop() {

        super.onStop();

    }

}
