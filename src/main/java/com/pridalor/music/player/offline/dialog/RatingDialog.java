/*
 * Five-star rating dialog. Tapping a star lights it and every star before it, and choosing the
 * fifth star opens the app's store page at once. The positive button opens the store only when the
 * fifth star is chosen and otherwise shows a thank-you toast. Both paths, and the negative button,
 * close the dialog.
 */
package com.pridalor.music.player.offline.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.pridalor.music.player.offline.util.AppUtils;
import com.dobimobi.offline.music.player.R;

public final class RatingDialog extends BaseDialog {

  private int[] starIds = new int[]{R.id.star_1, R.id.star_2, R.id.star_3, R.id.star_4, R.id.star_5};
  private ImageView[] starViews = new ImageView[5];
  /**
   * Zero-based index of the last tapped star, so 4 means five stars. It starts at 0, the same
   * value as one star.
   */
  private int rating = 0;

  /**
   * Create a dialog with the specified context.
   *
   * @param context The context where the dialog is displayed
   * @see Dialog#Dialog(Context)
   */
  public RatingDialog(Context context) {
    super(context);
  }

  @Override
  int getLayoutId() {
    return R.layout.layout_parse;
  }

  @Override
  void setupViews() {
    for(int i=0; i<5; i++){
      starViews[i] = findViewById(starIds[i]);
      // A copy of the loop counter for the click listener to capture.
      int index = i;
      starViews[i].setOnClickListener(new View.OnClickListener(){
        @Override
        public void onClick(View view){
          // update UI
          rating = index;
          for(int j=0; j<5; j++){
            // For example, tapping the third star (index 2) selects stars 0–2 and clears stars 3
            // and 4.
            if(j<=index){
              if(starViews[j] != null) {
                starViews[j].setSelected(true);
              }
            } else {
              if(starViews[j] != null){
                starViews[j].setSelected(false);
              }
            }
          }
          // handle rating behavior
          if(rating==4){
            AppUtils.openStoreLink(getContext(), getContext().getPackageName());
            dismiss();
          }
        }
      });
    }
    findViewById(R.id.negative).setOnClickListener(new View.OnClickListener(){
      @Override
      public void onClick(View view){
        dismiss();
      }
    });
    findViewById(R.id.positive).setOnClickListener(new View.OnClickListener(){
      @Override
      public void onClick(View view){
        if(rating == 4){
          AppUtils.openStoreLink(getContext(), getContext().getPackageName());
          dismiss();
        } else {
          Toast.makeText(getContext()," Thank You For Your Support", Toast.LENGTH_LONG).show();
          dismiss();
        }
      }
    });
  }
}
