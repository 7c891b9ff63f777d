/*
 * Fans the pager's callbacks out to registered listeners. A selection goes to each
 * PageSelectedListener. A scroll first moves every ViewTranslationWrapper and then reaches each
 * PageScrolledListener. Registration methods return the dispatcher for chaining, and the lists are
 * only ever appended to. The adapter serves only to find the last position.
 */
package io.github.alriza.materialintroscreen.m;

import java.util.ArrayList;
import java.util.List;

public class PageChangeDispatcher implements io.github.alriza.materialintroscreen.widgets.IntroPager.PageListener {
    /**
     * Read at every scroll, so adding slides later moves the position where the exit translation
     * applies.
     */
    private final io.github.alriza.materialintroscreen.k.SlidesAdapter adapter;
    private List<PageSelectedListener> selectedListeners = new ArrayList<>();
    private List<io.github.alriza.materialintroscreen.l.ViewTranslationWrapper> translationWrappers = new ArrayList<>();
    private List<PageScrolledListener> scrolledListeners = new ArrayList<>();

    public PageChangeDispatcher(io.github.alriza.materialintroscreen.k.SlidesAdapter adapter) {
        this.adapter = adapter;
    }

    public PageChangeDispatcher registerPageSelectedListener(PageSelectedListener listener) {
        selectedListeners.add(listener);
        return this;
    }

    @Override
    public void onPageSelected(int position) {
        // Listeners run in the order they were added.
        for (PageSelectedListener listener : selectedListeners) {
            listener.pageSelected(position);
        }
    }

    public PageChangeDispatcher registerViewTranslationWrapper(io.github.alriza.materialintroscreen.l.ViewTranslationWrapper slideAnimator) {
        translationWrappers.add(slideAnimator);
        return this;
    }

    public PageChangeDispatcher registerOnPageScrolled(PageScrolledListener listener) {
        scrolledListeners.add(listener);
        return this;
    }

    /**
     * Scroll state changes are ignored.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * ViewPager reports the left-hand page of the pair in view. With four pages, a swipe between
     * pages 1 and 2 reports position 1 and uses defaultTranslate, and a swipe between 0 and 1
     * reports 0 and uses enterTranslate. The exit branch runs only once position reaches 3.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Position 0 uses the enter translation, the adapter's last index the exit one, and all others
        // the default one. With a single
        // page, the first-page branch wins.
        if (isFirstSlide(position)) {
            for (io.github.alriza.materialintroscreen.l.ViewTranslationWrapper slideAnimator : translationWrappers) {
                slideAnimator.enterTranslate(positionOffset);
            }
        } else if (adapter.isLastSlide(position)) {
            for (io.github.alriza.materialintroscreen.l.ViewTranslationWrapper slideAnimator : translationWrappers) {
                slideAnimator.exitTranslate(positionOffset);
            }
        } else {
            for (io.github.alriza.materialintroscreen.l.ViewTranslationWrapper slideAnimator : translationWrappers) {
                slideAnimator.defaultTranslate(positionOffset);
            }
        }

        // Scroll listeners run after the animators, with the same position and offset.
        for (PageScrolledListener listener : scrolledListeners) {
            listener.pageScrolled(position, positionOffset);
        }
    }

    private boolean isFirstSlide(int position) {
        return position == 0;
    }
}
