/*
 * Runs when the trial notification is tapped. It asks the system to stop the TrialService class
 * imported from the rotationcontrol package, then opens a store listing. Each step has its own try
 * block, so a failure in the first still lets the second run.
 */
package jp.gartenia.android.rotationcontrolpro;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import jp.gartenia.android.rotationcontrol.TrialService;

public class TrialService2 extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // TrialServiceを終了させる
        try {

            stopService(new Intent(getApplicationContext(), TrialService.class));

        } catch (Exception e) {

            e.getStackTrace();

        }

        // ストアに飛ばす
        try {

            Uri uri;

            uri = Uri.parse("market://details?id=com.example.rotationcontrolpro");
            Intent intent100 = new Intent(Intent.ACTION_VIEW, uri);
            // Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK.
            intent100.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent100);

        } catch (Exception e) {

            e.getStackTrace();

        }

        return 1;
    }

}
