/*
 * Static lists shared process-wide between the guide service that fills them and the screens that
 * read them.
 */
package org.galvovel.masteriptv.repassXML;

import java.util.ArrayList;
import java.util.List;

/** The guide store: XMLParserService fills it, the channel list and the players read it. */
public class EpgData {
    public static List<ChannelInfo> channels = new ArrayList<>();
    public static List<ProgramInfo> programmes = new ArrayList<>();
    /** 1 once the service has restarted itself after finding no programmes. */
    public static int retryFlag = 0;

    /** The programme at index, or a blank one (no start, so never listed) before the first. */
    public static ProgramInfo programmeAt(int index) {
        // Any negative index gets a fresh ProgramInfo; an index at or past size() throws
        // IndexOutOfBoundsException.
        return index < 0 ? new ProgramInfo() : programmes.get(index);
    }
}
