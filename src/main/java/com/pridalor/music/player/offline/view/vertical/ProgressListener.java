/*
 * Callback that receives an integer progress value whenever a seekbar reports one.
 */
package com.pridalor.music.player.offline.view.vertical;

public interface ProgressListener {
	public void onProgressChanged(int progress);
}
