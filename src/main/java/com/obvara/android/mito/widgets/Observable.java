/*
 * Declares the observer registry contract; the mObservers field is implicitly static and final, so
 * one map is shared by every implementer.
 */
package com.obvara.android.mito.widgets;

import java.util.HashMap;
import java.util.Map;

public interface Observable {
    public Map<String, Observer> mObservers = new HashMap<String, Observer>();

    public void addObserver(Observer observer);

    public void removeOnBackPressedListener(Observer observer);

    public void notifyObservers();

}
