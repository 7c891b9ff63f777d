/*
 * Checks MainActivityNew's rotation switch, the rotation and notification dialogs, the
 * notification-button activities and the navigation drawer under Robolectric. Results are read
 * from three places: the "rotation_new" preferences, the intents the shadow application recorded,
 * and what RotationService, TsunagiService or NotifiService put into the window manager or
 * foreground notification when built directly. started() drains the started-service queue, so each
 * call sees only what was started since the previous call; main() calls it once to discard the
 * screen's own starts. Dialogs are reached through the DialogFragment tagged "dialog".
 */
package jp.gartenia.android.rotationcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Switch;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RotationNotificationTest {

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("rotation_new", Context.MODE_PRIVATE);
    }

    private List<String> started() {
        List<String> names = new ArrayList<>();
        Intent i;
        // Pops every queued start into a list of class names, leaving the queue empty.
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            names.add(i.getComponent().getClassName());
        }
        return names;
    }

    private MainActivityNew main() {
        MainActivityNew a = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        started();
        return a;
    }

    private static Dialog dialog(MainActivityNew a) {
        // Idles first so the fragment shown by the last click is committed before it is looked up
        // by tag.
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
    }

    private static Switch onOff(MainActivityNew a) {
        // The on/off switch is the action view of menu_item1 in the navigation drawer's menu, not
        // a view in the screen's layout.
        NavigationView drawer = a.findViewById(R.id.navigationView);
        return (Switch) drawer.getMenu().findItem(R.id.menu_item1).getActionView();
    }

    private static WindowManager.LayoutParams overlay(Context service) {
        ShadowWindowManagerImpl wm = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        List<View> views = wm.getViews();
        // The last view added to the service's window manager is taken as its overlay.
        return (WindowManager.LayoutParams) views.get(views.size() - 1).getLayoutParams();
    }

    @Test
    public void onOffSwitchWithoutPermissionAsksForIt() throws InterruptedException {
        ShadowSettings.setCanDrawOverlays(false);
        ActivityController<MainActivityNew> controller = Robolectric.buildActivity(MainActivityNew.class).setup();
        MainActivityNew a = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        started();
        onOff(a).performClick();
        // With overlay drawing denied, dialog_button2 must start PermissionAutobackService and
        // open the overlay-permission settings.
        dialog(a).findViewById(R.id.dialog_button2).performClick();
        assertTrue(started().contains(PermissionAutobackService.class.getName()));
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(a).getNextStartedActivity().getAction());

        // Back from the settings without the grant: nothing starts and rotation stays off.
        controller.pause().resume();
        // pause then resume stands for returning from the settings screen.
        assertFalse(started().contains(RotationService.class.getName()));
        assertFalse(prefs.getBoolean("dousatyuu", true));

        // With the grant, the watcher reopens the main screen and stops itself.
        PermissionAutobackService watcher = Robolectric.buildService(PermissionAutobackService.class,
                new Intent(app, PermissionAutobackService.class).putExtra("overlay", true)).create().startCommand(0, 1).get();
        ShadowSettings.setCanDrawOverlays(true);
        // Polls up to 10 s for the watcher to stop itself; its timer runs on another thread, hence
        // the sleep before each idle.
        for (int i = 0; i < 500 && !shadowOf(watcher).isStoppedBySelf(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(shadowOf(watcher).isStoppedBySelf());
        assertEquals(MainActivityNew.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onOffSwitchWithPermissionStartsAndStopsServices() {
        ShadowSettings.setCanDrawOverlays(true);
        MainActivityNew a = main();
        // The first click sets "dousatyuu" and starts RotationService, NotifiService and
        // DetectService.
        onOff(a).performClick();
        assertTrue(prefs.getBoolean("dousatyuu", false));
        List<String> s = started();
        assertTrue(s.contains(RotationService.class.getName()));
        assertTrue(s.contains(NotifiService.class.getName()));
        assertTrue(s.contains(DetectService.class.getName()));
        // The second click clears "dousatyuu", and the first stopped service must be
        // RotationService.
        onOff(a).performClick();
        assertFalse(prefs.getBoolean("dousatyuu", true));
        assertEquals(RotationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void rotationChoiceIsAppliedByOverlayWindows() {
        ShadowSettings.setCanDrawOverlays(true);
        prefs.edit().putBoolean("dousatyuu", true).commit();
        MainActivityNew a = main();
        a.findViewById(R.id.button1).performClick();
        // select2 in the button1 dialog must store "select_button" 4 and "tsunagi" 0 and start
        // TsunagiService.
        dialog(a).findViewById(R.id.select2).performClick();
        assertEquals(4, prefs.getInt("select_button", -1));
        assertEquals(0, prefs.getInt("tsunagi", -1));
        assertTrue(started().contains(TsunagiService.class.getName()));
        // Built separately, RotationService's overlay must lock landscape while TsunagiService's
        // overlay leaves orientation unspecified.
        RotationService rotation = Robolectric.buildService(RotationService.class).create().startCommand(0, 1).get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, overlay(rotation).screenOrientation);
        TsunagiService bridge = Robolectric.buildService(TsunagiService.class).create().startCommand(0, 1).get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, overlay(bridge).screenOrientation);
    }

    @Test
    public void notificationTabDialogsChooseThePostedNotification() {
        MainActivityNew a = main();
        // Selecting navigation3 shows the notification tab, whose layout rows open the dialogs
        // used below.
        a.<com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx>findViewById(R.id.bottom_navigation)
                .setSelectedItemId(R.id.navigation3);
        shadowOf(Looper.getMainLooper()).idle();
        // select3 on layout2, select2 on layout3 and select1 on layout4 are expected to give
        // "notifi_layout" 3, "notifi_dark_theme" true and "priority" 1.
        a.findViewById(R.id.layout2).performClick();
        dialog(a).findViewById(R.id.select3).performClick();
        a.findViewById(R.id.layout3).performClick();
        dialog(a).findViewById(R.id.select2).performClick();
        a.findViewById(R.id.layout4).performClick();
        dialog(a).findViewById(R.id.select1).performClick();
        assertEquals(3, prefs.getInt("notifi_layout", -1));
        assertTrue(prefs.getBoolean("notifi_dark_theme", false));
        assertEquals(1, prefs.getInt("priority", -1));
        // NotifiService must then post foreground notification 111 on a channel, using
        // notification_layout20_dark, and inflating that layout must yield view3_2.
        NotifiService service = Robolectric.buildService(NotifiService.class).create().startCommand(0, 1).get();
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals(111, shadowOf(service).getLastForegroundNotificationId());
        assertNotNull(n.getChannelId());
        assertEquals(R.layout.notification_layout20_dark, n.contentView.getLayoutId());
        View buttons = n.contentView.apply(app, new FrameLayout(app));
        assertNotNull(buttons.findViewById(R.id.view3_2));
        // select3 on layout1 must store "notifi_pattern" 3.
        a.findViewById(R.id.layout1).performClick();
        dialog(a).findViewById(R.id.select3).performClick();
        assertEquals(3, prefs.getInt("notifi_pattern", -1));
    }

    @Test
    public void notificationButtonsChangeTheRotation() {
        prefs.edit().putInt("select_button", 0).putInt("current", 0).commit();
        // ResetActivity4 must start ResetService4, and running that service sets "select_button" 4
        // and "tsunagi" 0 and starts TsunagiService, RotationService and NotifiService.
        Robolectric.buildActivity(ResetActivity4.class).setup();
        assertEquals(ResetService4.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Robolectric.buildService(ResetService4.class).create().startCommand(0, 1);
        assertEquals(4, prefs.getInt("select_button", -1));
        assertEquals(0, prefs.getInt("tsunagi", -1));
        List<String> s = started();
        assertTrue(s.contains(TsunagiService.class.getName()));
        assertTrue(s.contains(RotationService.class.getName()));
        assertTrue(s.contains(NotifiService.class.getName()));

        // NotifiSettingActivity100 must open the system channel settings for channel
        // "my_channel_id_0111111".
        Robolectric.buildActivity(NotifiSettingActivity100.class).setup();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals("my_channel_id_0111111", settings.getStringExtra(Settings.EXTRA_CHANNEL_ID));

        // NotifiPhantomService must post its own foreground notification with id 999 and start
        // NotifiService.
        NotifiPhantomService phantom = Robolectric.buildService(NotifiPhantomService.class).create().startCommand(0, 1).get();
        assertEquals(999, shadowOf(phantom).getLastForegroundNotificationId());
        assertTrue(started().contains(NotifiService.class.getName()));
    }

    @Test
    public void drawerItemsFireTheirIntentsAndDialogs() {
        ShadowSettings.setCanDrawOverlays(true);
        MainActivityNew a = main();
        // Discards any activity started during setup, so each later read matches one menu action.
        shadowOf(a).getNextStartedActivity();
        NavigationView drawer = a.findViewById(R.id.navigationView);
        // Share must go through a chooser, apps must open a market: URI, and mail must wrap an
        // ACTION_SEND in the chooser's EXTRA_INTENT.
        drawer.getMenu().performIdentifierAction(R.id.action_share, 0);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivity().getAction());
        drawer.getMenu().performIdentifierAction(R.id.action_apps, 0);
        assertEquals("market", shadowOf(a).getNextStartedActivity().getData().getScheme());
        drawer.getMenu().performIdentifierAction(R.id.action_mail, 0);
        Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        drawer.getMenu().performIdentifierAction(R.id.action_review, 0);
        // Review opens a URI ending in this package's name; different and update each show a
        // DialogFragment of their own type under the "dialog" tag.
        assertTrue(shadowOf(a).getNextStartedActivity().getDataString().endsWith(a.getPackageName()));
        drawer.getMenu().performIdentifierAction(R.id.action_different, 0);
        assertTrue(dialog(a).isShowing());
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("dialog") instanceof MainActivityNew.DifferentDialogFragment);
        drawer.getMenu().performIdentifierAction(R.id.action_update, 0);
        assertTrue(dialog(a).isShowing());
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("dialog") instanceof MainActivityNew.UpdateDialogFragment);
    }
}
