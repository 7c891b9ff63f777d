/*
 * Starts ResetService8 from the application context and then finishes. It sets no content view,
 * and a failed start is caught and dropped.
 */
package jp.gartenia.android.rotationcontrolpro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ResetActivity8 extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            startService(new Intent(this.getApplicationContext(), ResetService8.class));
        }catch (Exception e){
            e.getStackTrace();

        }

        // This runs even when the start failed, so the activity never stays open.
        finish();
    }
}
