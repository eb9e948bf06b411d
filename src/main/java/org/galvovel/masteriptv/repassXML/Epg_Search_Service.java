/*
 * Searches the loaded EPG programme list on an AsyncTask worker thread each time the service gets
 * a start command. It looks for the first programme whose channel key contains the query text and
 * whose start-to-stop span holds the current time in that programme's own offset. onStartCommand
 * sets up the context and a new task, the task calls searchEpg, and searchEpg writes its result
 * into public static fields before sending an "epgok" broadcast. The query and a stop flag are
 * read from SearchState statics, and the query is also saved to shared preferences. Nothing binds
 * to the service, and onUnbind and onDestroy cancel a pending or running task.
 */
package org.galvovel.masteriptv.repassXML;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.Nullable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;

import org.galvovel.masteriptv.ccst.player.SearchState;
import org.galvovel.masteriptv.TimeUtils;

/**
 * The static fields are process-wide, so each search overwrites the previous one's values and they
 * outlive the service instance.
 */
public class Epg_Search_Service extends Service {
    /**
     * Title, subtitle and description of the matched programme are set only on a match, so after a
     * failed search they still hold an earlier match's values.
     */
    public static String currentEventTitle;
    public static String currentEventSubTitle;
    public static String currentEventDescription;
    /**
     * The query as read when the last search began. An absent query is stored as an empty string,
     * never null.
     */
    public static String searchText;
    /**
     * Index into EpgData.programmes of the matching program, or -1 when nothing matched or
     * the search was cancelled.
     */
    public static int matchIndex = -1;
    /**
     * Digits of the date and time in the programme's offset, with seconds forced to 00, compared
     * as a number with each programme's start and stop. It starts empty and keeps the last value
     * built.
     */
    public static String targetTime = "";
    private Context context;
    private EpgSearchTask epgTask;
    /**
     * Copy of SearchState.backPressedFlag, where any non-zero value stops the search.
     */
    public int cancelFlag;
    /**
     * Cancelled in onDestroy when it has been set.
     */
    Timer timer;
    int counter = 0;
    private String buffer = "";

    /**
     * Any exception, such as a failed number parse, is printed and ends the search, and if it
     * happens before the broadcast then no broadcast is sent.
     */
    private void searchEpg() {
        try {
            // ---- Capture search text ----
            searchText = SearchState.searchQuery;
            if (searchText == null) {
                searchText = "";
            }
            // A new search publishes nothing from an earlier one
            matchIndex = -1;

            try {
                // Read before the loop and again on each pass, so a stop during the search ends it.
                cancelFlag = SearchState.backPressedFlag;
            } catch (Exception e) {
                e.printStackTrace();
                // If the read fails, the search goes on as if it had not been stopped.
                cancelFlag = 0;
            }

            Log.e("exec", String.valueOf(cancelFlag));

            // ---- Save search text in shared prefs ----
            SharedPreferences.Editor editor = context.getSharedPreferences("pos", MODE_PRIVATE).edit();
            // Saved before the search runs, so the query is stored even when nothing matches or
            // the search is stopped.
            editor.putString("posinome", searchText);
            editor.apply();

            // ---- Date calculations ----
            String currentDate = TimeUtils.currentDate().replaceAll("/", "");
            Date currentUtcDate = new Date();

            // UTC time formatter
            SimpleDateFormat utcFormat = new SimpleDateFormat("HHmmss");
            utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            System.out.println("UTC time: " + utcFormat.format(currentUtcDate));

            // HHmmss, in UTC here and in each programme's own offset below. The first two digits
            // are the hour and the last four are minutes and seconds.
            String currentTime = utcFormat.format(currentUtcDate);
            // Day of month in UTC, the date of the programmes whose offset is zero
            String todayDate = TimeUtils.dateInZone("+00:00").substring(8);

            // ---- Iterate over the EPG programmes ----
            Log.e("epg size programas", String.valueOf(EpgData.programmes.size()));

            // The loop stops at the first programme that holds the current time, so list order
            // decides which of several matches wins.
            for (int i = 0; i < EpgData.programmes.size(); i++) {
                cancelFlag = SearchState.backPressedFlag;
                if (cancelFlag != 0) {
                    // A stop discards any result, so no fields are published and no broadcast is
                    // sent.
                    matchIndex = -1;
                    break;
                }

                String channelKey = EpgData.programmes.get(i).getChannelKey().toLowerCase();
                Long start = EpgData.programmes.get(i).getStart();
                Long end = EpgData.programmes.get(i).getStop();
                // Only the sign and the two characters after it are used below.
                String offset = EpgData.programmes.get(i).getTimeZone() + "00";


                // Both are lowercased. An empty search text matches every entry, because
                // contains("") is always true.
                if (channelKey.contains(searchText.toLowerCase())) {
                    // ---------- Offset handling ----------
                    // The date and the time now in the programme's own offset, e.g. "-0300"
                    utcFormat.setTimeZone(TimeZone.getTimeZone("GMT" + EpgData.programmes.get(i).getTimeZone()));
                    currentTime = utcFormat.format(currentUtcDate);
                    currentDate = TimeUtils.dateInZone(EpgData.programmes.get(i).getTimeZone()).replaceAll("/", "");
                    // If the offset carries neither sign, neither branch runs and targetTime keeps
                    // the value built for an earlier programme. With no earlier value it is empty,
                    // parseLong throws, and the outer catch ends the search.
                    if (offset.contains("-")) {
                        offset = offset.replaceAll("-", "");

                        // Worked example with offset "-0300" at 14:25:37 UTC: currentTime is
                        // "112537", timePart "2537", hour "11", and offsetHours "03" becomes "3".
                        String timePart = currentTime.substring(2);
                        String offsetHours = offset.substring(0, 2);
                        if (offsetHours.startsWith("0")) offsetHours = offsetHours.replaceFirst("0", "");
                        String hour = currentTime.substring(0, 2);

                        // A zero-hour offset builds the time from the UTC hour. Any other offset
                        // takes the hour of a clock in the programme's offset below.
                        if (offsetHours.equals("0")) {
                            String shiftedTime = TimeUtils.subtractTimeOffset(offsetHours, hour) + timePart;

                            if (hour.equals("00")) {
                                // For hours 00 to 02 the day digits are replaced with the UTC day
                                // of month.
                                currentDate = currentDate.substring(0, currentDate.length() - 2) + todayDate;
                            } else if (hour.equals("01")) {
                                currentDate = currentDate.substring(0, currentDate.length() - 2) + todayDate;
                            } else if (hour.equals("02")) {
                                currentDate = currentDate.substring(0, currentDate.length() - 2) + todayDate;
                            }

                            targetTime = currentDate + shiftedTime;
                            // Replacing the last two digits with "00" drops the seconds, leaving
                            // date, hour and minutes.
                            targetTime = targetTime.substring(0, targetTime.length() - 2) + "00";

                        } else {
                            // The hour comes from a clock in the programme's offset, here and in
                            // the "+" branch.
                            Calendar cal = Calendar.getInstance(utcFormat.getTimeZone());
                            // Adding zero hours leaves the calendar unchanged.
                            cal.add(Calendar.HOUR_OF_DAY, 0);
                            String zoneHour = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
                            // Hours 0 to 9 are padded to two digits, so 9 becomes "09" and
                            // targetTime keeps a fixed width.
                            if (Integer.parseInt(zoneHour) <= 9) {
                                zoneHour = "0" + zoneHour;
                            }

                            String day = currentDate.substring(currentDate.length() - 2);
                            String hourPart = zoneHour + timePart;

                            if (hour.equals("00")) {
                                currentDate = currentDate.substring(0, currentDate.length() - 2) + day;
                            } else if (hour.equals("01")) {
                                currentDate = currentDate.substring(0, currentDate.length() - 2) + day;
                            } else if (hour.equals("02")) {
                                currentDate = currentDate.substring(0, currentDate.length() - 2) + day;
                            }

                            // Continuing the example, hourPart is "112537", so targetTime is the
                            // date digits followed by "112537", which then ends in "112500".
                            targetTime = currentDate + hourPart;
                            targetTime = targetTime.substring(0, targetTime.length() - 2) + "00";
                        }
                    }

                    // Mirrors the minus branch, with addTimeOffset used for the zero-hour case.
                    if (offset.contains("+")) {
                        offset = offset.replaceAll("\\+", "");

                        String timePart = currentTime.substring(2);
                        String offsetHours = offset.substring(0, 2);
                        if (offsetHours.startsWith("0")) offsetHours = offsetHours.replaceFirst("0", "");
                        String hour = currentTime.substring(0, 2);

                        if (offsetHours.equals("0")) {
                            String shiftedTime = TimeUtils.addTimeOffset(offsetHours, hour) + timePart;

                            if (hour.equals("00")) {
                                currentDate = currentDate.substring(0, currentDate.length() - 2) + todayDate;
                            } else if (hour.equals("01")) {
                                currentDate = currentDate.substring(0, currentDate.length() - 2) + todayDate;
                            } else if (hour.equals("02")) {
                                currentDate = currentDate.substring(0, currentDate.length() - 2) + todayDate;
                            }

                            targetTime = currentDate + shiftedTime;
                            targetTime = targetTime.substring(0, targetTime.length() - 2) + "00";

                        } else {
                            Calendar cal = Calendar.getInstance(utcFormat.getTimeZone());
                            cal.add(Calendar.HOUR_OF_DAY, 0);
                            String zoneHour = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
                            if (Integer.parseInt(zoneHour) <= 9) {
                                zoneHour = "0" + zoneHour;
                            }

                            String day = currentDate.substring(currentDate.length() - 2);
                            String hourPart = zoneHour + timePart;

                            if (hour.equals("00")) {
                                currentDate = currentDate.substring(0, currentDate.length() - 2) + day;
                            } else if (hour.equals("01")) {
                                currentDate = currentDate.substring(0, currentDate.length() - 2) + day;
                            } else if (hour.equals("02")) {
                                currentDate = currentDate.substring(0, currentDate.length() - 2) + day;
                            }

                            targetTime = currentDate + hourPart;
                            targetTime = targetTime.substring(0, targetTime.length() - 2) + "00";
                        }
                    }

                    // ---- Check time match ----
                    if (Long.parseLong(targetTime) >= start && Long.parseLong(targetTime) <= end) {
                        matchIndex = i;
                        Log.i("hora busca", start + " " + targetTime + " " + start);
                        break;
                    }

                } else {
                    // A programme whose channel doesn't match resets matchIndex. A match never
                    // reaches here, because the loop breaks on it.
                    matchIndex = -1;
                    Log.i("hora busca", start + " " + targetTime + " " + start);
                    Log.e("n\u00e3o achado", searchText);

                }
            }

            // ---- Send broadcast if found ----
            if (matchIndex != -1) {
                currentEventTitle = EpgData.programmes.get(matchIndex).getTitle();
                currentEventSubTitle = EpgData.programmes.get(matchIndex).getSubTitle();
                // Each literal "(n)" in the description becomes a period.
                currentEventDescription = EpgData.programmes.get(matchIndex).getDescription().replaceAll("\\(n\\)", ".");
                context.sendBroadcast(new Intent("epgok"));

            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An AsyncTask instance can be executed only once, which is why initialize builds a new task
     * for each start command.
     */
    private void startSearch() {
        epgTask.execute();
    }

    private void initialize() {
        // The application context is kept for the preferences and the broadcast.
        context = getApplicationContext();
        epgTask = new EpgSearchTask();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Only a pending or running task is cancelled. cancel(true) may interrupt the worker
        // thread, while the loop in searchEpg stops on SearchState.backPressedFlag.
        if (epgTask != null &&
                (epgTask.getStatus() == AsyncTask.Status.PENDING || epgTask.getStatus() == AsyncTask.Status.RUNNING)) {
            epgTask.cancel(true);
        }
        if (timer != null) timer.cancel();
        super.onDestroy();
    }

    // AsyncTask that runs the EPG search off the main thread
    @SuppressLint("StaticFieldLeak")
    public class EpgSearchTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // Looper.prepare throws if the thread already has a Looper, so it is called only when
            // myLooper is null.
            if (Looper.myLooper() == null) Looper.prepare();
            else Looper.getMainLooper();

            searchEpg();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    // AsyncTask that only prepares a Looper on its worker thread
    @SuppressLint("StaticFieldLeak")
    public class LooperWarmupTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // Same guard as in EpgSearchTask, and no search runs here.
            if (Looper.myLooper() == null) Looper.prepare();
            else Looper.getMainLooper();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        initialize();

        startSearch();

        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Same cancellation as in onDestroy.
        if (epgTask != null &&
                (epgTask.getStatus() == AsyncTask.Status.PENDING || epgTask.getStatus() == AsyncTask.Status.RUNNING)) {
            epgTask.cancel(true);
        }
        return super.onUnbind(intent);
    }


}
