/*
 * Shows the songs whose parent folder name equals the title passed in the intent. The first intent
 * and any later one take the same path through onNewIntent, which sets the page title and starts
 * loadSongs. Songs are filtered off the main thread and shown on it, and the loading container is
 * hidden on success and on failure.
 */
package com.pridalor.music.player.offline;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.music.player.offline.base.App;
import com.pridalor.music.player.offline.base.BaseContentsActivity;
import com.pridalor.music.player.offline.bean.Music;
import com.pridalor.music.player.offline.util.MediaQuery;
import com.dobimobi.offline.music.player.R;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class FolderContentActivity extends BaseContentsActivity {

    protected TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);

        initViews();
        loadData();
    }

    @Override
    protected void onDestroy() {
        // Detaches and clears the adapter so the list lets go of its items before the activity
        // goes.
        if (null != recyclerView) {
            recyclerView.setAdapter(null);
        }
        if (adapter != null) {
            adapter.clear();
        }
        this.adapter = null;
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        titleView = findViewById(R.id.pageTitle);
        recyclerView = findViewById(R.id.recyclerView);
        contentContainer = findViewById(R.id.loadingLayout);
    }

    @Override
    protected void loadData() {
        Intent intent = getIntent();
        // Without a launch intent there is no folder to show, so the screen closes.
        if (intent == null) {
            finish();
            return;
        }
        // Routed through onNewIntent so a first launch and a reused instance load the same way.
        onNewIntent(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        String folderName = intent.getStringExtra("title");
        // A missing title leaves the page title as it is.
        if (folderName != null) {
            titleView.setText(folderName);
        }
        loadSongs(folderName);
    }

    @Override
    protected void loadSongs(String folderName) {
        // The scan runs on the io scheduler and its result is delivered on the main thread; the
        // subscription is kept in disposable.
        disposable = Observable.just(folderName).map(new Function<String, ArrayList<Music>>() {
            @Override
            public ArrayList<Music> apply(String folderName) throws Exception {
                // 筛选出所在文件夹名与标题相同的歌曲
                ArrayList<Music> allMusics = MediaQuery.getAllMusic(App.getInstance());
                ArrayList<Music> values = new ArrayList<Music>();
                Iterator<Music> iterator = allMusics.iterator();
                while (iterator.hasNext()) {
                    Music music = iterator.next();
                    try {
                        // Only the last directory name is compared, so songs in different paths
                        // ending in the same folder name are all included; a url with no parent
                        // throws, and that song is skipped.
                        String name = new File(music.url).getParentFile().getName();
                        if (name.equals(folderName)) {
                            values.add(music);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return values;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ArrayList<Music>>() {
                    @Override
                    public void accept(ArrayList<Music> value) throws Exception {
                        try {
                            // Hides the loading layout before the list is shown.
                            setContainerVisible(false);
                            showMusics(value);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On failure the loading layout is still hidden, and no list is shown.
                        throwable.printStackTrace();
                        setContainerVisible(false);
                    }
                }
        );
    }
}
