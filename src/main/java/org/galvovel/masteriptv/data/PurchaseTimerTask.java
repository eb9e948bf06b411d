/*
 * Polls, on the owner's handler thread, whether the rewarded ad has paid out, and inserts the
 * playlist held in its fields once Tela_1.rewardAmount is 1. It stops itself through
 * owner.timerTask on that payout or when Tela_1.rewardedAdState is 3; otherwise it keeps polling.
 */
package org.galvovel.masteriptv.data;

import android.util.Log;

import java.util.TimerTask;

import org.galvovel.masteriptv.Tela_1;

class PurchaseTimerTask extends TimerTask {
    final ChannelActions owner;
    final  IptvDatabase playlistDb ;
    final  int id;
    final  String title ;
    final  String image ;
    final String link ;
    final  String itens;
    final String titleReal;
    final String  data ;

    PurchaseTimerTask(ChannelActions owner, IptvDatabase playlistDb, int id, String title, String image, String link, String itens, String titleReal, String data) {
        this.owner = owner;
        this.playlistDb = playlistDb;
        this.id = id;
        this.title = title;
        this.image = image;
        this.link = link;
        this.itens = itens;
        this.titleReal = titleReal;
        this.data = data;
    }

    @Override
    public void run() {
        // Posting moves the checks off the Timer thread onto the handler's thread, where the
        // database insert and owner.ticks are touched.
        owner.handler.post(new Runnable() {
            @Override
            public void run() {
                owner.ticks ++;
                if (Tela_1.rewardAmount==1){
                    playlistDb.addChannel(new PlaylistItem(id,title,image, link, itens, titleReal, data));
                    // Cancel goes through owner.timerTask, so it reaches this task only while it
                    // is still the most recently scheduled one.
                    owner.timerTask.cancel();
                }
                if (Tela_1.rewardedAdState==3){
                    owner.timerTask.cancel();
                }
                Log.d("TIMER", String.valueOf(owner.ticks));
            }
        });
    }
}
