/*
 * Builds one BaseAdController per placement from the ads config and keeps them in a list that
 * every lifecycle method walks in build order. Banners and interstitials are also filed by
 * placement name, so getBanner and loadAd can reach them directly. Start, restart and resume call
 * resumeAll, and resume attaches the activity first. Pause, stop and background call pauseAll,
 * while destroy and reset call destroyAll.
 */
package com.android.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.client.AdListener;
import com.android.sdk.base.AdData;
import com.android.sdk.base.BannerAd;
import com.android.sdk.base.BaseAdController;
import com.android.sdk.base.InterstitialAd;
import com.android.sdk.base.NativeAdStrategy;
import com.android.sdk.base.SplashAdStrategy;
import com.android.sdk.base.VideoAdStrategy;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds one controller per placement of the "ads" config, e.g. {"banner": {"default": {...}}},
 * and passes the activity lifecycle on to all of them.
 */
public class AdController {

    private static final AdController INSTANCE = new AdController();

    private final Map<String, BannerAd> banners = new HashMap<>();
    private final Map<String, InterstitialAd> interstitials = new HashMap<>();
    /**
     * This list grows with each init and is emptied only by reset. onDestroy destroys its
     * controllers but keeps them listed.
     */
    private final List<BaseAdController> controllers = new ArrayList<>();

    public static AdController getInstance() {
        return INSTANCE;
    }

    /**
     * Each placement of the types banner, interstitial, video, native and splash gets its
     * controller, which starts loading at once.
     */
    public void init(Context context, JSONObject ads) {
        // Outer keys are ad types and inner keys are placement names. A type whose value is not a
        // JSON object is skipped as a whole.
        for (Iterator<String> types = ads.keys(); types.hasNext(); ) {
            String type = types.next();
            JSONObject placements = ads.optJSONObject(type);
            if (placements == null) {
                continue;
            }
            for (Iterator<String> names = placements.keys(); names.hasNext(); ) {
                String name = names.next();
                JSONObject config = placements.optJSONObject(name);
                BaseAdController controller = create(type, name);
                // A placement is neither listed nor loaded when its type is unknown (create gave
                // null) or its config is not an object.
                if (config != null && controller != null) {
                    controllers.add(controller);
                    controller.load(context, name, config);
                }
            }
        }
    }

    private BaseAdController create(String type, String name) {
        // Banners and interstitials are also filed by name for later lookup. Video, native and
        // splash controllers are reachable only through the controllers list.
        switch (type) {
            case "banner":
                BannerAd banner = new BannerAd();
                banners.put(name, banner);
                return banner;
            case "interstitial":
                InterstitialAd interstitial = new InterstitialAd();
                interstitials.put(name, interstitial);
                return interstitial;
            case "video":
                return new VideoAdStrategy();
            case "native":
                return new NativeAdStrategy();
            case "splash":
                return new SplashAdStrategy();
            default:
                return null;
        }
    }

    public void reset() {
        // Destroying has to come before clearing, because after the clear nothing would reach the
        // old controllers.
        destroyAll();
        controllers.clear();
        banners.clear();
        interstitials.clear();
    }

    /**
     * The ready banner of the placement, or null while none is ready.
     */
    public AdData getBanner(String placement) {
        BannerAd banner = banners.get(placement);
        return banner == null ? null : banner.showReadyBanner();
    }

    /**
     * Shows the placement's interstitial; an unknown placement reports a failed load.
     */
    public void loadAd(String placement, AdListener listener) {
        InterstitialAd interstitial = interstitials.get(placement);
        if (interstitial != null) {
            interstitial.showAd(listener);
        } else if (listener != null) {
            listener.onLoadFailed();
        }
    }

    public void onStart() {
        for (BaseAdController controller : controllers) {
            controller.resumeAll();
        }
    }

    public void onRestart() {
        onStart();
    }

    public void onResume(Activity activity) {
        for (BaseAdController controller : controllers) {
            // The activity is attached before resumeAll, so each controller resumes with the newly
            // resumed activity.
            controller.attachActivity(activity);
            controller.resumeAll();
        }
    }

    public void onPause() {
        for (BaseAdController controller : controllers) {
            controller.pauseAll();
        }
    }

    public void onStop() {
        onPause();
    }

    public void onBackground() {
        onPause();
    }

    public void onDestroy() {
        destroyAll();
    }

    private void destroyAll() {
        for (BaseAdController controller : controllers) {
            controller.destroyAll();
        }
    }

    /**
     * Each result goes to every controller, whatever its request code.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (BaseAdController controller : controllers) {
            controller.onActivityResult(requestCode, resultCode, data);
        }
    }
}
