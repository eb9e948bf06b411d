/*
 * Backs a list of recently watched channels, binding each PositionedItem into a row with its
 * title, group, list label, thumbnail and a day line that says how long ago it was watched.
 * Tapping a row or its open button may first pass through a parental password dialog, then shows a
 * bottom sheet of playback choices. Those choices start in-app screens, hand the link to a given
 * external player by package name, or let Android pick any video handler; a missing player sends
 * the user to the store. filter narrows the rows by title, rebuilding them from a copy of the
 * entries taken at construction. Some state lives in fields that later calls read: getView sets db
 * and today, checkParentalPassword sets passDialog and passField, and showPlayerChooser sets
 * playerSheet.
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

import lib.letter.icon.LetterIcon;
import lib.letter.icon.color.ColorPalette;
import lib.toast.styled.widget.StyledToast;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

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
import org.galvovel.masteriptv.data.PositionedItem;
import org.galvovel.masteriptv.data.RecentDatabase;
import org.galvovel.masteriptv.fragment.RecentsFragment;

public class RecentsAdapter extends BaseAdapter {
    /**
     * Content type given to the MediaItem when the URL contains ".mp4".
     */
    private static final String MIME_MP4 = "video/mp4";
    public static String backgroundImageUrl = "https://media.example/images/background.jpg";
    /**
     * Static, so each new adapter's constructor replaces it, and getView inflates rows with
     * whichever inflater was set last.
     */
    private static LayoutInflater inflater = null;
    private BottomSheetBehavior sheetBehavior;
    Context context;
    /**
     * The list the rows show. It is the same list object the caller passed in, so filter clears
     * and refills the caller's list in place.
     */
    private List<PositionedItem> items;
    /**
     * Copy of the entries present at construction. filter rebuilds items only from this copy.
     */
    private ArrayList<PositionedItem> allItems;
    /**
     * Holds the result of the most recent isPackageInstalled call, which that method also returns.
     */
    private boolean appInstalled;
    private EditText passField;
    private Dialog passDialog;
    private RecentDatabase db;
    private Fragment fragment;
    private ChannelActions channelActions = new ChannelActions();
    /**
     * Current day number, set in getView when a row is inflated and compared with each item's
     * stored date.
     */
    private int today;
    /**
     * Set only by showPlayerChooser and read by playFromSheet, so showPlayerChooser must run
     * before playFromSheet.
     */
    private BottomSheetDialog playerSheet;

    /**
     * items keeps the given list itself, while allItems gets a separate copy of its entries.
     */
    public RecentsAdapter(Context context, List<PositionedItem> data, Fragment fragment) {
        this.context = context;
        items = data;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.fragment = fragment;
        allItems = new ArrayList<>();
        allItems.addAll(data);
    }

    private void openWithPackage(Context context, String packageName, String url) {
        Intent nIntent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(url);
        nIntent.setPackage(packageName);
        nIntent.setDataAndType(uri, "video/*");
        context.startActivity(nIntent);
    }

    /**
     * Shows an alert toast, then opens the store page for packageName.
     */
    private void promptInstall(Context context, String packageName) {
        StyledToast.makeText(context,
                context.getResources().getString(R.string.instale) + " " + context.getString(R.string.player),
                StyledToast.STYLE_ALERT, Toast.LENGTH_SHORT).show();
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // FLAG_ACTIVITY_NEW_DOCUMENT exists only from API 21, so older versions get only
        // NO_HISTORY and MULTIPLE_TASK. NO_HISTORY keeps the store page out of the back stack.
        goToMarket.addFlags(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK :
                Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        // The market scheme needs a store app. When none can handle it, the same id opens as a web
        // page instead.
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
     * case becomes false.
     */
    private boolean isPackageInstalled(String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            try {
                pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                appInstalled = true;
            } catch (PackageManager.NameNotFoundException e) {
                appInstalled = false;
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
        return appInstalled;
    }

    /**
     * Saves category_name in the "categ" preferences under the key "categ", then starts Pmp4 with
     * the id, title, image, link and group as extras. apply writes in the background, but the new
     * value is visible at once to readers in the same process.
     */
    private void openCategory(Context mContext, int id, String title, String image, String link, String group,
                              String category_name) {

        final SharedPreferences sharedPref = mContext.getSharedPreferences("categ", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("categ", category_name);
        editor.apply();
        Intent mIntent = new Intent(mContext, Pmp4.class);
        mIntent.putExtra("id", id);
        mIntent.putExtra("titulo", title);
        mIntent.putExtra("imagem", image);
        mIntent.putExtra("link", link);
        mIntent.putExtra("categ", group);
        mContext.startActivity(mIntent);

    }

    // Returns the Location target of a 3xx response to url, otherwise lastUrl.
    private String resolveRedirect(String url, String lastUrl) {
        boolean redirect = false;
        try {
            // Only url is requested. lastUrl is logged and is the value returned when no usable
            // redirect is found.
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            con.setReadTimeout(5000);
            // Redirects are not followed, so the 3xx status and its Location header reach this
            // code instead of being resolved by the connection.
            con.setInstanceFollowRedirects(false);
            con.setRequestProperty("User-Agent",
                    "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/62.0.3202.94 Safari/537.36");
            con.addRequestProperty("Accept-Language", "en-US,en;q=0.8");
            con.addRequestProperty("Referer", "https://www.google.com/");
            con.connect();
            System.out.println("Request URL ... " + lastUrl);
            int stat = con.getResponseCode();
            // Only 301, 302 and 303 count. Any other status, including 307 and 308, returns
            // lastUrl unchanged.
            redirect = stat == HttpURLConnection.HTTP_SEE_OTHER
                    || stat == HttpURLConnection.HTTP_MOVED_PERM
                    || stat == HttpURLConnection.HTTP_MOVED_TEMP;
            System.out.println("Response Code ... " + stat);
            if (redirect) {
                con.setInstanceFollowRedirects(false);
                String newUrl = con.getHeaderField("Location");
                // new URL rejects a relative Location, and the catch then returns lastUrl as given.
                newUrl = new java.net.URL(newUrl).toString();
                lastUrl = newUrl;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("redirect", String.valueOf(redirect));
        return lastUrl;
    }

    private void playVideo(Context context, String url, String title, String subTitle, String videoType,
                           String bgImageUrl, String cardImageUrl, String posiName) {

        String contentType;
        // The .mp4 test runs first. A URL containing both ".mp4" and ".m3u8" gets MIME_MP4 but
        // still opens in SearchState below.
        if (url.contains(".mp4")) {
            contentType = MIME_MP4;
        } else if (url.contains(".m3u8")) {
            contentType = "video/mp4; codecs=\"avc1.640029, mp4a.40.2\"";
        } else {
            contentType = "video/*";
        }

        MediaItem mMediaItem = new MediaItem();
        mMediaItem.setMovieUrls(url);
        mMediaItem.setTitle(title);
        mMediaItem.setSubtitle(subTitle);
        mMediaItem.setStudio("");
        mMediaItem.addImage(bgImageUrl);
        mMediaItem.addImage(cardImageUrl);
        mMediaItem.setContentType(contentType);
        mMediaItem.setPosiName(posiName);
        mMediaItem.setLinkList(videoType);
        mMediaItem.setPosition(-1);
        Intent mPlayerIntent;
        // This test alone chooses the screen, whatever content type was picked above.
        if (url.contains(".m3u8")) {
            mPlayerIntent = new Intent(context, SearchState.class);
        } else {
            mPlayerIntent = new Intent(context, HlsPlayerActivity.class);
        }
        mPlayerIntent.putExtra("media", mMediaItem.toBundle());
        mPlayerIntent.putExtra("shouldStart", false);
        context.startActivity(mPlayerIntent);

    }

    /**
     * Does the same as openCategory but passes no id and adds FLAG_ACTIVITY_NEW_TASK, which lets
     * startActivity work from a Context that is not an Activity.
     */
    private void openCategoryInNewTask(Context mContext, String title, String image, String link, String group,
                                       String category_name) {


        final SharedPreferences sharedPref = mContext.getSharedPreferences("categ", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("categ", category_name);
        editor.apply();
        Intent mIntent = new Intent(mContext, Pmp4.class);
        mIntent.putExtra("titulo", title);
        mIntent.putExtra("imagem", image);
        mIntent.putExtra("link", link);
        mIntent.putExtra("categ", group);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(mIntent);

    }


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
        // The id is just the position, so after filter the same entry can get a different id.
        return position;
    }

    /**
     * Uses the ViewHolder pattern: a new row is inflated and its views looked up once, and a
     * recycled row reuses the holder stored in its tag. The click listeners are set again on every
     * bind, so they always use the current item's values.
     */
    @SuppressWarnings("unused")
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        View vi = view;
        ViewHolder holder;

        if (view == null) {
            vi = inflater.inflate(R.layout.row_tela_recentes_fav, null);
            holder = new ViewHolder();
            holder.thumbnail = vi.findViewById(R.id.imageView);
            holder.nameView = vi.findViewById(R.id.tv_nomelista);
            holder.linkView = vi.findViewById(R.id.tv_linklista);
            holder.groupView = vi.findViewById(R.id.txgroup);
            holder.dateView = vi.findViewById(R.id.txdata);
            holder.clickLayout = vi.findViewById(R.id.llclick);
            holder.deleteButton = vi.findViewById(R.id.fabdelete);
            holder.openButton = vi.findViewById(R.id.fabopen);
            // db and today are adapter fields, so each inflation replaces them, and recycled rows
            // use the values from the last inflation.
            db = new RecentDatabase(context);
            // today and each stored date must use the same "yyyy/MM/dd" layout. A part that is
            // not numeric makes dayNumber throw NumberFormatException.
            today = TimeUtils.dayNumber(TimeUtils.currentDate());
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        PositionedItem item = items.get(position);
        item.getId();
        final String title = item.getTitle();
        final String image = item.getImage();
        final String link = item.getLink();
        final String linklistas = item.getLinklistas();
        final String group = item.getGroup();
        final String dateData = item.getData();
        final String itemPosition = item.getPosition();
        TextView mTitleTextView = holder.nameView;
        TextView mLinkTextView = holder.linkView;
        TextView mGroupTextView = holder.groupView;
        TextView mDateTextView = holder.dateView;
        LinearLayout mClickLayout = holder.clickLayout;
        // Both preference files are read on each bind. The listeners capture the values as they
        // were at that moment, so a changed password or lock shows up only when the row is bound
        // again.
        SharedPreferences passPrefs = context.getSharedPreferences("parental-pass", Context.MODE_PRIVATE);
        // The default "parental-sempass" stands for no password stored, and then no dialog is
        // shown.
        final String parentalControleCode = passPrefs.getString("parental-ativado", "parental-sempass");
        SharedPreferences parentalPrefs = context.getSharedPreferences("parental", Context.MODE_PRIVATE);
        final String parentalStatus = parentalPrefs.getString(title, "none");
        ImageButton btDelete = holder.deleteButton;
        com.robertlevonyan.views.customfloatingactionbutton.FloatingActionButton btOpen = holder.openButton;
        btOpen.setFabText(context.getString(R.string.assistir));
        btOpen.setFabIcon(context.getResources().getDrawable(R.drawable.ic_live_tv_black_24dp));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            btOpen.setElevation(6);
        }

        // Removal goes through ChannelActions keyed by title. fragment must be a RecentsFragment
        // or the cast throws, and showRecents receives this row's position.
        btDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                channelActions.removePositionedItem(context, db, title);
                ((RecentsFragment) fragment).showRecents(position);
            }
        });
        // Channels locked by parental control ask for the password first
        mClickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog appears only when a password exists and the "parental" preferences
                // map this title to itself. Every other case opens the chooser directly.
                if (parentalControleCode.equals("parental-sempass")) {
                    showPlayerChooser(context, title, image, link, linklistas, group, image, itemPosition);
                } else if (parentalStatus.equals(title)) {
                    checkParentalPassword(context, title, image, link, linklistas, group, image, itemPosition);
                } else {
                    showPlayerChooser(context, title, image, link, linklistas, group, image, itemPosition);
                }
            }
        });
        btOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same decision as the row click, so both ways to open the channel apply
                // the same lock.
                if (parentalControleCode.equals("parental-sempass")) {
                    showPlayerChooser(context, title, image, link, linklistas, group, image, itemPosition);
                } else if (parentalStatus.equals(title)) {
                    checkParentalPassword(context, title, image, link, linklistas, group, image, itemPosition);
                } else {
                    showPlayerChooser(context, title, image, link, linklistas, group, image, itemPosition);
                }
            }
        });
        String result = "";
        try {
            // Takes the first character left after removing spaces. A null title, or one made only
            // of spaces, throws, the empty catch swallows it, and result stays "".
            result = title.replaceAll(" ", "").substring(0, 1);
        } catch (Exception e) {
        }

        int color = ColorPalette.DEFAULT.pickColor();
        LetterIcon.builder().config().border(0).upperCase().bold().endConfig().buildRound(result, color);
        ImageView mImageView = holder.thumbnail;
        Picasso.with(context).load(image)
                .into(mImageView, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {
                    }
                });

        mTitleTextView.setText(title);
        // A list label containing the R.string.dos_fav text shows the add_str phrase instead of
        // the raw label.
        mLinkTextView.setText(linklistas.contains(context.getString(R.string.dos_fav)) ?
                context.getString(R.string.add_str) + " " + context.getString(R.string.dos_fav) :
                context.getString(R.string.link_lista) + " " + linklistas);
        mGroupTextView.setText(group);
        // A stored date not in the "yyyy/MM/dd" form throws here and the row does not bind.
        int watchedDay = TimeUtils.dayNumber(dateData);

        // Dates are compared as day numbers
        if (today - watchedDay >= 50) {
            // A gap of 50 or more days shows only the long-time phrase and no count.
            mDateTextView.setText(context.getString(R.string.assistido_ha) + " " + context.getString(R.string.m_tempo));
        } else if (today - watchedDay == 1) {
            mDateTextView.setText(context.getString(R.string.assistido) + " " + context.getString(R.string.ontem));
        } else if (today == watchedDay) {
            mDateTextView.setText(context.getString(R.string.assistido) + " " + context.getString(R.string.hoje));
        } else if (today - watchedDay == 2) {
            mDateTextView.setText(context.getString(R.string.assistido) + " " + context.getString(R.string.anteon));
        } else if (today - watchedDay >= 3) {
            // For example, today 200 and watched 196 give a gap of 4. That fails the >= 50, == 1,
            // == 0 and == 2 tests, so this branch shows 4 followed by the dias text.
            mDateTextView.setText(context.getString(R.string.assistido_ha) + " " + (today - watchedDay) + " " + context.getString(R.string.dias));
        } else {
            // a date after today: no day line, not the one a recycled row showed
            mDateTextView.setText("");
        }

        return vi;
    }

    /**
     * The match is case-insensitive in the default locale, so "news" keeps an entry titled "World
     * News". An empty query restores every entry from allItems.
     */
    public void filter(String charText) {
        String lowerText = charText.toLowerCase(Locale.getDefault());
        items.clear();
        if (lowerText.length() == 0) {
            if (lowerText.equals("")) {
                items.addAll(allItems);
            }
        } else {

            for (PositionedItem mi : allItems) {
                // getTitle must not return null for any stored entry, or toLowerCase throws and
                // the list stays partly rebuilt.
                if (mi.getTitle().toLowerCase(Locale.getDefault()).contains(lowerText)) {
                    items.add(mi);
                }
            }
        }
        // Makes the ListView call getView again for the new contents.
        notifyDataSetChanged();
    }

    /**
     * Closes the open chooser sheet, if any, before starting playback through playVideo. view is
     * not used here.
     */
    public void playFromSheet(String url, String title, String subTitle, String videoType,
                              String bgImageUrl, String cardImageUrl, String posiName, View view) {
        if (playerSheet.isShowing()) {
            playerSheet.dismiss();
        }
        playVideo(context, url, title, subTitle, videoType, bgImageUrl, cardImageUrl, posiName);
    }

    /**
     * Opens a dialog asking for the parental password and shows the player chooser once the right
     * one is entered. Each call replaces passDialog and passField.
     */
    public void checkParentalPassword(Context context, String title, String image, String link, String linklistas, String group,
                                      String bgImageUrl, String posiName) {
        SharedPreferences sharedPass = context.getSharedPreferences("parental-pass", Context.MODE_PRIVATE);
        // The stored code is read once, when the dialog opens, and the lambda compares against
        // that value.
        final String parentalControlCode = sharedPass.getString("parental-ativado", "parental-sempass");

        passDialog = new Dialog(context);
        passDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        passDialog.setContentView(R.layout.custom_check_pass);
        passField = passDialog.findViewById(R.id.edtedt);
        FloatingActionButton okButton = passDialog.findViewById(R.id.fabok);
        okButton.setOnClickListener(view -> {
            String pass = passField.getText().toString().trim();
            if (pass.isEmpty()) {
                passField.setError(this.context.getString(R.string.vererro));
            }
            // The input is trimmed and then compared exactly, so case matters. On a match the
            // dialog closes before the chooser opens.
            if (pass.equals(parentalControlCode)) {
                if (passDialog.isShowing()) {
                    passDialog.dismiss();
                }
                showPlayerChooser(this.context, title, image, link, linklistas, group, bgImageUrl, posiName);
            } else {
                // On a mismatch the dialog stays open with an error on the field and a short
                // toast.
                passField.setError(this.context.getString(R.string.errorpass));
                Toast.makeText(context, R.string.parent_avis, Toast.LENGTH_SHORT).show();
            }
        });
        passDialog.show();
    }

    /**
     * Builds a new bottom sheet on each call and stores it in playerSheet. Each entry either
     * starts playback with link or asks to install the needed app.
     */
    @SuppressLint("InflateParams")
    public void showPlayerChooser(Context context, String title, String image, String link, String linklistas, String group,
                                  String bgImageUrl, String posiName) {
        playerSheet = new BottomSheetDialog(context);
        playerSheet.setContentView(R.layout.fragment_bottom_sheet_dialog);

        LinearLayout txappplayer = playerSheet.findViewById(R.id.txappplayer);
        LinearLayout txappplayerchrome = playerSheet.findViewById(R.id.txappplayerchrome);
        LinearLayout txmx = playerSheet.findViewById(R.id.txmx);
        LinearLayout txmxpro = playerSheet.findViewById(R.id.txmxpro);
        LinearLayout txallformat = playerSheet.findViewById(R.id.txallformat);


        LinearLayout txbsplayer = playerSheet.findViewById(R.id.txbsplayer);
        LinearLayout txescolher = playerSheet.findViewById(R.id.txescolher);

        // This entry hands all the values and this adapter to PlayerLinkClickListener, and that
        // listener decides what happens next.
        txappplayerchrome.setOnClickListener(new PlayerLinkClickListener(this, link, title, group, linklistas, image, bgImageUrl, posiName));
        txappplayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens Pmp4 in a new task through openCategoryInNewTask.
                openCategoryInNewTask(context, title, image, link, linklistas, group);
            }
        });
        txmx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whether the app is installed is checked on every tap, so installing it while the
                // sheet is open takes effect on the next tap.
                if (isPackageInstalled("com.mxtech.videoplayer.ad")) {
                    try {
                        openWithPackage(context, "com.mxtech.videoplayer.ad", link);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    promptInstall(context, "com.mxtech.videoplayer.ad");
                }
            }
        });

        LinearLayout txcast = playerSheet.findViewById(R.id.txcast);
        LinearLayout txvlc = playerSheet.findViewById(R.id.txvlc);
        txcast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isPackageInstalled("de.stefanpledl.localcast")) {
                    // The link is resolved to its redirect target first, so this player
                    // receives the final URL. This makes a network request before the app
                    // starts, so both run on their own thread, not the UI thread.
                    new Thread(() -> {
                        try {
                            openWithPackage(context, "de.stefanpledl.localcast", resolveRedirect(link, link));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }).start();
                } else {
                    promptInstall(context, "de.stefanpledl.localcast");
                }
            }
        });


        txvlc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isPackageInstalled("org.videolan.vlc")) {
                    try {
                        openWithPackage(context, "org.videolan.vlc", link);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    promptInstall(context, "org.videolan.vlc");
                }
            }
        });
        txmxpro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isPackageInstalled("com.mxtech.videoplayer.pro")) {
                    try {
                        openWithPackage(context, "com.mxtech.videoplayer.pro", link);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    promptInstall(context, "com.mxtech.videoplayer.pro");
                }
            }
        });
        txallformat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isPackageInstalled("video.player.videoplayer")) {
                    try {
                        openWithPackage(context, "video.player.videoplayer", link);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    promptInstall(context, "video.player.videoplayer");
                }
            }
        });
        txbsplayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isPackageInstalled("com.bsplayer.bspandroid.free")) {
                    try {
                        openWithPackage(context, "com.bsplayer.bspandroid.free", link);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    promptInstall(context, "com.bsplayer.bspandroid.free");
                }
            }
        });

        txescolher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(link), "video/*");
                try {
                    RecentsAdapter.this.context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        playerSheet.show();
    }

    /**
     * Caches a row's views so getView does not look them up again each time the row is recycled.
     */
    private static class ViewHolder {
        private ImageView thumbnail;
        private TextView nameView;
        private TextView linkView;
        private TextView groupView;
        private TextView dateView;
        private LinearLayout clickLayout;
        private FloatingActionButton deleteButton;
        private com.robertlevonyan.views.customfloatingactionbutton.FloatingActionButton openButton;
    }
}
