/*
 * Plays one HLS stream, either on the device through ExoPlayer renderers or on a Google Cast
 * receiver, and shows guide text and a dialog of nearby programmes for it. onCreate reads a
 * MediaItem from the intent's "media" bundle, binds views and calls startLocalPlayer, whose
 * manifest fetch calls back onSingleManifest to build the renderers and prepare the player. The
 * playbackState and playerMode fields are shared by togglePlayback, updateControls, setPlayerMode
 * and the cast session listener, and each of them reads or sets both. Two Timers post back to the
 * main thread through mainHandler: one moves the seek bar every second, the other hides the
 * controls after ten seconds. Guide data comes from Epg_Search_Service's static fields once an
 * "epgok" broadcast arrives.
 */
package org.galvovel.masteriptv.ccst.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.exoplayer.DefaultLoadControl;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.LoadControl;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.hls.DefaultHlsTrackSelector;
import com.google.android.exoplayer.hls.HlsChunkSource;
import com.google.android.exoplayer.hls.HlsMasterPlaylist;
import com.google.android.exoplayer.hls.HlsPlaylist;
import com.google.android.exoplayer.hls.HlsPlaylistParser;
import com.google.android.exoplayer.hls.HlsSampleSource;
import com.google.android.exoplayer.hls.PtsTimestampAdjusterProvider;
import com.google.android.exoplayer.upstream.BandwidthMeter;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.util.ManifestFetcher;
import com.google.android.exoplayer.util.PlayerControl;
import com.google.android.exoplayer.util.Util;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.robertlevonyan.views.customfloatingactionbutton.FloatingActionButton;

import common.helper.ActivityHelper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.galvovel.masteriptv.R;
import org.galvovel.masteriptv.TimeUtils;
import org.galvovel.masteriptv.adapter.EpgAdapter;
import org.galvovel.masteriptv.ccst.media.AppUtils;
import org.galvovel.masteriptv.ccst.media.MediaItem;
import org.galvovel.masteriptv.ccst.settings.CastPreference;
import org.galvovel.masteriptv.ccst.xpcontrols.ExpandedControlsActivity;
import org.galvovel.masteriptv.data.ChannelActions;
import org.galvovel.masteriptv.data.RecentDatabase;
import org.galvovel.masteriptv.repassXML.EpgData;
import org.galvovel.masteriptv.repassXML.ProgramInfo;
import org.galvovel.masteriptv.repassXML.Epg_Search_Service;
import org.galvovel.masteriptv.util.AnalyticsTracker;
import org.galvovel.masteriptv.util.ImageLoader;

public class SearchState extends AppCompatActivity implements ManifestFetcher.ManifestCallback<HlsPlaylist>, ExoPlayer.Listener, HlsSampleSource.EventListener, AudioManager.OnAudioFocusChangeListener {

    /**
     * Default for the "id" preference read in saveRecent, so the first saved recent entry gets id
     * 1.
     */
    public static final int DEFAULT_VALUE = 0;
    /**
     * Static, so it outlives any one instance; onCreate sets it to 0 and onBackPressed sets it to
     * 1.
     */
    public static int backPressedFlag;
    /**
     * Static and filled in onCreate from the item's posiName, or from the "posistring" preference
     * when that is null; saveRecent stores it with each recent entry.
     */
    public static String searchQuery;
    private static final String LOG_TAG = "LocalPlayerActivity";
    /**
     * Size of one allocator segment: 64 * 1024 * 4 = 262,144 bytes.
     */
    private static final int BUFFER_SEGMENT_SIZE = 64 * 1024 * 4;
    /**
     * Multiplied by BUFFER_SEGMENT_SIZE in onSingleManifest, giving a sample buffer of 512 *
     * 262,144 = 134,217,728 bytes, which still fits in an int.
     */
    private static final int BUFFER_SEGMENT_COUNT = 512;
    /**
     * Created with the activity on the main thread, so the Timer tasks post their view and player
     * work through it instead of touching them from the timer thread.
     */
    private final Handler mainHandler = new Handler();
    /**
     * Number of programmes listed on each side of the current one in showEpgDialog.
     */
    int windowSize = 4;
    /**
     * Counts failed manifest loads: 0 and 1 schedule a retry, and anything after that shows the
     * error dialog. onCreate resets it.
     */
    int retryCount = 0;
    Button epgButton;
    private String orientation;
    TextView adLabel;
    private TextView titleText, pgNameText, pgDescText;
    private TextView descriptionText;
    private TextView startTimeText;
    private TextView endTimeText;
    private TextView subtitleText;
    private SeekBar seekBar;
    private ImageView playPauseIcon;
    private PlayerControl playerControl;
    private Handler handler;
    private String userAgent;
    private ManifestFetcher<HlsPlaylist> manifestFetcher;
    private TrackRenderer videoRenderer;
    private MediaCodecAudioTrackRenderer audioRenderer;
    private SurfaceView surfaceView;
    private ProgressBar progressBar;
    ProgressBar bufferingBar;
    private View controllers;
    private View container;
    private ImageView coverArt;
    private boolean controlsShowing;
    private ImageButton playButton;
    /**
     * LOCAL or REMOTE. Before onCreate or setPlayerMode sets it, it is null, and onCreate's start
     * check relies on that.
     */
    private PlayerMode playerMode;
    private CastSession castSession;
    private SessionManagerListener<CastSession> sessionListener;
    private CastContext castContext;
    private Timer hideControlsTimer;
    private Timer trickPlayTimer;
    /**
     * The UI's own playback state, separate from ExoPlayer's internal state; togglePlayback
     * branches on it and updateControls draws from it.
     */
    private PlaybackState playbackState;
    /**
     * Duration in milliseconds, read when the player reaches READY; TrickPlayTask uses it as the
     * seek bar maximum.
     */
    private long duration;
    private MediaItem mediaItem;
    private MenuItem mediaRouteItem;
    private AudioManager audioManager;
    ScrollView scrollContainer;
    private FloatingActionButton epgFab;
    private Dialog epgDialog;
    /**
     * Replaced by a new list on each showEpgDialog call, and the EPG click handlers read its size
     * after that call to decide whether to hide themselves.
     */
    private List<ProgramInfo> epgItems;
    /**
     * The base context, set in onCreate and used for services, preferences, toasts and image
     * loading.
     */
    private Context context;
    private ExoPlayer exoPlayer;
    private String displayPrefix = "";
    /**
     * Address of the playlist the item came from. It is appended to the notice text in the
     * description and subtitle views, and saved with recent entries.
     */
    private String linkUrl = "";
    String purchaseStatus;
    /**
     * Handles the guide search result. onCreate registers it, and it unregisters itself on the
     * first delivery, so only one result is handled per registration.
     */
    public BroadcastReceiver epgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The text refresh runs first, then the index is copied, then the programme name and
            // description fields are set from the service's statics.
            updateEpgText();
            epgIndex = Epg_Search_Service.matchIndex;
            // onDestroy unregisters again inside a try, because a second unregister of the same
            // receiver throws IllegalArgumentException.
            unregisterReceiver(epgReceiver);
            updateEpgInfo();

            // The service has delivered its result, so it is stopped here rather than left
            // running.
            if (isServiceRunning(Epg_Search_Service.class)) {
                SearchState.this.context.stopService(new Intent(SearchState.this.context, Epg_Search_Service.class));
            }
        }
    };
    /**
     * Position of the current programme in EpgData.programmes, copied from the service's
     * matchIndex; showEpgDialog centres its list on it.
     */
    int epgIndex;
    int offsetMinus;
    int offsetPlus;
    /**
     * Last id written to the "idrecentes" preferences by saveRecent.
     */
    int recentId;
    /**
     * Set in onStop and cleared in onResume once the player has been rebuilt, so the rebuild
     * happens only after the activity was stopped.
     */
    boolean resumeNeedsReload;
    String epgName = "";
    private ActivityHelper helper;

    /**
     * Builds the cast MediaInfo after following at most one redirect of the stream address. It
     * does network I/O, so loadCastMedia calls it from a worker thread.
     */
    private MediaInfo buildCastMediaInfo(String url) {
        final MediaMetadata imageMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);

        imageMetadata.putString(MediaMetadata.KEY_SUBTITLE, mediaItem.getStudio());
        imageMetadata.putString(MediaMetadata.KEY_TITLE, mediaItem.getTitle());
        // Image slots 0 and 1 of the item become the receiver's artwork, in that order.
        imageMetadata.addImage(new WebImage(Uri.parse(mediaItem.getImage(0))));
        imageMetadata.addImage(new WebImage(Uri.parse(mediaItem.getImage(1))));

        // Passing the same address as both arguments means a non-redirect reply, or any failure,
        // leaves the address unchanged.
        String link = resolveRedirect(url, url);

        // The stream duration is the item's position times 1000, so a position of 90 gives 90000.
        return new MediaInfo.Builder(link).setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType("videos/mp4")
                .setMetadata(imageMetadata)
                .setStreamDuration(mediaItem.getPosition() * 1000)
                .build();

    }

    /**
     * Same metadata as buildCastMediaInfo but with no HTTP lookup; loadCastMedia uses it when the
     * redirect-following build throws.
     */
    private MediaInfo buildFallbackMediaInfo(String url) {
        final MediaMetadata imageMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);

        imageMetadata.putString(MediaMetadata.KEY_SUBTITLE, mediaItem.getStudio());
        imageMetadata.putString(MediaMetadata.KEY_TITLE, mediaItem.getTitle());
        imageMetadata.addImage(new WebImage(Uri.parse(mediaItem.getImage(0))));
        imageMetadata.addImage(new WebImage(Uri.parse(mediaItem.getImage(1))));

        return new MediaInfo.Builder(url).setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType("videos/mp4")
                .setMetadata(imageMetadata)
                .setStreamDuration(mediaItem.getPosition() * 1000)
                .build();

    }

    /**
     * Used in landscape, both from onConfigurationChanged and again after each hide timeout, to
     * give the whole window to the video.
     */
    private void enterFullscreen() {

        scrollContainer.setVisibility(View.GONE);
        //increase the size of the video to fullscreen
        getWindow()
                .setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // This snippet hides the navigation bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        // This snippet replaces the previous flags and dims the system bars.
        getWindow()
                .getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        // Sizes the video container to the screen width and the screen height plus the action bar
        // height; the bar is still shown at this point, so its height is nonzero.
        layoutForOrientation(false);
        // Portrait switches this back to white in onConfigurationChanged.
        container.setBackgroundColor(getResources().getColor(R.color.black));
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

    /**
     * Builds a new dialog on every call and fills epgItems around epgIndex; the callers then
     * decide from epgItems' size whether to keep it.
     */
    private void showEpgDialog() {

        epgDialog = new Dialog(this);
        epgDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        epgDialog.setContentView(R.layout.custom_dialog_epg);
        ListView lsv = epgDialog.findViewById(R.id.lepg);

        // A fresh list each time, so entries from an earlier opening never carry over.
        epgItems = new ArrayList<>();

        // With windowSize 4 and epgIndex 10 these come out as -6 and 14.
        offsetMinus = windowSize - epgIndex;
        offsetPlus = windowSize + epgIndex;

        // Nine programs are read, from epgIndex - 4 through epgIndex + 4. An index before the
        // first programme gives a blank entry, which is not listed. The first index past the last
        // programme throws and ends the block; entries added before it are kept.
        try {
            // An entry is listed only when its start time holds the day of the programme on now,
            // in the guide's own dates (a UTC guide's day is not always the device's).
            final String currentDate = String.valueOf(EpgData.programmes.get(epgIndex).getStart()).substring(0, 8);
            ProgramInfo epgEntry = new ProgramInfo();
            String title = EpgData.programmeAt(epgIndex - windowSize).getTitle();
            String desc = EpgData.programmeAt(epgIndex - windowSize).getDescription();
            Long time = EpgData.programmeAt(epgIndex - windowSize).getStart();
            epgEntry.setTitle(title);
            epgEntry.setDescription(desc);
            epgEntry.setStart(time);
            // contains, not startsWith, so the eight digits match anywhere in the start value.
            if (String.valueOf(time).contains(currentDate))
                epgItems.add(epgEntry);

            ProgramInfo epgEntry1 = new ProgramInfo();
            String title1 = EpgData.programmeAt(epgIndex - 3).getTitle();
            String desc1 = EpgData.programmeAt(epgIndex - 3).getDescription();
            Long time1 = EpgData.programmeAt(epgIndex - 3).getStart();
            epgEntry1.setTitle(title1);
            epgEntry1.setDescription(desc1);
            epgEntry1.setStart(time1);
            if (String.valueOf(time1).contains(currentDate))
                epgItems.add(epgEntry1);

            ProgramInfo epgEntry2 = new ProgramInfo();
            String title2 = EpgData.programmeAt(epgIndex - 2).getTitle();
            String desc2 = EpgData.programmeAt(epgIndex - 2).getDescription();
            Long time2 = EpgData.programmeAt(epgIndex - 2).getStart();
            epgEntry2.setTitle(title2);
            epgEntry2.setDescription(desc2);
            epgEntry2.setStart(time2);
            if (String.valueOf(time2).contains(currentDate))
                epgItems.add(epgEntry2);

            ProgramInfo epgEntry3 = new ProgramInfo();
            // The entry just before the current one gets a prefix word so it stands out in the
            // list.
            String title3 = "antes " + EpgData.programmeAt(epgIndex - 1).getTitle();
            String desc3 = EpgData.programmeAt(epgIndex - 1).getDescription();
            Long time3 = EpgData.programmeAt(epgIndex - 1).getStart();
            epgEntry3.setTitle(title3);
            epgEntry3.setDescription(desc3);
            epgEntry3.setStart(time3);
            if (String.valueOf(time3).contains(currentDate))
                epgItems.add(epgEntry3);

            ProgramInfo epgEntry4 = new ProgramInfo();
            // The current programme, marked by its own prefix, and read straight from the list
            // rather than through programmeAt.
            String title4 = "agora " + EpgData.programmes.get(epgIndex).getTitle();
            String desc4 = EpgData.programmes.get(epgIndex).getDescription();
            Long time4 = EpgData.programmes.get(epgIndex).getStart();
            epgEntry4.setTitle(title4);
            epgEntry4.setDescription(desc4);
            epgEntry4.setStart(time4);
            if (String.valueOf(time4).contains(currentDate))
                epgItems.add(epgEntry4);

            ProgramInfo epgEntry5 = new ProgramInfo();
            // The next programme gets a third prefix; from here on each read is past epgIndex and
            // throws once the list runs out.
            String title5 = "proximo " + EpgData.programmes.get(epgIndex + 1).getTitle();
            String desc5 = EpgData.programmes.get(epgIndex + 1).getDescription();
            Long time5 = EpgData.programmes.get(epgIndex + 1).getStart();
            epgEntry5.setTitle(title5);
            epgEntry5.setDescription(desc5);
            epgEntry5.setStart(time5);
            if (String.valueOf(time5).contains(currentDate))
                epgItems.add(epgEntry5);

            ProgramInfo epgEntry6 = new ProgramInfo();
            String title6 = EpgData.programmes.get(epgIndex + 2).getTitle();
            String desc6 = EpgData.programmes.get(epgIndex + 2).getDescription();
            Long time6 = EpgData.programmes.get(epgIndex + 2).getStart();
            epgEntry6.setTitle(title6);
            epgEntry6.setDescription(desc6);
            epgEntry6.setStart(time6);
            if (String.valueOf(time6).contains(currentDate))
                epgItems.add(epgEntry6);

            ProgramInfo epgEntry7 = new ProgramInfo();
            String title7 = EpgData.programmes.get(epgIndex + 3).getTitle();
            String desc7 = EpgData.programmes.get(epgIndex + 3).getDescription();
            Long time7 = EpgData.programmes.get(epgIndex + 3).getStart();
            epgEntry7.setTitle(title7);
            epgEntry7.setDescription(desc7);
            epgEntry7.setStart(time7);
            if (String.valueOf(time7).contains(currentDate))
                epgItems.add(epgEntry7);

            ProgramInfo epgEntry8 = new ProgramInfo();
            String title8 = EpgData.programmes.get(epgIndex + windowSize).getTitle();
            String desc8 = EpgData.programmes.get(epgIndex + windowSize).getDescription();
            Long time8 = EpgData.programmes.get(epgIndex + windowSize).getStart();
            epgEntry8.setTitle(title8);
            epgEntry8.setDescription(desc8);
            epgEntry8.setStart(time8);
            if (String.valueOf(time8).contains(currentDate))
                epgItems.add(epgEntry8);

        } catch (Exception e) {
            e.printStackTrace();
        }


        // An empty list still gets an adapter; the click handlers dismiss the dialog in that case.
        lsv.setAdapter(new EpgAdapter(context, epgItems));

        // The dialog is shown before the caller checks the list, so an empty guide can flash
        // briefly before it is dismissed.
        epgDialog.show();

    }

    /**
     * Non-static, so each task holds a reference to the activity; the lint warning about that is
     * suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    public class LooperPrepareTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {

            // Looper.prepare throws if the thread already has a Looper, so it runs only when
            // myLooper is null on the pool thread.
            if (Looper.myLooper() == null)
                Looper.prepare();

            else Looper.getMainLooper();


            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

    }

    /**
     * Follows at most one redirect by hand and returns its Location. Otherwise it returns
     * fallbackUrl unchanged, and that includes any exception, a timeout or a missing Location
     * header. The connection runs on the calling thread (loadCastMedia's own), with 5000 ms
     * connect and read timeouts.
     */
    private String resolveRedirect(String url, String fallbackUrl) {

        HttpURLConnection con = null;
        boolean redirect = false;
        try {

            con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(5000);
            con.setReadTimeout(5000);
            // Automatic following is off so that a 3xx status and its Location header come back to
            // this code instead of being followed.
            con.setInstanceFollowRedirects(false);
            con.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/62.0.3202.94 Safari/537.36");
            con.addRequestProperty("Accept-Language", "en-US,en;q=0.8");
            con.addRequestProperty("Referer", "https://www.google.com/");

            con.connect();
            System.out.println("Request URL ... " + fallbackUrl);
            // getResponseCode sends the request and blocks for up to the read timeout.
            int stat = con.getResponseCode();

            // Only 301, 302 and 303 count as a redirect here. Any other status, 307 and 308
            // included, keeps fallbackUrl.
            redirect = stat == HttpURLConnection.HTTP_MOVED_PERM
                    || stat == HttpURLConnection.HTTP_MOVED_TEMP
                    || stat == HttpURLConnection.HTTP_SEE_OTHER;

            // This runs off the UI thread, so the toast is posted to it; the method still returns
            // the fallback for a 400.
            if (stat == 400) {
                runOnUiThread(() -> Toast.makeText(context, getString(R.string.fora_lista), Toast.LENGTH_SHORT).show());
            }
            String location = fallbackUrl;
            if (redirect) {

                con.setInstanceFollowRedirects(false);
                // A relative or missing Location makes new URL throw MalformedURLException, and
                // the catch then keeps the original address.
                String newUrl = con.getHeaderField("Location");

                location = new URL(newUrl).toString();
            }

            System.out.println("Response Code ... " + stat + " Request URL ... " + fallbackUrl);
            Log.e("Response Code ... ", stat + " Request URL ... " + fallbackUrl);
            fallbackUrl = location;
        } catch (Exception e) {
            // On any failure the original fallbackUrl is returned, so the cast load goes ahead with
            // the unresolved address.
            e.printStackTrace();
            System.out.println("Response Code ... " + 0 + " Request URL ... " + fallbackUrl);
            Log.e("Response Code ... ", 0 + " Request URL ... " + fallbackUrl);
        }
        // Runs on both the success and failure paths, since the catch does not return early.
        if (con != null) {
            con.disconnect();
        }

        Log.e("redirect", String.valueOf(redirect));
        return fallbackUrl;
    }

    /**
     * Stores the item in the recent list under the next id. For example, a stored id of 7 saves
     * the item under 8 and writes 8 back.
     */
    private void saveRecent(String nomeFilme, String linkImagem, String linkVideo, String linkList, String subtitle, String posiNome) {

        ChannelActions channelActions = new ChannelActions();
        RecentDatabase recentDatabase = new RecentDatabase(context);

        SharedPreferences idrecentes = context.getSharedPreferences("idrecentes", Context.MODE_PRIVATE);
        // An absent preference gives DEFAULT_VALUE, 0.
        recentId = idrecentes.getInt("id", DEFAULT_VALUE);
        recentId = recentId + 1;

        channelActions.addPositionedItem(context, recentDatabase, recentId, nomeFilme, linkImagem, linkVideo, linkList, subtitle, TimeUtils.currentDate(), posiNome);

        SharedPreferences.Editor editor = context.getSharedPreferences("idrecentes", Context.MODE_PRIVATE).edit();
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // the next call already reads the new id.
        editor.putInt("id", recentId);

        // Commit the changes
        editor.apply();
    }

    /**
     * Wires the floating button and the plain button to the same dialog; each hides only itself
     * when the guide has nothing for today.
     */
    private void setupEpgButtons() {

        epgButton = findViewById(R.id.btepg);
        epgFab = findViewById(R.id.fabepg);
        epgFab.setFabText(getString(R.string.epg_beta));
        epgFab.setFabIcon(getResources().getDrawable(R.drawable.ic_public_black_24dp));

        // View.setElevation exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            epgFab.setElevation(3);
        }

        // Hide the button when there is no guide data for today.
        epgFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // This must run before the size check, because it replaces epgItems with the list
                // for this opening.
                showEpgDialog();

                if (epgItems.size() > 0) {

                } else {

                    epgFab.setVisibility(View.GONE);
                    if (epgDialog != null)
                        epgDialog.dismiss();
                }
            }
        });

        epgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same flow as the floating button, but it hides the plain button.
                showEpgDialog();

                if (epgItems.size() > 0) {

                } else {

                    epgButton.setVisibility(View.GONE);
                    if (epgDialog != null)
                        epgDialog.dismiss();
                }

            }
        });

    }

    /**
     * Creates a new player and starts an asynchronous manifest load; the player is prepared only
     * in onSingleManifest, or the load is retried through onSingleManifestError.
     */
    private void startLocalPlayer(String linkVideo) {
        audioManager = (AudioManager) this.getApplicationContext()
                .getSystemService(Context.AUDIO_SERVICE);

        // A player left from before (one paused when a cast session began) is released first.
        if (exoPlayer != null) {
            exoPlayer.release();
        }
        // Room for two renderers, matching the video and audio renderers passed to prepare in
        // onSingleManifest.
        exoPlayer = ExoPlayer.Factory.newInstance(2);

        playerControl = new PlayerControl(exoPlayer);
        // Made on the calling thread's Looper. The manifest callbacks and the sample source events
        // are delivered there, so calls from the main thread keep them on it.
        handler = new Handler();
        userAgent = Util.getUserAgent(this, "MainActivity");

        HlsPlaylistParser hlsPlaylistParser = new HlsPlaylistParser();
        manifestFetcher = new ManifestFetcher<>(linkVideo,
                new DefaultUriDataSource(this, userAgent), hlsPlaylistParser);
        // One-off fetch with no periodic refresh; the result arrives through onSingleManifest or
        // onSingleManifestError.
        manifestFetcher.singleLoad(handler.getLooper(), this);


    }

    /**
     * Scans the running services for one whose class name matches exactly; a null ActivityManager
     * counts as not running.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service; on newer platforms the list holds only
        // this app's own services, which is enough for this check.
        if (manager != null) for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Loads an Audience Network rectangle first and uses an AdMob banner only when that load
     * reports an error.
     */
    private void showBannerAd(Activity act, String id_facebook, String id_admod) {
        // Instantiate an AdView view

        final LinearLayout adContainer = findViewById(R.id.ads);

        // A 250-pixel-high rectangle, added to the ad container before it loads; the container is
        // made visible only on success.
        final AdView adView = new AdView(this, id_facebook, AdSize.RECTANGLE_HEIGHT_250);
        adContainer.addView(adView);
        AdSettings.addTestDevice("YOUR_FACEBOOK_TEST_DEVICE_ID");
        // onError switches to AdMob and onAdLoaded reveals the label and container; clicks and
        // impressions are ignored.
        AdListener listener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                showAdMobBanner();

            }

            @Override
            public void onAdLoaded(Ad ad) {
                adLabel.setVisibility(View.VISIBLE);
                adContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };

        adView.setAdListener(listener);
        // Request an ad
        adView.loadAd();
    }

    /**
     * Sends the current item to the cast device at the given position. With no session or no
     * remote client it returns and does nothing.
     */
    private void loadCastMedia(int position, boolean autoPlay) {
        if (castSession == null) {
            return;
        }

        final RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
        if (remoteMediaClient == null) {
            return;
        }
        // The listener removes itself on its first status update, so each load opens the expanded
        // controls once.
        remoteMediaClient.addListener(new RemoteMediaClient.Listener() {


            @Override
            public void onStatusUpdated() {
                // The first status report from the receiver after the load opens the expanded
                // controller screen.
                Intent intent = new Intent(SearchState.this, ExpandedControlsActivity.class);
                startActivity(intent);
                remoteMediaClient.removeListener(this);
            }

            @Override
            public void onMetadataUpdated() {
            }

            @Override
            public void onQueueStatusUpdated() {
            }

            @Override
            public void onPreloadStatusUpdated() {
            }

            @Override
            public void onSendingRemoteMediaRequest() {
            }

            @Override
            public void onAdBreakStatusUpdated() {
            }
        });
        // The redirect lookup runs on its own thread and the load goes back to the UI thread. If
        // building the redirected media info throws, the URL is loaded as given, with no HTTP lookup.
        new Thread(() -> {
            MediaInfo info;
            try {
                info = buildCastMediaInfo(mediaItem.getMovieUrls());

            } catch (Exception e) {
                e.printStackTrace();

                info = buildFallbackMediaInfo(mediaItem.getMovieUrls());
            }
            final MediaInfo media = info;
            // RemoteMediaClient has to be called on the main thread, so only the lookup stays on
            // the worker thread.
            runOnUiThread(() -> remoteMediaClient.load(media, autoPlay, position));
        }).start();
    }

    /**
     * Must run after setContentView; every later method reads the view fields it sets.
     */
    private void bindViews() {
        surfaceView = findViewById(R.id.surface_view);
        bufferingBar = findViewById(R.id.pb2);
        pgNameText = findViewById(R.id.pgname);
        pgNameText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        pgNameText.setSingleLine(true);
        pgNameText.setFocusable(true);
        // A marquee scrolls only while the view is single-line and selected, so both name fields
        // are selected here.
        pgNameText.setSelected(true);
        pgDescText = findViewById(R.id.pgdesc);
        pgDescText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        pgDescText.setSingleLine(true);
        pgDescText.setFocusable(true);
        pgDescText.setSelected(true);
        titleText = findViewById(R.id.textView1);
        descriptionText = findViewById(R.id.textView2);
        // Lets the long description scroll inside its own view.
        descriptionText.setMovementMethod(new ScrollingMovementMethod());
        subtitleText = findViewById(R.id.textView3);
        startTimeText = findViewById(R.id.startText);
        startTimeText.setText(AppUtils.formatTime(0));
        endTimeText = findViewById(R.id.endText);
        seekBar = findViewById(R.id.seekBar1);
        playPauseIcon = findViewById(R.id.imageView2);
        progressBar = findViewById(R.id.progressBar1);
        controllers = findViewById(R.id.controllers);
        container = findViewById(R.id.container);
        coverArt = findViewById(R.id.coverArtView);
        // The large play button and the small pause or play icon both call togglePlayback, but
        // only the icon's handler checks for LOCAL mode.
        playButton = findViewById(R.id.play_circle);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePlayback();
            }
        });
    }

    // should be called from the main thread
    private void seekToPosition(int position) {

        // Restarts the ten-second hide countdown so the controls stay up after a seek; in REMOTE
        // mode it only cancels the countdown.
        scheduleHide();
        // A null playerMode makes this switch throw, so the mode has to be set before any seek.
        switch (playerMode) {
            case LOCAL:
                exoPlayer.seekTo(position);
                exoPlayer.setPlayWhenReady(true);
                break;
            // BUFFERING hides the play/pause icon and shows the spinner until the receiver's
            // status moves on.
            case REMOTE:
                playbackState = PlaybackState.BUFFERING;
                updateControls(playbackState);
                castSession.getRemoteMediaClient().seek(position);
                break;
            default:
                break;
        }
        // Both branches restart the progress updates that onStartTrackingTouch cancelled.
        startTrickPlayTimer();
    }

    // Internal methods
    private void setSurfaceBlocking(boolean blocking) {
        if (videoRenderer == null) {
            return;
        }

        // The blocking form waits until the player's playback thread has handled the surface
        // message; onSingleManifest uses the non-blocking form.
        if (blocking) {
            exoPlayer.blockingSendMessage(
                    videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, surfaceView.getHolder().getSurface());
        } else {
            exoPlayer.sendMessage(
                    videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, surfaceView.getHolder().getSurface());
        }
    }

    /**
     * The old timer is cancelled first, so only one progress timer runs at a time; a cancelled
     * Timer cannot be scheduled again, so a new one is made.
     */
    private void startTrickPlayTimer() {
        cancelTrickPlayTimer();
        trickPlayTimer = new Timer();
        // First tick after 100 ms, then one every 1000 ms at a fixed rate.
        trickPlayTimer.scheduleAtFixedRate(new TrickPlayTask(), 100, 1000);
        Log.d(LOG_TAG, "Restarted TrickPlay Timer");
    }

    /**
     * A non-null address shows the cover image over the video; null shows the video surface.
     */
    private void showCover(String url) {
        if (url != null) {
            ImageLoader.loadImage(context, url, "", coverArt);
            coverArt.setVisibility(View.VISIBLE);
            // INVISIBLE, not GONE, so the surface keeps its place in the layout.
            surfaceView.setVisibility(View.INVISIBLE);
        } else {
            coverArt.setVisibility(View.GONE);
            surfaceView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Needs mediaItem, so onCreate calls it only after reading the item from the intent.
     */
    private void setupToolbar() {

        try {
            epgName = mediaItem.getSubtitle();
        } catch (Exception e) {
            e.printStackTrace();
            epgName = "";
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        // With no subtitle the catch above leaves epgName empty, so the toolbar title ends in a
        // single space.
        toolbar.setTitle(mediaItem.getTitle() + " " + epgName);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Created once in onCreate; onResume adds it to the session manager and onPause removes it, so
     * cast events reach it only while the activity is in the foreground.
     */
    private void createSessionListener() {
        sessionListener =
                new SessionManagerListener<CastSession>() {
                    @Override
                    public void onSessionEnded(CastSession session, int error) {
                        detachCastSession();
                    }

                    @Override
                    public void onSessionEnding(CastSession session) {

                        // The 150 ms delay lets the session finish ending. playerMode is read when
                        // the delayed task runs, so a switch back to LOCAL in the meantime still
                        // starts local playback.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                if (playerMode == PlayerMode.LOCAL) {
                                    startLocalPlayer(mediaItem.getMovieUrls());
                                }
                            }
                        }, 150);

                    }

                    @Override
                    public void onSessionResumed(CastSession session, boolean wasSuspended) {
                        attachCastSession(session);
                    }

                    @Override
                    public void onSessionResuming(CastSession session, String sessionId) {
                    }

                    @Override
                    public void onSessionResumeFailed(CastSession session, int error) {
                        detachCastSession();
                    }

                    @Override
                    public void onSessionStarted(CastSession session, String sessionId) {
                        attachCastSession(session);
                    }

                    @Override
                    public void onSessionStarting(CastSession session) {
                    }

                    @Override
                    public void onSessionStartFailed(CastSession session, int error) {
                        detachCastSession();
                    }

                    @Override
                    public void onSessionSuspended(CastSession session, int reason) {
                    }

                    // Called on start and on resume; keeps the session so togglePlayback,
                    // seekToPosition and updateControls can use it.
                    private void attachCastSession(CastSession session) {
                        castSession = session;
                        if (mediaItem != null) {
                            // A cast session attached during local playback pauses the local
                            // player and loads the item remotely at the current seek bar position.
                            // The method returns before the controls are refreshed.
                            if (playbackState == PlaybackState.PLAYING) {
                                exoPlayer.setPlayWhenReady(false);
                                loadCastMedia(seekBar.getProgress(), true);
                                return;
                            } else {
                                // When the item was not playing locally, the screen moves to
                                // REMOTE in IDLE: cover art shown, controls hidden. playerMode
                                // stays unchanged on the PLAYING path above.
                                playbackState = PlaybackState.IDLE;
                                setPlayerMode(PlayerMode.REMOTE);
                            }
                        }
                        updateControls(playbackState);
                        invalidateOptionsMenu();
                    }

                    // Called when a session ends or fails to start or resume; castSession keeps
                    // its last value, so updateControls still reads that session's connected
                    // state.
                    private void detachCastSession() {
                        // This runs with the previous playbackState, but the updateControls call
                        // with IDLE below shows the play button and cover art whatever
                        // setPlayerMode chose.
                        setPlayerMode(PlayerMode.LOCAL);
                        playbackState = PlaybackState.IDLE;
                        playerMode = PlayerMode.LOCAL;
                        updateControls(playbackState);
                        invalidateOptionsMenu();
                    }
                };
    }

    /**
     * Wires the touch, seek bar and icon handlers; needs the views from bindViews.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupListeners() {


        // Touching the video shows the controls and restarts the countdown that hides them again.
        surfaceView.setOnTouchListener((view, motionEvent) -> {
            if (!controlsShowing) {
                setControlsVisible(true);
            }
            scheduleHide();
            // Returning false leaves the touch unconsumed.
            return false;
        });

        seekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                        // While playing, seekToPosition both seeks and resumes, undoing the pause
                        // made when the drag began.
                        if (playbackState == PlaybackState.PLAYING) {
                            seekToPosition(seekBar.getProgress());
                        } else if (playbackState != PlaybackState.IDLE && exoPlayer != null) {
                            // When paused or buffering the player seeks but stays paused; in IDLE
                            // the drag position is left for togglePlayback's cast load.
                            exoPlayer.seekTo(seekBar.getProgress());
                        }
                        scheduleHide();
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        // Progress ticks are stopped so they cannot move the thumb while it is
                        // being dragged.
                        cancelTrickPlayTimer();
                        if (exoPlayer != null) {
                            // Local playback pauses for the whole drag.
                            exoPlayer.setPlayWhenReady(false);
                        }
                        cancelHideTimer();
                    }

                    @Override
                    public void onProgressChanged(
                            SeekBar seekBar, int progress, boolean fromUser) {
                        // Also runs for the programme-driven updates from updateProgress, so the
                        // elapsed label always matches the thumb.
                        startTimeText.setText(AppUtils.formatTime(progress));
                    }
                });
        playPauseIcon.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In REMOTE mode the icon does nothing; remote control goes through the
                        // expanded controls and the large play button.
                        if (playerMode == PlayerMode.LOCAL) {
                            togglePlayback();
                        }
                    }
                });
    }

    /**
     * Hides the controls ten seconds from now, replacing any pending hide; in REMOTE mode it
     * cancels the pending hide and schedules none.
     */
    private void scheduleHide() {
        if (hideControlsTimer != null) {
            hideControlsTimer.cancel();
        }
        if (playerMode == PlayerMode.REMOTE) {
            return;
        }
        hideControlsTimer = new Timer();
        // A new Timer each time, because the cancelled one cannot be used again.
        hideControlsTimer.schedule(new HideControlsTask(), 10000);
    }

    private void cancelHideTimer() {
        if (hideControlsTimer != null) {
            hideControlsTimer.cancel();
        }
    }

    /**
     * Cancels without nulling the field, so a later cancel is harmless.
     */
    private void cancelTrickPlayTimer() {
        Log.d(LOG_TAG, "Stopped TrickPlay Timer");
        if (trickPlayTimer != null) {
            trickPlayTimer.cancel();
        }
    }

    /**
     * Moves the UI state machine one step: PAUSED or IDLE start playback locally or on the cast
     * device, PLAYING pauses, and any other state only redraws the controls.
     */
    private void togglePlayback() {


        // This lifts the thread policy on the calling thread and leaves it lifted afterwards.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // The controls stay up until playback starts; the LOCAL branches reschedule the hide
        // themselves.
        cancelHideTimer();
        switch (playbackState) {
            // From PAUSED in LOCAL mode, playback resumes or a player is rebuilt; in REMOTE mode
            // the item is loaded on the cast device.
            case PAUSED:
                switch (playerMode) {
                    case LOCAL:
                        if (exoPlayer != null) {
                            exoPlayer.setPlayWhenReady(true);
                        } else {
                            // A player released for casting is rebuilt; onSingleManifest then
                            // starts it, and because the state is already PLAYING by then it does
                            // not toggle again.
                            startLocalPlayer(mediaItem.getMovieUrls());
                        }

                        Log.d(LOG_TAG, "Playing locally...");
                        // Set before the player has actually resumed, so the controls show the
                        // pause icon at once.
                        playbackState = PlaybackState.PLAYING;
                        startTrickPlayTimer();
                        setPlayerMode(PlayerMode.LOCAL);
                        scheduleHide();


                        break;
                    case REMOTE:


                        // With no connected session nothing happens and the state stays PAUSED.
                        if (castSession != null && castSession.isConnected()) {

                            if (exoPlayer != null && exoPlayer.getPlayWhenReady()

                            ) {


                                // The local player is stopped and released only if it was set to
                                // play, before the item is loaded on the cast device. It is dropped,
                                // so a later local play builds a new one.
                                exoPlayer.stop();
                                exoPlayer.release();
                                exoPlayer = null;


                            }

                            // The cast load starts at the seek bar's position in milliseconds;
                            // playbackState is left PAUSED until the controls are redrawn.
                            loadCastMedia(seekBar.getProgress(), true);
                            break;
                        } else {
                            break;
                        }
                    default:
                        break;
                }
                updateControls(playbackState);
                break;
            // From PLAYING the state becomes PAUSED whether playback is local or remote.
            case PLAYING:
                playbackState = PlaybackState.PAUSED;

                if (exoPlayer != null) {
                    exoPlayer.setPlayWhenReady(false);
                } else {
                    // With no player a new one is built. When its manifest arrives in LOCAL mode,
                    // onSingleManifest finds PAUSED and toggles back to PLAYING, so the tap ends
                    // in local playback.
                    startLocalPlayer(mediaItem.getMovieUrls());
                }
                updateControls(playbackState);
                break;
            // IDLE means never started or ended; local playback restarts from position 0.
            case IDLE:
                switch (playerMode) {
                    case LOCAL:
                        // Shown until onPlayerStateChanged reaches READY and hides it again.
                        bufferingBar.setVisibility(View.VISIBLE);
                        if (exoPlayer != null) {
                            exoPlayer.seekTo(0);
                            exoPlayer.setPlayWhenReady(true);
                        } else {
                            // The player released for a cast session is built again; its
                            // manifest starts it.
                            startLocalPlayer(mediaItem.getMovieUrls());
                        }
                        // The state becomes PLAYING before the manifest of a rebuilt player has
                        // loaded; onSingleManifest sees PLAYING and does not toggle.
                        playbackState = PlaybackState.PLAYING;
                        startTrickPlayTimer();
                        setPlayerMode(PlayerMode.LOCAL);
                        break;
                    case REMOTE:


                        if (castSession != null && castSession.isConnected()) {

                            if (exoPlayer != null && exoPlayer.getPlayWhenReady()

                            ) {


                                exoPlayer.stop();
                                exoPlayer.release();
                                exoPlayer = null;


                            }

                            loadCastMedia(seekBar.getProgress(), true);
                            break;
                        } else {
                            break;
                        }
                    default:
                        break;
                }
                updateControls(playbackState);
                break;
            // BUFFERING takes no action here; the controls are redrawn and the state is kept.
            default:
                updateControls(playbackState);
                break;
        }
    }

    /**
     * Copies the current event's title and description from the service's static fields into the
     * two marquee views.
     */
    private void updateEpgInfo() {

        try {
            // epgName is replaced by the event title, which may be null if the service left it
            // unset.
            epgName = Epg_Search_Service.currentEventTitle;
            pgNameText.setText(epgName);
            pgDescText.setText(Epg_Search_Service.currentEventDescription);

        } catch (Exception e) {
            e.printStackTrace();
            epgName = "";
        }
    }

    /**
     * Showing always reveals the action bar; hiding keeps it in portrait and hides it otherwise.
     */
    private void setControlsVisible(boolean visible) {
        if (visible) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().show();
            }
            controllers.setVisibility(View.VISIBLE);
        } else {
            // In portrait the bar holds the cast button and the back arrow, so it is kept there.
            if (!AppUtils.isPortrait(this)) {
                if (getSupportActionBar() != null) {
                    getSupportActionBar().hide();
                }
            }
            // INVISIBLE keeps the control row's space, so the video does not shift when the
            // controls come back.
            controllers.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Resizes the video container for the given orientation and shows or hides the item's text
     * views. Any exception, such as a missing action bar in landscape, is caught and leaves the
     * layout unchanged.
     */
    private void layoutForOrientation(boolean portrait) {

        LinearLayout ll = findViewById(R.id.ll1);


        try {

            // Landscape layout when not in portrait
            if (!portrait) {
                // Hide texts

                descriptionText.setVisibility(View.GONE);

                titleText.setVisibility(View.GONE);

                subtitleText.setVisibility(View.GONE);

                // Landscape size example: a 1920x1080 screen with a 168-pixel action bar gives a
                // 1920x1248 container, taller than the screen by the bar.
                Point size = AppUtils.getScreenSize(this);


                // Adjust the height for landscape orientation
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        size.x, size.y + getSupportActionBar().getHeight());
                // Centred, so the extra bar height is split between top and bottom.
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                ll.setLayoutParams(layoutParams);

            } else {
                // The text views are refilled every time portrait is entered, since landscape only
                // hides them.
                titleText.setText(mediaItem.getTitle());

                subtitleText.setText(mediaItem.getSubtitle());

                // Show texts
                descriptionText.setText(getString(R.string.copyright_protect) + "\n\n" + getString(R.string.link_lista) + linkUrl);


                descriptionText.setVisibility(View.VISIBLE);

                titleText.setVisibility(View.VISIBLE);

                subtitleText.setVisibility(View.VISIBLE);

                // Portrait uses a 16:9 box: 0.5625 is 9/16, so a width of 1080 gives a height of
                // 607 after the int cast drops 607.5's fraction.
                Point size = AppUtils.getScreenSize(this);

                // Adjust the height for portrait orientation
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        size.x, (int) (size.x * 0.5625f));
                // Placed under the toolbar rather than centred.
                layoutParams.addRule(RelativeLayout.BELOW, R.id.toolbar);
                ll.setLayoutParams(layoutParams);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sets the visibility of the controls, icons and cover from the given state and from whether a
     * cast session is connected or connecting.
     */
    private void updateControls(PlaybackState state) {
        Log.d(LOG_TAG, "Controls: PlayBackState: " + state);
        // A session that is still connecting counts as connected, so the local controls disappear
        // as soon as casting begins.
        boolean isConnected = (castSession != null)
                && (castSession.isConnected() || castSession.isConnecting());
        controllers.setVisibility(isConnected ? View.GONE : View.VISIBLE);
        playButton.setVisibility(isConnected ? View.GONE : View.VISIBLE);


        // The state-specific lines run after the general ones and override them. For example, not
        // connected and PLAYING ends with the controls visible and the large play button gone.
        switch (state) {
            case PLAYING:
                progressBar.setVisibility(View.INVISIBLE);
                playPauseIcon.setVisibility(View.VISIBLE);
                playPauseIcon.setImageDrawable(
                        getResources().getDrawable(R.drawable.ic_av_pause_dark));
                // Connected and PLAYING brings the large play button back, as togglePlayback's
                // route for remote control.
                playButton.setVisibility(isConnected ? View.VISIBLE : View.GONE);
                break;
            case PAUSED:
                progressBar.setVisibility(View.INVISIBLE);
                playPauseIcon.setVisibility(View.VISIBLE);
                playPauseIcon.setImageDrawable(
                        getResources().getDrawable(R.drawable.ic_av_play_dark));
                playButton.setVisibility(isConnected ? View.VISIBLE : View.GONE);
                break;
            // IDLE always shows the large play button and the cover art and hides the control row,
            // whether casting or not.
            case IDLE:
                playButton.setVisibility(View.VISIBLE);
                controllers.setVisibility(View.GONE);
                coverArt.setVisibility(View.VISIBLE);
                surfaceView.setVisibility(View.INVISIBLE);
                break;
            case BUFFERING:
                playPauseIcon.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

    }

    /**
     * Records the mode and then chooses between the video surface and the cover art, along with
     * the hide countdown.
     */
    private void setPlayerMode(PlayerMode mode) {
        this.playerMode = mode;
        // LOCAL shows the video only while playing or buffering; paused or idle shows image slot
        // 0.
        if (mode == PlayerMode.LOCAL) {
            if ((playbackState == PlaybackState.PLAYING) || (playbackState == PlaybackState.BUFFERING)) {
                showCover(null);
                scheduleHide();
            } else {
                cancelHideTimer();
                showCover(mediaItem.getImage(0));
                Log.e("imagemedia", mediaItem.getImage(0));
            }
        } else {
            // REMOTE always shows the cover, since video plays on the cast device, and hides the
            // local controls without a countdown.
            cancelHideTimer();
            showCover(mediaItem.getImage(0));
            Log.e("imagemedia", mediaItem.getImage(0));
            setControlsVisible(false);
        }
    }

    /**
     * Called once a second by TrickPlayTask; both values are milliseconds, and formatTime renders
     * the labels.
     */
    private void updateProgress(int position, int duration) {
        seekBar.setProgress(position);
        seekBar.setMax(duration);
        startTimeText.setText(AppUtils.formatTime(position));
        endTimeText.setText(AppUtils.formatTime(duration));
    }

    /**
     * Fills the subtitle and description from the service's current event and shows the EPG
     * buttons only when a subtitle exists.
     */
    private void updateEpgText() {

        // A null subtitle is taken as no guide match: both EPG buttons are hidden and the notice
        // and list link move into the subtitle view.
        if (Epg_Search_Service.currentEventSubTitle == null) {
            epgFab.setVisibility(View.GONE);
            epgButton.setVisibility(View.GONE);
            subtitleText.setText(mediaItem.getSubtitle() + "\n\n" + getString(R.string.copyright_protect) + "\n" + getString(R.string.link_lista) + linkUrl);
        } else {
            epgFab.setVisibility(View.VISIBLE);
            epgButton.setVisibility(View.VISIBLE);
            subtitleText.setText(mediaItem.getSubtitle());
            // A subtitle starting with a space is left out of the description, which then holds
            // title, description, notice and link.
            if (Epg_Search_Service.currentEventSubTitle.startsWith(" ")) {
                descriptionText.setText(Epg_Search_Service.currentEventTitle + "\n\n" + Epg_Search_Service.currentEventDescription + "\n\n" + getString(R.string.copyright_protect) + "\n\n" + getString(R.string.link_lista) + linkUrl);
            } else {
                descriptionText.setText(Epg_Search_Service.currentEventTitle + "\n\n" + Epg_Search_Service.currentEventSubTitle + "\n\n" + Epg_Search_Service.currentEventDescription + "\n\n" + getString(R.string.copyright_protect) + "\n" + getString(R.string.link_lista) + linkUrl);
            }
        }
    }

    /**
     * Fallback banner for when the Audience Network ad fails; it adds a medium rectangle to the
     * same container.
     */
    public void showAdMobBanner() {
        //Load the ad in a linear layout. This will be the container holding all the ad banners.
        LinearLayout adContainer = findViewById(R.id.ads);
        final com.google.android.gms.ads.AdView mAdView = new com.google.android.gms.ads.AdView(this);
        // The label is shown before the load finishes, unlike the first banner, which shows it
        // only once loaded.
        adLabel.setVisibility(View.VISIBLE);
        mAdView.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID");
        mAdView.setAdSize(com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE);

        adContainer.addView(mAdView);

        AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_ADMOB_TEST_DEVICE_ID_1").addTestDevice("YOUR_ADMOB_TEST_DEVICE_ID_2").addTestDevice("YOUR_ADMOB_TEST_DEVICE_ID_3").build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Runs on the handler's Looper once the playlist is parsed. It builds the source and
     * renderers, prepares the player, and starts it in LOCAL mode when audio focus is granted.
     */
    @Override
    public void onSingleManifest(HlsPlaylist hlsPlaylist) {

        // Instantiate the player
        LoadControl loadControl = new DefaultLoadControl(
                new DefaultAllocator(BUFFER_SEGMENT_SIZE));
        // One meter is shared by the data source and the chunk source, so the measured download
        // speed can steer the adaptive variant choice.
        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        PtsTimestampAdjusterProvider timestampAdjusterProvider = new PtsTimestampAdjusterProvider();

        if (hlsPlaylist instanceof HlsMasterPlaylist) {
            HlsMasterPlaylist masterPlaylist = (HlsMasterPlaylist) hlsPlaylist;

            if (masterPlaylist.subtitles.isEmpty()) {

            }

        }


        // Requests carry the user agent built in startLocalPlayer.
        DataSource dataSource = new DefaultUriDataSource(this, bandwidthMeter, userAgent);
        // ADAPTIVE_MODE_SPLICE allows switching between variants of the playlist while playing,
        // splicing at segment edges.
        HlsChunkSource chunkSource = new HlsChunkSource(true, dataSource, hlsPlaylist,
                DefaultHlsTrackSelector.newDefaultInstance(this), bandwidthMeter,
                timestampAdjusterProvider, HlsChunkSource.ADAPTIVE_MODE_SPLICE);
        // Events go to this activity on the handler's thread with source id 0; that id is the
        // sourceId the load callbacks below receive.
        HlsSampleSource sampleSource = new HlsSampleSource(chunkSource, loadControl,
                BUFFER_SEGMENT_COUNT * BUFFER_SEGMENT_SIZE, handler, this, 0);


        // Video is scaled to fit the surface, keeping its aspect inside the container that
        // layoutForOrientation sized.
        MediaCodecVideoTrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(this, sampleSource,
                MediaCodecSelector.DEFAULT, MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT);

        MediaCodecAudioTrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource,
                MediaCodecSelector.DEFAULT);

        // Kept in fields so setSurfaceBlocking can send the surface to the video renderer later.
        this.videoRenderer = videoRenderer;
        this.audioRenderer = audioRenderer;

        // The surface is handed over before prepare, so the first frames have somewhere to draw.
        setSurfaceBlocking(false);

        // Prepare the play with data about audio and video
        exoPlayer.prepare(videoRenderer, audioRenderer);
        // Player state changes now reach onPlayerStateChanged, which reads the duration and saves
        // the recent entry on READY.
        exoPlayer.addListener(this);
        // In REMOTE mode, or without focus, the player is prepared but left paused.
        if (playerMode == PlayerMode.LOCAL && requestAudioFocus()) {
            exoPlayer.setPlayWhenReady(true);

            // togglePlayback moves PAUSED or IDLE to playing. A state already PLAYING (autostart,
            // a retry) is kept, since a toggle would pause it.
            if (playbackState != PlaybackState.PLAYING) {
                togglePlayback();
            }

        }
    }

    /**
     * audioManager is set in startLocalPlayer, which always runs before any manifest callback that
     * leads here.
     */
    public boolean requestAudioFocus() {
        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result;
    }

    /**
     * Focus changes are received but leave playback as it is.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {

    }

    /**
     * Finishes the activity, flags the back press, stops the guide service and stops and releases
     * the player.
     */
    @Override
    public void onBackPressed() {
        // super finishes the activity first; the cleanup after it still runs in the same call.
        super.onBackPressed();

        backPressedFlag = 1;

        try {
            context.stopService(new Intent(context, Epg_Search_Service.class));
        } catch (Exception e) {
            e.printStackTrace();

        }

        // The field is not cleared, and onDestroy calls stop and release on the same player again.
        if (exoPlayer != null) {
            exoPlayer.stop();
            exoPlayer.release();

        }
    }

    /**
     * Landscape goes fullscreen; portrait restarts the guide service, restores the window and text
     * layout, and refreshes the EPG text.
     */
    @SuppressLint("NewApi")
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        //here i'm processing orientation change.
        super.onConfigurationChanged(newConfig);

        // Orientation is kept as a string because HideControlsTask compares it with "landscape" to
        // decide whether to go fullscreen again.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            orientation = "landscape";

            enterFullscreen();


        } else {

            orientation = "portrait";

            if (getSupportActionBar() != null) {
                getSupportActionBar().show();
            }

            try {

                // A running service is stopped and started again, so the guide search always
                // starts over.
                if (isServiceRunning(Epg_Search_Service.class)) {
                    context.stopService(new Intent(context, Epg_Search_Service.class));

                    context.startService(new Intent(context, Epg_Search_Service.class));

                } else {
                    context.startService(new Intent(context, Epg_Search_Service.class));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            scrollContainer.setVisibility(View.VISIBLE);
            // Leave fullscreen mode
            getWindow()
                    .setFlags(
                            WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

            // The FORCE_NOT_FULLSCREEN flag is set and FLAG_FULLSCREEN cleared, so the status bar
            // comes back.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            layoutForOrientation(true);
            // Uses the service's current static fields, which may still be from the earlier search
            // until it finishes again.
            updateEpgText();
            container.setBackgroundColor(getResources().getColor(R.color.white));

        }


    }

    /**
     * Order matters: layout, then views, listeners and cast state, then the item from the intent,
     * which decides local or remote playback, then the guide service, layout and ads.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        try {
            // Orientation comes from the display's width and height; a square display leaves it
            // null, which HideControlsTask treats as not landscape.
            Display display = getWindowManager().getDefaultDisplay();
            int width = display.getWidth();
            int height = display.getHeight();
            // For example, 1080 by 1920 gives "portrait".
            if (width != height) {
                orientation = width < height ? "portrait" : "landscape";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Every findViewById below depends on this layout being set first.
        setContentView(R.layout.player_activity_exo);
        helper = new ActivityHelper(this);

        scrollContainer = findViewById(R.id.sc1);


        setupEpgButtons();

        // Registered before the views are bound, but broadcasts arrive on the main thread, so
        // onReceive cannot run before onCreate has finished.
        registerReceiver(epgReceiver, new IntentFilter("epgok"));


        // context is assigned here, so anything using it must come after this line.
        context = getBaseContext();

        bindViews();
        setupListeners();
        createSessionListener();

        try {
            castContext = CastContext.getSharedInstance(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // If getSharedInstance failed above, castContext is null and this call throws into the
            // catch, leaving castSession null.
            castSession = castContext.getSessionManager().getCurrentCastSession();

            Log.e(LOG_TAG, "cast session:  " + castSession);
        } catch (Exception e) {
            e.printStackTrace();
        }

        adLabel = findViewById(R.id.tv8);


        retryCount = 0;


        // see what we need to play and where
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Without extras none of this runs and mediaItem stays null.
            mediaItem = MediaItem.fromBundle(getIntent().getBundleExtra("media"));
            setupToolbar();
            boolean shouldStartPlayback = extras.getBoolean("shouldStart");
            int startPosition = extras.getInt("startPosition", 0);
            // Any existing session, connected or not, switches the mode to REMOTE before the local
            // start check.
            if (castSession != null) {
                playerMode = PlayerMode.REMOTE;
            }

            // playerMode is null unless set to REMOTE just above, so this starts the local player
            // exactly when castSession is null.
            if (playerMode == PlayerMode.LOCAL || castSession == null || playerMode == null) {
                startLocalPlayer(mediaItem.getMovieUrls());
            }
            Log.d(LOG_TAG, "Setting url of the VideoView to: " + mediaItem.getMovieUrls());
            // shouldStart forces LOCAL mode and PLAYING before the manifest has loaded;
            // onSingleManifest then sees PLAYING and does not toggle.
            if (shouldStartPlayback) {
                playbackState = PlaybackState.PLAYING;
                setPlayerMode(PlayerMode.LOCAL);
                updateControls(playbackState);
                // A positive startPosition in milliseconds is sought before playback begins; 0 or
                // a missing extra starts at the beginning.
                if (startPosition > 0) {
                    exoPlayer.seekTo(startPosition);
                }
                exoPlayer.setPlayWhenReady(true);
                scheduleHide();
            } else {
                // we should load the video but pause it
                // and show the album art.
                if (castSession != null && castSession.isConnected()) {
                    setPlayerMode(PlayerMode.REMOTE);
                } else {
                    setPlayerMode(PlayerMode.LOCAL);
                }
                // Without autostart the screen waits in IDLE, so the first play tap takes
                // togglePlayback's IDLE branch.
                playbackState = PlaybackState.IDLE;
                updateControls(playbackState);
            }

            // The item's own posiName wins; otherwise the value saved under "posistring" is used,
            // with a fixed literal when none was saved.
            if (mediaItem.getPosiName() != null) {
                searchQuery = mediaItem.getPosiName();
            } else {
                SharedPreferences pref = getSharedPreferences("posinome", Context.MODE_PRIVATE);
                searchQuery = pref.getString("posistring", "123posnull");
            }
            linkUrl = mediaItem.getLinkList();


        }

        backPressedFlag = 0;

        try {
            // A running instance is stopped and started again so the search always runs for this
            // item.
            if (!isServiceRunning(Epg_Search_Service.class)) {

                context.startService(new Intent(context, Epg_Search_Service.class));
            } else {
                context.stopService(new Intent(context, Epg_Search_Service.class));
                context.startService(new Intent(context, Epg_Search_Service.class));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // titleText is set by bindViews, so onCreate always lays out in portrait form first.
        if (titleText != null) {
            layoutForOrientation(true);
        }

        SharedPreferences pref = getSharedPreferences("pref_IPTV", 0);
        purchaseStatus = pref.getString("pursh", "nulos");

        // Ads are shown only when the "pursh" preference is absent or still holds the default
        // string.
        if (purchaseStatus.equals("nulos")) {

            showBannerAd(this, "YOUR_FACEBOOK_PLACEMENT_ID", "YOUR_ADMOB_AD_UNIT_ID");

        }

        // Loads image slot 0 into the logo view with the title passed along.
        ImageView imageView = findViewById(R.id.imvlogo);
        ImageLoader.loadImage(this.context, mediaItem.getImage(0), mediaItem.getTitle(), imageView);




    }

    /**
     * Inflates the menu and turns its media route item into the Cast button.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.browse, menu);
        // CastButtonFactory wires the menu item to the shared cast context, so it shows and
        // handles available receivers.
        mediaRouteItem = CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu,
                R.id.media_route_menu_item);

        return true;
    }

    /**
     * Stops the timers and the player and unregisters the guide receiver before the activity goes
     * away.
     */
    @Override
    protected void onDestroy() {
        Log.d(LOG_TAG, "onDestroy() is called");
        cancelHideTimer();
        cancelTrickPlayTimer();
        if (exoPlayer != null) {
            exoPlayer.stop();
            exoPlayer.release();
        }

        // Usually already unregistered by onReceive; the catch absorbs the
        // IllegalArgumentException that follows.
        try {
            unregisterReceiver(epgReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public void onDownstreamFormatChanged(int sourceId, Format format, int trigger, long mediaTimeMs) {

    }

    @Override
    public void onLoadCanceled(int sourceId, long bytesLoaded) {

    }

    @Override
    public void onLoadCompleted(int sourceId, long bytesLoaded, int type, int trigger,
                                Format format, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs) {

    }

    /**
     * Any chunk load failure reported by the sample source shows the same short message as a 400
     * in resolveRedirect.
     */
    @Override
    public void onLoadError(int sourceId, IOException e) {
        Toast.makeText(context, context.getResources().getString(R.string.fora_lista),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLoadStarted(int sourceId, long length, int type, int trigger, Format format,
                              long mediaStartTimeMs, long mediaEndTimeMs) {
    }

    /**
     * Settings opens the cast preference screen, and home finishes the activity with its exit
     * transition; every item is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(context, CastPreference.class));
        } else if (item.getItemId() == android.R.id.home) {
            androidx.core.app.ActivityCompat.finishAfterTransition(this);
        }

        return true;
    }

    /**
     * In LOCAL mode the timers stop and the player pauses with the state set to PAUSED; in REMOTE
     * mode cast playback goes on. In both, the session listener is removed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.d(LOG_TAG, "onPause() was called");
        // Remote playback is left alone so the cast device keeps playing while the activity is in
        // the background.
        if (playerMode == PlayerMode.LOCAL) {
            if (trickPlayTimer != null) {
                trickPlayTimer.cancel();
                trickPlayTimer = null;
            }
            if (hideControlsTimer != null) {
                hideControlsTimer.cancel();
            }

            try {
                exoPlayer.setPlayWhenReady(false);
            } catch (Exception e) {
                e.printStackTrace();
            }

            playbackState = PlaybackState.PAUSED;
            updateControls(playbackState);
        }
        // Paired with the add in onResume; with a null castContext the call throws and the catch
        // ignores it.
        try {
            castContext.getSessionManager().removeSessionManagerListener(sessionListener,
                    CastSession.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPlayWhenReadyCommitted() {

    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {

    }

    /**
     * The playbackState parameter here is ExoPlayer's int state and hides the field, which is
     * reached through this.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        String text = "";

        // Only ENDED and READY change anything; the other states only build a text that is not
        // read.
        switch (playbackState) {
            case ExoPlayer.STATE_ENDED:
                text += "ended";
                cancelTrickPlayTimer();
                Log.d(LOG_TAG, "setOnCompletionListener()");
                // An ended stream goes back to IDLE, so the next play tap restarts from position
                // 0.
                this.playbackState = PlaybackState.IDLE;
                updateControls(this.playbackState);
                break;
            case ExoPlayer.STATE_IDLE:
                text += "idle";
                break;
            case ExoPlayer.STATE_PREPARING:
                text += "preparing";
                break;
            case ExoPlayer.STATE_BUFFERING:
                text += "buffering";
                break;
            case ExoPlayer.STATE_READY:
                Log.d(LOG_TAG, "onPrepared is reached");

                // Milliseconds; for a stream of unknown length the library returns its
                // UNKNOWN_TIME constant instead of a real duration.
                duration = exoPlayer.getDuration();

                // The long is turned into decimal text and parsed back, so 3600000 passes through
                // unchanged; a value beyond the int range throws NumberFormatException.
                endTimeText.setText(AppUtils.formatTime(Integer.parseInt(String.valueOf(duration))));
                seekBar.setMax(Integer.parseInt(String.valueOf(duration)));
                startTrickPlayTimer();
                bufferingBar.setVisibility(View.GONE);


                // Each call stores the item under the next recent id; addPositionedItem first
                // deletes the row of the same title, so repeated READY transitions keep one record.
                try {
                    saveRecent(mediaItem.getTitle(), mediaItem.getImage(0), mediaItem.getMovieUrls(), linkUrl, mediaItem.getSubtitle(), searchQuery);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //report
                AnalyticsTracker.trackWatching(this, mediaItem.getTitle());

                text += "ready";
                break;
            default:
                text += "unknown";
                break;
        }


    }

    /**
     * When coming back from onStop with a local player, the player is rebuilt and the manifest
     * fetched again; then the session listener is added and the mode set from the session's
     * connection.
     */
    @Override
    protected void onResume() {
        Log.d(LOG_TAG, "onResume() was called");

        // All four conditions must hold; in REMOTE mode, or with no player yet, the old player is
        // kept.
        if (playerMode == PlayerMode.LOCAL
                && (exoPlayer != null)
                && mediaItem != null
                && resumeNeedsReload) {
            playButton.setVisibility(View.VISIBLE);
            // The old player is released and a new one made, as in startLocalPlayer but keeping
            // the existing audioManager.
            exoPlayer.release();
            exoPlayer = ExoPlayer.Factory.newInstance(2);

            playerControl = new PlayerControl(exoPlayer);
            handler = new Handler();
            userAgent = Util.getUserAgent(this, "MainActivity");


            HlsPlaylistParser hlsPlaylistParser = new HlsPlaylistParser();
            manifestFetcher = new ManifestFetcher<>(mediaItem.getMovieUrls(),
                    new DefaultUriDataSource(this, userAgent), hlsPlaylistParser);
            // onSingleManifest starts playback here only in LOCAL mode with focus granted,
            // toggling the PAUSED left by onPause to PLAYING.
            manifestFetcher.singleLoad(handler.getLooper(), this);
            resumeNeedsReload = false;
        }
        // Paired with the remove in onPause, so session events arrive only while resumed.
        try {
            castContext.getSessionManager().addSessionManagerListener(
                    sessionListener, CastSession.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The mode follows the current session, so a cast that ended while the activity was in the
        // background switches the screen back to LOCAL.
        try {
            if (castSession != null && castSession.isConnected()) {
                setPlayerMode(PlayerMode.REMOTE);
            } else {
                setPlayerMode(PlayerMode.LOCAL);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.e("location", String.valueOf(playerMode));

        // super.onResume runs last, after the player and cast state are set up.
        super.onResume();
    }

    /**
     * Handles a failed manifest load: the first failure retries after 2000 ms, the second after
     * 3000 ms, and any later one stops the player and shows an error.
     */
    @Override
    public void onSingleManifestError(IOException e) {
        // Retry twice with growing delays, then give up and show an error.
        if (retryCount == 0) {
            // retryCount changes only when the delayed run fires, so an error that arrives before
            // that sees the old count.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    // The retries fetch the manifest again and restart the existing player from 0.
                    manifestFetcher.singleLoad(handler.getLooper(), SearchState.this);
                    exoPlayer.seekTo(0);
                    exoPlayer.setPlayWhenReady(true);
                    playbackState = PlaybackState.PLAYING;

                    startTrickPlayTimer();
                    setPlayerMode(PlayerMode.LOCAL);

                    retryCount = 1;
                }
            }, 2000);
        } else if (retryCount == 1) {
            // Second failure: the same retry with a longer delay, after which the count becomes 2.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    manifestFetcher.singleLoad(handler.getLooper(), SearchState.this);
                    exoPlayer.seekTo(0);
                    exoPlayer.setPlayWhenReady(true);
                    playbackState = PlaybackState.PLAYING;
                    startTrickPlayTimer();
                    setPlayerMode(PlayerMode.LOCAL);


                    retryCount = 2;
                }
            }, 3000);
        } else {
            // Once the count has reached 2, every later error lands here and shows the dialog
            // again.
            AppUtils.showErrorDialog(this, getString(R.string.video_error_unknown_error));
            exoPlayer.stop();
            playbackState = PlaybackState.IDLE;

            updateControls(playbackState);

            retryCount = 3;
        }
    }

    @Override
    protected void onStart() {
        Log.d(LOG_TAG, "onStart was called");
        super.onStart();
    }

    /**
     * Only marks the player for rebuilding; the player is not released until onResume,
     * onBackPressed or onDestroy.
     */
    @Override
    protected void onStop() {
        Log.d(LOG_TAG, "onStop() was called");


        // Read in onResume, which rebuilds the player and clears this flag.
        resumeNeedsReload = true;


        super.onStop();
    }

    @Override
    public void onUpstreamDiscarded(int sourceId, long mediaStartTimeMs, long mediaEndTimeMs) {

    }

    /**
     * The UI's view of playback; togglePlayback and updateControls switch on it.
     */
    public enum PlaybackState {
        PLAYING, PAUSED, BUFFERING, IDLE
    }

    /**
     * Where the item plays: on this device or on a cast receiver.
     */
    public enum PlayerMode {
        LOCAL, REMOTE
    }

    /**
     * Runs on the Timer's own thread; it only posts to the main thread, where the player and views
     * are used.
     */
    private class TrickPlayTask extends TimerTask {

        @Override
        public void run() {

            // Posting keeps the seek bar and labels updated on the main thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {

                    // In REMOTE mode the seek bar is not updated by this timer.
                    if (playerMode == PlayerMode.LOCAL) {
                        if (exoPlayer != null) {

                            long position = exoPlayer.getCurrentPosition();
                            updateProgress(Integer.parseInt(String.valueOf(position)), Integer.parseInt(String.valueOf(duration)));


                        }
                    }
                }
            });
        }
    }

    /**
     * Fires once, ten seconds after scheduleHide, and posts its work to the main thread.
     */
    private class HideControlsTask extends TimerTask {
        @Override
        public void run() {

            // Clears controlsShowing, so the next touch on the video brings the controls back.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {


                    setControlsVisible(false);

                    controlsShowing = false;
                    // In landscape the fullscreen window flags are set again each time the
                    // controls hide.
                    if ("landscape".equals(orientation)) {

                        enterFullscreen();

                    }

                }
            });
        }
    }


}
