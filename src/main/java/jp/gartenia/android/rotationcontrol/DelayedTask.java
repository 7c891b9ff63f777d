package jp.gartenia.android.rotationcontrol;

import android.app.Service;

/**
 * Posted by TrialService after the trial notice: once the delay has passed it stops the service,
 * which has nothing left to do.
 */
public class DelayedTask implements Runnable {
	private final Service service;

	public DelayedTask(Service service) {
		this.service = service;
	}

	@Override
	public void run() {
		service.stopSelf();
	}
}
