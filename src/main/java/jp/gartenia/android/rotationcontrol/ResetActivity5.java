/*
 * Starts ResetService5 from the application context and finishes at once, so nothing shows. A
 * failed start is swallowed.
 */
package jp.gartenia.android.rotationcontrol;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ResetActivity5 extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			startService(new Intent(getApplicationContext(), ResetService5.class));
		} catch (Exception e) {
			e.getStackTrace();
		}
		finish();
	}
}
