/*
 * Backs a list of saved favourite channels: getView fills each recycled row with the item's
 * thumbnail, title, group and a relative "added" date, and wires up the delete and play actions.
 * Playing can pass through a parental-password dialog, then reaches a bottom sheet that offers
 * in-app players or outside player apps chosen by package name, each given the link as video.
 * filter narrows the shown list using a full copy taken in the constructor. The password dialog
 * and the sheet live in fields, so playFromSheet relies on showPlayerChooser having built the
 * sheet first.
 */
package org.galvovel.masteriptv.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import lib.toast.styled.widget.StyledToast;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.galvovel.masteriptv.PdoAPP.Pmp4;
import org.galvovel.masteriptv.R;
import org.galvovel.masteriptv.TimeUtils;
import org.galvovel.masteriptv.ccst.media.MediaItem;
import org.galvovel.masteriptv.HlsPlayerActivity;
import org.galvovel.masteriptv.ccst.player.SearchState;
import org.galvovel.masteriptv.data.ChannelActions;
import org.galvovel.masteriptv.data.FavoriteItem;
import org.galvovel.masteriptv.data.FavoritesDatabase;
import org.galvovel.masteriptv.fragment.FavoritesFragment;
import org.galvovel.masteriptv.util.ImageLoader;

public class FavoritesAdapter extends BaseAdapter {
    private Fragment fragment;
    /**
     * Static, so each new adapter replaces the inflater every instance shares; the constructor
     * assigns it through this.
     */
    private static LayoutInflater inflater; //Inflater
    /**
     * The caller's own list is shown and changed in place: filter clears and refills this same
     * reference, so the caller sees the filtered contents too.
     */
    private List<FavoriteItem> items;
    private static final String MP4_FORMAT = "mp4";
    private Context context; //Contexto
    private EditText passField;
    private Dialog passDialog;
    private BottomSheetDialog playerSheet;
    private FavoritesDatabase dbHelper;
    /**
     * Snapshot of the items at construction; filter always rebuilds from it, so entries added to
     * the caller's list later never come back after a filter.
     */
    private ArrayList<FavoriteItem> allItems;
    /**
     * Day number of the current date, set when a row is first inflated and compared with each
     * item's stored day number in getView.
     */
    private int today;
    private BottomSheetBehavior behavior;

    /**
     * Result of the latest isPackageInstalled lookup, kept in the adapter between calls.
     */
    private boolean packageFound;
    private ChannelActions channelActions = new ChannelActions();

    public FavoritesAdapter(Context context, List<FavoriteItem> items, Fragment fragment) {
        this.context = context;
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.fragment = fragment;

        // Copied before any filtering, so clearing items in filter cannot lose entries.
        allItems = new ArrayList<FavoriteItem>();
        allItems.addAll(items);

    }

    public static String defaultImageUrl = "https://media.example/images/background.jpg";

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when filter reorders or drops
        // rows.
        return position;
    }


    /**
     * Caches the row's view lookups; it is stored as the row's tag so a recycled row skips
     * findViewById.
     */
    private static class ViewHolder {
        private ImageView thumbnail;
        private TextView nameText;
        private TextView linkText;
        private TextView groupText;
        private TextView dateText;
        private LinearLayout clickLayout;
        private FloatingActionButton deleteButton;
        private com.robertlevonyan.views.customfloatingactionbutton.FloatingActionButton openButton;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A row is inflated only when the list has none to recycle; the holder is attached with
        // setTag here and read back with getTag in the else branch.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_tela_recentes_fav, null);
            holder = new ViewHolder();
            holder.thumbnail = convertView.findViewById(R.id.imageView);
            holder.nameText = convertView.findViewById(R.id.tv_nomelista);
            holder.linkText = convertView.findViewById(R.id.tv_linklista);
            holder.groupText = convertView.findViewById(R.id.txgroup);
            holder.dateText = convertView.findViewById(R.id.txdata);
            holder.clickLayout = convertView.findViewById(R.id.llclick);
            holder.deleteButton = convertView.findViewById(R.id.fabdelete);
            holder.openButton = convertView.findViewById(R.id.fabopen);
            // dbHelper and today are set only on inflation, which always happens before any row's
            // delete button can be clicked.
            dbHelper = new FavoritesDatabase(context);
            today = TimeUtils.dayNumber(TimeUtils.currentDate());

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }


        // Values are read fresh on every bind because a recycled row may have shown another item.
        FavoriteItem item = items.get(position);
        item.getId();
        final String title = item.getTitle();
        final String image = item.getImage();
        final String link = item.getLink();
        final String linklistas = item.getLinklistas();
        final String group = item.getGroup();
        String data = item.getData();
        final TextView nameText = holder.nameText;
        final TextView linkText = holder.linkText;
        TextView groupText = holder.groupText;
        TextView dateText = holder.dateText;
        LinearLayout clickLayout = holder.clickLayout;

        // A stored value of "parental-sempass" means no parental password is set; any other value
        // is the password itself, compared as typed in showPasswordDialog.
        final SharedPreferences passPrefs = context.getSharedPreferences(
                "parental-pass", Context.MODE_PRIVATE);
        final String parentalPass = passPrefs.getString(
                "parental-ativado", "parental-sempass");

        final SharedPreferences parentalPrefs = context.getSharedPreferences(
                "parental", Context.MODE_PRIVATE);
        // The "parental" preferences are keyed by title; a channel counts as locked only when the
        // value stored under its title equals that title, and "none" is the default.
        String parentalStatus = parentalPrefs.getString(title, "none");

        ImageButton deleteButton = holder.deleteButton;
        com.robertlevonyan.views.customfloatingactionbutton.FloatingActionButton open = holder.openButton;

        open.setFabText(context.getString(R.string.assistir));
        open.setFabIcon(context.getResources().getDrawable(R.drawable.ic_live_tv_black_24dp));

        // setElevation exists only from Lollipop on, so older devices keep the button's default
        // look.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            open.setElevation(6);
        }

        // Deletes by title, then asks the fragment to redraw from that position; the fragment must
        // be a FavoritesFragment or the cast throws ClassCastException.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                channelActions.removeFavorite(context, dbHelper, title);
                ((FavoritesFragment) fragment).showFavorites(position);
            }
        });


        // With no password set the sheet opens at once; with one set, only a locked channel asks
        // for it first. The image goes in twice, once as background, and "123null" is passed as
        // posiName.
        clickLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (parentalPass.equals("parental-sempass")) {

                    showPlayerChooser(context, title, image, link, linklistas, group, image, "123null");

                } else {
                    if (parentalStatus.equals(title)) {
                        showPasswordDialog(context, title, image, link, linklistas, group, image, "123null");
                    } else {

                        showPlayerChooser(context, title, image, link, linklistas, group, image, "123null");

                    }
                }
            }
        });
        // Same choice as the row click, so tapping the row or the open button leads to the same
        // path.
        open.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (parentalPass.equals("parental-sempass")) {
                    showPlayerChooser(context, title, image, link, linklistas, group, image, "123null");

                } else {
                    if (parentalStatus.equals(title)) {

                        showPasswordDialog(context, title, image, link, linklistas, group, image, "123null");

                    } else {

                        showPlayerChooser(context, title, image, link, linklistas, group, image, "123null");
                    }
                }
            }
        });


        // Setting all values in listview
        ImageLoader.loadImage(context, image, "", holder.thumbnail);


        nameText.setText(title);
        // The link is never shown; the row displays only title, group and date.
        linkText.setVisibility(View.GONE);
        groupText.setText(group);


        // The stored "yyyy/MM/dd" date becomes a day number, so subtracting it from today gives
        // the days between them.
        int addedDay = TimeUtils.dayNumber(data);


        // Show how long ago the item was added
        if (today - addedDay >= 50) {
            // The checks run in this order, so a gap of 50 days or more always gets the fixed
            // m_tempo text; for example today 100 and added 40 gives 60.
            dateText.setText(context.getString(R.string.adicionadoha) + " " + context.getString(R.string.m_tempo));
        } else if (today - addedDay == 1) {
            dateText.setText(context.getString(R.string.add_str) + " " + context.getString(R.string.ontem));

        } else if (today == addedDay) {
            dateText.setText(context.getString(R.string.add_str) + " " + context.getString(R.string.hoje));

        } else if (today - addedDay == 2) {
            dateText.setText(context.getString(R.string.add_str) + " " + context.getString(R.string.anteon));
        } else if (today - addedDay >= 3) {

            // Gaps of 3 to 49 days show the number itself; for example today 100 and added 93
            // prints the adicionadoha text, then 7, then the dias text.
            dateText.setText(context.getString(R.string.adicionadoha) + " " + (today - addedDay) + " " + context.getString(R.string.dias));
        } else {
            // a date after today: no day line, not the one a recycled row showed
            dateText.setText("");
        }


        return convertView;

    }

    /**
     * Both the query and each title are lowercased with the default locale, so matching ignores
     * case; for example "new" matches "News 24".
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        items.clear();
        // An empty query restores every item; otherwise titles are kept in allItems order when
        // they contain the query, and notifyDataSetChanged redraws the list.
        if (charText.length() == 0) {
            if (charText.equals("")) {
                items.addAll(allItems);
            }
        } else {
            for (FavoriteItem s : allItems) {
                if (s.getTitle().toLowerCase(Locale.getDefault()).contains(charText)) {
                    items.add(s);
                }
            }
        }
        notifyDataSetChanged();
    }


    /**
     * Called from the sheet: subTitle receives the group from getView, backImage the image again
     * and posiName "123null".
     */
    public void playFromSheet(final String link,
                              final String title,
                              String subTitle, final String sublinklista, final String image, String backImage, String posiName,
                              View view) {

        // The sheet must already exist from showPlayerChooser; it is closed before the player
        // activity starts.
        if (playerSheet.isShowing())
            playerSheet.dismiss();

        String contentType = "video/*";
        if (link.contains(".mp4"))
            contentType = "video/mp4";
        else if (link.contains(".m3u8"))
            contentType = "video/mp4; codecs=\"avc1.640029, mp4a.40.2\"";


        MediaItem media = new MediaItem();
        media.setMovieUrls(link);
        media.setTitle(title);
        media.setSubtitle(subTitle);
        media.setStudio("");
        media.addImage(image);
        media.addImage(backImage);
        media.setContentType(contentType);
        media.setPosiName(posiName);
        media.setLinkList(sublinklista);

        // Starts with position -1 and not a saved position.
        media.setPosition(-1);

        Intent playerIntent;
        // Links containing ".m3u8" go to SearchState, and every other link goes to HlsPlayerActivity.
        if(link.contains(".m3u8")){
            playerIntent = new Intent(context, SearchState.class);

        }else{
            playerIntent = new Intent(context, HlsPlayerActivity.class);

        }

        // The media travels as a bundle, with shouldStart set to false for the receiving activity.
        playerIntent.putExtra("media", media.toBundle());
        playerIntent.putExtra("shouldStart", false);
        context.startActivity(playerIntent);

    }

    public void showPasswordDialog(final Context context,
                                   final String title,
                                   final String image,
                                   final String link,
                                   final String linklistas,
                                   final String group,
                                   final String bgImageUrl,
                                   final String posiName) {

        // The password is read again when the dialog opens, so a change made since the row was
        // bound is honoured.
        final SharedPreferences passPrefs = context.getSharedPreferences(
                "parental-pass", Context.MODE_PRIVATE);
        final String parentalPass = passPrefs.getString(
                "parental-ativado", "parental-sempass");

        passDialog = new Dialog(context);
        passDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        passDialog.setContentView(R.layout.custom_check_pass);

        passField = passDialog.findViewById(R.id.edtedt);
        FloatingActionButton ok = passDialog.findViewById(R.id.fabok);

        ok.setOnClickListener(v -> {
            // Trimmed, so leading or trailing spaces typed by the user do not affect the
            // comparison.
            String enteredPass = passField.getText().toString().trim();

            if (enteredPass.isEmpty()) {
                passField.setError(this.context.getString(R.string.vererro));
            }

            // A match closes the dialog and opens the player sheet; a mismatch shows an error and
            // a toast but leaves the dialog open for another try.
            if (enteredPass.equals(parentalPass)) {
                if (passDialog.isShowing()) {
                    passDialog.dismiss();
                }

                // Uses the adapter's own context rather than the context parameter.
                showPlayerChooser(this.context, title, image, link, linklistas, group, bgImageUrl, posiName);

            } else {
                passField.setError(this.context.getString(R.string.errorpass));
                Toast.makeText(context, R.string.parent_avis, Toast.LENGTH_SHORT).show();
            }
        });

        passDialog.show();
    }


    @SuppressLint("InflateParams")
    public void showPlayerChooser(final Context context, final String title, final String image,
                                  final String link, final String linklistas, final String group,
                                  final String bgImageUrl, final String posiName) {

        // A new sheet is built on every call and replaces the field, so playFromSheet always
        // dismisses the latest one.
        playerSheet = new BottomSheetDialog(context);
        playerSheet.setContentView(R.layout.fragment_bottom_sheet_dialog);

        LinearLayout appPlayer = playerSheet.findViewById(R.id.txappplayer);
        LinearLayout appPlayerChrome = playerSheet.findViewById(R.id.txappplayerchrome);
        LinearLayout appPlayerMx = playerSheet.findViewById(R.id.txmx);
        LinearLayout appPlayerMxPro = playerSheet.findViewById(R.id.txmxpro);
        LinearLayout appPlayerAll = playerSheet.findViewById(R.id.txallformat);
        LinearLayout appPlayerBS = playerSheet.findViewById(R.id.txbsplayer);
        LinearLayout appPlayerChooser = playerSheet.findViewById(R.id.txescolher);


        // This option plays inside the app through playFromSheet, which picks the activity by link
        // type.
        appPlayerChrome.setOnClickListener(v -> {

            playFromSheet(link, title, group, linklistas, image, bgImageUrl, posiName, v);


        });
        appPlayer.setOnClickListener(new View.OnClickListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {

                // Passes the item's group, which getView gives, as the category argument.
                openCategory(context, title, image, link, linklistas, group);
            }
        });

        // Each outside-player option follows one pattern: if the package is installed, send it the
        // link; any failure is only printed; if it is missing, point the user to the store
        // listing.
        appPlayerMx.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                if (isPackageInstalled("com.mxtech.videoplayer.ad")) {

                    try {
                        openInPackage(context, "com.mxtech.videoplayer.ad", link);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {

                    promptInstall(context, "com.mxtech.videoplayer.ad");
                }

            }
        });

        LinearLayout appPlayerCast = playerSheet.findViewById(R.id.txcast);
        LinearLayout appPlayerVlc = playerSheet.findViewById(R.id.txvlc);

        appPlayerCast.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                if (isPackageInstalled("de.stefanpledl.localcast")) {

                    // This option alone gets the link after one redirect lookup, so the cast
                    // app receives the final URL when the server answers 301, 302 or 303. The
                    // lookup is network work, so it runs on its own thread, not the UI thread.
                    new Thread(() -> {
                        try {
                            // resolveRedirect returns the link itself when no redirect is found,
                            // so the cast app always gets some URL.
                            openInPackage(context, "de.stefanpledl.localcast", resolveRedirect(link, link));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }).start();

                } else {

                    promptInstall(context, "de.stefanpledl.localcast");
                }

            }
        });

        appPlayerVlc.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                if (isPackageInstalled("org.videolan.vlc")) {

                    try {
                        openInPackage(context, "org.videolan.vlc", link);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {

                    promptInstall(context, "org.videolan.vlc");
                }

            }
        });

        appPlayerMxPro.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                if (isPackageInstalled("com.mxtech.videoplayer.pro")) {

                    try {
                        openInPackage(context, "com.mxtech.videoplayer.pro", link);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {

                    promptInstall(context, "com.mxtech.videoplayer.pro");
                }

            }
        });

        appPlayerAll.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                if (isPackageInstalled("video.player.videoplayer")) {

                    try {
                        openInPackage(context, "video.player.videoplayer", link);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {

                    promptInstall(context, "video.player.videoplayer");
                }

            }
        });

        appPlayerBS.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                if (isPackageInstalled("com.bsplayer.bspandroid.free")) {

                    try {
                        openInPackage(context, "com.bsplayer.bspandroid.free", link);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {

                    promptInstall(context, "com.bsplayer.bspandroid.free");
                }

            }
        });

        // No package is set, so the system chooses a player; when no installed app handles video,
        // the exception is caught and nothing opens.
        appPlayerChooser.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                Uri uri = Uri.parse(link);
                intent.setDataAndType(uri, "video/*");
                try {
                    FavoritesAdapter.this.context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });


        playerSheet.show();

    }


    /**
     * Saves savedCateg in the "categ" preferences, while the "categ" extra carries linklistas;
     * unlike openCategory it also sends the id and adds no task flag.
     */
    private void openPlayer(int id,
                            String title,
                            String image,
                            String link,
                            String linklistas,
                            String savedCateg) {

        SharedPreferences.Editor editor = context.getSharedPreferences("categ", Context.MODE_PRIVATE).edit();
        editor.putString("categ", savedCateg);
        editor.apply();


        Intent i = new Intent(context, Pmp4.class);
        i.putExtra("id", id);
        i.putExtra("titulo", title);
        i.putExtra("imagem", image);
        i.putExtra("link", link);
        i.putExtra("categ", linklistas);
        context.startActivity(i);

    }

    /**
     * Runs when the in-app player option is picked; the group lands in the "categ" preferences,
     * while the "categ" extra gets linklistas.
     */
    private void openCategory(Context context,
                              String title,
                              String image,
                              String link,
                              String linklistas,
                              String savedCateg) {

        SharedPreferences.Editor editor = context.getSharedPreferences("categ", Context.MODE_PRIVATE).edit();
        editor.putString("categ", savedCateg);
        editor.apply();


        Intent i = new Intent(context, Pmp4.class);
        i.putExtra("titulo", title);
        i.putExtra("imagem", image);
        i.putExtra("link", link);
        i.putExtra("categ", linklistas);
        // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);

    }

    private void openInPackage(Context context, String pkg, String link) {

        Intent intent = new Intent(
                android.content.Intent.ACTION_VIEW);
        Uri uri = Uri.parse(link);
        // setPackage limits the view intent to that one app; if it cannot handle the link,
        // startActivity throws ActivityNotFoundException, which the callers catch as Exception.
        intent.setPackage(pkg);

        intent.setDataAndType(uri, "video/*");
        context.startActivity(intent);
    }

    private void promptInstall(Context context, String pkg) {

        StyledToast.makeText(context, context.getResources().getString(R.string.instale) + " " + context.getString(R.string.player), StyledToast.DEFAULT_STYLE, Toast.LENGTH_SHORT).show();


        // The market scheme is tried first; when no store app handles it, the catch falls back to
        // the store's web page for the same package id.
        Uri marketUri = Uri.parse("market://details?id=" + pkg);
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        // FLAG_ACTIVITY_NEW_DOCUMENT is added only from Lollipop on; NO_HISTORY and MULTIPLE_TASK
        // are added on every version.
        marketIntent.addFlags((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT : 0)
                | Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            context.startActivity(marketIntent);
        } catch (ActivityNotFoundException x) {
            Intent webIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + pkg));
            context.startActivity(webIntent);

        }
    }

    private boolean isPackageInstalled(String pkg) {

        try {
            PackageManager pm = context.getPackageManager();
            try {
                // getPackageInfo throws NameNotFoundException when the package is not installed,
                // which is how "missing" is detected.
                pm.getPackageInfo(pkg,
                        PackageManager.GET_ACTIVITIES);
                packageFound = true;
            } catch (PackageManager.NameNotFoundException e) {
                packageFound = false;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return packageFound;
    }

    private String resolveRedirect(String url, String OldUrl) {
        URL newUrl;
        HttpURLConnection con;
        String NewUrl = null;
        boolean redirect = false;

        try {
            newUrl = new URL(url);
            con = (HttpURLConnection) newUrl.openConnection();
            // Reads that stall for more than 5000 ms fail, and the exception is caught below.
            con.setReadTimeout(5000);
            // Automatic following is off, so the 3xx response and its Location header stay visible
            // instead of being replaced by the target's answer.
            con.setInstanceFollowRedirects(false);

            // The browser-like headers are sent so the server answers as it would to a desktop
            // browser.
            con.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/62.0.3202.94 Safari/537.36");
            con.addRequestProperty("Accept-Language", "en-US,en;q=0.8");
            con.addRequestProperty("Referer", "https://www.google.com/");
            con.connect();

            System.out.println("Request URL ... " + OldUrl);

            int responseCode = con.getResponseCode();
            // Only 301, 302 and 303 count as redirects; any other code, 307 and 308 included,
            // leaves redirect false.
            redirect = responseCode == HttpURLConnection.HTTP_MOVED_PERM
                    || responseCode == HttpURLConnection.HTTP_MOVED_TEMP || responseCode == HttpURLConnection.HTTP_SEE_OTHER;

            System.out.println("Response Code ... " + responseCode);

            if (redirect) {

                // get redirect url from "location" header field
                String location = con.getHeaderField("Location");
                con.setInstanceFollowRedirects(false);

                // new URL throws on a relative or missing Location, and the catch then leaves
                // NewUrl null.
                NewUrl = new URL(location).toString();
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

        Log.e("redirect", String.valueOf(redirect));

        // Only one hop is followed: a 302 pointing to another address returns that address, while
        // a 200 reply or any failure returns OldUrl unchanged.
        return NewUrl != null ? NewUrl : OldUrl;
    }
}
