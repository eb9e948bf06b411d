/*
 * Robolectric tests of the favourites and recents tabs. Rows are seeded through ChannelActions
 * into the two databases, then tab starts Tela_1 once per test, selects the page and lays its
 * ListView out. tap, choose and started walk the bottom sheet: tap opens it from a row, choose
 * clicks an option in the latest dialog, and started pops the next launched intent. Streams and
 * logos point at a closed local port, so nothing is fetched.
 */
package org.galvovel.masteriptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.galvovel.masteriptv.PdoAPP.Pmp4;
import org.galvovel.masteriptv.ccst.player.SearchState;
import org.galvovel.masteriptv.data.ChannelActions;
import org.galvovel.masteriptv.data.FavoritesDatabase;
import org.galvovel.masteriptv.data.RecentDatabase;
import org.galvovel.masteriptv.fragment.FavoritesFragment;
import org.galvovel.masteriptv.fragment.RecentsFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The favourites and recents tabs of Tela_1: rows, delete, the player sheet, the parental password. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesRecentsTest {
    private static final String LOGO = "http://127.0.0.1:9/logo.png";
    private final Context context = ApplicationProvider.getApplicationContext();
    /**
     * Created lazily by the first tab call and reused, so every intent the test checks is queued
     * on this one activity.
     */
    private Tela_1 screen;

    private static String daysAgo(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -days);
        // Same pattern and local zone as TimeUtils.currentDate, so daysAgo(0) equals today's
        // stored date.
        return new SimpleDateFormat("yyyy/MM/dd").format(day.getTime());
    }

    private void favorite(int id, String title, String link, String group, String date) {
        new ChannelActions().addFavorite(context, new FavoritesDatabase(context), id, title, LOGO, link,
                context.getString(R.string.dos_fav), group, date);
    }

    private void recent(int id, String title, String link, String group) {
        // Every recent shares the same playlist link, today's date and the "posinull" position
        // name; the row's "Lista:" line shows that link.
        new ChannelActions().addPositionedItem(context, new RecentDatabase(context), id, title, LOGO, link,
                "http://127.0.0.1:9/lista.m3u", group, TimeUtils.currentDate(), "posinull");
    }

    /** Starts Tela_1, opens the tab of the fragment class and returns its list. */
    private ListView tab(Class<? extends Fragment> type) {
        if (screen == null) {
            screen = Robolectric.buildActivity(Tela_1.class).setup().get();
        }
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            // On the next line, pager index 1 is favourites and 2 is recents, matching the
            // fragment order in Tela_1.onCreate.
            if (type.isInstance(f)) {
                ((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(type == FavoritesFragment.class ? 1 : 2);
                // Idling the main looper runs the pending page change and any work it posted
                // before the view is read.
                shadowOf(Looper.getMainLooper()).idle();
                ListView list = f.getView().findViewById(R.id.lv_lista);
                // Measured and laid out by hand so getChildAt returns rows.
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 1080, 1920);
                return list;
            }
        }
        // Reached only when no fragment of the type is attached.
        throw new AssertionError("no tab " + type);
    }

    private static String text(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private static void tap(ListView list, int row) {
        // The click target is the row's llclick view, not the row itself.
        list.getChildAt(row).findViewById(R.id.llclick).performClick();
    }

    private static void choose(int option) {
        // Looks up the option in whichever dialog opened last, normally the bottom sheet from tap.
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
    }

    private Intent started() {
        // Returns null when nothing was started since the last call.
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void savedItemsShowWithGroupAndDayLine() {
        favorite(1, "Canal Hoje", "http://127.0.0.1:9/a.m3u8", "Notícias", daysAgo(0));
        favorite(2, "Canal Ontem", "http://127.0.0.1:9/b.m3u8", "Esportes", daysAgo(1));
        favorite(3, "Canal Antigo", "http://127.0.0.1:9/c.m3u8", "Filmes", daysAgo(40));
        recent(1, "Filme Visto", "http://127.0.0.1:9/f.mp4", "Cinema");

        ListView favs = tab(FavoritesFragment.class);
        // Rows appear in insertion order. The day line counts whole days back: 0 shows hoje, 1
        // ontem, 40 há 40 dias.
        assertEquals(3, favs.getChildCount());
        assertEquals("Canal Hoje", text(favs, 0, R.id.tv_nomelista));
        assertEquals("Notícias", text(favs, 0, R.id.txgroup));
        assertEquals("Adicionado hoje", text(favs, 0, R.id.txdata));
        assertEquals("Adicionado ontem", text(favs, 1, R.id.txdata));
        assertEquals("Adicionado há 40 dias", text(favs, 2, R.id.txdata));

        ListView recents = tab(RecentsFragment.class);
        assertEquals("Filme Visto", text(recents, 0, R.id.tv_nomelista));
        assertEquals("Cinema", text(recents, 0, R.id.txgroup));
        // Recents add the playlist link line and use Assistido instead of Adicionado.
        assertEquals("Lista: http://127.0.0.1:9/lista.m3u", text(recents, 0, R.id.tv_linklista));
        assertEquals("Assistido hoje", text(recents, 0, R.id.txdata));
    }

    @Test
    public void deleteRemovesTheRowAndTheLastOneLeavesTheEmptyView() {
        favorite(1, "Canal A", "http://127.0.0.1:9/a.m3u8", "Notícias", daysAgo(0));
        favorite(2, "Canal B", "http://127.0.0.1:9/b.m3u8", "Notícias", daysAgo(0));
        ListView favs = tab(FavoritesFragment.class);

        favs.getChildAt(0).findViewById(R.id.fabdelete).performClick();
        assertEquals("Item removido", ShadowToast.getTextOfLatestToast());
        // The tab is fetched and laid out again after the delete, since the delete changes the
        // list's rows.
        favs = tab(FavoritesFragment.class);
        assertEquals(1, favs.getAdapter().getCount());
        assertEquals("Canal B", text(favs, 0, R.id.tv_nomelista));

        favs.getChildAt(0).findViewById(R.id.fabdelete).performClick();
        // Removing the last row hides the list and shows the llnolist sibling, and the database is
        // empty too.
        assertEquals(View.GONE, favs.getVisibility());
        assertEquals(View.VISIBLE, ((View) favs.getParent()).findViewById(R.id.llnolist).getVisibility());
        assertEquals(0, new FavoritesDatabase(context).getAllFavorites().size());
    }

    @Test
    public void sheetOpensTheAppPlayersByLink() {
        favorite(1, "Canal HLS", "http://127.0.0.1:9/live.m3u8", "Notícias", daysAgo(0));
        recent(1, "Filme MP4", "http://127.0.0.1:9/filme.mp4", "Cinema");
        ListView favs = tab(FavoritesFragment.class);

        tap(favs, 0);
        assertTrue(ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
        // txappplayer opens Pmp4 with the raw link in a "link" extra.
        choose(R.id.txappplayer);
        Intent pmp4 = started();
        assertEquals(Pmp4.class.getName(), pmp4.getComponent().getClassName());
        assertEquals("http://127.0.0.1:9/live.m3u8", pmp4.getStringExtra("link"));

        tap(favs, 0);
        // txappplayerchrome builds a media bundle and routes by link: .m3u8 to SearchState and the
        // .mp4 recent to HlsPlayerActivity, as in Tela_2.playChannel.
        choose(R.id.txappplayerchrome);
        Intent hls = started();
        assertEquals(SearchState.class.getName(), hls.getComponent().getClassName());
        assertEquals("http://127.0.0.1:9/live.m3u8", hls.getBundleExtra("media").getString("movie-urls"));

        tap(tab(RecentsFragment.class), 0);
        choose(R.id.txappplayerchrome);
        Intent local = started();
        assertEquals(HlsPlayerActivity.class.getName(), local.getComponent().getClassName());
        assertEquals("http://127.0.0.1:9/filme.mp4", local.getBundleExtra("media").getString("movie-urls"));
    }

    @Test
    public void externalPlayerGetsTheLinkOrItsStorePage() {
        favorite(1, "Canal HLS", "http://127.0.0.1:9/live.m3u8", "Notícias", daysAgo(0));
        recent(1, "Filme MP4", "http://127.0.0.1:9/filme.mp4", "Cinema");
        ListView favs = tab(FavoritesFragment.class);

        tap(favs, 0);
        choose(R.id.txvlc);
        // With VLC absent, the sheet shows a toast and opens the store page for its package.
        assertEquals("Instale o player", ShadowToast.getTextOfLatestToast());
        assertEquals("market://details?id=org.videolan.vlc", started().getDataString());

        PackageInfo vlc = new PackageInfo();
        vlc.packageName = "org.videolan.vlc";
        shadowOf(context.getPackageManager()).installPackage(vlc);
        // No new tap is needed because the sheet is still the latest dialog; after the shadow
        // install, the same choice opens VLC with the link.
        choose(R.id.txvlc);
        Intent open = started();
        assertEquals("org.videolan.vlc", open.getPackage());
        assertEquals("http://127.0.0.1:9/live.m3u8", open.getDataString());

        // no app takes the link in the generic choice: nothing opens, nothing crashes
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The checkActivities(true) call above makes Robolectric throw ActivityNotFoundException
        // on an unresolved startActivity, which the generic choice has to survive for both a
        // favourite and a recent.
        choose(R.id.txescolher);
        tap(tab(RecentsFragment.class), 0);
        choose(R.id.txescolher);
        assertNull(started());
    }

    @Test
    public void lockedTitleAsksThePasswordFirst() {
        // A stored parental password plus a title-to-title entry in "parental" marks Canal Adulto
        // as locked.
        context.getSharedPreferences("parental-pass", 0).edit().putString("parental-ativado", "1234").apply();
        context.getSharedPreferences("parental", 0).edit().putString("Canal Adulto", "Canal Adulto").apply();
        recent(1, "Canal Adulto", "http://127.0.0.1:9/x.m3u8", "Adultos");
        ListView recents = tab(RecentsFragment.class);

        tap(recents, 0);
        Dialog ask = ShadowDialog.getLatestDialog();
        EditText pass = ask.findViewById(R.id.edtedt);
        pass.setText("0000");
        ask.findViewById(R.id.fabok).performClick();
        assertEquals("Senha dos pais incorreta", ShadowToast.getTextOfLatestToast());
        // A wrong password leaves the dialog open so the user can retry.
        assertTrue(ask.isShowing());

        pass.setText("1234");
        ask.findViewById(R.id.fabok).performClick();
        // The right password dismisses the dialog and opens the usual bottom sheet.
        assertTrue(ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
        assertTrue(!ask.isShowing());
    }
}
