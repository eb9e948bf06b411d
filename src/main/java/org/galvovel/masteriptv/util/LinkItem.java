/*
 * Plain holder for a link's name, URL and label, with getters and setters.
 */
package org.galvovel.masteriptv.util;

public class LinkItem {
    private String label;
    private String name;
    private String url;

    public LinkItem() {
    }

    /**
     * Arguments arrive as name, url, label, unlike the field declaration order, so callers must
     * pass them in that order.
     */
    public LinkItem(String name, String url, String label) {
        this.name = name;
        this.url = url;
        this.label = label;
    }

    public String getLabel() {
        return this.label;
    }

    public String getUrl() {
        return this.url;
    }

    public String getName() {
        return this.name;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setName(String name) {
        this.name = name;
    }
}
