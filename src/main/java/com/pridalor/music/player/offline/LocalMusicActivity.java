/*
 * Hosts a library screen built from a five-page ViewPager of fragments, with clickable title and
 * icon tabs, plus a search mode that queries media on a background thread and lists the matches.
 * The search button's tag acts as the mode switch: "menu" outside search, "search" while the query
 * box is empty and "search_close" once text is typed. onSearch, onButtonBack and the text watcher
 * all branch on that tag. Taps on the results and the item menu drive playback through
 * BridgeClient and edit songlists through PlayerDataStore. While started, the activity listens to
 * PlaybackEventDispatcher, and it pulls the current track once on each start.
 */
package com.pridalor.music.player.offline;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pridalor.music.player.offline.adapter.BaseListAdapter;
import com.pridalor.music.player.offline.adapter.MusicListAdapter;
import com.pridalor.music.player.offline.adapter.OnItemClickWithViewListener;
import com.pridalor.music.player.offline.base.App;
import com.pridalor.music.player.offline.base.BaseActivity;
import com.pridalor.music.player.offline.bean.Music;
import com.pridalor.music.player.offline.bean.Songlist;
import com.pridalor.music.player.offline.db.PlayerDataStore;
import com.pridalor.music.player.offline.dialog.NewPlaylistDialog;
import com.pridalor.music.player.offline.dialog.ResultCallback;
import com.pridalor.music.player.offline.dialog.SonglistDialog;
import com.pridalor.music.player.offline.fragment.AlbumFragment;
import com.pridalor.music.player.offline.fragment.ArtistFragment;
import com.pridalor.music.player.offline.fragment.CommonFragment;
import com.pridalor.music.player.offline.fragment.FolderFragment;
import com.pridalor.music.player.offline.fragment.PlaylistFragment;
import com.pridalor.music.player.offline.fragment.SongFragment;
import com.pridalor.music.player.offline.player.BridgeClient;
import com.pridalor.music.player.offline.player.BridgeService;
import com.pridalor.music.player.offline.player.PlaybackEventDispatcher;
import com.pridalor.music.player.offline.util.AppUtils;
import com.pridalor.music.player.offline.util.DisplayUtil;
import com.pridalor.music.player.offline.util.MainHandler;
import com.pridalor.music.player.offline.util.MediaQuery;
import com.pridalor.music.player.offline.util.notifier.DataChangeNotifier;
import com.pridalor.music.player.offline.util.scan.MediaScanner;
import com.pridalor.music.player.offline.util.popup.MusicMenuPopup;
import com.pridalor.music.player.offline.view.Indicator;
import com.dobimobi.offline.music.player.R;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;

public class LocalMusicActivity extends BaseActivity implements PlaybackEventDispatcher.PlaybackListener {

    /**
     * The title ids and the icon ids below are parallel arrays: entry i of each is the tab for
     * ViewPager page i. Both must stay five long to match titleViews, imageViews and the adapter's
     * count.
     */
    private int[] titleIds = new int[]{
            R.id.title_1, R.id.title_2, R.id.title_3, R.id.title_4, R.id.title_5
    };

    private int[] imageIds = new int[]{
            R.id.img_1, R.id.img_2, R.id.img_3, R.id.img_4, R.id.img_5
    };

    /**
     * Cached by MusicPagerAdapter.getItem, so the adapter builds each page's fragment at most
     * once.
     */
    private CommonFragment firstTabFragment;
    private CommonFragment secondTabFragment;
    private CommonFragment thirdTabFragment;
    private CommonFragment fourthTabFragment;
    private CommonFragment fifthTabFragment;

    private TextView[] titleViews = new TextView[5];

    private ImageView[] imageViews = new ImageView[5];

    private TextView titleView;
    private EditText searchEditText;
    /**
     * Its tag holds the search state that onSearch and onButtonBack read. It is "menu" when set by
     * initViews or exitSearchMode, "search" when set by enterSearchMode or when the text is
     * emptied, and "search_close" while text is present.
     */
    private ImageView searchButton;
    private RecyclerView searchRecycler;
    private FrameLayout loadingLayout;
    private ViewPager viewPager;
    private Indicator indicator;
    private HorizontalScrollView titleScroll;
    private Music currentMusic;
    /**
     * The last result list from performSearch. It is the adapter's data and also the playlist
     * handed to BridgeClient when a result is played, so item positions index into it.
     */
    private ArrayList<Music> searchResults = null;
    /**
     * Handle to the running search; cancelSearch disposes it so that a late result is dropped.
     */
    private Disposable searchDisposable = null;
    private BaseListAdapter resultAdapter = null;

    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        // Runs after every edit while search mode is on. Non-empty text turns the button into a
        // close control with tag "search_close", and empty text turns it back to "search". For
        // example, typing "a" switches to close, and deleting it switches back.
        @Override
        public void afterTextChanged(Editable s) {
            String keyword = s.toString();
            if (keyword == null) {
                searchButton.setTag("search");
                searchButton.setImageResource(R.mipmap.ic_search_white);
                return;
            }

            if (keyword.length() == 0) {
                searchButton.setTag("search");
                searchButton.setImageResource(R.mipmap.ic_search_white);
                searchButton.setTag("search");
                searchButton.setImageResource(R.mipmap.ic_search_white);
                return;
            }

            searchButton.setTag("search_close");
            searchButton.setImageResource(R.mipmap.ic_cancel_noti);
        }
    };

    /**
     * In search mode the recycler is visible because enterSearchMode shows it, so back leaves
     * search mode rather than the screen. With tag "menu" and the recycler hidden, back opens
     * MainActivity and finishes this activity.
     */
    @Override
    public void onButtonBack(View view) {
        if (searchButton.getTag().equals("search") || searchRecycler.getVisibility() == View.VISIBLE) {
            exitSearchMode();
            return;
        }

        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_music);

        showFullAd = false;

        // initViews runs right after setContentView because it looks up views in that layout.
        initViews();
        // Inserts the default songlist under a fixed id, with a localized name, each time the
        // activity is created.
        PlayerDataStore.getInstance().insertSonglist(App.getInstance(), "0x0x0x0x0x0x0x0x",
                getString(R.string.default_songlist));

        // Started with startService, so the service's lifetime is not tied to a binding from this
        // activity.
        startService(new Intent(this, BridgeService.class));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reads the current track before registering, because track changes made while the
        // activity was stopped were not delivered to this listener.
        syncPlayingMusic();
        PlaybackEventDispatcher.getInstance().addListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with the registration in onStart, so callbacks arrive only while the activity is
        // started.
        PlaybackEventDispatcher.getInstance().removeListener(this);
    }

    @Override
    protected void onDestroy() {
        if (indicator != null) {
            indicator.detachViewPager();
        }

        if (viewPager != null) {
            viewPager.setAdapter(null);
        }

        // A search still running must not deliver to this activity's views.
        cancelSearch();
        super.onDestroy();
    }

    /**
     * Bound to the search button. With "menu" it enters search mode. With "search_close" it stops
     * a running search and hides the loading view, while the typed text and the shown results
     * stay. With "search" it does nothing.
     */
    public void onSearch(View view) {
        if (searchButton.getTag().equals("menu")) {
            enterSearchMode();
        } else if (searchButton.getTag().equals("search_close")) {
            cancelSearch();
        } else if (searchButton.getTag().equals("search")) {
            return;
        }
    }

    @Override
    protected void initViews() {
        viewPager = (ViewPager) this.findViewById(R.id.viewPager);
        indicator = (Indicator) this.findViewById(R.id.indicator);
        searchEditText = this.findViewById(R.id.searchText);
        searchButton = (ImageView) this.findViewById(R.id.search);
        searchButton.setTag("menu");
        searchRecycler = this.findViewById(R.id.searchRecycler);
        loadingLayout = (FrameLayout) this.findViewById(R.id.loadingLayout);
        loadingLayout.setVisibility(View.GONE);
        titleView = (TextView) this.findViewById(R.id.pageTitle);
        titleScroll = this.findViewById(R.id.scroll_tittle);

        // Each title and its icon move the pager to the same index, which is captured per
        // iteration in the final index variable for the click listener.
        for (int i = 0; i < titleIds.length; i++) {
            titleViews[i] = (TextView) this.findViewById(titleIds[i]);
            final int index = i;

            titleViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(index);
                }
            });
        }
        titleViews[0].setSelected(true);

        for (int i = 0; i < imageIds.length; i++) {
            imageViews[i] = (ImageView) this.findViewById(imageIds[i]);
            final int index = i;

            imageViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(index);
                }
            });
        }
        imageViews[0].setSelected(true);

        // A limit of 5 covers the four other pages, so the pager keeps all five fragments' views
        // instead of destroying off-screen ones.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setAdapter(new MusicPagerAdapter(this.getSupportFragmentManager()));
        indicator.setViewPager(viewPager);
        indicator.setListener(new Indicator.OnPageSelectedListener() {
            @Override
            public void onPageSelected(int position) {
                // Scrolls the title strip: page 0 resets it to the start, page 4 moves it 80dp to
                // the right, and pages 1 to 3 leave it where it is.
                if (position == 0) {
                    titleScroll.scrollTo(0, 0);
                } else if (position == 4) {
                    int titleScrollPosition = DisplayUtil.dip2px(LocalMusicActivity.this, 80);
                    titleScroll.scrollTo(titleScrollPosition, 0);
                }

                // Exactly one title and its icon are marked selected, the pair matching the page;
                // titleViews and imageViews share the index.
                for (int i = 0; i < titleViews.length; i++) {
                    if (i == position) {
                        titleViews[i].setSelected(true);
                        imageViews[i].setSelected(true);
                    } else {
                        titleViews[i].setSelected(false);
                        imageViews[i].setSelected(false);
                    }
                }
            }
        });
    }

    @Override
    public void onPlayStateChanged(final String status) {
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (status.equals("_music_playing_"));

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onMusicChanged(final Music music) {
        // currentMusic is written inside the Runnable posted to MainHandler, not on the thread
        // that delivered the callback. A NullPointerException there is printed rather than thrown.
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    currentMusic = music;
                    updateCurrentMusic();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void syncPlayingMusic() {
        currentMusic = BridgeClient.getInstance().getCurrentMusic();
        updateCurrentMusic();
        if (BridgeClient.getInstance().getPlayState().equals("_music_playing_")) ;
    }

    private void updateCurrentMusic() throws NullPointerException {
        if (currentMusic != null) ;
    }

    @Override
    public void onProgress(int progress, int duration) {
    }

    @Override
    public void onKeyEvent(String key, boolean enabled) {
    }

    @Override
    public void onAudioSessionIdChanged(int sessionId) {
    }

    private void enterSearchMode() {
        searchButton.setTag("search");
        searchButton.setImageResource(R.mipmap.ic_search_white);
        titleView.setVisibility(View.GONE);
        searchEditText.setVisibility(View.VISIBLE);
        searchRecycler.setVisibility(View.VISIBLE);

        // The search, done, go, next and send actions all run a search on the lowercased, trimmed
        // text; for example, "  Rock " becomes "rock". Empty text still returns true, which
        // consumes the action without searching. Other actions return false and get default
        // handling.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_ACTION_GO ||
                        actionId == EditorInfo.IME_ACTION_NEXT ||
                        actionId == EditorInfo.IME_ACTION_SEND) {
                    String query = searchEditText.getText().toString().toLowerCase().trim();
                    if (query.length() == 0) {
                        return true;
                    }

                    performSearch(query);

                    return true;
                }

                return false;
            }
        });
        // enterSearchMode runs only while the tag is "menu", and exitSearchMode restores that tag
        // after removing the watcher, so at most one copy of the watcher is registered.
        searchEditText.addTextChangedListener(searchWatcher);
    }

    private void exitSearchMode() {
        searchButton.setTag("menu");
        searchButton.setImageResource(R.drawable.ic_search);
        titleView.setVisibility(View.VISIBLE);
        searchEditText.setVisibility(View.GONE);
        searchRecycler.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        searchRecycler.setAdapter(null);
        // The watcher is removed before the text is cleared. Otherwise clearing would trigger
        // afterTextChanged and reset the tag from "menu" to "search". onSearch would then ignore
        // taps, and search mode could not be re-entered.
        searchEditText.removeTextChangedListener(searchWatcher);
        searchEditText.setText("");

        // Drops the adapter so that the next search builds a fresh one in showSearchResults and
        // attaches it to the recycler, which was just emptied.
        if (resultAdapter != null) {
            resultAdapter.clear();
            resultAdapter = null;
        }
    }

    /**
     * With no search pending it only hides the loading view. Disposing a pending search drops a
     * result that has not been delivered yet.
     */
    private void cancelSearch() {
        if (searchDisposable != null) {
            if (!searchDisposable.isDisposed()) {
                searchDisposable.dispose();
            }

            searchDisposable = null;
        }

        setLoading(false);
    }

    private void performSearch(String query) {
        // Loading is shown before the query starts, and the result consumer hides it again. A search
        // still running is cancelled, so its late result cannot replace this one.
        cancelSearch();
        setLoading(true);
        // The query runs in map on the io scheduler, and the result is delivered on the main
        // thread, where views may be touched. Function and Consumer are raw types here, so values
        // arrive as Object and are cast back.
        searchDisposable = Observable.just(query)
                .map(new Function() {
                    @Override
                    public Object apply(Object value) throws Exception {
                        return search((String) value);
                    }

                    public ArrayList<Music> search(String keyword) throws Exception {
                        return MediaQuery.searchMusic(App.getInstance(), keyword);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object value) throws Exception {
                        onResults((ArrayList<Music>) value);
                    }

                    public void onResults(ArrayList<Music> list) throws Exception {
                        try {
                            // A NullPointerException while showing results is caught and printed
                            // here.
                            setLoading(false);
                            searchResults = list;
                            showSearchResults();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Consumer() {
                    @Override
                    public void accept(Object value) throws Exception {
                        onError((Throwable) value);
                    }

                    // On a failed query the stack trace is printed and the loading view hidden;
                    // the results already shown stay as they were.
                    public void onError(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        setLoading(false);
                    }
                });
    }

    private void showSearchResults() {
        if (searchRecycler != null) {
            searchRecycler.setVisibility(View.VISIBLE);
        }

        // The first result set builds the adapter, its click handling and the layout manager.
        // Later searches only swap items in, and because the listeners read the searchResults
        // field, they always see the newest list.
        if (resultAdapter == null) {
            resultAdapter = new MusicListAdapter(searchResults);
            resultAdapter.setOnItemClickListener(new OnItemClickWithViewListener<Music>() {
                @Override
                public void onItemClick(Music music, int position) {
                    // Hands the whole result list to BridgeClient as the playlist and starts
                    // playback at the tapped index within it.
                    BridgeClient.getInstance().setPlaylist(searchResults);
                    BridgeClient.getInstance().playIndex(position);
                }

                @Override
                public void onItemClick(final Music music, final int position, View anchor) {
                    (new MusicMenuPopup()).build(anchor.getContext())
                            .setListener(new MusicMenuPopup.MusicMenuListener() {
                                @Override
                                public void onPlay() {
                                    BridgeClient.getInstance().setPlaylist(searchResults);
                                    BridgeClient.getInstance().playIndex(position);
                                }

                                @Override
                                public void onPlayNext() {
                                    BridgeClient.getInstance().insertMusicNext(music);
                                }

                                @Override
                                public void onAddToPlayQueue() {
                                    BridgeClient.getInstance().appendMusic(music);
                                }

                                // The songlist picker either adds the track to the chosen list and
                                // notifies observers, or opens the new-playlist dialog through
                                // onCreateRequested.
                                @Override
                                public void onAddToSonglist() {
                                    (new SonglistDialog(LocalMusicActivity.this))
                                            .setCallback(new ResultCallback<Songlist>() {
                                                @Override
                                                public void onSelected(Songlist songlist) {
                                                    PlayerDataStore.getInstance()
                                                            .addMusicToSonglist(App.getInstance(), songlist.id, music);
                                                    DataChangeNotifier.getInstance().notifyChanged();
                                                }

                                                @Override
                                                public void onCreateRequested() {
                                                    (new NewPlaylistDialog(LocalMusicActivity.this))
                                                            .setCallback(new ResultCallback<String>() {
                                                                @Override
                                                                public void onSelected(String name) {
                                                                    // A null or empty name only shows a toast, and no
                                                                    // songlist is created.
                                                                    if (name == null) {
                                                                        showToast(R.string.playlist_not_null);
                                                                    } else if (name.length() == 0) {
                                                                        showToast(R.string.playlist_not_null);
                                                                    } else {
                                                                        // A new songlist gets a random token as its id, and
                                                                        // the song goes into it. notifyChanged lets other
                                                                        // views reload their lists.
                                                                        String songlistId = AppUtils.randomToken();
                                                                        PlayerDataStore.getInstance()
                                                                                .insertSonglist(App.getInstance(), songlistId, name);
                                                                        PlayerDataStore.getInstance()
                                                                                .addMusicToSonglist(App.getInstance(), songlistId, music);
                                                                        DataChangeNotifier.getInstance().notifyChanged();
                                                                    }
                                                                }

                                                                @Override
                                                                public void onCreateRequested() {
                                                                }
                                                            })
                                                            .show();
                                                }
                                            })
                                            .show();
                                }

                                @Override
                                public void onShare() {
                                    AppUtils.shareApp(App.getInstance(), music);
                                }

                                @Override
                                public void onDelete() {
                                    try {
                                        (new File(music.url)).delete();
                                        // A file still there could not be deleted (no write
                                        // permission), so its row stays.
                                        if (new File(music.url).exists()) {
                                            showToast(R.string.permission_not_allowed);
                                            return;
                                        }
                                        // Once the file is gone, the row leaves the list, and the
                                        // adapter is told which position to remove. That position
                                        // is the index captured when the menu was opened. The
                                        // deleted path is then passed to MediaScanner, and any
                                        // exception on this path is printed.
                                        searchResults.remove(music);
                                        resultAdapter.notifyItemRemoved(position);
                                        MediaScanner.getInstance().scanFiles(App.getInstance(), new String[]{music.url}, null, null);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).show(anchor);
                }
            });
            LinearLayoutManager manager = new LinearLayoutManager(this);
            searchRecycler.setLayoutManager(manager);
            searchRecycler.setAdapter(resultAdapter);
        } else {
            resultAdapter.setItems(searchResults);
        }
    }

    /**
     * The null check lets cancelSearch run even if initViews never assigned the loading view.
     */
    private void setLoading(boolean loading) {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    // Creates each tab fragment once and reuses it afterwards.
    class MusicPagerAdapter extends FragmentPagerAdapter {
        public MusicPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0 to 4 map to the five tab fragments. The default branch, although written
            // before case 4, catches only positions outside that range and returns null.
            switch (position) {
                case 0: {
                    return firstTabFragment = (firstTabFragment == null) ? new SongFragment() : firstTabFragment;
                }
                case 1: {
                    return secondTabFragment = (secondTabFragment == null) ? new ArtistFragment() : secondTabFragment;
                }
                case 2: {
                    return thirdTabFragment = (thirdTabFragment == null) ? new AlbumFragment() : thirdTabFragment;
                }
                case 3: {
                    return fourthTabFragment = (fourthTabFragment == null) ? new FolderFragment() : fourthTabFragment;
                }
                default:
                    break;
                case 4: {
                    return fifthTabFragment = (fifthTabFragment == null) ? new PlaylistFragment() : fifthTabFragment;
                }
            }

            return null;
        }

        @Override
        public int getCount() {
            // Must equal the number of cases in getItem and the five title and image entries.
            return 5;
        }
    }
}
