/*
 * Gives the ad layer's code the app's resource ids under a class of its own, so that code needs no
 * import of the app's R class. Each field copies one R value.
 */
package com.android.sdk;

import com.dobimobi.offline.music.player.R;

/**
 * The app resources that the ad layer uses.
 */
public final class Res {

    /**
     * These are view ids that the native interstitial layout must define. If the app's resources
     * lack any one of them, this class fails to compile.
     */
    public static final class id {
        public static final int native_inter_logo = R.id.native_inter_logo;
        public static final int native_inter_icon = R.id.native_inter_icon;
        public static final int native_inter_title = R.id.native_inter_title;
        public static final int native_inter_desc = R.id.native_inter_desc;
        public static final int native_inter_convert_more_im_container = R.id.native_inter_convert_more_im_container;
        public static final int native_inter_convert_container = R.id.native_inter_convert_container;
        public static final int native_inter_convert_im = R.id.native_inter_convert_im;
        public static final int native_inter_convert_more_im1 = R.id.native_inter_convert_more_im1;
        public static final int native_inter_convert_more_im2 = R.id.native_inter_convert_more_im2;
        public static final int native_inter_convert_more_im3 = R.id.native_inter_convert_more_im3;
        public static final int native_inter_close = R.id.native_inter_close;
        public static final int native_inter_btn = R.id.native_inter_btn;
    }

    /**
     * The four ad frame drawables, copied from R in the same way as the ids.
     */
    public static final class drawable {
        public static final int ic_ad_frame1 = R.drawable.ic_ad_frame1;
        public static final int ic_ad_frame2 = R.drawable.ic_ad_frame2;
        public static final int ic_ad_frame3 = R.drawable.ic_ad_frame3;
        public static final int ic_ad_frame4 = R.drawable.ic_ad_frame4;
    }
}
