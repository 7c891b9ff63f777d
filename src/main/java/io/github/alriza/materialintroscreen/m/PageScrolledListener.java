/*
 * Written for this project in place of the io.github.alriza intro library, which no registry serves.
 */
package io.github.alriza.materialintroscreen.m;

/**
 * Told of every scroll of the pager.
 */
public interface PageScrolledListener {
    void pageScrolled(int position, float positionOffset);
}
