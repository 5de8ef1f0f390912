/*
 * Binds Artist items into rows of the shared local_common_item layout, reusing the item list and
 * click listener from BaseListAdapter. Each row shows the artist name with a fixed artist cover
 * image, hides the overflow icon and alternates its background by row parity. Row clicks hand the
 * artist and its bound position to the listener.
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

import com.pridalor.music.player.offline.bean.Artist;
import com.dobimobi.offline.music.player.R;

import java.util.ArrayList;

/**
 * @description: 艺术家列表适配器
 **/
public final class ArtistAdapter extends BaseListAdapter<Artist> {

    public ArtistAdapter(ArrayList<Artist> items) {
        super(items);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.local_common_item, parent, false);
        return new ArtistViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ArtistViewHolder h = (ArtistViewHolder) holder;
        final Artist artist = items.get(position);
        h.titleView.setText(artist.name);
        // Even positions get A5 and odd positions get A2; for example, row 2 gets A5 and row 5
        // gets A2.
        if (position == 0 || position % 2 == 0) {
            h.rootView.setBackgroundColor(ContextCompat.getColor(h.rootView.getContext(), R.color.A5));
        } else {
            h.rootView.setBackgroundColor(ContextCompat.getColor(h.rootView.getContext(), R.color.A2));
        }
        // The same resource image is set for every artist; no per-item image is loaded for this
        // row type.
        h.coverView.setImageResource(R.mipmap.ic_cover_artist);
        h.overflowView.setVisibility(View.GONE);
        // A null listener means clicks are ignored; the field is read at click time, not at bind
        // time.
        h.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(artist, position);
                }
            }
        });
    }

    /**
     * Caches the child views of one inflated local_common_item row, so binding does not repeat the
     * findViewById lookups.
     */
    class ArtistViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout rootView;
        public ImageView coverView;
        public ImageView overflowView;
        public TextView titleView;
        public TextView subtitleView;

        public ArtistViewHolder(View view) {
            super(view);
            rootView = (RelativeLayout) view.findViewById(R.id.rootView);
            coverView = (ImageView) view.findViewById(R.id.cover);
            overflowView = (ImageView) view.findViewById(R.id.overflow);
            titleView = (TextView) view.findViewById(R.id.title);
            subtitleView = (TextView) view.findViewById(R.id.subtitle);
        }
    }

}
