/*
 * An empty activity; all of its behavior comes from AbsActivity.
 */
package com.pridalor.music.player.offline;

import com.android.sdk.a.AbsActivity;

public class HelpActivity extends AbsActivity {
}
