/*
 * Drives the per-app rotation feature under Robolectric, covering the launcher screen's first tab,
 * the app list, the detection services and the overlay that RotationService adds. Each test seeds
 * the "rotation_new" preferences and the shadowed system state (app-ops mode, secure settings,
 * usage events, package manager entries). It then acts through clicks or service lifecycles and
 * checks the intents the shadow application recorded. Services that poll on a java.util.Timer are
 * waited on by sleeping real time and then idling the main looper, because what they post only
 * runs once the looper is drained. Reading the started or stopped service queues removes what was
 * read.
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
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.text.SpannableString;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ListView;
import android.widget.Switch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class PerAppRotationTest {

    private static final String GAME = "com.example.game";
    /**
     * Robolectric gives each test a fresh application, so these preferences start empty in every
     * test apart from what setUp and the test itself write.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("rotation_new", Context.MODE_PRIVATE);

    @Before
    public void setUp() {
        // Every test starts with "intro_hyoujizumi" set to true and overlay drawing granted; tests
        // that need otherwise change these themselves.
        prefs.edit().putBoolean("intro_hyoujizumi", true).apply();
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** Starts the launcher screen, whose first tab is the per-app rotation tab. */
    private MainActivityNew openTab() {
        // setup() takes the activity through create, start, resume and visible; idling runs the
        // work it posted.
        MainActivityNew activity = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        idle();
        // Drops the services the screen started by itself, so later nextStarted calls see only
        // what the test's own clicks cause.
        shadowOf(app).clearStartedServices();
        return activity;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets a service's java.util.Timer tick and runs what it posts to the main looper. */
    private void tick(long millis) throws InterruptedException {
        // A real sleep is needed because the Timer fires on its own thread, outside the paused
        // main looper; idle then runs whatever the timer posted.
        Thread.sleep(millis);
        idle();
    }

    private Intent nextStarted(Class<?> service) {
        return next(service, false);
    }

    /** Waits (up to 10 s) for a service's java.util.Timer to tick and start the given service. */
    private Intent awaitStarted(Class<?> service) throws InterruptedException {
        Intent intent = null;
        // 500 rounds of 20 ms give the 10 s bound; null is returned when the service never shows
        // up, and the callers' assertions then fail on it.
        for (int i = 0; i < 500 && intent == null; i++) {
            tick(20);
            intent = nextStarted(service);
        }
        return intent;
    }

    private Intent next(Class<?> service, boolean stopped) {
        Intent intent;
        // Pops intents until one names the wanted service class, so intents for other services are
        // consumed and lost on the way; null means the queue ran dry.
        do {
            intent = stopped ? shadowOf(app).getNextStoppedService() : shadowOf(app).getNextStartedService();
        } while (intent != null && !intent.getComponent().getClassName().equals(service.getName()));
        return intent;
    }

    private void setUsageAccess(int mode) {
        // Sets the usage-stats app-op for this process's uid and package; tests pass MODE_IGNORED
        // to take the grant away and MODE_ALLOWED to give it.
        app.getSystemService(AppOpsManager.class).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), mode);
    }

    private void enableAccessibility() {
        // Turns accessibility on and lists this package's ".Access" service as enabled, in the
        // package/class form the secure setting uses.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/.Access");
    }

    private ResolveInfo addLauncherApp(String packageName, String label) {
        // Builds a fake app whose activity is always named package + ".MainActivity";
        // switchToGameInAccessibilityService sends that same class name in its event.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".MainActivity";
        info.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        info.nonLocalizedLabel = label;
        // Registering under ACTION_MAIN with CATEGORY_LAUNCHER makes launcher queries list the
        // app, and adding the activity lets its component resolve.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(packageName, packageName + ".MainActivity"));
        // The info is returned so callers can change its label or register it for another intent
        // as well.
        return info;
    }

    /** Checks that RotationService, started with the given intent, locks the screen as asked. */
    private void assertRotationApplied(Intent start, int orientation) {
        // Every start checked here must carry "app_betsu_tekiyou" as true; if the extra is missing
        // the default false fails the check.
        assertTrue(start.getBooleanExtra("app_betsu_tekiyou", false));
        // The service is built straight from the intent and runs one start command, so its overlay
        // exists as soon as get() returns.
        RotationService service = Robolectric.buildService(RotationService.class, start).create().startCommand(0, 1).get();
        ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        // The newest view in the service's shadow window manager is taken as the overlay whose
        // screenOrientation holds the lock.
        View overlay = windows.getViews().get(windows.getViews().size() - 1);
        assertEquals(orientation, ((WindowManager.LayoutParams) overlay.getLayoutParams()).screenOrientation);
    }

    /** Tells a new Access service that GAME's main activity came to the front. */
    private void switchToGameInAccessibilityService() {
        // Access is only created, not connected as an accessibility service; the event is handed
        // straight to onAccessibilityEvent.
        Access access = Robolectric.buildService(Access.class).create().get();
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(GAME);
        event.setClassName(GAME + ".MainActivity");
        access.onAccessibilityEvent(event);
    }

    @Test
    public void appSwitchInAccessibilityModeShowsGuideThatOpensSettings() {
        // Accessibility detection is chosen, but the enabled-services setting names this package
        // name with "pro" appended, so this app's own ".Access" is not in it.
        prefs.edit().putBoolean("detect_by_accessibility", true).apply();
        // Only the pro edition's service is on, not this app's own.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "pro/.Access");
        MainActivityNew activity = openTab();
        // With that service off, the click must leave "app_betsu" false and show a guide dialog
        // instead.
        activity.findViewById(R.id.layout1).performClick();
        idle();
        Dialog guide = ShadowDialog.getLatestDialog();
        assertFalse(prefs.getBoolean("app_betsu", true));

        // dialog_button2 turns the feature on, starts PermissionAutobackService with the
        // accessibility flag set, and opens the accessibility settings.
        guide.findViewById(R.id.dialog_button2).performClick();
        idle();
        assertTrue(prefs.getBoolean("app_betsu", false));
        assertTrue(nextStarted(PermissionAutobackService.class).getBooleanExtra("detect_by_accessibility", false));
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void appSwitchInUsageModeAsksForAccessThenStartsAndStopsDetectService() {
        prefs.edit().putBoolean("detect_by_accessibility", false).apply();
        // With usage access ignored, the click shows a dialog, and merely dismissing it is enough
        // to open usage access settings and start the watcher with the accessibility flag false.
        setUsageAccess(AppOpsManager.MODE_IGNORED);
        MainActivityNew activity = openTab();
        activity.findViewById(R.id.layout1).performClick();
        idle();
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        assertFalse(nextStarted(PermissionAutobackService.class).getBooleanExtra("detect_by_accessibility", true));
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        // Once access is granted and "app_betsu" is reset, the same click turns the feature on
        // directly: onoff1 checked and DetectService started.
        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        prefs.edit().putBoolean("app_betsu", false).apply();
        activity.findViewById(R.id.layout1).performClick();
        assertTrue(prefs.getBoolean("app_betsu", false));
        assertTrue(((Switch) activity.findViewById(R.id.onoff1)).isChecked());
        assertNotNull(nextStarted(DetectService.class));

        // A second click turns it back off and must stop DetectService; next(..., true) reads the
        // stopped-service queue.
        activity.findViewById(R.id.layout1).performClick();
        assertFalse(prefs.getBoolean("app_betsu", true));
        assertNotNull(next(DetectService.class, true));
    }

    @Test
    public void autoSaveSwitchAndDetectModeDialog() {
        enableAccessibility();
        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        prefs.edit().putBoolean("app_betsu", true).putBoolean("per_app_rotation_auto_save", true).apply();
        MainActivityNew activity = openTab();

        // layout2 toggles "per_app_rotation_auto_save" from true to false, and the onoff2 switch
        // must follow.
        activity.findViewById(R.id.layout2).performClick();
        assertFalse(prefs.getBoolean("per_app_rotation_auto_save", true));
        assertFalse(((Switch) activity.findViewById(R.id.onoff2)).isChecked());

        // layout4 opens the detection-mode dialog: select2 must store usage-stats detection and
        // start DetectService, select1 must store accessibility detection and stop it.
        activity.findViewById(R.id.layout4).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.select2).performClick();
        assertFalse(prefs.getBoolean("detect_by_accessibility", true));
        assertNotNull(nextStarted(DetectService.class));

        dialog.findViewById(R.id.select1).performClick();
        assertTrue(prefs.getBoolean("detect_by_accessibility", false));
        assertNotNull(next(DetectService.class, true));
    }

    @Test
    public void appListSetsRotationPerAppUpToTheFreeLimit() throws Exception {
        String[] names = {"Alpha", "Bravo", "Charlie", "Delta", "Echo"};
        for (String name : names) {
            addLauncherApp("com.example." + name.toLowerCase(), name);
        }
        // Foxtrot's label is a SpannableString rather than a String, and the row must still be
        // listed.
        addLauncherApp("com.example.foxtrot", "Foxtrot").nonLocalizedLabel = new SpannableString("Foxtrot");
        // Two apps start with a stored choice. The test expects "selected_app" to count them (2),
        // to reach 3 after Charlie, and a fourth pick to be refused with the free_setsumei toast.
        prefs.edit().putInt("com.example.alpha", 1).putInt("com.example.bravo", 2).apply();
        MainActivityNew main = openTab();
        main.findViewById(R.id.layout3).performClick();
        // layout3 must launch AppListActivity, and that same intent is then used to build it.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(AppListActivity.class.getName(), open.getComponent().getClassName());

        AppListActivity list = Robolectric.buildActivity(AppListActivity.class, open).setup().get();
        ListView listView = list.findViewById(R.id.listView);
        // The adapter may be set late, so this waits up to 1 s (50 × 20 ms) before counting rows.
        for (int i = 0; i < 50 && listView.getAdapter() == null; i++) {
            tick(20);
        }
        // The five apps, the one with a styled label and this app's own launcher entry.
        assertEquals(names.length + 2, listView.getAdapter().getCount());
        assertEquals(2, prefs.getInt("selected_app", 0));

        tapRowAndPick(listView, "com.example.charlie", R.id.select5);
        assertEquals(5, prefs.getInt("com.example.charlie", 0));
        assertEquals(3, prefs.getInt("selected_app", 0));

        tapRowAndPick(listView, "com.example.delta", R.id.select2);
        // Delta must end up stored as 0 rather than absent; an absent key would read as the
        // default -1.
        assertEquals(0, prefs.getInt("com.example.delta", -1));
        assertEquals(app.getString(R.string.free_setsumei), ShadowToast.getTextOfLatestToast());
    }

    /**
     * row is the view id of the option to click in the dialog, not a list position.
     */
    private void tapRowAndPick(ListView listView, String packageName, int row) {
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            if (((AppInfo) listView.getAdapter().getItem(i)).packageName.equals(packageName)) {
                // The row's view is inflated afresh through the adapter and its "set" view
                // clicked, which opens the choice dialog.
                listView.getAdapter().getView(i, null, listView).findViewById(R.id.set).performClick();
            }
        }
        idle();
        ShadowDialog.getLatestDialog().findViewById(row).performClick();
        idle();
    }

    @Test
    public void detectServiceAppliesTheAppsRotationAndPausesWhileTheScreenIsOff() throws Exception {
        // Usage-stats detection with auto-save off and GAME stored as 2; the lock checked below is
        // landscape.
        prefs.edit().putBoolean("app_betsu", true).putBoolean("detect_by_accessibility", false)
                .putBoolean("per_app_rotation_auto_save", false).putInt(GAME, 2).apply();
        UsageStatsManager usage = app.getSystemService(UsageStatsManager.class);
        // A foreground event one second in the past makes GAME the app in front when DetectService
        // polls.
        shadowOf(usage).addEvent(GAME, System.currentTimeMillis() - 1000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        ServiceController<DetectService> controller = Robolectric.buildService(DetectService.class).create().startCommand(0, 1);
        assertRotationApplied(awaitStarted(RotationService.class), ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // After SCREEN_OFF, another app coming to the front must start nothing within 500 ms.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        shadowOf(usage).addEvent("com.example.other", System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        tick(500);
        assertNull(nextStarted(RotationService.class));

        // After SCREEN_ON, polling must start RotationService again within the wait.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertNotNull(awaitStarted(RotationService.class));
        controller.destroy();
    }

    @Test
    public void homeScreenChoiceAppliesWhenTheLauncherComesToFront() throws Exception {
        String home = "com.example.home";
        // The same fake app is also registered for CATEGORY_HOME, so it is found as the home
        // screen.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), addLauncherApp(home, "Home"));
        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        prefs.edit().putBoolean("app_betsu", true).putBoolean("per_app_rotation_auto_save", true)
                .putBoolean("detect_by_accessibility", false).putInt(GAME, 2).apply();
        MainActivityNew main = openTab();
        // Opening the tab must store an entry for the home app; the loop waits up to 10 s for the
        // key, and the entry must then hold 0.
        for (int i = 0; i < 500 && !prefs.contains(home); i++) {
            tick(20);
        }
        assertEquals(0, prefs.getInt(home, -1));
        UsageStatsManager usage = app.getSystemService(UsageStatsManager.class);
        ServiceController<DetectService> controller = Robolectric.buildService(DetectService.class).create().startCommand(0, 1);

        // Each row gives the option id in the button1 dialog, the orientation it must lock, and
        // the notification icon expected for it.
        int[][] choices = {{R.id.select2, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, R.mipmap.notifi_land3},
                {R.id.select5, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, R.mipmap.notifi_port3}};
        for (int[] choice : choices) {
            main.findViewById(R.id.button1).performClick();
            idle();
            ShadowDialog.getLatestDialog().findViewById(choice[0]).performClick();
            // GAME comes to the front first, then home one millisecond later, so the second
            // RotationService start is the one for home.
            shadowOf(usage).addEvent(GAME, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
            assertNotNull(awaitStarted(RotationService.class));
            shadowOf(usage).addEvent(home, System.currentTimeMillis() + 1, UsageEvents.Event.MOVE_TO_FOREGROUND);
            Intent start = awaitStarted(RotationService.class);
            // The home start carries "number" 0 and the orientation chosen in the dialog.
            assertEquals(0, start.getIntExtra("number", -1));
            assertRotationApplied(start, choice[1]);
            // The same intent, pointed at NotifiService, must post a foreground notification whose
            // small icon matches the choice.
            NotifiService notifi = Robolectric.buildService(NotifiService.class, start.setClass(app, NotifiService.class))
                    .create().startCommand(0, 1).get();
            assertEquals(choice[2], shadowOf(notifi).getLastForegroundNotification().getSmallIcon().getResId());
        }
        controller.destroy();
    }

    @Test
    public void accessibilityEventAppliesTheAppsRotation() {
        // GAME is stored as 5 with auto-save off; the event must lock portrait.
        prefs.edit().putBoolean("app_betsu", true).putBoolean("per_app_rotation_auto_save", false).putInt(GAME, 5).apply();
        addLauncherApp(GAME, "Game");
        switchToGameInAccessibilityService();
        assertRotationApplied(nextStarted(RotationService.class), ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // "app_betsu_jikkoutyuu" must become true after the per-app rotation is applied.
        assertTrue(prefs.getBoolean("app_betsu_jikkoutyuu", false));
    }

    @Test
    public void autoSaveHandsAnAutomaticAppToTheChargingRotation() {
        // GAME is stored as 0 with auto-save on, while "jyuudentyuu" is true and "charging" is 4.
        // The test expects "app_betsu_jikkoutyuu" to stay false and the lock to be landscape.
        prefs.edit().putBoolean("app_betsu", true).putBoolean("per_app_rotation_auto_save", true).putInt(GAME, 0)
                .putInt("current_rotation_num", 3).putBoolean("jyuudentyuu", true).putInt("charging", 4).apply();
        addLauncherApp(GAME, "Game");
        switchToGameInAccessibilityService();
        assertFalse(prefs.getBoolean("app_betsu_jikkoutyuu", true));
        assertRotationApplied(nextStarted(RotationService.class), ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Test
    public void permissionAutobackReopensMainOnceAccessIsGranted() throws Exception {
        setUsageAccess(AppOpsManager.MODE_IGNORED);
        Intent start = new Intent(app, PermissionAutobackService.class).putExtra("detect_by_accessibility", false);
        ServiceController<PermissionAutobackService> controller =
                Robolectric.buildService(PermissionAutobackService.class, start).create().startCommand(0, 1);
        // While access stays ignored, 100 ms of ticking must open no activity.
        tick(100);
        assertNull(shadowOf(app).getNextStartedActivity());

        // Once access is granted, the watcher's timer must open MainActivityNew within 10 s.
        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        Intent opened = null;
        for (int i = 0; i < 500 && opened == null; i++) {
            tick(20);
            opened = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(MainActivityNew.class.getName(), opened.getComponent().getClassName());
        controller.destroy();
    }
}
