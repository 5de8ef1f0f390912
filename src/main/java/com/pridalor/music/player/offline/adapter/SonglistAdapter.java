/*
 * Lists songlists, showing each title at once and filling in each row's song count and cover
 * afterwards from a background query. Binding stripes the row, picks a placeholder cover, and
 * shows the overflow icon unless the songlist has the one fixed id that hides it. Binding then
 * tags the row with the songlist id and starts an RxJava query on an io thread. The query result
 * comes back on the main thread and is applied only if the row's tag still matches, so a recycled
 * row never receives another songlist's details. addSonglist appends one item and refreshes just
 * that row.
 */
package com.pridalor.music.player.offline.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.music.player.offline.base.App;
import com.pridalor.music.player.offline.bean.Music;
import com.pridalor.music.player.offline.bean.Songlist;
import com.pridalor.music.player.offline.db.PlayerDataStore;
import com.pridalor.music.player.offline.util.ImageLoader;
import com.dobimobi.offline.music.player.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;

/**
 * @description: 歌单列表适配器
 **/
public class SonglistAdapter extends BaseListAdapter<Songlist> {

    public SonglistAdapter(ArrayList<Songlist> items) {
        super(items);
    }

    /**
     * 插入数据
     */
    public void addSonglist(Songlist songlist) {
        // Appending at the end means the index equals the old size; for example, 5 items give
        // index 5, the sixth row.
        int index = this.items.size();
        this.items.add(index, songlist);
        //局部刷新，而非全局更新
        notifyItemInserted(index);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.local_common_item, parent, false);
        return new SonglistViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final SonglistViewHolder h = (SonglistViewHolder) holder;
        final Songlist songlist = this.items.get(position);
        // Even positions get A5 and odd positions get A2; for example, row 0 gets A5 and row 1
        // gets A2.
        if (position % 2 == 0) {
            h.rootView.setBackgroundColor(ContextCompat.getColor(h.rootView.getContext(), R.color.A5));
        } else {
            h.rootView.setBackgroundColor(ContextCompat.getColor(h.rootView.getContext(), R.color.A2));
        }
        h.titleView.setText(songlist.title);
        // Only the first row gets ic_cover_songlist1 as its placeholder; the other rows use
        // ic_cover_songlist until a loaded cover replaces it.
        if (position == 0) {
            h.coverView.setImageResource(R.mipmap.ic_cover_songlist1);
        } else {
            h.coverView.setImageResource(R.mipmap.ic_cover_songlist);
        }
        // A songlist whose id equals this fixed string gets no overflow icon; every other songlist
        // shows one.
        if (songlist.id.equals("0x0x0x0x0x0x0x0x")) {
            h.overflowView.setVisibility(View.GONE);
        } else {
            h.overflowView.setVisibility(View.VISIBLE);
        }
        // The subtitle and cover are filled in later from the songlist's songs, not here. The tag
        // tells a late result whether the holder still shows this songlist.
        h.itemView.setTag(songlist.id);
        this.loadSonglistDetails(songlist.id, h);
        h.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Row clicks pass the position captured at bind time, while overflow clicks
                    // below read getLayoutPosition when the click happens.
                    listener.onItemClick(songlist, position);
                }
            }
        });
        h.overflowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener must implement OnItemClickWithViewListener for overflow clicks,
                // because this cast fails for a plain OnItemClickListener.
                if (listener != null) {
                    ((OnItemClickWithViewListener<Songlist>) listener).onItemClick(songlist, h.getLayoutPosition(), v);
                }
            }
        });
    }

    /**
     * Queries the songs of a songlist, then writes the count subtitle and the first song's cover
     * into the holder captured here, if it still shows that songlist.
     */
    private void loadSonglistDetails(final String id, final SonglistViewHolder holder) {
        // The query runs on an io thread and its result is delivered on the main thread, where the
        // holder's views can be updated.
        Observable.just(id)
                .map(new Function<String, ArrayList<Music>>() {
                    // 映射函数：根据歌单id查询歌曲列表
                    @Override
                    public ArrayList<Music> apply(String id) throws Exception {
                        // The query uses the application context, so it does not depend on the
                        // row's view context.
                        return PlayerDataStore.getInstance().getSonglistMusics(App.getInstance(), id);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ArrayList<Music>>() {
                    @Override
                    public void accept(ArrayList<Music> musics) throws Exception {
                        // The holder was recycled for another songlist meanwhile.
                        if (!id.equals(holder.itemView.getTag())) return;
                        try {
                            // The footer string is a format pattern into which the song count is
                            // substituted; for example, 3 songs fill in 3.
                            holder.subtitleView.setText(String.format(holder.subtitleView.getContext().getString(R.string.footer), musics.size()));
                            // The cover comes from the first song. For an empty songlist this line
                            // throws IndexOutOfBoundsException after the count is already set, so
                            // the row keeps the count and its placeholder cover.
                            ImageLoader.loadRoundedImage(holder.coverView.getContext(), holder.coverView, musics.get(0).pic, R.mipmap.ic_cover_songlist);
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Consumer<Throwable>() {
                    // Query errors are swallowed, which leaves the row with the placeholder cover
                    // set during binding.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // 忽略错误
                    }
                });
    }

    /**
     * Caches the row's child views; the itemView tag set during binding is what lets a late query
     * result check whether this holder still shows its songlist.
     */
    class SonglistViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout rootView;
        public ImageView coverView;
        public ImageView overflowView;
        public TextView titleView;
        public TextView subtitleView;

        public SonglistViewHolder(View view) {
            super(view);
            rootView = (RelativeLayout) view.findViewById(R.id.rootView);
            coverView = (ImageView) view.findViewById(R.id.cover);
            overflowView = (ImageView) view.findViewById(R.id.overflow);
            titleView = (TextView) view.findViewById(R.id.title);
            subtitleView = (TextView) view.findViewById(R.id.subtitle);
        }

    }

}
