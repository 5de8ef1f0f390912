/*
 * Lists every song on the device and drives playback from it. loadData registers with
 * ListChangeNotifier and queries MediaQuery.getAllMusic on an IO thread. The query result and the
 * notifier's onItemsAdded and onQueryFinished callbacks all go through showSongs, which stores the
 * list in songs and builds or updates a MusicListAdapter. A row tap hands songs to BridgeClient
 * and plays that index, the click overload that also gets the row's view opens a MusicMenuPopup
 * for play, queueing, song lists, sharing and deletion, and the float button shuffle-plays the
 * whole list. onDestroyView unregisters from the notifier and drops the adapter.
 */
package com.pridalor.music.player.offline.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.pridalor.music.player.offline.adapter.BaseListAdapter;
import com.pridalor.music.player.offline.adapter.MusicListAdapter;
import com.pridalor.music.player.offline.adapter.OnItemClickWithViewListener;
import com.pridalor.music.player.offline.base.App;
import com.pridalor.music.player.offline.bean.Music;
import com.pridalor.music.player.offline.bean.Songlist;
import com.pridalor.music.player.offline.db.PlayerDataStore;
import com.pridalor.music.player.offline.dialog.NewPlaylistDialog;
import com.pridalor.music.player.offline.dialog.ResultCallback;
import com.pridalor.music.player.offline.dialog.SonglistDialog;
import com.pridalor.music.player.offline.player.BridgeClient;
import com.pridalor.music.player.offline.util.AppUtils;
import com.pridalor.music.player.offline.util.MainHandler;
import com.pridalor.music.player.offline.util.MediaQuery;
import com.pridalor.music.player.offline.util.SharedPrefsUtil;
import com.pridalor.music.player.offline.util.notifier.DataChangeNotifier;
import com.pridalor.music.player.offline.util.notifier.ListChangeNotifier;
import com.pridalor.music.player.offline.util.scan.MediaScanner;
import com.pridalor.music.player.offline.util.popup.MusicMenuPopup;
import com.dobimobi.offline.music.player.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public final class SongFragment extends CommonFragment implements ListChangeNotifier.ListChangeListener {

    /**
     * Null before the first result and after onDestroyView; showSongs uses null to decide whether
     * to build and attach a new adapter.
     */
    private BaseListAdapter adapter = null;
    /**
     * The list last given to showSongs. Click handlers read it when they run, so they see the
     * latest list, not the one present when they were created.
     */
    private ArrayList<Music> songs = null;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        floatButton.setVisibility(View.VISIBLE);
        // Unlike the other tabs, this one shows the float button, with the random icon.
        floatButton.setImageResource(R.mipmap.ic_random_float);
        loadData();
        // Shuffle-play all songs from a random start position
        floatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Null before the first result; an empty list does nothing, so nextInt never
                    // gets a zero bound.
                    if (songs == null) return;
                    if (songs.size() > 0) {
                        // The same mode string is saved to preferences and sent to the player, so
                        // the stored setting matches playback.
                        SharedPrefsUtil.putValue(getContext(), "_music_mode_", "_music_mode_random_");
                        BridgeClient.getInstance().setPlayMode("_music_mode_random_");
                        BridgeClient.getInstance().setPlaylist(songs);
                        // nextInt(size) gives 0 to size-1; with five songs that is a value from 0
                        // to 4, always a valid index.
                        BridgeClient.getInstance().playIndex(new Random().nextInt(songs.size()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // loadData registers again for the next view.
        ListChangeNotifier.getInstance().removeListener(this);
        // The adapter is cleared and nulled so the next view attaches a new one.
        if (recyclerView != null) recyclerView.setAdapter(null);
        if (adapter != null)      adapter.clear();
        adapter = null;
        super.onDestroyView();
    }

    @Override
    void loadData() {
        // Registers this fragment on each call. onQueryFinished and onDestroyView unregister it.
        ListChangeNotifier.getInstance().addListener(this);
        // The string given to just is ignored by the query. subscribeOn runs the media query on an
        // IO thread, observeOn delivers the list to the main thread, and the Disposable is kept
        // for CommonFragment to cancel.
        requestDisposable = Observable.just("local_all")
                .map(new Function<String, ArrayList<Music>>() {
                    @Override
                    public ArrayList<Music> apply(String s) throws Exception { return querySongs(s); }
                    public ArrayList<Music> querySongs(String content) throws Exception {
                        return MediaQuery.getAllMusic(App.getInstance());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ArrayList<Music>>() {
                    @Override
                    public void accept(ArrayList<Music> t) throws Exception { onSongsLoaded(t); }

                    public void onSongsLoaded(ArrayList<Music> songs) throws Exception {
                        // A NullPointerException from the view update is printed and kept from the
                        // error consumer.
                        try {
                            showLoading(false);
                            showSongs(songs);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception { onError(throwable); }

                    // A query failure hides the loading overlay and leaves any shown list
                    // unchanged.
                    public void onError(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        showLoading(false);
                    }
                });
    }

    /**
     * Entry point for every new list. The field is set first so click handlers use this list. On
     * the first call the adapter is then created with listeners and a layout manager; on later
     * calls it is given the new list.
     */
    private void showSongs(final ArrayList<Music> songs) throws NullPointerException {
        this.songs = songs;

        if (adapter == null) {
            adapter = new MusicListAdapter(songs);
            // The listeners below play from, and delete out of, the list shown now, which later
            // calls may replace.
            adapter.setOnItemClickListener(new OnItemClickWithViewListener<Music>() {
                @Override
                public void onItemClick(Music item, int position) {
                    // position indexes the shown list, so the same list goes to the player to keep
                    // the index pointing at the tapped song.
                    BridgeClient.getInstance().setPlaylist(SongFragment.this.songs);
                    BridgeClient.getInstance().playIndex(position);
                }

                @Override
                public void onItemClick(final Music music, final int position, View view) {
                    new MusicMenuPopup().build(view.getContext()).setListener(new MusicMenuPopup.MusicMenuListener() {
                        @Override
                        public void onPlay() {
                            BridgeClient.getInstance().setPlaylist(SongFragment.this.songs);
                            BridgeClient.getInstance().playIndex(position);
                        }

                        @Override
                        public void onPlayNext() {
                            // Play next and add to queue pass only this song to BridgeClient and
                            // leave the playlist in place.
                            BridgeClient.getInstance().insertMusicNext(music);
                        }

                        @Override
                        public void onAddToPlayQueue() {
                            BridgeClient.getInstance().appendMusic(music);
                        }

                        @Override
                        public void onAddToSonglist() {
                            new SonglistDialog(getContext()).setCallback(new ResultCallback<Songlist>() {
                                @Override
                                public void onSelected(Songlist item) {
                                    // The song is stored under the chosen list's id, then
                                    // DataChangeNotifier tells its listeners that saved data
                                    // changed.
                                    PlayerDataStore.getInstance().addMusicToSonglist(App.getInstance(), item.id, music);
                                    DataChangeNotifier.getInstance().notifyChanged();
                                }

                                @Override
                                public void onCreateRequested() {
                                    new NewPlaylistDialog(getContext()).setCallback(new ResultCallback<String>() {
                                        @Override
                                        public void onSelected(String item) {
                                            // A null or empty name only shows the
                                            // playlist_not_null toast and creates nothing.
                                            if (item == null) {
                                                showToast(R.string.playlist_not_null);
                                                return;
                                            }
                                            if (item.length() == 0) {
                                                showToast(R.string.playlist_not_null);
                                                return;
                                            }
                                            // Each new playlist gets a fresh random token as its
                                            // id, and the song goes into it.
                                            String songlistId = AppUtils.randomToken();
                                            // The new list row is inserted before the song is
                                            // added under the same id.
                                            PlayerDataStore.getInstance().insertSonglist(App.getInstance(), songlistId, item);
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
                            AppUtils.shareApp(App.getInstance(), music);
                        }

                        @Override
                        public void onDelete() {
                            // Order: delete the file, drop the song from the list and the adapter
                            // at the clicked position, then rescan the path so the media store
                            // stops returning it. Any exception is printed and swallowed. A file
                            // still there could not be deleted (no write permission): its row stays.
                            try {
                                new File(music.url).delete();
                                if (new File(music.url).exists()) {
                                    showToast(R.string.permission_not_allowed);
                                    return;
                                }
                                // remove(Object) matches by identity because Music does not
                                // override equals, so only this exact object is removed.
                                SongFragment.this.songs.remove(music);
                                // Only the removed row is animated out; position is the clicked
                                // row in the adapter.
                                adapter.notifyItemRemoved(position);
                                MediaScanner.getInstance().scanFiles(App.getInstance(), new String[] { music.url }, null, null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).show(view);
                }
            });

            final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);

        } else {
            // Later lists go to the existing adapter, which keeps its listeners and layout
            // manager.
            adapter.setItems(songs);
        }
    }

    @Override
    public void onItemsAdded(final ArrayList items) {
        // Both notifier callbacks post their work through MainHandler instead of touching views in
        // the callback itself; the list received replaces the shown one.
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                showLoading(false);
                // items is a raw ArrayList passed to showSongs unchecked, so it must hold Music
                // objects.
                showSongs(items);
            }
        });
    }

    @Override
    public void onQueryFinished(final ArrayList items) {
        // After the finished notice this fragment stops receiving changes until loadData registers it
        // again.
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                ListChangeNotifier.getInstance().removeListener(SongFragment.this);
                showLoading(false);
                showSongs(items);
            }
        });
    }
}
