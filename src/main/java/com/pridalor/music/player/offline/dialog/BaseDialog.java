/*
 * Base for centred dialogs: onCreate inflates the subclass layout through the overridden
 * setContentView, which removes the title, sizes and centres the window, then calls setupViews so
 * subclasses can look up their views. A subclass supplies getLayoutId and setupViews, and a
 * ResultCallback set with setCallback is dropped on dismiss.
 */
package com.pridalor.music.player.offline.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.LayoutRes;

import com.pridalor.music.player.offline.util.DisplayUtil;

public abstract class BaseDialog extends Dialog {

    /**
     * Cleared by dismiss, so a subclass must call it before it calls dismiss.
     */
    protected ResultCallback listener = null;

    /**
     * Create a dialog with the specified context.
     *
     * @param context The context where the dialog is displayed
     * @see Dialog#Dialog(Context)
     */
    public BaseDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
    }

    abstract int getLayoutId();

    abstract void setupViews();

    @Override
    public void setContentView(@LayoutRes int layoutResId) {
        // The no-title feature has to be requested before content is added, so it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(layoutResId);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The window is 90% of the screen width, e.g. 1080 px gives 972 px.
        params.width = (int) (DisplayUtil.getScreenWidth(getContext()) * 0.9f);
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Runs last, once the layout exists, so findViewById in subclasses finds the views.
        setupViews();
    }

    public BaseDialog setCallback(ResultCallback listener){
        this.listener = listener;
        return this;
    }

  @Override
  public void dismiss() {
      listener = null;
      super.dismiss();
  }

}
