/*
 * Reuses SonglistAdapter's binding and background loading, then hides each row's overflow icon and
 * sets a fully transparent background, so the rows show no menu and no striping.
 */
package com.pridalor.music.player.offline.adapter;

import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.music.player.offline.bean.Songlist;

import java.util.ArrayList;

/**
 * @description: 无菜单的歌单列表适配器
 **/
public final class PlainSonglistAdapter extends SonglistAdapter {

    public PlainSonglistAdapter(ArrayList<Songlist> items) {
        super(items);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The super call must come first, because it shows the overflow icon and sets the striped
        // background that the next lines override.
        super.onBindViewHolder(holder, position);
        SonglistViewHolder h = (SonglistViewHolder) holder;
        h.overflowView.setVisibility(View.GONE);
        h.rootView.setBackgroundColor(Color.parseColor("#00000000"));
    }


}
