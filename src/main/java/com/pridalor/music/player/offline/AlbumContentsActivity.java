/*
 * Screen that lists the songs of one album. The album key arrives in the "id" extra and an
 * optional heading in the "title" extra. onCreate inflates the layout, binds the views and passes
 * the launching intent to onNewIntent, which also handles any later intent, so a new intent
 * reloads the list. loadSongs queries MediaQuery on an io thread and delivers the result on the
 * main thread; it hides the loading container on both success and error. The subscription is
 * stored in the inherited disposable field.
 */
package com.pridalor.music.player.offline;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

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

import java.util.ArrayList;

public class AlbumContentsActivity extends BaseContentsActivity {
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
        // The null checks cover a destroy that happens before any list was shown.
        if(recyclerView != null)
            recyclerView.setAdapter(null);

        if(adapter != null)
            adapter.clear();

        adapter = null;

        super.onDestroy();
    }

    @Override
    protected void initViews(){
        titleView = findViewById(R.id.pageTitle);
        recyclerView = findViewById(R.id.recyclerView);
        contentContainer = findViewById(R.id.loadingLayout);
    }

    @Override
    protected void loadData(){
        Intent intent = getIntent();

        if(intent == null){
            finish();
            return;
        }

        // Routes the first launch through the same path as later intents.
        onNewIntent(intent);
    }

    @Override
    protected void loadSongs(String albumName){
        disposable = Observable.just(albumName)
                .map(new Function<String, ArrayList<Music>>() {

                    @Override
                    public ArrayList<Music> apply(String name) throws Exception {
                        // Runs on the io scheduler set below, which keeps the media query off the
                        // main thread.
                        return MediaQuery.getMusicByAlbum(App.getInstance(), name);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ArrayList<Music>>() {

                    @Override
                    public void accept(ArrayList<Music> musics) throws Exception {
                        try {
                            setContainerVisible(false);

                            showMusics(musics);
                        } catch(NullPointerException e) {
                            e.printStackTrace();
                        }
                    }

                }, new Consumer<Throwable>() {

                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        // Hidden on failure as well, so the screen does not stay in its loading
                        // state.
                        setContainerVisible(false);
                    }

                });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        String albumName = intent.getStringExtra("id");
        String title = intent.getStringExtra("title");

        // The title is optional; without it, the heading keeps its current text.
        if(title != null)
            titleView.setText(title);

        loadSongs(albumName);
    }
}
