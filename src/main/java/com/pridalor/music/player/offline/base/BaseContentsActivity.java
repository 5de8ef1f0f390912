/*
 * Shared base for song-list screens: subclasses load data and pass the results to showMusics. On
 * its first call showMusics builds the MusicListAdapter and its row listeners; later calls only
 * swap the items. A row tap hands the current list to BridgeClient and plays the tapped index. The
 * row menu can play, queue, share or delete the song, or add it to a stored playlist through
 * PlayerDataStore, after which DataChangeNotifier is told. The RxJava subscription held in
 * disposable is released in onDestroy.
 */
package com.pridalor.music.player.offline.base;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.music.player.offline.adapter.BaseListAdapter;
import com.pridalor.music.player.offline.adapter.OnItemClickWithViewListener;
import com.pridalor.music.player.offline.adapter.MusicListAdapter;
import com.pridalor.music.player.offline.db.PlayerDataStore;
import com.pridalor.music.player.offline.bean.Music;
import com.pridalor.music.player.offline.bean.Songlist;
import com.pridalor.music.player.offline.util.popup.MusicMenuPopup;
import com.pridalor.music.player.offline.util.notifier.DataChangeNotifier;
import com.pridalor.music.player.offline.util.scan.MediaScanner;
import com.pridalor.music.player.offline.dialog.NewPlaylistDialog;
import com.pridalor.music.player.offline.dialog.ResultCallback;
import com.pridalor.music.player.offline.dialog.SonglistDialog;
import com.pridalor.music.player.offline.player.BridgeClient;
import com.pridalor.music.player.offline.util.AppUtils;
import com.dobimobi.offline.music.player.R;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;

public abstract class BaseContentsActivity extends BaseActivity {

    /**
     * Null-checked in setContainerVisible, so a subclass that never assigns it simply gets no
     * visibility change.
     */
    protected FrameLayout contentContainer;
    protected RecyclerView recyclerView;
    protected BaseListAdapter adapter = null;
    /**
     * Holds one subscription at a time; disposeSubscription releases it, and onDestroy calls that
     * before super.onDestroy.
     */
    protected Disposable disposable = null;
    /**
     * The list shown now; the row listeners play from it and delete out of it.
     */
    protected ArrayList<Music> musics = null;

    protected abstract void loadSongs(String key);

    protected abstract void loadData();

    @Override
    protected void onDestroy() {
        disposeSubscription();
        super.onDestroy();
    }


    protected void setContainerVisible(boolean visible) {
        if (contentContainer != null) {
            contentContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    protected void disposeSubscription() {
        // Only a live subscription is disposed and cleared; one already disposed stays in the
        // field and is not reset to null.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
    }

    /**
     * recyclerView must be assigned before the first call, since that call sets the layout manager
     * and adapter on it. Later calls reuse the same adapter and listeners and only pass the new
     * list to setItems.
     */
    protected void showMusics(ArrayList<Music> musics) {
        // The listeners read this field when they fire, not the list they were built with, so a
        // tap after a later showMusics call plays from the newest list.
        this.musics = musics;
        if (adapter == null) {
            adapter = new MusicListAdapter(musics);
            adapter.setOnItemClickListener(new OnItemClickWithViewListener<Music>() {
                @Override
                public void onItemClick(Music item, int position) {
                    // The whole current list becomes the playlist and position selects within it;
                    // for example, tapping the third row plays index 2 of that list.
                    BridgeClient.getInstance().setPlaylist(BaseContentsActivity.this.musics);
                    BridgeClient.getInstance().playIndex(position);
                }

                @Override
                public void onItemClick(Music item, int position, View view) {
                    // The overload that receives the row's View opens the popup menu anchored to
                    // that view; every action below acts on the captured item and position.
                    new MusicMenuPopup().build(view.getContext()).setListener(new MusicMenuPopup.MusicMenuListener() {
                        @Override
                        public void onPlay() {
                            BridgeClient.getInstance().setPlaylist(BaseContentsActivity.this.musics);
                            BridgeClient.getInstance().playIndex(position);
                        }

                        @Override
                        public void onPlayNext() {
                            BridgeClient.getInstance().insertMusicNext(item);
                        }

                        @Override
                        public void onAddToPlayQueue() {
                            BridgeClient.getInstance().appendMusic(item);
                        }

                        @Override
                        public void onAddToSonglist() {
                            SonglistDialog songlistDialog = new SonglistDialog(BaseContentsActivity.this);
                            songlistDialog.setCallback(new ResultCallback<Songlist>() {
                                @Override
                                public void onSelected(Songlist songlist) {
                                    // App.getInstance() supplies the context here.
                                    // addMusicToSonglist inserts nothing if this song id is
                                    // already in the chosen playlist.
                                    PlayerDataStore.getInstance().addMusicToSonglist(App.getInstance(), songlist.id, item);

                                    DataChangeNotifier.getInstance().notifyChanged();
                                }

                                @Override
                                public void onCreateRequested() {
                                    // The song is copied into its own variable because the inner
                                    // callback's parameter, also named item, hides the outer one.
                                    final Music song = item;
                                    NewPlaylistDialog newPlaylistDialog = new NewPlaylistDialog(BaseContentsActivity.this);
                                    newPlaylistDialog.setCallback(new ResultCallback<String>() {
                                        @Override
                                        public void onSelected(String item) {
                                            // A null title and an empty title both show the same
                                            // toast; a title made only of spaces passes both
                                            // checks.
                                            if (item == null) {
                                                showToast(R.string.playlist_not_null);
                                                return;
                                            }

                                            if (item.length() == 0) {
                                                showToast(R.string.playlist_not_null);
                                                return;
                                            }

                                            // A new playlist gets a random token as its id, and the
                                            // song goes into it. If the token already exists, the
                                            // UNIQUE column makes the insert a no-op.
                                            String songlistId = AppUtils.randomToken();
                                            PlayerDataStore.getInstance().insertSonglist(App.getInstance(), songlistId, item);
                                            // The same songlistId is used for both writes, so the
                                            // song lands in the playlist that was just inserted.
                                            PlayerDataStore.getInstance().addMusicToSonglist(App.getInstance(), songlistId, song);
                                            DataChangeNotifier.getInstance().notifyChanged();
                                        }

                                        @Override
                                        public void onCreateRequested() {
                                        }
                                    });
                                    newPlaylistDialog.show();
                                }
                            });
                            // The callback is set before the picker is shown. Choosing an existing
                            // playlist, or creating a new one, both end in addMusicToSonglist.
                            songlistDialog.show();
                        }

                        @Override
                        public void onShare() {
                            AppUtils.shareApp(App.getInstance(), item);
                        }

                        @Override
                        public void onDelete() {
                            try {
                                // Steps run in order: delete the file, drop the row, then pass the
                                // path to MediaScanner. A null url throws here, so none of the
                                // steps happen. A file still there could not be deleted (no write
                                // permission), so its row stays.
                                new File(item.url).delete();
                                if (new File(item.url).exists()) {
                                    showToast(R.string.permission_not_allowed);
                                    return;
                                }
                                // The entry is removed from the list by object match. The adapter
                                // is then told that the row at the position captured when the menu
                                // opened is gone.
                                BaseContentsActivity.this.musics.remove(item);
                                adapter.notifyItemRemoved(position);
                                // The deleted path is passed to MediaScanner as a one-element
                                // array; the last two arguments are null.
                                MediaScanner.getInstance().scanFiles(App.getInstance(), new String[]{item.url}, null, null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).show(view);

                }
            });
            // The layout manager and adapter are attached only here, on the first call.
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setItems(musics);
        }
    }

}
