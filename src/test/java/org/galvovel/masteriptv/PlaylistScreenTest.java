/*
 * Robolectric tests for the playlist tab of Tela_1, driven through its PlaylistAddFragment: adding
 * a list from a URL served by a local HTTP server or from a file chosen in FilePickerActivity, the
 * buttons on a saved row, the limit of six lists without purchase, and downloads that fail. Each
 * test seeds IptvDatabase, then builds a fresh Tela_1 and clicks dialog views by id. While
 * downloads run on their own threads, runUntil advances the main looper. Results are checked in
 * the database, in the list rows and in the normalised copies written under the cache directory's
 * MasterIPTV folder.
 */
package org.galvovel.masteriptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nbsp.materialfilepicker.ui.FilePickerActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.galvovel.masteriptv.data.IptvDatabase;
import org.galvovel.masteriptv.data.PlaylistItem;
import org.galvovel.masteriptv.fragment.PlaylistAddFragment;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The playlist tab of Tela_1: add from a URL (served here) or a file, a row's buttons, the free limit. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistScreenTest {

    /**
     * Sample list: a header with a guide link, one channel with an empty logo and a group, and one
     * channel with no attributes, so two channels in all.
     */
    private static final String M3U = "#EXTM3U url-tvg=\"http://127.0.0.1:9/guia.xml\"\n"
            + "#EXTINF:-1 tvg-logo=\"\" group-title=\"Notícias\",Canal Um\n"
            + "http://127.0.0.1:9/um.m3u8\n"
            + "#EXTINF:-1,Canal Dois\n"
            + "http://127.0.0.1:9/dois.m3u8\n";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Uses the same application as the screen, so it reads and seeds the database the screen
     * itself uses.
     */
    private final IptvDatabase db = new IptvDatabase(app);
    private HttpServer server;
    private String base;
    private Tela_1 screen;
    private PlaylistAddFragment fragment;

    @Before
    public void serve() throws Exception {
        // Only a path ending in /sem-grupo.m3u gets the one-channel list without a group; every
        // other path gets M3U.
        server = LocalServer.start(path -> (path.endsWith("/sem-grupo.m3u")
                ? "#EXTM3U\n#EXTINF:-1,Canal Tres\nhttp://127.0.0.1:9/tres.m3u8\n" : M3U).getBytes(StandardCharsets.UTF_8));
        base = LocalServer.base(server);
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private void start() {
        screen = Robolectric.buildActivity(Tela_1.class).setup().get();
        // Assumes the first fragment of Tela_1 is the playlist tab.
        fragment = (PlaylistAddFragment) screen.getSupportFragmentManager().getFragments().get(0);
    }

    private void seed(int id, String title, String link) {
        // Seeds a row counting "2 itens" whose file name is the title without spaces, e.g. "Minha
        // Lista" gives "MinhaLista", the name of the cached file the row test writes.
        db.addChannel(new PlaylistItem(id, title, "", link, "2 itens", title.replace(" ", ""), TimeUtils.currentDate()));
    }

    /** Runs the main looper (and its clock) until done, while the downloads run on their threads. */
    private void runUntil(BooleanSupplier done) throws InterruptedException {
        // Each round advances the looper clock by 100 ms and sleeps 10 ms of real time, up to 300
        // rounds, so delayed UI work and the download threads both make progress.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private Dialog addDialog(String name, String url) {
        // Opens the add dialog from the fab, fills name and URL, and presses add; the dialog is
        // returned so tests can read the errors set on its fields.
        fragment.getView().findViewById(R.id.fab).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtname)).setText(name);
        ((EditText) dialog.findViewById(R.id.edturl)).setText(url);
        dialog.findViewById(R.id.txtadd).performClick();
        return dialog;
    }

    private View row(int position) {
        // Advances the looper a second so the adapter has rebuilt its rows before a child view is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return ((ListView) fragment.getView().findViewById(R.id.lv_lista)).getChildAt(position);
    }

    @Test
    public void addFromUrlSavesRowAndNormalisedFile() throws Exception {
        start();
        addDialog("Minha Lista", base + "/lista.m3u");
        runUntil(() -> db.getAllChannels().size() == 1);

        PlaylistItem saved = db.getAllChannels().get(0);
        assertEquals("Minha Lista", saved.getTitle());
        assertEquals(base + "/lista.m3u", saved.getLink());
        // "2 itens" is the count of the two channels in M3U.
        assertEquals("2 itens", saved.getItens());
        assertEquals(TimeUtils.currentDate(), saved.getData());
        View row = row(0);
        assertEquals("Minha Lista", ((TextView) row.findViewById(R.id.tv_nomelista)).getText().toString());
        assertEquals("2 itens", ((TextView) row.findViewById(R.id.txitens)).getText().toString());
        // The cached copy is named from the title without spaces, like a seeded row.
        List<String> lines = Files.readAllLines(new File(app.getCacheDir(), "MasterIPTV/MinhaLista").toPath());
        assertEquals("#EXTM3U url-tvg=\"http://127.0.0.1:9/guia.xml\"", lines.get(0));
        // Normalising rewrites the first channel's attributes with group-title first, e.g.
        // tvg-logo="" group-title="Notícias" becomes group-title="Notícias" tvg-logo=...
        assertTrue(lines.get(3), lines.get(3).startsWith("#EXTINF:-1 group-title=\"Notícias\" tvg-logo="));

        // the next playlist's first channel has no group: not the last one's
        addDialog("Sem Grupo", base + "/sem-grupo.m3u");
        runUntil(() -> db.getAllChannels().size() == 2);
        String first = Files.readAllLines(new File(app.getCacheDir(), "MasterIPTV/SemGrupo").toPath()).get(1);
        assertTrue(first, first.startsWith("#EXTINF:-1 group-title=\"" + app.getString(R.string.default_catalog) + "\""));
    }

    @Test
    public void emptyUrlGivesUrlValid() {
        start();
        Dialog dialog = addDialog("Minha Lista", "");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // An empty URL sets url_valid on the URL field and saves nothing.
        assertEquals(app.getString(R.string.url_valid), ((EditText) dialog.findViewById(R.id.edturl)).getError().toString());
        assertEquals(0, db.getAllChannels().size());
    }

    @Test
    public void existingNameOrLinkIsRefused() throws Exception {
        seed(1, "Minha Lista", base + "/lista.m3u");
        start();
        Dialog dialog = addDialog("Minha Lista", base + "/outra.m3u");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A name already in the database is refused with altere_nome on the name field.
        assertEquals(app.getString(R.string.altere_nome), ((EditText) dialog.findViewById(R.id.edtname)).getError().toString());

        ((EditText) dialog.findViewById(R.id.edtname)).setText("Outra");
        ((EditText) dialog.findViewById(R.id.edturl)).setText(base + "/lista.m3u");
        // With a new name but an existing link, the refusal comes as the ja_add toast, and the row
        // count stays at 1.
        dialog.findViewById(R.id.txtadd).performClick();
        runUntil(() -> ShadowToast.showedToast(app.getString(R.string.ja_add)));
        assertEquals(1, db.getAllChannels().size());
    }

    private void pick(File file) {
        fragment.getView().findViewById(R.id.fab).performClick();
        // btpasta starts the picker for a result; the picker is built from that intent, and the
        // list item whose text equals the file name is clicked, which sets the picker's result.
        ShadowDialog.getLatestDialog().findViewById(R.id.btpasta).performClick();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, request.intent).setup().get();
        ListView files = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            if (files.getAdapter().getItem(i).equals(file.getName())) {
                shadowOf(files).performItemClick(i);
            }
        }
        // The picker's result code and intent are handed back to the screen for the original
        // request, then the looper is idled so the screen handles them.
        shadowOf(screen).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addFromFileThroughPicker() throws Exception {
        // Writes one full list and one list with only the header into external storage, with write
        // permission granted so the picker and the screen can reach them.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File dir = Environment.getExternalStorageDirectory();
        dir.mkdirs();
        File good = new File(dir, "canais.m3u");
        Files.write(good.toPath(), M3U.getBytes(StandardCharsets.UTF_8));
        File empty = new File(dir, "vazia.m3u");
        Files.write(empty.toPath(), "#EXTM3U\n".getBytes(StandardCharsets.UTF_8));
        start();

        pick(empty);
        // A file with no channels yields the nenhum_c toast and opens no save dialog.
        assertTrue(ShadowToast.showedToast(app.getString(R.string.nenhum_c)));

        pick(good);
        // A valid file opens a naming dialog; the row's link is the file path, and unlike URL
        // lists the cached copy keeps the name with its space, "Do arquivo".
        Dialog save = ShadowDialog.getLatestDialog();
        ((EditText) save.findViewById(R.id.edtedt)).setText("Do arquivo");
        save.findViewById(R.id.fabok).performClick();
        assertEquals(1, db.getAllChannels().size());
        assertEquals("Do arquivo", db.getAllChannels().get(0).getTitle());
        assertEquals(good.getPath(), db.getAllChannels().get(0).getLink());
        assertTrue(new File(app.getCacheDir(), "MasterIPTV/Do arquivo").exists());
    }

    @Test
    public void rowOpensCopiesSharesRenamesAndDeletes() throws Exception {
        String link = base + "/lista.m3u";
        seed(1, "Minha Lista", link);
        File file = new File(app.getCacheDir(), "MasterIPTV/MinhaLista");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), M3U.getBytes(StandardCharsets.UTF_8));
        start();

        // Tapping the row opens Tela_2 with the title, the link and the path of the cached file.
        row(0).findViewById(R.id.llclick).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(Tela_2.class.getName(), open.getComponent().getClassName());
        assertEquals("Minha Lista", open.getStringExtra("titulo"));
        assertEquals(link, open.getStringExtra("link"));
        assertEquals(file.getPath(), new File(open.getStringExtra("path")).getPath());

        row(0).findViewById(R.id.fabcopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text only has to end with the link, so the code may put text before it.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().endsWith(link));

        row(0).findViewById(R.id.fabshare).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share goes through a chooser that wraps the real intent, whose text ends with the
        // link.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(link));

        row(0).findViewById(R.id.fabedit).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.edtedt)).setText("Renomeada");
        edit.findViewById(R.id.fabok).performClick();
        assertEquals("Renomeada", db.getAllChannels().get(0).getTitle());
        assertEquals("Renomeada", ((TextView) row(0).findViewById(R.id.tv_nomelista)).getText().toString());

        // Deleting removes the row and the cached file, and shows the empty-list message once
        // nothing is left.
        row(0).findViewById(R.id.fabdelete).performClick();
        assertEquals(0, db.getAllChannels().size());
        assertFalse(file.exists());
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.tv_nolist).getVisibility());
    }

    @Test
    public void seventhPlaylistWithoutPurchaseShowsBuyDialog() throws Exception {
        // Six seeded lists fill the limit, so the seventh add opens the purchase dialog instead of
        // downloading.
        for (int i = 1; i <= 6; i++) {
            seed(i, "Lista " + i, base + "/" + i + ".m3u");
        }
        start();
        addDialog("Sete", base + "/sete.m3u");
        runUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tvvideo) != null);

        // tvvideo in that dialog gives the nenhum_v toast, and no seventh row appears.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvvideo).performClick();
        assertTrue(ShadowToast.showedToast(app.getString(R.string.nenhum_v)));
        assertEquals(6, db.getAllChannels().size());
    }

    @Test
    public void cutDownloadSavesNothingAndStartsNoLaterDownload() throws Exception {
        HttpServer cut = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        cut.createContext("/", exchange -> {
            // Length 0 makes the response chunked; the handler writes the header and the first
            // channel, cut just before "#EXTINF:-1,", then throws, so the body ends without its
            // final chunk.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(M3U.substring(0, M3U.indexOf("#EXTINF:-1,")).getBytes(StandardCharsets.UTF_8));
            exchange.getResponseBody().flush();
            throw new IOException("connection lost");
        });
        cut.start();
        start();
        addDialog("Cortada", "http://127.0.0.1:" + cut.getAddress().getPort() + "/cortada.m3u");
        // After the off_theair toast, 16 s of looper clock give any delayed follow-up the chance
        // to fire; nothing must be saved and no DownloadManager request made.
        runUntil(() -> ShadowToast.showedToast(app.getString(R.string.off_theair)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        cut.stop(0);
        assertEquals(0, db.getAllChannels().size());
        assertEquals(0, shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }

    @Test
    public void secureLinkIsNotFetchedOverPlainHttp() throws Exception {
        start();
        // this plain server never hands over a link given as https
        addDialog("Segura", base.replace("http:", "https:") + "/lista.m3u");
        // Waits for the add dialog to close, then runs 5 s more of looper clock before checking
        // that no row was saved.
        runUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, db.getAllChannels().size());
    }
}
