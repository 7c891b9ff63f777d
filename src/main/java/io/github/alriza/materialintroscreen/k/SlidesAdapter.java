package io.github.alriza.materialintroscreen.k;

import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import io.github.alriza.materialintroscreen.SlideFragment;

import java.util.ArrayList;

/**
 * Requires an entry at position, added earlier by addItem(SlideFragment); the list then keeps the instance that
 * super.instantiateItem returned.
 */
public class SlidesAdapter extends FragmentStatePagerAdapter {

    private ArrayList<SlideFragment> slides = new ArrayList<>();

    public SlidesAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        SlideFragment slide = (SlideFragment) super.instantiateItem(container, position);
        this.slides.set(position, slide);
        return slide;
    }

    public boolean isLastSlide(int position) {
        return position == getCount() - 1;
    }

    public int getLastItemPosition() {
        return getCount() - 1;
    }

    public boolean canMoveFurther(int position) {
        SlideFragment slide = getItem(position);
        return !slide.hasPermissionsToAsk() || slide.canMoveFurther();
    }

    @Override
    public SlideFragment getItem(int position) {
        return this.slides.get(position);
    }

    public boolean d(int position) {
        // True only one past the last index, and only when the last entry's hasPermissionsToAsk()
        // is true.
        return position == getCount() && getItem(getCount() - 1).hasPermissionsToAsk();
    }

    @Override
    public int getCount() {
        return slides.size();
    }

    public void addItem(SlideFragment fragment) {
        slides.add(getCount(), fragment);
        notifyDataSetChanged();
    }
}
