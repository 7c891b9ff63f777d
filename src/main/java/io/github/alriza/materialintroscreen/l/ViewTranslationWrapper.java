/*
 * Pairs one view with enter, default and exit ViewTranslation strategies and an optional error
 * animation. PageChangeDispatcher calls one of the three translate methods on each scroll, chosen
 * by page position, and passes the scroll offset; the chosen strategy then moves the view. Setters
 * return the wrapper, so subclass constructors can chain them to replace the defaults.
 */
package io.github.alriza.materialintroscreen.l;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import io.github.alriza.materialintroscreen.l.c.NoTranslation;

public class ViewTranslationWrapper {
    private ViewTranslation enterTranslation;
    private ViewTranslation exitTranslation;
    private ViewTranslation defaultTranslation;
    /**
     * Stays null until a non-zero resource is passed; error() then does nothing.
     */
    private Animation errorAnimation;
    private View view;

    /**
     * The enter and exit translations default to NoTranslation. The default translation stays null
     * until setDefaultTranslation sets it, so defaultTranslate needs that call first.
     */
    public ViewTranslationWrapper(View view) {
        this.view = view;
        enterTranslation = new NoTranslation();
        exitTranslation = new NoTranslation();
        setErrorAnimation(0);
    }

    public ViewTranslationWrapper setDefaultTranslation(ViewTranslation transform) {
        defaultTranslation = transform;
        return this;
    }

    public ViewTranslationWrapper setEnterTranslation(ViewTranslation transform) {
        enterTranslation = transform;
        return this;
    }

    public ViewTranslationWrapper setExitTranslation(ViewTranslation transform) {
        exitTranslation = transform;
        return this;
    }

    /**
     * 0 means no animation and keeps any loaded one; the constructor's setErrorAnimation(0) loads nothing.
     */
    public ViewTranslationWrapper setErrorAnimation(int resource) {
        if (resource != 0) {
            errorAnimation = AnimationUtils.loadAnimation(view.getContext(), resource);
        }
        return this;
    }

    public void enterTranslate(float positionOffset) {
        enterTranslation.translate(view, positionOffset);
    }

    public void exitTranslate(float positionOffset) {
        exitTranslation.translate(view, positionOffset);
    }

    public void defaultTranslate(float positionOffset) {
        defaultTranslation.translate(view, positionOffset);
    }

    /**
     * BlockedNextClickListener calls this on a blocked next tap; it plays the loaded animation on
     * the wrapped view.
     */
    public void error() {
        if (errorAnimation != null) {
            view.startAnimation(errorAnimation);
        }
    }
}
