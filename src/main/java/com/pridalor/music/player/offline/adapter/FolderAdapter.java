/*
 * Shows one row per folder from a map of folder name to that folder's songs. The map's keys are
 * copied into an array on construction and on each setFolders call, and a row looks its folder
 * name up by position in that array. The row then uses the map to count the folder's songs. Row
 * clicks report the folder name and position to a listener that this adapter holds itself, since
 * it does not extend BaseListAdapter.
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

import com.pridalor.music.player.offline.bean.Music;
import com.dobimobi.offline.music.player.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * @description: 文件夹列表适配器
 **/
public final class FolderAdapter extends RecyclerView.Adapter {

    private Map<String, ArrayList<Music>> folders = null;
    /**
     * This is a snapshot of the map's keys, indexed by row position. Its length must match the
     * map's size, because getItemCount reads the map while binding indexes this array.
     */
    private Object[] keys = null; // 文件夹名称列表

    protected OnItemClickListener listener = null;

    public FolderAdapter(Map<String, ArrayList<Music>> folders) {
        this.folders = folders;
        if (null != folders) {
            // Row order is the iteration order of this map's key set at the time of the copy.
            this.keys = folders.keySet().toArray();
        }
    }

    public void setFolders(Map<String, ArrayList<Music>> folders) {
        this.folders = folders;
        if (null != folders) {
            this.keys = folders.keySet().toArray();
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Empties the caller's map in place and clears the listener, map and keys references, so
     * getItemCount returns 0 afterwards.
     */
    public void clear() {
        this.listener = null;
        if (null != this.folders) {
            this.folders.clear();
        }
        this.folders = null;
        this.keys = null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createFolderViewHolder(parent, viewType);
    }

    public FolderViewHolder createFolderViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.local_common_item, parent, false);
        return new FolderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindFolderViewHolder((FolderViewHolder) holder, position);
    }

    public void bindFolderViewHolder(final FolderViewHolder holder, final int position) {
        // Each key is cast to String and used both as the row title and as the lookup key into the
        // map; the position must be below keys.length.
        final String folder = (String) this.keys[position];
        if (position == 0 || position % 2 == 0) {
            holder.rootView.setBackgroundColor(ContextCompat.getColor(holder.rootView.getContext(), R.color.A5));
        } else {
            holder.rootView.setBackgroundColor(ContextCompat.getColor(holder.rootView.getContext(), R.color.A2));
        }
        holder.titleView.setText(folder);
        // The subtitle is the folder's song count followed by the scan_footer string; for example,
        // a folder holding 12 songs shows 12 followed by that text.
        holder.subtitleView.setText(this.folders.get(folder).size() + holder.subtitleView.getContext().getString(R.string.scan_footer));
        holder.coverView.setImageResource(R.mipmap.ic_cover_folder);
        holder.overflowView.setVisibility(View.GONE);
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is a raw type here, so the folder name String is passed as the
                // clicked item along with its bound position.
                if (null != FolderAdapter.this.listener)
                    FolderAdapter.this.listener.onItemClick(folder, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return null == this.folders ? 0 : this.folders.size();
    }

    /**
     * Caches the row's child views once per inflated local_common_item row, and uses the same ids
     * as the other adapters' holders.
     */
    class FolderViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout rootView;
        public ImageView coverView;
        public ImageView overflowView;
        public TextView titleView;
        public TextView subtitleView;

        public FolderViewHolder(View view) {
            super(view);
            this.rootView = (RelativeLayout) view.findViewById(R.id.rootView);
            this.coverView = (ImageView) view.findViewById(R.id.cover);
            this.overflowView = (ImageView) view.findViewById(R.id.overflow);
            this.titleView = (TextView) view.findViewById(R.id.title);
            this.subtitleView = (TextView) view.findViewById(R.id.subtitle);
        }
    }
}
