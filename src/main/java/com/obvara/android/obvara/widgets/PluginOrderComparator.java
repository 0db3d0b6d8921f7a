/*
 * Orders network buttons with logged-in plugins first, then by ascending settings order, looking
 * up each button's plugin by kind in the MitoEngine.
 */
package com.obvara.android.obvara.widgets;

import android.content.Context;

import com.obvara.android.mito.MitoEngine;
import com.obvara.android.mito.plugins.MitoPlugin;

import java.util.Comparator;

public class PluginOrderComparator implements Comparator<EVPNetworkButton> {

	private final int P1_AFTER =  1;
    private final int P2_BEFORE = -1;
    private final MitoEngine mitoEngine;


    public PluginOrderComparator(Context aContext) {
		this.mitoEngine = MitoEngine.getInstance(aContext);
	}

	@Override
	public int compare(EVPNetworkButton p1, EVPNetworkButton p2) {
		int result = P2_BEFORE;
		int p1Order = p1.getOrder(), p2Order = p2.getOrder();
		MitoPlugin plugin1 = mitoEngine.getPluginByKind(p1.getKind());
		MitoPlugin plugin2 = mitoEngine.getPluginByKind(p2.getKind());
		boolean p1LoggedIn = plugin1.isLoggedIn();
		boolean p2LoggedIn = plugin2.isLoggedIn();
		boolean bothLoggedIn = p1LoggedIn && p2LoggedIn;
		boolean noneLoggedIn = !p1LoggedIn && !p2LoggedIn;
		// Example: orders 2 and 5 give -1. With equal orders, p1 a page and p2 not gives 1, equal
		// page flags give 0, and p1 not a page with p2 a page keeps the initial -1. When only p2
		// is logged in the result is 1; when only p1 is, it stays -1.
		if(noneLoggedIn || bothLoggedIn){
			if(p1Order>p2Order)
				result = P1_AFTER;
			else if(p1Order<p2Order)
				result= P2_BEFORE;
			else if(p1.isPage() && !p2.isPage())
				result= P1_AFTER;
			else if(p1.isPage() == p2.isPage())
				result= 0;
		}else if(!p1LoggedIn){
			result = P1_AFTER;
		}
		return result;
	}

	
}
