/*
 * Robolectric tests that drive the app's services, tile, widget and push handler as the system
 * would, then check the "rotation_new" preferences and the shadow application's queues of started
 * and stopped services. The "dousatyuu" flag is the state every toggle test reads, and the tile
 * and widget tests call firstStart before acting so that the first launch's own service starts are
 * already cleared. The services helper drains a queue, so each check sees only the changes since
 * the last drain. The trial tests move "reviewtime" back past the trial period to force expiry.
 * The push test feeds hand-built messaging intents straight into the service's handleIntent.
 */
package jp.gartenia.android.rotationcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.service.quicksettings.Tile;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.google.android.material.navigation.NavigationView;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import jp.gartenia.android.rotationcontrolpro.QuickSettingTileService;
import jp.gartenia.android.rotationcontrolpro.WidgetService;
import jp.gartenia.android.rotationcontrolpro.rotation2.PrivacyActivityNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ExtraTest {

    /**
     * JUnit makes a new instance for each test, so both fields are set up again against that
     * test's application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("rotation_new", Context.MODE_PRIVATE);

    @Test
    public void drawerPrivacyOpensPolicyAndBackArrowClosesIt() {
        MainActivityNew main = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        // Drops whatever the activity launched during setup, such as the intro, so the next
        // started activity is the one the drawer tap caused.
        shadowOf(main).clearNextStartedActivities();
        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.privacy, 0);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(PrivacyActivityNew.class.getName(), started.getComponent().getClassName());

        // Building the privacy screen from the captured intent gives it the same component and
        // extras the drawer sent.
        PrivacyActivityNew privacy = Robolectric.buildActivity(PrivacyActivityNew.class, started).setup().get();
        privacy.findViewById(R.id.arrow_back).performClick();
        // Runs any work the click posted to the main looper before checking that the screen is
        // finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(privacy.isFinishing());
    }

    /** A fresh install's first start, which writes "reviewtime" and leaves rotation off. */
    private void firstStart() {
        // Overlay permission is granted while MainActivityNew runs its first-start setup.
        ShadowSettings.setCanDrawOverlays(true);
        Robolectric.buildActivity(MainActivityNew.class).setup();
        // Clears the services the first start launched, so the later drains report only what the
        // action under test starts.
        shadowOf(app).clearStartedServices();
    }

    /**
     * Pops intents from the stopped queue when stopped is true and from the started queue
     * otherwise, until the queue returns null, and collects their class names. The queue is left
     * empty.
     */
    private List<String> services(boolean stopped) {
        List<String> names = new ArrayList<>();
        Intent i;
        while ((i = stopped ? shadowOf(app).getNextStoppedService() : shadowOf(app).getNextStartedService()) != null) {
            names.add(i.getComponent().getClassName());
        }
        return names;
    }

    private void assertToggled(boolean on) {
        // The default is the opposite of the expected value, so a missing key fails instead of
        // passing on the default. For example, with on true and no key stored, getBoolean returns
        // false, which does not equal true.
        assertEquals(on, prefs.getBoolean("dousatyuu", !on));
        // Turning on must start both services and turning off must stop both, so on true drains
        // the started queue and on false drains the stopped queue.
        List<String> changed = services(!on);
        assertTrue(changed.contains(RotationService.class.getName()));
        assertTrue(changed.contains(NotifiService.class.getName()));
    }

    @Test
    public void tileTogglesRotationWithinTheTrial() {
        firstStart();
        QuickSettingTileService tile = Robolectric.buildService(QuickSettingTileService.class).create().get();
        // onStartListening reads the current state into the tile. After a first start rotation is
        // off, so the tile is inactive.
        tile.onStartListening();
        assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());
        // Without overlay permission the click must leave rotation off and the tile inactive.
        ShadowSettings.setCanDrawOverlays(false);
        tile.onClick();
        assertFalse(prefs.getBoolean("dousatyuu", true));
        assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());
        ShadowSettings.setCanDrawOverlays(true);
        tile.onClick();
        assertToggled(true);
        assertEquals(Tile.STATE_ACTIVE, tile.getQsTile().getState());
        tile.onClick();
        assertToggled(false);
        assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());
    }

    @Test
    public void expiredTrialTileStartsTrialServiceOnceAndRotationGoesOff() {
        firstStart();
        QuickSettingTileService tile = Robolectric.buildService(QuickSettingTileService.class).create().get();
        tile.onStartListening();
        tile.onClick();
        assertToggled(true);
        // "reviewtime" is compared in milliseconds elsewhere, so moving it back by period + 1
        // makes the elapsed time exceed the trial period by one millisecond.
        long period = Long.parseLong(app.getString(R.string.trial_period));
        prefs.edit().putLong("reviewtime", prefs.getLong("reviewtime", 0) - period - 1).commit();

        // Two clicks after expiry start TrialService only once. The null check below confirms that
        // no second start was queued.
        tile.onClick();
        tile.onClick();
        Intent trial = shadowOf(app).getNextStartedService();
        assertEquals(TrialService.class.getName(), trial.getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());
        // The tile clicks alone do not clear the flag. Running the queued TrialService is what
        // turns rotation off.
        Robolectric.buildService(TrialService.class, trial).create().startCommand(0, 1);
        assertFalse(prefs.getBoolean("dousatyuu", true));
        // The tile shows the new state only after it listens again.
        tile.onStartListening();
        assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());
    }

    /**
     * Inflates the RemoteViews into a real view tree and reads which resource the image drawable
     * was created from, so the test can tell the on and off icons apart.
     */
    private int widgetImage(RemoteViews views) {
        FrameLayout widget = (FrameLayout) views.apply(app, new FrameLayout(app));
        return shadowOf(((ImageView) widget.findViewById(R.id.ImageViewId)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void widgetTapTogglesRotationWithinTheTrial() throws Exception {
        List<RemoteViews> pushed = new ArrayList<>();
        // The hidden widget service interface is loaded by name because it is not part of the
        // public SDK.
        Class<?> service = Class.forName("com.android.internal.appwidget.IAppWidgetService");
        // Replaces the manager's backing service with a proxy that records each RemoteViews
        // argument of any call and returns null, so the last element of pushed is always the
        // latest widget update.
        ReflectionHelpers.setField(AppWidgetManager.getInstance(app), "mService", Proxy.newProxyInstance(
                service.getClassLoader(), new Class<?>[]{service}, (p, m, args) -> {
                    if (args != null) for (Object a : args) if (a instanceof RemoteViews) pushed.add((RemoteViews) a);
                    return null;
                }));
        firstStart();
        // Adding a widget makes the provider start WidgetService, which the next lines check and
        // then run to push the first views.
        shadowOf(AppWidgetManager.getInstance(app)).createWidget(WidgetProvider.class, R.layout.widget_main);
        Intent update = shadowOf(app).getNextStartedService();
        assertEquals(WidgetService.class.getName(), update.getComponent().getClassName());
        Robolectric.buildService(WidgetService.class, update).create().startCommand(0, 1);
        RemoteViews views = pushed.get(pushed.size() - 1);
        assertEquals(R.mipmap.widget_off, widgetImage(views));

        ((FrameLayout) views.apply(app, new FrameLayout(app))).findViewById(R.id.widgetview).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent tap = shadowOf(app).getNextStartedService();
        assertEquals(app.getPackageName() + ".intent.ACTION_WIDGET_TOUCH", tap.getAction());
        ShadowSettings.setCanDrawOverlays(false);
        // Each tap is run by a fresh WidgetService with a new start id. Without overlay permission
        // the tap leaves rotation off and the icon stays off.
        Robolectric.buildService(WidgetService.class, tap).create().startCommand(0, 2);
        assertFalse(prefs.getBoolean("dousatyuu", true));
        assertEquals(R.mipmap.widget_off, widgetImage(pushed.get(pushed.size() - 1)));
        ShadowSettings.setCanDrawOverlays(true);
        Robolectric.buildService(WidgetService.class, tap).create().startCommand(0, 2);
        assertToggled(true);
        assertEquals(R.mipmap.widget_on, widgetImage(pushed.get(pushed.size() - 1)));

        Robolectric.buildService(WidgetService.class, tap).create().startCommand(0, 3);
        assertToggled(false);
        assertEquals(R.mipmap.widget_off, widgetImage(pushed.get(pushed.size() - 1)));
    }

    @Test
    public void trialEndPostsNoticeTurnsRotationOffAndStopsLater() {
        // Rotation is marked on first, so the test can see the trial end turn it off.
        prefs.edit().putBoolean("dousatyuu", true).commit();
        ServiceController<TrialService> controller = Robolectric.buildService(TrialService.class).create().startCommand(0, 1);

        assertFalse(prefs.getBoolean("dousatyuu", true));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(200));
        // RotationService is stopped before NotifiService, and the queue is checked in that order.
        assertEquals(RotationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(NotifiService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The service does not stop itself at once. Advancing the main clock 5000 ms runs its
        // delayed self-stop.
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    /**
     * Builds a messaging RECEIVE intent with the given message id and a "news" data extra. With a
     * null title it carries data only; otherwise it also gets the notification keys and a body of
     * the title plus " body", for example "Spring sale body".
     */
    private static Intent push(String id, String title) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("google.message_id", id).putExtra("news", "1");
        return title == null ? intent : intent.putExtra("gcm.n.e", "1")
                .putExtra("gcm.n.title", title).putExtra("gcm.n.body", title + " body");
    }

    @Test
    public void pushNotificationStaysAfterTheServiceAndOpensMain() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ServiceController<MyFirebaseMessagingService> controller = Robolectric.buildService(MyFirebaseMessagingService.class).create();
        // A data-only message posts no notification.
        controller.get().handleIntent(push("m0", null));
        assertEquals(0, shadowOf(nm).size());

        controller.get().handleIntent(push("m1", "Spring sale"));
        controller.get().handleIntent(push("m2", "New in 3.1"));
        // The service is destroyed before counting, so the check shows that the notification
        // outlives it.
        controller.destroy();
        // Two titled messages leave one notification under id 6521 that shows the second message's
        // text, so the later post replaced the earlier one.
        assertEquals(1, shadowOf(nm).size());
        Notification shown = shadowOf(nm).getNotification(6521);
        assertEquals("New in 3.1", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New in 3.1 body", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivityNew.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
