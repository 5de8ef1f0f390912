/*
 * Shows the songs of one songlist, whose id and title come from the launch intent's "id" and
 * "title" extras. loadData passes the launch intent through onNewIntent, so the first launch and
 * any later intent take the same path. That path sets the title, then loadSongs reads the songs
 * from PlayerDataStore on an io thread and hands them to showMusics on the main thread. showMusics
 * builds the adapter once and later only swaps its items. Each row's menu can play, queue, share,
 * add the song to a songlist or remove it from this one, and changes to stored songlists are
 * announced through DataChangeNotifier.
 */
package com.pridalor.music.player.offline;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.pridalor.music.player.offline.adapter.MusicListAdapter;
import com.pridalor.music.player.offline.adapter.OnItemClickWithViewListener;
import com.pridalor.music.player.offline.base.App;
import com.pridalor.music.player.offline.base.BaseContentsActivity;
import com.pridalor.music.player.offline.bean.Music;
import com.pridalor.music.player.offline.bean.Songlist;
import com.pridalor.music.player.offline.db.PlayerDataStore;
import com.pridalor.music.player.offline.dialog.NewPlaylistDialog;
import com.pridalor.music.player.offline.dialog.ResultCallback;
import com.pridalor.music.player.offline.dialog.SonglistDialog;
import com.pridalor.music.player.offline.player.BridgeClient;
import com.pridalor.music.player.offline.util.AppUtils;
import com.pridalor.music.player.offline.util.notifier.DataChangeNotifier;
import com.pridalor.music.player.offline.util.popup.MusicMenuPopup;
import com.dobimobi.offline.music.player.R;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class SonglistContentsActivity extends BaseContentsActivity {

    protected TextView titleText;

    /**
     * Id of the songlist shown, set from the intent's "id" extra; onDelete removes songs from the
     * list with this id.
     */
    private String playlistId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_content);

        initViews();
        loadData();
    }

    @Override
    protected void onDestroy() {
        // The adapter is detached before it is cleared, so the RecyclerView holds no rows of the
        // cleared list.
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }

        if (adapter != null) {
            adapter.clear();
        }

        adapter = null;

        super.onDestroy();
    }

    @Override
    protected void initViews() {
        titleText = findViewById(R.id.pageTitle);
        recyclerView = findViewById(R.id.recyclerView);
        contentContainer = findViewById(R.id.loadingLayout);
    }

    @Override
    protected void loadData() {
        final Intent intent = getIntent();
        // With no intent there is no songlist id to load, so the screen closes.
        if (intent == null) {
            finish();
            return;
        }
        // Reuses onNewIntent so that a new launch and a delivered intent load the same way.
        onNewIntent(intent);
    }

    // Loads the songs of the given songlist in the background and shows them on the main thread
    @Override
    protected void loadSongs(String songlistId) {
        // The subscription is kept in the inherited disposable field. The read runs on
        // Schedulers.io and the result comes back on the main thread, and both success and error
        // hide the loading container.
        disposable = Observable.just(songlistId)
                .map(new Function<String, ArrayList<Music>>() {
                    @Override
                    public ArrayList<Music> apply(String songlistId) throws Exception {
                        return PlayerDataStore.getInstance().getSonglistMusics(App.getInstance(), songlistId);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ArrayList<Music>>() {
                    @Override
                    public void accept(ArrayList<Music> musics) throws Exception {
                        // A NullPointerException from the view updates is printed and dropped.
                        try {
                            setContainerVisible(false);
                            showMusics(musics);
                        } catch (NullPointerException npex) {
                            npex.printStackTrace();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        setContainerVisible(false);
                    }
                });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // playlistId is replaced on each new intent, so a later delete acts on the list currently
        // shown.
        playlistId = intent.getStringExtra("id");
        String title = intent.getStringExtra("title");

        // A missing title keeps the current page title.
        if (title != null) {
            titleText.setText(title);
        }
        loadSongs(playlistId);
    }

    @Override
    protected void showMusics(final ArrayList<Music> musics) {
        // The first load builds the adapter, layout manager and click handlers, which act on the
        // list shown. Later loads only call setItems.
        this.musics = musics;
        if (adapter == null) {
            adapter = new MusicListAdapter(musics);
            adapter.setOnItemClickListener(new OnItemClickWithViewListener<Music>() {
                @Override
                public void onItemClick(Music music, int index) {
                    // Tapping a song replaces the play queue with the list shown and starts at the
                    // tapped index.
                    BridgeClient.getInstance().setPlaylist(SonglistContentsActivity.this.musics);
                    // The list is read from the field at click time, not the one captured when the
                    // adapter was built, so after a reload the index points into the newer list.
                    BridgeClient.getInstance().playIndex(index);
                }

                @Override
                public void onItemClick(final Music music, final int index, View v) {
                    // This variant opens a menu anchored at the tapped view; music and index are
                    // fixed when the menu opens.
                    new MusicMenuPopup().build(v.getContext())
                            .setListener(new MusicMenuPopup.MusicMenuListener() {
                                @Override
                                public void onPlay() {
                                    // Same as a plain tap: the list shown becomes the queue,
                                    // starting at this song.
                                    BridgeClient.getInstance().setPlaylist(SonglistContentsActivity.this.musics);
                                    BridgeClient.getInstance().playIndex(index);
                                }

                                @Override
                                public void onPlayNext() {
                                    // Queue changes go only to BridgeClient and leave the shown
                                    // list as it is.
                                    BridgeClient.getInstance().insertMusicNext(music);
                                }

                                @Override
                                public void onAddToPlayQueue() {
                                    BridgeClient.getInstance().appendMusic(music);
                                }

                                @Override
                                public void onAddToSonglist() {
                                    // Picking a songlist adds the song to it; asking to create one
                                    // opens the name dialog instead.
                                    new SonglistDialog(SonglistContentsActivity.this).setCallback(new ResultCallback<Songlist>() {
                                        @Override
                                        public void onSelected(Songlist songlist) {
                                            PlayerDataStore.getInstance().addMusicToSonglist(App.getInstance(), songlist.id, music);
                                            // Other parts of the app learn of the songlist change
                                            // through this notifier call.
                                            DataChangeNotifier.getInstance().notifyChanged();
                                        }

                                        @Override
                                        public void onCreateRequested() {
                                            new NewPlaylistDialog(SonglistContentsActivity.this).setCallback(new ResultCallback<String>() {
                                                @Override
                                                public void onSelected(String name) {
                                                    // Only null and an empty name are refused, each with
                                                    // the same toast, so a name of a single space is
                                                    // accepted.
                                                    if (name == null) {
                                                        showToast(R.string.playlist_not_null);
                                                        return;
                                                    }

                                                    if (name.length() == 0) {
                                                        showToast(R.string.playlist_not_null);
                                                        return;
                                                    }

                                                    // The new songlist gets a random id from
                                                    // AppUtils.randomToken, and the song goes into it.
                                                    String songlistId = AppUtils.randomToken();
                                                    // The songlist must exist before the song is added
                                                    // to it, so the insert comes first.
                                                    PlayerDataStore.getInstance().insertSonglist(App.getInstance(), songlistId, name);
                                                    PlayerDataStore.getInstance().addMusicToSonglist(App.getInstance(), songlistId, music);

                                                    DataChangeNotifier.getInstance().notifyChanged();
                                                }

                                                @Override
                                                public void onCreateRequested() {

                                                }
                                            }).show();
                                        }
                                    }).show();
                                }

                                @Override
                                public void onShare() {
                                    // Shares through AppUtils.shareApp, passing the song along.
                                    AppUtils.shareApp(App.getInstance(), music);
                                }

                                @Override
                                public void onDelete() {
                                    try {
                                        // The store is updated first, then the shown list, then
                                        // the adapter is told, so its row count matches the
                                        // shortened list.
                                        PlayerDataStore.getInstance().removeMusicFromSonglist(App.getInstance(), playlistId, music.id);
                                        // remove(music) drops the first element equal to the song,
                                        // while notifyItemRemoved uses the index captured when the
                                        // menu opened.
                                        SonglistContentsActivity.this.musics.remove(music);
                                        adapter.notifyItemRemoved(index);

                                        DataChangeNotifier.getInstance().notifyChanged();
                                    } catch (Exception ex) {
                                        // A failure in any step skips the later ones and is only
                                        // printed.
                                        ex.printStackTrace();
                                    }
                                }
                            }).show(v);
                }
            });

            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            // A vertical linear layout manager and the adapter are attached on the first load
            // only.
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        } else {
            // Later loads reuse the adapter and its click handlers; this.musics was already
            // replaced above, so the handlers see the new list.
            adapter.setItems(musics);
        }
    }
}
