package io.github.alriza.materialintroscreen.m;

import java.util.ArrayList;
import java.util.List;

public class PageChangeDispatcher implements io.github.alriza.materialintroscreen.widgets.IntroPager.PageListener {
    private final io.github.alriza.materialintroscreen.k.SlidesAdapter b;
    private List<PageSelectedListener> c = new ArrayList<>();
    private List<io.github.alriza.materialintroscreen.l.ViewTranslationWrapper> d = new ArrayList<>();
    private List<PageScrolledListener> e = new ArrayList<>();

    public PageChangeDispatcher(io.github.alriza.materialintroscreen.k.SlidesAdapter adapter) {
        this.b = adapter;
    }

    public PageChangeDispatcher a(PageSelectedListener listener) {
        c.add(listener);
        return this;
    }

    @Override
    public void b(int position) {
        // Listeners run in the order they were added.
        for (PageSelectedListener listener : c) {
            listener.a(position);
        }
    }

    public PageChangeDispatcher a(io.github.alriza.materialintroscreen.l.ViewTranslationWrapper slideAnimator) {
        d.add(slideAnimator);
        return this;
    }

    public PageChangeDispatcher a(PageScrolledListener listener) {
        e.add(listener);
        return this;
    }

    /**
     * Scroll state changes are ignored.
     */
    @Override
    public void a(int state) {
    }

    @Override
    public void a(int position, float positionOffset, int positionOffsetPixels) {
        // Position 0 uses b, the adapter's last index uses c, and all others use a. With a single
        // page, the first-page branch wins.
        if (c(position)) {
            for (io.github.alriza.materialintroscreen.l.ViewTranslationWrapper slideAnimator : d) {
                slideAnimator.b(positionOffset);
            }
        } else if (b.c(position)) {
            for (io.github.alriza.materialintroscreen.l.ViewTranslationWrapper slideAnimator : d) {
                slideAnimator.c(positionOffset);
            }
        } else {
            for (io.github.alriza.materialintroscreen.l.ViewTranslationWrapper slideAnimator : d) {
                slideAnimator.a(positionOffset);
            }
        }

        // Scroll listeners run after the animators, with the same position and offset.
        for (PageScrolledListener listener : e) {
            listener.a(position, positionOffset);
        }
    }

    private boolean c(int position) {
        return position == 0;
    }
}
