/*
 * Captures one recent item's fields when its sheet row is bound. On click it hands them, with the
 * clicked view, to RecentsAdapter.playFromSheet, so the values played are those from bind time
 * rather than read back from the list.
 */
package org.galvovel.masteriptv.adapter;

import android.view.View;

/**
 * Row listener of the recents player sheet: plays the captured item through the adapter's
 * playFromSheet, as FavoritesAdapter's lambda does.
 */
public class PlayerLinkClickListener implements View.OnClickListener {
    private final RecentsAdapter adapter;
    private final String link, title, group, linklistas, image, bgImageUrl, posiName;

    public PlayerLinkClickListener(RecentsAdapter adapter, String link, String title, String group, String linklistas,
                                   String image, String bgImageUrl, String posiName) {
        this.adapter = adapter;
        this.link = link;
        this.title = title;
        this.group = group;
        this.linklistas = linklistas;
        this.image = image;
        this.bgImageUrl = bgImageUrl;
        this.posiName = posiName;
    }

    @Override
    public void onClick(View view) {
        adapter.playFromSheet(link, title, group, linklistas, image, bgImageUrl, posiName, view);
    }
}
