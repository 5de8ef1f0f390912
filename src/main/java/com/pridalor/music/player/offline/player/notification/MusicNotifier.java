/*
 * Shows a single ongoing playback notification and keeps it current; its custom layout carries the
 * track's title, artist and cover, plus play, next, previous and close buttons. Calls to show and
 * refresh are posted to the main thread through MainHandler. There the first call builds and posts
 * the notification, and later calls rebuild its views in place. Every bind reads currentMusic and
 * the play state from BridgeClient, and Glide fetches the cover afterwards, which is applied only
 * if the same track is still shown. cancel removes the notification and clears the stored one, so
 * the next show starts over.
 */
package com.pridalor.music.player.offline.player.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.pridalor.music.player.offline.MainActivity;
import com.pridalor.music.player.offline.bean.Music;
import com.pridalor.music.player.offline.player.BridgeClient;
import com.pridalor.music.player.offline.util.MainHandler;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dobimobi.offline.music.player.R;

public class MusicNotifier {

    private static MusicNotifier instance = null;

    /**
     * Null until a notification has been posted, and again after cancel or a failed post; show and
     * refresh use it to choose between building and updating.
     */
    Notification notification = null;
    /**
     * One id is used for notify, update and cancel, so every post replaces the same notification.
     */
    int notificationId = 1;
    /**
     * Filled lazily by getNotificationManager; cancel looks the service up on its own instead.
     */
    NotificationManager notificationManager = null;

    String channelId = "channel_02";
    String channelName = "Music";

    /**
     * Set by show and read by bindRemoteViews and the cover callback, which uses it to match a
     * loaded image with the track still shown.
     */
    Music currentMusic = null;

    private MusicNotifier(){}

    /**
     * Creates the single instance on first use; later calls return the same object.
     */
    public static MusicNotifier getInstance(){
        if (instance == null){
            synchronized (MusicNotifier.class){
                instance = new MusicNotifier();
            }
        }
        return instance;
    }

    public void show(final Context context, final Music music){
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {

                // Set on the main thread before binding, so the views built below show this track.
                currentMusic = music;

                try {
                    if (notification == null)
                        postNotification(context);
                    else
                        updateViews(context);
                }catch (NullPointerException e){
                    // postNotification failed before notify, so the next call builds the notification anew.
                    notification = null;
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Same as show without changing the track. Before any show, currentMusic is null, so the
     * exception is caught, nothing is posted and the next show posts the notification.
     */
    public void refresh(final Context context){
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {

                try {
                    if (notification == null)
                        postNotification(context);
                    else
                        updateViews(context);
                }catch (NullPointerException e){
                    // postNotification failed before notify, so the next call builds the notification anew.
                    notification = null;
                    e.printStackTrace();
                }

            }
        });
    }

    private void createChannel(Context context){
        int importance = NotificationManager.IMPORTANCE_HIGH;

        // On API 26 and above a notification has to name an existing channel; this one is created
        // on each post with the same id and name.
        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);

        NotificationManager manager = getNotificationManager(context);

        manager.createNotificationChannel(notificationChannel);
    }

    private NotificationManager getNotificationManager(Context context){
        if (notificationManager == null){
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    /**
     * Clearing notification makes the next show or refresh build a fresh one through postNotification.
     */
    public void cancel(Context context){
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(notificationId);
        notification = null;
    }

    private Notification.Builder buildOreoNotification(Context context, PendingIntent pendingIntent){
        Notification.Builder builder = new Notification.Builder(context, channelId)
                .setSmallIcon(R.mipmap.ic_music_gray)
                .setContentIntent(pendingIntent)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(false)
                .setOnlyAlertOnce(true)
                .setOngoing(true);
        return builder;
    }

    private NotificationCompat.Builder buildLegacyNotification(Context context, PendingIntent pendingIntent) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_music_gray)
                .setContentIntent(pendingIntent)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(false)
                .setOnlyAlertOnce(true)
                .setOngoing(true);
        return builder;
    }

    private void postNotification(Context context) throws NullPointerException {

        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Tapping the notification opens MainActivity; SINGLE_TOP with CLEAR_TOP brings an
        // existing instance to the front instead of stacking a new one, and NEW_TASK lets it start
        // from a non-activity context.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Only the builder differs between the branches: the Oreo builder takes the channel id,
        // while the compat builder below serves older systems that have no channels.
        if (Build.VERSION.SDK_INT >= 26){

            createChannel(context);

            notification = buildOreoNotification(context, pendingIntent).build();
            bindRemoteViews(context);

            getNotificationManager(context).notify(notificationId, notification);

        }else {

            notification = buildLegacyNotification(context, pendingIntent).build();
            bindRemoteViews(context);

            getNotificationManager(context).notify(notificationId, notification);

        }

    }

    private void bindRemoteViews(Context context) throws NullPointerException {

        RemoteViews contentView = new RemoteViews(
                context.getPackageName(), R.layout.layout_notification);

        // Each button gets a broadcast PendingIntent with its own action and request code (2 to 5,
        // with 1 used for the content intent); MusicNotificationReceiver maps the actions back to
        // commands.
        Intent stateIntent = new Intent("com.android.process.player.state");
        PendingIntent statePendingIntent = PendingIntent.getBroadcast(
                context, 2, stateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.playStatus, statePendingIntent);

        Intent nextIntent = new Intent("com.android.process.player.next");
        PendingIntent nextPendingIntent = PendingIntent.getBroadcast(
                context, 3, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.playNext, nextPendingIntent);

        Intent cancelIntent = new Intent("com.android.process.player.cancel");
        PendingIntent cancelPendingIntent=PendingIntent.getBroadcast(
                context, 4, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent leftIntent = new Intent("com.android.process.player.left");
        PendingIntent leftPendingIntent = PendingIntent.getBroadcast(
                context, 5, leftIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.playLeft,leftPendingIntent);

        contentView.setOnClickPendingIntent(R.id.cancel, cancelPendingIntent);

        // These reads throw when no track has been shown yet, which is the NullPointerException
        // this method declares.
        contentView.setTextViewText(R.id.title, currentMusic.title);
        contentView.setTextViewText(R.id.singer, currentMusic.author);

        contentView.setImageViewResource(R.id.cover, R.mipmap.ic_place);
        // The icon is chosen by the suffix of BridgeClient's play state: a state ending in
        // _music_playing_ gets the playing icon, and any other state, paused included, gets the
        // paused one.
        contentView.setImageViewResource(R.id.playStatus,
                BridgeClient.getInstance().getPlayState().endsWith("_music_playing_") ?
                R.mipmap.ic_notification_playing : R.mipmap.ic_notification_paused);

        // The cover request is asynchronous, so the placeholder set above stays until the bitmap
        // arrives; no cover is loaded when pic is null or empty.
        loadCover(context, currentMusic.pic, currentMusic.id, contentView);

        notification.contentView = contentView;

    }

    private void loadCover(final Context context, String url, final String musicId, final RemoteViews views){

        if (url == null) return;

        if (url.length() == 0) return;

        try{
            // The bitmap is scaled to 144 by 144 pixels, keeping the image that goes into the
            // notification small.
            Glide.with(context)
                    .asBitmap()
                    .load(url)
                    .override(144, 144)
                    .into(new SimpleTarget<Bitmap>() {

                        @Override
                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {

                            try {
                                // only apply the cover if the music has not changed meanwhile
                                if (musicId.equals(currentMusic.id) && notification != null){
                                    views.setImageViewBitmap(R.id.cover, bitmap);
                                    // The notification must be posted again for the changed
                                    // RemoteViews to appear; an exception here is caught and
                                    // printed, not passed on.
                                    getNotificationManager(context).notify(notificationId, notification);
                                }
                            }catch (NullPointerException e){
                                e.printStackTrace();
                            }catch (OutOfMemoryError e){
                                e.printStackTrace();
                            }catch (RuntimeException e){
                                e.printStackTrace();
                            }

                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Used once a notification exists; every exception or out-of-memory error here is caught and
     * printed, so a failed update leaves the old notification shown and the notification field
     * unchanged.
     */
    private void updateViews(Context context){
        try {

            // Binds new RemoteViews, click intents included, so actions and covers do not pile up
            // in one kept from the first bind. The cover starts as the placeholder so the previous
            // track's image does not stay while the new one loads.
            bindRemoteViews(context);
            getNotificationManager(context).notify(notificationId, notification);

        }catch (OutOfMemoryError e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
