/*
 * Wraps the attribute map of an #EXTM3U line and exposes the guide URL from it.
 */
package org.galvovel.masteriptv.model;

import java.util.Map;

/**
 * The attributes of the #EXTM3U line.
 */
public class PlaylistHeader {

    private final Map<String, String> attributes;

    public PlaylistHeader(Map<String, String> attributes) {
        this.attributes = attributes;
    }

    /**
     * The XMLTV guide the playlist names, under url-tvg or x-tvg-url; null when it names none.
     */
    public String getUrlTvg() {
        String url = attributes.get("url-tvg");
        // An empty url-tvg also falls through to x-tvg-url, and an empty result becomes null, so
        // callers need only a null test.
        if (url == null || url.isEmpty()) {
            url = attributes.get("x-tvg-url");
        }
        return url == null || url.isEmpty() ? null : url;
    }
}
