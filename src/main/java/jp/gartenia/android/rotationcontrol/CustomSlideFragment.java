/*
 * A slide page for the material intro screen library that inflates its own layout and gives the
 * library color resource IDs for the page background and its buttons.
 */
package jp.gartenia.android.rotationcontrol;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.github.alriza.materialintroscreen.SlideFragment;

public class CustomSlideFragment extends SlideFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_custom_slide, container, false);
    }

    /**
     * Returns a color resource ID, not a resolved color value; the same holds for buttonsColor
     * below.
     */
    @Override
    public int backgroundColor() {
        return R.color.custom_slide_background;
    }

    @Override
    public int buttonsColor() {
        return R.color.custom_slide_buttons;
    }

}
