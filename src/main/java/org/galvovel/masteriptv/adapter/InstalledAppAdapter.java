/*
 * Lists AppEntry records as rows with a thumbnail, title and subtitle, and checks each package
 * with the PackageManager to decide what the row's install button does. For an installed package
 * the button opens the app through its launch intent. Otherwise it opens the Play Store listing,
 * first through the market scheme and, if that start fails, through the store's web page.
 * Thumbnails are loaded asynchronously with Universal Image Loader, which is configured when a row
 * is first inflated. Rows are recycled through a holder stored in each view's tag.
 */
package org.galvovel.masteriptv.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.robertlevonyan.views.customfloatingactionbutton.FloatingActionButton;

import java.util.List;

import org.galvovel.masteriptv.R;
import org.galvovel.masteriptv.util.AppEntry;

@SuppressWarnings("Deprecated")
public class InstalledAppAdapter extends BaseAdapter {
    int index = 0;
    private List<AppEntry> apps;
    Context context;


    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions displayOptions;



    /**
     * Static, so every new adapter replaces the inflater shared by all instances.
     */
    private static LayoutInflater inflater = null;
    SharedPreferences preferences;

    public InstalledAppAdapter(Context activity, List<AppEntry> appEntries) {
        context = activity;
        apps = appEntries;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        index = 0;

    }

    /**
     * A package counts as installed when getPackageInfo finds it; NameNotFoundException means it
     * is absent, so an empty or unknown name gives false.
     */
    private boolean isAppInstalled(String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int i) {
        return apps.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        View vi = view;

        if (view == null) {
            vi = inflater.inflate(R.layout.list_row_night, null);
            // 50 MiB for the disk cache, that is 1024 * 1024 * 50 = 52,428,800 bytes.
            int cacheSize = 1024 * 1024 * 50;
            // Disk cache files are named by an MD5 hash of the image URI, and only one size of
            // each image is kept in memory. With LIFO ordering, the most recently requested
            // thumbnails, usually those of the visible rows, load first.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                    .threadPriority(3)
                    .denyCacheImageMultipleSizesInMemory()
                    .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                    .diskCacheSize(cacheSize)
                    .tasksProcessingOrder(QueueProcessingType.LIFO).build();
            imageLoader.init(config);

            AppViewHolder holder = new AppViewHolder();
            holder.thumbnail = vi.findViewById(R.id.thumbnail);
            holder.title = vi.findViewById(R.id.title);
            holder.subtitle = vi.findViewById(R.id.txtsubt);
            holder.installButton = vi.findViewById(R.id.fabinst);
            holder.rowLayout = vi.findViewById(R.id.relrow);
            vi.setTag(holder);
        }

        AppViewHolder holder = (AppViewHolder) vi.getTag();
        ImageView thumbnail = holder.thumbnail;
        TextView title = holder.title;
        RelativeLayout rowLayout = holder.rowLayout;
        title.setSelected(true);
        final AppEntry app = apps.get(i);
        final String packageName = app.getPackageName();
        TextView subtitle = holder.subtitle;
        subtitle.setSelected(true);
        // Checked on every bind, so a package installed or removed while the list is shown is
        // picked up when its row is next drawn.
        final boolean installed = isAppInstalled(packageName);
        FloatingActionButton installButton = holder.installButton;


        // Uninstalled apps get the install label and a shown relrow, also on a row recycled from
        // an installed app. For installed apps the whole relrow layout is hidden.
        if (!installed) {
            installButton.setFabText(context.getResources().getString(R.string.inst));
            rowLayout.setVisibility(View.VISIBLE);
        } else
            rowLayout.setVisibility(View.GONE);
        installButton.setFabIcon(context.getResources().getDrawable(R.drawable.ic_get_app_white_24dp));

        // A new listener replaces the old one on each bind, so a recycled row acts on its current
        // app; installed and packageName are captured for this bind.
        installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (installed) {
                    Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.abrindo) + " " + app.getTitle(), Toast.LENGTH_LONG).show();
                    Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                    context.startActivity(launchIntent);

                } else {
                    Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.instale) + " " + app.getTitle(), Toast.LENGTH_LONG).show();
                    // The market scheme is handled by the Play Store app. When no activity can
                    // handle it, startActivity throws and the web page of the same listing opens
                    // instead.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=" + packageName));
                        context.startActivity(intent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                        context.startActivity(intent);
                    }
                }
            }
        });

        // The launcher icon stands in while loading, for an empty URI and on failure. RGB_565
        // stores two bytes per pixel with no alpha, which halves memory compared with ARGB_8888.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_launcher)
                .showImageForEmptyUri(R.mipmap.ic_launcher).showImageOnFail(R.mipmap.ic_launcher)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();


        // The progress listener is empty, so progress updates are ignored.
        imageLoader.displayImage(app.getImage(), thumbnail,displayOptions, new SimpleImageLoadingListener(), new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current,int total) {

            }
        });

        title.setText(app.getTitle());
        subtitle.setText(app.getSubtitle());
        return vi;
    }

    public static class AppViewHolder {
        public ImageView thumbnail;
        public TextView title;
        public TextView subtitle;
        public FloatingActionButton installButton;
        public RelativeLayout rowLayout;
    }
}
