/*
 * Dialog for picking a crossfade length in whole seconds. It reads the saved milliseconds and
 * mirrors the value across a seek bar, a label and an on/off switch. On OK it stores the value and
 * passes it to the player. The field fadeSeconds is the state that the seek bar, switch and OK
 * button all read or write. Cancel closes without saving.
 */
package com.pridalor.music.player.offline.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pridalor.music.player.offline.player.BridgeClient;
import com.pridalor.music.player.offline.util.SharedPrefsUtil;
import com.dobimobi.offline.music.player.R;

public class FadeDialog extends BaseDialog {

  /**
   * Current choice in seconds; it is written to storage only when OK is pressed.
   */
  private int fadeSeconds = 0;
  private ImageView switchView;
  private TextView valueView;
  private TextView okButton, cancelButton;
  private SeekBar seekBar;

  /**
   * Create a dialog with the specified context.
   *
   * @param context The context where the dialog is displayed
   * @see Dialog#Dialog(Context)
   */
  public FadeDialog(Context context) {
    super(context);
  }

  @Override
  void setupViews() {
    switchView = findViewById(R.id.switch_fade);
    valueView = findViewById(R.id.valuse_text);
    seekBar = findViewById(R.id.seekbar);
    okButton = findViewById(R.id.ok);
    cancelButton = findViewById(R.id.cancel);


    // The value is stored in milliseconds, so 3000 becomes 3 s; integer division drops any
    // remainder.
    fadeSeconds = SharedPrefsUtil.getInt(getContext(),"_key_music_fade_duration_", 0)/1000;
    valueView.setText(fadeSeconds+"s");
    // The seek bar listener is not attached yet, so this does not call back, and the switch state
    // is set by hand below.
    seekBar.setProgress(fadeSeconds);
    if(fadeSeconds == 0){
      switchView.setSelected(false);
    } else {
      switchView.setSelected(true);
    }

    switchView.setOnClickListener(new View.OnClickListener(){
      @Override
      public void onClick(View view){
        // Turning the switch off resets the value to zero. Turning it on only lights the switch
        // and leaves the value at zero until the seek bar moves.
        if(switchView.isSelected()){
          switchView.setSelected(false);
          valueView.setText("0s");
          fadeSeconds = 0;
          seekBar.setProgress(0);
        }else {
          switchView.setSelected(true);
        }
      }
    });

    okButton.setOnClickListener(new View.OnClickListener(){
      @Override
      public void onClick(View view){
        setFadeDuration(fadeSeconds);
        dismiss();
      }
    });
    cancelButton.setOnClickListener(new View.OnClickListener(){
      @Override
      public void onClick(View view){
        dismiss();
      }
    });
    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
        // Moving the seek bar also drives the switch: zero turns it off and any other value turns
        // it on.
        fadeSeconds = progress;
        if(progress == 0){
          switchView.setSelected(false);
        } else {
          switchView.setSelected(true);
        }
        valueView.setText(progress+"s");
      }
      @Override
      public void onStartTrackingTouch(SeekBar seekBar){

      }
      @Override
      public void onStopTrackingTouch(SeekBar seekBar){

      }
    });
  }

  /**
   * Each case from 0 to 6 saves seconds × 1000 ms under the same preference key that setupViews
   * reads, and hands the same value to the player, e.g. 4 → 4000. Any other value matches no case,
   * so nothing is saved or sent.
   */
  private void setFadeDuration(int seconds){
    switch (seconds){
      case 0:
        SharedPrefsUtil.putValue(getContext(), "_key_music_fade_duration_", 0);
        BridgeClient.getInstance().setFadeDuration(0);
        break;
      case 1:
        SharedPrefsUtil.putValue(getContext(), "_key_music_fade_duration_", 1000);
        BridgeClient.getInstance().setFadeDuration(1000);
        break;
      case 2:
        SharedPrefsUtil.putValue(getContext(), "_key_music_fade_duration_", 2000);
        BridgeClient.getInstance().setFadeDuration(2000);
        break;
      case 3:
        SharedPrefsUtil.putValue(getContext(), "_key_music_fade_duration_", 3000);
        BridgeClient.getInstance().setFadeDuration(3000);
        break;
      case 4:
        SharedPrefsUtil.putValue(getContext(), "_key_music_fade_duration_", 4000);
        BridgeClient.getInstance().setFadeDuration(4000);
        break;
      case 5:
        SharedPrefsUtil.putValue(getContext(), "_key_music_fade_duration_", 5000);
        BridgeClient.getInstance().setFadeDuration(5000);
        break;
      case 6:
        SharedPrefsUtil.putValue(getContext(), "_key_music_fade_duration_", 6000);
        BridgeClient.getInstance().setFadeDuration(6000);
        break;
    }
  }
  @Override
  int getLayoutId() {
    return R.layout.dialog_fade;
  }
}
