/*
 * Lists the artists found on the device and opens an artist's contents on tap. After the view is
 * created the float button is hidden, and loadData queries MediaQuery.getAllArtists on an IO
 * thread and delivers the list to showArtists on the main thread. On the first result that method
 * builds an ArtistAdapter with a click listener and layout manager; on later results it only swaps
 * the items. Tearing down the view detaches the adapter, clears it and sets it to null, then the
 * base class disposes the query.
 */
package com.pridalor.music.player.offline.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.pridalor.music.player.offline.ArtistContentsActivity;
import com.pridalor.music.player.offline.adapter.ArtistAdapter;
import com.pridalor.music.player.offline.adapter.BaseListAdapter;
import com.pridalor.music.player.offline.adapter.OnItemClickListener;
import com.pridalor.music.player.offline.base.App;
import com.pridalor.music.player.offline.bean.Artist;
import com.pridalor.music.player.offline.util.MediaQuery;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;

public final class ArtistFragment extends CommonFragment {

    /**
     * Holds the adapter bound to the current view; null means showArtists must create and attach
     * one.
     */
    private BaseListAdapter adapter = null;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        floatButton.setVisibility(View.GONE);
        loadData();
    }

    @Override
    public void onDestroyView() {
        // The adapter is cleared and dropped so a recreated view starts with a new one.
        if (recyclerView != null) recyclerView.setAdapter(null);
        if (adapter != null)      adapter.clear();
        adapter = null;
        super.onDestroyView();
    }

    @Override
    void loadData() {
        // subscribeOn moves the media query off the main thread; observeOn returns the list to it
        // for view updates. The string passed to just is ignored by the query.
        requestDisposable = Observable.just("local_artist")
                .map(new Function<String, ArrayList<Artist>>() {
                    @Override
                    public ArrayList<Artist> apply(String s) throws Exception { return queryArtists(s); }
                    public ArrayList<Artist> queryArtists(String content) throws Exception {
                        return MediaQuery.getAllArtists(App.getInstance());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ArrayList<Artist>>() {
                    @Override
                    public void accept(ArrayList<Artist> t) throws Exception { onArtistsLoaded(t); }

                    public void onArtistsLoaded(ArrayList<Artist> artists) throws Exception {
                        // The try block keeps a NullPointerException in the view update from being
                        // routed to the error consumer; it is only printed.
                        try {
                            showLoading(false);
                            showArtists(artists);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception { onError(throwable); }

                    // Failure leaves any list already shown and just hides the loading overlay.
                    public void onError(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        showLoading(false);
                    }
                });
    }

    private void showArtists(ArrayList<Artist> artists) throws NullPointerException {

        if (adapter == null) {
            adapter = new ArtistAdapter(artists);
            adapter.setOnItemClickListener(new OnItemClickListener<Artist>() {
                @Override
                public void onItemClick(Artist item, int position) {
                    // Extras "id" and "title" carry the artist id and name to
                    // ArtistContentsActivity.
                    Intent gotoArtistContentIntent = new Intent(getContext(), ArtistContentsActivity.class);
                    gotoArtistContentIntent.putExtra("id",    item.id);
                    gotoArtistContentIntent.putExtra("title", item.name);
                    startActivity(gotoArtistContentIntent);
                }
            });

            final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);

        } else {
            adapter.setItems(artists);
        }
    }
}
