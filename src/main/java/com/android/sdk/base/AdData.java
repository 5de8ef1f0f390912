package com.android.sdk.base;

import android.view.View;

/**
 * A loaded ad's view with the placement and network it came from.
 */
public class AdData {

    private final View view;
    private final String placement;
    private final String adSource;

    public AdData(View view, String placement, String adSource) {
        this.view = view;
        this.placement = placement;
        this.adSource = adSource;
    }

    public View getView() {
        return view;
    }
}
