/*
 * Orders header buttons so logged buttons come before all others, and buttons in the same group
 * sort by ascending order value. When two logged buttons have equal order, the one that is a page
 * goes after the one that is not. Any other tie compares equal.
 */
package com.obvara.android.obvara.widgets;

import com.obvara.android.obvara.widgets.views.header.EVPButton;
import com.obvara.android.obvara.widgets.views.header.EVPSocialAccountButton;

import java.util.Comparator;

public class HeaderButtonComparator implements Comparator<EVPButton> {

    /**
     * These follow Comparator's sign rule: a positive result puts the first button after the
     * second, and a negative result puts it before.
     */
    private final int P1_AFTER = 1;
    private final int P2_BEFORE = -1;


    @Override
    public int compare(EVPButton evpButton1, EVPButton evpButton2) {
        int o1 = evpButton1.getOrder();
        int o2 = evpButton2.getOrder();
        boolean bothAreLoggedButtons = evpButton1.isLoggedButton() && evpButton2.isLoggedButton();
        boolean noneAreLoggedButton = !evpButton1.isLoggedButton() && !evpButton2.isLoggedButton();
        if (noneAreLoggedButton || bothAreLoggedButtons) {
            if (o1 > o2) {
                return P1_AFTER;
            } else if (o1 < o2) {
                return P2_BEFORE;
            }
            // This is reached only when both buttons are logged, because the groups already match.
            // Each logged button must then be an EVPSocialAccountButton, or the cast throws
            // ClassCastException.
            if (evpButton1.isLoggedButton() || evpButton2.isLoggedButton()) {
                EVPSocialAccountButton ev1 = (EVPSocialAccountButton) evpButton1;
                EVPSocialAccountButton ev2 = (EVPSocialAccountButton) evpButton2;
                if (ev1.isPage() && !ev2.isPage()) {
                    return P1_AFTER;
                } else if (ev2.isPage() && !ev1.isPage()) {
                    return P2_BEFORE;
                }
            }
            return 0;
        } else if (evpButton1.isLoggedButton()) {
            return P2_BEFORE;
        }
        return P1_AFTER;
    }
}
