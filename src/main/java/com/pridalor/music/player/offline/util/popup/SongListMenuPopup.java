/*
 * Shows a rename/delete menu for a song list in a focusable PopupWindow next to a tapped view.
 * Callers chain build(context), setListener and show(anchor), and each item forwards to the
 * listener and then dismisses. Dismissal nulls both the listener and the window, so an instance
 * that has been shown and closed needs build again before another show.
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

public class SongListMenuPopup {

    private PopupWindow                 popupWindow = null;
    private View                        contentView;
    private SongListMenuListener        listener = null;

    public interface SongListMenuListener {
        void onRename();
        void onDelete();
    }

    public SongListMenuPopup() {

    }

    public SongListMenuPopup build(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate( R.layout.songlist_menu, null );

        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focus plus outside touches let a tap outside or the back key close the menu through the
        // dismiss listener.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.pup_window_background));

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Nulling the listener here stops late clicks from reaching it once the menu has
                // closed.
                listener = null;
                popupWindow = null;
            }
        });

        contentView.findViewById(R.id.menu_rename).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called first because dismiss fires onDismiss, which clears the
                // listener.
                if(listener != null) {
                    listener.onRename();
                }
                popupWindow.dismiss();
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

    public SongListMenuPopup show(View v) {
        int[] xyPoint = calculatePosition(v,contentView);

        // 显示
        popupWindow.showAtLocation(v, Gravity.TOP | Gravity.START, xyPoint[0], xyPoint[1]);
        return this;
    }

    public SongListMenuPopup setListener(SongListMenuListener listener) {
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
        // measure(0, 0) requests UNSPECIFIED size on both axes, so these are the menu's wrapped
        // dimensions before display.
        final int contentViewHeight = content.getMeasuredHeight();
        final int contentViewWidth  = content.getMeasuredWidth();
        // The menu goes above when free space below the anchor is less than the menu height.
        // Example: on a screen 2000 high, an anchor at y 1800 that is 80 high leaves 120, so a
        // 200-high menu gets y = 1800 - 200 + 30 = 1630.
        final boolean bottomEnough   = (parentScreenHeight - viewScreenBottom) < contentViewHeight;

        if(bottomEnough) {
            xyPoint[0] = (parentScreenWidth - contentViewWidth);
            xyPoint[1] = (location[1] - contentViewHeight + 30);  // 上方显示
        } else {
            xyPoint[0] = (parentScreenWidth - contentViewWidth);
            // Otherwise the menu starts 30 px above the anchor's bottom, overlapping it slightly.
            // x right-aligns in both branches.
            xyPoint[1] = (location[1] + viewHeight - 30);   // 下方显示
        }
        return xyPoint;
    }

}
