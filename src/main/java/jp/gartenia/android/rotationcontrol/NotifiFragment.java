/*
 * Shows the notification settings page and its four single-choice pickers, all backed by the
 * preference file "rotation_new". onCreateView looks up the four setting rows and their summary
 * texts. bindSettings then writes each stored value into its summary and makes each row open the
 * matching picker dialog. Each picker marks the stored choice. A tap on an option saves it,
 * updates the page's summary through the static TextViews and, depending on the notification type,
 * stops or restarts NotifiService before closing. The pickers therefore depend on the page's view
 * having been created first, since they write into those static views.
 */
package jp.gartenia.android.rotationcontrol;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

public class NotifiFragment extends Fragment {

    /**
     * Shared by every instance and read by bindSettings; it is only assigned in onCreateView, so
     * bindSettings must not run before that.
     */
    private static SharedPreferences pre_setting;

    /**
     * Clickable setting rows, in order: notification type, button layout, theme and priority; each
     * one opens its own picker.
     */
    LinearLayout nlay1, nlay2, nlay3, nlay4;
    /**
     * Summary texts for those rows, static so the nested picker dialogs, which hold no reference
     * to this fragment, can write a new choice straight into the page; each holds the view from
     * the latest onCreateView.
     */
    static TextView notifiText, layoutText, themeText, priorityText;

    /**
     * Latest Dialog built by each picker (type, layout, theme, priority), reassigned on every
     * onCreateDialog call.
     */
    static Dialog notifi_dialog, design_di, theme_di, priority_di;

    public static NotifiFragment newInstance() {
        return new NotifiFragment();
    }

    /**
     * Copies each stored setting into its summary and wires the rows to their pickers. The
     * defaults read here must match the ones the pickers read: type 1, layout 2, light theme,
     * priority 3. A stored int outside 1 to 3 matches no branch and leaves the summary text as the
     * layout inflated it.
     */
    public void bindSettings() {
        //通知タイプ
        if(pre_setting.getInt("notifi_pattern", 1) == 1) {
            notifiText.setText(getString(R.string.te16));
        } else if(pre_setting.getInt("notifi_pattern", 1) == 2) {
            notifiText.setText(getString(R.string.te17));
        } else if(pre_setting.getInt("notifi_pattern", 1) == 3) {
            notifiText.setText(getString(R.string.te18));
        }
        // The picker is shown through the activity's fragment manager under the tag "dialog"; an
        // exception while showing it is caught here and the tap then does nothing more.
        nlay1.setOnClickListener(new LinearLayout.OnClickListener() {
            public void onClick(View paramView) {
                try {
                    NotifiPatternDialog notifi_py_dialog = new NotifiPatternDialog();
                    notifi_py_dialog.show(getActivity().getSupportFragmentManager(), "dialog");
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        });

        //ボタンレイアウト
        if(pre_setting.getInt("notifi_layout", 2) == 1) {
            // Shows the bare number instead of a string resource, matching what the layout picker
            // writes into this view.
            layoutText.setText("1");
        } else if(pre_setting.getInt("notifi_layout", 2) == 2) {
            layoutText.setText("2");
        } else if(pre_setting.getInt("notifi_layout", 2) == 3) {
            layoutText.setText("3");
        }
        nlay2.setOnClickListener(new LinearLayout.OnClickListener() {
            public void onClick(View paramView) {
                try {
                    // A new picker is built on every tap, so it reads the stored value afresh each
                    // time it opens.
                    NotifiLayoutDialog notifi_layout_dialog = new NotifiLayoutDialog();
                    notifi_layout_dialog.show(getActivity().getSupportFragmentManager(), "dialog");
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        });

        //テーマ
        if(!pre_setting.getBoolean("notifi_dark_theme", false)) {
            // A missing key reads as false, so the light label t2 is the default.
            themeText.setText(getString(R.string.t2));
        } else {
            themeText.setText(getString(R.string.t3));
        }
        nlay3.setOnClickListener(new LinearLayout.OnClickListener() {
            public void onClick(View paramView) {
                try {
                    NotifiThemeDialog notifi_theme_dialog = new NotifiThemeDialog();
                    notifi_theme_dialog.show(getActivity().getSupportFragmentManager(), "dialog");
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        });

        //優先度 (API 26以上のみ)
        if(pre_setting.getInt("priority", 3) == 1) {
            priorityText.setText(getString(R.string.te94));
        } else if(pre_setting.getInt("priority", 3) == 2) {
            priorityText.setText(getString(R.string.te96));
        } else if(pre_setting.getInt("priority", 3) == 3) {
            priorityText.setText(getString(R.string.te95));
        }
        // Below API 26 the whole row is removed from the layout and gets no listener, so priority
        // can't be changed there.
        if(Build.VERSION.SDK_INT >= 26) {
            nlay4.setOnClickListener(new LinearLayout.OnClickListener() {
                public void onClick(View paramView) {
                    try {
                        NotifiPriorityDialog notifi_priority_dialog = new NotifiPriorityDialog();
                        notifi_priority_dialog.show(getActivity().getSupportFragmentManager(), "dialog");
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }
            });
        } else {
            nlay4.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates fragment3, opens the preference file, looks up the four rows and summaries, then
     * binds them. All lookups must come before bindSettings, which dereferences every one of these
     * fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        View rootView = inflater.inflate(R.layout.fragment3, container, false);

        // Same file name and mode as every picker below, so the page and pickers read and write
        // one set of values.
        pre_setting = this.getContext().getSharedPreferences("rotation_new", Context.MODE_MULTI_PROCESS);

        NestedScrollView scrollView = (NestedScrollView) rootView.findViewById(R.id.scrollview);
        TextView setsumei = (TextView) rootView.findViewById(R.id.setsumei);

        nlay1 = (LinearLayout) rootView.findViewById(R.id.layout1);
        notifiText = (TextView) rootView.findViewById(R.id.notification_text);

        nlay2 = (LinearLayout) rootView.findViewById(R.id.layout2);
        layoutText = (TextView) rootView.findViewById(R.id.pattern_text);

        nlay3 = (LinearLayout) rootView.findViewById(R.id.layout3);
        themeText = (TextView) rootView.findViewById(R.id.theme_text);

        nlay4 = (LinearLayout) rootView.findViewById(R.id.layout4);
        priorityText = (TextView) rootView.findViewById(R.id.priority_text);

        getActivity();
        // Runs last, once pre_setting and all eight views are assigned.
        bindSettings();
        return rootView;

    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    /**
     * Picker for the notification type, stored as notifi_pattern 1, 2 or 3. Types 1 and 2 are
     * saved and, while dousatyuu is true, restart NotifiService; type 3 is saved and only stops
     * the service. The fourth row closes without saving.
     */
    @SuppressLint("ValidFragment")
    public static class NotifiPatternDialog extends DialogFragment {

        /**
         * Assigned at the start of onCreateDialog; the click listeners below read it later, so
         * they work only after that call.
         */
        private SharedPreferences prefs;

        LinearLayout select1, select2, select3, select4;
        RadioButton img1, img2, img3;

        /**
         * Builds a plain Dialog, keeps it in notifi_dialog and returns it, so the DialogFragment
         * shows and dismisses that dialog.
         */
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            prefs = getActivity().getSharedPreferences("rotation_new", Context.MODE_MULTI_PROCESS);
            notifi_dialog = new Dialog(getActivity());
            // Android requires window features to be requested before content is set, which is why
            // this comes before setContentView.
            notifi_dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            notifi_dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // The ids looked up below must exist in this layout, or findViewById returns null and
            // the next call on that view fails.
            notifi_dialog.setContentView(R.layout.dialog_notifi_select_new);

            // Transparent window background, so only the layout's own background is drawn around
            // its content.
            notifi_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            select1 = (LinearLayout)notifi_dialog.findViewById(R.id.select1);
            select2= (LinearLayout)notifi_dialog.findViewById(R.id.select2);
            select3 = (LinearLayout)notifi_dialog.findViewById(R.id.select3);
            img1 = (RadioButton) notifi_dialog.findViewById(R.id.select1_img);
            img2 = (RadioButton) notifi_dialog.findViewById(R.id.select2_img);
            img3 = (RadioButton) notifi_dialog.findViewById(R.id.select3_img);
            select4= (LinearLayout)notifi_dialog.findViewById(R.id.select4);

            // From API 26 option 2's row is removed, leaving types 1 and 3 plus the close row.
            if(Build.VERSION.SDK_INT >= 26) {
                select2.setVisibility(View.GONE);
            }
            // Separate ifs, each re-reading the preference; at most one can match, and a value
            // outside 1 to 3 leaves all radios as the layout set them.
            if (prefs.getInt("notifi_pattern", 1) == 1) {
                img1.setChecked(true);
                img2.setChecked(false);
                img3.setChecked(false);
            }
            if (prefs.getInt("notifi_pattern", 1) == 2) {
                img2.setChecked(true);
                img1.setChecked(false);
                img3.setChecked(false);
            }
            if (prefs.getInt("notifi_pattern", 1) == 3) {
                img3.setChecked(true);
                img2.setChecked(false);
                img1.setChecked(false);
            }
            select1.setOnClickListener(new LinearLayout.OnClickListener() {
                public void onClick(View paramView) {
                    // apply() updates the in-memory values at once and writes to disk in the
                    // background, so later reads of prefs in this process see the new type.
                    Editor e1 = prefs.edit();
                    e1.putInt("notifi_pattern", 1);
                    e1.apply();
                    img1.setChecked(true);
                    img2.setChecked(false);
                    img3.setChecked(false);
                    // Writes through the page's static summary view, so the page shows the choice
                    // without being rebound.
                    notifiText.setText(getString(R.string.te16));
                    // dousatyuu defaults to true when absent, so with a fresh file the service is
                    // restarted.
                    if (prefs.getBoolean("dousatyuu", true)) {
                        try {
                            // Stop is sent before start, so a running service is ended and then
                            // started again; each call has its own try, so a failed stop still
                            // lets the start be attempted.
                            getActivity().stopService(new Intent(getActivity().getApplicationContext(), NotifiService.class));
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                        try {
                            getActivity().startService(new Intent(getActivity().getApplicationContext(), NotifiService.class));
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }
                    // Closes through DialogFragment.dismiss, as the other pickers do.
                    dismiss();
                }
            });

            select2.setOnClickListener(new LinearLayout.OnClickListener() {
                public void onClick(View paramView) {
                    Editor e1 = prefs.edit();
                    e1.putInt("notifi_pattern", 2);
                    e1.apply();
                    img2.setChecked(true);
                    img1.setChecked(false);
                    img3.setChecked(false);
                    notifiText.setText(getString(R.string.te17));
                    if (prefs.getBoolean("dousatyuu", true)) {
                        try {
                            getActivity().stopService(new Intent(getActivity().getApplicationContext(), NotifiService.class));
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                        try {
                            getActivity().startService(new Intent(getActivity().getApplicationContext(), NotifiService.class));
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }
                    dismiss();
                }
            });
            // パターン3では通知サービスを止める
            select3.setOnClickListener(new LinearLayout.OnClickListener() {
                public void onClick(View paramView) {
                    // Unlike types 1 and 2 this ignores dousatyuu and never starts the service;
                    // the other three pickers check for this type and skip their restart.
                    Editor e1 = prefs.edit();
                    e1.putInt("notifi_pattern", 3);
                    e1.apply();
                    img3.setChecked(true);
                    img2.setChecked(false);
                    img1.setChecked(false);
                    notifiText.setText(getString(R.string.te18));
                    try {
                        getActivity().stopService(new Intent(getActivity().getApplicationContext(), NotifiService.class));
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                    dismiss();
                }
            });

            // The fourth row acts as a close button: it dismisses without touching prefs, the
            // radios or the page.
            select4.setOnClickListener(new LinearLayout.OnClickListener() {
                public void onClick(View paramView) {
                    dismiss();
                }
            });
            return notifi_dialog;
        }
    }

    /**
     * Picker for notifi_layout 1, 2 or 3, default 2. A choice is saved, shown on the page as its
     * number, and restarts NotifiService unless the notification type is 3. The fourth row closes
     * without saving.
     */
    @SuppressLint("ValidFragment")
    public static class NotifiLayoutDialog extends DialogFragment {

        private SharedPreferences prefs;

        LinearLayout select1, select2, select3, select4;
        RadioButton img1, img2, img3;

        public Dialog onCreateDialog(Bundle savedInstanceState) {
            prefs = getActivity().getSharedPreferences("rotation_new", Context.MODE_MULTI_PROCESS);
            // Window set up as in the type picker: no title, fullscreen flag, transparent
            // background.
            design_di = new Dialog(getActivity());
            design_di.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            design_di.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            design_di.setContentView(R.layout.dialog_notifi_design_select);

            design_di.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            select1 = (LinearLayout)design_di.findViewById(R.id.select1);
            img1 = (RadioButton) design_di.findViewById(R.id.select1_img);
            select2= (LinearLayout)design_di.findViewById(R.id.select2);
            img2 = (RadioButton) design_di.findViewById(R.id.select2_img);
            select3 = (LinearLayout)design_di.findViewById(R.id.select3);
            img3 = (RadioButton) design_di.findViewById(R.id.select3_img);
            select4= (LinearLayout)design_di.findViewById(R.id.select4);
            // With nothing stored getInt returns 2, so only img2 is checked.
            if (prefs.getInt("notifi_layout", 2) == 1) {
                img1.setChecked(true);
                img2.setChecked(false);
                img3.setChecked(false);
            } else if (prefs.getInt("notifi_layout", 2) == 2) {
                img1.setChecked(false);
                img2.setChecked(true);
                img3.setChecked(false);
            } else if (prefs.getInt("notifi_layout", 2) == 3) {
                img1.setChecked(false);
                img2.setChecked(false);
                img3.setChecked(true);
            }
            select1.setOnClickListener(new LinearLayout.OnClickListener() {
                public void onClick(View paramView) {
                    Editor e1 = prefs.edit();
                    e1.putInt("notifi_layout", 1);
                    e1.apply();
                    img1.setChecked(true);
                    img2.setChecked(false);
                    img3.setChecked(false);
                    layoutText.setText("1");
                    // Trace: with type 3 stored and layout 1 chosen, the layout is saved and shown
                    // but the service stays stopped; with type 1 or 2 it is stopped and started
                    // again.
                    if (prefs.getInt("notifi_pattern", 1) != 3) {
                        try {
                            getActivity().stopService(new Intent(getActivity().getApplicationContext(), NotifiService.class));
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                        try {
                            getActivity().startService(new Intent(getActivity().getApplicationContext(), NotifiService.class));
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }
                    dismiss();
                }
            });

            select2.setOnClickListener(new LinearLayout.OnClickListener() {
                public void onClick(View paramView) {
                    Editor e1 = prefs.edit();
                    e1.putInt("notifi_layout", 2);
                    e1.apply();
                    img1.setChecked(false);
                    img2.setChecked(true);
                    img3.setChecked(false);
                    layoutText.setText("2");
                    if (prefs.getInt("notifi_pattern", 1) != 3) {
                        try {
                            getActivity().stopService(new Intent(getActivity().getApplicationContext(), NotifiService.class));
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                        try {
                            getActivity().startService(new Intent(getActivity().getApplicationContext(), NotifiService.class));
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }
                    dismiss();
                }
            });
            select3.setOnClickListener(new LinearLayout.OnClickListener() {
                public void onClick(View paramView) {
                    Editor e1 = prefs.edit();
                    e1.putInt("notifi_layout", 3);
                    e1.apply();
                    img1.setChecked(false);
                    img2.setChecked(false);
                    img3.setChecked(true);
                    layoutText.setText("3");
                    if (prefs.getInt("notifi_pattern", 1) != 3) {
                        try {
                            getActivity().stopService(new Intent(getActivity().getApplicationContext(), NotifiService.class));
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                        try {
                            getActivity().startService(new Intent(getActivity().getApplicationContext(), NotifiService.class));
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }
                    dismiss();
                }
            });

            select4.setOnClickListener(new LinearLayout.OnClickListener() {
                public void onClick(View paramView) {
                    dismiss();
                }
            });
            return design_di;
        }
    }

    /**
     * Picker for the notifi_dark_theme flag with two options: select1 stores false with label t2,
     * select2 stores true with label t3. Either choice restarts NotifiService unless the type is
     * 3, and select4 closes without saving. This picker has no select3 row.
     */
    @SuppressLint("ValidFragment")
    public static class NotifiThemeDialog extends DialogFragment {

        private SharedPreferences prefs;

        LinearLayout select1, select2, select4;
        RadioButton img1, img2;

        public Dialog onCreateDialog(Bundle savedInstanceState) {
            prefs = getActivity().getSharedPreferences("rotation_new", Context.MODE_MULTI_PROCESS);
            theme_di = new Dialog(getActivity());
            theme_di.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            theme_di.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            theme_di.setContentView(R.layout.dialog_notifi_theme_select);

            theme_di.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            select1 = (LinearLayout)theme_di.findViewById(R.id.select1);
            img1 = (RadioButton) theme_di.findViewById(R.id.select1_img);
            select2= (LinearLayout)theme_di.findViewById(R.id.select2);
            img2 = (RadioButton) theme_di.findViewById(R.id.select2_img);
            select4= (LinearLayout)theme_di.findViewById(R.id.select4);
            // A missing key reads as false, so the first option is checked by default.
            if (!prefs.getBoolean("notifi_dark_theme", false)) {
                img1.setChecked(true);
                img2.setChecked(false);
            } else {
                img1.setChecked(false);
                img2.setChecked(true);
            }
            select1.setOnClickListener(new LinearLayout.OnClickListener() {
                public void onClick(View paramView) {
                    Editor e1 = prefs.edit();
                    // Stored as a boolean, so the theme summary has only two states, unlike the
                    // int settings.
                    e1.putBoolean("notifi_dark_theme", false);
                    e1.apply();
                    img1.setChecked(true);
                    img2.setChecked(false);
                    themeText.setText(getString(R.string.t2));
                    if (prefs.getInt("notifi_pattern", 1) != 3) {
                        try {
                            getActivity().stopService(new Intent(getActivity().getApplicationContext(), NotifiService.class));
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                        try {
                            getActivity().startService(new Intent(getActivity().getApplicationContext(), NotifiService.class));
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }
                    dismiss();
                }
            });

            select2.setOnClickListener(new LinearLayout.OnClickListener() {
                public void onClick(View paramView) {
                    Editor e1 = prefs.edit();
                    e1.putBoolean("notifi_dark_theme", true);
                    e1.apply();
                    img1.setChecked(false);
                    img2.setChecked(true);
                    themeText.setText(getString(R.string.t3));
                    if (prefs.getInt("notifi_pattern", 1) != 3) {
                        try {
                            getActivity().stopService(new Intent(getActivity().getApplicationContext(), NotifiService.class));
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                        try {
                            getActivity().startService(new Intent(getActivity().getApplicationContext(), NotifiService.class));
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }
                    dismiss();
                }
            });

            select4.setOnClickListener(new LinearLayout.OnClickListener() {
                public void onClick(View paramView) {
                    dismiss();
                }
            });
            return theme_di;
        }
    }

    /**
     * Picker for priority 1, 2 or 3, default 3, reachable only from API 26 because the page hides
     * its row below that. Each choice is saved, updates the priority summary and restarts
     * NotifiService unless the type is 3; select4 closes without saving.
     */
    @SuppressLint("ValidFragment")
    public static class NotifiPriorityDialog extends DialogFragment {

        private SharedPreferences prefs;

        LinearLayout select1, select2, select3, select4;
        RadioButton img1, img2, img3;

        public Dialog onCreateDialog(Bundle savedInstanceState) {
            prefs = getActivity().getSharedPreferences("rotation_new", Context.MODE_MULTI_PROCESS);
            priority_di = new Dialog(getActivity());
            priority_di.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            priority_di.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            priority_di.setContentView(R.layout.dialog_notifi_priority_select);

            priority_di.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            select1 = (LinearLayout)priority_di.findViewById(R.id.select1);
            img1 = (RadioButton) priority_di.findViewById(R.id.select1_img);
            select2= (LinearLayout)priority_di.findViewById(R.id.select2);
            img2 = (RadioButton) priority_di.findViewById(R.id.select2_img);
            select3 = (LinearLayout)priority_di.findViewById(R.id.select3);
            img3 = (RadioButton) priority_di.findViewById(R.id.select3_img);
            select4= (LinearLayout)priority_di.findViewById(R.id.select4);
            // With no stored value getInt returns 3, matching the page's default, so img3 is
            // checked.
            if (prefs.getInt("priority", 3) == 1) {
                img1.setChecked(true);
                img2.setChecked(false);
                img3.setChecked(false);
            } else if (prefs.getInt("priority", 3) == 2) {
                img1.setChecked(false);
                img2.setChecked(true);
                img3.setChecked(false);
            } else if (prefs.getInt("priority", 3) == 3) {
                img1.setChecked(false);
                img2.setChecked(false);
                img3.setChecked(true);
            }
            select1.setOnClickListener(new LinearLayout.OnClickListener() {
                public void onClick(View paramView) {
                    Editor e1 = prefs.edit();
                    e1.putInt("priority", 1);
                    e1.apply();
                    img1.setChecked(true);
                    img2.setChecked(false);
                    img3.setChecked(false);
                    // Labels map 1 to te94, 2 to te96 and 3 to te95, the same mapping bindSettings
                    // uses; change both together.
                    priorityText.setText(getString(R.string.te94));
                    if (prefs.getInt("notifi_pattern", 1) != 3) {
                        try {
                            getActivity().stopService(new Intent(getActivity().getApplicationContext(), NotifiService.class));
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                        try {
                            getActivity().startService(new Intent(getActivity().getApplicationContext(), NotifiService.class));
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }
                    dismiss();
                }
            });

            select2.setOnClickListener(new LinearLayout.OnClickListener() {
                public void onClick(View paramView) {
                    Editor e1 = prefs.edit();
                    e1.putInt("priority", 2);
                    e1.apply();
                    img1.setChecked(false);
                    img2.setChecked(true);
                    img3.setChecked(false);
                    priorityText.setText(getString(R.string.te96));
                    if (prefs.getInt("notifi_pattern", 1) != 3) {
                        try {
                            getActivity().stopService(new Intent(getActivity().getApplicationContext(), NotifiService.class));
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                        try {
                            getActivity().startService(new Intent(getActivity().getApplicationContext(), NotifiService.class));
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }
                    dismiss();
                }
            });
            select3.setOnClickListener(new LinearLayout.OnClickListener() {
                public void onClick(View paramView) {
                    Editor e1 = prefs.edit();
                    e1.putInt("priority", 3);
                    e1.apply();
                    img1.setChecked(false);
                    img2.setChecked(false);
                    img3.setChecked(true);
                    priorityText.setText(getString(R.string.te95));
                    if (prefs.getInt("notifi_pattern", 1) != 3) {
                        try {
                            getActivity().stopService(new Intent(getActivity().getApplicationContext(), NotifiService.class));
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                        try {
                            getActivity().startService(new Intent(getActivity().getApplicationContext(), NotifiService.class));
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }
                    dismiss();
                }
            });

            select4.setOnClickListener(new LinearLayout.OnClickListener() {
                public void onClick(View paramView) {
                    dismiss();
                }
            });
            return priority_di;
        }
    }
}
