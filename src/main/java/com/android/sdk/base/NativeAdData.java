/*
 * Holds the pieces of a native ad in protected fields that a subclass fills in. The getters hand
 * the fields back as stored, with no checks or conversion.
 */
package com.android.sdk.base;

import android.graphics.Bitmap;
import android.view.View;

/**
 * The parts of a native ad that NativeAdBase puts into its layout; any of them may be null.
 */
public class NativeAdData {

    protected Bitmap logo;
    protected String icon;
    protected String title;
    protected String desc;
    protected String convertImage;
    protected View convertView;
    /**
     * The array and the single convertMoreImage are kept apart. Its getter returns this very
     * array, so a change made by one caller is seen by every later reader.
     */
    protected String[] convertMoreImages;
    protected String convertMoreImage;
    protected String buttonText;

    public Bitmap getLogo() {
        return logo;
    }

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getConvertImage() {
        return convertImage;
    }

    public View getConvertView() {
        return convertView;
    }

    public String[] getConvertMoreImages() {
        return convertMoreImages;
    }

    public String getConvertMoreImage() {
        return convertMoreImage;
    }

    public String getButtonText() {
        return buttonText;
    }
}
