/*
 * Builds a Playlist from a source string by giving the shared PlaylistParser instance a listener
 * that stores the header and appends each channel as it is reported. The playlist is returned once
 * parse returns, holding whatever the listener received by then.
 */
package org.galvovel.masteriptv.model;

public class PlaylistLoader {

    public static Playlist loadPlaylist(String source) {
        Playlist playlist = new Playlist();

        PlaylistListener listener = new PlaylistListener() {

            @Override
            public void onItem(Channel item) {
                playlist.addItem(item);
            }

            @Override
            public void onHeader(PlaylistHeader header) {
                playlist.setHeader(header);
            }
        };

        PlaylistParser.getInstance().parse(source, listener);
        return playlist;
    }
}
