/*
 * Robolectric tests of MainActivityNew's first start and its main controls. The first test checks
 * the defaults written to "rotation_new", the intro launch, and that the three bottom-navigation
 * items swap the fragment in the container. The second flips the drawer's theme switch and checks
 * that night mode is applied and the activity restarts itself.
 */
package jp.gartenia.android.rotationcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Idles the main looper first so a pending fragment transaction is committed before the
     * container is looked up.
     */
    private static Fragment tab(MainActivityNew a) {
        shadowOf(Looper.getMainLooper()).idle();
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void firstStartSeedsDefaultsShowsScreenAndSwitchesTabs() {
        MainActivityNew a = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        SharedPreferences p = a.getSharedPreferences("rotation_new", 0);
        assertEquals(0, p.getInt("select_button", -1));
        assertEquals(1, p.getInt("notifi_pattern", -1));
        assertEquals(3, p.getInt("priority", -1));
        assertFalse(p.getBoolean("dousatyuu", true));
        // The flag is already set right after first setup, even though the intro activity is only
        // queued to start.
        assertTrue(p.getBoolean("intro_hyoujizumi", false));
        assertEquals(MainIntroActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.getSupportActionBar().isShowing());
        assertTrue(a.findViewById(R.id.drawerLayout) != null);
        BottomNavigationViewEx nav = a.findViewById(R.id.bottom_navigation);
        assertEquals(3, nav.getMenu().size());
        assertTrue(tab(a) instanceof RotationControlFragment);
        nav.setSelectedItemId(R.id.navigation2);
        assertTrue(tab(a) instanceof RotationFragment);
        nav.setSelectedItemId(R.id.navigation3);
        assertTrue(tab(a) instanceof NotifiFragment);
    }

    @Test
    public void themeSwitchFlipsToNightAndRestarts() {
        MainActivityNew a = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        // Discards the intro launch so the next started activity is the restart.
        shadowOf(a).getNextStartedActivity();
        NavigationView drawer = a.findViewById(R.id.navigationView);
        Switch theme = (Switch) drawer.getMenu().findItem(R.id.menu_item2).getActionView();
        assertFalse(theme.isChecked());
        theme.performClick();
        assertFalse(a.getSharedPreferences("rotation_new", 0).getBoolean("app_theme_light", true));
        // Night mode is set as a static default, which would carry into later tests in the same
        // process, so the end of the test resets it.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertTrue(a.isFinishing());
        assertEquals(MainActivityNew.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }
}
