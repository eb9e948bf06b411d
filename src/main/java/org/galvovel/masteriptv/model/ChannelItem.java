/*
 * Plain data holder for one channel: its name, image URL, link, category and status, all kept as
 * strings, with getters and setters that store values exactly as given.
 */
package org.galvovel.masteriptv.model;

public class ChannelItem {

    String name;
    String imageUrl;
    String link;
    String category;
    String status;

    /**
     * Starts every field at a fixed placeholder string, so a channel built without arguments reads
     * back non-null text; status starts as "empty".
     */
    public ChannelItem() {
        this.name = "sem nome";
        this.imageUrl = "https://assets.example/cloud/masterIPTV/5121.png";
        this.link = "sem link";
        this.category = "sem categ";
        this.status = "empty";
    }

    /**
     * Takes the five values in field order and stores them unchanged, nulls included.
     */
    public ChannelItem(String name, String imageUrl, String link, String category, String status) {
        this.name = name;
        this.imageUrl = imageUrl;
        this.link = link;
        this.category = category;
        this.status = status;
    }

    public String getCategory() {
        return category;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLink() {
        return link;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
