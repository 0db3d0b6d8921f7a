/*
 * Orders plugins for display. When exactly one plugin of the pair is logged in, it sorts first.
 * Otherwise the lower settings order comes first, and on equal order a pages plugin sorts after a
 * non-pages one. Login state is read from the engine's plugin of the same kind, not from the
 * compared objects.
 */
package com.obvara.android.mito.widgets;

import android.content.Context;

import com.obvara.android.mito.MitoEngine;
import com.obvara.android.mito.plugins.MitoPlugin;

import java.util.Comparator;

/**
 * Compares two {@link MitoPlugin}s to define which is on top of view
 */
public class PluginOrderComparator implements Comparator<MitoPlugin> {

    private final MitoEngine mitoEngine;

    /**
     * The engine instance is fetched once and reused for every comparison.
     */
    public PluginOrderComparator(final Context context) {
        this.mitoEngine = MitoEngine.getInstance(context);
    }

    @Override
    public int compare(MitoPlugin mitoPlugin1, MitoPlugin mitoPlugin2) {
        final int DISPLACE = 1;
        final int NOTHING = 0;

        final int order1 = mitoPlugin1.getOrderInSettings();
        final int order2 = mitoPlugin2.getOrderInSettings();

        // getPluginByKind must return non-null for each compared kind, or isLoggedIn below throws
        // NullPointerException.
        final MitoPlugin plugin1 = mitoEngine.getPluginByKind(mitoPlugin1.kind());
        final MitoPlugin plugin2 = mitoEngine.getPluginByKind(mitoPlugin2.kind());

        final boolean logged1 = plugin1.isLoggedIn();
        final boolean logged2 = plugin2.isLoggedIn();

        final boolean bothLogged = logged1 && logged2;
        final boolean anyLogged = logged1 || logged2;

        int result;

        // Only when exactly one is logged in, the logged-in plugin goes first
        if (!anyLogged || bothLogged) {
            if (order1 > order2) {
                result = DISPLACE;
            } else if (order1 < order2) {
                result = -DISPLACE;
            } else {
                // With equal orders, for example both 3, a pages plugin against a non-pages one
                // gives 1, so the pages plugin goes after; two of the same kind give 0.
                if (mitoPlugin1.isPagesPlugin()) {
                    result = mitoPlugin2.isPagesPlugin() ? NOTHING : DISPLACE;
                } else {
                    result = mitoPlugin2.isPagesPlugin() ? -DISPLACE : NOTHING;
                }
            }
        } else {
            // For example, if only plugin2 is logged in the result is 1, which places plugin2
            // first whatever the orders are.
            result = logged1 ? -DISPLACE : DISPLACE;
        }

        return result;
    }
}
