/*
 * Robolectric tests of broadcast-driven rotation. A charging or headphone choice picked in
 * RotationFragment's dialog is stored. Power and headset broadcasts then set a flag and start
 * RotationService with a "number" extra, and the reverse broadcasts clear the flag and restart it
 * without one. A last test checks that boot and package-replace broadcasts go through three
 * trampoline activities, each starting one service, only while "dousatyuu" is true. Helpers idle
 * the main looper after each click or broadcast, so handlers have run before the assertions.
 */
package jp.gartenia.android.rotationcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class ChargingHeadsetBootTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same preferences file the app code uses; tests write it directly or read it back after
     * each step.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("rotation_new", Context.MODE_PRIVATE);

    /** Opens the charging/headphone tab, taps a row and picks an entry in its dialog. */
    private View pick(int row, int entry) {
        // Attaches the fragment with commitNow so its views exist, taps the row, then idles the
        // main looper so the dialog is showing before its entry is tapped. Returns the content
        // view so callers can check the tab's text.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, RotationFragment.newInstance()).commitNow();
        activity.findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
        return activity.findViewById(android.R.id.content);
    }

    /**
     * Idling after sending makes registered receivers run before the next assertion.
     */
    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pops started-service intents until one names the given class, dropping the others on the
     * way; returns null once the queue is empty.
     */
    private Intent nextStarted(Class<?> service) {
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (intent != null && !intent.getComponent().getClassName().equals(service.getName()));
        return intent;
    }

    @Test
    public void chargingRotationAppliesOnPowerConnectAndRestoresOnDisconnect() {
        // Entry select3 on the charging row is expected to store 5 under "charging".
        View tab = pick(R.id.layout1, R.id.select3);
        assertEquals(5, prefs.getInt("charging", 0));
        assertEquals(app.getString(R.string.te5), ((TextView) tab.findViewById(R.id.charging_text)).getText().toString());

        broadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        assertTrue(prefs.getBoolean("jyuudentyuu", false));
        // The test expects the started RotationService intent to carry "number" 3 for that stored
        // 5.
        Intent start = nextStarted(RotationService.class);
        assertEquals(3, start.getIntExtra("number", -1));

        ShadowSettings.setCanDrawOverlays(true);
        // Overlay permission is granted first so the service can add its view. The last view added
        // to the shadowed window manager is the one checked.
        RotationService service = Robolectric.buildService(RotationService.class, start).create().startCommand(0, 1).get();
        ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        View overlay = windows.getViews().get(windows.getViews().size() - 1);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE,
                ((WindowManager.LayoutParams) overlay.getLayoutParams()).screenOrientation);
        assertEquals(5, prefs.getInt("current", 0));

        broadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        assertFalse(prefs.getBoolean("jyuudentyuu", true));
        assertEquals(5, prefs.getInt("tsunagi", 0));
        // Restoring starts RotationService again, this time without the "number" extra.
        assertFalse(nextStarted(RotationService.class).hasExtra("number"));
    }

    @Test
    public void jackRotationAppliesOnHeadsetPlugAndRestoresOnUnplug() {
        pick(R.id.layout2, R.id.select5);
        assertEquals(7, prefs.getInt("jack", 0));

        // Runs NotifiService's create and start before any headset broadcast, then clears the
        // recorded starts so nextStarted sees only what the plug broadcasts cause.
        Robolectric.buildService(NotifiService.class).create().startCommand(0, 1);
        shadowOf(app).clearStartedServices();
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        assertTrue(prefs.getBoolean("jacktyuu", false));
        assertEquals(5, nextStarted(RotationService.class).getIntExtra("number", -1));

        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        assertFalse(prefs.getBoolean("jacktyuu", true));
        assertFalse(nextStarted(RotationService.class).hasExtra("number"));
    }

    @Test
    public void bootAndUpdateRestartServicesOnlyWhileOn() throws Exception {
        prefs.edit().putBoolean("dousatyuu", true).putBoolean("app_betsu", true)
                .putBoolean("detect_by_accessibility", false).apply();
        // Newest start first: the notification, rotation and detection trampolines.
        Class<?>[] trampolines = {FromStartupUpdateActivity2.class, FromStartupUpdateActivity.class, FromStartupUpdateActivity3.class};
        Class<?>[] services = {NotifiService.class, RotationService.class, DetectService.class};
        for (String action : new String[]{Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_MY_PACKAGE_REPLACED}) {
            broadcast(new Intent(action));
            // Index i pairs each trampoline activity with the service the test expects creating it
            // to start.
            for (int i = 0; i < 3; i++) {
                Intent trampoline = shadowOf(app).getNextStartedActivity();
                assertEquals(trampolines[i].getName(), trampoline.getComponent().getClassName());
                // asSubclass throws if the class is not an Activity.
                Robolectric.buildActivity(trampolines[i].asSubclass(Activity.class), trampoline).create();
                assertEquals(services[i].getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
            }
        }

        prefs.edit().putBoolean("dousatyuu", false).apply();
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        broadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        // Both queues being empty shows that neither broadcast started anything and that the loop
        // above consumed every earlier start.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
