/*
 * Shows the play queue's songs and highlights the current one, seeding that song from BridgeClient
 * when the adapter is built and then following PlaybackEventDispatcher while attached to a
 * RecyclerView. Attaching registers for events and detaching unregisters. A song-change event is
 * posted to the main thread, replaces currentMusic, and rebinds every row, and each row matches
 * its song id against it to toggle the animated indicator and the highlight color. Rows use the
 * playing_list_item layout, and clicks on a row or its overflow icon report the position read at
 * click time.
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
import com.pridalor.music.player.offline.player.BridgeClient;
import com.pridalor.music.player.offline.player.PlaybackEventDispatcher;
import com.pridalor.music.player.offline.util.ImageLoader;
import com.pridalor.music.player.offline.util.MainHandler;
import com.dobimobi.offline.music.player.R;

import java.util.ArrayList;

public final class PlayingListAdapter extends BaseListAdapter<Music> implements PlaybackEventDispatcher.PlaybackListener {

    /**
     * Starts as the song BridgeClient reports when the adapter is constructed, so the playing row
     * is marked even before any change event arrives.
     */
    private Music currentMusic = null;

    public PlayingListAdapter(ArrayList<Music> items) {
        super(items);
        this.currentMusic = BridgeClient.getInstance().getCurrentMusic();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.playing_list_item, parent, false);
        // The playing_list_item layout must contain every id that PlayingViewHolder looks up,
        // including animate_image, or binding fails on a null view.
        return new PlayingViewHolder(view);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Registers for playback events only while attached; the matching removal on detach ends
        // the updates.
        PlaybackEventDispatcher.getInstance().addListener(this);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        PlaybackEventDispatcher.getInstance().removeListener(this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final PlayingViewHolder h = (PlayingViewHolder) holder;
        final Music music = items.get(position);
        h.titleView.setText(music.title);
        h.subtitleView.setText(music.author);
        if (position == 0 || position % 2 == 0) {
            h.rootView.setBackgroundColor(ContextCompat.getColor(h.rootView.getContext(), R.color.A5));
        } else {
            h.rootView.setBackgroundColor(ContextCompat.getColor(h.rootView.getContext(), R.color.A2));
        }
        // When no song is known, rows only get the plain text colors.
        if (null != this.currentMusic) {
            // Rows are compared by id; a matching row gets A1 for both texts and a visible,
            // selected, running indicator.
            if (this.currentMusic.id.equals(music.id)) {
                h.titleView.setTextColor(ContextCompat.getColor(h.titleView.getContext(), R.color.A1));
                h.subtitleView.setTextColor(ContextCompat.getColor(h.titleView.getContext(), R.color.A1));
                h.animateImage.setVisibility(View.VISIBLE);
                h.animateImage.setSelected(true);
                // The cast assumes the indicator drawable in playing_list_item is an
                // AnimationDrawable.
                AnimationDrawable animationDrawable = (AnimationDrawable) h.animateImage.getDrawable();
                animationDrawable.start();
            } else {
                // A non-matching row returns to the default white and semi-transparent white text
                // and stops its indicator, which resets a recycled holder that was last bound to
                // the playing song.
                h.titleView.setTextColor(Color.parseColor("#ffffff"));
                h.subtitleView.setTextColor(Color.parseColor("#96ffffff"));
                AnimationDrawable animationDrawable = (AnimationDrawable) h.animateImage.getDrawable();
                animationDrawable.stop();
                h.animateImage.setVisibility(View.GONE);
                h.animateImage.setSelected(false);
            }
        } else {
            h.titleView.setTextColor(Color.parseColor("#ffffff"));
            h.subtitleView.setTextColor(Color.parseColor("#96ffffff"));
        }
        ImageLoader.loadRoundedImage(h.coverView.getContext(), h.coverView, music.pic, R.mipmap.ic_cover_music);
        h.overflowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener must implement OnItemClickWithViewListener for overflow clicks,
                // because this cast fails for a plain OnItemClickListener.
                if (listener != null) {
                    ((OnItemClickWithViewListener<Music>) listener).onItemClick(music, h.getLayoutPosition(), v);
                }
            }
        });
        h.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // getLayoutPosition is read when the click happens, so a row that shifted
                    // after binding still reports its current place.
                    listener.onItemClick(music, h.getLayoutPosition());
                }
            }
        });
    }

    /**
     * Progress updates are ignored; rows depend only on which song is current.
     */
    @Override
    public void onProgress(int progress, int duration) {
    }

    /**
     * The play state is not shown in these rows, so this callback does nothing.
     */
    @Override
    public void onPlayStateChanged(String state) {
    }

    @Override
    public void onKeyEvent(String key, boolean enabled) {
    }

    @Override
    public void onMusicChanged(final Music music) {
        // The update is posted to the main thread so that currentMusic changes and
        // notifyDataSetChanged runs on the thread that binds rows, whichever thread sent the
        // event.
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                PlayingListAdapter.this.currentMusic = music;
                PlayingListAdapter.this.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onAudioSessionIdChanged(int sessionId) {

    }


    /**
     * Caches the child views of one playing_list_item row, including the animate_image indicator.
     */
    class PlayingViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout rootView;
        public ImageView animateImage;
        public ImageView coverView;
        public ImageView overflowView;
        public TextView titleView;
        public TextView subtitleView;

        public PlayingViewHolder(View view) {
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
