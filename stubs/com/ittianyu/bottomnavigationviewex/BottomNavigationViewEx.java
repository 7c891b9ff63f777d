// Stand-in for the BottomNavigationViewEx library, which no package registry serves. It extends
// Material's BottomNavigationView and holds only the members that MainActivityNew calls.
package com.ittianyu.bottomnavigationviewex;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarItemView;

public class BottomNavigationViewEx extends BottomNavigationView {

    public BottomNavigationViewEx(Context context) {
        super(context);
    }

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomNavigationViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Turns the animated change of the items' layout on or off. */
    public void enableAnimation(boolean enable) {
        ((ViewGroup) getMenuView()).setLayoutTransition(enable ? new LayoutTransition() : null);
    }

    /** With shifting mode off every item shows its label; with it on only the selected one does. */
    public void enableShiftingMode(boolean enable) {
        setLabelVisibilityMode(enable ? LABEL_VISIBILITY_SELECTED : LABEL_VISIBILITY_LABELED);
    }

    /** Lets the items move sideways when the selection changes. */
    public void enableItemShiftingMode(boolean enable) {
        setItemHorizontalTranslationEnabled(enable);
    }

    /** Gives the icon of the item at position its own tint. */
    public void setIconTintList(int position, ColorStateList tint) {
        NavigationBarItemView item = getItemView(position);
        if (item != null) {
            item.setIconTintList(tint);
        }
    }

    /** Gives the label of the item at position its own colour. */
    public void setTextTintList(int position, ColorStateList tint) {
        NavigationBarItemView item = getItemView(position);
        if (item != null) {
            item.setTextColor(tint);
        }
    }

    private NavigationBarItemView getItemView(int position) {
        View child = ((ViewGroup) getMenuView()).getChildAt(position);
        return child instanceof NavigationBarItemView ? (NavigationBarItemView) child : null;
    }
}
