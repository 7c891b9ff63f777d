/*
 * Starts ResetService7 from the application context and finishes at once, so nothing shows. A
 * failed start is swallowed.
 */
package jp.gartenia.android.rotationcontrol;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ResetActivity7 extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			startService(new Intent(getApplicationContext(), ResetService7.class));
		} catch (Exception e) {
			e.getStackTrace();
		}
		finish();
	}
}
