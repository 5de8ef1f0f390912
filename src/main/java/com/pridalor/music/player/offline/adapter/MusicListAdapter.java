/*
 * Lists songs and highlights the one currently playing by listening to playback events while
 * attached to a RecyclerView. Attaching registers with PlaybackEventDispatcher and detaching
 * unregisters, so events arrive only while a RecyclerView uses the adapter. Each song change is
 * posted to the main thread, stored as currentMusic, and triggers a full rebind. During that
 * rebind, each row compares its song id with currentMusic to start or stop the playing animation
 * and tint its text. Row clicks and overflow clicks both reach the listener, and overflow clicks
 * also pass the clicked view.
 */
package com.pridalor.music.player.offline.adapter;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.music.player.offline.bean.Music;
import com.pridalor.music.player.offline.player.PlaybackEventDispatcher;
import com.pridalor.music.player.offline.util.ImageLoader;
import com.pridalor.music.player.offline.util.MainHandler;
import com.dobimobi.offline.music.player.R;

import java.util.ArrayList;

/**
 * @description: 歌曲列表适配器
 **/
public final class MusicListAdapter extends BaseListAdapter<Music> implements PlaybackEventDispatcher.PlaybackListener {

    /**
     * Holds the song from the latest onMusicChanged; it stays null until the first event, and
     * while it is null no row is highlighted.
     */
    private Music currentMusic = null; // 当前音频

    public MusicListAdapter(ArrayList<Music> items) {
        super(items);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.local_common_item, parent, false);
        return new MusicViewHolder(view);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // This registration is paired with the removal on detach; without that removal, a detached
        // adapter would keep receiving playback events.
        PlaybackEventDispatcher.getInstance().addListener(this);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        PlaybackEventDispatcher.getInstance().removeListener(this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final MusicViewHolder h = (MusicViewHolder) holder;
        final Music music = items.get(position);
        h.titleView.setText(music.title);
        h.subtitleView.setText(music.author);
        if (position == 0 || position % 2 == 0) {
            h.rootView.setBackgroundColor(ContextCompat.getColor(h.rootView.getContext(), R.color.A5));
        } else {
            h.rootView.setBackgroundColor(ContextCompat.getColor(h.rootView.getContext(), R.color.A2));
        }
        // Matching uses the song id rather than object identity, so a different Music object with
        // the same id is still highlighted.
        if (this.currentMusic != null) {
            if (this.currentMusic.id.equals(music.id)) {
                h.animateImage.setVisibility(View.VISIBLE);
                h.animateImage.setSelected(true);
                // The cast requires animate_image's drawable to be an AnimationDrawable; starting
                // it here animates the playing indicator.
                AnimationDrawable animationDrawable = (AnimationDrawable) h.animateImage.getDrawable();
                animationDrawable.start();
                h.titleView.setTextColor(ContextCompat.getColor(h.titleView.getContext(), R.color.A1));
                h.subtitleView.setTextColor(ContextCompat.getColor(h.titleView.getContext(), R.color.A1));
            } else {
                // Stopping the animation on every non-playing row keeps a recycled holder from
                // still animating after it is bound to a different song.
                AnimationDrawable animationDrawable = (AnimationDrawable) h.animateImage.getDrawable();
                animationDrawable.stop();
                h.animateImage.setVisibility(View.GONE);
                h.animateImage.setSelected(false);
                // Non-playing rows reset to white title text and a semi-transparent white
                // subtitle, which clears any tint the recycled holder may carry.
                h.titleView.setTextColor(Color.parseColor("#ffffff"));
                h.subtitleView.setTextColor(Color.parseColor("#96ffffff"));
            }
        } else {
            h.titleView.setTextColor(Color.parseColor("#ffffff"));
            h.subtitleView.setTextColor(Color.parseColor("#96ffffff"));
        }
        ImageLoader.loadRoundedImage(h.coverView.getContext(), h.coverView, music.pic, R.mipmap.ic_cover_music);
        h.overflowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Overflow clicks require the listener to implement OnItemClickWithViewListener,
                // because a plain OnItemClickListener fails this cast; the clicked overflow view
                // is passed along.
                if (listener != null) {
                    ((OnItemClickWithViewListener<Music>) listener).onItemClick(music, h.getLayoutPosition(), v);
                }
            }
        });
        h.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Reads the position at click time, as rows below a removed one are not bound again.
                    listener.onItemClick(music, h.getLayoutPosition());
                }
            }
        });
    }

    @Override
    public void onMusicChanged(final Music music) {
        // Posting through MainHandler makes the write to currentMusic and the full rebind run
        // together on the main thread, whichever thread the dispatcher calls from.
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                MusicListAdapter.this.currentMusic = music;
                MusicListAdapter.this.notifyDataSetChanged();
            }
        });
    }

    /**
     * Progress updates do not change what a row shows, so this callback does nothing.
     */
    @Override
    public void onProgress(int progress, int duration) {
    }

    /**
     * The play state is ignored here; only a song change alters the highlighted row.
     */
    @Override
    public void onPlayStateChanged(String state) {
    }

    @Override
    public void onKeyEvent(String key, boolean enabled) {
    }

    @Override
    public void onAudioSessionIdChanged(int sessionId) {
    }

    /**
     * Unlike the other holders, this one also caches animate_image, the playing indicator whose
     * drawable is started and stopped during binding.
     */
    class MusicViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout rootView;
        public ImageView animateImage;
        public ImageView coverView;
        public ImageView overflowView;
        public TextView titleView;
        public TextView subtitleView;

        public MusicViewHolder(View view) {
            super(view);
            this.animateImage = (ImageView) view.findViewById(R.id.animate_image);
            this.rootView = (RelativeLayout) view.findViewById(R.id.rootView);
            this.coverView = (ImageView) view.findViewById(R.id.cover);
            this.overflowView = (ImageView) view.findViewById(R.id.overflow);
            this.titleView = (TextView) view.findViewById(R.id.title);
            this.subtitleView = (TextView) view.findViewById(R.id.subtitle);
        }

    }

}
