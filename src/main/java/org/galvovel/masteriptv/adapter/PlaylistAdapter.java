/*
 * Binds saved IPTV playlists to list rows, each showing the name, link, item count, a logo and how
 * many days ago the list was updated. The constructor keeps the caller's list as the shown list
 * and copies it into allItems, so filter can rebuild the shown list from the full set. getView
 * inflates a row the first time, then wires copy, share, edit, delete and open actions to that
 * row's values. Edit and delete write through ChannelActions and then ask the owning
 * PlaylistAddFragment to reload and scroll. Opening a row starts Tela_2 with the playlist's fields
 * as intent extras.
 */
package org.galvovel.masteriptv.adapter;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.galvovel.masteriptv.R;
import org.galvovel.masteriptv.Tela_1;
import org.galvovel.masteriptv.Tela_2;
import org.galvovel.masteriptv.TimeUtils;
import org.galvovel.masteriptv.data.ChannelActions;
import org.galvovel.masteriptv.data.IptvDatabase;
import org.galvovel.masteriptv.data.PlaylistItem;
import org.galvovel.masteriptv.fragment.PlaylistAddFragment;

public class PlaylistAdapter extends BaseAdapter {

    /**
     * Static, so each new adapter replaces the inflater that every instance uses.
     */
    private static LayoutInflater inflater = null;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * This is the list object the caller passed in, not a copy, so filter clears and refills the
     * caller's list in place.
     */
    private List<PlaylistItem> items;
    private Context context;
    public PlaylistItem currentItem;
    private ChannelActions repository = new ChannelActions();
    private Fragment fragment;
    private EditText edt;
    private Dialog dialog;
    /**
     * Day number of the current date, set only when a row is inflated; recycled rows reuse the
     * value from the last inflation.
     */
    private int today;
    private ArrayList<PlaylistItem> allItems;
    /**
     * Opened in getView on first inflation; editList and the delete handler use it, and both are
     * reachable only from an inflated row, so it is set by then.
     */
    private IptvDatabase database;
    int selected = 0;


    /**
     * The fragment must be a PlaylistAddFragment, because the edit and delete handlers cast it to
     * that type and would throw ClassCastException otherwise.
     */
    public PlaylistAdapter(Context context, List<PlaylistItem> items, Fragment fragment) {
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.fragment = fragment;
        // Define array
        this.allItems = new ArrayList<PlaylistItem>();
        this.allItems.addAll(items);
        selected = 0;
    }

    /**
     * Starts Tela_2 with every playlist field as an extra, under the keys Tela_2 reads.
     */
    private void OpenList(int id, String nome, String imagens, String path, String itens, String title, String dataAdd) {

        Intent tela2 = new Intent(context, Tela_2.class);
        tela2.putExtra("id", id);
        tela2.putExtra("titulo", nome);
        tela2.putExtra("titulo_real", title);
        tela2.putExtra("imagem", imagens);
        tela2.putExtra("link", path);
        tela2.putExtra("itens", itens);
        tela2.putExtra("data", dataAdd);
        // The local file path is built from the real title, the same name the delete handler uses
        // to find the file, not from the display name.
        tela2.putExtra("path", PlaylistAddFragment.playlistDirPath+title);
        context.startActivity(tela2);
        // Set after startActivity returns, so it changes only the static field on Tela_1 and has
        // no effect on the launch itself.
        Tela_1.rewardedAdState = 3;

    }

    /**
     * Shows a small dialog prefilled with the current name; only the name can change, and every
     * other field is written back unchanged.
     */
    private void editList(final int position, final int id, final String nome, final String imagens, final String path, final String itens, final String title, final String dataAdd) {

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_edt);
        edt = dialog.findViewById(R.id.edtedt);
        FloatingActionButton fab = dialog.findViewById(R.id.fabok);
        edt.setText(nome);
        // The handler reads the edt and dialog fields rather than locals, so it acts on whichever
        // dialog editList opened most recently.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A save needs a non-empty name that differs from the old one; for example,
                // leaving "News" as "News" shows the error instead of writing.
                if (!edt.getText().toString().isEmpty() && !edt.getText().toString().equals(nome)) {

                    String newName = edt.getText().toString();

                    try {
                        // If the update throws, the trace is printed and the list is still
                        // refreshed and the dialog still closed, so the row keeps its old name.
                        repository.updateItem(context, database, id, newName, imagens, path, itens, title, dataAdd);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The fragment reloads from the database and scrolls back to the edited row's
                    // position, so the renamed row stays in view.
                    notifyDataSetChanged();
                    ((PlaylistAddFragment) fragment).refreshListAndScroll(position);
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }

                } else {

                    // Shown for both the empty and the unchanged case.
                    edt.setError(context.getString(R.string.ig_anteri));

                }


            }
        });

        dialog.show();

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
        // The position doubles as the id, so ids change whenever filter changes which rows are
        // shown.
        return position;
    }

    /**
     * Matching is a case-insensitive substring test on the display title in the default locale;
     * for example, "Sport" becomes "sport" and matches "My SPORTS List". An empty query restores
     * every item from allItems.
     */
    public void filter(String Text) {
        Text = Text.toLowerCase(Locale.getDefault());
        items.clear();
        if (Text.length() == 0) {

            if (Text.equals("")) {
                items.addAll(allItems);

            }

        } else {

            // Items keep their order from allItems, so filtered rows stay in their original
            // relative order.
            for (PlaylistItem wp : allItems) {
                if (wp.getTitle().toLowerCase(Locale.getDefault()).contains(Text)) {
                    items.add(wp);
                }
            }
        }
        notifyDataSetChanged();
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // Only a fresh row pays for inflation, image-loader setup, the database open and the date
        // lookup; a recycled convertView skips all of them and just rebinds.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.row_tela_add_lista, null);

            // The disk cache is 50 * 1024 * 1024 = 52,428,800 bytes, with MD5-hashed file names.
            // LIFO order loads the most recently requested images first, so rows newly scrolled
            // into view get their logos before rows already scrolled past.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                    .threadPriority(3)
                    .denyCacheImageMultipleSizesInMemory()
                    .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                    .diskCacheSize(50 * 1024 * 1024)
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .build();

            imageLoader.init(config);

            // The holder caches the row's child views in the view's tag, so rebinding a recycled
            // row skips the findViewById lookups.
            ViewHolder holder = new ViewHolder();
            holder.imageView = vi.findViewById(R.id.imageView);
            holder.nameView = vi.findViewById(R.id.tv_nomelista);
            holder.linkView = vi.findViewById(R.id.tv_linklista);
            holder.itemsView = vi.findViewById(R.id.txitens);
            holder.dateView = vi.findViewById(R.id.txdata);
            holder.clickArea = vi.findViewById(R.id.llclick);
            holder.copyButton = vi.findViewById(R.id.fabcopy);
            holder.editButton = vi.findViewById(R.id.fabedit);
            holder.deleteButton = vi.findViewById(R.id.fabdelete);
            holder.shareButton = vi.findViewById(R.id.fabshare);
            holder.openButton = vi.findViewById(R.id.fabopen);

            database = new IptvDatabase(context);
            // If there is no such row, currentItem is null.
            try {
                currentItem = database.getChannel(2);
            } catch (CursorIndexOutOfBoundsException e) {
            }
            // Computed here once per inflation and compared in day units against each row's date
            // further down.
            today   = TimeUtils.dayNumber(TimeUtils.currentDate());
            
            vi.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) vi.getTag();

        // All values are captured as finals before the listeners are set, so each handler acts on
        // the item bound at this moment, even after the row is recycled and rebound.
        PlaylistItem item = items.get(position);

        final int id = item.getId();
        final String nome = item.getTitle();
        final String title = item.getTitleReal();
        final String imagens = item.getImage();
        final String path = item.getLink();
        final String itens = item.getItens();
        final String dataAdd = item.getData();

        TextView nameView = holder.nameView;
        TextView linkView = holder.linkView;
        TextView itemsView = holder.itemsView;
        TextView dateView = holder.dateView;
        LinearLayout lvContainer = holder.clickArea;
        FloatingActionButton copyButton = holder.copyButton;
        FloatingActionButton editButton = holder.editButton;
        FloatingActionButton deleteButton = holder.deleteButton;
        FloatingActionButton shareButton = holder.shareButton;
        com.robertlevonyan.views.customfloatingactionbutton.FloatingActionButton openButton = holder.openButton;

        openButton.setFabText(context.getString(R.string.abrirlista));
        openButton.setFabIcon(context.getResources().getDrawable(R.drawable.ic_live_tv_black_24dp));
        // setElevation exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            openButton.setElevation(6);
        }

        // A link without a scheme separator is treated as a local file, so copy and share are
        // hidden; visibility is set both ways because a recycled row may carry the other state.
        if (!path.contains("://")) {
            copyButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
        } else {
            copyButton.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.VISIBLE);
        }

        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int messageId;
                // The check is repeated inside the handler, so a non-URL link gets a message
                // instead of being copied.
                if (path.contains("://")) {

                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    // The copied text is the label line, the name, then the link after a newline
                    // and a space, the same layout the share text uses.
                    ClipData clip = ClipData.newPlainText(context.getString(R.string.listaiptv), context.getString(R.string.linklista) + "\n" + nome + "\n " + path);

                    if (clipboard != null) {

                        clipboard.setPrimaryClip(clip);
                        messageId = R.string.copiada;

                    } else {

                        messageId = R.string.npossivel;

                    }


                } else {


                    messageId = R.string.npodecopy;


                }

                Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();

            }
        });

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                editList(position, id, nome, imagens, path, itens, title, dataAdd);

            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    // The database row is removed by link, the files in the playlist and cache
                    // folders by the real title they are saved under. A failed delete is logged and
                    // the file removal still goes on.
                    repository.removePlaylist(context, database, path);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Both files are looked up by real title, in the playlist directory and in the
                // check directory, and each is deleted only if it exists.
                File playlistFile = new File(PlaylistAddFragment.playlistDirPath+title);
                if (playlistFile.exists()) {
                    playlistFile.delete();
                }
                File file = new File(PlaylistAddFragment.checkDirPath+title);
                if (file.exists()) {
                    file.delete();
                }

                ((PlaylistAddFragment) fragment).refreshListAndScroll(position);


            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The share text adds the app label line in front of the same lines the copy
                // action builds.
                String shareText = context.getString(R.string.listaiptv) + "\n" + context.getString(R.string.linklista) + "\n" + nome + "\n " + path;
                if (path.contains("://")) {

                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");

                    share.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
                    share.putExtra(Intent.EXTRA_TEXT, shareText);
                    context.startActivity(Intent.createChooser(share, context.getString(R.string.compart_usando)));

                } else {

                    Toast.makeText(context, R.string.npodeshare, Toast.LENGTH_SHORT).show();
                }
            }
        });

        lvContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                OpenList(id, nome, imagens, path, itens, title, dataAdd);

            }
        });

        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                OpenList(id, nome, imagens, path, itens, title, dataAdd);

            }
        });


        // The launcher icon stands in while loading, for an empty URI and on failure. RGB_565
        // stores 2 bytes per pixel instead of 4 for ARGB_8888, halving memory per logo.
        DisplayImageOptions options =
                new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.mipmap.ic_launcher)
                        .showImageForEmptyUri(R.mipmap.ic_launcher)
                        .showImageOnFail(R.mipmap.ic_launcher)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .considerExifParams(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build();

        // If displayImage throws for this row's image, a fixed fallback image URL is tried
        // instead, with its own catch so binding still goes on.
        try {
            imageLoader.displayImage(imagens, holder.imageView, options, new SimpleImageLoadingListener(), 
                    new ImageLoadingProgressListener() {
                        @Override
                        public void onProgressUpdate(String imageUri, View view, int current, int total) {

                        }
                    }
            );
        } catch (Exception e) {

            e.printStackTrace();

            try {
                imageLoader.displayImage("https://images.example/cloud/IPTV%202018%20Master/Imagens/5121.png", holder.imageView, options, new SimpleImageLoadingListener(), null);
            } catch (Exception e2) {

                e.printStackTrace();

            }
        }

        nameView.setText(nome);
        linkView.setText(path);
        itemsView.setText(itens);

        // The gap is counted in days; a value that is not "yyyy/MM/dd", or an empty one, makes
        // parseInt throw here.
        int dateAddValue = TimeUtils.dayNumber(dataAdd);
        String dateAddText = "";
        // The 50-day test comes first, so a gap of 60 shows the long-ago text and never "60 days".
        if (today - dateAddValue >= 50) {
            dateAddText = context.getString(R.string.atualizada_ha)+" "+context.getString(R.string.m_tempo);
        } else if (today - dateAddValue == 1) {
            dateAddText = context.getString(R.string.lista_att)+" "+context.getString(R.string.ontem);
        } else if (today - dateAddValue == 0) {
            dateAddText = context.getString(R.string.lista_att)+" "+context.getString(R.string.hoje);
        } else if (today - dateAddValue == 2) {
            dateAddText = context.getString(R.string.lista_att)+" "+context.getString(R.string.anteon);
        } else if (today - dateAddValue >= 3) {
            dateAddText = context.getString(R.string.atualizada_ha)+" "+(today - dateAddValue)+" "+context.getString(R.string.dias);
        } else {
            // date lies after today: the date line is left empty, not the one a recycled row showed
            dateView.setText(dateAddText);
            return vi;
        }
        dateView.setText(dateAddText);
        
        return vi;
    }
    
    /**
     * Holds one row's child views, stored as the row's tag when it is inflated and read back each
     * time the row is rebound.
     */
    private static class ViewHolder {
        private ImageView imageView;
        private TextView nameView;
        private TextView linkView;
        private TextView itemsView;
        private TextView dateView;
        private LinearLayout clickArea;
        private FloatingActionButton copyButton;
        private FloatingActionButton editButton;
        private FloatingActionButton deleteButton;
        private FloatingActionButton shareButton;
        private com.robertlevonyan.views.customfloatingactionbutton.FloatingActionButton openButton;
    }


}
