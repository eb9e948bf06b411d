/*
 * Mutable bean for one guide programme. Every string starts as "" and start and stop as 0, so a
 * blank instance reads as an empty row.
 */
package org.galvovel.masteriptv.repassXML;

/**
 * A guide programme (also a row of the EPG dialog). Start and stop are XMLTV yyyyMMddHHmmss
 * values as given; timeZone is their offset, e.g. "-0300".
 */
public class ProgramInfo {
    private String channelId = "";
    private String channelKey = "";
    /**
     * Kept as text, e.g. "-0300", alongside start and stop, which are not adjusted by it.
     */
    private String timeZone = "";
    /**
     * Because yyyyMMddHHmmss is fixed width from the most to the least significant field, numeric
     * order equals time order for values in the same zone. Values in different zones must be
     * shifted by timeZone before comparing.
     */
    private long start;
    private long stop;
    private String title = "";
    private String subTitle = "";
    private String description = "";

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelKey() {
        return channelKey;
    }

    public void setChannelKey(String channelKey) {
        this.channelKey = channelKey;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getStop() {
        return stop;
    }

    public void setStop(long stop) {
        this.stop = stop;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
