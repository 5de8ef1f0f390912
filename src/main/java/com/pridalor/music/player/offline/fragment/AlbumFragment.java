/*
 * Shows the device's albums in a list and opens one on tap. onViewCreated hides the float button
 * and calls loadData, which runs MediaQuery.getAllAlbums on an IO thread and hands the result to
 * showAlbums on the main thread. The first result creates and attaches an AlbumAdapter; later ones
 * replace its items. onDestroyView detaches and drops the adapter before CommonFragment disposes
 * the pending query.
 */
package com.pridalor.music.player.offline.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.pridalor.music.player.offline.AlbumContentsActivity;
import com.pridalor.music.player.offline.adapter.AlbumAdapter;
import com.pridalor.music.player.offline.adapter.BaseListAdapter;
import com.pridalor.music.player.offline.adapter.OnItemClickListener;
import com.pridalor.music.player.offline.base.App;
import com.pridalor.music.player.offline.bean.Album;
import com.pridalor.music.player.offline.util.MediaQuery;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;

public final class AlbumFragment extends CommonFragment {

    /**
     * Null before the first result and after onDestroyView; showAlbums takes null as the sign to
     * build and attach a new adapter.
     */
    private BaseListAdapter adapter = null;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // floatButton was set by CommonFragment.onCreateView, which runs before this callback.
        floatButton.setVisibility(View.GONE);
        loadData();
    }

    @Override
    public void onDestroyView() {
        // Resetting the field lets the next view, with its new RecyclerView, get a freshly
        // attached adapter instead of only new items.
        if (recyclerView != null) recyclerView.setAdapter(null);
        if (adapter != null)      adapter.clear();
        adapter = null;
        super.onDestroyView();
    }

    @Override
    void loadData() {
        // The emitted string only starts the chain and is not used by the query. The returned
        // Disposable goes into requestDisposable so CommonFragment can cancel it when the view
        // goes away.
        requestDisposable = Observable.just("local_album")
                .map(new Function<String, ArrayList<Album>>() {
                    @Override
                    public ArrayList<Album> apply(String s) throws Exception { return queryAlbums(s); }
                    public ArrayList<Album> queryAlbums(String content) throws Exception {
                        return MediaQuery.getAllAlbums(App.getInstance());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ArrayList<Album>>() {
                    @Override
                    public void accept(ArrayList<Album> t) throws Exception { onAlbumsLoaded(t); }

                    public void onAlbumsLoaded(ArrayList<Album> albums) throws Exception {
                        // A NullPointerException from showLoading or showAlbums is printed here
                        // and does not reach the error consumer.
                        try {
                            showLoading(false);
                            showAlbums(albums);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception { onError(throwable); }

                    // On a query failure the loading overlay is hidden and the list keeps whatever
                    // it showed before.
                    public void onError(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        showLoading(false);
                    }
                });
    }

    private void showAlbums(ArrayList<Album> albums) throws NullPointerException {

        if (adapter == null) {
            adapter = new AlbumAdapter(albums);
            adapter.setOnItemClickListener(new OnItemClickListener<Album>() {
                @Override
                public void onItemClick(Album item, int position) {
                    // The target activity receives the album id as "id" and its name as "title".
                    Intent gotoAlbumContentIntent = new Intent(getContext(), AlbumContentsActivity.class);
                    gotoAlbumContentIntent.putExtra("id",    item.id);
                    gotoAlbumContentIntent.putExtra("title", item.name);
                    startActivity(gotoAlbumContentIntent);
                }
            });

            final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);

        } else {
            adapter.setItems(albums);
        }
    }
}
