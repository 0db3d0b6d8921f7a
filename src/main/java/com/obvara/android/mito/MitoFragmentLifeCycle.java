/*
 * Callbacks that MitoFragment fires when its page gains or loses menu visibility.
 */
package com.obvara.android.mito;

public interface MitoFragmentLifeCycle {

    public void onPauseFragment();

    public void onResumeFragment();

}
