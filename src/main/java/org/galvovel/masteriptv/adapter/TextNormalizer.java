package org.galvovel.masteriptv.adapter;

import java.text.Normalizer;

/**
 * Text helpers of the channel list (stripAccents as written in the older ChannelAdapter).
 */
public class TextNormalizer {

    /**
     * NFD splits an accented letter into a base letter plus a combining mark, and the marks are
     * then removed: "ação" becomes "acao".
     */
    public static String stripAccents(String s) {

        s = Normalizer.normalize(s, Normalizer.Form.NFD);
        s = s.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
        return s;
    }
}
