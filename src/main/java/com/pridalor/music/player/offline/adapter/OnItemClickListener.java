/*
 * Callback for a tapped list row, receiving the bound item and a row position.
 */
package com.pridalor.music.player.offline.adapter;

/**
 * @description: 列表项选择事件监听接口
 **/
public interface OnItemClickListener<T> {

    void onItemClick(T item, int position);

}
