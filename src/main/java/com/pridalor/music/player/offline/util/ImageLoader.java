/*
 * Loads images from a URL string into an ImageView with Glide, each method fixing one set of
 * request options: plain centre crop with a placeholder, rounded corners, blur, or circle crop.
 * All four centre-crop, skip the fade animation and cache the transformed result on disk.
 */
package com.pridalor.music.player.offline.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.lang.ref.WeakReference;

import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.CropCircleTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public final class ImageLoader {

    public static final void loadImage(Context context, ImageView imageView, String url, int resId) {
        WeakReference<ImageView> imageReference = new WeakReference(imageView);

        // DiskCacheStrategy.RESOURCE makes Glide cache the final, transformed image rather than the
        // source.
        Glide.with(context).load(url).apply(new RequestOptions().centerCrop().skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE).dontAnimate().placeholder(resId)).into((ImageView) imageReference.get());
    }

    public static final void loadRoundedImage(Context context, ImageView imageView, String url, int resId) {
        WeakReference<ImageView> imageReference = new WeakReference(imageView);

        Glide.with(context).load(url).apply(new RequestOptions().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .dontAnimate().centerCrop().placeholder(resId).transform(new RoundedCornersTransformation(6, 6))).into((ImageView) imageReference.get());
    }

    public static final void loadBlurImage(Context context, ImageView imageView, String url) {
        WeakReference<ImageView> imageReference = new WeakReference(imageView);

        // Blur radius 25. The blurred and circle-cropped loads skip the memory cache, so each load
        // is read from disk or the network again, and they set no placeholder.
        Glide.with(context).load(url).apply(new RequestOptions().centerCrop().dontAnimate().skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE).transform(new BlurTransformation(25))).into((ImageView) imageReference.get());
    }

    public static final void loadTransformedImage(Context context, ImageView imageView, String url) {
        WeakReference<ImageView> imageReference = new WeakReference(imageView);

        Glide.with(context).load(url).apply(new RequestOptions().centerCrop().dontAnimate().skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE).transform(new CropCircleTransformation())).into((ImageView) imageReference.get());
    }
}
