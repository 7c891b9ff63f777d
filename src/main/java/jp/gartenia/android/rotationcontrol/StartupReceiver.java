/*
 * Decides, on each broadcast it receives, whether to bring back the rotation overlay and its
 * notification from the shared rotation_new preferences. It may first start the detection path. It
 * then returns early when dousatyuu is off, when per-app mode needs an accessibility service that
 * is not enabled, or when RotationService is already running. Otherwise it hands off to activities
 * on API 26 and up, and below that starts RotationService and NotifiService directly.
 * isAccessibilityEnabled writes the field that onReceive tests, so it must run before that test.
 */
package jp.gartenia.android.rotationcontrol;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

public class StartupReceiver extends BroadcastReceiver {

    /**
     * Stored at the start of onReceive; both helper methods dereference it, so they work only
     * after onReceive has set it.
     */
    Context context = null;
    private SharedPreferences prefs = null;
    /**
     * Only ever cleared within this code, never set back to true.
     */
    boolean shouldStart = true;
    boolean accessibilityServiceEnabled = false;

    /**
     * Matches the service by its fully qualified class name written as a string, so moving or
     * renaming RotationService makes this return false. Any exception also yields false, which
     * lets onReceive go on to start the service.
     */
    private boolean isServiceRunning() {
        boolean isRunning = false;
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if ("jp.gartenia.android.rotationcontrol.RotationService".equals(service.service.getClassName())) {
                    isRunning = true;
                    break;
                }
            }
        } catch (Exception e){
            e.getStackTrace();
        }
        return isRunning;
    }

    //アクセシビリティサービスが有効かどうかを返す
    public boolean isAccessibilityEnabled() {
        //アクセシビリティサービスの一覧を取得
        accessibilityServiceEnabled = false;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            // A missing setting defaults to 0 and counts as disabled without the service list
            // being read.
            int enabled = Settings.Secure.getInt(contentResolver, Settings.Secure.ACCESSIBILITY_ENABLED, 0);
            if (enabled == 1) {
                String settingValue = Settings.Secure.getString(contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
                TextUtils.SimpleStringSplitter colonSplitter = new TextUtils.SimpleStringSplitter(':');
                // The setting is a colon-separated list of component names such as
                // pkg/.SomeService; a null value is treated as an empty list.
                colonSplitter.setString(settingValue != null ? settingValue : "");
                for (String name : colonSplitter) {
                    // Any enabled entry of this package counts, whichever service it names. The result
                    // is also stored in the field that onReceive reads.
                    if (name.startsWith(context.getPackageName() + "/")) {
                        accessibilityServiceEnabled = true;
                    }
                }
            }
        } catch (Exception e){
            e.getStackTrace();
        }
        return accessibilityServiceEnabled;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {

            this.context = context;
            prefs = this.context.getSharedPreferences("rotation_new", Context.MODE_MULTI_PROCESS);

            // On API 26 and up pattern 2 is rewritten to 1 before the notification step reads it,
            // so there only the == 1 test can match.
            if(Build.VERSION.SDK_INT >= 26) {
                if (prefs.getInt("notifi_pattern", 1) == 2) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("notifi_pattern", 1);
                    editor.apply();
                }
            }

            // All three keys default to true, so with no saved settings the start is blocked
            // unless an accessibility service of this package is enabled.
            if(prefs.getBoolean("detect_by_accessibility", true)) {
                isAccessibilityEnabled();
                if(prefs.getBoolean("dousatyuu", true)){
                    if(prefs.getBoolean("app_betsu", true)){
                        if(!accessibilityServiceEnabled){
                            shouldStart = false;
                        }
                    }
                }
            }
            // Runs before the early returns, so the detection path starts even when
            // RotationService is already running.
            if(prefs.getBoolean("dousatyuu", true)) {
                if (prefs.getBoolean("app_betsu", true)) {
                    if (!prefs.getBoolean("detect_by_accessibility", true)) {
                        if (Build.VERSION.SDK_INT >= 26) {
                            Intent intent3 = new Intent(this.context.getApplicationContext(), FromStartupUpdateActivity3.class);
                            intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            this.context.startActivity(intent3);
                        } else {
                            this.context.startService(new Intent(this.context.getApplicationContext(), DetectService.class));
                        }
                    }
                }
            }

            if(!shouldStart) {
                return;
            }
            if(!prefs.getBoolean("dousatyuu", true)) {
                return;
            }
            if(isServiceRunning()) {
                return;
            }

            try {
                if(Build.VERSION.SDK_INT >= 26) {
                    Intent intent2 = new Intent(this.context.getApplicationContext(), FromStartupUpdateActivity.class);
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.context.startActivity(intent2);
                } else {
                    // Here app_betsu defaults to false, unlike the checks above, so a missing key
                    // starts the plain service. The number extra carries homeapp_select_button as
                    // a row index: RotationService applies rows 1 to 7 directly and maps 0 back to
                    // stored preferences, so a stored 5 starts in portrait.
                    if (prefs.getBoolean("app_betsu", false)) {
                        if (prefs.getBoolean("per_app_rotation_auto_save", false)) {
                            Intent intent2 = new Intent(this.context.getApplicationContext(), RotationService.class);
                            intent2.putExtra("app_betsu_tekiyou", true);
                            intent2.putExtra("number", prefs.getInt("homeapp_select_button", 0));
                            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            this.context.startService(intent2);
                        } else {
                            this.context.startService(new Intent(this.context.getApplicationContext(), RotationService.class));
                        }
                    } else {
                        this.context.startService(new Intent(this.context.getApplicationContext(), RotationService.class));
                    }
                }
            }catch(Exception e){
                e.getStackTrace();
            }

            try {
                // Reached even when starting the rotation above threw, because that failure is
                // caught separately.
                if(prefs.getInt("notifi_pattern", 1) == 1 || prefs.getInt("notifi_pattern", 1) == 2) {
                    if(Build.VERSION.SDK_INT >= 26) {
                        Intent intent2 = new Intent(this.context.getApplicationContext(), FromStartupUpdateActivity2.class);
                        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        this.context.startActivity(intent2);
                    } else {
                        if (prefs.getBoolean("app_betsu", false)) {
                            if (prefs.getBoolean("per_app_rotation_auto_save", false)) {
                                Intent intent2 = new Intent(this.context.getApplicationContext(), NotifiService.class);
                                intent2.putExtra("app_betsu_tekiyou", true);
                                intent2.putExtra("number", prefs.getInt("homeapp_select_button", 0));
                                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                this.context.startService(intent2);
                            } else {
                                this.context.startService(new Intent(this.context.getApplicationContext(), NotifiService.class));
                            }
                        } else {
                            this.context.startService(new Intent(this.context.getApplicationContext(), NotifiService.class));
                        }
                    }
                }
            }catch(Exception e){
                e.getStackTrace();
            }

        }catch(Exception e){
            e.getStackTrace();
        }
    }
}
