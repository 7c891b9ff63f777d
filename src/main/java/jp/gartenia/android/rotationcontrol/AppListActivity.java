/*
 * Lists every launchable app with a rotation mode from 0 to 7 stored per package in the
 * "rotation_new" preferences, and lets the user change that mode. A background task reads the
 * launcher activities, sorts them by display name, saves mode 0 for packages not seen before, and
 * counts the apps whose mode is not 0 into "selected_app". Tapping a row copies that app's
 * package, mode and icon into static fields and opens a dialog. The dialog writes the chosen mode,
 * updates the count, and refuses any non-zero choice once the count reaches 3. It then replaces
 * the row through the static adapter. A broadcast receiver closes the activity when system dialogs
 * are asked to close.
 */
package jp.gartenia.android.rotationcontrol;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.DialogFragment;

import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppListActivity extends AppCompatActivity {

	/**
	 * Registered in onCreate and unregistered in onDestroy, so it lives only as long as this
	 * activity.
	 */
	CloseDialogReceiver closeReceiver = null;
	private SharedPreferences prefs = null;

	/**
	 * Launcher activities from the last load, in display-name order; written on the background
	 * thread.
	 */
	List<ResolveInfo> resolveInfos;
	PackageManager packageManager;

	/**
	 * Rows handed to the adapter: apps with a non-zero mode first, then the rest in name order.
	 */
	List<AppInfo> appList = null;
	ListView listView = null;
	/**
	 * Scratch slot for the icon of the app being loaded; reset to null first so a failed loadIcon
	 * leaves no icon from the previous app.
	 */
	Drawable tempIcon = null;
	ProgressBarCircularIndeterminate progressBar = null;
	TextView loadingText;

	ImageView backImage;

	/**
	 * Static selection shared with RotationSelectDialog, which has no other link to the row that
	 * was tapped; set by the row click listener before the dialog is shown.
	 */
	static String selectedPackage = "test";
	/**
	 * Mode of the tapped app when the dialog opened, later updated to the mode written; the dialog
	 * compares against it to decide whether the "selected_app" count changes.
	 */
	static int selectedMode;
	static Drawable selectedIcon;

	/**
	 * Static so the dialog and the activity refer to one instance; each onCreateDialog replaces
	 * it.
	 */
	static Dialog dialog;
	/**
	 * Created on the background load thread; refreshAppList and the dialog use it, so neither may
	 * run before loading has finished.
	 */
	static AppAdapter adapter;
	/**
	 * Set in onCreate so the static showLimitToast can reach resources and the application
	 * context.
	 */
	static Context appContext;

	/**
	 * Apps found with a non-zero mode during the current load; written to "selected_app" once
	 * loading ends.
	 */
	int selectedCount = 0;

	@Override
	public void finish() {
		super.finish();
		// Passing 0 for both animations makes the activity close without a transition.
		overridePendingTransition(0, 0);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		appContext = this;

		// The file name "rotation_new" is also opened by the dialog and the adapter, so all three
		// read and write one set of values.
		prefs = getSharedPreferences("rotation_new", Context.MODE_MULTI_PROCESS);

		// Light theme is the default when the key has never been set.
		if (prefs.getBoolean("app_theme_light", true)) {
			try {
				if (Build.VERSION.SDK_INT >= 23) {
					// On API 23 and later these flags draw status and navigation bar icons dark,
					// so they stay readable on a light background.
					this.getWindow().getDecorView().setSystemUiVisibility(
							View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
				}
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
			} catch (Exception e) {
				e.getStackTrace();
			}
		} else {
			try {
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
			} catch (Exception e) {
				e.getStackTrace();
			}
		}

		// The night mode is chosen before the layout is inflated, so the views are built under the
		// chosen theme.
		setContentView(R.layout.app_list_activity);

		backImage = (ImageView) findViewById(R.id.back_img);
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listView = (ListView) findViewById(R.id.listView);
		progressBar = (com.gc.materialdesign.views.ProgressBarCircularIndeterminate) findViewById(R.id.progressBar1);
		loadingText = (TextView) findViewById(R.id.text1);
		packageManager = getPackageManager();

		// The string argument is not read by the task; the list stays hidden behind the progress
		// bar until onPostExecute sets the adapter.
		new LoadAppsTask(this).execute("Test");

		try {
			closeReceiver = new CloseDialogReceiver();
			IntentFilter cFilter = new IntentFilter();
			// This broadcast is sent when the system asks dialogs to close, for example on the
			// home key, so the screen closes together with them.
			cFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
			registerReceiver(closeReceiver, cFilter);
		} catch (Exception e) {
			e.getStackTrace();
		}
	}

	/**
	 * Replaces the row whose package equals selectedPackage with a new AppInfo carrying
	 * selectedMode, keeping its icon, label and position. The new entry is inserted at i and the
	 * old one, now pushed to i + 1, is removed. Example: with rows [A, B, C] and B selected, the
	 * list becomes [A, B', B, C] and then [A, B', C].
	 */
	public static void refreshAppList() {
		for (int i = 0; i < adapter.getCount(); i++) {
			try {
				// A failure on one row is caught here, so the loop still checks the remaining
				// rows.
				if (selectedPackage.equals(adapter.getItem(i).packageName)) {
					Drawable temp_icon = adapter.getItem(i).icon;
					String temp_label = adapter.getItem(i).label;
					adapter.insert(new AppInfo(temp_icon, temp_label, selectedMode, selectedPackage), i);
					adapter.remove(adapter.getItem((i + 1)));
				}
			} catch (Exception e) {
				e.getStackTrace();
			}
		}
		// Redraws the list so the new mode icon appears at once.
		adapter.notifyDataSetChanged();
	}

	public class CloseDialogReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context c, Intent in) {
			finish();
		}
	}

	/**
	 * Dialog showing eight radio rows for modes 0 to 7 and the tapped app's icon. It reads its
	 * input only from the static selectedPackage, selectedMode and selectedIcon, which the row
	 * click must set before show().
	 */
	@SuppressLint("ValidFragment")
	public static class RotationSelectDialog extends DialogFragment {
		RadioButton radio0, radio1, radio2, radio3, radio4, radio5, radio6, radio7;
		LinearLayout row0, row1, row2, row3, row4, row5, row6, row7;
		ImageView previewImage;
		LinearLayout closeButton;
		private SharedPreferences prefs;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			prefs = getActivity().getSharedPreferences("rotation_new", Context.MODE_MULTI_PROCESS);
			// Stored in the outer static field, so a later dialog overwrites the earlier
			// reference.
			dialog = new Dialog(getActivity());

			// A window feature must be requested before setContentView, or the platform throws.
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			dialog.setContentView(R.layout.dialog_rotation_select_applist);
			// A transparent window background lets the rounded or padded shapes of the layout show
			// without the default dialog frame.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			previewImage = (ImageView) dialog.findViewById(R.id.select_imgview);
			row0 = (LinearLayout) dialog.findViewById(R.id.select0);
			row1 = (LinearLayout) dialog.findViewById(R.id.select1);
			row2 = (LinearLayout) dialog.findViewById(R.id.select2);
			row3 = (LinearLayout) dialog.findViewById(R.id.select3);
			row4 = (LinearLayout) dialog.findViewById(R.id.select4);
			row5 = (LinearLayout) dialog.findViewById(R.id.select5);
			row6 = (LinearLayout) dialog.findViewById(R.id.select6);
			row7 = (LinearLayout) dialog.findViewById(R.id.select7);
			radio0 = (RadioButton) dialog.findViewById(R.id.select0_img);
			radio1 = (RadioButton) dialog.findViewById(R.id.select1_img);
			radio2 = (RadioButton) dialog.findViewById(R.id.select2_img);
			radio3 = (RadioButton) dialog.findViewById(R.id.select3_img);
			radio4 = (RadioButton) dialog.findViewById(R.id.select4_img);
			radio5 = (RadioButton) dialog.findViewById(R.id.select5_img);
			radio6 = (RadioButton) dialog.findViewById(R.id.select6_img);
			radio7 = (RadioButton) dialog.findViewById(R.id.select7_img);
			closeButton = (LinearLayout) dialog.findViewById(R.id.close);

			try {
				previewImage.setImageDrawable(selectedIcon);
			} catch (Exception e) {
				e.getStackTrace();
			}

			// Checks the radio that matches the stored mode and clears the other seven; a mode
			// outside 0 to 7 leaves every radio as the layout defines it.
			if (selectedMode == 0) {
				radio0.setChecked(true);
				radio1.setChecked(false);
				radio2.setChecked(false);
				radio3.setChecked(false);
				radio4.setChecked(false);
				radio5.setChecked(false);
				radio6.setChecked(false);
				radio7.setChecked(false);
			}
			if (selectedMode == 1) {
				radio0.setChecked(false);
				radio1.setChecked(true);
				radio2.setChecked(false);
				radio3.setChecked(false);
				radio4.setChecked(false);
				radio5.setChecked(false);
				radio6.setChecked(false);
				radio7.setChecked(false);
			}
			if (selectedMode == 2) {
				radio0.setChecked(false);
				radio1.setChecked(false);
				radio2.setChecked(true);
				radio3.setChecked(false);
				radio4.setChecked(false);
				radio5.setChecked(false);
				radio6.setChecked(false);
				radio7.setChecked(false);
			}
			if (selectedMode == 3) {
				radio0.setChecked(false);
				radio1.setChecked(false);
				radio2.setChecked(false);
				radio3.setChecked(true);
				radio4.setChecked(false);
				radio5.setChecked(false);
				radio6.setChecked(false);
				radio7.setChecked(false);
			}
			if (selectedMode == 4) {
				radio0.setChecked(false);
				radio1.setChecked(false);
				radio2.setChecked(false);
				radio3.setChecked(false);
				radio4.setChecked(true);
				radio5.setChecked(false);
				radio6.setChecked(false);
				radio7.setChecked(false);
			}
			if (selectedMode == 5) {
				radio0.setChecked(false);
				radio1.setChecked(false);
				radio2.setChecked(false);
				radio3.setChecked(false);
				radio4.setChecked(false);
				radio5.setChecked(true);
				radio6.setChecked(false);
				radio7.setChecked(false);
			}
			if (selectedMode == 6) {
				radio0.setChecked(false);
				radio1.setChecked(false);
				radio2.setChecked(false);
				radio3.setChecked(false);
				radio4.setChecked(false);
				radio5.setChecked(false);
				radio6.setChecked(true);
				radio7.setChecked(false);
			}
			if (selectedMode == 7) {
				radio0.setChecked(false);
				radio1.setChecked(false);
				radio2.setChecked(false);
				radio3.setChecked(false);
				radio4.setChecked(false);
				radio5.setChecked(false);
				radio6.setChecked(false);
				radio7.setChecked(true);
			}

			// Mode 0 is never blocked by the limit. It lowers "selected_app" by one only when the
			// app had a non-zero mode, so choosing 0 again for an app already at 0 leaves the
			// count as it is.
			row0.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					radio0.setChecked(true);
					radio1.setChecked(false);
					radio2.setChecked(false);
					radio3.setChecked(false);
					radio4.setChecked(false);
					radio5.setChecked(false);
					radio6.setChecked(false);
					radio7.setChecked(false);
					// The package name itself is the preference key, holding the app's mode.
					SharedPreferences.Editor se = prefs.edit();
					se.putInt(selectedPackage, 0);
					if (selectedMode != 0) {
						se.putInt("selected_app", (prefs.getInt("selected_app", 0) - 1));
					}
					se.apply();
					selectedMode = 0;

					// The static mode is updated before refreshAppList, which builds the
					// replacement row from it.
					refreshAppList();
					dismiss();
				}
			});

			row1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The check runs before any comparison with the old mode, so at a count of 3
					// even an app that already has a non-zero mode cannot move to another non-zero
					// mode. Example: with a count of 2, an app at mode 0 picking mode 5 raises the
					// count to 3; a second app at 0 picking mode 1 then gets only the toast.
					if (prefs.getInt("selected_app", 0) >= 3) {
						showLimitToast();
					} else {
						radio0.setChecked(false);
						radio1.setChecked(true);
						radio2.setChecked(false);
						radio3.setChecked(false);
						radio4.setChecked(false);
						radio5.setChecked(false);
						radio6.setChecked(false);
						radio7.setChecked(false);
						SharedPreferences.Editor se = prefs.edit();
						se.putInt(selectedPackage, 1);
						// Only a move from 0 to a non-zero mode adds a counted app; moving between
						// two non-zero modes leaves the count unchanged.
						if (selectedMode == 0) {
							se.putInt("selected_app", (prefs.getInt("selected_app", 0) + 1));
						}
						se.apply();
						selectedMode = 1;

						refreshAppList();
					}
					// The dialog closes on both branches, so a refused choice writes nothing and
					// leaves the row as it was.
					dismiss();
				}
			});

			// Rows 2 to 7 repeat row 1, differing only in the mode number stored.
			row2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (prefs.getInt("selected_app", 0) >= 3) {
						showLimitToast();
					} else {
						radio0.setChecked(false);
						radio1.setChecked(false);
						radio2.setChecked(true);
						radio3.setChecked(false);
						radio4.setChecked(false);
						radio5.setChecked(false);
						radio6.setChecked(false);
						radio7.setChecked(false);
						SharedPreferences.Editor se = prefs.edit();
						se.putInt(selectedPackage, 2);
						if (selectedMode == 0) {
							se.putInt("selected_app", (prefs.getInt("selected_app", 0) + 1));
						}
						se.apply();
						selectedMode = 2;

						refreshAppList();
					}
					dismiss();
				}
			});

			row3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (prefs.getInt("selected_app", 0) >= 3) {
						showLimitToast();
					} else {
						radio0.setChecked(false);
						radio1.setChecked(false);
						radio2.setChecked(false);
						radio3.setChecked(true);
						radio4.setChecked(false);
						radio5.setChecked(false);
						radio6.setChecked(false);
						radio7.setChecked(false);
						SharedPreferences.Editor se = prefs.edit();
						se.putInt(selectedPackage, 3);
						if (selectedMode == 0) {
							se.putInt("selected_app", (prefs.getInt("selected_app", 0) + 1));
						}
						se.apply();
						selectedMode = 3;

						refreshAppList();
					}
					dismiss();
				}
			});

			row4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (prefs.getInt("selected_app", 0) >= 3) {
						showLimitToast();
					} else {
						radio0.setChecked(false);
						radio1.setChecked(false);
						radio2.setChecked(false);
						radio3.setChecked(false);
						radio4.setChecked(true);
						radio5.setChecked(false);
						radio6.setChecked(false);
						radio7.setChecked(false);
						SharedPreferences.Editor se = prefs.edit();
						se.putInt(selectedPackage, 4);
						if (selectedMode == 0) {
							se.putInt("selected_app", (prefs.getInt("selected_app", 0) + 1));
						}
						se.apply();
						selectedMode = 4;

						refreshAppList();
					}
					dismiss();
				}
			});

			row5.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (prefs.getInt("selected_app", 0) >= 3) {
						showLimitToast();
					} else {
						radio0.setChecked(false);
						radio1.setChecked(false);
						radio2.setChecked(false);
						radio3.setChecked(false);
						radio4.setChecked(false);
						radio5.setChecked(true);
						radio6.setChecked(false);
						radio7.setChecked(false);
						SharedPreferences.Editor se = prefs.edit();
						se.putInt(selectedPackage, 5);
						if (selectedMode == 0) {
							se.putInt("selected_app", (prefs.getInt("selected_app", 0) + 1));
						}
						se.apply();
						selectedMode = 5;

						refreshAppList();
					}
					dismiss();
				}
			});

			row6.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (prefs.getInt("selected_app", 0) >= 3) {
						showLimitToast();
					} else {

						radio0.setChecked(false);
						radio1.setChecked(false);
						radio2.setChecked(false);
						radio3.setChecked(false);
						radio4.setChecked(false);
						radio5.setChecked(false);
						radio6.setChecked(true);
						radio7.setChecked(false);
						SharedPreferences.Editor se = prefs.edit();
						se.putInt(selectedPackage, 6);
						if (selectedMode == 0) {
							se.putInt("selected_app", (prefs.getInt("selected_app", 0) + 1));
						}
						se.apply();
						selectedMode = 6;

						refreshAppList();
					}
					dismiss();
				}
			});

			row7.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (prefs.getInt("selected_app", 0) >= 3) {
						showLimitToast();
					} else {
						radio0.setChecked(false);
						radio1.setChecked(false);
						radio2.setChecked(false);
						radio3.setChecked(false);
						radio4.setChecked(false);
						radio5.setChecked(false);
						radio6.setChecked(false);
						radio7.setChecked(true);
						SharedPreferences.Editor se = prefs.edit();
						se.putInt(selectedPackage, 7);
						if (selectedMode == 0) {
							se.putInt("selected_app", (prefs.getInt("selected_app", 0) + 1));
						}
						se.apply();
						selectedMode = 7;
						refreshAppList();
					}
					dismiss();
				}
			});

			// Closes the dialog without writing anything.
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						dismiss();
					} catch (Exception e) {
						e.getStackTrace();
					}
				}
			});

			return dialog;
		}
	}

	/**
	 * Static so the dialog's listeners can call it; it relies on appContext having been set in
	 * onCreate.
	 */
	public static void showLimitToast() {
		try {
			Toast.makeText(appContext.getApplicationContext(), appContext.getString(R.string.free_setsumei), Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			e.getStackTrace();
		}
	}

	/**
	 * Builds the app list off the UI thread. onPreExecute and onPostExecute run on the UI thread,
	 * before and after doInBackground.
	 */
	public class LoadAppsTask extends AsyncTask<String, Integer, String> {

		/**
		 * The activity argument is not kept; the inner class reaches the outer fields directly.
		 */
		public LoadAppsTask(AppListActivity main) {
		}

		@Override
		protected void onPreExecute() {
			// Resetting the count here keeps a second run of the task from adding to the first
			// run's total.
			selectedCount = 0;
		}

		@Override
		protected String doInBackground(String... info) {
			try {
				appList = new ArrayList<AppInfo>();
				Intent i;

				// Matches activities that declare MAIN with the LAUNCHER category, which are the
				// entries of the home screen app drawer.
				i = new Intent(android.content.Intent.ACTION_MAIN, null);
				i.addCategory(Intent.CATEGORY_LAUNCHER);
				resolveInfos = packageManager.queryIntentActivities(i, 0);

				Collections.sort(resolveInfos, new ResolveInfo.DisplayNameComparator(packageManager));
				if (resolveInfos != null) {
					for (ResolveInfo ri : resolveInfos) {
						try {
							String packageName = ri.activityInfo.packageName;
							tempIcon = null;
							tempIcon = ri.loadIcon(packageManager);

							// A package already in preferences keeps its stored mode; one seen for
							// the first time is written with mode 0 below.
							if (prefs.contains(packageName)) {
								if (prefs.getInt(packageName, 0) != 0) {
									selectedCount++;
									// Inserting at index 0 puts apps with a non-zero mode above
									// the rest, but in reverse name order among themselves.
									// Example: selected apps A and then B give the list B, A,
									// followed by the unselected apps.
									appList.add(0, new AppInfo(tempIcon, ri.loadLabel(packageManager).toString(), prefs.getInt(packageName, 0),
											ri.activityInfo.packageName));
								} else {
									appList.add(new AppInfo(tempIcon, ri.loadLabel(packageManager).toString(), prefs.getInt(packageName, 0),
											ri.activityInfo.packageName));
								}
							} else {
								SharedPreferences.Editor se = prefs.edit();
								se.putInt(packageName, 0);
								se.apply();
								appList.add(new AppInfo(tempIcon, ri.loadLabel(packageManager).toString(), 0, ri.activityInfo.packageName));
							}
						} catch (OutOfMemoryError e) {
							System.gc();
						} catch (Exception e) {
							e.getStackTrace();
						}
					}
				}
			} catch (Exception e) {
				e.getStackTrace();
			}
			// Created even when loading failed, so the list then shows whatever rows were added
			// before the failure.
			adapter = new AppAdapter(getApplicationContext(), appList);
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				SharedPreferences.Editor se = prefs.edit();
				// Replaces the stored count with the fresh recount, correcting any drift left by
				// the dialog's increments and decrements.
				se.putInt("selected_app", selectedCount);
				se.apply();
				progressBar.setVisibility(View.GONE);
				loadingText.setVisibility(View.GONE);
				listView.setAdapter(adapter);
			} catch (Exception e) {
				e.getStackTrace();
			}
		}
	}

	/**
	 * Binds AppInfo rows to views, reusing recycled row views through a ViewHolder stored as the
	 * view's tag.
	 */
	public class AppAdapter extends ArrayAdapter<AppInfo> {
		Context context;
		ViewHolder holder;
		private SharedPreferences prefs = null;
		LayoutInflater inflater = null;

		public AppAdapter(Context context, List<AppInfo> appList) {
			super(context, 0, appList);
			this.context = context;
			// Opens its own handle on the same "rotation_new" file to read the theme setting.
			this.prefs = context.getSharedPreferences("rotation_new", Context.MODE_MULTI_PROCESS);
			try {
				inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			} catch (Exception e) {
				e.getStackTrace();
			}
		}

		@Override
		public View getView(int position, View rowView, ViewGroup parent) {
			try {
				if (rowView == null) {
					// The theme is read only when a new row view is inflated; recycled views keep
					// the layout they were created with.
					if (prefs.getBoolean("app_theme_light", true)) {
						rowView = inflater.inflate(R.layout.custom_layout2, parent, false);
					} else {
						rowView = inflater.inflate(R.layout.custom_layout2_night, parent, false);
					}
					holder = new ViewHolder();
					holder.container = (RelativeLayout) rowView.findViewById(R.id.set);
					holder.appIcon = (ImageView) rowView.findViewById(R.id.image);
					holder.appLabel = (TextView) rowView.findViewById(R.id.text10);
					holder.rotationIcon = (ImageView) rowView.findViewById(R.id.image_rotation);
					rowView.setTag(holder);
				} else {
					holder = (ViewHolder) rowView.getTag();
				}

				final AppInfo appInfo = (AppInfo) getItem(position);
				holder.appIcon.setImageDrawable(appInfo.icon);
				holder.appLabel.setText(appInfo.label);

				// Mode 0 hides the rotation icon, and any other value shows it. Values 1 to 7 each
				// select one drawable below.
				if (appInfo.index == 0) {
					holder.rotationIcon.setVisibility(View.INVISIBLE);
				} else {
					holder.rotationIcon.setVisibility(View.VISIBLE);
				}
				if (appInfo.index == 1) {
					holder.rotationIcon.setImageResource(R.mipmap.notifi_auto2);
				}
				if (appInfo.index == 2) {
					holder.rotationIcon.setImageResource(R.mipmap.notifi_land2);
				}
				if (appInfo.index == 3) {
					holder.rotationIcon.setImageResource(R.mipmap.notifi_land5_r2);
				}
				if (appInfo.index == 4) {
					holder.rotationIcon.setImageResource(R.mipmap.notifi_land5_s2);
				}
				if (appInfo.index == 5) {
					holder.rotationIcon.setImageResource(R.mipmap.notifi_port2);
				}
				if (appInfo.index == 6) {
					holder.rotationIcon.setImageResource(R.mipmap.notifi_port5_r2);
				}
				if (appInfo.index == 7) {
					holder.rotationIcon.setImageResource(R.mipmap.notifi_port5_s2);
				}

				// A new listener is set on every bind, so a recycled view always opens the dialog
				// for the app it now shows.
				holder.container.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// Stores the tapped app's values in the static fields before the dialog is
						// created, because the dialog reads them in onCreateDialog.
						selectedMode = appInfo.index;
						selectedPackage = appInfo.packageName;
						try {
							selectedIcon = appInfo.icon;
						} catch (Exception e) {
							e.getStackTrace();
						}
						try {
							RotationSelectDialog mad = new RotationSelectDialog();
							// The inner class calls the enclosing activity's
							// getSupportFragmentManager, so the dialog is attached to this
							// activity.
							mad.show(getSupportFragmentManager(), "dialog");
						} catch (Exception e) {
							e.getStackTrace();
						}
					}
				});

			} catch (Exception e) {
				e.getStackTrace();
			}
			return rowView;
		}

		/**
		 * Caches the row's four views so getView skips findViewById on recycled rows.
		 */
		class ViewHolder {

			RelativeLayout container;
			ImageView appIcon;
			TextView appLabel;
			ImageView rotationIcon;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// Unregistering here pairs with the registration in onCreate. If registration failed
			// there, the exception thrown here is caught.
			unregisterReceiver(closeReceiver);
		} catch (Exception e) {
			e.getStackTrace();
		}
	}

	public void onResume() {
		super.onResume();
	}

	public void onStop() {
		super.onStop();
	}
}
