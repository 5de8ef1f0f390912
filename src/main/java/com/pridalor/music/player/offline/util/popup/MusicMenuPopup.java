/*
 * Shows a per-song action menu in a focusable PopupWindow placed next to a tapped view. Callers
 * chain build(context), then setListener, then show(anchor). build inflates the layout and wires
 * each item to forward to the listener, and show asks calculatePosition for screen coordinates.
 * Dismissal clears both the listener and the window reference, so once the menu closes, show needs
 * a fresh build first.
 */
package com.pridalor.music.player.offline.util.popup;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.pridalor.music.player.offline.util.DisplayUtil;
import com.dobimobi.offline.music.player.R;

public final class MusicMenuPopup {

    private PopupWindow     popupWindow = null;
    private View            contentView;
    private MusicMenuListener listener = null;

    public interface MusicMenuListener {
        void onPlay();
        void onPlayNext();
        void onAddToPlayQueue();
        void onAddToSonglist();
        void onShare();
        void onDelete();
    }

    public MusicMenuPopup() {

    }

    public MusicMenuPopup build(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.music_menu, null );
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable with outside touches enabled, the window closes on a touch outside it or
        // on back, which runs the dismiss listener below.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.pup_window_background));

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clearing the listener means no menu callback can fire after the menu closes.
                listener = null;
                popupWindow = null;
            }
        });

        contentView.findViewById(R.id.menu_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    // The listener runs before dismiss because dismiss triggers onDismiss, which
                    // would null the listener first.
                    listener.onPlay();
                }
                popupWindow.dismiss();
            }
        });

        contentView.findViewById(R.id.menu_next_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onPlayNext();
                }
                popupWindow.dismiss();
            }
        });

        contentView.findViewById(R.id.menu_add_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onAddToPlayQueue();
                }
                popupWindow.dismiss();
            }
        });

        contentView.findViewById(R.id.menu_add_songlist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onAddToSonglist();
                }
                popupWindow.dismiss();
            }
        });

        contentView.findViewById(R.id.menu_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Share forwards to the listener but does not dismiss, so the menu stays open.
                if(listener != null) {
                    listener.onShare();
                }
            }
        });

        contentView.findViewById(R.id.menu_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onDelete();
                }
                popupWindow.dismiss();
            }
        });
        return this;
    }

    public MusicMenuPopup show(View v) {
        int[] xyPoint = calculatePosition(v,contentView);

        // 显示
        popupWindow.showAtLocation(v, Gravity.TOP | Gravity.START, xyPoint[0], xyPoint[1]);
        return this;
    }

    public MusicMenuPopup setListener(MusicMenuListener listener) {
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
        // measure(0, 0) passes UNSPECIFIED specs, giving the menu's natural wrapped size before it
        // is laid out on screen.
        final int contentViewHeight = content.getMeasuredHeight();
        final int contentViewWidth  = content.getMeasuredWidth();
        // bottomEnough is true when the room below the anchor is smaller than the menu, and that
        // case places the menu above. Example: a screen 1920 high with an anchor at y 1700 that is
        // 100 high leaves 120 below, so a 400-high menu gets y = 1700 - 400 + 30 = 1330.
        final boolean bottomEnough   = (parentScreenHeight - viewScreenBottom) < contentViewHeight;

        if(bottomEnough) {
            // Both branches right-align the menu with the screen edge. For example, a width of
            // 1080 minus a 300-wide menu gives x = 780.
            xyPoint[0] = (parentScreenWidth - contentViewWidth);
            xyPoint[1] = (location[1] - contentViewHeight + 30);  // 上方显示
        } else {
            xyPoint[0] = (parentScreenWidth - contentViewWidth);
            // Below the anchor, the 30 px offset overlaps its bottom edge. An anchor at 500 that
            // is 100 high gives y = 570.
            xyPoint[1] = (location[1] + viewHeight - 30);   // 下方显示
        }
        return xyPoint;
    }

}
