/*
 * Provides a settings screen for a per-app rotation feature, storing its state in the
 * "rotation_new" shared preferences. The "app_betsu" key is the main switch and
 * "per_app_rotation_auto_save" is a dependent switch. "detect_by_accessibility" selects whether
 * detection uses this app's accessibility service or usage access with DetectService. Each time
 * the screen resumes it re-checks the permission the selected method needs and clears "app_betsu"
 * if the permission is missing. While a "detect_kirikaemati1"/"detect_kirikaemati2" flag is
 * pending, that check is skipped; DetectSelectDialog sets these flags before sending the user to
 * system settings and clears them in its own onResume. The static appContext and switch views, set
 * in onCreate, are shared with the two nested dialog fragments.
 */
package jp.gartenia.android.rotationcontrol;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class AppActivity extends androidx.fragment.app.FragmentActivity {

	/**
	 * Set in onCreate; isUsageAccessGranted and the AlertDialogs built in the nested fragments
	 * depend on it, so they only work once an AppActivity has been created.
	 */
	static Context appContext = null;
	LinearLayout backLayout,toggleLayout,appListLayout,autoSaveLayout,detectLayout,detectDivider;
	/**
	 * Static so the static nested AccessibilityHintDialog can change the main switch image without
	 * a reference to the activity.
	 */
	static ImageView appSwitch, autoSaveSwitch;
	private SharedPreferences prefs = null;
	String proPackageName = "jp.gartenia.android.rotationcontrolpro";
	CloseDialogReceiver closeReceiver = null;
	/**
	 * Result cache written by isAccessibilityServiceEnabled; the toggle handler calls that method
	 * and then reads this field instead of the return value.
	 */
	boolean accessibilityEnabled = false;


	@Override
	public void finish() {
		super.finish();
		// Passing 0 for both animations removes the closing transition, so the screen disappears
		// without an animation.
		overridePendingTransition(0, 0);
	}

	/**
	 * Returns true only when accessibility is enabled system-wide (ACCESSIBILITY_ENABLED == 1) and
	 * an entry in the enabled-services list belongs to this package. The field is reset first so
	 * an earlier true cannot survive, and any exception also leaves the result false.
	 */
	public boolean isAccessibilityServiceEnabled() {
		accessibilityEnabled = false;
		try {
			ContentResolver resolver = getContentResolver();
			int enableState = Settings.Secure.getInt(resolver, Settings.Secure.ACCESSIBILITY_ENABLED, 0);
			if (enableState == 1) {
				String settingNames = Settings.Secure.getString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
				TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
				// A missing setting becomes an empty string, which yields no entries, so the
				// result stays false.
				splitter.setString((settingNames == null) ? "" : settingNames);
				while (splitter.hasNext()) {
					// An entry matches only when it starts with this app's own package followed by
					// '/'. For example, "a.b/.Svc:c.d/.Other" is split at
					// ':' into two entries.
					if (splitter.next().startsWith(getPackageName() + "/")) {
						accessibilityEnabled = true;
					}
				}
			}
		} catch (Exception e) {
			e.getStackTrace();
		}
		return accessibilityEnabled;
	}



	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.app_activity);
		appContext = this;
		// Every reader in this file opens the same "rotation_new" file, so values written by the
		// dialogs are seen here.
		prefs = getSharedPreferences("rotation_new", Context.MODE_MULTI_PROCESS);

		backLayout = (LinearLayout) findViewById(R.id.back);
		toggleLayout = (LinearLayout) findViewById(R.id.layout1);
		appListLayout = (LinearLayout) findViewById(R.id.layout2);
		autoSaveLayout = (LinearLayout) findViewById(R.id.layout3);
		appSwitch = (ImageView) findViewById(R.id.onoff1);
		autoSaveSwitch = (ImageView) findViewById(R.id.onoff3);
		detectLayout = (LinearLayout) findViewById(R.id.layout4);
		detectDivider = (LinearLayout) findViewById(R.id.layout4_shita_sen);

		// Below API 21 the detection-method row and its divider are hidden, and the listener at
		// the check below is never attached.
		if (Build.VERSION.SDK_INT < 21) {
			detectLayout.setVisibility(View.GONE);
			detectDivider.setVisibility(View.GONE);
		}

		// Called only to refresh accessibilityEnabled; the return value is ignored.
		isAccessibilityServiceEnabled();

		// The auto-save image shows "on" only when both keys are true. For example, with app_betsu
		// true and per_app_rotation_auto_save false, the first block turns appSwitch on and the
		// last block turns autoSaveSwitch off. Auto-save defaults to true when unset.
		if (prefs.getBoolean("app_betsu", false) == true) {
			appSwitch.setImageResource(R.mipmap.onswitch);
			if (prefs.getBoolean("per_app_rotation_auto_save", true) == true)
				autoSaveSwitch.setImageResource(R.mipmap.onswitch);
		}
		if (prefs.getBoolean("app_betsu", false) == false) {
			appSwitch.setImageResource(R.mipmap.offswitch);
			autoSaveSwitch.setImageResource(R.mipmap.offswitch);
		}
		if (prefs.getBoolean("per_app_rotation_auto_save", true) == false)
			autoSaveSwitch.setImageResource(R.mipmap.offswitch);

		toggleLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Turning the feature on depends on the detection method, and turning it off
					// always succeeds.
					if (prefs.getBoolean("app_betsu", false) == false) {

						if (prefs.getBoolean("detect_by_accessibility", true) == true) {

								isAccessibilityServiceEnabled();

								// Without the accessibility service, the switch is not turned on
								// here; the hint dialog's settings button is the path that turns
								// it on.
								if (!accessibilityEnabled) {

									AccessibilityHintDialog dialog = new AccessibilityHintDialog();
									dialog.show(getSupportFragmentManager(), "dialog");


								} else {

									SharedPreferences.Editor editor = prefs.edit();
									editor.putBoolean("app_betsu", true);
									editor.apply();
									appSwitch.setImageResource(R.mipmap.onswitch);

									if (prefs.getBoolean("per_app_rotation_auto_save", true) == true)
										autoSaveSwitch.setImageResource(R.mipmap.onswitch);

								}

						} else {

								if (!isUsageAccessGranted()) {

									// Without usage access on API 17+, the switch is turned on
									// anyway. Dismissing the explanation opens the usage-access
									// settings, and onResume clears app_betsu again if access is
									// still missing on return.
									if (Build.VERSION_CODES.JELLY_BEAN_MR1 <= Build.VERSION.SDK_INT) {

										SharedPreferences.Editor editor = prefs.edit();
										editor.putBoolean("app_betsu", true);
										editor.apply();
										appSwitch.setImageResource(R.mipmap.onswitch);

										if (prefs.getBoolean("per_app_rotation_auto_save", true) == true)
											autoSaveSwitch.setImageResource(R.mipmap.onswitch);

										new android.app.AlertDialog.Builder(appContext).setTitle(getString(R.string.te30001))
												.setMessage(getString(R.string.te24) + "\n\n" + getString(R.string.te25))
												.setPositiveButton(getString(R.string.te901), null)
												.setOnDismissListener(new DialogInterface.OnDismissListener() {
													@Override
													public void onDismiss(DialogInterface di) {
														try {
															Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
															intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
															startActivity(intent);
														} catch (Exception e) {
															e.getStackTrace();
														}
													}
												}).create().show();

										// Ends the handler after the dialog is shown.
										return;

									}

								} else {

									SharedPreferences.Editor editor = prefs.edit();
									editor.putBoolean("app_betsu", true);
									editor.apply();
									appSwitch.setImageResource(R.mipmap.onswitch);

									if (prefs.getBoolean("per_app_rotation_auto_save", true) == true)
										autoSaveSwitch.setImageResource(R.mipmap.onswitch);


									// Usage access is already granted, so detection starts at
									// once.
									startService(new Intent(getApplicationContext(), DetectService.class));
								}

							}
						} else {

							// Turning off clears both images. DetectService is stopped only in
							// usage mode, which is the only mode in which this file starts it.
							SharedPreferences.Editor editor = prefs.edit();
							editor.putBoolean("app_betsu", false);
							editor.apply();
							appSwitch.setImageResource(R.mipmap.offswitch);
							autoSaveSwitch.setImageResource(R.mipmap.offswitch);
							try {
								if (prefs.getBoolean("detect_by_accessibility", true) == false) {
									stopService(new Intent(getApplicationContext(), DetectService.class));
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


		appListLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Opens AppListActivity; nothing is stored here.
					Intent intent = new Intent(getApplicationContext(), AppListActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(intent);

				} catch (Exception e) {
					e.getStackTrace();
				}
			}
		});


		autoSaveLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Auto-save can only change while the main switch is on; otherwise the te5002
					// toast is shown and nothing is stored.
					if (prefs.getBoolean("app_betsu", false) == false) {
						Toast.makeText(getApplicationContext(), getString(R.string.te5002), Toast.LENGTH_LONG).show();
					} else {
						if (prefs.getBoolean("per_app_rotation_auto_save", true) == false) {
							SharedPreferences.Editor editor = prefs.edit();
							editor.putBoolean("per_app_rotation_auto_save", true);
							editor.apply();
							autoSaveSwitch.setImageResource(R.mipmap.onswitch);

						} else {

							SharedPreferences.Editor editor = prefs.edit();
							editor.putBoolean("per_app_rotation_auto_save", false);
							editor.apply();
							autoSaveSwitch.setImageResource(R.mipmap.offswitch);
						}
					}

				} catch (Exception e) {
					e.getStackTrace();
				}
			}
		});


		// Matches the API 21 check above, so the hidden row never gets a listener.
		if (Build.VERSION.SDK_INT >= 21) {

			detectLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						DetectSelectDialog dialog = new DetectSelectDialog();
						dialog.show(getSupportFragmentManager(), "dialog");

					} catch (Exception e) {
						e.getStackTrace();
					}
				}
			});

		}


		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					finish();
				} catch (Exception e) {
					e.getStackTrace();
				}
			}
		});


		// When the system broadcasts ACTION_CLOSE_SYSTEM_DIALOGS, the receiver finishes this
		// screen.
		try {
			closeReceiver = new CloseDialogReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
			registerReceiver(closeReceiver, filter);
		} catch (Exception e) {
			e.getStackTrace();
		}

	}



	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, wrapped because that registration may have
		// failed.
		try{unregisterReceiver(closeReceiver);}catch(Exception e){e.getStackTrace();}
	}


	public class CloseDialogReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	}


	/**
	 * Runs on return from system settings, re-validating app_betsu against the permission the
	 * selected method needs.
	 */
	@Override
	public void onResume() {
		super.onResume();

		// Both pending flags must be false; while either is set, DetectSelectDialog.onResume
		// performs the check instead.
		if (prefs.getBoolean("detect_kirikaemati1", false) == false && prefs.getBoolean("detect_kirikaemati2", false) == false) {

			if (prefs.getBoolean("detect_by_accessibility", true) == true) {
				// In accessibility mode, a disabled service forces app_betsu off.
				if (!isAccessibilityServiceEnabled()) {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("app_betsu", false);
					editor.apply();
				}
			} else {
				// In usage mode, missing access forces app_betsu off; if access is granted and the
				// switch is on, DetectService is started again.
				if (!isUsageAccessGranted()) {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("app_betsu", false);
					editor.apply();
				} else if (prefs.getBoolean("app_betsu", false) == true) {
					startService(new Intent(getApplicationContext(), DetectService.class));
				}
			}

		}


		// Same image derivation as in onCreate, applied after any change just made above.
		if (prefs.getBoolean("app_betsu", false) == true) {
			appSwitch.setImageResource(R.mipmap.onswitch);
			if (prefs.getBoolean("per_app_rotation_auto_save", true) == true)
				autoSaveSwitch.setImageResource(R.mipmap.onswitch);
		}
		if (prefs.getBoolean("app_betsu", false) == false) {
			appSwitch.setImageResource(R.mipmap.offswitch);
			autoSaveSwitch.setImageResource(R.mipmap.offswitch);
		}
		if (prefs.getBoolean("per_app_rotation_auto_save", true) == false)
			autoSaveSwitch.setImageResource(R.mipmap.offswitch);

	}


	@Override
	public void onStop() {
		super.onStop();
	}


	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static boolean isUsageAccessGranted() {
		AppOpsManager appOps = (AppOpsManager) appContext.getSystemService(Context.APP_OPS_SERVICE);
		int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), appContext.getPackageName());
		return (mode == AppOpsManager.MODE_ALLOWED);

	}


	///////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////  ヒントダイアログ  //////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////////////

	static Dialog hintDialog;

	/**
	 * Explains the accessibility requirement. Its settings button stores app_betsu true and shows
	 * the on image before opening accessibility settings; AppActivity.onResume later clears
	 * app_betsu if the service is still disabled on return.
	 */
	@SuppressLint("ValidFragment")
	public static class AccessibilityHintDialog extends androidx.fragment.app.DialogFragment {
		private SharedPreferences prefs;
		TextView okButton, settingsButton;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			prefs = getActivity().getSharedPreferences("rotation_new", Context.MODE_MULTI_PROCESS);

			hintDialog = new Dialog(getActivity());
			// Requested before setContentView, as window features require.
			hintDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			hintDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			hintDialog.setContentView(R.layout.dialog_user_hojyo_setsumei);
			// Color 0 is fully transparent, so only the layout's own drawing is visible.
			hintDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

			okButton = (TextView) hintDialog.findViewById(R.id.dialog_button1);
			settingsButton = (TextView) hintDialog.findViewById(R.id.dialog_button2);


			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});


			settingsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("app_betsu", true);
					editor.apply();
					appSwitch.setImageResource(R.mipmap.onswitch);

					// 【ユーザー補助設定画面を開く】

					try {

						Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);

					} catch (Exception e) {
						e.getStackTrace();
					}

					// Dismissed after the settings activity is launched, so the hint is gone on
					// return.
					dismiss();

				}
			});


			return hintDialog;
		}
	}



	///////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////  ダイアログ  //////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////////////

	static Dialog detectSelectDialog;

	/**
	 * Radio choice between accessibility detection and usage-access detection, written to
	 * detect_by_accessibility.
	 */
	@SuppressLint("ValidFragment")
	public static class DetectSelectDialog extends androidx.fragment.app.DialogFragment {
		private SharedPreferences prefs;
		LinearLayout accessibilityOption, usageOption;
		ImageView accessibilityRadio, usageRadio;
		LinearLayout closeButton;

		boolean accessibilityActive = false;

		/**
		 * Same check as AppActivity.isAccessibilityServiceEnabled, but it goes through the hosting
		 * activity, so it needs the fragment to be attached.
		 */
		public boolean isAccessibilityServiceEnabled() {
			try {
				accessibilityActive = false;
				ContentResolver resolver = getActivity().getContentResolver();
				int enableState = Settings.Secure.getInt(resolver, Settings.Secure.ACCESSIBILITY_ENABLED, 0);
				if (enableState == 1) {
					String settingNames = Settings.Secure.getString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
					TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
					splitter.setString((settingNames == null) ? "" : settingNames);
					while (splitter.hasNext()) {
						if (splitter.next().startsWith(getActivity().getPackageName() + "/")) {
							accessibilityActive = true;
						}
					}
				}
			} catch (Exception e) {
				e.getStackTrace();
			}
			return accessibilityActive;
		}


		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			prefs = getActivity().getSharedPreferences("rotation_new", Context.MODE_MULTI_PROCESS);

			detectSelectDialog = new Dialog(getActivity());
			detectSelectDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			detectSelectDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			detectSelectDialog.setContentView(R.layout.dialog_detect_select_old);
			detectSelectDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

			accessibilityOption = (LinearLayout) detectSelectDialog.findViewById(R.id.select1);
			usageOption = (LinearLayout) detectSelectDialog.findViewById(R.id.select2);
			accessibilityRadio = (ImageView) detectSelectDialog.findViewById(R.id.select1_img);
			usageRadio = (ImageView) detectSelectDialog.findViewById(R.id.select2_img);
			closeButton = (LinearLayout) detectSelectDialog.findViewById(R.id.select4);

			// The radios mirror detect_by_accessibility, which defaults to true.
			if (prefs.getBoolean("detect_by_accessibility", true) == true) {
				accessibilityRadio.setImageResource(R.mipmap.radio_on);
				usageRadio.setImageResource(R.mipmap.radio_off);
			}
			if (prefs.getBoolean("detect_by_accessibility", true) == false) {
				accessibilityRadio.setImageResource(R.mipmap.radio_off);
				usageRadio.setImageResource(R.mipmap.radio_on);
			}


			accessibilityOption.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// If the service is not enabled and the API is 17 or above, the choice is
					// stored only when the explanation is dismissed. That also sets
					// detect_kirikaemati1 as a pending marker before opening accessibility
					// settings.
					if (!isAccessibilityServiceEnabled()) {

						if (Build.VERSION_CODES.JELLY_BEAN_MR1 <= Build.VERSION.SDK_INT) {

							new android.app.AlertDialog.Builder(appContext).setTitle(getString(R.string.te30000))
									.setMessage(getString(R.string.te24) + "\n\n" + getString(R.string.te25))
									.setPositiveButton(getString(R.string.te901), null)
									.setOnDismissListener(new DialogInterface.OnDismissListener() {
										@Override
										public void onDismiss(DialogInterface di) {
											try {
												SharedPreferences.Editor editor = prefs.edit();
												editor.putBoolean("detect_by_accessibility", true);
												editor.putBoolean("detect_kirikaemati1", true);
												editor.apply();
												accessibilityRadio.setImageResource(R.mipmap.radio_on);
												usageRadio.setImageResource(R.mipmap.radio_off);

												// 【ユーザー補助設定に移行】

												Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
												intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												startActivity(intent);

											} catch (Exception e) {
												e.getStackTrace();
											}
										}
									}).create().show();
						}

					} else {

						// The service is already enabled, so the switch is immediate;
						// DetectService is stopped because this file starts it only for usage
						// mode.
						SharedPreferences.Editor editor = prefs.edit();
						editor.putBoolean("detect_by_accessibility", true);
						editor.apply();
						accessibilityRadio.setImageResource(R.mipmap.radio_on);
						usageRadio.setImageResource(R.mipmap.radio_off);

						try {
							getActivity().stopService(new Intent(getActivity().getApplicationContext(), DetectService.class));
						} catch (Exception e) {
							e.getStackTrace();
						}
					}

				}
			});


			usageOption.setOnClickListener(new View.OnClickListener() {
				@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
				@Override
				public void onClick(View v) {

					// Mirrors the accessibility branch: without usage access, dismissing the
					// explanation stores the choice, sets detect_kirikaemati2 and opens the
					// usage-access settings.
					if (!isUsageAccessGranted()) {

						new android.app.AlertDialog.Builder(appContext).setTitle(getString(R.string.te30001))
								.setMessage(getString(R.string.te24) + "\n\n" + getString(R.string.te25))
								.setPositiveButton(getString(R.string.te901), null)
								.setOnDismissListener(new DialogInterface.OnDismissListener() {
									@Override
									public void onDismiss(DialogInterface di) {
										try {
											SharedPreferences.Editor editor = prefs.edit();
											editor.putBoolean("detect_by_accessibility", false);
											editor.putBoolean("detect_kirikaemati2", true);
											editor.apply();
											accessibilityRadio.setImageResource(R.mipmap.radio_off);
											usageRadio.setImageResource(R.mipmap.radio_on);

											// 【使用状況へのアクセスに移行】

											Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
											intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											startActivity(intent);

										} catch (Exception e) {
											e.getStackTrace();
										}
									}
								}).create().show();

					} else {

						SharedPreferences.Editor editor = prefs.edit();
						editor.putBoolean("detect_by_accessibility", false);
						editor.apply();
						accessibilityRadio.setImageResource(R.mipmap.radio_off);
						usageRadio.setImageResource(R.mipmap.radio_on);

						// サービス再開
						try {
							// DetectService is restarted only while the main switch is on.
							if (prefs.getBoolean("app_betsu", true) == true) {
								getActivity().startService(new Intent(getActivity().getApplicationContext(), DetectService.class));
							}
						} catch (Exception e) {
							e.getStackTrace();
						}
					}

				}
			});


			// Closes without storing anything; each option already saved its choice when tapped.
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});


			return detectSelectDialog;
		}


		/**
		 * Completes a pending switch after the user returns from system settings. Each flag is
		 * cleared first, so its check runs once per trip. For example, if the user picks usage
		 * access and returns without granting it, detect_by_accessibility is set back to true and
		 * the radios flip back.
		 */
		@Override
		public void onResume() {
			super.onResume();

			if (prefs.getBoolean("detect_kirikaemati1", false) == true) {

				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("detect_kirikaemati1", false);
				editor.apply();
				// ユーザー補助のチェック
				if (!isAccessibilityServiceEnabled()) {
					SharedPreferences.Editor editor2 = prefs.edit();
					editor2.putBoolean("detect_by_accessibility", false);
					editor2.apply();
					accessibilityRadio.setImageResource(R.mipmap.radio_off);
					usageRadio.setImageResource(R.mipmap.radio_on);
				} else {
					getActivity().stopService(new Intent(getActivity().getApplicationContext(), DetectService.class));
				}

			}


			if (prefs.getBoolean("detect_kirikaemati2", false) == true) {

				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("detect_kirikaemati2", false);
				editor.apply();
				// 使用状況へのアクセス権のチェック
				if (!isUsageAccessGranted()) {
					SharedPreferences.Editor editor2 = prefs.edit();
					editor2.putBoolean("detect_by_accessibility", true);
					editor2.apply();
					accessibilityRadio.setImageResource(R.mipmap.radio_on);
					usageRadio.setImageResource(R.mipmap.radio_off);
				} else {
					if (prefs.getBoolean("app_betsu", false) == true) {
						getActivity().startService(new Intent(getActivity().getApplicationContext(), DetectService.class));
					}
				}

			}
		}
	}


}
