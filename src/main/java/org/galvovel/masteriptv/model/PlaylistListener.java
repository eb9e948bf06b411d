/*
 * Callbacks through which a parser hands over the header and each channel.
 */
package org.galvovel.masteriptv.model;

public interface PlaylistListener {
    void onItem(Channel item);

    void onHeader(PlaylistHeader header);
}
