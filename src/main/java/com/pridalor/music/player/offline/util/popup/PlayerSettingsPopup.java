/*
 * Shows a player settings menu in a focusable PopupWindow beside a tapped view and keeps a
 * lock-screen toggle in SharedPreferences under the key "_key_lock_screen_". build inflates the
 * layout, seeds the switch icon's selected state from that key and wires the items, and
 * setListener and show follow it. Three items forward and dismiss. The lock-screen item forwards
 * and toggles the stored flag while the menu stays open. Dismissal clears the listener and window,
 * so reopening needs another build.
 */
package com.pridalor.music.player.offline.util.popup;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.pridalor.music.player.offline.util.DisplayUtil;
import com.pridalor.music.player.offline.util.SharedPrefsUtil;
import com.dobimobi.offline.music.player.R;

public class PlayerSettingsPopup {

    private PopupWindow             popupWindow = null;
    private View                    contentView;
    private ImageView               lockSwitch;
    private PlayerSettingsListener  listener = null;

    public interface PlayerSettingsListener {
        void onLocalMusic();
        void onSleepTimer();
        void onLockScreen();
        void onFadeTime();
    }

    public PlayerSettingsPopup() {

    }

    public PlayerSettingsPopup build(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate( R.layout.dialog_manpop, null );

        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.pup_window_background));

        lockSwitch = (ImageView) contentView.findViewById(R.id.switch_lock);
        // The value is read once per build, so the icon shows the stored value at the moment the
        // menu opens, and a missing key reads as false.
        lockSwitch.setSelected(SharedPrefsUtil.getBoolean(context, "_key_lock_screen_", false));

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // After dismissal no callback can reach the listener, and show cannot run until
                // build replaces the window.
                listener = null;
                popupWindow = null;
            }
        });

        contentView.findViewById(R.id.local_music).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onLocalMusic();
                }
                popupWindow.dismiss();
            }
        });

        contentView.findViewById(R.id.sleep_timer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onSleepTimer();
                }
                popupWindow.dismiss();
            }
        });

        contentView.findViewById(R.id.lock_scren).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    // The listener is called before the toggle, so it still reads the old stored
                    // value.
                    listener.onLockScreen();
                }
                // Flips the stored flag and marks the clicked row view to match: stored false
                // becomes true with the row selected, and the reverse. No dismiss follows, so
                // repeated taps keep toggling.
                if(SharedPrefsUtil.getBoolean(context, "_key_lock_screen_", false)) {
                    v.setSelected(false);
                    SharedPrefsUtil.putValue(context, "_key_lock_screen_", false);
                } else {
                    v.setSelected(true);
                    SharedPrefsUtil.putValue(context, "_key_lock_screen_", true);
                }
            }
        });

        contentView.findViewById(R.id.fade_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onFadeTime();
                }
                // Dismiss comes after the callback because onDismiss nulls the listener.
                popupWindow.dismiss();
            }
        });
        return this;
    }

    public PlayerSettingsPopup show(View v) {
        int[] xyPoint = calculatePosition(v,contentView);

        // 显示
        popupWindow.showAtLocation(v, Gravity.TOP | Gravity.START, xyPoint[0], xyPoint[1]);
        return this;
    }

    public PlayerSettingsPopup setListener(PlayerSettingsListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * 计算弹出窗口的显示位置
     */
    private int[] calculatePosition(View view, View content) {
        int[] xyPoint = new int[2];
        // 位置
        int[] location = new int[2];
        view.getLocationOnScreen(location);

        final int viewHeight         = view.getHeight();
        final int viewScreenBottom   = location[1] + viewHeight;
        final int parentScreenHeight = DisplayUtil.getScreenHeight(view.getContext());
        final int parentScreenWidth  = DisplayUtil.getScreenWidth( view.getContext());

        // 高度
        content.measure(0, 0);  // measure 之后才能获取正确的 contentView width
        // measure(0, 0) uses UNSPECIFIED specs, yielding the menu's wrapped size even though it is
        // not yet attached.
        final int contentViewHeight = content.getMeasuredHeight();
        final int contentViewWidth  = content.getMeasuredWidth();
        // True means the menu does not fit below the anchor, so it goes above. With 300 px free
        // below and a 450-high menu on an anchor at y 1500, y = 1500 - 450 + 30 = 1080.
        final boolean bottomEnough   = (parentScreenHeight - viewScreenBottom) < contentViewHeight;

        if(bottomEnough) {
            // x right-aligns the menu to the screen in both cases, so only y depends on free
            // space.
            xyPoint[0] = (parentScreenWidth - contentViewWidth);
            xyPoint[1] = (location[1] - contentViewHeight + 30);  // 上方显示
        } else {
            xyPoint[0] = (parentScreenWidth - contentViewWidth);
            xyPoint[1] = (location[1] + viewHeight - 30);   // 下方显示
        }
        return xyPoint;
    }

}
