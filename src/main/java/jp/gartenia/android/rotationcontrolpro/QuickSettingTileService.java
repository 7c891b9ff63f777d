/*
 * Quick Settings tile that shows and toggles the "dousatyuu" flag in "rotation_new", which counts
 * as true when unset. The listening and tile-added callbacks, and any start request, set the tile
 * active or inactive from that flag. A tap first checks the trial period. If the period has not
 * run out, the tap either turns the flag and its services on, provided overlay drawing is allowed,
 * or turns them off. After a toggle, MainActivityNew is reopened when main_hyoujityuu is true, and
 * WidgetService is started in either direction.
 */
package jp.gartenia.android.rotationcontrolpro;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;
import android.widget.Toast;

import jp.gartenia.android.rotationcontrol.Access;
import jp.gartenia.android.rotationcontrol.DetectService;
import jp.gartenia.android.rotationcontrol.MainActivityNew;
import jp.gartenia.android.rotationcontrol.NotifiService;
import jp.gartenia.android.rotationcontrol.R;
import jp.gartenia.android.rotationcontrol.RotationService;
import jp.gartenia.android.rotationcontrol.TrialService;

@TargetApi(24)
public class QuickSettingTileService extends TileService {
    private SharedPreferences preferences = null;
    /**
     * Starts true and changes only on API 23 and up, so on older versions it stays true and a tap
     * can always enable.
     */
    boolean overlayAllowed = true;

    /**
     * Sets the tile active when dousatyuu is true or missing and inactive otherwise; it does
     * nothing when getQsTile returns null.
     */
    public void refreshTile() {
        try {
            Tile tile = getQsTile();
            if (tile != null) {
                preferences = getSharedPreferences("rotation_new", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS );
                // 現在のboolean値を取得
                if (preferences.getBoolean("dousatyuu", true)) {
                    tile.setState(Tile.STATE_ACTIVE);

                    tile.updateTile();

                } else {
                    tile.setState(Tile.STATE_INACTIVE);

                    tile.updateTile();

                }
            }
        } catch (Exception e) {
            e.getStackTrace();

        }

    }

    /**
     * On API 23 and up, sets overlayAllowed from Settings.canDrawOverlays and shows the te0 toast
     * when drawing over other apps is not allowed. The caller reads the field afterwards, since
     * this method returns nothing.
     */
    public void checkOverlayPermission(){


        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.canDrawOverlays(this)) {
                overlayAllowed = false;
                try {
                    Toast.makeText(getApplicationContext(), getString(R.string.te0), Toast.LENGTH_LONG).show();
                } catch (Exception ignored) {
                    ignored.getStackTrace();
                }
            } else {
                overlayAllowed = true;
            }
        }

    }

    @Override
    public void onClick() {
        try {
            // A tap while getQsTile returns null is dropped without any change.
            Tile tile = getQsTile();
            if (tile != null) {

                    // preferences is assigned only in refreshTile and onStartCommand, so one of
                    // them must have run first. Elapsed ms since reviewtime, the first start that
                    // MainActivityNew writes, is compared with trial_period parsed as an int in ms.
                    // That caps the period at Integer.MAX_VALUE ms, about 24.8 days; for example,
                    // 86400000 is one day. A non-numeric value throws, and the outer catch drops
                    // the click.
                    if(System.currentTimeMillis() - preferences.getLong("reviewtime", 0) > Integer.parseInt(getString(R.string.trial_period))){
                        // After expiry, taps leave dousatyuu, the services and the tile unchanged;
                        // only the first such tap, guarded by trial_timeout_message_hyoujizumi,
                        // starts TrialService.
                        if (!preferences.getBoolean("trial_timeout_message_hyoujizumi", false)) {
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean("trial_timeout_message_hyoujizumi", true);
                            editor.apply();
                            Intent intent_restart = new Intent(getApplicationContext(), TrialService.class);
                            startService(intent_restart);
                        }
                        try {
                            stopSelf();

                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }else{

                        // 現在のboolean値を取得
                        if (!preferences.getBoolean("dousatyuu", true)) {
                            // プレイモード
                            checkOverlayPermission();
                            // When overlay drawing is denied, nothing is written or started,
                            // dousatyuu stays false, and the tile is set inactive below.
                            if (overlayAllowed){
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putBoolean("dousatyuu", true);
                                editor.apply();

                                // "lock" decides which service runs: RotationService when it is
                                // false (the default), Access when it is true.
                                if (!preferences.getBoolean("lock", false)){
                                    try {
                                        // Each start sits in its own try, so a failure in one does
                                        // not stop the later starts.
                                        startService(new Intent(getApplicationContext(), RotationService.class));
                                    } catch (Exception e) {
                                        e.getStackTrace();
                                    }
                                }else {
                                    try {
                                        startService(new Intent(getApplicationContext(), Access.class));
                                    } catch (Exception e) {
                                        e.getStackTrace();
                                    }
                                }

                                try {
                                    startService(new Intent(getApplicationContext(), NotifiService.class));
                                } catch (Exception e) {
                                    e.getStackTrace();
                                }

                                try {
                                    // DetectService runs only when detect_by_accessibility is
                                    // false; that key defaults to true, so an unset value never
                                    // starts DetectService.
                                    if (!preferences.getBoolean("detect_by_accessibility", true)){
                                        startService(new Intent(getApplicationContext(), DetectService.class));
                                    }
                                } catch (Exception e) {
                                    e.getStackTrace();
                                }
                            }
                            // The tile shows whether the flag was actually turned on: active after
                            // a successful enable, inactive when overlay drawing was denied.
                            tile.setState(overlayAllowed ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
                            // tileを更新
                            tile.updateTile();



                        } else {
                            // 停止モード
                            SharedPreferences.Editor editor = preferences.edit();
                            // The stop path mirrors the start path: dousatyuu is written false
                            // first, then each service started above is stopped.
                            editor.putBoolean("dousatyuu", false);
                            editor.apply();

                            if (!preferences.getBoolean("lock", false)){
                                try {
                                    stopService(new Intent(getApplicationContext(),  RotationService.class));
                                } catch (Exception e) {
                                    e.getStackTrace();
                                }
                            }else {
                                // With lock set, Access is not stopped through stopService; it
                                // gets a start request that carries stop_access instead.
                                try {
                                    Intent intent  = new  Intent (getApplicationContext(), Access.class);
                                    intent.putExtra("stop_access", true);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startService(intent);
                                } catch (Exception e) {
                                    e.getStackTrace();
                                }
                            }

                            try {
                                stopService(new Intent(getApplicationContext(),  NotifiService.class));
                            } catch (Exception e) {
                                e.getStackTrace();
                            }

                            try {
                                if (!preferences.getBoolean("detect_by_accessibility", true)){
                                    stopService(new Intent(getApplicationContext(),  DetectService.class));
                                }
                            } catch (Exception e) {
                                e.getStackTrace();
                            }

                            tile.setState(Tile.STATE_INACTIVE);
                            tile.updateTile();

                        }
                        try {
                            // Runs after both toggle directions; NEW_TASK is required to start an
                            // activity from a service context.
                            if (preferences.getBoolean("main_hyoujityuu", false)) {
                                Intent positionupdateIntent = new Intent(getApplicationContext(), MainActivityNew.class);
                                positionupdateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(positionupdateIntent);
                            }
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                        try {
                            // WidgetService is started after every toggle, on or off, but not on
                            // the trial-expired path.
                            startService(new Intent(getApplicationContext(), WidgetService.class));
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }
            }
        } catch (Exception e) {
            e.getStackTrace();

        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            Tile tile = getQsTile();
            if (tile != null) {
                preferences = getSharedPreferences("rotation_new", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS );
                // 現在のboolean値を取得
                if (preferences.getBoolean("dousatyuu", true)) {
                    tile.setState(Tile.STATE_ACTIVE);
                    // tileを更新
                    tile.updateTile();

                } else {
                    tile.setState(Tile.STATE_INACTIVE);
                    // tileを更新
                    tile.updateTile();

                }
            }
        } catch (Exception e) {
            e.getStackTrace();

        }

        stopSelf();

        return START_STICKY;
    }

    /**
     * Each of these callbacks reads dousatyuu again, so a change made elsewhere shows the next
     * time the panel opens.
     */
    @Override
    public void onStartListening() {
        // QSパネルをスワイプして表示させた時に動作
        refreshTile();
    }

    @Override
    public void onStopListening() {
        // QSパネルがスワイプされて画面からいなくなったときに動作
        refreshTile();
    }

    @Override
    public void onTileAdded() {
        // QSパネルにはじめてtileが表示されたときに動作
        refreshTile();
    }

    @Override
    public void onTileRemoved() {
        // QSパネルにtileが消されたときに動作
        // 単なるデフォルト動作
    }

}
