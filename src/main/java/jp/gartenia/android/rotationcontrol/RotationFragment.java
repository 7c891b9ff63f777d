/*
 * Lets the user pick one of eight rotation modes for each of two stored settings, the "charging"
 * key and the "jack" key, in the preferences file "rotation_new". When a changed setting applies
 * right now, it also restarts the rotation services. The fragment inflates the screen, shows the
 * current choice of each setting as text, and opens one of two nested dialog fragments when that
 * setting's row is tapped. A dialog checks the radio button for the stored mode. A tap on one of
 * its rows saves the new mode, rewrites the fragment's label through a static TextView, and may
 * call the static HeadSetting or JyuudenSetting, which turn the stored mode into a list position
 * and pass it to RotationService and NotifiService. Static fields carry the context, preferences
 * and labels from the fragment to the dialogs, so onCreateView must run before any dialog tap
 * reaches the restart path.
 */
package jp.gartenia.android.rotationcontrol;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

/**
 * Hosts the settings screen. Everything the nested static dialog classes need from it is held in
 * static fields that onCreateView assigns.
 */
public class RotationFragment extends Fragment {

    /**
     * Creates an instance with no arguments bundle. The fragment reads all of its state from
     * preferences when its view is created, so nothing needs to be passed in.
     */
    public static RotationFragment newInstance() {
        return new RotationFragment();
    }

    /**
     * The activity from getActivity() in onCreateView. The static restart methods use it to build
     * intents and to start and stop services, so it is null until the first view has been created.
     */
    static Context _Activity;

    /**
     * Preferences handle set in onCreateView and read by HeadSetting and JyuudenSetting. Each
     * dialog opens its own handle on the same file name instead of using this one.
     */
    private static SharedPreferences pref;

    /**
     * Labels that show the current "charging" and "jack" choices. They are static so the nested
     * dialog classes can rewrite them after a selection, and they always point at the views of the
     * most recently created fragment view.
     */
    static TextView HeadTxt, JyuudenTxt;

    /**
     * List positions 0 to 7, derived from the stored modes by the two restart methods and sent to
     * the services as the "number" extra. A stored value outside 0, 2, 4, 5, 6, 7, 8, 9 leaves the
     * previous position in place, which is 0 before any assignment.
     */
    static int HeadIdx, JyuudenIdx;

    ImageView expandColl;
    TextView description;
    LinearLayout HeadOption, JyuudenOption;

    /**
     * Whether the description text is shown. It is false for each new fragment instance, so the
     * first tap on the arrow reveals the text.
     */
    boolean isItemExpand = false;

    /**
     * The dialogs last built by the two dialog fragments. Each onCreateDialog call replaces its
     * field with a new Dialog.
     */
    static Dialog HeadDialog, JyuudenDialog;

    /**
     * Restarts the services with the "charging" mode turned into a list position, and needs
     * _Activity and pref from onCreateView. The mapping is 0→0, 2→1, 4→2, 5→3, 6→4, 7→5, 8→6, 9→7,
     * so a stored 6 yields HeadIdx 4. The checks are separate ifs rather than else-ifs, but their
     * values are distinct, so at most one of them assigns.
     */
    public static void HeadSetting() {
        // Map the stored rotation mode to its position in the option list
        if (pref.getInt("charging", 0) == 0) {
            HeadIdx = 0;
        }
        if (pref.getInt("charging", 0) == 2) {
            HeadIdx = 1;
        }
        if (pref.getInt("charging", 0) == 4) {
            HeadIdx = 2;
        }
        if (pref.getInt("charging", 0) == 5) {
            HeadIdx = 3;
        }
        if (pref.getInt("charging", 0) == 6) {
            HeadIdx = 4;
        }
        if (pref.getInt("charging", 0) == 7) {
            HeadIdx = 5;
        }
        if (pref.getInt("charging", 0) == 8) {
            HeadIdx = 6;
        }
        if (pref.getInt("charging", 0) == 9) {
            HeadIdx = 7;
        }


        // TsunagiService is started first. Any failure is caught and dropped, so the
        // RotationService restart below still runs.
        try {
            _Activity.startService(new Intent(_Activity.getApplicationContext(), TsunagiService.class));
        } catch (Exception e) {
            e.getStackTrace();
        }

        // RotationService is stopped before it is started again, so the start below creates a new
        // instance that receives the new extras in its first start command.
        try {
            Intent _Srv = new Intent(_Activity.getApplicationContext(), RotationService.class);
            _Activity.stopService(_Srv);
        } catch (Exception e) {
            e.getStackTrace();
        }

        // Both services get the same two extras: "app_betsu_tekiyou" set to true, and "number"
        // holding the position computed above.
        Intent intent1 = new Intent(_Activity.getApplicationContext(), RotationService.class);
        intent1.putExtra("app_betsu_tekiyou", true);
        intent1.putExtra("number", HeadIdx);
        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        _Activity.startService(intent1);

        // NotifiService is not stopped first, so an instance that is already running receives
        // these extras as one more start command.
        Intent intent2 = new Intent(_Activity.getApplicationContext(), NotifiService.class);
        intent2.putExtra("app_betsu_tekiyou", true);
        intent2.putExtra("number", HeadIdx);
        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        _Activity.startService(intent2);

    }

    /**
     * Follows the same steps as HeadSetting, but reads the "jack" key and writes JyuudenIdx; a
     * stored 9, for example, sends number 7. It is called only from the JyuuEditFragment row
     * handlers, and like HeadSetting it depends on _Activity and pref being set.
     */
    public static void JyuudenSetting() {
        // Map the stored rotation mode to its position in the option list
        if (pref.getInt("jack", 0) == 0) {
            JyuudenIdx = 0;
        }
        if (pref.getInt("jack", 0) == 2) {
            JyuudenIdx = 1;
        }
        if (pref.getInt("jack", 0) == 4) {
            JyuudenIdx = 2;
        }
        if (pref.getInt("jack", 0) == 5) {
            JyuudenIdx = 3;
        }
        if (pref.getInt("jack", 0) == 6) {
            JyuudenIdx = 4;
        }
        if (pref.getInt("jack", 0) == 7) {
            JyuudenIdx = 5;
        }
        if (pref.getInt("jack", 0) == 8) {
            JyuudenIdx = 6;
        }
        if (pref.getInt("jack", 0) == 9) {
            JyuudenIdx = 7;
        }

        // Failures to start TsunagiService or to stop RotationService are caught and discarded, so
        // the two starts below are still attempted.
        try {
            _Activity.startService(new Intent(_Activity.getApplicationContext(), TsunagiService.class));
        } catch (Exception e) {
            e.getStackTrace();
        }

        try {
            Intent _Srv = new Intent(_Activity.getApplicationContext(), RotationService.class);
            _Activity.stopService(_Srv);
        } catch (Exception e) {
            e.getStackTrace();
        }

        // Unlike the two calls above, these starts are outside any try block, so an exception here
        // passes up to the dialog click handler that called this method.
        Intent intent1 = new Intent(_Activity.getApplicationContext(), RotationService.class);
        intent1.putExtra("app_betsu_tekiyou", true);
        intent1.putExtra("number", JyuudenIdx);
        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        _Activity.startService(intent1);

        Intent intent2 = new Intent(_Activity.getApplicationContext(), NotifiService.class);
        intent2.putExtra("app_betsu_tekiyou", true);
        intent2.putExtra("number", JyuudenIdx);
        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        _Activity.startService(intent2);

    }

    /**
     * Inflates the screen, stores the shared references that the static methods and dialogs need,
     * and then wires up the controls.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment2, container, false);

        // Opens the file with Context.MODE_MULTI_PROCESS and stores the handle in the static
        // field, replacing any handle left by an earlier view.
        pref = getContext().getSharedPreferences("rotation_new", Context.MODE_MULTI_PROCESS);

        NestedScrollView scrollView = v.findViewById(R.id.scrollview);

        expandColl = v.findViewById(R.id.expand);
        description = v.findViewById(R.id.setsumei);

        // The row layouts open the dialogs. The text views inside them show the current choice and
        // are kept in static fields so the dialogs can update them.
        HeadOption = v.findViewById(R.id.layout1);
        HeadTxt = v.findViewById(R.id.charging_text);
        JyuudenOption = v.findViewById(R.id.layout2);
        JyuudenTxt = v.findViewById(R.id.headphone_text);

        // Assigned before setupListeners. By the time any dialog row can be tapped, the static
        // restart methods therefore have a context for starting services.
        _Activity = getActivity();

        setupListeners();

        return v;
    }

    /**
     * Attaches the expand toggle, writes the initial labels from the stored modes, and attaches
     * the row handlers that open the dialogs. It assumes onCreateView has already set pref and
     * every view field it touches.
     */
    public void setupListeners() {
        expandColl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Each tap flips the flag and changes the arrow icon and the description
                    // visibility together, so the icon always matches the state: down3_v while the
                    // text is hidden, up3_v while it is shown.
                    if (isItemExpand) {
                        isItemExpand = false;
                        expandColl.setImageResource(R.drawable.down3_v);
                        description.setVisibility(View.GONE);
                    } else {
                        isItemExpand = true;
                        expandColl.setImageResource(R.drawable.up3_v);
                        description.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        });

        // Label mapping, repeated in the dialogs: 0 shows te26, 2 shows te2, and 4 to 9 show te4
        // to te9. A missing key reads as 0 and shows te26. Any other stored value matches no
        // branch and leaves the label text from the layout.
        if (pref.getInt("charging", 0) == 0) {
            HeadTxt.setText(getString(R.string.te26));
        }
        if (pref.getInt("charging", 0) == 2) {
            HeadTxt.setText(getString(R.string.te2));
        }
        if (pref.getInt("charging", 0) == 4) {
            HeadTxt.setText(getString(R.string.te4));
        }
        if (pref.getInt("charging", 0) == 5) {
            HeadTxt.setText(getString(R.string.te5));
        }
        if (pref.getInt("charging", 0) == 6) {
            HeadTxt.setText(getString(R.string.te6));
        }
        if (pref.getInt("charging", 0) == 7) {
            HeadTxt.setText(getString(R.string.te7));
        }
        if (pref.getInt("charging", 0) == 8) {
            HeadTxt.setText(getString(R.string.te8));
        }
        if (pref.getInt("charging", 0) == 9) {
            HeadTxt.setText(getString(R.string.te9));
        }

        // Same mapping for the "jack" key, applied to the other label; it also falls back to 0,
        // and so to te26, when the key is absent.
        if (pref.getInt("jack", 0) == 0) {
            JyuudenTxt.setText(getString(R.string.te26));
        }
        if (pref.getInt("jack", 0) == 2) {
            JyuudenTxt.setText(getString(R.string.te2));
        }
        if (pref.getInt("jack", 0) == 4) {
            JyuudenTxt.setText(getString(R.string.te4));
        }
        if (pref.getInt("jack", 0) == 5) {
            JyuudenTxt.setText(getString(R.string.te5));
        }
        if (pref.getInt("jack", 0) == 6) {
            JyuudenTxt.setText(getString(R.string.te6));
        }
        if (pref.getInt("jack", 0) == 7) {
            JyuudenTxt.setText(getString(R.string.te7));
        }
        if (pref.getInt("jack", 0) == 8) {
            JyuudenTxt.setText(getString(R.string.te8));
        }
        if (pref.getInt("jack", 0) == 9) {
            JyuudenTxt.setText(getString(R.string.te9));
        }

        // Opens the dialog for the "charging" key on the activity's fragment manager.
        // getActivity() is read at tap time, and a failure there is caught, so the tap then does
        // nothing.
        HeadOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    DialogFragment sdd = new HeadDialogFragment();
                    sdd.show(getActivity().getSupportFragmentManager(), "dialog");
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        });

        // Opens the dialog for the "jack" key. Both dialogs are shown under the same tag "dialog".
        JyuudenOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    DialogFragment sdd = new JyuuEditFragment();
                    sdd.show(getActivity().getSupportFragmentManager(), "dialog");
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        });

    }

    /**
     * Dialog for choosing the "jack" mode. It builds a plain Dialog from the shared list layout
     * and marks the stored choice. On a row tap it saves the mode, updates JyuudenTxt, may restart
     * the services through JyuudenSetting, and closes.
     */
    @SuppressLint("ValidFragment")
    public static class JyuuEditFragment extends DialogFragment {

        /**
         * A separate preferences handle on the same "rotation_new" file, apart from the outer
         * static field, assigned each time the dialog is created.
         */
        private SharedPreferences pref;

        /**
         * Eight tappable rows and their radio buttons, in list order. Row k stands for stored mode
         * 0, 2, 4, 5, 6, 7, 8 or 9 and for list position k. close dismisses the dialog without
         * saving.
         */
        LinearLayout option01, option02, option03, option04, option05, option06, option07, option08, close;
        RadioButton option001, option002, option003, option004, option005, option006, option007, option008;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            pref = getActivity().getSharedPreferences("rotation_new", Context.MODE_MULTI_PROCESS);

            // A new Dialog is made on every onCreateDialog call and is also stored in the outer
            // static field.
            JyuudenDialog = new Dialog(getActivity());
            // requestFeature has to come before setContentView, because Android rejects window
            // features requested after content has been added.
            JyuudenDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            JyuudenDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            JyuudenDialog.setContentView(R.layout.dialog_rotation_select_applist);
            // The transparent window background leaves only the layout's own drawing visible
            // around the content.
            JyuudenDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // The rows and buttons are looked up by the ids select0 to select7 and select0_img to
            // select7_img, so the layout must define all seventeen ids, close included, or the
            // listener calls below fail.
            option01 = JyuudenDialog.findViewById(R.id.select0);
            option02 = JyuudenDialog.findViewById(R.id.select1);
            option03 = JyuudenDialog.findViewById(R.id.select2);
            option04 = JyuudenDialog.findViewById(R.id.select3);
            option05 = JyuudenDialog.findViewById(R.id.select4);
            option06 = JyuudenDialog.findViewById(R.id.select5);
            option07 = JyuudenDialog.findViewById(R.id.select6);
            option08 = JyuudenDialog.findViewById(R.id.select7);
            option001 = JyuudenDialog.findViewById(R.id.select0_img);
            option002 = JyuudenDialog.findViewById(R.id.select1_img);
            option003 = JyuudenDialog.findViewById(R.id.select2_img);
            option004 = JyuudenDialog.findViewById(R.id.select3_img);
            option005 = JyuudenDialog.findViewById(R.id.select4_img);
            option006 = JyuudenDialog.findViewById(R.id.select5_img);
            option007 = JyuudenDialog.findViewById(R.id.select6_img);
            option008 = JyuudenDialog.findViewById(R.id.select7_img);
            close = JyuudenDialog.findViewById(R.id.close);

            // Closing through this row saves nothing, so the stored mode and the label stay as
            // they were.
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        dismiss();
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }
            });

            // Marks the button for the stored mode. All eight buttons are set in each branch, so
            // exactly one is checked when the value is one of the eight modes. For any other value
            // no branch runs and no button is checked.
            if (pref.getInt("jack", 0) == 0) {
                option001.setChecked(true);
                option002.setChecked(false);
                option003.setChecked(false);
                option004.setChecked(false);
                option005.setChecked(false);
                option006.setChecked(false);
                option007.setChecked(false);
                option008.setChecked(false);
            }
            if (pref.getInt("jack", 0) == 2) {
                option001.setChecked(false);
                option002.setChecked(true);
                option003.setChecked(false);
                option004.setChecked(false);
                option005.setChecked(false);
                option006.setChecked(false);
                option007.setChecked(false);
                option008.setChecked(false);
            }
            if (pref.getInt("jack", 0) == 4) {
                option001.setChecked(false);
                option002.setChecked(false);
                option003.setChecked(true);
                option004.setChecked(false);
                option005.setChecked(false);
                option006.setChecked(false);
                option007.setChecked(false);
                option008.setChecked(false);
            }
            if (pref.getInt("jack", 0) == 5) {
                option001.setChecked(false);
                option002.setChecked(false);
                option003.setChecked(false);
                option004.setChecked(true);
                option005.setChecked(false);
                option006.setChecked(false);
                option007.setChecked(false);
                option008.setChecked(false);
            }
            if (pref.getInt("jack", 0) == 6) {
                option001.setChecked(false);
                option002.setChecked(false);
                option003.setChecked(false);
                option004.setChecked(false);
                option005.setChecked(true);
                option006.setChecked(false);
                option007.setChecked(false);
                option008.setChecked(false);
            }
            if (pref.getInt("jack", 0) == 7) {
                option001.setChecked(false);
                option002.setChecked(false);
                option003.setChecked(false);
                option004.setChecked(false);
                option005.setChecked(false);
                option006.setChecked(true);
                option007.setChecked(false);
                option008.setChecked(false);
            }
            if (pref.getInt("jack", 0) == 8) {
                option001.setChecked(false);
                option002.setChecked(false);
                option003.setChecked(false);
                option004.setChecked(false);
                option005.setChecked(false);
                option006.setChecked(false);
                option007.setChecked(true);
                option008.setChecked(false);
            }
            if (pref.getInt("jack", 0) == 9) {
                option001.setChecked(false);
                option002.setChecked(false);
                option003.setChecked(false);
                option004.setChecked(false);
                option005.setChecked(false);
                option006.setChecked(false);
                option007.setChecked(false);
                option008.setChecked(true);
            }

            // Row for mode 0. Every row handler runs in the same order: check its own button and
            // clear the other seven, save the mode, update the outer label, restart the services
            // if needed, then dismiss.
            option01.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    option001.setChecked(true);
                    option002.setChecked(false);
                    option003.setChecked(false);
                    option004.setChecked(false);
                    option005.setChecked(false);
                    option006.setChecked(false);
                    option007.setChecked(false);
                    option008.setChecked(false);

                    // apply() changes the in-memory values on this handle before it returns and
                    // writes to disk in the background, so later reads on this handle already see
                    // the new mode.
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putInt("jack", 0);
                    editor.apply();

                    // Writes through the fragment's static label, so the screen shows the new
                    // choice once the dialog closes.
                    JyuudenTxt.setText(getString(R.string.te26));

                    // Restart the rotation service with the new setting if it currently applies
                    if (pref.getBoolean("dousatyuu", true)) {
                        // The first two checks need "dousatyuu" true (true when absent) and
                        // "app_betsu_jikkoutyuu" false (false when absent). This row then compares
                        // the stored "select_button" with "current", both of which default to 2.
                        if (!pref.getBoolean("app_betsu_jikkoutyuu", false) && pref.getInt("select_button", 2) != pref.getInt("current", 2)) {
                            // The restart also needs "jacktyuu" to be true. Otherwise only the
                            // preference and the label change.
                            if (pref.getBoolean("jacktyuu", false)) {
                                // Saved before JyuudenSetting is called, so the copy of "current"
                                // is in place before any service is started or stopped.
                                SharedPreferences.Editor editor2 = pref.edit();
                                editor2.putInt("tsunagi", pref.getInt("current", 2));
                                editor2.apply();

                                JyuudenSetting();
                            }
                        }
                    }
                    // Dismissed whether or not the restart ran.
                    dismiss();

                }
            });

            // Row for mode 2, list position 1. Here the restart is skipped when 2 equals
            // "current". With current at its default 2, choosing this row only saves and relabels.
            // With current 5 and "jacktyuu" true, it copies 5 into "tsunagi" and JyuudenSetting
            // sends number 1.
            option02.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    option001.setChecked(false);
                    option002.setChecked(true);
                    option003.setChecked(false);
                    option004.setChecked(false);
                    option005.setChecked(false);
                    option006.setChecked(false);
                    option007.setChecked(false);
                    option008.setChecked(false);

                    SharedPreferences.Editor editor = pref.edit();
                    editor.putInt("jack", 2);
                    editor.apply();

                    JyuudenTxt.setText(getString(R.string.te2));

                    if (pref.getBoolean("dousatyuu", true)) {
                        if (!pref.getBoolean("app_betsu_jikkoutyuu", false) && 2 != pref.getInt("current", 2)) {
                            if (pref.getBoolean("jacktyuu", false)) {
                                SharedPreferences.Editor editor2 = pref.edit();
                                editor2.putInt("tsunagi", pref.getInt("current", 2));
                                editor2.apply();

                                JyuudenSetting();
                            }
                        }
                    }

                    dismiss();

                }
            });

            // Row for mode 4, list position 2, label te4. Example: with current 2, "dousatyuu" and
            // "app_betsu_jikkoutyuu" absent, and "jacktyuu" true, 4 != 2 holds, so the services
            // restart with number 2.
            option03.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    option001.setChecked(false);
                    option002.setChecked(false);
                    option003.setChecked(true);
                    option004.setChecked(false);
                    option005.setChecked(false);
                    option006.setChecked(false);
                    option007.setChecked(false);
                    option008.setChecked(false);

                    SharedPreferences.Editor editor = pref.edit();
                    editor.putInt("jack", 4);
                    editor.apply();

                    JyuudenTxt.setText(getString(R.string.te4));

                    if (pref.getBoolean("dousatyuu", true)) {
                        if (!pref.getBoolean("app_betsu_jikkoutyuu", false) && 4 != pref.getInt("current", 2)) {
                            if (pref.getBoolean("jacktyuu", false)) {
                                SharedPreferences.Editor editor2 = pref.edit();
                                editor2.putInt("tsunagi", pref.getInt("current", 2));
                                editor2.apply();

                                JyuudenSetting();
                            }
                        }
                    }

                    dismiss();

                }
            });

            // Row for mode 5, list position 3, label te5. The restart is skipped when "current" is
            // already 5.
            option04.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    option001.setChecked(false);
                    option002.setChecked(false);
                    option003.setChecked(false);
                    option004.setChecked(true);
                    option005.setChecked(false);
                    option006.setChecked(false);
                    option007.setChecked(false);
                    option008.setChecked(false);

                    SharedPreferences.Editor editor = pref.edit();
                    editor.putInt("jack", 5);
                    editor.apply();

                    JyuudenTxt.setText(getString(R.string.te5));

                    if (pref.getBoolean("dousatyuu", true)) {
                        if (!pref.getBoolean("app_betsu_jikkoutyuu", false) && 5 != pref.getInt("current", 2)) {
                            if (pref.getBoolean("jacktyuu", false)) {
                                SharedPreferences.Editor editor2 = pref.edit();
                                editor2.putInt("tsunagi", pref.getInt("current", 2));
                                editor2.apply();

                                JyuudenSetting();
                            }
                        }
                    }

                    dismiss();

                }
            });

            // Row for mode 6, list position 4, label te6. With "jacktyuu" false or absent, the new
            // mode is only saved and shown.
            option05.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    option001.setChecked(false);
                    option002.setChecked(false);
                    option003.setChecked(false);
                    option004.setChecked(false);
                    option005.setChecked(true);
                    option006.setChecked(false);
                    option007.setChecked(false);
                    option008.setChecked(false);

                    SharedPreferences.Editor editor = pref.edit();
                    editor.putInt("jack", 6);
                    editor.apply();

                    JyuudenTxt.setText(getString(R.string.te6));

                    if (pref.getBoolean("dousatyuu", true)) {
                        if (!pref.getBoolean("app_betsu_jikkoutyuu", false) && 6 != pref.getInt("current", 2)) {
                            if (pref.getBoolean("jacktyuu", false)) {
                                SharedPreferences.Editor editor2 = pref.edit();
                                editor2.putInt("tsunagi", pref.getInt("current", 2));
                                editor2.apply();

                                JyuudenSetting();
                            }
                        }
                    }

                    dismiss();

                }
            });

            // Row for mode 7, list position 5, label te7. Only the checked button, the saved value
            // and the label differ from the rows above.
            option06.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    option001.setChecked(false);
                    option002.setChecked(false);
                    option003.setChecked(false);
                    option004.setChecked(false);
                    option005.setChecked(false);
                    option006.setChecked(true);
                    option007.setChecked(false);
                    option008.setChecked(false);

                    SharedPreferences.Editor editor = pref.edit();
                    editor.putInt("jack", 7);
                    editor.apply();

                    JyuudenTxt.setText(getString(R.string.te7));

                    if (pref.getBoolean("dousatyuu", true)) {
                        if (!pref.getBoolean("app_betsu_jikkoutyuu", false) && 7 != pref.getInt("current", 2)) {
                            if (pref.getBoolean("jacktyuu", false)) {
                                SharedPreferences.Editor editor2 = pref.edit();
                                editor2.putInt("tsunagi", pref.getInt("current", 2));
                                editor2.apply();

                                JyuudenSetting();
                            }
                        }
                    }

                    dismiss();

                }
            });

            // Row for mode 8, list position 6, label te8.
            option07.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    option001.setChecked(false);
                    option002.setChecked(false);
                    option003.setChecked(false);
                    option004.setChecked(false);
                    option005.setChecked(false);
                    option006.setChecked(false);
                    option007.setChecked(true);
                    option008.setChecked(false);

                    SharedPreferences.Editor editor = pref.edit();
                    editor.putInt("jack", 8);
                    editor.apply();

                    JyuudenTxt.setText(getString(R.string.te8));

                    if (pref.getBoolean("dousatyuu", true)) {
                        if (!pref.getBoolean("app_betsu_jikkoutyuu", false) && 8 != pref.getInt("current", 2)) {
                            if (pref.getBoolean("jacktyuu", false)) {
                                SharedPreferences.Editor editor2 = pref.edit();
                                editor2.putInt("tsunagi", pref.getInt("current", 2));
                                editor2.apply();

                                JyuudenSetting();
                            }
                        }
                    }

                    dismiss();

                }
            });

            // Row for mode 9, the last list position 7, label te9. Example: with current 2 and
            // "jacktyuu" true, "tsunagi" becomes 2 and the services receive number 7.
            option08.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    option001.setChecked(false);
                    option002.setChecked(false);
                    option003.setChecked(false);
                    option004.setChecked(false);
                    option005.setChecked(false);
                    option006.setChecked(false);
                    option007.setChecked(false);
                    option008.setChecked(true);

                    SharedPreferences.Editor editor = pref.edit();
                    editor.putInt("jack", 9);
                    editor.apply();

                    JyuudenTxt.setText(getString(R.string.te9));

                    if (pref.getBoolean("dousatyuu", true)) {
                        if (!pref.getBoolean("app_betsu_jikkoutyuu", false) && 9 != pref.getInt("current", 2)) {
                            if (pref.getBoolean("jacktyuu", false)) {
                                SharedPreferences.Editor editor2 = pref.edit();
                                editor2.putInt("tsunagi", pref.getInt("current", 2));
                                editor2.apply();

                                JyuudenSetting();
                            }
                        }
                    }

                    dismiss();

                }
            });

            // The fragment shows this Dialog as its own, so dismiss() in the handlers closes it
            // through the fragment.
            return JyuudenDialog;
        }

    }

    /**
     * Dialog for choosing the "charging" mode. It mirrors JyuuEditFragment row for row, but writes
     * "charging", updates HeadTxt, gates the restart on "jyuudentyuu" instead of "jacktyuu", and
     * calls HeadSetting.
     */
    @SuppressLint("ValidFragment")
    public static class HeadDialogFragment extends DialogFragment {

        private SharedPreferences pref;

        LinearLayout option01, option02, option03, option04, option05, option06, option07, option08, close;
        RadioButton option001, option002, option003, option004, option005, option006, option007, option008;

        /**
         * Builds the same layout as the other dialog and stores it in HeadDialog. The window setup
         * order matters in the same way: the feature request must come before setContentView.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            pref = getActivity().getSharedPreferences("rotation_new", Context.MODE_MULTI_PROCESS);

            HeadDialog = new Dialog(getActivity());
            HeadDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            HeadDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            HeadDialog.setContentView(R.layout.dialog_rotation_select_applist);
            HeadDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            option01 = HeadDialog.findViewById(R.id.select0);
            option02 = HeadDialog.findViewById(R.id.select1);
            option03 = HeadDialog.findViewById(R.id.select2);
            option04 = HeadDialog.findViewById(R.id.select3);
            option05 = HeadDialog.findViewById(R.id.select4);
            option06 = HeadDialog.findViewById(R.id.select5);
            option07 = HeadDialog.findViewById(R.id.select6);
            option08 = HeadDialog.findViewById(R.id.select7);
            option001 = HeadDialog.findViewById(R.id.select0_img);
            option002 = HeadDialog.findViewById(R.id.select1_img);
            option003 = HeadDialog.findViewById(R.id.select2_img);
            option004 = HeadDialog.findViewById(R.id.select3_img);
            option005 = HeadDialog.findViewById(R.id.select4_img);
            option006 = HeadDialog.findViewById(R.id.select5_img);
            option007 = HeadDialog.findViewById(R.id.select6_img);
            option008 = HeadDialog.findViewById(R.id.select7_img);
            close = HeadDialog.findViewById(R.id.close);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        dismiss();
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }
            });

            // Preselects the button for the stored "charging" mode. The default of 0 checks the
            // first row when the key is absent; a value outside the eight modes checks none.
            if (pref.getInt("charging", 0) == 0) {
                option001.setChecked(true);
                option002.setChecked(false);
                option003.setChecked(false);
                option004.setChecked(false);
                option005.setChecked(false);
                option006.setChecked(false);
                option007.setChecked(false);
                option008.setChecked(false);
            }
            if (pref.getInt("charging", 0) == 2) {
                option001.setChecked(false);
                option002.setChecked(true);
                option003.setChecked(false);
                option004.setChecked(false);
                option005.setChecked(false);
                option006.setChecked(false);
                option007.setChecked(false);
                option008.setChecked(false);
            }
            if (pref.getInt("charging", 0) == 4) {
                option001.setChecked(false);
                option002.setChecked(false);
                option003.setChecked(true);
                option004.setChecked(false);
                option005.setChecked(false);
                option006.setChecked(false);
                option007.setChecked(false);
                option008.setChecked(false);
            }
            if (pref.getInt("charging", 0) == 5) {
                option001.setChecked(false);
                option002.setChecked(false);
                option003.setChecked(false);
                option004.setChecked(true);
                option005.setChecked(false);
                option006.setChecked(false);
                option007.setChecked(false);
                option008.setChecked(false);
            }
            if (pref.getInt("charging", 0) == 6) {
                option001.setChecked(false);
                option002.setChecked(false);
                option003.setChecked(false);
                option004.setChecked(false);
                option005.setChecked(true);
                option006.setChecked(false);
                option007.setChecked(false);
                option008.setChecked(false);
            }
            if (pref.getInt("charging", 0) == 7) {
                option001.setChecked(false);
                option002.setChecked(false);
                option003.setChecked(false);
                option004.setChecked(false);
                option005.setChecked(false);
                option006.setChecked(true);
                option007.setChecked(false);
                option008.setChecked(false);
            }
            if (pref.getInt("charging", 0) == 8) {
                option001.setChecked(false);
                option002.setChecked(false);
                option003.setChecked(false);
                option004.setChecked(false);
                option005.setChecked(false);
                option006.setChecked(false);
                option007.setChecked(true);
                option008.setChecked(false);
            }
            if (pref.getInt("charging", 0) == 9) {
                option001.setChecked(false);
                option002.setChecked(false);
                option003.setChecked(false);
                option004.setChecked(false);
                option005.setChecked(false);
                option006.setChecked(false);
                option007.setChecked(false);
                option008.setChecked(true);
            }

            // Row for mode 0, label te26. The handlers below differ only in the saved mode, the
            // label and which button stays checked.
            option01.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    option001.setChecked(true);
                    option002.setChecked(false);
                    option003.setChecked(false);
                    option004.setChecked(false);
                    option005.setChecked(false);
                    option006.setChecked(false);
                    option007.setChecked(false);
                    option008.setChecked(false);

                    SharedPreferences.Editor editor = pref.edit();
                    editor.putInt("charging", 0);
                    editor.apply();

                    HeadTxt.setText(getString(R.string.te26));

                    // Restart the rotation service with the new setting if it currently applies
                    if (pref.getBoolean("dousatyuu", true)) {
                        // Nested conditions, in order: "dousatyuu" true (default true),
                        // "app_betsu_jikkoutyuu" false (default false), "select_button" and
                        // "current" different (each defaults to 2), then "jyuudentyuu" true
                        // (default false).
                        if (!pref.getBoolean("app_betsu_jikkoutyuu", false) && pref.getInt("select_button", 2) != pref.getInt("current", 2)) {
                            if (pref.getBoolean("jyuudentyuu", false)) {
                                SharedPreferences.Editor editor2 = pref.edit();
                                // "tsunagi" is set to "current" before HeadSetting stops or starts
                                // any service.
                                editor2.putInt("tsunagi", pref.getInt("current", 2));
                                editor2.apply();

                                HeadSetting();
                            }
                        }
                    }
                    // Dismissed after the save, even when none of the restart conditions held.
                    dismiss();

                }
            });

            // Row for mode 2, list position 1. Example: with current 4 and "jyuudentyuu" true, 2
            // != 4 holds, so "tsunagi" becomes 4 and HeadSetting sends number 1 to both services.
            option02.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    option001.setChecked(false);
                    option002.setChecked(true);
                    option003.setChecked(false);
                    option004.setChecked(false);
                    option005.setChecked(false);
                    option006.setChecked(false);
                    option007.setChecked(false);
                    option008.setChecked(false);

                    SharedPreferences.Editor editor = pref.edit();
                    editor.putInt("charging", 2);
                    editor.apply();

                    HeadTxt.setText(getString(R.string.te2));

                    if (pref.getBoolean("dousatyuu", true)) {
                        if (!pref.getBoolean("app_betsu_jikkoutyuu", false) && 2 != pref.getInt("current", 2)) {
                            if (pref.getBoolean("jyuudentyuu", false)) {
                                SharedPreferences.Editor editor2 = pref.edit();
                                editor2.putInt("tsunagi", pref.getInt("current", 2));
                                editor2.apply();

                                HeadSetting();
                            }
                        }
                    }

                    dismiss();

                }
            });

            // Row for mode 4, list position 2, label te4. If current is 4, the mode is saved and
            // shown but no service is touched.
            option03.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    option001.setChecked(false);
                    option002.setChecked(false);
                    option003.setChecked(true);
                    option004.setChecked(false);
                    option005.setChecked(false);
                    option006.setChecked(false);
                    option007.setChecked(false);
                    option008.setChecked(false);

                    SharedPreferences.Editor editor = pref.edit();
                    editor.putInt("charging", 4);
                    editor.apply();

                    HeadTxt.setText(getString(R.string.te4));

                    if (pref.getBoolean("dousatyuu", true)) {
                        if (!pref.getBoolean("app_betsu_jikkoutyuu", false) && 4 != pref.getInt("current", 2)) {
                            if (pref.getBoolean("jyuudentyuu", false)) {
                                SharedPreferences.Editor editor2 = pref.edit();
                                editor2.putInt("tsunagi", pref.getInt("current", 2));
                                editor2.apply();

                                HeadSetting();
                            }
                        }
                    }

                    dismiss();

                }
            });

            // Row for mode 5, list position 3, label te5.
            option04.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    option001.setChecked(false);
                    option002.setChecked(false);
                    option003.setChecked(false);
                    option004.setChecked(true);
                    option005.setChecked(false);
                    option006.setChecked(false);
                    option007.setChecked(false);
                    option008.setChecked(false);

                    SharedPreferences.Editor editor = pref.edit();
                    editor.putInt("charging", 5);
                    editor.apply();

                    HeadTxt.setText(getString(R.string.te5));

                    if (pref.getBoolean("dousatyuu", true)) {
                        if (!pref.getBoolean("app_betsu_jikkoutyuu", false) && 5 != pref.getInt("current", 2)) {
                            if (pref.getBoolean("jyuudentyuu", false)) {
                                SharedPreferences.Editor editor2 = pref.edit();
                                editor2.putInt("tsunagi", pref.getInt("current", 2));
                                editor2.apply();

                                HeadSetting();
                            }
                        }
                    }
                    dismiss();

                }
            });

            // Row for mode 6, list position 4, label te6. With "jyuudentyuu" false or absent, only
            // the preference and HeadTxt change.
            option05.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    option001.setChecked(false);
                    option002.setChecked(false);
                    option003.setChecked(false);
                    option004.setChecked(false);
                    option005.setChecked(true);
                    option006.setChecked(false);
                    option007.setChecked(false);
                    option008.setChecked(false);

                    SharedPreferences.Editor editor = pref.edit();
                    editor.putInt("charging", 6);
                    editor.apply();

                    HeadTxt.setText(getString(R.string.te6));

                    if (pref.getBoolean("dousatyuu", true)) {
                        if (!pref.getBoolean("app_betsu_jikkoutyuu", false) && 6 != pref.getInt("current", 2)) {
                            if (pref.getBoolean("jyuudentyuu", false)) {
                                SharedPreferences.Editor editor2 = pref.edit();
                                editor2.putInt("tsunagi", pref.getInt("current", 2));
                                editor2.apply();

                                HeadSetting();
                            }
                        }
                    }

                    dismiss();

                }
            });

            // Row for mode 7, list position 5, label te7.
            option06.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    option001.setChecked(false);
                    option002.setChecked(false);
                    option003.setChecked(false);
                    option004.setChecked(false);
                    option005.setChecked(false);
                    option006.setChecked(true);
                    option007.setChecked(false);
                    option008.setChecked(false);

                    SharedPreferences.Editor editor = pref.edit();
                    editor.putInt("charging", 7);
                    editor.apply();

                    HeadTxt.setText(getString(R.string.te7));

                    if (pref.getBoolean("dousatyuu", true)) {
                        if (!pref.getBoolean("app_betsu_jikkoutyuu", false) && 7 != pref.getInt("current", 2)) {
                            if (pref.getBoolean("jyuudentyuu", false)) {
                                SharedPreferences.Editor editor2 = pref.edit();
                                editor2.putInt("tsunagi", pref.getInt("current", 2));
                                editor2.apply();

                                HeadSetting();
                            }
                        }
                    }

                    dismiss();

                }
            });

            // Row for mode 8, list position 6, label te8.
            option07.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    option001.setChecked(false);
                    option002.setChecked(false);
                    option003.setChecked(false);
                    option004.setChecked(false);
                    option005.setChecked(false);
                    option006.setChecked(false);
                    option007.setChecked(true);
                    option008.setChecked(false);

                    SharedPreferences.Editor editor = pref.edit();
                    editor.putInt("charging", 8);
                    editor.apply();

                    HeadTxt.setText(getString(R.string.te8));

                    if (pref.getBoolean("dousatyuu", true)) {
                        if (!pref.getBoolean("app_betsu_jikkoutyuu", false) && 8 != pref.getInt("current", 2)) {
                            if (pref.getBoolean("jyuudentyuu", false)) {
                                SharedPreferences.Editor editor2 = pref.edit();
                                editor2.putInt("tsunagi", pref.getInt("current", 2));
                                editor2.apply();

                                HeadSetting();
                            }
                        }
                    }

                    dismiss();

                }
            });

            // Row for mode 9, list position 7, label te9. Example: with current 5 and
            // "jyuudentyuu" true, "tsunagi" becomes 5 and the services receive number 7.
            option08.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    option001.setChecked(false);
                    option002.setChecked(false);
                    option003.setChecked(false);
                    option004.setChecked(false);
                    option005.setChecked(false);
                    option006.setChecked(false);
                    option007.setChecked(false);
                    option008.setChecked(true);

                    SharedPreferences.Editor editor = pref.edit();
                    editor.putInt("charging", 9);
                    editor.apply();

                    HeadTxt.setText(getString(R.string.te9));

                    if (pref.getBoolean("dousatyuu", true)) {
                        if (!pref.getBoolean("app_betsu_jikkoutyuu", false) && 9 != pref.getInt("current", 2)) {
                            if (pref.getBoolean("jyuudentyuu", false)) {
                                SharedPreferences.Editor editor2 = pref.edit();
                                editor2.putInt("tsunagi", pref.getInt("current", 2));
                                editor2.apply();

                                HeadSetting();
                            }
                        }
                    }

                    dismiss();

                }
            });

            // Returned for the fragment to show. Each later onCreateDialog call builds a fresh
            // Dialog and marks the stored choice again.
            return HeadDialog;
        }

    }

    /**
     * Only forwards to the superclass. The labels are written once in setupListeners and are not
     * refreshed here, so a value changed outside the dialogs shows only after the view is
     * recreated.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Only forwards to the superclass. Nothing is saved here, because each dialog row writes its
     * value with apply() as soon as it is tapped.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Only forwards to the superclass. The static context, preferences, labels and dialogs
     * assigned earlier keep their values until a later onCreateView or onCreateDialog replaces
     * them.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();


    }

}
