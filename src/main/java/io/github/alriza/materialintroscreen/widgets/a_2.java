/*
 * Written for this project in place of the io.github.alriza intro library, which no registry serves.
 */
package io.github.alriza.materialintroscreen.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The intro's pager, telling its page changes through j.
 */
public class a_2 extends ViewPager {

    public interface j {
        void a(int state);

        void b(int position);

        void a(int position, float positionOffset, int positionOffsetPixels);
    }

    public a_2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void a(final j listener) {
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                listener.a(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                listener.b(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                listener.a(state);
            }
        });
    }
}
