// Stand-in for the Google Cast framework (Play services absent): the Cast button is the menu item
// itself, shown; with no Cast device, pressing it finds nothing.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

public final class CastButtonFactory {
    private CastButtonFactory() {
    }

    public static MenuItem setUpMediaRouteButton(Context context, Menu menu, int menuResourceId) {
        MenuItem item = menu.findItem(menuResourceId);
        if (item == null) {
            throw new IllegalArgumentException("menu doesn't contain a menu item whose ID is " + menuResourceId + ".");
        }
        // This stub always shows the item, whereas the Cast library sets up the item's media-route
        // action provider.
        item.setVisible(true);
        return item;
    }
}
