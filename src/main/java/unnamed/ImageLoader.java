/*
 * Loads images into an ImageView through Glide, with a 200 ms cross-fade, from either a URL or
 * path string or a drawable resource id, optionally applying one bitmap transformation. load is
 * loadWithTransform with no transformation. An empty url or a resource id of 0 starts no request,
 * so the view keeps whatever it showed and no placeholder is set.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;

import java.io.File;

public class ImageLoader {

    public static void load(final Context context, final ImageView imageView, final String url, int placeholderResId){
        ImageLoader.loadWithTransform(context, imageView, url, null, placeholderResId);
    }

    public static void loadWithTransform(final Context context, final ImageView imageView, final String url, Transformation<Bitmap> transformation, int placeholderResId){
        if(!TextUtils.isEmpty(url)){
            String formatUrl = url;
            if(formatUrl.startsWith("assets://")){
                formatUrl = formatUrl.replace("assets://", "file:///android_asset/");
            }

            Uri uri = null;
            // Any string starting with "http", https included, is parsed directly.
            if(formatUrl.startsWith("http")){
                uri = Uri.parse(formatUrl);
            } else{
                File file = new File(formatUrl);
                // A path naming an existing regular file becomes a file URI; anything else,
                // including the rewritten asset URI, is parsed as written.
                if(file.exists() && file.isFile()){
                    uri = Uri.fromFile(file);
                } else{
                    uri = Uri.parse(formatUrl);
                }
            }

            if(uri != null){
                // The two chains differ only in bitmapTransform; the placeholder applies in both.
                if(transformation != null) {
                    Glide.with(context)
                            .load(uri)
                            .crossFade(200)
                            .bitmapTransform(new Transformation[]{transformation})
                            .placeholder(placeholderResId)
                            .into(imageView);
                } else{
                    Glide.with(context)
                            .load(uri)
                            .crossFade(200)
                            .placeholder(placeholderResId)
                            .into(imageView);
                }
            }
        }
    }

    public static void loadResourceWithTransform(final Context context, final ImageView imageView, final int resourceId, Transformation<Bitmap> transformation){
        // 0 is never a valid resource id, so it is skipped.
        if(resourceId != 0){
            if(transformation != null) {
                Glide.with(context)
                        .load(Integer.valueOf(resourceId))
                        .crossFade(200)
                        .bitmapTransform(new Transformation[]{transformation})
                        .into(imageView);
            } else{
                Glide.with(context)
                        .load(Integer.valueOf(resourceId))
                        .crossFade(200)
                        .into(imageView);
            }
        }
    }
}
