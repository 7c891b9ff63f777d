/*
 * Starts DetectService and closes immediately; a failed start is swallowed and the activity still
 * finishes.
 */
package jp.gartenia.android.rotationcontrolpro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class FromStartupUpdateActivity3 extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            startService(new Intent(getApplicationContext(), DetectService.class));
        }
        catch (Exception e) {
            e.getStackTrace();
        }

        finish();
    }

}
