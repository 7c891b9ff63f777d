/*
 * Sends the same startup request as FromStartupUpdateActivity, but only to NotifiService. It
 * passes "homeapp_select_button" as "number" when "app_betsu" and "per_app_rotation_auto_save" are
 * both on, sends a plain start otherwise, and closes at once.
 */
package jp.gartenia.android.rotationcontrolpro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

public class FromStartupUpdateActivity2 extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences prefs = getSharedPreferences("rotation_new", Context.MODE_PRIVATE + Context.MODE_MULTI_PROCESS);

        try {
            if(prefs.getBoolean("app_betsu", false) == true && (prefs.getBoolean("per_app_rotation_auto_save", false) == true)){
                Intent intent = new Intent(getApplicationContext(), NotifiService.class);
                intent.putExtra("app_betsu_tekiyou", true);
                intent.putExtra("number", prefs.getInt("homeapp_select_button", 0));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startService(intent);
            }else{
                startService(new Intent(getApplicationContext(), NotifiService.class));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // Reached on failure too, so no empty window is left on screen.
        finish();
    }
}
