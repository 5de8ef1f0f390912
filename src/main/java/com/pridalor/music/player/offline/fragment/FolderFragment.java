/*
 * Groups the device's songs by the name of their parent directory and lists those folders.
 * loadData fetches every song with MediaQuery.getAllMusic and builds the folder map on an IO
 * thread. showFolders then puts the map into a FolderAdapter on the main thread, creating the
 * adapter once and later calling setFolders. A tap opens FolderContentActivity with only the
 * folder name, so directories that share a name in different places appear as one entry.
 */
package com.pridalor.music.player.offline.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.pridalor.music.player.offline.FolderContentActivity;
import com.pridalor.music.player.offline.adapter.FolderAdapter;
import com.pridalor.music.player.offline.adapter.OnItemClickListener;
import com.pridalor.music.player.offline.base.App;
import com.pridalor.music.player.offline.bean.Music;
import com.pridalor.music.player.offline.util.MediaQuery;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class FolderFragment extends CommonFragment {

    /**
     * Declared as FolderAdapter so showFolders can call its setFolders method; null means a new
     * adapter is needed.
     */
    private FolderAdapter adapter = null;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        floatButton.setVisibility(View.GONE);
        loadData();
    }

    @Override
    public void onDestroyView() {
        if (recyclerView != null) recyclerView.setAdapter(null);
        // Clearing and nulling the adapter makes the next view build and attach its own adapter.
        if (adapter != null)      adapter.clear();
        adapter = null;
        super.onDestroyView();
    }

    @Override
    void loadData() {
        // The string given to just only triggers the map step. Grouping runs inside map, so it
        // happens on the IO thread together with the query rather than on the main thread.
        requestDisposable = Observable.just("local_folder")
                .map(new Function<String, Map<String, ArrayList<Music>>>() {
                    @Override
                    public Map<String, ArrayList<Music>> apply(String s) throws Exception { return queryFolders(s); }
                    public Map<String, ArrayList<Music>> queryFolders(String content) throws Exception {

                        // A null or empty song list yields an empty map: RxJava 2 refuses null.
                        ArrayList<Music> musicInfos = MediaQuery.getAllMusic(App.getInstance());

                        // Group songs by the name of the directory that contains them
                        Map<String, ArrayList<Music>> folders = new HashMap<>();
                        if (musicInfos == null) return folders;
                        for (Music music : musicInfos) {
                            // Each music.url must be a file path with a parent directory. Only the
                            // last segment of the parent is kept: /a/Music/x.mp3 and
                            // /b/Music/y.mp3 both land under "Music".
                            String parentDirectory = new File(music.url).getParentFile().getName();
                            // The first song of a folder creates its list and later ones append,
                            // so songs keep the query's order within each folder.
                            if (folders.containsKey(parentDirectory)) {
                                folders.get(parentDirectory).add(music);
                            } else {
                                ArrayList<Music> songlist = new ArrayList<>();
                                songlist.add(music);
                                folders.put(parentDirectory, songlist);
                            }
                        }

                        // The map is a HashMap, so it carries no order between folders.
                        return folders;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Map<String, ArrayList<Music>>>() {
                    @Override
                    public void accept(Map<String, ArrayList<Music>> t) throws Exception { onFoldersLoaded(t); }

                    public void onFoldersLoaded(Map<String, ArrayList<Music>> folders) throws Exception {
                        // A NullPointerException from the view update is printed and not passed to
                        // the error consumer.
                        try {
                            showLoading(false);
                            showFolders(folders);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception { onError(throwable); }

                    // On failure only the loading overlay is hidden; folders already shown stay.
                    public void onError(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        showLoading(false);
                    }
                });
    }

    private void showFolders(Map<String, ArrayList<Music>> folders) throws NullPointerException {

        if (adapter == null) {
            adapter = new FolderAdapter(folders);
            // List items are the folder-name keys, and the name is the only extra the activity
            // receives.
            adapter.setOnItemClickListener(new OnItemClickListener<String>() {
                @Override
                public void onItemClick(String item, int position) {
                    Intent gotoFolderContentIntent = new Intent(getContext(), FolderContentActivity.class);
                    gotoFolderContentIntent.putExtra("title", item);
                    startActivity(gotoFolderContentIntent);
                }
            });

            final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);

        } else {
            adapter.setFolders(folders);
        }
    }
}
