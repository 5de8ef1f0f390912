/*
 * Turns a network's native ad data into a full-screen interstitial. A subclass delivers the raw
 * data through setData, which makes the ad ready. show() then inflates the subclass's layout,
 * fills it from the NativeAdData that extractData builds, hands the view to NativeInterAdActivity
 * and starts the auto-close timer. Readiness follows from whether data is set, so setting data to
 * null makes the ad not ready again.
 */
package com.android.sdk.base;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.util.AppUtil;
import com.android.sdk.Res;
import com.android.sdk.a.FinishReceiverHelper;
import com.android.sdk.a.NativeInterAdActivity;

import java.util.Random;

import org.json.JSONObject;

public abstract class NativeAdBase extends AdBase {

    /**
     * Raw network object; a non-null value means ready, see isReady().
     */
    protected Object data;
    protected View adView;
    /**
     * Read from the config "clickrate", default 0. This class only stores it.
     */
    protected int clickRate = 0;

    @Override
    public void initialize(Context context, String adSource, final AdType adType, String placement, JSONObject config, com.android.client.AdListener listener) {
        super.initialize(context, adSource, adType, placement, config, listener);

        // config must be non-null here, since optInt on a null reference would throw.
        clickRate = config.optInt("clickrate", 0);
    }

    /**
     * Storing data is what makes isReady() true, so success is reported right after.
     */
    public void setData(Object data) {
        this.data = data;
        super.onLoadSuccess();
    }

    @Override
    public void show() {
        // super.show() runs first, and an ad that is not ready is closed instead of shown.
        super.show();

        if (isReady()) {
            adView = inflateView(getLayoutRes());
            NativeInterAdActivity.start(context, adView, this, true);
            startAutoClose();
        } else {
            close();
        }
    }

    protected View inflateView(int layout) {
        // Inflated with no parent, so the root's layout params are not applied until the activity
        // attaches the view.
        ViewGroup parentView = (ViewGroup) LayoutInflater.from(context).inflate(layout, null);
        NativeAdData helper = extractData(data);
        // Without extracted data, the bare layout is returned and onViewInflated is skipped.
        if (helper == null) {
            return parentView;
        }

        // Each field is filled only when both the value and its view exist, so layouts may leave
        // out any of these views.
        if (helper.getLogo() != null) {
            ImageView adLogo = (ImageView) parentView.findViewById(Res.id.native_inter_logo);
            if (adLogo != null) {
                adLogo.setVisibility(View.VISIBLE);
                adLogo.setImageBitmap(helper.getLogo());
            }
        }

        if (helper.getIcon() != null) {
            ImageView img = (ImageView) parentView.findViewById(Res.id.native_inter_icon);
            if (img != null) {
                AppUtil.getImageLoader().id(img).image(helper.getIcon());
            }
        }

        if (helper.getTitle() != null) {
            TextView titleView = (TextView) parentView.findViewById(Res.id.native_inter_title);
            if (titleView != null) {
                titleView.setText(helper.getTitle());
            }
        }

        if (helper.getDesc() != null) {
            TextView descView = (TextView) parentView.findViewById(Res.id.native_inter_desc);
            if (descView != null) {
                descView.setText(helper.getDesc());
            }
        }

        LinearLayout convertMoreImgContainer = (LinearLayout) parentView.findViewById(Res.id.native_inter_convert_more_im_container);
        FrameLayout convertImgContainer = (FrameLayout) parentView.findViewById(Res.id.native_inter_convert_container);

        // 随机选择一个广告边框
        Random random = new Random();
        // nextInt(4) gives 0 to 3, and 0 falls to the default frame, so each of the four frames is
        // equally likely.
        int number = random.nextInt(4);
        switch (number) {
            case 1:
                convertImgContainer.setBackgroundResource(Res.drawable.ic_ad_frame2);
                break;
            case 2:
                convertImgContainer.setBackgroundResource(Res.drawable.ic_ad_frame3);
                break;
            case 3:
                convertImgContainer.setBackgroundResource(Res.drawable.ic_ad_frame4);
                break;
            default:
                convertImgContainer.setBackgroundResource(Res.drawable.ic_ad_frame1);
                break;
        }
        // Only one creative is placed, in this order of preference: a single image, a ready-made
        // view, an image array, then a single extra image.
        if (helper.getConvertImage() != null) {
            ImageView img = (ImageView) parentView.findViewById(Res.id.native_inter_convert_im);
            if (img != null) {
                img.setVisibility(View.VISIBLE);
                AppUtil.getImageLoader().id(img).image(helper.getConvertImage());
            }
        } else if (helper.getConvertView() != null) {
            if (convertImgContainer != null) {
                View nativeAdView = helper.getConvertView();
                // A view can have only one parent, so it is detached from any earlier container
                // first; otherwise addView would throw.
                if (nativeAdView.getParent() != null) {
                    ((ViewGroup) nativeAdView.getParent()).removeView(nativeAdView);
                }
                convertImgContainer.addView(nativeAdView);
            }
        } else if (helper.getConvertMoreImages() != null) {
            // Three or more images fill the three-image row with the first three. One or two
            // images show just the first in the single image view, and an empty array shows
            // nothing.
            if (helper.getConvertMoreImages().length >= 3) {
                if (convertMoreImgContainer != null) {
                    convertMoreImgContainer.setVisibility(View.VISIBLE);
                    AppUtil.getImageLoader().id(Res.id.native_inter_convert_more_im1).image(helper.getConvertMoreImages()[0]);

                    AppUtil.getImageLoader().id(Res.id.native_inter_convert_more_im2).image(helper.getConvertMoreImages()[1]);

                    AppUtil.getImageLoader().id(Res.id.native_inter_convert_more_im3).image(helper.getConvertMoreImages()[2]);
                }
            } else if (helper.getConvertMoreImages().length > 0) {
                ImageView img = (ImageView) parentView.findViewById(Res.id.native_inter_convert_im);
                if (img != null) {
                    img.setVisibility(View.VISIBLE);
                    AppUtil.getImageLoader().id(img).image(helper.getConvertMoreImages()[0]);
                }
            }
        } else if (helper.getConvertMoreImage() != null) {
            if (convertMoreImgContainer != null) {
                convertMoreImgContainer.setVisibility(View.VISIBLE);
                // The lone extra image goes into the middle slot of the three-image row.
                AppUtil.getImageLoader().id(Res.id.native_inter_convert_more_im2).image(helper.getConvertMoreImage());
            }
        }

        ImageView closeButton = (ImageView) parentView
                .findViewById(Res.id.native_inter_close);
        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FinishReceiverHelper.sendFinishBroadcast(context);
                }
            });
        }

        if (helper.getButtonText() != null) {
            Button button = (Button) parentView
                    .findViewById(Res.id.native_inter_btn);
            if (button != null) {
                // An empty button text falls back to a built-in Chinese label. A null one leaves
                // the button text as the layout sets it.
                String linkText = TextUtils.isEmpty(helper.getButtonText()) ? "点击查看"
                        : helper.getButtonText();
                button.setText(linkText);
            }
        }

        // The subclass hook runs last, after all standard views are filled, so it can register or
        // override them.
        onViewInflated(parentView);
        return parentView;
    }

    protected abstract NativeAdData extractData(Object data);

    protected abstract void onViewInflated(ViewGroup parentView);

    protected abstract int getLayoutRes();

    @Override
    public boolean isReady() {
        // Readiness is recomputed from data on every call before deferring to the base check.
        updateReady(data != null);
        return super.isReady();
    }
}
