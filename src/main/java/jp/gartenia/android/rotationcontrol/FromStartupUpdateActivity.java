/*
 * Starts RotationService without showing anything, then finishes at once. When both "app_betsu"
 * and "per_app_rotation_auto_save" are on, it sends "app_betsu_tekiyou" and the launcher's number
 * from "homeapp_select_button" (0 if absent). Otherwise it starts the service with no extras. A
 * failure to start is caught, so the activity still finishes.
 */
package jp.gartenia.android.rotationcontrol;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

public class FromStartupUpdateActivity extends Activity {
    private SharedPreferences prefs = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        prefs = getSharedPreferences("rotation_new", Context.MODE_MULTI_PROCESS);
        try {
            if (prefs.getBoolean("app_betsu", false) && prefs.getBoolean("per_app_rotation_auto_save", false)) {
                Intent i = new Intent(getApplicationContext(), RotationService.class);
                i.putExtra("app_betsu_tekiyou", true);
                i.putExtra("number", prefs.getInt("homeapp_select_button", 0)); // homeapp_select_button
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startService(i);
            } else {
                startService(new Intent(getApplicationContext(), RotationService.class));
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
        finish();
    }
}
