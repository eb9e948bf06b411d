/*
 * Handles the choice made in a row's options menu, reaching the row's values and the adapter
 * through the MenuOpenListener that opened it. One item builds a mail intent to a fixed address,
 * limited to one mail app's package, with the channel name in the subject. Another adds the
 * channel as a favourite under a new id. The third toggles the channel's parental entry through
 * the adapter. Every branch returns false.
 */
package org.galvovel.masteriptv.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MenuItem;
import android.widget.PopupMenu;
import android.widget.Toast;

import org.galvovel.masteriptv.R;
import org.galvovel.masteriptv.TimeUtils;

class MenuItemListener implements PopupMenu.OnMenuItemClickListener {
    final MenuOpenListener openListener;

    MenuItemListener(MenuOpenListener openListener) {
        this.openListener = openListener;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_denun:
                Intent email = new Intent("android.intent.action.SEND");
                email.setType("message/rfc822");
                email.setPackage("com.google.android.gm");
                email.putExtra("android.intent.extra.EMAIL", new String[]{"reports@mail.example"});
                email.putExtra("android.intent.extra.SUBJECT", this.openListener.adapter.context.getResources().getString(R.string.denun) + ' ' + this.openListener.name);
                email.putExtra("android.intent.extra.TEXT", this.openListener.adapter.context.getResources().getString(R.string.tenho));

                try {
                    this.openListener.adapter.context.startActivity(Intent.createChooser(email, this.openListener.adapter.context.getResources().getString(R.string.enviar)));
                } catch (ActivityNotFoundException e) {
                    // Raised when no activity can handle the intent; the user gets a short message
                    // instead.
                    Toast.makeText(this.openListener.adapter.context, this.openListener.adapter.context.getResources().getString(R.string.ntem), Toast.LENGTH_SHORT).show();
                }

                return false;
            case R.id.action_fav:
                SharedPreferences favPrefs = this.openListener.adapter.context.getSharedPreferences("idfav", Context.MODE_PRIVATE);
                // Favourite ids come from a counter in the "idfav" file. The next id is the stored
                // one plus 1, so it starts at 1 when nothing is stored, and it is saved only after
                // addFavorite returns.
                int faveritado = favPrefs.getInt("id", 0) + 1;
                String currentDate = TimeUtils.currentDate();
                this.openListener.adapter.channelActions.addFavorite(this.openListener.adapter.context, this.openListener.adapter.database, faveritado, this.openListener.name, this.openListener.imageUrl, this.openListener.link, this.openListener.adapter.context.getString(R.string.dos_fav), this.openListener.category, currentDate);
                SharedPreferences.Editor preferencesEditor = this.openListener.adapter.context.getSharedPreferences("idfav", Context.MODE_PRIVATE).edit();
                preferencesEditor.putInt("id", faveritado);
                preferencesEditor.apply();
                return false;
            case R.id.action_parent:
                // Uses the channel name captured when the row was bound, not the adapter's shared
                // channelName field.
                this.openListener.adapter.toggleParental(this.openListener.name);
                break;
            default:
                return false;
        }

        return false;
    }
}
