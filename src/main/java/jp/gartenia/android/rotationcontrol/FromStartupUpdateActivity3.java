/*
 * Starts DetectService without showing anything and finishes at once; a failure to start is
 * caught, so the activity still finishes.
 */
package jp.gartenia.android.rotationcontrol;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class FromStartupUpdateActivity3 extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        getSharedPreferences("rotation_new", Context.MODE_MULTI_PROCESS);
        try {
            startService(new Intent(getApplicationContext(), DetectService.class));
        } catch (Exception e) {
            e.getStackTrace();
        }
        finish();
    }
}
