/*
 * Keeps tabs in insertion order and tracks the selected position. Selecting deselects every tab,
 * then selects the one at the given position.
 */
package com.obvara.android.obvara.widgets;

import com.obvara.android.obvara.widgets.views.ObvaraTab;

import java.util.ArrayList;
import java.util.List;

public class ObvaraTabManager {


    private List<ObvaraTab> tab = new ArrayList<ObvaraTab>();
    private int currentPosition;

    public int getCurrentTabPosition() {
        return currentPosition;
    }

    public String getCurrentTabName() {
        // Before any selection the position is 0, so this reads the first tab. With no tabs it
        // throws IndexOutOfBoundsException.
        return tab.get(currentPosition).getName();
    }

    public void setSelectedTab(int position) {
        currentPosition = position;
        for (ObvaraTab t : tab) {
            t.setSelected(false);
        }
        // An out-of-range position throws here, after the position has been stored and every tab
        // deselected.
        tab.get(currentPosition).setSelected(true);
    }

    public void addTab(ObvaraTab obvaraTab) {
        tab.add(obvaraTab);
    }
}
