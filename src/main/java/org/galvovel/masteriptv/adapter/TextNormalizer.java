/*
 * Folds accented text to plain letters so channel names can be compared without accents.
 */
package org.galvovel.masteriptv.adapter;

import java.text.Normalizer;

/**
 * Text helpers of the channel list.
 */
public class TextNormalizer {

    /**
     * NFD splits an accented letter into a base letter plus a combining mark, and the marks are
     * then removed: "ação" becomes "acao".
     */
    public static String stripAccents(String text) {

        text = Normalizer.normalize(text, Normalizer.Form.NFD);
        // Only marks that NFD separates are removed; a letter with no decomposition, such as "ø",
        // passes through.
        text = text.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
        return text;
    }
}
