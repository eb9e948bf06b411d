/*
 * Adds, updates and removes entries in the playlist, favorites and recent-item stores, and shows a
 * toast for most outcomes. Without a stored purchase flag, a new playlist is added only while
 * fewer than six are stored. Past that limit a dialog offers a rewarded video. Watching it
 * schedules a PurchaseTimerTask that shares this object's handler, timer, timerTask and ticks, and
 * that task performs the deferred insert. Storage failures are caught and printed rather than
 * passed to the caller.
 */
package org.galvovel.masteriptv.data;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import org.galvovel.masteriptv.R;
import org.galvovel.masteriptv.Tela_1;

public class ChannelActions {

    /**
     * UI and purchase state shared across calls on the same instance. showBuyDialog reassigns the
     * dialog and both buttons each time, and addPlaylist overwrites purchaseStatus on each
     * non-duplicate add.
     */
    Dialog dialog;
   TextView videoButton,buyButton;
   String purchaseStatus;

    /**
     * Only the video button can be reached, because the buy button is hidden before the dialog is
     * shown. The arguments are passed through unchanged so the playlist row can be inserted later.
     */
    private void showBuyDialog(Context context,IptvDatabase playlistDb, int id, String title, String image, String link, String itens, String titleReal, String data) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.custom_dialogbuy);
        videoButton  = (TextView) dialog.findViewById(R.id.tvvideo);
        buyButton = (TextView) dialog.findViewById(R.id.tvbuy);


        // Inside this lambda, this is the ChannelActions instance, so the task can reach handler,
        // ticks and timerTask through it.
        videoButton.setOnClickListener(view -> {
            if (Tela_1.rewardedAdState==1) {
                Tela_1.showRewardedAd();
                timerTask = new PurchaseTimerTask(this,playlistDb,id,title,image,link,itens,titleReal,data);
                // The first poll runs after 500 ms and then every 3000 ms until the task cancels
                // itself.
                timer.schedule(timerTask, 500, 3 * 1000);
            }else{
                Toast.makeText(context, R.string.nenhum_v, Toast.LENGTH_SHORT).show();
                // Hiding the button stops further taps on it, but the dialog is dismissed right
                // after anyway.
                videoButton.setVisibility(View.INVISIBLE);
            }
            dialog.dismiss();
        });
        buyButton.setVisibility(View.INVISIBLE);

        buyButton.setOnClickListener(view -> {
            // The app-wide broadcast "act_buy" is sent; whichever receiver is registered for that
            // action handles the purchase.
            Intent intent = new Intent("act_buy");
            context.sendBroadcast(intent);
            dialog.dismiss();
        });


        dialog.show();
    }



    public ChannelActions() {
    }

    /**
     * The toast sits outside the try block, so it shows even when updateChannel throws.
     */
    public  void updateItem(Context context,IptvDatabase playlistDb, int id, String title, String image, String link, String itens, String titleReal, String data) {
        try {
            playlistDb.updateChannel(id,title,image, link, itens, titleReal, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Toast.makeText(context, R.string.updated, Toast.LENGTH_SHORT).show();
    }

    /**
     * Same update as updateItem but shows no toast, for callers that update in bulk or in the
     * background.
     */
    public  void updateItemSilently(Context context,IptvDatabase playlistDb, int id, String title, String image, String link, String itens, String titleReal, String data) {
        try {
            playlistDb.updateChannel(id,title,image, link, itens, titleReal, data);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public  void removePlaylist(Context context,IptvDatabase playlistDb,String link) {

        try {
            playlistDb.deleteByLink(link);
            // The toast is skipped when deleteByLink throws, because it follows the delete inside
            // the try block.
            Toast.makeText(context, R.string.sucesso, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
                e.printStackTrace();
        }

    }

     public  void removeFavorite(Context context,FavoritesDatabase favoritesDb,String title) {
        try {
            // The row count returned by the delete is ignored, so the toast shows even when no
            // title matched.
            favoritesDb.deleteFavoriteByTitle(title);
            Toast.makeText(context, R.string.item_del, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public  void removePositionedItem(Context context,RecentDatabase recentDb,String title) {
        try {
            recentDb.deleteByTitle(title);
            Toast.makeText(context, R.string.item_del, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    public  void addPlaylist(Context context,IptvDatabase playlistDb, int id, String title, String image, String link,  String itens,String titleReal,String data) {
        try {
            // A link counts as present only when findLink returns a string equal to it; any other
            // return value falls through to the add path.
            if (playlistDb.findLink(link,context).equals(link)){
                Toast.makeText(context, R.string.ja_add, Toast.LENGTH_SHORT).show();
            }else{
                if (playlistDb.getAllChannels().size()==0){
                    // The table is reset through onUpgrade before the first insert; no rows can be
                    // lost because it is already empty. No limit applies on this path.
                    playlistDb.onUpgrade(playlistDb.getWritableDatabase(),1,1);
                    playlistDb.addChannel(new PlaylistItem(id,title,image, link, itens, titleReal, data));
                }else{
                    if (playlistDb.findLink(link,context).equals(link)){
                        Toast.makeText(context, R.string.ja_add, Toast.LENGTH_SHORT).show();
                    }else{
                        // "nulos" is both the default for a missing key and the not-purchased
                        // value. Example: with 5 playlists stored, the 6th is added; with 6
                        // stored, the dialog appears and nothing is inserted now.
                        SharedPreferences prefs = context.getSharedPreferences("pref_IPTV", 0);
                        purchaseStatus = prefs.getString("pursh", "nulos");
                        if (purchaseStatus.equals("nulos")){
                            if (playlistDb.getAllChannels().size()>=6){
                                showBuyDialog(context, playlistDb, id, title,image, link, itens,titleReal,data);
                            }else {
                                playlistDb.addChannel(new PlaylistItem(id,title,image, link, itens, titleReal, data));
                                Toast.makeText(context, R.string.lista_adicionada, Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            playlistDb.addChannel(new PlaylistItem(id,title,image, link, itens, titleReal, data));
                            Toast.makeText(context, R.string.lista_adicionada, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public  void addFavorite(Context context,FavoritesDatabase favoritesDb, int id, String title, String image, String link, String linklistas, String group, String data) {
        try {
            // findTitleMatch returns the first title containing the input, so only an exact first
            // hit blocks the add. Example: with "News HD" stored, adding "News" gets "News HD"
            // back, which does not equal "News", so it is inserted.
            if (favoritesDb.findTitleMatch(title,context).equals(title)){
                Toast.makeText(context, R.string.ja_add_fav, Toast.LENGTH_SHORT).show();
            }else {
                if (favoritesDb.getAllFavorites().size()==0){
                    // onUpgrade drops and recreates the favorites table, so the first favorite
                    // goes into a fresh table.
                    favoritesDb.onUpgrade(favoritesDb.getWritableDatabase(),1,1);
                    favoritesDb.addFavorite(new FavoriteItem(id,title,image,link,linklistas,group,data));
                    Toast.makeText(context, R.string.favo_sucess, Toast.LENGTH_SHORT).show();
                }else{
                    favoritesDb.addFavorite(new FavoriteItem(id,title,image,link,linklistas,group,data));
                    Toast.makeText(context, R.string.favo_sucess, Toast.LENGTH_SHORT).show();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handler() binds to the Looper of the thread that builds this object, so that thread needs a
     * Looper. The timer task posts its checks back to that thread.
     */
    final Handler handler = new Handler();
    /**
     * timerTask holds only the most recently scheduled task, and the task cancels itself through
     * it. ticks counts polling rounds for the log.
     */
    Timer timer = new Timer();
    TimerTask timerTask;
    Tela_1 screen = new Tela_1();
    int ticks = 0;


    public  void  addPositionedItem(Context context,RecentDatabase recentDb, int id, String title, String image, String link, String linklistas, String group, String data, String position) {
        try {
            // When the title is found, the stored entry is deleted before the new one with its
            // position is inserted, so the title is re-added with the new position rather than
            // stored a second time. The inner catch keeps a failure here from reaching the outer
            // handler.
            if (recentDb.findTitle(title,context).equals(title)){

                try {
                    recentDb.deleteByTitle(title);
                    if (recentDb.getAllRecents().size()!=0){
                        recentDb.addRecent(new PositionedItem(id,title,image,link,linklistas,group,data,position));
                    }else
                    {
                        // An empty store is reset through onUpgrade before its first insert, as in
                        // addPlaylist and addFavorite.
                        recentDb.onUpgrade(recentDb.getWritableDatabase(),1,1);
                        recentDb.addRecent(new PositionedItem(id,title,image,link,linklistas,group,data,position));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else {

                if (recentDb.getAllRecents().size()!=0){
                    recentDb.addRecent(new PositionedItem(id,title,image,link,linklistas,group,data,position));
                }else
                {
                    recentDb.onUpgrade(recentDb.getWritableDatabase(),1,1);
                    recentDb.addRecent(new PositionedItem(id,title,image,link,linklistas,group,data,position));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
