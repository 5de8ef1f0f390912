/*
 * Stand-in for the texture visualizer's renderer (not rebuilt here): keeps the scene that the
 * TextureRenderer draws, and is told when the surface changes size.
 */
package com.pridalor.music.player.offline.view.texture.core;

import android.content.Context;

import com.pridalor.music.player.offline.view.texture.scene.TextureScene;

public abstract class SceneController {

    TextureScene scene;

    public abstract void onSizeChanged(Context context, int width, int height);

    public void setScene(TextureScene scene) {
        this.scene = scene;
    }
}
