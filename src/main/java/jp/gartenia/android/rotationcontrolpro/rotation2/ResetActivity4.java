/*
 * Starts ResetService4 by name, then finishes immediately without any screen; a failed start is
 * caught, so finish still runs.
 */
package jp.gartenia.android.rotationcontrolpro.rotation2;

import android.app.Activity;
import android.os.Bundle;

import util.ServiceHelper;

public class ResetActivity4 extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            ServiceHelper.startServiceByName(this, ".rotation2.ResetService4");
        }catch(Exception e){e.getStackTrace();}
        finish();
    }
}
