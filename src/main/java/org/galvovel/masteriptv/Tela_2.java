/*
 * Shows one saved playlist and starts playback of a tapped channel. onCreate parses the local M3U
 * named by the "path" extra and points the guide service at the playlist's XMLTV URL when it has
 * one. It then fills the RecyclerView as a list or a three-column grid. link keeps the "link"
 * extra so playChannel can attach the playlist's address to each MediaItem it builds.
 */
package org.galvovel.masteriptv;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

import org.galvovel.masteriptv.adapter.ChannelAdapter2;
import org.galvovel.masteriptv.ccst.media.MediaItem;
import org.galvovel.masteriptv.ccst.player.SearchState;
import org.galvovel.masteriptv.model.Channel;
import org.galvovel.masteriptv.model.Playlist;
import org.galvovel.masteriptv.model.PlaylistHeader;
import org.galvovel.masteriptv.model.PlaylistLoader;
import org.galvovel.masteriptv.repassXML.XMLParserService;

/**
 * A saved playlist's channels. PlaylistAdapter starts it with the extras id, titulo, titulo_real,
 * imagem, link, itens, data and path (the local M3U file).
 */
public class Tela_2 extends AppCompatActivity {

    /**
     * Set in onCreate before any row can be tapped; playChannel copies it into
     * MediaItem.setLinkList.
     */
    private String link;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tela_2);

        Intent intent = getIntent();
        setTitle(intent.getStringExtra("titulo"));
        link = intent.getStringExtra("link");

        Playlist playlist = PlaylistLoader.loadPlaylist(intent.getStringExtra("path"));

        // A guide named in the #EXTM3U line becomes the one the EPG service downloads.
        PlaylistHeader header = playlist.getHeader();
        // A playlist with no guide attribute on an #EXTM3U line skips this step and leaves the
        // stored URL and the service alone.
        if (header != null && header.getUrlTvg() != null) {
            // another guide than the stored one: the kept guide files go, so the service downloads it
            if (!header.getUrlTvg().equals(getSharedPreferences("epgurl", Context.MODE_PRIVATE).getString("epgurl", "noepg"))) {
                // listFiles gives null when the check folder does not exist yet, hence the guard.
                File[] kept = new File(getCacheDir(), "check").listFiles();
                if (kept != null) for (File file : kept) file.delete();
            }
            // The URL is written and the service started on every open with a guide, whether it
            // changed or not.
            getSharedPreferences("epgurl", Context.MODE_PRIVATE).edit().putString("epgurl", header.getUrlTvg()).apply();
            startService(new Intent(this, XMLParserService.class));
        }

        // "gridlist" true is the list, as in ChannelAdapter2.onCreateViewHolder.
        RecyclerView channelList = findViewById(R.id.channel_list);
        // A missing preference defaults to true, the single-column list.
        if (getSharedPreferences("gridlist", Context.MODE_PRIVATE).getBoolean("gridlist", true)) {
            channelList.setLayoutManager(new LinearLayoutManager(this));
        } else {
            channelList.setLayoutManager(new GridLayoutManager(this, 3));
        }
        channelList.setAdapter(new ChannelAdapter2(this, playlist.getItems().toArray(new Channel[0])));
    }

    /**
     * Opens the app's player with the channel, as FavoritesAdapter.playFromSheet does: ".m3u8"
     * links go to SearchState, every other link to HlsPlayerActivity.
     */
    public void playChannel(Context context, Channel channel) {
        String url = channel.getUrl();
        String contentType = "video/*";
        if (url.contains(".mp4"))
            contentType = "video/mp4";
        else if (url.contains(".m3u8"))
            contentType = "video/mp4; codecs=\"avc1.640029, mp4a.40.2\"";

        MediaItem media = new MediaItem();
        media.setMovieUrls(url);
        media.setTitle(channel.getName());
        media.setSubtitle(channel.getCategory());
        media.setStudio("");
        media.addImage(channel.getLogo());
        media.addImage(channel.getLogo());
        media.setContentType(contentType);
        // the name the player's guide search looks for
        String tvgId = channel.getTvgId();
        // Example: a channel with tvg-id "news.br" gets "news.br"; one with no or an empty tvg-id
        // gets its display name, e.g. "Filmes 24h".
        media.setPosiName(tvgId != null && !tvgId.isEmpty() ? tvgId : channel.getName());
        media.setLinkList(link);
        media.setPosition(-1);

        Intent playerIntent;
        // Routing uses the same ".m3u8" substring test as the content type. An HLS link opens
        // SearchState, and everything else, MP4 included, opens HlsPlayerActivity.
        if (url.contains(".m3u8")) {
            playerIntent = new Intent(context, SearchState.class);
        } else {
            playerIntent = new Intent(context, HlsPlayerActivity.class);
        }
        playerIntent.putExtra("media", media.toBundle());
        playerIntent.putExtra("shouldStart", false);
        context.startActivity(playerIntent);
    }
}
