package org.galvovel.masteriptv.util;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import b.a.a.d.a_2;
import b.d.a.m;

import com.bumptech.glide.load.o.j;

/**
 * Static helpers that load a URL into an ImageView. A null, empty, blank or U+FFFD-containing URL
 * shows the default image instead.
 */
public class ImageLoader {
    public static b.i.a.c.c_2 imageCache;
    public static b.i.a.c.d_2 glideConfig;

    public static void loadImage(Context context, String url, String name, ImageView imageView) {

        b.d.a.v.m.c_2 builder = new b.d.a.v.m.c_2.a_2().b(true).a();
        String nameIni = "";
        try {
            // First character of name with spaces removed. A null or all-space name throws here,
            // leaving nameIni empty.
            nameIni = name.replaceAll(" ", "").substring(0, 1);
        } catch (Exception ignored) {
            ;
        }

        int color = a_2.d.c();
        b.a.a.c_2.a().n().d(0).h().b().l().j(nameIni, color);
        try {
            // Four cases. Null or empty, or containing U+FFFD (the replacement character left by
            // failed text decoding), or blank after trimming: the default image. Anything else
            // loads the trimmed URL.
            if (url != null && url.length() > 0) {
                if (!url.trim().contains("\ufffd")) {
                    // Only a non-empty, whitespace-only URL reaches this check as true.
                    if (url.trim().equals("")) {
                        m load = b.d.a.d_2.D(context)
                                .q("https://cdn.example/cloud/masterIPTV/5121.png")
                                .D1(com.bumptech.glide.load.q.e.c_2.p(builder))
                                .r(j.a);
                        (load).i1(imageView);
                    } else {
                        m loads = b.d.a.d_2.D(context)
                                .q(url.trim())
                                .D1(com.bumptech.glide.load.q.e.c_2.p(builder))
                                .r(j.a);
                        (loads).i1(imageView);
                    }
                } else {
                    m loado = b.d.a.d_2.D(context)
                            .q("https://cdn.example/cloud/masterIPTV/5121.png")
                            .D1(com.bumptech.glide.load.q.e.c_2.p(builder))
                            .r(j.a);
                    (loado).i1(imageView);
                }
            } else {
                m loado = b.d.a.d_2.D(context)
                        .q("https://cdn.example/cloud/masterIPTV/5121.png")
                        .D1(com.bumptech.glide.load.q.e.c_2.p(builder))
                        .r(j.a);
                (loado).i1(imageView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * url must be non-null. Unlike loadImage it is trimmed without a null check, and it is logged
     * after the load request either way.
     */
    public static void loadRoundedImage(Context context, String url, String name, ImageView imageView) {
        b.d.a.v.m.c_2 builder = new b.d.a.v.m.c_2.a_2().b(true).a();

        if (!url.trim().contains("\ufffd")) {
            // True only for a whitespace-only URL, which gets the default image.
            if (url.trim().equals("")) {
                ((m) b.d.a.d_2.D(context)
                        .q("https://cdn.example/cloud/masterIPTV/5121.png")
                        .D1(com.bumptech.glide.load.q.e.c_2.p(builder))
                        .r(j.a))
                        .a(b.d.a.v.h.V0())
                        .i1(imageView);
            } else {
                try {
                    ((m) b.d.a.d_2.D(context)
                            .q(url.trim())
                            .D1(com.bumptech.glide.load.q.e.c_2.p(builder))
                            .r(j.a))
                            .a(b.d.a.v.h.V0()).i1(imageView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                ((m) b.d.a.d_2.D(context)
                        .q("https://cdn.example/cloud/masterIPTV/5121.png")
                        .D1(com.bumptech.glide.load.q.e.c_2.p(builder))
                        .r(j.a))
                        .a(b.d.a.v.h.V0()).i1(imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Log.e("imagerounded", url);
    }

    public static void loadImageResource(Context context, int resourceId, ImageView imageView) {
        b.d.a.d_2.D(context).l(resourceId).i1(imageView);
    }

    public static void loadImageWithPlaceholder(Context context, int placeholderResourceId, ImageView imageView) {
        b.d.a.v.h requestOptions = (new b.d.a.v.h()).w0(placeholderResourceId);
        b.d.a.d_2.D(context).q("").a(requestOptions).i1(imageView);
    }

    static {
        // imageCache starts null and nothing in this class assigns it.
        imageCache = null;
        glideConfig = b.i.a.c.d_2.x();
    }
}
