/*
 * Binds an array of channels to list rows, each showing the name, category and logo, plus the
 * current program and a progress bar when guide data is stored for that channel. The guide data
 * lives in one preferences file per channel, named by the channel name with spaces removed and
 * lowercased. getView reads that file and computes progress against the time that updateDateTime
 * sets. When nothing matching is stored, or the progress falls outside 0 to 100, getView starts
 * EpgFetchTask, which runs loadChannelEpg to search ChannelEpgIndex and write the result back
 * through saveEpgPrefs for a later bind to read. Most fields are shared per instance and
 * overwritten by each bind or task, so they hold the values of the most recent call. Each row's
 * popup menu reports the channel by mail, adds it to favorites or toggles its parental lock.
 */
package org.galvovel.masteriptv.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

import org.galvovel.masteriptv.R;
import org.galvovel.masteriptv.Tela_2;
import org.galvovel.masteriptv.TimeUtils;
import org.galvovel.masteriptv.data.ChannelActions;
import org.galvovel.masteriptv.data.FavoritesDatabase;
import org.galvovel.masteriptv.model.Channel;
import org.galvovel.masteriptv.model.ChannelItem;
import org.galvovel.masteriptv.repassXML.ChannelEpgIndex;
import org.galvovel.masteriptv.util.ImageLoader;

/**
 * Adapter para a lista de canais
 */

public class ChannelAdapter extends BaseAdapter {

    /**
     * Static, so each adapter built with the two-argument constructor replaces the inflater shared
     * by all instances.
     */
    private static LayoutInflater inflater = null;
    private Channel[] channels;
    Context context;
    private AdView adView;
    /**
     * Set by each bind's progress computation; if that computation throws first, the value from
     * the previous bind stays and is used for this row.
     */
    private Float progressPercent = 0.0F;
    /**
     * Set by updateDateTime to the zone date digits followed by HHmmss, read as one long; getView
     * copies it per row for the fetch.
     */
    private Long currentTime;
    private Dialog passDialog;
    private EditText passInput;
    private LinearLayout container;
    ChannelActions channelActions;
    FavoritesDatabase favoriteStore;
    /**
     * Start and end read from the channel's preferences in getView; the end is later replaced by
     * its value with the zone date digits removed.
     */
    Long epgStart = 0L;
    Long epgEnd = 0L;
    private String title;
    private String category;
    private String imageUrl;
    int lastPosition;
    /**
     * channelIndex and programIndex are -1 when loadChannelEpg finds no guide channel or no airing
     * program.
     */
    private int index = 0, channelIndex = - 1;
    private int programIndex = - 1;
    /**
     * Zone date digits set by updateDateTime; getView strips them from the stored start and end
     * and from timeString.
     */
    private String zoneDate = "";
    String streamUrl;
    Integer visible;
    String zone = "";
    String programName = "";
    private String dateTime;
    private ViewHolder viewHolder;
    private View convertView;
    private ViewGroup parent;
    private String programTitle;
    private Long nowValue = 0L;
    private List<ChannelItem> items;
    private SimpleDateFormat timeFormat;
    /**
     * Static, so both minute methods and every instance share it; each call leaves its last
     * difference here.
     */
    private static long timeDifference;
    String channelName = "", epgChannelName = "", epgProgramName = "";
    String timeString = "";
    private String epgName = "";
    String programId = "";
    private String lastName = "";
    String searchName;
    int rowCount;
    String channelCategory = "";
    List<String> qualityTags = new ArrayList<>();
    Long startMillis = 0L, endMillis = 0L;
    /**
     * gmtOffsetRaw is the stored offset such as "+0300"; gmtOffsetText is the "+03:00" form that
     * updateDateTime derives from it.
     */
    String gmtOffsetRaw = "", gmtOffsetText = "";
    /**
     * Name of the channel whose fetch thread started last; with lastPosition it keeps getView from
     * starting a fetch for the same row or channel twice in a row.
     */
    String loadingChannel = "";

    /**
     * Leaves context, channels and the helpers null, so getCount and getView need an adapter made
     * by the other constructor.
     */
    public ChannelAdapter() {

    }

    /**
     * Builds the favorites helpers used by the row menu's favorite action and sets the shared
     * inflater.
     */
    public ChannelAdapter(final Context context, Channel[] channels) {

        this.context = context;
        this.channels = channels;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        channelActions = new ChannelActions();
        favoriteStore = new FavoritesDatabase(this.context);
        programTitle = "";
    }

    /**
     * Asks for the password stored under "parental-ativado" in "parental-pass". On a match it
     * writes "***" as the channel's value in "parental". Since that value no longer equals the
     * channel name, toggleParentalLock then treats the channel as unlocked.
     */
    private void showParentalPassDialog(final String channelName) {

        SharedPreferences shared = this.context.getSharedPreferences("parental-pass", Context.MODE_PRIVATE);
        final String parentalPass = (shared.getString("parental-ativado", "parental-sempass"));

        passDialog = new Dialog(context);
        passDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        passDialog.setContentView(R.layout.custom_check_pass);
        passInput = passDialog.findViewById(R.id.edtedt);

        FloatingActionButton fabOK = passDialog.findViewById(R.id.fabok);
        fabOK.setOnClickListener(view -> {

            String edtPass = passInput.getText().toString().trim();

            // An empty entry only sets an error here; the comparison below still runs, so it also
            // gets the wrong-password error unless the stored password is empty.
            if (edtPass.isEmpty()) {

                passInput.setError(context.getString(R.string.vererro));
            }

            if (edtPass.equals(parentalPass)) {

                if (passDialog.isShowing()) {
                    passDialog.dismiss();
                }

                Toast.makeText(context, R.string.canal_remov, Toast.LENGTH_SHORT).show();
                SharedPreferences.Editor editor = context.getSharedPreferences("parental", Context.MODE_PRIVATE).edit();
                // Overwrites the channel-name value rather than removing the key;
                // toggleParentalLock reads any value other than the name as unlocked.
                editor.putString(channelName, "***");
                editor.apply();

            } else {

                passInput.setError(context.getString(R.string.errorpass));
                Toast.makeText(context, R.string.parent_avis, Toast.LENGTH_SHORT).show();
            }
        });

        passDialog.show();
    }

    private String stripQualityTags(String name) {

        qualityTags.clear();
        qualityTags.add("HD");
        qualityTags.add("HD1");
        qualityTags.add("HD2");
        qualityTags.add("HD3");
        qualityTags.add("HD4");
        qualityTags.add("SD");
        qualityTags.add("SD1");
        qualityTags.add("SD2");
        qualityTags.add("SD3");
        qualityTags.add("SD4");
        qualityTags.add("4K");
        qualityTags.add("4K1");
        qualityTags.add("4K2");
        qualityTags.add("4K3");
        qualityTags.add("4K4");
        qualityTags.add("FHD");
        qualityTags.add("FHD1");
        qualityTags.add("FHD2");
        qualityTags.add("FHD3");
        qualityTags.add("FHD4");
        qualityTags.add("(2)");
        qualityTags.add("FULL HD");
        qualityTags.add("H265");
        qualityTags.add("H264");
        qualityTags.add("ALT");
        qualityTags.add("ALT1");
        qualityTags.add("ALT2");
        qualityTags.add("ALT3");
        qualityTags.add("ALT4");
        qualityTags.add(".");
        qualityTags.add("XXX:");
        qualityTags.add("XX:");

        for (int i = 0; i < qualityTags.size(); i++) {

            String tag = qualityTags.get(i);
            tag = tag.toLowerCase();

            if (name.toLowerCase().matches(".*" + tag + ".*")) {

                name = name.replaceAll(tag, "");
                name = name.toLowerCase().trim();
            }
        }

        Log.e("idposititulo", name);

        return name;
    }

    /**
     * Like minutesBetween, but takes HHmmss values held as longs, which lose their leading zeros
     * before 10:00. Example: 93000 is padded back to "093000", cut to "0930" and parsed as 09:30.
     * A date before the HHmmss is dropped, and so are seconds, so the result is whole minutes.
     */
    private String minutesBetweenLongs(Long startTime, Long endTime) {

        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        // endTime % 1000000 keeps only the HHmmss digits, and %06d restores the leading zero lost
        // in the long.
        String sminEnd = String.format("%06d", endTime % 1000000).substring(0, 4).trim();

        String sminStart = String.format("%06d", startTime % 1000000).substring(0, 4).trim();
        String startFirstDigit = sminStart.replaceAll(" ", "").substring(0, 1).toLowerCase();

        if (sminStart.length() == 3 && Integer.valueOf(startFirstDigit) <= 9) {

            sminStart = "0" + sminStart;
        }

        String endFirstDigit = sminEnd.replaceAll(" ", "").substring(0, 1).toLowerCase();

        if (sminEnd.length() == 3 && Integer.valueOf(endFirstDigit) <= 9) {

            sminEnd = "0" + sminEnd;
        }

        String newSmiStart = sminStart.substring(0, 2) + ":" + sminStart.substring(2, sminStart.length());
        String newSmiEnd = sminEnd.substring(0, 2) + ":" + sminEnd.substring(2, sminEnd.length());

        Log.e("timrest", newSmiStart + " " + newSmiEnd + " " + epgChannelName);

        try {

            Date d1 = format.parse(newSmiStart);
            Date d2 = format.parse(newSmiEnd);

            // An end more than 12 hours before the start is the next day's, as across midnight:
            // 23:30 to 00:30 yields 60 minutes. If parsing fails, the static timeDifference
            // keeps its value from the previous call.
            timeDifference = d2.getTime() - d1.getTime();
            if (timeDifference < -TimeUnit.HOURS.toMillis(12)) timeDifference += TimeUnit.DAYS.toMillis(1);

        } catch (Exception e) {

            e.printStackTrace();
        }

        // Can be negative: with now 16:10 and end 16:00 it returns "-10", which getView uses to
        // push progress above 100.
        return String.valueOf(TimeUnit.MILLISECONDS.toMinutes(timeDifference));
    }

    /**
     * Takes the last six digits (HHmmss) of each string, drops the seconds and inserts a colon
     * after the hour. "143000" and "160000" become 14:30 and 16:00, giving "90"; an end before the
     * start is the next day's. Each string needs at least six digits, or substring throws.
     */
    private String minutesBetween(String startTimeString, String endTimeString) {

        SimpleDateFormat format = new SimpleDateFormat("HH:mm");

        // The cut is taken from the end, so a value with a date before the HHmmss gives the same
        // result as the bare HHmmss.
        String sminmin = startTimeString.substring(startTimeString.length() - 6, startTimeString.length() - 2).trim();

        String eminmin = endTimeString.substring(endTimeString.length() - 6, endTimeString.length() - 2).trim();

        String emin = eminmin.substring(0, 2) + ":" + eminmin.substring(2, eminmin.length());
        String smin = sminmin.substring(0, 2) + ":" + sminmin.substring(2, sminmin.length());

        Log.e("timeepg", smin + " " + emin);

        try {

            Date d1 = format.parse(smin);
            Date d2 = format.parse(emin);

            timeDifference = d2.getTime() - d1.getTime();
            if (timeDifference < 0) timeDifference += TimeUnit.DAYS.toMillis(1);

        } catch (Exception e) {

            e.printStackTrace();
        }

        // If parsing throws, this returns the minutes of the static difference left by the
        // previous call.
        return String.valueOf(TimeUnit.MILLISECONDS.toMinutes(timeDifference));
    }

    private void findCurrentProgram(String channelName) {

        if (Tela_2.matchedChannels == null || Tela_2.matchedChannels.size() < 1) {
            return;
        }

        for (int i = 0; i < Tela_2.matchedChannels.size(); i++) {

            epgName = Tela_2.matchedChannels.get(i).getName();
            Log.e("nomeprograma", epgName);
            searchName = epgName.trim();

            String firstLetter = "";
            try {
                firstLetter = epgName.replaceAll(" ", "").substring(0, 1).toLowerCase();
            } catch (Exception e) {

            }

            if (channelName.toLowerCase().replaceAll(" ", "").trim().startsWith(firstLetter)
                    && channelName.toLowerCase().replaceAll(" ", "").trim().contains(epgName.toLowerCase().replaceAll(" ", "").trim())) {

                programName = Tela_2.matchedChannels.get(i).getProgramName();
                nowValue = Tela_2.matchedChannels.get(i).getTime();

                return;
            }
        }
    }

    /**
     * Finds the EPG channel for this name and the program airing at currentTime, the time of the
     * row's bind. The result is stored in the channel's preferences for getView to read. Streams
     * with .mp4 in the URL are skipped.
     */
    private void loadChannelEpg(String channelName, String streamUrl, Long currentTime) {

        if (streamUrl.contains(".mp4")) {

            return;
        }

        String originalName = channelName;
        // The name is uppercased because removeResolutionSuffix only looks for uppercase tags.
        // Example: "Telecine Action HD - Alt" becomes "TELECINE ACTION HD", then "TELECINE ACTION
        // " with HD removed, then "telecineaction".
        String nameBeforeDash = StringUtils.substringBefore(channelName, "-");
        nameBeforeDash = nameBeforeDash.toUpperCase();
        nameBeforeDash = nameBeforeDash.trim();
        channelName = removeResolutionSuffix(nameBeforeDash);
        channelName = channelName.toLowerCase().replaceAll(" ", "").trim();

        Log.e("idposititulo", channelName);

        // This must equal normalizedName in getView (the original name, no spaces, lowercased). It
        // names the preferences file and is stored as nomeepg, which getView compares to decide
        // whether the stored program belongs to the row.
        searchName = originalName.toLowerCase().replaceAll(" ", "").trim();

        // First pass is an exact match against each guide id up to its first ".", with spaces
        // removed, lowercased and a leading "tc" expanded to "telecine". For example, id "TC
        // Action.br" becomes "telecineaction" and matches the example name above.
        for (int i = 0; i < ChannelEpgIndex.channels.size(); i++) {

            String id = ChannelEpgIndex.channels.get(i).getId();

            String normalizedId = id.replaceAll(" ", "").toLowerCase().trim();

            if (normalizedId.startsWith("tc")) {

                normalizedId = normalizedId.replaceFirst("tc", "telecine");
            }

            String firstLetter = "";
            try {
                firstLetter = normalizedId.substring(0, 1);
            } catch (Exception e) {

            }

            final String idBeforeDot = StringUtils.substringBefore(normalizedId, ".");

            if (channelName.startsWith(firstLetter) && channelName.equals(idBeforeDot)) {

                channelIndex = i;
                Log.e("tidposi", channelName + " " + idBeforeDot);
                break;

            } else {

                // Reset on each miss, so after the loop the index is -1 unless a break kept the
                // match.
                channelIndex = -1;
            }
        }

        // Second pass is looser: it uses the guide name as given (no lowercasing or space removal)
        // and only needs the channel name to contain the part before the first "." and start with
        // its first letter. The first such entry in list order wins.
        if (channelIndex == -1) {

            for (int i = 0; i < ChannelEpgIndex.channels.size(); i++) {

                String entryName = ChannelEpgIndex.channels.get(i).getName();

                if (entryName.startsWith("tc")) {

                    entryName = entryName.replaceFirst("tc", "telecine");
                }

                String firstLetter = "";
                try {
                    firstLetter = entryName.substring(0, 1);
                } catch (Exception e) {

                }

                final String nameBeforeDot = StringUtils.substringBefore(entryName, ".");

                if (channelName.startsWith(firstLetter) && channelName.contains(nameBeforeDot)) {

                    channelIndex = i;
                    Log.e("tidposi", channelName + " " + nameBeforeDot);
                    break;

                } else {

                    channelIndex = -1;
                }
            }
        }

        if (channelIndex == -1) {

            Log.e("nadaencontrado", "nada");
            return;
        }

        String epgId = String.valueOf(ChannelEpgIndex.channels.get(channelIndex).getId());
        // Kept in a field only for resetProgressBar's log line.
        channelCategory = ChannelEpgIndex.channels.get(channelIndex).getCategory().toLowerCase().replaceAll(" ", "");

        // Picks the first program of that channel (ids compared ignoring case) whose start and end
        // enclose currentTime, both ends inclusive. The bounds are compared as plain numbers, so
        // they need the same date-plus-HHmmss digit layout as currentTime.
        for (int i = 0; i < ChannelEpgIndex.programs.size(); i++) {

            String programChannel = ChannelEpgIndex.programs.get(i).getChannel().toLowerCase();
            Long programStart = ChannelEpgIndex.programs.get(i).getStart();
            Long programEnd = ChannelEpgIndex.programs.get(i).getEnd();

            if (programChannel.equals(epgId.toLowerCase()) && currentTime <= programEnd && currentTime >= programStart) {

                programIndex = i;
                break;

            } else {

                programIndex = -1;
            }
        }

        if (programIndex != -1) {

            programTitle = ChannelEpgIndex.programs.get(programIndex).getTitle();
            programId = ChannelEpgIndex.programs.get(programIndex).getId();
            startMillis = ChannelEpgIndex.programs.get(programIndex).getStart();
            endMillis = ChannelEpgIndex.programs.get(programIndex).getEnd();
            String rawoffset = ChannelEpgIndex.programs.get(programIndex).getOffset();

            // Stored under searchName, the same key getView derives from the row's full name, so
            // the next bind of that row finds it.
            saveEpgPrefs(searchName, programTitle, startMillis, endMillis, rawoffset, 1);

        } else {

            programTitle = "";
            programId = "";
            startMillis = 0L;
            endMillis = 0L;

            // With no airing program an empty title is stored; getView hides the program line for
            // an empty title and starts another fetch on a later bind.
            saveEpgPrefs(searchName, programTitle, startMillis, endMillis, "+0000", 0);
        }
    }

    /**
     * One preferences file per channel, named and tagged by nome. apply updates the in-memory
     * preferences at once and writes to disk later, so the next bind on the main thread reads the
     * new values.
     */
    private void saveEpgPrefs(String nome, String nomeprog, Long epgstart, Long epgend, String gmt, Integer visible) {

        SharedPreferences.Editor editorprefs = context.getSharedPreferences(nome, Context.MODE_PRIVATE).edit();
        editorprefs.putString("nomeepg", nome);
        editorprefs.putString("nomeprogram", nomeprog);
        editorprefs.putLong("startepg", epgstart);
        editorprefs.putLong("endepg", epgend);
        editorprefs.putString("gmtepg", gmt);
        editorprefs.putInt("visible", visible);
        editorprefs.apply();
    }

    private static boolean matchWord(String name, String channelName) {

        String pattern = "\\b" + channelName + "\\b";
        return Pattern.compile(pattern).matcher(name).find();
    }

    /**
     * NFD splits each accented letter into its base letter plus combining marks, and the regex
     * deletes the marks, so "São" becomes "Sao".
     */
    public static String stripAccents(String text) {

        text = Normalizer.normalize(text, Normalizer.Form.NFD);
        text = text.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
        return text;
    }

    /**
     * Tests tags in a fixed order and removes only the first one found, at every place it occurs.
     * Longer tags come before their prefixes, so "NEWS FHD2" loses "FHD2" whole instead of leaving
     * "2". "(2)" and "." are escaped because replaceAll takes a regex. Only uppercase tags are
     * matched.
     */
    private String removeResolutionSuffix(String channelName) {

        String endText;

        if (channelName.contains("FHD4")) {

            endText = "FHD4";

        } else if (channelName.contains("FHD3")) {

            endText = "FHD3";

        } else if (channelName.contains("FHD2")) {

            endText = "FHD2";

        } else if (channelName.contains("FHD1")) {

            endText = "FHD1";

        } else if (channelName.contains("FHD")) {

            endText = "FHD";

        } else if (channelName.contains("(2)")) {

            endText = "\\(2\\)";

        } else if (channelName.contains("FULL HD")) {

            endText = "FULL HD";

        } else if (channelName.contains("HD4")) {

            endText = "HD4";

        } else if (channelName.contains("HD3")) {

            endText = "HD3";

        } else if (channelName.contains("HD2")) {

            endText = "HD2";

        } else if (channelName.contains("HD1")) {

            endText = "HD1";

        } else if (channelName.contains("HD")) {

            endText = "HD";

        } else if (channelName.contains("SD4")) {

            endText = "SD4";

        } else if (channelName.contains("SD3")) {

            endText = "SD3";

        } else if (channelName.contains("SD2")) {

            endText = "SD2";

        } else if (channelName.contains("SD1")) {

            endText = "SD1";

        } else if (channelName.contains("SD")) {

            endText = "SD";

        } else if (channelName.contains("4K4")) {

            endText = "4K4";

        } else if (channelName.contains("4K3")) {

            endText = "4K3";

        } else if (channelName.contains("4K2")) {

            endText = "4K2";

        } else if (channelName.contains("4K1")) {

            endText = "4K1";

        } else if (channelName.contains("4K")) {

            endText = "4K";

        } else if (channelName.contains("ALTERNATIVO 1")) {

            endText = "ALTERNATIVO 1";

        } else if (channelName.contains("ALTERNATIVO 2")) {

            endText = "ALTERNATIVO 2";

        } else if (channelName.contains("ALTERNATIVO 3")) {

            endText = "ALTERNATIVO 3";

        } else if (channelName.contains("ALTERNATIVO")) {

            endText = "ALTERNATIVO";

        } else if (channelName.contains("ALT 4")) {

            endText = "ALT 4";

        } else if (channelName.contains("ALT 3")) {

            endText = "ALT 3";

        } else if (channelName.contains("ALT 2")) {

            endText = "ALT 2";

        } else if (channelName.contains("ALT 1")) {

            endText = "ALT 1";

        } else if (channelName.contains("ALT")) {

            endText = "ALT";

        } else if (channelName.contains("H265")) {

            endText = "H265";

        } else if (channelName.contains("H264")) {

            endText = "H264";

        } else if (channelName.contains(".")) {

            endText = "\\.";

        } else if (channelName.contains("XXX:")) {

            endText = "XXX:";

        } else if (channelName.contains("XX:")) {

            endText = "XX:";

        } else {

            return channelName;
        }

        // Example: "NEWS HD" contains no FHD or FULL HD tags and no HD4 to HD1, so "HD" is removed
        // and "NEWS " is returned; callers trim and strip spaces.
        return channelName.replaceAll(endText, "");
    }

    /**
     * In "parental", a locked channel maps to its own name. A locked channel can only be unlocked
     * through the password dialog, and only after a password has been set (anything but
     * "parental-sempass"). Any other value, such as the default "none" or "***" left by an unlock,
     * counts as unlocked and is replaced by the name.
     */
    final void toggleParentalLock(String channelName) {

        SharedPreferences shared = this.context.getSharedPreferences("parental", Context.MODE_PRIVATE);
        final String parentalAtivado = (shared.getString(channelName, "none"));

        SharedPreferences passPrefs = this.context.getSharedPreferences("parental-pass", Context.MODE_PRIVATE);
        final String parentalPass = (passPrefs.getString("parental-ativado", "parental-sempass"));

        if (parentalAtivado.equals(channelName)) {

            if (!parentalPass.equals("parental-sempass")) {

                showParentalPassDialog(channelName);

            } else {

                Toast.makeText(context, R.string.verifique, Toast.LENGTH_SHORT).show();
            }

        } else {

            SharedPreferences.Editor editor = this.context.getSharedPreferences("parental", Context.MODE_PRIVATE).edit();
            editor.putString(channelName, channelName);
            editor.apply();

            Toast.makeText(context, R.string.canal_add, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int getCount() {
        // Throws if the adapter came from the no-argument constructor, since channels is then
        // null.
        return channels.length;
    }

    @Override
    public Object getItem(int position) {
        return channels[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertViews, ViewGroup parents) {

        // Kept in fields so resetProgressBar can call getView again; they hold whatever the last
        // bind received.
        convertView = convertViews;
        parent = parents;

        // A recycled row already carries its ViewHolder as its tag, so lookups by id happen only
        // once per inflated row.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.item_row_branco, parent, false);

            viewHolder = new ViewHolder();

            // inicia os componentes da view
            viewHolder.logoView = convertView.findViewById(R.id.logo);
            viewHolder.nameView = convertView.findViewById(R.id.name);
            viewHolder.optionView = convertView.findViewById(R.id.txtopt);
            viewHolder.categoryView = convertView.findViewById(R.id.txcateg);
            viewHolder.programView = convertView.findViewById(R.id.pname);
            viewHolder.progressView = convertView.findViewById(R.id.pbepg);

            convertView.setTag(viewHolder);

        } else {

            // recupera os componentes da View
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final TextView nameView = viewHolder.nameView;
        final TextView categoryView = viewHolder.categoryView;
        final ImageView logoView = viewHolder.logoView;
        final TextView optionView = viewHolder.optionView;
        final TextView programNameView = viewHolder.programView;
        final ProgressBar progressView = viewHolder.progressView;

        final Channel channel = channels[position];
        // These fields are overwritten on every bind; the fetch threads below read the captured
        // channel instead.
        channelName = channel.getName();
        final String logo = channel.getLogo();
        streamUrl = channel.getStreamUrl();
        final String categoryName = channel.getCategory();

        try {

            Log.e("position", String.valueOf(lastPosition));

            // The name of the row's preferences file; it must match searchName in loadChannelEpg
            // or stored programs are never found.
            String normalizedName = channelName.replaceAll(" ", "").toLowerCase().trim();

            String zonetimestart = "";
            String zonetimeend = "";

            try {

                final SharedPreferences shared = this.context.getSharedPreferences(normalizedName, Context.MODE_PRIVATE);

                epgChannelName = shared.getString("nomeepg", "");
                epgProgramName = shared.getString("nomeprogram", "");
                gmtOffsetRaw = shared.getString("gmtepg", "");

                visible = shared.getInt("visible", 1);
                Log.e("visible", String.valueOf(visible));

                try {

                    // This calls doInBackground directly rather than execute, so updateDateTime
                    // runs synchronously on this thread. It must come after the read of gmtepg
                    // above, because it formats with that offset. It must come before the lines
                    // below, because they strip the zoneDate it sets.
                    new DateTimeUpdateTask().doInBackground();

                } catch (Exception e) {

                    e.printStackTrace();
                }

                // If a stored value begins with the current zoneDate digits, the replace leaves
                // only its HHmmss. minutesBetween reads the last six digits either way.
                epgStart = shared.getLong("startepg", 0);
                epgEnd = shared.getLong("endepg", 0);

                zonetimestart = String.valueOf(epgStart).replace(zoneDate, "");
                zonetimeend = String.valueOf(epgEnd).replace(zoneDate, "");

                String min = minutesBetween(zonetimestart, zonetimeend);

                // percentPerMinute is the percentage worth of one minute of the program. Example:
                // a 90 minute program gives 1.11, and with 30 minutes left progress is
                // 100 - 30 × 1.11 ≈ 66.7, shown as 67. A zero-minute duration makes it infinite
                // rather than throwing.
                Float percentPerMinute = 100.0F / Float.parseFloat(min);
                // timeString holds only HHmmss, so the parsed long drops a leading zero before
                // 10:00; minutesBetweenLongs pads it back.
                nowValue = Long.parseLong(timeString.replace(zoneDate, ""));
                epgEnd = Long.parseLong(String.valueOf(epgEnd).replace(zoneDate, ""));
                String minutesLeft = minutesBetweenLongs(nowValue, epgEnd);
                // Worked example: a program from 14:30 to 16:00 is 90 minutes long. At 15:30, 30
                // minutes remain, giving 100 − 33.3 ≈ 66.7. At 16:10, -10 minutes remain, giving
                // about 111, which the check below treats as out of range.
                progressPercent = 100.0F - (Integer.parseInt(minutesLeft) * percentPerMinute);

                Log.e("minutos", min);

            } catch (Exception e) {

                e.printStackTrace();
            }

            // Set on every bind, replacing the listener from the row's earlier use, so the menu
            // always acts on the channel bound here.
            optionView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    PopupMenu popup = new PopupMenu(ChannelAdapter.this.context, optionView);
                    popup.inflate(R.menu.menu_opt);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {

                            switch (menuItem.getItemId()) {

                                case R.id.action_denun:

                                    final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                                    intent.setType("message/rfc822");
                                    // Limits the send intent to a single mail app package; if no
                                    // activity handles it, the exception below turns into a toast.
                                    intent.setPackage("com.google.android.gm");
                                    intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
                                    intent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.denun) + " " + channel.getName());
                                    intent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.tenho));

                                    try {
                                        context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.enviar)));
                                    } catch (ActivityNotFoundException ex) {
                                        Toast.makeText(context, context.getResources().getString(R.string.ntem), Toast.LENGTH_SHORT).show();
                                    }

                                    break;

                                case R.id.action_fav:

                                    final SharedPreferences shared = context.getSharedPreferences("idfav", Context.MODE_PRIVATE);
                                    // "idfav" holds the last id handed out, starting from 0, so
                                    // the first favorite gets 1 and each later one gets the next
                                    // number.
                                    final int favoriteId = shared.getInt("id", 0) + 1;
                                    String date = TimeUtils.currentDate();

                                    channelActions.addFavorite(context, favoriteStore, favoriteId, channel.getName(), logo, channel.getStreamUrl(), context.getString(R.string.dos_fav), categoryName, date);

                                    final SharedPreferences.Editor editor = context.getSharedPreferences("idfav", Context.MODE_PRIVATE).edit();
                                    editor.putInt("id", favoriteId);
                                    editor.apply();

                                    break;

                                case R.id.action_parent:

                                    toggleParentalLock(channel.getName());

                                    break;
                            }
                            return false;
                        }
                    });
                    popup.show();
                }
            });

            // This row's time, which updateDateTime set above in its zone.
            final Long rowTime = currentTime;
            if (!channel.getStreamUrl().contains(".mp4")) {

                Log.e("nomeepg", epgChannelName);
                Log.e("nomeprogramepg", epgProgramName);
                Log.e("startepg", String.valueOf(epgStart));
                Log.e("endepg", String.valueOf(epgEnd));
                Log.e("sstartend", zonetimestart + " " + zonetimeend + " " + epgChannelName);
                Log.e("nameepg", normalizedName + " " + epgChannelName);

                // Shows the program only when the stored file was written for this exact
                // normalized name and holds a title.
                if (normalizedName.equals(epgChannelName) && !epgProgramName.equals("")) {

                    programNameView.setVisibility(View.VISIBLE);
                    programNameView.setText(epgProgramName);

                    try {

                        progressView.setIndeterminate(false);
                        progressView.setVisibility(View.VISIBLE);
                        progressView.setProgress(Math.round(progressPercent));

                        // Below 0 means more minutes remain than the program lasts, so it has not
                        // started yet. Above 100 means its end has passed. Either way the stored
                        // program is not current, so the row shows a spinner and fetches again.
                        if (Math.round(progressPercent) < 0) {

                            progressView.setIndeterminate(true);
                            progressView.setVisibility(View.VISIBLE);
                            programNameView.setVisibility(View.INVISIBLE);
                            progressView.setProgress(1);

                            // Skips the fetch when this position or this channel started the last
                            // one. Both values are set inside the thread, not here.
                            if (lastPosition != position && !loadingChannel.equals(channelName)) {

                                // The fetch only writes preferences; onPostExecute does nothing,
                                // so the result appears when the row is bound again.
                                new Thread(() -> {

                                    String channelName = channel.getName();
                                    loadingChannel = channelName;
                                    String streamUrl = channel.getStreamUrl();

                                    lastPosition = position;

                                    new EpgFetchTask().execute(channelName, streamUrl, String.valueOf(rowTime));

                                }).start();
                            }

                        } else if (Math.round(progressPercent) > 100) {

                            progressView.setIndeterminate(true);
                            progressView.setVisibility(View.VISIBLE);
                            programNameView.setVisibility(View.INVISIBLE);
                            progressView.setProgress(1);

                            if (lastPosition != position && !loadingChannel.equals(channelName)) {

                                new Thread(() -> {

                                    String channelName = channel.getName();
                                    loadingChannel = channelName;
                                    String streamUrl = channel.getStreamUrl();

                                    lastPosition = position;

                                    new EpgFetchTask().execute(channelName, streamUrl, String.valueOf(rowTime));

                                }).start();
                            }
                        }

                        Log.e("porcent", String.valueOf(progressPercent));

                    } catch (Exception e) {

                        e.printStackTrace();

                        progressView.setIndeterminate(false);
                        progressView.setVisibility(View.INVISIBLE);
                        progressView.setProgress(2);
                    }

                    Log.e("nomeepg", epgChannelName);

                } else {

                    // No stored program for this name: hide the program line and bar and look one
                    // up.
                    programNameView.setVisibility(View.INVISIBLE);
                    progressView.setVisibility(View.INVISIBLE);
                    progressView.setProgress(0);
                    epgProgramName = "";

                    if (lastPosition != position && !loadingChannel.equals(channelName)) {

                        new Thread(() -> {

                            String channelName = channel.getName();
                            loadingChannel = channelName;
                            String streamUrl = channel.getStreamUrl();

                            lastPosition = position;

                            new EpgFetchTask().execute(channelName, streamUrl, String.valueOf(rowTime));

                        }).start();
                    }
                }

            } else {

                // Streams with .mp4 in the URL never get guide data; loadChannelEpg skips them
                // too.
                programNameView.setVisibility(View.INVISIBLE);
                progressView.setVisibility(View.INVISIBLE);
                progressView.setProgress(0);
                epgProgramName = "";
            }

            try {

                Log.e("positionImage", String.valueOf(position));
                // Errors loading the logo are caught here so that the name and category below are
                // still set.
                ImageLoader.loadImage(context.getApplicationContext(), logo, channelName, logoView);

            } catch (Exception e) {

                e.printStackTrace();
            }

            nameView.setText(channelName);
            categoryView.setText(categoryName);

        } catch (Exception e) {

            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Holds the row's child views, attached as the row's tag so a recycled row reuses them.
     */
    private class ViewHolder {

        private TextView nameView, categoryView, optionView, programView;
        private ImageView logoView;
        private ProgressBar progressView;
    }

    /**
     * Refreshes timeString, zoneDate and currentTime. An offset such as "+0300" becomes "+03:00",
     * and the formatter uses zone "GMT+03:00". When gmtOffsetRaw is empty the device zone is used,
     * and gmtOffsetText keeps its previous value.
     */
    public void updateDateTime() {

        Calendar calendar = Calendar.getInstance();

        timeFormat = new SimpleDateFormat("HHmmss");

        if (!gmtOffsetRaw.equals("")) {

            // Expects the "+HHMM" form: the first three characters are sign and hours and the rest
            // are minutes. A value shorter than three characters throws, and DateTimeUpdateTask
            // catches it.
            String offsetHours = gmtOffsetRaw.substring(0, 3);
            String offsetMinutes = gmtOffsetRaw.substring(3, gmtOffsetRaw.length());
            gmtOffsetText = offsetHours + ":" + offsetMinutes;
            Log.e("gmtcalcu", "GMT" + gmtOffsetText);
            timeFormat.setTimeZone(TimeZone.getTimeZone("GMT" + gmtOffsetText));
        }

        // Formatted in the offset's zone when one was set, otherwise in the device zone.
        timeString = timeFormat.format(calendar.getTime());
        zoneDate = TimeUtils.dateInZone(gmtOffsetText);
        // Slashes are removed so the date is all digits and dateTime can be parsed as a long
        // below.
        zoneDate = zoneDate.replaceAll("/", "");
        dateTime = zoneDate + timeString;
        Log.e("datetime", dateTime);
        // currentTime is the zoneDate digits with "/" removed, followed by HHmmss, read as one long.
        // loadChannelEpg compares the EPG start and end values against it as numbers, so they must
        // use the same digit layout.
        currentTime = Long.parseLong(dateTime);
    }

    /**
     * strings holds the channel name, the stream URL and the bind time as decimal digits, in that
     * order, matching the execute calls in getView.
     */
    @SuppressLint("StaticFieldLeak")
    public class EpgFetchTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(final String... strings) {

            // Prepares a Looper only on a thread that has none; a thread that already has one is
            // left as it is.
            if (Looper.myLooper() == null) {

                Looper.prepare();

            } else {

                Looper.getMainLooper();
            }

            try {

                // A bad time string or a failed lookup is printed and swallowed, leaving the
                // channel's preferences as they were.
                loadChannelEpg(strings[0], strings[1], Long.parseLong(strings[2]));

            } catch (Exception e) {

                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

        }
    }

    /**
     * getView calls doInBackground directly, so this runs on the binding thread and its field
     * updates are visible right after the call.
     */
    @SuppressLint("StaticFieldLeak")
    public class DateTimeUpdateTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {

            if (Looper.myLooper() == null) {

                Looper.prepare();

            } else {

                Looper.getMainLooper();
            }

            try {

                updateDateTime();

            } catch (Exception e) {

                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

        }
    }

    /**
     * Rebinds the position into the last row view and parent that getView saw, which overwrites
     * that view with this position's channel, then turns off the spinner on its bar. With no
     * earlier bind both are null and getView inflates a new row.
     */
    public void resetProgressBar(int position) {

        View view = getView(position, convertView, parent);
        final ProgressBar progressView = view.findViewById(R.id.pbepg);

        String categoryBeforeDot = StringUtils.substringBefore(channelCategory.toLowerCase(), ".");

        Log.e("novocanal", channelName.replaceAll(" ", "").toLowerCase() + " " + categoryBeforeDot.replaceAll(" ", "").toLowerCase());

        progressView.setIndeterminate(false);
    }
}
