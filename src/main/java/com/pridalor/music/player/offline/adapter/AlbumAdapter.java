/*
 * Binds Album items into rows of the shared local_common_item layout, using the item list and
 * click listener held by BaseListAdapter. Each row shows the album name and author and loads a
 * rounded cover from the album's pic, falling back to a fixed album image. It hides the overflow
 * icon, stripes the background by row parity, and forwards row clicks to the listener.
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

import com.pridalor.music.player.offline.bean.Album;
import com.pridalor.music.player.offline.util.ImageLoader;
import com.dobimobi.offline.music.player.R;

import java.util.ArrayList;

/**
 * @description: 专辑列表适配器
 **/
public final class AlbumAdapter extends BaseListAdapter<Album> {

    public AlbumAdapter(ArrayList<Album> items) {
        super(items);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.local_common_item, parent, false);
        return new AlbumViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder in this adapter only creates AlbumViewHolder
        // instances.
        AlbumViewHolder h = (AlbumViewHolder) holder;
        final Album album = items.get(position);
        // Even rows get A5 and odd rows get A2, so row 4 gets A5 and row 3 gets A2; position 0
        // already passes the modulo test.
        if (position == 0 || position % 2 == 0) {
            h.rootView.setBackgroundColor(ContextCompat.getColor(h.rootView.getContext(), R.color.A5));
        } else {
            h.rootView.setBackgroundColor(ContextCompat.getColor(h.rootView.getContext(), R.color.A2));
        }
        h.titleView.setText(album.name);
        h.subtitleView.setText(album.author);
        ImageLoader.loadRoundedImage(h.coverView.getContext(), h.coverView, album.pic, R.mipmap.ic_cover_album);
        h.overflowView.setVisibility(View.GONE);
        // The listener field is read when the click happens, so a listener set after binding still
        // gets the event; the position passed is the one captured when the row was bound.
        h.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(album, position);
                }
            }
        });
    }

    class AlbumViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout rootView;
        public ImageView coverView;
        public ImageView overflowView;
        public TextView titleView;
        public TextView subtitleView;

        public AlbumViewHolder(View view) {
            super(view);
            rootView = (RelativeLayout) view.findViewById(R.id.rootView);
            coverView = (ImageView) view.findViewById(R.id.cover);
            overflowView = (ImageView) view.findViewById(R.id.overflow);
            titleView = (TextView) view.findViewById(R.id.title);
            subtitleView = (TextView) view.findViewById(R.id.subtitle);
        }
    }

}
