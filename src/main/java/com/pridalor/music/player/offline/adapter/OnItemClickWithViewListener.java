/*
 * Adds the tapped view to the row callback; the adapters cast their listener to this type for
 * overflow icon clicks.
 */
package com.pridalor.music.player.offline.adapter;

import android.view.View;

/**
 * @description: 选择单项，带view的事件监听接口
 **/
public interface OnItemClickWithViewListener<T> extends OnItemClickListener<T> {

    void onItemClick(T item, int position, View view);

}
