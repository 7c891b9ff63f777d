/*
 * Written for this project in place of the io.github.alriza intro library, which no registry serves.
 */
package io.github.alriza.materialintroscreen.m;

/**
 * Told when a page is selected.
 */
public interface PageSelectedListener {
    void pageSelected(int position);
}
