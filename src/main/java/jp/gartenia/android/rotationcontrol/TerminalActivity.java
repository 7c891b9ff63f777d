/*
 * Lets the user pick one of eight rotation choices for each of two cases, kept as the "charging"
 * and "jack" ints in the "rotation_new" preferences, each through its own full-screen dialog
 * fragment. Every choice row stores a code (0, 2, 4, 5, 6, 7, 8 or 9 for rows 0 to 7). When the
 * stored flags pass a gate, the row also copies "current" into "tsunagi" and calls a static apply
 * method. The apply methods turn the code back into a row index 0 to 7 and pass it to
 * RotationService and NotifiService, after starting TsunagiService and stopping RotationService.
 * They depend on the static prefs and instance that onCreate sets, and the activity closes itself
 * on its back row or on a close-system-dialogs broadcast.
 */
package jp.gartenia.android.rotationcontrol;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Screen with two rows, each opening an eight-choice radio dialog. The choice goes into the shared
 * "rotation_new" preferences and, when the gating flags allow, is pushed straight to the services.
 */
public class TerminalActivity extends FragmentActivity {

    /**
     * Assigned each time a select dialog is built, so each holds the dialog most recently created
     * for its key; being static, they outlive the fragment that built them.
     */
    static Dialog chargingDialog,jackDialog;
    /**
     * Row indexes 0 to 7 that the apply methods derive from the stored codes and send as the
     * "number" extra. They start at 0 and, being static, keep the last derived value when a stored
     * code matches none of the eight cases.
     */
    static int chargingSetting=0,jackSetting=0;
    /**
     * Shared with the static apply methods, which have no Context of their own. It stays null
     * until onCreate runs, so calling either apply method before any TerminalActivity has been
     * created throws.
     */
    private static SharedPreferences prefs = null;
    /**
     * The back row finishes the activity; layout1 and layout2 are the two rows that open the
     * select dialogs.
     */
    LinearLayout backButton,jackRow,chargingRow;

    ImageView onOffIcon;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before setContentView, which is why it sits
        // between super.onCreate and the layout inflation.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.terminal_activity);
        // Published for applyChargingSetting and applyJackSetting, which start and stop services
        // through it; a later instance of this activity overwrites it.
        instance = this;
        // Same file name as the dialogs use. Within one process getSharedPreferences returns one
        // object per name, so a value a dialog has just written with apply() is already visible
        // through this field when an apply method reads it.
        prefs = getSharedPreferences("rotation_new", MODE_MULTI_PROCESS);

        backButton = (LinearLayout)findViewById(R.id.back);
        jackRow = (LinearLayout)findViewById(R.id.layout1);
        chargingRow = (LinearLayout)findViewById(R.id.layout2);
        onOffIcon=(ImageView)findViewById(R.id.onoff1);

        // The row found as layout1 opens the dialog that edits the "charging" key.
        jackRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v2) {
                // If showing fails, for example because the activity state has already been saved,
                // the exception is caught and the click has no further effect.
                try{
                    (new ChargingSelectDialog()).show(getSupportFragmentManager(),"dialog");
                } catch (Exception e) {
                    e.getStackTrace();
                }

            }
        });

        // The row found as layout2 opens the dialog that edits the "jack" key; both dialogs are
        // added under the same "dialog" tag.
        chargingRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v2) {
                try{
                    (new JackSelectDialog()).show(getSupportFragmentManager(),"dialog");
                } catch (Exception e) {
                    e.getStackTrace();
                }

            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v2) {
                try{
                    // Goes through the overridden finish below, so closing from this row also
                    // skips the exit animation.
                    TerminalActivity.this.finish();
                } catch (Exception e) {
                    e.getStackTrace();
                }

            }
        });
        //他のアプリのダイアログを閉じるBroadcastを受信
        try{
            // Kept in a field so onDestroy can unregister the same receiver object.
            closeReceiver = new CloseDialogReceiver();
            IntentFilter intentFilter = new IntentFilter();
            // ACTION_CLOSE_SYSTEM_DIALOGS is broadcast when the system asks transient windows to
            // close, such as on a home key press; receiving it finishes this screen.
            intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            registerReceiver(closeReceiver, intentFilter);
        } catch (Exception e) {
            e.getStackTrace();
        }

    }

    /**
     * Null until onCreate creates it; onDestroy unregisters it and catches the failure if
     * registration never happened.
     */
    CloseDialogReceiver closeReceiver = null;

    //他のアプリのダイアログを閉じるBroadcastを受信
    public class CloseDialogReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Finishing the activity also tears down any open select dialog, since the dialog
            // fragments live inside this activity.
            TerminalActivity.this.finish();
        }
    }


    /**
     * Public, static and with only the implicit no-argument constructor, so the fragment manager
     * can recreate it after a configuration change; its selection is kept in preferences, not in
     * fragment arguments.
     */
    @SuppressLint("ValidFragment")
    public static class ChargingSelectDialog extends DialogFragment {
        /**
         * Rows and radio icons 0 to 7 of the shared layout; tapping row n lights icon n and stores
         * the code that belongs to row n.
         */
        LinearLayout chargingRow0,chargingRow1,chargingRow2,chargingRow3,chargingRow4,chargingRow5,chargingRow6,chargingRow7;
        ImageView chargingIcon0,chargingIcon1,chargingIcon2,chargingIcon3,chargingIcon4,chargingIcon5,chargingIcon6,chargingIcon7;
        /**
         * Fetched from the attached activity in onCreateDialog rather than taken from the outer
         * static prefs, though both name the same file.
         */
        private SharedPreferences chargingPrefs;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // getActivity() is non-null here because onCreateDialog runs only while the fragment
            // is attached.
            chargingPrefs = getActivity().getSharedPreferences(
                    "rotation_new", MODE_MULTI_PROCESS);

            // A plain Dialog built by hand; it is kept in the static chargingDialog field as well
            // as returned to the fragment.
            chargingDialog = new Dialog(getActivity());
            // requestFeature must come before setContentView below, or the window rejects it.
            chargingDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // Flags and mask are both FLAG_FULLSCREEN, so only that bit changes and the status bar
            // is hidden while this dialog is up.
            chargingDialog.getWindow()
                    .setFlags(
                            WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Both dialogs inflate this same layout, so it must contain the select0 to select7
            // rows and their select0_img to select7_img icons.
            chargingDialog.setContentView(R.layout.dialog_rotation_select_old);
            // Colour 0 is fully transparent ARGB, so the default dialog frame is not drawn and
            // only the layout's own backgrounds show.
            chargingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

            // Lookups on the dialog work because setContentView has already run; a missing id
            // would give null and the later setOnClickListener or setImageResource call would
            // throw.
            chargingRow0 = (LinearLayout) chargingDialog.findViewById(R.id.select0);
            chargingRow1 = (LinearLayout) chargingDialog.findViewById(R.id.select1);
            chargingRow2 = (LinearLayout) chargingDialog.findViewById(R.id.select2);
            chargingRow3 = (LinearLayout) chargingDialog.findViewById(R.id.select3);
            chargingRow4 = (LinearLayout) chargingDialog.findViewById(R.id.select4);
            chargingRow5 = (LinearLayout) chargingDialog.findViewById(R.id.select5);
            chargingRow6 = (LinearLayout) chargingDialog.findViewById(R.id.select6);
            chargingRow7 = (LinearLayout) chargingDialog.findViewById(R.id.select7);

            chargingIcon0 = (ImageView) chargingDialog.findViewById(R.id.select0_img);
            chargingIcon1 = (ImageView) chargingDialog.findViewById(R.id.select1_img);
            chargingIcon2 = (ImageView) chargingDialog.findViewById(R.id.select2_img);
            chargingIcon3 = (ImageView) chargingDialog.findViewById(R.id.select3_img);
            chargingIcon4 = (ImageView) chargingDialog.findViewById(R.id.select4_img);
            chargingIcon5 = (ImageView) chargingDialog.findViewById(R.id.select5_img);
            chargingIcon6 = (ImageView) chargingDialog.findViewById(R.id.select6_img);
            chargingIcon7 = (ImageView) chargingDialog.findViewById(R.id.select7_img);

            // Lights the icon matching the stored code: 0 gives row 0, 2 row 1, 4 row 2, 5 row 3,
            // 6 row 4, 7 row 5, 8 row 6 and 9 row 7. Each block reads the preference again, and
            // since the codes differ at most one block matches. A code outside these eight, such
            // as 1 or 3, matches nothing and leaves every icon as the layout drew it.
            if(chargingPrefs.getInt("charging", 0)==0){
                chargingIcon0.setImageResource(R.mipmap.radio_on);
                chargingIcon1.setImageResource(R.mipmap.radio_off);
                chargingIcon2.setImageResource(R.mipmap.radio_off);
                chargingIcon3.setImageResource(R.mipmap.radio_off);
                chargingIcon4.setImageResource(R.mipmap.radio_off);
                chargingIcon5.setImageResource(R.mipmap.radio_off);
                chargingIcon6.setImageResource(R.mipmap.radio_off);
                chargingIcon7.setImageResource(R.mipmap.radio_off);
            }

            // Code 2 belongs to row 1; every block sets all eight icons, so exactly one ends up on
            // when a block matches.
            if(chargingPrefs.getInt("charging", 0)==2){
                chargingIcon1.setImageResource(R.mipmap.radio_on);
                chargingIcon0.setImageResource(R.mipmap.radio_off);
                chargingIcon2.setImageResource(R.mipmap.radio_off);
                chargingIcon3.setImageResource(R.mipmap.radio_off);
                chargingIcon4.setImageResource(R.mipmap.radio_off);
                chargingIcon5.setImageResource(R.mipmap.radio_off);
                chargingIcon6.setImageResource(R.mipmap.radio_off);
                chargingIcon7.setImageResource(R.mipmap.radio_off);
            }

            // Code 4, row 2; codes skip 1 and 3, which is why stored values run ahead of the row
            // numbers.
            if(chargingPrefs.getInt("charging", 0)==4){
                chargingIcon2.setImageResource(R.mipmap.radio_on);
                chargingIcon1.setImageResource(R.mipmap.radio_off);
                chargingIcon0.setImageResource(R.mipmap.radio_off);
                chargingIcon3.setImageResource(R.mipmap.radio_off);
                chargingIcon4.setImageResource(R.mipmap.radio_off);
                chargingIcon5.setImageResource(R.mipmap.radio_off);
                chargingIcon6.setImageResource(R.mipmap.radio_off);
                chargingIcon7.setImageResource(R.mipmap.radio_off);
            }

            if(chargingPrefs.getInt("charging", 0)==5){
                chargingIcon3.setImageResource(R.mipmap.radio_on);
                chargingIcon1.setImageResource(R.mipmap.radio_off);
                chargingIcon2.setImageResource(R.mipmap.radio_off);
                chargingIcon0.setImageResource(R.mipmap.radio_off);
                chargingIcon4.setImageResource(R.mipmap.radio_off);
                chargingIcon5.setImageResource(R.mipmap.radio_off);
                chargingIcon6.setImageResource(R.mipmap.radio_off);
                chargingIcon7.setImageResource(R.mipmap.radio_off);
            }

            if(chargingPrefs.getInt("charging", 0)==6){
                chargingIcon4.setImageResource(R.mipmap.radio_on);
                chargingIcon1.setImageResource(R.mipmap.radio_off);
                chargingIcon2.setImageResource(R.mipmap.radio_off);
                chargingIcon3.setImageResource(R.mipmap.radio_off);
                chargingIcon0.setImageResource(R.mipmap.radio_off);
                chargingIcon5.setImageResource(R.mipmap.radio_off);
                chargingIcon6.setImageResource(R.mipmap.radio_off);
                chargingIcon7.setImageResource(R.mipmap.radio_off);
            }

            if(chargingPrefs.getInt("charging", 0)==7){
                chargingIcon5.setImageResource(R.mipmap.radio_on);
                chargingIcon1.setImageResource(R.mipmap.radio_off);
                chargingIcon2.setImageResource(R.mipmap.radio_off);
                chargingIcon3.setImageResource(R.mipmap.radio_off);
                chargingIcon4.setImageResource(R.mipmap.radio_off);
                chargingIcon0.setImageResource(R.mipmap.radio_off);
                chargingIcon6.setImageResource(R.mipmap.radio_off);
                chargingIcon7.setImageResource(R.mipmap.radio_off);
            }

            // Code 8 lights row 6; for example a stored 8 gives icon 6 on and icons 0 to 5 and 7
            // off.
            if(chargingPrefs.getInt("charging", 0)==8){
                chargingIcon6.setImageResource(R.mipmap.radio_on);
                chargingIcon1.setImageResource(R.mipmap.radio_off);
                chargingIcon2.setImageResource(R.mipmap.radio_off);
                chargingIcon3.setImageResource(R.mipmap.radio_off);
                chargingIcon4.setImageResource(R.mipmap.radio_off);
                chargingIcon5.setImageResource(R.mipmap.radio_off);
                chargingIcon0.setImageResource(R.mipmap.radio_off);
                chargingIcon7.setImageResource(R.mipmap.radio_off);
            }

            // Code 9, the last row; nothing above 9 is handled.
            if(chargingPrefs.getInt("charging", 0)==9){
                chargingIcon7.setImageResource(R.mipmap.radio_on);
                chargingIcon1.setImageResource(R.mipmap.radio_off);
                chargingIcon2.setImageResource(R.mipmap.radio_off);
                chargingIcon3.setImageResource(R.mipmap.radio_off);
                chargingIcon4.setImageResource(R.mipmap.radio_off);
                chargingIcon5.setImageResource(R.mipmap.radio_off);
                chargingIcon6.setImageResource(R.mipmap.radio_off);
                chargingIcon0.setImageResource(R.mipmap.radio_off);
            }

            // Redraws the icons at once, then stores code 0. apply() updates the in-memory value
            // before returning and writes to disk later, so the gate below and
            // applyChargingSetting already read the new code.
            chargingRow0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v2) {
                    chargingIcon0.setImageResource(R.mipmap.radio_on);
                    chargingIcon1.setImageResource(R.mipmap.radio_off);
                    chargingIcon2.setImageResource(R.mipmap.radio_off);
                    chargingIcon3.setImageResource(R.mipmap.radio_off);
                    chargingIcon4.setImageResource(R.mipmap.radio_off);
                    chargingIcon5.setImageResource(R.mipmap.radio_off);
                    chargingIcon6.setImageResource(R.mipmap.radio_off);
                    chargingIcon7.setImageResource(R.mipmap.radio_off);
                    SharedPreferences.Editor edit0 = chargingPrefs.edit();
                    edit0.putInt("charging", 0);
                    edit0.apply();

                    // Pushes the choice to the services only when "dousatyuu" is true (missing
                    // counts as true), "app_betsu_jikkoutyuu" is false, "jyuudentyuu" is true
                    // (missing counts as false), and the two compared ints differ, where "current"
                    // defaults to 2. In this row the comparison is between "select_button" and
                    // "current"; the other rows compare their own code with "current".
                    if (chargingPrefs.getBoolean("dousatyuu", true)== true&&chargingPrefs.getBoolean("app_betsu_jikkoutyuu", false)==false&&chargingPrefs.getInt("select_button", 2) !=chargingPrefs.getInt("current", 2)&&chargingPrefs.getBoolean("jyuudentyuu", false)==true) {
                        SharedPreferences.Editor edit1 = chargingPrefs.edit();
                        // "current" is saved under "tsunagi" before applyChargingSetting starts
                        // any service, so that earlier value is already stored when the services
                        // start.
                        edit1.putInt("tsunagi", chargingPrefs.getInt("current", 2));
                        edit1.apply();
                        // Static call; it uses TerminalActivity.instance and prefs, both set by
                        // the hosting activity's onCreate.
                        applyChargingSetting();
                    }


                    // The 100 ms delay leaves the newly lit icon on screen briefly before the
                    // dialog closes; new Handler() binds to the main looper because click
                    // listeners run on the UI thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // dismiss() on the DialogFragment removes the fragment as well as
                            // closing its dialog.
                            dismiss();
                        }
                    }, 100);

                }
            });

            // Row 1 stores code 2. With "current" missing, its default 2 equals this code, so the
            // gate fails and the choice is only saved.
            chargingRow1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v2) {
                    chargingIcon1.setImageResource(R.mipmap.radio_on);
                    chargingIcon0.setImageResource(R.mipmap.radio_off);
                    chargingIcon2.setImageResource(R.mipmap.radio_off);
                    chargingIcon3.setImageResource(R.mipmap.radio_off);
                    chargingIcon4.setImageResource(R.mipmap.radio_off);
                    chargingIcon5.setImageResource(R.mipmap.radio_off);
                    chargingIcon6.setImageResource(R.mipmap.radio_off);
                    chargingIcon7.setImageResource(R.mipmap.radio_off);
                    SharedPreferences.Editor edit0 = chargingPrefs.edit();
                    edit0.putInt("charging", 2);
                    edit0.apply();


                    // Example: with "current" at 5, the test 2 != 5 passes and the three flags
                    // then decide whether the services are touched.
                    if (chargingPrefs.getBoolean("dousatyuu", true)== true&&chargingPrefs.getBoolean("app_betsu_jikkoutyuu", false)==false&&2 !=chargingPrefs.getInt("current", 2)&&chargingPrefs.getBoolean("jyuudentyuu", false)==true) {
                        SharedPreferences.Editor edit1 = chargingPrefs.edit();
                        edit1.putInt("tsunagi", chargingPrefs.getInt("current", 2));
                        edit1.apply();
                        applyChargingSetting();
                    }

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    }, 100);

                }
            });

            // Row 2 stores code 4, which applyChargingSetting turns back into index 2 for the
            // "number" extra.
            chargingRow2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v2) {
                    chargingIcon2.setImageResource(R.mipmap.radio_on);
                    chargingIcon1.setImageResource(R.mipmap.radio_off);
                    chargingIcon0.setImageResource(R.mipmap.radio_off);
                    chargingIcon3.setImageResource(R.mipmap.radio_off);
                    chargingIcon4.setImageResource(R.mipmap.radio_off);
                    chargingIcon5.setImageResource(R.mipmap.radio_off);
                    chargingIcon6.setImageResource(R.mipmap.radio_off);
                    chargingIcon7.setImageResource(R.mipmap.radio_off);
                    SharedPreferences.Editor edit0 = chargingPrefs.edit();
                    edit0.putInt("charging", 4);
                    edit0.apply();


                    if (chargingPrefs.getBoolean("dousatyuu", true)== true&&chargingPrefs.getBoolean("app_betsu_jikkoutyuu", false)==false&&4 !=chargingPrefs.getInt("current", 2)&&chargingPrefs.getBoolean("jyuudentyuu", false)==true) {
                        SharedPreferences.Editor edit1 = chargingPrefs.edit();
                        edit1.putInt("tsunagi", chargingPrefs.getInt("current", 2));
                        edit1.apply();
                        applyChargingSetting();
                    }

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    }, 100);

                }
            });

            // Row 3 stores code 5; the services later receive 3.
            chargingRow3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v2) {
                    chargingIcon3.setImageResource(R.mipmap.radio_on);
                    chargingIcon1.setImageResource(R.mipmap.radio_off);
                    chargingIcon2.setImageResource(R.mipmap.radio_off);
                    chargingIcon0.setImageResource(R.mipmap.radio_off);
                    chargingIcon4.setImageResource(R.mipmap.radio_off);
                    chargingIcon5.setImageResource(R.mipmap.radio_off);
                    chargingIcon6.setImageResource(R.mipmap.radio_off);
                    chargingIcon7.setImageResource(R.mipmap.radio_off);
                    SharedPreferences.Editor edit0 = chargingPrefs.edit();
                    edit0.putInt("charging", 5);
                    edit0.apply();


                    if (chargingPrefs.getBoolean("dousatyuu", true)== true&&chargingPrefs.getBoolean("app_betsu_jikkoutyuu", false)==false&&5 !=chargingPrefs.getInt("current", 2)&&chargingPrefs.getBoolean("jyuudentyuu", false)==true) {
                        SharedPreferences.Editor edit1 = chargingPrefs.edit();
                        edit1.putInt("tsunagi", chargingPrefs.getInt("current", 2));
                        edit1.apply();
                        applyChargingSetting();
                    }

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    }, 100);

                }
            });

            // Row 4 stores code 6; the services later receive 4.
            chargingRow4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v2) {
                    chargingIcon4.setImageResource(R.mipmap.radio_on);
                    chargingIcon1.setImageResource(R.mipmap.radio_off);
                    chargingIcon2.setImageResource(R.mipmap.radio_off);
                    chargingIcon3.setImageResource(R.mipmap.radio_off);
                    chargingIcon0.setImageResource(R.mipmap.radio_off);
                    chargingIcon5.setImageResource(R.mipmap.radio_off);
                    chargingIcon6.setImageResource(R.mipmap.radio_off);
                    chargingIcon7.setImageResource(R.mipmap.radio_off);
                    SharedPreferences.Editor edit0 = chargingPrefs.edit();
                    edit0.putInt("charging", 6);
                    edit0.apply();


                    if (chargingPrefs.getBoolean("dousatyuu", true)== true&&chargingPrefs.getBoolean("app_betsu_jikkoutyuu", false)==false&&6 !=chargingPrefs.getInt("current", 2)&&chargingPrefs.getBoolean("jyuudentyuu", false)==true) {
                        SharedPreferences.Editor edit1 = chargingPrefs.edit();
                        edit1.putInt("tsunagi", chargingPrefs.getInt("current", 2));
                        edit1.apply();
                        applyChargingSetting();
                    }

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    }, 100);

                }
            });

            // Row 5 stores code 7; the services later receive 5.
            chargingRow5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v2) {
                    chargingIcon5.setImageResource(R.mipmap.radio_on);
                    chargingIcon1.setImageResource(R.mipmap.radio_off);
                    chargingIcon2.setImageResource(R.mipmap.radio_off);
                    chargingIcon3.setImageResource(R.mipmap.radio_off);
                    chargingIcon4.setImageResource(R.mipmap.radio_off);
                    chargingIcon0.setImageResource(R.mipmap.radio_off);
                    chargingIcon6.setImageResource(R.mipmap.radio_off);
                    chargingIcon7.setImageResource(R.mipmap.radio_off);
                    SharedPreferences.Editor edit0 = chargingPrefs.edit();
                    edit0.putInt("charging", 7);
                    edit0.apply();


                    if (chargingPrefs.getBoolean("dousatyuu", true)== true&&chargingPrefs.getBoolean("app_betsu_jikkoutyuu", false)==false&&7 !=chargingPrefs.getInt("current", 2)&&chargingPrefs.getBoolean("jyuudentyuu", false)==true) {
                        SharedPreferences.Editor edit1 = chargingPrefs.edit();
                        edit1.putInt("tsunagi", chargingPrefs.getInt("current", 2));
                        edit1.apply();
                        applyChargingSetting();
                    }

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    }, 100);

                }
            });

            // Row 6 stores code 8; the services later receive 6.
            chargingRow6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v2) {
                    chargingIcon6.setImageResource(R.mipmap.radio_on);
                    chargingIcon1.setImageResource(R.mipmap.radio_off);
                    chargingIcon2.setImageResource(R.mipmap.radio_off);
                    chargingIcon3.setImageResource(R.mipmap.radio_off);
                    chargingIcon4.setImageResource(R.mipmap.radio_off);
                    chargingIcon5.setImageResource(R.mipmap.radio_off);
                    chargingIcon0.setImageResource(R.mipmap.radio_off);
                    chargingIcon7.setImageResource(R.mipmap.radio_off);
                    SharedPreferences.Editor edit0 = chargingPrefs.edit();
                    edit0.putInt("charging", 8);
                    edit0.apply();

                    if (chargingPrefs.getBoolean("dousatyuu", true)== true&&chargingPrefs.getBoolean("app_betsu_jikkoutyuu", false)==false&&8 !=chargingPrefs.getInt("current", 2)&&chargingPrefs.getBoolean("jyuudentyuu", false)==true) {
                        SharedPreferences.Editor edit1 = chargingPrefs.edit();
                        edit1.putInt("tsunagi", chargingPrefs.getInt("current", 2));
                        edit1.apply();
                        applyChargingSetting();
                    }

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    }, 100);

                }
            });

            // Row 7 stores code 9, the highest code; the services later receive 7.
            chargingRow7.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v2) {
                    chargingIcon7.setImageResource(R.mipmap.radio_on);
                    chargingIcon1.setImageResource(R.mipmap.radio_off);
                    chargingIcon2.setImageResource(R.mipmap.radio_off);
                    chargingIcon3.setImageResource(R.mipmap.radio_off);
                    chargingIcon4.setImageResource(R.mipmap.radio_off);
                    chargingIcon5.setImageResource(R.mipmap.radio_off);
                    chargingIcon6.setImageResource(R.mipmap.radio_off);
                    chargingIcon0.setImageResource(R.mipmap.radio_off);
                    SharedPreferences.Editor edit0 = chargingPrefs.edit();
                    edit0.putInt("charging", 9);
                    edit0.apply();


                    if (chargingPrefs.getBoolean("dousatyuu", true)== true&&chargingPrefs.getBoolean("app_betsu_jikkoutyuu", false)==false&&9 !=chargingPrefs.getInt("current", 2)&&chargingPrefs.getBoolean("jyuudentyuu", false)==true) {
                        SharedPreferences.Editor edit1 = chargingPrefs.edit();
                        edit1.putInt("tsunagi", chargingPrefs.getInt("current", 2));
                        edit1.apply();
                        applyChargingSetting();
                    }

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    }, 100);

                }
            });

            // The DialogFragment shows and dismisses this Dialog itself, so it is returned rather
            // than shown here.
            return chargingDialog;
        }
        }


    /**
     * Turns the stored "charging" code back into a row index 0 to 7, then restarts the rotation
     * service with it and notifies the notification service. Each check re-reads prefs; example:
     * stored 7 sets chargingSetting to 5. A code outside the eight leaves chargingSetting at
     * whatever the last call set, or 0. Requires instance and prefs from onCreate, otherwise the
     * first dereference throws.
     */
    public static void applyChargingSetting() {
        if(prefs.getInt("charging", 0)==0){
            chargingSetting=0;
        }
        if(prefs.getInt("charging", 0)==2){
            chargingSetting=1;
        }
        if(prefs.getInt("charging", 0)==4){
            chargingSetting=2;
        }
        if(prefs.getInt("charging", 0)==5){
            chargingSetting=3;
        }
        if(prefs.getInt("charging", 0)==6){
            chargingSetting=4;
        }
        if(prefs.getInt("charging", 0)==7){
            chargingSetting=5;
        }
        if(prefs.getInt("charging", 0)==8){
            chargingSetting=6;
        }
        if(prefs.getInt("charging", 0)==9){
            chargingSetting=7;
        }

        // TsunagiService is started first, and a failure there is caught so the rotation and
        // notification steps still run.
        try {
            instance.startService(new Intent(instance.getApplicationContext(), TsunagiService.class));
        } catch (Exception e) {
            e.getStackTrace();
        }
        // RotationService is stopped before it is started again below, so, unless it is also
        // bound, the start creates it afresh with the new extras; a failure to stop is caught and
        // the start still happens.
        try {
            instance.stopService(new Intent(instance.getApplicationContext(), RotationService.class));
        } catch (Exception e) {
            e.getStackTrace();
        }
        Intent intent = new Intent(instance.getApplicationContext(),
                RotationService.class);
        // "app_betsu_tekiyou" set to true and the row index as "number" are the two extras;
        // RotationService and NotifiService receive the same pair.
        intent.putExtra("app_betsu_tekiyou", true);
        intent.putExtra("number", chargingSetting);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // This start and the NotifiService start are outside any try, so an exception from either
        // reaches the click listener that called this method.
        instance.startService(intent);

        // NotifiService is not stopped first; if it is already running it just receives another
        // start command carrying these extras.
        Intent intent4 = new Intent(instance.getApplicationContext(),
                NotifiService.class);
        intent4.putExtra("app_betsu_tekiyou", true);
        intent4.putExtra("number", chargingSetting);
        intent4.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        instance.startService(intent4);
    }


    /**
     * Same structure as the charging dialog, but it reads and writes "jack", gates on "jacktyuu"
     * and calls applyJackSetting; public and static so the fragment manager can recreate it.
     */
    @SuppressLint("ValidFragment")
    public static class JackSelectDialog extends DialogFragment {
        /**
         * Rows and icons 0 to 7 of the shared layout; row n stores the jack code for row n and
         * lights icon n.
         */
        LinearLayout jackRow0,jackRow1,jackRow2,jackRow3,jackRow4,jackRow5,jackRow6,jackRow7;
        ImageView jackIcon0,jackIcon1,jackIcon2,jackIcon3,jackIcon4,jackIcon5,jackIcon6,jackIcon7;
        private SharedPreferences jackPrefs;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Same "rotation_new" file as the outer prefs field, so writes made here are seen by
            // applyJackSetting in this process.
            jackPrefs = getActivity().getSharedPreferences(
                    "rotation_new", MODE_MULTI_PROCESS);

            // Kept in the static jackDialog field as well as returned to the fragment.
            jackDialog = new Dialog(getActivity());
            // The no-title request again has to precede setContentView below.
            jackDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            jackDialog.getWindow()
                    .setFlags(
                            WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // The same layout as the charging dialog, so the two dialogs look alike and differ
            // only in the key they edit.
            jackDialog.setContentView(R.layout.dialog_rotation_select_old);
            // Transparent background, as in the charging dialog, so only the layout's own drawing
            // shows.
            jackDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

            // Valid only after setContentView; a missing id would make the later listener or icon
            // calls throw.
            jackRow0 = (LinearLayout) jackDialog.findViewById(R.id.select0);
            jackRow1 = (LinearLayout) jackDialog.findViewById(R.id.select1);
            jackRow2 = (LinearLayout) jackDialog.findViewById(R.id.select2);
            jackRow3 = (LinearLayout) jackDialog.findViewById(R.id.select3);
            jackRow4 = (LinearLayout) jackDialog.findViewById(R.id.select4);
            jackRow5 = (LinearLayout) jackDialog.findViewById(R.id.select5);
            jackRow6 = (LinearLayout) jackDialog.findViewById(R.id.select6);
            jackRow7 = (LinearLayout) jackDialog.findViewById(R.id.select7);

            jackIcon0 = (ImageView) jackDialog.findViewById(R.id.select0_img);
            jackIcon1 = (ImageView) jackDialog.findViewById(R.id.select1_img);
            jackIcon2 = (ImageView) jackDialog.findViewById(R.id.select2_img);
            jackIcon3 = (ImageView) jackDialog.findViewById(R.id.select3_img);
            jackIcon4 = (ImageView) jackDialog.findViewById(R.id.select4_img);
            jackIcon5 = (ImageView) jackDialog.findViewById(R.id.select5_img);
            jackIcon6 = (ImageView) jackDialog.findViewById(R.id.select6_img);
            jackIcon7 = (ImageView) jackDialog.findViewById(R.id.select7_img);

            // Lights the icon for the stored "jack" code using the same table as the charging
            // dialog: 0, 2, 4, 5, 6, 7, 8, 9 for rows 0 to 7. A missing key reads as 0, so row 0
            // is lit on first use; an unlisted code leaves the icons as inflated.
            if(jackPrefs.getInt("jack", 0)==0){
                jackIcon0.setImageResource(R.mipmap.radio_on);
                jackIcon1.setImageResource(R.mipmap.radio_off);
                jackIcon2.setImageResource(R.mipmap.radio_off);
                jackIcon3.setImageResource(R.mipmap.radio_off);
                jackIcon4.setImageResource(R.mipmap.radio_off);
                jackIcon5.setImageResource(R.mipmap.radio_off);
                jackIcon6.setImageResource(R.mipmap.radio_off);
                jackIcon7.setImageResource(R.mipmap.radio_off);
            }

            // Code 2 lights row 1; for example after choosing row 1 earlier, reopening the dialog
            // shows icon 1 on.
            if(jackPrefs.getInt("jack", 0)==2){
                jackIcon1.setImageResource(R.mipmap.radio_on);
                jackIcon0.setImageResource(R.mipmap.radio_off);
                jackIcon2.setImageResource(R.mipmap.radio_off);
                jackIcon3.setImageResource(R.mipmap.radio_off);
                jackIcon4.setImageResource(R.mipmap.radio_off);
                jackIcon5.setImageResource(R.mipmap.radio_off);
                jackIcon6.setImageResource(R.mipmap.radio_off);
                jackIcon7.setImageResource(R.mipmap.radio_off);
            }

            if(jackPrefs.getInt("jack", 0)==4){
                jackIcon2.setImageResource(R.mipmap.radio_on);
                jackIcon1.setImageResource(R.mipmap.radio_off);
                jackIcon0.setImageResource(R.mipmap.radio_off);
                jackIcon3.setImageResource(R.mipmap.radio_off);
                jackIcon4.setImageResource(R.mipmap.radio_off);
                jackIcon5.setImageResource(R.mipmap.radio_off);
                jackIcon6.setImageResource(R.mipmap.radio_off);
                jackIcon7.setImageResource(R.mipmap.radio_off);
            }

            if(jackPrefs.getInt("jack", 0)==5){
                jackIcon3.setImageResource(R.mipmap.radio_on);
                jackIcon1.setImageResource(R.mipmap.radio_off);
                jackIcon2.setImageResource(R.mipmap.radio_off);
                jackIcon0.setImageResource(R.mipmap.radio_off);
                jackIcon4.setImageResource(R.mipmap.radio_off);
                jackIcon5.setImageResource(R.mipmap.radio_off);
                jackIcon6.setImageResource(R.mipmap.radio_off);
                jackIcon7.setImageResource(R.mipmap.radio_off);
            }

            if(jackPrefs.getInt("jack", 0)==6){
                jackIcon4.setImageResource(R.mipmap.radio_on);
                jackIcon1.setImageResource(R.mipmap.radio_off);
                jackIcon2.setImageResource(R.mipmap.radio_off);
                jackIcon3.setImageResource(R.mipmap.radio_off);
                jackIcon0.setImageResource(R.mipmap.radio_off);
                jackIcon5.setImageResource(R.mipmap.radio_off);
                jackIcon6.setImageResource(R.mipmap.radio_off);
                jackIcon7.setImageResource(R.mipmap.radio_off);
            }

            if(jackPrefs.getInt("jack", 0)==7){
                jackIcon5.setImageResource(R.mipmap.radio_on);
                jackIcon1.setImageResource(R.mipmap.radio_off);
                jackIcon2.setImageResource(R.mipmap.radio_off);
                jackIcon3.setImageResource(R.mipmap.radio_off);
                jackIcon4.setImageResource(R.mipmap.radio_off);
                jackIcon0.setImageResource(R.mipmap.radio_off);
                jackIcon6.setImageResource(R.mipmap.radio_off);
                jackIcon7.setImageResource(R.mipmap.radio_off);
            }

            // Code 8 lights row 6, following the same skip over 1 and 3.
            if(jackPrefs.getInt("jack", 0)==8){
                jackIcon6.setImageResource(R.mipmap.radio_on);
                jackIcon1.setImageResource(R.mipmap.radio_off);
                jackIcon2.setImageResource(R.mipmap.radio_off);
                jackIcon3.setImageResource(R.mipmap.radio_off);
                jackIcon4.setImageResource(R.mipmap.radio_off);
                jackIcon5.setImageResource(R.mipmap.radio_off);
                jackIcon0.setImageResource(R.mipmap.radio_off);
                jackIcon7.setImageResource(R.mipmap.radio_off);
            }

            if(jackPrefs.getInt("jack", 0)==9){
                jackIcon7.setImageResource(R.mipmap.radio_on);
                jackIcon1.setImageResource(R.mipmap.radio_off);
                jackIcon2.setImageResource(R.mipmap.radio_off);
                jackIcon3.setImageResource(R.mipmap.radio_off);
                jackIcon4.setImageResource(R.mipmap.radio_off);
                jackIcon5.setImageResource(R.mipmap.radio_off);
                jackIcon6.setImageResource(R.mipmap.radio_off);
                jackIcon0.setImageResource(R.mipmap.radio_off);
            }

            // Lights icon 0 at once, then stores code 0 under "jack"; apply() updates memory
            // immediately, so the gate below sees the new value.
            jackRow0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v2) {
                    jackIcon0.setImageResource(R.mipmap.radio_on);
                    jackIcon1.setImageResource(R.mipmap.radio_off);
                    jackIcon2.setImageResource(R.mipmap.radio_off);
                    jackIcon3.setImageResource(R.mipmap.radio_off);
                    jackIcon4.setImageResource(R.mipmap.radio_off);
                    jackIcon5.setImageResource(R.mipmap.radio_off);
                    jackIcon6.setImageResource(R.mipmap.radio_off);
                    jackIcon7.setImageResource(R.mipmap.radio_off);
                    SharedPreferences.Editor edit0 = jackPrefs.edit();
                    edit0.putInt("jack", 0);
                    edit0.apply();

                    // Runs applyJackSetting only when "dousatyuu" is true (default true),
                    // "app_betsu_jikkoutyuu" is false, "jacktyuu" is true (default false) and
                    // "select_button" differs from "current" (both default 2); the other rows
                    // compare their own code with "current" instead.
                    if (jackPrefs.getBoolean("dousatyuu", true)== true&&jackPrefs.getBoolean("app_betsu_jikkoutyuu", false)==false&&jackPrefs.getInt("select_button", 2) !=jackPrefs.getInt("current", 2)&&jackPrefs.getBoolean("jacktyuu", false)==true) {
                        SharedPreferences.Editor edit1 = jackPrefs.edit();
                        // The old "current" is stored as "tsunagi" before applyJackSetting runs
                        // and starts the services.
                        edit1.putInt("tsunagi", jackPrefs.getInt("current", 2));
                        edit1.apply();
                        applyJackSetting();
                    }


                    // Closes the dialog 100 ms later on the main looper, after the icon change has
                    // been drawn.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    }, 100);

                }
            });

            // Row 1 stores code 2; with "current" unset (default 2) the gate fails and nothing is
            // pushed to the services.
            jackRow1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v2) {
                    jackIcon1.setImageResource(R.mipmap.radio_on);
                    jackIcon0.setImageResource(R.mipmap.radio_off);
                    jackIcon2.setImageResource(R.mipmap.radio_off);
                    jackIcon3.setImageResource(R.mipmap.radio_off);
                    jackIcon4.setImageResource(R.mipmap.radio_off);
                    jackIcon5.setImageResource(R.mipmap.radio_off);
                    jackIcon6.setImageResource(R.mipmap.radio_off);
                    jackIcon7.setImageResource(R.mipmap.radio_off);
                    SharedPreferences.Editor edit0 = jackPrefs.edit();
                    edit0.putInt("jack", 2);
                    edit0.apply();

                    // Example: "current" 7 and "jacktyuu" true, with the other two flags at their
                    // defaults, lets this row call applyJackSetting with code 2, which becomes
                    // index 1.
                    if (jackPrefs.getBoolean("dousatyuu", true)== true&&jackPrefs.getBoolean("app_betsu_jikkoutyuu", false)==false&&2 !=jackPrefs.getInt("current", 2)&&jackPrefs.getBoolean("jacktyuu", false)==true) {
                        SharedPreferences.Editor edit1 = jackPrefs.edit();
                        edit1.putInt("tsunagi", jackPrefs.getInt("current", 2));
                        edit1.apply();
                        applyJackSetting();
                    }


                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    }, 100);

                }
            });

            // Row 2 stores code 4, later sent as index 2.
            jackRow2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v2) {
                    jackIcon2.setImageResource(R.mipmap.radio_on);
                    jackIcon1.setImageResource(R.mipmap.radio_off);
                    jackIcon0.setImageResource(R.mipmap.radio_off);
                    jackIcon3.setImageResource(R.mipmap.radio_off);
                    jackIcon4.setImageResource(R.mipmap.radio_off);
                    jackIcon5.setImageResource(R.mipmap.radio_off);
                    jackIcon6.setImageResource(R.mipmap.radio_off);
                    jackIcon7.setImageResource(R.mipmap.radio_off);
                    SharedPreferences.Editor edit0 = jackPrefs.edit();
                    edit0.putInt("jack", 4);
                    edit0.apply();


                    if (jackPrefs.getBoolean("dousatyuu", true)== true&&jackPrefs.getBoolean("app_betsu_jikkoutyuu", false)==false&&4 !=jackPrefs.getInt("current", 2)&&jackPrefs.getBoolean("jacktyuu", false)==true) {
                        SharedPreferences.Editor edit1 = jackPrefs.edit();
                        edit1.putInt("tsunagi", jackPrefs.getInt("current", 2));
                        edit1.apply();
                        applyJackSetting();
                    }

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    }, 100);

                }
            });

            // Row 3 stores code 5, later sent as index 3.
            jackRow3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v2) {
                    jackIcon3.setImageResource(R.mipmap.radio_on);
                    jackIcon1.setImageResource(R.mipmap.radio_off);
                    jackIcon2.setImageResource(R.mipmap.radio_off);
                    jackIcon0.setImageResource(R.mipmap.radio_off);
                    jackIcon4.setImageResource(R.mipmap.radio_off);
                    jackIcon5.setImageResource(R.mipmap.radio_off);
                    jackIcon6.setImageResource(R.mipmap.radio_off);
                    jackIcon7.setImageResource(R.mipmap.radio_off);
                    SharedPreferences.Editor edit0 = jackPrefs.edit();
                    edit0.putInt("jack", 5);
                    edit0.apply();


                    if (jackPrefs.getBoolean("dousatyuu", true)== true&&jackPrefs.getBoolean("app_betsu_jikkoutyuu", false)==false&&5 !=jackPrefs.getInt("current", 2)&&jackPrefs.getBoolean("jacktyuu", false)==true) {
                        SharedPreferences.Editor edit1 = jackPrefs.edit();
                        edit1.putInt("tsunagi", jackPrefs.getInt("current", 2));
                        edit1.apply();
                        applyJackSetting();
                    }

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    }, 100);

                }
            });

            // Row 4 stores code 6, later sent as index 4.
            jackRow4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v2) {
                    jackIcon4.setImageResource(R.mipmap.radio_on);
                    jackIcon1.setImageResource(R.mipmap.radio_off);
                    jackIcon2.setImageResource(R.mipmap.radio_off);
                    jackIcon3.setImageResource(R.mipmap.radio_off);
                    jackIcon0.setImageResource(R.mipmap.radio_off);
                    jackIcon5.setImageResource(R.mipmap.radio_off);
                    jackIcon6.setImageResource(R.mipmap.radio_off);
                    jackIcon7.setImageResource(R.mipmap.radio_off);
                    SharedPreferences.Editor edit0 = jackPrefs.edit();
                    edit0.putInt("jack", 6);
                    edit0.apply();


                    if (jackPrefs.getBoolean("dousatyuu", true)== true&&jackPrefs.getBoolean("app_betsu_jikkoutyuu", false)==false&&6 !=jackPrefs.getInt("current", 2)&&jackPrefs.getBoolean("jacktyuu", false)==true) {
                        SharedPreferences.Editor edit1 = jackPrefs.edit();
                        edit1.putInt("tsunagi", jackPrefs.getInt("current", 2));
                        edit1.apply();
                        applyJackSetting();
                    }

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    }, 100);

                }
            });

            // Row 5 stores code 7, later sent as index 5.
            jackRow5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v2) {
                    jackIcon5.setImageResource(R.mipmap.radio_on);
                    jackIcon1.setImageResource(R.mipmap.radio_off);
                    jackIcon2.setImageResource(R.mipmap.radio_off);
                    jackIcon3.setImageResource(R.mipmap.radio_off);
                    jackIcon4.setImageResource(R.mipmap.radio_off);
                    jackIcon0.setImageResource(R.mipmap.radio_off);
                    jackIcon6.setImageResource(R.mipmap.radio_off);
                    jackIcon7.setImageResource(R.mipmap.radio_off);
                    SharedPreferences.Editor edit0 = jackPrefs.edit();
                    edit0.putInt("jack", 7);
                    edit0.apply();


                    if (jackPrefs.getBoolean("dousatyuu", true)== true&&jackPrefs.getBoolean("app_betsu_jikkoutyuu", false)==false&&7 !=jackPrefs.getInt("current", 2)&&jackPrefs.getBoolean("jacktyuu", false)==true) {
                        SharedPreferences.Editor edit1 = jackPrefs.edit();
                        edit1.putInt("tsunagi", jackPrefs.getInt("current", 2));
                        edit1.apply();
                        applyJackSetting();
                    }

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    }, 100);

                }
            });

            // Row 6 stores code 8, later sent as index 6.
            jackRow6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v2) {
                    jackIcon6.setImageResource(R.mipmap.radio_on);
                    jackIcon1.setImageResource(R.mipmap.radio_off);
                    jackIcon2.setImageResource(R.mipmap.radio_off);
                    jackIcon3.setImageResource(R.mipmap.radio_off);
                    jackIcon4.setImageResource(R.mipmap.radio_off);
                    jackIcon5.setImageResource(R.mipmap.radio_off);
                    jackIcon0.setImageResource(R.mipmap.radio_off);
                    jackIcon7.setImageResource(R.mipmap.radio_off);
                    SharedPreferences.Editor edit0 = jackPrefs.edit();
                    edit0.putInt("jack", 8);
                    edit0.apply();

                    if (jackPrefs.getBoolean("dousatyuu", true)== true&&jackPrefs.getBoolean("app_betsu_jikkoutyuu", false)==false&&8 !=jackPrefs.getInt("current", 2)&&jackPrefs.getBoolean("jacktyuu", false)==true) {
                        SharedPreferences.Editor edit1 = jackPrefs.edit();
                        edit1.putInt("tsunagi", jackPrefs.getInt("current", 2));
                        edit1.apply();
                        applyJackSetting();
                    }

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    }, 100);

                }
            });

            // Row 7 stores code 9, later sent as index 7.
            jackRow7.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v2) {
                    jackIcon7.setImageResource(R.mipmap.radio_on);
                    jackIcon1.setImageResource(R.mipmap.radio_off);
                    jackIcon2.setImageResource(R.mipmap.radio_off);
                    jackIcon3.setImageResource(R.mipmap.radio_off);
                    jackIcon4.setImageResource(R.mipmap.radio_off);
                    jackIcon5.setImageResource(R.mipmap.radio_off);
                    jackIcon6.setImageResource(R.mipmap.radio_off);
                    jackIcon0.setImageResource(R.mipmap.radio_off);
                    SharedPreferences.Editor edit0 = jackPrefs.edit();
                    edit0.putInt("jack", 9);
                    edit0.apply();


                    if (jackPrefs.getBoolean("dousatyuu", true)== true&&jackPrefs.getBoolean("app_betsu_jikkoutyuu", false)==false&&9 !=jackPrefs.getInt("current", 2)&&jackPrefs.getBoolean("jacktyuu", false)==true) {
                        SharedPreferences.Editor edit1 = jackPrefs.edit();
                        edit1.putInt("tsunagi", jackPrefs.getInt("current", 2));
                        edit1.apply();
                        applyJackSetting();
                    }

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    }, 100);

                }
            });

            // Returned for the DialogFragment to show; the static jackDialog field refers to the
            // same object.
            return jackDialog;
        }
    }


    /**
     * Mirrors applyChargingSetting for the "jack" key: code 0, 2, 4, 5, 6, 7, 8 or 9 becomes index
     * 0 to 7 in jackSetting, for example 9 gives 7. An unlisted code keeps the previous
     * jackSetting. The same service sequence follows, and the same need for instance and prefs
     * from onCreate applies.
     */
    public static void applyJackSetting() {
        if(prefs.getInt("jack", 0)==0){
            jackSetting=0;
        }
        if(prefs.getInt("jack", 0)==2){
            jackSetting=1;
        }
        if(prefs.getInt("jack", 0)==4){
            jackSetting=2;
        }
        if(prefs.getInt("jack", 0)==5){
            jackSetting=3;
        }
        if(prefs.getInt("jack", 0)==6){
            jackSetting=4;
        }
        if(prefs.getInt("jack", 0)==7){
            jackSetting=5;
        }
        if(prefs.getInt("jack", 0)==8){
            jackSetting=6;
        }
        if(prefs.getInt("jack", 0)==9){
            jackSetting=7;
        }

        // Started first and guarded, so a failure here does not stop the rotation and notification
        // steps.
        try {
            instance.startService(new Intent(instance.getApplicationContext(), TsunagiService.class));
        } catch (Exception e) {
            e.getStackTrace();
        }
        // Stopping before the start below makes RotationService begin again with the jack index,
        // unless it is also bound.
        try {
            instance.stopService(new Intent(instance.getApplicationContext(), RotationService.class));
        } catch (Exception e) {
            e.getStackTrace();
        }
        Intent intent = new Intent(instance.getApplicationContext(),
                RotationService.class);
        // The service reads the same two extras whichever dialog triggered it, so it cannot tell a
        // jack choice from a charging choice by extras alone.
        intent.putExtra("app_betsu_tekiyou", true);
        intent.putExtra("number", jackSetting);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Not wrapped in try, so an exception here propagates to the calling click listener and
        // the NotifiService start below is skipped.
        instance.startService(intent);

        Intent intent4 = new Intent(instance.getApplicationContext(),
                NotifiService.class);
        intent4.putExtra("app_betsu_tekiyou", true);
        intent4.putExtra("number", jackSetting);
        intent4.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If NotifiService is already running this delivers one more start command with the jack
        // index.
        instance.startService(intent4);
    }

    /**
     * Set in onCreate and read by both static apply methods; null before the first onCreate, and
     * onDestroy leaves it pointing at this activity.
     */
    static TerminalActivity instance;

    /**
     * Called only for configuration changes the activity is declared to handle itself; other
     * changes recreate the activity. This override adds nothing to the default behaviour.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }



    @Override
    public void onResume() { //アクティビティが再開された場合
        // Nothing is refreshed on resume; each dialog reads preferences when it is built.
        super.onResume();
    }


    @Override
    public void onStop() { //アクティビティが停止した場合
        // The close receiver stays registered while stopped and is removed only in onDestroy.
        super.onStop();
    }

    @Override
    public void onDestroy() { //アクティビティが破棄される場合
        super.onDestroy();
        try{
            // Pairs with the registration in onCreate; if that registration failed,
            // unregisterReceiver throws IllegalArgumentException, which is caught here.
            unregisterReceiver(closeReceiver);
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    @Override
    public void finish() {
        // The back row and the close broadcast both end up here. overridePendingTransition has to
        // follow finish() to affect the transition of this closing activity.
        super.finish();
        // アクティビティ終了
        overridePendingTransition(0, 0); // アニメーション無し
    }




}
