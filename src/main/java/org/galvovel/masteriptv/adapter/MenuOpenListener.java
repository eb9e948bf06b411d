/*
 * Holds one row's adapter, anchor view and channel values, captured at bind time. On click it
 * shows the options popup at that view and hands itself to a new MenuItemListener, so the chosen
 * item acts on those captured values.
 */
package org.galvovel.masteriptv.adapter;

import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.galvovel.masteriptv.R;

class MenuOpenListener implements View.OnClickListener {
    final ChannelAdapter3 adapter;
    final TextView anchor;
    final String name;
    final String imageUrl;
    final String link;
    final String category;

    MenuOpenListener(ChannelAdapter3 adapter, TextView anchor, String name, String imageUrl, String link, String category) {
        this.adapter = adapter;
        this.anchor = anchor;
        this.name = name;
        this.imageUrl = imageUrl;
        this.link = link;
        this.category = category;
    }

    @Override
    public void onClick(View v) {
        PopupMenu popup = new PopupMenu(adapter.context, anchor);
        popup.inflate(R.menu.menu_opt);
        popup.setOnMenuItemClickListener(new MenuItemListener(this));
        popup.show();
    }
}
