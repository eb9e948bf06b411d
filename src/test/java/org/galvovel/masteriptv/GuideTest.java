/*
 * Drives the TV guide end to end under Robolectric. A playlist header names an XMLTV URL, and
 * Tela_2 starts XMLParserService, which fetches the guide from a LocalServer and fills the static
 * EpgData channel and programme lists. Tela_2's channel rows and Epg_Search_Service then read
 * those lists to find the programme on now. Robolectric only records started services, so the
 * tests run them by hand, and tests that need a programme put it straight into EpgData. EpgData,
 * SearchState's query, the search service's results and the default time zone are process-wide, so
 * @Before and @After reset them, and each test sets its device zone before stamping programmes.
 */
package org.galvovel.masteriptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPOutputStream;

import org.galvovel.masteriptv.model.Channel;
import org.galvovel.masteriptv.ccst.player.SearchState;
import org.galvovel.masteriptv.repassXML.ChannelInfo;
import org.galvovel.masteriptv.repassXML.EpgData;
import org.galvovel.masteriptv.repassXML.Epg_Search_Service;
import org.galvovel.masteriptv.repassXML.ProgramInfo;
import org.galvovel.masteriptv.repassXML.XMLParserService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

/** The TV guide: XMLTV download and parse, the channel row's programme, the player's search. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GuideTest.PlatformDownloadManager.class)
public class GuideTest {

    /**
     * The platform's DownloadProvider takes only file URIs ("Not a file URI" for the content URI
     * the service gives); Robolectric's shadow accepts anything and never downloads.
     */
    @Implements(DownloadManager.class)
    public static class PlatformDownloadManager extends ShadowDownloadManager {
        /**
         * Every enqueue fails as the platform would, so the tests that load a guide only pass if
         * the service's download does not depend on DownloadManager succeeding.
         */
        @Implementation
        @Override
        protected long enqueue(DownloadManager.Request request) {
            throw new IllegalArgumentException("Not a file URI");
        }
    }

    /**
     * Two channels and two programmes: the first programme in +0000, the second in -0300 with a
     * sub-title, so one parse covers both offsets and the optional sub-title. The cut-download
     * test sends only its first 400 bytes, which stops partway through this document.
     */
    private static final String XMLTV = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<!DOCTYPE tv SYSTEM \"xmltv.dtd\">\n"
            + "<tv generator-info-name=\"teste\">\n"
            + "  <channel id=\"Esporte.br\">\n"
            + "    <display-name lang=\"pt\">Esporte Ao Vivo</display-name>\n"
            + "    <icon src=\"http://127.0.0.1:9/e.png\"/>\n"
            + "  </channel>\n"
            + "  <channel id=\"news.br\">\n"
            + "    <display-name lang=\"pt\">Canal Notícias</display-name>\n"
            + "  </channel>\n"
            + "  <programme start=\"20240101120000 +0000\" stop=\"20240101133000 +0000\" channel=\"Esporte.br\">\n"
            + "    <title lang=\"pt\">Futebol</title>\n"
            + "    <desc lang=\"pt\">Jogo ao vivo.</desc>\n"
            + "  </programme>\n"
            + "  <programme start=\"20240101093000 -0300\" stop=\"20240101110000 -0300\" channel=\"news.br\">\n"
            + "    <title lang=\"pt\">Jornal</title>\n"
            + "    <sub-title lang=\"pt\">Edição da manhã</sub-title>\n"
            + "    <desc lang=\"pt\">Notícias do dia.</desc>\n"
            + "  </programme>\n"
            + "</tv>\n";

    private final Application app = RuntimeEnvironment.getApplication();
    private final TimeZone zone = TimeZone.getDefault();
    private HttpServer server;

    /**
     * EpgData's lists are static and outlive a test, so clearing them keeps one test's programmes
     * out of another's counts and match indexes.
     */
    @Before
    public void clearStore() {
        EpgData.channels.clear();
        EpgData.programmes.clear();
        XMLParserService.timeZoneOffset = "";
    }

    @After
    public void stop() {
        // Restored first because SimpleDateFormat instances made later pick up whatever default is
        // current.
        TimeZone.setDefault(zone);
        // stop(0) closes the server at once without waiting for open exchanges.
        if (server != null) server.stop(0);
        Epg_Search_Service.currentEventSubTitle = null;
    }

    /**
     * Polls up to 200 times, about 10 s in all. Each pass idles the main looper, which runs posted
     * work such as task results and broadcast delivery, then sleeps 50 ms so background threads
     * can progress. The final assert fails the test if the condition never held.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Formats an instant as the 14 digits XMLTV uses, on the given zone's clock. For example,
     * 2024-01-01 12:00:00 UTC gives "20240101120000" for "UTC" and "20240101090000" for
     * "GMT-03:00".
     */
    private static String at(long millis, String zoneId) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        format.setTimeZone(TimeZone.getTimeZone(zoneId));
        return format.format(new Date(millis));
    }

    /**
     * Builds a ProgramInfo shaped like the parser's output. Start and stop are the 14-digit local
     * stamps as longs, the offset string is kept apart, and the channel id and key are the same.
     * The description is "Sobre " plus the title, which the search and player tests check.
     */
    private static ProgramInfo programme(String channel, String start, String stop, String offset, String title) {
        ProgramInfo p = new ProgramInfo();
        p.setChannelId(channel);
        p.setChannelKey(channel);
        p.setStart(Long.parseLong(start));
        p.setStop(Long.parseLong(stop));
        p.setTimeZone(offset);
        p.setTitle(title);
        p.setDescription("Sobre " + title);
        return p;
    }

    /** Opens a playlist whose header names the guide, as Tela_2 does, and runs the service it starts. */
    private void loadGuide(String url) throws Exception {
        // Cleared so the wait below counts only this parse. Channels are not cleared, so a second
        // load also checks that re-parsing leaves two channels, not four.
        EpgData.programmes.clear();
        File m3u = new File(app.getCacheDir(), "guia.m3u");
        // The playlist's header attribute is the only place the guide URL comes from.
        Files.write(m3u.toPath(), ("#EXTM3U x-tvg-url=\"" + url + "\"\n#EXTINF:-1,Esporte HD\nhttp://127.0.0.1:9/e.m3u8\n").getBytes(StandardCharsets.UTF_8));
        Robolectric.buildActivity(Tela_2.class, new Intent(app, Tela_2.class).putExtra("path", m3u.getPath())).setup();
        // The activity's start of the service is only recorded, so its intent is taken here and
        // the service is created and started with it.
        Robolectric.buildService(XMLParserService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        await(() -> EpgData.programmes.size() == 2);
        assertEquals(2, EpgData.channels.size());
        // Channel ids are lowercased and display names lowercased with spaces dropped, so "Esporte
        // Ao Vivo" becomes "esporteaovivo". The programme keeps "Esporte.br" as written.
        assertEquals("esporte.br", EpgData.channels.get(0).getId());
        assertEquals("esporteaovivo", EpgData.channels.get(0).getDisplayName());
        assertEquals("canalnotícias", EpgData.channels.get(1).getDisplayName());
        ProgramInfo football = EpgData.programmes.get(0);
        assertEquals("Esporte.br", football.getChannelId());
        assertEquals("Futebol", football.getTitle());
        assertEquals("Jogo ao vivo.", football.getDescription());
        // Stamps keep the guide's local digits and its offset separately: "20240101120000 +0000"
        // gives 20240101120000 and "+0000". The -0300 programme below is not shifted to UTC
        // either.
        assertEquals(20240101120000L, football.getStart());
        assertEquals(20240101133000L, football.getStop());
        assertEquals("+0000", football.getTimeZone());
        ProgramInfo news = EpgData.programmes.get(1);
        assertEquals("Jornal", news.getTitle());
        assertEquals("Edição da manhã", news.getSubTitle());
        assertEquals("Notícias do dia.", news.getDescription());
        assertEquals(20240101093000L, news.getStart());
        assertEquals(20240101110000L, news.getStop());
        assertEquals("-0300", news.getTimeZone());
    }

    @Test
    public void playlistsLoadTheGuideTheyNameGzippedAndPlain() throws Exception {
        byte[] plain = XMLTV.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream gz = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(gz)) {
            out.write(plain);
        }
        // Copy-on-write because the handler adds paths from the server's thread while the test
        // reads them.
        List<String> asked = new CopyOnWriteArrayList<>();
        server = LocalServer.start(path -> {
            asked.add(path);
            // Any path ending in .gz gets the compressed bytes, so the first load also checks that
            // a gzipped guide is unpacked.
            return path.endsWith(".gz") ? gz.toByteArray() : plain;
        });
        String base = LocalServer.base(server);

        loadGuide(base + "/guia.xml.gz");
        // another playlist names another guide: it is downloaded, not the kept one parsed
        loadGuide(base + "/guia.xml");
        // The failure message lists every path requested, in case the plain guide was never asked
        // for.
        assertTrue(asked.toString(), asked.contains("/guia.xml"));
    }

    @Test
    public void channelRowShowsTheProgrammeOnNow() throws Exception {
        long now = System.currentTimeMillis();
        // a device at 18:xx on UTC's day before or 06:xx on its day after, with a guide in its zone
        int hour = Integer.parseInt(at(now, "UTC").substring(8, 10));
        String offset = String.format("%+03d00", hour < 12 ? -(hour + 6) : 30 - hour);
        String zone = "GMT" + offset.substring(0, 3) + ":00";
        // Set before the minute formatter below is made, so its HHmm uses the device's clock.
        TimeZone.setDefault(TimeZone.getTimeZone(zone));
        // Thirty minutes either side of now on that clock, so the row's progress should be about
        // half.
        EpgData.programmes.add(programme("Esporte.br", at(now - 1800_000, zone), at(now + 1800_000, zone), offset, "Futebol"));
        // the row's guide loads of this minute and the next, as they were stamped a day before
        SimpleDateFormat minute = new SimpleDateFormat("HHmm");
        // Both now's minute and the next are written, so the test still holds if the minute turns
        // over while it runs.
        for (long t : new long[]{now, now + 60_000})
            app.getSharedPreferences("esportehd" + minute.format(new Date(t)), 0).edit().putString("time", minute.format(new Date(t))).commit();

        // The film row comes first, so the guide channel's row is index 1, and it matches by
        // tvg-id.
        ProgressBar progress = rowShowingFutebol("#EXTINF:-1 group-title=\"Filmes\",Filme\nhttp://127.0.0.1:9/filme.mp4\n"
                + "#EXTINF:-1 tvg-id=\"Esporte.br\" group-title=\"Esportes\",Esporte HD\n"
                + "http://127.0.0.1:9/esporte.m3u8\n", 1).findViewById(R.id.pbepg);
        // Within 2 points of 50, allowing for time passing and rounding. The message shows the
        // actual value.
        assertTrue(String.valueOf(progress.getProgress()), Math.abs(progress.getProgress() - 50) <= 2);
    }

    /** Opens the playlist in Tela_2 and waits for the row at index to show the guide channel's "Futebol". */
    private View rowShowingFutebol(String playlist, int index) throws Exception {
        // The guide channel the rows match against, with the lowercased id and squeezed display
        // name the parser would store.
        ChannelInfo channel = new ChannelInfo();
        channel.setId("esporte.br");
        channel.setDisplayName("esporteaovivo");
        EpgData.channels.add(channel);
        File m3u = new File(app.getCacheDir(), "guia.m3u");
        Files.write(m3u.toPath(), playlist.getBytes(StandardCharsets.UTF_8));
        Tela_2 screen = Robolectric.buildActivity(Tela_2.class, new Intent(app, Tela_2.class)
                .putExtra("titulo", "Lista").putExtra("path", m3u.getPath())).setup().get();
        RecyclerView list = screen.findViewById(R.id.channel_list);
        // Each poll measures and lays out the list at 1080x1920 by hand, since no window drives
        // layout and RecyclerView binds no rows without a layout pass. The row counts once its
        // programme name is bound.
        await(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            View row = list.getChildAt(index);
            return row != null && "Futebol".equals(((TextView) row.findViewById(R.id.pname)).getText().toString());
        });
        View row = list.getChildAt(index);
        assertEquals(View.VISIBLE, row.findViewById(R.id.pname).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.pbepg).getVisibility());
        return row;
    }

    @Test
    public void channelRowShowsAProgrammeOverMidnight() throws Exception {
        long now = System.currentTimeMillis();
        // a device at 23:57 with a guide in its zone, from 23:27 to 00:07 (a number of three digits)
        int minutes = (int) ((23 * 60 + 57 - now / 60_000 % 1440 + 2160) % 1440) - 720;
        String offset = String.format("%s%02d%02d", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60);
        String zone = "GMT" + offset.substring(0, 3) + ":" + offset.substring(3);
        TimeZone.setDefault(TimeZone.getTimeZone(zone));
        // Thirty minutes before to ten after, so 23:27 to 00:07. That is 30 of 40 minutes passed,
        // so progress should be 75, and the stop stamp's time of day crosses midnight.
        EpgData.programmes.add(programme("Esporte.br", at(now - 1800_000, zone), at(now + 600_000, zone), offset, "Futebol"));

        // the channel's other stream, named with the word for alternative
        ProgressBar progress = rowShowingFutebol("#EXTINF:-1,Esporte ALTERNATIVO\nhttp://127.0.0.1:9/esporte2.m3u8\n", 0).findViewById(R.id.pbepg);
        // A 40-minute programme moves 2.5 points a minute, hence the wider margin.
        assertTrue(String.valueOf(progress.getProgress()), Math.abs(progress.getProgress() - 75) <= 3);
    }

    @Test
    public void searchFindsTheProgrammeOnNowForTheKey() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"));
        long now = System.currentTimeMillis();
        String zone = "GMT-03:00";
        // Three back-to-back programmes stamped in -0300: one ended, one on now, one still to
        // come.
        EpgData.programmes.add(programme("Esporte.br", at(now - 7200_000, zone), at(now - 1800_000, zone), "-0300", "Antes"));
        EpgData.programmes.add(programme("Esporte.br", at(now - 1800_000, zone), at(now + 1800_000, zone), "-0300", "Futebol"));
        EpgData.programmes.add(programme("Esporte.br", at(now + 1800_000, zone), at(now + 7200_000, zone), "-0300", "Depois"));
        // as the player sets them from the channel's tvg-id
        SearchState.searchQuery = "Esporte.br";
        SearchState.backPressedFlag = 0;

        // The search reports by broadcasting "epgok", and the wait idles the looper until one is
        // recorded.
        Robolectric.buildService(Epg_Search_Service.class).create().startCommand(0, 1);
        await(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "epgok".equals(i.getAction())));
        // matchIndex is the position in EpgData.programmes, so the middle entry is 1.
        assertEquals(1, Epg_Search_Service.matchIndex);
        assertEquals("Futebol", Epg_Search_Service.currentEventTitle);
        assertEquals("Sobre Futebol", Epg_Search_Service.currentEventDescription);
        // a new search with no programme on now publishes none
        EpgData.programmes.remove(1);
        Robolectric.buildService(Epg_Search_Service.class).create().startCommand(0, 1);
        await(() -> Epg_Search_Service.matchIndex == -1);
    }

    @Test
    public void searchTakesTheTimeInTheProgrammesOwnOffset() throws Exception {
        long now = System.currentTimeMillis();
        // a device on another date than UTC's, or at 00-02 UTC on UTC's date
        int hour = Integer.parseInt(at(now, "UTC").substring(8, 10));
        // Uses the channel row test's scheme, plus +5 hours when UTC's hour is 0..2, which puts
        // the device at 05..07 on UTC's own date. At 14:00 UTC the zone is GMT+16:00 and the
        // device reads 06:00 the next date, so a programme stamped in +0000 or +0300 falls on
        // another date than the device clock.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", hour < 3 ? 5 : hour < 12 ? -(hour + 6) : 30 - hour)));
        SearchState.searchQuery = "Esporte.br";
        SearchState.backPressedFlag = 0;
        String[] offsets = {"+0000", "+0300"};
        for (int i = 0; i < offsets.length; i++) {
            EpgData.programmes.clear();
            // Each pass stamps the programme on its own offset's clock, so it is found on now only
            // if the stamp is read with that offset rather than the device zone.
            EpgData.programmes.add(programme("Esporte.br", at(now - 1800_000, "GMT" + offsets[i]), at(now + 1800_000, "GMT" + offsets[i]), offsets[i], "Futebol"));
            Robolectric.buildService(Epg_Search_Service.class).create().startCommand(0, 1);
            // Broadcasts pile up across passes, so pass i waits for its i+1th "epgok". found is a
            // copy the lambda can capture.
            long found = i + 1;
            await(() -> shadowOf(app).getBroadcastIntents().stream().filter(b -> "epgok".equals(b.getAction())).count() == found);
            assertEquals("Futebol", Epg_Search_Service.currentEventTitle);
        }
    }

    @Test
    public void guideDownloadCutShortIsNeitherStampedNorParsed() throws Exception {
        // Port 0 lets the system pick a free port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // the connection drops halfway through the guide
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(XMLTV.getBytes(StandardCharsets.UTF_8), 0, 400);
            exchange.getResponseBody().flush();
            throw new IOException("dropped");
        });
        server.start();
        // The service reads the guide URL from this preference, so it is started with no intent.
        app.getSharedPreferences("epgurl", 0).edit().putString("epgurl", LocalServer.base(server) + "/guia.xml").commit();
        Robolectric.buildService(XMLParserService.class).create().startCommand(0, 1);
        // the download runs on AsyncTask's serial executor: this runs after it
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Idling delivers any result the task posted back to the main thread before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // The default comes back, so nothing stamped the guide as loaded, and no partial file was
        // left in the cache.
        assertEquals("noepg", app.getSharedPreferences("sharedprefepg", 0).getString("stringepg", "noepg"));
        assertFalse(new File(app.getCacheDir(), "check/epg.xml").exists());
    }

    @Test
    public void playerShowsTheProgrammeOnNowAndTheDaysProgrammesInTheEpgDialog() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"));
        long now = System.currentTimeMillis(), min = 60_000;
        // yesterday's programme, three before, the one on now, the next (UTC guide)
        long[] starts = {now - 1440 * min, now - 5 * min, now - 4 * min, now - 3 * min, now - 2 * min, now + 2 * min};
        String[] titles = {"Ontem", "Um", "Dois", "Tres", "Futebol", "Depois"};
        for (int i = 0; i < starts.length; i++)
            EpgData.programmes.add(programme("Esporte.br", at(starts[i], "UTC"), at(i > 0 && i < 5 ? starts[i + 1] : starts[i] + min, "UTC"), "+0000", titles[i]));
        // Every path, stream and list alike, gets a bare "#EXTM3U" header.
        server = LocalServer.start(path -> "#EXTM3U\n".getBytes(StandardCharsets.UTF_8));
        String base = LocalServer.base(server);
        // a tap on a channel with tvg-id "Esporte.br" in the channel list
        File m3u = new File(app.getCacheDir(), "esporte.m3u");
        Files.write(m3u.toPath(), ("#EXTINF:-1 tvg-id=\"Esporte.br\",Esporte HD\n" + base + "/esporte.m3u8\n").getBytes(StandardCharsets.UTF_8));
        Tela_2 channels = Robolectric.buildActivity(Tela_2.class, new Intent(app, Tela_2.class)
                .putExtra("path", m3u.getPath()).putExtra("link", base + "/lista.m3u")).setup().get();
        // Goes through playChannel as a tap would. The player it opens is a SearchState activity,
        // built here from the recorded intent.
        channels.playChannel(channels, new Channel("Esporte HD", base + "/e.png", base + "/esporte.m3u8", "Esportes", "Esporte.br"));
        SearchState screen = Robolectric.buildActivity(SearchState.class, shadowOf(channels).getNextStartedActivity()).setup().get();

        // The player's start of the search service is only recorded. Checking its class before
        // running it shows the player asked for it.
        Intent search = shadowOf(app).getNextStartedService();
        assertEquals(Epg_Search_Service.class.getName(), search.getComponent().getClassName());
        Robolectric.buildService(Epg_Search_Service.class, search).create().startCommand(0, 1);
        TextView name = screen.findViewById(R.id.pgname);
        // The player's name and description views fill from the search results.
        await(() -> "Futebol".equals(name.getText().toString()));
        assertEquals("Sobre Futebol", ((TextView) screen.findViewById(R.id.pgdesc)).getText().toString());

        // The guide button opens a dialog listing programmes. Each row is built through the
        // adapter and read as "HH:mm title".
        screen.findViewById(R.id.fabepg).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lepg);
        ListAdapter rows = list.getAdapter();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getView(i, null, list);
            shown.add(((TextView) row.findViewById(R.id.txstart)).getText() + " "
                    + ((TextView) row.findViewById(R.id.txtitulo)).getText().toString().trim());
        }
        SimpleDateFormat hour = new SimpleDateFormat("HH:mm");
        List<String> expected = new ArrayList<>();
        // Expected rows are every programme from Um on whose UTC date equals Futebol's, with the
        // start on the device clock. Ontem, exactly a day back, never qualifies, and just after
        // 00:00 UTC some early ones drop out too, which the same rule accounts for.
        String day = at(starts[4], "UTC").substring(0, 8);
        for (int i = 1; i < starts.length; i++)
            if (at(starts[i], "UTC").startsWith(day)) expected.add(hour.format(new Date(starts[i])) + " " + titles[i]);
        assertEquals(expected, shown);
        int onNow = shown.indexOf(hour.format(new Date(starts[4])) + " Futebol");
        // Only the programme on now marks its row.
        assertEquals(View.VISIBLE, rows.getView(onNow, null, list).findViewById(R.id.txagora).getVisibility());
        // a device in a half-hour zone shows the start on its own clock
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        // Rebinding after the zone change shows the start at +05:30, so the adapter formats in the
        // current default zone each time a row is bound.
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date(starts[4])),
                ((TextView) rows.getView(onNow, null, list).findViewById(R.id.txstart)).getText().toString());
    }
}
