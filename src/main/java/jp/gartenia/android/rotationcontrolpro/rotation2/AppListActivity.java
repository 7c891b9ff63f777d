/*
 * Lists the default home app, the launcher apps except any package that handles image capture, and
 * a lock-screen entry, each with a rotation mode kept as an int in the "rotation_new" preferences,
 * and lets the user change that mode. onCreate binds the views and calls startLoading, which runs
 * loadApps off the main thread; loadApps fills items, builds the AppAdapter and posts showAppList
 * back to attach it. Tapping a row stores its package, mode and icon in the selected* fields and
 * opens showModeDialog, whose rows call a selectModeN method that saves the mode, keeps the
 * "selected_app" count of nonzero entries and refreshes that row.
 */
package jp.gartenia.android.rotationcontrolpro.rotation2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

import jp.gartenia.android.rotationcontrol.R;
import model.AppItem;

public class AppListActivity extends AppCompatActivity {

    /**
     * Registered in onCreate and unregistered in onDestroy; it stays null if creating or
     * registering it throws, and the unregister call sits in a try block for that case.
     */
    CloseReceiver closeReceiver = null;
    /**
     * Opened in onCreate before anything else runs, so every method here reads and writes the same
     * "rotation_new" file; each package name is a key whose int value is that app's mode, 0
     * meaning no mode set.
     */
    private SharedPreferences prefs = null;

    /**
     * Built on the executor thread by loadApps and handed to the adapter; the main thread only
     * sees it once showAppList runs from the posted callback.
     */
    List<AppItem> items = null;
    private AppAdapter adapter = null;
    ListView listView = null;
    ApplicationInfo app;
    Drawable icon = null;
    ProgressBarCircularIndeterminate progressBar = null;
    TextView statusText;
    PackageManager packageManager;
    List<ResolveInfo> resolveInfos;
    /**
     * Number of entries with a nonzero mode placed at the front of items; loadApps also uses it as
     * the insert position for an unpinned lock-screen entry, and showAppList saves it as
     * "selected_app".
     */
    int pinnedCount = 0;

    /**
     * Packages that answer ACTION_IMAGE_CAPTURE, rebuilt on each load and checked with contains
     * for every launcher entry.
     */
    public ArrayList<String> cameraPackages;

    /**
     * Selected row state shared between the adapter's click handler, showModeDialog and the
     * selectModeN methods; the dialog reads selectedMode to pre-check a radio button and each
     * selectModeN writes under selectedPackage.
     */
    String selectedPackage = "test";
    int selectedMode = 0;
    Drawable selectedIcon;
    /**
     * Kept as a field so the selectModeN methods and dismissDialog, which run from click listeners
     * after showModeDialog returns, can close the dialog.
     */
    AlertDialog dialog;

    ImageView backButton;

    /**
     * Resets pinnedCount before each load because loadApps only increments it; a fresh
     * single-thread executor is created per call to run loadApps.
     */
    private void startLoading() {
        pinnedCount = 0;
        // The no-argument Handler binds to the calling thread's Looper; since this runs from
        // onCreate on the main thread, the later post delivers showAppList there, where views may
        // be touched.
        final Handler handler = new Handler();
        Executors.newSingleThreadExecutor().execute(() -> {
            loadApps(handler);
        });
    }

    /**
     * Every selectModeN follows the same steps: uncheck all eight radio buttons but the chosen
     * one, save N under selectedPackage, update the "selected_app" count, store N in selectedMode,
     * redraw the row through refreshSelectedItem and close the dialog. The view argument is not
     * read.
     */
    private void selectMode6(RadioButton select0, RadioButton select1, RadioButton select2, RadioButton select3, RadioButton select4, RadioButton select5, RadioButton select6, RadioButton select7, View v) {
        select0.setChecked(false);
        select1.setChecked(false);
        select2.setChecked(false);
        select3.setChecked(false);
        select4.setChecked(false);
        select5.setChecked(false);
        select6.setChecked(true);
        select7.setChecked(false);
        SharedPreferences.Editor editor = prefs.edit();
        // The counter only grows when the entry moves from 0 to a nonzero mode; switching between
        // two nonzero modes leaves it unchanged. Example: with "selected_app" at 3, changing an
        // app from 0 to 6 makes it 4, and then from 6 to 2 keeps it 4.
        if (selectedMode == 0) {
            editor.putInt("selected_app", prefs.getInt("selected_app", 0) + 1);
        }
        editor.putInt(selectedPackage, 6);
        editor.apply();
        // selectedMode must be updated after the check above, which depends on the old value, and
        // before refreshSelectedItem, which copies it into the new list item.
        selectedMode = 6;
        refreshSelectedItem();
        dialog.dismiss();
    }

    /**
     * Same steps as selectMode6 with mode 7 and the eighth radio button checked.
     */
    private void selectMode7(RadioButton select0, RadioButton select1, RadioButton select2, RadioButton select3, RadioButton select4, RadioButton select5, RadioButton select6, RadioButton select7, View v) {
        select0.setChecked(false);
        select1.setChecked(false);
        select2.setChecked(false);
        select3.setChecked(false);
        select4.setChecked(false);
        select5.setChecked(false);
        select6.setChecked(false);
        select7.setChecked(true);
        SharedPreferences.Editor editor = prefs.edit();
        if (selectedMode == 0) {
            editor.putInt("selected_app", prefs.getInt("selected_app", 0) + 1);
        }
        editor.putInt(selectedPackage, 7);
        editor.apply();
        selectedMode = 7;
        refreshSelectedItem();
        dialog.dismiss();
    }

    /**
     * Used by the close row of the mode dialog; nothing is saved.
     */
    private void dismissDialog(View v) {
        dialog.dismiss();
    }

    /**
     * The one mode choice that clears an entry: the count is decremented instead, and only when
     * the previous mode was nonzero. Example: "selected_app" at 4 and an app in mode 2 set to 0
     * gives 3; choosing 0 again on an entry already at 0 leaves it at 3.
     */
    private void selectMode0(RadioButton select0, RadioButton select1, RadioButton select2, RadioButton select3, RadioButton select4, RadioButton select5, RadioButton select6, RadioButton select7, View v) {
        select0.setChecked(true);
        select1.setChecked(false);
        select2.setChecked(false);
        select3.setChecked(false);
        select4.setChecked(false);
        select5.setChecked(false);
        select6.setChecked(false);
        select7.setChecked(false);
        SharedPreferences.Editor editor = prefs.edit();
        if (selectedMode != 0) {
            editor.putInt("selected_app", prefs.getInt("selected_app", 0) - 1);
        }
        editor.putInt(selectedPackage, 0);
        editor.apply();
        selectedMode = 0;
        refreshSelectedItem();
        dialog.dismiss();
    }

    /**
     * Same steps as selectMode6 with mode 1; the count rises only if the entry was at 0.
     */
    private void selectMode1(RadioButton select0, RadioButton select1, RadioButton select2, RadioButton select3, RadioButton select4, RadioButton select5, RadioButton select6, RadioButton select7, View v) {
        select0.setChecked(false);
        select1.setChecked(true);
        select2.setChecked(false);
        select3.setChecked(false);
        select4.setChecked(false);
        select5.setChecked(false);
        select6.setChecked(false);
        select7.setChecked(false);
        SharedPreferences.Editor editor = prefs.edit();
        if (selectedMode == 0) {
            editor.putInt("selected_app", prefs.getInt("selected_app", 0) + 1);
        }
        editor.putInt(selectedPackage, 1);
        editor.apply();
        selectedMode = 1;
        refreshSelectedItem();
        dialog.dismiss();
    }

    /**
     * Same steps as selectMode6 with mode 2.
     */
    private void selectMode2(RadioButton select0, RadioButton select1, RadioButton select2, RadioButton select3, RadioButton select4, RadioButton select5, RadioButton select6, RadioButton select7, View v) {
        select0.setChecked(false);
        select1.setChecked(false);
        select2.setChecked(true);
        select3.setChecked(false);
        select4.setChecked(false);
        select5.setChecked(false);
        select6.setChecked(false);
        select7.setChecked(false);
        SharedPreferences.Editor editor = prefs.edit();
        if (selectedMode == 0) {
            editor.putInt("selected_app", prefs.getInt("selected_app", 0) + 1);
        }
        editor.putInt(selectedPackage, 2);
        editor.apply();
        selectedMode = 2;
        refreshSelectedItem();
        dialog.dismiss();
    }

    /**
     * Same steps as selectMode6 with mode 3.
     */
    private void selectMode3(RadioButton select0, RadioButton select1, RadioButton select2, RadioButton select3, RadioButton select4, RadioButton select5, RadioButton select6, RadioButton select7, View v) {
        select0.setChecked(false);
        select1.setChecked(false);
        select2.setChecked(false);
        select3.setChecked(true);
        select4.setChecked(false);
        select5.setChecked(false);
        select6.setChecked(false);
        select7.setChecked(false);
        SharedPreferences.Editor editor = prefs.edit();
        if (selectedMode == 0) {
            editor.putInt("selected_app", prefs.getInt("selected_app", 0) + 1);
        }
        editor.putInt(selectedPackage, 3);
        editor.apply();
        selectedMode = 3;
        refreshSelectedItem();
        dialog.dismiss();
    }

    /**
     * Same steps as selectMode6 with mode 4.
     */
    private void selectMode4(RadioButton select0, RadioButton select1, RadioButton select2, RadioButton select3, RadioButton select4, RadioButton select5, RadioButton select6, RadioButton select7, View v) {
        select0.setChecked(false);
        select1.setChecked(false);
        select2.setChecked(false);
        select3.setChecked(false);
        select4.setChecked(true);
        select5.setChecked(false);
        select6.setChecked(false);
        select7.setChecked(false);
        SharedPreferences.Editor editor = prefs.edit();
        if (selectedMode == 0) {
            editor.putInt("selected_app", prefs.getInt("selected_app", 0) + 1);
        }
        editor.putInt(selectedPackage, 4);
        editor.apply();
        selectedMode = 4;
        refreshSelectedItem();
        dialog.dismiss();
    }

    /**
     * Same steps as selectMode6 with mode 5.
     */
    private void selectMode5(RadioButton select0, RadioButton select1, RadioButton select2, RadioButton select3, RadioButton select4, RadioButton select5, RadioButton select6, RadioButton select7, View v) {
        select0.setChecked(false);
        select1.setChecked(false);
        select2.setChecked(false);
        select3.setChecked(false);
        select4.setChecked(false);
        select5.setChecked(true);
        select6.setChecked(false);
        select7.setChecked(false);
        SharedPreferences.Editor editor = prefs.edit();
        if (selectedMode == 0) {
            editor.putInt("selected_app", prefs.getInt("selected_app", 0) + 1);
        }
        editor.putInt(selectedPackage, 5);
        editor.apply();
        selectedMode = 5;
        refreshSelectedItem();
        dialog.dismiss();
    }

    /**
     * Runs on the main thread after loadApps finishes, so pinnedCount here is the final count from
     * that load.
     */
    private void showAppList() {
        try {
            SharedPreferences.Editor editor = prefs.edit();
            // Overwrites the stored count with the number of nonzero entries found during this
            // load, so the count the selectModeN methods adjust starts from the current list.
            editor.putInt("selected_app", pinnedCount);
            editor.apply();

            // Hides the loading indicator and status text only after loading ends, whether or not
            // an exception cut loading short.
            progressBar.setVisibility(View.GONE);

            statusText.setVisibility(View.GONE);
            listView.setAdapter(adapter);
        } catch (Exception e0) {
            e0.getStackTrace();
        }
    }

    /**
     * Builds the list in three passes: the default home app, the sorted launcher apps, then the
     * lock-screen entry. Each entry whose stored mode is nonzero is inserted at index 0 and
     * counted in pinnedCount; others are appended. Any exception in a pass is caught so later
     * passes and the final post still run.
     */
    private void loadApps(Handler handler) {
        try {
            items = new ArrayList<>();

            try {
                PackageManager pm = getPackageManager();

                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                // MATCH_DEFAULT_ONLY limits the result to the activity set as default for the home
                // intent; if nothing resolves, the home entry is skipped.
                ResolveInfo resolveInfo = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);

                if (resolveInfo != null) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    try {
                        // A missing package leaves app null, so the label falls back to
                        // "(unknown)".
                        app = pm.getApplicationInfo(packageName, 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        app = null;
                    }
                    ApplicationInfo homeAppInfo = app;
                    String label = (String) ((homeAppInfo != null) ? pm.getApplicationLabel(homeAppInfo) : "(unknown)");

                    icon = null;
                    icon = getPackageManager().getApplicationIcon(packageName);

                    // Apps with a rotation mode set are placed at the top of the list
                    if (!prefs.contains(packageName)) {
                        // A package seen for the first time is saved with mode 0, so later loads
                        // take the contains branch and read the stored value.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt(packageName, 0);
                        editor.apply();
                        items.add(new AppItem(icon, label, 0, packageName));
                    } else if (prefs.getInt(packageName, 0) == 0) {
                        items.add(new AppItem(icon, label, 0, packageName));
                    } else {
                        // Stored mode is nonzero, so the home app goes to the front and is counted
                        // as pinned.
                        pinnedCount++;
                        items.add(0, new AppItem(icon, label, prefs.getInt(packageName, 0), packageName));
                    }

                }


            } catch (Exception e3) {
                e3.getStackTrace();
            }
            try {
                cameraPackages = null;
            } catch (Exception e2) {
                e2.getStackTrace();
            }
            // Replaced with a fresh list before querying, so packages from an earlier load do not
            // carry over.
            cameraPackages = new ArrayList<>();

            // Camera apps are left out of the list
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Every activity that can handle ACTION_IMAGE_CAPTURE contributes its package; a
            // package with several such activities is added more than once, which contains below
            // tolerates.
            List<ResolveInfo> resInfos = packageManager.queryIntentActivities(intent, 0);
            for (ResolveInfo camera : resInfos) {
                String pkgName = camera.activityInfo.packageName;
                cameraPackages.add(pkgName);
            }



            final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            resolveInfos = packageManager.queryIntentActivities(mainIntent, 0);
            // Sorting by display name before inserting gives unpinned entries alphabetical order,
            // while pinned entries, each inserted at 0, end up in reverse order. Example: home H
            // unpinned, then A (0), B (2), C (5) gives [H, A], [B, H, A], [C, B, H, A] with
            // pinnedCount 2.
            Collections.sort(resolveInfos, new ResolveInfo.DisplayNameComparator(packageManager));
            if (resolveInfos != null) {
                for (ResolveInfo info : resolveInfos) {
                    try {
                        String packageName = info.activityInfo.packageName;
                        // Skipped before any icon or label is loaded, so no list entry and no
                        // preference key is created for it.
                        if (cameraPackages.contains(packageName)) {
                            continue;
                        }

                        icon = null;
                        icon = info.loadIcon(packageManager);

                        // Same three cases as the home entry: new packages are saved as 0 and
                        // appended, stored 0 is appended, stored nonzero is moved to the front.
                        if (!prefs.contains(packageName)) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt(packageName, 0);
                            editor.apply();
                            items.add(new AppItem(icon, info.loadLabel(packageManager).toString(), 0, info.activityInfo.packageName));
                        } else {
                            if (prefs.getInt(packageName, 0) != 0) {
                                pinnedCount++;
                                items.add(0, new AppItem(icon, info.loadLabel(packageManager).toString(), prefs.getInt(packageName, 0), info.activityInfo.packageName));
                            } else {
                                items.add(new AppItem(icon, info.loadLabel(packageManager).toString(), prefs.getInt(packageName, 0), info.activityInfo.packageName));
                            }
                        }
                    } catch (OutOfMemoryError om0) {
                        // An OutOfMemoryError while loading one icon or label drops only that
                        // entry; the loop moves on to the next app.
                        System.gc();
                    } catch (Exception e0) {

                        e0.getStackTrace();
                    }

                }
            }


            try {
                // The lock-screen entry has no package; its mode is kept under the key
                // "lock_screen" and the list item uses that key as its packageName, so the dialog
                // and refreshSelectedItem treat it like an app.
                if (0 == prefs.getInt("lock_screen", 0)) {
                    icon = ResourcesCompat.getDrawable(this.getResources(), R.drawable.lock2_v, null);
                    // An unpinned lock-screen entry goes right after the pinned ones instead of at
                    // the end. Example: with [C, B, H, A] and pinnedCount 2 it lands at index 2,
                    // giving [C, B, Lock, H, A].
                    items.add(pinnedCount, new AppItem(icon, getString(R.string.new4), prefs.getInt("lock_screen", 0), "lock_screen"));
                } else {
                    pinnedCount++;
                    icon = ResourcesCompat.getDrawable(this.getResources(), R.drawable.lock2_v, null);
                    items.add(0, new AppItem(icon, getString(R.string.new4), prefs.getInt("lock_screen", 0), "lock_screen"));
                }
            } catch (Exception e1) {
                e1.getStackTrace();
            }
            // The adapter wraps the items list itself, so later insert and remove calls on the
            // adapter change items too.
            adapter = new AppAdapter(getApplicationContext(), items);
        } catch (Exception e) {
            e.getStackTrace();
        }


        // Posted outside the try blocks so the loading screen is replaced even if building the
        // list threw.
        handler.post(() -> {
            showAppList();
        });
    }

    /**
     * Builds a new dialog on each tap from two layouts: the body with eight mode rows plus a close
     * row, and a custom title showing the tapped app's icon. Radio state comes from selectedMode;
     * a value outside 0 to 7 leaves every button unchecked.
     */
    void showModeDialog() {


        LayoutInflater inflater = LayoutInflater.from(this);
        LayoutInflater inflater2 = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.dialog_rotation_select_applist_new, null);

        View v2 = inflater2.inflate(R.layout.dialog_custom_title, null);

        TextView title_text = v2.findViewById(R.id.title);
        ImageView title_imgview = v2.findViewById(R.id.select_imgview);
        title_text.setText(getString(R.string.te12));
        // The LinearLayout rows take the clicks; the RadioButtons below only show which mode is
        // current.
        LinearLayout select0 = v.findViewById(R.id.select0);

        LinearLayout select1 = v.findViewById(R.id.select1);

        LinearLayout select2 = v.findViewById(R.id.select2);

        LinearLayout select3 = v.findViewById(R.id.select3);

        LinearLayout select4 = v.findViewById(R.id.select4);

        LinearLayout select5 = v.findViewById(R.id.select5);

        LinearLayout select6 = v.findViewById(R.id.select6);

        LinearLayout select7 = v.findViewById(R.id.select7);
        RadioButton select0_img = v.findViewById(R.id.select0_img);

        RadioButton select1_img = v.findViewById(R.id.select1_img);

        RadioButton select2_img = v.findViewById(R.id.select2_img);

        RadioButton select3_img = v.findViewById(R.id.select3_img);

        RadioButton select4_img = v.findViewById(R.id.select4_img);

        RadioButton select5_img = v.findViewById(R.id.select5_img);

        RadioButton select6_img = v.findViewById(R.id.select6_img);

        RadioButton select7_img = v.findViewById(R.id.select7_img);

        LinearLayout close = v.findViewById(R.id.close);
        close.setOnClickListener(v10 -> dismissDialog(v10));
        try {
            title_imgview.setImageDrawable(selectedIcon);
        } catch (Exception e) {
            e.getStackTrace();
        }
        // Exactly one of these blocks runs for a mode from 0 to 7, checking the matching button
        // and clearing the other seven.
        if (selectedMode == 0) {
            select0_img.setChecked(true);
            select1_img.setChecked(false);
            select2_img.setChecked(false);
            select3_img.setChecked(false);
            select4_img.setChecked(false);
            select5_img.setChecked(false);
            select6_img.setChecked(false);
            select7_img.setChecked(false);
        }


        if (selectedMode == 1) {

            select0_img.setChecked(false);
            select1_img.setChecked(true);
            select2_img.setChecked(false);
            select3_img.setChecked(false);
            select4_img.setChecked(false);
            select5_img.setChecked(false);
            select6_img.setChecked(false);
            select7_img.setChecked(false);
        }

        if (selectedMode == 2) {

            select0_img.setChecked(false);
            select1_img.setChecked(false);
            select2_img.setChecked(true);
            select3_img.setChecked(false);
            select4_img.setChecked(false);
            select5_img.setChecked(false);
            select6_img.setChecked(false);
            select7_img.setChecked(false);
        }

        if (selectedMode == 3) {

            select0_img.setChecked(false);
            select1_img.setChecked(false);
            select2_img.setChecked(false);
            select3_img.setChecked(true);
            select4_img.setChecked(false);
            select5_img.setChecked(false);
            select6_img.setChecked(false);
            select7_img.setChecked(false);
        }

        if (selectedMode == 4) {

            select0_img.setChecked(false);
            select1_img.setChecked(false);
            select2_img.setChecked(false);
            select3_img.setChecked(false);
            select4_img.setChecked(true);
            select5_img.setChecked(false);
            select6_img.setChecked(false);
            select7_img.setChecked(false);
        }

        if (selectedMode == 5) {

            select0_img.setChecked(false);
            select1_img.setChecked(false);
            select2_img.setChecked(false);
            select3_img.setChecked(false);
            select4_img.setChecked(false);
            select5_img.setChecked(true);
            select6_img.setChecked(false);
            select7_img.setChecked(false);
        }

        if (selectedMode == 6) {

            select0_img.setChecked(false);
            select1_img.setChecked(false);
            select2_img.setChecked(false);
            select3_img.setChecked(false);
            select4_img.setChecked(false);
            select5_img.setChecked(false);
            select6_img.setChecked(true);
            select7_img.setChecked(false);
        }

        if (selectedMode == 7) {

            select0_img.setChecked(false);
            select1_img.setChecked(false);
            select2_img.setChecked(false);
            select3_img.setChecked(false);
            select4_img.setChecked(false);
            select5_img.setChecked(false);
            select6_img.setChecked(false);
            select7_img.setChecked(true);
        }
        // Each row passes all eight buttons so its selectModeN can leave only its own checked; row
        // N always saves mode N.
        select0.setOnClickListener(v1 -> selectMode0(select0_img, select1_img, select2_img, select3_img, select4_img, select5_img, select6_img, select7_img, v1));

        select1.setOnClickListener(v1 -> selectMode1(select0_img, select1_img, select2_img, select3_img, select4_img, select5_img, select6_img, select7_img, v1));

        select2.setOnClickListener(v1 -> selectMode2(select0_img, select1_img, select2_img, select3_img, select4_img, select5_img, select6_img, select7_img, v1));

        select3.setOnClickListener(v1 -> selectMode3(select0_img, select1_img, select2_img, select3_img, select4_img, select5_img, select6_img, select7_img, v1));

        select4.setOnClickListener(v1 -> selectMode4(select0_img, select1_img, select2_img, select3_img, select4_img, select5_img, select6_img, select7_img, v1));


        select5.setOnClickListener(v1 -> selectMode5(select0_img, select1_img, select2_img, select3_img, select4_img, select5_img, select6_img, select7_img, v1));

        select6.setOnClickListener(v1 -> selectMode6(select0_img, select1_img, select2_img, select3_img, select4_img, select5_img, select6_img, select7_img, v1));

        select7.setOnClickListener(v1 -> selectMode7(select0_img, select1_img, select2_img, select3_img, select4_img, select5_img, select6_img, select7_img, v1));
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogStyle)
                .setView(v)
                .setCustomTitle(v2);
        // Stored before showing so the click listeners set above can dismiss it later.
        dialog = builder.create();
        dialog.show();
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations closes the activity without an exit transition.
        overridePendingTransition(0, 0);
    }

    /**
     * Swaps the list item whose packageName equals selectedPackage for a new AppItem with the same
     * icon and label but selectedMode, keeping its position; the row is not moved to the front.
     * Example: [X, Y, Z] with Y selected at i = 1 becomes [X, Y', Y, Z] after insert, then
     * removing the item at 2 leaves [X, Y', Z].
     */
    public void refreshSelectedItem() {


        for (int i = 0; i < adapter.getCount(); i++) {
            try {
                if (selectedPackage.equals(adapter.getItem(i).packageName)) {
                    adapter.insert(new AppItem(adapter.getItem(i).icon, adapter.getItem(i).label, selectedMode, selectedPackage), i);
                    adapter.remove(adapter.getItem(i + 1));
                }
            } catch (Exception ex) {
                ex.getStackTrace();
            }
        }
        // Redraws the list so the rotation icon of the changed row matches the new mode.
        adapter.notifyDataSetChanged();
    }

    private void onBackClicked(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so prefs is set before anything else in this activity can use
        // it.
        prefs = getSharedPreferences("rotation_new", Context.MODE_MULTI_PROCESS);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.app_list_activity);

        backButton = findViewById(R.id.back_img);

        backButton.setOnClickListener(v -> onBackClicked(v));
        listView = findViewById(R.id.listView);
        progressBar = findViewById(R.id.progressBar1);
        statusText = findViewById(R.id.text1);

        packageManager = getPackageManager();

        // Called after the views are bound, since showAppList later hides progressBar and
        // statusText and sets the adapter on listView.
        startLoading();


        try {
            closeReceiver = new CloseReceiver();
            IntentFilter filter = new IntentFilter();
            // ACTION_CLOSE_SYSTEM_DIALOGS is broadcast when the system asks open dialogs to close,
            // such as on the home key, so the activity closes along with them.
            filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            registerReceiver(closeReceiver, filter);
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Paired with the registration in onCreate; an exception here, such as when the
            // receiver never got registered, is caught.
            unregisterReceiver(closeReceiver);
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Inner class so it can call the activity's finish, which also skips the exit animation.
     */
    public class CloseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }

    /**
     * Renders each AppItem as a row of icon, label and a rotation icon for its mode, and routes
     * taps on a row to the mode dialog through the activity's shared selection fields.
     */
    public class AppAdapter extends ArrayAdapter<AppItem> {

        Context context;
        LayoutInflater inflater = null;
        ViewHolder holder;

        private final SharedPreferences prefs;

        public AppAdapter(Context context, List<AppItem> items) {
            super(context, 0, items);
            this.context = context;


            // Opens the same "rotation_new" file as the activity.
            prefs = AppListActivity.this.getSharedPreferences("rotation_new", Context.MODE_MULTI_PROCESS);
            try {
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            } catch (Exception e4) {
                e4.getStackTrace();
            }
        }

        /**
         * Reuses a recycled row by reading its ViewHolder from the tag; a new row is inflated and
         * its four views looked up only once. The click listener is set again on every bind so a
         * recycled row opens the dialog for the item it now shows.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.custom_layout2, parent, false);
                    holder = new ViewHolder();
                    holder.container = convertView.findViewById(R.id.set);
                    holder.appIcon = convertView.findViewById(R.id.image);
                    holder.label = convertView.findViewById(R.id.text10);
                    holder.rotationIcon = convertView.findViewById(R.id.image_rotation);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                AppItem state = getItem(position);
                holder.appIcon.setImageDrawable(state.icon);
                holder.label.setText(state.label);

                // INVISIBLE keeps the icon's space in the layout, so rows with and without a mode
                // line up the same; a mode outside 1 to 7 shows the view with whatever image it
                // held before.
                if (state.mode == 0) {
                    holder.rotationIcon.setVisibility(View.INVISIBLE);
                } else {
                    holder.rotationIcon.setVisibility(View.VISIBLE);
                }
                if (state.mode == 1) {
                    holder.rotationIcon.setImageResource(R.mipmap.notifi_auto2);
                }
                if (state.mode == 2) {
                    holder.rotationIcon.setImageResource(R.mipmap.notifi_land2);
                }
                if (state.mode == 3) {
                    holder.rotationIcon.setImageResource(R.mipmap.notifi_land5_r2);
                }
                if (state.mode == 4) {
                    holder.rotationIcon.setImageResource(R.mipmap.notifi_land5_s2);
                }
                if (state.mode == 5) {
                    holder.rotationIcon.setImageResource(R.mipmap.notifi_port2);
                }
                if (state.mode == 6) {
                    holder.rotationIcon.setImageResource(R.mipmap.notifi_port5_r2);
                }
                if (state.mode == 7) {
                    holder.rotationIcon.setImageResource(R.mipmap.notifi_port5_s2);
                }

                // The lambda captures this position's item, so the dialog opens with that item's
                // mode, package and icon.
                holder.container.setOnClickListener(v -> onItemClicked(state, v));

            } catch (Exception e) {
                e.getStackTrace();
            }

            return convertView;
        }

        /**
         * Copies the tapped item into the activity's selected* fields before showModeDialog, which
         * reads selectedMode and selectedIcon while building the dialog.
         */
        private void onItemClicked(AppItem item, View v) {
            selectedMode = item.mode;
            selectedPackage = item.packageName;
            try {
                selectedIcon = item.icon;
            } catch (Exception e) {
                e.getStackTrace();
            }
            try {
                showModeDialog();
            } catch (Exception ex) {
                ex.getStackTrace();
            }
        }

        /**
         * Holds the row's views in the row's tag so getView avoids repeated findViewById calls on
         * recycled rows.
         */
        class ViewHolder {
            RelativeLayout container;
            ImageView appIcon;
            TextView label;
            ImageView rotationIcon;
        }
    }
}
