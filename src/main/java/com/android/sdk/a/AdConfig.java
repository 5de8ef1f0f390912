/*
 * Reads and writes the ad layer's stored settings through StorageUtil, with one key per setting.
 * Every call goes through StorageUtil.getInstance, which takes its context from AppUtil, so
 * AppUtil.init must have run first.
 */
package com.android.sdk.a;

import com.android.util.StorageUtil;

/**
 * The ad layer's settings that outlive the process, kept in StorageUtil.
 */
public class AdConfig {

    private static final AdConfig INSTANCE = new AdConfig();

    public static AdConfig getInstance() {
        return INSTANCE;
    }

    public void setKpa(int kpa) {
        StorageUtil.getInstance().put("_KPA_", kpa);
    }

    /**
     * KPA is available unless the config set it to 0.
     */
    public boolean isKpaAvailable() {
        // A stored 0 turns KPA off. Any other value, and also no stored value at all, leaves it
        // on.
        return StorageUtil.getInstance().getInt("_KPA_", 1) != 0;
    }

    public void setConfigVersion(int version) {
        StorageUtil.getInstance().put("_CONFIG_VERSION_", version);
    }

    public int getConfigVersion() {
        // Gives 0 until a config version has been saved.
        return StorageUtil.getInstance().getInt("_CONFIG_VERSION_", 0);
    }

    public long getFetchTime() {
        return StorageUtil.getInstance().getLong("_FETCH_TIME_", 0L);
    }

    public void setFetchTime(long time) {
        StorageUtil.getInstance().put("_FETCH_TIME_", time);
    }

    public String getFacebookReferrer() {
        return StorageUtil.getInstance().getString("_FB_REFERRER_", null);
    }

    public void setFacebookReferrer(String referrer) {
        StorageUtil.getInstance().put("_FB_REFERRER_", referrer);
    }
}
