/*
 * Downloads an XMLTV programme guide into the app cache and parses it into the shared channel and
 * programme lists of EpgData, running as a started, sticky service. Each start registers a
 * download-complete receiver, then either parses an existing check/epg.xml or enqueues the guide
 * with DownloadManager as check/epg.gz. When DownloadManager refuses the request, or no archive is
 * there after completion, EpgDownloadTask copies the URL directly instead. Once the .gz exists it
 * is inflated to epg.xml and a date stamp is saved; EpgParseTask then reads the file into
 * xmlBuffer and the channel list, and only afterwards does ProgramParseTask split that same buffer
 * into programmes. The Tela_1 flags epgDownloading and epgParseStarted are updated along the way,
 * and programme parsing ends by stopping the service, with one restart when no programme was
 * found.
 */
package org.galvovel.masteriptv.repassXML;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import org.galvovel.masteriptv.R;
import org.galvovel.masteriptv.Tela_1;
import org.galvovel.masteriptv.TimeUtils;

import static android.content.ContentValues.TAG;

public class XMLParserService extends Service {

    /**
     * Static, so the last offset seen survives across programmes and service instances;
     * parseProgrammes only falls back to +0000 while it is still empty.
     */
    public static String timeZoneOffset = "";
    public String channelTag = "<channel id=";
    public String displayNameTag = "<display-name";
    public String iconTag = "<icon src=";
    /**
     * Progress marker for the current programme block: 1 after channel and times, 2 after title, 3
     * after sub-title, 4 after desc, reset to 0 after each block.
     */
    public int parseState = 0;
    /**
     * Holds the whole XML file as one string; it is filled by parseChannels and then read by
     * parseProgrammes, so ProgramParseTask must run after EpgParseTask.
     */
    StringBuilder xmlBuffer;
    /**
     * Written by EpgDownloadTask from the response header and used as the divisor for its progress
     * percentage.
     */
    int contentLength;
    int retryCount = 0;
    private ProgressBar progressBar;
    private Context appContext;
    private StringBuilder content;
    private String fileName = "epg";
    /**
     * Ids of enqueued DownloadManager jobs; startDownload clears it and adds one id, and the
     * receiver acts only once it is empty again.
     */
    private ArrayList<Long> downloadIds;
    private DownloadManager downloadManager;
    private String programmeTag = "<programme ";
    private String startAttr = "start=";
    private String stopAttr = "stop=";
    private String channelAttr = "channel=";
    private String titleTag = "<title";
    private String subTitleTag = "<sub-title";
    private String descTag = "<desc";
    /**
     * Runs for every DownloadManager completion broadcast, including ones for other downloads;
     * exceptions anywhere in it are swallowed.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            try {

                // The extra defaults to 0 when absent, which matches no id that startDownload has
                // stored.
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                Log.e("IN", "" + downloadId);
                // The long is boxed to Long, so remove(Object) is chosen and the id is removed by
                // value, not by index.
                downloadIds.remove(downloadId);
                if (downloadIds.isEmpty()) {
                    Log.e("INSIDE", "" + downloadId);

                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(context)
                                    .setSmallIcon(R.mipmap.ic_launcher)
                                    .setContentTitle(getString(R.string.iptv))
                                    .setContentText(getString(R.string.epgdownok));

                    String gzPath = context.getCacheDir() + "/check/" + fileName + ".gz";
                    String xmlcopy = context.getCacheDir() + "/check/" + fileName + ".gz";
                    File gzFile = new File(gzPath);
                    File xmlFile = new File(xmlcopy);

                    // This checks for the downloaded .gz archive. When present it is inflated to
                    // epg.xml and parsed. Otherwise the EPG is fetched again with EpgDownloadTask,
                    // which inflates and parses it when done.
                    if (gzFile.exists()) {
                        String unzippath = context.getCacheDir() + "/check/epg.gz";
                        String xmlpath = context.getCacheDir() + "/check/epg.xml";
                        // Inflates epg.gz to epg.xml; a file that is not gzip data is renamed to
                        // epg.xml instead by unzipFile.
                        unzipFile(unzippath, xmlpath);

                        // The stamp is today's date with its slashes removed, the same form
                        // isEpgUpdatedToday compares against.
                        String updateStamp = TimeUtils.currentDate().replaceAll("/", "");
                        SharedPreferences.Editor editor = getSharedPreferences("sharedprefepg", Context.MODE_PRIVATE).edit();
                        editor.putString("stringepg", updateStamp);
                        editor.apply();

                        Toast.makeText(context, "EPG Atualizado", Toast.LENGTH_SHORT).show();

                        final NotificationManager mNotifyMgr =
                                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        if (mNotifyMgr != null) {
                            // A fixed notification id, so each new completion notice replaces the
                            // previous one instead of stacking.
                            mNotifyMgr.notify(455, mBuilder.build());
                        }

                        // Parsing is split into two AsyncTasks so the file is read off the main
                        // thread.
                        new EpgParseTask().execute();
                        Tela_1.epgParseStarted = true;
                        Tela_1.epgDownloading = false;
                    } else {

                        String epgUrl = context.getSharedPreferences("epgurl", Context.MODE_PRIVATE).getString("epgurl", "noepg");
                        // The stored URL is probed once for a redirect, and the resulting address
                        // is copied directly without DownloadManager.
                        new EpgDownloadTask().execute(resolveRedirect(epgUrl, epgUrl));

                    }

                }
            } catch (Exception e) {

            }
        }
    };

    // Strips the XMLTV tag markup around a channel entry
    private static String cleanChannelText(String text) {
        if (text.contains("<channel id=\"")) {
            text = text.replace("<channel id=\"", "");
        }
        if (text.contains("<channel id=\"")) {
            text = text.replace("<channel id=\"", "");
        }
        if (text.contains("<display-name lang=\"?\">")) {
            text = text.replace("<display-name lang=\"?\">", "");
        }
        if (text.contains("</display-name>")) {
            text = text.replace("</display-name>", "");
        }
        if (text.contains("<url>")) {
            text = text.replace("<url>", "");
        }
        if (text.contains("<icon src=")) {
            text = text.replace("<icon src=", "");
        }
        if (text.contains("</url>")) {
            text = text.replace("</url>", "");
            if (text.contains("\">")) {
                text = text.replace("\">", "");
            }
        }
        if (text.contains("\"")) {
            text = text.replace("\"", "");
        }
        if (text.contains("#")) {
            text = text.replace("#", "");
        }
        // Example: <display-name lang="?">News &amp; Sport</display-name> loses both display-name
        // tags and becomes News & Sport.
        if (text.contains("&amp;")) {
            return text.replace("&amp;", "&");
        }
        return text;
    }

    /**
     * Compares today's slash-free date with the stamp saved after each download; the default
     * "noepg" is returned when no stamp has been saved.
     */
    private boolean isEpgUpdatedToday() {
        String today = TimeUtils.currentDate().replaceAll("/", "");
        String lastUpdate = getSharedPreferences("sharedprefepg", Context.MODE_PRIVATE).getString("stringepg", "noepg");
        return today.equals(lastUpdate);
    }

    /**
     * Returns false without trying when the source file or its parent folder does not exist;
     * otherwise it returns the result of renameTo.
     */
    private boolean moveFile(File from, File to) {
        if (from.getParentFile().exists())
            if (from.exists())
                return from.renameTo(to);
        return false;
    }

    /**
     * Started with startService only; returning null means clients cannot bind.
     */
    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // The receiver is registered in onStartCommand, so if the service is destroyed before
            // any start, unregistering throws IllegalArgumentException, which this catch absorbs.
            unregisterReceiver(downloadReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one request to base without following redirects and returns url, or the Location
     * header on a 301, 302 or 303 reply. The read timeout is 10 * 500 = 5000 ms. Any failure is
     * printed, and url is returned unchanged.
     */
    private String resolveRedirect(String base, String url) {
        boolean redirect = false;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(base).openConnection();
            String loadtime = "10";
            connection.setReadTimeout(Integer.parseInt(loadtime) * 500);
            connection.setInstanceFollowRedirects(false);
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/62.0.3202.94 Safari/537.36");
            connection.addRequestProperty("Accept-Language", "en-US,en;q=0.8");
            connection.addRequestProperty("Referer", "https://www.google.com/");
            connection.connect();

            System.out.println("Request URL ... " + url);

            int status = connection.getResponseCode();

            redirect = status == HttpURLConnection.HTTP_SEE_OTHER
                    || status == HttpURLConnection.HTTP_MOVED_PERM
                    || status == HttpURLConnection.HTTP_MOVED_TEMP;

            System.out.println("Response Code ... " + status);

            if (redirect) {
                connection.setInstanceFollowRedirects(false);

                // get redirect url from "location" headerField
                String newUrl = connection.getHeaderField("Location");

                // change url
                url = new URL(newUrl).toString();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("redirect", String.valueOf(redirect));
        return url;
    }

    /**
     * Parses the cached epg.xml when it exists and returns; only when the file is absent does it
     * create the check folder and enqueue a fresh download.
     */
    private void startEpgLoad() {
        String epgUrl = appContext.getSharedPreferences("epgurl", Context.MODE_PRIVATE).getString("epgurl", "noepg");
        boolean downloadRunning = Tela_1.epgDownloading;

        Log.e("repassadorservice", "servicestarted");
        File xmlFile = new File(appContext.getCacheDir() + "/check/" + fileName + ".xml");
        if (!xmlFile.exists()) {
            Log.e("repassadorservice", "nao existe");
        } else {
            if (xmlFile.exists()) {
                new EpgParseTask().execute();
                Tela_1.epgParseStarted = true;
                Tela_1.epgDownloading = false;
                return;
            }
            if (epgUrl.equals("noepg") || downloadRunning) {
                return;
            }
        }
        // The folder must exist before DownloadManager or FileOutputStream can write check/epg.gz
        // into it.
        new File(appContext.getCacheDir() + "/check").mkdirs();
        startDownload(resolveRedirect(epgUrl, epgUrl));
        // epgDownloading stays true while the download runs and is set back to false when parsing starts.
        Tela_1.epgDownloading = true;
    }

    private void startDownload(String url) {
        // Resetting the flag here lets an empty parse after a new download trigger one more
        // restart.
        EpgData.retryFlag = 0;
        try {
            String loadingText = getResources().getString(R.string.tips_loading);
            // Cleared so the receiver waits only for the download enqueued below.
            downloadIds.clear();
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setAllowedNetworkTypes(
                    DownloadManager.Request.NETWORK_WIFI
                            | DownloadManager.Request.NETWORK_MOBILE);
            request.setAllowedOverRoaming(false);
            request.setTitle("Downloading EPG");
            request.setDescription(loadingText + " EPG");
            request.setVisibleInDownloadsUi(true);

            String caminho_gz = appContext.getCacheDir() + "/check/" + fileName + ".gz";
            File gzFile = new File(caminho_gz);
            Uri gzuri;

            // From Android N on, a content URI from the app's FileProvider authority is used for
            // the cache file; older versions take a plain file URI.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                gzuri = FileProvider.getUriForFile(appContext, "org.galvovel.masteriptv", gzFile);
            } else {
                gzuri = Uri.fromFile(gzFile);
            }
            request.setDestinationUri(gzuri);
            File oldGzFile = new File(appContext.getCacheDir() + "/check/" + fileName + ".gz");
            // Removes any earlier archive so the exists() check after completion sees only the new
            // file.
            if (oldGzFile.exists()) {
                oldGzFile.delete();
            }
            long id = downloadManager.enqueue(request);
            Log.e("OUT", "" + id);
            downloadIds.add(id);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "downloadNovo: " + e);
            e.printStackTrace();
            String epgUrl = appContext.getSharedPreferences("epgurl", Context.MODE_PRIVATE).getString("epgurl", "noepg");
            new EpgDownloadTask().execute(resolveRedirect(epgUrl, epgUrl));

        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // initState replaces this value with the base context right away.
        appContext = getApplicationContext();
        initState();
        startEpgLoad();
        // START_STICKY lets the system recreate the service after it is killed and call this
        // method again, which reloads the EPG.
        return Service.START_STICKY;
    }

    /**
     * Must run before startEpgLoad, since startDownload uses downloadIds and downloadManager. Each
     * call registers the receiver again on this instance.
     */
    private void initState() {
        appContext = this.getBaseContext();
        downloadIds = new ArrayList<>();
        downloadManager = (DownloadManager) this.getSystemService(Context.DOWNLOAD_SERVICE);
        this.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * Matches by fully qualified class name against the services ActivityManager reports; returns
     * false when the manager is unavailable.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    @SuppressLint("StaticFieldLeak")
    public class EpgParseTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            if (Looper.myLooper() == null) {
                Looper.prepare();
            } else {
                Looper.getMainLooper();
            }
            try {

                parseChannels();

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Runs on the main thread after parseChannels has finished, so xmlBuffer is complete when
         * ProgramParseTask starts.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            new ProgramParseTask().execute();
            Tela_1.epgParseStarted = true;
            Tela_1.epgDownloading = false;

        }

    }

    @SuppressLint("StaticFieldLeak")
    public class ProgramParseTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            // A pooled AsyncTask thread may already own a Looper, and Looper.prepare() throws if
            // called twice on one thread, hence the check. The restart Handler in parseProgrammes
            // posts to the main Looper, since this one never loops.
            if (Looper.myLooper() == null) {
                Looper.prepare();
            } else {
                Looper.getMainLooper();
            }
            if (Looper.myLooper() == null && Looper.myLooper() == null) {
                Looper.prepare();
            }
            try {

                parseProgrammes();

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Nothing to do here, because parseProgrammes itself calls stopSelf or schedules the
         * restart.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

        }

    }

    /**
     * Copies the gzip stream through a 1 KB buffer into destFile; both streams are closed only
     * when the copy finishes without an exception.
     */
    public void unzipFile(String zipFilePath, String destFile) {

        byte[] buffer = new byte[1024];

        try {
            GZIPInputStream gzis =
                    new GZIPInputStream(new FileInputStream(zipFilePath));
            FileOutputStream out =
                    new FileOutputStream(destFile);
            int len;
            // GZIPInputStream.read returns -1 at the end, which ends the loop, as does a read of
            // 0.
            while ((len = gzis.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }

            gzis.close();
            out.close();
            System.out.println("Done");
        } catch (IOException iox) {
            iox.printStackTrace();
            // Not gzip-compressed: use the downloaded file as the XML as it is
            File downloadedFile = new File(zipFilePath);
            downloadedFile.renameTo(new File(appContext.getCacheDir() + "/check/" + fileName + ".xml"));
            Log.e("Não é zip", "O arquivo não é um zip file");
        }

    }

    /**
     * Builds EpgData.programmes from xmlBuffer; a block that throws is logged and skipped, and the
     * remaining blocks are still parsed.
     */
    private void parseProgrammes() {
        ProgramInfo epgprogram = new ProgramInfo();
        EpgData.programmes.clear();
        String xmlcopy = appContext.getCacheDir() + "/check/" + fileName + ".xml";
        // Splitting on the closing tag leaves one piece per programme, each ending with the
        // newline parseChannels inserted before </programme>.
        String[] programmeBlocks = xmlBuffer.toString().split("</programme>");
        Log.e(TAG, "filtrarProgramasSize: " + programmeBlocks.length);

        for (int i = 0; i < programmeBlocks.length; i++) {
            if (programmeBlocks[i].contains(programmeTag)) {
                try {

                    // The first piece also holds the header and the channels before its programme.
                    String block = programmeBlocks[i].substring(programmeBlocks[i].indexOf(programmeTag));

                    // Kept so the catch below can log the block that failed.
                    lastBlock = block;

                    if (block.trim().startsWith("<programme")) {
                        String line = block;
                        Log.e(TAG, "filtrarProgramas: line" + line);

                        // A block missing any of these still adds a ProgramInfo at the add below,
                        // with none of its fields set.
                        if (line.contains(programmeTag)
                                && line.contains(startAttr)
                                && line.contains(stopAttr)
                                && line.contains(channelAttr)) {

                            parseState = 1;

                            // The channel id is the text between channel=" and the next quote,
                            // stored both as id and as key.
                            String chID = line.split("channel=\"")[1].split("\"")[0];
                            epgprogram.setChannelId(chID.trim());
                            epgprogram.setChannelKey(chID.trim());
                            // Expects start to be the first attribute; for start="<digits> +0300"
                            // the digits before the space are later parsed as a long, and a
                            // different layout throws and skips the block.
                            String startTime = line.split("<programme start=\"")[1].split(" ")[0].trim();
                            try {
                                // When the block has a '+', the text after the first '+' following
                                // start=" up to the next quote becomes the offset, e.g. +0300.
                                if (line.contains("+")) {
                                    timeZoneOffset = "+" + line.split("<programme start=\"")[1].split("\\+")[1].split("\"")[0];
                                }

                                // Only the start value itself is checked for '-', so "<digits>
                                // -0500" gives -0500 and overrides a '+' found earlier.
                                if (line.split("<programme start=\"")[1].split("\"")[0].contains("-")) {
                                    timeZoneOffset = "-" + line.split("<programme start=\"")[1].split("-")[1].split("\"")[0];
                                }

                                if (timeZoneOffset.isEmpty()) {
                                    timeZoneOffset = "+0000";
                                }
                            } catch (Exception e) {
                                if (timeZoneOffset.isEmpty()) {
                                    timeZoneOffset = "+0000";
                                }
                            }

                            Log.e(TAG, "ggtmt: " + timeZoneOffset);
                            epgprogram.setTimeZone(timeZoneOffset.trim());
                            epgprogram.setStart(Long.parseLong(startTime));
                            String stopTime = line.split("stop=\"")[1].split(" ")[0].trim();
                            Log.e(TAG, "Start and stop: " + startTime + " " + stopTime);
                            epgprogram.setStop(Long.parseLong(stopTime));
                            String title = "";
                            // The text after the tag's ">" is taken, so <title lang="en"> works too.
                            // Sub-title and desc below are read the same way.
                            if (line.contains(titleTag)) {
                                try {
                                    title = line.split(titleTag)[1].split(">")[1].split("<")[0];
                                } catch (Exception e) {
                                }
                                parseState = 2;
                            }
                            epgprogram.setTitle(title.trim());
                            String subTitle = "";
                            if (line.contains(subTitleTag)) {
                                try {
                                    subTitle = line.split(subTitleTag)[1].split(">")[1].split("<")[0];
                                } catch (Exception e) {
                                }
                                parseState = 3;
                            }
                            epgprogram.setSubTitle(subTitle.trim());
                            String description;
                            if (line.contains(descTag)) {
                                // Each block keeps the newline inserted before </programme>, so
                                // this branch is the one normally taken; without a newline, every
                                // tag is stripped from the whole block and the rest becomes the
                                // description.
                                if (line.contains("\n")) {
                                    description = line.split(descTag)[1].split(">")[1].split("<")[0];
                                } else {
                                    description = line.replaceAll("(\\<.*?\\>)", "");
                                }
                                parseState = 4;
                            } else {
                                parseState = 0;
                                description = "";
                            }
                            epgprogram.setDescription(description);
                        }
                        // A new ProgramInfo is created after each add, so the list never holds the
                        // same object twice.
                        EpgData.programmes.add(epgprogram);
                        epgprogram = null;
                        epgprogram = new ProgramInfo();
                        parseState = 0;
                    }

                } catch (Exception e) {
                    // The exception itself is not logged, only the block; the current ProgramInfo
                    // is not replaced, so the next block reuses it.
                    Log.e(TAG, "erroparsingEPG: " + lastBlock);
                }
            }
        }
        int programmeCount = EpgData.programmes.size();

        Log.i("epgsizemaior", String.valueOf(programmeCount));

        // Zero programmes leads to one restart while retryFlag is 0; the restarted service finds
        // epg.xml and parses it again without downloading, and a second empty result just stops
        // it.
        if (programmeCount < 1) {
            Log.i("epgsizemenor", String.valueOf(programmeCount));
            // Nothing parsed: restart the service once
            if (EpgData.retryFlag == 0) {
                if (isServiceRunning(XMLParserService.class)) {
                    stopSelf();
                    // Posted to the main Looper, because the Looper prepared on this background
                    // thread never loops.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            Intent startServiceIntent = new Intent(appContext, XMLParserService.class);
                            startService(startServiceIntent);

                        }
                    }, 500);

                }
                // Set even when the service was not found running, which uses up the single retry.
                EpgData.retryFlag = 1;
            } else {
                stopSelf();
            }
        } else {
            Log.i("epgsizemaior", String.valueOf(programmeCount));
            stopSelf();
        }

    }

    /**
     * Last programme block being parsed, for the error log in parseProgrammes.
     */
    String lastBlock = "";

    @SuppressLint("StaticFieldLeak")
    private void parseChannels() {
        int i;
        EpgData.channels.clear();
        String xmlcopy = appContext.getCacheDir() + "/check/" + fileName + ".xml";

        xmlBuffer = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new FileReader(xmlcopy));
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line breaks and lines are joined directly, so these inserted
                // newlines are the only ones left in xmlBuffer.
                line = line.replaceAll("<channel id=", "\n <channel id=");
                line = line.replaceAll("</programme>", "\n </programme>");
                xmlBuffer = xmlBuffer.append(line);
            }
            // The first piece is the header before any channel; the last channel's piece also
            // carries every programme after it.
            String[] channelBlocks = xmlBuffer.toString().split("<channel id=");

            for (i = 0; i < channelBlocks.length; i++) {

                String linha = channelBlocks[i];
                Log.e(TAG, "completa: " + linha);
                String tagID = "";
                String displayName = "";
                String icon = "";

                // A piece without a display-name adds no channel.
                if (linha.contains(displayNameTag)) {
                    ChannelInfo channel = new ChannelInfo();
                    String channelLine = "<channel id=" + linha;
                    try {
                        // The id is the text between <channel id=" and ">, lowercased, e.g.
                        // News.HD becomes news.hd; the single id "e" is stored as "e!".
                        tagID = channelLine.split("<channel id=\"")[1].split("\">")[0].toLowerCase();
                        if (tagID.equals("e")) {
                            tagID = "e!";
                        }
                    } catch (Exception e) {
                    }
                    channel.setId(tagID);
                    try {
                        // Text after the display-name tag's ">" up to "</", then lowercased with
                        // spaces removed, so News HD is stored as newshd.
                        displayName = channelLine.split(displayNameTag)[1].split(">")[1].split("</")[0];
                    } catch (Exception e) {
                    }
                    channel.setDisplayName(displayName.toLowerCase().replaceAll(" ", ""));
                    try {
                        // The icon is taken only in the form src="..."/>; any failure leaves an
                        // empty string.
                        icon = channelLine.split("<icon src=\"")[1].split("\"/>")[0];
                    } catch (Exception e) {
                    }
                    channel.setIcon(icon);
                    EpgData.channels.add(channel);
                    Log.e(TAG, "channelId: " + tagID + " " + "Displayname: " + displayName + " " + "Icon: " + icon);
                }

            }

            Log.e(TAG, "parseEPGcount: " + EpgData.channels.size());
            Log.e(TAG, "parseEPGcount2: " + channelBlocks.length);
            reader.close();
        } catch (IOException e) {
            Log.e(TAG, "parseEPG: error" + e.toString());
        }

    }

    @SuppressLint("StaticFieldLeak")
    private class EpgDownloadTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {
                URL url = new URL(f_url[0]);
                URLConnection connection = url.openConnection();
                connection.connect();

                // getContentLength returns -1 when the server sends no length.
                contentLength = connection.getContentLength();

                Log.d("ANDRO_ASYNC", "Lenght of file: " + contentLength);

                // url.openStream opens a second connection; the first one only supplied the
                // length.
                InputStream input = new BufferedInputStream(url.openStream());
                String gzpath = appContext.getCacheDir() + "/check/" + fileName + ".gz";

                OutputStream output = new FileOutputStream(gzpath);

                byte data[] = new byte[1024];

                long total = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress("" + (int) ((total * 100) / contentLength));

                    output.write(data, 0, count);

                }

                output.flush();

                output.close();
                input.close();

            } catch (Exception ignored) {
                // A download cut short leaves no .gz, so onPostExecute neither stamps nor parses it
                new File(appContext.getCacheDir() + "/check/" + fileName + ".gz").delete();
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            Log.d("ANDRO_ASYNC", progress[0]);
        }

        /**
         * Runs after any outcome, since doInBackground swallows errors (deleting a partial .gz) and
         * always returns null. Only the .gz exists() check decides whether anything follows.
         */
        @Override
        protected void onPostExecute(String unused) {
            String caminho_gz = appContext.getCacheDir() + "/check/" + fileName + ".gz";
            File gzFile = new File(caminho_gz);

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(appContext)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle(getString(R.string.iptv))
                            .setContentText(getString(R.string.epgdownok));

            if (gzFile.exists()) {

                // Unlike the receiver path, the stamp is saved before the archive is inflated.
                String updateStamp = TimeUtils.currentDate().replaceAll("/", "");
                SharedPreferences.Editor editor = getSharedPreferences("sharedprefepg", Context.MODE_PRIVATE).edit();
                editor.putString("stringepg", updateStamp);
                editor.apply();

                // The .gz is inflated into epg.xml (a plain file is renamed) before it is parsed.
                unzipFile(caminho_gz, appContext.getCacheDir() + "/check/" + fileName + ".xml");
                Toast.makeText(appContext, "EPG Atualizado", Toast.LENGTH_SHORT).show();
                final NotificationManager mNotifyMgr =
                        (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
                if (mNotifyMgr != null) {
                    mNotifyMgr.notify(455, mBuilder.build());
                }
                // Starts the same two-stage parse as the DownloadManager path and clears the
                // downloading flag.
                new EpgParseTask().execute();
                Tela_1.epgParseStarted = true;
                Tela_1.epgDownloading = false;
            }
        }
    }

}
