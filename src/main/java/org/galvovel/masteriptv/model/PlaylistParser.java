/*
 * Streams a UTF-8 M3U file and reports to a PlaylistListener: onHeader for each #EXTM3U line, and
 * onItem once an #EXTINF line has been followed by its URL. The pending #EXTINF's attributes and
 * name are carried between lines in local state, so callbacks arrive in file order.
 */
package org.galvovel.masteriptv.model;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads an M3U file line by line. Attributes (key="value") are taken wherever they stand on the
 * #EXTINF line, before or after the duration, and the name is what follows the first comma
 * outside quotes. The entry's URL is the next line that is neither blank nor a # line.
 */
public class PlaylistParser {

    private static final PlaylistParser INSTANCE = new PlaylistParser();
    /**
     * Keys are word characters and hyphens, and values may not contain a quote. Matching anywhere
     * on the line is what lets group-title="Notícias" stand before the -1 duration.
     */
    private static final Pattern ATTRIBUTE = Pattern.compile("([\\w-]+)=\"([^\"]*)\"");

    public static PlaylistParser getInstance() {
        return INSTANCE;
    }

    /**
     * source is the path of the file. A file that cannot be read gives no callbacks.
     */
    public void parse(String source, PlaylistListener listener) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(source), StandardCharsets.UTF_8))) {
            // Non-null means an #EXTINF is waiting for its URL, so lines before the first #EXTINF
            // produce no item.
            Map<String, String> attributes = null;
            String name = "";
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("#EXTM3U")) {
                    listener.onHeader(new PlaylistHeader(attributesOf(line)));
                } else if (line.startsWith("#EXTINF:")) {
                    attributes = attributesOf(line);
                    name = nameOf(line);
                    // Example: an #EXTINF with tvg-name="Esporte" and nothing after its comma is
                    // named "Esporte".
                    if (name.isEmpty() && attributes.containsKey("tvg-name")) {
                        name = attributes.get("tvg-name");
                    }
                } else if (attributes != null && !line.isEmpty() && !line.startsWith("#")) {
                    listener.onItem(new Channel(name, attributes.get("tvg-logo"), line,
                            attributes.get("group-title"), attributes.get("tvg-id")));
                    // Reset so a second URL after one #EXTINF is ignored instead of repeating the
                    // entry.
                    attributes = null;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static Map<String, String> attributesOf(String line) {
        Map<String, String> attributes = new HashMap<>();
        Matcher matcher = ATTRIBUTE.matcher(line);
        while (matcher.find()) {
            // A repeated key keeps its last value.
            attributes.put(matcher.group(1), matcher.group(2).trim());
        }
        return attributes;
    }

    private static String nameOf(String line) {
        boolean quoted = false;
        // Quote toggling skips commas inside attribute values. In group-title="Esportes",Esporte,
        // Ao Vivo the first free comma is the one after the quote, giving "Esporte, Ao Vivo".
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '"') {
                quoted = !quoted;
            } else if (c == ',' && !quoted) {
                return line.substring(i + 1).trim();
            }
        }
        return "";
    }
}
