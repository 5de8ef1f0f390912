/*
 * Helpers that act as a user's taps on Robolectric activities. They find views by the app's
 * resource ids, click them, then run the main looper through Fixture.idle or Fixture.settle so
 * each tap's result is visible before the caller checks it.
 */
package com.pridalor.music.player.offline.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dobimobi.offline.music.player.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * What a user's finger does: tap rows, menu items and dialog buttons, and open the screen that a
 * tap asked for.
 */
public final class Ui {

    private Ui() {
    }

    /**
     * The recycler of the library tab at the pager position.
     */
    public static RecyclerView tab(FragmentActivity activity, int position) {
        // Pager fragments are found by FragmentPagerAdapter's tag "android:switcher:<pager
        // id>:<position>". A position whose fragment does not exist throws a NullPointerException.
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position)
                .getView().findViewById(R.id.recyclerView);
    }

    public static View row(RecyclerView list, int position) {
        // A RecyclerView creates no row holders until it is measured and laid out, so it first
        // gets an exact 1080 by 1920 size. A position outside that area still has no holder, and
        // the call throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static int count(RecyclerView list) {
        // A list with no adapter yet counts as empty instead of failing.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    public static String title(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.title)).getText().toString();
    }

    public static void tapRow(RecyclerView list, int position) {
        // The click goes to the row's rootView child, and 500 ms of looper time lets the tap's
        // results post.
        row(list, position).findViewById(R.id.rootView).performClick();
        Fixture.idle(500);
    }

    /**
     * Opens the row's overflow menu and taps the item.
     */
    public static void menu(RecyclerView list, int position, int item) {
        row(list, position).findViewById(R.id.overflow).performClick();
        // The latest popup the application saw is taken to be the one the overflow tap just
        // opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(item).performClick();
        Fixture.idle(500);
    }

    /**
     * Types into the latest dialog's field and taps its OK.
     */
    public static void answerDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText(text);
        // setText must come before the OK click, so the dialog reads the typed text when it
        // handles the tap.
        dialog.findViewById(R.id.ok).performClick();
        Fixture.idle(0);
    }

    /**
     * Starts the activity that the given one asked for last.
     */
    public static Activity follow(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return open(intent);
    }

    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) throws ClassNotFoundException {
        // The class comes from the intent's explicit component, so an intent with no component
        // fails here.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // settle gives background threads time to post their results before the activity is
        // returned.
        Fixture.settle();
        return activity;
    }

    public static String lastToast() {
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    public static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
