/*
 * Checks the small UI and utility helpers one at a time under Robolectric: the saved player
 * choice, the alert dialog's buttons and cancel, the background runner's progress dialog, the
 * system property fallback and the list's touch listener. Each test gets a fresh Activity, since
 * JUnit builds a new instance per test method. Dialogs are read back through ShadowDialog, and
 * main-looper idling runs what the helpers post, such as button callbacks and task completion.
 */
package org.galvovel.masteriptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.galvovel.masteriptv.adapter.RecyclerTouchListener;
import org.galvovel.masteriptv.ui.AlertHelper;
import org.galvovel.masteriptv.ui.BackgroundTaskRunner;
import org.galvovel.masteriptv.ui.SystemPropertyReader;
import org.galvovel.masteriptv.util.PlayerPrefs;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void playerPrefsDefaultsToChooseThenKeepsSavedIndex() {
        // loadPlayer returns an index into playerPackages. With nothing saved it points at
        // "escolher", and after saving 5 it returns that index.
        assertEquals("escolher", PlayerPrefs.playerPackages[PlayerPrefs.loadPlayer(activity)]);
        PlayerPrefs.savePlayer(activity, 5);
        assertEquals("org.videolan.vlc", PlayerPrefs.playerPackages[PlayerPrefs.loadPlayer(activity)]);
    }

    @Test
    public void alertHelperYesNoMapsListenerAndCancelClosesActivity() {
        final boolean[] yes = {false};
        new AlertHelper(activity, "Título", "Mensagem", AlertHelper.YES_NO, (d, w) -> yes[0] = true);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Sim", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Não", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // Button clicks reach the listener through the main looper, so it is idled before the
        // check.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(yes[0]);
        // Uses a type other than YES_NO and no listener. Cancelling that dialog finishes the
        // activity.
        new AlertHelper(activity, "Título", "Mensagem", 99);
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backgroundTaskShowsProgressThenCompletes() throws Exception {
        final boolean[] done = {false};
        // doWork runs off the main thread and reports 5 of 10 through progressListener, which
        // reaches the progress dialog.
        BackgroundTaskRunner runner = new BackgroundTaskRunner(activity, new BackgroundTaskRunner.BackgroundTask(true) {
            @Override
            public void doWork() {
                progressListener.onProgress(5, 10);
            }
        });
        runner.setCompletionListener(() -> done[0] = true);
        runner.execute();
        // Up to 100 passes of 50 ms, about 5 s, idling the looper so progress and completion
        // posted from the worker run.
        for (int i = 0; i < 100 && !done[0]; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(done[0]);
        // The dialog is dismissed at the end but keeps the last max and progress it was given.
        assertEquals(10, dialog.getMax());
        assertEquals(5, dialog.getProgress());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void systemPropertyReaderFallsBackForMissingProperty() {
        // A set property returns its value, here the SDK level Robolectric runs the test at. An
        // unset one returns the default given.
        assertEquals("35", SystemPropertyReader.getOrDefault("ro.build.version.sdk", "nenhum"));
        assertEquals("nenhum", SystemPropertyReader.getOrDefault("propriedade.inexistente", "nenhum"));
    }

    @Test
    public void recyclerTouchListenerReportsTapAndLongPressWithPosition() {
        RecyclerView rv = new RecyclerView(activity);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        rv.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView tv = new TextView(parent.getContext());
                // Each row is 100 px tall, so on the laid-out list rows 0, 1 and 2 span y 0-100,
                // 100-200 and 200-300.
                tv.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(tv) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        });
        // Attached and idled so the list lays out its three rows before touches are hit-tested.
        activity.setContentView(rv);
        shadowOf(Looper.getMainLooper()).idle();
        final List<String> events = new ArrayList<>();
        rv.addOnItemTouchListener(new RecyclerTouchListener(activity, rv, new RecyclerTouchListener.ItemTouchCallback() {
            @Override
            public void onItemClick(View childView, int adapterPosition) {
                events.add("click " + adapterPosition);
            }

            @Override
            public void onItemLongClick(View childView, int adapterPosition) {
                events.add("long " + adapterPosition);
            }
        }));

        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at y=150 is a tap on row 1. Idling a second lets the
        // gesture detector's delayed messages run.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 150, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 150, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        t = SystemClock.uptimeMillis();
        // A down at y=250 with no up, held past the long-press timeout by the idle, is a long
        // press on row 2.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 250, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Exactly these two events, so the tap did not also count as a long press, nor the press
        // as a tap.
        assertEquals("[click 1, long 2]", events.toString());
    }
}
