/*
 * Robolectric test of the first-run intro flow. A fresh MainActivityNew launches
 * MainIntroActivity. The test steps the pager through four slides, checking each page index and
 * background colour, and confirms that back does not close the intro. Finishing the last slide
 * closes the intro but leaves the main screen running, and the drawer's intro item launches the
 * intro again.
 */
package jp.gartenia.android.rotationcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {

    /**
     * Pops started activities until one matches the wanted class. The ones it skips are discarded,
     * and it throws if the queue runs out first.
     */
    private static Intent nextActivity(MainActivityNew main, Class<?> wanted) {
        Intent intent;
        while ((intent = shadowOf(main).getNextStartedActivity()) != null) {
            if (wanted.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError(wanted.getName() + " was not started");
    }

    @Test
    public void firstRunShowsIntroThroughFourSlidesThenMainAndDrawerReopensIt() {
        MainActivityNew main = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        ActivityController<MainIntroActivity> controller =
                Robolectric.buildActivity(MainIntroActivity.class, nextActivity(main, MainIntroActivity.class)).setup();
        MainIntroActivity intro = controller.get();
        ViewPager pager = intro.findViewById(R.id.intro_pager);
        View background = intro.findViewById(R.id.intro_background);

        // Back press is ignored on the intro, so it must not finish.
        intro.onBackPressed();
        assertFalse(intro.isFinishing());

        Canvas frame = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        int[] colours = {R.color.custom_slide_background, R.color.second_slide_background,
                R.color.zero_slide_background, R.color.colorPrimary};
        for (int slide = 0; slide < colours.length; slide++) {
            // Two seconds of main-looper time let each slide's transition run before it is drawn
            // and checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            intro.getWindow().getDecorView().draw(frame); // a drawn frame ends the pager's scroll
            assertEquals(slide, pager.getCurrentItem());
            assertEquals(intro.getColor(colours[slide]), ((ColorDrawable) background.getBackground()).getColor());
            // On the fourth slide (index 3) this tap finishes the intro instead of moving on.
            intro.findViewById(R.id.intro_next).performClick();
        }
        assertTrue(intro.isFinishing());
        // The intro's lifecycle is fully ended before the preference and the main screen's state
        // are checked.
        controller.pause().stop().destroy();
        assertTrue(main.getSharedPreferences("rotation_new", Context.MODE_PRIVATE).getBoolean("intro_hyoujizumi", false));
        assertFalse(main.isFinishing());

        NavigationView drawer = main.findViewById(R.id.navigationView);
        drawer.getMenu().performIdentifierAction(R.id.action_intro, 0);
        // Throws if the drawer item did not start the intro again.
        nextActivity(main, MainIntroActivity.class);
    }
}
