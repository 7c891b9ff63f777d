/*
 * Starts the rotation service and closes at once without showing anything. When "app_betsu" and
 * "per_app_rotation_auto_save" are both on, it passes "homeapp_select_button" as "number" with the
 * "app_betsu_tekiyou" flag; otherwise it sends a start with no extras. In both cases "lock"
 * chooses Access over RotationService.
 */
package jp.gartenia.android.rotationcontrolpro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

public class FromStartupUpdateActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences prefs = getSharedPreferences("rotation_new", Context.MODE_PRIVATE + Context.MODE_MULTI_PROCESS);

        try {
            if(prefs.getBoolean("app_betsu", false) == true && (prefs.getBoolean("per_app_rotation_auto_save", false) == true)){
                if(prefs.getBoolean("lock", false) == false){
                    Intent intent = new Intent(getApplicationContext(), RotationService.class);
                    intent.putExtra("app_betsu_tekiyou", true);
                    intent.putExtra("number", prefs.getInt("homeapp_select_button", 0));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startService(intent);
                }else{
                    Intent intent = new Intent(getApplicationContext(), Access.class);
                    intent.putExtra("app_betsu_tekiyou", true);
                    intent.putExtra("number", prefs.getInt("homeapp_select_button", 0));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startService(intent);
                }
            }else{
                if(prefs.getBoolean("lock", false) == false){
                    // A start with no extras gives the service no number to apply.
                    startService(new Intent(getApplicationContext(), RotationService.class));
                }else{
                    startService(new Intent(getApplicationContext(), Access.class));
                }
            }
        }
        catch (Exception e) {
            Log.e("FromStartupUpdateActivity", "Failed to start service", e);
        }

        // Runs even when starting failed, so the activity never stays open.
        finish();
    }
}
