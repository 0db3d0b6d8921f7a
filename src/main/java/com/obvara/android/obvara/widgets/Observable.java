/*
 * Declares adding, notifying and removing observers. Its map of observers keyed by string is
 * implicitly static and final, so it is one instance shared by every implementer.
 */
package com.obvara.android.obvara.widgets;

import java.util.HashMap;
import java.util.Map;

public interface Observable {
    public static Map<String, Observer> mObservers = new HashMap<String, Observer>();


    void addOnBackPressedObserver(Observer observer);

    void notifyObservers();

    void removeOnBackPressedListener(Observer observer);
}
