/*
 * Shows three intro slides with a visible skip button and a back key that does nothing. When the
 * activity is destroyed it sets "intro_hyoujizumi" to true, whether the user finished, skipped or
 * left.
 */
package jp.gartenia.android.rotationcontrolpro.rotation2;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import l5.IntroFirstPage;
import l5.IntroSecondPage;
import l5.IntroThirdPage;

import v4.BaseIntroActivity;

public class MainIntroActivity extends BaseIntroActivity  {

    private SharedPreferences prefs = null;

    @Override
    public void onFinishIntro() {
        super.onFinishIntro();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = getSharedPreferences("rotation_new", 4);

        // override the skip button visibility
        setSkipButtonVisible(true);

        // apply the given alpha values to the slide views
        getSlideViews().forEachView(View::setAlpha);

        // add slides to the activity
        addSlide(new IntroFirstPage());
        addSlide(new IntroSecondPage());
        addSlide(new IntroThirdPage());

    }

    /**
     * Empty, so back never leaves the intro.
     */
    @Override
    public void onBackPressed() {

    }



    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // Written in onDestroy, so the flag is also set when the activity is destroyed before
            // the last slide.
            prefs = getSharedPreferences("rotation_new", 4);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean("intro_hyoujizumi", true);
            edit.apply();
        } catch (Exception e) {
            e.getStackTrace();
        }


    }

    @Override
    public void onStop() {
        super.onStop();

    }
}
