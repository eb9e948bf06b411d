/*
 * Immutable value for one playlist entry, created by PlaylistParser once it reaches the URL line.
 * Logo, category and tvgId are null when the #EXTINF line lacks the attribute. name is empty when
 * there is neither a name after the comma nor a tvg-name.
 */
package org.galvovel.masteriptv.model;

/**
 * One #EXTINF entry of a playlist and its stream URL.
 */
public class Channel {

    private final String name;
    private final String logo;
    private final String url;
    private final String category;
    private final String tvgId;

    public Channel(String name, String logo, String url, String category, String tvgId) {
        this.name = name;
        this.logo = logo;
        this.url = url;
        this.category = category;
        this.tvgId = tvgId;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public String getUrl() {
        return url;
    }

    public String getCategory() {
        return category;
    }

    public String getTvgId() {
        return tvgId;
    }
}
