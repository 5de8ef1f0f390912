package com.pridalor.music.player.offline.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.g_2;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.f;

import java.lang.ref.WeakReference;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;
import jp.wasabeef.glide.transformations.a_2;
import jp.wasabeef.glide.transformations.b;

public final class ImageLoader {

    public static final void loadImage(Context context, ImageView imageView, String url, int resId) {
        // get() is read immediately while the imageView parameter still holds the view, so it
        // returns that same view.
        WeakReference<ImageView> imageReference = new WeakReference(imageView);

        // DiskCacheStrategy.RESULT makes Glide cache the final, transformed image rather than the
        // source.
        g_2.b(context).a(url).d().a(false).a(DiskCacheStrategy.RESULT).a().a(resId).a((ImageView) imageReference.get());
    }

    public static final void loadRoundedImage(Context context, ImageView imageView, String url, int resId) {
        WeakReference<ImageView> imageReference = new WeakReference(imageView);

        // RoundedCornersTransformation takes a corner radius of 6 and a margin of 6.
        g_2.b(context).a(url).a(false).a(DiskCacheStrategy.RESULT).a().d().a(resId).a(new f[]{new RoundedCornersTransformation(context, 6, 6)}).a((ImageView) imageReference.get());
    }

    public static final void loadBlurImage(Context context, ImageView imageView, String url) {
        WeakReference<ImageView> imageReference = new WeakReference(imageView);

        g_2.b(context).a(url).d().a().a(true).a(DiskCacheStrategy.RESULT).a(new f[]{new a_2(context, 25)}).a((ImageView) imageReference.get());
    }

    public static final void loadTransformedImage(Context context, ImageView imageView, String url) {
        WeakReference<ImageView> imageReference = new WeakReference(imageView);

        g_2.b(context).a(url).d().a().a(true).a(DiskCacheStrategy.RESULT).a(new f[]{new b(context)}).a((ImageView) imageReference.get());
    }
}
