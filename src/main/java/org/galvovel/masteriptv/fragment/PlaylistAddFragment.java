/*
 * Lets the user add IPTV playlists from a URL typed or pasted into a dialog, or from a local .txt
 * or .m3u file picked on the device, and shows the saved playlists read from IptvDatabase. A URL
 * goes through validateInput and a duplicate-name check, then fetchPlaylist, which looks up one
 * redirect on a worker thread. PlaylistDownloadTask then writes the playlist into the check cache
 * folder, parsePlaylist rewrites its tags, and PlaylistImportTask counts channels, stores the row
 * and copies the file into the playlist folder. Instance fields such as fileName, url, trimmedUrl,
 * linkCount and channelCount carry state from one step to the next, so each must be set before the
 * step that reads it. Broadcasts link the pieces: restore resets the dialog, filepicker.broad
 * imports a picked file, and the download-complete broadcast drives the DownloadManager path.
 */
package org.galvovel.masteriptv.fragment;

import android.Manifest;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.nbsp.materialfilepicker.MaterialFilePicker;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lib.toast.styled.widget.StyledToast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.galvovel.masteriptv.R;
import org.galvovel.masteriptv.TimeUtils;
import org.galvovel.masteriptv.adapter.AppsAdapter;
import org.galvovel.masteriptv.adapter.PlaylistAdapter;
import org.galvovel.masteriptv.data.ChannelActions;
import org.galvovel.masteriptv.data.IptvDatabase;
import org.galvovel.masteriptv.data.PlaylistItem;
import org.galvovel.masteriptv.util.AnalyticsTracker;
import org.galvovel.masteriptv.util.LinkItem;
import org.galvovel.masteriptv.util.appController;

/**
 * Keeps all add-dialog state in instance fields, so only one add operation may run at a time;
 * addInProgress enforces this for the add button.
 */
public class PlaylistAddFragment extends Fragment {
    private Context context;
    /**
     * The URL download now in flight; cancel, the 15 s watchdog and the restore path cancel it
     * while its status is PENDING or RUNNING.
     */
    PlaylistDownloadTask downloadTask;
    private Dialog dialog;
    private FloatingActionButton addButton;
    private static final int REQUEST_CODE_COPY = 101;
    private static final int REQUEST_CODE_STORAGE = 102;
    /**
     * Views of the add dialog, looked up again each time showAddDialog builds a new dialog; they
     * stay null until the first dialog opens.
     */
    TextView cancelText, countText;
    private TextView addLabel, clickHint;
    ProgressBar downloadProgress, countProgress;
    Dialog appsDialog;
    ListView appsList;
    AppsAdapter appsAdapter;
    public FloatingActionButton fabpasta;
    boolean installed;
    String groupTitle;
    private EditText editText, edtname, edturl;
    private String url;
    private String resolvedUrl;
    private String trimmedUrl;
    private String fileName;
    String playlistContent;
    /**
     * Tags used by parsePlaylist to copy a group title into #EXTINF lines; extinfWithComma matches
     * the bare "#EXTINF:-1," form that has no attributes before the comma.
     */
    String groupTitleTag = "group-title=";
    String extinfWithComma = "#EXTINF:-1,";
    String extinfNoComma = "#EXTINF:-1";
    String extinfTag = "#EXTINF:";
    String extinfPrefix = "#EXTINF:";
    private FloatingActionButton okbtn;
    private String logoUrl;
    /**
     * Both paths are set in initViews and end in "/", so later code builds file paths by plain
     * concatenation, for example checkDirPath + fileName; the check folder holds the raw and
     * parsed download, the playlist folder holds the saved copies.
     */
    public static String checkDirPath;
    public static String playlistDirPath;
    /**
     * Id of the last DownloadManager job, used by the progress poller and removed from the manager
     * on cancel.
     */
    private long downloadId;
    private DownloadManager downloadManager;
    String loadingMessage;
    private ProgressDialog progressDialog;
    private String logoValue;
    /**
     * channelCount is only reset in fetchPlaylist and grows with every parseLogos call; linkCount
     * is reset after each save; failCount is reset on each add tap and drives the second-failure
     * restore.
     */
    int channelCount = 0;
    int linkCount = 0;
    int failCount = 0;
    private ChannelActions channelActions = new ChannelActions();
    private List<PlaylistItem> mListPlaylist = new ArrayList<>();
    private Dialog filesDialog;
    private String playlistName;
    public IptvDatabase db;
    public ListView listView;
    public PlaylistAdapter playlistAdapter;
    public List<PlaylistItem> shownPlaylists = new ArrayList<>();
    public int defaultColor = 0x00004201;
    public TextView textView;
    private BroadcastReceiver filePickerReceiver;
    /**
     * Replaced by the last path segment of the URL when the name field is left empty.
     */
    String defaultName = "sem nome";
    /**
     * Index of a matching playlist in the list, with -1 meaning no match was found.
     */
    int selectedId = -1;
    /**
     * Set to 1 when the add dialog opens and back to 0 when it is cancelled or torn down after a
     * failed download.
     */
    int dialogOpen = 0;

    // partner apps catalog: primary source and fallback source
    String onedriveUrl = "https://onedrive.live.com/download?cid=YOUR_CID&resid=YOUR_RESID&authkey=YOUR_AUTH_KEY";
    String catalogUrl = "https://storage.googleapis.com/YOUR_BUCKET/Anuncio/Parcapps.json";
    /**
     * Filled by loadApps and shared with appsAdapter, so the adapter shows entries added after it
     * was created.
     */
    private ArrayList<LinkItem> apps;
    /**
     * DownloadManager ids still outstanding; downloadReceiver parses the file only once this list
     * is empty.
     */
    ArrayList<Long> downloadIds = new ArrayList<>();

    /**
     * initViews must run before setupFab, because refreshList inside setupFab reads db, textView
     * and listView set there.
     */
    @Override
    @Nullable
    public View onCreateView(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(org.galvovel.masteriptv.R.layout.frag_layout_add_lista, container, false);
        initViews(view);
        setupFab();
        return view;
    }

    private void initViews(View view) {
        // Allows disk and network calls on the main thread for the rest of the process, which
        // later steps such as the synchronous parsing rely on to avoid StrictMode violations.
        StrictMode.ThreadPolicy threadPolicy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(threadPolicy);
        context = getActivity();
        addButton = view.findViewById(org.galvovel.masteriptv.R.id.fab);

        // Receives the path of a file chosen in the picker under the extra key "extra" and starts
        // the import scan on it.
        filePickerReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                Log.i("Receiver", "Broadcast received: " + action);

                if (action != null && action.equals("filepicker.broad")) {
                    String fileDataExtra = Objects.requireNonNull(intent.getExtras()).getString("extra");
                    importFile(fileDataExtra);
                }
            }
        };

        // Registered on the activity context, so they outlive the view; onDestroy unregisters all
        // three.
        context.registerReceiver(filePickerReceiver, new IntentFilter("filepicker.broad"));
        context.registerReceiver(restoreReceiver, new IntentFilter("restore"));

        checkDirPath = context.getCacheDir() + "/check/";

        playlistDirPath = context.getCacheDir() + "/MasterIPTV/";

        // Only the playlist folder is created here; the check folder is created on demand in
        // PlaylistDownloadTask.onPreExecute.
        File playlistDirectory = new File(playlistDirPath);
        if (!playlistDirectory.exists()) {
            playlistDirectory.mkdirs();
        }

        textView = view.findViewById(org.galvovel.masteriptv.R.id.tv_nolist);

        textView = view.findViewById(org.galvovel.masteriptv.R.id.tv_nolist);
        listView = view.findViewById(org.galvovel.masteriptv.R.id.lv_lista);
        db = new IptvDatabase(context);
        // Initial load for the adapter; refreshList and refreshListAndScroll reload from the
        // database and replace the adapter.
        shownPlaylists = db.getAllChannels();

        playlistAdapter = new PlaylistAdapter(context, shownPlaylists, this);

        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    private void setupFab() {
        refreshList();

        AnalyticsTracker.trackScreen(getActivity(), "Frag_Add_Lista");

        // addInProgress is 0 when no add dialog is open; it is set to 1 before the dialog opens
        // and reset to 0 wherever that dialog is dismissed, so a second tap in between only shows
        // a wait toast.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (addInProgress == 0) {
                    addInProgress = 1;
                    showAddDialog();
                } else {
                    Toast.makeText(context, getString(R.string.aguarde), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Guard flag read by the add button and cleared by every path that dismisses the add dialog.
     */
    int addInProgress = 0;

    private void showAddDialog() {
        // Clears the redirect flag left over from an earlier attempt, since PlaylistImportTask
        // reads it to choose between restore and an https retry.
        redirected = false;
        Locale.getDefault().getLanguage().equals("pt");

        dialogOpen = 1;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_add_list);
        // Not cancelable by back or outside taps, so the dialog only closes through code paths
        // that also run their cleanup.
        dialog.setCancelable(false);

        edtname = dialog.findViewById(R.id.edtname);
        edturl = dialog.findViewById(R.id.edturl);
        fabpasta = dialog.findViewById(R.id.btpasta);
        cancelText = dialog.findViewById(R.id.txtcanc);
        TextView btimportar = dialog.findViewById(R.id.tvremove);
        countText = dialog.findViewById(R.id.tvitenscount);
        countProgress = dialog.findViewById(R.id.pbcount);
        downloadProgress = dialog.findViewById(R.id.pbprog);
        clickHint = dialog.findViewById(R.id.txclique);
        clickHint.setVisibility(View.VISIBLE);

        addLabel = dialog.findViewById(R.id.txtadd);
        fabpasta = dialog.findViewById(R.id.btpasta);

        // Full teardown of an add attempt: dismisses, re-enables inputs, cancels the download
        // task, removes the DownloadManager job and unregisters downloadReceiver; restoreReceiver
        // reaches this same code through performClick.
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                    addInProgress = 0;
                }

                dialogOpen = 0;
                enableInputs();
                if (downloadTask != null && (downloadTask.getStatus() == AsyncTask.Status.PENDING || downloadTask.getStatus() == AsyncTask.Status.RUNNING)) {
                    downloadTask.cancel(true);
                    Toast.makeText(context, R.string.op_cancel, Toast.LENGTH_SHORT).show();
                }
                // unregisterReceiver throws IllegalArgumentException when the receiver is not
                // registered, which happens when cancel is pressed before Add; the catch absorbs
                // it.
                try {
                    if (downloadManager != null) {
                        downloadManager.remove(downloadId);
                    }
                    context.unregisterReceiver(downloadReceiver);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Only sends the act_buy broadcast; the receiver for it is registered outside this class.
        btimportar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.sendBroadcast(new Intent("act_buy"));
            }
        });
        // Registers downloadReceiver on every Add tap; the cancel and import paths unregister it.
        // It also resets the link and fail counters so a new attempt starts counting from zero.
        addLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                disableInputs();
                logoUrl = "http://imagemlogo";
                linkCount = 0;
                failCount = 0;
                countProgress.setVisibility(View.VISIBLE);
                downloadProgress.setVisibility(View.VISIBLE);

                // The 500 ms delay lets the disabled inputs and progress bars appear before
                // validation and the duplicate check run on the main thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (validateInput()) {
                            String checkurl = url;
                            // When db.findTitleReal returns exactly fileName, the name counts as
                            // taken. The user must rename and the inputs are restored; otherwise
                            // the fetch starts.
                            String storedTitle = db.findTitleReal(fileName, context);
                            if (storedTitle.equals(fileName)) {
                                edtname.setError(getString(R.string.altere_nome));
                                enableInputs();
                                countProgress.setVisibility(View.GONE);
                                downloadProgress.setVisibility(View.GONE);
                            } else {
                                fetchPlaylist(checkurl);
                            }
                        }
                    }
                }, 500);
            }
        });

        // Opens the file picker through the permission flow and closes the add dialog, freeing
        // addInProgress; the import then continues when the filepicker.broad broadcast arrives.
        fabpasta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestStoragePermission();

                if (dialog.isShowing()) {
                    dialog.dismiss();
                    addInProgress = 0;
                }
            }
        });

        // Check for the clipboard data
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager != null && clipboardManager.hasPrimaryClip()) {
            ClipData clipData = clipboardManager.getPrimaryClip();
            // getText returns null for clips without text; String.valueOf turns that into "null",
            // which has no slash and is ignored.
            String clipboardContent = String.valueOf(clipData.getItemAt(0).getText());

            if (clipboardContent.contains("/")) {
                edturl.setText("");
                edturl.setText(clipboardContent);

                if (clipboardContent.endsWith("/")) {
                    String trimmedClip = clipboardContent.substring(0, clipboardContent.length() - 1);
                    edtname.setText(trimmedClip.substring(trimmedClip.lastIndexOf("/") + 1));
                } else {
                    edtname.setText(clipboardContent.substring(clipboardContent.lastIndexOf("/") + 1));
                }
            }
        }
        dialog.show();
    }

    /**
     * Reloads every row from the database; an empty result shows the placeholder text instead of
     * the list, otherwise a fresh adapter is attached.
     */
    private void refreshList() {

        shownPlaylists = db.getAllChannels();

        if (shownPlaylists.size() == 0) {
            textView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            playlistAdapter = new PlaylistAdapter(context, shownPlaylists, this);

            playlistAdapter.notifyDataSetChanged();
            // Clearing the adapter first makes the ListView drop its old views before the new
            // adapter is set.
            listView.setAdapter(null);
            listView.setAdapter(playlistAdapter);
        }
    }

    /**
     * On API 23 and later the storage permission is asked at runtime, and
     * onRequestPermissionsResult opens the picker once it is granted; older versions grant it at
     * install, so the picker opens at once.
     */
    private void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_STORAGE);
            } else {
                openFilePicker(getActivity());
                Log.e("Permis", "autorizada");
            }
        } else {
            openFilePicker(getActivity());
            Log.e("api menor", "que 23");
        }
    }

    private boolean validateInput() {
        if (!edtname.getText().toString().isEmpty()) {
            playlistName = edtname.getText().toString().trim();
            fileName = sanitizeFileName(playlistName).trim();
        }

        if (!edturl.getText().toString().isEmpty()) {
            // All spaces are removed, including those inside the URL, not only at its ends.
            trimmedUrl = edturl.getText().toString().trim().replaceAll(" ", "");

            if (!trimmedUrl.contains("://")) {
                url = "http://" + trimmedUrl;
                resolvedUrl = url;
            } else {
                resolvedUrl = trimmedUrl;
                url = trimmedUrl;
            }

            if (edtname.getText().toString().isEmpty()) {
                edtname.setText(edturl.getText().toString().substring(edturl.getText().toString().trim().lastIndexOf("/") + 1));
                defaultName = edturl.getText().toString().substring(edturl.getText().toString().trim().lastIndexOf("/") + 1).trim();
                edtname.setText(defaultName);
                playlistName = defaultName;

                if (edtname.getText().toString().trim().isEmpty()) {
                    edtname.setText(edturl.getText().toString().trim().replaceAll("http://", "").replaceAll("/", ""));
                    playlistName = edturl.getText().toString().trim().replaceAll("http://", "").replaceAll("/", "");
                }

                fileName = sanitizeFileName(playlistName).trim();
            }

            return true;
        }

        // Reached only for an empty URL field; it shows the error and puts the dialog back into
        // its editable state.
        edturl.setError(getString(R.string.url_valid));
        enableInputs();
        countProgress.setVisibility(View.GONE);
        downloadProgress.setVisibility(View.GONE);
        return false;
    }

    // Removes every forbidden character kind found in the name
    private static String sanitizeFileName(String fileName) {
        // Strips path separators, reserved characters and spaces so the name can be used as a file
        // name, for example "My List: 1?" becomes "MyList1".
        fileName = fileName.replace("\\", "");
        fileName = fileName.replace("/", "");
        fileName = fileName.replace("|", "");
        fileName = fileName.replace("<", "");
        fileName = fileName.replace(">", "");
        fileName = fileName.replace("*", "");
        fileName = fileName.replace(":", "");
        fileName = fileName.replace("\u201c", "");
        fileName = fileName.replace("?", "");
        fileName = fileName.replace(" ", "");
        return fileName;
    }

    /**
     * Canonical paths resolve "..", so a name such as "../x" lands outside the base and yields
     * false. The separator after the base requires a strict child, rejecting the base itself and a
     * sibling such as "MasterIPTV2"; an IOException also yields false.
     */
    private static boolean isInsideDirectory(File baseDir, File target) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }


    /**
     * Downloads the playlist with DownloadManager into the public Downloads folder under fileName;
     * downloadReceiver later hands that file to PlaylistParseTask. This runs alongside the probe
     * thread started in downloadPlaylist.
     */
    private void startDownload(Context context, String url) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing()) {
                    addLabel.setVisibility(View.INVISIBLE);
                    fabpasta.setVisibility(View.INVISIBLE);
                }
                disableInputs();
            }
        }, 100);

        try {
            loadingMessage = getResources().getString(R.string.tips_loading);
            // Only this request's id is awaited, so downloadReceiver parses as soon as it
            // completes.
            downloadIds.clear();

            try {
                countProgress.setVisibility(View.VISIBLE);
                downloadProgress.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Removes a stale copy in the check folder. The toast only shows when the second
            // delete attempt succeeds.
            File cacheFile = new File(context.getCacheDir() + "/check/", fileName);
            boolean fileDeleted = false;
            if (cacheFile.exists()) {
                cacheFile.delete();
                if (cacheFile.exists()) {
                    fileDeleted = cacheFile.delete();
                }


                if (fileDeleted) {
                    StyledToast.makeText(context, "Deleted", StyledToast.STYLE_ALERT, Toast.LENGTH_LONG).show();
                }
            }

            // DownloadManager.Request rejects URIs that are not http or https with
            // IllegalArgumentException, which the outer catch turns into an error toast and a
            // restore broadcast.
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setAllowedOverRoaming(false);
            request.setTitle(getString(R.string.novamente));
            request.setDescription(loadingMessage + " m3u");
            request.setVisibleInDownloadsUi(true);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

            downloadId = downloadManager.enqueue(request);
            Log.e("OUT", downloadId + "");
            downloadIds.add(downloadId);

            // Polls the job by id and moves the progress bar until the status becomes
            // STATUS_SUCCESSFUL; for example 512 of 2048 bytes sets 25.
            new Thread(new Runnable() {
                public void run() {
                    if (Looper.myLooper() == null) {
                        Looper.prepare();
                    } else {
                        Looper.getMainLooper();
                    }

                    downloadProgress.setProgress(0);
                    DownloadManager queryManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

                    boolean downloading = true;
                    while (downloading) {
                        try {
                            DownloadManager.Query query = new DownloadManager.Query();
                            query.setFilterById(downloadId);
                            Cursor cursor = queryManager.query(query);
                            cursor.moveToFirst();
                            int bytesDownloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                            int bytesTotal = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                            if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                                downloading = false;
                            }
                            // The long multiplication keeps bytes times 100 from overflowing int,
                            // which a file of 30,000,000 bytes would do.
                            int progress = (int) (bytesDownloaded * 100L / bytesTotal);
                            downloadProgress.setProgress(progress);
                            cursor.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                                addInProgress = 0;
                            }
                            dialogOpen = 0;
                            enableInputs();
                            if (downloadTask != null && (downloadTask.getStatus() == AsyncTask.Status.PENDING || downloadTask.getStatus() == AsyncTask.Status.RUNNING)) {
                                downloadTask.cancel(true);
                                Toast.makeText(context, R.string.op_cancel, Toast.LENGTH_SHORT).show();
                            }
                            try {
                                if (downloadManager != null) {
                                    downloadManager.remove(downloadId);
                                }

                                context.unregisterReceiver(downloadReceiver);
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                            break;
                        }
                    }
                }
            }).start();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Toast.makeText(context, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
            context.sendBroadcast(new Intent("restore"));
        }
    }

    /**
     * Only checks whether any line starts with #EXTINF:; a file that cannot be read counts as
     * having no channels and gets the no-channels toast.
     */
    private void importFile(String filePath) {
        linkCount = 0;
        boolean containsChannels = false;

        try {
            BufferedReader reader = new BufferedReader(new FileReader(filePath));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("#EXTINF:")) {
                    containsChannels = true;
                }
            }
            reader.close();
        } catch (IOException e) {
        }

        if (containsChannels == true) {
            showSaveDialog(filePath);
        } else {
            Toast.makeText(context, R.string.nenhum_c, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Asks for a title for an imported file. An exact match with an existing title, or a name that
     * resolves outside the playlist folder, sets an error; otherwise the file is copied, its links
     * are counted and a row is stored with the source path as its link.
     */
    public void showSaveDialog(String filePath) {
        filesDialog = new Dialog(context);
        filesDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        filesDialog.setContentView(R.layout.custom_filesdcard);
        editText = filesDialog.findViewById(R.id.edtedt);
        okbtn = filesDialog.findViewById(R.id.fabok);

        okbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!editText.getText().toString().isEmpty()) {
                    String nomedigitado = editText.getText().toString();

                    mListPlaylist = db.getAllChannels();
                    int playlistCount = mListPlaylist.size();
                    selectedId = -1;
                    for (int i = 0; i < playlistCount; i++) {
                        if (mListPlaylist.get(i).getTitle().equals(nomedigitado)) {
                            selectedId = i;
                            break;
                        }
                    }
                    if (selectedId != -1) {
                        editText.setError(context.getString(R.string.ig_anteri));
                    } else if (!isInsideDirectory(new File(playlistDirPath), new File(playlistDirPath, nomedigitado))) {
                        editText.setError(context.getString(R.string.altere_nome));
                    } else {
                        // The copy under the typed name is what parseLogos reads next, so it must
                        // come first.
                        copyFile(filePath, playlistDirPath + "/" + nomedigitado);

                        // The "id" preference holds the last id used; the new row gets stored + 1,
                        // for example 4 becomes 5, and that value is written back after the
                        // insert. resetIdCounter puts it back to 0 when the list becomes empty.
                        SharedPreferences sharedPreferences = context.getSharedPreferences("id", 0);
                        int idInputUser = sharedPreferences.getInt("id", 0) + 1;
                        String datagrav = TimeUtils.currentDate();
                        // parseLogos fills linkCount, which feeds the item count text such as "12
                        // " followed by the localized items label.
                        parseLogos(playlistDirPath, "/" + nomedigitado);

                        channelActions.addPlaylist(context, db, idInputUser, nomedigitado, "", filePath,
                                String.valueOf(linkCount) + " " + getString(R.string.itens_list), nomedigitado, datagrav);

                        linkCount = 0;
                        SharedPreferences.Editor editor = context.getSharedPreferences("id", 0).edit();
                        editor.putInt("id", idInputUser);
                        editor.apply();

                        // Looks for the row whose link equals trimmedUrl from the last URL
                        // attempt; when none matches, selectedId stays -1.
                        mListPlaylist = db.getAllChannels();
                        int newPlaylistCount = mListPlaylist.size();
                        for (int i = 0; i < newPlaylistCount; i++) {
                            if (mListPlaylist.get(i).getLink().equals(trimmedUrl)) {
                                selectedId = i;
                                break;
                            }
                        }

                        // The list refreshes twice: at once, scrolling to the row count, and again
                        // after 500 ms, scrolling to selectedId.
                        new Handler().postDelayed(() -> refreshListAndScroll(selectedId), 500);

                        refreshListAndScroll(newPlaylistCount);


                        if (filesDialog.isShowing()) {
                            filesDialog.dismiss();
                        }
                    }
                }
            }
        });

        filesDialog.show();
    }

    /**
     * Same reload as refreshList, plus an optional scroll: index 0 means no scroll, and an empty
     * list also resets the id counter.
     */
    public void refreshListAndScroll(int indexPlaylistView) {
        shownPlaylists = db.getAllChannels();
        if (shownPlaylists.size() == 0) {
            textView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            resetIdCounter();
        } else {
            textView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            playlistAdapter.notifyDataSetChanged();
            playlistAdapter = new PlaylistAdapter(context, shownPlaylists, this);
            listView.setAdapter(null);
            listView.setAdapter(playlistAdapter);
            if (indexPlaylistView != 0) {
                // The 100 ms delay lets the new adapter lay out its rows before the smooth scroll
                // starts.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        listView.smoothScrollToPosition(indexPlaylistView);
                    }
                }, 100);
            }
        }
    }

    private void resetIdCounter() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("id", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("id", 0);
        editor.apply();
    }

    /**
     * Starts a probe thread that checks the HTTP status and the first lines of the body, and at
     * the same time starts the DownloadManager download; it is used for retries and after the copy
     * permission is granted.
     */
    public void downloadPlaylist(String urlString) {
        Log.e("responsecod", urlString);

        new Thread(new Runnable() {
            @SuppressLint("WrongThread")
            public void run() {
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                } else {
                    Looper.getMainLooper();
                }

                try {
                    URL url = new URL(urlString);
                    HttpURLConnection serverConnection = null;
                    BufferedReader reader = null;
                    serverConnection = (HttpURLConnection) url.openConnection();
                    serverConnection.setRequestMethod("GET");
                    serverConnection.setRequestProperty("User-Agent", "Mozilla/5.0");
                    InputStream inputStream = serverConnection.getInputStream();
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                    reader = new BufferedReader(inputStreamReader);
                    String line;

                    String logTag = "responsecod";

                    // A 200 is only logged. Any code whose digits contain "30", such as 301 or
                    // 302, sets redirected; any other code shows a toast and broadcasts restore.
                    if (serverConnection.getResponseCode() == 200) {
                        Log.e(logTag, String.valueOf(serverConnection.getResponseCode()));
                    } else {
                        if (String.valueOf(serverConnection.getResponseCode()).contains("30")) {
                            redirected = true;
                        } else {
                            StyledToast.makeText(context, context.getResources().getString(R.string.nenhuma_lista_adicionada_toque_no_bot_o), StyledToast.STYLE_ALERT, 3).show();
                            context.sendBroadcast(new Intent("restore"));
                        }

                        Log.e(logTag, String.valueOf(serverConnection.getResponseCode()));
                    }

                    // The final value of redirected comes from the body scan: the first line
                    // containing "#EXTM3U" or "http" ends it with false, any earlier line sets
                    // true, and an empty body leaves false.
                    redirected = false;

                    while ((line = reader.readLine()) != null) {
                        if (line.contains("#EXTM3U") || line.contains("http")) {
                            redirected = false;
                            break;
                        } else {
                            redirected = true;

                            Log.e("responsecod", String.valueOf(line));
                        }
                    }
                    reader.close();
                    return;

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    StyledToast.makeText(context, context.getResources().getString(R.string.nenhuma_lista_adicionada_toque_no_bot_o), StyledToast.STYLE_ALERT, 3).show();
                    try {
                        cancelText.setEnabled(true);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    StyledToast.makeText(context, context.getResources().getString(R.string.nenhuma_lista_adicionada_toque_no_bot_o), StyledToast.STYLE_ALERT, 3).show();
                    try {
                        cancelText.setEnabled(true);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
                // Only exception paths reach this call, because the success path returns after
                // reading.
                dismissLoading();
            }
        }).start();

        startDownload(context, urlString);
        StyledToast.makeText(context, getResources().getString(R.string.down), StyledToast.STYLE_ALERT, Toast.LENGTH_LONG).show();
    }

    /**
     * Streams the URL into checkDirPath + fileName, publishing percent progress; onPostExecute
     * parses the file when it exists and reports an error when it does not.
     */
    private class PlaylistDownloadTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            if (Looper.myLooper() == null) {
                Looper.prepare();
            } else {
                Looper.getMainLooper();
            }

            if (dialog.isShowing()) {
                addLabel.setVisibility(View.INVISIBLE);
                fabpasta.setVisibility(View.INVISIBLE);
            }

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    disableInputs();
                }
            }, 100);

            // Deleting a stale file here means the file only exists in onPostExecute if this run
            // wrote it.
            File directory = new File(checkDirPath);
            if (!directory.exists()) {
                directory.mkdirs();
            } else {
                File file = new File(checkDirPath + fileName);
                if (file.exists()) {
                    file.delete();
                }
            }

            try {
                downloadProgress.setProgress(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Toast.makeText(context, R.string.down, Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onPostExecute(String unused) {
            File file = new File(checkDirPath + fileName);
            if (file.exists()) {
                parsePlaylist(new File(checkDirPath + fileName), new File(checkDirPath + fileName));
            } else {
                if (dialog.isShowing()) {
                    addLabel.setVisibility(View.VISIBLE);
                    cancelText.setVisibility(View.VISIBLE);
                    fabpasta.setVisibility(View.VISIBLE);
                }
                Toast.makeText(context, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                context.sendBroadcast(new Intent("restore"));
            }
        }

        @Override
        protected void onProgressUpdate(String... progressArray) {
            Log.d("ANDRO_ASYNC", progressArray[0]);

            if (dialog.isShowing()) {
                // A length of 0 or less means the server gave no size, so the percent bar would be
                // meaningless and is hidden.
                if (contentLength <= 0) {
                    downloadProgress.setVisibility(View.GONE);
                }
                downloadProgress.setProgress(Integer.parseInt(progressArray[0]));
            }
        }

        @Override
        protected String doInBackground(String... stringArray) {
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                URL url = new URL(stringArray[0]);
                URLConnection urlConnection = url.openConnection();
                urlConnection.connect();
                // getContentLength returns -1 when the server sends no length header.
                contentLength = urlConnection.getContentLength();
                Log.d("ANDRO_ASYNC", "Lenght of file: " + contentLength);
                inputStream = new BufferedInputStream(url.openStream());
                outputStream = new FileOutputStream(checkDirPath + fileName);
                byte[] data = new byte[1024];
                long total = 0;
                int count;
                while ((count = inputStream.read(data)) != -1) {
                    total += count;
                    // For example 5120 of 10240 bytes gives 50; with an unknown length the value
                    // comes out negative and the bar is already hidden.
                    int progress = (int) (total * 100 / contentLength);
                    publishProgress("" + progress);
                    outputStream.write(data, 0, count);
                }
                outputStream.flush();
                outputStream.close();
                inputStream.close();
            } catch (Exception unused) {
                // A cut or failed download leaves no file, so onPostExecute reports the error
                // instead of parsing part of a playlist as the whole one.
                try {
                    if (inputStream != null) inputStream.close();
                    if (outputStream != null) outputStream.close();
                } catch (IOException e) {
                }
                // The partial file is deleted so onPostExecute does not find it.
                new File(checkDirPath + fileName).delete();
            }

            return null;
        }
    }

    /**
     * Size reported by the server for the current download, written by doInBackground and read by
     * onProgressUpdate.
     */
    int contentLength;

    /**
     * Uses the current url field, which PlaylistImportTask may have switched to https before
     * calling this.
     */
    private void retryDownload() {
        downloadPlaylist(url);
    }

    /**
     * Copies the parsed check file into the playlist folder under the same fileName.
     */
    private void savePlaylistCopy() {
        File fromFile = new File(checkDirPath, fileName);
        File toFile = new File(playlistDirPath, fileName);
        try {
            copyFileStreams(fromFile, toFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void copyFile(String fromPath, String toPath) {
        File fromFile = new File(fromPath);
        File toFile = new File(toPath);
        try {
            copyFileStreams(fromFile, toFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies in 1 KB chunks and overwrites toFile if it exists.
     */
    public void copyFileStreams(File fromFile, File toFile) throws IOException {
        InputStream fromStream = new FileInputStream(fromFile);
        OutputStream toStream = new FileOutputStream(toFile);
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = fromStream.read(buffer)) > 0) {
            toStream.write(buffer, 0, bytesRead);
        }
        fromStream.close();
        toStream.close();
    }

    /**
     * Resets channelCount, then on a worker thread resolves one redirect, posts the download task
     * to the main thread and probes the final URL like downloadPlaylist; a 15 s watchdog retries
     * when no file has appeared.
     */
    public void fetchPlaylist(String urlString) {
        try {
            channelCount = 0;

            new Thread(new Runnable() {
                @SuppressLint("WrongThread")
                public void run() {
                    if (Looper.myLooper() == null) {
                        Looper.prepare();
                    } else {
                        Looper.getMainLooper();
                    }

                    // The redirect lookup is network work, so it runs here and not on the UI
                    // thread; the download task starts on the UI thread once it is done.
                    String lastUrl = resolveRedirect(urlString, urlString);
                    Log.e("responsecod", lastUrl);
                    // AsyncTask.execute must be called on the main thread, so the task is posted
                    // there through a main-looper Handler.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        downloadTask = new PlaylistDownloadTask();
                        downloadTask.execute(lastUrl);
                    });

                    try {
                        URL url = new URL(lastUrl);
                        HttpURLConnection serverConnection = null;
                        BufferedReader reader = null;
                        serverConnection = (HttpURLConnection) url.openConnection();
                        serverConnection.setRequestMethod("GET");
                        serverConnection.setRequestProperty("User-Agent", "Mozilla/5.0");
                        InputStream inputStream = serverConnection.getInputStream();
                        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                        reader = new BufferedReader(inputStreamReader);
                        String line;

                        String logTag = "responsecod";

                        if (serverConnection.getResponseCode() == 200) {
                            Log.e(logTag, String.valueOf(serverConnection.getResponseCode()));
                        } else {
                            if (String.valueOf(serverConnection.getResponseCode()).contains("30")) {
                                redirected = true;
                            } else {
                                StyledToast.makeText(context, context.getResources().getString(R.string.nenhuma_lista_adicionada_toque_no_bot_o), StyledToast.STYLE_ALERT, 3).show();
                                context.sendBroadcast(new Intent("restore"));
                            }

                            Log.e(logTag, String.valueOf(serverConnection.getResponseCode()));
                        }

                        // As in downloadPlaylist, the body scan below decides the final value of
                        // redirected.
                        redirected = false;

                        while ((line = reader.readLine()) != null) {
                            Log.e("responsecod", String.valueOf(line));

                            if (line.contains("#EXTM3U") || line.contains("http")) {
                                redirected = false;
                                break;
                            } else {
                                redirected = true;
                            }
                        }
                        reader.close();
                        return;

                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                        StyledToast.makeText(context, context.getResources().getString(R.string.nenhuma_lista_adicionada_toque_no_bot_o), StyledToast.STYLE_ALERT, 3).show();
                        try {
                            cancelText.setEnabled(true);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        StyledToast.makeText(context, context.getResources().getString(R.string.nenhuma_lista_adicionada_toque_no_bot_o), StyledToast.STYLE_ALERT, 3).show();
                        try {
                            cancelText.setEnabled(true);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                    dismissLoading();
                }
            }).start();

            // After 15 s, a missing check file while the dialog is still showing means the direct
            // download produced nothing, so the task is cancelled and the DownloadManager route is
            // tried through retryDownload.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    File playlistFile = new File(checkDirPath + fileName);

                    // a dialog closed by cancel or restore ended the operation: no new download
                    if (!playlistFile.exists() && dialog.isShowing()) {
                        if (downloadTask != null && (downloadTask.getStatus() == AsyncTask.Status.PENDING || downloadTask.getStatus() == AsyncTask.Status.RUNNING)) {
                            downloadTask.cancel(true);
                            Toast.makeText(context, R.string.op_cancel, Toast.LENGTH_SHORT).show();
                        }
                        retryDownload();
                    }
                }
            }, 15000);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Shown as soon as the fetch is scheduled, before any result arrives.
        StyledToast.makeText(context, getResources().getString(R.string.down), StyledToast.STYLE_ALERT, Toast.LENGTH_LONG).show();
    }

    /**
     * Read by PlaylistImportTask when no channels are found: true broadcasts restore, false
     * retries over https.
     */
    boolean redirected = false;
    /**
     * Result of RedirectResolveTask; fetchPlaylist uses its own local value instead.
     */
    String lastUrl = "l";

    /**
     * Resolves the redirect on a background thread and starts PlaylistDownloadTask from
     * onPostExecute on the main thread; if the lookup throws, the input URL is used unchanged.
     */
    public class RedirectResolveTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            if (Looper.myLooper() == null) {
                Looper.prepare();
            } else {
                Looper.getMainLooper();
            }

            try {
                String urlString = params[0];
                lastUrl = resolveRedirect(urlString, urlString);
            } catch (Exception e) {
                e.printStackTrace();
                lastUrl = params[0];
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            downloadTask = new PlaylistDownloadTask();
            downloadTask.execute(lastUrl);

            Log.e("finalizado", lastUrl);
        }
    }

    private String resolveRedirect(String urlString, String lastUrl) {
        boolean checkedredirect = false;

        try {
            URL url = new URL(urlString);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(5000);
            conn.setInstanceFollowRedirects(false);
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/62.0.3202.94 Safari/537.36");
            conn.addRequestProperty("Accept-Language", "en-US,en;q=0.8");
            conn.addRequestProperty("Referer", "https://www.google.com/");

            conn.connect();

            System.out.println("Request URL ... " + lastUrl);

            int status = conn.getResponseCode();
            boolean redirect = (status == HttpURLConnection.HTTP_SEE_OTHER
                    || status == HttpURLConnection.HTTP_MOVED_PERM
                    || status == HttpURLConnection.HTTP_MOVED_TEMP);

            System.out.println("Response Code ... " + status);

            if (redirect) {
                checkedredirect = true;
                conn.setInstanceFollowRedirects(false);

                // new URL needs an absolute Location; a relative one throws MalformedURLException,
                // which the catch absorbs, and the original URL is returned.
                lastUrl = new URL(conn.getHeaderField("Location")).toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.e("redirect", String.valueOf(checkedredirect));

        return lastUrl;
    }

    /**
     * Non-cancelable spinner that dismissLoading closes; showAppsDialog shows it while the catalog
     * loads.
     */
    public void showProgressDialog() {
        String title = getString(R.string.pfavor);
        String message = getResources().getString(R.string.tips_loading);

        progressDialog = new ProgressDialog(context);

        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(false);
        progressDialog.setMax(100);
        progressDialog.setProgress(0);
        progressDialog.show();
    }

    /**
     * A null check covers calls made before any progress dialog has been created.
     */
    private void dismissLoading() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Limits the picker to .txt and .m3u names; this fragment gets the picked path from the
     * filepicker.broad broadcast, not from onActivityResult.
     */
    public void openFilePicker(Activity activity) {
        new MaterialFilePicker().withActivity(activity)
                .withRequestCode(1).withFilter(Pattern.compile(".*\\.txt$"))
                .withFilter(Pattern.compile(".*\\.m3u"))
                .withHiddenFiles(false).start();
    }

    /**
     * Sent by the failure paths. It resets the bars, then clicks cancel so the full teardown runs,
     * and shows an off-air toast.
     */
    BroadcastReceiver restoreReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            enableInputs();

            try {
                if (countProgress != null) {
                    countProgress.setVisibility(View.GONE);
                    downloadProgress.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            cancelText.performClick();
            Context fragmentContext = PlaylistAddFragment.this.context;
            StyledToast.makeText(fragmentContext, fragmentContext.getResources().getString(R.string.off_theair), StyledToast.STYLE_ALERT, 3).show();
        }
    };

    /**
     * Rewrites the playlist line by line: empty tvg-logo values and bare "#EXTINF:-1," lines get a
     * default logo, and the last group-title seen is copied into lines that lack one. The result
     * is written to targetFile as UTF-8, then PlaylistImportTask runs synchronously.
     */
    private void parsePlaylist(File sourceFile, final File targetFile) {
        if (dialog.isShowing()) {
            cancelText.setVisibility(View.INVISIBLE);
        }
        // Used as the group for lines that come before any group-title appears.
        String unknownGroupTitle = getResources().getString(R.string.default_catalog);
        groupTitle = null;

        StringBuilder playlistContentBuilder = new StringBuilder();
        String line;

        try {
            BufferedReader playlistFileReader = new BufferedReader(new FileReader(sourceFile));
            while ((line = playlistFileReader.readLine()) != null) {
                logoUrl = "http://imagemlogo";

                if (line.contains("tvg-name=\"\"radio=true")) {
                    line = line.replace("tvg-name=\"\"radio=true", "");
                }

                if (line.contains("tvg-logo=\"\"")) {
                    line = line.replace("tvg-logo=\"\"", "tvg-logo=\"https://images.example/logo/default.png\"");
                }

                // For example "#EXTINF:-1,News" becomes "#EXTINF:-1 tvg-logo=\"...\", News", so
                // the group step below takes the extinfTag branch.
                if (!line.contains("tvg-logo=") && line.contains(extinfWithComma)) {
                    line = line.replace(extinfWithComma, extinfNoComma + " tvg-logo=\"https://images.example/logo/default.png\", ");
                }

                if (line.contains("tvg-logo=")) {
                    line = line.replace("tvg-logo=\"\"", "tvg-logo=\"https://images.example/logo/default.png\"");
                }

                // A line with group-title only updates the current group. Other #EXTINF lines get
                // it inserted after the duration, so the line from the example above becomes
                // "#EXTINF:-1 group-title=\"X\" tvg-logo=...". The first line without a group only
                // sets the default and is not itself changed.
                if (line.contains(groupTitleTag)) {
                    Pattern pattern = Pattern.compile(groupTitleTag + "\"([^\"]*)\"");
                    Matcher matcher = pattern.matcher(line);
                    while (matcher.find()) {
                        groupTitle = matcher.group(1);
                    }
                } else {
                    if (groupTitle == null) {
                        groupTitle = unknownGroupTitle;
                    } else {
                        if (line.contains(extinfWithComma)) {
                            line = line.replaceFirst(extinfWithComma, extinfNoComma + " " + groupTitleTag + "\"" + groupTitle + "\",");
                        } else if (line.contains(extinfTag)) {
                            line = line.replaceFirst(extinfTag + "([^ ,]*)", extinfPrefix + "$1 " + groupTitleTag + "\"" + groupTitle + "\"");
                        }
                    }
                }
                // Lines that are not #EXTINF, such as stream URLs, are appended unchanged.
                playlistContentBuilder.append(line + '\n');
            }
            playlistFileReader.close();
        } catch (IOException e) {
        }

        playlistContent = playlistContentBuilder.toString();

        try {
            Writer playlistFileWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(targetFile), "UTF-8"));

            try {
                playlistFileWriter.write(playlistContent);
            } finally {
                playlistFileWriter.close();
                try {
                    enableInputs();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Calls doInBackground directly, so the import runs on the current thread before
                // parsePlaylist returns, and none of the AsyncTask callbacks run.
                new PlaylistImportTask().doInBackground();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Run by downloadReceiver: parses the DownloadManager file from the public Downloads folder
     * into the check folder, then hides the bars; if the file is absent, nothing happens.
     */
    @SuppressLint("StaticFieldLeak")
    public class PlaylistParseTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (Looper.myLooper() == null) {
                Looper.prepare();
            } else {
                Looper.getMainLooper();
            }

            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);
            File destinationFile = new File(checkDirPath + fileName);
            if (file.exists()) {

                enableInputs(); // Ative as entradas de texto novamente

                parsePlaylist(file, destinationFile);

                try {
                    countProgress.setVisibility(View.GONE);
                    downloadProgress.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }


    /**
     * Parses the check file in place, or shows the invalid-URL toast when it is absent.
     */
    @SuppressLint("StaticFieldLeak")
    public class PlaylistReloadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (Looper.myLooper() == null) {
                Looper.prepare();
            } else {
                Looper.getMainLooper();
            }

            File file = new File(checkDirPath + fileName);
            if (file.exists()) {
                parsePlaylist(file, file);
            } else {
                enableInputs(); // Ative as entradas de texto novamente
                Toast.makeText(context, R.string.invalid_url, Toast.LENGTH_SHORT).show();
            }
            return null;
        }
    }


    /**
     * Counts the parsed playlist. With channels, it animates the count, closes the dialog and
     * stores the row two seconds later; with none, it retries over https or broadcasts restore.
     */
    @SuppressLint("StaticFieldLeak")
    public class PlaylistImportTask extends AsyncTask<Void, Void, Void> {

        /**
         * Row to scroll to after the save; it stays 0, meaning no scroll, when no link matches
         * trimmedUrl.
         */
        int playlistIndex = 0;

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (Looper.myLooper() == null) {
                Looper.prepare();
            } else {
                Looper.getMainLooper();
            }

            // Adds this file's #EXTINF lines to channelCount and its links to linkCount;
            // channelCount was reset in fetchPlaylist.
            parseLogos(checkDirPath, fileName);

            mListPlaylist.clear();

            if (channelCount >= 1) {
                try {
                    countText.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final String datain = TimeUtils.currentDate();

                // Counts from 0 to linkCount over 1.5 s in clickHint. Each update posts a dismiss
                // 1.5 s later, guarded by isShowing, so only the first run closes the dialog and
                // frees addInProgress.
                ValueAnimator countAnimator = ValueAnimator.ofInt(0, linkCount);
                countAnimator.setDuration(1500);
                countAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        clickHint.setText(animation.getAnimatedValue().toString());

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (dialog.isShowing()) {
                                    addLabel.setVisibility(View.VISIBLE);
                                    cancelText.setVisibility(View.VISIBLE);
                                    fabpasta.setVisibility(View.VISIBLE);
                                    dialog.dismiss();
                                    addInProgress = 0;
                                }
                            }
                        }, 1500);
                    }
                });
                countAnimator.start();

                // The two-second delay lets the count animation finish before the row is saved.
                // The success branch stores resolvedUrl as the link, and the catch branch repeats
                // the save with url.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        try {
                            SharedPreferences sharedPreferences = context.getSharedPreferences("id", 0);
                            int idInputUser = sharedPreferences.getInt("id", 0) + 1;

                            channelActions.addPlaylist(context, db, idInputUser, playlistName, logoValue, resolvedUrl,
                                    String.valueOf(linkCount) + " " + getString(R.string.itens_list), fileName, datain);
                            try {
                                context.unregisterReceiver(downloadReceiver);
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                            linkCount = 0;
                            downloadProgress.setProgress(0);
                            SharedPreferences.Editor editor = context.getSharedPreferences("id", 0).edit();
                            editor.putInt("id", idInputUser);
                            editor.apply();
                            // The copy in the playlist folder is kept after the row is stored.
                            savePlaylistCopy();

                        } catch (Exception e) {
                            SharedPreferences sharedPreferences = context.getSharedPreferences("id", 0);
                            int idInputUser = sharedPreferences.getInt("id", 0) + 1;

                            channelActions.addPlaylist(context, db, idInputUser, playlistName, logoValue, url,
                                    String.valueOf(linkCount) + " " + getString(R.string.itens_list), fileName, datain);
                            try {
                                context.unregisterReceiver(downloadReceiver);
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                            linkCount = 0;
                            SharedPreferences.Editor editor = context.getSharedPreferences("id", 0).edit();
                            editor.putInt("id", idInputUser);
                            editor.apply();


                            savePlaylistCopy();
                        }
                        mListPlaylist = db.getAllChannels();
                        int size = mListPlaylist.size();
                        for (int i = 0; i < size; i++) {
                            if (mListPlaylist.get(i).getLink().equals(trimmedUrl)) {
                                playlistIndex = i;
                                break;
                            }
                        }

                        new Handler().postDelayed(() -> refreshListAndScroll(playlistIndex), 500);
                    }
                }, 2000);
            } else {
                failCount++;

                if (redirected) {
                    context.sendBroadcast(new Intent("restore"));
                } else {
                    if (url.contains("http://")) {
                        url = url.replaceAll("http://", "https://");

                        retryDownload();
                    }
                }
                if (failCount == 2) {
                    context.sendBroadcast(new Intent("restore"));
                    cancelText.setVisibility(View.VISIBLE);
                }

                Log.e("valuecount", String.valueOf(failCount));
            }

            return null;
        }
    }


    // Counts channels and links and collects the playlist logo
    private void parseLogos(String dirPath, String fileName) {
        // Counts http-style links in non-comment lines into linkCount and #EXTINF lines into
        // channelCount, and collects the pltv-logo values of #PLAYLISTV: lines. When no logo line
        // exists, logoValue ends as the builder's empty text, not the default set here.
        logoValue = "http://imagemlogo";

        StringBuilder logoValueBuilder = new StringBuilder();
        String linha;
        try {
            BufferedReader reader = new BufferedReader(new FileReader(dirPath + fileName));
            while ((linha = reader.readLine()) != null) {
                if (linha.startsWith("#EXTINF:")) {
                    channelCount++;
                    continue;
                }
                // Counted before the logo checks, so stream lines are counted even though they
                // then leave through the final continue.
                if (linha.contains("://") && !linha.startsWith("#")) linkCount++;

                if (linha.startsWith("#PLAYLISTV:") && linha.contains("pltv-logo=")) {
                    Pattern pattern = Pattern.compile("pltv-logo=\"([^\"]*)\"");
                    Matcher matcher = pattern.matcher(linha);
                    while (matcher.find()) {
                        logoValue = matcher.group(1);
                    }
                } else if (linha.startsWith("#EXTINF:") && linha.contains("tvg-logo=\"\"")) {
                    Pattern pattern = Pattern.compile("tvg-logo=\"\"\"([^\"]*)\"");
                    Matcher matcher = pattern.matcher(linha);
                    while (matcher.find()) {
                        logoValue = matcher.group(1);
                    }
                } else {
                    continue;
                }

                // Every logo value found is appended, so a file with two #PLAYLISTV: logo lines
                // yields both values joined together.
                logoValueBuilder.append(logoValue);
            }

            reader.close();
        } catch (IOException e) {
        }

        try {
            logoValue = logoValueBuilder.toString();
            Log.e("imagemlogo", logoValue);
        } catch (Exception e) {
            logoValue = "http://imagemlogo";
            Log.e("imagemlogo", "http://imagemlogo");
            e.printStackTrace();
        }
    }

    /**
     * Uses views created by showAddDialog, so it must only run after the add dialog has been
     * built.
     */
    public void disableInputs() {
        edtname.setEnabled(false);
        edturl.setEnabled(false);
        addLabel.setEnabled(false);
    }

    public void enableInputs() {
        edtname.setEnabled(true);
        edturl.setEnabled(true);
        addLabel.setEnabled(true);
    }

    /**
     * getPackageInfo throws NameNotFoundException for a missing package. The answer is kept in the
     * installed field, so the NullPointerException path returns the previous answer.
     */
    private boolean isAppInstalled(String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            try {
                pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                installed = true;
            } catch (PackageManager.NameNotFoundException e) {
                installed = false;
            }
        } catch (
                NullPointerException npe) {
            npe.printStackTrace();
        }
        return installed;
    }

    /**
     * Requests the primary catalog and, on error, the fallback one. Each JSON object becomes a
     * LinkItem from its title, link and subt keys, and entries missing a key are skipped. Volley
     * delivers the callbacks on the main thread, where the adapter is notified.
     */
    private void loadApps() {
        apps = new ArrayList<>();
        JsonArrayRequest appsRequest = new JsonArrayRequest(onedriveUrl, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.d(VolleyLog.TAG, response.toString());
                dismissLoading();
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject appObject = response.getJSONObject(i);
                        LinkItem item = new LinkItem();
                        item.setName(appObject.getString("title"));
                        item.setUrl(appObject.getString("link"));
                        item.setLabel(appObject.getString("subt"));
                        apps.add(item);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                appsAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(VolleyLog.TAG, "Error: " + error.getMessage());
                dismissLoading();
                // retry with the fallback catalog
                JsonArrayRequest fallbackRequest = new JsonArrayRequest(catalogUrl, new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d(VolleyLog.TAG, response.toString());
                        dismissLoading();
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject appObject = response.getJSONObject(i);
                                LinkItem item = new LinkItem();
                                item.setName(appObject.getString("title"));
                                item.setUrl(appObject.getString("link"));
                                item.setLabel(appObject.getString("subt"));
                                apps.add(item);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        appsAdapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError fallbackError) {
                        VolleyLog.d(VolleyLog.TAG, "Error: " + fallbackError.getMessage());
                        dismissLoading();
                    }
                });
                appController.getInstance().addToRequestQueue(fallbackRequest);
            }
        });
        appController.getInstance().addToRequestQueue(appsRequest);
    }

    /**
     * loadApps creates the apps list before AppsAdapter wraps it, so the adapter holds the same
     * list the responses later fill.
     */
    private void showAppsDialog() {
        appsDialog = new Dialog(getActivity());
        appsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        appsDialog.setContentView(R.layout.custom_apps);
        appsList = appsDialog.findViewById(R.id.listapps);
        loadApps();
        showProgressDialog();
        appsAdapter = new AppsAdapter(getActivity(), apps);
        appsList.setAdapter(appsAdapter);
        appsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                AppsAdapter.selectedPosition = position;
                appsAdapter.notifyDataSetChanged();
                // The link field holds a package name: an installed app is launched, otherwise its
                // store page opens through a market URI, falling back to the web listing when no
                // app handles market links.
                String packageName = apps.get(position).getUrl();
                boolean isInstalled = isAppInstalled(packageName);
                try {
                    if (isInstalled) {
                        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                        if (launchIntent != null) {
                            startActivity(launchIntent);
                        }
                    } else {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + packageName)));
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                        }
                    }
                } catch (NullPointerException e) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + packageName)));
                    } catch (ActivityNotFoundException e2) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                    }
                }
            }
        });
        // The 500 ms delay puts the apps dialog on screen after the progress spinner.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                appsDialog.show();
            }
        }, 500);
    }

    /**
     * Handles the storage request by opening the picker; the copy request starts downloadPlaylist
     * with resolvedUrl only when no check file exists yet.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_STORAGE:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openFilePicker(getActivity());
                    Log.e("permissão  brake", "brake");
                } else {
                    Toast.makeText(context, R.string.permitir_consiga, Toast.LENGTH_SHORT).show();
                }

                break;
            case REQUEST_CODE_COPY:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    File file = new File(context.getCacheDir() + "/check/", fileName);
                    if (!file.exists()) {
                        downloadPlaylist(resolvedUrl);
                    }
                } else {
                    Toast.makeText(context, R.string.permitir_consiga, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
        }
    }

    /**
     * Removes the finished id, and once no ids remain parses the downloaded file synchronously and
     * posts notification 455.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Declared as Long so downloadIds.remove matches the id value instead of treating
                // it as a list index.
                Long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                Log.e("IN", downloadId + "");
                downloadIds.remove(downloadId);

                if (downloadIds.isEmpty()) {
                    Log.e("INSIDE", downloadId + "");
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                            .setSmallIcon(org.galvovel.masteriptv.R.mipmap.ic_launcher)
                            .setContentTitle(getString(org.galvovel.masteriptv.R.string.iptv))
                            .setContentText(getString(org.galvovel.masteriptv.R.string.succes));
                    new PlaylistParseTask().doInBackground();

                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (notificationManager != null) {
                        notificationManager.notify(455, builder.build());
                    }
                }
            } catch (Exception e) {
                // Any failure while handling the completion only hides the progress bars.
                countProgress.setVisibility(View.GONE);
                downloadProgress.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Fills the dialog from the clipboard like showAddDialog does, but only for text containing
     * "://" and only once the dialog fields exist.
     */
    private void resolveLinks() {
        if (edtname != null && edturl != null) {
            ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboardManager != null && clipboardManager.hasPrimaryClip()) {
                String clipboardContent = String.valueOf(clipboardManager.getPrimaryClip().getItemAt(0).getText());
                if (clipboardContent.contains("://")) {
                    edturl.setText("");
                    edturl.setText(clipboardContent);
                    if (clipboardContent.endsWith("/")) {
                        clipboardContent = clipboardContent.substring(0, clipboardContent.length() - 1);
                    }
                    edtname.setText(clipboardContent.substring(clipboardContent.lastIndexOf("/") + 1));
                }
            }
        }
    }

    /**
     * Index 0 reloads the list without scrolling before the clipboard is read again.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshListAndScroll(0);
        resolveLinks();
    }

    /**
     * Each unregister has its own try, so a receiver that was never registered, such as
     * downloadReceiver before any Add tap, does not stop the others from being removed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            context.unregisterReceiver(downloadReceiver);
        } catch (Exception e) {
        }
        try {
            context.unregisterReceiver(filePickerReceiver);
        } catch (Exception e) {
        }
        try {
            context.unregisterReceiver(restoreReceiver);
        } catch (Exception e) {
        }
    }


}
