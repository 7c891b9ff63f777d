package io.github.alriza.materialintroscreen.k;

import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import io.github.alriza.materialintroscreen.SlideFragment;

import java.util.ArrayList;

/**
 * Requires an entry at position, added earlier by a(SlideFragment); the list then keeps the instance that
 * super.instantiateItem returned.
 */
public class SlidesAdapter extends FragmentStatePagerAdapter {

    private ArrayList<SlideFragment> i = new ArrayList<>();

    public SlidesAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        SlideFragment slide = (SlideFragment) super.instantiateItem(container, position);
        this.i.set(position, slide);
        return slide;
    }

    public boolean c(int position) {
        return position == getCount() - 1;
    }

    public int d() {
        return getCount() - 1;
    }

    public boolean e(int position) {
        SlideFragment slide = getItem(position);
        return !slide.e() || slide.h();
    }

    @Override
    public SlideFragment getItem(int position) {
        return this.i.get(position);
    }

    public boolean d(int position) {
        // True only one past the last index, and only when the last entry's e() is true.
        return position == getCount() && getItem(getCount() - 1).e();
    }

    @Override
    public int getCount() {
        return i.size();
    }

    public void a(SlideFragment fragment) {
        i.add(getCount(), fragment);
        notifyDataSetChanged();
    }
}
