// Stand-in for Glide's request builder: loads the image for real on a background thread (http(s)
// through java.net.URL and so the JVM proxy settings, files, assets, content and resources),
// applies the transformations and shows the result with a fade. No cache.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.load.f;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestBuilder {

    private static final ExecutorService POOL = Executors.newFixedThreadPool(2, runnable -> {
        Thread thread = new Thread(runnable, "glide-load");
        thread.setDaemon(true);
        return thread;
    });
    /** The latest request per view (main thread only), so a late older load does not overwrite it. */
    private static final Map<ImageView, RequestBuilder> LATEST = new WeakHashMap<>();
    private static final String ASSET_PREFIX = "/android_asset/";

    private final Context context;
    private final Uri uri;
    private int resourceId;
    private int crossFade;
    private f<Bitmap>[] transformations;
    private int placeholder;

    RequestBuilder(Context context, Uri uri, int resourceId) {
        this.context = context;
        this.uri = uri;
        this.resourceId = resourceId;
    }

    public RequestBuilder a(int crossFadeMillis) { crossFade = crossFadeMillis; return this; }
    public RequestBuilder a(f<Bitmap>[] transformations) { this.transformations = transformations; return this; }
    public RequestBuilder b(int placeholderRes) { placeholder = placeholderRes; return this; }

    public void a(final ImageView imageView) {
        if (placeholder != 0) {
            imageView.setImageResource(placeholder);
        }
        LATEST.put(imageView, this);
        final Handler main = new Handler(Looper.getMainLooper());
        POOL.execute(() -> {
            Bitmap bitmap = null;
            try {
                bitmap = decode();
                if (bitmap != null && transformations != null) {
                    for (f<Bitmap> transformation : transformations) {
                        bitmap = transformation.a(bitmap);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            final Bitmap result = bitmap;
            main.post(() -> {
                if (LATEST.get(imageView) != this) {
                    return;
                }
                LATEST.remove(imageView);
                if (result == null && resourceId != 0) {
                    // not a bitmap (a shape or vector): let the view inflate the drawable itself
                    imageView.setImageResource(resourceId);
                } else if (result != null) {
                    imageView.setImageBitmap(result);
                    if (crossFade > 0) {
                        imageView.setAlpha(0f);
                        imageView.animate().alpha(1f).setDuration(crossFade);
                    }
                }
            });
        });
    }

    /** Runs on the pool thread; null when nothing could be decoded. */
    private Bitmap decode() throws Exception {
        if (uri != null) {
            String scheme = uri.getScheme();
            if ("http".equals(scheme) || "https".equals(scheme)) {
                try (InputStream in = new URL(uri.toString()).openStream()) {
                    return BitmapFactory.decodeStream(in);
                }
            }
            if (scheme == null || "file".equals(scheme)) {
                String path = uri.getPath();
                if (path.startsWith(ASSET_PREFIX)) {
                    try (InputStream in = context.getAssets().open(path.substring(ASSET_PREFIX.length()))) {
                        return BitmapFactory.decodeStream(in);
                    }
                }
                return BitmapFactory.decodeFile(path);
            }
            if ("android.resource".equals(scheme)) {
                // android.resource://package/id or android.resource://package/type/name
                String last = uri.getLastPathSegment();
                resourceId = uri.getPathSegments().size() == 1 ? Integer.parseInt(last)
                        : context.getResources().getIdentifier(last, uri.getPathSegments().get(0), uri.getAuthority());
            } else {
                try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                    return BitmapFactory.decodeStream(in);
                }
            }
        }
        return resourceId != 0 ? BitmapFactory.decodeResource(context.getResources(), resourceId) : null;
    }
}
