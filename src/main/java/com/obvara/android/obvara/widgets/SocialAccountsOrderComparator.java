/*
 * Orders social accounts by ascending settings order and, on equal order, puts accounts that are
 * not pages before pages. Two pages, or two non-pages, with the same order compare as equal.
 */
package com.obvara.android.obvara.widgets;

import com.obvara.android.obvara.model.socialaccounts.SocialAccount;

import java.util.Comparator;

public class SocialAccountsOrderComparator implements Comparator< SocialAccount> {

    @Override
    public int compare(SocialAccount lhs, SocialAccount rhs) {
        int one;
        int other;
        one = lhs.getOrderInSettings();
        other = rhs.getOrderInSettings();
        if (one<other)
            return -1;
        else if(one>other)
            return 1;
        else{
            boolean isPage1 = lhs.isAPage();
            boolean isPage2 = rhs.isAPage();
            if(isPage1 && !isPage2)
                return 1;
            if(isPage2 && !isPage1)
                return -1;
            return 0;
        }
    }
}
