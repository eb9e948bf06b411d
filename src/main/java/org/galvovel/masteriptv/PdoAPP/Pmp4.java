/*
 * Plays a single video full screen from the link, title, image, id and category passed in the
 * launching intent, over a background image fetched with Universal Image Loader. onCreate reads
 * those extras and a saved category preference, shows a tip overlay until it has been dismissed
 * once, checks the link and hands it to the BetterVideoPlayer, then registers callbacks that keep
 * the navigation bar hidden. Once the player is prepared, the video is recorded in the recents
 * store under an id taken from a counter in shared preferences. An errorShown flag, checked by
 * each toast-and-finish branch, keeps the error message and finish from repeating, while onPause
 * pauses playback and onResume matches window brightness to the system setting.
 */
package org.galvovel.masteriptv.PdoAPP;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.halilibo.bettervideoplayer.BetterVideoCallback;
import com.halilibo.bettervideoplayer.BetterVideoPlayer;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

import org.galvovel.masteriptv.R;
import org.galvovel.masteriptv.TimeUtils;
import org.galvovel.masteriptv.data.ChannelActions;
import org.galvovel.masteriptv.data.RecentDatabase;
import org.galvovel.masteriptv.util.AnalyticsTracker;

public class Pmp4 extends AppCompatActivity {
    private ImageLoader imageLoader;
    private Handler handler;
    private BetterVideoPlayer videoPlayer;
    private String videoLink;
    private Context appContext;
    private List<String> itemList;
    private GridView gridView;
    private RecentDatabase sessionStore;
    private ChannelActions historyRepo;
    private String title;
    private String imageUrl;
    private RelativeLayout tipsLayout;
    private RelativeLayout progressLayout;
    private String extraCategory;
    private String savedCategory;
    private String listErrorMessage;
    /**
     * Starts as the intent's id extra; onPrepared overwrites it with the next value of the
     * idrecentes counter before storing the recents entry.
     */
    int lastId;
    /**
     * 0 until an error branch has run, then 1; each toast-and-finish branch and the
     * NullPointerException catch check it first, so a second failure adds no toast and no second
     * finish call.
     */
    private int errorShown=0;
    private String logTag="BetterSample";
    /**
     * ImageLoader is a process-wide singleton; it is only fetched here and gets its configuration
     * in onCreate before the displayImage call.
     */
    public Pmp4() {
        this.imageLoader=ImageLoader.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, otherwise Android throws an
        // AndroidRuntimeException; together with FLAG_FULLSCREEN this removes the title and status
        // bars.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_play);
        // The system shows the navigation bar again after user interaction, which is why several
        // player callbacks below set this same flag again.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        tipsLayout=findViewById(R.id.rtips);
        appContext=getBaseContext();
        listErrorMessage=getString(R.string.fora_lista);
        progressLayout=findViewById(R.id.relprog);
        sessionStore=new RecentDatabase(appContext);
        historyRepo=new ChannelActions();
        ImageView backgroundImage=findViewById(R.id.imv);
        // Without extras every one of these fields stays null and lastId stays 0, so the null-link
        // branch below shows the error and finishes.
        Bundle intentData=getIntent().getExtras();
        if(intentData!=null) {
            title = intentData.getString("titulo");
            imageUrl = intentData.getString("imagem");
            videoLink = intentData.getString("link");
            lastId = intentData.getInt("id");
            extraCategory= intentData.getString("categ");
        }
        // Category the user last chose, read from the categ preferences file, with ALL when
        // nothing is stored; it goes into the recents entry alongside the intent category.
        savedCategory=appContext.getSharedPreferences("categ", Context.MODE_PRIVATE).getString("categ","ALL");
        // Any IllegalStateException or NullPointerException from the setup below is printed and
        // swallowed, leaving the activity open with whatever was set up before the failure.
        try{
            SharedPreferences fileTips=getApplicationContext().getSharedPreferences("tips", Context.MODE_PRIVATE);
            String tip=fileTips.getString("tips",null);
            // The overlay stays visible until the stored tip value is exactly concluido; the click
            // listener writes that value, so one tap hides it now and on every later launch.
            if(tip !=null) {
                if(tip.equals("concluido")){
                    tipsLayout.setVisibility(View.GONE);
                }else{
                    tipsLayout.setVisibility(View.VISIBLE);
                }
            }else{
                tipsLayout.setVisibility(View.VISIBLE);
            }
            tipsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences.Editor editor=getApplicationContext().getSharedPreferences("tips", Context.MODE_PRIVATE).edit();
                    editor.putString("tips","concluido");
                    editor.apply();
                    tipsLayout.setVisibility(View.GONE);
                }
            });
            AnalyticsTracker.trackWatching(this,title);
            // Disk cache of 10 * 1024 * 1024 = 10485760 bytes with MD5 file names; LIFO processing
            // serves the most recent request first, and only one decoded size of each image is
            // kept in memory.
            ImageLoaderConfiguration configLoader = new ImageLoaderConfiguration.Builder(appContext)
                    .threadPriority(3)
                    .denyCacheImageMultipleSizesInMemory()
                    .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                    .diskCacheSize(10 * 1024 * 1024)
                    .tasksProcessingOrder(QueueProcessingType.LIFO)

                    .build();
            imageLoader.init(configLoader);
            // The launcher icon stands in while loading, for a null or empty URI and on failure;
            // RGB_565 decodes at 2 bytes per pixel instead of ARGB_8888's 4.
            DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.ic_launcher)
                    .showImageForEmptyUri(R.mipmap.ic_launcher)
                    .showImageOnFail(R.mipmap.ic_launcher)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();

            imageLoader.displayImage(imageUrl, backgroundImage, imageOptions, new SimpleImageLoadingListener(), new ImageLoadingProgressListener() {
                @Override
                public void onProgressUpdate(String imageUri, View view, int width, int height) {

                }
            });
            videoPlayer=findViewById(R.id.bvp);
            // Links without ":/" are rejected with the list error message and the screen closes. A
            // missing link goes on to the null check below, which does the same.
            if(videoLink == null || videoLink.contains(":/")) {
                try{
                    // A null savedInstanceState means a first launch, the only case where auto
                    // play is switched on; after recreation the source is set again without auto
                    // play.
                    if (savedInstanceState == null) {
                        if (this.videoLink == null) {
                            if(errorShown==0) {
                                Toast.makeText(Pmp4.this, listErrorMessage, Toast.LENGTH_SHORT).show();
                                finish();
                                errorShown=1;
                            }
                        } else {
                            videoPlayer.setAutoPlay(true);
                            videoPlayer.setSource(Uri.parse(videoLink));
                        }
                    }else {
                        videoPlayer.setSource(Uri.parse(videoLink));
                    }
                }catch(NullPointerException e){
                    // A NullPointerException here sets the flag without a toast, so this activity
                    // shows no error toast afterwards.
                    if(errorShown==0) {
                        e.printStackTrace();
                        errorShown = 1;
                    }
                }

            }else{
                if(errorShown==0) {
                    Toast.makeText(appContext, listErrorMessage, Toast.LENGTH_SHORT).show();
                    finish();
                    errorShown = 1;
                }
            }
            // finish() does not end onCreate, so this setup still runs after an error branch, on a
            // player that was given no source.
            videoPlayer.setHideControlsOnPlay(true);
            videoPlayer.enableSwipeGestures(getWindow());
            // Buffering, start, pause and preparing callbacks all reapply the hidden navigation
            // flag; toggle-controls and completion do nothing.
            videoPlayer.setCallback(new BetterVideoCallback() {
                @Override
                public void onBuffering(int percent) {

                    getWindow().getDecorView()
                            .setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                }

                @Override
                public void onStarted(BetterVideoPlayer betterVideoPlayer) {
                    getWindow().getDecorView()
                            .setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                }

                @Override
                public void onPrepared(BetterVideoPlayer betterVideoPlayer) {
                    // The loading overlay stays up until the player reports it is prepared.
                    progressLayout.setVisibility(View.GONE);
                    getWindow().getDecorView()
                            .setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                    // Stores the video in the recents list under the next free id
                    SharedPreferences idRecent=appContext.getSharedPreferences("idrecentes", Context.MODE_PRIVATE);
                    // Read, add one, write back: with 7 stored the entry gets id 8 and 8 is saved;
                    // with nothing stored the first id is 1. apply() writes asynchronously.
                    lastId=idRecent.getInt("id",0);
                    lastId=lastId+1;
                    // Both the intent category and the saved category are stored, together with
                    // the current date from TimeUtils.
                    historyRepo.addPositionedItem(appContext,sessionStore,lastId,title,imageUrl,videoLink,extraCategory,savedCategory,TimeUtils.currentDate(),"posinull");
                    SharedPreferences.Editor editor=appContext.getSharedPreferences("idrecentes", Context.MODE_PRIVATE).edit();
                    editor.putInt("id",lastId);
                    editor.apply();

                }

                @Override
                public void onPaused(BetterVideoPlayer betterVideoPlayer) {
                    getWindow().getDecorView()
                            .setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

                }

                @Override
                public void onToggleControls(BetterVideoPlayer betterVideoPlayer, boolean isShowing) {


                }

                @Override
                public void onError(BetterVideoPlayer betterVideoPlayer, Exception e) {
                    // Playback errors share the flag, so only the first one toasts and finishes.
                    if(errorShown==0){
                        Toast.makeText(Pmp4.this, listErrorMessage, Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                        finish();
                        errorShown=1;

                    }
                }

                @Override
                public void onCompletion(BetterVideoPlayer betterVideoPlayer) {

                }

                @Override
                public void onPreparing(BetterVideoPlayer betterVideoPlayer) {
                    getWindow().getDecorView()
                            .setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                }
            });

        }catch (IllegalStateException e){
            e.printStackTrace();
        }catch(NullPointerException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        // videoPlayer is still null when onCreate threw before looking it up, so pausing is
        // skipped then.
        if(videoPlayer !=null){
            try{
                videoPlayer.pause();
            }catch(NullPointerException e){
                e.printStackTrace();
            }
        }
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
        try {
            // Copies the system brightness setting (0-255) into this window's brightness (0-1).
            int nowBrightnessValue =
                    Settings.System.getInt(
                            getContentResolver(),
                            Settings.System.SCREEN_BRIGHTNESS
                    );
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            // For example a system value of 128 gives 128 / 255f, about 0.502; the float divisor
            // keeps the fraction that integer division would drop to 0.
            layoutParams.screenBrightness = nowBrightnessValue / 255f;
            // Apply the edits!
            getWindow().setAttributes(layoutParams);
        }catch (Settings.SettingNotFoundException e){
                // Without a stored system brightness the window falls back to half brightness.
                WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                        layoutParams.screenBrightness = 0.50f;
                        getWindow().setAttributes(layoutParams);
        }
    }
}
