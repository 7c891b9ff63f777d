/*
 * Quick Settings tile that toggles the app's rotation services and keeps the tile state in step
 * with "dousatyuu", read with default true. The refresh callbacks and onStartCommand load prefs
 * and set the tile. onClick uses that prefs field: after the trial runs out it starts TrialService
 * once, and otherwise it flips "dousatyuu" and starts or stops RotationService or Access,
 * NotifiService and DetectService. It then reopens MainActivityNew when "main_hyoujityuu" is set
 * and starts WidgetService.
 */
package jp.gartenia.android.rotationcontrolpro.rotation2;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;
import android.widget.Toast;

import util.ServiceHelper;

import jp.gartenia.android.rotationcontrol.R;
import jp.gartenia.android.rotationcontrolpro.Access;

@TargetApi(24)
public class QuickSettingTileService extends TileService {
	/**
	 * Assigned only in onStartCommand and refreshTileState. onClick reads it without loading it,
	 * so a click before either has run throws, ends in the outer catch and does nothing.
	 */
	private SharedPreferences prefs = null;
	/**
	 * Written by checkOverlayPermission and read straight after that call in onClick.
	 */
	boolean overlayAllowed = true;

	@Override
	public void onClick(){
		try {
			Tile tile = getQsTile();
			if(tile != null) {
				// Compares the milliseconds since "reviewtime2" (0 when absent) with trial_period
				// parsed as an int. For example, stored 1000000, now 1500000 and trial "400000"
				// give 500000 > 400000, which takes the expired branch. A non-numeric string
				// throws and is caught by the outer catch.
				if((System.currentTimeMillis() - prefs.getLong("reviewtime2", 0)) > Integer.parseInt(getString(R.string.trial_period))) { //お試し期間が過ぎていたら
					// This flag makes TrialService start on the first expired click only; later
					// clicks change nothing.
					if (!prefs.getBoolean("trial_timeout_message_hyoujizumi", false)) {
						SharedPreferences.Editor editor = prefs.edit();
						editor.putBoolean("trial_timeout_message_hyoujizumi", true);
						editor.apply();

						ServiceHelper.startServiceByName(this, ".rotation2.TrialService");
					}
				} else {
					// The default true means a missing key counts as running, so the first click
					// goes to the stop branch.
					if (!prefs.getBoolean("dousatyuu", true)) {
						checkOverlayPermission();
						// Without overlay permission no service starts and "dousatyuu" stays
						// false; checkOverlayPermission has already shown the toast.
						if (overlayAllowed) {
							SharedPreferences.Editor editor = prefs.edit();
							editor.putBoolean("dousatyuu", true);
							editor.apply();

							// "lock" selects RotationService when false and Access when true, and
							// the stop branch mirrors this choice. Each start has its own try, so
							// one failure does not block the rest.
							if (!prefs.getBoolean("lock", false)) {
								try {
									ServiceHelper.startServiceByName(this, ".rotation2.RotationService");
								} catch (Exception e) {
									e.getStackTrace();
								}
							} else {
								try {
									startService(new Intent(getApplicationContext(), Access.class));
								} catch (Exception e) {
									e.getStackTrace();
								}
							}
							try {
								ServiceHelper.startServiceByName(this, ".rotation2.NotifiService");
							} catch (Exception e) {
								e.getStackTrace();
							}
							try {
								// DetectService starts only when detection is not by accessibility
								// and "app_betsu" is set; both keys default to true.
								if(!prefs.getBoolean("detect_by_accessibility",true) && prefs.getBoolean("app_betsu",true)){
									ServiceHelper.startServiceByName(this, ".rotation2.DetectService");
								}
							} catch (Exception e) {
								e.getStackTrace();
							}

						}
						tile.setState(Tile.STATE_ACTIVE);
						tile.updateTile();
					} else {
						SharedPreferences.Editor editor = prefs.edit();
						editor.putBoolean("dousatyuu", false);
						editor.apply();


						if (!prefs.getBoolean("lock", false)) {
							try {
								// The running check takes the name without the leading dot that
								// startServiceByName and stopServiceByName take.
								if (ServiceHelper.isServiceRunning(getApplicationContext(), "rotation2.RotationService")) {
									ServiceHelper.stopServiceByName(this, ".rotation2.RotationService");
								}
							} catch (Exception e) {
								e.getStackTrace();
							}
						} else {
							try {
								Intent intent = new Intent(getApplicationContext(), Access.class);
								// With lock on, Access is not stopped directly; it is sent an
								// intent with the "stop_access" extra.
								intent.putExtra("stop_access", true);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startService(intent);
							} catch (Exception e) {
								e.getStackTrace();
							}
						}

						try {
							if (ServiceHelper.isServiceRunning(getApplicationContext(), "rotation2.NotifiService")) {
								ServiceHelper.stopServiceByName(this, ".rotation2.NotifiService");
							}
						} catch (Exception e) {
							e.getStackTrace();
						}

						try {
							if (ServiceHelper.isServiceRunning(getApplicationContext(), "rotation2.DetectService")) {
								ServiceHelper.stopServiceByName(this, ".rotation2.DetectService");
							}
						} catch (Exception e) {
							e.getStackTrace();
						}


						tile.setState(Tile.STATE_INACTIVE);
						tile.updateTile();
					}

					// Runs after either branch: reopens the main screen if "main_hyoujityuu" is
					// set, then starts WidgetService.
					try {
						if (prefs.getBoolean("main_hyoujityuu", false)) {
							Intent intent = new Intent(getApplicationContext(), MainActivityNew.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						}
					} catch (Exception e) {
						e.getStackTrace();
					}

					try {
						ServiceHelper.startServiceByName(this, ".rotation2.WidgetService");
					} catch (Exception e) {
						e.getStackTrace();
					}
				}
			}
		}catch(Exception e) { e.getStackTrace();}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId){

		try {
			Tile tile = getQsTile();
			if(tile != null) {
				prefs = getSharedPreferences("rotation_new", Context.MODE_MULTI_PROCESS);
				if (prefs.getBoolean("dousatyuu", true)) {
					tile.setState(Tile.STATE_ACTIVE);
					tile.updateTile();
				} else {
					tile.setState(Tile.STATE_INACTIVE);
					tile.updateTile();
				}
			}
		}catch(Exception e) { e.getStackTrace();}

		return START_STICKY;
	}

	@Override
	public void onTileAdded() {
		refreshTileState();
	}

	@Override
	public void onTileRemoved() {
	}

	@Override
	public void onStartListening() {
		refreshTileState();
	}

	@Override
	public void onStopListening() {
		refreshTileState();
	}

	/**
	 * Shared by the add, start-listening and stop-listening callbacks. It reloads prefs each time,
	 * so values written by other processes show on the tile.
	 */
	public void refreshTileState() {
		try {
			Tile tile = getQsTile();
			if(tile != null) {
				prefs = getSharedPreferences("rotation_new", Context.MODE_MULTI_PROCESS);
				if (prefs.getBoolean("dousatyuu", true)) {
					tile.setState(Tile.STATE_ACTIVE);
					tile.updateTile();
				} else {
					tile.setState(Tile.STATE_INACTIVE);
					tile.updateTile();
				}
			}}catch(Exception e) { e.getStackTrace();}
	}

	/**
	 * Sets the overlayAllowed field instead of returning a result, and shows the te0 toast when
	 * overlays are not allowed.
	 */
	public void checkOverlayPermission(){
		if (!Settings.canDrawOverlays(this)) {overlayAllowed = false;
			try {
				Toast.makeText(getApplicationContext(),getString(R.string.te0),Toast.LENGTH_LONG).show();
			}catch(Exception e){e.getStackTrace();}
		} else {overlayAllowed = true;
		}
	}
}
