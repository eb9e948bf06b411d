/*
 * Loads images into ImageViews with Glide, using a fixed fallback image URL whenever the given URL
 * is missing, blank or contains the Unicode replacement character. Every URL request cross-fades
 * and uses Glide's ALL disk cache strategy, and the rounded variant adds a circle crop. Most
 * exceptions thrown while building a request are printed rather than propagated. A static
 * initializer also obtains the Universal Image Loader singleton for the public static field.
 */
package org.galvovel.masteriptv.util;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;

import lib.letter.icon.LetterIcon;
import lib.letter.icon.color.ColorPalette;

public class ImageLoader {
    public static com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;
    public static com.nostra13.universalimageloader.core.ImageLoader universalImageLoader;

    public static void loadImage(Context context, String url, String name, ImageView imageView) {

        // With cross-fade enabled, the outgoing drawable fades out while the new image fades in,
        // instead of the new one simply drawing over it.
        DrawableCrossFadeFactory crossFadeFactory = new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build();
        // Initial of the name with spaces removed, e.g. " Ana Lima" gives "A"; a null or all-space
        // name throws inside the try and leaves it empty.
        String nameIni = "";
        try {
            nameIni = name.replaceAll(" ", "").substring(0, 1);
        } catch (Exception ignored) {
            ;
        }

        int color = ColorPalette.DEFAULT.pickColor();
        LetterIcon.builder().config().border(0).upperCase().bold().endConfig().buildRound(nameIni, color);
        try {
            // Three cases reach the fallback image: a null or empty URL, a URL containing U+FFFD,
            // and a URL of only whitespace, which passes the length check but trims to empty.
            if (url != null && url.length() > 0) {
                if (!url.trim().contains("\ufffd")) {
                    if (url.trim().equals("")) {
                        Glide.with(context)
                                .load("https://cdn.example/cloud/masterIPTV/5121.png")
                                .transition(DrawableTransitionOptions.withCrossFade(crossFadeFactory))
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(imageView);
                    } else {
                        // The trimmed URL is loaded, so leading or trailing spaces from the source
                        // never reach Glide.
                        Glide.with(context)
                                .load(url.trim())
                                .transition(DrawableTransitionOptions.withCrossFade(crossFadeFactory))
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(imageView);
                    }
                } else {
                    Glide.with(context)
                            .load("https://cdn.example/cloud/masterIPTV/5121.png")
                            .transition(DrawableTransitionOptions.withCrossFade(crossFadeFactory))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(imageView);
                }
            } else {
                Glide.with(context)
                        .load("https://cdn.example/cloud/masterIPTV/5121.png")
                        .transition(DrawableTransitionOptions.withCrossFade(crossFadeFactory))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(imageView);
            }
        } catch (Exception e) {
            // Exceptions from building the Glide request, such as one for a destroyed activity
            // context, are printed here and not rethrown.
            e.printStackTrace();
        }
    }

    /**
     * Chooses the source the same way as loadImage and adds a circle crop. url must be non-null
     * because trim runs before any check, and the blank-URL branch has no try, so an exception
     * there propagates to the caller.
     */
    public static void loadRoundedImage(Context context, String url, String name, ImageView imageView) {
        DrawableCrossFadeFactory crossFadeFactory = new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build();

        if (!url.trim().contains("\ufffd")) {
            if (url.trim().equals("")) {
                Glide.with(context)
                        .load("https://cdn.example/cloud/masterIPTV/5121.png")
                        .transition(DrawableTransitionOptions.withCrossFade(crossFadeFactory))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .apply(RequestOptions.circleCropTransform())
                        .into(imageView);
            } else {
                try {
                    Glide.with(context)
                            .load(url.trim())
                            .transition(DrawableTransitionOptions.withCrossFade(crossFadeFactory))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .apply(RequestOptions.circleCropTransform()).into(imageView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                Glide.with(context)
                        .load("https://cdn.example/cloud/masterIPTV/5121.png")
                        .transition(DrawableTransitionOptions.withCrossFade(crossFadeFactory))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .apply(RequestOptions.circleCropTransform()).into(imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Log.e("imagerounded", url);
    }

    public static void loadImageResource(Context context, int resourceId, ImageView imageView) {
        // Loads a local drawable resource with Glide's default options, without cross-fade or the
        // ALL disk strategy.
        Glide.with(context).load(resourceId).into(imageView);
    }

    public static void loadImageWithPlaceholder(Context context, int placeholderResourceId, ImageView imageView) {
        // Only the placeholder option names a real image; the load source is an empty string.
        RequestOptions requestOptions = (new RequestOptions()).placeholder(placeholderResourceId);
        Glide.with(context).load("").apply(requestOptions).into(imageView);
    }

    static {
        // displayOptions starts null and nothing in this class assigns it.
        displayOptions = null;
        // Runs once at class load, so the first use of this class fetches the Universal Image
        // Loader singleton.
        universalImageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    }
}
