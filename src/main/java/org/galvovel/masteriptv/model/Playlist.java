/*
 * Holds a parsed playlist: an optional header plus its channels in the order they were added.
 * Channels are appended one at a time or in bulk, and toString prints the header, or "No header"
 * when none is set, followed by one line per channel.
 */
package org.galvovel.masteriptv.model;

import java.util.LinkedList;
import java.util.List;

public class Playlist {

    private PlaylistHeader header;

    private List<Channel> items = new LinkedList<>();

    /**
     * Protected, so instances come from this package, as in PlaylistLoader, or from subclasses.
     */
    protected Playlist() {}

    public boolean addItem(Channel item) {
        return items.add(item);
    }

    public boolean addItems(List<Channel> items) {
        return this.items.addAll(items);
    }

    public PlaylistHeader getHeader() {
        return header;
    }

    /**
     * Returns the list itself, so changes made by the caller also change this playlist.
     */
    public List<Channel> getItems() {
        return items;
    }

    public void setHeader(PlaylistHeader header) {
        this.header = header;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(header != null ? header.toString() : "No header");
        builder.append('\n');
        for (Channel item : items) {
            builder.append(item.toString());
            builder.append('\n');
        }
        return builder.toString();
    }
}
