/*
 * Shows no screen: onCreate starts ResetService4, absorbs any failure in its catch, and finishes
 * whether or not the start succeeded.
 */
package jp.gartenia.android.rotationcontrolpro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ResetActivity4 extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            startService(new Intent(getApplicationContext(), ResetService4.class));
        } catch (Exception e) {
            e.getStackTrace();
        }
        finish();
    }

}
