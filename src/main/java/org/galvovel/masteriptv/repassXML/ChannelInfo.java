/*
 * Mutable guide-channel bean. Fields start as "", so getters return empty rather than null unless
 * a setter is given null; the icon has only a setter.
 */
package org.galvovel.masteriptv.repassXML;

/** A guide channel: its id, display name and icon. */
public class ChannelInfo {
    private String id = "";
    private String displayName = "";
    private String icon = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
