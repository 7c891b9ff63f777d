/*
 * Listener contract with one callback for a choice and one for cancelling.
 */
package jp.gartenia.android.rotationcontrol;

public interface Callback {
    void onSelected();
    void onCancelled();
}
