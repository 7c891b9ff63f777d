/*
 * WorkManager task that starts TrialService as a foreground service and reports success right
 * away, without waiting for the service.
 */
package jp.gartenia.android.rotationcontrolpro.rotation2;

import android.content.Context;
import android.content.Intent;

import androidx.work.WorkerParameters;
import androidx.work.Worker;

import jp.gartenia.android.rotationcontrol.TrialService;

public class MyWorker extends Worker {
    public MyWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {
        Intent serviceIntent = new Intent(getApplicationContext(), TrialService.class);

        // startForegroundService obliges the service to call startForeground soon after starting.
        getApplicationContext().startForegroundService(serviceIntent);


        return Result.success();
    }
}
