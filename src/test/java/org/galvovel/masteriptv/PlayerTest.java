/*
 * Robolectric tests that drive the SearchState, HlsPlayerActivity and Pmp4 player activities, plus
 * CastPreference, against a local HTTP server that serves a one-segment HLS playlist and short
 * media bodies. Each test builds an activity from an intent shaped like the one the lists send,
 * then polls the main looper until asynchronous playback, a dialog or the recents database reaches
 * the expected state. The player is read through reflection on the activity's exoPlayer field.
 * Epg_Search_Service and EpgData hold static guide state, so it is reset after every test to keep
 * one test's guide search out of the next.
 */
package org.galvovel.masteriptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer.ExoPlayer;
import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.galvovel.masteriptv.PdoAPP.Pmp4;
import org.galvovel.masteriptv.ccst.media.MediaItem;
import org.galvovel.masteriptv.ccst.player.SearchState;
import org.galvovel.masteriptv.ccst.settings.CastPreference;
import org.galvovel.masteriptv.data.PositionedItem;
import org.galvovel.masteriptv.data.RecentDatabase;
import org.galvovel.masteriptv.repassXML.EpgData;
import org.galvovel.masteriptv.repassXML.Epg_Search_Service;
import org.galvovel.masteriptv.repassXML.ProgramInfo;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The players: SearchState (P1), HlsPlayerActivity (LocalPlayerActivity), Pmp4, and the settings. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * The tests use this link as one that never loads: they expect it to end in the error dialog
     * and to leave no recents row.
     */
    private static final String DEAD = "http://127.0.0.1:9/morto.m3u8";
    private final Context context = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String base;

    @Before
    public void serve() throws Exception {
        // Paths ending in .m3u8 get a minimal media playlist with one 10-second segment, .ts and
        // .mp4 paths get a few bytes of body, and every other path is handed null.
        server = LocalServer.start(path -> path.endsWith(".m3u8") ? "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10,\nseg0.ts\n".getBytes(StandardCharsets.UTF_8)
                : path.endsWith(".ts") || path.endsWith(".mp4") ? "video".getBytes(StandardCharsets.UTF_8) : null);
        base = LocalServer.base(server);
    }

    @After
    public void stop() {
        // Stops the server with no delay, then restores the static guide fields the tests set,
        // because those statics outlive each activity and would otherwise carry into the next
        // test.
        server.stop(0);
        Epg_Search_Service.currentEventSubTitle = null;
        Epg_Search_Service.matchIndex = -1;
        EpgData.programmes.clear();
    }

    /** The intent the favourites and recents lists send to P1 / LocalPlayerActivity. */
    private Intent media(Class<? extends Activity> player, String link) {
        // Builds the item the player reads from the "media" bundle; shouldStart is false here, and
        // a test that wants autoplay puts the extra again, which replaces this value on the same
        // key.
        MediaItem item = new MediaItem();
        item.setMovieUrls(link);
        item.setTitle("Canal Um");
        item.setSubtitle("Notícias");
        item.setStudio("");
        item.addImage(base + "/logo.png");
        item.addImage(base + "/fundo.png");
        item.setPosiName("posinull");
        item.setLinkList(base + "/lista.m3u");
        return new Intent(context, player).putExtra("media", item.toBundle()).putExtra("shouldStart", false);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times with 25 ms sleeps, about 5 s in all, idling the main looper each
        // round so callbacks posted from player or database threads get to run; the final assert
        // turns a timeout into a failure.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private List<PositionedItem> recents() {
        // Opens a fresh database each call and closes it in finally, so repeated polling from
        // waitFor does not leave connections open.
        RecentDatabase db = new RecentDatabase(context);
        try {
            return db.getAllRecents();
        } finally {
            db.close();
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static ExoPlayer player(Activity activity) {
        // Reads the private exoPlayer field; renaming that field in the activity breaks every test
        // that calls this.
        return ReflectionHelpers.getField(activity, "exoPlayer");
    }

    private SearchState openReady(ActivityController<SearchState> controller) throws InterruptedException {
        // setup() runs create, start and resume; the tests then treat the first recents row as the
        // sign that the player has reached the ready state.
        SearchState screen = controller.setup().get();
        waitFor(() -> !recents().isEmpty());
        return screen;
    }

    @Test
    public void p1ShowsTheChannelAndRecordsItOnceReady() throws Exception {
        String link = base + "/live.m3u8";
        SearchState screen = openReady(Robolectric.buildActivity(SearchState.class, media(SearchState.class, link)));

        assertEquals("Canal Um", text(screen, R.id.textView1));
        assertEquals("Notícias", text(screen, R.id.textView3));
        assertEquals(screen.getString(R.string.copyright_protect) + "\n\n" + screen.getString(R.string.link_lista)
                + base + "/lista.m3u", text(screen, R.id.textView2));
        assertEquals(ExoPlayer.STATE_READY, player(screen).getPlaybackState());
        List<PositionedItem> rows = recents();
        // Exactly one row proves the channel is recorded once, not once per state change.
        assertEquals(1, rows.size());
        assertEquals("Canal Um", rows.get(0).getTitle());
        assertEquals(link, rows.get(0).getLink());
    }

    @Test
    public void p1DeadLinkEndsInTheErrorDialog() throws Exception {
        Robolectric.buildActivity(SearchState.class, media(SearchState.class, DEAD)).setup();
        // Up to three rounds of 300 ms real sleep plus 3 s of looper clock let delayed work posted
        // by the player run until the error dialog appears.
        for (int i = 0; i < 3 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Erro", shadowOf(error).getTitle().toString());
        assertEquals(context.getString(R.string.video_error_unknown_error), shadowOf(error).getMessage().toString());
        // A link that never played must not be recorded.
        assertTrue(recents().isEmpty());
    }

    @Test
    public void p1MenuOpensTheSettings() {
        SearchState screen = Robolectric.buildActivity(SearchState.class, media(SearchState.class, DEAD)).setup().get();
        assertTrue(shadowOf(screen).getOptionsMenu().findItem(R.id.media_route_menu_item).isVisible());

        // The settings menu item starts CastPreference, which is then built from that same intent
        // to check the version preference title.
        shadowOf(screen).clickMenuItem(R.id.action_settings);
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(CastPreference.class.getName(), settings.getComponent().getClassName());
        CastPreference prefs = Robolectric.buildActivity(CastPreference.class, settings).setup().get();
        assertEquals("Versão 1.0", ((EditTextPreference) prefs.findPreference("app_version")).getTitle().toString());
    }

    @Test
    public void p1BackStopsThePlayerAndTheGuideSearch() throws Exception {
        SearchState screen = openReady(Robolectric.buildActivity(SearchState.class, media(SearchState.class, base + "/live.m3u8")));
        ExoPlayer player = player(screen);

        // Back sets the static flag to 1, leaves the player idle, stops the guide search service
        // and finishes the activity.
        screen.onBackPressed();
        assertEquals(1, SearchState.backPressedFlag);
        assertEquals(ExoPlayer.STATE_IDLE, player.getPlaybackState());
        assertEquals(Epg_Search_Service.class.getName(),
                shadowOf((Application) context).getNextStoppedService().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void p1PauseAndSeekDragHoldThePlayerAndResumeReplacesIt() throws Exception {
        ActivityController<SearchState> controller =
                Robolectric.buildActivity(SearchState.class, media(SearchState.class, base + "/live.m3u8"));
        SearchState screen = openReady(controller);
        ExoPlayer first = player(screen);

        // Pausing and stopping only clears playWhenReady on the first player.
        controller.pause().stop();
        assertFalse(first.getPlayWhenReady());
        // Coming back leaves the first player idle and creates a new one, so the wait re-reads the
        // field on every poll; the recents count staying at 1 shows the second ready state adds no
        // duplicate row.
        controller.restart().resume();
        assertEquals(ExoPlayer.STATE_IDLE, first.getPlaybackState());
        waitFor(() -> player(screen).getPlaybackState() == ExoPlayer.STATE_READY);
        assertEquals(1, recents().size());

        SeekBar bar = screen.findViewById(R.id.seekBar1);
        // Starting a seek drag pauses the current player and ending the drag resumes it.
        shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
        assertFalse(player(screen).getPlayWhenReady());
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertTrue(player(screen).getPlayWhenReady());
    }

    @Test
    public void localPlayerPlaysTheItemAndPausesItsOnePlayer() throws Exception {
        // a guide search left by the other player is not this channel's
        Epg_Search_Service.currentEventSubTitle = "Futebol";
        HlsPlayerActivity screen = Robolectric.buildActivity(HlsPlayerActivity.class,
                media(HlsPlayerActivity.class, base + "/canal.m3u8")).setup().get();

        assertEquals("Canal Um", text(screen, R.id.textView1));
        assertEquals("", text(screen, R.id.textView2));
        assertEquals(View.GONE, screen.findViewById(R.id.fabepg).getVisibility());
        ExoPlayer player = player(screen);
        // Although the intent carries shouldStart false, this activity is expected to start
        // playing once ready.
        waitFor(() -> player.getPlaybackState() == ExoPlayer.STATE_READY && player.getPlayWhenReady());
        assertEquals(View.GONE, screen.findViewById(R.id.coverArtView).getVisibility());

        // imageView2 toggles play and pause; a seek drag while paused keeps it paused, and the
        // next click resumes the very same player instance.
        screen.findViewById(R.id.imageView2).performClick();
        assertFalse(player.getPlayWhenReady());
        SeekBar bar = screen.findViewById(R.id.seekBar1);
        shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
        assertFalse(player.getPlayWhenReady());
        screen.findViewById(R.id.imageView2).performClick();
        assertTrue(player.getPlayWhenReady());
        assertSame(player, player(screen));
    }

    private Intent pmp4(String link) {
        // Pmp4 reads its title, cover, link and category from plain string extras instead of a
        // media bundle.
        return new Intent(context, Pmp4.class).putExtra("titulo", "Filme Um").putExtra("imagem", base + "/capa.png")
                .putExtra("link", link).putExtra("categ", "Filmes");
    }

    @Test
    public void pmp4PlaysFullScreenAndRecordsOnceReady() throws Exception {
        // The system value 255, the top of the Android 0–255 range, is expected to show up as a
        // window brightness of 1.0.
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
        Pmp4 screen = Robolectric.buildActivity(Pmp4.class, pmp4(base + "/filme.mp4")).setup().get();

        WindowManager.LayoutParams window = screen.getWindow().getAttributes();
        // Checks the fullscreen bit in the window flags mask rather than comparing the whole flags
        // value.
        assertTrue((window.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(1f, window.screenBrightness, 0f);
        waitFor(() -> !recents().isEmpty());
        assertEquals("Filme Um", recents().get(0).getTitle());
        assertEquals(base + "/filme.mp4", recents().get(0).getLink());
        // relprog is the view expected to be hidden once the film is playing.
        assertEquals(View.GONE, screen.findViewById(R.id.relprog).getVisibility());
    }

    @Test
    public void pmp4LinkWithoutSchemeClosesWithTheMessage() {
        // A link with no scheme makes the activity toast fora_lista and finish.
        Pmp4 screen = Robolectric.buildActivity(Pmp4.class, pmp4("canal-sem-endereco")).setup().get();

        assertEquals(screen.getString(R.string.fora_lista), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());

        // The toast record is reset first, so the second check proves the bare intent, with no
        // extras at all, raises its own message.
        ShadowToast.reset();
        Pmp4 bare = Robolectric.buildActivity(Pmp4.class).setup().get();
        assertEquals(screen.getString(R.string.fora_lista), ShadowToast.getTextOfLatestToast());
        assertTrue(bare.isFinishing());
    }

    @Test
    public void p1AutostartKeepsPlayingOnceReady() throws Exception {
        // Putting shouldStart again replaces the false set in media(), so the player must still be
        // playing once ready.
        SearchState screen = openReady(Robolectric.buildActivity(SearchState.class,
                media(SearchState.class, base + "/live.m3u8").putExtra("shouldStart", true)));
        assertTrue(player(screen).getPlayWhenReady());
    }

    @Test
    public void epgDialogsListTheProgrammesOfAGuideThatStartsWithTheOneOnNow() {
        // The current date with its slashes removed, followed by hhmmss, forms each start as one
        // number, so "Futebol" starts at 100000 and "Depois" at 120000 on the same day.
        String day = TimeUtils.currentDate().replaceAll("/", "");
        for (String title : new String[]{"Futebol", "Depois"}) {
            ProgramInfo p = new ProgramInfo();
            p.setTitle(title);
            p.setStart(Long.parseLong(day + (title.equals("Futebol") ? "100000" : "120000")));
            EpgData.programmes.add(p);
        }
        // matchIndex 0 points at the first entry, whose title equals the subtitle set next, so the
        // guide starts with the programme on now.
        Epg_Search_Service.matchIndex = 0;
        Epg_Search_Service.currentEventSubTitle = "Futebol";
        Activity p1 = Robolectric.buildActivity(SearchState.class, media(SearchState.class, base + "/live.m3u8")).setup().get();
        Activity local = Robolectric.buildActivity(HlsPlayerActivity.class, media(HlsPlayerActivity.class, base + "/canal.m3u8")).setup().get();
        // Broadcasts epgok and idles the looper so both activities' receivers run before the guide
        // buttons are clicked.
        context.sendBroadcast(new Intent("epgok"));
        shadowOf(Looper.getMainLooper()).idle();

        for (Activity screen : new Activity[]{p1, local}) {
            screen.findViewById(R.id.fabepg).performClick();
            // Each activity's guide button opens a dialog whose list holds both programmes, and
            // the button stays visible.
            assertEquals(2, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lepg)).getAdapter().getCount());
            assertEquals(View.VISIBLE, screen.findViewById(R.id.fabepg).getVisibility());
        }
    }

    @Test
    public void localPlayerDeadLinkShowsTheErrorAndThePlayButton() throws Exception {
        HlsPlayerActivity screen = Robolectric.buildActivity(HlsPlayerActivity.class, media(HlsPlayerActivity.class, DEAD)).setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.video_error_unknown_error), shadowOf(error).getMessage().toString());
        // After the error, the play_circle button is shown so the user can try again.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play_circle).getVisibility());
        // the play button fetches the playlist again
        screen.findViewById(R.id.play_circle).performClick();
        // A new error dialog, different from the first, shows that the retry ran through the same
        // failure path.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != error);
    }

    @Test
    public void localPlayerHoldsWhileAwayAndIsReleasedAtTheEnd() throws Exception {
        ActivityController<HlsPlayerActivity> controller = Robolectric.buildActivity(HlsPlayerActivity.class,
                media(HlsPlayerActivity.class, base + "/canal.m3u8")).setup();
        ExoPlayer player = player(controller.get());
        waitFor(() -> player.getPlaybackState() == ExoPlayer.STATE_READY && player.getPlayWhenReady());

        // Going to the background only pauses this activity's player, and resuming replays the
        // same instance.
        controller.pause().stop();
        assertFalse(player.getPlayWhenReady());
        controller.restart().resume();
        assertTrue(player.getPlayWhenReady());
        // Destroying the activity releases the player, which leaves it idle.
        controller.pause().stop().destroy();
        assertEquals(ExoPlayer.STATE_IDLE, player.getPlaybackState());
    }
}
