/*
 * Holds the state shared by the list adapters: a backing ArrayList and an optional click listener.
 * The item count comes straight from the list.
 */
package com.pridalor.music.player.offline.adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * @description: 列表适配器基类
 **/
public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected ArrayList<T> items = null;
    protected OnItemClickListener listener = null;

    public BaseListAdapter(ArrayList<T> items) {
        this.items = items;
    }

    public void setItems(ArrayList<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Empties the list in place, so any other holder of the same ArrayList sees it emptied, then
     * drops both references so getItemCount returns 0.
     */
    public void clear() {
        this.listener = null;
        if (null != this.items) {
            this.items.clear();
        }
        this.items = null;
    }

    @Override
    public int getItemCount() {
        return null == this.items ? 0 : this.items.size();
    }

}
