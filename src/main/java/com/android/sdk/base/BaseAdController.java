/*
 * Runs one ad placement as an ordered waterfall of network ads. load() reads the placement config,
 * sorts its "ids" entries by priority and asks AdFactory for one ad per entry, passing itself as
 * their listener. show() then starts loading either the first ad or, in loop mode, the next one in
 * turn. The ads report back through the EventTracker callbacks, which relay to the caller's
 * listener and, on a load or show failure, advance position so the next ad is tried. findReadyAd,
 * isReady and showAd query the list and restart loading when nothing is ready, and the lifecycle
 * methods fan out to every ad.
 */
package com.android.sdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.util.AppUtil;
import com.android.util.MessageBus;
import com.android.sdk.callback.ActivityCallback;
import com.android.sdk.a.AdConfig;
import com.android.sdk.util.DelayedTask;
import com.mopub.common.MoPub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 广告控制器基类
 * Base ad controller
 */
public abstract class BaseAdController extends com.android.client.EventTracker {

    /**
     * Set by load() and read by loadOrDelay(), whose "delay" prefix check needs load() to have run
     * first.
     */
    protected String placement;
    protected String size;
    /**
     * Null until load() finds a non-empty "ids" array, and every public method checks for null or
     * empty first. It holds the AdBase objects AdFactory returned, in ascending priority order.
     */
    protected ArrayList<ActivityCallback> ads;
    /**
     * The caller's listener. showAd() always replaces it, while show() keeps the current one when
     * passed null.
     */
    protected com.android.client.AdListener listener;
    /**
     * Comes from the config's "loop" flag. When set, each show() moves on to the next ad instead
     * of restarting at the first.
     */
    protected boolean loop;

    /**
     * Index of the ad last handed to showAt. -1 means none yet, and showNext wraps it to 0.
     */
    private int position = -1;

    /**
     * 根据不同平台的广告列表依次加载广告
     * Loading ads from different platforms
     *
     * @param context     上下文，有可用的顶层Activity时改用该Activity
     * @param placement   广告位ID
     * @param jsonConfig  广告位配置
     */
    public void load(Context context, String placement, JSONObject jsonConfig) {
        this.placement = placement;

        loop = jsonConfig.optBoolean("loop", false);
        size = jsonConfig.optString("size");

        Activity topActivity = AppUtil.getTopActivity();
        // A finishing activity is passed over, so ads are not built against an Activity that is
        // closing.
        if (topActivity != null && !topActivity.isFinishing()) {
            context = topActivity;
        }

        JSONArray adsConfig = jsonConfig.optJSONArray("ids");
        if (adsConfig != null && adsConfig.length() > 0) {
            ArrayList<JSONObject> list = new ArrayList<JSONObject>();
            for (int i = 0; i < adsConfig.length(); i++) {
                JSONObject configItem = adsConfig.optJSONObject(i);
                list.add(configItem);
            }
            // Sorts ascending by "priority", with a missing value counting as 0, so the lowest
            // number is tried first. For example, priorities 3, 0, 2 give the order 0, 2, 3. The
            // sort is stable, so equal priorities keep their order in the array.
            Collections.sort(list, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject o1, JSONObject o2) {
                    return comparePriority(o1, o2);
                }

                public int comparePriority(JSONObject media1, JSONObject media2) {
                    int p1 = media1.optInt("priority");
                    int p2 = media2.optInt("priority");
                    int flag = p1 - p2;
                    if (flag == 0) {
                        return 0;
                    } else {
                        return flag > 0 ? 1 : -1;
                    }
                }
            });

            if (list.size() > 0) {
                ads = new ArrayList<ActivityCallback>();

                for (JSONObject config : list) {
                    try {
                        String platform = config.optString("platform");
                        // When a "mopub" entry comes before the MoPub SDK has finished
                        // initializing, a one-shot listener for bus event 2 is registered to call
                        // loadOrDelay() then. The ad itself is still created now.
                        if (platform.equals("mopub") && !MoPub.isSdkInitialized()) {
                            MessageBus.getInstance().register(new MessageBus.Listener() {
                                @Override
                                public void onEvent(int type, Object... objs) {
                                    loadOrDelay();
                                    MessageBus.getInstance().unregister(this);
                                }
                            }, new int[]{2});
                        }

                        // A null result, from an unknown platform or a failed creation, just
                        // leaves that entry out. An exception is printed and skipped, so one bad
                        // entry does not stop the rest.
                        final AdBase ad = AdFactory.getInstance().create(
                                getAdType(), context, platform, placement, config, this);
                        if (ad != null) {
                            ads.add(ad);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // With "cache" set, the first load starts 2000 ms after configuration instead of waiting
        // for a show request.
        if (jsonConfig.optBoolean("cache", false)) {
            createLoader(2000, new DelayedTask.DelayedAction() {
                @Override
                public void execute(DelayedTask task) {
                    loadOrDelay();
                }
            });
        }
    }

    private void loadOrDelay() {
        // 如果是激活广告位，而且KPA不可用，就延迟展示，等待KPA激活
        if (placement.startsWith("delay") && !AdConfig.getInstance().isKpaAvailable()) {
            MessageBus.getInstance().post(1);
            // The listener unregisters itself after its first event, so this waiting path triggers
            // loading only once.
            MessageBus.getInstance().register(new MessageBus.Listener() {
                @Override
                public void onEvent(int type, Object... objs) {
                    show(null, false);
                    MessageBus.getInstance().unregister(this);
                }
            }, new int[]{1});
            return;
        }

        show(null, false);
    }

    /**
     * Returns the scheduled task so a subclass can keep it; load() does not store it.
     */
    protected DelayedTask createLoader(int delay, DelayedTask.DelayedAction action) {
        DelayedTask task = new DelayedTask();
        task.schedule(delay, action);
        return task;
    }

    /**
     * Starts loading rather than displaying: showAt calls load() on an ad, never its show().
     * Without loop it always restarts at the first ad, so the waterfall begins again from the
     * lowest priority number.
     */
    public void show(com.android.client.AdListener listener, boolean force) {
        if (ads == null) {
            return;
        }

        int adsCount = ads.size();
        if (adsCount < 1) {
            return;
        }

        if (listener != null) {
            this.listener = listener;
        }

        if (loop) {
            showNext(force);
        } else {
            showAt(0, force);
        }
    }

    /**
     * Records pos as the current position, then works on that ad on the UI thread. An ad that
     * already reports isReady is skipped unless force is set.
     */
    protected void showAt(final int pos, final boolean force) {
        if (ads == null) {
            return;
        }

        int adsCount = ads.size();
        if (adsCount < 1) {
            return;
        }

        this.position = pos;
        runOnUi(new Runnable() {
            @Override
            public void run() {
                // Runs later on the UI thread, so ads is read at that time, not when showAt was
                // called.
                ActivityCallback ad = ads.get(pos);
                if (force || !ad.isReady()) {
                    ad.load();
                }
            }
        });
    }

    protected void showNext(boolean force) {
        position++;
        // Wraps past the end to the first ad. With 3 ads, for example, positions go -1 to 0, 0 to
        // 1, 1 to 2 and 2 to 0.
        position = position >= 0 && position < ads.size() ? position : 0;
        showAt(position, force);
    }

    public abstract AdType getAdType();

    @Override
    public void onAdShown(String placement, String adType, String networkName) {
        if (listener != null) {
            if (listener instanceof com.android.client.EventTracker) {
                ((com.android.client.EventTracker) listener).onAdShown(placement, adType, networkName);
            } else {
                listener.onLoaded();
            }
        }
    }

    @Override
    public void onAdFailed(String placement, String adType, String networkName) {
        if (listener != null) {
            if (listener instanceof com.android.client.EventTracker) {
                ((com.android.client.EventTracker) listener).onAdFailed(placement, adType, networkName);
            } else {
                listener.onFailed();
            }
        }

        // A failure restarts loading with the same listener, following the loop or first-ad rule
        // in show().
        show(listener, false);
    }

    @Override
    public void onAdLoaded(String placement, String adType, String networkName) {
        if (listener != null) {
            if (listener instanceof com.android.client.EventTracker) {
                ((com.android.client.EventTracker) listener).onAdLoaded(placement, adType, networkName);
            } else {
                listener.onImpression();
            }
        }
    }

    @Override
    public void onAdClicked(String placement, String adType, String networkName) {
        if (listener != null) {
            if (listener instanceof com.android.client.EventTracker) {
                ((com.android.client.EventTracker) listener).onAdClicked(placement, adType, networkName);
            } else {
                listener.onClicked();
            }
        }
    }

    @Override
    public void onAdShowFailed(String placement, String adType, String networkName) {
        if (listener != null) {
            if (listener instanceof com.android.client.EventTracker) {
                ((com.android.client.EventTracker) listener).onAdShowFailed(placement, adType, networkName);
            } else {
                listener.onOpened();
            }
        }

        // Advances to the next ad once one has closed or failed to show, so the following ad is
        // already being prepared.
        showNext(false);
    }

    @Override
    public void onAdLoadFailed(String placement, String adType, String networkName) {
        if (ads == null) {
            return;
        }

        int adsCount = ads.size();
        // The listener hears of a load failure only at the last ad. E.g. with 3 ads, positions 0
        // and 1 just advance and position 2 notifies.
        if (position >= adsCount - 1) {
            if (listener != null) {
                if (listener instanceof com.android.client.EventTracker) {
                    ((com.android.client.EventTracker) listener).onAdLoadFailed(placement, adType, networkName);
                } else {
                    listener.onLeftApplication();
                }
            }
            return;
        }

        // Not yet at the last ad, so the next one is loaded. In non-loop mode this walks on from
        // position 0 until the list is used up.
        showNext(false);
    }

    @Override
    public void onAdClosed(String placement, String adType, String networkName) {
        if (listener != null) {
            if (listener instanceof com.android.client.EventTracker) {
                ((com.android.client.EventTracker) listener).onAdClosed(placement, adType, networkName);
            } else {
                listener.onClosed(false);
            }
        }
    }

    /**
     * Returns the first ad reporting isReady, or null. A null result also triggers show() so ads
     * keep loading.
     */
    public ActivityCallback findReadyAd() {
        if (ads == null) {
            return null;
        }

        int adsCount = ads.size();
        if (adsCount > 0) {
            if (loop) {
                // Before any show the position is still -1; the search then starts at the first.
                int pos = Math.max(this.position, 0);
                // With 3 ads and position 2, the search checks 2, 0 and then 1, starting at the ad
                // last loaded.
                int times = 0;
                while (times++ < adsCount) {
                    ActivityCallback ad = ads.get(pos);
                    if (ad.isReady()) {
                        return ad;
                    }
                    pos++;
                    pos = pos >= adsCount ? 0 : pos;
                }

                // 没有可用的广告，重新请求
                show(listener, false);
                return null;
            } else {
                // Without loop, the first ready ad in priority order wins.
                for (int i = 0; i < adsCount; i++) {
                    ActivityCallback ad = ads.get(i);
                    if (ad.isReady()) {
                        return ad;
                    }
                }

                // 没有可用的广告，重新请求
                show(listener, false);
            }
        }
        return null;
    }

    public void showAd(com.android.client.AdListener listener) {
        this.listener = listener;

        // When nothing is ready, findReadyAd has already restarted loading and nothing is shown.
        final ActivityCallback ad = findReadyAd();
        if (ad != null) {
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A Throwable from the network's show() is caught here on the UI thread so
                        // it does not escape the runnable.
                        ad.show();
                    } catch (Throwable e) {
                        e.printStackTrace();
                        onOpened();
                    }
                }
            });
        }
    }

    public boolean hasAds() {
        return ads != null && ads.size() > 0;
    }

    /**
     * Polling this also drives loading: when no ad is ready, it calls show(null, false) before
     * returning false.
     */
    public boolean isReady() {
        if (ads == null) {
            return false;
        }

        if (ads.size() > 0) {
            int adsCount = ads.size();
            for (int i = 0; i < adsCount; i++) {
                ActivityCallback ad = ads.get(i);
                if (ad.isReady()) {
                    return true;
                }
            }
        }

        show(null, false);
        return false;
    }

    public void pauseAll() {
        if (ads != null && ads.size() > 0) {
            for (ActivityCallback ad : ads) {
                ad.pause();
            }
        }
    }

    public void resumeAll() {
        if (ads != null && ads.size() > 0) {
            for (ActivityCallback ad : ads) {
                ad.resume();
            }
        }
    }

    public void destroyAll() {
        if (ads != null && ads.size() > 0) {
            for (ActivityCallback ad : ads) {
                ad.destroy();
            }
        }
    }

    static void runOnUi(Runnable r) {
        Activity ac = AppUtil.getTopActivity();
        if (ac != null) {
            ac.runOnUiThread(r);
        } else {
            AppUtil.post(r);
        }
    }

    /**
     * This and the other fan-out methods go to every ad in list order and do nothing before load()
     * has built the list.
     */
    public void attachActivity(Activity activity) {
        if (ads != null && ads.size() > 0) {
            for (ActivityCallback ad : ads) {
                ad.attachActivity(activity);
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (ads != null && ads.size() > 0) {
            for (ActivityCallback ad : ads) {
                ad.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
