/*
 * Activity that shows a list of partner apps fetched as JSON and opens the tapped app or its store
 * page. onCreate wires the list to appList through InstalledAppAdapter, shows a blocking progress
 * dialog, loads a banner ad for users whose stored purchase flag is still at its default, and
 * after half a second calls loadApps. loadApps queues a request on appController's Volley queue;
 * on failure it tries fallbackUrl, and if that also fails it opens Tela_1. Each response fills
 * appList and notifies the adapter, and the click handler reads appList by position to decide
 * whether to launch or install.
 */
package org.galvovel.masteriptv.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.ArrayList;
import java.util.List;

import lib.toast.styled.widget.StyledToast;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.galvovel.masteriptv.R;
import org.galvovel.masteriptv.Tela_1;
import org.galvovel.masteriptv.adapter.InstalledAppAdapter;
import org.galvovel.masteriptv.ads.AdManager;

public class MaisApps extends AppCompatActivity {
    /**
     * Set in the static block to the class's simple name, "MaisApps", and used as the tag for
     * every log line here.
     */
    private static final String LOG_TAG;
    private InstalledAppAdapter adapter;
    private String fallbackUrl;
    private String partnersUrl;
    private ProgressDialog progressDialog;
    /**
     * Passed to the adapter and read by the click handler; both response handlers only append to
     * it.
     */
    private List<AppEntry> appList;

    public MaisApps() {
        this.fallbackUrl = "https://onedrive.live.com/download?cid=YOUR_CID&resid=YOUR_RESID&authkey=YOUR_AUTHKEY";
        this.partnersUrl = "https://storage.googleapis.com/YOUR_PROJECT_ID.appspot.com/IPTV%202018%20Master/Parceiros.json";
        this.appList = new ArrayList<AppEntry>();
    }

    private void openPlayStore(Context context, String packageName) {

        // Tells the user to install before the store opens, built from the instale and player
        // strings.
        StyledToast.makeText(context, context.getResources().getString(R.string.instale) + " " + context.getString(R.string.player), StyledToast.STYLE_ALERT, Toast.LENGTH_SHORT).show();
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // FLAG_ACTIVITY_NEW_DOCUMENT exists only from API 21, so older devices get just NO_HISTORY
        // and MULTIPLE_TASK; NO_HISTORY keeps the store screen out of the back stack once the user
        // leaves it.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                : Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
        goToMarket.addFlags(flags);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // When no app handles the market scheme, the same package page is opened as a web URL
            // instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    private boolean isAppInstalled(String packagename) {
        boolean installed;
        PackageManager pm = getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which is the only case reported as false.
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }

        return installed;
    }

    /**
     * Clearing the field after dismissal makes later calls no-ops, so the success, error and
     * onDestroy paths can each call it.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void loadApps() {

        JsonArrayRequest request = new JsonArrayRequest(this.partnersUrl, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.d(LOG_TAG, response.toString());
                MaisApps.this.dismissProgress();

                // A row missing any of title, videoLink, image or subt makes getString throw, so
                // that row is skipped with a stack trace while the others are still added.
                for (int i = 0; i < response.length(); ++i) {
                    try {
                        JSONObject appJson = response.getJSONObject(i);
                        AppEntry app = new AppEntry();
                        app.setTitle(appJson.getString("title"));
                        // The package name comes from the videoLink key; the click handler passes
                        // it to the package manager and the Play Store.
                        app.setPackageName(appJson.getString("videoLink"));
                        app.setImage(appJson.getString("image"));
                        app.setSubtitle(appJson.getString("subt"));
                        MaisApps.this.appList.add(app);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Notified once after the loop, so the list redraws with all parsed rows together.
                MaisApps.this.adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(LOG_TAG, "Error: " + error.getMessage());
                // Dismissing here means the retry below runs with no dialog shown.
                MaisApps.this.dismissProgress();
                // Retry with the secondary list; if that also fails, go to the main screen
                JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(fallbackUrl, new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d(LOG_TAG, response.toString());
                        MaisApps.this.dismissProgress();

                        for (int i = 0; i < response.length(); ++i) {
                            try {
                                JSONObject appJson = response.getJSONObject(i);
                                AppEntry app = new AppEntry();
                                app.setTitle(appJson.getString("title"));
                                app.setPackageName(appJson.getString("videoLink"));
                                app.setImage(appJson.getString("image"));
                                app.setSubtitle(appJson.getString("subt"));
                                MaisApps.this.appList.add(app);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        MaisApps.this.adapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d(LOG_TAG, "Error: " + error.getMessage());
                        MaisApps.this.dismissProgress();
                        // After both sources fail, Tela_1 is started on top without finishing this
                        // activity.
                        Intent intent = new Intent(MaisApps.this, Tela_1.class);
                        MaisApps.this.startActivity(intent);
                    }

                });
                appController.getInstance().addToRequestQueue(jsonArrayRequest);
            }
        });
        // Queued on the app-wide Volley queue, so the response callbacks run on the main thread.
        appController.getInstance().addToRequestQueue(request);

    }

    private void loadAd() {
        String fbAdId = "YOUR_FACEBOOK_PLACEMENT_ID";
        String admobUnitId = "YOUR_ADMOB_AD_UNIT_ID";
        AdManager.loadFacebookBanner90(this, fbAdId, admobUnitId);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select);
        Toolbar toolbar = findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        AnalyticsTracker.trackScreen(this, MaisApps.class.getSimpleName());
        ListView listView = findViewById(R.id.list2);
        // The adapter is given appList itself, and the click handler below reads the clicked row
        // from appList by position.
        this.adapter = new InstalledAppAdapter(this, appList);
        this.appList.clear();
        listView.setAdapter(null);
        this.adapter.notifyDataSetChanged();
        listView.setAdapter(this.adapter);
        this.progressDialog = new ProgressDialog(this);
        // Not cancelable, so the user waits until a response or error handler dismisses it or the
        // activity is destroyed.
        this.progressDialog.setCancelable(false);
        this.progressDialog.setMessage(this.getResources().getString(R.string.carre));
        this.progressDialog.show();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                //Retrieve package name for application
                String packageName = MaisApps.this.appList.get(position).getPackageName();
                //Retrieve the application name
                String appname = MaisApps.this.appList.get(position).getTitle();
                // An installed app is launched through the package manager's launch intent; any
                // other package sends the user to its store page.
                boolean installed = MaisApps.this.isAppInstalled(packageName);
                if (installed) {
                    Toast.makeText(MaisApps.this.getApplicationContext(), "Abrindo App " + appname, Toast.LENGTH_LONG).show();

                    Intent intent = MaisApps.this.getPackageManager().getLaunchIntentForPackage(packageName);
                    // null for an installed app with no launcher screen
                    if (intent != null) {
                        MaisApps.this.startActivity(intent);
                    }
                } else {
                    MaisApps.this.openPlayStore(MaisApps.this, packageName);
                }
            }
        });
        SharedPreferences sharedpreferences1 = this.getSharedPreferences("pref_IPTV", MODE_PRIVATE);
        // The purchase flag "pursh" reads as "nulos" when it has never been written, and only then
        // is the ad loaded.
        String pursh = sharedpreferences1.getString("pursh", "nulos");
        if (pursh.equals("nulos")) {
            this.loadAd();
        }

        Handler handler = new Handler();
        // Runs loadApps on this thread's looper 500 ms later, after the dialog is already showing.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MaisApps.this.loadApps();
            }
        }, 500L);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog so it is not left attached to the destroyed activity's window.
        this.dismissProgress();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves like the back button; returning true marks the event
        // handled.
        this.onBackPressed();
        return true;
    }

    /**
     * Acts only on API 21 and later. The translucent flag is cleared and system bar drawing is
     * enabled because the window paints the status bar color only under those settings.
     */
    public void setStatusBarColor(Activity activity, int statusBarColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(statusBarColor);
        }

    }

    static {
        LOG_TAG = MaisApps.class.getSimpleName();
    }
}
