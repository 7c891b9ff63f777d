/*
 * Shows the four-slide introduction. The back button fades in, with its alpha following the
 * position passed to translate, while the system back key is ignored. Whenever onDestroy runs,
 * including after onFinish, it stores "intro_hyoujizumi" as true.
 */
package jp.gartenia.android.rotationcontrol;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import io.github.alriza.materialintroscreen.MaterialIntroActivity;

public class MainIntroActivity extends MaterialIntroActivity {

    private SharedPreferences introPrefs = null;

    @Override
    public void onFinish() {
        // After the library's own handling, finish closes the activity.
        super.onFinish();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        introPrefs = getSharedPreferences("rotation_new", Context.MODE_MULTI_PROCESS);
        setBackButtonVisible(true);

        // The position is used directly as alpha, so the button is invisible at 0 and fully shown
        // at 1.
        getBackButtonTranslationWrapper().setEnterTranslation(new io.github.alriza.materialintroscreen.l.ViewTranslation() {

            @Override
            public void translate(View view, float position) {
                view.setAlpha(position);
            }
        });

        addSlide(new CustomSlideFragment());
        addSlide(new SecondSlideFragment());
        addSlide(new ThirdSlideFragment());
        addSlide(new FourthSlideFragment());

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Reopened here so the write does not depend on onCreate having set the field.
            introPrefs = getSharedPreferences("rotation_new", Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = introPrefs.edit();
            editor.putBoolean("intro_hyoujizumi", true); // intro_hyoujizumi
            editor.apply();
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
    @Override
    public void onBackPressed() {
        // バックキー無効
    }
}
