/*
 * Shows a list or grid of channels: each row has its name, category and logo. For streams whose
 * URL lacks ".mp4", a row also shows the programme airing now, with a progress bar, taken from the
 * static EpgData lists. onBindViewHolder reads a per-channel SharedPreferences cache named by the
 * lower-cased, space-free channel name, sets the clock through updateDateTime in the cached
 * offset, and at most once per channel per minute starts EpgLoadTask. That task runs
 * loadEpgForChannel, which matches the name against EPG channels, writes the airing programme back
 * through saveEpgData and, on success, rebinds the row so it shows the fresh cache. Most working
 * values are adapter fields shared by all rows and by threads started during binds. Each row's
 * menu adds a favourite, sends a report mail or toggles a parental lock kept in preferences.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

import org.galvovel.masteriptv.R;
import org.galvovel.masteriptv.Tela_2;
import org.galvovel.masteriptv.TimeUtils;
import org.galvovel.masteriptv.data.ChannelActions;
import org.galvovel.masteriptv.data.FavoritesDatabase;
import org.galvovel.masteriptv.model.Channel;
import org.galvovel.masteriptv.repassXML.EpgData;
import org.galvovel.masteriptv.util.ImageLoader;
import org.galvovel.masteriptv.util.appController;

/**
 * Binds a fixed Channel array to rows. The per-row working values below are adapter fields, so
 * each bind overwrites what the previous bind left. A failure partway through a bind leaves the
 * earlier row's values in place.
 */
public class ChannelAdapter2 extends RecyclerView.Adapter<ChannelAdapter2.ChannelViewHolder> {
    private SimpleDateFormat timeFormat;
    private String dateTimeString;
    /**
     * The slash-free date digits followed by the HHmmss time in the programme's offset, as one
     * number. Only updateDateTime sets it, and onBindViewHolder passes it to EpgLoadTask as text.
     */
    private Long currentDateTime;
    private SimpleDateFormat hourFormat;
    private Channel[] channels;
    private Context context;
    public static int displayMode = 1;
    private static final int VIEW_TYPE_LIST = 0;
    private static final int VIEW_TYPE_GRID = 1;
    /**
     * Refreshed from the "gridlist" preference in onCreateViewHolder; true selects the list
     * layout.
     */
    private boolean listMode;
    private FavoritesDatabase dbHelper;
    private ChannelActions favoritesStore;
    private Dialog passwordDialog;
    private EditText passwordField;
    public static boolean changed;
    /**
     * Set to 0 at the start of each EPG bind and to 1 when the first refresh thread starts. The
     * nested threads inside the progress checks start only while it is still 0.
     */
    public int refreshState;
    /**
     * Written by the background threads started in onBindViewHolder and compared in later binds to
     * tell a new row from the one last recorded.
     */
    int currentPosition;
    String epgChannelId = "";
    private String currentChannelName = "";
    private String lastStreamUrl = "";
    private Long nowHhmmss = 0L;
    /**
     * Start and stop of the cached programme as stored. After the progress step of a bind, epgEnd
     * holds only the HHmmss part of the stop.
     */
    Long epgStart = 0L, epgEnd = 0L;
    private Float progressPercent = 0.0f;
    private String epgDate = "", emptyText;
    /**
     * epgName, epgProgram, gmtOffset and epgHour are refilled from the current row's cache at each
     * bind. currentTime is the HHmmss text written by updateDateTime.
     */
    String lastTitle = "", lastChannelName = "", epgName = "", epgProgram = "", gmtOffset = "", currentTime = "", epgHour = "";
    private Fragment fragment;
    private int previousIndex = -1, lastPosition = -1;
    public Channel selectedChannel;
    private boolean parentalLocked = false;
    long startTimeMs = 0, endTimeMs = 0;
    /**
     * gmtOffsetValue keeps the last "+HH:MM" form computed, so it carries over into binds whose
     * cache has no offset.
     */
    String lastTimestamp = "", gmtOffsetValue = "";

    /**
     * The ChannelActions and FavoritesDatabase objects are created once per adapter and reused by
     * every favourite added from a row menu.
     */
    public ChannelAdapter2(Context mContext, Channel[] channels) {
        this.channels = channels;
        this.context = mContext;
        this.favoritesStore = new ChannelActions();
        this.dbHelper = new FavoritesDatabase(this.context);
        emptyText = "";
    }
    /**
     * Takes two HHmmss times as numbers and returns stop minus start in minutes. Example: 143000
     * and 160000 become "14:30" and "16:00", giving 90. A stop more than 12 hours before the
     * start is taken as the next day's, so 23:30 to 00:30 gives 60. A parse failure returns 0.
     */
    private Long minutesBetween(long startTime, long endTime) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        Date dateStart = null;
        Date dateStop = null;
        // Zero-padding to six digits keeps the hour in the first two characters: 93000 becomes
        // "093000" and then "0930", because cutting the last two characters drops the seconds.
        String newStart = String.format("%06d", startTime);
        String newStop = String.format("%06d", endTime);
        String stop1 = newStop.substring(0, newStop.length() - 2).trim();
        String start1 = newStart.substring(0, newStart.length() - 2).trim();
        String filteredStart = start1.replaceAll(" ", "").substring(0, 1).toLowerCase();

        if (start1.length() == 3 && Integer.valueOf(filteredStart) <= 9) {
            start1 = "0" + start1;
        }


        String filteredStop = stop1.replaceAll(" ", "").substring(0, 1).toLowerCase();

        if (stop1.length() == 3 && Integer.valueOf(filteredStop) <= 9) {
            stop1 = "0" + stop1;
        }

        // "1430" becomes "14:30" so the HH:mm parser can read it.
        String finalStart = start1.substring(0, 2) + ":" + start1.substring(2, start1.length());
        String finalStop = stop1.substring(0, 2) + ":" + stop1.substring(2, stop1.length());

        Log.e("timrest", finalStart + " " + finalStop + " " + epgName);

        try {
            dateStart = format.parse(finalStart);
            dateStop = format.parse(finalStop);
            long difference = dateStop.getTime() - dateStart.getTime();
            // Only a gap of more than 12 hours backwards wraps. A smaller negative gap stays
            // negative, so a stop already passed by 30 minutes gives -30, which onBindViewHolder
            // turns into a percentage above 100.
            if (difference < -TimeUnit.HOURS.toMillis(12)) difference += TimeUnit.DAYS.toMillis(1);
            long minutes = TimeUnit.MILLISECONDS.toMinutes(difference);

            return minutes;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0L;
    }

    /**
     * Same as minutesBetween, but for strings that are already six or more characters. Example:
     * "143000" and "160000" give "90", and "233000" and "003000" give "60". Fewer than five
     * characters make substring throw outside the try block. A parse failure returns "0".
     */
    private String timeDifference(String startTime, String endTime, String name) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        Date dateStart = null;
        Date dateStop = null;
        // Cutting two characters drops the seconds: "143000" becomes "1430", then "14:30" below.
        String stop1 = endTime.substring(0, endTime.length() - 2).trim();
        String start1 = startTime.substring(0, startTime.length() - 2).trim();

        start1 = start1.substring(0, 2) + ":" + start1.substring(2, start1.length());
        stop1 = stop1.substring(0, 2) + ":" + stop1.substring(2, stop1.length());


        Log.e("timeepg", start1 + " " + stop1 + " " + name);
        try {
            dateStart = format.parse(start1);
            dateStop = format.parse(stop1);

            long difference = dateStop.getTime() - dateStart.getTime();
            // Unlike minutesBetween, every negative gap wraps, so the result is a programme length
            // from 0 to 1439 minutes and never negative.
            if (difference < 0) difference += TimeUnit.DAYS.toMillis(1);
            long minutes = TimeUnit.MILLISECONDS.toMinutes(difference);

            return String.valueOf(minutes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }

    @Override
    public ChannelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        ChannelViewHolder viewHolder = null;

        // The preference is read again at every holder creation, with true (list) as the default.
        // It therefore replaces any flip made by toggleGridMode as soon as new holders are made.
        listMode = this.context.getSharedPreferences("gridlist", Context.MODE_PRIVATE).getBoolean("gridlist", true);

        if (listMode) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_branco, parent, false);
            viewHolder = new ChannelViewHolder(view);
        } else {
            View view_grid = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_branco_grid, parent, false);
            viewHolder = new ChannelViewHolder(view_grid);

        }

        Log.e("listagrid", String.valueOf(this.listMode));

        return viewHolder;

    }

    /**
     * Inflation does not use this type; onCreateViewHolder re-reads the preference. The type only
     * keeps holders of the two layouts apart when the field changes.
     */
    @Override
    public int getItemViewType(int position) {
        if (listMode) {
            return VIEW_TYPE_LIST;
        } else {
            return VIEW_TYPE_GRID;
        }
    }

    /**
     * Device-zone clock as HHmmss, e.g. "153000". It applies no programme offset, unlike
     * updateDateTime. loadEpgForChannel stores it as the cache's hour stamp.
     */
    public String currentTimeString() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("HHmmss");
        return sdf.format(calendar.getTime());

    }

    /**
     * Looks up the channel in EpgData and writes the programme airing at currentDateTime into the
     * channel's cache. It returns true when a programme was saved, or when the last programme
     * examined belonged to the matched channel. It returns false after writing an empty entry when
     * nothing matched, or when the URL contains ".mp4".
     */
    private boolean loadEpgForChannel(String nomeCan, String orig, Integer position, String streamUrl, Long currentDateTime) {

            Log.e(appController.LOG_TAG, "changed: " + changed);


            orig.split("\\.")[0].toLowerCase();

            // Streams whose URL contains ".mp4" get no lookup and only write an empty entry into
            // the file named by the empty string.
            if (!streamUrl.contains(".mp4")) {
                // Example: "News One FHD - Extra" gives "NEWS ONE FHD", then cleanTitle and space
                // removal give "newsone". This is the key compared with EPG ids.
                String nomecanalbusca = StringUtils.substringBefore(nomeCan, "-").toUpperCase().trim();
                nomecanalbusca = cleanTitle(nomecanalbusca).toLowerCase().replaceAll(" ", "").trim();

                Log.e("tvgidbusca", nomecanalbusca);
                Log.e("idposititulo", nomecanalbusca);
                int idpositionCorreto = -1;
                // Lower-cased and space-free, this is also the preference file name that
                // onBindViewHolder opens for the row, so both places must derive it the same way.
                nomeCan = nomeCan.toLowerCase().replaceAll(" ", "").trim();

                for(int indexepg=0; indexepg<EpgData.channels.size(); indexepg++) {

                        String nomeCanal = EpgData.channels.get(indexepg).getId().toLowerCase().trim();
                        String tvgueid = EpgData.channels.get(indexepg).getDisplayName().toLowerCase().trim().replaceAll(" ", "");
                        String corta = "";

                    try {
                        // First character of the search key. If the key is empty the substring
                        // throws, corta stays "", and startsWith("") lets every channel through.
                        corta = nomecanalbusca.substring(0, 1);

                    } catch (Exception e){

                    }

                        // An id like "newsone.br" is cut to "newsone" before comparing.
                        if(nomeCanal.contains(".")){
                            nomeCanal = nomeCanal.split("\\.")[0];
                        }

                        Log.e("nomeepgLista", nomecanalbusca);
                        Log.e("nomeepgArray", nomeCanal);

                        if(nomeCanal.startsWith(corta)) {
                            // Matches either the cut id or the space-free display name; the first
                            // EPG channel that matches wins.
                            if (nomecanalbusca.equals(nomeCanal) || nomecanalbusca.equals(tvgueid)) {
                                Log.e("tidposi1", nomecanalbusca + " " + nomeCanal);
                                idpositionCorreto = indexepg;
                                break;
                            }
                        }
                }

                String namecanal = "";

                // This second pass runs only when the first found nothing. It takes the name from
                // substringBefore instead of the split.
                if(idpositionCorreto==-1){

                    for(int indexnum=0; indexnum<EpgData.channels.size(); indexnum++) {
                        String nomeCanal = EpgData.channels.get(indexnum).getId().toLowerCase().trim();
                        // In this pass the display name keeps its inner spaces, so a display name
                        // of "News One" does not match the key "newsone".
                        String tvgueid = EpgData.channels.get(indexnum).getDisplayName().toLowerCase().trim();
                        String corta = "";
                        try {
                             corta = nomecanalbusca.substring(0, 1);

                            } catch (Exception e){

                            }
                        if (nomeCanal.contains(".")) {
                            namecanal = StringUtils.substringBefore(nomeCanal, ".");
                        } else {
                            namecanal = nomeCanal;
                        }

                        if(nomeCanal.startsWith(corta)) {
                            if (nomecanalbusca.trim().equals(namecanal.trim()) || nomecanalbusca.trim().equals(tvgueid.trim())) {
                                Log.e("tidposi2", nomecanalbusca + " " + namecanal);
                                idpositionCorreto = indexnum;
                                break;
                            }
                        }
                    }
                }
                if (idpositionCorreto == -1) {
                    Log.e("nadaencontrado", "nada");

                } else {
                    Log.e(appController.LOG_TAG, "tidposiContinuando: ");
                    // The matched channel's id, cut at its first dot, is used below to recognise
                    // that channel's programmes.
                    String tvgname_epg = String.valueOf(EpgData.channels.get(idpositionCorreto).getId()).toLowerCase().replaceAll(" ", "");
                    epgChannelId = EpgData.channels.get(idpositionCorreto).getDisplayName().toLowerCase().replaceAll(" ", "");
                    if (tvgname_epg.contains(".")) {
                        tvgname_epg = tvgname_epg.split("\\.")[0].toLowerCase();
                    }

                    for (int indexprog = 0; indexprog < EpgData.programmes.size(); indexprog++) {
                        String corta = "";

                        try {
                            corta = nomecanalbusca.substring(0, 1);

                        } catch (Exception e){

                        }

                        // corta and tvgname_epg stay fixed for the whole loop, so this test passes
                        // for every programme or for none.
                        if (tvgname_epg.startsWith(corta)) {
                            Log.e(appController.LOG_TAG, "chegouateaqui1: " + nomecanalbusca);
                            String nomeepg = EpgData.programmes.get(indexprog).getChannelId().toLowerCase().replaceAll(" ", "");
                            long programStart = EpgData.programmes.get(indexprog).getStart();
                            long programStop = EpgData.programmes.get(indexprog).getStop();


                            if (nomeepg.contains(".")) {
                                nomeepg = nomeepg.split("\\.")[0].toLowerCase();
                            }

                            // A programme belongs to the channel when its channel id, cut at the
                            // first dot, equals the search key or the matched id.
                            if (nomeepg.equals(nomecanalbusca.toLowerCase()) || nomeepg.equals(tvgname_epg.toLowerCase())) {

                                Log.e(appController.LOG_TAG, "times start ltime stop: " + nomeepg + " " + tvgname_epg + " " + nomecanalbusca);
                                // This is an inclusive range test on plain numbers. The programme
                                // start and stop must use the same date-then-HHmmss digit layout
                                // as currentDateTime, which updateDateTime set at the row's bind
                                // (unset, it reaches EpgLoadTask as "null" and parseLong throws).
                                if (currentDateTime <= programStop && currentDateTime >= programStart) {
                                    String programa = EpgData.programmes.get(indexprog).getTitle();
                                    EpgData.programmes.get(indexprog).getDescription();
                                    long inicioPrograma = EpgData.programmes.get(indexprog).getStart();
                                    long fimPrograma = EpgData.programmes.get(indexprog).getStop();
                                    String gmtPrograma = EpgData.programmes.get(indexprog).getTimeZone();
                                    Log.e(appController.LOG_TAG, "Start and stop2: " + inicioPrograma + " " + fimPrograma);
                                    saveEpgData(nomeCan, programa, inicioPrograma, fimPrograma, gmtPrograma, epgDate, currentTimeString());
                                    return true;
                                }
                            } else {
                                // a programme of another channel clears the match
                                idpositionCorreto = -1;
                            }

                        }
                    }

                }
                // A value other than -1 here means the last programme examined belonged to the
                // channel but none was airing. The method then reports success without writing,
                // and the previous cache stays as it was.
                if (idpositionCorreto != -1) {
                    return true;
                }
                // Stores an empty programme with zero times and offset "+0000", so the row's name
                // check still passes but the empty title hides the EPG views on the next bind.
                saveEpgData(nomeCan, "", 0, 0, "+0000", epgDate, currentTimeString());
                return false;
            } else {
                saveEpgData("", "", 0, 0, "+0000", epgDate, currentTimeString());
                return false;
            }

    }

        /**
         * Writes one channel's cached programme into a preference file named after the channel.
         * The epgdata key receives the adapter's epgDate field, and epghour receives the HHmmss
         * stamp whose first two digits onBindViewHolder compares with the current hour. apply()
         * updates the in-memory preferences at once and writes the file in the background.
         */
        private void saveEpgData(String channelName, String program, long start, long end, String gmt, String epgDate, String timestamp) {
            android.content.SharedPreferences.Editor editor = this.context.getSharedPreferences(channelName, Context.MODE_PRIVATE).edit();
           editor.putString("nomeepg", channelName);
           editor.putString("nomeprogram", program);
           editor.putLong("startepg", start);
           editor.putLong("endepg", end);
           editor.putString("gmtepg", gmt);
           editor.putString("epgdata", this.epgDate);
           editor.putString("epghour", timestamp);
           editor.apply();
    }
    
   /**
    * Arguments: params[0] channel name, params[1] position as a decimal string, params[2] the name
    * again, params[3] the stream URL, params[4] the row's currentDateTime. A non-numeric params[1]
    * or params[4] throws in parseInt or parseLong and is caught.
    */
   @SuppressLint("StaticFieldLeak")
    public class EpgLoadTask extends AsyncTask<String, Void, Void> {

        /**
         * Results of one load: the row position, or null on failure, and the channel name.
         * onPostExecute copies them into idpos_ant and nome and sets ended to 1.
         */
        Integer idpos = 30;
        Integer idpos_ant = 31;
        String nome = "";
        String name = "";
        int ended = 0;
        protected Void doInBackground(String... params) {

            try {



                idpos = Integer.parseInt(params[1]);
                if(!loadEpgForChannel(params[0], params[2], idpos, params[3], Long.parseLong(params[4]))) {

                    // A null position makes the unboxing in notifyItemChanged throw in
                    // onPostExecute, and that exception is swallowed, so only a successful lookup
                    // rebinds the row.
                    idpos = null;
                } else {
                    name = params[0];
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }


            /**
             * Runs on the main thread after the lookup. Notifying the row rebinds it, and the
             * rebind reads the cache the lookup has just written. The minute stamp keeps that
             * rebind from starting a second load in the same minute.
             */
            protected void onPostExecute(Void v) {
                super.onPostExecute(v);
            try {
                idpos_ant = idpos;
                nome = name;
                ended = 1;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            try {

                ChannelAdapter2.this.notifyItemChanged(idpos);
            } catch (Exception e){

            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }

    /**
     * Strips quality, variant and codec tags so playlist names can be compared with EPG ids. The
     * tokens are upper-case and matching is case-sensitive, so callers upper-case the name first.
     * Each token is removed wherever it appears, including inside words. Longer tokens come before
     * their prefixes: "NEWS FHD2" loses "FHD2" whole, whereas removing "HD" first would leave
     * "NEWS F2".
     */
    private String cleanTitle(String title) {
        Log.e(appController.LOG_TAG, "tratarTitulo: " + title);

        if (title.contains("¹")) {
            title = title.replace("¹", "");
        }
        if (title.contains("²")) {
            title = title.replace("²", "");
        }
        if (title.contains("FHD4")) {
            title = title.replace("FHD4", "");
        }
        if (title.contains("FHD3")) {
            title = title.replace("FHD3", "");
        }
        if (title.contains("FHD2")) {
            title = title.replace("FHD2", "");
        }
        if (title.contains("FHD1")) {
            title = title.replace("FHD1", "");
        }
        if (title.contains("FHD")) {
            title = title.replace("FHD", "");
        }
        if (title.contains("(2)")) {
            title = title.replace("(2)", "");
        }
        if (title.contains("FULL HD")) {
            title = title.replace("FULL HD", "");
        }
        if (title.contains("HD4")) {
            title = title.replace("HD4", "");
        }
        if (title.contains("HD3")) {
            title = title.replace("HD3", "");
        }
        if (title.contains("HD2")) {
            title = title.replace("HD2", "");
        }
        if (title.contains("HD1")) {
            title = title.replace("HD1", "");
        }
        if (title.contains("HD")) {
            title = title.replace("HD", "");
        }

        if (title.contains("SD4")) {
            title = title.replace("SD4", "");
        }
        if (title.contains("SD3")) {
            title = title.replace("SD3", "");
        }
        if (title.contains("SD2")) {
            title = title.replace("SD2", "");
        }
        if (title.contains("SD1")) {
            title = title.replace("SD1", "");
        }
        if (title.contains("SD")) {
            title = title.replace("SD", "");
        }

        if (title.contains("4K4")) {
            title = title.replace("4K4", "");
        }
        if (title.contains("4K3")) {
            title = title.replace("4K3", "");
        }
        if (title.contains("4K2")) {
            title = title.replace("4K2", "");
        }
        if (title.contains("4K1")) {
            title = title.replace("4K1", "");
        }

        if (title.contains("4K")) {
            title = title.replace("4K", "");
        }

        if (title.contains("ALTERNATIVO 1")) {
            title = title.replace("ALTERNATIVO 1", "");
        }

        if (title.contains("ALTERNATIVO 2")) {
            title = title.replace("ALTERNATIVO 2", "");
        }

        if (title.contains("ALTERNATIVO 3")) {
            title = title.replace("ALTERNATIVO 3", "");
        }

        if (title.contains("ALTERNATIVO")) {
            title = title.replace("ALTERNATIVO", "");
        }

        if (title.contains("ALT 4")) {
            title = title.replace("ALT 4", "");
        }
        if (title.contains("ALT 3")) {
            title = title.replace("ALT 3", "");
        }
        if (title.contains("ALT 2")) {
            title = title.replace("ALT 2", "");
        }
        if (title.contains("ALT 1")) {
            title = title.replace("ALT 1", "");
        }

        if (title.contains("ALT")) {
            title = title.replace("ALT", "");
        }

        if (title.contains("PRINCIPAL")) {
            title = title.replace("PRINCIPAL", "");
        }

        if (title.contains("H265")) {
            title = title.replace("H265", "");
        }
        if (title.contains("H264")) {
            title = title.replace("H264", "");
        }
        // Dots are dropped after the tag removal, so "NEWS.ONE" becomes "NEWSONE".
        if (title.contains(".")) {
            title = title.replace(".", "");
        }
        // "XXX:" is removed before "XX:" for the same reason the other longer tokens come first.
        if (title.contains("XXX:")) {
            title = title.replace("XXX:", "");
        }
        if (title.contains("XX:")) {
            title = title.replace("XX:", "");
        }
        // If TextNormalizer.stripAccents throws, the title is returned without that step.
        try {
            title = TextNormalizer.stripAccents(title);
        } catch (Exception e) {

        }


        return title;
    }
    /**
     * Fills one row and decides whether its EPG cache needs a refresh. It reads the cache, sets
     * the clock and progress, wires the options menu and loads the logo. It then shows or hides
     * the programme line and bar, and sets name and category last. Any error reaching the outer
     * catch skips the steps after it, including name and category.
     */
    @Override
    @SuppressLint("SimpleDateFormat")
    public void onBindViewHolder(ChannelViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        SharedPreferences.Editor editor;

        TextView nameTextView = holder.nameView;

        TextView categoryTextView = holder.categoryView;
        ImageView imageView = holder.logoView;

        TextView optTxt = holder.optionsView;
        TextView nameEpg = holder.programView;
        ProgressBar epgProgress = holder.progressView;

        selectedChannel = channels[position];
        currentChannelName = selectedChannel.getName();

        // The menu listener captures these final locals, so each row's menu acts on its own
        // channel even after the shared selectedChannel moves on to later rows.
        final String nome = selectedChannel.getName();
        final String urlimg = selectedChannel.getLogo();
        final String url = selectedChannel.getUrl();
        final String categoria = selectedChannel.getCategory();


        Log.e("position", String.valueOf(currentPosition));

        String logo = selectedChannel.getLogo();
        lastStreamUrl = selectedChannel.getUrl();

        String category = selectedChannel.getCategory();

        try {

            // Derived the same way as the key loadEpgForChannel saves under, so this opens the
            // file that the load wrote.
            String namecanal = currentChannelName.replaceAll(" ", "").toLowerCase().trim();

            String startHhmmss = "";
            String endHhmmss = "";
            // This local shadows the epgDate field. Below, epgDate is the cached date and
            // this.epgDate is the current one.
            String epgDate = "";

            try {
                final SharedPreferences prefs = this.context.getSharedPreferences(namecanal, Context.MODE_PRIVATE);
                epgName = prefs.getString("nomeepg", "");
                epgProgram = prefs.getString("nomeprogram", "");
                // The offset must be read before updateDateTime runs, because updateDateTime
                // formats the clock in this offset.
                gmtOffset = prefs.getString("gmtepg", "");
                epgDate = prefs.getString("epgdata", "");

                // The default "250000" gives "25", an hour no clock reports, so an empty cache
                // always counts as stale at the hour test.
                epgHour = prefs.getString("epghour", "250000").substring(0, 2);
                try {
                    // runs synchronously on the calling thread
                    new DateTimeTask().doInBackground();
                } catch (Exception e){
                    e.printStackTrace();
                }

                epgStart = prefs.getLong("startepg", 11111111);
                epgEnd = prefs.getLong("endepg", 11111111);



                String valorstart = String.valueOf(epgStart);
                String valorend = String.valueOf(epgEnd);

                // Only the last six digits of the stored start and stop, the HHmmss part, are
                // kept.
                startHhmmss = valorstart.substring(valorstart.length() - 6);
                endHhmmss = valorend.substring(valorend.length() - 6);

                String duracao = timeDifference(startHhmmss, endHhmmss, epgName);
                // Percent per minute of the programme: a 90-minute programme gives 100/90, about
                // 1.11.
                float porcentminuto = 100.00f / Float.parseFloat(duracao);
                String hor = this.currentTime;
                String hor_fim = String.valueOf(epgEnd);
                hor_fim = hor_fim.substring(hor_fim.length() - 6);


                Log.e("valrest", hor + " " + hor_fim);

                // From here nowHhmmss holds the current HHmmss as a number (e.g. 153000), and
                // epgEnd holds only the HHmmss part of the stop (e.g. 160000), not the full stored
                // value.
                nowHhmmss = Long.parseLong(hor);
                epgEnd = Long.parseLong(hor_fim);
                // Example: programme 14:30 to 16:00 (90 min), now 15:30:00 in the programme's
                // offset. minutesBetween gives 30, and 100 − 30 × 1.11 ≈ 66.7, shown as 67. With
                // the stop already passed by 30 minutes, minutesBetween gives −30 and the result
                // is about 133.
                progressPercent = 100 - (Integer.parseInt(String.valueOf(minutesBetween(nowHhmmss, epgEnd))) * porcentminuto);
                // Removing sign characters from the text turns the value into its absolute value.
                // At three hours before the stop of a 90-minute programme, 100 − 200 = −100 is
                // kept as 100.
                progressPercent = Float.parseFloat(String.valueOf(progressPercent).replaceAll("-", "").replaceAll("\\+", ""));

                Log.e("minutos", duracao);
            } catch (Exception e) {
                e.printStackTrace();
            }

            optTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PopupMenu popupMenu = new PopupMenu(context, optTxt);
                    popupMenu.inflate(R.menu.menu_opt);
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            switch (menuItem.getItemId()) {
                                case R.id.action_fav:


                                    // Favourite ids come from a counter in the "idfav" file: a
                                    // stored 4 gives new id 5, and 5 is saved only after
                                    // addFavorite has returned.
                                    int fav_id = context.getSharedPreferences("idfav", Context.MODE_PRIVATE).getInt("id", 0);
                                    fav_id = fav_id + 1;
                                    String horario = TimeUtils.currentDate();
                                    favoritesStore.addFavorite(context, dbHelper, fav_id, nome, urlimg, url, context.getString(R.string.dos_fav), categoria, horario);
                                    android.content.SharedPreferences.Editor editor1 = context.getSharedPreferences("idfav", Context.MODE_PRIVATE).edit();
                                    editor1.putInt("id", fav_id);
                                    editor1.apply();

                                    break;
                                case R.id.action_denun:

                                    // Builds a report mail to a fixed recipient with the channel
                                    // name in the subject, limited to one mail app package. If no
                                    // activity can handle it, a toast is shown instead.
                                    Intent intent = new Intent(Intent.ACTION_SEND);
                                    intent.setType("message/rfc822");
                                    intent.setPackage("com.google.android.gm");
                                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"reports@app.example"});
                                    // Adicionamos o assunto do e-mail
                                    intent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.denun) + " " + nome);
                                    // Adicionamos o corpo do e-mail
                                    intent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.tenho));
                                    try {
                                        // Enviando e-mail
                                        context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.enviar)));
                                    } catch (ActivityNotFoundException ex) {
                                        Toast.makeText(context, context.getResources().getString(R.string.ntem), Toast.LENGTH_SHORT).show();
                                    }
                                    break;

                                case R.id.action_parent:
                                    // Locks an unlocked channel, or starts the unlock flow for a
                                    // locked one.
                                    toggleParentalChannel(nome);
                                    break;

                                default:
                                    break;
                            }
                            return false;
                        }
                    });
                    popupMenu.show();
                }
            });

            try {
                ImageLoader.loadImage(context, logo, currentChannelName, imageView);

            } catch (Exception e) {
                e.printStackTrace();
            }


            // Only streams without ".mp4" in the URL, and only while at least one programme has
            // been parsed, show EPG data.
            if (!selectedChannel.getUrl().contains(".mp4")) {


                if (EpgData.programmes.size() >= 1) {


                    Log.e("nomeepg", epgName);
                    Log.e("nomeprogramepg", epgProgram);
                    Log.e("startepg", String.valueOf(epgStart));
                    Log.e("endepg", String.valueOf(epgEnd));

                    Log.e("sstartend", startHhmmss + " " + endHhmmss + " " + epgName);

                    Log.e("nameepg", namecanal + " " + epgName + " " + epgDate + " " + this.epgDate);
                    Log.e("datas", epgName + " " + epgProgram + " " + epgStart + " " + epgEnd);
                    refreshState = 0;
                    String hourMinute;
                    Date time = Calendar.getInstance().getTime();
                    hourFormat = new SimpleDateFormat("HHmm");
                    hourMinute = hourFormat.format(time);
                    // The prefs file name ends in the current HHmm, so "newsone" at 14:05 uses
                    // file "newsone1405". An EPG load starts at most once per channel in each
                    // distinct minute; the "time" value written here (the date and the minute)
                    // blocks repeats within that minute of that day.
                    final SharedPreferences stampPrefs = this.context.getSharedPreferences(namecanal + hourMinute, Context.MODE_PRIVATE);
                    String horadashared = stampPrefs.getString("time", "");
                    if (!(TimeUtils.currentDate() + hourMinute).equals(horadashared)) {
                        Log.e(appController.LOG_TAG, "executingEPG: " + hourMinute);
                        editor = stampPrefs.edit();
                        // AsyncTask.execute runs tasks one after another in the background, so
                        // loads from many rows queue in order. The stamp is written right after
                        // launching, not after the load finishes.
                        new EpgLoadTask().execute(currentChannelName, String.valueOf(position), currentChannelName, selectedChannel.getUrl(), String.valueOf(currentDateTime));
                        editor.putString("time", TimeUtils.currentDate() + hourMinute);
                        editor.apply();

                    }

                    String nowhour = currentTimeString().substring(0, 2);
                    // In the second clause epgDate is the cached date and this.epgDate is today's.
                    // epgHour has no local, so both hour tests read the same cached hour. A cache
                    // from another day or another hour therefore always passes.
                    if ((!nowhour.equals(epgHour) && (currentPosition!=position && !lastChannelName.equals(currentChannelName))) ||
                            (!String.valueOf(this.epgDate).equals(epgDate) || !nowhour.equals(this.epgHour))){
                        refreshState = 1;
                        // The thread only copies the bound row's name, URL and position into
                        // shared fields read by later binds; it touches no views.
                        Thread thread1 = new Thread(() -> {
                            currentChannelName = selectedChannel.getName();
                            lastChannelName = currentChannelName;
                            lastStreamUrl = selectedChannel.getUrl();

                            currentPosition = position;
                            String pos = String.valueOf(position);
                        });
                        thread1.start();
                    }
                        // The cache is shown only when its stored name equals this row's key. A
                        // file holding another name, or the empty-named file written for ".mp4",
                        // shows nothing.
                        if (namecanal.equals(epgName)) {
                            if (!epgProgram.equals("")) {

                                nameEpg.setVisibility(View.VISIBLE);

                                nameEpg.setText(epgProgram);

                                    try {
                                        epgProgress.setIndeterminate(false);
                                        epgProgress.setVisibility(View.VISIBLE);
                                        epgProgress.setProgress(Math.round(progressPercent));

                                        // Progress outside 0 to 100 means the cached programme is
                                        // not current. Below zero the bar spins; above 100 it is
                                        // hidden while the title stays visible.
                                        if (Math.round(progressPercent) < 0 && !nowhour.equals(epgHour)) {
                                            epgProgress.setIndeterminate(true);
                                            epgProgress.setVisibility(View.VISIBLE);
                                            nameEpg.setVisibility(View.VISIBLE);

                                            epgProgress.setProgress(Math.round(progressPercent));
                                            if (currentPosition!=position && !lastChannelName.equals(currentChannelName)&& refreshState==0) {
                                            refreshState = 1;
                                                Thread thread1 = new Thread(() -> {
                                                    currentChannelName = selectedChannel.getName();
                                                    lastChannelName = currentChannelName;
                                                    lastStreamUrl = selectedChannel.getUrl();

                                                    currentPosition = position;
                                                    String pos = String.valueOf(position);
                                                });
                                                thread1.start();
                                            }
                                        }

                                        if (Math.round(progressPercent) > 100 && !nowhour.equals(epgHour)) {
                                            epgProgress.setIndeterminate(false);
                                            epgProgress.setVisibility(View.GONE);
                                            nameEpg.setVisibility(View.VISIBLE);

                                            epgProgress.setProgress(Math.round(progressPercent));
                                            if (currentPosition!=position && !lastChannelName.equals(currentChannelName) && refreshState == 0) {
                                            refreshState = 1;
                                                Thread thread1 = new Thread(() -> {
                                                    currentChannelName = selectedChannel.getName();
                                                    lastChannelName = currentChannelName;
                                                    lastStreamUrl = selectedChannel.getUrl();

                                                    currentPosition = position;
                                                    String pos = String.valueOf(position);
                                                });
                                                thread1.start();
                                            }
                                        }

                                        Log.e("porcent", String.valueOf(progressPercent));

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // Any failure while showing progress hides the bar and
                                        // leaves its value at 2.
                                        epgProgress.setIndeterminate(false);
                                        epgProgress.setVisibility(View.INVISIBLE);
                                        epgProgress.setProgress(2);
                                    }

                                Log.e("nomeepg", epgName);
                            } else {
                                nameEpg.setVisibility(View.INVISIBLE);
                                epgProgress.setVisibility(View.INVISIBLE);
                                epgProgress.setProgress(0);
                                epgProgress.setIndeterminate(false);
                                epgProgram = "";

                            }
                        } else {

                            nameEpg.setVisibility(View.INVISIBLE);

                            epgProgress.setVisibility(View.INVISIBLE);
                            epgProgress.setProgress(0);
                            epgProgress.setIndeterminate(false);

                            epgProgram = "";
                        }

                } else {
                    nameEpg.setVisibility(View.INVISIBLE);
                    epgProgress.setVisibility(View.INVISIBLE);
                    epgProgress.setIndeterminate(false);
                    epgProgress.setProgress(0);

                    epgProgram = "";
                }
            } else {
                nameEpg.setVisibility(View.INVISIBLE);
                epgProgress.setVisibility(View.INVISIBLE);
                epgProgress.setIndeterminate(false);
                epgProgress.setProgress(0);
                epgProgram = "";
            }



                // The single | evaluates both bounds. An out-of-range percent hides both views,
                // whatever the branches above set.
                if (!selectedChannel.getUrl().contains(".mp4") && EpgData.programmes != null && EpgData.programmes.size() >= 1 &&
                    (Math.round(progressPercent) < 0 | Math.round(progressPercent) > 100)) {
                    epgProgress.setVisibility(View.INVISIBLE);
                    nameEpg.setVisibility(View.INVISIBLE);
                    try {
                        Thread thread = new Thread(() -> {
                            currentChannelName = selectedChannel.getName();
                            lastChannelName = currentChannelName;
                            lastStreamUrl = selectedChannel.getUrl();

                            currentPosition = position;
                            String pos = String.valueOf(position);
                        });
                        thread.start();



                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


            // Name and category are set only here, after all EPG work in this bind.
            nameTextView.setText(currentChannelName);

            categoryTextView.setText(category);

        } catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Records the fragment and points selectedChannel at the given row; the next bind or row tap
     * overwrites selectedChannel.
     */
    public void selectChannelAt(int position, Fragment fragment) {
        this.fragment = fragment;
        selectedChannel = channels[position];
    }

    /**
     * Shows a password dialog. A match with the saved parental password writes "***" for the
     * channel in the "parental" file. That value no longer equals the channel name, so
     * toggleParentalChannel then treats the channel as unlocked. A wrong entry shows an error and
     * the dialog stays open.
     */
    private void showPasswordDialog(final String canal) {

        final SharedPreferences shared = this.context.getSharedPreferences("parental-pass", Context.MODE_PRIVATE);

        final String passSalva = shared.getString("parental-ativado", "parental-sempass");


        passwordDialog = new Dialog(this.context);
        passwordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        passwordDialog.setContentView(R.layout.custom_check_pass);
        this.passwordField = passwordDialog.findViewById(R.id.edtedt);
        FloatingActionButton ok = passwordDialog.findViewById(R.id.fabok);

        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                String input = passwordField.getText().toString().trim();
                // An empty entry sets the error, and the comparison below still runs.
                if (input.isEmpty()) {
                    passwordField.setError(context.getString(R.string.vererro));
                }
                if (input.equals(passSalva)) {
                    if (passwordDialog.isShowing()) passwordDialog.dismiss();
                    Toast.makeText(context, R.string.canal_remov, Toast.LENGTH_SHORT).show();
                    SharedPreferences prefs = context.getSharedPreferences("parental", Context.MODE_PRIVATE);

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString(canal, "***");
                    editor.apply();
                } else {
                    passwordField.setError(context.getString(R.string.errorpass));
                    Toast.makeText(context, R.string.parent_avis, Toast.LENGTH_SHORT).show();
                }
            }
        }

        );


        passwordDialog.show();

    }

    /**
     * A channel counts as locked when the "parental" file maps its name to itself. Unlocking needs
     * the saved password. If no password is saved (the "parental-sempass" default), only a toast
     * appears. Any other value, including the "none" default and "***", leads to locking.
     */
    private void toggleParentalChannel(String channel) {
        final SharedPreferences parental = this.context.getSharedPreferences("parental", Context.MODE_PRIVATE);
        final String canalbloq = parental.getString(channel, "none");

        String value_pass = this.context.getSharedPreferences("parental-pass", Context.MODE_PRIVATE).getString("parental-ativado", "parental-sempass");

        if (canalbloq.equals(channel)) {
            if (!value_pass.equals("parental-sempass")) {
                showPasswordDialog(channel);
            } else {

                Toast.makeText(this.context, R.string.verifique, Toast.LENGTH_SHORT).show();
            }
        } else {

            SharedPreferences.Editor editor = parental.edit();
            editor.putString(channel, channel);
            editor.apply();
            Toast.makeText(this.context, R.string.canal_add, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Holds the row's views looked up by id. The same holder serves both layouts, so each layout
     * must contain all these ids for binding to work.
     */
    public class ChannelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView logoView;
        private TextView nameView;

        private TextView optionsView;
        private TextView categoryView;
        private TextView programView;
        private ProgressBar progressView;

        public ChannelViewHolder(View itemView) {
            super(itemView);

            logoView = itemView.findViewById(R.id.logo);
            nameView = itemView.findViewById(R.id.name);
            optionsView = itemView.findViewById(R.id.txtopt);
            categoryView = itemView.findViewById(R.id.txcateg);
            programView = itemView.findViewById(R.id.pname);
            progressView = itemView.findViewById(R.id.pbepg);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A tap reads the channel at the holder's current adapter position and hands it to
            // Tela_2.playChannel. The adapter must therefore be built with a Tela_2 as its
            // context, or the cast fails.
            int position = getAdapterPosition();
            selectedChannel = channels[position];
            ((Tela_2)context).playChannel(context, selectedChannel);
        }


    }

    /**
     * Sets currentTime, epgDate and currentDateTime in the offset held in gmtOffset. Example:
     * "+0300" becomes "+03:00" and the zone "GMT+03:00"; at 12:30:00 UTC the time formats as
     * "153000". The slash-free date from TimeUtils.dateInZone, followed by these six digits, is
     * parsed as one long.
     */
    public void updateDateTime() {

        Calendar calendar = Calendar.getInstance();
        timeFormat = new SimpleDateFormat("HHmmss");

        // With an empty offset the formatter keeps the device zone, yet gmtOffsetValue keeps the
        // last offset computed, and that value goes to dateInZone.
        if(!this.gmtOffset.equals("")) {

            // Expects a sign, two hour digits and then minute digits. Fewer than three characters
            // make substring throw, and DateTimeTask's catch absorbs it.
            String offsetHours = gmtOffset.substring(0,3);
            String offsetMinutes = gmtOffset.substring(3,gmtOffset.length());
            gmtOffsetValue = offsetHours+":"+offsetMinutes;

            Log.e("gmtcalcu", "GMT"+gmtOffsetValue);
            timeFormat.setTimeZone(TimeZone.getTimeZone("GMT"+gmtOffsetValue));
        }
        this.currentTime = timeFormat.format(calendar.getTime());

        this.epgDate = TimeUtils.dateInZone(gmtOffsetValue);

        this.epgDate = this.epgDate.replaceAll("/", "");

        dateTimeString = this.epgDate + this.currentTime;

        Log.e("datetime", dateTimeString);

        this.currentDateTime = Long.parseLong(dateTimeString);
    }

    @SuppressLint("StaticFieldLeak")
    public class DateTimeTask extends AsyncTask<Void, Void, Void> {


        /**
         * Prepares a Looper on the calling thread if it has none, then runs updateDateTime and
         * prints any failure. onBindViewHolder calls this method directly, so it runs on the
         * binding thread, not on a worker.
         */
        protected Void doInBackground(Void... vs) {

            if (Looper.myLooper() == null)
                Looper.prepare();
            else
                Looper.getMainLooper();
            try {



                updateDateTime();
            } catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
        }
    }

    /**
     * Flips and returns listMode without notifying the adapter. onCreateViewHolder later resets
     * the field from the "gridlist" preference.
     */
    public boolean toggleGridMode() {
        listMode = !listMode;
        return listMode;
    }

    @Override
    public int getItemCount() {
        // The row count is the length of the array passed to the constructor.
        return channels.length;
    }


}
