/*
 * Orders social accounts so that in-use accounts come before those not in use, then by ascending
 * settings order. Between accounts with the same order, the one whose page ID equals its ID comes
 * first. For example, two in-use accounts both at order 3 put the one with a differing page ID
 * second.
 */
package com.obvara.android.obvara.widgets;

import com.obvara.android.obvara.model.socialaccounts.SocialAccount;

import java.util.Comparator;

public class SocialAccountsInUseAndOrderComparator implements Comparator< SocialAccount> {

    @Override
    public int compare(SocialAccount one, SocialAccount two) {
        int ordered1 = one.getOrderInSettings();
        int ordered2 = two.getOrderInSettings();
        boolean isInUse1 = one.isInUse();
        boolean isInUse2 = two.isInUse();
        if ((isInUse1 && isInUse2) || (!isInUse1 && !isInUse2)) {
            if (ordered1 > ordered2) {
                return 1;
            } else if (ordered1 < ordered2) {
                return -1;
            } else {
                boolean isPage1 = !one.getPageID().equals(one.getId());
                boolean isPage2 = !two.getPageID().equals(two.getId());
                if(isPage1 == isPage2)
                    return 0;
                if(isPage1)
                    return 1;
                if(isPage2)
                    return -1;
                return 0;
            }
        } else if (isInUse1) {
            return -1;
        } else{
            return 1;
        }
    }
}
