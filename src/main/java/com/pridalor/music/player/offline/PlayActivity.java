/*
 * Declares an activity with no members of its own; all its behavior is inherited from AbsActivity.
 */
package com.pridalor.music.player.offline;

import com.android.sdk.a.AbsActivity;

public class PlayActivity extends AbsActivity
{
}
