/*
 * Tests the partner-apps screen MaisApps and the interstitial step in AdManager. MaisApps fetches
 * a JSON list of apps from partnersUrl, or from fallbackUrl, and shows one row per app. The tests
 * point both private fields at a LocalServer that serves only /parceiros.json, so any other path
 * is a 404. Tapping a row opens the installed app or its store page, two failed lists open Tela_1,
 * and an interstitial that never loads also moves on to Tela_1.
 */
package org.galvovel.masteriptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.galvovel.masteriptv.ads.AdManager;
import org.galvovel.masteriptv.util.MaisApps;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsTest {
    /**
     * videoLink carries the package name that the taps and the install check use. Images are
     * empty.
     */
    private static final String LIST = "[{\"title\":\"App Um\",\"subt\":\"Instalado\",\"videoLink\":\"com.exemplo.um\",\"image\":\"\"},"
            + "{\"title\":\"App Dois\",\"subt\":\"Na loja\",\"videoLink\":\"com.exemplo.dois\",\"image\":\"\"}]";
    private HttpServer server;
    private String base;

    @Before
    public void serve() throws Exception {
        // Only this path has a body, so the falha URLs get 404.
        server = LocalServer.start(path -> path.equals("/parceiros.json") ? LIST.getBytes(StandardCharsets.UTF_8) : null);
        base = LocalServer.base(server) + "/";
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * Fields are set on the instance before setup() drives the lifecycle, so the screen sees the
     * test URLs from its first step.
     */
    private MaisApps start(String partnersUrl, String fallbackUrl) throws Exception {
        ActivityController<MaisApps> controller = Robolectric.buildActivity(MaisApps.class);
        setField(controller.get(), "partnersUrl", partnersUrl);
        setField(controller.get(), "fallbackUrl", fallbackUrl);
        return controller.setup().get();
    }

    private static void setField(Object target, String name, Object value) throws Exception {
        // Looks the field up on MaisApps itself, so a renamed field throws NoSuchFieldException
        // and fails the test at once.
        java.lang.reflect.Field f = MaisApps.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    /** Idles the main looper (advancing the clock) until the condition holds, for at most 10 s. */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            // idleFor advances Robolectric's clock by 100 ms, so posts delayed by up to that much
            // run as well as those due now.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void listShowsAppsAndOpensInstalledOneOrItsStorePage() throws Exception {
        // Installs com.exemplo.um with a launcher activity so the screen treats it as installed
        // and a launch intent resolves to main.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = "com.exemplo.um";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.exemplo.um";
        pm.installPackage(info);
        ComponentName main = new ComponentName("com.exemplo.um", "com.exemplo.um.Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);

        MaisApps activity = start(base + "parceiros.json", base + "falha.json");
        ListView list = activity.findViewById(R.id.list2);
        waitFor(() -> list.getChildCount() == 2);

        View second = list.getChildAt(1);
        assertEquals("App Dois", ((TextView) second.findViewById(R.id.title)).getText().toString());
        assertEquals("Na loja", ((TextView) second.findViewById(R.id.txtsubt)).getText().toString());
        // The installed app's row hides its install button.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.relrow).getVisibility());

        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
        list.performItemClick(second, 1, 1);
        assertEquals("market://details?id=com.exemplo.dois",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // Banner chain: Facebook 90, Facebook 50, smart banner, standard banner; none fills.
        LinearLayout ads = activity.findViewById(R.id.ads);
        assertEquals(4, ads.getChildCount());
        assertEquals(View.GONE, ads.getVisibility());

        // the installed app's row, reused for the other app, shows its install button
        View reused = list.getAdapter().getView(1, list.getChildAt(0), list);
        assertEquals(View.VISIBLE, reused.findViewById(R.id.relrow).getVisibility());
    }

    @Test
    public void bothListsFailingOpensTela1() throws Exception {
        // Both URLs 404, so the screen gives up and opens Tela_1.
        MaisApps activity = start(base + "falha.json", base + "falha2.json");
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(Tela_1.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void interstitialThatNeverLoadsMovesOnToTela1() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // No ad is served in the test, so the interstitial never loads, and a single idle is
        // enough for the screen to move on.
        AdManager.loadInterstitial(activity, new TextView(activity));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Tela_1.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // the wait loop does not open it a second time
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
