package io.github.alriza.materialintroscreen.m;

import java.util.ArrayList;
import java.util.List;

public class e implements io.github.alriza.materialintroscreen.widgets.a_2.j {
    private final io.github.alriza.materialintroscreen.k.a_2 b;
    private List<c_2> c = new ArrayList<>();
    private List<io.github.alriza.materialintroscreen.l.b_2> d = new ArrayList<>();
    private List<b_2> e = new ArrayList<>();

    public e(io.github.alriza.materialintroscreen.k.a_2 adapter) {
        this.b = adapter;
    }

    public e a(c_2 listener) {
        c.add(listener);
        return this;
    }

    @Override
    public void b(int position) {
        // Listeners run in the order they were added.
        for (c_2 listener : c) {
            listener.a(position);
        }
    }

    public e a(io.github.alriza.materialintroscreen.l.b_2 slideAnimator) {
        d.add(slideAnimator);
        return this;
    }

    public e a(b_2 listener) {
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
            for (io.github.alriza.materialintroscreen.l.b_2 slideAnimator : d) {
                slideAnimator.b(positionOffset);
            }
        } else if (b.c(position)) {
            for (io.github.alriza.materialintroscreen.l.b_2 slideAnimator : d) {
                slideAnimator.c(positionOffset);
            }
        } else {
            for (io.github.alriza.materialintroscreen.l.b_2 slideAnimator : d) {
                slideAnimator.a(positionOffset);
            }
        }

        // Scroll listeners run after the animators, with the same position and offset.
        for (b_2 listener : e) {
            listener.a(position, positionOffset);
        }
    }

    private boolean c(int position) {
        return position == 0;
    }
}
