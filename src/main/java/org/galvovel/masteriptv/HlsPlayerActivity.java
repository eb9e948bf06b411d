/*
 * Plays one channel's HLS stream with the ExoPlayer (v1) API, shows its programme-guide text, and
 * can hand the stream to a Cast receiver. onCreate reads a MediaItem from the "media" bundle extra
 * and starts preparePlayer, whose manifest fetch ends in onSingleManifest (build renderers,
 * prepare, play once audio focus is granted) or onSingleManifestError (show error, go IDLE). The
 * playbackState and playbackSource fields together pick what togglePlayback, seekTo,
 * updateControls and setPlaybackSource do, while two Timers post to the main thread to hide
 * controls after 5 s and tick once a second. Guide text comes from static fields of
 * Epg_Search_Service when its "epgok" broadcast arrives, and the guide dialog lists EpgData
 * programmes around the index that broadcast supplies.
 */
package org.galvovel.masteriptv;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.google.android.exoplayer.DefaultLoadControl;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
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
import com.google.android.exoplayer.hls.HlsTrackSelector;
import com.google.android.exoplayer.hls.PtsTimestampAdjusterProvider;
import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.util.ManifestFetcher;
import com.google.android.exoplayer.util.PlayerControl;
import com.google.android.exoplayer.util.Util;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.robertlevonyan.views.customfloatingactionbutton.FloatingActionButton;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import com.androidquery.AQuery;
import org.galvovel.masteriptv.adapter.EpgAdapter;
import org.galvovel.masteriptv.ccst.media.AppUtils;
import org.galvovel.masteriptv.ccst.media.MediaItem;
import org.galvovel.masteriptv.ccst.xpcontrols.ExpandedControlsActivity;
import org.galvovel.masteriptv.repassXML.EpgData;
import org.galvovel.masteriptv.repassXML.Epg_Search_Service;
import org.galvovel.masteriptv.repassXML.ProgramInfo;

/**
 * Implements four callback interfaces, so the manifest fetcher, the player, the HLS sample source
 * and the audio manager all call back into this activity; most of those callbacks arrive on the
 * looper of mainHandler.
 */
public class HlsPlayerActivity extends AppCompatActivity implements ManifestFetcher.ManifestCallback<HlsPlaylist>, ExoPlayer.Listener, HlsSampleSource.EventListener, AudioManager.OnAudioFocusChangeListener {

    public static final int INITIAL_MODE = 0;
    private static final String TAG = "LocalPlayerActivity";
    /**
     * 64 * 1024 * 4 = 262144 bytes, the segment size of the DefaultAllocator that onSingleManifest
     * hands to the load control.
     */
    private static final int BUFFER_SEGMENT_SIZE = 64 * 1024 * 4;
    private static final int TRACK_BUFFER_SIZE = 512;
    public static int savedIndex;
    public static String savedUrl;
    /**
     * Created while the activity is constructed on the main thread, so it posts to the main
     * looper; the Timer tasks below run on their own threads and reach the views only through it.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Copied from Epg_Search_Service.matchIndex when the guide broadcast arrives and used by
     * showEpgDialog as the centre of its window; it stays 0 until then.
     */
    int currentEpgIndex;
    int epgLowerBound;
    int epgUpperBound;
    int pendingIndex;
    String pendingTitle;
    TextView infoView;
    ScrollView scrollView;
    ProgressBar loadingBar;
    /**
     * Half-width of the guide window: showEpgDialog reads from currentEpgIndex - epgOffset to
     * currentEpgIndex + epgOffset.
     */
    int epgOffset = 4;
    int retryCount = 0;
    /**
     * Set only through setPlaybackSource, which also switches between video surface and cover
     * image.
     */
    private PlaybackSource playbackSource;
    private PlaybackState playbackState;
    private MediaItem channelInfo;
    private Context appContext;
    private ImageView coverArt;
    private FloatingActionButton epgButton;
    private Dialog epgDialog;
    private SurfaceView surfaceView;
    private SeekBar seekBar;
    private TextView titleText, descriptionView, titleView;
    private ImageView playPauseIcon;
    private ProgressBar bufferingBar;
    private View controlsView;
    private View playerContainer;
    private AQuery imageLoader;
    private ImageButton playButton;
    /**
     * hideControlsTimer is a one-shot 5 s timer and trickPlayTimer repeats every second; a
     * cancelled Timer cannot be scheduled again, so each restart builds a new one.
     */
    private Timer hideControlsTimer, trickPlayTimer;
    private TextView startTimeView, endTimeView;
    private String errorMessage = "";
    private long lastUpdateTime;
    /**
     * While true, touching the video does not bring the controls back; HideControlsTask sets it to
     * false each time it hides them.
     */
    private boolean ignoreTouch;
    private List<ProgramInfo> epgItems;
    // Cast stuff
    private CastContext castContext;
    private CastSession castSession;
    private SessionManagerListener<CastSession> sessionListener;
    private MenuItem castMenuItem;
    private PlayerControl playerControl;
    /**
     * The channel's list link, appended to the guide text by updateEpgInfo.
     */
    private String listLink = "";

    /**
     * Rebuilt by each preparePlayer call; its looper receives the manifest callback and the sample
     * source's load events.
     */
    private Handler mainHandler;
    private ExoPlayer exoPlayer;
    private String userAgent;
    private ManifestFetcher<HlsPlaylist> manifestFetcher;
    /**
     * Kept as a field so updateSurface can send the surface to it; null until the first
     * onSingleManifest.
     */
    private TrackRenderer videoRenderer;
    private MediaCodecAudioTrackRenderer audioRenderer;
    private AudioManager audioManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setContentView(R.layout.activity_player_teste);
        setSupportActionBar(findViewById(R.id.toolbar));
        try {
            new ArrayList<>(EpgData.programmes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The EPG button must exist before the receiver is registered, because updateEpgInfo shows
        // or hides it when the broadcast arrives.
        setupEpgButton();
        // One-shot: the receiver unregisters itself on its first "epgok" broadcast, which is why
        // onDestroy catches a second unregister.
        registerReceiver(epgReceiver, new IntentFilter("epgok"));
        // Media opens here
        appContext = this.getBaseContext();
        imageLoader = new AQuery(this);
        // bindViews must run before setupListeners, which attaches listeners to the surface, seek
        // bar and play/pause icon that bindViews looks up.
        bindViews();
        setupListeners();
        channelInfo = MediaItem.fromBundle(getIntent().getBundleExtra("media"));
        listLink = channelInfo.getLinkList();
        titleText.setText(channelInfo.getTitle());
        // Starts an asynchronous playlist fetch; the player is only prepared later in
        // onSingleManifest.
        preparePlayer(channelInfo.getMovieUrls());
        // onSingleManifest plays once audio focus is granted
        playbackState = PlaybackState.PLAYING;
        // playbackState must already be PLAYING here, since setPlaybackSource reads it to show the
        // video surface rather than the cover and to start the hide timer.
        setPlaybackSource(PlaybackSource.LOCAL);
        updateControls(playbackState);
    }

    /**
     * Returns without doing anything when there is no Cast session or no remote client; position
     * and playAfterLoad are passed straight to RemoteMediaClient.load.
     */
    private void loadCastMedia(int position, boolean playAfterLoad) {
        // Check if connected
        if (castSession == null) {
            return;
        }
        // Get the remote client
        final RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
        if (remoteMediaClient == null) {
            return;
        }

        // Launch the Expanded Controls Activity
        remoteMediaClient.addListener(new RemoteMediaClient.Listener() {
            @Override
            public void onStatusUpdated() {
                Intent intent = new Intent(HlsPlayerActivity.this, ExpandedControlsActivity.class);
                startActivity(intent);
                // Removing the listener inside its own callback stops later status updates from
                // starting the controls activity again.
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

        // Load the media; buildMediaInfo's redirect lookup runs on its own thread, the load on the
        // UI thread
        new Thread(() -> {
            final MediaInfo media = buildMediaInfo();
            runOnUiThread(() -> remoteMediaClient.load(media, playAfterLoad,
                    position));
        }).start();
    }

    /**
     * Looks up every view the activity uses and stores it in a field; the start-time label begins
     * at formatTime(0).
     */
    private void bindViews() {
        surfaceView = findViewById(R.id.surface_view);
        loadingBar = findViewById(R.id.pb2);
        titleText = findViewById(R.id.textView1);
        descriptionView = findViewById(R.id.textView2);
        // Lets a long description scroll inside its own TextView.
        descriptionView.setMovementMethod(new ScrollingMovementMethod());
        titleView = findViewById(R.id.textView3);
        startTimeView = findViewById(R.id.startText);
        startTimeView.setText(AppUtils.formatTime(0));
        endTimeView = findViewById(R.id.endText);
        seekBar = findViewById(R.id.seekBar1);
        playPauseIcon = findViewById(R.id.imageView2);
        bufferingBar = findViewById(R.id.progressBar1);
        controlsView = findViewById(R.id.controllers);
        playerContainer = findViewById(R.id.container);
        coverArt = findViewById(R.id.coverArtView);
        playButton = findViewById(R.id.play_circle);
        // The large play button toggles playback for either source, unlike the small play/pause
        // icon, which acts only for LOCAL.
        playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                togglePlayback();
            }
        });
    }

    /**
     * LOCAL seeks the ExoPlayer and resumes it; REMOTE marks the screen BUFFERING before asking
     * the receiver to seek. The hide timer is restarted first and the tick timer after either
     * branch.
     */
    private void seekTo(int position) {
        resetHideTimer();
        switch (playbackSource) {
            case LOCAL:
                exoPlayer.seekTo(position);
                exoPlayer.setPlayWhenReady(true);
                break;
            case REMOTE:
                // The assignment inside the argument sets the field and refreshes the controls in
                // one step.
                updateControls(playbackState = PlaybackState.BUFFERING);
                castSession.getRemoteMediaClient().seek(position);
                break;
        }
        startTrickPlayTimer();
    }

    /**
     * Hands the SurfaceView's surface to the video renderer; blocking waits until the playback
     * thread has taken it, otherwise the message is only queued. Before onSingleManifest sets
     * videoRenderer this does nothing.
     */
    private void updateSurface(boolean blocking) {
        TrackRenderer trackRenderer = videoRenderer;
        if (trackRenderer == null) {
            return;
        }
        if (blocking) {
            exoPlayer.blockingSendMessage(trackRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE,
                    surfaceView.getHolder().getSurface());
        } else {
            exoPlayer.sendMessage(trackRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE,
                    surfaceView.getHolder().getSurface());
        }
    }

    private void startTrickPlayTimer() {
        // Cancelling first keeps a single tick timer alive.
        stopTrickPlayTimer();
        trickPlayTimer = new Timer();
        // First tick after 100 ms, then one every 1000 ms.
        trickPlayTimer.scheduleAtFixedRate(new TrickPlayTask(), 100, 1000);
        Log.d(TAG, "Restarted TrickPlay Timer");
    }

    /**
     * A non-null url loads the image with AQuery and hides the video surface; null hides the cover
     * (GONE, out of the layout) and shows the surface.
     */
    private void showCover(String url) {
        if (url != null) {
            imageLoader.id(coverArt).image(url);
            coverArt.setVisibility(View.VISIBLE);
            surfaceView.setVisibility(View.INVISIBLE);
        } else {
            coverArt.setVisibility(View.GONE);
            surfaceView.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupListeners() {
        // Each touch on the video restarts the 5 s hide timer; returning false leaves the event
        // unconsumed.
        surfaceView.setOnTouchListener((v, event) -> {
            if (!ignoreTouch) {
                setControlsVisible(true);
            }
            resetHideTimer();
            return false;
        });

        // While dragging, ticks stop, the player pauses and the hide timer is cancelled so the
        // controls stay up; on release PLAYING seeks through seekTo, which resumes, PAUSED or
        // BUFFERING only seeks and stays paused, and IDLE ignores the drag.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (playbackState == PlaybackState.PLAYING) {
                    seekTo(seekBar.getProgress());
                } else if (playbackState != PlaybackState.IDLE) {
                    exoPlayer.seekTo(seekBar.getProgress());
                }
                resetHideTimer();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                stopTrickPlayTimer();
                exoPlayer.setPlayWhenReady(false);
                cancelHideTimer();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The start-time label follows every progress change, user-made or not.
                startTimeView.setText(AppUtils.formatTime(progress));
            }
        });

        playPauseIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (playbackSource == PlaybackSource.LOCAL) {
                    HlsPlayerActivity.this.togglePlayback();
                }
            }
        });
    }

    /**
     * Always cancels the pending hide; for REMOTE no new one is scheduled, otherwise the controls
     * hide 5000 ms after the latest call, e.g. touches at 0 s and 3 s hide them at 8 s.
     */
    private void resetHideTimer() {

        if (hideControlsTimer != null) {
            hideControlsTimer.cancel();
        }
        if (playbackSource == PlaybackSource.REMOTE) {
            return;
        }
        hideControlsTimer = new Timer();
        hideControlsTimer.schedule(new HideControlsTask(), 5000);
    }

    private void cancelHideTimer() {
        if (hideControlsTimer != null) {
            hideControlsTimer.cancel();
        }
    }

    private void stopTrickPlayTimer() {
        Log.d(TAG, "Stopped TrickPlay Timer");
        if (trickPlayTimer != null) {
            trickPlayTimer.cancel();
        }
    }

    private void togglePlayback() {
        // This lifts the thread policy on the calling thread and leaves it lifted afterwards.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // The hide timer is cancelled up front; only the branches that end in PLAYING start it
        // again, directly or through setPlaybackSource.
        cancelHideTimer();
        // PAUSED+LOCAL resumes, PAUSED+REMOTE closes the activity, PLAYING pauses for either
        // source, IDLE+LOCAL rebuilds the player, IDLE+REMOTE loads the stream on the Cast device
        // at the seek bar position, and BUFFERING only refreshes the controls.
        switch (playbackState) {
            case PAUSED:
                switch (playbackSource) {
                    case LOCAL:
                        exoPlayer.setPlayWhenReady(true);
                        Log.d(TAG, "Playing locally...");
                        playbackState = PlaybackState.PLAYING;
                        resetHideTimer();
                        startTrickPlayTimer();
                        setPlaybackSource(PlaybackSource.LOCAL);
                        break;
                    case REMOTE:
                        finish();
                        break;
                }
                break;
            case PLAYING:
                // After pausing, the hide timer stays cancelled, so the controls remain visible.
                playbackState = PlaybackState.PAUSED;
                exoPlayer.setPlayWhenReady(false);
                break;
            case IDLE:
                switch (playbackSource) {
                    case LOCAL:
                        loadingBar.setVisibility(View.VISIBLE);
                        // preparePlayer releases the old player and makes a new one; the seek and
                        // play-when-ready calls below act on that new player before its manifest
                        // arrives, and onSingleManifest asks to play again once audio focus is
                        // granted.
                        preparePlayer(channelInfo.getMovieUrls());
                        exoPlayer.seekTo(0);
                        exoPlayer.setPlayWhenReady(true);
                        playbackState = PlaybackState.PLAYING;
                        startTrickPlayTimer();
                        setPlaybackSource(PlaybackSource.LOCAL);
                        break;
                    case REMOTE:
                        if (castSession != null && castSession.isConnected()) {
                            loadCastMedia(seekBar.getProgress(), true);
                        }
                        break;
                }
                break;
            default:
                break;
        }
        updateControls(playbackState);
    }

    /**
     * Hiding removes the action bar only when not in portrait; showing always brings it back.
     * INVISIBLE keeps the controls' space in the layout.
     */
    private void setControlsVisible(boolean visible) {
        if (!visible) {
            if (!AppUtils.isPortrait(this)) {
                if (getSupportActionBar() != null) {
                    getSupportActionBar().hide();
                }
            }
            controlsView.setVisibility(View.INVISIBLE);
        } else {
            if (getSupportActionBar() != null) {
                getSupportActionBar().show();
            }
            controlsView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Controls and play button first follow the Cast connection (GONE while connected or
     * connecting), then the state overrides them; e.g. no session and PLAYING gives visible
     * controls, a pause icon and no play button.
     */
    private void updateControls(final PlaybackState state) {
        Log.d(TAG, "Controls: PlayBackState: " + state);
        boolean isConnected = (null != castSession) && (castSession.isConnected() || castSession.isConnecting());
        controlsView.setVisibility(isConnected ? View.GONE : View.VISIBLE);
        playButton.setVisibility(isConnected ? View.GONE : View.VISIBLE);
        switch (state) {
            case PLAYING:
                bufferingBar.setVisibility(View.INVISIBLE);
                playPauseIcon.setVisibility(View.VISIBLE);
                playPauseIcon.setImageDrawable(getResources().
                        getDrawable(R.drawable.ic_av_pause_dark));
                // In PLAYING and PAUSED the large play button is the reverse of the controls:
                // shown only while a Cast session is connected or connecting.
                playButton.setVisibility(isConnected ? View.VISIBLE : View.GONE);
                break;
            case PAUSED:
                bufferingBar.setVisibility(View.INVISIBLE);
                playPauseIcon.setVisibility(View.VISIBLE);
                playPauseIcon.setImageDrawable(getResources().
                        getDrawable(R.drawable.ic_av_play_dark));
                playButton.setVisibility(isConnected ? View.VISIBLE : View.GONE);
                break;
            // IDLE always shows the play button and cover and hides the controls and video,
            // whatever the Cast connection.
            case IDLE:
                playButton.setVisibility(View.VISIBLE);
                controlsView.setVisibility(View.GONE);
                coverArt.setVisibility(View.VISIBLE);
                surfaceView.setVisibility(View.INVISIBLE);
                break;
            case BUFFERING:
                playPauseIcon.setVisibility(View.INVISIBLE);
                bufferingBar.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

    }

    /**
     * The field is set before anything else because resetHideTimer reads it. LOCAL with PLAYING or
     * BUFFERING shows the video and starts the hide timer; every other case shows the first cover
     * image and cancels the timer, and REMOTE also hides the controls.
     */
    private void setPlaybackSource(final PlaybackSource source) {
        playbackSource = source;
        if (source == PlaybackSource.LOCAL) {
            if (playbackState == PlaybackState.PLAYING ||
                    playbackState == PlaybackState.BUFFERING) {
                showCover(null);
                resetHideTimer();
            } else {
                cancelHideTimer();
                showCover(channelInfo.getImage(0));
            }
        } else {
            cancelHideTimer();
            showCover(channelInfo.getImage(0));
            setControlsVisible(false);
        }
    }

    private void updateEpgInfo() {
        // A null event sub-title means no EPG data. The EPG button is hidden and the fallback text
        // goes into titleView rather than descriptionView.
        if (Epg_Search_Service.currentEventSubTitle == null) {
            epgButton.setVisibility(View.GONE);
            titleView.setText(channelInfo.getSubtitle() + "\n\n" +
                    getString(R.string.copyright_protect) + "\n" +
                    getString(R.string.link_lista) + listLink);
        } else {
            // A non-null sub-title makes the EPG button available, so the guide dialog can be
            // opened.
            epgButton.setVisibility(View.VISIBLE);
            titleView.setText(channelInfo.getSubtitle());
            // A sub-title that starts with a space is left out of the description, and only the
            // event title and description are shown.
            if (Epg_Search_Service.currentEventSubTitle.startsWith(" ")) {
                descriptionView.setText(Epg_Search_Service.currentEventTitle +
                        "\n\n" + Epg_Search_Service.currentEventDescription + "\n\n" +
                        getString(R.string.copyright_protect) + "\n\n" +
                        getString(R.string.link_lista) + listLink);
            } else {
                descriptionView.setText(Epg_Search_Service.currentEventTitle +
                        "\n\n" + Epg_Search_Service.currentEventSubTitle + "\n\n" +
                        Epg_Search_Service.currentEventDescription + "\n\n" +
                        getString(R.string.copyright_protect) + "\n" +
                        getString(R.string.link_lista) + listLink);
            }
        }
    }

    /**
     * Builds the Cast metadata from the channel: studio as subtitle, title and its first two
     * images. It runs resolveRedirect, so it must not be called on the main thread; loadCastMedia
     * calls it from a worker thread.
     */
    private MediaInfo buildMediaInfo() {
        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);

        movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, channelInfo.getStudio());
        movieMetadata.putString(MediaMetadata.KEY_TITLE, channelInfo.getTitle());
        movieMetadata.addImage(new WebImage(Uri.parse(channelInfo.getImage(0))));
        movieMetadata.addImage(new WebImage(Uri.parse(channelInfo.getImage(1))));
        // The same URL is passed as link and fallback, so without a redirect, or on any failure,
        // the channel's own URL is cast.
        String realURL = resolveRedirect(channelInfo.getMovieUrls(), channelInfo.getMovieUrls());
        return new MediaInfo.Builder(realURL)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType("videos/mp4")
                .setMetadata(movieMetadata)
                .setStreamDuration(channelInfo.getPosition() * 1000)
                .build();
    }

    /**
     * A new dialog and a new epgItems list are made on every call; the EPG button's click handler
     * reads epgItems right after this returns.
     */
    private void showEpgDialog() {
        epgDialog = new Dialog(this);
        epgDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        epgDialog.setContentView(R.layout.custom_dialog_epg);
        ListView lv = epgDialog.findViewById(R.id.lepg);
        epgItems = new ArrayList<>();
        // The window is currentEpgIndex-4 .. currentEpgIndex+4, matching epgOffset = 4. An index
        // before the first programme gives a blank entry, which is not listed. The first index past
        // the last programme throws, the catch ends the loop, and entries added before it stay in
        // the list.
        epgLowerBound = epgOffset - currentEpgIndex;
        epgUpperBound = epgOffset + currentEpgIndex;
        // Every "/" is removed from TimeUtils.currentDate(), and an entry is listed only when the
        // decimal text of its start value contains the result.
        String date_lab = TimeUtils.currentDate().replaceAll("/", "");
        try {
            ProgramInfo epge = new ProgramInfo();
            String title = EpgData.programmeAt(currentEpgIndex - epgOffset).getTitle();
            String desc = EpgData.programmeAt(currentEpgIndex - epgOffset).getDescription();
            Long date = EpgData.programmeAt(currentEpgIndex - epgOffset).getStart();
            epge.setTitle(title);
            epge.setDescription(desc);
            epge.setStart(date);
            if (String.valueOf(date).contains(date_lab)) {
                epgItems.add(epge);
            }

            ProgramInfo epge1 = new ProgramInfo();
            String title1 = EpgData.programmeAt(currentEpgIndex - 3).getTitle();
            String desc1 = EpgData.programmeAt(currentEpgIndex - 3).getDescription();
            Long date1 = EpgData.programmeAt(currentEpgIndex - 3).getStart();
            epge1.setTitle(title1);
            epge1.setDescription(desc1);
            epge1.setStart(date1);
            if (String.valueOf(date1).contains(date_lab)) {
                epgItems.add(epge1);
            }

            ProgramInfo epge2 = new ProgramInfo();
            String title2 = EpgData.programmeAt(currentEpgIndex - 2).getTitle();
            String desc2 = EpgData.programmeAt(currentEpgIndex - 2).getDescription();
            Long date2 = EpgData.programmeAt(currentEpgIndex - 2).getStart();
            epge2.setTitle(title2);
            epge2.setDescription(desc2);
            epge2.setStart(date2);
            if (String.valueOf(date2).contains(date_lab)) {
                epgItems.add(epge2);
            }

            ProgramInfo epge3 = new ProgramInfo();
            // The entries just before, at and just after currentEpgIndex get fixed title prefixes;
            // the other six keep the plain title.
            String title3 = "antes " + EpgData.programmeAt(currentEpgIndex - 1).getTitle();
            String desc3 = EpgData.programmeAt(currentEpgIndex - 1).getDescription();
            Long date3 = EpgData.programmeAt(currentEpgIndex - 1).getStart();
            epge3.setTitle(title3);
            epge3.setDescription(desc3);
            epge3.setStart(date3);
            if (String.valueOf(date3).contains(date_lab)) {
                epgItems.add(epge3);
            }

            ProgramInfo epge4 = new ProgramInfo();
            // From here on entries are read with programmes.get, so the first index past the end
            // of the list throws and stops the loop.
            String title4 = "agora " + EpgData.programmes.get(currentEpgIndex).getTitle();
            String desc4 = EpgData.programmes.get(currentEpgIndex).getDescription();
            Long date4 = EpgData.programmes.get(currentEpgIndex).getStart();
            epge4.setTitle(title4);
            epge4.setDescription(desc4);
            epge4.setStart(date4);
            if (String.valueOf(date4).contains(date_lab)) {
                epgItems.add(epge4);
            }

            ProgramInfo epge5 = new ProgramInfo();
            String title5 = "proximo " + EpgData.programmes.get(currentEpgIndex + 1).getTitle();
            String desc5 = EpgData.programmes.get(currentEpgIndex + 1).getDescription();
            Long date5 = EpgData.programmes.get(currentEpgIndex + 1).getStart();
            epge5.setTitle(title5);
            epge5.setDescription(desc5);
            epge5.setStart(date5);
            if (String.valueOf(date5).contains(date_lab)) {
                epgItems.add(epge5);
            }

            ProgramInfo epge6 = new ProgramInfo();
            String title6 = EpgData.programmes.get(currentEpgIndex + 2).getTitle();
            String desc6 = EpgData.programmes.get(currentEpgIndex + 2).getDescription();
            Long date6 = EpgData.programmes.get(currentEpgIndex + 2).getStart();
            epge6.setTitle(title6);
            epge6.setDescription(desc6);
            epge6.setStart(date6);
            if (String.valueOf(date6).contains(date_lab)) {
                epgItems.add(epge6);
            }

            ProgramInfo epge7 = new ProgramInfo();
            String title7 = EpgData.programmes.get(currentEpgIndex + 3).getTitle();
            String desc7 = EpgData.programmes.get(currentEpgIndex + 3).getDescription();
            Long date7 = EpgData.programmes.get(currentEpgIndex + 3).getStart();
            epge7.setTitle(title7);
            epge7.setDescription(desc7);
            epge7.setStart(date7);
            if (String.valueOf(date7).contains(date_lab)) {
                epgItems.add(epge7);
            }

            ProgramInfo epge8 = new ProgramInfo();
            String title8 = EpgData.programmes.get(currentEpgIndex + epgOffset).getTitle();
            String desc8 = EpgData.programmes.get(currentEpgIndex + epgOffset).getDescription();
            Long date8 = EpgData.programmes.get(currentEpgIndex + epgOffset).getStart();
            epge8.setTitle(title8);
            epge8.setDescription(desc8);
            epge8.setStart(date8);
            if (String.valueOf(date8).contains(date_lab)) {
                epgItems.add(epge8);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The adapter gets whatever entries were collected, which may be none.
        lv.setAdapter(new EpgAdapter(appContext, epgItems));
        // The dialog is shown even with an empty list; the button's click handler then dismisses
        // it and hides the button.
        epgDialog.show();
    }

    /**
     * link is requested and fallbackUrl is what comes back whenever no usable redirect is found;
     * any exception (bad URL, timeout, I/O) is printed and also gives fallbackUrl.
     */
    private String resolveRedirect(final String link, final String fallbackUrl) {
        String resolvedUrl;
        boolean redirect = false;
        try {

            HttpURLConnection conn = (HttpURLConnection) new URL(link).openConnection();
            // The whole lookup runs on the calling thread (loadCastMedia's own). Only one hop is
            // taken: 301, 302 and 303 count as redirects, and any other status returns fallbackUrl
            // unchanged.
            conn.setConnectTimeout(5 * 1000);
            conn.setReadTimeout(5 * 1000);
            // Redirects are not followed automatically, so the 3xx status and its Location header
            // stay readable here.
            conn.setInstanceFollowRedirects(false);
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; " +
                    "Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/62.0.3202.94 " +
                    "Safari/537.36");
            conn.addRequestProperty("Accept-Language", "en-US,en;q=0.8");
            conn.addRequestProperty("Referer", "https://www.google.com/");
            conn.connect();
            // Preset before the status check so every non-redirect status returns fallbackUrl.
            resolvedUrl = fallbackUrl;
            System.out.println("Request URL ... " + resolvedUrl);

            // Only 301, 302 and 303 count; 307, 308 and every other status keep fallbackUrl.
            int status = conn.getResponseCode();
            redirect = status == HttpURLConnection.HTTP_SEE_OTHER
                    || status == HttpURLConnection.HTTP_MOVED_PERM
                    || status == HttpURLConnection.HTTP_MOVED_TEMP;

            System.out.println("Response Code ... " + status);

            if (redirect) {
                conn.setInstanceFollowRedirects(false);

                // get redirect
                resolvedUrl = new URL(conn.getHeaderField("Location")).toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            resolvedUrl = fallbackUrl;
        }
        // Logs false also when an exception came before the status was read.
        Log.e("redirect", String.valueOf(redirect));
        return resolvedUrl;
    }

    /**
     * Sets the floating EPG button's text and icon; setElevation exists only from API 21, hence
     * the version check.
     */
    private void setupEpgButton() {
        epgButton = findViewById(R.id.fabepg);
        epgButton.setFabText(getString(R.string.epg_beta));
        epgButton.setFabIcon(getResources().getDrawable(R.drawable.ic_public_black_24dp));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            epgButton.setElevation(3.0f);
        }
        // Each click rebuilds the dialog; if it found no entries, the button is hidden and the
        // dialog just shown is closed again.
        epgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEpgDialog();
                if (epgItems.size() <= 0) {
                    epgButton.setVisibility(View.GONE);
                    if (epgDialog != null) {
                        epgDialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * This is called from onCreate and again from togglePlayback in IDLE/LOCAL. Each call releases
     * the previous ExoPlayer and creates a new ExoPlayer and PlayerControl in the fields.
     */
    private void preparePlayer(final String url) {
        // Looked up again so the field is set even though bindViews has not run on the first call
        // from onCreate.
        surfaceView = findViewById(R.id.surface_view);
        // Stored for requestAudioFocus, which onSingleManifest calls.
        audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // The player of an earlier call is released before the new one replaces it.
        if (exoPlayer != null) {
            exoPlayer.release();
        }
        // Two renderers, matching the video and audio renderers passed to prepare in
        // onSingleManifest.
        exoPlayer = ExoPlayer.Factory.newInstance(2);
        playerControl = new PlayerControl(exoPlayer);
        mainHandler = new Handler();
        // Kept in a field because onSingleManifest builds its segment data source with the same
        // user agent.
        userAgent = Util.getUserAgent(this, "MainActivity");
        HlsPlaylistParser hlsPlaylistParser = new HlsPlaylistParser();
        manifestFetcher = new ManifestFetcher<>(url, new DefaultUriDataSource(this, userAgent),
                hlsPlaylistParser);
        // One fetch only; the result comes back on mainHandler's looper to onSingleManifest or
        // onSingleManifestError.
        manifestFetcher.singleLoad(mainHandler.getLooper(), this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen holds the stream; onResume plays it again if it was playing.
        exoPlayer.setPlayWhenReady(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a prepared player is resumed; before its manifest, onSingleManifest starts it.
        if (playbackState == PlaybackState.PLAYING && exoPlayer.getPlaybackState() != ExoPlayer.STATE_IDLE) {
            exoPlayer.setPlayWhenReady(true);
        }
    }

    @Override
    protected void onDestroy() {
        // Timers are stopped first so no task posts into views of a destroyed activity.
        cancelHideTimer();
        stopTrickPlayTimer();
        // Releases the player made by the latest preparePlayer call.
        exoPlayer.release();
        try {
            // The receiver has unregistered itself if its broadcast came; a second unregister
            // throws IllegalArgumentException.
            unregisterReceiver(epgReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Screen-level state kept in the playbackState field, separate from ExoPlayer's own int state.
     */
    public enum PlaybackState {
        PLAYING, PAUSED, BUFFERING, IDLE
    }

    /**
     * LOCAL plays on this device; REMOTE means the Cast receiver plays.
     */
    public enum PlaybackSource {LOCAL, REMOTE}


    // Epg IO

    public BroadcastReceiver epgReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            updateEpgInfo();
            currentEpgIndex = Epg_Search_Service.matchIndex;
            unregisterReceiver(epgReceiver);
            if (isServiceRunning(Epg_Search_Service.class)) {
                appContext.stopService(new Intent(appContext, Epg_Search_Service.class));
            }

        }

    };

    /**
     * Compares class names of running services; on Android 8.0 and later getRunningServices
     * reports only the caller's own services, which still covers a service of this app.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) appContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningServiceInfo service : manager
                    .getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(
                        service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds the playback chain from the fetched playlist: allocator and load control limit
     * buffering, one bandwidth meter feeds both the chunk source and its data source so adaptive
     * selection uses measured throughput, and the chunk source feeds an HlsSampleSource whose
     * events go to this activity on mainHandler.
     */
    @Override
    public void onSingleManifest(HlsPlaylist manifest) {

        Allocator allocator = new DefaultAllocator(BUFFER_SEGMENT_SIZE);
        DefaultLoadControl loadControl = new DefaultLoadControl(allocator);
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        PtsTimestampAdjusterProvider timestampAdjusterProvider = new PtsTimestampAdjusterProvider();
        boolean useWebVTT = false;
        if (manifest instanceof HlsMasterPlaylist) {
            useWebVTT = !((HlsMasterPlaylist) manifest).subtitles.isEmpty();
        }
        // Default HLS variant selection for this device.
        HlsTrackSelector formatSelector = DefaultHlsTrackSelector.newDefaultInstance(this);
        DataSource dataSource = new DefaultUriDataSource(this, bandwidthMeter, userAgent);
        HlsChunkSource chunkSource = new HlsChunkSource(true, dataSource, manifest,
                formatSelector, bandwidthMeter, timestampAdjusterProvider, HlsChunkSource.ADAPTIVE_MODE_SPLICE);

        HlsSampleSource sampleSource = new HlsSampleSource(chunkSource, loadControl,
                134217728, mainHandler, this,
                0);

        // Video is scaled to fit the surface.
        MediaCodecVideoTrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(this,
                sampleSource, MediaCodecSelector.DEFAULT, MediaCodecVideoTrackRenderer.VIDEO_SCALING_MODE_SCALE_TO_FIT);

        MediaCodecAudioTrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource, MediaCodecSelector.DEFAULT);

        // The fields must be set before updateSurface, which returns early while videoRenderer is
        // null.
        this.videoRenderer = videoRenderer;
        this.audioRenderer = audioRenderer;
        // The surface is queued before prepare so the video renderer has somewhere to draw from
        // its first frame.
        updateSurface(false);
        exoPlayer.prepare(videoRenderer, audioRenderer);
        exoPlayer.addListener(this);
        // Without audio focus the player is prepared but left paused until the user presses play.
        if (requestAudioFocus()) {
            exoPlayer.setPlayWhenReady(true);
        }
    }

    /**
     * Asks for lasting focus on the music stream; true only when the request is granted.
     */
    public boolean requestAudioFocus() {
        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result) {
            return true;
        }
        return false;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {

    }

    @Override
    public void onDownstreamFormatChanged(int sourceId, Format format, int trigger, long mediaTimeMs) {

    }

    /**
     * The int playbackState parameter is ExoPlayer's state and hides the enum field of the same
     * name inside this method.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

        // STATE_ENDED returns early. Every other state builds a local label; READY also hides the
        // loading bar.
        String text = "";
        switch (playbackState) {
            case ExoPlayer.STATE_BUFFERING:
                text += "buffering";
                break;
            case ExoPlayer.STATE_ENDED:
                return;
            case ExoPlayer.STATE_IDLE:
                text += "idle";
                break;
            case ExoPlayer.STATE_PREPARING:
                text += "preparing";
                break;
            case ExoPlayer.STATE_READY:
                // This hides the loading bar that the IDLE branch of togglePlayback shows.
                loadingBar.setVisibility(View.GONE);
                text += "ready";
                break;
            default:
                text += "unknown";
                break;
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {

    }

    @Override
    public void onPlayWhenReadyCommitted() {

    }

    @Override
    public void onSingleManifestError(IOException e) {
        // The playlist could not be fetched: the error is shown and the play button (IDLE branch
        // of togglePlayback) fetches it again.
        AppUtils.showErrorDialog(this, getString(R.string.video_error_unknown_error));
        // Hides the loading bar the IDLE branch of togglePlayback shows.
        loadingBar.setVisibility(View.GONE);
        playbackState = PlaybackState.IDLE;
        updateControls(playbackState);
    }

    /**
     * Runs on the trick-play Timer's thread once a second and hands a Runnable to the main thread
     * through uiHandler.
     */
    private class TrickPlayTask extends TimerTask {

        @Override
        public void run() {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    /**
     * Runs once on the hide Timer's thread; view changes are posted to the main thread because
     * views may only be changed there.
     */
    private class HideControlsTask extends TimerTask {

        @Override
        public void run() {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    setControlsVisible(false);
                    ignoreTouch = false;
                }
            });
        }
    }

    @Override
    public void onLoadStarted(int sourceId, long length, int type, int trigger, Format format, long mediaStartTimeMs, long mediaEndTimeMs) {
    }

    @Override
    public void onLoadCompleted(int sourceId, long bytesLoaded, int type, int trigger, Format format, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs) {

    }

    @Override
    public void onLoadCanceled(int sourceId, long bytesLoaded) {

    }

    @Override
    public void onLoadError(int sourceId, IOException e) {

    }

    @Override
    public void onUpstreamDiscarded(int sourceId, long mediaStartTimeMs, long mediaEndTimeMs) {

    }
}
