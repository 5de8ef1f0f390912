/*
 * Base frame for native ad layouts that reports its scaled size and can pull itself out of
 * whatever ViewGroup hosts it.
 */
package com.android.sdk.base;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.client.Listeners.ReadyListener;

public abstract class BaseNativeAdView extends FrameLayout {

    float widthScale;
    float heightScale;
    protected ReadyListener clickListener;
    private int baseWidth;
    private int baseHeight;

    /**
     * Built with the context that the view's resources and configuration come from.
     */
    protected BaseNativeAdView(Context context) {
        super(context);
    }

    public void setClickListener(ReadyListener listener) {
        this.clickListener = listener;
    }

    public int[] getSize() {
        // Each base dimension is multiplied by its scale and truncated, e.g. 320 x 50 at 1.5 gives
        // 480 x 75.
        return new int[]{(int) (baseWidth * widthScale), (int) (baseHeight * heightScale)};
    }

    public void detachFromParent() {
        // Only when attached: the view leaves its parent and then drops its own children.
        if (this.getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
            this.removeAllViews();
        }
    }
}
