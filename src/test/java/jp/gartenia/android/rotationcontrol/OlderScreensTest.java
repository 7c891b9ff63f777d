/*
 * Robolectric tests of the older screens: Main2Activity, Review, TerminalActivity, AppActivity and
 * SupportActivity. Each test starts with overlay permission granted. Helpers tap a view to open
 * the dialog fragment tagged "dialog", drain the shadow application's started-service queue, and
 * run RotationService with the last start intent to read the screen orientation its overlay window
 * requests. Picks and switches are checked through the "rotation_new" preferences, the queued
 * intents, or that overlay orientation.
 */
package jp.gartenia.android.rotationcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 milliseconds in one day.
     */
    private static final long DAY = 86400000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefsNew = app.getSharedPreferences("rotation_new", Context.MODE_PRIVATE);

    @Before
    public void allowOverlay() {
        // Runs before every test, so the screens can start the rotation overlay.
        ShadowSettings.setCanDrawOverlays(true);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a view that shows a dialog fragment and returns the fragment's dialog. */
    private Dialog open(FragmentActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
        // The dialog fragment is found by its "dialog" tag after idling commits the show
        // transaction. Its Dialog is returned so callers can tap the choice views inside it.
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
    }

    private String nextStarted() {
        Intent intent = shadowOf(app).getNextStartedService();
        // Returns the component's short class name, such as ".DetectService", or null when no
        // start is queued.
        return intent == null ? null : intent.getComponent().getShortClassName();
    }

    private Intent nextActivity(FragmentActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Drains the whole started queue and keeps the last intent for the given class, or null if
     * none matched, so only the newest settings are run.
     */
    private Intent lastStarted(Class<?> service) {
        Intent last = null, intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(service.getName())) last = intent;
        }
        return last;
    }

    /**
     * Runs RotationService with the given start intent and reads screenOrientation from the layout
     * params of the last view added to that service's window manager. For example, after the
     * select3 pick on Main2Activity this is SCREEN_ORIENTATION_REVERSE_LANDSCAPE.
     */
    private int overlayOrientation(Intent start) {
        RotationService service = Robolectric.buildService(RotationService.class, start).create().startCommand(0, 1).get();
        ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        View overlay = windows.getViews().get(windows.getViews().size() - 1);
        return ((WindowManager.LayoutParams) overlay.getLayoutParams()).screenOrientation;
    }

    /**
     * A freshly built MainActivityNew reads the stored state, so its drawer switch shows whether
     * the other screen's toggle reached the shared preferences.
     */
    private boolean drawerSwitchOn() {
        MainActivityNew main = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        NavigationView drawer = main.findViewById(R.id.navigationView);
        return ((Switch) drawer.getMenu().findItem(R.id.menu_item1).getActionView()).isChecked();
    }

    @Test
    public void mainSwitchMatchesTheDrawerSwitch() {
        Main2Activity activity = Robolectric.buildActivity(Main2Activity.class).setup().get();
        activity.findViewById(R.id.dousa_switch).performClick();
        // The first tap must start RotationService, and a new main screen must show its switch on.
        // The second tap must turn that switch off.
        assertNotNull(lastStarted(RotationService.class));
        assertTrue(drawerSwitchOn());

        activity.findViewById(R.id.dousa_switch).performClick();
        assertFalse(drawerSwitchOn());
    }

    @Test
    public void mainRotationPickReachesTheOverlay() {
        Main2Activity activity = Robolectric.buildActivity(Main2Activity.class).setup().get();
        activity.findViewById(R.id.dousa_switch).performClick();
        open(activity, R.id.img1).findViewById(R.id.select3).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, overlayOrientation(lastStarted(RotationService.class)));
        // Advances the main clock 200 ms, so anything the first pick scheduled in that window has
        // run before the dialog is opened again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        open(activity, R.id.img1).findViewById(R.id.select6).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, overlayOrientation(lastStarted(RotationService.class)));
    }

    @Test
    public void mainNotificationPickChangesTheNotificationAndIconsOpenScreens() {
        Main2Activity activity = Robolectric.buildActivity(Main2Activity.class).setup().get();
        // Starting NotifiService before and after the pick shows the pick changed the foreground
        // notification id from 111 to 111111.
        NotifiService before = Robolectric.buildService(NotifiService.class).create().startCommand(0, 1).get();
        assertEquals(111, shadowOf(before).getLastForegroundNotificationId());
        open(activity, R.id.img2).findViewById(R.id.select3).performClick();
        NotifiService after = Robolectric.buildService(NotifiService.class).create().startCommand(0, 1).get();
        assertEquals(111111, shadowOf(after).getLastForegroundNotificationId());

        // The img3 and img4 icons open AppActivity and TerminalActivity.
        activity.findViewById(R.id.img3).performClick();
        assertEquals(AppActivity.class.getName(), nextActivity(activity).getComponent().getClassName());
        activity.findViewById(R.id.img4).performClick();
        assertEquals(TerminalActivity.class.getName(), nextActivity(activity).getComponent().getClassName());
    }

    @Test
    public void trialInfoShowsDaysLeftOnFirstRun() {
        Main2Activity activity = Robolectric.buildActivity(Main2Activity.class).setup().get();
        // On a first run no activity is started, since the review prompt is not yet due.
        assertNull(nextActivity(activity));
        Dialog dialog = open(activity, R.id.button2);
        assertEquals("Trial: 7 days left", ((TextView) dialog.findViewById(R.id.text1)).getText().toString());
    }

    @Test
    public void expiredTrialTurnsRotationOffAndShowsTheTrialEnd() {
        Main2Activity first = Robolectric.buildActivity(Main2Activity.class).setup().get();
        first.findViewById(R.id.dousa_switch).performClick();
        long period = Long.parseLong(app.getString(R.string.trial_period));
        // Moves "reviewtime" back by one more than the trial period, so the next Main2Activity
        // sees the trial as expired.
        prefsNew.edit().putLong("reviewtime", prefsNew.getLong("reviewtime", 0) - period - 1).commit();

        Main2Activity activity = Robolectric.buildActivity(Main2Activity.class).setup().get();
        assertFalse(prefsNew.getBoolean("dousatyuu", true));
        DialogFragment upgrade = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(upgrade instanceof Main2Activity.ProUpgradeDialog);
        // The two message texts are the first two children of the layout that holds button1.
        ViewGroup texts = (ViewGroup) upgrade.getDialog().findViewById(R.id.button1).getParent();
        assertEquals(app.getString(R.string.te240), ((TextView) texts.getChildAt(0)).getText().toString());
        assertEquals(app.getString(R.string.te230), ((TextView) texts.getChildAt(1)).getText().toString());
        // button2 on the upgrade dialog closes the whole screen.
        upgrade.getDialog().findViewById(R.id.button2).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void reviewOpensOnceAfterADay() {
        // A start two days back is more than a day old, so the screen opens Review.
        prefsNew.edit().putLong("reviewtime", System.currentTimeMillis() - 2 * DAY).commit();
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        assertEquals(Review.class.getName(), nextActivity(main).getComponent().getClassName());

        Review review = Robolectric.buildActivity(Review.class).setup().get();
        // button1 marks the review as done and closes Review, so the next Main2Activity starts no
        // activity.
        review.findViewById(R.id.button1).performClick();
        assertTrue(prefsNew.getBoolean("reviewzumi", false));
        assertTrue(review.isFinishing());

        main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        assertNull(nextActivity(main));
    }

    @Test
    public void reviewRateOpensStorePage() {
        Review review = Robolectric.buildActivity(Review.class).setup().get();
        // The rate button also sets "reviewzumi" and opens the store page with a VIEW intent.
        review.findViewById(R.id.button2).performClick();
        assertTrue(prefsNew.getBoolean("reviewzumi", false));
        Intent store = nextActivity(review);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.rotationcontrolpro", store.getDataString());
    }

    @Test
    public void terminalPicksRestartRotationWhileChargingOrPlugged() {
        TerminalActivity activity = Robolectric.buildActivity(TerminalActivity.class).setup().get();
        // The power broadcast is delivered by idling, and the services it started are cleared, so
        // lastStarted sees only the start caused by the pick.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle();
        shadowOf(app).clearStartedServices();
        open(activity, R.id.layout1).findViewById(R.id.select2).performClick();
        // While power is connected, the charging pick (select2) becomes the overlay's orientation,
        // landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, overlayOrientation(lastStarted(RotationService.class)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        // The running notification service holds the headset receiver.
        Robolectric.buildService(NotifiService.class).create().startCommand(0, 1);
        // State 1 marks a plugged headset. After the earphone pick (select7) the overlay asks for
        // sensor portrait.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        idle();
        shadowOf(app).clearStartedServices();
        open(activity, R.id.layout2).findViewById(R.id.select7).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, overlayOrientation(lastStarted(RotationService.class)));
    }

    @Test
    public void appScreenSwitchListAndDetectDialog() {
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        // Only the pro edition's service is on: the switch stays off.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "pro/.Access");
        prefsNew.edit().putBoolean("app_betsu", false).commit(); // as MainActivityNew seeds it
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // With only the other package's Access service enabled the tap leaves "app_betsu" false.
        // Once this package's ".Access" is listed, the same tap sets it true.
        activity.findViewById(R.id.layout1).performClick();
        assertFalse(prefsNew.getBoolean("app_betsu", true));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/.Access");
        activity.findViewById(R.id.layout1).performClick();
        assertTrue(prefsNew.getBoolean("app_betsu", false));

        activity.findViewById(R.id.layout2).performClick();
        assertEquals(AppListActivity.class.getName(), nextActivity(activity).getComponent().getClassName());

        // Usage-stats access is allowed, so picking select2 in the detect dialog clears
        // "detect_by_accessibility" and starts DetectService.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        open(activity, R.id.layout4).findViewById(R.id.select2).performClick();
        assertFalse(prefsNew.getBoolean("detect_by_accessibility", true));
        assertEquals(".DetectService", nextStarted());
    }

    @Test
    public void supportRowsOpenTheirTargets() {
        SupportActivity activity = Robolectric.buildActivity(SupportActivity.class).setup().get();
        activity.findViewById(R.id.layout0).performClick();
        assertEquals(MainIntroActivity.class.getName(), nextActivity(activity).getComponent().getClassName());

        activity.findViewById(R.id.layout1).performClick();
        // The share and mail rows start a chooser, so the real intent is read from its
        // EXTRA_INTENT.
        Intent share = nextActivity(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());

        activity.findViewById(R.id.layout2).performClick();
        Intent mail = nextActivity(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        Dialog privacy = open(activity, R.id.layout3);
        // dialog_button2 dismisses the privacy dialog.
        privacy.findViewById(R.id.dialog_button2).performClick();
        assertFalse(privacy.isShowing());

        activity.findViewById(R.id.layout4).performClick();
        // The last row opens a store search by the publisher's name.
        assertEquals("market://search?q=pub:Sample Studio", nextActivity(activity).getDataString());
    }
}
