/*
 * Native-ad controller that reads a maxCount value from the placement config, reports the NATIVE
 * type and detaches native ad views when they are released.
 */
package com.android.sdk.base;

import android.content.Context;
import android.view.View;

import org.json.JSONObject;

public class NativeAdStrategy extends BaseAdController {
    private int           maxCount = 2;

    @Override
    public void load(Context context, String placement, JSONObject jsonConfig){
    	super.load(context, placement, jsonConfig);

    	// Read after the base load has seen the config; a missing or non-numeric maxCount falls
    	// back to 2.
    	maxCount = jsonConfig.optInt("maxCount", 2);
    }

    @Override
    public AdType getAdType() {
        return AdType.NATIVE;
    }

    /**
     * Views that are not BaseNativeAdView instances, or null, are ignored.
     */
    public void releaseView(View view){
        if(view != null && view instanceof BaseNativeAdView){
            ((BaseNativeAdView)view).detachFromParent();
        }
    }
}
