/*
 * Starts ResetService7 by name and finishes at once with no screen; a failed start is caught, so
 * finish still runs.
 */
package jp.gartenia.android.rotationcontrolpro.rotation2;

import android.app.Activity;
import android.os.Bundle;

import util.ServiceHelper;

public class ResetActivity7 extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			ServiceHelper.startServiceByName(this, ".rotation2.ResetService7");
		}catch(Exception e){e.getStackTrace();}
		finish();
	}
}
