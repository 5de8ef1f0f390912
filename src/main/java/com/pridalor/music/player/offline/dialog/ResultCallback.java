/*
 * Callback for a chooser dialog: it reports a request to create a new item, or the chosen result.
 */
package com.pridalor.music.player.offline.dialog;

public interface ResultCallback<T> {
    void onCreateRequested();
    void onSelected(T result);
}
