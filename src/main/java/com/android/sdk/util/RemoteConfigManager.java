/*
 * Pulls an encrypted ad configuration from Firebase Remote Config at most once per scheduled
 * window, and rebuilds the ads setup when that configuration is newer. applyDefaults registers
 * local defaults and then calls fetchConfig. fetchConfig runs only once the next-fetch time stored
 * in AdConfig has passed, and it moves that time forward before fetching. On success, applyConfig
 * decrypts the "config" string with CryptoUtil and parses it as JSON. When the parsed "ver" is
 * higher than the stored version, it resets, reapplies and reinitialises AdsFacade. Failures at
 * each stage are logged rather than thrown.
 */
package com.android.sdk.util;

import com.android.util.AppUtil;
import com.android.util.LogUtil;
import com.android.client.AdsFacade;
import com.android.sdk.a.AdConfig;
import com.android.sdk.core.AnalyticsManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class RemoteConfigManager {

    private static final RemoteConfigManager INSTANCE = new RemoteConfigManager();

    public void applyDefaults(JSONObject defaults){
        try{
            FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

            // In debug builds, developer mode is on and the fetch timeout is 15 * 60 = 900
            // seconds.
            if(LogUtil.isDebug()) {
                FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                        .setFetchTimeoutInSeconds(15 * 60)
                        .setDeveloperModeEnabled(true)
                        .build();
                remoteConfig.setConfigSettings(configSettings);
            }

            if(defaults != null) {
                HashMap<String, Object> map = new HashMap<>();
                Iterator<String> iterator = defaults.keys();

                while(iterator.hasNext()){
                    String key = iterator.next();

                    try {
                        // A key whose value cannot be read is skipped, and the other keys still
                        // become defaults.
                        map.put(key, defaults.get(key));
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }

                remoteConfig.setDefaults(map);
            }
        }catch(Throwable e){
            e.printStackTrace();
            LogUtil.log("RemoteConfig: " + e.getLocalizedMessage());
        }
        // Called even if setting the defaults failed, so a fetch is still attempted.
        fetchConfig();
    }

    public void fetchConfig() {
        if (System.currentTimeMillis() > AdConfig.getInstance().getFetchTime()) {
            // Set before the fetch starts, so a failed fetch is not retried within the same
            // window. For example, a call at 14:00 blocks further fetches until 06:00 the next
            // day.
            AdConfig.getInstance().setFetchTime(getNextFetchTime());
            try{
                Task<Boolean> task = FirebaseRemoteConfig.getInstance().fetchAndActivate();
	            task.addOnCompleteListener(new OnCompleteListener<Boolean>() {
	                @Override
	                public void onComplete(Task<Boolean> task) {
	                    if (task.isSuccessful()) {
                            LogUtil.log("RemoteConfig: fetch complete! ");

                            // True means newly fetched values were activated. Otherwise activate
                            // is called and applyConfig runs after 5000 ms.
                            if(task.getResult()){
                                applyConfig();
                            } else{
                                FirebaseRemoteConfig.getInstance().activate();
                                AppUtil.runDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        applyConfig();
                                    }
                                }, 5000);
                            }

                            AnalyticsManager.getInstance().logEvent("remoteconfigFetch", "uuid", AppUtil.getUuid(), 0L);
	                    } else {
                            LogUtil.log("RemoteConfig: " + task.getException().getLocalizedMessage());
	                    }
	                }
	            });
            }catch(Throwable e){
                e.printStackTrace();
                LogUtil.log("RemoteConfig: " + e.getLocalizedMessage());
            }
        }
    }

    private void applyConfig(){
        try{
            String configString = getConfigString("config");

            if(configString != null && configString.length() > 1){
                String cfgContent = CryptoUtil.decryptString(AppUtil.getContext(), configString);

                // A decryption or JSON parse failure leaves the current ads setup untouched.
                if(cfgContent != null){
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(cfgContent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // A missing "ver" reads as 0. A version equal to or lower than the stored one
                    // changes nothing.
                    if (jsonObject != null && jsonObject.optInt("ver", 0) > AdConfig.getInstance().getConfigVersion()) {
                        AdsFacade.reset();
                        AdsFacade.applyConfig(jsonObject);
                        AdsFacade.initializeAds();
                    }
                }
            }
        }catch(Throwable e){
            e.printStackTrace();
            LogUtil.log("RemoteConfig: " + e.getLocalizedMessage());
        }
    }

    // Tomorrow at 06:00:00.
    private long getNextFetchTime(){
        // The hour, minute and second are set on today's date before one day is added. So calls at
        // 01:00 and at 23:30 on the 10th both give 06:00 on the 11th.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.set(Calendar.HOUR_OF_DAY, 6);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis();
    }
    
    public String getConfigString(String key) {
        // Returns the active value Firebase holds for the key, falling back to the registered
        // defaults.
        return FirebaseRemoteConfig.getInstance().getString(key);
    }

    public static RemoteConfigManager getInstance() {
        return INSTANCE;
    }
    private RemoteConfigManager() {
    }
}
