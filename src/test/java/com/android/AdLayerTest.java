/*
 * Robolectric tests that drive the ad and analytics layer through the app's activities and through
 * AdsFacade. They check results in two ways: by counting the log lines each tracker writes to
 * ShadowLog, and by reading private fields with ReflectionHelpers. Every test starts from
 * Fixture.newProcess, which clears the singletons and static flags the layer keeps, so events from
 * one test never reach another's counts. The clock moves only inside Fixture.idle, so timed steps
 * such as the banner's first load or the interstitial's waiting time happen at those calls.
 */
package com.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.client.AdListener;
import com.android.client.AdsFacade;
import com.android.sdk.a.AdConfig;
import com.android.sdk.base.InterstitialAd;
import com.android.sdk.base.NativeAdScrollView;
import com.android.sdk.analytics.FacebookAnalytics;
import com.android.sdk.core.AdController;
import com.android.sdk.core.AnalyticsManager;
import com.android.util.AppUtil;
import com.android.util.LogUtil;
import com.dobimobi.offline.music.player.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.mopub.common.MoPub;
import com.pridalor.music.player.offline.MainActivity;
import com.pridalor.music.player.offline.SplashActivity;
import com.pridalor.music.player.offline.host.Fixture;
import com.pridalor.music.player.offline.host.Host;
import com.pridalor.music.player.offline.util.AppUtils;
import com.pridalor.music.player.offline.util.SharedPrefsUtil;

import java.util.List;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The bundled ad and analytics layer as the app's screens feed it, on the shipped config
 * (assets/cf) and the stand-ins of the ad networks and trackers.
 */
@RunWith(RobolectricTestRunner.class)
public class AdLayerTest {

    /**
     * Robolectric's application, given to the layer wherever it asks for a Context.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // newProcess has to come first because it resets the static state; ShadowLog.clear follows
        // it so that lines logged while the providers are created are not counted.
        Fixture.newProcess();
        ShadowLog.clear();
        Host.grantPermissions();
    }

    /**
     * Matches by substring, so a short text also counts longer messages that contain it. That is
     * why the Facebook check below wraps the event name in quotes.
     */
    private static long count(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().filter(log -> log.msg.contains(text)).count();
    }

    @Test
    public void sdkStartAppliesTheShippedConfig() {
        // In debug the Facebook SDK logs each app event it creates.
        LogUtil.setDebug(app, true);
        // idle(0) runs whatever the start queued on the main looper without moving the clock, so
        // the checks see the finished start.
        AdsFacade.initializeSdk(app);
        Fixture.idle(0);

        assertEquals(1, AdConfig.getInstance().getConfigVersion());
        assertTrue(AdConfig.getInstance().isKpaAvailable());
        assertTrue(MoPub.isSdkInitialized());
        assertEquals("1", FirebaseRemoteConfig.getInstance().getString("ver"));
        // The tracker list is private, so it is read by reflection: three trackers, with the
        // Facebook one first.
        List<?> trackers = ReflectionHelpers.getField(AnalyticsManager.getInstance(), "analysers");
        assertEquals(3, trackers.size());
        assertTrue(trackers.get(0) instanceof FacebookAnalytics);
        // On a first start, each tracker logs the first-open event and the app-open event exactly
        // once.
        assertEquals(1, count("FacebookSDK.AppEvents", "\"sdk_first_open\""));
        assertEquals(1, count("FirebaseAnalytics", "sdk_first_open"));
        assertEquals(1, count("FirebaseAnalytics", "sdk_app_open"));
        assertEquals(1, count("GoogleAnalytics", "&ec=sdk_app_open"));

        // The next start of the process opens the app again, but not for the first time.
        ReflectionHelpers.setStaticField(AdsFacade.class, "config", null);
        // Clearing config lets initializeSdk run again as in a fresh process, while everything the
        // first start stored is kept. First-open stays at one and app-open reaches two.
        AdsFacade.initializeSdk(app);
        assertEquals(1, count("FirebaseAnalytics", "sdk_first_open"));
        assertEquals(1, count("FacebookSDK.AppEvents", "\"sdk_first_open\""));
        assertEquals(2, count("FirebaseAnalytics", "sdk_app_open"));
    }

    @Test
    public void bannerReachesMainActivity() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The banner placement caches its first ad 2 s after start and keeps it; the screen shows it
        // when it comes back to the front, even 15 s later.
        Fixture.idle(16000);
        // The full pause-to-resume cycle stands for the screen coming back to the front after the
        // 16 s of looper time.
        controller.pause().stop().restart().start().resume();
        Fixture.idle(0);

        FrameLayout container = controller.get().findViewById(R.id.bannerContainer);
        // The banner shows up as a single child of the container whose text is "Ad".
        assertEquals(1, container.getChildCount());
        assertEquals("Ad", ((TextView) container.getChildAt(0)).getText().toString());

        // A native ad scroll view takes a scroll listener.
        new NativeAdScrollView(controller.get(), null).setScrollListener(progress -> { });
    }

    /**
     * Writes callbacks into the caller's two-slot array: onLoaded sets index 0 and onClosed sets
     * index 1. Slots are only ever set to true, so a caller that reuses the array must reset them
     * itself.
     */
    private static AdListener listenerOf(final boolean[] shownAndClosed) {
        return new AdListener() {
            @Override
            public void onLoaded() {
                shownAndClosed[0] = true;
            }

            @Override
            public void onClosed(boolean isValidClicked) {
                shownAndClosed[1] = true;
            }
        };
    }

    @Test
    public void fullScreenAdShowsAndCloses() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Fixture.idle(0);
        // Taking the interstitial-show count after the first start means later checks measure only
        // what the restarts add.
        long shown = count("FirebaseAnalytics", "sdk_inter_show");
        // BaseActivity.onStart asks again once 40 s have passed, and not before.
        controller.pause().stop().restart().start().resume();
        Fixture.idle(0);
        assertEquals(shown, count("FirebaseAnalytics", "sdk_inter_show"));
        // Setting an old lastActionTime makes the waiting time count as passed, so the next
        // restart shows exactly one more interstitial.
        ReflectionHelpers.setStaticField(AppUtils.class, "lastActionTime", 1L);
        controller.pause().stop().restart().start().resume();
        Fixture.idle(0);
        assertEquals(shown + 1, count("FirebaseAnalytics", "sdk_inter_show"));

        final boolean[] shownAndClosed = new boolean[2];
        // Both slots must be true after one idle, so the ad loads and closes within that single
        // looper run.
        AdsFacade.loadAd("full_ad", listenerOf(shownAndClosed));
        Fixture.idle(0);
        assertTrue(shownAndClosed[0]);
        assertTrue(shownAndClosed[1]);

        // A loop placement asked before it ever showed loads its first ad, then shows it.
        InterstitialAd loop = new InterstitialAd();
        // The JSON puts the placement in loop mode with a single id on the unity platform.
        loop.load(app, "loop_ad", new JSONObject("{\"loop\": true, \"ids\": [{\"platform\": \"unity\", \"id\": \"video\"}]}"));
        // Only slot 0 is reset, since only the load is checked for the loop placement.
        shownAndClosed[0] = false;
        loop.showAd(listenerOf(shownAndClosed));
        Fixture.idle(0);
        loop.showAd(listenerOf(shownAndClosed));
        Fixture.idle(0);
        assertTrue(shownAndClosed[0]);
    }

    @Test
    public void lifecycleReachesThePlacements() {
        LogUtil.setDebug(app, true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // AppUtil has to track the resumed activity before the placements are checked.
        assertSame(activity, AppUtil.getCurrentActivity());

        List<?> placements = ReflectionHelpers.getField(AdController.getInstance(), "controllers");
        assertEquals(2, placements.size());
        for (Object placement : placements) {
            List<?> ads = ReflectionHelpers.getField(placement, "ads");
            // The first ad of each of the two placements must hold the activity itself as its
            // context, not the application.
            assertSame(activity, ReflectionHelpers.getField(ads.get(0), "context"));
        }

        ShadowLog.clear();
        // onActivityResult is protected on Activity, so it is called by reflection with request
        // code 7, result code 0 and no Intent. Each placement then logs one AdSdk line, which
        // gives two.
        ReflectionHelpers.callInstanceMethod(activity, "onActivityResult",
                ReflectionHelpers.ClassParameter.from(int.class, 7),
                ReflectionHelpers.ClassParameter.from(int.class, 0),
                ReflectionHelpers.ClassParameter.from(Intent.class, null));
        assertEquals(2, count("AdSdk", "]: onActivityResult"));
    }

    @Test
    public void analyticsFanOutToEveryTracker() {
        AdsFacade.initializeSdk(app);
        Fixture.idle(0);
        // Clearing after the start keeps the start's own events out of the counts below.
        ShadowLog.clear();

        Object facebook = ((List<?>) ReflectionHelpers.getField(AnalyticsManager.getInstance(), "analysers")).get(0);
        // A non-null logger shows that the Facebook tracker has finished setting itself up.
        assertNotNull(ReflectionHelpers.getField(facebook, "logger"));

        AnalyticsManager.getInstance().logEvent("play_song");
        // The four-argument form sends "from" as the event action, seen as &ea in the Google
        // Analytics hit.
        AnalyticsManager.getInstance().logEvent("share", "from", "menu", 2);
        assertEquals(1, count("FirebaseAnalytics", "play_song"));
        assertEquals(1, count("GoogleAnalytics", "&ec=play_song"));
        assertEquals(1, count("GoogleAnalytics", "&ea=from"));

        Robolectric.buildActivity(SplashActivity.class).setup();
        // Building a screen reports a screen view whose &cd is the activity's full class name.
        assertEquals(1, count("GoogleAnalytics", "&cd=" + SplashActivity.class.getName()));
    }

    @Test
    public void retentionEventsAreLoggedOnceInTheirWindows() {
        long hour = 60 * 60 * 1000L;
        // openData holds the first-open time in milliseconds. Moving it 25 h back puts the start
        // in the second-day window, and two splash starts still log secd_daily_user only once.
        SharedPrefsUtil.putValue(app, "openData", System.currentTimeMillis() - 25 * hour);
        Robolectric.buildActivity(SplashActivity.class).setup();
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(1, count("FirebaseAnalytics", "secd_daily_user"));

        // 170 h is just over seven days (168 h), inside the seventh-day window.
        SharedPrefsUtil.putValue(app, "openData", System.currentTimeMillis() - 170 * hour);
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(1, count("FirebaseAnalytics", "sevd_daily_user"));

        // Exactly 24 hours is outside both windows.
        SharedPrefsUtil.putValue(app, "openData", System.currentTimeMillis() - 24 * hour);
        // Clearing the secd_daily_user flag re-arms the second-day event, so a count still at one
        // proves the 24 h start logged nothing.
        SharedPrefsUtil.putValue(app, "secd_daily_user", false);
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(1, count("FirebaseAnalytics", "secd_daily_user"));
    }
}
