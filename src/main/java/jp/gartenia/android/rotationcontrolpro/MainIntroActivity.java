/*
 * Intro screen that adds three slides in the order one, two, three and finishes itself after its
 * g0 override runs. When destroyed, it marks the intro as shown in "rotation_new".
 */
package jp.gartenia.android.rotationcontrolpro;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

public class MainIntroActivity extends io.github.alriza.materialintroscreen.a {

    private SharedPreferences preferences = null;

    @Override
    public void g0() {
        super.g0();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        preferences = getSharedPreferences("rotation_new", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS );

        Y(true);
        a0().f(View::setAlpha);

        // Add the step views
        W(new IntroSlideOne());
        W(new IntroSlideTwo());
        W(new IntroSlideThree());
    }

    @Override
    public void onBackPressed() {
        // Back is ignored during the intro
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try{
            // intro_hyoujizumi is written on every onDestroy, not only after the last slide, so
            // any exit that destroys this activity also marks the intro as shown.
            preferences = getSharedPreferences("rotation_new", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS );
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("intro_hyoujizumi", true);
            editor.apply();

        } catch (Exception ignored) {
            ignored.getStackTrace();
        }

    }

    @Override
    public void onStop() {
        super.onStop();

    }


}
