/*
 * Shows the user's playlists in a list, loaded from PlayerDataStore on an IO thread and delivered
 * on the main thread. The floating button opens a dialog that creates a playlist, and each row's
 * popup menu renames or deletes one. Creating and renaming write the store and then patch the
 * adapter in place. Deleting only writes the store and calls DataChangeNotifier, whose refresh
 * callback reloads everything. The listener is registered once the view exists and removed in
 * onDestroyView before the adapter is dropped.
 */
package com.pridalor.music.player.offline.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.pridalor.music.player.offline.SonglistContentsActivity;
import com.pridalor.music.player.offline.adapter.BaseListAdapter;
import com.pridalor.music.player.offline.adapter.OnItemClickWithViewListener;
import com.pridalor.music.player.offline.adapter.SonglistAdapter;
import com.pridalor.music.player.offline.base.App;
import com.pridalor.music.player.offline.db.PlayerDataStore;
import com.pridalor.music.player.offline.bean.Songlist;
import com.pridalor.music.player.offline.dialog.NewPlaylistDialog;
import com.pridalor.music.player.offline.dialog.ResultCallback;
import com.pridalor.music.player.offline.util.AppUtils;
import com.pridalor.music.player.offline.util.notifier.DataChangeNotifier;
import com.pridalor.music.player.offline.util.popup.SongListMenuPopup;
import com.dobimobi.offline.music.player.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;

public final class PlaylistFragment
        extends CommonFragment
        implements DataChangeNotifier.RefreshListener {

    /**
     * Created by the first showSonglists call and set back to null in onDestroyView. Null means no
     * list has been shown for the current view, so the next load builds a fresh adapter and layout
     * manager.
     */
    private BaseListAdapter songlistAdapter = null;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The shared floating button gets a create icon, since this screen uses it to add
        // playlists.
        floatButton.setImageResource(R.mipmap.ic_create);
        loadData();

        floatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new NewPlaylistDialog(getContext()).setCallback(new ResultCallback<String>() {
                    @Override
                    public void onSelected(String selectedValue) {
                        // Null and empty names are rejected with the same toast. A name of only
                        // spaces has a length above zero and is accepted.
                        if (selectedValue == null) {
                            showToast(R.string.playlist_not_null);
                            return;
                        }
                        if (selectedValue.length() == 0) {
                            showToast(R.string.playlist_not_null);
                            return;
                        }

                        // The id is generated here and written to the store first, so the Songlist
                        // added to the adapter carries the same id as the store and a later tap
                        // can open or delete it.
                        String songlistId = AppUtils.randomToken();
                        PlayerDataStore.getInstance().insertSonglist(App.getInstance(), songlistId, selectedValue);

                        Songlist newSonglist = new Songlist();
                        newSonglist.id = songlistId;
                        newSonglist.title = selectedValue;

                        // If no load has delivered yet, there is no adapter to append to, and the
                        // new row appears when a load reads the store after the insert.
                        if (songlistAdapter != null) {
                            ((SonglistAdapter)songlistAdapter).addSonglist(newSonglist);
                        }
                    }

                    // Left empty; only onSelected acts on the dialog's result.
                    @Override
                    public void onCreateRequested() {

                    }
                }).show();
            }
        });

        // Every notifyChanged, including the one sent after a delete below, calls refresh and
        // reloads the whole list.
        DataChangeNotifier.getInstance().addListener(this);
    }

    @Override
    public void onDestroyView() {
        // Removing the listener first stops change notices from starting loads for this view once
        // teardown begins.
        DataChangeNotifier.getInstance().removeListener(this);
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
        if (songlistAdapter != null) {
            songlistAdapter.clear();
        }
        // Dropping the adapter makes the next onViewCreated take the first-call branch of
        // showSonglists, which attaches a new adapter to the new RecyclerView.
        songlistAdapter = null;
        super.onDestroyView();
    }

    @Override
    void loadData() {
        // The subscription is kept in requestDisposable, and a load still running is disposed first.
        // The "songlist" string is only a seed; the mapping step ignores it.
        disposeRequest();
        requestDisposable = Observable.just("songlist")

                .map(new Function<String, ArrayList<Songlist>>() {
                    @Override
                    public ArrayList<Songlist> apply(String songlist) throws Exception {
                        // Runs on the IO scheduler chosen below, so the store read does not block
                        // the main thread.
                        ArrayList<Songlist> songlists = PlayerDataStore.getInstance().getSonglists(App.getInstance());
                        return songlists;
                    }
                })

                .subscribeOn(Schedulers.io())

                .observeOn(AndroidSchedulers.mainThread())

                .subscribe(new Consumer<ArrayList<Songlist>>() {
                    @Override
                    public void accept(ArrayList<Songlist> songlists) throws Exception {
                        // A NullPointerException from showLoading or showSonglists is printed and
                        // stopped here, so it does not reach the error consumer.
                        try {
                            showLoading(false);
                            showSonglists(songlists);
                        }
                        catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Consumer<Throwable>() {
                    // Errors are printed, and the current list stays on screen.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        showLoading(false);
                    }
                });
    }

    /**
     * The first call creates the adapter. Later calls only swap items on the existing adapter, so
     * a delete reloads the lists rather than editing the one captured here.
     */
    private void showSonglists(final ArrayList<Songlist> songlists) throws NullPointerException {
        if (songlistAdapter == null) {
            songlistAdapter = new SonglistAdapter(songlists);
            songlistAdapter.setOnItemClickListener(new OnItemClickWithViewListener<Songlist>() {
                // A plain tap opens SonglistContentsActivity with the playlist's id and title as
                // extras named id and title.
                @Override
                public void onItemClick(Songlist actualItem, int position) {
                    Intent intent = new Intent(getContext(), SonglistContentsActivity.class);
                    intent.putExtra("id", actualItem.id);
                    intent.putExtra("title", actualItem.title);
                    startActivity(intent);
                }

                // The tap variant with a view anchors the rename and delete popup on that row's
                // view.
                @Override
                public void onItemClick(final Songlist target, final int position, View view) {
                    new SongListMenuPopup().build(view.getContext())
                            .setListener(new SongListMenuPopup.SongListMenuListener() {
                                @Override
                                public void onRename() {
                                    new NewPlaylistDialog(getContext()).setCallback(new ResultCallback<String>() {
                                        @Override
                                        public void onSelected(final String selectedValue) {
                                            // These are the same checks as for creation: a null or
                                            // empty name only shows a toast and leaves the
                                            // playlist unchanged.
                                            if (selectedValue == null) {
                                                showToast(R.string.playlist_not_null);
                                                return;
                                            }
                                            if (selectedValue.length() == 0) {
                                                showToast(R.string.playlist_not_null);
                                                return;
                                            }

                                            PlayerDataStore.getInstance().updateSonglistTitle(App.getInstance(), target.id, selectedValue);

                                            // The store is written first. Then the captured
                                            // Songlist object is edited in place and only its row
                                            // is redrawn, using the position captured when the
                                            // menu was opened.
                                            target.title = selectedValue;
                                            songlistAdapter.notifyItemChanged(position);
                                        }

                                        @Override
                                        public void onCreateRequested() {

                                        }
                                    }).show();
                                }

                                @Override
                                public void onDelete() {
                                    try {
                                        // If the store delete throws, the reload is skipped, so the
                                        // screen keeps the item.
                                        PlayerDataStore.getInstance().deleteSonglist(App.getInstance(), target.id);
                                        DataChangeNotifier.getInstance().notifyChanged();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                            .show(view);
                }
            });

            // The layout manager and adapter are attached only on this first call; later loads
            // reuse both.
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(songlistAdapter);
        }
        else {
            // setItems replaces the adapter's items with the freshly loaded list, so the screen
            // matches the store after each refresh.
            songlistAdapter.setItems(songlists);
        }
    }

    /**
     * Called by DataChangeNotifier for any change notice, and reruns the full load.
     */
    @Override
    public void refresh() {
        loadData();
    }
}
