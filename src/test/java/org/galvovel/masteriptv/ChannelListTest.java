/*
 * Robolectric tests that write an M3U file into the app cache, open Tela_2 on it and drive the
 * resulting rows. The helpers run in one order: write saves the text, open launches the screen
 * with that path and lays the list out, row reads a laid-out child, and menu works the first row's
 * popup. The two fixtures cover a header-less file with attributes before the duration, and a
 * user-style file with a guide URL and a VLC option line.
 */
package org.galvovel.masteriptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.galvovel.masteriptv.ccst.media.MediaItem;
import org.galvovel.masteriptv.ccst.player.SearchState;
import org.galvovel.masteriptv.data.FavoritesDatabase;
import org.galvovel.masteriptv.model.Channel;
import org.galvovel.masteriptv.model.Playlist;
import org.galvovel.masteriptv.model.PlaylistLoader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * The channel list: the M3U parser, Tela_2 with ChannelAdapter2, a tap and the channel menu.
 * Logos and streams point at a closed local port.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelListTest {

    /** group-title before the duration and no #EXTM3U line, as files saved by older versions of the playlist screen are. */
    private static final String SCREEN_WRITTEN =
            "#EXTINF:group-title=\"Notícias\"-1 tvg-id=\"news.br\" tvg-logo=\"http://127.0.0.1:9/n.png\", Canal Notícias\n"
            + "http://127.0.0.1:9/news.m3u8\n"
            + "#EXTINF:group-title=\"Filmes\"-1 tvg-logo=\"http://127.0.0.1:9/f.png\", Filmes 24h\n"
            + "http://127.0.0.1:9/filmes.ts\n";

    /** As users have them. */
    private static final String USER_FILE =
            "#EXTM3U url-tvg=\"http://127.0.0.1:9/guia.xml.gz\"\n"
            + "#EXTINF:-1 tvg-id=\"esp.br\" tvg-name=\"Esporte\" tvg-logo=\"http://127.0.0.1:9/e.png\" group-title=\"Esportes\",Esporte, Ao Vivo\n"
            + "#EXTVLCOPT:http-user-agent=VLC\n"
            + "http://127.0.0.1:9/esporte.m3u8\n";

    /**
     * Robolectric's application is recreated per test, so preferences and cache files set in one
     * test do not reach the next.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private String write(String text) throws Exception {
        // Always the same file name, so each call overwrites the previous playlist.
        File file = new File(app.getCacheDir(), "lista.m3u");
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    private Tela_2 open(String text) throws Exception {
        Intent intent = new Intent(app, Tela_2.class)
                .putExtra("titulo", "Minha lista")
                .putExtra("link", "http://127.0.0.1:9/lista.m3u")
                .putExtra("path", write(text));
        // setup drives create, start, resume and visible, but the list still has no children until
        // it is measured and laid out below.
        Tela_2 screen = Robolectric.buildActivity(Tela_2.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.channel_list);
        // Without this explicit 1080x1920 pass getChildAt returns null; the height fits every row
        // of the two-entry fixture.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return screen;
    }

    private static View row(Tela_2 screen, int index) {
        // Child index equals adapter position only because the list is never scrolled.
        return ((RecyclerView) screen.findViewById(R.id.channel_list)).getChildAt(index);
    }

    private static void menu(Tela_2 screen, int itemId) {
        row(screen, 0).findViewById(R.id.txtopt).performClick();
        // The popup is not clicked through its UI; its listener is invoked directly with the
        // wanted menu item.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    @Test
    public void parserReadsUsersFiles() throws Exception {
        Playlist users = PlaylistLoader.loadPlaylist(write(USER_FILE));
        assertEquals("http://127.0.0.1:9/guia.xml.gz", users.getHeader().getUrlTvg());
        // One item: the #EXTVLCOPT line is skipped and the name keeps the comma after "Esporte".
        assertEquals(1, users.getItems().size());
        Channel sport = users.getItems().get(0);
        assertEquals("Esporte, Ao Vivo", sport.getName());
        assertEquals("Esportes", sport.getCategory());
        assertEquals("esp.br", sport.getTvgId());
        assertEquals("http://127.0.0.1:9/esporte.m3u8", sport.getUrl());
    }

    @Test
    public void opensThePlaylistAsListOrGrid() throws Exception {
        Tela_2 screen = open(SCREEN_WRITTEN);
        assertEquals("Minha lista", screen.getTitle().toString());
        RecyclerView list = screen.findViewById(R.id.channel_list);
        // GridLayoutManager extends LinearLayoutManager, so the list case is asserted as not a
        // grid.
        assertFalse(list.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(2, list.getChildCount());
        assertEquals("Canal Notícias", ((TextView) row(screen, 0).findViewById(R.id.name)).getText().toString());
        assertEquals("Filmes", ((TextView) row(screen, 1).findViewById(R.id.txcateg)).getText().toString());

        // commit writes synchronously, so the next open reads false and chooses the three-column
        // grid.
        app.getSharedPreferences("gridlist", 0).edit().putBoolean("gridlist", false).commit();
        Tela_2 grid = open(SCREEN_WRITTEN);
        assertTrue(((RecyclerView) grid.findViewById(R.id.channel_list)).getLayoutManager() instanceof GridLayoutManager);
        assertEquals("Filmes 24h", ((TextView) row(grid, 1).findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void tapOpensThePlayerWithTheChannel() throws Exception {
        Tela_2 screen = open(SCREEN_WRITTEN);
        row(screen, 0).performClick();
        Intent hls = shadowOf(screen).getNextStartedActivity();
        // news.m3u8 routes to SearchState, and its tvg-id becomes the posiName.
        assertEquals(SearchState.class.getName(), hls.getComponent().getClassName());
        MediaItem media = MediaItem.fromBundle(hls.getBundleExtra("media"));
        assertEquals("http://127.0.0.1:9/news.m3u8", media.getMovieUrls());
        assertEquals("Canal Notícias", media.getTitle());
        assertEquals("Notícias", media.getSubtitle());
        assertEquals("news.br", media.getPosiName());
        assertEquals("http://127.0.0.1:9/lista.m3u", media.getLinkList());

        // The second entry is a .ts stream without tvg-id, so it goes to HlsPlayerActivity and
        // falls back to the channel name.
        row(screen, 1).performClick();
        Intent other = shadowOf(screen).getNextStartedActivity();
        assertEquals(HlsPlayerActivity.class.getName(), other.getComponent().getClassName());
        assertEquals("Filmes 24h", MediaItem.fromBundle(other.getBundleExtra("media")).getPosiName());
    }

    @Test
    public void menuReportsByEmail() throws Exception {
        Tela_2 screen = open(SCREEN_WRITTEN);
        menu(screen, R.id.action_denun);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The SEND intent travels wrapped in the chooser's EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("Canal Notícias"));
    }

    @Test
    public void menuAddsToFavourites() throws Exception {
        Tela_2 screen = open(SCREEN_WRITTEN);
        menu(screen, R.id.action_fav);
        assertEquals("Canal Notícias", new FavoritesDatabase(app).getAllFavorites().get(0).getTitle());
    }

    @Test
    public void menuLocksAndUnlocksWithThePassword() throws Exception {
        Tela_2 screen = open(SCREEN_WRITTEN);
        // With no password stored the menu locks directly, storing the title under its own name.
        menu(screen, R.id.action_parent);
        assertEquals("Canal Notícias", app.getSharedPreferences("parental", 0).getString("Canal Notícias", "none"));

        // Once a password exists, the same menu asks for it in a dialog before changing the entry.
        app.getSharedPreferences("parental-pass", 0).edit().putString("parental-ativado", "1234").commit();
        menu(screen, R.id.action_parent);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtedt)).setText("1234");
        dialog.findViewById(R.id.fabok).performClick();
        // After the correct password the entry is rewritten to "***".
        assertEquals("***", app.getSharedPreferences("parental", 0).getString("Canal Notícias", "none"));
    }
}
