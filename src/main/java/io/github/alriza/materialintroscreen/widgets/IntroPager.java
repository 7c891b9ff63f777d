/*
 * Written for this project in place of the io.github.alriza intro library, which no registry serves.
 */
package io.github.alriza.materialintroscreen.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The intro's pager, telling its page changes through PageListener.
 */
public class IntroPager extends ViewPager {

    /**
     * Mirrors the three callbacks of ViewPager's OnPageChangeListener with the same arguments, so
     * implementers need no ViewPager listener type.
     */
    public interface PageListener {
        void onPageScrollStateChanged(int state);

        void onPageSelected(int position);

        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
    }

    /**
     * The two-argument constructor is the one layout inflation calls, which is how the activity's
     * layout creates this pager.
     */
    public IntroPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each call wraps the listener in a new OnPageChangeListener, so passing the same listener
     * twice delivers every event twice.
     */
    public void addPageListener(final PageListener listener) {
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                listener.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                listener.onPageScrollStateChanged(state);
            }
        });
    }
}
