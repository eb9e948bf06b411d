/*
 * Binds channel rows for a list: each row shows a logo, name and category and, for links without
 * .mp4, the programme on air with a bar for how much of it has run. getView reads the row's cached
 * programme, refreshes the current time through updateTime, and turns the cached start and end
 * into a percentage. When the cache looks stale it starts a thread that queues an EpgLoadTask.
 * That task runs showEpg against the EpgXML lists and stores the result with saveEpg, where a
 * later bind finds it. filter narrows the shown list by name or category. Each row's options
 * button opens a popup handled by MenuOpenListener and MenuItemListener, which call back into
 * toggleParental, channelActions and database.
 */
package org.galvovel.masteriptv.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

import org.galvovel.masteriptv.R;
import org.galvovel.masteriptv.TimeUtils;
import org.galvovel.masteriptv.data.FavoritesDatabase;
import org.galvovel.masteriptv.data.ChannelActions;
import org.galvovel.masteriptv.model.ChannelItem;
import org.galvovel.masteriptv.repassXML.EpgXML;

/**
 * Adapter for channel rows. Each bind reads that channel's cached EPG entry from a
 * SharedPreferences file named after the channel name, lowercased with spaces removed. showEpg
 * writes that same file from EpgXML data on a background task, which is given the row's own name,
 * stream, time and date. Per-row values such as channelName, streamUrl, epgName and progress live
 * in fields shared by every row.
 */
public class ChannelAdapter3 extends BaseAdapter {

    /**
     * Static, so building any adapter replaces the inflater that every instance uses.
     */
    private static LayoutInflater inflater = null;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private AdView adView;
    private SimpleDateFormat timeFormat;
    private static long lastEpgUpdate;
    Context context;
    FavoritesDatabase database;
    private EditText passwordField;
    /**
     * Date digits followed by HHmmss as one number, set by updateTime; it is passed to each lookup
     * and compared with programme start and end values.
     */
    private Long atualhora;
    /**
     * Current date in the EPG zone with slashes removed; getView compares it with each cache's
     * epgdata.
     */
    private String dateAtual = "";
    private String fulldate;
    /**
     * HHmmss in the EPG zone, set by updateTime; getView parses it as the moment from which
     * remaining minutes are counted.
     */
    String timeAtual = "";
    String timerest;
    /**
     * Together with lastChannelName, marks the last row a lookup was queued for. Several paths in
     * getView skip queuing when the position or the name matches. Both are written from the
     * queuing threads.
     */
    int lastRequestedPosition;
    private String programa;
    private String lastEpgKey;
    /**
     * Replaced in getView whenever a row is inflated; MenuItemListener uses it together with
     * database to add favourites.
     */
    ChannelActions channelActions = new ChannelActions();
    private Long inicioTime = 0L;
    private View currentView;
    private DisplayImageOptions options;
    private List<ChannelItem> channels;
    private ArrayList<ChannelItem> allChannels;
    private ViewGroup viewGroup;
    private Dialog dialog;
    private int pendingCount = 0;
    String epgChannelId = "";
    Long epgLastStart = 0L, epgLastEnd = 0L;
    /**
     * Filled from the cache of the row being bound. gmtEpg is read just before updateTime runs, so
     * it chooses the zone for that row's time and date.
     */
    String epgName = "", programName = "", lastChannelName = "", gmtEpg = "";
    /**
     * Stored programme times whose last six digits are HHmmss; getView later reuses endEpg for the
     * end's clock time alone.
     */
    Long startEpg = 0L, endEpg = 0L;
    /**
     * Percent of the current programme already run; when its computation throws, it keeps the
     * value from the previous bind.
     */
    private Float progress = 0.0F;
    @SuppressLint("SimpleDateFormat")
    String gmtOffset = "";
    int faveritado = 0;
    private int posicao = -1;
    private int novaselect = -1;
    private String data = "";
    /**
     * Set by showEpg to the matched channel's category, lowercased with spaces removed.
     */
    String categoria = "";
    String streamUrl;
    String channelName;

    /**
     * channels is kept by reference, so filter() clears and refills the caller's list. allChannels
     * is a copy taken here and is the only source filter() restores from, so items added to
     * channelList later are not in it.
     */
    public ChannelAdapter3(Activity activity, List<ChannelItem> channelList) {
        context = activity;
        channels = channelList;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        allChannels = new ArrayList<>();
        allChannels.addAll(channels);

    }

    /**
     * Minutes from startTime to endTime. Both are HHmmss clock values held as numbers, so their
     * leading zeros are lost. They are padded back to six digits, and seconds are dropped.
     * Example: 93000 and 104500 become "09:30" and "10:45", giving 75.
     */
    private Long executeEpgTimeRest(Long startTime, Long endTime) {

        Long timedif = 0L;
        Long minutos;
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        String starttime = String.format("%06d", startTime);
        String enddtime = String.format("%06d", endTime);

        String hora = enddtime.substring(0, enddtime.length() - 2).trim();
        String horainit = starttime.substring(0, starttime.length() - 2).trim();

        String getprimeironum = horainit.replaceAll(" ", "").substring(0, 1).toLowerCase();
        if (horainit.length() == 3 && Integer.valueOf(getprimeironum) <= 9) {
            horainit = "0" + horainit;

        }


        String getprimeironumfim = hora.replaceAll(" ", "").substring(0, 1).toLowerCase();
        if (hora.length() == 3 && Integer.valueOf(getprimeironumfim) <= 9) {
            hora = "0" + hora;

        }


        String novoinicio = horainit.substring(0, 2) + ":" + horainit.substring(2, horainit.length());
        String novofim = hora.substring(0, 2) + ":" + hora.substring(2, hora.length());
        Log.e("timrest", novoinicio + " " + novofim + " " + epgName);

        // An end more than 12 hours before the start is the next day's, as past midnight: 23:30
        // to 00:15 gives 45. On a parse failure timedif stays 0.
        try {
            Date date1 = format.parse(novoinicio);
            Date date2 = format.parse(novofim);
            timedif = date2.getTime() - date1.getTime();
            if (timedif < -TimeUnit.HOURS.toMillis(12)) timedif += TimeUnit.DAYS.toMillis(1);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // toMinutes truncates toward zero. A backwards gap of less than 12 hours stays negative:
        // 10:45 to 10:30 gives -15, which getView turns into progress above 100.
        minutos = TimeUnit.MILLISECONDS.toMinutes(timedif);

        return minutos;
    }

    /**
     * Same minute difference as executeEpgTimeRest, but for six-digit HHmmss strings, returned as
     * text. Example: "203000" and "221500" give "105"; an end before the start is the next day's.
     * Inputs shorter than four digits after dropping seconds throw from substring, and a parse
     * failure yields "0".
     */
    private String executeTimeRest(String timeatual, String timefim) {

        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        String time1 = timeatual.substring(0, timeatual.length() - 2).trim();
        String time2 = timefim.substring(0, timefim.length() - 2).trim();

        Long timedif = 0L;
        Long minutos;

        String novotimeatual = time1.substring(0, 2) + ":" + time1.substring(2, time1.length());
        String novotimefim = time2.substring(0, 2) + ":" + time2.substring(2, time2.length());

        Log.e("timeepg", novotimeatual + " " + novotimefim + " " + epgName);

        try {
            Date date1 = format.parse(novotimeatual);
            Date date2 = format.parse(novotimefim);
            timedif = date2.getTime() - date1.getTime();
            // Here any negative gap wraps, unlike the 12-hour rule in executeEpgTimeRest: 10:45 to
            // 10:30 gives 1425, and equal times give 0.
            if (timedif < 0) timedif += TimeUnit.DAYS.toMillis(1);
        } catch (Exception e) {
            e.printStackTrace();
        }


        minutos = TimeUnit.MILLISECONDS.toMinutes(timedif);

        return String.valueOf(minutos);
    }

    /**
     * Asks for the parental password in a dialog. When the entry matches, it dismisses the dialog
     * and rewrites the channel's entry in the parental file. Any other entry sets an error on the
     * field and leaves the dialog open.
     */
    private void showPass(String chname) {
        final SharedPreferences passPrefs = context.getSharedPreferences("parental-pass", Context.MODE_PRIVATE);
        // The default marks that no password was set; toggleParental only opens this dialog when
        // some other value is stored.
        final String password = passPrefs.getString("parental-ativado", "parental-sempass");


        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.custom_check_pass);
        passwordField = dialog.findViewById(R.id.edtedt);
        FloatingActionButton dialogButton = dialog.findViewById(R.id.fabok);
        dialogButton.setOnClickListener(v -> {
            String input = passwordField.getText().toString().trim();

            if (input.isEmpty()) {
                passwordField.setError(context.getString(R.string.vererro));
            }
            if (input.equals(password)) {
                if (dialog.isShowing())
                    dialog.dismiss();
                Toast.makeText(context, R.string.canal_remov, Toast.LENGTH_SHORT).show();

                SharedPreferences parentalPrefs = context.getSharedPreferences("parental", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = parentalPrefs.edit();
                // The entry becomes "***" instead of the channel name, so toggleParental no longer
                // finds it equal to the name, and the next toggle writes the name back.
                editor.putString(chname, "***");
                editor.apply();

            } else {
                passwordField.setError(context.getString(R.string.errorpass));
                Toast.makeText(context, R.string.parent_avis, Toast.LENGTH_SHORT).show();
            }
        });

        dialog.show();
    }

    /**
     * Looks up the programme on air now for the named channel and caches it through saveEpg.
     * Returns true only when a programme was found. If no EPG channel matches, it returns false
     * without writing. If a channel matches but nothing is on air, it writes an empty programme
     * with zero times. The stream URL, time and date are those of the row's bind.
     */
    private boolean showEpg(String nometitulo, String streamUrl, Long atualhora, String dateAtual) {


        // .mp4 links get no lookup; getView also hides their programme line and bar.
        if (!streamUrl.contains(".mp4")) {


            // Match key from the title: take the part before the first hyphen, uppercase it so
            // stripSymbols finds its uppercase tags, then lowercase it and remove spaces. Example:
            // "Sports HD - Extra" gives "SPORTS HD", then "SPORTS ", then "sports".
            String tituloName = stripSymbols(StringUtils.substringBefore(nometitulo, "-").toUpperCase().trim()).toLowerCase().replaceAll(" ", "").trim();
            Log.e("idposititulo", tituloName);
            // Same key getView reads with, so the saved entry lands in the file that row reads.
            String canalfilm = nometitulo.toLowerCase().replaceAll(" ", "").trim();

            int idposi = -1;

            // First pass is an exact match against each guide id. The id has spaces removed, is
            // lowercased, has its leading "tc" expanded, and is cut at its first dot. Example: id
            // "News 24.tv" gives "news24", which matches only the title key "news24".
            for (int i = 0; i < EpgXML.epgFilmeName.size(); i++) {

                String channelFilm = EpgXML.epgFilmeName.get(i).getId().replaceAll(" ", "").toLowerCase().trim();
                if (channelFilm.startsWith("tc")) {
                    channelFilm = channelFilm.replaceFirst("tc", "telecine");
                }
                String letrafilm = "";
                // An empty id leaves letrafilm empty, and every title starts with the empty
                // string.
                try {
                    letrafilm = channelFilm.substring(0, 1);
                } catch (Exception ignored) {

                }

                channelFilm = StringUtils.substringBefore(channelFilm, ".");

                if (tituloName.startsWith(letrafilm) && tituloName.equals(channelFilm)) {
                    Log.e("tidposi", tituloName + " " + channelFilm);
                    idposi = i;
                    break;
                }
            }

            if (idposi == -1) {
                // Second pass runs only when no id matched. It takes display names as they stand,
                // with case and spaces kept, and accepts the first one contained in the title key.
                // Example: key "news24extra" matches display name "news24". An empty display name
                // matches any key.
                for (int i = 0; i < EpgXML.epgFilmeName.size(); i++) {

                    String channelFilm = EpgXML.epgFilmeName.get(i).getDisplayName();
                    if (channelFilm.startsWith("tc")) {
                        channelFilm = channelFilm.replaceFirst("tc", "telecine");
                    }

                    String letrafilm = "";

                    try {
                        letrafilm = channelFilm.substring(0, 1);
                    } catch (Exception ignored) {

                    }
                    channelFilm = StringUtils.substringBefore(channelFilm, ".");

                    if (tituloName.startsWith(letrafilm) && tituloName.contains(channelFilm)) {
                        Log.e("tidposi", tituloName + " " + channelFilm);
                        idposi = i;
                        break;
                    }
                }

            }

            if (idposi == -1) {
                Log.e("nadaencontrado", "nada");
                return false;
            }


            String idfilm = String.valueOf(EpgXML.epgFilmeName.get(idposi).getId());
            categoria = String.valueOf(EpgXML.epgFilmeName.get(idposi).getCategory().toLowerCase().replaceAll(" ", ""));


            int idposiepgTitulo = -1;
            // Takes the first programme of the matched channel whose start and end bracket
            // atualhora. The channel test ignores case. Times are compared as plain numbers,
            // inclusive at both ends, so at a shared boundary the earlier-listed programme wins.
            for (int i = 0; i < EpgXML.filmeName.size(); i++) {
                String programChannel = EpgXML.filmeName.get(i).getChannel().toLowerCase();
                Long programStart = EpgXML.filmeName.get(i).getStart();
                Long programEnd = EpgXML.filmeName.get(i).getEnd();

                if (programChannel.equals(idfilm.toLowerCase()) && atualhora <= programEnd && atualhora >= programStart) {
                    idposiepgTitulo = i;
                    break;
                }
            }

            if (idposiepgTitulo != -1) {
                String programaname = EpgXML.filmeName.get(idposiepgTitulo).getTitle();
                String descricao = EpgXML.filmeName.get(idposiepgTitulo).getDescription();
                Long starepg = EpgXML.filmeName.get(idposiepgTitulo).getStart();
                Long endepg = EpgXML.filmeName.get(idposiepgTitulo).getEnd();
                String gmteg = EpgXML.filmeName.get(idposiepgTitulo).getGmt();


                // The row's date goes in as epgdata, so getView stops queuing date-driven lookups
                // for this key until the date changes.
                saveEpg(canalfilm, programaname, starepg, endepg, gmteg, dateAtual);
                return true;
            } else {
                // Offset "+0000" becomes "+00:00" in the next updateTime for this key, and the
                // empty title makes getView hide the name and bar.
                saveEpg(canalfilm, "", 0L, 0L, "+0000", dateAtual);
                return false;
            }

        } else {
            return false;
        }
    }

    /**
     * One SharedPreferences file per channel key. epgdata records the date of the lookup, and
     * getView queues a new lookup whenever it differs from the current dateAtual.
     */
    private void saveEpg(String nomeepg, String programa, Long inicio, Long fim, String gmt, String datas) {
        SharedPreferences prefs = context.getSharedPreferences(nomeepg, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // getView shows a programme only when this stored key equals the key it read the file
        // with.
        editor.putString("nomeepg", nomeepg);
        editor.putString("nomeprogram", programa);
        editor.putLong("startepg", inicio);
        editor.putLong("endepg", fim);
        editor.putString("gmtepg", gmt);
        editor.putString("epgdata", datas);
        editor.apply();

    }

    private String UltimoDia(String data) {
        String dia = data.substring(data.length() - 2);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dia));
        return String.valueOf(calendar.get(Calendar.DAY_OF_MONTH) + 1);
    }

    // Removes the first quality or variant tag found in the channel name.
    private String stripSymbols(String channelName) {
        String removeString;
        // Order matters: longer tags are tested before their prefixes, so "FHD2" goes whole
        // instead of leaving "F". Only one tag is chosen, though all its occurrences go: "X HD
        // ALT" loses "HD" but keeps "ALT".
        if (channelName.contains("FHD4")) {
            removeString = "FHD4";
        } else if (channelName.contains("FHD3")) {
            removeString = "FHD3";
        } else if (channelName.contains("FHD2")) {
            removeString = "FHD2";
        } else if (channelName.contains("FHD1")) {
            removeString = "FHD1";
        } else if (channelName.contains("FHD")) {
            removeString = "FHD";
        } else if (channelName.contains("(2)")) {
            // Tags are passed to replaceAll as regular expressions, so the parentheses here and
            // the dot below are escaped.
            removeString = "\\(2\\)";
        } else if (channelName.contains("FULL HD")) {
            removeString = "FULL HD";
        } else if (channelName.contains("HD4")) {
            removeString = "HD4";
        } else if (channelName.contains("HD3")) {
            removeString = "HD3";
        } else if (channelName.contains("HD2")) {
            removeString = "HD2";
        } else if (channelName.contains("HD1")) {
            removeString = "HD1";
        } else if (channelName.contains("HD")) {
            removeString = "HD";
        } else if (channelName.contains("PRINCIPAL")) {
            removeString = "PRINCIPAL";
        } else if (channelName.contains("SD4")) {
            removeString = "SD4";
        } else if (channelName.contains("SD3")) {
            removeString = "SD3";
        } else if (channelName.contains("SD2")) {
            removeString = "SD2";
        } else if (channelName.contains("SD1")) {
            removeString = "SD1";
        } else if (channelName.contains("SD")) {
            removeString = "SD";
        } else if (channelName.contains("4K4")) {
            removeString = "4K4";
        } else if (channelName.contains("4K3")) {
            removeString = "4K3";
        } else if (channelName.contains("4K2")) {
            removeString = "4K2";
        } else if (channelName.contains("4K1")) {
            removeString = "4K1";
        } else if (channelName.contains("4K")) {
            removeString = "4K";
        } else if (channelName.contains("ALTERNATIVO 1")) {
            removeString = "ALTERNATIVO 1";
        } else if (channelName.contains("ALTERNATIVO 2")) {
            removeString = "ALTERNATIVO 2";
        } else if (channelName.contains("ALTERNATIVO 3")) {
            removeString = "ALTERNATIVO 3";
        } else if (channelName.contains("ALTERNATIVO")) {
            removeString = "ALTERNATIVO";
        } else if (channelName.contains("ALT 4")) {
            removeString = "ALT 4";
        } else if (channelName.contains("ALT 3")) {
            removeString = "ALT 3";
        } else if (channelName.contains("ALT 2")) {
            removeString = "ALT 2";
        } else if (channelName.contains("ALT 1")) {
            removeString = "ALT 1";
        } else if (channelName.contains("ALT")) {
            removeString = "ALT";
        } else if (channelName.contains("H265")) {
            removeString = "H265";
        } else if (channelName.contains("H264")) {
            removeString = "H264";
        } else if (channelName.contains(".")) {
            removeString = "\\.";
        } else if (channelName.contains("XXX:")) {
            removeString = "XXX:";
        } else if (channelName.contains("XX:")) {
            removeString = "XX:";
        } else {
            return channelName;
        }

        return channelName.replaceAll(removeString, "");
    }

    /**
     * Toggles the channel's entry in the parental file. An absent entry, read as "none", or any
     * value other than the name is replaced by the name. An entry equal to the name opens the
     * password dialog, or shows a notice when no password is stored. A channel named "none"
     * therefore counts as already entered.
     */
    final void toggleParental(String channel) {

        SharedPreferences parentalPrefs = context.getSharedPreferences("parental", Context.MODE_PRIVATE);

        String lockEntry = parentalPrefs.getString(channel, "none");

        SharedPreferences passPrefs = context.getSharedPreferences("parental-pass", Context.MODE_PRIVATE);
        String password = passPrefs.getString("parental-ativado", "parental-sempass");


        if (lockEntry.equals(channel)) {
            if (!password.equals("parental-sempass")) {
                showPass(channel);
            } else {
                Toast.makeText(context, R.string.verifique, Toast.LENGTH_SHORT).show();
            }
        } else {
            SharedPreferences.Editor preferencesEditor = parentalPrefs.edit();
            preferencesEditor.putString(channel, channel);
            preferencesEditor.apply();

            Toast.makeText(context, R.string.canal_add, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public Object getItem(int position) {
        return channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift whenever filter changes the list.
        return position;
    }


    /**
     * Kept in each row's tag so a recycled row skips the findViewById calls.
     */
    private class ViewHolder {
        ImageView logo;
        TextView txtopt, txcateg;
        TextView names;
        private TextView pname;
        private ProgressBar pbepg;
        private LinearLayout llad;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // currentView and viewGroup keep the last bind's row and parent, which showProgramName
        // reuses.
        currentView = convertView;
        viewGroup = parent;

        ViewHolder holder;
        if (convertView == null) {

            // A configuration is built and passed to init for every newly inflated row: a 50 MiB
            // disk cache with MD5 file names, newest tasks first. The library keeps the first
            // configuration it is given.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                    .threadPriority(3)
                    .denyCacheImageMultipleSizesInMemory()
                    .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                    .diskCacheSize(50 * 1024 * 1024)
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .build();
            imageLoader.init(config);

            currentView = inflater.inflate(R.layout.item_row_branco, parent, false);

            holder = new ViewHolder();

            holder.logo = currentView.findViewById(R.id.logo);
            holder.names = currentView.findViewById(R.id.name);
            holder.txtopt = currentView.findViewById(R.id.txtopt);
            holder.txcateg = currentView.findViewById(R.id.txcateg);
            holder.pname = currentView.findViewById(R.id.pname);
            holder.llad = currentView.findViewById(R.id.llad);
            holder.pbepg = currentView.findViewById(R.id.pbepg);

            // Each inflated row replaces these adapter-wide helpers, which the row menus reach
            // through the adapter.
            channelActions = new ChannelActions();
            database = new FavoritesDatabase(context);

            currentView.setTag(holder);

        } else
            holder = (ViewHolder) convertView.getTag();


        final ChannelItem item = channels.get(position);

        channelName = item.getName();

        String image = item.getImageUrl();
        streamUrl = item.getLink();
        String category = item.getCategory();

        String nome = item.getName();
        String imgch = item.getImageUrl();
        String link = item.getLink();
        String categoryFav = item.getCategory();

        // Cache key for this row: "News 24" gives "news24".
        String nometitulo = channelName.replaceAll(" ", "").toLowerCase().trim();

        String startRest = "";
        String endRest = "";
        String epgData = "";

// pegar data, epg

        try {
            SharedPreferences prefs = context.getSharedPreferences(nometitulo, Context.MODE_PRIVATE);
            epgName = prefs.getString("nomeepg", "");
            programName = prefs.getString("nomeprogram", "");
            gmtEpg = prefs.getString("gmtepg", "");
            epgData = prefs.getString("epgdata", "");

            // doInBackground is called directly, so updateTime runs on this thread and finishes
            // before the progress math below reads timeAtual; no task is started.
            hourData hour = new hourData();

            try {
                hour.doInBackground();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                startEpg = prefs.getLong("startepg", 0);
                endEpg = prefs.getLong("endepg", 0);

                String startText = String.valueOf(startEpg);
                String endText = String.valueOf(endEpg);
                // A stored 0 is shorter than six digits, so substring throws, the rest of this
                // block is skipped, and progress keeps its previous value.
                startRest = startText.substring(startText.length() - 6);
                endRest = endText.substring(endText.length() - 6);

                String timerestante = executeTimeRest(startRest, endRest);


                // Percent per minute of the programme: 60 minutes gives about 1.667. A zero-minute
                // programme makes this infinite. Time left then gives a negative progress, time
                // past the end gives one above 100, and exactly at the end zero times infinity is
                // NaN, which Math.round turns into 0.
                float pontos = 100f / Float.parseFloat(timerestante);

                String timeString = String.valueOf(endEpg);
                String timeEpg = timeString.substring(timeString.length() - 6);

                Log.e("valrest", timeAtual + " " + timeEpg);

                // Parsing drops leading zeros ("093015" becomes 93015), which executeEpgTimeRest
                // pads back. endEpg now holds only the end's HHmmss instead of the stored value.
                inicioTime = Long.parseLong(timeAtual);
                endEpg = Long.parseLong(timeEpg);


                Long min = executeEpgTimeRest(inicioTime, endEpg);
                String minutes = String.valueOf(min);


                // Percent run is 100 minus minutes left times percent per minute. Example: 203000
                // to 213000 is 60 minutes; at 210000, 30 are left, so 100 - 30 × 1.667 = 50.
                // Before the start it falls below 0; after the end it rises above 100.
                progress = 100.0F - (Integer.parseInt(minutes) * pontos);
                Log.e("minutos", timerestante);

            } catch (Exception e) {
                e.printStackTrace();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }


        // The listener gets this row's values now, so its menu keeps acting on this channel after
        // the shared fields move on to other rows.
        holder.txtopt.setOnClickListener(new MenuOpenListener(this, holder.txtopt, nome, imgch, link, categoryFav));

        // letra is the first non-space character of the name, or stays empty for a blank name; it
        // is passed with a colour to build letterDrawable.
        String letra = "";
        try {
            letra = channelName.replaceAll(" ", "").substring(0, 1);
        } catch (Exception ignored) {
        }
        int color = b.a.a.d.a_2.c.c();
        b.a.a.c_2 letterDrawable = b.a.a.c_2.a().n().d(4).b().l().j(letra, color);

        // When Picasso cannot load the logo, the image loader tries it again with the letter
        // drawable as placeholder.
        Picasso.with(context).load(image).into(holder.logo, new Callback() {
            @Override
            public void onError() {
                // The options are rebuilt on every failure and kept in a shared field. If
                // displayImage throws, a fixed fallback image address is tried with the same
                // options.
                ChannelAdapter3.this.options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(letterDrawable)
                        .showImageForEmptyUri(letterDrawable)
                        .showImageOnFail(letterDrawable)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .considerExifParams(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build();
                try {
                    ChannelAdapter3.this.imageLoader.displayImage(image, holder.logo, ChannelAdapter3.this.options, new SimpleImageLoadingListener(), null);
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        ChannelAdapter3.this.imageLoader.displayImage("https://static.example/cloud/logo/5121.png", holder.logo,
                                ChannelAdapter3.this.options, new SimpleImageLoadingListener(), null);
                    } catch (Exception e1) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onSuccess() {
            }
        });

        // This row's time and date, which updateTime set above in its zone.
        final Long hora = atualhora;
        final String dia = dateAtual;
        // .mp4 rows get no programme line or bar and never queue a lookup.
        if (!item.getLink().contains(".mp4")) {

            Log.e("nomeepg", epgName);
            Log.e("nomeprogramepg", programName);
            Log.e("startepg", String.valueOf(startEpg));
            Log.e("endepg", String.valueOf(endEpg));
            Log.e("sstartend", startRest + " " + endRest + " " + epgName);
            Log.e("nameepg", nometitulo + " " + epgName + " " + epgData + " " + dateAtual);

            Log.e("datas", epgName + " " + programName + " " + startEpg + " " + endEpg);

            // Queues a lookup whenever the cached date differs from today's. This includes a row
            // with no cache yet, since epgData is then empty.
            if ((!epgData.equals(dateAtual) && lastRequestedPosition != position && !lastChannelName.equals(channelName)) || !String.valueOf(dateAtual).equals(epgData)) {

                // The thread only records the request and queues the task, with this row's own
                // channel, stream, time and date.
                Thread thread = new Thread(() -> {
                    String channelName = lastChannelName = item.getName();

                    lastRequestedPosition = position;

                    new EpgLoadTask().execute(channelName, String.valueOf(position), item.getLink(), String.valueOf(hora), dia);
                });
                thread.start();
            }

            // Shows the programme only when the cache belongs to this key and names a programme.
            // The empty programme saved for an off-air channel falls to the else branch.
            if (nometitulo.equals(epgName) && !programName.equals("")) {
                holder.pname.setVisibility(View.VISIBLE);
                holder.pname.setText(programName);
                try {
                    holder.pbepg.setIndeterminate(false);
                    holder.pbepg.setVisibility(View.VISIBLE);
                    holder.pbepg.setProgress(Math.round(progress));

                    // Progress out of range means the cache no longer covers now. The bar spins,
                    // the name hides, and a lookup is queued unless this position or this name was
                    // the last one queued.
                    if (Math.round(progress) < 0) {
                        holder.pbepg.setIndeterminate(true);
                        holder.pbepg.setVisibility(View.VISIBLE);
                        holder.pname.setVisibility(View.INVISIBLE);
                        holder.pbepg.setProgress(1);

                        if (lastRequestedPosition != position && !lastChannelName.equals(channelName)) {

                            Thread thread = new Thread(() -> {
                                String channelName = lastChannelName = item.getName();

                                lastRequestedPosition = position;

                                new EpgLoadTask().execute(channelName, String.valueOf(position), item.getLink(), String.valueOf(hora), dia);
                            });
                            thread.start();
                        }
                    } else if (Math.round(progress) > 100) {
                        holder.pbepg.setIndeterminate(true);
                        holder.pbepg.setVisibility(View.VISIBLE);
                        holder.pname.setVisibility(View.INVISIBLE);
                        holder.pbepg.setProgress(1);

                        if (lastRequestedPosition != position && !lastChannelName.equals(channelName)) {

                            Thread thread = new Thread(() -> {
                                String channelName = lastChannelName = item.getName();

                                lastRequestedPosition = position;

                                new EpgLoadTask().execute(channelName, String.valueOf(position), item.getLink(), String.valueOf(hora), dia);
                            });
                            thread.start();
                        }
                    }

                    Log.e("porcent", String.valueOf(progress));
                } catch (Exception e) {
                    e.printStackTrace();
                    holder.pbepg.setIndeterminate(false);
                    holder.pbepg.setVisibility(View.INVISIBLE);
                    holder.pbepg.setProgress(2);
                }


                Log.e("nomeepg", epgName);

            } else {
                // No programme for this key: hide the name and bar, clear the shared programName,
                // and queue a lookup unless this position or this name was the last one queued.
                holder.pname.setVisibility(View.INVISIBLE);
                holder.pbepg.setVisibility(View.INVISIBLE);
                holder.pbepg.setProgress(0);
                holder.pbepg.setIndeterminate(false);
                programName = "";


                if (lastRequestedPosition != position && !lastChannelName.equals(channelName)) {

                    Thread thread = new Thread(() -> {
                        String channelName = lastChannelName = item.getName();

                        lastRequestedPosition = position;

                        new EpgLoadTask().execute(channelName, String.valueOf(position), item.getLink(), String.valueOf(hora), dia);
                    });
                    thread.start();
                }

            }
        } else {
            holder.pname.setVisibility(View.INVISIBLE);
            holder.pbepg.setVisibility(View.INVISIBLE);
            holder.pbepg.setIndeterminate(false);
            holder.pbepg.setProgress(0);
            programName = "";
        }

        holder.names.setText(channelName);

        holder.txcateg.setText(category);


        return currentView;
    }

    /**
     * params[0] is the channel name and params[1] is its position as text; params[2] to params[4]
     * are its stream URL, time and date.
     */
    @SuppressLint("StaticFieldLeak")
    public class EpgLoadTask extends AsyncTask<String, Void, Void> {

        /**
         * position ends as the row's position when showEpg finds a programme, and as null
         * otherwise. It stays at its start value if parsing params[1] throws.
         */
        Integer position = 30, returnepg = 31;

        @Override
        protected Void doInBackground(String... params) {


            Looper looper = Looper.myLooper();
            if (looper == null) {
                // Looper.prepare throws if called twice on one thread, so it runs only when the
                // thread has no looper yet.
                Looper.prepare();
            } else {
                looper = Looper.getMainLooper();
            }

            try {
                position = Integer.parseInt(params[1]);
                // If atualhora was null at bind time, params[3] is "null", parseLong throws, and
                // no lookup happens.
                boolean found = showEpg(params[0], params[2], Long.parseLong(params[3]), params[4]);

                position = found ? position : null;

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }


    }

    /**
     * Runs updateTime and swallows its exceptions. A gmtEpg shorter than three characters throws
     * before any field is set, leaving the time fields from the previous call.
     */
    @SuppressLint("StaticFieldLeak")
    public class hourData extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {


            Looper looper = Looper.myLooper();
            if (looper == null) {
                Looper.prepare();
            } else {
                looper = Looper.getMainLooper();
            }
            try {
                updateTime();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }


    }

    /**
     * Sets timeAtual, dateAtual and atualhora for the zone in gmtEpg. Example: "-0300" gives
     * offset "-03:00" and zone GMT-03:00. An empty gmtEpg formats the time in the device zone but
     * still uses the last gmtOffset for the date.
     */
    public void updateTime() {
        Calendar calendar = Calendar.getInstance();
        timeFormat = new SimpleDateFormat("HHmmss");

        if (!gmtEpg.equals("")) {
            String offsetHours = gmtEpg.substring(0, 3);
            String offsetMinutes = gmtEpg.substring(3, gmtEpg.length());
            gmtOffset = offsetHours + ":" + offsetMinutes;
            Log.e("gmtcalcu", "GMT" + gmtOffset);
            timeFormat.setTimeZone(TimeZone.getTimeZone("GMT" + gmtOffset));
        }

        timeAtual = timeFormat.format(calendar.getTime());
        dateAtual = TimeUtils.dateInZone(gmtOffset).replaceAll("/", "");

        // atualhora joins the date digits and HHmmss. parseLong throws if the date holds any
        // non-digit other than the slashes already removed.
        fulldate = dateAtual + timeAtual;
        Log.e("datetime", fulldate);
        atualhora = Long.parseLong(fulldate);

    }

    /**
     * Rebuilds channels from allChannels. Empty text restores every item; other text keeps items
     * whose name or category contains it, ignoring case in the default locale. Example: "news"
     * keeps "World News" and any item in category "News".
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        channels.clear();
        if (charText.length() == 0) {
            if (charText.equals(""))
                channels.addAll(allChannels);
        } else {
            for (ChannelItem channel : allChannels) {
                if (channel.getName().toLowerCase(Locale.getDefault()).contains(charText)
                        || channel.getCategory().toLowerCase(Locale.getDefault()).contains(charText)) {
                    channels.add(channel);


                }
            }
        }
        notifyDataSetChanged();
    }


    /**
     * Re-binds the position into the last bound row through getView, repeating every side effect
     * of a bind, including shared-field updates and queued lookups. It then shows epg on that
     * row's programme line when epg is non-empty and the title, without spaces and lowercased,
     * contains epgChannelId up to its first dot; otherwise it hides the line.
     */
    public void showProgramName(int position, String epg, String nometitulo) {


        View convertView = getView(position, currentView, viewGroup);

        TextView textView = convertView.findViewById(R.id.pname);


        if (convertView == null) {
            textView.setVisibility(View.GONE);
            textView.setText("");
            return;
        }

        String epgtrim = StringUtils.substringBefore(epgChannelId, ".");

        Log.e("novocanal", nometitulo.replaceAll(" ", "").toLowerCase() + " " + epgtrim.replaceAll(" ", "").toLowerCase());
        if (!epg.equals("") && nometitulo.replaceAll(" ", "").toLowerCase().contains(epgtrim.toLowerCase())) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(epg);
        } else {
            textView.setVisibility(View.GONE);
            textView.setText("");
        }
    }

}
